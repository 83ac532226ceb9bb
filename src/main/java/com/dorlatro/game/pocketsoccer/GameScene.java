package com.dorlatro.game.pocketsoccer;

import android.view.KeyEvent;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.ui.activity.BaseGameActivity;

/**
 * Manages the scene transitions for Pocket Soccer.
 */
public abstract class GameScene extends Scene {
	
	/** The Engine object for the game. */
	protected Engine mEngine;
	
	/** The LayoutGameActivity object for the game. */
	protected BaseGameActivity mActivity;
	
	/**
	 * Prepare variables and call subclass constructor.
	 * @param pLayerCount The number of children layers for the scene.
	 * @param pActivity The LayoutGameActivity object for the game.
	 */
	public GameScene(int pLayerCount, BaseGameActivity pActivity) {
		// The layer count fixes how many child layers this scene gets. Subclasses attach their
		// entities to those layers.
		super(pLayerCount);
		// The activity's engine must already exist when a scene is built, or mEngine is null for
		// the life of the scene.
		mEngine		= pActivity.getEngine();
		mActivity	= pActivity;
	}
	
	/**
	 * Transfers control to the subclass for resource loading.
	 * @param pLoadSceneAutomatically If true, onLoadScene will be called immediately.
	 * If false, the subclass will delay the call.
	 */
	public void LoadResources(boolean pLoadSceneAutomatically) {
		// Resources load before the scene so that scene setup can use the loaded textures.
		onLoadResources();
		// When false, the caller must call LoadScene later, or onLoadScene never runs.
		if (pLoadSceneAutomatically)
			onLoadScene();
	}
	
	/**
	 * Transfers control to the subclass for scene loading.
	 */
	public void LoadScene() {
		onLoadScene();
	}
	
	/**
	 * Transfers control to the subclass for scene unloading.
	 */
	public void UnloadScene() {
		onUnloadScene();
	}
	
	/**
	 * Loads the graphical resources for this scene.  It does not
	 * have to load all of the resources, but it must load at least
	 * the screen loading images.
	 */
	protected abstract void onLoadResources();
		
	/** When the scene is completely loaded.  Perform any final operations here. */
	protected abstract void onLoadComplete();
	
	/**
	 * Loads the scene for this scene.
	 */
	protected abstract void onLoadScene();
	
	/**
	 * Unloads the scene for this scene.
	 */
	protected abstract void onUnloadScene();
	
	/**
	 * When the user presses the back button, perform the action appropriate
	 * for the current scene.
	 * @param pKeyCode Which key was pressed.
	 * @param pEvent The key event object.
	 * @return True if the key press was processed in this function.
	 */
	protected abstract boolean onKeyDown(int pKeyCode, KeyEvent pEvent);
	
	/** Perform any operations needed when the game resumes. */
	protected abstract void onGameResumed();
	
	/** Perform and operations needed when the game pauses. */
	protected abstract void onGamePaused();
}
