// Stand-in for AndEngine's FPSLogger: an update handler that only counts frames and seconds (nothing is logged).
package org.anddev.andengine.entity.util;

import org.anddev.andengine.engine.handler.IUpdateHandler;

public class FPSLogger implements IUpdateHandler {
	private int mFrames;
	private float mSecondsElapsed;

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		this.mFrames++;
		this.mSecondsElapsed += pSecondsElapsed;
	}

	@Override
	public void reset() {
		this.mFrames = 0;
		this.mSecondsElapsed = 0;
	}

	public int getFrames() {
		return this.mFrames;
	}

	public float getSecondsElapsed() {
		return this.mSecondsElapsed;
	}
}
