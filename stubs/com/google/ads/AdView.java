// Stand-in for AdMob's AdView: a plain View that keeps the last ad request; nothing is fetched or drawn.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdRequest mAdRequest;

	public AdView(final Context pContext) {
		super(pContext);
	}

	public AdView(final Context pContext, final AttributeSet pAttributeSet) {
		super(pContext, pAttributeSet);
	}

	public void loadAd(final AdRequest pAdRequest) {
		this.mAdRequest = pAdRequest;
	}

	/** The request given to the last loadAd, or null. */
	public AdRequest getAdRequest() {
		return this.mAdRequest;
	}
}
