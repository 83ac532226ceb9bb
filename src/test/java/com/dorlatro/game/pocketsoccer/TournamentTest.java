/*
 * Plays the tournament through the launched MainActivity: start() reaches the main menu,
 * openTournament() opens the country picker, countries are taken by tapping rows or the random
 * button, and matches are then played, ended by hand or quit from the bracket. Game state kept in
 * private fields (the countries table by round, the phase, the random source) is read or replaced
 * through Player.field and reflection. Results are checked in the saved preferences, toasts and
 * the bracket's texts. A second start() within one test launches a fresh activity over the same
 * preferences, which is how saving and restoring are tested.
 */
package com.dorlatro.game.pocketsoccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.RadioButton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The tournament (FrontendScene's picker and bracket, GameplayScene in tournament mode), driven on the launched MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class TournamentTest {
	/**
	 * Both hold the result of the latest start(); every helper below reads them, so each test
	 * calls start() first.
	 */
	private Player<MainActivity> p;
	private FrontendScene fe;

	private void start() {
		this.p = Player.toMainMenu();
		this.fe = (FrontendScene) this.p.scene();
	}

	private Scene menuScene(final String pMenu) {
		return Player.menuScene(this.fe, pMenu);
	}

	/** The bracket: the main menu's child scene, or null. */
	private Scene bracket() {
		return this.menuScene("mMainMenu").getChildScene();
	}

	/**
	 * Row 0 holds the 16 picked countries with the player's own first; row r holds the 16 >> r
	 * countries left after round r, so row 4 holds the champion alone.
	 */
	private int[][] countries() {
		return Player.field(this.fe, "mTournamentCountries");
	}

	private TextureRegion flag(final int pCountry) {
		return ((TextureRegion[]) Player.field(this.fe, "mCountryRegion"))[pCountry];
	}

	/** A fling to the main menu's second page, then a tap on its middle column: Tournament. */
	private void openTournament() {
		// A leftward drag of 200 px flips to the second page; the 1.2 s pause lets that move
		// settle before the tap lands.
		this.p.drag(600, 260, 400, 260);
		this.p.advance(1.2f);
		this.p.tap(400, 260);
		this.p.advance(1.5f);
	}

	private void random() {
		// With nothing picked, this button takes one country, the player's own; once at least one
		// is picked, it fills the rest up to sixteen.
		this.p.tap(80, 430);
	}

	private String counter() {
		return ((Text) Player.field(this.fe, "mRemainingCountriesText")).getText();
	}

	/** The bracket's Play (or Back) button, then the loading of the match. */
	private void play() {
		// The same spot reads Play while the tournament runs and Back once it has ended, so tests
		// also tap it to leave a finished bracket.
		this.p.tap(400, 320);
		this.p.advance(1);
	}

	/** BACK in a match opens the pause menu; QUIT is its second item. */
	private void quitMatch() {
		this.p.key(KeyEvent.KEYCODE_BACK);
		this.p.tap(400, 290);
		this.p.advance(0.5f);
	}

	/** A match ended with these goals, through the game's own end of match. */
	private void endMatch(final int pOpponent, final int pOwn) {
		// Writing the score directly and calling showMatchResult skips playing the match; the half
		// second lets the frontend take over again.
		final GameplayScene match = (GameplayScene) this.p.scene();
		match.mScore[GameplayScene.OPONENT] = pOpponent;
		match.mScore[GameplayScene.PLAYER] = pOwn;
		match.showMatchResult();
		this.p.advance(0.5f);
	}

	private static List<String> texts(final Scene pScene) {
		final List<String> texts = new ArrayList<String>();
		// Only the scene's second child is searched, and only its Text children count, so labels
		// and the champion line are found and sprites are skipped.
		for (int i = 0; i < pScene.getChild(1).getChildCount(); i++) {
			final IEntity e = pScene.getChild(1).getChild(i);
			if (e instanceof Text) {
				texts.add(((Text) e).getText());
			}
		}
		return texts;
	}

	private AlertDialog backOnBracket() {
		// The assertion fails unless the latest dialog is the save question, so this helper also
		// checks that BACK asked it.
		this.p.key(KeyEvent.KEYCODE_BACK);
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to save the current tournament?", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	/** Items unlocked at the tournament's end pop up over the bracket; a tap closes each. */
	private void closeUnlockPopups() {
		// Stops as soon as the bracket has no child scene, so with no popup nothing is tapped; the
		// cap of ten keeps a popup that never closes from looping forever.
		for (int i = 0; i < 10 && this.bracket().hasChildScene(); i++) {
			this.p.tap(400, 240);
		}
	}

	@Test
	public void pickerTakesOwnCountryFirstThenDistinctOnesUpToSixteen() {
		this.start();
		this.openTournament();
		final Scene picker = this.menuScene("mTournamentMenu");
		assertSame(picker, this.fe.getChildScene());
		assertEquals("(0/16)", this.counter().trim());

		this.p.tap(740, 130); // the first row: Albania
		final IEntity header = picker.getChild(2);
		assertSame(this.flag(0), ((Sprite) header.getChild(0)).getTextureRegion());
		assertEquals(136, ((Sprite) header.getChild(0)).getWidth(), 0);
		assertEquals("Albania", ((Text) header.getChild(1)).getText());
		assertEquals("(1/16)", this.counter());
		// A second tap on the same row leaves the count at 1: a country is taken at most once.
		this.p.tap(740, 130);
		assertEquals("(1/16)", this.counter());
		this.p.tap(740, 310); // the fourth row: Argentina
		assertEquals("(2/16)", this.counter());
		// The header keeps only the first pick's flag and name; further picks don't add to it.
		assertEquals(2, header.getChildCount());

		this.random();
		assertEquals("(16/16)", this.counter());
		// Cloned before sorting so the game's own row keeps its order; once sorted, any duplicate
		// would sit next to its twin.
		final int[] picked = this.countries()[0].clone();
		assertEquals(0, picked[0]);
		assertEquals(3, picked[1]);
		Arrays.sort(picked);
		for (int i = 1; i < 16; i++) {
			assertTrue(picked[i] != picked[i - 1]);
		}
		// With sixteen picked, the picker closes on its own after its transition and leaves the
		// bracket on the main menu.
		this.p.advance(1.5f);
		assertSame(this.menuScene("mMainMenu"), this.fe.getChildScene());
		assertTrue(texts(this.bracket()).contains("Play"));
	}

	@Test
	public void backOnThePickerLeavesTheCountryListsToTheirSides() {
		this.start();
		this.openTournament();
		this.p.tap(740, 130);
		this.p.key(KeyEvent.KEYCODE_BACK);
		this.p.advance(1.5f);
		assertSame(this.menuScene("mMainMenu"), this.fe.getChildScene());
		// The rightward drag returns to the first page; a match started there must still store
		// country 0's file as Button1FileName.
		this.p.drag(200, 260, 400, 260);
		MatchTest.startMatch(this.p, 2, 0);
		assertEquals(CountrySet.mFileName[0], this.p.settings().getString("Button1FileName", ""));
	}

	@Test
	public void playStartsTheRoundsMatchAndQuittingItFailsTheTournament() {
		this.start();
		this.openTournament();
		this.random();
		assertEquals("(1/16)", this.counter());
		this.random();
		this.p.advance(1.5f);
		final int own = this.countries()[0][0], opponent = this.countries()[0][1];
		final Scene bracket = this.bracket();
		// The first pair sits at the start of child 1: own flag, then the opponent's, whose red of
		// 1 shows it is not dimmed.
		assertSame(this.flag(own), ((Sprite) bracket.getChild(1).getChild(0)).getTextureRegion());
		assertSame(this.flag(opponent), ((Sprite) bracket.getChild(1).getChild(1)).getTextureRegion());
		assertEquals(1, bracket.getChild(1).getChild(1).getRed(), 0);

		this.play();
		assertTrue(this.p.scene() instanceof GameplayScene);
		// The match settings come from the pair: the opponent is Button1 and sets the difficulty,
		// the player's own country is Button2.
		assertTrue(this.p.settings().getBoolean("TournamentMode", false));
		assertEquals(1, this.p.settings().getInt("NumPlayers", 0));
		assertEquals(CountrySet.mDifficulty[opponent], this.p.settings().getInt("Difficulty", -1));
		assertEquals(CountrySet.mFileName[own], this.p.settings().getString("Button2FileName", ""));
		assertEquals(CountrySet.mFileName[opponent], this.p.settings().getString("Button1FileName", ""));

		// Quitting counts as losing: the bracket is rebuilt, the tournament is marked played and
		// not won, and TournamentMode is cleared.
		this.quitMatch();
		assertSame(this.fe, this.p.scene());
		assertNotSame(bracket, this.bracket());
		assertTrue(ShadowToast.showedToast("You failed the tournament!"));
		assertFalse(this.p.settings().getBoolean("TournamentMode", true));
		assertEquals(1, this.p.settings().getInt("TournamentsPlayed", 0));
		assertEquals(0, this.p.settings().getInt("TournamentsWon", 0));
		// The remaining rounds are still decided after the loss, so row 4 holds a champion, named
		// in the new bracket.
		final int champion = this.countries()[4][0];
		assertTrue(texts(this.bracket()).contains(CountrySet.mName[champion] + " is the champion!"));
		assertTrue(texts(this.bracket()).contains("Back"));
		this.closeUnlockPopups();
		// Tapping Back on a finished bracket closes it and leaves the frontend with no bracket.
		this.play();
		assertNull(this.bracket());
		assertSame(this.fe, this.p.scene());
	}

	@Test
	public void winningEveryRoundByPlayWinsTheTournament() {
		this.start();
		// Matches to 5 goals against hard countries only: their computer plays without chance, and with no
		// moves from the player its shots come back into its own goal (5:0 for the player in every round).
		this.p.drag(600, 260, 400, 260);
		this.p.advance(1.2f);
		// The right column of the second page opens the options dialog; choosing 5 goals makes
		// each match end at five.
		this.p.tap(620, 260);
		final AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) options.findViewById(R.id.score5)).performClick();
		this.p.press(options, DialogInterface.BUTTON_POSITIVE);
		this.p.tap(400, 260);
		this.p.advance(1.5f);
		// Albania first, then the 15 hard countries 3 5 8 9 10 11 12 13 15 17 19 20 21 23 25, scrolling the list up by 300 px.
		final float[][] rows = { { 130, 310, 430 }, { 310, 370, 430 }, { 190, 250, 310, 430 }, { 250, 370, 430 }, { 190, 310, 430 } };
		// The first page is tapped without scrolling; each later page is reached by one upward
		// drag before its rows.
		for (int s = 0; s < rows.length; s++) {
			if (s > 0) {
				this.p.drag(740, 400, 740, 100);
			}
			for (final float y : rows[s]) {
				this.p.tap(740, y);
			}
		}
		this.p.advance(1.5f);
		for (final int c : this.countries()[0]) {
			assertTrue(c == 0 || CountrySet.mDifficulty[c] == 2);
		}

		for (int round = 1; round <= 4; round++) {
			assertTrue(texts(this.bracket()).contains("Play"));
			this.play();
			final GameplayScene match = (GameplayScene) this.p.scene();
			// Up to 30 steps of 5 s, 150 s of game time per match; the loop leaves as soon as the
			// match scene is replaced.
			for (int s = 0; s < 30 && this.p.scene() == match; s++) {
				this.p.advance(5);
			}
			assertSame(this.fe, this.p.scene());
			// After each round the result scene is gone, the player is not behind, the phase
			// equals the round and country 0 leads the next row.
			assertNull(match.mResultScene);
			assertTrue(match.mScore[GameplayScene.PLAYER] >= match.mScore[GameplayScene.OPONENT]);
			assertEquals(round, (int) Player.field(this.fe, "mTournamentPhase"));
			assertEquals(0, this.countries()[round][0]);
		}
		assertTrue(ShadowToast.showedToast("You won the tournament!"));
		assertEquals(1, this.p.settings().getInt("TournamentsPlayed", 0));
		assertEquals(1, this.p.settings().getInt("TournamentsWon", 0));
		assertTrue(texts(this.bracket()).contains("Albania is the champion!"));
		assertTrue(texts(this.bracket()).contains("Back"));
		this.closeUnlockPopups();
		this.play();
		assertNull(this.bracket());
	}

	@Test
	public void backOnTheBracketSavesItForTheNextStartOrDropsIt() {
		this.start();
		this.openTournament();
		this.random();
		this.random();
		this.p.advance(1.5f);
		final int[] picked = this.countries()[0].clone();
		this.p.press(this.backOnBracket(), DialogInterface.BUTTON_POSITIVE);
		assertNull(this.bracket());
		assertTrue(this.p.settings().getBoolean("TournamentSaved", false));
		assertEquals(0, this.p.settings().getInt("TournamentPhase", -1));
		assertEquals(CountrySet.mName[picked[15]], this.p.settings().getString("TournamentCountry_0_15", ""));

		this.start();
		this.openTournament();
		assertSame(this.menuScene("mMainMenu"), this.fe.getChildScene());
		assertTrue(Arrays.equals(picked, this.countries()[0]));
		assertSame(this.flag(picked[1]), ((Sprite) this.bracket().getChild(1).getChild(1)).getTextureRegion());
		this.p.press(this.backOnBracket(), DialogInterface.BUTTON_NEGATIVE);
		assertNull(this.bracket());
		assertFalse(this.p.settings().getBoolean("TournamentSaved", true));
		this.p.tap(400, 260);
		this.p.advance(1.5f);
		assertSame(this.menuScene("mTournamentMenu"), this.fe.getChildScene());
	}

	/** Goals are kept as opponent*100 + own: a win or a draw advances, a loss ends it; each round's slots come from their pairs. */
	@Test
	public void matchResultsDecideTheRoundAndTheBracketAdvancesPairByPair() throws Exception {
		this.start();
		this.openTournament();
		this.random();
		this.random();
		this.p.advance(1.5f);
		// From here every draw goes to the first country of its pair.
		final Field random = FrontendScene.class.getDeclaredField("mRandom");
		random.setAccessible(true);
		// The field is replaced only after the bracket exists, so the picks stay random and only
		// later draws are fixed.
		random.set(this.fe, new Random() {
			@Override
			public int nextInt(final int pBound) {
				return 0;
			}
		});
		final int[][] bracket = this.countries();
		final int own = bracket[0][0];
		// Each pair is {opponent, own}: 3:5 is a win, 4:4 a draw that still advances, 12:11 a
		// loss, stored as 12 * 100 + 11 = 1211.
		final int[][] results = { { 3, 5 }, { 4, 4 }, { 12, 11 } };
		for (int r = 0; r < results.length; r++) {
			this.play();
			this.endMatch(results[r][0], results[r][1]);
			assertEquals(results[r][0] * 100 + results[r][1], this.p.settings().getInt("TournamentResult", -1));
			assertEquals(r < 2, texts(this.bracket()).contains("Play"));
			// After a win or draw the own country leads the next row; after the loss in round 3
			// the opponent, bracket[2][1], takes that slot.
			assertEquals(r < 2 ? own : bracket[r][1], bracket[r + 1][0]);
		}
		assertTrue(ShadowToast.showedToast("You failed the tournament!"));
		assertEquals(1, this.p.settings().getInt("TournamentsPlayed", 0));
		// With every draw going to the first of its pair, the final is won by bracket[3][0].
		assertEquals(bracket[3][0], bracket[4][0]);
		for (int round = 1; round <= 4; round++) {
			// 16 >> round gives 8, 4, 2 and 1 slots; slot i of a round must come from pair 2i, 2i
			// + 1 of the round before.
			for (int i = 0; i < 16 >> round; i++) {
				final int c = bracket[round][i];
				assertTrue(c == bracket[round - 1][2 * i] || c == bracket[round - 1][2 * i + 1]);
			}
		}
		assertTrue(texts(this.bracket()).contains(CountrySet.mName[bracket[4][0]] + " is the champion!"));
	}

	@Test
	public void itemsUnlockedAtTheTournamentsEndPopUpInTurnOverTheBracket() {
		this.start();
		// With these counts seeded, winning this tournament unlocks two balls, whose popups the
		// loop below expects in this order.
		this.p.settings().edit().putInt("TournamentsWon", 4).putInt("TotalGamesPlayed", 4).commit();
		this.openTournament();
		this.random();
		this.random();
		this.p.advance(1.5f);
		for (int round = 0; round < 4; round++) {
			this.play();
			// 0:1 is a win, and four won rounds finish the tournament.
			this.endMatch(0, 1);
		}
		assertTrue(ShadowToast.showedToast("You won the tournament!"));
		final Scene bracket = this.bracket();
		final TextureRegion[] balls = Player.field(this.fe, "mBallIconRegions");
		for (final int ball : new int[] { 1, 6 }) { // ModernBall, then GoldenBall
			final Scene popup = bracket.getChildScene();
			assertSame(balls[ball], ((Sprite) popup.getChild(2).getChild(1)).getTextureRegion());
			// BACK closes the current popup, and the next one, if any, takes its place; after the
			// last, the bracket stands alone and is still the main menu's child.
			this.p.key(KeyEvent.KEYCODE_BACK);
			assertNotSame(popup, bracket.getChildScene());
		}
		assertNull(bracket.getChildScene());
		assertSame(bracket, this.bracket());
		assertTrue(this.p.settings().getBoolean("GoldenBall", false));
	}

	/** The bracket of a later round is saved by country names and restored whole at the next start. */
	@Test
	public void aSavedLaterRoundIsRestoredWithItsDecidedPairs() {
		this.start();
		this.openTournament();
		this.random();
		this.random();
		this.p.advance(1.5f);
		this.play();
		this.endMatch(0, 5);
		// Only row 1's first 8 slots are kept, since after one round only those are decided.
		final int[][] saved = { this.countries()[0].clone(), Arrays.copyOf(this.countries()[1], 8) };
		this.p.press(this.backOnBracket(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, this.p.settings().getInt("TournamentPhase", -1));
		// Each slot is stored by country name under TournamentCountry_<round>_<slot>, together
		// with the phase.
		assertEquals(CountrySet.mName[saved[1][7]], this.p.settings().getString("TournamentCountry_1_7", ""));

		this.start();
		this.openTournament();
		assertEquals(1, (int) Player.field(this.fe, "mTournamentPhase"));
		assertTrue(Arrays.equals(saved[0], this.countries()[0]));
		assertTrue(Arrays.equals(saved[1], Arrays.copyOf(this.countries()[1], 8)));
		// Round 2's first pair, at full colour after round 1's 16 dimmed flags.
		assertSame(this.flag(saved[1][1]), ((Sprite) this.bracket().getChild(1).getChild(17)).getTextureRegion());
		// A red of 1 marks this pair as the one still to play.
		assertEquals(1, this.bracket().getChild(1).getChild(17).getRed(), 0);
		this.play();
		// A 2:1 loss ends the restored tournament, and the opponent, saved[1][1], moves into row
		// 2's first slot.
		this.endMatch(2, 1);
		assertTrue(ShadowToast.showedToast("You failed the tournament!"));
		assertEquals(saved[1][1], this.countries()[2][0]);
	}
}
