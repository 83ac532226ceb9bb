/*
 * Robolectric tests for the online features of MainActivity, driven through the Player helper with
 * touches, keys and steps of game time. Before each test the ScoreloopManagerSingleton is
 * destroyed and ScoreloopServer is cleared. A test then seeds scores or a stored context on
 * ScoreloopServer and drives the frontend or a match. It reads the outcome back from
 * ScoreloopServer, the shared preferences, the latest toast or private FrontendScene fields
 * fetched by Player.field. A finished match is imitated by writing counters to the preferences and
 * calling returnToFrontend, after which submission and sync are checked.
 */
package com.dorlatro.game.pocketsoccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.ScoreloopServer;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.ui.EntryScreenActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import java.util.HashMap;
import java.util.Map;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.menu.MenuScene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The game service: leaderboard, rating submission, counter sync with the user's context, entry screen. */
@RunWith(RobolectricTestRunner.class)
public class GameServiceTest {
	/**
	 * The eleven counters that must hold the same value in the preferences and in the stored
	 * context once a sync has run; the merge test compares each of them on both sides.
	 */
	private static final String[] SYNCED = { "TotalGamesPlayed", "TwoPlayerGamesPlayed", "SinglePlayerGamesPlayed", "EasyGamesPlayed",
			"MediumGamesPlayed", "HardGamesPlayed", "SinglePlayerGamesWon", "EasyGamesWon", "MediumGamesWon", "HardGamesWon",
			"SinglePlayerRetreats" };

	/**
	 * Both calls are static, so without them the scores, contexts and session left by one test
	 * would reach the next test run in the same process.
	 */
	@Before
	public void clearService() {
		ScoreloopManagerSingleton.destroy();
		ScoreloopServer.clear();
	}

	/**
	 * Scans the ranked scores for the entry whose login is Session.LOCAL_LOGIN and returns its
	 * result as an int; null means the local player has no score, which the tests read as nothing
	 * submitted.
	 */
	private static Integer serverScore() {
		for (final Score s : ScoreloopServer.getRankedScores()) {
			if (s.getUser().getLogin().equals(Session.LOCAL_LOGIN)) {
				return s.getResult().intValue();
			}
		}
		return null;
	}

	/** Sets the counters, then returns to the frontend as the game does when a match ends. */
	private static void finishMatch(final Player<MainActivity> p, final Object... pKeysAndValues) {
		// The varargs are taken as key, value pairs, so i steps by two. An odd count throws
		// ArrayIndexOutOfBoundsException on i + 1, and a key that is not a String or a value that
		// is not an Integer throws ClassCastException. Keys not given keep their earlier values,
		// so counters add up across calls.
		for (int i = 0; i < pKeysAndValues.length; i += 2) {
			p.settings().edit().putInt((String) pKeysAndValues[i], (Integer) pKeysAndValues[i + 1]).commit();
		}
		p.activity.returnToFrontend();
		// Half a second of game time lets the post-match submission and sync finish before the
		// caller looks at the toast or the server.
		p.advance(0.5f);
	}

	private static String text(final Object pFrontend, final String pField, final int pRow) {
		// Reads one row of a ChangeableText array held in a private frontend field, such as the
		// rank, player or rating column of the leaderboard.
		return ((ChangeableText[]) Player.field(pFrontend, pField))[pRow].getText();
	}

	@Test
	public void leaderboardShowsRangeOfPlayerAndPages() {
		// Rivals 1 to 9 get 1990 down to 1910 (2000 - i * 10), then the local player 1000 and
		// Rookie 500, so the local player ranks tenth of eleven.
		for (int i = 1; i <= 9; i++) {
			ScoreloopServer.addScore("Rival" + i, 2000 - i * 10);
		}
		ScoreloopServer.addScore(Session.LOCAL_LOGIN, 1000);
		ScoreloopServer.addScore("Rookie", 500);
		final Player<MainActivity> p = Player.toMainMenu();
		final FrontendScene f = (FrontendScene) p.scene();
		final Scene menu = f.getChildScene();
		// The service answers at once: step the looper one task at a time to see the board before the answer.
		final View view = p.activity.findViewById(R.id.rendersurfaceview);
		// Only the press is dispatched here, with the 800 x 480 point (680, 440) scaled to the
		// surface view's size, so the looper still holds the tasks that show the board and deliver
		// the answer.
		final MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 680 * view.getWidth() / 800f, 440 * view.getHeight() / 480f, 0);
		view.dispatchTouchEvent(down);
		final Scene board = Player.field(f, "mLeaderboardScene");
		// At most five single tasks are run, stopping once the board is the menu's child; if it
		// never becomes one, assertSame below fails instead of looping.
		for (int i = 0; i < 5 && menu.getChildScene() != board; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertSame(board, menu.getChildScene());
		final Sprite progress = Player.field(f, "mLeaderboardProgress");
		assertTrue(progress.isVisible());
		// Before the answer arrives, the progress sprite shows and the first player row is still
		// empty.
		assertEquals("", text(f, "mLeaderboardPlayers", 0));
		// The release completes the tap; the following half second lets the answer fill the rows.
		p.touch(MotionEvent.ACTION_UP, 680, 440);
		p.advance(0.5f);
		assertFalse(progress.isVisible());
		// Ranks 9..11: the player is the second row, highlighted; only a previous range exists.
		assertEquals("#9", text(f, "mLeaderboardRanks", 0));
		assertEquals("Rival9", text(f, "mLeaderboardPlayers", 0));
		assertEquals("#10", text(f, "mLeaderboardRanks", 1));
		assertEquals("Player", text(f, "mLeaderboardPlayers", 1));
		assertEquals("1000", text(f, "mLeaderboardRatings", 1));
		assertEquals("Rookie", text(f, "mLeaderboardPlayers", 2));
		assertEquals("", text(f, "mLeaderboardPlayers", 3));
		final Sprite marker = Player.field(f, "mLeaderboardPlayerMarker");
		assertTrue(marker.isVisible());
		// A y of 95 places the marker beside row 1, the player's row.
		assertEquals(95, marker.getY(), 0);
		final Sprite prev = Player.field(f, "mLeaderboardPrevPageButton");
		final Sprite next = Player.field(f, "mLeaderboardNextPageButton");
		// Red 1 marks an active arrow and 0.5 a greyed one: ranks above 9 exist, none below
		// Rookie's 11.
		assertEquals(1, prev.getRed(), 0);
		assertEquals(0.5f, next.getRed(), 0);

		p.tap(760, 440); // greyed arrow: nothing
		assertFalse(progress.isVisible());
		// The previous arrow loads the first page, ranks 1 to 8, with Rival1 at 2000 - 10 = 1990
		// in row 0 and Rival8 in row 7. The player is off this page, so the marker hides and the
		// two arrows swap their shading.
		p.tap(40, 440);
		p.advance(0.5f);
		assertEquals("#1", text(f, "mLeaderboardRanks", 0));
		assertEquals("Rival1", text(f, "mLeaderboardPlayers", 0));
		assertEquals("1990", text(f, "mLeaderboardRatings", 0));
		assertEquals("Rival8", text(f, "mLeaderboardPlayers", 7));
		assertFalse(marker.isVisible());
		assertEquals(0.5f, prev.getRed(), 0);
		assertEquals(1, next.getRed(), 0);
		assertSame(board, menu.getChildScene());

		// A tap in the middle of the screen closes the board, clearing the menu's child scene and
		// the visibility flag.
		p.tap(400, 240);
		assertNull(menu.getChildScene());
		assertFalse((Boolean) Player.field(f, "mLeaderboardVisible"));
	}

	/**
	 * The singleton is destroyed after the main menu is reached, so opening the leaderboard fails;
	 * the board must close again and a toast must say why.
	 */
	@Test
	public void leaderboardClosesWithToastWhenServiceFails() {
		final Player<MainActivity> p = Player.toMainMenu();
		ScoreloopManagerSingleton.destroy();
		final FrontendScene f = (FrontendScene) p.scene();
		final Scene menu = f.getChildScene();
		p.tap(680, 440);
		p.advance(0.5f);
		assertNull(menu.getChildScene());
		assertEquals("Unable to load leaderboard", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changedRatingIsSubmittedAfterMatchAndShownOnLeaderboard() {
		final Player<MainActivity> p = Player.toMainMenu();
		// With no counter changed the rating keeps its starting value, so neither a submission nor
		// a toast follows.
		finishMatch(p);
		assertNull(serverScore()); // unchanged rating: nothing submitted
		assertNull(ShadowToast.getTextOfLatestToast());

		// Two easy games, both won: 1000 + 2 played + 2 won = 1004.
		finishMatch(p, "EasyGamesPlayed", 2, "EasyGamesWon", 2);
		assertEquals("Player rating submitted", ShadowToast.getTextOfLatestToast());
		assertEquals(Integer.valueOf(1004), serverScore());
		final FrontendScene f = (FrontendScene) p.scene();
		p.tap(680, 440);
		p.advance(0.5f);
		// The submitted score is the only one on the server, so the board's first row shows the
		// player.
		assertEquals("Player", text(f, "mLeaderboardPlayers", 0));
		assertEquals("1004", text(f, "mLeaderboardRatings", 0));
	}

	/**
	 * Counters from the stored context and from the preferences are merged by keeping the larger
	 * value per key: EasyGamesPlayed 7 beats 3 and HardGamesWon 4 beats 1. The merged values are
	 * written to both sides.
	 */
	@Test
	public void countersMergeWithContextAtStartAndAfterMatch() {
		final Map<String, Object> stored = new HashMap<String, Object>();
		stored.put("EasyGamesPlayed", 7);
		stored.put("HardGamesWon", 1);
		ScoreloopServer.storeContext(Session.LOCAL_LOGIN, stored);
		final Player<MainActivity> p = Player.launch();
		p.settings().edit().putInt("EasyGamesPlayed", 3).putInt("HardGamesWon", 4).putInt("TotalGamesPlayed", 9).commit();
		// By the end of these 6.5 s the counters written just above have been merged with the
		// stored context.
		p.advance(6.5f);
		Map<String, Object> context = ScoreloopServer.loadContext(Session.LOCAL_LOGIN);
		assertEquals(7, p.settings().getInt("EasyGamesPlayed", 0));
		assertEquals(4, p.settings().getInt("HardGamesWon", 0));
		assertEquals(7, context.get("EasyGamesPlayed"));
		assertEquals(4, context.get("HardGamesWon"));
		assertEquals(9, context.get("TotalGamesPlayed"));
		for (final String key : SYNCED) {
			assertEquals(key, Integer.valueOf(p.settings().getInt(key, 0)), context.get(key)); // same on both sides
		}

		context.put("EasyGamesPlayed", 12); // played elsewhere meanwhile
		ScoreloopServer.storeContext(Session.LOCAL_LOGIN, context);
		// The match end merges again: the local 10 and 1 go to the context, while the remote 12
		// comes back into the preferences.
		finishMatch(p, "TotalGamesPlayed", 10, "SinglePlayerRetreats", 1);
		context = ScoreloopServer.loadContext(Session.LOCAL_LOGIN);
		assertEquals(10, context.get("TotalGamesPlayed"));
		assertEquals(1, context.get("SinglePlayerRetreats"));
		assertEquals(12, p.settings().getInt("EasyGamesPlayed", 0));
	}

	/**
	 * A saved tournament in phase 0, holding the first 16 names of CountrySet.mName, is written
	 * before startup so the frontend offers it. The match is then left through the pause menu with
	 * a hard win recorded, which ends the tournament.
	 */
	@Test
	public void tournamentEndSubmitsRatingAndMergesCounters() {
		final Player<MainActivity> p = Player.launch();
		final SharedPreferences.Editor saved = p.settings().edit().putBoolean("TournamentSaved", true).putInt("TournamentPhase", 0);
		for (int j = 0; j < 16; j++) {
			saved.putString("TournamentCountry_0_" + j, CountrySet.mName[j]);
		}
		saved.commit();
		p.advance(6.5f);
		p.drag(600, 250, 300, 250); // to the page with the tournament
		p.advance(1);
		p.tap(400, 260);
		p.tap(400, 330); // Play on the bracket
		p.advance(1);
		assertTrue(p.scene() instanceof GameplayScene);
		// Back during play opens the pause MenuScene as the gameplay scene's child; its item 1
		// leaves the match.
		p.key(KeyEvent.KEYCODE_BACK);
		final MenuScene pause = (MenuScene) p.scene().getChildScene();
		p.settings().edit().putInt("HardGamesPlayed", 1).putInt("HardGamesWon", 1).commit();
		p.tapItem(pause, 1);
		p.advance(0.5f);
		assertTrue(Player.<Boolean>field(p.scene(), "mTournamentOver"));
		assertEquals("Player rating submitted", ShadowToast.getTextOfLatestToast());
		// One hard game, won: 1000 + 1 played + 5 for the win = 1006.
		assertEquals(Integer.valueOf(1006), serverScore());
		assertEquals(1, ScoreloopServer.loadContext(Session.LOCAL_LOGIN).get("HardGamesWon"));
	}

	@Test
	public void topLeftCornerOpensEntryScreen() {
		final Player<MainActivity> p = Player.toMainMenu();
		// Robolectric only records the started intent; resolveActivity checks that the manifest
		// declares EntryScreenActivity.
		p.tap(20, 20);
		final Intent started = shadowOf(p.activity).getNextStartedActivity();
		assertEquals(EntryScreenActivity.class.getName(), started.getComponent().getClassName());
		assertNotNull(p.activity.getPackageManager().resolveActivity(started, 0));
	}

	/**
	 * Read from the three steps, each played game adds 1. A win adds 1 on easy, 3 on medium and 5
	 * on hard, and a loss takes 7 on easy, 5 on medium and 3 on hard. A draw adds nothing more and
	 * a retreat takes 1. Counters accumulate across the finishMatch calls, so the last step keeps
	 * 6 easy wins and 1 draw and turns 210 played into 203 losses: 1000 + 216 - 1421 + 0 + 5 - 2 =
	 * -202, raised to 1.
	 */
	@Test
	public void ratingFormulaAndFloor() {
		final Player<MainActivity> p = Player.toMainMenu();
		// 10 easy: 6 won, 1 drawn, 3 lost: 1000 + 10 + 6 - 21 = 995.
		finishMatch(p, "EasyGamesPlayed", 10, "EasyGamesWon", 6, "EasyGamesDraw", 1);
		assertEquals(Integer.valueOf(995), serverScore());
		// + medium 4 (2 won, 2 lost): 4 + 6 - 10; + hard 3 (1 won, 1 drawn, 1 lost): 3 + 5 - 3; 2 retreats: -2.
		finishMatch(p, "MediumGamesPlayed", 4, "MediumGamesWon", 2, "HardGamesPlayed", 3, "HardGamesWon", 1, "HardGamesDraw", 1,
				"SinglePlayerRetreats", 2);
		assertEquals(Integer.valueOf(995 + 0 + 5 - 2), serverScore());
		// 210 easy games, 203 lost, bring it below 1: the rating stops at 1.
		finishMatch(p, "EasyGamesPlayed", 210);
		assertEquals(Integer.valueOf(1), serverScore());
	}
}
