// Stand-in for AdMob's AdRequest: takes the testing flag and the location and keeps neither (nothing is fetched).
package com.google.ads;

import android.location.Location;

public class AdRequest {
	public void setTesting(final boolean pTesting) {
	}

	public void setLocation(final Location pLocation) {
	}
}
