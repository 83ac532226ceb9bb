/*
 * Robolectric tests of the rules a match follows. They cover which ball positions count as goals,
 * how turns pass, when score and timed matches end, when quitting counts as a retreat, which
 * counters a result raises, and when unlocks and the rating prompt appear. The tests reuse
 * startMatch, leftSideScores and text from MatchTest, and add helpers that place the ball by hand,
 * run the clock to a given text and quit through the pause menu.
 */
package com.dorlatro.game.pocketsoccer;

import static com.dorlatro.game.pocketsoccer.MatchTest.leftSideScores;
import static com.dorlatro.game.pocketsoccer.MatchTest.startMatch;
import static com.dorlatro.game.pocketsoccer.MatchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;

import com.badlogic.gdx.math.Vector2;
import com.scoreloop.client.android.core.model.ScoreloopServer;

import org.anddev.andengine.entity.scene.Scene;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules matches rest on: goal zones, turns, ends by score and time, retreats, counters, unlocks and the rating schedule. */
@RunWith(RobolectricTestRunner.class)
public class MatchRulesTest {

	@Before
	public void clearService() {
		ScoreloopServer.clear();
	}

	/** Side 1 lets its kick-off time out; then side 0 moves its middle piece aside and side 1 shoots into the left goal. */
	private static void rightSideScores(final Player<MainActivity> p, final GameplayScene g) {
		// A turn lapses after 5 s, so when PLAYER holds the kick-off, 5.1 s pass first and the
		// move goes to OPONENT, whose piece at (280, 240) steps aside.
		if (g.mCurrentPlayer == GameplayScene.PLAYER) {
			p.advance(5.1f);
		}
		p.drag(280, 240, 280, 260);
		p.advance(1.5f);
		p.drag(520, 240, 320, 240);
		// Runs up to 40 frames of 0.05 s, 2 s in all, stopping once the score board is shown.
		for (int i = 0; i < 40 && !g.hasChildScene(); i++) {
			p.advance(0.05f);
		}
	}

	/** Puts the ball at rest at a point and lets one frame pass. */
	private static void ballAt(final Player<MainActivity> p, final GameplayScene g, final float pX, final float pY) {
		// The velocity is cleared first so the ball rests at its new place; pixels are divided by
		// 32 to get physics units, the inverse of MatchTest.at.
		g.mBallBody.setLinearVelocity(new Vector2(0, 0));
		g.mBallBody.setTransform(new Vector2(pX / 32, pY / 32), 0);
		p.advance(0.02f);
	}

	/** Lets the match run until its clock shows the text (goals stop the clock while the score board shows). */
	private static void runClockTo(final Player<MainActivity> p, final GameplayScene g, final String pText) {
		// Runs at most 400 half-second steps, 200 s of game time; a clock that never shows the
		// text fails the assertion after the loop.
		for (int i = 0; i < 400 && !pText.equals(g.mTimeLeft.getText()); i++) {
			p.advance(0.5f);
		}
		assertEquals(pText, g.mTimeLeft.getText());
	}

	private static void quit(final Player<MainActivity> p, final GameplayScene g) {
		// The menu key opens the pause menu, whose item 1 is QUIT; the half second lets the
		// frontend come back.
		p.key(KeyEvent.KEYCODE_MENU);
		p.tapItem(g.mMenuScene, 1);
		p.advance(0.5f);
	}

	/**
	 * A goal needs the ball past the line, which lies between x 44 and 46 on the left and between
	 * 754 and 756 on the right, and within the goal's height: y 200 and 240 score, y 100 and 400
	 * do not. A goal by PLAYER gives OPONENT the kick-off, and the reverse.
	 */
	@Test
	public void aBallInsideAGoalScoresForTheSideAttackingIt() {
		final Player<MainActivity> p = Player.toMainMenu();
		final GameplayScene g = startMatch(p, 2, 0);
		rightSideScores(p, g);
		assertEquals("0 - 1", text(g.getChildScene(), 0));
		p.advance(3.1f);
		assertEquals(GameplayScene.OPONENT, g.mCurrentPlayer);

		ballAt(p, g, 46, 240);
		ballAt(p, g, 754, 240);
		ballAt(p, g, 30, 100);
		ballAt(p, g, 770, 400);
		assertFalse(g.hasChildScene());
		ballAt(p, g, 44, 240);
		assertEquals("0 - 2", text(g.getChildScene(), 0));
		p.advance(3.1f);
		ballAt(p, g, 756, 200);
		assertEquals("1 - 2", text(g.getChildScene(), 0));
		p.advance(3.1f);
		assertEquals(GameplayScene.PLAYER, g.mCurrentPlayer);
	}

	/**
	 * PLAYER moves about 3.95 s into the match. Two seconds later, past 5 s from the start,
	 * OPONENT still has the turn, so the move restarted the turn clock; 5.1 s after the move the
	 * turn lapses.
	 */
	@Test
	public void aMoveRestartsTheTurnClockAndTheComputerTurnIgnoresTouches() {
		final Player<MainActivity> p = Player.toMainMenu();
		GameplayScene g = startMatch(p, 2, 0);
		p.advance(3.5f);
		p.drag(520, 240, 520, 220);
		assertEquals(GameplayScene.OPONENT, g.mCurrentPlayer);
		p.advance(2); // the first turn's 5 s have passed
		assertEquals(GameplayScene.OPONENT, g.mCurrentPlayer);
		p.advance(3.1f);
		assertEquals(GameplayScene.PLAYER, g.mCurrentPlayer);
		quit(p, g);

		g = startMatch(p, 1, 2);
		p.advance(1);
		p.drag(660, 420, 660, 400);
		assertEquals(GameplayScene.OPONENT, g.mCurrentPlayer);
		// During the computer's turn a press selects nothing and the release does not launch piece
		// 3.
		p.touch(MotionEvent.ACTION_DOWN, 520, 240);
		assertEquals(-1, g.mSelectedObject);
		p.touch(MotionEvent.ACTION_UP, 400, 240);
		assertEquals(0, g.mButtonBodies[3].getLinearVelocity().len(), 0);
		p.advance(0.8f); // the computer waits a second into its turn
		assertEquals(GameplayScene.OPONENT, g.mCurrentPlayer);
		p.advance(0.5f);
		assertEquals(GameplayScene.PLAYER, g.mCurrentPlayer);
	}

	/**
	 * Mode 0 ends on the fifth goal and mode 1 on the tenth, and both two-player matches count in
	 * TwoPlayerGamesPlayed. Item 2 of the result menu returns to the frontend.
	 */
	@Test
	public void scoreMatchesEndWhenASideReachesTheTarget() {
		final Player<MainActivity> p = Player.toMainMenu();
		p.settings().edit().putInt("SelectedGameMode", 0).commit();
		GameplayScene g = startMatch(p, 2, 0);
		for (int goal = 0; goal < 4; goal++) {
			rightSideScores(p, g);
			p.advance(3.1f);
		}
		assertNull(g.getChildScene());
		assertEquals(GameplayScene.OPONENT, g.mCurrentPlayer);
		rightSideScores(p, g);
		p.advance(3.1f);
		assertEquals("Player 1 wins the match", text(g.getChildScene(), 0));
		p.tapItem(g.getChildScene(), 2);

		p.settings().edit().putInt("SelectedGameMode", 1).commit();
		g = startMatch(p, 2, 0);
		for (int goal = 0; goal < 9; goal++) {
			leftSideScores(p, g);
			p.advance(3.1f);
		}
		assertNull(g.getChildScene());
		leftSideScores(p, g);
		p.advance(3.1f);
		assertEquals("Player 2 wins the match", text(g.getChildScene(), 0));
		assertEquals(2, p.settings().getInt("TwoPlayerGamesPlayed", 0));
	}

	/**
	 * On difficulty 2 a win raises the total, hard and single-player counters, and none of the
	 * counters for other difficulties or for two players.
	 */
	@Test
	public void aOnePlayerMatchCountsItsResultPerDifficulty() {
		final Player<MainActivity> p = Player.toMainMenu();
		p.settings().edit().putInt("SelectedGameMode", 0).commit();
		final GameplayScene g = startMatch(p, 1, 2);
		p.advance(80); // the hard computer's shots come back into its own goal
		assertEquals("You won the match", text(g.getChildScene(), 0));
		final SharedPreferences s = p.settings();
		assertEquals(1, s.getInt("TotalGamesPlayed", 0));
		assertEquals(1, s.getInt("HardGamesPlayed", 0));
		assertEquals(1, s.getInt("HardGamesWon", 0));
		assertEquals(0, s.getInt("HardGamesDraw", 0));
		assertEquals(0, s.getInt("EasyGamesPlayed", 0));
		assertEquals(1, s.getInt("SinglePlayerGamesPlayed", 0));
		assertEquals(1, s.getInt("SinglePlayerGamesWon", 0));
		assertEquals(0, s.getInt("TwoPlayerGamesPlayed", 0));
	}

	/**
	 * Mode 3 is a 5:00 clock. Quitting a one-player match counts a retreat with 2:29 left but not
	 * with 2:31, and never in a two-player match. In the 5-goal mode, a quit after one opponent
	 * goal costs nothing, while a quit after two counts as a retreat. A quit is never counted as a
	 * played game.
	 */
	@Test
	public void quittingCountsARetreatFromHalfTheTimeOrHalfTheTargetInOnePlayerMatches() {
		final Player<MainActivity> p = Player.toMainMenu();
		p.settings().edit().putInt("SelectedGameMode", 3).commit();
		GameplayScene g = startMatch(p, 1, 2);
		assertEquals("5:00", g.mTimeLeft.getText());
		runClockTo(p, g, "2:31");
		quit(p, g);
		assertEquals(0, p.settings().getInt("SinglePlayerRetreats", 0));
		g = startMatch(p, 1, 2);
		runClockTo(p, g, "2:29");
		quit(p, g);
		assertEquals(1, p.settings().getInt("SinglePlayerRetreats", 0));
		g = startMatch(p, 2, 0);
		runClockTo(p, g, "2:29");
		quit(p, g);
		assertEquals(1, p.settings().getInt("SinglePlayerRetreats", 0));

		p.settings().edit().putInt("SelectedGameMode", 0).commit();
		g = startMatch(p, 1, 2);
		// A ball placed in the right goal gives OPONENT a goal.
		ballAt(p, g, 770, 240);
		p.advance(3.1f);
		quit(p, g);
		assertEquals(1, p.settings().getInt("SinglePlayerRetreats", 0));
		g = startMatch(p, 1, 2);
		ballAt(p, g, 770, 240);
		p.advance(3.1f);
		ballAt(p, g, 770, 240);
		assertEquals(2, g.mScore[GameplayScene.OPONENT]);
		quit(p, g);
		assertEquals(2, p.settings().getInt("SinglePlayerRetreats", 0));
		assertEquals(0, p.settings().getInt("TotalGamesPlayed", 0));
	}

	/**
	 * Jabulani needs both SinglePlayerGamesWon and TwoPlayerGamesPlayed at 25. A quit adds to
	 * neither counter, so 24 stays 24 until it is set. The unlock popup appears once: back closes
	 * it and later quits show none.
	 */
	@Test
	public void anItemUnlocksOnlyWhenEveryCounterReachesItsTargetAndShowsOnce() {
		final Player<MainActivity> p = Player.toMainMenu();
		final FrontendScene f = (FrontendScene) p.scene();
		final Scene main = Player.menuScene(f, "mMainMenu");
		p.settings().edit().putInt("SinglePlayerGamesWon", 25).putInt("TwoPlayerGamesPlayed", 24).commit();
		quit(p, startMatch(p, 2, 0));
		assertNull(main.getChildScene());
		assertFalse(p.settings().getBoolean("Jabulani", false));

		p.settings().edit().putInt("TwoPlayerGamesPlayed", 25).commit();
		quit(p, startMatch(p, 2, 0));
		assertTrue(p.settings().getBoolean("Jabulani", false));
		p.key(KeyEvent.KEYCODE_BACK);
		assertNull(main.getChildScene());
		quit(p, startMatch(p, 2, 0));
		assertNull(main.getChildScene());
	}

	/**
	 * The prompt comes at 32 and at 40, but not at 24, 33, a second 32 or 48. At 40 the
	 * don't-remind box is checked, so the cancel stores DontAskForRating and 48 is skipped. Quits
	 * leave the total as it was set.
	 */
	@Test
	public void theRatingIsAskedFrom32GamesEvery8thOnceUntilStopped() {
		final Player<MainActivity> p = Player.toMainMenu();
		p.settings().edit().putBoolean("ModernBall", true).commit(); // no unlock popup over the menu
		final int[] totals = { 24, 32, 32, 33, 40, 48 };
		final boolean[] asked = { false, true, false, false, true, false };
		for (int i = 0; i < totals.length; i++) {
			p.settings().edit().putInt("TotalGamesPlayed", totals[i]).commit();
			// A new prompt shows up as a different latest dialog instance.
			final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			quit(p, startMatch(p, 2, 0));
			final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("after " + totals[i], asked[i], dialog != before);
			if (asked[i]) {
				((CheckBox) dialog.findViewById(R.id.dontRemind)).setChecked(totals[i] == 40);
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
				p.advance(0.1f);
				assertEquals(totals[i] == 40, p.settings().getBoolean("DontAskForRating", false));
			}
		}
	}
}
