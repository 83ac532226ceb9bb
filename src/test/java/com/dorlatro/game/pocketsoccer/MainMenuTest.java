/*
 * Robolectric tests of the FrontendScene menus on a launched MainActivity. They cover paging the
 * main menu by flings, the difficulty, country, field, ball and crowd menus, the options dialog,
 * the bottom-row buttons, the back key, music across activity pause and resume, gesture limits and
 * when unlock popups appear. start() must run before the other helpers, because menu and scene
 * read private fields of the stored fe through Player.field and Player.menuScene. Taps use the 800
 * x 480 layout: each main-menu page holds three buttons in columns tapped at x 180, 400 and 620 of
 * the band around y 260, and buttons 0, 3 and 6 lead pages 0, 1 and 2.
 */
package com.dorlatro.game.pocketsoccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main menu and its screens (FrontendScene), driven by touches and keys on the launched MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	/**
	 * Set by start(); a test may call start() again after the activity finished to get a fresh
	 * activity and scene.
	 */
	private Player<MainActivity> p;
	private FrontendScene fe;

	private void start() {
		this.p = Player.toMainMenu();
		this.fe = (FrontendScene) this.p.scene();
	}

	/**
	 * Two reflective reads: first the menu object held in the frontend field pMenu, then that
	 * menu's field pField. T is fixed by the caller, so a wrong type shows up as a
	 * ClassCastException at the call site.
	 */
	private <T> T menu(final String pMenu, final String pField) {
		return Player.field(Player.field(this.fe, pMenu), pField);
	}

	private Scene scene(final String pMenu) {
		return Player.menuScene(this.fe, pMenu);
	}

	/** A tap, then the wait for a menu change and its animation. */
	private void open(final float pX, final float pY) {
		this.p.tap(pX, pY);
		this.p.advance(1.5f);
	}

	/** A 200 px fling to the left (next page) or right (previous page) in the button band, then the page animation. */
	private void fling(final boolean pNext) {
		// The drag starts at 600 or 400 and ends 200 px away at y 260, inside the band and beyond
		// the 80 px a fling needs; 1.2 s covers the page slide.
		this.p.drag(pNext ? 600 : 400, 260, pNext ? 400 : 600, 260);
		this.p.advance(1.2f);
	}

	/**
	 * Walks depth-first, parent before children, so the list follows the popup's child order; the
	 * statistics check relies on the first five entries forming one table row.
	 */
	private static List<String> texts(final IEntity pEntity, final List<String> pTexts) {
		if (pEntity instanceof Text) {
			pTexts.add(((Text) pEntity).getText());
		}
		for (int i = 0; i < pEntity.getChildCount(); i++) {
			texts(pEntity.getChild(i), pTexts);
		}
		return pTexts;
	}

	/**
	 * The open page's marker is drawn at scale 1 and the others at 0.5, so the array shows which
	 * page is open.
	 */
	private static float[] markerScales(final Sprite[] pMarkers) {
		final float[] scales = new float[pMarkers.length];
		for (int i = 0; i < pMarkers.length; i++) {
			scales[i] = pMarkers[i].getScaleX();
		}
		return scales;
	}

	/**
	 * A 500 px drag still turns only one page. Pages are 800 px apart: button 3 takes the x 90
	 * that button 0 had, and button 0 moves to 90 - 800 = -710.
	 */
	@Test
	public void flingTurnsOnePageAndThePageIsKeptAfterQuit() {
		this.start();
		final Sound scroll = Player.field(this.fe, "mScrollSound");
		final Sprite[] buttons = this.menu("mMainMenu", "mButtons");
		this.p.drag(700, 260, 200, 260);
		// The scroll sound starts with the drag, before any time has passed.
		assertTrue(scroll.isPlaying());
		this.p.advance(1.2f);
		assertEquals(90, buttons[3].getX(), 0.5f); // World Class, first of page 1
		assertEquals(-710, buttons[0].getX(), 0.5f);
		assertTrue(Arrays.equals(new float[] { 0.5f, 1, 0.5f }, markerScales(this.<Sprite[]>menu("mMainMenu", "mPages"))));
		this.fling(false);
		assertEquals(90, buttons[0].getX(), 0.5f);
		this.fling(true);

		this.p.key(KeyEvent.KEYCODE_BACK);
		this.p.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(this.p.finishing());
		// The new activity started after quitting opens on page 1 again.
		this.start();
		assertEquals(90, this.<Sprite[]>menu("mMainMenu", "mButtons")[3].getX(), 0.5f);
		assertTrue(Arrays.equals(new float[] { 0.5f, 1, 0.5f }, markerScales(this.<Sprite[]>menu("mMainMenu", "mPages"))));
	}

	/**
	 * Column 1 of page 0 opens the difficulty menu and column 2 opens the country menu, where
	 * header 1 shows and header 0 stays hidden.
	 */
	@Test
	public void onePlayerOpensDifficultyAndTwoPlayerOpensCountriesForTwo() {
		this.start();
		this.open(180, 260);
		assertSame(this.scene("mDiffMenu"), this.fe.getChildScene());
		this.p.key(KeyEvent.KEYCODE_BACK);
		this.p.advance(1.5f);
		this.open(400, 260);
		assertSame(this.scene("mCountryMenu"), this.fe.getChildScene());
		final Sprite[] headers = Player.field(this.fe, "mCountryHeader");
		assertTrue(headers[1].isVisible());
		assertFalse(headers[0].isVisible());
	}

	/**
	 * Taps column 3, which is the options button only while page 1 is shown, so the caller must
	 * have turned to that page first.
	 */
	private AlertDialog openOptions() {
		this.p.tap(620, 260);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static RadioButton radio(final AlertDialog pDialog, final int pId) {
		return (RadioButton) pDialog.findViewById(pId);
	}

	/**
	 * With no stored mode the dialog checks score10. Cancel stores nothing even after another
	 * radio was clicked, while Save stores timed5 as mode 3, which the match tests play as a 5:00
	 * clock.
	 */
	@Test
	public void optionsShowTheSavedModeAndSaveStoresTheCheckedOne() {
		this.start();
		this.fling(true);
		AlertDialog dialog = this.openOptions();
		assertTrue(radio(dialog, R.id.score10).isChecked());
		radio(dialog, R.id.timed3).performClick();
		this.p.press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(this.p.settings().contains("SelectedGameMode"));

		dialog = this.openOptions();
		assertTrue(radio(dialog, R.id.score10).isChecked());
		radio(dialog, R.id.timed5).performClick();
		this.p.press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, this.p.settings().getInt("SelectedGameMode", -1));
		assertTrue(radio(this.openOptions(), R.id.timed5).isChecked());
	}

	/**
	 * Page 2 holds Fields, Balls and Crowd in columns 1 to 3. In each sub-menu an unlocked item
	 * sits in mButtons as its sprite from mButtonsUnlocked, and a locked item as its sprite from
	 * mButtonsLocked.
	 */
	@Test
	public void fieldsBallsAndCrowdShowTheLockFlagsAndSaveAnUnlockedPick() {
		this.start();
		this.fling(true);
		this.fling(true);
		this.open(180, 260);
		assertSame(this.scene("mFieldMenu"), this.fe.getChildScene());
		final Sprite[] fields = this.menu("mFieldMenu", "mButtons");
		final Sprite[] unlocked = this.menu("mFieldMenu", "mButtonsUnlocked");
		assertSame(unlocked[0], fields[0]);
		assertSame(unlocked[1], fields[1]);
		assertSame(this.<Sprite[]>menu("mFieldMenu", "mButtonsLocked")[2], fields[2]);
		// A red of 0.6 marks the current choice; field 1 is preselected while nothing has been
		// saved.
		assertEquals(0.6f, fields[1].getRed(), 0.001f); // the default choice
		assertEquals(1, fields[0].getRed(), 0);
		// Field 2 is locked: the tap only shows its prerequisites in a toast and the menu stays
		// open.
		this.p.tap(620, 260);
		assertEquals("PRE-REQUISITES:\n" + FieldSet.mLockPrereq[2], ShadowToast.getTextOfLatestToast());
		// Picking field 0 returns to the main menu and stores its file, index, damping and wall
		// friction together.
		this.open(180, 260);
		assertSame(this.scene("mMainMenu"), this.fe.getChildScene());
		final SharedPreferences settings = this.p.settings();
		assertEquals("field1.jpg", settings.getString("FieldFileName", null));
		assertEquals(0, settings.getInt("FieldMenuSelected", -1));
		assertEquals(1.7f, settings.getFloat("FieldDamping", 0), 0);
		assertEquals(2.2f, settings.getFloat("WallFriction", 0), 0);

		// Setting the ModernBall flag directly unlocks ball 1, which the ball menu then shows
		// unlocked and lets the player pick.
		settings.edit().putBoolean("ModernBall", true).commit();
		this.open(400, 260);
		final Sprite[] balls = this.menu("mBallMenu", "mButtons");
		assertSame(this.<Sprite[]>menu("mBallMenu", "mButtonsUnlocked")[1], balls[1]);
		assertEquals(0.6f, balls[0].getRed(), 0.001f);
		this.open(400, 260);
		assertSame(this.scene("mMainMenu"), this.fe.getChildScene());
		assertEquals("ball2.png", settings.getString("BallFileName", null));
		assertEquals(0.8f, settings.getFloat("BallWeight", 0), 0);
		assertEquals(1.2f, settings.getFloat("BallAngularDamping", 0), 0);
		assertEquals(1.0f, settings.getFloat("BallFriction", 0), 0);

		// Crowd item 2 is locked as well; item 0 stores the silence track.
		this.open(620, 260);
		this.p.tap(620, 260);
		assertEquals("PRE-REQUISITES:\n" + CrowdSet.mLockPrereq[2], ShadowToast.getTextOfLatestToast());
		this.open(180, 260);
		assertEquals("silence.mp3", settings.getString("CrowdFileName", null));
		assertEquals(0, settings.getInt("CrowdMenuSelected", -1));
	}

	/**
	 * The bottom row holds mute at x 40, help at 120 and statistics at 760, and credits sit at
	 * (400, 60); a tap in the middle closes each popup.
	 */
	@Test
	public void bottomRowMutesAndShowsHelpStatisticsAndCredits() {
		this.start();
		final Engine engine = this.p.activity.getEngine();
		final Sprite muteOn = Player.field(this.fe, "mMuteOn");
		this.p.tap(40, 440);
		assertTrue(this.p.settings().getBoolean("Mute", false));
		assertTrue(muteOn.isVisible());
		assertFalse(Player.<Sprite>field(this.fe, "mMuteOff").isVisible());
		// Muting brings both master volumes to a sum of 0; unmuting brings the sum back to 2.
		assertEquals(0, engine.getSoundManager().getMasterVolume() + engine.getMusicManager().getMasterVolume(), 0);
		this.p.tap(40, 440);
		assertFalse(this.p.settings().getBoolean("Mute", true));
		assertFalse(muteOn.isVisible());
		assertEquals(2, engine.getSoundManager().getMasterVolume() + engine.getMusicManager().getMasterVolume(), 0);

		this.p.settings().edit().putInt("EasyGamesPlayed", 9).putInt("EasyGamesWon", 7).putInt("EasyGamesDraw", 1).commit();
		final Scene main = this.scene("mMainMenu");
		this.p.tap(760, 440);
		final List<String> stats = texts(main.getChildScene(), new ArrayList<String>());
		// The easy row reads name, played, won, drawn and win rate. Seven wins of nine is 77.7 %,
		// shown as 77 %, so the percentage is cut rather than rounded.
		assertEquals(stats.toString(), "1 Player - Easy|9|7|1|77%", String.join("|", stats.subList(0, 5)));
		this.p.tap(400, 240);
		assertNull(main.getChildScene());
		this.p.tap(120, 440);
		assertEquals("How to play:", texts(main.getChildScene(), new ArrayList<String>()).get(0));
		this.p.tap(400, 240);
		assertNull(main.getChildScene());
		this.p.tap(400, 60);
		assertEquals("CREDITS:", texts(main.getChildScene(), new ArrayList<String>()).get(0));
		this.p.tap(400, 240);
		assertNull(main.getChildScene());
	}

	/**
	 * Back first closes the help popup over the difficulty menu, which stays open. The top-right
	 * corner then returns to the main menu, where back asks before quitting.
	 */
	@Test
	public void backClosesPopupLeavesSubMenuAndAsksBeforeQuitting() {
		this.start();
		this.open(180, 260);
		final Scene diff = this.scene("mDiffMenu");
		this.p.tap(120, 440);
		assertTrue(diff.getChildScene() != null);
		this.p.key(KeyEvent.KEYCODE_BACK);
		assertNull(diff.getChildScene());
		assertSame(diff, this.fe.getChildScene());
		this.open(775, 25);
		assertSame(this.scene("mMainMenu"), this.fe.getChildScene());

		this.p.key(KeyEvent.KEYCODE_BACK);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button keeps the activity running; the positive one finishes it and stops
		// the menu music and the button sound.
		assertEquals("Are you sure you want to quit?", shadowOf(dialog).getMessage());
		this.p.press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(this.p.finishing());
		this.p.key(KeyEvent.KEYCODE_BACK);
		this.p.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(this.p.finishing());
		assertFalse(Player.<Music>field(this.fe, "mMusic").isPlaying());
		assertFalse(Player.<Sound>field(this.fe, "mButtonSound").isPlaying());
	}

	/**
	 * The menu music follows the activity lifecycle as driven by the Robolectric controller.
	 */
	@Test
	public void pauseAndResumeOfTheActivityPauseAndResumeTheMusic() {
		this.start();
		final Music music = Player.field(this.fe, "mMusic");
		this.p.controller.pause();
		assertTrue(music.isPaused());
		this.p.controller.resume();
		assertTrue(music.isPlaying());
	}

	/**
	 * None of the first four drags moves the page: 70 px is too short, y 430 and y 40 lie outside
	 * the band, and page 0 has no previous page. A 90 px drag then turns to page 1, and two more
	 * flings stop at page 2, the last one.
	 */
	@Test
	public void flingNeedsMoreThan80PxInsideTheBandAndStaysWithinThePages() {
		this.start();
		final Sprite[] buttons = this.menu("mMainMenu", "mButtons");
		this.p.drag(600, 260, 530, 260); // 70 px
		this.p.drag(600, 430, 300, 430); // below the band
		this.p.drag(600, 40, 300, 40); // above the band
		this.fling(false); // before the first page
		// A tolerance of 0 means the rejected drags must leave button 0 exactly in place.
		assertEquals(90, buttons[0].getX(), 0);
		this.p.drag(600, 260, 510, 260); // 90 px
		this.p.advance(1.2f);
		assertEquals(90, buttons[3].getX(), 0.5f);
		this.fling(true);
		this.fling(true); // past the last page
		assertEquals(90, buttons[6].getX(), 0.5f);
	}

	/**
	 * A release 25 px from the press is no tap. The points at x 85, 290, 500 and 715 fall between
	 * or beside the columns, and y 145 and y 375 lie above and below the band.
	 */
	@Test
	public void tapMustEndWithin20PxOnAButtonColumnOfTheBand() {
		this.start();
		final Scene main = this.scene("mMainMenu");
		this.p.touch(MotionEvent.ACTION_DOWN, 180, 260);
		this.p.touch(MotionEvent.ACTION_UP, 205, 260);
		for (final float[] point : new float[][] { { 85, 260 }, { 290, 260 }, { 500, 260 }, { 715, 260 }, { 180, 145 }, { 180, 375 } }) {
			this.open(point[0], point[1]);
			assertSame(main, this.fe.getChildScene());
		}
		this.fling(true);
		this.fling(true);
		// A move of 19 px on both axes still counts as a tap, and (100, 160) lies inside column 1,
		// so the field menu opens.
		this.p.touch(MotionEvent.ACTION_DOWN, 100, 160);
		this.p.touch(MotionEvent.ACTION_UP, 119, 179);
		this.p.advance(1.5f);
		final Scene fields = this.scene("mFieldMenu");
		assertSame(fields, this.fe.getChildScene());
		this.fling(true);
		this.fling(true);
		// On page 2 of the field menu, column 2 would be item 7, the eighth field, so the tap
		// leaves the menu where it is.
		this.open(400, 260); // no eighth field
		assertSame(fields, this.fe.getChildScene());
	}

	/**
	 * Reaching a counter target is not enough: ModernBall's 5 games unlock it only when a popup
	 * closes, so until then the ball menu shows the locked sprite.
	 */
	@Test
	public void aMetCounterUnlocksOnlyWhenAPopupClosesAndTheItemShowsInPlace() {
		this.start();
		this.p.settings().edit().putInt("TotalGamesPlayed", 5).commit(); // ModernBall's criterion
		this.fling(true);
		this.fling(true);
		this.open(400, 260); // Balls
		final Sprite[] balls = this.menu("mBallMenu", "mButtons");
		assertSame(this.<Sprite[]>menu("mBallMenu", "mButtonsLocked")[1], balls[1]);
		this.fling(true); // the menu stays on page 1
		// Back leaves the ball menu, which keeps page 1 for the next visit.
		this.p.key(KeyEvent.KEYCODE_BACK);
		this.p.advance(1.5f);

		final Scene main = this.scene("mMainMenu");
		this.p.tap(120, 440); // Help, closed by a tap: the unlocked ball is shown next
		this.p.tap(400, 240);
		// Closing help set the flag and opened the unlock popup in its place; the next tap closes
		// that popup.
		assertTrue(this.p.settings().getBoolean("ModernBall", false));
		assertTrue(main.getChildScene() != null);
		this.p.tap(400, 240);
		assertNull(main.getChildScene());
		this.open(400, 260);
		// The ball menu reopens on page 1, so a fling back shows ball 1 in column 2 at x 90 + 220
		// = 310.
		this.fling(false);
		assertSame(this.<Sprite[]>menu("mBallMenu", "mButtonsUnlocked")[1], balls[1]);
		assertEquals(310, balls[1].getX(), 0.5f);
	}
}
