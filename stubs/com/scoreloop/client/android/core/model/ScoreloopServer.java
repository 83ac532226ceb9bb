// Stand-in for the Scoreloop server: keeps one score per user and the users' contexts in memory for the process.
package com.scoreloop.client.android.core.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScoreloopServer {
	/** Latest score by login, in the order the users first recorded one. */
	private static final Map<String, Score> sScores = new LinkedHashMap<String, Score>();
	private static final Map<String, Map<String, Object>> sContexts = new HashMap<String, Map<String, Object>>();

	/** Records pResult as the score of the user with login pLogin (for tests filling a leaderboard). */
	public static synchronized void addScore(final String pLogin, final double pResult) {
		final User localUser = Session.getCurrentSession().getUser();
		final Score previous = sScores.get(pLogin);
		final User user = localUser.getLogin().equals(pLogin) ? localUser : previous != null ? previous.getUser() : new User(pLogin);
		record(user, new Score(pResult, null));
	}

	/** Forgets every score and stored context, and the local user's loaded context (for tests). */
	public static synchronized void clear() {
		sScores.clear();
		sContexts.clear();
		Session.getCurrentSession().getUser().setContext(null);
	}

	/** Records pScore for the current session's user, replacing that user's previous score. */
	public static synchronized void submitScore(final Score pScore) {
		record(Session.getCurrentSession().getUser(), pScore);
	}

	/** All recorded scores, best first, with 1-based ranks set. */
	public static synchronized List<Score> getRankedScores() {
		final List<Score> scores = new ArrayList<Score>(sScores.values());
		scores.sort(Comparator.comparingDouble((Score pScore) -> pScore.getResult()).reversed());
		for(int i = 0; i < scores.size(); i++) {
			scores.get(i).setRank(i + 1);
		}
		return scores;
	}

	/** A copy of the stored context of the user with login pLogin, or null if none was submitted. */
	public static synchronized Map<String, Object> loadContext(final String pLogin) {
		final Map<String, Object> context = sContexts.get(pLogin);
		return context == null ? null : new HashMap<String, Object>(context);
	}

	/** Stores a copy of pContext for the user with login pLogin (null removes it). */
	public static synchronized void storeContext(final String pLogin, final Map<String, Object> pContext) {
		if(pContext == null) {
			sContexts.remove(pLogin);
		} else {
			sContexts.put(pLogin, new HashMap<String, Object>(pContext));
		}
	}

	private static void record(final User pUser, final Score pScore) {
		pScore.setUser(pUser);
		sScores.put(pUser.getLogin(), pScore);
	}
}
