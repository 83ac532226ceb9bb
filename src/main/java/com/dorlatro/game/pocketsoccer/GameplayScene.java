/*
 * Runs one match of a turn-based game on a Box2D field with three buttons per side, a ball and two
 * goals. onLoadResources reads settings and loads textures, the font and, unless muted, sounds and
 * music. onLoadScene builds the world and field, then registers a per-frame handler that advances
 * the clock, drives the computer side, nudges the ball off the walls and detects goals. Turns
 * alternate through switchPlayers, which arms a move timeout and a fresh AI delay; a human turn is
 * a touch-down that selects a button and a touch-up that flings it, and the AI ends in the same
 * pushButton call. A goal shows a timed scoreboard and then either resets positions or ends the
 * match, and match results are written as counters to SharedPreferences.
 */
package com.dorlatro.game.pocketsoccer;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.KeyEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import java.io.IOException;
import java.util.Random;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.modifier.RotationModifier;
import org.anddev.andengine.entity.primitive.Line;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.scene.menu.MenuScene;
import org.anddev.andengine.entity.scene.menu.item.IMenuItem;
import org.anddev.andengine.entity.scene.menu.item.TextMenuItem;
import org.anddev.andengine.entity.scene.menu.item.decorator.ColorMenuItemDecorator;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.util.FPSLogger;
import org.anddev.andengine.extension.physics.box2d.PhysicsConnector;
import org.anddev.andengine.extension.physics.box2d.PhysicsFactory;
import org.anddev.andengine.extension.physics.box2d.PhysicsWorld;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.Debug;

/**
 * Acts as its own scene-touch listener, as the click listener of the pause and result menus, and
 * as the Box2D contact listener; the contact listener is registered only when sound is on.
 */
public class GameplayScene extends GameScene implements Scene.IOnSceneTouchListener,
		MenuScene.IOnMenuItemClickListener, ContactListener {
	// ===========================================================
	// Constants
	// ===========================================================

	protected static final int CAMERA_WIDTH = 800;
	protected static final int CAMERA_HEIGHT = 480;

	/**
	 * Buttons per side. With NUM_TEAMS it sizes the six-entry button arrays, and with the four
	 * goal posts it gives the ten objects that sweepTest scans.
	 */
	protected static final int NUM_PLAYERS = 3;
	protected static final int NUM_TEAMS = 2;
	/**
	 * OPONENT and PLAYER index mScore, PLAYER_INDEX and mCurrentPlayer. switchPlayers flips
	 * between them with 1 - mCurrentPlayer, so these two must stay 0 and 1.
	 */
	protected static final int OPONENT = 0;
	protected static final int PLAYER = 1;
	protected static final int PLAYER1 = 1;
	protected static final int PLAYER2 = 0;
	/**
	 * Seconds a side has to move before switchPlayers passes the turn. The countdown sound is
	 * armed at 2.8 s, which leaves 2.2 s of warning.
	 */
	protected static final float PLAYER_MOVE_TIMEOUT = 5.0f;
	protected static final float COUNTDOWN_TIMEOUT = 2.8f;
	protected static final float SCOREBOARD_TIMEOUT = 3f;
	protected static final float MATCH_RESULT_TIMEOUT = 5f;

	/**
	 * Values of the SelectedGameMode setting. onLoadScene turns them into mTargetScore or
	 * mTargetTime, and a target of 0 means that limit is not used.
	 */
	protected static final int SCORE_5_TO_WIN = 0, SCORE_10_TO_WIN = 1;
	protected static final int TIMED_3_MIN = 2, TIMED_5_MIN = 3;

	/**
	 * First button index of each side: OPONENT owns buttons 0 to 2 and PLAYER owns 3 to 5. Every
	 * loop over one side starts here and runs for NUM_PLAYERS entries.
	 */
	protected static final int[] PLAYER_INDEX = { 0, 3 };
	protected static final Vector2 BALL_START = new Vector2(CAMERA_WIDTH / 2,
			CAMERA_HEIGHT / 2);
	/**
	 * Pixel centres of the six buttons. The first three sit left of centre at x 280, 140, 140 and
	 * y 240, 60, 420, and the last three mirror them at x 520, 660, 660. resetPlayers returns the
	 * bodies here after each goal.
	 */
	protected static final Vector2[] PLAYER_START = {
			new Vector2(CAMERA_WIDTH / 2 - 120, CAMERA_HEIGHT / 2),
			new Vector2(CAMERA_WIDTH / 2 - 260, CAMERA_HEIGHT / 2 - 180),
			new Vector2(CAMERA_WIDTH / 2 - 260, CAMERA_HEIGHT / 2 + 180),
			new Vector2(CAMERA_WIDTH / 2 + 120, CAMERA_HEIGHT / 2),
			new Vector2(CAMERA_WIDTH / 2 + 260, CAMERA_HEIGHT / 2 - 180),
			new Vector2(CAMERA_WIDTH / 2 + 260, CAMERA_HEIGHT / 2 + 180) };
	/**
	 * A density of 0 is used for the static walls and goal lines. Buttons have half the density of
	 * the ball.
	 */
	protected static final float FIELD_DENSITY = 0f;
	protected static final float PLAYER_DENSITY = 1f;
	protected static final float BALL_DENSITY = 2f;

	/**
	 * Colour multipliers for menu text, so that a pressed item dims to half brightness.
	 */
	protected static final float MENU_ITEM_SELECTED = 0.5f;
	protected static final float MENU_ITEM_UNSELECTED = 1.0f;

	/**
	 * Layer indices passed to getChild. Goals are attached to the later layer, so they are drawn
	 * after, and over, the ball and buttons.
	 */
	protected static final int LAYER_PLAYFIELD = 0;
	protected static final int LAYER_GOAL = 1;

	protected static final int MENU_RESUME = 0;
	protected static final int MENU_QUIT = 1;
	protected static final int MENU_SCORE = 2;
	protected static final int MENU_RESULT = 3;
	protected static final int MENU_REMATCH = 4;
	protected static final int MENU_NO_REMATCH = 5;

	// ===========================================================
	// Fields
	// ===========================================================

	protected MainActivity mMainActivity;
	protected Music mMusic = null;

	/**
	 * Index into mButtonBodies of the button picked on touch-down, or -1 when none is picked.
	 * selectButton accepts a new pick only while this is -1.
	 */
	protected int mSelectedObject = -1;
	/**
	 * Touch point at selection time. pushButton takes the release point minus this point as the
	 * fling vector.
	 */
	protected final Vector2 mSelectionPoint = new Vector2();
	/**
	 * Side whose turn it is. It starts at OPONENT so that the first switchPlayers flip hands the
	 * opening move to PLAYER.
	 */
	protected int mCurrentPlayer = 0;
	protected int[] mScore = new int[NUM_TEAMS];
	protected int mNumPlayers;
	protected int mDifficulty;

	protected Body[] mButtonBodies;
	protected Sprite[] mButtonSprites;
	protected Sprite mSelectorSprite;
	protected PhysicsConnector mSelectorConnector;
	protected Body mBallBody;

	protected final Vector2 mTempVector = new Vector2();
	protected Random mRandom = new Random();

	/**
	 * Set in onLoadScene from Difficulty: the pixel jitter added to the AI's aim, and the largest
	 * fraction cut from its shot speed.
	 */
	protected float mMissFactor = 0f;
	protected float mSlowdownFactor = 0f;
	/**
	 * Holds 0 while the AI waits at the start of its turn. resetAI's one-second timer sets it to
	 * 1, and from then on the frame handler counts it up on each frame the AI is evaluated.
	 */
	protected int mAIUpdate;
	/**
	 * Running average of the best chance found on earlier AI frames. resetAI sets it to -1, so the
	 * first evaluation shoots only if the best chance is at or below -0.99.
	 */
	protected float mLastAIProb;

	/**
	 * Seconds of play counted by updateTimeLeft in timed modes. mLastTimeUpdate starts at -1 so
	 * the clock text is drawn on the very first frame.
	 */
	protected float mTimeElapsed = 0;
	protected int mLastTimeUpdate = -1;
	/**
	 * Created only in timed modes and null otherwise. updateTimeLeft checks mTargetTime before it
	 * touches this field.
	 */
	protected ChangeableText mTimeLeft;

	protected MenuScene mMenuScene;
	protected MenuScene mScoreScene;
	protected MenuScene mResultScene;

	protected Font mFont;
	protected Texture mFontTexture;
	protected Texture mTexture;
	protected TextureRegion mBackgroundRegion;
	protected TextureRegion mButton1Region;
	protected TextureRegion mButton2Region;
	protected TextureRegion mBallRegion;
	protected TextureRegion mSelectorRegion;
	protected TextureRegion mPanelRegion;
	protected TextureRegion mGoalRegion;
	protected TextureRegion mPauseRegion;
	protected Sound mBallSound;
	protected Sound mWhistleSound;
	protected Sound mGoalSound;
	protected Sound mCountDownSound;
	protected Sound mTimeoutSound;

	protected TimerHandler mPlayerTimeout;
	protected TimerHandler mCountDownTimeout;
	protected TimerHandler mAITimer;

	/**
	 * Set by a touch-down inside the pause corner and cleared by every touch-down. As a result,
	 * only a press and a release that are both inside the corner open the pause menu.
	 */
	protected boolean mPotentialPause = false;
	protected boolean mGamePaused = false;

	protected int mGameMode;
	protected boolean mTournamentMode;
	/**
	 * mTargetScore counts goals and mTargetTime counts seconds. The mode in use sets one of them,
	 * and the other stays 0.
	 */
	protected int mTargetScore;
	protected int mTargetTime;

	protected SharedPreferences mSettings;
	protected boolean mMute;
	protected PhysicsWorld mPhysicsWorld;

	// ===========================================================
	// Constructors
	// ===========================================================

	public GameplayScene(BaseGameActivity pActivity) {
		// The 2 matches the two layer indices, LAYER_PLAYFIELD and LAYER_GOAL, that are used with
		// getChild.
		super(2, pActivity);
		// The activity must be a MainActivity, because the ad and frontend methods are called on
		// it later.
		mMainActivity = (MainActivity) pActivity;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onLoadResources() {
		// Load Settings
		mSettings = Config.getPreferences(mActivity);
		// Mute decides more than the volume. When it is true, no sounds or music are created, so
		// every later sound call and the contact listener sit behind !mMute checks.
		mMute = mSettings.getBoolean("Mute", false);
		mTournamentMode = mSettings.getBoolean("TournamentMode", false);
		mNumPlayers = mSettings.getInt("NumPlayers", 1);

		// Load Font
		mFontTexture = new Texture(512, 512, TextureOptions.BILINEAR);
		FontFactory.setAssetBasePath("font/");
		mFont = FontFactory.createFromAsset(mFontTexture, mActivity,
				"Droid.ttf", 64, true, Color.WHITE);
		mEngine.getTextureManager().loadTexture(mFontTexture);
		mEngine.getFontManager().loadFont(mFont);

		// Load Textures
		mTexture = new Texture(1024, 512, TextureOptions.BILINEAR);
		TextureRegionFactory.setAssetBasePath("images/");
		mBackgroundRegion = TextureRegionFactory.createFromAsset(mTexture,
				mActivity, mSettings.getString("FieldFileName", "field2.jpg"),
				0, 0);
		mGoalRegion = TextureRegionFactory.createFromAsset(mTexture, mActivity,
				"goal.png", 820, 0);
		mBallRegion = TextureRegionFactory.createFromAsset(mTexture, mActivity,
				mSettings.getString("BallFileName", "ball1.png"), 820, 180);
		mButton1Region = TextureRegionFactory.createFromAsset(mTexture,
				mActivity, mSettings.getString("Button1FileName",
						"button_england.png"), 900, 0);
		mButton2Region = TextureRegionFactory.createFromAsset(mTexture,
				mActivity, mSettings.getString("Button2FileName",
						"button_serbia.png"), 900, 80);
		mPanelRegion = TextureRegionFactory.createFromAsset(mTexture, mActivity,
				"panel.png", 900, 180);
		mPauseRegion = TextureRegionFactory.createFromAsset(mTexture, mActivity,
				"pause.png", 920, 180);
		mSelectorRegion = TextureRegionFactory.createFromAsset(mTexture,
				mActivity, "selector.png", 820, 300);
		mEngine.getTextureManager().loadTexture(mTexture);

		// Load Sounds
		if (!mMute) {
			SoundFactory.setAssetBasePath("sounds/");
			try {
				mBallSound = SoundFactory.createSoundFromAsset(
						mEngine.getSoundManager(), mActivity, "ball.wav");
				mWhistleSound = SoundFactory.createSoundFromAsset(
						mEngine.getSoundManager(), mActivity, "whistle.wav");
				mCountDownSound = SoundFactory.createSoundFromAsset(
						mEngine.getSoundManager(), mActivity, "countdown.wav");
				mTimeoutSound = SoundFactory.createSoundFromAsset(
						mEngine.getSoundManager(), mActivity, "timeout.wav");
				mGoalSound = SoundFactory.createSoundFromAsset(
						mEngine.getSoundManager(), mActivity, "goal.wav");
			} catch (final IOException e) {
				Debug.e("Error", e);
			}

			// Music loads only inside the mute check, so mMusic stays null when muted and every
			// music call checks for null.
			loadMusic();
		}
	}

	protected void loadMusic() {
		MusicFactory.setAssetBasePath("music/");
		try {
			mMusic = MusicFactory.createMusicFromAsset(
					mEngine.getMusicManager(), mActivity,
					mSettings.getString("CrowdFileName", "crowd.mp3"));
			mMusic.setLooping(true);
		} catch (final IOException e) {
			Debug.e("Error", e);
		}
	}

	@Override
	public void onLoadScene() {
		mEngine.registerUpdateHandler(new FPSLogger());

		// The default mode is ten goals to win. A value outside 0 to 3 leaves both targets at 0,
		// and then isGameEnded is true after the first goal, because the other side still has 0
		// goals.
		mGameMode = mSettings.getInt("SelectedGameMode", SCORE_10_TO_WIN);
		switch (mGameMode) {
		case SCORE_5_TO_WIN:
			mTargetScore = 5;
			mTargetTime = 0;
			break;
		case SCORE_10_TO_WIN:
			mTargetScore = 10;
			mTargetTime = 0;
			break;
		case TIMED_3_MIN:
			mTargetScore = 0;
			mTargetTime = 3 * 60;
			break;
		case TIMED_5_MIN:
			mTargetScore = 0;
			mTargetTime = 5 * 60;
			break;
		}
		mDifficulty = mSettings.getInt("Difficulty", 0);
		// Difficulty 0 gives a 60 px miss factor and a slowdown of 0.25, 1 gives 30 and 0.125, and
		// 2 sets both to zero.
		mMissFactor = (2 - mSettings.getInt("Difficulty", 0)) * 30f;
		mSlowdownFactor = (2 - mSettings.getInt("Difficulty", 0)) / 8f;

		mMainActivity.hideAds();
		createMenuScene();
		this.setBackground(new SpriteBackground(new Sprite(0, 0,
				mBackgroundRegion)));

		this.setOnSceneTouchListener(this);

		// Gravity is zero, so bodies move only from pushes and collisions.
		mPhysicsWorld = new MaxStepPhysicsWorld(30, new Vector2(0, 0), false, 6, 3);
		// endContact plays mBallSound, and that sound exists only when not muted, which is why the
		// listener is attached only then.
		if (!mMute) {
			mPhysicsWorld.setContactListener(this);
		}
		createGamefield();

		// The pause icon at (765, 15) lies inside the 50x50 corner that onSceneTouchEvent treats
		// as the pause button.
		this.getChild(LAYER_PLAYFIELD).attachChild(
				new Sprite(CAMERA_WIDTH - 35f, 15f,
						mPauseRegion));

		if (mTargetTime != 0) {
			mTimeLeft = new ChangeableText(CAMERA_WIDTH / 2, 50f, mFont, "", 5);
			mTimeLeft.setScale(0.4f, 0.4f);
			this.getChild(LAYER_PLAYFIELD)
					.attachChild(
							new Sprite(CAMERA_WIDTH / 2 - 35f, 0f, 70f, 30f,
									mPanelRegion));
			this.getChild(LAYER_PLAYFIELD).attachChild(mTimeLeft);
		}

		this.registerUpdateHandler(mPhysicsWorld);

		// Per-frame match logic, registered after the physics world so that it reads the positions
		// from the step just taken.
		this.registerUpdateHandler(new IUpdateHandler() {
			@Override
			public void onUpdate(final float pSecondsElapsed) {
				updateTimeLeft(pSecondsElapsed);

				// The AI runs only in one-player mode, only on OPONENT's turn, and only after
				// resetAI's delay has set mAIUpdate.
				if (mNumPlayers == 1 && mCurrentPlayer == OPONENT
						&& mAIUpdate != 0) {
					updateAI();
					++mAIUpdate;
				}

				// Physics positions multiplied by 32 give pixels; this class uses that scale
				// throughout, and 0.03125 converts back.
				Vector2 pos = mBallBody.getPosition().mul(32f);
				preventStuck(pos);

				// A ball centre within 45 px of the left edge and between y 165 and 315 is in the
				// left goal, which PLAYER attacks; x above 755 is the right goal and scores for
				// OPONENT. showScoreBoard sets a child scene with modal update, which stops this
				// handler, so each goal counts once.
				if (pos.x < 35 + 10) {
					if (pos.y > CAMERA_HEIGHT / 2 - 90 + 15
							&& pos.y < CAMERA_HEIGHT / 2 + 90 - 15) {
						scoreGoal(PLAYER);
					}
				} else if (pos.x > CAMERA_WIDTH - 35 - 10) {
					if (pos.y > CAMERA_HEIGHT / 2 - 90 + 15
							&& pos.y < CAMERA_HEIGHT / 2 + 90 - 15) {
						scoreGoal(OPONENT);
					}
				}
			}

			@Override
			public void reset() {

			}
		});

		triggerStart();

		this.mEngine.setScene(this);
	}

	protected void triggerStart() {
		// Zero-second timers delay the first turn switch, the music and the whistle until this
		// scene's first update instead of running them during loading.
		registerUpdateHandler(new TimerHandler(0.0f, new ITimerCallback() {
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				switchPlayers();
			}
		}));
		if (!mMute) {
			registerUpdateHandler(new TimerHandler(0.0f, new ITimerCallback() {
				@Override
				public void onTimePassed(final TimerHandler pTimerHandler) {
					if (mMusic != null)
						mMusic.play();
					mWhistleSound.play();
				}
			}));
		}
	}

	/**
	 * The button arrays must exist before addButton fills them. The ball is created last, after
	 * the walls, the buttons and the goal lines.
	 */
	protected void createGamefield() {
		addField();

		mButtonBodies = new Body[NUM_PLAYERS * NUM_TEAMS];
		mButtonSprites = new Sprite[NUM_PLAYERS * NUM_TEAMS];

		for (int i = 0; i < NUM_PLAYERS * NUM_TEAMS; ++i) {
			addButton(i);
		}

		addGoal(0, CAMERA_HEIGHT / 2 - 80, false);
		addGoal(CAMERA_WIDTH - 60f, CAMERA_HEIGHT / 2 - 80, true);

		addBall(BALL_START);
	}

	@Override
	public void onLoadComplete() {
	}

	@Override
	protected void onGamePaused() {
		pauseGame();
	}

	@Override
	protected void onGameResumed() {
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene,
			final TouchEvent pSceneTouchEvent) {
		// Tells the engine whether this touch was consumed. It is set for the pause corner, for a
		// release, and for a cancel.
		boolean pass = false;

		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
			mPotentialPause = false;
		}
		// The top-right 50x50 corner is the pause button. A press there also falls through to the
		// button-selection logic below.
		if (pSceneTouchEvent.getX() > CAMERA_WIDTH - 50
				&& pSceneTouchEvent.getY() < 50) {
			if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
				mPotentialPause = true;
				pass = true;
			} else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP
					&& mPotentialPause) {
				pauseGame();
				return true;
			}
		}

		// Touches move buttons on PLAYER's turn, or on either turn when there are two players. In
		// one-player mode, OPONENT's buttons are moved only by updateAI.
		if (mCurrentPlayer == PLAYER || mNumPlayers == 2) {
			if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
				// pushButton changes a body's velocity and switches turns. It is posted to the
				// engine's update thread, which is the thread that steps the physics world.
				mActivity.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						pushButton(pSceneTouchEvent.getX(),
								pSceneTouchEvent.getY());
					}

				});
				pass = true;
			} else {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					Vector2 touchPos = new Vector2(pSceneTouchEvent.getX(),
							pSceneTouchEvent.getY());

					// Picks the current side's button nearest the touch, but only if it is closer
					// than 100 px. For example, buttons 80 px and 90 px away give the 80 px one;
					// if every button is 100 px or more away, nothing is selected.
					int closest = -1;
					float min = 100;
					float dist;

					int start = PLAYER_INDEX[mCurrentPlayer];
					for (int i = start; i < start + NUM_PLAYERS; ++i) {
						final Vector2 bodyPos = new Vector2(mButtonBodies[i]
								.getPosition()
								.mul(32f));
						dist = bodyPos.sub(touchPos).len();

						if (dist < min) {
							min = dist;
							closest = i;
						}
					}

					if (closest != -1) {
						selectButton(closest, pSceneTouchEvent.getX(),
								pSceneTouchEvent.getY());
						return true;
					}

				} else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_CANCEL) {
					unselectButton();
					pass = true;
				}
			}
		}

		return pass;
	}

	@Override
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
		// The Menu and Back keys both toggle the pause menu and are always consumed.
		if ((pKeyCode == KeyEvent.KEYCODE_MENU || pKeyCode == KeyEvent.KEYCODE_BACK)
				&& pEvent.getAction() == KeyEvent.ACTION_DOWN) {
			if (mGamePaused) {
				resumeGame();
			} else {
				pauseGame();
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onMenuItemClicked(final MenuScene pMenuScene,
			final IMenuItem pMenuItem, final float pMenuItemLocalX,
			final float pMenuItemLocalY) {
		switch (pMenuItem.getID()) {
		case MENU_RESUME:
			resumeGame();
			return true;
		case MENU_QUIT:
			// The abandoned match is recorded before the scene unloads.
			onCancelMatch();
			this.UnloadScene();
			return true;
		case MENU_REMATCH:
			// Scores, clock and positions are reset before the result overlay is removed, so play
			// restarts from kick-off.
			this.resetGameplay();
			hideMatchResult();
			return true;
		case MENU_NO_REMATCH:
			this.UnloadScene();
			return true;
		// The result line is a text item, so clicking it is consumed without doing anything.
		case MENU_RESULT:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Reads the stored counter, treating a missing key as 0, adds one and commits it at once.
	 */
	protected void incCounter(String pName) {
		mSettings.edit().putInt(pName, mSettings.getInt(pName, 0) + 1).commit();
	}

	protected void onCancelMatch() {
		// Any exit clears tournament mode. A tournament exit stores -1 as its result.
		mSettings.edit().putBoolean("TournamentMode", false).commit();
		if (mTournamentMode) {
			mSettings.edit().putInt("TournamentResult", -1).commit();
		}

		// In one-player games, leaving counts as a retreat once half the limit is reached, using
		// integer halves. For example, after 90 of 180 seconds, or when OPONENT has 2 goals in a
		// five-goal game (5 / 2 = 2).
		if (mSettings.getInt("NumPlayers", 0) == 1) {
			if (mTargetTime != 0) {
				if (mTimeElapsed >= (mTargetTime / 2)) {
					incCounter("SinglePlayerRetreats");
				}
			} else {
				if (mScore[OPONENT] >= (mTargetScore / 2)) {
					incCounter("SinglePlayerRetreats");
				}
			}
		}
	}

	protected void onEndMatch() {
		mSettings.edit().putBoolean("TournamentMode", false).commit();
		if (mTournamentMode) {
			// The result packs both scores into one integer as OPONENT * 100 + PLAYER. For
			// example, 3 to 5 is stored as 305.
			mSettings.edit().putInt("TournamentResult",
					mScore[OPONENT] * 100 + mScore[PLAYER]).commit();
		}

		incCounter("TotalGamesPlayed");
		// Only one-player matches record results by difficulty, including wins and draws from
		// PLAYER's side. Two-player matches only count the game played.
		if (mSettings.getInt("NumPlayers", 0) == 1) {
			switch (mSettings.getInt("Difficulty", 0)) {
			case Config.DIFFICULTY_EASY:
				incCounter("EasyGamesPlayed");
				if (mScore[PLAYER] > mScore[OPONENT]) {
					incCounter("EasyGamesWon");
				}
				if (mScore[PLAYER] == mScore[OPONENT]) {
					incCounter("EasyGamesDraw");
				}
				break;
			case Config.DIFFICULTY_MEDIUM:
				incCounter("MediumGamesPlayed");
				if (mScore[PLAYER] > mScore[OPONENT]) {
					incCounter("MediumGamesWon");
				}
				if (mScore[PLAYER] == mScore[OPONENT]) {
					incCounter("MediumGamesDraw");
				}
				break;
			case Config.DIFFICULTY_HARD:
				incCounter("HardGamesPlayed");
				if (mScore[PLAYER] > mScore[OPONENT]) {
					incCounter("HardGamesWon");
				}
				if (mScore[PLAYER] == mScore[OPONENT]) {
					incCounter("HardGamesDraw");
				}
				break;
			}

			if (mScore[PLAYER] > mScore[OPONENT]) {
				incCounter("SinglePlayerGamesWon");
			}
			if (mScore[PLAYER] == mScore[OPONENT]) {
				incCounter("SinglePlayerGamesDraw");
			}

			incCounter("SinglePlayerGamesPlayed");
		} else {
			incCounter("TwoPlayerGamesPlayed");
		}
	}

	@Override
	protected void onUnloadScene() {
		// Music is stopped before it is released. Sounds exist only when not muted, so they are
		// stopped only inside this check.
		if (!mMute) {
			if (mMusic != null) {
				if (mMusic.isPlaying()) {
					mMusic.stop();
				}
				mMusic.release();
			}
			mWhistleSound.stop();
			mBallSound.stop();
			mTimeoutSound.stop();
			mCountDownSound.stop();
		}

		mEngine.getTextureManager().unloadTextures(mTexture, mFontTexture);

		mMainActivity.showAds();
		mMainActivity.returnToFrontend();
		try {
			this.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void beginContact(Contact contact) {
	}

	/**
	 * Fires for every pair of fixtures that separates, including buttons leaving walls. Stopping
	 * first restarts the sound instead of overlapping it.
	 */
	@Override
	public void endContact(Contact contact) {
		mBallSound.stop();
		mBallSound.play();
	}

	@Override
	public void preSolve(Contact pContact) {
	}

	@Override
	public void postSolve(Contact pContact) {
	}

	// ===========================================================
	// Methods
	// ===========================================================

	protected void pauseGame() {
		// If a scoreboard or result overlay is already showing, the menu is nested under it, so
		// that overlay stays in place beneath the pause menu. The flag makes repeated calls
		// harmless.
		if (!mGamePaused) {
			unselectButton();
			if (!this.hasChildScene()) {
				this.setChildScene(mMenuScene, false, true, true);
			} else {
				this.getChildScene().setChildScene(mMenuScene, false, true,
						true);
			}
			if (!mMute) {
				mMainActivity.showAds();
				if (mMusic != null) {
					mMusic.pause();
				}
				mCountDownSound.pause();
			}
			mGamePaused = true;
		}
	}

	/**
	 * Reverses pauseGame only if it ran, restarting the music and the countdown sound it paused.
	 */
	protected void resumeGame() {
		if (mGamePaused) {
			mMenuScene.back();
			if (!mMute) {
				mMainActivity.hideAds();
				if (mMusic != null) {
					mMusic.resume();
				}
				mCountDownSound.resume();
			}
			mGamePaused = false;
		}
	}

	protected void createMenuScene() {
		mMenuScene = new MenuScene(this.mEngine.getCamera());

		this.mMenuScene.getFirstChild().attachChild(
				new Sprite(0, CAMERA_HEIGHT / 2 - 180 / 2, CAMERA_WIDTH, 180,
						mPanelRegion));

		this.mMenuScene.addMenuItem(new ColorMenuItemDecorator(
				new TextMenuItem(MENU_RESUME, mFont, "RESUME"),
				MENU_ITEM_SELECTED, MENU_ITEM_SELECTED, MENU_ITEM_SELECTED,
				MENU_ITEM_UNSELECTED, MENU_ITEM_UNSELECTED, MENU_ITEM_UNSELECTED));

		this.mMenuScene.addMenuItem(new ColorMenuItemDecorator(
				new TextMenuItem(MENU_QUIT, mFont, "QUIT"),
				MENU_ITEM_SELECTED, MENU_ITEM_SELECTED, MENU_ITEM_SELECTED,
				MENU_ITEM_UNSELECTED, MENU_ITEM_UNSELECTED, MENU_ITEM_UNSELECTED));

		this.mMenuScene.buildAnimations();

		this.mMenuScene.setBackgroundEnabled(false);

		this.mMenuScene.setOnMenuItemClickListener(this);
	}

	/**
	 * Builds a fresh overlay for each goal, showing OPONENT's score first, next to the first
	 * button image on the left and the second on the right.
	 */
	protected void showScoreBoard() {
		mMainActivity.showAds();
		mScoreScene = new MenuScene(this.mEngine.getCamera());

		this.mScoreScene.getFirstChild().attachChild(
				new Sprite(0, CAMERA_HEIGHT / 2 - 180 / 2, CAMERA_WIDTH, 180,
						mPanelRegion));

		this.mScoreScene.addMenuItem(new ColorMenuItemDecorator(
				new TextMenuItem(MENU_SCORE, mFont, mScore[OPONENT] + " - "
						+ mScore[PLAYER]), 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f));

		this.mScoreScene.buildAnimations();

		this.mScoreScene.setBackgroundEnabled(false);

		// The two badges are drawn at one and a half times the button width, centred at x 200 and
		// x 600. For example, a 60 px region gives 90 px badges.
		final float size = mButton1Region.getWidth() * 3 / 2;
		this.mScoreScene
				.getLastChild()
				.attachChild(
						new Sprite(200 - (size / 2), CAMERA_HEIGHT / 2
								- (size / 2), size, size, mButton1Region));
		this.mScoreScene
				.getLastChild()
				.attachChild(
						new Sprite(CAMERA_WIDTH - 200 - (size / 2),
								CAMERA_HEIGHT / 2 - (size / 2), size, size,
								mButton2Region));

		// Modal update halts this scene's handlers, including the physics, the turn timers and
		// goal detection, while the board shows.
		this.setChildScene(mScoreScene, false, true, true);

		// The timer is registered on the score scene itself, because this scene's handlers do not
		// run while the board is modal.
		this.mScoreScene.registerUpdateHandler(new TimerHandler(
				SCOREBOARD_TIMEOUT, new ITimerCallback() {
					@Override
					public void onTimePassed(final TimerHandler pTimerHandler) {
						hideScoreBoard();
					}
				}));
	}

	/**
	 * The text is rebuilt only when a whole second passes. Example: mTargetTime 180 and 65.4 s
	 * elapsed leave 115 s, shown as "1:55". 9 s left is shown as "0:09".
	 */
	protected void updateTimeLeft(final float pSecondsElapsed) {
		String text;

		if (mTargetTime != 0) {
			mTimeElapsed += pSecondsElapsed;

			int secondsElapsed = (int) Math.floor(mTimeElapsed);
			if (secondsElapsed > mLastTimeUpdate) {
				final int secondsLeft = mTargetTime - secondsElapsed;
				text = secondsLeft / 60 + ":";
				if (secondsLeft % 60 < 10) {
					text += "0" + secondsLeft % 60;
				} else {
					text += secondsLeft % 60;
				}

				mTimeLeft.setText(text);
				mTimeLeft.setPosition(CAMERA_WIDTH / 2
						- mTimeLeft.getWidthScaled() - 15, -25);
				mLastTimeUpdate = secondsElapsed;

				// The clock text changes only once per second, so this branch runs once.
				// showMatchResult then sets a modal child scene that stops the clock.
				if (secondsLeft == 0) {
					if (!mMute) {
						mWhistleSound.play();
					}
					showMatchResult();
				}
			}
		}
	}

	/**
	 * Timed modes never end on score. In goal modes the match ends when either side's count equals
	 * the target.
	 */
	protected boolean isGameEnded() {
		if ((mTargetTime == 0)
				&& (mScore[OPONENT] == mTargetScore || mScore[PLAYER] == mTargetScore)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Closing the board either ends the match or resets the positions. resetPlayers then also
	 * hands the next turn over.
	 */
	protected void hideScoreBoard() {
		mMainActivity.hideAds();
		mScoreScene.back();
		mScoreScene = null;

		if (isGameEnded()) {
			showMatchResult();
		} else {
			resetPlayers();
		}
	}

	/**
	 * Statistics are recorded first. Tournament matches skip the result menu and return straight
	 * away.
	 */
	protected void showMatchResult() {
		onEndMatch();
		if (mTournamentMode) {
			UnloadScene();
		} else {
			mResultScene = new MenuScene(this.mEngine.getCamera());

			this.mResultScene.getFirstChild().attachChild(
					new Sprite(0, 110, CAMERA_WIDTH, 260, mPanelRegion));

			String text;
			// The verdict compares the two scores only; OPONENT is named Player 2 and PLAYER is
			// named Player 1 when two people play.
			if (mScore[OPONENT] > mScore[PLAYER]) {
				if (mNumPlayers == 1) {
					text = "You lost the match";
				} else {
					text = "Player 2 wins the match";
				}
			} else if (mScore[OPONENT] < mScore[PLAYER]) {
				if (mNumPlayers == 1) {
					text = "You won the match";
				} else {
					text = "Player 1 wins the match";
				}
			} else {
				text = "Draw game";
			}
			this.mResultScene.addMenuItem(new ColorMenuItemDecorator(
					new TextMenuItem(MENU_RESULT, mFont, text), 1.0f, 1.0f,
					1.0f, 1.0f, 1.0f, 1.0f));

			this.mResultScene.addMenuItem(new ColorMenuItemDecorator(
					new TextMenuItem(MENU_REMATCH, mFont, "rematch"),
					MENU_ITEM_SELECTED, MENU_ITEM_SELECTED, MENU_ITEM_SELECTED,
					MENU_ITEM_UNSELECTED, MENU_ITEM_UNSELECTED,
					MENU_ITEM_UNSELECTED));

			this.mResultScene.addMenuItem(new ColorMenuItemDecorator(
					new TextMenuItem(MENU_NO_REMATCH, mFont, "quit"),
					MENU_ITEM_SELECTED, MENU_ITEM_SELECTED, MENU_ITEM_SELECTED,
					MENU_ITEM_UNSELECTED, MENU_ITEM_UNSELECTED,
					MENU_ITEM_UNSELECTED));

			mResultScene.buildAnimations();

			mResultScene.setBackgroundEnabled(false);

			setChildScene(mResultScene, false, true, true);

			this.mResultScene.setOnMenuItemClickListener(this);
		}
	}

	protected void hideMatchResult() {
		mResultScene.back();
	}

	/**
	 * Four 2 px static bodies along the screen edges keep everything on the field.
	 */
	protected void addField() {
		/* Create the wall shapes. */
		final Rectangle ground = new Rectangle(0, CAMERA_HEIGHT - 2,
				CAMERA_WIDTH, 2);
		final Rectangle roof = new Rectangle(0, 0, CAMERA_WIDTH, 2);
		final Rectangle left = new Rectangle(0, 0, 2, CAMERA_HEIGHT);
		final Rectangle right = new Rectangle(CAMERA_WIDTH - 2, 0, 2,
				CAMERA_HEIGHT);

		// The arguments are density, elasticity and friction: the walls bounce at 0.8, and their
		// base friction of 0.2 is scaled by the WallFriction setting.
		final FixtureDef wallFixtureDef = PhysicsFactory.createFixtureDef(
				FIELD_DENSITY, 0.8f, 0.2f * mSettings.getFloat(
						"WallFriction", 1));

		/* Create bodies for the ground, roof and the two walls. */
		PhysicsFactory.createBoxBody(mPhysicsWorld, ground,
				BodyDef.BodyType.StaticBody, wallFixtureDef);
		PhysicsFactory.createBoxBody(mPhysicsWorld, roof, BodyDef.BodyType.StaticBody,
				wallFixtureDef);
		PhysicsFactory.createBoxBody(mPhysicsWorld, left, BodyDef.BodyType.StaticBody,
				wallFixtureDef);
		PhysicsFactory.createBoxBody(mPhysicsWorld, right, BodyDef.BodyType.StaticBody,
				wallFixtureDef);
	}

	/**
	 * Buttons 0 to 2 use the first image turned 90 degrees, and buttons 3 to 5 use the second
	 * image turned -90 degrees. resetPlayers restores the same angles as plus and minus PI/2.
	 */
	protected void addButton(int index) {
		final FixtureDef objectFixtureDef = PhysicsFactory
				.createFixtureDef(PLAYER_DENSITY, 0.5f, 0.1f);

		final Sprite sprite;
		if (index < NUM_PLAYERS) {
			sprite = new Sprite(PLAYER_START[index].x - mButton1Region.getWidth() / 2, PLAYER_START[index].y - mButton1Region.getHeight() / 2, mButton1Region);
			sprite.setRotation(90);
		} else {
			sprite = new Sprite(PLAYER_START[index].x - mButton2Region.getWidth() / 2, PLAYER_START[index].y - mButton2Region.getHeight() / 2, mButton2Region);
			sprite.setRotation(-90);
		}
		final Body body = PhysicsFactory.createCircleBody(mPhysicsWorld,
				sprite, BodyDef.BodyType.DynamicBody, objectFixtureDef);

		// Fixed rotation keeps each button's sprite at its start angle whatever it hits.
		body.setFixedRotation(true);
		body.setLinearDamping(0.2f * mSettings.getFloat("FieldDamping", 1));

		// The connector copies the body's position and angle onto the sprite on every step.
		mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(sprite,
				body, true, true));

		this.registerTouchArea(sprite);
		this.getChild(LAYER_PLAYFIELD).attachChild(sprite);

		mButtonBodies[index] = body;
		mButtonSprites[index] = sprite;
	}

	/**
	 * Only the goal's top and bottom edges are solid. For the left goal they are lines from x -1
	 * to 61 at y 159 and y 321, and the ball enters the open mouth between them.
	 */
	protected void addGoal(float pX, float pY, boolean pFlip) {
		final FixtureDef objectFixtureDef = PhysicsFactory.createFixtureDef(
				FIELD_DENSITY, 0.5f, 0.5f);
		final Sprite goal = new Sprite(pX, pY, mGoalRegion);
		if (pFlip) {
			goal.setRotation(180);
		}

		PhysicsFactory.createLineBody(mPhysicsWorld, new Line(pX - 1, pY - 1,
				pX + 60 + 1, pY - 1), objectFixtureDef);
		PhysicsFactory.createLineBody(mPhysicsWorld, new Line(pX - 1,
				pY + 160 + 1, pX + 60 + 1, pY + 160 + 1), objectFixtureDef);

		this.getChild(LAYER_GOAL).attachChild(goal);
	}

	/**
	 * The ball's density, friction and damping are all scaled by settings. The linear damping uses
	 * both the FieldDamping and BallFriction factors.
	 */
	protected void addBall(Vector2 pPos) {
		final FixtureDef objectFixtureDef = PhysicsFactory.createFixtureDef(
				BALL_DENSITY * mSettings.getFloat("BallWeight", 1), 0.8f,
				0.2f * mSettings.getFloat("BallFriction", 1));

		final Sprite ball = new Sprite(pPos.x - mBallRegion.getWidth() / 2,
				pPos.y - mBallRegion.getHeight() / 2, mBallRegion);

		final Body body = PhysicsFactory.createCircleBody(mPhysicsWorld, ball,
				BodyDef.BodyType.DynamicBody, objectFixtureDef);
		body.setLinearDamping(0.1f * mSettings.getFloat("FieldDamping", 1)
				* mSettings.getFloat("BallFriction", 1));
		body.setAngularDamping(0.8f * mSettings.getFloat("BallAngularDamping",
				1));

		mPhysicsWorld
				.registerPhysicsConnector(new PhysicsConnector(ball, body,
						true, true));
		this.getChild(LAYER_PLAYFIELD).attachChild(ball);

		mBallBody = body;
	}

	protected void selectButton(int index, final float pX, final float pY) {
		if (mSelectedObject == -1 && index >= 0
				&& index < mButtonSprites.length
				&& index < mButtonBodies.length) {
			mSelectedObject = index;
			mSelectionPoint.set(pX, pY);
			try {
				final Sprite button = mButtonSprites[mSelectedObject];
				mSelectorSprite = new Sprite(button.getX() + button.getWidth()
						/ 2 - mSelectorRegion.getWidth() / 2, button.getY()
						+ button.getHeight() / 2 - mSelectorRegion.getHeight()
						/ 2, mSelectorRegion);
				// The selector spins from 500 to 0 degrees over 5 s, the same length as a turn.
				mSelectorSprite.registerEntityModifier(new RotationModifier(5f,
						500.0f, 0.0f));
				// Tying the selector to the button's body keeps it centred on the button.
				mSelectorConnector = new PhysicsConnector(mSelectorSprite,
						mButtonBodies[mSelectedObject], true, true);

				mPhysicsWorld.registerPhysicsConnector(mSelectorConnector);
				getChild(LAYER_PLAYFIELD).attachChild(mSelectorSprite);

			} catch (final ArrayIndexOutOfBoundsException e) {
				mSelectedObject = -1;
			}
		}
	}

	/**
	 * The velocity is a tenth of the drag vector. For example, pressing at (300, 200) and
	 * releasing at (400, 200) gives a velocity of (10, 0) toward the release point. The turn
	 * passes at once.
	 */
	protected void pushButton(final float pX, final float pY) {
		if (mSelectedObject != -1) {
			mButtonBodies[mSelectedObject].setLinearVelocity(mTempVector
					.set(pX, pY).sub(mSelectionPoint).mul(0.1f));
			unselectButton();
			switchPlayers();
		}
	}

	/**
	 * Safe to call when nothing is selected: only the index is reset, and the sprite and connector
	 * are removed only if a selection made them.
	 */
	protected void unselectButton() {
		mSelectedObject = -1;
		if (mSelectorConnector != null) {
			mPhysicsWorld.unregisterPhysicsConnector(mSelectorConnector);
			getChild(LAYER_PLAYFIELD).detachChild(mSelectorSprite);
			mSelectorConnector = null;
			mSelectorSprite = null;
		}
	}

	/**
	 * Removes the turn timeout and the countdown so they cannot fire into the next turn or during
	 * a scoreboard.
	 */
	protected void unregisterTimers() {
		if (mPlayerTimeout != null) {
			unregisterUpdateHandler(mPlayerTimeout);
		}
		if (mCountDownTimeout != null) {
			unregisterUpdateHandler(mCountDownTimeout);
		}

		if (!mMute) {
			mCountDownSound.stop();
		}
	}

	/**
	 * Greys the outgoing side's buttons to 0.6, brightens the incoming side's, and starts a new
	 * five-second turn, a new countdown and a new AI delay.
	 */
	protected void switchPlayers() {
		unselectButton();
		unregisterTimers();

		int start = PLAYER_INDEX[mCurrentPlayer];
		for (int i = start; i < start + NUM_PLAYERS; ++i) {
			mButtonSprites[i].setColor(0.6f, 0.6f, 0.6f);
		}

		mCurrentPlayer = 1 - mCurrentPlayer;

		start = PLAYER_INDEX[mCurrentPlayer];
		for (int i = start; i < start + NUM_PLAYERS; ++i) {
			mButtonSprites[i].setColor(1.0f, 1.0f, 1.0f);
		}

		// If the side does not move in time, the timeout sound plays and the turn passes. This
		// callback calls switchPlayers itself, which arms the next timeout.
		mPlayerTimeout = new TimerHandler(PLAYER_MOVE_TIMEOUT,
				new ITimerCallback() {
					@Override
					public void onTimePassed(final TimerHandler pTimerHandler) {
						if (!mMute) {
							mTimeoutSound.play();
						}
						switchPlayers();
					}
				});

		registerUpdateHandler(mPlayerTimeout);

		mCountDownTimeout = new TimerHandler(COUNTDOWN_TIMEOUT,
				new ITimerCallback() {
					@Override
					public void onTimePassed(final TimerHandler pTimerHandler) {
						if (!mMute) {
							mCountDownSound.play();
						}
					}
				});
		registerUpdateHandler(mCountDownTimeout);

		resetAI();
	}

	/**
	 * Setting mCurrentPlayer to the scorer means the switchPlayers inside resetPlayers gives the
	 * kick-off to the side that conceded.
	 */
	protected void scoreGoal(int player) {
		mScore[player] += 1;
		mCurrentPlayer = player;

		unregisterTimers();
		if (!mMute) {
			mCountDownSound.stop();
			// The goal sound is skipped when the crowd track is the first entry of
			// CrowdSet.mFileName, while the whistle always plays.
			if (!mSettings.getString("CrowdFileName", "crowd.mp3").equals(
					CrowdSet.mFileName[0])) {
				mGoalSound.play();
			}
			mWhistleSound.play();
		}
		showScoreBoard();
	}

	protected void resetGameplay() {
		// Starting from OPONENT makes resetPlayers' turn switch give the first move to PLAYER, as
		// at the start of a match.
		mCurrentPlayer = 0;

		resetPlayers();
		resetAI();
		mScore[OPONENT] = 0;
		mScore[PLAYER] = 0;
		mTimeElapsed = 0;
		mLastTimeUpdate = -1;
	}

	protected void resetPlayers() {
		if (!mMute) {
			mWhistleSound.play();
		}

		mBallBody.setLinearVelocity(new Vector2(0, 0));
		mBallBody.setAngularVelocity(0);
		// 0.03125 is 1/32, which turns the pixel start points into physics units.
		mBallBody.setTransform(
				new Vector2(BALL_START).mul(0.03125f),
				0);

		for (int i = 0; i < NUM_PLAYERS * NUM_TEAMS; ++i) {
			mButtonBodies[i].setLinearVelocity(new Vector2(0, 0));
			mButtonBodies[i].setAngularVelocity(0);
			if ( i < NUM_PLAYERS ){
				mButtonBodies[i].setTransform(
					new Vector2(PLAYER_START[i])
							.mul(0.03125f),
					(float) Math.PI / 2 );
			} else {
				mButtonBodies[i].setTransform(
						new Vector2(PLAYER_START[i])
								.mul(0.03125f),
						(float) -Math.PI / 2 );
			}
		}

		switchPlayers();
	}

	/**
	 * Pushes a slow ball away from the walls. Within 20 px of an edge, if the speed along that
	 * axis is between -3 and 3, 0.5 is added toward the field centre; for example, at x 10 with vx
	 * 1, vx becomes 1.5. The velocity is written back on every frame.
	 */
	protected void preventStuck(Vector2 pBallPos) {
		Vector2 velocity = mBallBody.getLinearVelocity();

		if (velocity.x <= 3.0f && velocity.x >= -3.0f && pBallPos.x <= 20.0f) {
			velocity.add(0.5f, 0);
		}

		if (velocity.x <= 3.0f && velocity.x >= -3.0f
				&& pBallPos.x >= (CAMERA_WIDTH - 20.0f)) {
			velocity.add(-0.5f, 0);
		}

		if (velocity.y <= 3.0f && velocity.y >= -3.0f && pBallPos.y <= 20.0f) {
			velocity.add(0, 0.5f);
		}

		if (velocity.y <= 3.0f && velocity.y >= -3.0f
				&& pBallPos.y >= (CAMERA_HEIGHT - 20.0f)) {
			velocity.add(0, -0.5f);
		}

		mBallBody.setLinearVelocity(velocity);
	}

	/**
	 * Scores how much a straight path is obstructed. Each button (except pSkipPlayer) and each of
	 * the four goal posts near the segment subtracts a weighted amount, so 0 means nothing is in
	 * the way.
	 */
	protected float sweepTest(final Vector2 sweepStart, final Vector2 sweepEnd,
			final float sweepRadius, final float fixedRadius,
			final int pSkipPlayer) {
		float probBias = 0.0f;

		final Vector2 objPos = new Vector2();
		final Vector2 proj = new Vector2();

		// A, B and C define the line through both endpoints as A·x + B·y + C = 0; substituting
		// either endpoint gives zero.
		final float lineA = (sweepStart.y - sweepEnd.y);
		final float lineB = (sweepEnd.x - sweepStart.x);
		final float lineC = (sweepEnd.y * sweepStart.x - sweepEnd.x
				* sweepStart.y);

		// The row weights 0.1, 3.0 and 0.1 are multiplied by the object weights: 4 for buttons 0
		// to 2, 1 for buttons 3 to 5, and 10 for posts. For example, a button of PLAYER's side in
		// row 1 subtracts 3.0.
		final float[] dProb = { 0.1f, 3.0f, 0.1f };
		final float[] oProb = { 4.0f, 4.0f, 4.0f, 1.0f, 1.0f, 1.0f, 10.0f,
				10.0f, 10.0f, 10.0f };

		// Each object is tested three times, with 0, 480 and 960 added to its y.
		float rowOffset = -CAMERA_HEIGHT;
		for (int j = 0; j < dProb.length; ++j) {
			rowOffset += CAMERA_HEIGHT;

			for (int i = 0; i < (2 * NUM_PLAYERS + NUM_TEAMS * 2); ++i) {
				if (i != pSkipPlayer) {
					float objRadius;
					if (i < NUM_PLAYERS * NUM_TEAMS) {
						// Check all players
						objPos.set(
								mButtonBodies[i].getPosition().mul(32))
								.add(0, rowOffset);
						objRadius = fixedRadius;
					} else {
						// Check all goal posts
						switch (i - NUM_PLAYERS * NUM_TEAMS) {
						case 0:
							objPos.set(35 + 20, CAMERA_HEIGHT / 2 - 80).add(0,
									rowOffset);
							break;
						case 1:
							objPos.set(35 + 20, CAMERA_HEIGHT / 2 + 80).add(
									0, rowOffset);
							break;
						case 2:
							objPos.set(CAMERA_WIDTH - 35 - 20,
									CAMERA_HEIGHT / 2 - 80).add(0, rowOffset);
							break;
						case 3:
							objPos.set(CAMERA_WIDTH - 35 - 20,
									CAMERA_HEIGHT / 2 + 80).add(0, rowOffset);
							break;
						}
						// The posts sit at x 55 and x 745, at y 160 and y 320, each with a 5 px
						// radius.
						objRadius = 5.0f;
					}

					// Signed perpendicular distance from the object to the line. Objects farther
					// away than the two radii combined are ignored.
					proj.set(lineA, lineB);
					float dist = (objPos.x * lineA + objPos.y * lineB + lineC)
							/ proj.len();
					if ((dist > 0 ? dist : -dist) > sweepRadius + objRadius) {
						continue;
					}
					// Moves the object back along the unit normal to the foot of its perpendicular
					// on the line. If that point lies outside the segment's bounding box, the
					// object is beside the path rather than on it.
					proj.nor().mul(-dist).add(objPos);
					if (proj.x < (sweepStart.x < sweepEnd.x ? sweepStart.x
							: sweepEnd.x)
							|| proj.x > (sweepStart.x < sweepEnd.x ? sweepEnd.x
									: sweepStart.x)
							|| proj.y < (sweepStart.y < sweepEnd.y ? sweepStart.y
									: sweepEnd.y)
							|| proj.y > (sweepStart.y < sweepEnd.y ? sweepEnd.y
									: sweepStart.y)) {
						continue;
					}
					probBias -= dProb[j] * oProb[i];
				}
			}
		}

		return probBias;
	}

	protected void updateAI() {
		// Besides the right goal's centre, the AI aims at its reflections in the top wall (y 0)
		// and the bottom wall (y 480). A straight path to a reflection reaches the goal after one
		// bounce, and these shots are halved by goalProb.
		final Vector2[] goals = {
				new Vector2(CAMERA_WIDTH - 60, CAMERA_HEIGHT / 2),
				new Vector2(CAMERA_WIDTH - 60, -CAMERA_HEIGHT / 2),
				new Vector2(CAMERA_WIDTH - 60, CAMERA_HEIGHT / 2 * 3) };
		final float[] goalProb = { 1.0f, 0.5f, 0.5f };

		Vector2 target = new Vector2();
		final Vector2 passPoint = new Vector2();
		final Vector2 playerPos = new Vector2();
		final Vector2 ballOffset = new Vector2();
		final Vector2 aimDir = new Vector2();
		final Vector2 goal = new Vector2(CAMERA_WIDTH - 60,
				CAMERA_HEIGHT / 2);
		final Vector2 goalDir = new Vector2();
		final Vector2 goalOffset = new Vector2();

		final Vector2 ballPos = mBallBody.getPosition().mul(32);
		final Vector2 ballVel = mBallBody
				.getLinearVelocityFromLocalPoint(new Vector2(0, 0));
		final Vector2 predictShift = new Vector2();
		final Vector2 predictedBall = new Vector2();

		float speed = 250.0f;
		// If no candidate beats -1, bestPlayer stays -1 and nothing is shot; the five-second
		// timeout then passes the turn.
		float AIProb = -1.0f;

		switch (mDifficulty) {
		case Config.DIFFICULTY_EASY:
			speed = 150.0f;
			break;
		case Config.DIFFICULTY_MEDIUM:
			speed = 250.0f;
			break;
		case Config.DIFFICULTY_HARD:
			speed = 250.0f;
			break;
		}

		int bestPlayer = -1;

		/*----------------------------------------*/
		/* Find best player */
		/*----------------------------------------*/
		float tempProb;
		// Tries every target with each of OPONENT's three buttons. On each of these nine passes,
		// speed also grows by half the ball's current speed.
		for (int j = 0; j <= (goals.length - 1); ++j) {
			goal.set(goals[j]);

			for (int i = 0; i < NUM_PLAYERS; ++i) {
				// Change direction of shot depending on predicted
				// ball position
				playerPos.set(
						mButtonBodies[PLAYER_INDEX[OPONENT] + i].getPosition())
						.mul(32);
				ballOffset.set(ballPos).sub(playerPos);
				// Leads the ball by its velocity times 0.03 times its distance from the button.
				// For example, a ball 200 px away moving at (2, 0) is aimed at 12 px further along
				// x.
				predictShift.set(ballVel).mul(0.03f * ballOffset.len());
				predictedBall.set(ballPos).add(predictShift);

				// Very basic chance calculation, initial chance is cosine with
				// vector to target
				goalDir.set(goal).sub(predictedBall);
				// The pass point is 49 px behind the predicted ball on the side away from the
				// goal, so striking it drives the ball goalward.
				goalOffset.set(goalDir).nor().mul(49);
				passPoint.set(predictedBall).sub(goalOffset);
				aimDir.set(passPoint).sub(playerPos);
				// The starting chance is the cosine between button-to-pass-point and ball-to-goal:
				// 1 when button, ball and goal are in line, and 0 when the two directions are at
				// right angles.
				tempProb = aimDir.dot(goalDir) / (aimDir.len() * goalDir.len());
				// Subtract chance to hit another player
				tempProb += sweepTest(playerPos, passPoint, 34.0f, 34.0f,
						PLAYER_INDEX[OPONENT] + i) * 2.0f;
				// Subtract chance of the ball's path to the goal being blocked
				tempProb += sweepTest(predictedBall, goal, 15.0f, 34.0f,
						PLAYER_INDEX[OPONENT] + i) * 10.0f;
				// Goals with lower probability will get a lower chance than
				// others
				tempProb *= goalProb[j];
				// A faster ball gets a stronger shot
				speed += ballVel.len() / 2.0f;

				if (tempProb > AIProb) {
					AIProb = tempProb;
					bestPlayer = PLAYER_INDEX[OPONENT] + i;
					// The jitter is added only after the choice, as a pixel offset on the aim
					// vector, so distant shots drift by a smaller angle.
					aimDir.add((mRandom.nextFloat() - 0.5f) * mMissFactor,
							(mRandom.nextFloat() - 0.5f) * mMissFactor);
					target.set(aimDir).nor();
				}
			}
		}
		/*----------------------------------------*/

		if (bestPlayer != -1) {
			// Shoots once the chance stops improving on the running average. For example, a steady
			// 0.6 moves the average from -1 through -0.2, 0.2, 0.4, 0.5, 0.55, 0.575, 0.5875 and
			// 0.59375, and shoots on the ninth frame, when 0.6 is no longer above 0.60375.
			if (AIProb <= (mLastAIProb + 0.01f)) {
				// Shoot once the chance no longer improves
				selectButton(bestPlayer, 0, 0);
				// Cuts the speed by up to mSlowdownFactor, for example up to 25% at Difficulty 0.
				// The selection point was set to 0,0, so pushButton's velocity is a tenth of the
				// target times the speed.
				speed *= 1.0f - (mRandom.nextFloat() * mSlowdownFactor);
				pushButton(target.x * speed, target.y * speed);
			} else {
				mLastAIProb = (mLastAIProb + AIProb) / 2.0f;
			}
		}
	}

	/**
	 * Runs on every turn change, so the AI always waits one second before its first evaluation and
	 * starts from a fresh average.
	 */
	protected void resetAI() {
		mLastAIProb = -1.0f;
		mAIUpdate = 0;
		// The last turn's timer, if it has not fired yet, must not wake the AI early.
		if (mAITimer != null) {
			unregisterUpdateHandler(mAITimer);
		}
		mAITimer = new TimerHandler(1,
				new ITimerCallback() {
					@Override
					public void onTimePassed(final TimerHandler pTimerHandler) {
						mAIUpdate = 1;
					}
				});
		registerUpdateHandler(mAITimer);
	}
}
