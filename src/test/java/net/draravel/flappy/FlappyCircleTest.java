/*
 * Drives Flappy Circle from its menu with Robolectric and the Play helpers, ticking the game loop
 * by hand and reading the drawn text from frames. steer brings the bird to a height by tapping,
 * menuText reads the menu's message line and lostDialog checks the game-over alert. The tests
 * combine these to check scoring, practice, sound, the overlay, leaving by back and the Csernyák
 * skin. Timed rounds sleep until a set number of milliseconds after the first tap, so the first
 * column is where the test expects it.
 */
package net.draravel.flappy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;
import java.util.Queue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import net.draravel.flappy.game.spider.Column;
import net.draravel.flappy.game.spider.FlappyCircle;

/**
 * Flappy Circle from its menu: single player, practice, sound, scores, the overlay, back, and the
 * Csernyák skin. Columns scroll with the real clock, so some rounds wait seconds for a column.
 */
@RunWith(RobolectricTestRunner.class)
public class FlappyCircleTest {

	/** Ticks until the bird crosses the target height, jumping whenever it falls below it. */
	static void steer(MainActivity a, FlappyCircle g, float target) {
		// 2000 ticks bound the search; past that the test fails instead of looping forever.
		for(int i = 0; i < 2000; i++) {
			final float before = g.birdy;
			a.gameView.tick();
			// The product is zero or negative when birdy has crossed target or sits on it: before
			// 300, after 310 and target 305 give (-5)(5) = -25.
			if((before - target) * (g.birdy - target) <= 0) return;
			// Taps only while the bird is below the target and still sinking, so it does not jump
			// again while rising.
			if(g.birdy > target && g.birdy > before) Play.tap(a);
		}
		fail("the bird never reached " + target);
	}

	static String menuText(ActivityController<MenuActivity> menu) {
		return ((TextView) menu.get().findViewById(R.id.msg)).getText().toString();
	}

	static String lostDialog() {
		// Idles first, so the dialog posted to the main looper exists before it is read.
		Play.idle();
		final AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("G\u00e9m\u00f3ver", shadowOf(d).getTitle().toString());
		return shadowOf(d).getMessage().toString();
	}

	@Test public void menuOpensWithFlappyCirclesButtons() {
		final ActivityController<MenuActivity> menu = Play.menu(MenuActivity.class);
		for(int id : new int[] {R.id.spbtn, R.id.practbtn, R.id.mpbtn, R.id.hostbtn}) {
			assertEquals(View.VISIBLE, menu.get().findViewById(id).getVisibility());
		}
		// The hockey button stays hidden in this game's menu.
		assertEquals(View.GONE, menu.get().findViewById(R.id.hspbtn).getVisibility());
		assertTrue(menuText(menu).contains("High score: 0"));
	}

	@Test public void singlePlayerRoundScoresEndsAndTheMenuShowsTheNewHighScoreAndTime() throws Exception {
		final ActivityController<MenuActivity> menu = Play.menu(MenuActivity.class);
		final ActivityController<MainActivity> game = Play.click(menu, R.id.spbtn);
		final MainActivity a = game.get();
		final FlappyCircle g = (FlappyCircle) Play.game(a);
		// One tick draws the first frame, with its start prompt.
		Play.ticks(a, 1);
		assertTrue(Play.shows(Play.frame(a), "j\u00e1t\u00e9k ind\u00edt\u00e1s\u00e1hoz"));
		Play.tap(a);
		// Taken right after the round starts; the sleepUntil calls count from here.
		final long start = System.nanoTime();
		assertTrue(g.playing);
		final Column first = g.world().get(0);
		// About three seconds in, the first column reaches the bird.
		Play.sleepUntil(start, 3050);
		// Aims 62 below the first column's y, but no lower than 480.
		steer(a, g, Math.min(first.y + 62, 480));
		assertTrue(Play.shows(Play.frame(a), "1 @100"));
		// Ticks with no touch until the bird falls and the round ends.
		Play.tickUntil(a, null, () -> !g.playing);
		final String lost = lostDialog();
		// The dialog already reports the new high score of 1.
		assertTrue(lost, lost.contains("a f\u00f6ldnek") && lost.contains("Pont: 1") && lost.contains("High score: 1"));
		assertEquals(1, a.gameData.highScore());
		// A touch after losing starts another round in the same activity.
		Play.tap(a);
		assertTrue("the next touch starts a new round", g.playing);
		Play.back(game, menu);
		// After the round, the time played no longer reads zero.
		assertTrue(menuText(menu), menuText(menu).contains("High score: 1") && !menuText(menu).contains("0:0:0.0"));
	}

	@Test public void aTouchOnTheScreenStartsTheRoundThoughTheSystemReusesItsEvent() {
		final MainActivity a = Play.click(Play.menu(MenuActivity.class), R.id.spbtn).get();
		Play.ticks(a, 1);
		// A down event in view coordinates, dispatched as a system touch would be.
		final MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 400, 0);
		a.gameView.dispatchTouchEvent(down);
		down.recycle();
		// An obtain right after recycle may hand back the same object with ACTION_MOVE, as the
		// system does with events it reuses.
		MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 400, 0);
		// What the loop thread runs first on its next pass.
		final Queue<Runnable> events = ReflectionHelpers.getField(ReflectionHelpers.getField(a.gameView, "gameLoopThread"), "events");
		// Runs the queued touch as the loop thread would; the round still has to start, so the
		// handler must not rely on the event's later contents.
		events.poll().run();
		assertTrue(Play.game(a).playing);
	}

	@Test public void practiceRunsAtHalfSpeedAndAColumnHitOnlyResetsTheScore() throws Exception {
		final ActivityController<MenuActivity> menu = Play.menu(MenuActivity.class);
		final MainActivity a = Play.click(menu, R.id.practbtn).get();
		final FlappyCircle g = (FlappyCircle) Play.game(a);
		Play.ticks(a, 1);
		Play.tap(a);
		final long start = System.nanoTime();
		final Column first = g.world().get(0);
		// At half speed, 5860 ms bring the first column over the bird.
		Play.sleepUntil(start, 5860);
		// Half the column's y takes the bird into the top bar.
		steer(a, g, first.y / 2f);
		// At full speed x would be about twice as far after that time.
		assertTrue("half speed: " + g.x, g.x > 285 && g.x < 300);
		assertTrue(Play.shows(Play.frame(a), "Neki\u00fctk\u00f6zt\u00e9l egy f\u00e1nak"));
		assertTrue(g.playing);
		// A practice hit puts the bird at the column's centre and keeps the round going.
		assertEquals(first.centerY(), (int) g.birdy);
		// By 6080 ms the bird has passed the column and scored.
		Play.sleepUntil(start, 6080);
		Play.ticks(a, 2);
		assertTrue(Play.shows(Play.frame(a), "1 @100"));
		Play.tickUntil(a, null, () -> !g.playing);
		final String lost = lostDialog();
		// Practice never raises the high score, even with a point.
		assertTrue(lost, lost.contains("Pont: 1") && lost.contains("High score: 0"));
		assertEquals(0, a.gameData.highScore());
	}

	@Test public void soundCheckboxSilencesTheGame() {
		final ActivityController<MenuActivity> menu = Play.menu(MenuActivity.class);
		final CheckBox audio = (CheckBox) menu.get().findViewById(R.id.audioEnabled);
		// Sound starts enabled.
		assertTrue(audio.isChecked());
		// The listener writes the change to GameData before the game starts.
		audio.performClick();
		final ActivityController<MainActivity> silent = Play.click(menu, R.id.spbtn);
		Play.ticks(silent.get(), 1);
		Play.tap(silent.get());
		// The first tap starts the round (select sound) and the second jumps (jump sound).
		Play.tap(silent.get());
		assertFalse(Play.sounds().wasResourcePlayed(R.raw.select) || Play.sounds().wasResourcePlayed(R.raw.jump));
		Play.back(silent, menu);
		// Ticking the box again turns sound back on for the next game.
		audio.performClick();
		final MainActivity loud = Play.click(menu, R.id.spbtn).get();
		Play.ticks(loud, 1);
		Play.tap(loud);
		Play.tap(loud);
		assertTrue(Play.sounds().wasResourcePlayed(R.raw.select) && Play.sounds().wasResourcePlayed(R.raw.jump));
	}

	@Test public void menuKeyTogglesThePerformanceOverlay() {
		final MainActivity a = Play.click(Play.menu(MenuActivity.class), R.id.spbtn).get();
		Play.ticks(a, 1);
		assertFalse(Play.shows(Play.frame(a), "FPS:"));
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		final List<String> overlay = Play.frame(a);
		// The overlay shows the mode and the skin's class name.
		assertTrue(Play.shows(overlay, "FPS:") && Play.shows(overlay, "GameMode: sp") && Play.shows(overlay, "Skin: DefaultSkin"));
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(Play.shows(Play.frame(a), "FPS:"));
	}

	@Test public void backLeavesTheGameForTheMenuWithTheTimePlayed() throws Exception {
		final ActivityController<MenuActivity> menu = Play.menu(MenuActivity.class);
		assertTrue(menuText(menu).contains("0:0:0.0"));
		final ActivityController<MainActivity> game = Play.click(menu, R.id.spbtn);
		// A short sleep, so some played time builds up before leaving.
		Thread.sleep(20);
		Play.back(game, menu);
		assertTrue(game.get().isFinishing());
		// The time played is no longer zero.
		assertFalse(menuText(menu), menuText(menu).contains("0:0:0.0"));
	}

	@Test public void csernyakSkinHasItsBitmapSoundsAndCornerCollisions() throws Exception {
		final ActivityController<MenuActivity> menu = Play.menu(MenuActivity.class);
		((CheckBox) menu.get().findViewById(R.id.csam)).performClick();
		// With the csam box ticked, the game uses Csernyak.
		final MainActivity a = Play.click(menu, R.id.spbtn).get();
		final FlappyCircle g = (FlappyCircle) Play.game(a);
		Play.ticks(a, 1);
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// An offscreen bitmap that the frame is drawn into, so its pixels can be read.
		final Bitmap screen = Bitmap.createBitmap(a.gameView.getWidth(), a.gameView.getHeight(), Bitmap.Config.ARGB_8888);
		assertTrue(Play.shows(Play.frame(a, screen), "Skin: Csernyak"));
		// Scales the point (100, birdy) from a 300 by 500 space to the bitmap: on a 600 by 1000
		// bitmap, birdy 250 samples pixel (200, 500).
		assertEquals(Color.rgb(230, 120, 40), screen.getPixel(100 * screen.getWidth() / 300, (int) g.birdy * screen.getHeight() / 500));
		Play.tap(a);
		final long start = System.nanoTime();
		// The first tap starts the round; the second jumps and plays one of the three random jump
		// sounds.
		Play.tap(a);
		assertTrue(Play.sounds().wasResourcePlayed(R.raw.csam_jump1) || Play.sounds().wasResourcePlayed(R.raw.csam_jump2)
				|| Play.sounds().wasResourcePlayed(R.raw.csam_jump3));
		final Column first = g.world().get(0);
		// The top bar's lower edge runs through the bird, but neither of its corners does.
		Play.sleepUntil(start, 3350);
		// Reaching the column's y lines the bar's lower edge up with the bird.
		steer(a, g, first.y);
		// Drawing between ticks moves the mask to the bird's painted position, which the next tick
		// tests.
		Play.frame(a);
		Play.ticks(a, 1);
		Play.frame(a);
		Play.ticks(a, 1);
		// Still playing: only the mask's transparent corners met the bar.
		assertTrue(g.playing);
		// Now its lower right corner reaches the bird's solid pixels.
		Play.sleepUntil(start, 3700);
		steer(a, g, first.y);
		Play.frame(a);
		Play.ticks(a, 1);
		Play.frame(a);
		// The loss message ends with the Csernyak colString.
		assertTrue(lostDialog().contains("egy padnak"));
	}
}
