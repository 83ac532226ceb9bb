/*
 * Launches the splash activities under Robolectric and checks which scene or activity follows,
 * moving time on by idling the main looper and acting through Player's taps and keys. Each test
 * builds its own Player, so no state passes between tests. The clock steps in each test bracket a
 * switch: one point where the old screen must still show and a later one where it must be gone.
 */
package com.dorlatro.game.pocketsoccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: MainActivity from launch through splash and loading to the main menu, and the other splash activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launchShowsSplashThenLoadingThenMainMenu() {
		final Player<MainActivity> p = Player.launch();
		final Scene splash = p.scene();
		// One second in, the same splash scene object is still current; its logo sprite, two
		// children down, spans the full 800-unit camera width.
		p.advance(1);
		assertSame(splash, p.scene());
		final Sprite logo = (Sprite) splash.getFirstChild().getFirstChild();
		assertEquals(800, logo.getWidth(), 0);

		// At 5.2 s in total the splash has been replaced. One more second reaches the frontend,
		// with the main menu as its child scene, its music playing and the ad view shown.
		p.advance(4.2f);
		assertNotSame(splash, p.scene());
		p.advance(1);
		final FrontendScene frontend = (FrontendScene) p.scene();
		assertSame(Player.menuScene(frontend, "mMainMenu"), frontend.getChildScene());
		assertTrue(((Music) Player.field(frontend, "mMusic")).isPlaying());
		assertEquals(View.VISIBLE, p.activity.findViewById(R.id.ad).getVisibility());
	}

	@Test
	public void touchOnSplashSkipsToMenuAndBackIsSwallowed() {
		final Player<MainActivity> p = Player.launch();
		final Scene splash = p.scene();
		// BACK on the splash neither finishes the activity nor changes the scene, so only the tap
		// at the camera centre (400, 240) moves on.
		p.key(KeyEvent.KEYCODE_BACK);
		assertFalse(p.finishing());
		assertSame(splash, p.scene());
		p.tap(400, 240);
		assertNotSame(splash, p.scene());
		p.advance(0.5f);
		assertTrue(p.scene() instanceof FrontendScene);
	}

	@Test
	public void otherSplashStartsMainActivityAfterFiveSeconds() {
		final Player<DorlatroSplash> p = new Player<DorlatroSplash>(DorlatroSplash.class);
		// No intent by 4 s and one by 5.5 s, so the switch to MainActivity falls between those two
		// points.
		p.advance(4);
		assertEquals(null, shadowOf(p.activity).getNextStartedActivity());
		p.advance(1.5f);
		final Intent started = shadowOf(p.activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(p.finishing());
	}

	@Test
	public void otherSplashStartsMainActivityOnTouch() {
		final Player<DorlatroSplash> p = new Player<DorlatroSplash>(DorlatroSplash.class);
		p.tap(100, 100);
		assertEquals(MainActivity.class.getName(), shadowOf(p.activity).getNextStartedActivity().getComponent().getClassName());
		// getNextStartedActivity consumes what it returns, so a second null shows that the tap
		// started MainActivity once only.
		assertEquals(null, shadowOf(p.activity).getNextStartedActivity());
		assertTrue(p.finishing());
	}
}
