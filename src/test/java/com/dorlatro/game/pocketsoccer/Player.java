package com.dorlatro.game.pocketsoccer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.menu.MenuScene;
import org.anddev.andengine.entity.scene.menu.item.IMenuItem;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Drives a running game activity as a player would: clock, touches on the render view, keys. */
class Player<A extends BaseGameActivity> {
	final ActivityController<A> controller;
	final A activity;

	Player(final Class<A> pClass) {
		this.controller = Robolectric.buildActivity(pClass).setup();
		this.activity = this.controller.get();
	}

	static Player<MainActivity> launch() {
		return new Player<MainActivity>(MainActivity.class);
	}

	/** Launches MainActivity and waits through the splash and loading to the main menu. */
	static Player<MainActivity> toMainMenu() {
		final Player<MainActivity> p = launch();
		p.advance(6.5f);
		return p;
	}

	void advance(final float pSeconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (pSeconds * 1000)));
	}

	Scene scene() {
		return this.activity.getEngine().getScene();
	}

	SharedPreferences settings() {
		return Config.getPreferences(this.activity);
	}

	/** A touch at a camera point (800x480), given in the render view's pixels. */
	void touch(final int pAction, final float pX, final float pY) {
		final View view = this.renderView();
		final long now = SystemClock.uptimeMillis();
		final MotionEvent event = MotionEvent.obtain(now, now, pAction, pX * view.getWidth() / 800f, pY * view.getHeight() / 480f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		this.advance(0.05f);
	}

	/** The layout's render view, or the engine's own content view where there is no layout. */
	private View renderView() {
		final View view = this.activity.findViewById(R.id.rendersurfaceview);
		return view != null ? view : ((ViewGroup) this.activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	void tap(final float pX, final float pY) {
		this.touch(MotionEvent.ACTION_DOWN, pX, pY);
		this.touch(MotionEvent.ACTION_UP, pX, pY);
	}

	/** A press at one point, a drag in steps to another, and the release there. */
	void drag(final float pX1, final float pY1, final float pX2, final float pY2) {
		this.touch(MotionEvent.ACTION_DOWN, pX1, pY1);
		for (int i = 1; i <= 5; i++) {
			this.touch(MotionEvent.ACTION_MOVE, pX1 + (pX2 - pX1) * i / 5, pY1 + (pY2 - pY1) * i / 5);
		}
		this.touch(MotionEvent.ACTION_UP, pX2, pY2);
	}

	/** A press and release on the middle of a menu scene's item. */
	void tapItem(final Scene pMenu, final int pItem) {
		final IMenuItem item = ((MenuScene) pMenu).getMenuItem(pItem);
		this.tap(item.getX() + item.getWidth() / 2, item.getY() + item.getHeight() / 2);
	}

	/** The scene of one of the frontend's menus, by the name of its field (e.g. "mMainMenu"). */
	static Scene menuScene(final FrontendScene pFrontend, final String pMenu) {
		return field(field(pFrontend, pMenu), "mScene");
	}

	/** A press on a dialog's button, then a moment for what it starts. */
	void press(final AlertDialog pDialog, final int pButton) {
		pDialog.getButton(pButton).performClick();
		this.advance(0.1f);
	}

	void key(final int pKeyCode) {
		this.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, pKeyCode));
		this.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, pKeyCode));
		this.advance(0.05f);
	}

	/** A private field of the game, read where the game keeps it. */
	@SuppressWarnings("unchecked")
	static <T> T field(final Object pObject, final String pName) {
		for (Class<?> c = pObject.getClass(); c != null; c = c.getSuperclass()) {
			try {
				final Field f = c.getDeclaredField(pName);
				f.setAccessible(true);
				return (T) f.get(pObject);
			} catch (final NoSuchFieldException e) {
				// look in the superclass
			} catch (final IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + pName);
	}

	boolean finishing() {
		return ((Activity) this.activity).isFinishing();
	}
}
