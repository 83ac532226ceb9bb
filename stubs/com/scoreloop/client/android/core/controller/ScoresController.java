// Stand-in for Scoreloop's ScoresController: loads pages of rangeLength ranks from the in-memory server, best first.
package com.scoreloop.client.android.core.controller;

import java.util.ArrayList;
import java.util.List;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.ScoreloopServer;
import com.scoreloop.client.android.core.model.User;

public class ScoresController extends RequestController {
	private int mRangeLength = 25;
	/** 0-based index of the first rank of the loaded range. */
	private int mOffset;
	private int mTotal;
	private List<Score> mScores = new ArrayList<Score>();

	public ScoresController(final RequestControllerObserver pObserver) {
		super(pObserver);
	}

	/** Only one mode exists here; the value is ignored. */
	public void setMode(final Integer pMode) {
	}

	public void setRangeLength(final int pRangeLength) {
		this.mRangeLength = pRangeLength;
	}

	/** Loads the range (pages of rangeLength ranks) that holds pUser's score; the first range if the user has none. */
	public void loadRangeForUser(final User pUser) {
		this.request(() -> {
			final List<Score> scores = ScoreloopServer.getRankedScores();
			int index = 0;
			for(int i = 0; i < scores.size(); i++) {
				if(scores.get(i).getUser().getLogin().equals(pUser.getLogin())) {
					index = i;
					break;
				}
			}
			this.loadRange(scores, index / this.mRangeLength * this.mRangeLength);
		});
	}

	public void loadPreviousRange() {
		this.request(() -> this.loadRange(ScoreloopServer.getRankedScores(), Math.max(0, this.mOffset - this.mRangeLength)));
	}

	public void loadNextRange() {
		this.request(() -> this.loadRange(ScoreloopServer.getRankedScores(), this.mOffset + this.mRangeLength));
	}

	/** The scores of the loaded range, best first, with their ranks. */
	public List<Score> getScores() {
		return this.mScores;
	}

	public boolean hasPreviousRange() {
		return this.mOffset > 0;
	}

	public boolean hasNextRange() {
		return this.mOffset + this.mRangeLength < this.mTotal;
	}

	private void loadRange(final List<Score> pScores, final int pOffset) {
		this.mOffset = pOffset;
		this.mTotal = pScores.size();
		this.mScores = new ArrayList<Score>(pScores.subList(Math.min(pOffset, this.mTotal), Math.min(pOffset + this.mRangeLength, this.mTotal)));
	}
}
