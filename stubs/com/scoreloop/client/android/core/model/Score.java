// Stand-in for Scoreloop's Score: a result with its user and rank, both set by the in-memory server.
package com.scoreloop.client.android.core.model;

import java.util.Map;

public class Score {
	private final Double mResult;
	private User mUser;
	private Integer mRank;

	/** The context is not kept. */
	public Score(final Double pResult, final Map<String, Object> pContext) {
		this.mResult = pResult;
	}

	public Double getResult() {
		return this.mResult;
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
