// Stand-in for AndEngine's ScaleAtModifier: a ScaleModifier that first sets the scale centre (entity-local coordinates).
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public class ScaleAtModifier extends ScaleModifier {
	private final float mScaleCenterX;
	private final float mScaleCenterY;

	public ScaleAtModifier(final float pDuration, final float pFromScale, final float pToScale, final float pScaleCenterX, final float pScaleCenterY) {
		super(pDuration, pFromScale, pToScale);
		this.mScaleCenterX = pScaleCenterX;
		this.mScaleCenterY = pScaleCenterY;
	}

	@Override
	protected void onApply(final IEntity pEntity, final float pPercentage) {
		pEntity.setScaleCenter(this.mScaleCenterX, this.mScaleCenterY);
		super.onApply(pEntity, pPercentage);
	}
}
