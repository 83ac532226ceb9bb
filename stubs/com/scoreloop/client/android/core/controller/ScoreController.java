// Stand-in for Scoreloop's ScoreController: records a score for the current user on the in-memory server.
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.ScoreloopServer;

public class ScoreController extends RequestController {
	public ScoreController(final RequestControllerObserver pObserver) {
		super(pObserver);
	}

	/** The user's previous score is replaced; the score's user and rank are set when the answer comes. */
	public void submitScore(final Score pScore) {
		this.request(() -> ScoreloopServer.submitScore(pScore));
	}
}
