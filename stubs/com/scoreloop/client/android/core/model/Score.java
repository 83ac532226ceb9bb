// Stand-in for Scoreloop's Score: a result with its user and rank, both set by the in-memory server.
package com.scoreloop.client.android.core.model;

import java.util.Map;

public class Score {
	private final Double mResult;
	private final Map<String, Object> mContext;
	private User mUser;
	private Integer mRank;

	public Score(final Double pResult, final Map<String, Object> pContext) {
		this.mResult = pResult;
		this.mContext = pContext;
	}

	public Double getResult() {
		return this.mResult;
	}

	public Map<String, Object> getContext() {
		return this.mContext;
	}

	/** The user who recorded the score; null until it is submitted. */
	public User getUser() {
		return this.mUser;
	}

	/** The 1-based rank among the recorded scores; null until it is submitted or loaded. */
	public Integer getRank() {
		return this.mRank;
	}

	void setUser(final User pUser) {
		this.mUser = pUser;
	}

	void setRank(final Integer pRank) {
		this.mRank = pRank;
	}
}
