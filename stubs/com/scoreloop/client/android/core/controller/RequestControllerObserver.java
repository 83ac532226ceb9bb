// Stand-in for Scoreloop's RequestControllerObserver: told on the main thread how a controller's request ended.
package com.scoreloop.client.android.core.controller;

public interface RequestControllerObserver {
	void requestControllerDidReceiveResponse(RequestController pRequestController);

	void requestControllerDidFail(RequestController pRequestController, Exception pException);
}
