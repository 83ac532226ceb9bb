/*
 * Drives the Training screens through the Player helper. open stores settings ints, taps Training,
 * and keeps the TrainingScene. The other helpers tap thumbnail coordinates, press and release
 * touches, advance time and read the scene's private fields with Player.field. Tests check stored
 * settings, per-level "<name> Success" and "<name> Failure" counts, the level menu's texts, the
 * countdown text and body positions in pixels. Every helper reads p or t, so each test calls open
 * first.
 */
package com.dorlatro.game.pocketsoccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import java.util.Arrays;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.menu.MenuScene;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Training (TrainingScene on GameplayScene, TrainingSet): its nine levels played from the main menu's Training button. */
@RunWith(RobolectricTestRunner.class)
public class TrainingTest {
	private Player<MainActivity> p;
	/**
	 * The scene shown 0.5 s after the Training tap; the cast fails if another scene is current
	 * then.
	 */
	private TrainingScene t;

	/** The main menu, these stored ints (key, value, ...), then a tap on Training (page 0, right column) and the load. */
	private void open(final Object... pInts) {
		// The ints are stored before the Training tap, so the level menu built on opening already
		// shows them: Combo's 3 and 1 give 75%.
		this.p = Player.toMainMenu();
		// pInts must alternate String keys and Integer values; an odd length throws
		// ArrayIndexOutOfBoundsException at the missing value.
		for (int i = 0; i < pInts.length; i += 2) {
			this.p.settings().edit().putInt((String) pInts[i], (Integer) pInts[i + 1]).commit();
		}
		this.p.tap(620, 260);
		this.p.advance(0.5f);
		this.t = (TrainingScene) this.p.scene();
	}

	/** The level thumbnails: 200x120 at (60 + 240 col, 35 + 155 row). */
	private void level(final int pIndex) {
		// Aims at the thumbnail's centre, 100 px and 60 px in: index 4 is column 1, row 1, so the
		// tap lands at (400, 250).
		this.p.tap(160 + 240 * (pIndex % 3), 95 + 155 * (pIndex / 3));
	}

	private String countdown() {
		final ChangeableText text = Player.field(this.t, "mCountdownText");
		// A hidden countdown reads as "", so tests can tell no message apart from "3", "GO!" or
		// "retry".
		return text.isVisible() ? text.getText() : "";
	}

	private int count(final String pKey) {
		return this.p.settings().getInt(pKey, 0);
	}

	private Vector2 px(final Body pBody) {
		// Box2D positions are in metres and 32 px make a metre, so 12.5 m gives 400 px; mul works
		// in place, hence the copy.
		return new Vector2(pBody.getPosition()).mul(32);
	}

	/** A press on the piece at (x, y) and the release dx, dy away. */
	private void flick(final float pX, final float pY, final float pDX, final float pDY) {
		// The piece is grabbed at the press and let go dx, dy away: flick(630, 240, -200, 0)
		// releases at (430, 240).
		this.p.touch(MotionEvent.ACTION_DOWN, pX, pY);
		this.p.touch(MotionEvent.ACTION_UP, pX + pDX, pY + pDY);
	}

	/** A press and release on the shown pause menu's item with this text. */
	private void click(final String pText) {
		final MenuScene menu = (MenuScene) this.t.getChildScene();
		for (int i = 0; i < menu.getMenuItemCount(); i++) {
			if (pText.equals(((Text) menu.getMenuItem(i).getEntity()).getText())) {
				this.p.tapItem(menu, i);
				return;
			}
		}
		// Reached only when no item has the text, so a renamed item fails the test with its name.
		throw new AssertionError("no item " + pText);
	}

	private static String[] texts(final Scene pMenu, final int pWhich) {
		// Child 1 of the level menu holds the thumbnails; in each one, the last two children are
		// the name text (pWhich 0) and the rate text (pWhich 1).
		final IEntity thumbs = pMenu.getChild(1);
		final String[] texts = new String[thumbs.getChildCount()];
		for (int i = 0; i < texts.length; i++) {
			final IEntity thumb = thumbs.getChild(i);
			texts[i] = ((Text) thumb.getChild(thumb.getChildCount() - 2 + pWhich)).getText();
		}
		return texts;
	}

	@Test
	public void trainingOpensTrainingFieldUnderLevelMenu() {
		this.open("Combo Success", 3, "Combo Failure", 1);
		assertEquals("field3.jpg", this.p.settings().getString("FieldFileName", null));
		assertEquals("ball2.png", this.p.settings().getString("BallFileName", null));
		assertEquals("button_player.png", this.p.settings().getString("Button2FileName", null));
		final Scene menu = this.t.getChildScene();
		assertEquals(Arrays.asList("Straight Shoot", "Off-Wall", "Angled Shoot", "Combo", "Penalty", "Patience", "Chaos",
				"Window of Opportunity", "ACE"), Arrays.asList(texts(menu, 0)));
		// Combo's 3 wins of 4 games give 75%; levels with no stored counts show an empty rate.
		assertEquals(Arrays.asList("", "", "", "75%", "", "", "", "", ""), Arrays.asList(texts(menu, 1)));
		assertTrue(this.t.isChildSceneModalUpdate() && this.t.isChildSceneModalTouch());
	}

	@Test
	public void tapOnThumbnailPlacesLevelAndCountsDownToGo() {
		this.open();
		// Index 5 is Patience, at column 2, row 1; the tap also closes the level menu.
		this.level(5);
		assertNull(this.t.getChildScene());
		final TrainingConfig patience = TrainingSet.mConfig[5];
		final Body ball = Player.field(this.t, "mBallBody");
		final Body[] pieces = Player.field(this.t, "mButtonBodies");
		assertEquals(patience.mBallPosition.x, this.px(ball).x, 20);
		assertEquals(patience.mBallPosition.y, this.px(ball).y, 20);
		assertEquals(-4, ball.getLinearVelocity().x, 0.2f);
		assertEquals(3, ball.getLinearVelocity().y, 0.2f);
		for (int i = 0; i < 3; i++) {
			assertEquals(patience.mOponentPosition[i].x, this.px(pieces[i]).x, 20);
			assertEquals(patience.mOponentVelocity[i].y, pieces[i].getLinearVelocity().y, 0.2f);
		}
		assertEquals(patience.mPlayerPosition[0].y, this.px(pieces[3]).y, 20);
		assertEquals(1.5f, pieces[3].getLinearVelocity().y, 0.2f);

		// Each countdown step lasts one second: 3, then 2, then 1, and GO! has appeared by 2.9 s.
		assertEquals("3", this.countdown());
		this.p.advance(1);
		assertEquals("2", this.countdown());
		this.p.advance(1);
		assertEquals("1", this.countdown());
		Vector2 own = this.px(pieces[3]);
		// Until GO! appears, a press on the player's own piece selects nothing (-1).
		this.p.touch(MotionEvent.ACTION_DOWN, own.x, own.y);
		assertEquals(-1, (int) Player.field(this.t, "mSelectedObject"));
		this.p.touch(MotionEvent.ACTION_UP, own.x, own.y);
		this.p.advance(0.9f);
		assertEquals("GO!", this.countdown());
		own = this.px(pieces[3]);
		this.p.touch(MotionEvent.ACTION_DOWN, own.x, own.y);
		assertEquals(3, (int) Player.field(this.t, "mSelectedObject"));
	}

	@Test
	public void goalCountsSuccessOnceAndLevelRestarts() {
		this.open();
		this.level(0);
		this.p.advance(3);
		this.flick(630, 240, -200, 0);
		this.p.advance(1);
		assertEquals(1, this.count("Straight Shoot Success"));
		assertTrue(this.countdown(), Arrays.asList("NICE!", "GOAL!", "SCORE!").contains(this.countdown()));
		// 2.5 s after the goal the level restarts at "3" with the ball back at 400 px, and neither
		// count changes.
		this.p.advance(2.5f);
		assertEquals("3", this.countdown());
		assertEquals(400, this.px((Body) Player.field(this.t, "mBallBody")).x, 1);
		assertEquals(1, this.count("Straight Shoot Success"));
		assertEquals(0, this.count("Straight Shoot Failure"));

		// Left unplayed after the restart, the level counts its failure between 7.5 s and 8 s
		// after "3" is shown; the next restart adds no second failure.
		this.p.advance(7.5f);
		assertEquals(0, this.count("Straight Shoot Failure"));
		this.p.advance(0.5f);
		assertEquals(1, this.count("Straight Shoot Failure"));
		assertEquals("retry", this.countdown());
		this.p.advance(2.5f);
		assertEquals("3", this.countdown());
		assertEquals(1, this.count("Straight Shoot Failure"));
	}

	@Test
	public void pauseMenuResumesChangesLevelResetsStatsAndQuits() {
		// Off-Wall starts with 2 and 5 so its reset shows; Combo's 1 must survive, since reset
		// clears only the current level.
		this.open("FieldMenuSelected", 4, "BallMenuSelected", 3, "Off-Wall Success", 2, "Off-Wall Failure", 5, "Combo Success", 1);
		this.level(0);
		this.p.key(KeyEvent.KEYCODE_BACK);
		final Scene pause = this.t.getChildScene();
		assertTrue(pause instanceof MenuScene);
		// Two paused seconds leave the countdown at "3".
		this.p.advance(2);
		assertEquals("3", this.countdown());
		this.click("RESUME");
		assertNull(this.t.getChildScene());
		this.p.advance(1);
		assertEquals("2", this.countdown());

		this.p.key(KeyEvent.KEYCODE_MENU);
		this.click("CHANGE TRAINING");
		this.p.advance(0.1f);
		assertEquals("Off-Wall", texts(this.t.getChildScene(), 0)[1]);
		this.level(1);
		assertEquals(460, this.px((Body) Player.field(this.t, "mBallBody")).x, 1);
		this.p.key(KeyEvent.KEYCODE_MENU);
		this.click("RESET STATS");
		assertEquals(0, this.count("Off-Wall Success"));
		assertEquals(0, this.count("Off-Wall Failure"));
		assertEquals(1, this.count("Combo Success"));
		assertEquals("Training stats have been reset", ShadowToast.getTextOfLatestToast());
		assertSame(pause, this.t.getChildScene());

		this.click("QUIT");
		this.p.advance(0.5f);
		assertTrue(this.p.scene() instanceof FrontendScene);
		// Quit restores the saved choices: selections 4 and 3 are 0-based, giving field5.jpg,
		// ball4.png and the BallSet and FieldSet props at those indexes.
		assertEquals("field5.jpg", this.p.settings().getString("FieldFileName", null));
		assertEquals("ball4.png", this.p.settings().getString("BallFileName", null));
		assertEquals(BallSet.mProps[3][0], this.p.settings().getFloat("BallWeight", 0), 0);
		assertEquals(FieldSet.mProps[4][0], this.p.settings().getFloat("FieldDamping", 0), 0);
	}

	@Test
	public void backOnLevelMenuLeavesTraining() {
		this.open();
		// Back on the level menu returns to the main menu without finishing the activity.
		this.p.key(KeyEvent.KEYCODE_BACK);
		this.p.advance(0.5f);
		final FrontendScene frontend = (FrontendScene) this.p.scene();
		assertSame(Player.menuScene(frontend, "mMainMenu"), frontend.getChildScene());
		assertEquals("field2.jpg", this.p.settings().getString("FieldFileName", null));
		assertEquals("ball1.png", this.p.settings().getString("BallFileName", null));
		assertFalse(this.p.finishing());
	}

	@Test
	public void successRateTextTruncatesAndColourBandsSplitAt30And70() {
		final int[][] counts = { { 2, 1 }, { 0, 0 }, { 3, 7 }, { 1, 3 }, { 7, 3 }, { 0, 2 }, { 5, 0 }, { 29, 71 }, { 69, 31 } };
		final Object[] ints = new Object[4 * counts.length];
		for (int i = 0; i < counts.length; i++) {
			ints[4 * i] = TrainingSet.mConfig[i].mName + " Success";
			ints[4 * i + 1] = counts[i][0];
			ints[4 * i + 2] = TrainingSet.mConfig[i].mName + " Failure";
			ints[4 * i + 3] = counts[i][1];
		}
		this.open(ints);
		final Scene menu = this.t.getChildScene();
		// Rates are truncated: 2 of 3 gives 66% and 29 of 100 gives 29%; 0 and 0 gives an empty
		// text.
		assertEquals(Arrays.asList("66%", "", "30%", "25%", "70%", "0%", "100%", "29%", "69%"), Arrays.asList(texts(menu, 1)));
		// Below 30% is red, 30% to 69% is yellow, and 70% and up is green; the unplayed level is
		// red.
		final String bands = "YRYRGRGRY";
		for (int i = 0; i < counts.length; i++) {
			final IEntity thumb = menu.getChild(1).getChild(i);
			final Text rate = (Text) thumb.getChild(thumb.getChildCount() - 1);
			// No green means red, no red means green, and anything else is yellow.
			final char band = rate.getGreen() == 0 ? 'R' : rate.getRed() == 0 ? 'G' : 'Y';
			assertEquals(TrainingSet.mConfig[i].mName, bands.charAt(i), band);
		}
	}

	@Test
	public void tapAnywhereOnThumbnailStartsItsLevelAndGapsDoNothing() {
		this.open();
		// (280, 95) falls between columns 0 and 1, and (160, 170) between rows 0 and 1; neither
		// tap leaves the level menu.
		this.p.tap(280, 95);
		this.p.tap(160, 170);
		assertSame(Player.field(this.t, "mTrainingMenu"), this.t.getChildScene());
		for (int i = 0; i < 9; i++) {
			for (int corner = 0; corner < 2; corner++) {
				// Corner 0 is 2 px inside the top-left and corner 1 is 2 px inside the
				// bottom-right: for level 0 that is (62, 37) and (258, 153).
				this.p.tap(62 + 240 * (i % 3) + 196 * corner, 37 + 155 * (i / 3) + 116 * corner);
				assertNull(this.t.getChildScene());
				assertEquals(i, (int) Player.field(this.t, "mCurrentTraining"));
				this.p.key(KeyEvent.KEYCODE_MENU);
				this.click("CHANGE TRAINING");
			}
		}
	}

	@Test
	public void ownGoalCountsFailureAtOnce() {
		this.open();
		this.level(0);
		this.p.advance(3);
		this.flick(630, 240, -300, -200);
		this.p.advance(4);
		assertEquals(1, this.count("Straight Shoot Failure"));
		assertEquals(0, this.count("Straight Shoot Success"));
		assertEquals("retry", this.countdown());
		// The failure is counted at once, and the ball is still past 755 px, so no restart has put
		// it back at 400 px yet.
		assertTrue(this.px((Body) Player.field(this.t, "mBallBody")).x > 755);
	}
}
