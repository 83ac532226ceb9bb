// Stand-in for AndEngine's Scene: layers of entities, update handlers, touch areas and (nested) child scenes; dispatches updates and touches.
package org.anddev.andengine.entity.scene;

import java.util.ArrayList;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.background.IBackground;
import org.anddev.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final ArrayList<ITouchArea> mTouchAreas = new ArrayList<ITouchArea>();

	private IBackground mBackground;

	private IOnSceneTouchListener mOnSceneTouchListener;
	private IOnAreaTouchListener mOnAreaTouchListener;
	private boolean mTouchAreaBindingEnabled;
	private ITouchArea mBoundTouchArea;

	private Scene mParentScene;
	private Scene mChildScene;
	private boolean mChildSceneModalUpdate;
	private boolean mChildSceneModalTouch;

	/** Creates pLayerCount empty layer entities at (0,0), reached with getChild(i). */
	public Scene(final int pLayerCount) {
		for (int i = 0; i < pLayerCount; i++) {
			this.attachChild(new Entity());
		}
	}

	// ===========================================================
	// Background
	// ===========================================================

	public IBackground getBackground() {
		return this.mBackground;
	}

	public void setBackground(final IBackground pBackground) {
		this.mBackground = pBackground;
	}

	/** Nothing is drawn, so the flag is not kept. */
	public void setBackgroundEnabled(final boolean pEnabled) {
	}

	// ===========================================================
	// Update handlers and update
	// ===========================================================

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		return this.mUpdateHandlers.remove(pUpdateHandler);
	}

	/**
	 * With a child scene modal in update only the child is updated. Otherwise the handlers (a handler unregistered
	 * by another one during the pass is skipped), then the entities, then a non-modal child scene.
	 */
	@Override
	public void onUpdate(final float pSecondsElapsed) {
		final Scene childScene = this.mChildScene;
		if (childScene != null && this.mChildSceneModalUpdate) {
			childScene.onUpdate(pSecondsElapsed);
			return;
		}
		if (!this.mUpdateHandlers.isEmpty()) {
			for (final IUpdateHandler handler : this.mUpdateHandlers.toArray(new IUpdateHandler[0])) {
				if (this.mUpdateHandlers.contains(handler)) {
					handler.onUpdate(pSecondsElapsed);
				}
			}
		}
		super.onUpdate(pSecondsElapsed);
		if (childScene != null && childScene == this.mChildScene) {
			childScene.onUpdate(pSecondsElapsed);
		}
	}

	// ===========================================================
	// Child scenes
	// ===========================================================

	/** Not modal: the game's bracket scene has no listener and leaves its touches to the parent's. */
	public void setChildScene(final Scene pChildScene) {
		this.setChildScene(pChildScene, false, false, false);
	}

	/** Replaces the current child scene; a scene that is the child of another parent is moved here. */
	public void setChildScene(final Scene pChildScene, final boolean pModalDraw, final boolean pModalUpdate, final boolean pModalTouch) {
		if (pChildScene.mParentScene != null && pChildScene.mParentScene != this) {
			pChildScene.back();
		}
		if (this.mChildScene != null && this.mChildScene != pChildScene) {
			this.mChildScene.mParentScene = null;
		}
		pChildScene.mParentScene = this;
		this.mChildScene = pChildScene;
		this.mChildSceneModalUpdate = pModalUpdate;
		this.mChildSceneModalTouch = pModalTouch;
	}

	/** The direct child scene only (or null). */
	public Scene getChildScene() {
		return this.mChildScene;
	}

	public boolean hasChildScene() {
		return this.mChildScene != null;
	}

	public boolean isChildSceneModalUpdate() {
		return this.mChildSceneModalUpdate;
	}

	public boolean isChildSceneModalTouch() {
		return this.mChildSceneModalTouch;
	}

	/** Removes this scene from its parent scene (its own child scene stays). Harmless when it has no parent. */
	public void back() {
		if (this.mParentScene != null) {
			if (this.mParentScene.mChildScene == this) {
				this.mParentScene.mChildScene = null;
			}
			this.mParentScene = null;
		}
	}

	// ===========================================================
	// Touch
	// ===========================================================

	public void setOnSceneTouchListener(final IOnSceneTouchListener pOnSceneTouchListener) {
		this.mOnSceneTouchListener = pOnSceneTouchListener;
	}

	public void setOnAreaTouchListener(final IOnAreaTouchListener pOnAreaTouchListener) {
		this.mOnAreaTouchListener = pOnAreaTouchListener;
	}

	public void registerTouchArea(final ITouchArea pTouchArea) {
		this.mTouchAreas.add(pTouchArea);
	}

	/** When enabled, the area that took an ACTION_DOWN gets the following MOVE, UP and CANCEL wherever they are. */
	public void setTouchAreaBindingEnabled(final boolean pTouchAreaBindingEnabled) {
		this.mTouchAreaBindingEnabled = pTouchAreaBindingEnabled;
		if (!pTouchAreaBindingEnabled) {
			this.mBoundTouchArea = null;
		}
	}

	/**
	 * A touch in camera coordinates. The child scene gets it first; the dispatch stops there when the child handled it
	 * or is modal in touch. Then this scene's own handling: see {@link #onOwnSceneTouchEvent(TouchEvent)}.
	 */
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final Scene childScene = this.mChildScene;
		if (childScene != null) {
			final boolean handled = childScene.onSceneTouchEvent(pSceneTouchEvent);
			if (handled || this.mChildSceneModalTouch) {
				return handled;
			}
		}
		return this.onOwnSceneTouchEvent(pSceneTouchEvent);
	}

	/**
	 * Touch areas (a bound one for MOVE/UP/CANCEL, else those containing the point, last registered first) through the
	 * IOnAreaTouchListener, with coordinates relative to the area; then the IOnSceneTouchListener.
	 */
	protected boolean onOwnSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final int action = pSceneTouchEvent.getAction();
		final float x = pSceneTouchEvent.getX();
		final float y = pSceneTouchEvent.getY();
		final IOnAreaTouchListener areaListener = this.mOnAreaTouchListener;

		if (action == TouchEvent.ACTION_DOWN) {
			this.mBoundTouchArea = null;
		}
		final ITouchArea boundTouchArea = this.mBoundTouchArea;
		if (this.mTouchAreaBindingEnabled && boundTouchArea != null) {
			if (action == TouchEvent.ACTION_UP || action == TouchEvent.ACTION_CANCEL) {
				this.mBoundTouchArea = null;
			}
			if (areaListener != null && this.onAreaTouchEvent(areaListener, pSceneTouchEvent, boundTouchArea)) {
				return true;
			}
		} else if (areaListener != null && !this.mTouchAreas.isEmpty()) {
			final ITouchArea[] touchAreas = this.mTouchAreas.toArray(new ITouchArea[0]);
			for (int i = touchAreas.length - 1; i >= 0; i--) {
				final ITouchArea touchArea = touchAreas[i];
				if (touchArea.contains(x, y) && this.onAreaTouchEvent(areaListener, pSceneTouchEvent, touchArea)) {
					if (this.mTouchAreaBindingEnabled && action == TouchEvent.ACTION_DOWN) {
						this.mBoundTouchArea = touchArea;
					}
					return true;
				}
			}
		}

		if (this.mOnSceneTouchListener != null) {
			return this.mOnSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent);
		}
		return false;
	}

	private boolean onAreaTouchEvent(final IOnAreaTouchListener pListener, final TouchEvent pSceneTouchEvent, final ITouchArea pTouchArea) {
		final float[] local = pTouchArea.convertSceneToLocalCoordinates(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
		return pListener.onAreaTouched(pSceneTouchEvent, pTouchArea, local[0], local[1]);
	}

	// ===========================================================
	// Inner types
	// ===========================================================

	public interface ITouchArea {
		/** Whether the point (scene coordinates) is inside the area. */
		boolean contains(float pX, float pY);

		/** The point relative to the area's top-left corner. */
		float[] convertSceneToLocalCoordinates(float pX, float pY);
	}

	public interface IOnSceneTouchListener {
		boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent);
	}

	public interface IOnAreaTouchListener {
		boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}
}
