// Stand-in for AndEngine's ColorModifier: changes an entity's red, green and blue from one colour to another.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public class ColorModifier extends DurationEntityModifier {
	private final float mFromRed;
	private final float mToRed;
	private final float mFromGreen;
	private final float mToGreen;
	private final float mFromBlue;
	private final float mToBlue;

	public ColorModifier(final float pDuration, final float pFromRed, final float pToRed, final float pFromGreen, final float pToGreen,
			final float pFromBlue, final float pToBlue, final IEaseFunction pEaseFunction) {
		super(pDuration, pEaseFunction);
		this.mFromRed = pFromRed;
		this.mToRed = pToRed;
		this.mFromGreen = pFromGreen;
		this.mToGreen = pToGreen;
		this.mFromBlue = pFromBlue;
		this.mToBlue = pToBlue;
	}

	@Override
	protected void onApply(final IEntity pEntity, final float pPercentage) {
		pEntity.setColor(lerp(this.mFromRed, this.mToRed, pPercentage), lerp(this.mFromGreen, this.mToGreen, pPercentage),
				lerp(this.mFromBlue, this.mToBlue, pPercentage));
	}
}
