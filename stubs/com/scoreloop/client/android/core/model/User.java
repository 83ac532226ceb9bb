// Stand-in for Scoreloop's User: a login and the user's context map (null until set or loaded).
package com.scoreloop.client.android.core.model;

import java.util.Map;

public class User {
	private final String mLogin;
	private Map<String, Object> mContext;

	User(final String pLogin) {
		this.mLogin = pLogin;
	}

	public String getLogin() {
		return this.mLogin;
	}

	public Map<String, Object> getContext() {
		return this.mContext;
	}

	public void setContext(final Map<String, Object> pContext) {
		this.mContext = pContext;
	}
}
