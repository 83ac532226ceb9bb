/*
 * A camera scene for overlays, with background drawing switched off in both constructors.
 */
package org.anddev.andengine.engine.camera.hud;

import org.anddev.andengine.entity.scene.CameraScene;

public class HUD extends CameraScene {

	// ===========================================================
	// Constructors
	// ===========================================================

	public HUD() {		
		super();
		this.setBackgroundEnabled(false);
	}

	/**
	 * Passes the layer count through to CameraScene.
	 */
	public HUD(final int pLayerCount) {
		super(pLayerCount);
		this.setBackgroundEnabled(false);
	}

}
