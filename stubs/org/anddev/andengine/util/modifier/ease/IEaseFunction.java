// Stand-in for AndEngine's IEaseFunction: maps the elapsed part of a modifier's duration to the part of its change applied.
package org.anddev.andengine.util.modifier.ease;

public interface IEaseFunction {
	/** @return the eased progress (0 at the start, 1 at the end). */
	float getPercentage(float pSecondsElapsed, float pDuration);
}
