// Stand-in for Scoreloop's UserController: loads and submits a user's context map on the in-memory server.
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.ScoreloopServer;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

public class UserController extends RequestController {
	private User mUser = Session.getCurrentSession().getUser();

	public UserController(final RequestControllerObserver pObserver) {
		super(pObserver);
	}

	public void setUser(final User pUser) {
		this.mUser = pUser;
	}

	/** Sets the user's context to the stored one (null if none was submitted). */
	public void loadUserContext() {
		final User user = this.mUser;
		this.request(() -> user.setContext(ScoreloopServer.loadContext(user.getLogin())));
	}

	/** Stores a copy of the user's context map. */
	public void submitUserContext() {
		final User user = this.mUser;
		this.request(() -> ScoreloopServer.storeContext(user.getLogin(), user.getContext()));
	}
}
