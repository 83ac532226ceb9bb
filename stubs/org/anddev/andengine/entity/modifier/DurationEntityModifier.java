// Stand-in for AndEngine's duration modifiers' base: applies from->to values over a duration, linear or through an ease function.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

/**
 * Unlike AndEngine's duration modifiers, this stub takes no modifier listener, so nothing is told
 * when a modifier starts or finishes.
 */
public abstract class DurationEntityModifier implements IEntityModifier {
	private final float mDuration;
	private final IEaseFunction mEaseFunction;
	private float mSecondsElapsed;
	private boolean mFinished;

	protected DurationEntityModifier(final float pDuration, final IEaseFunction pEaseFunction) {
		this.mDuration = pDuration;
		this.mEaseFunction = pEaseFunction;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pEntity) {
		if (this.mFinished) {
			return 0;
		}
		final float used = Math.max(0, Math.min(pSecondsElapsed, this.mDuration - this.mSecondsElapsed));
		this.mSecondsElapsed += used;
		final float percentage;
		if (this.mDuration <= 0 || this.mSecondsElapsed >= this.mDuration) {
			percentage = 1;
			this.mFinished = true;
		} else if (this.mEaseFunction != null) {
			percentage = this.mEaseFunction.getPercentage(this.mSecondsElapsed, this.mDuration);
		} else {
			percentage = this.mSecondsElapsed / this.mDuration;
		}
		this.onApply(pEntity, percentage);
		return used;
	}

	@Override
	public boolean isFinished() {
		return this.mFinished;
	}

	@Override
	public void reset() {
		this.mSecondsElapsed = 0;
		this.mFinished = false;
	}

	/** Sets the property for the eased progress pPercentage (0..1). */
	protected abstract void onApply(IEntity pEntity, float pPercentage);

	protected static float lerp(final float pFrom, final float pTo, final float pPercentage) {
		return pFrom + (pTo - pFrom) * pPercentage;
	}
}
