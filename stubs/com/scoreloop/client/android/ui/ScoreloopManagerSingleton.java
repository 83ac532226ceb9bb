// Stand-in for Scoreloop's ScoreloopManagerSingleton: marks the in-memory game service as initialised or not.
package com.scoreloop.client.android.ui;

import android.content.Context;

public class ScoreloopManagerSingleton {
	private static boolean sInitialized;

	/** Throws IllegalStateException when called again before destroy(). */
	public static synchronized void init(final Context pContext, final String pGameSecret) {
		if(sInitialized) {
			throw new IllegalStateException("ScoreloopManagerSingleton is already initialised");
		}
		sInitialized = true;
	}

	/** Ends the service; the recorded scores and contexts stay for the process. */
	public static synchronized void destroy() {
		sInitialized = false;
	}

	public static synchronized boolean isInitialized() {
		return sInitialized;
	}
}
