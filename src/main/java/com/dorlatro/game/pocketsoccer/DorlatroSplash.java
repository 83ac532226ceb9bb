package com.dorlatro.game.pocketsoccer;

import android.content.Intent;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.ui.activity.BaseGameActivity;

/**
 * The activity that displays the Dorlatro logo.  After the splash,
 * the main activity is started.
 */
public class DorlatroSplash extends BaseGameActivity implements Scene.IOnSceneTouchListener {

	/** The width of the camera's render frame. */
	private static final int CAMERA_WIDTH = 800;
	
	/** The height of the camera's render frame. */
	private static final int CAMERA_HEIGHT = 480;
	
	/** The length of time to display the logo screen, in seconds. */
	private static final float SPLASH_DURATION = 5.0f;
	
	/** The camera for the splash activity. */
	private Camera mCamera;
	
	/** The scene for this activity. */
	private Scene mScene;
	
	/** The texture atlas for the Dorlatro logo. */
	private Texture mTexture;
	
	/** The Dorlatro logo texture region. */
	private TextureRegion mDorlatroLogo;
	
	/** The timer for the logo display. */
	private TimerHandler mTimer;
	
	/**
	 * Prepare graphics engine.
	 */
	@Override
	public Engine onLoadEngine() {
		//Enable camera and engine options
		mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		// These options match MainActivity: fullscreen landscape, 800x480 at a fixed aspect ratio.
		EngineOptions engineOptions = new EngineOptions(true, EngineOptions.ScreenOrientation.LANDSCAPE, 
				new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), mCamera);
		engineOptions.setNeedsSound(true);
		engineOptions.setNeedsMusic(true);
		
		return new Engine(engineOptions);
	}

	/**
	 * Load the splash logo.
	 */
	@Override
	public void onLoadResources() {
		//Create the texture and region
		mTexture = new Texture(1024, 512, TextureOptions.BILINEAR);
		// The base path must be set before createFromAsset resolves "dorlatro.png". It is
		// global, so later activities see the same path.
		TextureRegionFactory.setAssetBasePath("images/");
		// The logo is placed at the texture origin, inside the 1024x512 power-of-two texture.
		mDorlatroLogo = TextureRegionFactory.createFromAsset(this.mTexture, this, "dorlatro.png", 0, 0);
		
		//Add the texture to the texture manager
		this.mEngine.getTextureManager().loadTexture(this.mTexture);
	}
	
	/**
	 * Set up the splash scene.
	 * @return The scene to display at start.
	 */
	@Override
	public Scene onLoadScene() {
		
		//Create the scene
		mScene = new Scene(1);
		// White background behind the logo.
		mScene.setBackground(new ColorBackground(1.0f, 1.0f, 1.0f));
		mScene.setOnSceneTouchListener(this);
		// The first child is the single layer created by Scene(1).
		mScene.getFirstChild().attachChild(new Sprite(0, 0, mDorlatroLogo));
		
		//Start the timer to display the logo
		mTimer = new TimerHandler(SPLASH_DURATION, new ITimerCallback() {
			
			/**
			 * Once the splash duration has expired, load the main activity.
			 */
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				// Finishing after starting MainActivity keeps the splash out of the back stack.
				startActivity(new Intent(DorlatroSplash.this, MainActivity.class));
				finish();
			}
		});
		this.mScene.registerUpdateHandler(mTimer);
		
		return this.mScene;
	}

	/**
	 * No actions needed after load complete.
	 */
	@Override
	public void onLoadComplete() {
	}

	/**
	 * When the user touches the screen, skip the logo display and load the main activity.
	 */
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		// Removing the timer stops it from starting MainActivity a second time after a touch has
		// already done so; the later events of the same touch (move, release) start nothing.
		mScene.unregisterUpdateHandler(mTimer);
		if (isFinishing())
			return true;
		startActivity(new Intent(DorlatroSplash.this, MainActivity.class));
		finish();
		// Returning true marks the touch as consumed.
		return true;
	}
}
