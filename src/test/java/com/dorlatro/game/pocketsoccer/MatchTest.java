/*
 * Robolectric tests that play whole matches starting from the menus. They cover choosing
 * difficulty and countries, selecting and launching pieces, goals and kick-offs, timed endings
 * with rematch and quit, the pause menu and its ad, the chosen field, ball and crowd, and what
 * follows the result. startMatch, leftSideScores, text and at are package-visible, so
 * MatchRulesTest uses them too. PLAYER owns pieces 3 to 5 on the right and kicks off first;
 * OPONENT owns pieces 0 to 2 on the left.
 */
package com.dorlatro.game.pocketsoccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.math.Vector2;
import com.scoreloop.client.android.core.model.ScoreloopServer;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.scene.menu.MenuScene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Matches from the menus to the result, played with touches and keys on the running MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {

	/** The game service stand-in keeps the counters it syncs for the whole process. */
	@Before
	public void clearService() {
		ScoreloopServer.clear();
	}

	/** From the main menu into a match (2 players, or 1 at difficulty 0..2), both sides taking the first country; about 0.45 s in. */
	static GameplayScene startMatch(final Player<MainActivity> p, final int pPlayers, final int pDifficulty) {
		// The first 1.5 s let any running menu animation end. Difficulty d sits at x 180 + 220 d,
		// so 0, 1 and 2 are tapped at 180, 400 and 620. The two taps at y 130 pick the first
		// country of the left list and of the right list.
		p.advance(1.5f);
		if (pPlayers == 1) {
			p.tap(180, 260);
			p.advance(1.5f);
			p.tap(180 + 220 * pDifficulty, 260);
		} else {
			p.tap(400, 260);
		}
		p.advance(0.5f);
		p.tap(200, 130);
		p.tap(600, 130);
		p.advance(1.5f);
		return (GameplayScene) p.scene();
	}

	/** From kick-off with side 1 to move: side 1 moves its middle piece aside, side 0 shoots the ball into the right goal. */
	static void leftSideScores(final Player<MainActivity> p, final GameplayScene g) {
		// PLAYER's piece at (520, 240) steps up 20 px, then OPONENT's piece at (280, 240) is shot
		// 200 px to the right.
		p.drag(520, 240, 520, 220);
		p.advance(1.5f);
		p.drag(280, 240, 480, 240);
		for (int i = 0; i < 40 && !g.hasChildScene(); i++) {
			p.advance(0.05f);
		}
	}

	/**
	 * Reads the label of a menu item; the scene must be a MenuScene whose item wraps a Text, or
	 * the casts throw.
	 */
	static String text(final Scene pMenu, final int pItem) {
		return ((Text) ((MenuScene) pMenu).getMenuItem(pItem).getEntity()).getText();
	}

	/** Where a piece (or the ball, -1) is, in pixels. */
	static Vector2 at(final GameplayScene g, final int pPiece) {
		// Body positions are in physics units of 32 px each, hence the factor.
		return (pPiece < 0 ? g.mBallBody : g.mButtonBodies[pPiece]).getPosition().mul(32);
	}

	/**
	 * Each country list scrolls by the vertical part of a drag, and the drag stays on the list
	 * where it began. The picked country is the brighter icon in each list.
	 */
	@Test
	public void onePlayerPicksDifficultyAndCountriesThenTheMatchStartsAndTheComputerPlays() {
		final Player<MainActivity> p = Player.toMainMenu();
		p.advance(1.5f);
		p.tap(180, 260);
		p.advance(1.5f);
		p.tap(400, 260);
		assertEquals(1, p.settings().getInt("Difficulty", -1));
		p.advance(0.5f);
		final FrontendScene f = (FrontendScene) p.scene();
		assertSame(Player.menuScene(f, "mCountryMenu"), f.getChildScene());
		final Sprite[][] icons = Player.field(f, "mCountryIcon");
		// The left list starts at y 120. A 100 px upward drag puts it at 20, and the second drag,
		// 50 px up, puts it at -30, while the right list stays at 120.
		assertEquals(120, icons[0][0].getY(), 0.01f);
		p.drag(200, 300, 200, 200);
		assertEquals(20, icons[0][0].getY(), 0.01f);
		p.drag(200, 300, 600, 250); // crosses to the right half but stays on the left list
		assertEquals(-30, icons[0][0].getY(), 0.01f);
		assertEquals(120, icons[1][0].getY(), 0.01f);
		p.tap(200, 190);
		p.tap(600, 190);
		// With the left list scrolled, the tap at y 190 picks index 3 there and index 1 on the
		// unscrolled right list.
		assertEquals(3, p.settings().getInt("Country1Index", -1));
		assertEquals(1, p.settings().getInt("Country2Index", -1));
		assertTrue(icons[0][4].getAlpha() < icons[0][3].getAlpha());
		assertTrue(icons[1][0].getAlpha() < icons[1][1].getAlpha());

		// The match scene replaces the frontend between 0.8 s and 1.2 s after the second pick.
		p.advance(0.8f);
		assertSame(f, p.scene());
		p.advance(0.4f);
		final GameplayScene g = (GameplayScene) p.scene();
		// Country indexes 3 and 1 give the Argentina and Algeria piece images.
		assertEquals("button_argentina.png", p.settings().getString("Button1FileName", null));
		assertEquals("button_algeria.png", p.settings().getString("Button2FileName", null));
		assertEquals("images/button_argentina.png", g.mButton1Region.getAssetPath());
		assertEquals(1, p.settings().getInt("NumPlayers", 0));
		// After 5 s the human side's first turn lapses. Within the next 3 s the computer moves and
		// the turn returns, and by then pieces 0 to 2 together have moved more than 10 px from
		// their starts.
		p.advance(5);
		assertEquals(GameplayScene.OPONENT, g.mCurrentPlayer);
		p.advance(3);
		assertEquals(GameplayScene.PLAYER, g.mCurrentPlayer);
		float moved = 0;
		for (int i = 0; i < 3; i++) {
			moved += at(g, i).sub(GameplayScene.PLAYER_START[i]).len();
		}
		assertTrue(moved > 10);
	}

	/**
	 * Only a press near a piece of the side to move selects it; the side not to move is tinted to
	 * a red of 0.6.
	 */
	@Test
	public void aPressNearAnOwnPieceSelectsItAndTheReleaseLaunchesItAndPassesTheTurn() {
		final Player<MainActivity> p = Player.toMainMenu();
		final GameplayScene g = startMatch(p, 2, 0);
		assertEquals(2, p.settings().getInt("NumPlayers", 0));
		assertEquals(GameplayScene.PLAYER, g.mCurrentPlayer);
		assertEquals(0.6f, g.mButtonSprites[0].getRed(), 0.001f);
		assertEquals(1f, g.mButtonSprites[3].getRed(), 0.001f);

		p.touch(MotionEvent.ACTION_DOWN, 280, 240); // the other side's piece
		assertEquals(-1, g.mSelectedObject);
		p.touch(MotionEvent.ACTION_UP, 280, 240);
		p.touch(MotionEvent.ACTION_DOWN, 400, 340); // 156 px from the nearest own piece
		assertEquals(-1, g.mSelectedObject);
		p.touch(MotionEvent.ACTION_UP, 400, 340);
		assertEquals(GameplayScene.PLAYER, g.mCurrentPlayer);

		p.touch(MotionEvent.ACTION_DOWN, 590, 240); // 70 px right of piece 3
		assertEquals(3, g.mSelectedObject);
		assertTrue(g.mSelectorSprite.getParent() != null);
		p.touch(MotionEvent.ACTION_MOVE, 570, 200);
		// The launch follows the press-to-release vector: (550 - 590, 160 - 240) = (-40, -80) px
		// gives a velocity of (-4, -8), and the turn passes at once.
		p.touch(MotionEvent.ACTION_UP, 550, 160);
		final Vector2 v = g.mButtonBodies[3].getLinearVelocity();
		assertEquals(-4, v.x, 0.1f);
		assertEquals(-8, v.y, 0.15f);
		assertEquals(GameplayScene.OPONENT, g.mCurrentPlayer);
		assertEquals(-1, g.mSelectedObject);

		p.advance(1.2f); // the piece has come back from the top wall
		assertTrue(g.mButtonBodies[3].getLinearVelocity().y > 0);
		assertTrue(at(g, 3).y > 30);
		p.advance(3.9f);
		assertEquals(GameplayScene.PLAYER, g.mCurrentPlayer);

		p.drag(660, 60, 760, 160); // piece 4 at the right goal's upper post
		float maxX = 0;
		// Twelve 0.05 s frames track the farthest x. Staying between 700 and 740 and then moving
		// left shows the post sent the piece back.
		for (int i = 0; i < 12; i++) {
			p.advance(0.05f);
			maxX = Math.max(maxX, at(g, 4).x);
		}
		assertTrue(maxX > 700 && maxX < 740);
		assertTrue(g.mButtonBodies[4].getLinearVelocity().x < 0);
	}

	/**
	 * The ball ends beyond x 755 inside the right goal. The board is still up after 2.9 s and gone
	 * after 3.1 s, when all six pieces and the ball are back at their starts.
	 */
	@Test
	public void aGoalShowsTheScoreBoardForThreeSecondsThenTheSideThatConcededKicksOff() {
		final Player<MainActivity> p = Player.toMainMenu();
		final GameplayScene g = startMatch(p, 2, 0);
		leftSideScores(p, g);
		final Scene board = g.getChildScene();
		assertEquals("1 - 0", text(board, 0));
		assertTrue(g.mGoalSound.isPlaying());
		assertTrue(g.mWhistleSound.isPlaying());
		assertTrue(at(g, -1).x > 755);
		p.advance(2.9f);
		assertSame(board, g.getChildScene());
		p.advance(0.2f);
		assertNull(g.getChildScene());
		for (int i = 0; i < 6; i++) {
			assertEquals(0, at(g, i).sub(GameplayScene.PLAYER_START[i]).len(), 0.01f);
		}
		assertEquals(0, at(g, -1).sub(GameplayScene.BALL_START).len(), 0.01f);
		assertEquals(GameplayScene.PLAYER, g.mCurrentPlayer);
		assertEquals(1, g.mScore[GameplayScene.OPONENT]);
	}

	/**
	 * Mode 2 is a 3:00 clock. startMatch returns about 0.45 s in, so after 10 + 169.4 s the match
	 * stands near 179.85 s with no result. Another 0.2 s passes 180 s and ends it as a draw, since
	 * no goal was scored.
	 */
	@Test
	public void aTimedMatchEndsWhenTheClockRunsOutAndRematchOrQuitFollow() {
		final Player<MainActivity> p = Player.toMainMenu();
		p.settings().edit().putInt("SelectedGameMode", 2).commit();
		final Music menuMusic = Player.field(p.scene(), "mMusic");
		final GameplayScene g = startMatch(p, 2, 0);
		final ChangeableText clock = g.mTimeLeft;
		assertEquals("3:00", clock.getText());
		p.advance(10);
		assertEquals("2:50", clock.getText());
		p.advance(169.4f);
		assertFalse(g.hasChildScene());
		p.advance(0.2f);
		assertEquals("0:00", clock.getText());
		final Scene result = g.getChildScene();
		assertEquals("Draw game", text(result, 0));
		final SharedPreferences s = p.settings();
		assertEquals(1, s.getInt("TotalGamesPlayed", 0));
		assertEquals(1, s.getInt("TwoPlayerGamesPlayed", 0));
		assertEquals(0, s.getInt("SinglePlayerGamesPlayed", 0));

		p.tapItem(result, 1); // rematch
		assertNull(g.getChildScene());
		// Rematch resets the clock and the kick-off. The next 180 s play a full second match,
		// which is counted too.
		assertEquals("3:00", clock.getText());
		assertEquals(GameplayScene.PLAYER, g.mCurrentPlayer);
		p.advance(180);
		assertEquals(2, s.getInt("TotalGamesPlayed", 0));
		assertEquals(2, s.getInt("TwoPlayerGamesPlayed", 0));

		p.tapItem(g.getChildScene(), 2); // quit
		final FrontendScene f = (FrontendScene) p.scene();
		// The main menu comes back with a new Music on music/menu.mp3 playing, while the one read
		// before the match has been released.
		assertSame(Player.menuScene(f, "mMainMenu"), f.getChildScene());
		final Music music = Player.field(f, "mMusic");
		assertEquals("music/menu.mp3", music.getAssetPath());
		assertTrue(music.isPlaying());
		assertFalse(g.mMusic.isPlaying());
		// The players of the match and of the menu before it are released, not only stopped.
		assertTrue(Player.<Boolean>field(g.mMusic, "mReleased"));
		assertTrue(Player.<Boolean>field(menuMusic, "mReleased"));
	}

	/**
	 * The ad view is visible only while the pause menu is up. Pausing freezes bodies and the
	 * clock: piece 3, launched upward just before, keeps its y for 10 s and moves on after RESUME.
	 */
	@Test
	public void pauseFreezesTheMatchUnderResumeQuitAndShowsTheAd() {
		final Player<MainActivity> p = Player.toMainMenu();
		p.settings().edit().putInt("SelectedGameMode", 2).commit();
		final GameplayScene g = startMatch(p, 2, 0);
		final View ad = p.activity.findViewById(R.id.ad);
		assertEquals(View.INVISIBLE, ad.getVisibility());
		p.drag(520, 240, 520, 200);
		p.key(KeyEvent.KEYCODE_MENU);
		assertSame(g.mMenuScene, g.getChildScene());
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertTrue(g.mMusic.isPaused());
		final float y = at(g, 3).y;
		final String time = g.mTimeLeft.getText();
		p.advance(10);
		assertEquals(y, at(g, 3).y, 0);
		assertEquals(time, g.mTimeLeft.getText());
		assertEquals(GameplayScene.OPONENT, g.mCurrentPlayer);

		p.tapItem(g.mMenuScene, 0); // RESUME
		assertNull(g.getChildScene());
		assertEquals(View.INVISIBLE, ad.getVisibility());
		assertTrue(g.mMusic.isPlaying());
		assertTrue(at(g, 3).y < y);

		p.tap(780, 20); // the pause corner
		assertSame(g.mMenuScene, g.getChildScene());
		// Back closes the pause menu. Pausing the activity opens it again, and it is still open
		// after the resume.
		p.key(KeyEvent.KEYCODE_BACK);
		assertNull(g.getChildScene());
		p.controller.pause();
		assertSame(g.mMenuScene, g.getChildScene());
		p.controller.resume();
		p.advance(0.1f);
		assertSame(g.mMenuScene, g.getChildScene());

		p.tapItem(g.mMenuScene, 1); // QUIT
		final FrontendScene f = (FrontendScene) p.scene();
		assertSame(Player.menuScene(f, "mMainMenu"), f.getChildScene());
		// Quitting a two-player match counts neither a game nor a retreat.
		assertEquals(0, p.settings().getInt("TotalGamesPlayed", 0));
		assertEquals(0, p.settings().getInt("SinglePlayerRetreats", 0));
	}

	/**
	 * The stored settings shape the bodies: each expected value is a product of them with fixed
	 * factors, such as 0.1 × 1.5 × 0.8 = 0.12 for the ball's linear damping and 0.2 × 1.5 = 0.3
	 * for a piece's. With silence.mp3 as the crowd, the goal sound stays off while the whistle
	 * still sounds.
	 */
	@Test
	public void theChosenFieldBallAndCrowdApply() {
		final Player<MainActivity> p = Player.toMainMenu();
		p.settings().edit().putString("FieldFileName", "field5.jpg").putFloat("FieldDamping", 1.5f).putFloat("WallFriction", 0.5f)
				.putString("BallFileName", "ball3.png").putFloat("BallWeight", 1.0f).putFloat("BallAngularDamping", 0.3f)
				.putFloat("BallFriction", 0.8f).putString("CrowdFileName", "silence.mp3").commit();
		final GameplayScene g = startMatch(p, 2, 0);
		assertEquals("images/field5.jpg", ((SpriteBackground) g.getBackground()).getSprite().getTextureRegion().getAssetPath());
		assertEquals("images/ball3.png", g.mBallRegion.getAssetPath());
		final org.jbox2d.dynamics.Body ball = Player.field(g.mBallBody, "mBody");
		assertEquals(0.1f * 1.5f * 0.8f, ball.getLinearDamping(), 1e-5f);
		assertEquals(0.8f * 0.3f, ball.getAngularDamping(), 1e-5f);
		assertEquals(0.2f * 0.8f, ball.getFixtureList().getFriction(), 1e-5f);
		assertEquals(2f, ball.getFixtureList().getDensity(), 1e-5f);
		final org.jbox2d.dynamics.Body piece = Player.field(g.mButtonBodies[0], "mBody");
		assertEquals(0.2f * 1.5f, piece.getLinearDamping(), 1e-5f);
		assertEquals("music/silence.mp3", g.mMusic.getAssetPath());
		assertTrue(g.mMusic.isPlaying());

		leftSideScores(p, g);
		assertEquals(1, g.mScore[GameplayScene.OPONENT]);
		assertFalse(g.mGoalSound.isPlaying());
		assertTrue(g.mWhistleSound.isPlaying());
	}

	/**
	 * Five goals by OPONENT end a counted mode-0 match, raising TotalGamesPlayed from 31 to 32.
	 * Unlocks appear one popup at a time, and each flag is set only when its popup appears:
	 * TraningCourt first, ModernBall after the first tap. Closing the last popup reveals the
	 * rating prompt due at 32. Its positive button opens the store page for the game's package and
	 * stops further prompts.
	 */
	@Test
	public void afterTheMatchNewUnlocksArePoppedUpInTurnAndTheRatingIsAsked() {
		final Player<MainActivity> p = Player.toMainMenu();
		p.settings().edit().putInt("SelectedGameMode", 0).putInt("TotalGamesPlayed", 31).putInt("SinglePlayerGamesPlayed", 20)
				.putInt("MediumGamesWon", 5).commit();
		final GameplayScene g = startMatch(p, 2, 0);
		for (int goal = 0; goal < 5; goal++) {
			leftSideScores(p, g);
			p.advance(3.1f);
		}
		p.tapItem(g.getChildScene(), 2); // quit
		final FrontendScene f = (FrontendScene) p.scene();
		final Scene main = Player.menuScene(f, "mMainMenu");
		assertSame(main, f.getChildScene());
		assertEquals(32, p.settings().getInt("TotalGamesPlayed", 0));

		Scene popup = main.getChildScene();
		assertEquals("Unlocked:", ((Text) popup.getChild(2).getFirstChild()).getText());
		assertEquals("images/field3_icon.png", ((Sprite) popup.getChild(2).getLastChild()).getTextureRegion().getAssetPath());
		assertTrue(p.settings().getBoolean("TraningCourt", false));
		assertFalse(p.settings().getBoolean("ModernBall", false));
		// The unlock sound is playing about a second after the popup appears.
		p.advance(1.1f);
		assertTrue(((org.anddev.andengine.audio.sound.Sound) Player.field(f, "mUnlockSound")).isPlaying());
		p.tap(400, 240);
		popup = main.getChildScene();
		assertEquals("images/ball2_icon.png", ((Sprite) popup.getChild(2).getLastChild()).getTextureRegion().getAssetPath());
		assertTrue(p.settings().getBoolean("ModernBall", false));
		p.tap(400, 240);
		assertNull(main.getChildScene());

		final AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rate.isShowing());
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		p.advance(0.1f);
		assertEquals("market://details?id=com.dorlatro.game.pocketsoccer", shadowOf(p.activity).getNextStartedActivity().getDataString());
		assertTrue(p.settings().getBoolean("DontAskForRating", false));
	}
}
