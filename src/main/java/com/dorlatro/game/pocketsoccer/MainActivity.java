package com.dorlatro.game.pocketsoccer;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.extension.input.touch.controller.MultiTouch;
import org.anddev.andengine.extension.input.touch.controller.MultiTouchController;
import org.anddev.andengine.extension.input.touch.exception.MultiTouchException;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.ui.activity.LayoutGameActivity;

/**
 * The main Activity for Pocket Soccer.  This landscape activity shows the
 * splash and loading screens, sets up ads and Scoreloop, and then switches
 * between the frontend, gameplay and training scenes.
 */
public class MainActivity extends LayoutGameActivity {
	
	/** The width of the camera frame. */
	private static final int CAMERA_WIDTH = 800;

	/** The height of the camera frame. */
	private static final int CAMERA_HEIGHT = 480;
	
	/** Secret value to validate Scoreloop API usage. */
	private static final String SCORELOOP_GAME_SECRET = "YOUR_SCORELOOP_GAME_SECRET";
	
	/** The length of time to display the logo screen, in seconds. */
	private static final float SPLASH_DURATION = 5.0f;
	
	/** The main engine for the game. */
	private Engine mEngine;
	
	/** The engine options for the game. */
	private EngineOptions mEngineOptions;
	
	/** The main camera for this viewport. */
	private Camera mCamera;
	
	/** The AdMob advertisement view for the app. */
	private AdView mAdView;
	
	/** The user's current location. */
	private Location mLocation;
	
	/** The Dorlatro logo texture. */
	private Texture mDorlatroTexture;
	
	/** The Dorlatro logo texture region. */
	private TextureRegion mDorlatroLogo;
	
	/** The splash scene. */
	private Scene mSplashScene;
	
	/** The loading image texture. */
	private Texture mLoadingTexture;
	
	/** The loading image texture region. */
	private TextureRegion mLoadingRegion;
	
	/** The loading scene. */
	private Scene mLoadingScene;
	
	/** The training scene for the game. */
	private TrainingScene mTrainingScene;
	
	/** The gameplay scene for the game. */
	private GameplayScene mGameplayScene;
	
	/** The frontend scene for the game. */
	private FrontendScene mFrontendScene;
	
	/** Flag indicating if the game is paused. */
	private boolean mPaused = false;

	/** Flag indicating if ScoreLoop management has been initialized. */
	private boolean mScoreloopInit = false;
	
	/**
	 * Perform resource preparation once the content view has been set:
	 * ads, location information and Scoreloop.
	 */
	@Override
	protected void onSetContentView() {
		super.onSetContentView();
		
		//Prepare ad system
		mAdView = (AdView)this.findViewById(R.id.ad);
		// Ads start hidden. The change is posted to the UI thread, so it takes effect after this
		// method returns.
		hideAds();
		
		//Get location information
        LocationManager locman = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // mLocation stays null if there is no location service or no last known network fix.
        // showAds then passes that null to the ad request.
        if (locman != null)
	        mLocation = locman.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        
        //Initialize ScoreLoop
        if (!mScoreloopInit) {
        	// A second init in the same process throws IllegalStateException. That case counts as
        	// initialized, so the flag is set either way.
        	try {
        		ScoreloopManagerSingleton.init(this, SCORELOOP_GAME_SECRET);
        	}
        	catch (IllegalStateException e) {
        		//ScoreloopManager has already been initialized
        	}
        	mScoreloopInit = true;
        }
	}
	
	/**
	 * Perform resource clean-up when the activity is being destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The Scoreloop singleton is torn down only after the activity's own teardown has run.
		ScoreloopManagerSingleton.destroy();
	}
	
	/**
	 * Return the resource id for the layout resource to be used
	 * when setting the content view.
	 */
	@Override
	protected int getLayoutID() {
		return R.layout.main;
	}

	/**
	 * Return the resource id for the renderer object.
	 */
	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.rendersurfaceview;
	}

	/**
	 * Prepare objects needed by the game including the camera, engine options,
	 * and the Engine object.
	 */
	@Override
	public Engine onLoadEngine() {
		
		//Prepare camera and engine options
		this.mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		// The first argument requests fullscreen. RatioResolutionPolicy keeps the 800:480 (5:3)
		// aspect and letterboxes the view on other screen shapes.
		this.mEngineOptions = new EngineOptions(true, EngineOptions.ScreenOrientation.LANDSCAPE, 
				new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), this.mCamera);
		this.mEngineOptions.setNeedsSound(true);
		this.mEngineOptions.setNeedsMusic(true);
		// Touch events are handled on the update thread, so scene touch listeners run on the same
		// thread as update handlers.
		this.mEngineOptions.getTouchOptions().setRunOnUpdateThread(true);
		
		//Create the Engine
		this.mEngine = new Engine(this.mEngineOptions);
		// If multitouch detection fails or is unsupported, the engine keeps its default touch
		// controller.
		try {
			if(MultiTouch.isSupported(this)) {
				this.mEngine.setTouchController(new MultiTouchController());
			}
		} catch (MultiTouchException e) {
			e.printStackTrace();
		}
		
		return this.mEngine;
	}

	/**
	 * Load the resources needed by the game.  This function has been customized
	 * to only load the image assets that are needed for the loading screens before
	 * loading transitions to another function.
	 */
	@Override
	public void onLoadResources() {
		// The asset base path is global. It also applies to later createFromAsset calls, including
		// those made by the scenes.
		TextureRegionFactory.setAssetBasePath("images/");
		
		// A 1024x512 power-of-two texture is large enough to hold a full 800x480 image at the
		// origin.
		this.mDorlatroTexture = new Texture(1024, 512, TextureOptions.BILINEAR);
		this.mDorlatroLogo = TextureRegionFactory.createFromAsset(this.mDorlatroTexture, this, "dorlatro.png", 0, 0);
		
		this.mLoadingTexture = new Texture(1024, 512, TextureOptions.BILINEAR);
		this.mLoadingRegion = TextureRegionFactory.createFromAsset(this.mLoadingTexture, this, "loading.jpg", 0, 0);
		
		// Both textures must be loaded here, because the loading scene is built from
		// mLoadingRegion in onLoadScene.
		this.mEngine.getTextureManager().loadTextures(this.mDorlatroTexture, this.mLoadingTexture);
	}
	
	/**
	 * Unload device-specific resources from the graphics hardware.
	 */
	private void unloadTemporaryResources() {
		// The null check makes repeat calls harmless. Only the logo texture is released; the
		// loading texture stays because the loading scene is reused for every later transition.
		if (this.mDorlatroTexture != null) {
			this.mEngine.getTextureManager().unloadTexture(this.mDorlatroTexture);
			this.mDorlatroTexture = null;
		}
	}
	
	/**
	 * Load the initial scene for the game which is the display of the Dorlatro logo.
	 * Other loading scenes are prepared here as well.
	 */
	@Override
	public Scene onLoadScene() {
		
		//Display Dorlatro logo
		this.mSplashScene = new Scene(1);
		this.mSplashScene.setBackground(new ColorBackground(1.0f, 1.0f, 1.0f));
		this.mSplashScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
			@Override
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
				// The touch and the timer both lead here. The guard lets only the first one leave
				// the splash, and it ignores touches once another scene is current.
				if (mEngine.getScene() == mSplashScene) {
					mEngine.setScene(mLoadingScene);
					unloadTemporaryResources();
				}
				return true;
			}
		});
		// The first child is the single layer created by Scene(1).
		this.mSplashScene.getFirstChild().attachChild(new Sprite(0, 0, this.mDorlatroLogo));
		
		//Prepare splash timeout
		this.mSplashScene.registerUpdateHandler(
				new TimerHandler(MainActivity.SPLASH_DURATION, 
						new ITimerCallback() {
							@Override
							public void onTimePassed(TimerHandler pTimerHandler) {
								if (mEngine.getScene() == mSplashScene) {
									mEngine.setScene(mLoadingScene);
									unloadTemporaryResources();
								}
							}
						}
					)
				);
		
		//Create loading screen for later use
		mLoadingScene = new Scene(1);
		mLoadingScene.setBackground(new SpriteBackground(new Sprite(0, 0, mLoadingRegion)));
		// This handler runs only once the loading scene is current. A zero delay means the
		// frontend is built on its first update, after the loading image has been shown.
		mLoadingScene.registerUpdateHandler(
				new TimerHandler(0.0f,
						new ITimerCallback() {
							@Override
							public void onTimePassed(TimerHandler pTimerHandler) {
								mFrontendScene = new FrontendScene(MainActivity.this);
								mFrontendScene.LoadResources(true);
								// By the time this runs, the logo texture has already been
								// released when the splash ended. This call then does nothing.
								unloadTemporaryResources();
							}
						}
					)
				);
		
		// The splash is the first scene shown. The loading scene is only prepared here and takes
		// over when the splash ends.
		return mSplashScene;
	}

	/** Perform any actions needed after the scene has loaded. */
	@Override
	public void onLoadComplete() {
		
	}
	
	/**
	 * Resume the current frontend or gameplay scene when the Activity resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// mPaused keeps resume paired with a prior pause, so the first resume after launch does
		// nothing. Only the frontend and gameplay scenes get the callback; other scenes just clear
		// the flag.
		if (this.mPaused && this.mEngine.getScene() != null) {
			if (this.mEngine.getScene() == mFrontendScene) {
				mFrontendScene.onGameResumed();
			}
			else if (this.mEngine.getScene() == mGameplayScene) {
				mGameplayScene.onGameResumed();
			}
			this.mPaused = false;
		}
	}
	
	/**
	 * Pause the current frontend or gameplay scene when the Activity
	 * becomes suspended.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// The flag stops a second pause from reaching the scene before a resume has happened.
		if (!this.mPaused && this.mEngine.getScene() != null) {
			if (this.mEngine.getScene() == mFrontendScene) {
				mFrontendScene.onGamePaused();
			}
			else if (this.mEngine.getScene() == mGameplayScene) {
				mGameplayScene.onGamePaused();
			}
			this.mPaused = true;
		}
	}
	
	/**
	 * Perform appropriate output for the KEYCODE_BACK action based on
	 * the current content of the scene.
	 */
	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
		
		//Key presses are swallowed on the splash and loading screens
		if (this.mEngine.getScene() == mLoadingScene || this.mEngine.getScene() == mSplashScene) {
			/*
			 * If in the splash or loading scene, do nothing.  Returning
			 * true here signals that the input event has been handled.
			 */
			return true;
		}
		
		//Pass keypress to the current scene, otherwise to the superclass
		if (this.mEngine.getScene() != null && ((GameScene)this.mEngine.getScene()).onKeyDown(pKeyCode, pEvent)) {
			// Every current scene other than splash and loading is cast to GameScene, so any scene
			// set on the engine must extend it.
			return true;
		}
		else {
			// This is reached when the scene did not handle the key, and the default Activity
			// handling applies.
			return super.onKeyDown(pKeyCode, pEvent);
		}
	}
	
	/**
	 * Show the advertisement object.
	 */
	protected void showAds() {
		// These calls come from the engine threads, but views may only be changed on the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mAdView != null)
				{
					// The ad slides from 100 pixels below into place. hideAds moves it the
					// opposite way.
					TranslateAnimation transAnimate = new TranslateAnimation(0, 0, 100, 0);
			        mAdView.startAnimation(transAnimate);
					mAdView.setVisibility(View.VISIBLE);
					AdRequest adRequest = new AdRequest();
					adRequest.setTesting(true);
					// mLocation may be null if no network fix was available at startup.
					adRequest.setLocation(mLocation);
					mAdView.loadAd(adRequest);
				}
			}
		});
	}

	/**
	 * Hide the advertisement object.
	 */
	protected void hideAds() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mAdView != null) {
					TranslateAnimation transAnimate = new TranslateAnimation(0, 0, 0, 100);
			        mAdView.startAnimation(transAnimate);
					mAdView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	/**
	 * Create the Gameplay scene for the game.
	 */
	protected void startGameplay() {
		// Frontend is told first, then the loading image is shown. Gameplay is built on the
		// loading scene's next update so the loading image is drawn before the slow construction.
		// Each call registers another handler on the shared loading scene.
		this.mFrontendScene.onMatchStarted();
		this.mEngine.setScene(mLoadingScene);
		this.mLoadingScene.registerUpdateHandler(
				new TimerHandler(0.0f,
						new ITimerCallback() {
							@Override
							public void onTimePassed(TimerHandler pTimerHandler) {
								mGameplayScene = new GameplayScene(MainActivity.this);
								mGameplayScene.LoadResources(true);
							}
						}
					)
				);
	}
	
	/**
	 * Create the Training scene for the game.
	 */
	protected void startTraining() {
		// Same sequence as startGameplay, but builds a TrainingScene.
		this.mFrontendScene.onMatchStarted();
		this.mEngine.setScene(mLoadingScene);
		this.mLoadingScene.registerUpdateHandler(
				new TimerHandler(0.0f,
						new ITimerCallback() {
							@Override
							public void onTimePassed(TimerHandler pTimerHandler) {
								mTrainingScene = new TrainingScene(MainActivity.this);
								mTrainingScene.LoadResources(true);
							}
						}
					)
				);
	}

	/**
	 * Load the Frontend scene from a non-default state.
	 */
	protected void returnToFrontend() {
		// The scene is switched before onMatchEnded, so the frontend is already current when it
		// reacts.
		this.mEngine.setScene(mFrontendScene);
		this.mFrontendScene.onMatchEnded();
	}
}
