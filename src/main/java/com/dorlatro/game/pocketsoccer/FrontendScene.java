/*
 * Runs the game's front end. It loads the menu textures, font, sounds and music, builds each menu
 * as its own layered scene described by a MenuProps, and swaps them in as the child scene of this
 * one. Touches reach onSceneTouchEvent or onAreaTouched, which hit-test fixed screen rectangles,
 * turn swipes into page slides and taps into button indices, and respond by changing menus or
 * opening popups. Choices and counters are kept in the shared preferences, where startGame leaves
 * them for gameplay. A tournament bracket lives in mTournamentCountries and advances in
 * onMatchEnded, while Scoreloop controllers sync counters, submit the player rating and fill the
 * leaderboard.
 */
package com.dorlatro.game.pocketsoccer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Toast;

import com.badlogic.gdx.math.Vector2;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.controller.ScoreController;
import com.scoreloop.client.android.core.controller.ScoresController;
import com.scoreloop.client.android.core.controller.UserController;
import com.scoreloop.client.android.core.controller.UsersController;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.ColorModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.RotationModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Line;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.Scene.IOnAreaTouchListener;
import org.anddev.andengine.entity.scene.Scene.IOnSceneTouchListener;
import org.anddev.andengine.entity.scene.Scene.ITouchArea;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.Debug;
import org.anddev.andengine.util.modifier.ease.EaseCubicOut;

/**
 * Registered as the scene touch listener of the paged menus and as the area touch listener of the
 * country and tournament lists. The two callbacks tell menus apart in different ways:
 * onSceneTouchEvent checks getChildScene(), and onAreaTouched checks mTournamentCountrySelect.
 */
public class FrontendScene extends GameScene implements IOnSceneTouchListener, IOnAreaTouchListener {

    /**
     * Created on the first rating submission and reused afterwards, so its observer (the
     * "submitted" toast) is fixed when it is created.
     */
    private ScoreController mScoreController;
    /**
     * Replaced with a new controller each time the leaderboard opens; the leaderboard page buttons
     * and the reply handler read whichever controller is current.
     */
    private ScoresController mScoresController;
    /**
     * Holds the controller that loads the user context; its response handler replaces it with a
     * second controller that does the submit.
     */
    private UserController mUserController;
    private UsersController mUsersController;
    private User mWorldClassUser;
    private int mWorldClassCountryIndex;
    
    private TextureRegion mBackground;
    private TextureRegion mPanelRegion;
    private TextureRegion mUnderlayLightRegion;
    private TextureRegion mUnderlayDarkRegion;
    private TextureRegion mLogoRegion;
    /**
     * Two sprites share the bottom-left spot and exactly one is visible, matching the "Mute"
     * preference; the mute toggle in onSceneTouchEvent swaps them.
     */
    private Sprite mMuteOn;
    private Sprite mMuteOff;
    
    private TextureRegion mMenu1Player;
    private TextureRegion mMenu2Player;
    private TextureRegion mMenuTraining;
    private TextureRegion mMenuWorldClass;
    private TextureRegion mMenuTournament;
    private TextureRegion mMenuOptions;
    private TextureRegion mMenuFields;
    private TextureRegion mMenuBalls;
    private TextureRegion mMenuCrowd;
    
    private TextureRegion mMuteOnRegion;
    private TextureRegion mMuteOffRegion;
    private TextureRegion mStatsRegion;
    private TextureRegion mHelpRegion;
    private TextureRegion mLeaderboardRegion;
    
    private TextureRegion mDiffEasy;
    private TextureRegion mDiffMedium;
    private TextureRegion mDiffHard;
    
    private TextureRegion mMarkerRegion;
    
    private TextureRegion mQuitRegion;
    private TextureRegion mBackRegion;
    
    private TextureRegion mScoreloopRegion;
    private TextureRegion mProgressRegion;
    private TextureRegion mPlayerRatingRegion;
    private TextureRegion mTextButtonRegion;
    /**
     * Also registered as a touch area of the tournament menu; onAreaTouched recognises it by
     * identity.
     */
    private Sprite mRandomTextButton;
    
    /**
     * One flag region per entry of CountrySet.mName, in the same order; every country index used
     * in this class indexes this array.
     */
    private TextureRegion[] mCountryRegion;
    /**
     * The back and quit sprites share the top-right corner. showMenu shows quit only on the main
     * menu and back everywhere else, and the one touch test at x > 750, y < 50 serves both.
     */
    private Sprite mBackButton;
    private Sprite mQuitButton;
    
    private TextureRegion mHeader1Region;
    private TextureRegion mHeader2Region;
    private TextureRegion mStatsHeaderRegion;
    private TextureRegion mLeaderboardHeaderRegion;
    
    /**
     * The menu whose scene is the current child, assigned only in showMenu. replaceMenu animates
     * its buttons out, and popups and the leaderboard attach to its scene.
     */
    private MenuProps mCurrentMenu;
    private MenuProps mMainMenu;
    private MenuProps mDiffMenu;
    private MenuProps mFieldMenu;
    private MenuProps mBallMenu;
    private MenuProps mCrowdMenu;
    private MenuProps mCountryMenu; 
    private MenuProps mTournamentMenu;
    
    private TextureRegion mFieldLockedRegion;
    private TextureRegion[] mFieldIconRegions;
    private TextureRegion mBallLockedRegion;
    private TextureRegion[] mBallIconRegions;
    private TextureRegion mCrowdLockedRegion;
    private TextureRegion[] mCrowdIconRegions;
    
    private Texture mCountryTexture;
    private Texture mBallIconTexture;
    private Texture mFieldIconTexture;
    private Texture mCrowdIconTexture;
    
    /**
     * Index 0 is the one-player header and index 1 the two-player header; prepareCountryMenu shows
     * one and hides the other.
     */
    private Sprite[] mCountryHeader;
    /**
     * Indexed [side][country], where side 0 is the left column and side 1 the right. The
     * right-column icons and names are also attached to the tournament menu, so both menus move
     * the same sprites and share their scroll position.
     */
    private Sprite[][] mCountryIcon;
    private Text[][] mCountryName;
    /**
     * Two rectangles covering the left and right halves of the screen below y = 50. The array
     * index is the side number used with mCountryIcon and mSelectedCountry, and the right
     * rectangle is also registered on the tournament menu.
     */
    private ITouchArea[] mTouchArea; 
    /**
     * Shows how many of the NUM_TOURNAMENT_PLAYERS entrants have been picked so far.
     */
    private ChangeableText mRemainingCountriesText;
    
    /* Texture assets for the frontend. */
    private Texture mTexture;
    private Texture mMenuTexture;
    
    /**
     * The whole layout uses fixed coordinates on an 800 by 480 camera, and the literal offsets in
     * this class, such as 750, 640 or 400, assume these values.
     */
    private static final int CAMERA_WIDTH = 800;
    private static final int CAMERA_HEIGHT = 480;
    
    /* Layer identifiers. */
    private static final int LAYER_PANEL = 0;
    /**
     * Indices passed to getChild(). Scene(2) menus use only the panel and menu layers; Scene(3)
     * scenes such as the country menu, popups, bracket and leaderboard also use the header layer,
     * which sits above the menu layer.
     */
    private static final int LAYER_MENU = 1;
    private static final int LAYER_HEADER = 2;
    
    /* Menu ordering. */
    private static final int MENU_1PLAYER = 0;
    /**
     * Each value is an index into mMainMenu.mButtons and equals page * BUTTONS_PER_PAGE + column,
     * as returned by getSelectedButton. For example, MENU_OPTIONS is page 1, column 2: 1 * 3 + 2 =
     * 5.
     */
    private static final int MENU_2PLAYER = 1;
    private static final int MENU_TRAINING = 2;
    private static final int MENU_WORLD_CLASS = 3;
    private static final int MENU_TOURNAMENT = 4;
    private static final int MENU_OPTIONS = 5;
    private static final int MENU_FIELDS = 6;
    private static final int MENU_BALLS = 7;
    private static final int MENU_CROWDS = 8;
    
    private static final int BUTTON_WIDTH = 180; /* Width and height of menu buttons */
    /**
     * Height of the tap band. Buttons are hit-tested from BUTTON_TOP to BUTTON_BOTTOM whatever
     * height their images have.
     */
    private static final int BUTTON_HEIGHT = 220;

    /* Sound effect and music objects. */
    private Sound mButtonSound, mScrollSound, mSelectSound, mUnlockSound;
    private Music mMusic;

    /**
     * A single 32-pixel white font shared by every text in this class; each text takes its colour
     * from setColor.
     */
    private Font mFont;
    private Texture mFontTexture;
    
	/* The distance between button page markers. */
    private static final int PAGE_MARKER_DENSITY = 30;
    
    /* The Y coordinate of the page markers. */
	private static final int PAGE_MARKER_TOP = 100;
	
	/* The Y coordinate of the buttons. */
	private static final int BUTTON_TOP = (PAGE_MARKER_TOP+50);
	
	/**
	 * The tap band therefore runs from BUTTON_TOP = 100 + 50 = 150 down to 150 + 220 = 370.
	 */
	private static final int BUTTON_BOTTOM = (BUTTON_TOP+BUTTON_HEIGHT);
	
	private static final int BUTTONS_PER_PAGE = 3;
	
	private static final int MAIN_MENU_PAGES = 3;
	
	/**
	 * Nine main-menu buttons, three pages of three; the MENU_ constants run from 0 to 8 to match.
	 */
	private static final int MAIN_MENU_BUTTONS = BUTTONS_PER_PAGE*MAIN_MENU_PAGES;
			
	/* The X coordinates of the buttons. */
	private static final int BUTTON1_X = 180;
	/**
	 * Each column's hit range is its centre ± 90. Column 1 spans 90 to 270, column 2 (centre 800 *
	 * 2 / 4 = 400) spans 310 to 490, and column 3 spans 530 to 710; a tap in the 40-pixel gaps
	 * selects nothing.
	 */
	private static final int BUTTON1_LEFT = (BUTTON1_X-BUTTON_WIDTH/2);
	private static final int BUTTON1_RIGHT = (BUTTON1_X+BUTTON_WIDTH/2);
	
	private static final int BUTTON2_X = ((CAMERA_WIDTH*2)/4);
	private static final int BUTTON2_LEFT = (BUTTON2_X-BUTTON_WIDTH/2);
	private static final int BUTTON2_RIGHT = (BUTTON2_X+BUTTON_WIDTH/2);
	
	private static final int BUTTON3_X = 620;
	private static final int BUTTON3_LEFT = (BUTTON3_X-BUTTON_WIDTH/2);
	private static final int BUTTON3_RIGHT = (BUTTON3_X+BUTTON_WIDTH/2);

	/* Touch thresholds */
	private static final int SCROLL_THRESSHOLD = 15;
	/**
	 * FLING is the horizontal drag, in pixels from the press point, that flips a menu page. CLICK
	 * is the box half-size within which a release counts as a tap. SCROLL is the drag length below
	 * which a release on a country list counts as a tap.
	 */
	private static final int FLING_THRESSHOLD = 80; 
	private static final int CLICK_THRESSHOLD = 20;
	
	/**
	 * Written to the "NumPlayers" preference by startGame. prepareCountryMenu sets it to 1 or 2,
	 * and the tournament paths set it to 1.
	 */
	private int mNumPlayers;
	/**
	 * The chosen country for each side, -1 until that side taps one. startGame saves index 0
	 * (left) as Button1FileName and index 1 (right) as Button2FileName.
	 */
	private int[] mSelectedCountry = new int[2];
	private SharedPreferences mSettings;
	
	/**
	 * True from a press until the release, a cancel or an outside event; handleTouchEvent flips
	 * pages only while it is set.
	 */
	private boolean mButtonDown = false;
	private final Vector2 mClickPoint = new Vector2();
	/**
	 * Separate press and last-move points for each side, so the two country columns keep
	 * independent drag state.
	 */
	private final Vector2[] mClickPoints = { new Vector2(), new Vector2() };
	private final Vector2[] mMovePoints = { new Vector2(), new Vector2() };
	
	/**
	 * Set by registerAnimation and cleared by its timer. While it is true, handleTouchEvent
	 * ignores every event, so a menu cannot be flipped or tapped during an animation.
	 */
	private boolean mAnimating = false;
	
	/**
	 * Non-null while a help, credits, statistics or unlock popup is shown; handleBackButton closes
	 * it before anything else.
	 */
	private Scene mPopupScene = null;

	/**
	 * The bracket, one row per round. Row 0 holds the 16 entrants and row r holds the 16 >> r
	 * survivors (8, 4, 2, 1), so row 4, slot 0 is the champion. Slot 0 of each row is the player's
	 * country while the player is still in.
	 */
	private int[][] mTournamentCountries = new int[5][16];
	
	private int mNumTournamentCountries;
	
	/**
	 * True while the player picks entrants; it switches onAreaTouched from the two-column country
	 * handling to tournament picking.
	 */
	private boolean mTournamentCountrySelect = false;
	
	/**
	 * One flag per country, sized like CountrySet.mName; scrollBy draws flagged countries at 40%
	 * brightness.
	 */
	private boolean[] mCountrySelected = new boolean[CountrySet.mName.length];
	
	/**
	 * Set when a tournament match starts and cleared in updateTournamentStatus. onMatchEnded uses
	 * it to advance the bracket instead of calling onGameModeFinish directly.
	 */
	private boolean mTournamentGameplay = false;
	/**
	 * True once the bracket has a champion. The button then reads "Back" and pressing it starts no
	 * match.
	 */
	private boolean mTournamentOver = false;
	/**
	 * True while a bracket can be resumed, either loaded from preferences or saved from the quit
	 * dialog. The main menu's tournament button then reopens the bracket instead of the picker.
	 */
	private boolean mContinueTournament = false;

	/**
	 * Index of the round being played. updateTournamentStatus raises it after each match and,
	 * after a loss, moves it past TOURNAMENT_PHASE_END.
	 */
	private int mTournamentPhase;
	
	private Scene mTournamentScene;
	
	/**
	 * Row 4 of mTournamentCountries has 16 >> 4 = 1 slot, which holds the winner.
	 */
	private static final int TOURNAMENT_PHASE_END = 4;
	private static final int NUM_TOURNAMENT_PLAYERS = 16;
	
	/**
	 * Spinning indicator shown while a leaderboard range loads; the page-button handler also reads
	 * its visibility and refuses a second load while it is shown.
	 */
	private Sprite mLeaderboardProgress;
	
	/**
	 * The number of rows shown at once, which is also the range length requested from the scores
	 * controller.
	 */
	private static final int LEADERBOARD_SIZE = 8;
	private Scene mLeaderboardScene;
	private ChangeableText[] mLeaderboardRanks;
	private ChangeableText[] mLeaderboardPlayers;
	private ChangeableText[] mLeaderboardRatings;
	private Sprite mLeaderboardPlayerMarker;
	private Sprite mLeaderboardPrevPageButton;
	private Sprite mLeaderboardNextPageButton;

	/**
	 * Set by a zero-delay timer on the first update after onLoadScene; until then onKeyDown and
	 * onSceneTouchEvent swallow every event.
	 */
	private boolean mFinishedLoading;

	/**
	 * The rating as last computed; updatePlayerRating submits only when getPlayerRating differs
	 * from it.
	 */
	private int mPlayerRating;
	
	private Sprite[] mWorldClassCountryIcons;
	private ChangeableText[] mWorldClassCountryNames;
	private ChangeableText[] mWorldClassRanks;
	private Scene mWorldClassScene;
	/**
	 * True from showLeaderboard until hideLeaderboard; handleBackButton checks it right after
	 * popups.
	 */
	private boolean mLeaderboardVisible = false;
	private Sprite mWorldClassOwnCountry;
	
	private MainActivity mMainActivity;
	private Random mRandom = new Random();
	
	/* Rating defines */
	private static final int RATING_PER_PLAYED = 1;
	/**
	 * Each finished single-player game adds RATING_PER_PLAYED plus its win or loss value, and a
	 * draw gets only the played bonus. A hard win nets 1 + 5 = +6, an easy loss nets 1 - 7 = -6,
	 * and each retreat subtracts one more.
	 */
	private static final int RATING_PER_WIN_EASY = 1;
	private static final int RATING_PER_WIN_MEDIUM = 3;
	private static final int RATING_PER_WIN_HARD = 5;
	private static final int RATING_PER_LOSE_EASY = -7;
	private static final int RATING_PER_LOSE_MEDIUM = -5;
	private static final int RATING_PER_LOSE_HARD = -3;
	private static final int RATING_PER_RETREAT = -1;
	
	/**
	 * The cast requires the activity to be a MainActivity, whose startGameplay, startTraining and
	 * showAds this class calls.
	 */
	public FrontendScene(BaseGameActivity pActivity) {
		super(1, pActivity);
		mMainActivity = (MainActivity)pActivity;
	}
	
	/**
	 * Each texture is created, regions are cut out of it at fixed pixel offsets, and then it is
	 * loaded into the texture manager, so regions placed in one texture must not overlap. Sound
	 * and music loading errors are logged and loading continues.
	 */
	@Override
	public void onLoadResources() {		
		mSettings = Config.getPreferences(mActivity);
				
		// Create a texture for the font. 
		this.mFontTexture = new Texture(512, 256, TextureOptions.BILINEAR);
		
		// Set the path to the font asset for the font factory and create the font form the asset. 
		FontFactory.setAssetBasePath("font/");
		// A 32-pixel antialiased font in white, so that setColor on each text gives its final
		// colour.
		this.mFont = FontFactory.createFromAsset(this.mFontTexture, mActivity, "Droid.ttf", 32, true, 0xFFFFFFFF);
		
		// Load the font texture and font into the engine. 
		this.mEngine.getTextureManager().loadTexture(this.mFontTexture);
		this.mEngine.getFontManager().loadFont(this.mFont);
		
		/* Create a texture for the menu background. */
		this.mTexture = new Texture(1024, 1024, TextureOptions.BILINEAR);
		
		TextureRegionFactory.setAssetBasePath("images/");
		// The full-screen background takes the top of this 1024 texture; the smaller images start
		// at y = 500 below it.
		this.mBackground = TextureRegionFactory.createFromAsset(this.mTexture, mActivity, "frontend_bg.jpg", 0, 0);		
		this.mPanelRegion = TextureRegionFactory.createFromAsset(this.mTexture, mActivity, "panel.png", 1, 500);
		mUnderlayLightRegion = TextureRegionFactory.createFromAsset(this.mTexture, mActivity, "underlay_light.png", 1, 512);
		mUnderlayDarkRegion = TextureRegionFactory.createFromAsset(this.mTexture, mActivity, "underlay_dark.png", 1, 524);
		this.mLogoRegion = TextureRegionFactory.createFromAsset(this.mTexture, mActivity, "pocketsoccer.png", 20, 500);
		this.mMarkerRegion = TextureRegionFactory.createFromAsset(this.mTexture, mActivity, "marker.png", 800, 500);

		/* Load the menu background texture into the engine. */
		this.mEngine.getTextureManager().loadTexture(this.mTexture);
		
		/* Create a texture for the menu items. */
		this.mMenuTexture = new Texture(1024, 1024, TextureOptions.BILINEAR);

		TextureRegionFactory.setAssetBasePath("images/");
		// Menu button images sit 200 pixels apart in rows 250 apart; the icons and small controls
		// follow from y = 500.
		this.mMenu1Player = TextureRegionFactory.createFromAsset(this.mMenuTexture, mActivity, "menu_1player.png", 0, 0);
		this.mMenu2Player = TextureRegionFactory.createFromAsset(this.mMenuTexture, mActivity, "menu_2player.png", (200), 0);
		this.mMenuTraining = TextureRegionFactory.createFromAsset(this.mMenuTexture, mActivity, "menu_training.png", (400), 0);
		this.mMenuFields = TextureRegionFactory.createFromAsset(this.mMenuTexture, mActivity, "menu_fields.png", (600), 0);
		this.mMenuBalls = TextureRegionFactory.createFromAsset(this.mMenuTexture, mActivity, "menu_balls.png", (800), 0);
		this.mMenuCrowd = TextureRegionFactory.createFromAsset(this.mMenuTexture, mActivity, "menu_crowd.png", 0, 250);
		this.mDiffEasy = TextureRegionFactory.createFromAsset(this.mMenuTexture, mActivity, "diff_easy.png", 200, 250);
		this.mDiffMedium = TextureRegionFactory.createFromAsset(this.mMenuTexture, mActivity, "diff_medium.png", 400, 250);
		this.mDiffHard = TextureRegionFactory.createFromAsset(this.mMenuTexture, mActivity, "diff_hard.png", 600, 250);		
		this.mFieldLockedRegion = TextureRegionFactory.createFromAsset(this.mMenuTexture, mActivity, "field_locked.png", 800, 250);
		this.mBallLockedRegion = TextureRegionFactory.createFromAsset(this.mMenuTexture, mActivity, "ball_locked.png", 0, 500);
		this.mCrowdLockedRegion = TextureRegionFactory.createFromAsset(this.mMenuTexture, mActivity, "crowd_locked.png", 200, 500);
		this.mMuteOnRegion = TextureRegionFactory.createFromAsset(this.mMenuTexture, mActivity, "mute_on.png", 400, 500);
		this.mMuteOffRegion = TextureRegionFactory.createFromAsset(this.mMenuTexture, mActivity, "mute_off.png", 480, 500);
		this.mStatsRegion = TextureRegionFactory.createFromAsset(this.mMenuTexture, mActivity, "statistics.png", 560, 500);
		this.mHelpRegion = TextureRegionFactory.createFromAsset(this.mMenuTexture, mActivity, "help.png", 640, 500);
		this.mLeaderboardRegion = TextureRegionFactory.createFromAsset(this.mMenuTexture, mActivity, "leaderboard.png", 720, 500);
		this.mPageLeftRegion = TextureRegionFactory.createFromAsset(this.mMenuTexture, mActivity, "page_left.png", 800, 500);
		this.mPageRightRegion = TextureRegionFactory.createFromAsset(this.mMenuTexture, mActivity, "page_right.png", 880, 500);
		this.mQuitRegion = TextureRegionFactory.createFromAsset(this.mMenuTexture, mActivity, "quit.png", (400), 600);
		this.mBackRegion = TextureRegionFactory.createFromAsset(this.mMenuTexture, mActivity, "back.png", 400, 660);
		this.mScoreloopRegion = TextureRegionFactory.createFromAsset(this.mMenuTexture, mActivity, "scoreloop.png", (460), 600);
    	this.mProgressRegion = TextureRegionFactory.createFromAsset(this.mMenuTexture, mActivity, "progress.png", 460, 660);
		this.mPlayerRatingRegion = TextureRegionFactory.createFromAsset(this.mMenuTexture, mActivity, "player_rating.png", (400), 720);
		this.mTextButtonRegion = TextureRegionFactory.createFromAsset(this.mMenuTexture, mActivity, "text_button.png", (520), 600);
		this.mHeader1Region = TextureRegionFactory.createFromAsset(this.mMenuTexture, mActivity, "header1.png", 0, 750);
		this.mHeader2Region = TextureRegionFactory.createFromAsset(this.mMenuTexture, mActivity, "header2.png", 0, 800);
		this.mStatsHeaderRegion = TextureRegionFactory.createFromAsset(this.mMenuTexture, mActivity, "stats_header.png", 0, 850);
		this.mLeaderboardHeaderRegion = TextureRegionFactory.createFromAsset(this.mMenuTexture, mActivity, "leaderboard_header.png", 0, 900);
		
		this.mEngine.getTextureManager().loadTexture(this.mMenuTexture);
		
		/* Create a texture for the fields and balls preview. */
		this.mFieldIconTexture = new Texture(1024, 512, TextureOptions.BILINEAR);

		TextureRegionFactory.setAssetBasePath("images/");

		// One preview per unlock criterion, five per row at a 200-pixel pitch with rows 250 apart,
		// offset by one pixel. Item 7 lands at ((7 % 5) * 200 + 1, (7 / 5) * 250 + 1) = (401,
		// 251). Balls and crowds use the same layout.
		this.mFieldIconRegions = new TextureRegion[FieldSet.mUnlockCriteria.length];
		
		for(int i=0; i<FieldSet.mUnlockCriteria.length; i++)
			this.mFieldIconRegions[i] = TextureRegionFactory.createFromAsset(this.mFieldIconTexture, mActivity, FieldSet.mIcon[i], (i%5)*200+1, (i/5)*250+1);
		
		this.mEngine.getTextureManager().loadTexture(this.mFieldIconTexture);
		
		this.mBallIconTexture = new Texture(1024, 512, TextureOptions.BILINEAR);

		TextureRegionFactory.setAssetBasePath("images/");
		
		this.mBallIconRegions = new TextureRegion[BallSet.mUnlockCriteria.length];
				
		for(int i=0; i<BallSet.mUnlockCriteria.length; i++)
			this.mBallIconRegions[i] = TextureRegionFactory.createFromAsset(this.mBallIconTexture, mActivity, BallSet.mIcon[i], (i%5)*200+1, (i/5)*250+1);
		
		this.mEngine.getTextureManager().loadTexture(this.mBallIconTexture);

		this.mCrowdIconTexture = new Texture(1024, 512, TextureOptions.BILINEAR);

		TextureRegionFactory.setAssetBasePath("images/");
		
		this.mCrowdIconRegions = new TextureRegion[CrowdSet.mUnlockCriteria.length];
		
		for(int i=0; i<CrowdSet.mUnlockCriteria.length; i++)
			this.mCrowdIconRegions[i] = TextureRegionFactory.createFromAsset(this.mCrowdIconTexture, mActivity, CrowdSet.mIcon[i], (i%5)*200+1, (i/5)*250+1);
		
		// Three main-menu button images share the crowd texture at (600, 0), (800, 0) and (0,
		// 250), so the crowd previews must not reach those spots.
		this.mMenuWorldClass = TextureRegionFactory.createFromAsset(this.mCrowdIconTexture, mActivity, "menu_world_class.png", (600), 0);
		this.mMenuTournament = TextureRegionFactory.createFromAsset(this.mCrowdIconTexture, mActivity, "menu_tournament.png", (800), 0);
		this.mMenuOptions = TextureRegionFactory.createFromAsset(this.mCrowdIconTexture, mActivity, "menu_options.png", 0, 250);

		this.mEngine.getTextureManager().loadTexture(this.mCrowdIconTexture);
		
		/* Create a texture for the country icons. */
		this.mCountryTexture = new Texture(1024, 512, TextureOptions.BILINEAR);

		TextureRegionFactory.setAssetBasePath("images/");

		// Flags sit at a 70-pixel pitch, fourteen per row; country 15 lands at (71, 71).
		this.mCountryRegion = new TextureRegion[CountrySet.mName.length];
		
		for(int i=0; i<CountrySet.mName.length; i++)
			this.mCountryRegion[i] = TextureRegionFactory.createFromAsset(this.mCountryTexture, mActivity, CountrySet.mFileName[i], (i%14)*70+1, (i/14)*70+1);
		
		this.mEngine.getTextureManager().loadTexture(this.mCountryTexture);
		
		/* Load the sound effects. */
		SoundFactory.setAssetBasePath("sounds/");
		// An error in any of the four effects is logged, and loading continues with the music.
		try {
			this.mButtonSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this.mActivity, "button.wav");
			this.mScrollSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this.mActivity, "scroll.wav");
			this.mSelectSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this.mActivity, "select.wav");
			this.mUnlockSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this.mActivity, "unlock.wav");
		} catch (IOException e) {
			Debug.e("Error", e);
		}
		
		MusicFactory.setAssetBasePath("music/");
		try {
			// Looping menu music, started by the load timer in onLoadScene and again in
			// onMatchEnded.
			this.mMusic = MusicFactory.createMusicFromAsset(this.mEngine.getMusicManager(), mActivity, "menu.mp3");
			this.mMusic.setLooping(true);
		} catch (final IOException e) {
			Debug.e("Error", e);
		}
	}

	/**
	 * Caches the rating, starts the counter sync and restores a saved bracket before building
	 * anything. The country menu must be built before the tournament menu, which reuses its touch
	 * area and right-column sprites. The main menu is shown first, and its timer marks loading as
	 * finished and then starts music and ads.
	 */
	@Override
	public void onLoadScene() {
		this.mPlayerRating = getPlayerRating();
		
		updateStatistics();

		loadTournament();
		
		/* Set a background. */
		setBackground(new SpriteBackground(new Sprite(0, 0, mBackground)));	
		// The mute, help, leaderboard and statistics icons sit along the bottom at x = 0, 80, 640
		// and 720, with quit and back at the top right and the Scoreloop icon at the top left.
		// onSceneTouchEvent hit-tests these same spots on ACTION_DOWN.
		this.mMuteOn = new Sprite(0, 400, this.mMuteOnRegion);
		this.mMuteOff = new Sprite(0, 400, this.mMuteOffRegion);
		getFirstChild().attachChild(this.mMuteOn);
		getFirstChild().attachChild(this.mMuteOff);
		// The saved mute state is applied to both master volumes here, before any sound or music
		// plays.
		if(mSettings.getBoolean("Mute", false)) {
			mEngine.getSoundManager().setMasterVolume(0.0f);
			mEngine.getMusicManager().setMasterVolume(0.0f);
			this.mMuteOff.setVisible(false);
		} else {
			mEngine.getSoundManager().setMasterVolume(1.0f);
			mEngine.getMusicManager().setMasterVolume(1.0f);
			this.mMuteOn.setVisible(false);
		}
		getFirstChild().attachChild(new Sprite(CAMERA_WIDTH-80, 400, this.mStatsRegion));
		getFirstChild().attachChild(new Sprite(80, 400, this.mHelpRegion));
		getFirstChild().attachChild(new Sprite(CAMERA_WIDTH-160, 400, this.mLeaderboardRegion));
		getFirstChild().attachChild(new Sprite(0, 0, this.mScoreloopRegion));
		mQuitButton = new Sprite(CAMERA_WIDTH-50, 0, this.mQuitRegion);
		mBackButton = new Sprite(CAMERA_WIDTH-50, 0, this.mBackRegion);
		getFirstChild().attachChild(mQuitButton);
		getFirstChild().attachChild(mBackButton);
		
		createMainMenu();
		createDiffMenu();
		createCountryMenu();
		createTournamentMenu();
		createFieldMenu();
		createBallMenu();
		createCrowdMenu();
		createLeaderboard();
		
		showMenu(mMainMenu);
		
		// A zero-second TimerHandler on the main menu scene fires on that scene's first update, so
		// the music, the ads and the touch gate wait until the front end is being updated.
		this.mMainMenu.mScene.registerUpdateHandler(new TimerHandler(0, new ITimerCallback() {
            @Override
            public void onTimePassed(final TimerHandler pTimerHandler) {
                mFinishedLoading = true;
                if (mMusic != null) {
            		mMusic.play();
                }
                mMainActivity.showAds();
            }
		}));
		
		/* Attach scene to engine */
		mEngine.setScene(this);
	}
	
	/**
	 * Computes the rating from the local single-player counters, starting at 1000; losses per
	 * difficulty are derived as played - won - drawn. With 10 easy games, 6 won and 1 drawn (3
	 * lost), the rating is 1000 + 10 + 6 - 21 = 995. The result is clamped to at least 1.
	 */
	private int getPlayerRating() {
		int numEasyPlayed = mSettings.getInt("EasyGamesPlayed", 0);
		int numEasyWon = mSettings.getInt("EasyGamesWon", 0);
		int numEasyDraw = mSettings.getInt("EasyGamesDraw", 0);
		int numEasyLost = numEasyPlayed-numEasyWon-numEasyDraw;
		int numMediumPlayed = mSettings.getInt("MediumGamesPlayed", 0);
		int numMediumWon = mSettings.getInt("MediumGamesWon", 0);
		int numMediumDraw = mSettings.getInt("MediumGamesDraw", 0);
		int numMediumLost = numMediumPlayed-numMediumWon-numMediumDraw;
		int numHardPlayed = mSettings.getInt("HardGamesPlayed", 0);
		int numHardWon = mSettings.getInt("HardGamesWon", 0);
		int numHardDraw = mSettings.getInt("HardGamesDraw", 0);
		int numHardLost = numHardPlayed-numHardWon-numHardDraw;
		int numRetreats = mSettings.getInt("SinglePlayerRetreats", 0);
		int rating = 1000;
		
		rating += RATING_PER_PLAYED*(numEasyPlayed+numMediumPlayed+numHardPlayed);
		rating += RATING_PER_WIN_EASY*numEasyWon+RATING_PER_LOSE_EASY*numEasyLost;
		rating += RATING_PER_WIN_MEDIUM*numMediumWon+RATING_PER_LOSE_MEDIUM*numMediumLost;
		rating += RATING_PER_WIN_HARD*numHardWon+RATING_PER_LOSE_HARD*numHardLost;
		rating += RATING_PER_RETREAT*numRetreats;
		if(rating < 1)
			rating = 1;
		return rating;
	}
	
	private void updatePlayerRating() {
		// Submits only when the rating has changed since it was last cached; updateStatistics also
		// refreshes this cache from the merged counters.
		if(getPlayerRating() != this.mPlayerRating) {
			this.mPlayerRating = getPlayerRating();
			// The Scoreloop request is made from the UI thread.
			this.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The rating is read again when the runnable runs, so it reflects the counters
					// at that moment.
					Score score = new Score((double)getPlayerRating(), null);
					// The controller is made once; a failed submission is ignored.
					if(mScoreController == null) {
						mScoreController = new ScoreController(new RequestControllerObserver() {
							@Override
							public void requestControllerDidReceiveResponse(RequestController arg0) {
								popupText("Player rating submitted");
							}

							@Override
							public void requestControllerDidFail(RequestController arg0, Exception arg1) {
							}
							
						});
					}
					mScoreController.submitScore(score);
				}
			});
		}
	}
	
	/**
	 * Merges one counter with the copy in the Scoreloop user context by taking the larger value
	 * and writing it to both. Local 12 and server 9 give 12 in both places; a missing server entry
	 * counts as 0. Server values must be Integers for the cast.
	 */
	private void updateCounter(Map<String, Object> context, String key) {
		int localCounter = mSettings.getInt(key, 0);
		Object counterObj = context.get(key);
		int serverCounter = (counterObj == null ? 0 : (Integer)counterObj);
		if(counterObj != null)
			context.remove(key);
		if(localCounter > serverCounter)
			serverCounter = localCounter;
		context.put(key, serverCounter);
		// Each counter is committed on its own.
		mSettings.edit().putInt(key, serverCounter).commit();
	}
	
	/**
	 * Read-modify-write of one preference counter, committed at once. A missing key starts from 0,
	 * so the first call stores 1.
	 */
	protected void incCounter(String key) {
		mSettings.edit().putInt(key, mSettings.getInt(key, 0)+1).commit();
	}
	
	/**
	 * Loads the current user's context from Scoreloop on the UI thread. Only when that load
	 * answers are the eleven counters below merged with the local ones and the merged context
	 * submitted back; a failed load changes nothing locally. The draw counters and tournament
	 * counters are not part of this sync.
	 */
	private void updateStatistics() {
		this.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final User user = Session.getCurrentSession().getUser();
				mUserController = new UserController(new RequestControllerObserver() {
					@Override
					public void requestControllerDidReceiveResponse(RequestController arg0) {
						// A fresh controller with empty callbacks does the submit; submitting
						// through this controller would run this merge again when the submit
						// answers.
						mUserController = new UserController(new RequestControllerObserver() {
							@Override
							public void requestControllerDidReceiveResponse(RequestController arg0) {}
							@Override
							public void requestControllerDidFail(RequestController arg0, Exception arg1) {}
						});
						Map<String, Object> context = user.getContext();
						// A user without a context starts from an empty map, so each counter takes
						// its local value.
						if(context == null)
							context = new HashMap<String, Object>();
						updateCounter(context, "TotalGamesPlayed");
						updateCounter(context, "TwoPlayerGamesPlayed");
						updateCounter(context, "SinglePlayerGamesPlayed");
						updateCounter(context, "EasyGamesPlayed");
						updateCounter(context, "MediumGamesPlayed");
						updateCounter(context, "HardGamesPlayed");
						updateCounter(context, "SinglePlayerGamesWon");
						updateCounter(context, "EasyGamesWon");
						updateCounter(context, "MediumGamesWon");
						updateCounter(context, "HardGamesWon");
						updateCounter(context, "SinglePlayerRetreats");
						user.setContext(context);
						mUserController.setUser(user);
						mUserController.submitUserContext();
						// The cached rating is refreshed from the merged counters.
						mPlayerRating = getPlayerRating();
					}
					@Override
					public void requestControllerDidFail(RequestController arg0, Exception arg1) {}
				});
				mUserController.setUser(user);
				mUserController.loadUserContext();
			}
		});
	}
	
	/**
	 * Lays out the nine buttons three per page, shifting each page by 800 pixels relative to the
	 * saved page so that page is on screen. With page 1 saved, World Class sits at x = 180 and 1
	 * Player at 180 - 800 = -620. Off-screen buttons stay attached and slide in through
	 * changeButtonPage.
	 */
	private void createMainMenu() {
		mMainMenu = new MenuProps();
		mMainMenu.mScene = new Scene(2);
		mMainMenu.mScene.setBackgroundEnabled(false);
		addPanelAndLogo(mMainMenu.mScene);

		mMainMenu.mPageSettings = "MainMenuCurPage";
		// The page that onUnloadScene saved, or 0 on first run.
		mMainMenu.mPage = mSettings.getInt(mMainMenu.mPageSettings, 0);

		mMainMenu.mButtons = new Sprite[MAIN_MENU_BUTTONS];
		
		mMainMenu.mButtons[MENU_1PLAYER] = addMenuItem(mMainMenu.mScene, BUTTON1_X-mMainMenu.mPage*800, BUTTON_TOP, this.mMenu1Player);
		mMainMenu.mButtons[MENU_2PLAYER] = addMenuItem(mMainMenu.mScene, BUTTON2_X-mMainMenu.mPage*800, BUTTON_TOP, this.mMenu2Player);
		mMainMenu.mButtons[MENU_TRAINING] = addMenuItem(mMainMenu.mScene, BUTTON3_X-mMainMenu.mPage*800, BUTTON_TOP, this.mMenuTraining);
		mMainMenu.mButtons[MENU_WORLD_CLASS] = addMenuItem(mMainMenu.mScene, BUTTON1_X-(mMainMenu.mPage-1)*800, BUTTON_TOP, this.mMenuWorldClass);
		mMainMenu.mButtons[MENU_TOURNAMENT] = addMenuItem(mMainMenu.mScene, BUTTON2_X-(mMainMenu.mPage-1)*800, BUTTON_TOP, this.mMenuTournament);
		mMainMenu.mButtons[MENU_OPTIONS] = addMenuItem(mMainMenu.mScene, BUTTON3_X-(mMainMenu.mPage-1)*800, BUTTON_TOP, this.mMenuOptions);
		mMainMenu.mButtons[MENU_FIELDS] = addMenuItem(mMainMenu.mScene, BUTTON1_X-(mMainMenu.mPage-2)*800, BUTTON_TOP, this.mMenuFields);
		mMainMenu.mButtons[MENU_BALLS] = addMenuItem(mMainMenu.mScene, BUTTON2_X-(mMainMenu.mPage-2)*800, BUTTON_TOP, this.mMenuBalls);
		mMainMenu.mButtons[MENU_CROWDS] = addMenuItem(mMainMenu.mScene, BUTTON3_X-(mMainMenu.mPage-2)*800, BUTTON_TOP, this.mMenuCrowd);
		mMainMenu.mPages = createPageMarker(mMainMenu.mScene, MAIN_MENU_PAGES, mMainMenu.mPage);
		
		mMainMenu.mScene.setOnSceneTouchListener(this);
	}
	
	/**
	 * The difficulty buttons' indices 0 to 2 are stored directly as the "Difficulty" preference.
	 */
	private static final int DIFF_MENU_BUTTONS = 3;
	
	/**
	 * A single page: mPages stays null, so handleTouchEvent never flips it, and getSelectedButton,
	 * called with page 0, returns 0 to 2.
	 */
	private void createDiffMenu() {
		mDiffMenu = new MenuProps();
		mDiffMenu.mScene = new Scene(2);
		mDiffMenu.mScene.setBackgroundEnabled(false);
		
		addPanelAndLogo(mDiffMenu.mScene);
		
		mDiffMenu.mButtons = new Sprite[DIFF_MENU_BUTTONS];

		mDiffMenu.mButtons[0] = addMenuItem(mDiffMenu.mScene, BUTTON1_X, BUTTON_TOP, this.mDiffEasy);
		mDiffMenu.mButtons[1] = addMenuItem(mDiffMenu.mScene, BUTTON2_X, BUTTON_TOP, this.mDiffMedium);
		mDiffMenu.mButtons[2] = addMenuItem(mDiffMenu.mScene, BUTTON3_X, BUTTON_TOP, this.mDiffHard);

		mDiffMenu.mScene.setOnSceneTouchListener(this);
	}
	
	/**
	 * Restores the saved page and selection, then builds one locked and one unlocked sprite per
	 * field. The default selection is 1 here and for crowds, but 0 for balls, and each of the
	 * three builders sets the "DefaultAssets" preference.
	 */
	private void createFieldMenu() {
		mFieldMenu = new MenuProps();
		mFieldMenu.mPageSettings = "FieldMenuCurPage";
		mFieldMenu.mPage = mSettings.getInt(mFieldMenu.mPageSettings, 0);
		mFieldMenu.mSelectedSettings = "FieldMenuSelected";
		mFieldMenu.mSelected = mSettings.getInt(mFieldMenu.mSelectedSettings, 1); 
		mSettings.edit().putBoolean("DefaultAssets", true).commit();
		createUnlockableMenu(mFieldMenu, FieldSet.mUnlockCriteria, this.mFieldIconRegions, this.mFieldLockedRegion);
	}
	
	private void createBallMenu() {
		mBallMenu = new MenuProps();
		mBallMenu.mPageSettings = "BallMenuCurPage";
		mBallMenu.mPage = mSettings.getInt(mBallMenu.mPageSettings, 0);
		mBallMenu.mSelectedSettings = "BallMenuSelected";
		mBallMenu.mSelected = mSettings.getInt(mBallMenu.mSelectedSettings, 0); 
		mSettings.edit().putBoolean("DefaultAssets", true).commit();
		createUnlockableMenu(mBallMenu, BallSet.mUnlockCriteria, this.mBallIconRegions, this.mBallLockedRegion);
	}

	private void createCrowdMenu() {
		mCrowdMenu = new MenuProps();
		mCrowdMenu.mPageSettings = "CrowdMenuCurPage";
		mCrowdMenu.mPage = mSettings.getInt(mCrowdMenu.mPageSettings, 0);
		mCrowdMenu.mSelectedSettings = "CrowdMenuSelected";
		mCrowdMenu.mSelected = mSettings.getInt(mCrowdMenu.mSelectedSettings, 1); 
		mSettings.edit().putBoolean("DefaultAssets", true).commit();
		createUnlockableMenu(mCrowdMenu, CrowdSet.mUnlockCriteria, this.mCrowdIconRegions, this.mCrowdLockedRegion);
	}
	
	@Override
	public void onLoadComplete() {}
	
	private TextureRegion mPageLeftRegion;
	private TextureRegion mPageRightRegion;
	
	/**
	 * Builds the two-column country picker on a three-layer scene: a full-screen panel, a header
	 * for each mode, and for each side a flag with its name for every country, in rows 60 pixels
	 * apart starting at y = 0. prepareCountryMenu later scrolls the rows into place. Touches
	 * arrive through the two half-screen areas in onAreaTouched, and area binding keeps a drag
	 * reporting to the half where it started.
	 */
	private void createCountryMenu() {
		mCountryMenu = new MenuProps();
        mCountryMenu.mScene = new Scene(3);
        mCountryMenu.mScene.setBackgroundEnabled(false);
        mCountryMenu.mScene.getChild(LAYER_PANEL).attachChild(new Sprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, this.mPanelRegion));
        mCountryHeader = new Sprite[2];
        mCountryHeader[0] = new Sprite(0, 0, this.mHeader1Region);
        mCountryHeader[1] = new Sprite(0, 0, this.mHeader2Region);
        mCountryMenu.mScene.getChild(LAYER_HEADER).attachChild(mCountryHeader[0]);
        mCountryMenu.mScene.getChild(LAYER_HEADER).attachChild(mCountryHeader[1]);
        
        mTouchArea = new ITouchArea[2];
        // Each area is half the screen wide and a full screen tall, starting below the 50-pixel
        // top strip.
        mTouchArea[0] = new Rectangle(0, 50, CAMERA_WIDTH/2, CAMERA_HEIGHT);
        mTouchArea[1] = new Rectangle(CAMERA_WIDTH/2, 50, CAMERA_WIDTH/2, CAMERA_HEIGHT);
        mCountryMenu.mScene.registerTouchArea(mTouchArea[0]);
        mCountryMenu.mScene.registerTouchArea(mTouchArea[1]);
        mCountryMenu.mScene.setTouchAreaBindingEnabled(true);
        
        mCountryIcon = new Sprite[2][CountrySet.mName.length];
        mCountryName = new Text[2][CountrySet.mName.length];
        for(int i=0; i<CountrySet.mName.length; i++) {
        	mCountryIcon[0][i] = new Sprite(20, i*60, 50, 50, this.mCountryRegion[i]);        	
        	mCountryIcon[1][i] = new Sprite(CAMERA_WIDTH-70, i*60, 50, 50, this.mCountryRegion[i]);        	
        	mCountryName[0][i] = new Text(80, i*60+7, mFont, CountrySet.mName[i]);
        	mCountryName[1][i] = new Text(CAMERA_WIDTH-80, i*60+7, mFont, CountrySet.mName[i]);
        	// Right-column names are shifted left by their own width so each ends at x = 720, ten
        	// pixels left of the flags at 730.
        	mCountryName[1][i].setPosition(mCountryName[1][i].getX()-mCountryName[1][i].getWidth(), mCountryName[1][i].getY());
        	for(int j=0; j<2; j++) {
        		mCountryMenu.mScene.getChild(LAYER_MENU).attachChild(mCountryIcon[j][i]);
        		mCountryMenu.mScene.getChild(LAYER_MENU).attachChild(mCountryName[j][i]);
        	}
        }
        
        mCountryMenu.mScene.setOnAreaTouchListener(this);
	}
	
	/**
	 * Resets the picker for one or two players: no side selected, no country flagged, and rows
	 * back at 60-pixel steps from y = 0 with the fade applied. Each column is then scrolled so the
	 * country last saved for that side lands at y = 240, within scrollBy's limits. Saved country 5
	 * gives dy = 240 - 300 = -60, while saved country 0 asks for +240 and is held to +120.
	 */
	private void prepareCountryMenu(int numPlayers) {
		mNumPlayers = numPlayers;
		mSelectedCountry[0] = -1;
		mSelectedCountry[1] = -1;
		// numPlayers - 1 gives the header to show (0 or 1), and 1 - (numPlayers - 1) gives the
		// other one.
		mCountryHeader[numPlayers-1].setVisible(true);
		mCountryHeader[1-(numPlayers-1)].setVisible(false);
		for(int i=0; i<CountrySet.mName.length; i++)
			mCountrySelected[i] = false;
		for(int i=0; i<CountrySet.mName.length; i++) {
			for(int j=0; j<2; j++) {
	        	mCountryIcon[j][i].setPosition(mCountryIcon[j][i].getX(), i*60);
	        	mCountryName[j][i].setPosition(mCountryName[j][i].getX(), i*60+7);
	        	float f = getCountryButtonAlpha(mCountryIcon[j][i].getY());
	        	mCountryIcon[j][i].setAlpha(f);
	        	mCountryIcon[j][i].setColor(f, f, f);
	        	mCountryName[j][i].setColor(f, f, f);
			}
        }
		for(int i=0; i<2; i++) {
			// Read from the same Config.COUNTRY_INDEX key that selectPlayer writes.
			int selectedCountryID = mSettings.getInt(Config.COUNTRY_INDEX[i], 0);
			scrollBy(i, CAMERA_HEIGHT/2-selectedCountryID*60);
		}
	}
	
	/**
	 * Moves one side's column vertically by dy, clamped so the first row's y never exceeds 120 and
	 * the last row's never drops under 350. The bottom limit is applied second, so it wins if both
	 * apply. With the first row at 100, dy = 50 moves it only 20. Each row's fade is then
	 * recomputed, and countries flagged in mCountrySelected are drawn at 40%.
	 */
	private void scrollBy(int player, float dy) {
		if(mCountryIcon[player][0].getY()+dy > 120)
			dy = 120-mCountryIcon[player][0].getY();
		if(mCountryIcon[player][CountrySet.mName.length-1].getY()+dy < 350)
			dy = 350-mCountryIcon[player][CountrySet.mName.length-1].getY();
		for(int i=0; i<CountrySet.mName.length; i++) {
        	mCountryIcon[player][i].setPosition(mCountryIcon[player][i].getX(), mCountryIcon[player][i].getY()+dy);
        	mCountryName[player][i].setPosition(mCountryName[player][i].getX(), mCountryName[player][i].getY()+dy);
        	float f = getCountryButtonAlpha(mCountryIcon[player][i].getY());
        	if(mCountrySelected[i])
        		f *= 0.4f;
        	mCountryIcon[player][i].setAlpha(f);
        	mCountryIcon[player][i].setColor(f, f, f);
        	mCountryName[player][i].setColor(f, f, f);
        }
	}
	
	/**
	 * Fades rows toward the top and bottom edges. Brightness rises linearly over the top quarter
	 * (0 to 120), stays 1 in the middle, and falls over the bottom quarter (360 to 480); off
	 * screen it is 0. Both y = 60 and y = 420 give 0.5.
	 */
	public float getCountryButtonAlpha(float y) {
		if(y < 0)
			return 0;
		if(y > CAMERA_HEIGHT)
			return 0;
		if(y >= 0 && y <= CAMERA_HEIGHT/4)
			return y/(CAMERA_HEIGHT/4);
		if(y >= 3*CAMERA_HEIGHT/4 && y <= CAMERA_HEIGHT)
			return (CAMERA_HEIGHT-y)/(CAMERA_HEIGHT/4);
		return 1;
	}
	
	/**
	 * Builds the entrant picker. It attaches the country menu's right-column sprites and registers
	 * that menu's right touch area again, so createCountryMenu must run first. The header layer
	 * starts empty; doSelectTournamentPlayer adds the player's own country there.
	 */
	private void createTournamentMenu() {
		mTournamentMenu = new MenuProps();
        mTournamentMenu.mScene = new Scene(3);
        mTournamentMenu.mScene.setBackgroundEnabled(false);
        mTournamentMenu.mScene.getChild(LAYER_PANEL).attachChild(new Sprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, this.mPanelRegion));
        mTournamentMenu.mScene.getChild(LAYER_MENU).attachChild(new Text(10, 50, mFont, "Select "+NUM_TOURNAMENT_PLAYERS+" countries"));
        mTournamentMenu.mScene.getChild(LAYER_MENU).attachChild(new Text(10, 80, mFont, "Start with your own first!"));
        // The initial text is eight characters long, at least as long as any later count such as
        // "(16/16)".
        mRemainingCountriesText = new ChangeableText(340, 50, mFont, "(0/"+NUM_TOURNAMENT_PLAYERS+")  ");
        mTournamentMenu.mScene.getChild(LAYER_MENU).attachChild(mRemainingCountriesText);
        this.mRandomTextButton = new Sprite(0, 410, this.mTextButtonRegion);
        Text randomButton = new Text(80, 420, mFont, "Random");
        // Centres the label on x = 80.
        randomButton.setPosition(randomButton.getX()-randomButton.getWidth()/2, randomButton.getY());
        mTournamentMenu.mScene.getChild(LAYER_MENU).attachChild(this.mRandomTextButton);
        mTournamentMenu.mScene.getChild(LAYER_MENU).attachChild(randomButton);
        mTournamentMenu.mScene.registerTouchArea(this.mRandomTextButton);
        mTournamentMenu.mScene.registerTouchArea(mTouchArea[1]);
        mTournamentMenu.mScene.setTouchAreaBindingEnabled(true);
        for(int i=0; i<CountrySet.mName.length; i++) {
        	mTournamentMenu.mScene.getChild(LAYER_MENU).attachChild(mCountryIcon[1][i]);
        	mTournamentMenu.mScene.getChild(LAYER_MENU).attachChild(mCountryName[1][i]);
        }
        mTournamentMenu.mScene.setOnAreaTouchListener(this);
	}
	
	/**
	 * Clears the picker before a new tournament: the count, the round, the finished flag, the
	 * country flags, and the header layer with the previous own-country display. Both columns
	 * return to rows from y = 0, and the right column is then scrolled by 240, which scrollBy
	 * limits to 120, leaving the first country at y = 120.
	 */
	private void prepareTournamentMenu() {
		mNumPlayers = 1;
		mTournamentCountrySelect = true;
		mNumTournamentCountries = 0;
		mTournamentMenu.mScene.getChild(LAYER_HEADER).detachChildren();
		mTournamentPhase = 0;
		mTournamentOver = false;
		for(int i=0; i<CountrySet.mName.length; i++)
			mCountrySelected[i] = false;
		for(int i=0; i<CountrySet.mName.length; i++) {
			for(int j=0; j<2; j++) {
	        	mCountryIcon[j][i].setPosition(mCountryIcon[j][i].getX(), i*60);
	        	mCountryName[j][i].setPosition(mCountryName[j][i].getX(), i*60+7);
	        	float f = getCountryButtonAlpha(mCountryIcon[j][i].getY());
	        	mCountryIcon[j][i].setAlpha(f);
	        	mCountryIcon[j][i].setColor(f, f, f);
	        	mCountryName[j][i].setColor(f, f, f);
			}
        }
		scrollBy(1, CAMERA_HEIGHT/2);
	}
	
	/**
	 * Builds round `phase` from round phase-1. Slot i of the new round is the winner of previous
	 * slots 2i and 2i+1. Slot 0 always holds the player's side. It is drawn like the others
	 * unless editPlayer is set, in which case the caller has already filled it.
	 */
	private void updateTournamentPlayers(int phase, boolean editPlayer) {
		// Round phase has 16 >> phase slots (8 in round 1), and slot i is fed by the pair 2i and
		// 2i + 1 of the round before.
		for(int i=(editPlayer ? 1 : 0); i<(NUM_TOURNAMENT_PLAYERS>>phase); i++)
		{
			int diff1 = CountrySet.mDifficulty[mTournamentCountries[phase-1][i*2]]+1;
			int diff2 = CountrySet.mDifficulty[mTournamentCountries[phase-1][i*2+1]]+1;
			// Each side wins with weight difficulty + 1. Difficulties 0 and 2 give weights 1 and
			// 3, so rand, which runs from 0 to 3, picks the first side only on 0, one time in
			// four.
			int rand = mRandom.nextInt(diff1+diff2);
			if(rand < diff1)
				mTournamentCountries[phase][i] = mTournamentCountries[phase-1][i*2];
			else
				mTournamentCountries[phase][i] = mTournamentCountries[phase-1][i*2+1];
		}
	}
	
	/**
	 * Advances the bracket after a tournament match. "TournamentResult" packs opponent * 100 + own
	 * goals, so 302 means 3 against 2, and a missing result (-1) counts as a loss. A draw is not a
	 * loss here, so the player advances. After a loss the opponent takes slot 0 and the remaining
	 * rounds are drawn; after a win the player keeps slot 0, and reaching round 4 ends the
	 * tournament. The other slots of the new round are then drawn and the bracket is shown.
	 */
	private void updateTournamentStatus() {
		mTournamentGameplay = false;
		int tournamentResult = mSettings.getInt("TournamentResult", -1);
		int scoreOpponent = (tournamentResult / 100);
		int scoreOwn = (tournamentResult % 100);
		// Raised first, so mTournamentPhase - 1 below is the round just played, whose slots 0 and
		// 1 were the player and the opponent.
		mTournamentPhase++;
		if(tournamentResult == -1 || scoreOwn < scoreOpponent) {
			incCounter("TournamentsPlayed");
			mTournamentCountries[mTournamentPhase][0] = mTournamentCountries[mTournamentPhase-1][1];
			popupText("You failed the tournament!");
			// After a loss the remaining rounds are decided at random up to the final; slot 0 is
			// kept only in the round after the player's last match. The phase then ends at
			// TOURNAMENT_PHASE_END+1, so the bracket shows every round dimmed.
			while(mTournamentPhase <= TOURNAMENT_PHASE_END) {
				updateTournamentPlayers(mTournamentPhase, mTournamentCountries[mTournamentPhase-1][0] == mTournamentCountries[0][0]);
				mTournamentPhase++;
			}
			mTournamentOver = true;
		}
		else {
			mTournamentCountries[mTournamentPhase][0] = mTournamentCountries[mTournamentPhase-1][0];
			if(mTournamentPhase == TOURNAMENT_PHASE_END) {
				popupText("You won the tournament!");
				incCounter("TournamentsPlayed");
				incCounter("TournamentsWon");
				mTournamentOver = true;
			}
		}
		// After a loss the phase is already past the last round, so 16 >> 5 = 0 and nothing is
		// drawn. After a win this fills slots 1 and up of the new round; round 4 has none.
		updateTournamentPlayers(mTournamentPhase, true);
		
		showTournamentStatus();
	}

	/**
	 * Builds a new bracket scene on every call and attaches it over the main menu. Rounds up to
	 * the current one are drawn, or rounds 0 to 3 once the tournament is over, and rounds other
	 * than mTournamentPhase are dimmed. When it is over, a large champion flag with its name is
	 * added and onGameModeFinish runs. Connector lines and a Play or Back button at y = 300
	 * complete the scene.
	 */
	private void showTournamentStatus() {
		mTournamentScene = new Scene(3);
		mTournamentScene.setBackground(new SpriteBackground(new Sprite(0, 0, mBackground)));
		mTournamentScene.getChild(LAYER_PANEL).attachChild(new Sprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, this.mPanelRegion));
		
		/* Bracket icons: the first half of each round on the left, the second half mirrored on the right. */
		for(int j=0; j<(mTournamentOver ? TOURNAMENT_PHASE_END : mTournamentPhase+1); j++)
			for(int i=0; i<(NUM_TOURNAMENT_PLAYERS>>j); i++)
			{
				// half = 16 >> (j + 1) slots per side, and slots from half onward go to the right
				// side. Left icons start at x = 33 and move 100 right per round; right icons
				// mirror from 733 leftwards. Round 1, slot 5: half is 4, so it is on the right
				// side, at x = 33 - 100 + 700 = 633 and y = 38 + 2 * 23 + (5 % 4) * 46 * 2 = 176.
				int leftBound = 33+j*100*(i/(NUM_TOURNAMENT_PLAYERS>>(j+1)) > 0 ? -1 : 1);
				int rightBound = leftBound+(i/(NUM_TOURNAMENT_PLAYERS>>(j+1)))*700;
				// The vertical pitch doubles each round (46, 92, 184) and the first icon moves
				// down by 23 * 2^j, so each icon sits halfway between the pair it came from: round
				// 0 slots at y = 61 and 107 feed round 1 slot 0 at y = 84.
				Sprite sprite = new Sprite(rightBound, 38+(1 << j)*23+i%(NUM_TOURNAMENT_PLAYERS>>(j+1))*46*(1<<j), 34, 34, this.mCountryRegion[mTournamentCountries[j][i]]);
				if(j != mTournamentPhase)
					sprite.setColor(0.5f, 0.5f, 0.5f);
				mTournamentScene.getChild(LAYER_MENU).attachChild(sprite);
			}
		// Shown before onGameModeFinish below, so that an item unlocked at the tournament's end
		// pops up over the bracket (showUnlockedItem).
		mMainMenu.mScene.setChildScene(mTournamentScene);
		if(mTournamentOver) {
			// The champion flag is 136 pixels square, centred at x = 400.
			mTournamentScene.getChild(LAYER_MENU).attachChild(new Sprite(CAMERA_WIDTH/2-68, 70, 136, 136, this.mCountryRegion[mTournamentCountries[TOURNAMENT_PHASE_END][0]]));
			Text championText = new Text(CAMERA_WIDTH/2, 20, mFont, CountrySet.mName[mTournamentCountries[TOURNAMENT_PHASE_END][0]]+" is the champion!");
			championText.setPosition((CAMERA_WIDTH-championText.getWidth())/2, championText.getY());
			mTournamentScene.getChild(LAYER_MENU).attachChild(championText);
			onGameModeFinish();
		}
		// First-round connectors: for each pair, lines from the icon centres at y = 78 and 124 (46
		// apart) meet at x = 100 and lead out at y = 101. The next two loops repeat this for
		// rounds 1 and 2 with pairs 92 and 184 pixels apart, mirrored on the right, and the line
		// at y = 240 joins the two finalists.
		for(int i=0; i<NUM_TOURNAMENT_PLAYERS/4; i++) {
			mTournamentScene.getChild(LAYER_MENU).attachChild(new Line(80, i*92+78, 100, i*92+78));
			mTournamentScene.getChild(LAYER_MENU).attachChild(new Line(80, i*92+124, 100, i*92+124));
			mTournamentScene.getChild(LAYER_MENU).attachChild(new Line(100, i*92+78, 100, i*92+124));
			mTournamentScene.getChild(LAYER_MENU).attachChild(new Line(100, i*92+101, 120, i*92+101));
			mTournamentScene.getChild(LAYER_MENU).attachChild(new Line(CAMERA_WIDTH-80, i*92+78, CAMERA_WIDTH-100, i*92+78));
			mTournamentScene.getChild(LAYER_MENU).attachChild(new Line(CAMERA_WIDTH-80, i*92+124, CAMERA_WIDTH-100, i*92+124));
			mTournamentScene.getChild(LAYER_MENU).attachChild(new Line(CAMERA_WIDTH-100, i*92+78, CAMERA_WIDTH-100, i*92+124));
			mTournamentScene.getChild(LAYER_MENU).attachChild(new Line(CAMERA_WIDTH-100, i*92+101, CAMERA_WIDTH-120, i*92+101));
		}
		for(int i=0; i<NUM_TOURNAMENT_PLAYERS/4/2; i++) {
			mTournamentScene.getChild(LAYER_MENU).attachChild(new Line(180, i*184+101, 200, i*184+101));
			mTournamentScene.getChild(LAYER_MENU).attachChild(new Line(180, i*184+193, 200, i*184+193));
			mTournamentScene.getChild(LAYER_MENU).attachChild(new Line(200, i*184+101, 200, i*184+193));
			mTournamentScene.getChild(LAYER_MENU).attachChild(new Line(200, i*184+147, 220, i*184+147));
			mTournamentScene.getChild(LAYER_MENU).attachChild(new Line(CAMERA_WIDTH-180, i*184+101, CAMERA_WIDTH-200, i*184+101));
			mTournamentScene.getChild(LAYER_MENU).attachChild(new Line(CAMERA_WIDTH-180, i*184+193, CAMERA_WIDTH-200, i*184+193));
			mTournamentScene.getChild(LAYER_MENU).attachChild(new Line(CAMERA_WIDTH-200, i*184+101, CAMERA_WIDTH-200, i*184+193));
			mTournamentScene.getChild(LAYER_MENU).attachChild(new Line(CAMERA_WIDTH-200, i*184+147, CAMERA_WIDTH-220, i*184+147));
		}
		for(int i=0; i<NUM_TOURNAMENT_PLAYERS/4/4; i++) {
			mTournamentScene.getChild(LAYER_MENU).attachChild(new Line(280, i*368+147, 300, i*368+147));
			mTournamentScene.getChild(LAYER_MENU).attachChild(new Line(280, i*368+331, 300, i*368+331));
			mTournamentScene.getChild(LAYER_MENU).attachChild(new Line(300, i*368+147, 300, i*368+331));
			mTournamentScene.getChild(LAYER_MENU).attachChild(new Line(300, i*368+239, 320, i*368+239));
			mTournamentScene.getChild(LAYER_MENU).attachChild(new Line(CAMERA_WIDTH-280, i*368+147, CAMERA_WIDTH-300, i*368+147));
			mTournamentScene.getChild(LAYER_MENU).attachChild(new Line(CAMERA_WIDTH-280, i*368+331, CAMERA_WIDTH-300, i*368+331));
			mTournamentScene.getChild(LAYER_MENU).attachChild(new Line(CAMERA_WIDTH-300, i*368+147, CAMERA_WIDTH-300, i*368+331));
			mTournamentScene.getChild(LAYER_MENU).attachChild(new Line(CAMERA_WIDTH-300, i*368+239, CAMERA_WIDTH-320, i*368+239));
		}
		mTournamentScene.getChild(LAYER_MENU).attachChild(new Line(380, 240, 420, 240));
		
		// The same rectangle as the play-button hit test in onSceneTouchEvent: centred
		// horizontally, from y = 300 down by the region's height.
		Sprite playButton = new Sprite((CAMERA_WIDTH-this.mTextButtonRegion.getWidth())/2, 300, this.mTextButtonRegion);
		Text playButtonText;
		if(mTournamentOver)
			playButtonText = new Text(CAMERA_WIDTH/2, 310, mFont, "Back");
		else
			playButtonText = new Text(CAMERA_WIDTH/2, 310, mFont, "Play");
		playButtonText.setPosition((CAMERA_WIDTH-playButtonText.getWidth())/2, playButtonText.getY());
        mTournamentScene.getChild(LAYER_MENU).attachChild(playButton);
        mTournamentScene.getChild(LAYER_MENU).attachChild(playButtonText);
	}
	
	/**
	 * Handles a tap on one side's column. The first tap inside the column's span fixes that side's
	 * country: the row is (y - first row y) / 60, clamped to the list, so a tap at y = 250 with
	 * the first row at 120 gives row 2. The choice is saved and the other rows are dimmed. Once
	 * both sides have chosen, startGame runs after one second.
	 */
	public void selectPlayer(int player, float y) {
		if(mSelectedCountry[player] == -1 && y >= mCountryIcon[player][0].getY() &&
		   y < mCountryIcon[player][CountrySet.mName.length-1].getY()+50)
		{
			mSelectSound.play();
			mSelectedCountry[player] = (int)(y-mCountryIcon[player][0].getY()) / 60;
			if(mSelectedCountry[player] > CountrySet.mName.length-1)
				mSelectedCountry[player] = CountrySet.mName.length-1;
			if(mSelectedCountry[player] < 0)
				mSelectedCountry[player] = 0;
			mSettings.edit().putInt(Config.COUNTRY_INDEX[player], mSelectedCountry[player]).commit();
			for(int i=0; i<CountrySet.mName.length; i++)
				if(i != mSelectedCountry[player])
				{
					// The red channel holds the row's current fade factor, because the fades set
					// all three channels alike; a quarter of it dims the row.
					float alpha = mCountryIcon[player][i].getRed()/4.0f;
					mCountryIcon[player][i].setAlpha(alpha);
		        	mCountryIcon[player][i].setColor(alpha, alpha, alpha);
		        	mCountryName[player][i].setColor(alpha, alpha, alpha);
				}
		}
		if(mSelectedCountry[0] != -1 && mSelectedCountry[1] != -1)
			this.mCountryMenu.mScene.registerUpdateHandler(new TimerHandler(1, new ITimerCallback()
            {
                    @Override
                    public void onTimePassed(final TimerHandler pTimerHandler)
                    {
                    	startGame();
                    }
            }));
	}
	
	/**
	 * Adds one entrant. The first pick is the player's country: it fills round-0 slot 0, which the
	 * bracket code treats as the player's side, and it is shown large with its name in the header
	 * layer. Each pick is flagged, dimmed and counted, and the sixteenth pick ends picking,
	 * returns to the main menu and opens the bracket.
	 */
	public void doSelectTournamentPlayer(int selected) {
		if(mNumTournamentCountries == 0) {
			mTournamentMenu.mScene.getChild(LAYER_HEADER).attachChild(new Sprite(132, 160, 136, 136, this.mCountryRegion[selected]));
			Text ownName = new Text(200, 300, mFont, CountrySet.mName[selected]);
			ownName.setPosition(ownName.getX()-ownName.getWidth()/2, ownName.getY());
			mTournamentMenu.mScene.getChild(LAYER_HEADER).attachChild(ownName);
		}
        mTournamentCountries[0][mNumTournamentCountries++] = selected;
        mCountrySelected[selected] = true;
		mRemainingCountriesText.setText("("+mNumTournamentCountries+"/"+NUM_TOURNAMENT_PLAYERS+")");
		float alpha = mCountryIcon[1][selected].getRed()/4.0f;
		mCountryIcon[1][selected].setAlpha(alpha);
    	mCountryIcon[1][selected].setColor(alpha, alpha, alpha);
    	mCountryName[1][selected].setColor(alpha, alpha, alpha);
    	if(mNumTournamentCountries == NUM_TOURNAMENT_PLAYERS) {
    		mTournamentCountrySelect = false;
    		replaceMenu(mMainMenu);
			showTournamentStatus();
    	}
	}
	
	/**
	 * Linear search of the picks so far, so a country already picked is refused.
	 */
	public boolean canSelectTournamentPlayer(int selected) {
		for(int i=0; i<mNumTournamentCountries; i++)
			if(mTournamentCountries[0][i] == selected)
				return false;
		return true;
	}
	
	/**
	 * Ignores taps once sixteen countries are picked. Unlike selectPlayer, a tap outside the list
	 * is dropped rather than clamped to the first or last country.
	 */
	public void selectTournamentPlayer(float y) {
		if(mNumTournamentCountries < NUM_TOURNAMENT_PLAYERS) {
			int selected = (int)(y-mCountryIcon[1][0].getY()) / 60;
			if(selected <= CountrySet.mName.length-1 && selected >= 0 &&
			   canSelectTournamentPlayer(selected))
			{
				mSelectSound.play();
				doSelectTournamentPlayer(selected);
			}
		}
	}
	
	/**
	 * The dialog is built on the UI thread. Yes unloads this scene and finishes the activity; No
	 * only closes the dialog.
	 */
	private void confirmQuit() {
		this.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(mActivity)	        
					.setMessage("Are you sure you want to quit?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which) {
	    					UnloadScene();
	    					mActivity.finish();
	    				}
	    			})
	    			.setNegativeButton("No", null)
	    			.show();
			}
		});
	}
	
	/**
	 * Asks whether to keep the running bracket. Both answers run on the engine's update thread
	 * because they detach the bracket scene: Yes saves the bracket for later and No discards it.
	 */
	private void confirmTournamentQuit() {
		this.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(mActivity)
					.setMessage("Do you want to save the current tournament?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which) {
   							mActivity.runOnUpdateThread(new Runnable() {
								@Override
								public void run() {
   									saveTournament();
								}
							});
	    				}
	    			})
	    			.setNegativeButton("No", new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which) {
   							mActivity.runOnUpdateThread(new Runnable() {
								@Override
								public void run() {
   									cancelTournament();
								}
							});
	    				}
	    			})
	    			.show();
			}
		});
	}
	
	/**
	 * Closes the bracket and stores it: the saved flag, the round, and every drawn round from 0 to
	 * mTournamentPhase slot by slot, under keys like "TournamentCountry_1_3" (round 1, slot 3).
	 * Countries are stored by name, and loadTournament maps them back through
	 * CountrySet.getCountryIndex.
	 */
	private void saveTournament() {
			mTournamentScene.back();
			mContinueTournament = true;
			SharedPreferences.Editor editor = mSettings.edit();
			editor.putBoolean("TournamentSaved", mContinueTournament);
			editor.putInt("TournamentPhase", mTournamentPhase);
			for(int i=0; i<=mTournamentPhase; i++)
				for(int j=0; j<(NUM_TOURNAMENT_PLAYERS>>i); j++)
					editor.putString("TournamentCountry_"+i+"_"+j, CountrySet.mName[mTournamentCountries[i][j]]);
			editor.commit();
	}
	
	/**
	 * Restores a saved bracket at startup, reading the same keys that saveTournament wrote for
	 * rounds 0 up to the saved round. mTournamentOver is not restored and keeps its startup value
	 * of false.
	 */
	private void loadTournament() {
		mContinueTournament = mSettings.getBoolean("TournamentSaved", false);
		if(mContinueTournament) {
			mTournamentPhase = mSettings.getInt("TournamentPhase", 0);
			for(int i=0; i<=mTournamentPhase; i++)
				for(int j=0; j<(NUM_TOURNAMENT_PLAYERS>>i); j++)
					mTournamentCountries[i][j] = CountrySet.getCountryIndex(mSettings.getString("TournamentCountry_"+i+"_"+j, ""));
		}
	}
	
	/**
	 * Clears the saved flag and the in-memory flags and closes the bracket, leaving
	 * mTournamentCountries as it is. The Play button also calls this after startGame, so a resumed
	 * tournament is no longer saved once a match starts, while mTournamentGameplay still lets
	 * onMatchEnded advance it.
	 */
	private void cancelTournament() {
		mSettings.edit().putBoolean("TournamentSaved", false).commit();
		mTournamentScene.back();
		mTournamentOver = false;
		mTournamentCountrySelect = false;
		mContinueTournament = false;
	}
	
	/**
	 * In the country menu, the touched area picks the side, and a gesture scrolls or selects on
	 * that side until it has chosen. In tournament picking, the Random button reacts on press, and
	 * other touches drive the right column the same way, with a tap adding an entrant. Every event
	 * is reported as handled.
	 */
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		if(!mTournamentCountrySelect)
		{
			int player = 0;
			
			if(pTouchArea == mTouchArea[0])
				player = 0;
		
			if(pTouchArea == mTouchArea[1])
				player = 1;
			
			// A side ignores touches once it has chosen a country.
			if(mSelectedCountry[player] == -1) {
				if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					// Both points start at the press; each move then scrolls by the y change since
					// the previous move.
					mClickPoints[player].set(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
					mMovePoints[player].set(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
				}
				else if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_MOVE) {
					scrollBy(player, pSceneTouchEvent.getY()-mMovePoints[player].y);
					mMovePoints[player].set(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
				}
				else if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
					// sub writes the difference into mMovePoints, which the next ACTION_DOWN
					// overwrites. A gesture whose movement from the press to the last move stays
					// under SCROLL_THRESSHOLD counts as a tap.
					if(mMovePoints[player].sub(mClickPoints[player]).len() < SCROLL_THRESSHOLD)
						selectPlayer(player, pSceneTouchEvent.getY());
				}
			}
		}
		else 
		{
			// The Random button reacts on press, not on release.
			if(pTouchArea == mRandomTextButton) {
				if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					mSelectSound.play();
					// With the player's own country already picked, random countries fill the
					// remaining slots and repeats are skipped; the loop relies on CountrySet
					// holding at least NUM_TOURNAMENT_PLAYERS countries. With nothing picked yet,
					// one random country becomes the player's own.
					if(mNumTournamentCountries != 0) {
						while(mNumTournamentCountries < NUM_TOURNAMENT_PLAYERS) {
							int selected = mRandom.nextInt(CountrySet.mName.length);
							if(canSelectTournamentPlayer(selected))
								doSelectTournamentPlayer(selected);
						}
					}
					else
						doSelectTournamentPlayer(mRandom.nextInt(CountrySet.mName.length));
				}
			}
			else {
				if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					mClickPoints[1].set(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
					mMovePoints[1].set(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
				}
				else if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_MOVE) {
					scrollBy(1, pSceneTouchEvent.getY()-mMovePoints[1].y);
					mMovePoints[1].set(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
				}
				else if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
					if(mMovePoints[1].sub(mClickPoints[1]).len() < SCROLL_THRESSHOLD)
						selectTournamentPlayer(pSceneTouchEvent.getY());
				}
			}
		}
		return true;
	}

	/**
	 * Back works from the innermost layer outward: an open popup first, then the leaderboard, then
	 * the bracket or the main menu, then any sub-menu, which returns to the main menu. On the
	 * bracket, a finished tournament closes at once and an unfinished one asks whether to save; on
	 * the plain main menu, back asks whether to quit.
	 */
	public void handleBackButton() {
		if(mPopupScene != null)
			destroyPopupScene();
		else if(mLeaderboardVisible)
			hideLeaderboard();
		else if(getChildScene() == mMainMenu.mScene) {
			if(mTournamentScene != null && mMainMenu.mScene.getChildScene() == mTournamentScene) {
				if(mTournamentOver) {
					mButtonSound.play();
					cancelTournament();
				}
				else
					confirmTournamentQuit();
			}
			else
				confirmQuit();
		}
		else if(getChildScene() == mDiffMenu.mScene) {
			mButtonSound.play();
			replaceMenu(mMainMenu);
		}
		else if(getChildScene() == mCountryMenu.mScene) {
			mButtonSound.play();
			replaceMenu(mMainMenu);
		}
		else if(getChildScene() == mFieldMenu.mScene) {
			mButtonSound.play();
			replaceMenu(mMainMenu);
		}
		else if(getChildScene() == mBallMenu.mScene) {
			mButtonSound.play();
			replaceMenu(mMainMenu);
		}
		else if(getChildScene() == mCrowdMenu.mScene) {
			mButtonSound.play();
			replaceMenu(mMainMenu);
		}
		// Checked apart from the chain above; leaving the entrant picker also turns off picking
		// mode.
		if(getChildScene() == mTournamentMenu.mScene) {
			mButtonSound.play();
			mTournamentCountrySelect = false;
			replaceMenu(mMainMenu);				
		}
	}

	/**
	 * All keys are swallowed until loading finishes. Back is handled on key down and consumed;
	 * other keys return false so default handling applies.
	 */
	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
		if(!mFinishedLoading)
			return true;
		if (pKeyCode == KeyEvent.KEYCODE_BACK && pEvent.getAction() == KeyEvent.ACTION_DOWN) {
			handleBackButton();
			
			return true;
		}						
		return false;
	}
	
	/**
	 * Turns raw touches on a paged menu into a button index, or -1. A drag of more than
	 * FLING_THRESSHOLD pixels from the press, within y = 60 to 400, flips one page, so a drag from
	 * x = 400 to 300 goes forward. A release within CLICK_THRESSHOLD of the press on both axes is
	 * a tap, mapped by getSelectedButton; indices past the end of mButtons, as on a part-filled
	 * last page, give -1. Everything is ignored while mAnimating is set.
	 */
	public int handleTouchEvent(MenuProps menu, TouchEvent pSceneTouchEvent)
	{
        if (!mAnimating)
        {
			if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN)
			{
				mButtonDown = true;
				mClickPoint.set(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
			}
			else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_MOVE)
			{
				if (menu.mPages != null && mButtonDown && pSceneTouchEvent.getY() >= 60 && pSceneTouchEvent.getY() <= 400)
				{
					// Moving the finger left shows the next page and moving it right the previous
					// one; the page slide sets mAnimating, so further moves are ignored until the
					// slide ends.
					if (menu.mPage < menu.mPages.length-1 && mClickPoint.x-FLING_THRESSHOLD > pSceneTouchEvent.getX()) {
						nextPage(menu);
					}
					if (menu.mPage > 0 && mClickPoint.x+FLING_THRESSHOLD < pSceneTouchEvent.getX()) {
						prevPage(menu);
					}
				}
			}
			else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP)
			{
				if (mClickPoint.x-CLICK_THRESSHOLD < pSceneTouchEvent.getX() && mClickPoint.x+CLICK_THRESSHOLD > pSceneTouchEvent.getX() &&
					mClickPoint.y-CLICK_THRESSHOLD < pSceneTouchEvent.getY() && mClickPoint.y+CLICK_THRESSHOLD > pSceneTouchEvent.getY())
				{
					int selected = getSelectedButton(menu.mPage, pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
					if (selected >= 0 && selected < menu.mButtons.length)
						return selected;
				}
				mButtonDown = false;
			}
			if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_CANCEL || pSceneTouchEvent.getAction() == TouchEvent.ACTION_OUTSIDE)
				mButtonDown = false;
        }        
		return -1;
	}
	
	/**
	 * Corner controls are hit-tested on ACTION_DOWN in order, and the order decides overlapping
	 * areas. The logo opens credits, the bottom-left 80 pixels toggle mute and the bottom-right 80
	 * open statistics; help then takes x = 80 to 160 and the leaderboard x = 640 to 720. The
	 * top-right corner acts as back and the top-left opens the Scoreloop screen. Any other event
	 * goes to the shown menu's handler.
	 */
	@Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
		if(!mFinishedLoading)
			return true;
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN)
		{
			// The logo rectangle from addPanelAndLogo: centred horizontally, from y = 25 down by
			// the logo height.
			if (pSceneTouchEvent.getX() > CAMERA_WIDTH/2-mLogoRegion.getWidth()/2 && pSceneTouchEvent.getX() < CAMERA_WIDTH/2+mLogoRegion.getWidth()/2 &&
				pSceneTouchEvent.getY() > 25 && pSceneTouchEvent.getY() < 25+mLogoRegion.getHeight())
			{
				showCredits();
				return true;
			}
			// Toggles the saved mute flag, both master volumes and the visible mute icon together.
			if (pSceneTouchEvent.getX() < 80 && pSceneTouchEvent.getY() > CAMERA_HEIGHT-80) {
				if(mSettings.getBoolean("Mute", false)) {
					mMuteOff.setVisible(true);
					mMuteOn.setVisible(false);
					mSettings.edit().putBoolean("Mute", false).commit();
					mEngine.getSoundManager().setMasterVolume(1.0f);
					mEngine.getMusicManager().setMasterVolume(1.0f);
				} else {
					mMuteOff.setVisible(false);
					mMuteOn.setVisible(true);
					mSettings.edit().putBoolean("Mute", true).commit();
					mEngine.getSoundManager().setMasterVolume(0.0f);
					mEngine.getMusicManager().setMasterVolume(0.0f);
				}
				return true;
			}
			if (pSceneTouchEvent.getX() > CAMERA_WIDTH-80 && pSceneTouchEvent.getY() > CAMERA_HEIGHT-80) {
				showStatistics();
				return true;
			}
			if (pSceneTouchEvent.getX() < 160 && pSceneTouchEvent.getY() > CAMERA_HEIGHT-80) {
				showHelp();
				return true;
			}
			if (pSceneTouchEvent.getX() > CAMERA_WIDTH-160 && pSceneTouchEvent.getY() > CAMERA_HEIGHT-80) {
				showLeaderboard();
				return true;
			}
			if (pSceneTouchEvent.getX() > 750 && pSceneTouchEvent.getY() < 50) {
				handleBackButton();
				return true;
			}
			if (pSceneTouchEvent.getX() < 50 && pSceneTouchEvent.getY() < 50)
			{
				mActivity.startActivity(new Intent(mActivity, com.scoreloop.client.android.ui.EntryScreenActivity.class));
				return true;
			}
		}
		if (getChildScene() == mMainMenu.mScene)
		{
			// While the bracket covers the main menu, only its button reacts, and only on release.
			if(mTournamentScene != null && mMainMenu.mScene.getChildScene() == mTournamentScene)
			{
				if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
					if(pSceneTouchEvent.getX() > (CAMERA_WIDTH-this.mTextButtonRegion.getWidth())/2 && pSceneTouchEvent.getX() < (this.mTextButtonRegion.getWidth()+CAMERA_WIDTH)/2 &&
					   pSceneTouchEvent.getY() > 300 && pSceneTouchEvent.getY() < 300+this.mTextButtonRegion.getHeight())
					{
						mSelectSound.play();
						if(!mTournamentOver) {
							// Slot 0 is the player and goes to side 1; the opponent in slot 1 goes
							// to side 0, and that country's difficulty becomes the "Difficulty"
							// setting.
							mSelectedCountry[1] = mTournamentCountries[mTournamentPhase][0];
							mSelectedCountry[0] = mTournamentCountries[mTournamentPhase][1]; 
							mNumPlayers = 1;
							// The tournament flag and difficulty are committed before startGame.
							mSettings.edit().putBoolean("TournamentMode", true).commit();
							mSettings.edit().putInt("Difficulty", CountrySet.mDifficulty[mSelectedCountry[0]]).commit();
							mTournamentGameplay = true;
							startGame();
							mTournamentOver = false;
						}
						// Closes the bracket whether a match was started or the tournament was
						// already over.
						cancelTournament();
					}
				}
			}
			else
			{
				switch(handleTouchEvent(mMainMenu, pSceneTouchEvent))
				{
				case MENU_1PLAYER:
					mButtonSound.play();
					replaceMenu(mDiffMenu);
					break;
				case MENU_2PLAYER:
					mButtonSound.play();
					prepareCountryMenu(2);
					replaceMenu(mCountryMenu);
					break;
				case MENU_TRAINING:
					startTraining();
					break;
				// Reopens a saved bracket; otherwise starts picking entrants.
				case MENU_TOURNAMENT:
					if(mContinueTournament)
						showTournamentStatus();
					else {
						prepareTournamentMenu();
						replaceMenu(mTournamentMenu);
					}
					break;
				case MENU_OPTIONS:
					gameOptions();
					break;
				case MENU_FIELDS:
					mButtonSound.play();
					prepareUnlockableMenu(mFieldMenu);
					replaceMenu(mFieldMenu);
					break;
				case MENU_BALLS:
					mButtonSound.play();
					prepareUnlockableMenu(mBallMenu);
					replaceMenu(mBallMenu);
					break;
				case MENU_CROWDS:
					mButtonSound.play();
					prepareUnlockableMenu(mCrowdMenu);
					replaceMenu(mCrowdMenu);
					break;
				}
			}
		}
		else if (getChildScene() == mDiffMenu.mScene)
		{
			// The tapped difficulty index, 0 to 2, is stored directly, then the one-player country
			// picker opens.
			int selected = handleTouchEvent(mDiffMenu, pSceneTouchEvent);
			if(selected != -1) {
				mButtonSound.play();
				mSettings.edit().putInt("Difficulty", selected).commit();
				prepareCountryMenu(1);
				replaceMenu(mCountryMenu);
			}
		}
		else if (getChildScene() == mFieldMenu.mScene)
		{
			int selected = handleTouchEvent(mFieldMenu, pSceneTouchEvent);
			if(selected != -1) {
				// The lock-state preference, written by checkForUnlocks, decides the outcome: an
				// unlocked item is selected and the main menu returns, and a locked one shows its
				// prerequisites as a toast.
				if(mSettings.getBoolean(mFieldMenu.mUnlockCriteria[selected].mLockState, false)) {
					mButtonSound.play();
					selectField(selected);
					replaceMenu(mMainMenu);
				}
				else
					popupText("PRE-REQUISITES:\n"+FieldSet.mLockPrereq[selected]);
			}
		}
		else if (getChildScene() == mBallMenu.mScene)
		{
			int selected = handleTouchEvent(mBallMenu, pSceneTouchEvent);
			if(selected != -1) {
				if(mSettings.getBoolean(mBallMenu.mUnlockCriteria[selected].mLockState, false)) {
					mButtonSound.play();
					selectBall(selected);
					replaceMenu(mMainMenu);
				}
				else
					popupText("PRE-REQUISITES:\n"+BallSet.mLockPrereq[selected]);
			}
		}
		else if (getChildScene() == mCrowdMenu.mScene)
		{
			int selected = handleTouchEvent(mCrowdMenu, pSceneTouchEvent);
			if(selected != -1) {
				if(mSettings.getBoolean(mCrowdMenu.mUnlockCriteria[selected].mLockState, false)) {
					mButtonSound.play();
					selectCrowd(selected);
					replaceMenu(mMainMenu);
				}
				else
					popupText("PRE-REQUISITES:\n"+CrowdSet.mLockPrereq[selected]);
			}
		}
		
		return true;
	}
	
	/**
	 * The menu music follows the activity's pause and resume whenever it has loaded.
	 */
	@Override
	protected void onGamePaused() {
        if (this.mMusic != null) {
            this.mMusic.pause();
        }
	}
	
	@Override
	public void onGameResumed() {
        if (this.mMusic != null) {
    		this.mMusic.resume();
        }
	}
	
	/**
	 * Stops the menu music when a match begins, if it is playing.
	 */
	public void onMatchStarted() {
        if (this.mMusic != null && this.mMusic.isPlaying()) {
        	this.mMusic.stop();
        }
	}
	
	/**
	 * Runs after a finished game mode: it submits a changed rating, syncs counters, may ask for a
	 * store rating, and finally shows any newly unlocked item.
	 */
	public void onGameModeFinish() {
		updatePlayerRating();
		updateStatistics();
		askForRating();
		checkForUnlocks(true);
	}
	
	/**
	 * Returns to the main menu after a match, restarts the menu music, and then either advances
	 * the tournament or finishes the game mode. The bracket update runs on the update thread
	 * because it builds and attaches scenes.
	 */
	public void onMatchEnded() {
		showMenu(mMainMenu);
		
		MusicFactory.setAssetBasePath("music/");
		try {
			// stopAllSound stopped the previous music before the match; it is released and a new
			// player is created. The saved mute state is applied again.
			if (this.mMusic != null)
				this.mMusic.release();
			this.mMusic = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), mActivity, "menu.mp3");
			this.mMusic.setLooping(true);
			// Only the muted case is applied here; when unmuted, the volumes keep their current
			// level.
			if(mSettings.getBoolean("Mute", false)) {
				mEngine.getSoundManager().setMasterVolume(0.0f);
				mEngine.getMusicManager().setMasterVolume(0.0f);
			}
		} catch (final IOException e) {
			Debug.e("Error", e);
		}
		if (this.mMusic != null) {
			this.mMusic.play();
        }
		
		if(mTournamentGameplay)
		{
			this.mActivity.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					updateTournamentStatus();
				}
			});
		}
		else
			onGameModeFinish();
	}

	/**
	 * Stops the four effects and, if it is playing, the music; called before gameplay or training
	 * starts and when the scene unloads.
	 */
	public void stopAllSound() {
		this.mButtonSound.stop();
		this.mScrollSound.stop();
		this.mSelectSound.stop();
		this.mUnlockSound.stop();
		if (this.mMusic != null && this.mMusic.isPlaying()) {
            this.mMusic.stop();
        }
	}
	
	/**
	 * Saves the main menu page so that createMainMenu reopens it on the next load.
	 */
	@Override
	public void onUnloadScene() {
		stopAllSound();
		mSettings.edit().putInt(mMainMenu.mPageSettings, mMainMenu.mPage).commit();
	}
	
	/**
	 * Asks at most once per milestone. The player must not have opted out, must have played at
	 * least Config.RATING_MIN_GAMES_PLAYED games, and the total must be a multiple of
	 * Config.RATING_ALERT_FREQUENCY and higher than the total when last asked. That total is
	 * recorded before the dialog shows, so later calls at the same count stay silent.
	 */
	private void askForRating() {
		if(mSettings.getBoolean("DontAskForRating", false))
			return;
		int totalGamesPlayed = mSettings.getInt("TotalGamesPlayed", 0);
		if(totalGamesPlayed < Config.RATING_MIN_GAMES_PLAYED || totalGamesPlayed % Config.RATING_ALERT_FREQUENCY != 0 || totalGamesPlayed <= mSettings.getInt("LastAskedForRating", 0))
			return;
		mSettings.edit().putInt("LastAskedForRating", totalGamesPlayed).commit();
		this.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final View view = LayoutInflater.from(mMainActivity).inflate(R.layout.rate, null);
				new AlertDialog.Builder(mMainActivity)
		         .setView(view)
		         .setMessage("If you like Pocket Soccer, please rate it and optionally write a review about it.")
		         .setPositiveButton("Rate It!", new DialogInterface.OnClickListener() {
		         
		                 public void onClick(DialogInterface dialog, int which) {
		                	 // The rate button opts out of further prompts before opening the
		                	 // store page with an ACTION_VIEW intent.
		                	 mSettings.edit().putBoolean("DontAskForRating", true).commit();
		                	 Intent rate = new Intent(Intent.ACTION_VIEW);
		                	 rate.setData(Uri.parse("market://details?id=com.dorlatro.game.pocketsoccer"));
		                	 mMainActivity.startActivity(rate);
		                 }
		         })
		         .setNegativeButton("Later", new DialogInterface.OnClickListener() {
		        
		                 public void onClick(DialogInterface dialog, int which) {
	                	 // The later button opts out only when the layout's checkbox is ticked.
	                	 CheckBox cb =(CheckBox)view.findViewById(R.id.dontRemind);
	                	 if(cb.isChecked()) {
		                	 mSettings.edit().putBoolean("DontAskForRating", true).commit();
	                	 }
		          }
		         }).show();
			}
		});
	}
	
	/**
	 * Shows the four game-mode choices with the saved one checked, falling back to 1 when the
	 * saved value is outside 0 to 3. Save stores the index of the checked button; Cancel keeps the
	 * old value.
	 */
	private void gameOptions() {
		this.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final View view = LayoutInflater.from(mMainActivity).inflate(R.layout.options, null);
				int selectedGameMode = mSettings.getInt("SelectedGameMode", 1);
				final RadioButton[] rb = { (RadioButton)view.findViewById(R.id.score5), (RadioButton)view.findViewById(R.id.score10), (RadioButton)view.findViewById(R.id.timed3), (RadioButton)view.findViewById(R.id.timed5) };
				if(selectedGameMode < 0 || selectedGameMode >= rb.length)
					selectedGameMode = 1;
				rb[selectedGameMode].setChecked(true);
				new AlertDialog.Builder(mMainActivity)
		         .setView(view)
		         .setPositiveButton("Save", new DialogInterface.OnClickListener() {
		                 public void onClick(DialogInterface dialog, int which) {
		                	 // Each checked button writes its own index, so one checked button
		                	 // means one write.
		                	 for(int i=0; i<rb.length; i++)
		                		 if(rb[i].isChecked())
		             				mSettings.edit().putInt("SelectedGameMode", i).commit();
		                 }
		         })
		         .setNegativeButton("Cancel", null).show();
			}
		});
	}
	
	/**
	 * Stops the menu sounds, passes the player count and both sides' flag file names to gameplay
	 * through the preferences, then starts gameplay. Both entries of mSelectedCountry must hold
	 * valid indices by now.
	 */
	private void startGame() {
		stopAllSound();
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putInt("NumPlayers", mNumPlayers);
		editor.putString("Button1FileName", CountrySet.mFileName[mSelectedCountry[0]]);
		editor.putString("Button2FileName", CountrySet.mFileName[mSelectedCountry[1]]);
		editor.commit();
		mMainActivity.startGameplay();
	}
	
	/**
	 * Stops the menu sounds before handing over to training.
	 */
	private void startTraining() {
		stopAllSound();
		mMainActivity.startTraining();
	}
	
	/**
	 * Shows a menu. Quit is visible only on the main menu and back everywhere else; the menu
	 * becomes current and its scene becomes the child, with touch made modal. Every button then
	 * grows from nothing and fades in over 0.2 seconds.
	 */
	private void showMenu(MenuProps menu) {
				if (menu == mMainMenu) {
					mQuitButton.setVisible(true);
					mBackButton.setVisible(false);
				}
				else {
					mQuitButton.setVisible(false);
					mBackButton.setVisible(true);
				}
				mCurrentMenu = menu;
				setChildScene(menu.mScene, false, false, true);
				if(mCurrentMenu.mButtons != null)
					for(int i=0; i<menu.mButtons.length; i++)
					{
						menu.mButtons[i].setScaleCenter(menu.mButtons[i].getX()+menu.mButtons[i].getWidth()/2, menu.mButtons[i].getY()+menu.mButtons[i].getHeight()/2);
						menu.mButtons[i].setScale(0);
						menu.mButtons[i].setAlpha(0);
						menu.mButtons[i].registerEntityModifier(new ScaleModifier(0.2f, 0.0f, 1.0f));
						menu.mButtons[i].registerEntityModifier(new AlphaModifier(0.2f, 0.0f, 1.0f));
					}
	}
	
	/**
	 * Zooms the current buttons out over 0.2 seconds and blocks input with registerAnimation on
	 * the new menu's scene. After 0.3 seconds it detaches the current scene and shows the new
	 * menu; mCurrentMenu is still the old menu when the timer fires, because only showMenu changes
	 * it.
	 */
	private void replaceMenu(final MenuProps newMenu) {
		if(mCurrentMenu.mButtons != null)
			for(int i=0; i<mCurrentMenu.mButtons.length; i++) {
				// The zoom centre is given relative to each button, so every button grows from 1
				// to 5 times around the screen point (400, 260) while it fades out.
				mCurrentMenu.mButtons[i].registerEntityModifier(new ScaleAtModifier(0.2f, 1.0f, 5.0f, CAMERA_WIDTH/2-mCurrentMenu.mButtons[i].getX(), 260-mCurrentMenu.mButtons[i].getY()));
				mCurrentMenu.mButtons[i].registerEntityModifier(new AlphaModifier(0.2f, 1.0f, 0.0f));
			}
		registerAnimation(newMenu.mScene, 1.1f);
		
		mEngine.registerUpdateHandler(new TimerHandler(0.3f, new ITimerCallback() {
	        @Override
	        public void onTimePassed(final TimerHandler pTimerHandler) {
	                mCurrentMenu.mScene.back();
	                showMenu(newMenu);
	        }
		}));
	}
	
	/**
	 * For each item, creates a locked sprite and an unlocked one at the same spot: item i goes to
	 * page i / 3 and column i % 3, shifted by the saved page. Item 4 is on page 1 in the middle
	 * column, at x = 400 + 800 = 1200, or 400 when page 1 is saved. Only the locked sprites stay
	 * attached at first, and the page count is ceil(n / 3), so 7 items give 3 pages.
	 */
	private void createUnlockableMenu(MenuProps menu, UnlockManager[] unlockCriteria, TextureRegion[] unlockedRegions, TextureRegion lockedRegion) {
		menu.mUnlockCriteria = unlockCriteria;
        menu.mScene = new Scene(2);
        menu.mScene.setBackgroundEnabled(false);
        addPanelAndLogo(menu.mScene);

        menu.mButtons = new Sprite[unlockCriteria.length];
        menu.mButtonsLocked = new Sprite[unlockCriteria.length];
        menu.mButtonsUnlocked = new Sprite[unlockCriteria.length];
        float x = 0;

        for(int i=0; i < unlockCriteria.length; i++)
        {
        	switch (i%3) {
        	case 0:
        		x = BUTTON1_X+(i/3)*800;
        		break;
        	case 1:
        		x = BUTTON2_X+(i/3)*800;
        		break;
        	case 2:
        		x = BUTTON3_X+(i/3)*800;
        		break;
        	}
        	menu.mButtonsLocked[i] = addMenuItem(menu.mScene, x-menu.mPage*800, BUTTON_TOP, lockedRegion);
        	menu.mButtonsUnlocked[i] = addMenuItem(menu.mScene, x-menu.mPage*800, BUTTON_TOP, unlockedRegions[i]);
        	menu.mButtons[i] = menu.mButtonsLocked[i];
    		menu.mScene.getChild(LAYER_MENU).detachChild(menu.mButtonsUnlocked[i]);
        }
        menu.mPages = createPageMarker(menu.mScene, (unlockCriteria.length+BUTTONS_PER_PAGE-1)/BUTTONS_PER_PAGE, menu.mPage);
		
		menu.mScene.setOnSceneTouchListener(this);
	}

	/**
	 * Rebuilds the shown sprites from the current lock states each time the menu opens, so items
	 * unlocked since the last visit appear.
	 */
	private void prepareUnlockableMenu(MenuProps menu) {
		for(int i=0; i<menu.mUnlockCriteria.length; i++) {
    		// Clears any highlight left from an earlier visit.
    		menu.mButtons[i].setColor(1, 1, 1);
    		menu.mScene.getChild(LAYER_MENU).detachChild(menu.mButtons[i]);
    		// mButtons always points at the sprite that is currently attached, so hit tests and
    		// page moves act on what is shown. Both sprites take the shown one's place first.
    		menu.mButtonsLocked[i].setPosition(menu.mButtons[i].getX(), menu.mButtons[i].getY());
    		menu.mButtonsUnlocked[i].setPosition(menu.mButtons[i].getX(), menu.mButtons[i].getY());
    		if(mSettings.getBoolean(menu.mUnlockCriteria[i].mLockState, false))
    			menu.mButtons[i] = menu.mButtonsUnlocked[i];
    		else
    			menu.mButtons[i] = menu.mButtonsLocked[i];
    		// The saved choice is drawn at 60% brightness.
    		if(menu.mSelected == i)
    			menu.mButtons[i].setColor(0.6f, 0.6f, 0.6f);
    		menu.mScene.getChild(LAYER_MENU).attachChild(menu.mButtons[i]);
    	}
	}
	
	/**
	 * Shows a short toast. It posts to the UI thread, so any thread may call it.
	 */
	private void popupText(final String text) {
		this.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Records the chosen field in one commit: the selection, the current page, the image file, and
	 * the two physics values from FieldSet.mProps, damping and wall friction.
	 */
	private void selectField(int selected) {
		mFieldMenu.mSelected = selected;
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putInt(mFieldMenu.mPageSettings, mFieldMenu.mPage);
		editor.putString("FieldFileName", FieldSet.mFileName[selected]);
		editor.putInt(mFieldMenu.mSelectedSettings, mFieldMenu.mSelected);
		editor.putFloat("FieldDamping", FieldSet.mProps[selected][0]);
		editor.putFloat("WallFriction", FieldSet.mProps[selected][1]);
		editor.commit();
	}

	/**
	 * Works like selectField, storing the ball's weight, angular damping and friction.
	 */
	private void selectBall(int selected) {
		mBallMenu.mSelected = selected;
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putInt(mBallMenu.mPageSettings, mBallMenu.mPage);
		editor.putString("BallFileName", BallSet.mFileName[selected]);
		editor.putInt(mBallMenu.mSelectedSettings, mBallMenu.mSelected);
		editor.putFloat("BallWeight", BallSet.mProps[selected][0]);
		editor.putFloat("BallAngularDamping", BallSet.mProps[selected][1]);
		editor.putFloat("BallFriction", BallSet.mProps[selected][2]);
		editor.commit();
	}
	
	/**
	 * Crowds store only the selection, the page and the image file.
	 */
	private void selectCrowd(int selected) {
		mCrowdMenu.mSelected = selected;
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putInt(mCrowdMenu.mPageSettings, mCrowdMenu.mPage);
		editor.putString("CrowdFileName", CrowdSet.mFileName[selected]);
		editor.putInt(mCrowdMenu.mSelectedSettings, mCrowdMenu.mSelected);
		editor.commit();
	}
	
	/**
	 * Stretches the panel to 680 by 340 at (60, 60) and centres the logo at y = 25, the area that
	 * onSceneTouchEvent treats as the credits button.
	 */
	private void addPanelAndLogo(Scene scene) {
        scene.getChild(LAYER_PANEL).attachChild(new Sprite(60, 60, 680, 340, this.mPanelRegion));
        scene.getChild(LAYER_MENU).attachChild(new Sprite(CAMERA_WIDTH/2-mLogoRegion.getWidth()/2, 25, this.mLogoRegion));
	}
	
	/**
	 * x is the button's centre and y its top; the sprite is placed by its left edge.
	 */
	private Sprite addMenuItem(Scene scene, float x, float y, TextureRegion region) {
        Sprite button = new Sprite(x-region.getWidth()/2, y, region);
		scene.getChild(LAYER_MENU).attachChild(button);
		return button;
	}
	
	/**
	 * Places numMarkers markers 30 pixels apart, centred as a row at y = 100; all but curPage
	 * start at half size and grey. For three markers of width w, the first sits at (800 - 60 - w)
	 * / 2.
	 */
	private Sprite[] createPageMarker(Scene scene, int numMarkers, int curPage) {
		Sprite[] markers = new Sprite[numMarkers];
		for(int i=0; i<numMarkers; i++) {
			markers[i] = new Sprite((CAMERA_WIDTH-(numMarkers-1)*PAGE_MARKER_DENSITY-this.mMarkerRegion.getWidth())/2+i*PAGE_MARKER_DENSITY, PAGE_MARKER_TOP, this.mMarkerRegion);
			if(i != curPage) {
				markers[i].setScale(0.5f);
				markers[i].setColor(0.5f, 0.5f, 0.5f);
			}
			scene.getChild(LAYER_MENU).attachChild(markers[i]);
		}
		return markers;
	}

	/**
	 * Over one eased second, the old page's marker shrinks to half size and turns grey while the
	 * new one grows back to full size and white.
	 */
	private void changePageMarker(Sprite[] pages, int pageFrom, int pageTo) {
		pages[pageFrom].registerEntityModifier(new ScaleModifier(1.0f, 1.0f, 0.5f, EaseCubicOut.getInstance()));
		pages[pageFrom].registerEntityModifier(new ColorModifier(1.0f, 1.0f, 0.5f, 1.0f, 0.5f, 1.0f, 0.5f, EaseCubicOut.getInstance()));
		pages[pageTo].registerEntityModifier(new ScaleModifier(1.0f, 0.5f, 1.0f, EaseCubicOut.getInstance()));
		pages[pageTo].registerEntityModifier(new ColorModifier(1.0f, 0.5f, 1.0f, 0.5f, 1.0f, 0.5f, 1.0f, EaseCubicOut.getInstance()));
	}

	/**
	 * Returns the new page; the callers check the bounds first.
	 */
	private int nextPageMarker(Sprite[] pages, int curPage) {
		changePageMarker(pages, curPage, curPage+1);
		return curPage+1;
	}

	private int prevPageMarker(Sprite[] pages, int curPage) {
		changePageMarker(pages, curPage, curPage-1);
		return curPage-1;
	}

	/**
	 * Slides every button, off-screen ones included, by delta over one eased second, so all pages
	 * keep their 800-pixel spacing.
	 */
	private void changeButtonPage(Sprite[] buttons, int delta) {
		for(int i=0; i<buttons.length; i++)
			buttons[i].registerEntityModifier(new MoveModifier(1.0f, buttons[i].getX(), buttons[i].getX()+delta, buttons[i].getY(), buttons[i].getY(), EaseCubicOut.getInstance()));
	}
	
	/**
	 * Blocks menu input for duration seconds, using a timer that runs on the given scene.
	 */
	private void registerAnimation(Scene scene, float duration) {
		mAnimating = true;
		scene.registerUpdateHandler(new TimerHandler(duration, new ITimerCallback() {
			public void onTimePassed(TimerHandler pTimerHandler) {
				mAnimating = false;
			}
		}));
	}
	
	/**
	 * Slides the buttons one screen left and advances the marker; the one-second input block
	 * matches the slide.
	 */
	private void nextPage(MenuProps menu) {
		mScrollSound.play();
		registerAnimation(menu.mScene, 1.0f);
		changeButtonPage(menu.mButtons, -CAMERA_WIDTH);
		menu.mPage = nextPageMarker(menu.mPages, menu.mPage);
	}
	
	/**
	 * The mirror of nextPage: the buttons slide one screen right and the marker steps back.
	 */
	private void prevPage(MenuProps menu) {
		mScrollSound.play();
		registerAnimation(menu.mScene, 1.0f);
		changeButtonPage(menu.mButtons, CAMERA_WIDTH);
		menu.mPage = prevPageMarker(menu.mPages, menu.mPage);
	}	

	/**
	 * Maps a point to page * 3 + column inside the band y = 150 to 370; the gaps between columns
	 * and any point outside the band give -1. On page 2, the point (400, 200) gives 2 * 3 + 1 = 7,
	 * which is MENU_BALLS.
	 */
	private int getSelectedButton(final int curPage, float x, float y) {
		if (y >= BUTTON_TOP && y <= BUTTON_BOTTOM)
		{
			if (x >= BUTTON1_LEFT && x <= BUTTON1_RIGHT)
				return curPage*BUTTONS_PER_PAGE+0;
			if (x >= BUTTON2_LEFT && x <= BUTTON2_RIGHT)
				return curPage*BUTTONS_PER_PAGE+1;
			if (x >= BUTTON3_LEFT && x <= BUTTON3_RIGHT)
				return curPage*BUTTONS_PER_PAGE+2;
		}
		return -1;
	}
	
	/**
	 * A popup closes on release only after a press inside it, so the release of the press that
	 * opened it does not close it at once.
	 */
	private Scene createPopupScene() {
		Scene popupScene = new Scene(3);
		popupScene.setOnSceneTouchListener(new IOnSceneTouchListener() {
			private boolean mPressed = false;
			@Override
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN)
				{
					mPressed = true;
				}
				else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP)
				{
					if(mPressed)
						destroyPopupScene();
				}
				return true;
			}
		});
		return popupScene;	
	}
	
	/**
	 * When center is set, x becomes the horizontal middle of the text.
	 */
	private Text makeText(float x, float y, String text, boolean center, float r, float g, float b) {
		Text guiText = new Text(x, y, mFont, text);
		if(center)
			guiText.setPosition(guiText.getX()-guiText.getWidth()/2, guiText.getY());
		guiText.setColor(r, g, b);
		return guiText;
	}
	
	private void showHelp() {
		final int LINESPACE = 35;
		int y = 60;
		mPopupScene = createPopupScene();
		mPopupScene.setBackground(new SpriteBackground(new Sprite(0, 0, mBackground)));
		mPopupScene.getChild(LAYER_PANEL).attachChild(new Sprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, this.mPanelRegion));
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(CAMERA_WIDTH/2, 10, "How to play:", true, 1, 1, 1));
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(15, y, "In the menu slide the screen to switch between", false, 1, 1, 1)); y += LINESPACE;
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(15, y, "pages. Select your favorite field, ball and", false, 1, 1, 1)); y += LINESPACE;
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(15, y, "crowd on the second page of the main menu.", false, 1, 1, 1)); y += LINESPACE;
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(15, y, "Play and win multiple games in different game", false, 1, 1, 1)); y += LINESPACE;
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(15, y, "modes to unlock more choices.", false, 1, 1, 1)); y += LINESPACE;
		y += 15;
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(15, y, "The game itself is turn-based. Each player has", false, 1, 1, 1)); y += LINESPACE;
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(15, y, "5 seconds to move with a player. Grab and throw", false, 1, 1, 1)); y += LINESPACE;
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(15, y, "your players in the desired direction in order to", false, 1, 1, 1)); y += LINESPACE;
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(15, y, "score goals.", false, 1, 1, 1));
        mCurrentMenu.mScene.setChildScene(mPopupScene);
	}

	private void showCredits() {
		final int LINESPACE = 40;
		int y = 40;
		mPopupScene = createPopupScene();
		mPopupScene.setBackground(new SpriteBackground(new Sprite(0, 0, mBackground)));
		mPopupScene.getChild(LAYER_PANEL).attachChild(new Sprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, this.mPanelRegion));
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(CAMERA_WIDTH/2, y, "CREDITS:", true, 1, 1, 1)); y += LINESPACE;
		y += LINESPACE;
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(CAMERA_WIDTH/2, y, "Created by:", true, 1, 1, 1)); y += LINESPACE;
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(CAMERA_WIDTH/2, y, "Jordan Miller", true, 1, 1, 1)); y += LINESPACE;
		y += LINESPACE;
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(CAMERA_WIDTH/2, y, "Powered by:", true, 1, 1, 1)); y += LINESPACE;
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(CAMERA_WIDTH/2, y, "AndEngine by Nicolas Gramlich", true, 1, 1, 1)); y += LINESPACE;
		y += LINESPACE;
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(CAMERA_WIDTH/2, y, "Copyright \u00a9 2011. All Rights Reserved.", true, 1, 1, 1));
        mCurrentMenu.mScene.setChildScene(mPopupScene);
	}
	
	/**
	 * A full-screen table built from the stored counters, one row every 45 pixels from y = 50 on
	 * alternating underlays. Its columns are the label, played, won, lost (played - won - drawn,
	 * or played - won for tournaments) and the win rate as an integer percentage, with "-" when no
	 * games were played. 7 wins out of 9 give 700 / 9 = 77%. The last row shows getPlayerRating
	 * with its icon.
	 */
	private void showStatistics() {
		final int LINESPACE = 45;
		final int LINESTART = 50;
		int y = LINESTART;
		mPopupScene = createPopupScene();
		mPopupScene.setBackground(new SpriteBackground(new Sprite(0, 0, mBackground)));
		mPopupScene.getChild(LAYER_PANEL).attachChild(new Sprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, this.mPanelRegion));
		mPopupScene.getChild(LAYER_HEADER).attachChild(new Sprite(0, 0, this.mStatsHeaderRegion));
		mPopupScene.getChild(LAYER_MENU).attachChild(new Sprite(0, y, CAMERA_WIDTH, 40, this.mUnderlayLightRegion));
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(20, y, "1 Player - Easy", false, 0.8f, 0.8f, 0.8f)); y += LINESPACE;
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(450, y-LINESPACE, String.valueOf(mSettings.getInt("EasyGamesPlayed", 0)), true, 0.8f, 0.8f, 0.8f));
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(550, y-LINESPACE, String.valueOf(mSettings.getInt("EasyGamesWon", 0)), true, 0.0f, 1.0f, 0.0f));
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(650, y-LINESPACE, String.valueOf(mSettings.getInt("EasyGamesPlayed", 0)-mSettings.getInt("EasyGamesWon", 0)-mSettings.getInt("EasyGamesDraw", 0)), true, 1.0f, 0.0f, 0.0f));
		if(mSettings.getInt("EasyGamesPlayed", 0) == 0)
			mPopupScene.getChild(LAYER_MENU).attachChild(makeText(750, y-LINESPACE, "-", true, 0.5f, 0.5f, 0.5f));
		else
			mPopupScene.getChild(LAYER_MENU).attachChild(makeText(750, y-LINESPACE, String.valueOf((((mSettings.getInt("EasyGamesWon", 0)*100)/mSettings.getInt("EasyGamesPlayed", 0))))+"%", true, 1.0f, 1.0f, 0.0f));
		mPopupScene.getChild(LAYER_MENU).attachChild(new Sprite(0, y, CAMERA_WIDTH, 40, this.mUnderlayDarkRegion));
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(20, y, "1 Player - Medium", false, 0.8f, 0.8f, 0.8f)); y += LINESPACE;
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(450, y-LINESPACE, String.valueOf(mSettings.getInt("MediumGamesPlayed", 0)), true, 0.8f, 0.8f, 0.8f));
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(550, y-LINESPACE, String.valueOf(mSettings.getInt("MediumGamesWon", 0)), true, 0.0f, 1.0f, 0.0f));
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(650, y-LINESPACE, String.valueOf(mSettings.getInt("MediumGamesPlayed", 0)-mSettings.getInt("MediumGamesWon", 0)-mSettings.getInt("MediumGamesDraw", 0)), true, 1.0f, 0.0f, 0.0f));
		if(mSettings.getInt("MediumGamesPlayed", 0) == 0)
			mPopupScene.getChild(LAYER_MENU).attachChild(makeText(750, y-LINESPACE, "-", true, 0.5f, 0.5f, 0.5f));
		else
			mPopupScene.getChild(LAYER_MENU).attachChild(makeText(750, y-LINESPACE, String.valueOf((((mSettings.getInt("MediumGamesWon", 0)*100)/mSettings.getInt("MediumGamesPlayed", 0))))+"%", true, 1.0f, 1.0f, 0.0f));
		mPopupScene.getChild(LAYER_MENU).attachChild(new Sprite(0, y, CAMERA_WIDTH, 40, this.mUnderlayLightRegion));
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(20, y, "1 Player - Hard", false, 0.8f, 0.8f, 0.8f)); y += LINESPACE;
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(450, y-LINESPACE, String.valueOf(mSettings.getInt("HardGamesPlayed", 0)), true, 0.8f, 0.8f, 0.8f));
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(550, y-LINESPACE, String.valueOf(mSettings.getInt("HardGamesWon", 0)), true, 0.0f, 1.0f, 0.0f));
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(650, y-LINESPACE, String.valueOf(mSettings.getInt("HardGamesPlayed", 0)-mSettings.getInt("HardGamesWon", 0)-mSettings.getInt("HardGamesDraw", 0)), true, 1.0f, 0.0f, 0.0f));
		if(mSettings.getInt("HardGamesPlayed", 0) == 0)
			mPopupScene.getChild(LAYER_MENU).attachChild(makeText(750, y-LINESPACE, "-", true, 0.5f, 0.5f, 0.5f));
		else
			mPopupScene.getChild(LAYER_MENU).attachChild(makeText(750, y-LINESPACE, String.valueOf((((mSettings.getInt("HardGamesWon", 0)*100)/mSettings.getInt("HardGamesPlayed", 0))))+"%", true, 1.0f, 1.0f, 0.0f));
		mPopupScene.getChild(LAYER_MENU).attachChild(new Sprite(0, y, CAMERA_WIDTH, 40, this.mUnderlayDarkRegion));
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(20, y, "1 Player - Total", false, 0.8f, 0.8f, 0.8f)); y += LINESPACE;
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(450, y-LINESPACE, String.valueOf(mSettings.getInt("SinglePlayerGamesPlayed", 0)), true, 0.8f, 0.8f, 0.8f));
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(550, y-LINESPACE, String.valueOf(mSettings.getInt("SinglePlayerGamesWon", 0)), true, 0.0f, 1.0f, 0.0f));
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(650, y-LINESPACE, String.valueOf(mSettings.getInt("SinglePlayerGamesPlayed", 0)-mSettings.getInt("SinglePlayerGamesWon", 0)-mSettings.getInt("SinglePlayerGamesDraw", 0)), true, 1.0f, 0.0f, 0.0f));
		if(mSettings.getInt("SinglePlayerGamesPlayed", 0) == 0)
			mPopupScene.getChild(LAYER_MENU).attachChild(makeText(750, y-LINESPACE, "-", true, 0.5f, 0.5f, 0.5f));
		else
			mPopupScene.getChild(LAYER_MENU).attachChild(makeText(750, y-LINESPACE, String.valueOf((((mSettings.getInt("SinglePlayerGamesWon", 0)*100)/mSettings.getInt("SinglePlayerGamesPlayed", 0))))+"%", true, 1.0f, 1.0f, 0.0f));
		mPopupScene.getChild(LAYER_MENU).attachChild(new Sprite(0, y, CAMERA_WIDTH, 40, this.mUnderlayLightRegion));
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(20, y, "2 Player - Total", false, 0.8f, 0.8f, 0.8f)); y += LINESPACE;
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(450, y-LINESPACE, String.valueOf(mSettings.getInt("TwoPlayerGamesPlayed", 0)), true, 0.8f, 0.8f, 0.8f));
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(550, y-LINESPACE, "-", true, 0.5f, 0.5f, 0.5f));
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(650, y-LINESPACE, "-", true, 0.5f, 0.5f, 0.5f));
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(750, y-LINESPACE, "-", true, 0.5f, 0.5f, 0.5f));
		mPopupScene.getChild(LAYER_MENU).attachChild(new Sprite(0, y, CAMERA_WIDTH, 40, this.mUnderlayDarkRegion));
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(20, y, "Tournaments", false, 0.8f, 0.8f, 0.8f)); y += LINESPACE;
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(450, y-LINESPACE, String.valueOf(mSettings.getInt("TournamentsPlayed", 0)), true, 0.8f, 0.8f, 0.8f));
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(550, y-LINESPACE, String.valueOf(mSettings.getInt("TournamentsWon", 0)), true, 0.0f, 1.0f, 0.0f));
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(650, y-LINESPACE, String.valueOf(mSettings.getInt("TournamentsPlayed", 0)-mSettings.getInt("TournamentsWon", 0)), true, 1.0f, 0.0f, 0.0f));
		if(mSettings.getInt("TournamentsPlayed", 0) == 0)
			mPopupScene.getChild(LAYER_MENU).attachChild(makeText(750, y-LINESPACE, "-", true, 0.5f, 0.5f, 0.5f));
		else
			mPopupScene.getChild(LAYER_MENU).attachChild(makeText(750, y-LINESPACE, String.valueOf((((mSettings.getInt("TournamentsWon", 0)*100)/mSettings.getInt("TournamentsPlayed", 0))))+"%", true, 1.0f, 1.0f, 0.0f));
		mPopupScene.getChild(LAYER_MENU).attachChild(new Sprite(0, y, CAMERA_WIDTH, 40, this.mUnderlayLightRegion));
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(20, y, "Overall", false, 0.8f, 0.8f, 0.8f)); y += LINESPACE;
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(450, y-LINESPACE, String.valueOf(mSettings.getInt("TotalGamesPlayed", 0)), true, 0.8f, 0.8f, 0.8f));
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(550, y-LINESPACE, "-", true, 0.5f, 0.5f, 0.5f));
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(650, y-LINESPACE, "-", true, 0.5f, 0.5f, 0.5f));
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(750, y-LINESPACE, "-", true, 0.5f, 0.5f, 0.5f));
		mPopupScene.getChild(LAYER_MENU).attachChild(new Sprite(0, y, CAMERA_WIDTH, 40, this.mPanelRegion));
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(20, y, "Player Rating", false, 1.0f, 1.0f, 1.0f));
		mPopupScene.getChild(LAYER_MENU).attachChild(makeText(420, y, String.valueOf(getPlayerRating()), false, 1.0f, 1.0f, 1.0f));
		mPopupScene.getChild(LAYER_MENU).attachChild(new Sprite(388, y+4, this.mPlayerRatingRegion));
		mCurrentMenu.mScene.setChildScene(mPopupScene);
	}
	
	/**
	 * Builds the leaderboard scene once: eight alternating rows, previous and next buttons in the
	 * bottom corners, a hidden spinner, a hidden highlight for the player's row and three
	 * fixed-capacity text columns. Its touch handler runs on the UI thread, where the scores
	 * controller is used.
	 */
	private void createLeaderboard() {
        mLeaderboardScene = new Scene(3);
        mLeaderboardScene.setBackground(new SpriteBackground(new Sprite(0, 0, mBackground)));
        mLeaderboardScene.getChild(LAYER_PANEL).attachChild(new Sprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, this.mPanelRegion));
		mLeaderboardScene.getChild(LAYER_HEADER).attachChild(new Sprite(0, 0, this.mLeaderboardHeaderRegion));
        for(int i=0; i<LEADERBOARD_SIZE; i++) {
        	if(i%2 == 0)
        		mLeaderboardScene.getChild(LAYER_MENU).attachChild(new Sprite(0, i*45+50, CAMERA_WIDTH, 40, this.mUnderlayDarkRegion));
        	else
        		mLeaderboardScene.getChild(LAYER_MENU).attachChild(new Sprite(0, i*45+50, CAMERA_WIDTH, 40, this.mUnderlayLightRegion));
        }
        mLeaderboardPrevPageButton = new Sprite(0, CAMERA_HEIGHT-80, this.mPageLeftRegion);
        mLeaderboardNextPageButton = new Sprite(CAMERA_WIDTH-80, CAMERA_HEIGHT-80, this.mPageRightRegion);
        mLeaderboardScene.getChild(LAYER_PANEL).attachChild(mLeaderboardPrevPageButton);
        mLeaderboardScene.getChild(LAYER_PANEL).attachChild(mLeaderboardNextPageButton);
		mLeaderboardProgress = new Sprite((CAMERA_WIDTH-mProgressRegion.getWidth())/2, (CAMERA_HEIGHT-mProgressRegion.getHeight())/2, this.mProgressRegion);
		mLeaderboardProgress.registerEntityModifier(new LoopEntityModifier(new RotationModifier(0.5f, 0, 360)));
		mLeaderboardProgress.setVisible(false);
		mLeaderboardScene.getChild(LAYER_HEADER).attachChild(mLeaderboardProgress);
		mLeaderboardPlayerMarker = new Sprite(0, 0, CAMERA_WIDTH, 40, this.mPanelRegion);
		mLeaderboardPlayerMarker.setVisible(false);
		mLeaderboardScene.getChild(LAYER_MENU).attachChild(mLeaderboardPlayerMarker);
		mLeaderboardRanks = new ChangeableText[LEADERBOARD_SIZE];
		mLeaderboardPlayers = new ChangeableText[LEADERBOARD_SIZE];
		mLeaderboardRatings = new ChangeableText[LEADERBOARD_SIZE];
		for(int i=0; i<LEADERBOARD_SIZE; i++) {
			// The texts are created with room for 9, 16 and 9 characters.
			mLeaderboardRanks[i] = new ChangeableText(80, i*45+50, mFont, "", 9);
			mLeaderboardPlayers[i] = new ChangeableText(180, i*45+50, mFont, "", 16);
			mLeaderboardRatings[i] = new ChangeableText(CAMERA_WIDTH-80, i*45+50, mFont, "", 9);
			mLeaderboardScene.getChild(LAYER_MENU).attachChild(mLeaderboardRanks[i]);
			mLeaderboardScene.getChild(LAYER_MENU).attachChild(mLeaderboardPlayers[i]);
			mLeaderboardScene.getChild(LAYER_MENU).attachChild(mLeaderboardRatings[i]);
		}
		
		mLeaderboardScene.setOnSceneTouchListener(new IOnSceneTouchListener() {
			private boolean mPressed = false;
			@Override
			public boolean onSceneTouchEvent(Scene pScene, final TouchEvent pSceneTouchEvent) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN)
						{
							mPressed = true;
							// A press in the bottom strip loads the previous or next range only
							// when a controller exists, the spinner is hidden (no load is pending)
							// and that range exists.
							if(pSceneTouchEvent.getY() > CAMERA_HEIGHT-80) {
								if(pSceneTouchEvent.getX() < 80) {
									if(mScoresController != null && !mLeaderboardProgress.isVisible() && mScoresController.hasPreviousRange()) {
										mScoresController.loadPreviousRange();
										mLeaderboardProgress.setVisible(true);
									}
								}
								else if(pSceneTouchEvent.getX() > CAMERA_WIDTH-80) {
									if(mScoresController != null && !mLeaderboardProgress.isVisible() && mScoresController.hasNextRange()) {
										mScoresController.loadNextRange();
										mLeaderboardProgress.setVisible(true);
									}
								}
							}
						}
						else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP)
						{
							// A release above the button strip, after a press, closes the
							// leaderboard.
							if(mPressed && pSceneTouchEvent.getY() < CAMERA_HEIGHT-80) {
								hideLeaderboard();
								mPressed = false;
							}
						}
					}
				});
				return true;
			}
		});
	}
	
	/**
	 * Fills up to eight rows from the loaded scores, centring ranks on x = 80 and ratings on x =
	 * 720, and highlights the row whose login matches the current user's. Unused rows are blanked,
	 * each page button is greyed when no range exists in its direction, and the spinner is hidden.
	 */
	private void fillLeaderboard(List<Score> pScores, boolean hasPrevPage, boolean hasNextPage) {
		int ix = 0;
		String username = Session.getCurrentSession().getUser().getLogin();
		mLeaderboardPlayerMarker.setVisible(false);
		for(Score s : pScores) {
			if(s.getUser().getLogin().equals(username)) {
				mLeaderboardPlayerMarker.setVisible(true);
				mLeaderboardPlayerMarker.setPosition(0, ix*45+50);
			}
			mLeaderboardRanks[ix].setText("#"+s.getRank());
			mLeaderboardRanks[ix].setPosition(80-mLeaderboardRanks[ix].getWidth()/2, ix*45+50);
			mLeaderboardPlayers[ix].setText(s.getUser().getLogin());
			mLeaderboardRatings[ix].setText(String.valueOf(s.getResult().intValue()));
			mLeaderboardRatings[ix].setPosition(CAMERA_WIDTH-80-mLeaderboardRatings[ix].getWidth()/2, ix*45+50);
			ix++;
			if(ix >= LEADERBOARD_SIZE)
				break;
		}
		for(int i=ix; i<LEADERBOARD_SIZE; i++) {
			mLeaderboardRanks[i].setText("");
			mLeaderboardPlayers[i].setText("");
			mLeaderboardRatings[i].setText("");
		}
		if(hasPrevPage)
			mLeaderboardPrevPageButton.setColor(1, 1, 1);
		else
			mLeaderboardPrevPageButton.setColor(0.5f, 0.5f, 0.5f);
		if(hasNextPage)
			mLeaderboardNextPageButton.setColor(1, 1, 1);
		else
			mLeaderboardNextPageButton.setColor(0.5f, 0.5f, 0.5f);
		mLeaderboardProgress.setVisible(false);
	}

	private void hideLeaderboard() {
		// Callers run on the UI thread too; the scene is detached on the update thread.
		mActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				mLeaderboardScene.back();
			}
		});
		// The flag clears at once, before the detach runs on the update thread.
		mLeaderboardVisible = false;
	}
	
	/**
	 * Attaches the leaderboard over the current menu with the spinner showing, then on the UI
	 * thread creates a new scores controller and requests an eight-score range around the current
	 * user in mode 0. A reply fills the rows; a failure closes the leaderboard and shows a toast.
	 */
	private void showLeaderboard() {
		mLeaderboardVisible = true;
		mCurrentMenu.mScene.setChildScene(mLeaderboardScene);
		mLeaderboardProgress.setVisible(true);
		this.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mScoresController = new ScoresController(new RequestControllerObserver() {
					@Override
					public void requestControllerDidReceiveResponse(RequestController arg0) {
						// The texts are changed on the update thread, which draws them.
						mActivity.runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								fillLeaderboard(mScoresController.getScores(), mScoresController.hasPreviousRange(), mScoresController.hasNextRange());
							}
						});
					}
					@Override
					public void requestControllerDidFail(RequestController arg0, Exception arg1) {
						hideLeaderboard();
						popupText("Unable to load leaderboard");
					}
				});
				mScoresController.setMode(0);
				mScoresController.setRangeLength(LEADERBOARD_SIZE);
				mScoresController.loadRangeForUser(Session.getCurrentSession().getUser());
			}
		});
	}
	
	/**
	 * State for one menu. mPages is null for single-page menus, and mButtons holds the sprites
	 * currently shown. The locked and unlocked arrays, mSelected and mUnlockCriteria serve the
	 * three unlockable menus, and the two setting names are the preference keys for the saved page
	 * and selection.
	 */
	private class MenuProps {
		protected Scene mScene;
		protected int mPage;
		protected int mSelected;
		protected Sprite[] mPages;
		protected Sprite[] mButtons;
		protected Sprite[] mButtonsLocked;
		protected Sprite[] mButtonsUnlocked;
		protected String mPageSettings;
		protected String mSelectedSettings;
		protected UnlockManager[] mUnlockCriteria;
	}
	
	/**
	 * Pulses the shape endlessly between 0.8 and 1.0 scale, half a second each way, around the
	 * screen centre, so several shapes pulse together as one group.
	 */
	private void setBounceAnimation(Shape shape) {
		shape.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleAtModifier(0.5f, 0.8f, 1.0f, CAMERA_WIDTH/2-shape.getX(), CAMERA_HEIGHT/2-shape.getY()), new ScaleAtModifier(0.5f, 1.0f, 0.8f, CAMERA_WIDTH/2-shape.getX(), CAMERA_HEIGHT/2-shape.getY()))));
	}
	
	/**
	 * Covers the view with a full-screen panel and shows a pulsing card with "Unlocked:" and the
	 * item icon; the unlock sound plays after one second.
	 */
	private void showUnlockedItem(TextureRegion itemRegion) {
		mPopupScene = createPopupScene();
		mPopupScene.setBackgroundEnabled(false);
		mPopupScene.getChild(LAYER_PANEL).attachChild(new Sprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, this.mPanelRegion));
		final Sprite panel = new Sprite(300, 90, 200, 300, this.mPanelRegion);
		final Text text = makeText(CAMERA_WIDTH/2, 105, "Unlocked:", true, 1, 1, 1);
		final Sprite icon = new Sprite(310, 155, itemRegion);
		setBounceAnimation(panel);
		setBounceAnimation(text);
		setBounceAnimation(icon);
		mPopupScene.getChild(LAYER_MENU).attachChild(panel);
		mPopupScene.getChild(LAYER_HEADER).attachChild(text);
		mPopupScene.getChild(LAYER_HEADER).attachChild(icon);
		mPopupScene.registerUpdateHandler(new TimerHandler(1, new ITimerCallback() {
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
                mUnlockSound.play();
			}
		}));
		// Over the bracket while it shows, so that it stays in place.
		if(mTournamentScene != null && mCurrentMenu.mScene.getChildScene() == mTournamentScene)
			mTournamentScene.setChildScene(mPopupScene);
		else
			mCurrentMenu.mScene.setChildScene(mPopupScene);
	}
	
	/**
	 * Every popup close, help and statistics included, runs an unlock check, so several new
	 * unlocks show one after another.
	 */
	private void destroyPopupScene() {
		mPopupScene.back();
		mPopupScene = null;
		checkForUnlocks(true);
	}

	/**
	 * Checks fields, then balls, then crowds, and sets the lock-state preference to true for each
	 * satisfied criterion. With visual set, the first satisfied criterion also opens a popup and
	 * the check stops there; destroyPopupScene runs the check again once that popup closes.
	 */
	private void checkForUnlocks(boolean visual) {
		for(int i=0; i<FieldSet.mUnlockCriteria.length; i++)
			if(FieldSet.mUnlockCriteria[i].isUnlocked(mSettings)) {
				mSettings.edit().putBoolean(FieldSet.mUnlockCriteria[i].mLockState, true).commit();
				if(visual) {
					showUnlockedItem(this.mFieldIconRegions[i]);
					return;
				}
			}
		for(int i=0; i<BallSet.mUnlockCriteria.length; i++)
			if(BallSet.mUnlockCriteria[i].isUnlocked(mSettings)) {
				mSettings.edit().putBoolean(BallSet.mUnlockCriteria[i].mLockState, true).commit();
				if(visual) {
					showUnlockedItem(this.mBallIconRegions[i]);
					return;
				}
			}
		for(int i=0; i<CrowdSet.mUnlockCriteria.length; i++)
			if(CrowdSet.mUnlockCriteria[i].isUnlocked(mSettings)) {
				mSettings.edit().putBoolean(CrowdSet.mUnlockCriteria[i].mLockState, true).commit();
				if(visual) {
					showUnlockedItem(this.mCrowdIconRegions[i]);
					return;
				}
			}
	}
}
