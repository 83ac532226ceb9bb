// Stand-in for AdMob's AdRequest: keeps the testing flag and the location it is given.
package com.google.ads;

import android.location.Location;

public class AdRequest {
	private boolean mTesting;
	private Location mLocation;

	public void setTesting(final boolean pTesting) {
		this.mTesting = pTesting;
	}

	public boolean isTesting() {
		return this.mTesting;
	}

	public void setLocation(final Location pLocation) {
		this.mLocation = pLocation;
	}

	public Location getLocation() {
		return this.mLocation;
	}
}
