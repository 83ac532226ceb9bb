// Stand-in for Scoreloop's Session: the one session of the process, whose user is the local player.
package com.scoreloop.client.android.core.model;

public class Session {
	public static final String LOCAL_LOGIN = "Player";

	private static final Session sCurrentSession = new Session();

	private final User mUser = new User(LOCAL_LOGIN);

	private Session() {
	}

	public static Session getCurrentSession() {
		return sCurrentSession;
	}

	public User getUser() {
		return this.mUser;
	}
}
