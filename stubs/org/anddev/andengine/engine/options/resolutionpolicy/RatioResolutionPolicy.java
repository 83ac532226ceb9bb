// Stand-in for AndEngine's RatioResolutionPolicy: takes the wanted width:height ratio and keeps nothing; the view is not resized here.
package org.anddev.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy implements IResolutionPolicy {
	public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio) {
	}
}
