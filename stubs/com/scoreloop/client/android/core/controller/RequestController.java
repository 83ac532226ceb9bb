// Stand-in for Scoreloop's RequestController: runs a request against the in-memory server and answers on the main thread.
package com.scoreloop.client.android.core.controller;

import android.os.Handler;
import android.os.Looper;

import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

public abstract class RequestController {
	private final RequestControllerObserver mObserver;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	protected RequestController(final RequestControllerObserver pObserver) {
		this.mObserver = pObserver;
	}

	/**
	 * Posts pWork to the main thread, then answers the observer. When the service is not
	 * initialised the request fails with an IllegalStateException instead.
	 */
	protected void request(final Runnable pWork) {
		final boolean initialized = ScoreloopManagerSingleton.isInitialized();
		this.mHandler.post(() -> {
			if(!initialized) {
				this.mObserver.requestControllerDidFail(this, new IllegalStateException("Scoreloop is not initialised"));
				return;
			}
			pWork.run();
			this.mObserver.requestControllerDidReceiveResponse(this);
		});
	}
}
