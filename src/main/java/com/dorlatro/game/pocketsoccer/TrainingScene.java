/*
 * Runs a single-player training mode on top of the shared gameplay scene. On construction it
 * forces a fixed field and ball into the preferences, and on quit it writes the player's own menu
 * choice back. A grid of thumbnails lets the player pick a drill. Picking one places the ball and
 * all six buttons from TrainingSet, runs a timed 3-2-1-GO countdown, and then unlocks the player's
 * buttons for one push. A goal or the move timeout ends the round once, raises a per-drill success
 * or failure counter in the preferences, shows a short message and restarts the same drill, and
 * each new round first clears the timers the last one left behind.
 */
package com.dorlatro.game.pocketsoccer;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.Toast;

import com.badlogic.gdx.math.Vector2;

import java.io.IOException;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.menu.MenuScene;
import org.anddev.andengine.entity.scene.menu.item.IMenuItem;
import org.anddev.andengine.entity.scene.menu.item.TextMenuItem;
import org.anddev.andengine.entity.scene.menu.item.decorator.ColorMenuItemDecorator;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.Debug;

/**
 * Serves as the touch listener of the thumbnail menu and, through createMenuScene, as the click
 * listener of the pause menu.
 */
public class TrainingScene extends GameplayScene implements Scene.IOnAreaTouchListener {
	/**
	 * Seconds the player has, counted from unlock or from a push, before the round counts as a
	 * failure.
	 */
	protected static final float BALL_MOVE_TIMEOUT = 5.f;
	/**
	 * Seconds after a drill starts before the player may move; this matches the "GO!" step of the
	 * countdown, which fires at second 3.
	 */
	protected static final int CAN_MOVE_TIMEOUT = 3;
	
	/**
	 * Seconds between a round's result and the restart of the same drill.
	 */
	protected static final float RESTART_TIMEOUT = 2.5f;
	
	/**
	 * Thumbnail size in pixels. Game coordinates are divided by THUMB_DIV to fit, so a config
	 * position of (400, 240) lands at (100, 60) inside the thumbnail.
	 */
	protected static final int THUMB_WIDTH = 200;
	protected static final int THUMB_HEIGHT = 120;
	protected static final int THUMB_DIV = 4;
	
	/**
	 * Indices into FieldSet and BallSet used for every drill, whatever the player chose in the
	 * level menus.
	 */
	protected static final int FIELD_INDEX = 2;
	protected static final int BALL_INDEX = 1;
	
	/**
	 * IDs for the two pause-menu items this mode adds beside the inherited resume and quit IDs.
	 */
	protected static final int MENU_CHANGE_TRAINING = 10;	
	protected static final int MENU_RESET_STATS = 11;	
	public TrainingScene(BaseGameActivity pActivity) {
		super(pActivity);
		// Overwrites the shared preference keys for field, ball and button images; resetConfig
		// puts the field and ball keys back on leaving.
		setConfig();
	}
	
	protected Sound mFailSound;
	@Override
	protected void loadMusic() {
		SoundFactory.setAssetBasePath("sounds/");
		try {
			// If loading fails, the exception is only logged and mFailSound stays null;
			// trainingFailure checks for null before playing it.
			mFailSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), mActivity, "fail.wav");
		} catch (final IOException e) {
			Debug.e("Error", e);
		}
	}
	
	@Override
	protected void onUnloadScene() {
		if (!mMute) 
			mFailSound.stop();

		super.onUnloadScene();
	}
	
	@Override
	protected void onEndMatch() {
		// Disable end-match scene
	}
	
	/**
	 * Set static training game configuration
	 */
	protected void setConfig() {
		// Field props hold damping then wall friction; ball props hold weight, angular damping and
		// friction, in that order.
		SharedPreferences.Editor editor = Config.getPreferences(mActivity).edit();
		editor.putString("FieldFileName",FieldSet.mFileName[FIELD_INDEX]);
		editor.putFloat("FieldDamping",FieldSet.mProps[FIELD_INDEX][0]);
		editor.putFloat("WallFriction",FieldSet.mProps[FIELD_INDEX][1]);
		
		editor.putString("BallFileName",BallSet.mFileName[BALL_INDEX]);
		editor.putFloat("BallWeight",BallSet.mProps[BALL_INDEX][0]);
		editor.putFloat("BallAngularDamping",BallSet.mProps[BALL_INDEX][1]);
		editor.putFloat("BallFriction",BallSet.mProps[BALL_INDEX][2]);
		
		editor.putString("Button1FileName","button_oponent.png");
		editor.putString("Button2FileName","button_player.png");

		// commit writes synchronously, so the values are stored by the time this returns.
		editor.commit();
	}
	
	/**
	 * Reset configuration. Set to the current levels choice.
	 */
	protected void resetConfig() {
		SharedPreferences settings = Config.getPreferences(mActivity);
		// Falls back to field 1 and ball 0 when the player never made a choice in the level menus.
		int oldFieldIndex = settings.getInt("FieldMenuSelected", 1);
		int oldBallIndex = settings.getInt("BallMenuSelected", 0);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("FieldFileName",FieldSet.mFileName[oldFieldIndex]);
		editor.putFloat("FieldDamping",FieldSet.mProps[oldFieldIndex][0]);
		editor.putFloat("WallFriction",FieldSet.mProps[oldFieldIndex][1]);
		
		editor.putString("BallFileName",BallSet.mFileName[oldBallIndex]);
		editor.putFloat("BallWeight",BallSet.mProps[oldBallIndex][0]);
		editor.putFloat("BallAngularDamping",BallSet.mProps[oldBallIndex][1]);
		editor.putFloat("BallFriction",BallSet.mProps[oldBallIndex][2]);
		
		editor.commit();
	}
	
	@Override
	protected void createGamefield() {
		super.createGamefield();
		// The countdown label has room for 20 characters and is kept hidden and faint until a
		// countdown timer shows it.
		mCountdownText = new ChangeableText(400.0f, 240.0f, mFont, "", 20);
		mCountdownText.setVisible(false);
		mCountdownText.setAlpha(0.25f);
		this.getChild(1).attachChild(mCountdownText);

		// Show the training selection menu
		registerUpdateHandler(new TimerHandler(0, new ITimerCallback() {
			// A zero-second timer runs this on the next engine update, so the menu opens only
			// after the game field has been built.
			public void onTimePassed(final TimerHandler pTimerHandler) {
				showTrainingMenu();
			}
		}));
	}
	
	@Override
	protected void triggerStart() {
		// Training has no turn taking: the current player is pinned to 1 before each start.
		switchPlayers();
	}
	
	protected int getSuccessCount(TrainingConfig pConfig) {
		// Counters live in the preferences under "<drill name> Success" and "<drill name> Failure"
		// and default to 0.
		return Config.getPreferences(mActivity).getInt(pConfig.mName+" Success",0);
	}

	protected int getFailureCount(TrainingConfig pConfig) {
		return Config.getPreferences(mActivity).getInt(pConfig.mName+" Failure",0);
	}

	protected float getSuccessRate(TrainingConfig pConfig) {
		int success = getSuccessCount(pConfig);
		int failure = getFailureCount(pConfig);
		// Returns 0 when there were no attempts, which avoids dividing by zero; 3 successes and 1
		// failure give 0.75.
		return (success+failure)==0?0.0f:(float)success/(success+failure);
	}

	protected String getSuccessRateString(TrainingConfig pConfig) {
		int success = getSuccessCount(pConfig);
		int failure = getFailureCount(pConfig);
		// Integer division truncates: 2 successes and 1 failure give 200/3 = 66, shown as "66%".
		// No attempts give an empty label.
		return (success+failure)==0?"":(100*success/(success+failure))+"%";
	}

	protected ChangeableText mCountdownText;
	/**
	 * Slots 0 to 4 hold the 3, 2, 1, GO and hide steps of the start countdown; slots 5 and 6 hold
	 * the result message and its hide step.
	 */
	protected TimerHandler[] mCountdownTimers = new TimerHandler[7];
	protected Scene mTrainingMenu;
	
	/**
	 * Create training menu thumbnail
	 */
	protected void addTrainingThumbnail(TrainingConfig pConfig, int pX, int pY) {
		// Each piece below is placed at its config position minus half its sprite size, then
		// divided by THUMB_DIV, so the config position marks the sprite's centre. Player buttons
		// use the button 2 art and opponents the button 1 art, matching setConfig.
		Sprite field = new Sprite(pX, pY, THUMB_WIDTH, THUMB_HEIGHT, mBackgroundRegion);
		
		// Ball position
		field.attachChild(new Sprite(
				(pConfig.mBallPosition.x - mBallRegion.getWidth()/2)/THUMB_DIV, 
				(pConfig.mBallPosition.y - mBallRegion.getHeight()/2)/THUMB_DIV, 
				mBallRegion.getWidth()/THUMB_DIV, 
				mBallRegion.getHeight()/THUMB_DIV, 
				mBallRegion));

		// Player 1 buttons position
		for (int i=0; i<3; i++)
			field.attachChild(new Sprite( 
					(pConfig.mPlayerPosition[i].x - mButton2Region.getWidth()/2)/THUMB_DIV, 
					(pConfig.mPlayerPosition[i].y - mButton2Region.getHeight()/2)/THUMB_DIV, 
					mButton2Region.getWidth()/THUMB_DIV, 
					mButton2Region.getHeight()/THUMB_DIV, 
					mButton2Region));

		// Player 2 buttons position
		for (int i=0; i<3; i++)
			field.attachChild(new Sprite(
					(pConfig.mOponentPosition[i].x - mButton1Region.getWidth()/2)/THUMB_DIV, 
					(pConfig.mOponentPosition[i].y - mButton1Region.getHeight()/2)/THUMB_DIV, 
					mButton1Region.getWidth()/THUMB_DIV, 
					mButton1Region.getHeight()/THUMB_DIV, 
					mButton1Region));
		
		// Field layout
		Sprite goal1 = new Sprite(0,40,mGoalRegion.getWidth()/THUMB_DIV,mGoalRegion.getHeight()/THUMB_DIV,mGoalRegion);
		// The second goal sits against the right edge and is turned 180 degrees to face the first.
		Sprite goal2 = new Sprite(THUMB_WIDTH-mGoalRegion.getWidth()/THUMB_DIV,40,mGoalRegion.getWidth()/THUMB_DIV,mGoalRegion.getHeight()/THUMB_DIV,mGoalRegion);
		goal2.setRotation(180);
		field.attachChild(goal1);
		field.attachChild(goal2);
		
		// Thumbnails go on layer 1 of the menu scene, above the panel background on layer 0.
		mTrainingMenu.getChild(1).attachChild(field);
		
		// Training name
		Text text = new Text(0, 0, mFont, pConfig.mName);
		text.setScaleCenter(0,0);
		text.setScale(0.33f, 0.33f);
		// After scaling by a third around the origin, the drawn width is a third of getWidth, so
		// subtracting getWidth/6 centres the name over the thumbnail, 25 pixels above it.
		text.setPosition(THUMB_WIDTH/2-text.getWidth()/6, -25);
		field.attachChild(text);
		
		// Success rate
		float rate = getSuccessRate(pConfig);
		Text succrate = new Text(0, 0, mFont, getSuccessRateString(pConfig));
		succrate.setPosition(THUMB_WIDTH/2-succrate.getWidth()/2, THUMB_HEIGHT/2-succrate.getHeight()/2);
		succrate.setAlpha(.25f);
		// Under 30% is red, under 70% yellow, otherwise green. With no attempts the rate is 0, so
		// the empty label counts as red.
		if (rate<0.3f)
			succrate.setColor(1, 0, 0);
		else if (rate<0.7f)
			succrate.setColor(1, 1, 0);
		else
			succrate.setColor(0, 1, 0);
		
		field.attachChild(succrate);
		
		// The whole thumbnail is the touch area; onAreaTouched works out which drill was touched
		// from the touch position.
		mTrainingMenu.registerTouchArea(field);
	}
	/**
	 * Listen to menu and back buttons
	 */
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
		// Both keys act the same way, and only on the key-down action; returning true consumes the
		// event.
		if (pKeyCode == KeyEvent.KEYCODE_MENU || pKeyCode == KeyEvent.KEYCODE_BACK) {
			if (pEvent.getAction() == KeyEvent.ACTION_DOWN) {
				if (this.hasChildScene()) {
					// On the drill menu the key leaves training and restores the player's field
					// and ball; on the pause menu it resumes; with no child scene it pauses.
					if (getChildScene() == mTrainingMenu) {
						resetConfig();
						this.UnloadScene();
					} else {
						resumeGame();
					}
				} else {
					pauseGame();
				}
				return true;
			}
		}
		
		return false;
	}

	@Override
	/**
	 * Select training from training menu
	 */
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Reverses the grid layout of showTrainingMenu: columns start at x 60 and step 240, rows
		// start at y 35 and step 155, three per row. A touch at (320, 200) gives col 1.08 and row
		// 1.06, truncated to index 1 + 1*3 = 4.
		float col = (pSceneTouchEvent.getX() - 60) / 240;
		float row = (pSceneTouchEvent.getY() - 35) / 155;
		int i = ((int)col) + ((int)row) * 3;
		hideTrainingMenu();
		startTraining(i);
		return true;
	}

	@Override
	public boolean onMenuItemClicked(final MenuScene pMenuScene, final IMenuItem pMenuItem, final float pMenuItemLocalX, final float pMenuItemLocalY) {
		switch(pMenuItem.getID()) {
			case MENU_RESUME:
				resumeGame();
				return true;
			case MENU_RESET_STATS:
				// Only the current drill's two counters are set back to zero.
				resetCounter(TrainingSet.mConfig[this.mCurrentTraining].mName+" Success");
				resetCounter(TrainingSet.mConfig[this.mCurrentTraining].mName+" Failure");
				// The toast is posted to the UI thread.
				mActivity.runOnUiThread(new Runnable(){
		         	public void run() {
		         		Toast.makeText(mActivity, "Training stats have been reset", Toast.LENGTH_SHORT).show();
		         	}
		 		});
				return true;
	    	case MENU_CHANGE_TRAINING:
	    		// Closes the pause menu first. The remaining steps run on the update thread, where
	    		// clearing slots 0 to 4 and the unlock timer stops a pending countdown from
	    		// unlocking the player behind the menu.
	    		resumeGame();
				mActivity.runOnUpdateThread(new Runnable(){
					public void run() {
						unregisterTimers(false);
						mMainActivity.hideAds();
						showTrainingMenu();
	    			}
	    		});
	    		return true;
			case MENU_QUIT:
				// Takes the same exit path as the back key on the drill menu.
				resetConfig();
				this.UnloadScene();
				return true;
			default:
				return false;
		}
	}
	
	@Override
	protected void createMenuScene() {
		this.mMenuScene = new MenuScene(mEngine.getCamera());
		
		// A panel strip behind the four items, 310 pixels tall, starting at y 90.
		this.mMenuScene.getFirstChild().attachChild(new Sprite(0,90,CAMERA_WIDTH,310,mPanelRegion));
		
		final IMenuItem resumeMenuItem = new ColorMenuItemDecorator(new TextMenuItem(MENU_RESUME, this.mFont, "RESUME"), MENU_ITEM_SELECTED, MENU_ITEM_SELECTED, MENU_ITEM_SELECTED, MENU_ITEM_UNSELECTED, MENU_ITEM_UNSELECTED, MENU_ITEM_UNSELECTED);
		this.mMenuScene.addMenuItem(resumeMenuItem);
		final IMenuItem trainingMenuItem = new ColorMenuItemDecorator(new TextMenuItem(MENU_CHANGE_TRAINING, this.mFont, "CHANGE TRAINING"), MENU_ITEM_SELECTED, MENU_ITEM_SELECTED, MENU_ITEM_SELECTED, MENU_ITEM_UNSELECTED, MENU_ITEM_UNSELECTED, MENU_ITEM_UNSELECTED);
		this.mMenuScene.addMenuItem(trainingMenuItem);
		final IMenuItem statsMenuItem = new ColorMenuItemDecorator(new TextMenuItem(MENU_RESET_STATS, this.mFont, "RESET STATS"), MENU_ITEM_SELECTED, MENU_ITEM_SELECTED, MENU_ITEM_SELECTED, MENU_ITEM_UNSELECTED, MENU_ITEM_UNSELECTED, MENU_ITEM_UNSELECTED);
		this.mMenuScene.addMenuItem(statsMenuItem);
		final IMenuItem quitMenuItem= new ColorMenuItemDecorator(new TextMenuItem(MENU_QUIT, this.mFont, "QUIT"), MENU_ITEM_SELECTED, MENU_ITEM_SELECTED, MENU_ITEM_SELECTED, MENU_ITEM_UNSELECTED, MENU_ITEM_UNSELECTED, MENU_ITEM_UNSELECTED);
		this.mMenuScene.addMenuItem(quitMenuItem);

		// buildAnimations lays out the items added above, so it must come after the last
		// addMenuItem.
		this.mMenuScene.buildAnimations();
		this.mMenuScene.setBackgroundEnabled(false);
		this.mMenuScene.setOnMenuItemClickListener(this);
	}
	
	/**
	 * Shows scene with menu to select which training to do.
	 */
	protected void showTrainingMenu() {
		// Create menu scene
		this.mTrainingMenu = new Scene(2);
		// A new two-layer scene is built on every call, so the thumbnails show the latest
		// counters. Layer 0 holds the full-screen panel and layer 1 the thumbnails.
		this.mTrainingMenu.setBackgroundEnabled(false);
		
		// Create menu background
		
		mTrainingMenu.getChild(0).attachChild(new Sprite(0,0,CAMERA_WIDTH,CAMERA_HEIGHT,mPanelRegion));

		int row = 0;
		int col = 0;
		// Create text thumbnails for each training group
		for (int i=0; i<TrainingSet.mConfig.length; i++) {
			row = i/3;
			col = i%3;
			// Three thumbnails per row: drill 4 sits in row 1, column 1, at (300, 190).
			addTrainingThumbnail(TrainingSet.mConfig[i], 60+240*col, 35+155*row);
		}
		
		mTrainingMenu.setOnAreaTouchListener(this);
		// The flags make the menu modal for updates and touch but not for drawing, so the field
		// still draws underneath while the game does not advance.
		this.setChildScene(mTrainingMenu, false, true, true);
	}
	
	/**
	 * Hides training menu with animation.
	 */
	protected void hideTrainingMenu() {
		// back removes the menu from the game scene. The field is cleared so that the next
		// showTrainingMenu builds a fresh menu.
		this.mTrainingMenu.back();
		mTrainingMenu = null;
	}
	
	/**
	 * Add countdown text
	 * @param pTimeout timer timeout
	 * @param pText text to show in timer
	 * @param pVisible visible or not?
	 * @return TimerHandler created and registered
	 */
	protected TimerHandler addCountdownTextTimer(int pTimeout, final String pText, final boolean pVisible) {
		// Register to show countdown text on each period
		TimerHandler timer = new TimerHandler(pTimeout, new ITimerCallback() {
			public void onTimePassed(final TimerHandler pTimerHandler) {
				// Rotation is reset to 0 before measuring and centring, so the size matches the
				// unrotated text. The text is then turned 270 degrees about its centre at double
				// scale, centred on (400, 240).
				mCountdownText.setText(pText);
				mCountdownText.setScaleCenter(mCountdownText.getWidth()/2, mCountdownText.getHeight()/2);
				mCountdownText.setRotationCenter(mCountdownText.getWidth()/2, mCountdownText.getHeight()/2);
				mCountdownText.setScale(2);
				mCountdownText.setRotation(0);		
				mCountdownText.setPosition(400.0f-mCountdownText.getWidth()/2, 240.0f-mCountdownText.getHeight()/2);
				mCountdownText.setRotation(270);
				mCountdownText.setVisible(pVisible);
			}
		});
		// Registered here and also returned, so the caller can keep the handler and unregister it
		// later.
		registerUpdateHandler(timer);
		return timer;
	}
	
	/**
	 * Start the training mode for the selected training
	 * @param pIndex index of the training to start
	 */
	protected void startTraining(int pIndex) {
		// First drops the previous round's start countdown, unlock timer and move timeout.
		unregisterTimers(false);
		// The last round's restart and result-message timers go too: a change of training can
		// come before they fire, and each round registers new ones.
		if (mRestartTimer!=null)
			unregisterUpdateHandler(mRestartTimer);
		for(int i=5; i<7; i++)
			if (mCountdownTimers[i]!=null)
				unregisterUpdateHandler(mCountdownTimers[i]);

		// Remember which index we are doing
		mCurrentTraining = pIndex;
		
		// Set ball's initial velocity
		mBallBody.setLinearVelocity(TrainingSet.mConfig[pIndex].mBallVelocity);
		mBallBody.setAngularVelocity(0);
		// Positions are divided by 32 to turn pixel coordinates into physics units. The Vector2
		// copy keeps mul from changing the config vector. Velocities are used as stored.
		mBallBody.setTransform(new Vector2(TrainingSet.mConfig[pIndex].mBallPosition).mul(1f / 32), 0);
		
		// Set oponent's initial velocity and position
		for (int i=0; i<3; i++) {
			// Bodies 0 to 2 are the opponent's buttons and 3 to 5 are the player's, matching the
			// sprite colouring in enableMove.
			mButtonBodies[i].setLinearVelocity(TrainingSet.mConfig[pIndex].mOponentVelocity[i]);
			mButtonBodies[i].setAngularVelocity(0);
			mButtonBodies[i].setTransform(new Vector2(TrainingSet.mConfig[pIndex].mOponentPosition[i]).mul(1f / 32), 0);
		}

		// Set player's initial velocity and position
		for (int i=0; i<3; i++) {
			mButtonBodies[i+3].setLinearVelocity(TrainingSet.mConfig[pIndex].mPlayerVelocity[i]);
			mButtonBodies[i+3].setAngularVelocity(0);
			mButtonBodies[i+3].setTransform(new Vector2(TrainingSet.mConfig[pIndex].mPlayerPosition[i]).mul(1f / 32), 0);
		}

		// The player stays locked through the countdown.
		disableMove();

		// Countdown [3][2][1][GO]
		for (int i=0; i<3; i++) 
			mCountdownTimers[i] = addCountdownTextTimer(i, ""+(3-i), true);
		mCountdownTimers[3] = addCountdownTextTimer(3, "GO!", true);
		mCountdownTimers[4] = addCountdownTextTimer(4, "", false);
		
		// Fires together with "GO!": it unlocks the player and starts the move timeout, so a
		// player who never pushes fails after BALL_MOVE_TIMEOUT more seconds.
		mCanMoveTimer = new TimerHandler(CAN_MOVE_TIMEOUT, new ITimerCallback() {
			public void onTimePassed(final TimerHandler pTimerHandler) {
				enableMove();
				registerTimers();
			}
		});
		// Cleared so that the next goal or timeout in this round is counted exactly once.
		mRoundOver = false;
		
		// Register timer
		registerUpdateHandler(mCanMoveTimer);
	}
	
	protected int mCurrentTraining;
	
	protected TimerHandler mRestartTimer;
	protected boolean mRoundOver;
	
	/**
	 * Restart the current training after a timeout.
	 */
	protected void restartTraining() {
		// Register restart training timer
		mRestartTimer = new TimerHandler(RESTART_TIMEOUT, new ITimerCallback() {
			// Reuses mCurrentTraining, so the same drill repeats until the player picks another.
			public void onTimePassed(final TimerHandler pTimerHandler) {
				startTraining(mCurrentTraining);
			}
		});
		registerUpdateHandler(mRestartTimer);
	}
	protected TimerHandler mCanMoveTimer;
	protected boolean mCanMove;
	
	protected void switchPlayers() {
		mCurrentPlayer = 1;
	}
	
	/**
	 * Allow player to move.
	 */
	protected void enableMove() {
		// Full colour on the player's buttons (sprites 3 to 5) shows they can move; disableMove
		// greys them to half brightness.
		mCanMove = true;
		// Player 1 can move
		for (int i=0; i<3; i++)
			mButtonSprites[i+3].setColor(1, 1, 1);
	}
	
	/**
	 * Disable player movement
	 */
	protected void disableMove() {
		mCanMove = false;
		// Player 1 cannot move
		for (int i=0; i<3; i++)
			mButtonSprites[i+3].setColor(0.5f, 0.5f, 0.5f);
	}

	@Override
	protected void selectButton(final int pIndex, final float pX, final float pY) {
		// Selection is ignored while locked, so no push can start during the countdown or after
		// the round's one push.
		if (mCanMove) {
			super.selectButton(pIndex, pX, pY);
		}
	}
	
	@Override
	protected void pushButton(final float pForceFactorX, final float pForceFactorY) {
		// A push only counts when a button was selected.
		if (mSelectedObject != -1) {
			super.pushButton(pForceFactorX, pForceFactorY);
			// Locks the player after one push and restarts the move timeout from now. Only the
			// timeout and tick timers are replaced; the start timers are left alone.
			disableMove();
			unregisterTimers(true);
			registerTimers();
		}		
	}
	
	/**
	 * Register current player's timers
	 */
	protected void registerTimers() {
		// Register timeout timer
		mPlayerTimeout = new TimerHandler(BALL_MOVE_TIMEOUT, new ITimerCallback() {
			// When the timeout fires, it plays the timeout sound unless muted and ends the round
			// as a failure.
			public void onTimePassed(final TimerHandler pTimerHandler) {
				if (!mMute)
					mTimeoutSound.play();
				timeUp();
			}
		});
		registerUpdateHandler(mPlayerTimeout);

		// Register count down timer to start counting ticking sound
		mCountDownTimeout = new TimerHandler(COUNTDOWN_TIMEOUT, new ITimerCallback() {
			// A second timer starts the ticking sound after COUNTDOWN_TIMEOUT seconds.
			public void onTimePassed(final TimerHandler pTimerHandler) {
				if (!mMute)
					mCountDownSound.play();
			}
		});
		registerUpdateHandler(mCountDownTimeout);		
	}
	
	/**
	 * With countdownOnly true it removes just the move-timeout and tick timers. With false it also
	 * removes the unlock timer and countdown slots 0 to 4, leaving result slots 5 and 6 to
	 * startTraining.
	 */
	protected void unregisterTimers(boolean countdownOnly) {
		if (mPlayerTimeout!=null)
			unregisterUpdateHandler(mPlayerTimeout);
		if (mCountDownTimeout!=null)
			unregisterUpdateHandler(mCountDownTimeout);
		
		if (!countdownOnly) {
			// Unregister timers
			if (mCanMoveTimer!=null)
				unregisterUpdateHandler(mCanMoveTimer);
			for(int i=0; i<5; i++) 
				if (mCountdownTimers[i]!=null)
					unregisterUpdateHandler(mCountdownTimers[i]);
		}

		// Make sure count down sound isn't increasing its volume endlessly.
		if (!mMute)
			mCountDownSound.stop();		
	}
	
	protected void scoreGoal(int player) {
		// Timers are cleared before the guard, so even a second goal in a finished round stops the
		// timeout. A goal by PLAYER counts as success and any other as failure.
		unregisterTimers(false);
		if (!mRoundOver) {
			mRoundOver = true;
			if (player==PLAYER)
				trainingSuccess();
			else
				trainingFailure();
		}
	}
	
	protected void timeUp() {
		// The round end is posted to the update thread. The same mRoundOver guard as in scoreGoal
		// makes sure a goal and a timeout in one round are counted once.
		mActivity.runOnUpdateThread(new Runnable() {
			public void run() {
				TrainingScene.this.unregisterTimers(false);
				if (!mRoundOver) {
					mRoundOver = true;
					trainingFailure();
				}
			}
		});
	}
	
	protected void resetCounter(String pName) {
		// Sets the counter to 0 and commits at once.
		mSettings.edit().putInt(pName, 0).commit();
	}

	protected void trainingSuccess() {
		if (!mMute)
			if (mGoalSound != null)
				mGoalSound.play();

		String message = "";
		// nextInt(3) returns 0, 1 or 2, so one of the three messages is always chosen.
		switch (mRandom.nextInt(3)) {
			case 0:
				message = "NICE!";
				break;
			case 1: 
				message = "GOAL!";
				break;
			case 2:
				message = "SCORE!";
				break;
		}
		// The message shows at once and hides after one second; the drill restarts RESTART_TIMEOUT
		// seconds after the result.
		mCountdownTimers[5] = addCountdownTextTimer(0, message, true);
		mCountdownTimers[6] = addCountdownTextTimer(1, "", false);
		incCounter(TrainingSet.mConfig[mCurrentTraining].mName+" Success");
		
		restartTraining();
	}
	
	protected void trainingFailure() {
		if (!mMute)
			if (mFailSound != null)
				mFailSound.play();

		// A failure always shows "retry", with the same timing as a success.
		mCountdownTimers[5] = addCountdownTextTimer(0, "retry", true);
		mCountdownTimers[6] = addCountdownTextTimer(1, "", false);
		incCounter(TrainingSet.mConfig[mCurrentTraining].mName+" Failure");
		
		restartTraining();		
	}
}
