// Stand-in for AndEngine's RenderSurfaceView: a plain View that draws nothing and hands touches, in camera coordinates, to the engine.
package org.anddev.andengine.opengl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.input.touch.TouchEvent;

public class RenderSurfaceView extends View {
	private Engine mEngine;

	public RenderSurfaceView(final Context pContext) {
		super(pContext);
	}

	public RenderSurfaceView(final Context pContext, final AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public void setRenderer(final Engine pEngine) {
		this.mEngine = pEngine;
	}

	/** Converts the view pixels to the camera's coordinates (the camera's size stands for the view's until the view has one). */
	@Override
	public boolean onTouchEvent(final MotionEvent pMotionEvent) {
		if (this.mEngine == null) {
			return true;
		}
		final Camera camera = this.mEngine.getCamera();
		final float viewWidth = this.getWidth() > 0 ? this.getWidth() : camera.getWidth();
		final float viewHeight = this.getHeight() > 0 ? this.getHeight() : camera.getHeight();
		final float x = camera.getMinX() + pMotionEvent.getX() * camera.getWidth() / viewWidth;
		final float y = camera.getMinY() + pMotionEvent.getY() * camera.getHeight() / viewHeight;
		this.mEngine.onTouchEvent(new TouchEvent(pMotionEvent.getAction(), x, y));
		return true;
	}
}
