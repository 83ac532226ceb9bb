// Stand-in for AndEngine's Shape: an entity with a size that can be a touch area (hit test on its scaled rectangle).
package org.anddev.andengine.entity.shape;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;

public abstract class Shape extends Entity implements Scene.ITouchArea {
	private float mWidth;
	private float mHeight;

	public Shape(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY);
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	/** Unscaled width. */
	public float getWidth() {
		return this.mWidth;
	}

	/** Unscaled height. */
	public float getHeight() {
		return this.mHeight;
	}

	public float getWidthScaled() {
		return this.mWidth * this.getScaleX();
	}

	public float getHeightScaled() {
		return this.mHeight * this.getScaleY();
	}

	protected void setSize(final float pWidth, final float pHeight) {
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	@Override
	protected float getDefaultCenterX() {
		return this.mWidth / 2;
	}

	@Override
	protected float getDefaultCenterY() {
		return this.mHeight / 2;
	}

	/** Hit test in scene coordinates on the rectangle scaled about the scale centre (rotation is ignored). */
	@Override
	public boolean contains(final float pX, final float pY) {
		final float centerX = this.getScaleCenterX();
		final float centerY = this.getScaleCenterY();
		final float x1 = this.getSceneX() + centerX - centerX * this.getScaleX();
		final float y1 = this.getSceneY() + centerY - centerY * this.getScaleY();
		final float x2 = x1 + this.getWidthScaled();
		final float y2 = y1 + this.getHeightScaled();
		return pX >= Math.min(x1, x2) && pX <= Math.max(x1, x2) && pY >= Math.min(y1, y2) && pY <= Math.max(y1, y2);
	}

	/** The point relative to the shape's top-left corner. */
	@Override
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		return new float[] { pX - this.getSceneX(), pY - this.getSceneY() };
	}
}
