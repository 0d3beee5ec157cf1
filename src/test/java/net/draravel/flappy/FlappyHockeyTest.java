/*
 * Tests Flappy Hockey from HockeyMenuActivity by ticking the game loop and touching the view
 * through Play. Helpers take the ball and both strikers by index in world.objects, check positions
 * to within one unit and read the bottom goal count from a frame. The tests cover the menu's
 * buttons, the robot opponent, two fingers steering strikers kept in their own halves, a goal, and
 * the ball's friction and bounces.
 */
package net.draravel.flappy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import net.draravel.flappy.game.hockey.FlappyHockey;
import net.draravel.flappy.game.hockey.HockeyMenuActivity;
import net.draravel.flappy.game.hockey.world.PhysicalObject;
import net.draravel.flappy.game.hockey.world.Vector;

/**
 * Flappy Hockey from its own launcher entry: against the robot, and two players on one screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FlappyHockeyTest {
	/**
	 * Pointer index 1 packed into the action: ACTION_POINTER_DOWN 5 | (1 << 8) = 261, the second
	 * finger going down.
	 */
	private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

	// The world's objects in their draw order: ball, self's gate, self, opp's gate, opp.
	static PhysicalObject ball(FlappyHockey g) { return g.world.objects.get(0); }
	/**
	 * Indices 2 and 4 follow the draw order above, so reordering the world's objects breaks these
	 * helpers.
	 */
	static PhysicalObject self(FlappyHockey g) { return g.world.objects.get(2); }
	static PhysicalObject opp(FlappyHockey g) { return g.world.objects.get(4); }

	private static MainActivity start(int button) {
		final MainActivity a = Play.click(Play.menu(HockeyMenuActivity.class), button).get();
		// One tick after launch draws the first frame.
		Play.ticks(a, 1);
		return a;
	}

	private static void at(PhysicalObject o, double x, double y) {
		// A delta of 1 allows for rounding in the physics.
		assertEquals(x, o.pos.x, 1);
		assertEquals(y, o.pos.y, 1);
	}

	/** The goal count that Player draws at the bottom of the screen. */
	private static String bottomCount(MainActivity a) {
		for(String t : Play.frame(a)) {
			final String[] count = t.split(" @");
			// A count is digits before " @"; a number over 250 keeps only the one drawn in the
			// lower half.
			if(count[0].matches("\\d+") && Integer.parseInt(count[1]) > 250) return count[0];
		}
		return null;
	}

	@Test public void hockeyMenuOpensWithItsTwoButtons() {
		final ActivityController<HockeyMenuActivity> menu = Play.menu(HockeyMenuActivity.class);
		assertEquals(View.VISIBLE, menu.get().findViewById(R.id.hspbtn).getVisibility());
		assertEquals(View.VISIBLE, menu.get().findViewById(R.id.hpvpbtn).getVisibility());
		assertEquals(View.GONE, menu.get().findViewById(R.id.spbtn).getVisibility());
		assertEquals(View.GONE, menu.get().findViewById(R.id.hostbtn).getVisibility());
		menu.get().findViewById(R.id.hpvpbtn).performClick();
		final Intent game = shadowOf(menu.get()).getNextStartedActivity();
		// The pvp button launches MainActivity with FlappyHockey and mode pvp.
		assertEquals("FlappyHockey", game.getStringExtra("game"));
		assertEquals("pvp", game.getStringExtra("gamemode"));
	}

	@Test public void againstTheRobotAFingerDragsTheLowerStrikerAndTheRobotPushesTheBall() {
		final MainActivity a = start(R.id.hspbtn);
		final FlappyHockey g = (FlappyHockey) Play.game(a);
		assertTrue(Play.shows(Play.frame(a), "j\u00e1t\u00e9k ind\u00edt\u00e1s\u00e1hoz"));
		// collided() stays false while the ball touches no other object.
		assertFalse("the ball at the centre touches nothing but itself", ball(g).collided());
		// The first touch starts the round and puts the lower striker under the finger.
		Play.touch(a, MotionEvent.ACTION_DOWN, 60, 450);
		assertTrue(g.playing);
		assertTrue(Play.shows(Play.frame(a), "0 @100"));
		final Vector centre = new Vector(150, 250);
		double furthest = 0;
		for(int i = 0; i < 200; i++) {
			Play.ticks(a, 1);
			// tav gives the distance to the centre; its largest value over 200 ticks shows how far
			// the ball was pushed.
			furthest = Math.max(furthest, ball(g).pos.tav(centre));
		}
		// With no move, the striker stays at the finger.
		at(self(g), 60, 450);
		assertTrue("the robot went for the ball", opp(g).pos.y > 200);
		assertTrue("and pushed it: " + furthest, furthest > 20);
	}

	@Test public void twoPlayersOnOneScreenMoveTheirOwnStrikersInTheirOwnHalves() {
		final MainActivity a = start(R.id.hpvpbtn);
		final FlappyHockey g = (FlappyHockey) Play.game(a);
		Play.touch(a, MotionEvent.ACTION_DOWN, 100, 400);
		// The second finger at (200, 100) takes the upper striker, while the first stays at (100,
		// 400).
		Play.touch(a, SECOND_DOWN, 100, 400, 200, 100);
		Play.ticks(a, 60);
		at(self(g), 100, 400);
		at(opp(g), 200, 100);
		// Each finger crosses into the other half.
		Play.touch(a, MotionEvent.ACTION_MOVE, 100, 50, 200, 450);
		Play.ticks(a, 100);
		// Kept to their halves: self stops at y 265 and opp at 235, 15 either side of the line at
		// 250.
		at(self(g), 100, 265);
		at(opp(g), 200, 235);
	}

	@Test public void aStruckBallGlidesIntoTheTopGoalAndTheCountAtTheBottomGoesUp() {
		final MainActivity a = start(R.id.hpvpbtn);
		final FlappyHockey g = (FlappyHockey) Play.game(a);
		Play.touch(a, MotionEvent.ACTION_DOWN, 150, 380);
		Play.touch(a, SECOND_DOWN, 150, 380, 280, 100);
		Play.ticks(a, 40);
		assertEquals("0", bottomCount(a));
		// Drives self up through the ball toward the top goal while opp stays aside at (280, 100).
		Play.touch(a, MotionEvent.ACTION_MOVE, 150, 200, 280, 100);
		for(int i = 0; i < 1000; i++) {
			final double before = ball(g).pos.y;
			Play.ticks(a, 1);
			// A jump in one tick from above 100 to past 200 means the ball was reset after a goal,
			// so the count must have risen.
			if(before < 100 && ball(g).pos.y > 200) {
				assertEquals("1", bottomCount(a));
				return;
			}
		}
		fail("no goal; the ball is at " + ball(g).pos);
	}

	@Test public void theBallSlowsAndBouncesOffTheSideWallsAndTheGoalLinesBesideTheMouths() {
		final MainActivity a = start(R.id.hpvpbtn);
		final FlappyHockey g = (FlappyHockey) Play.game(a);
		Play.touch(a, MotionEvent.ACTION_DOWN, 150, 400);
		ball(g).pos = new Vector(290, 60);
		ball(g).dir = new Vector(20, 0);
		Play.ticks(a, 1);
		// At x 290 moving 20 right, the ball stops at the wall, x 300.
		at(ball(g), 300, 60);
		// The velocity flips and loses one percent: -20 × 0.99 = -19.8.
		assertEquals(-19.8, ball(g).dir.x, 0.01);
		Play.ticks(a, 1);
		// One more tick of friction: -19.8 × 0.99 ≈ -19.6.
		assertEquals(-19.6, ball(g).dir.x, 0.01);
		// x 40 is beside the goal mouth, so the top line bounces the ball back instead of counting
		// a goal.
		ball(g).pos = new Vector(40, 10);
		ball(g).dir = new Vector(0, -20);
		Play.ticks(a, 1);
		at(ball(g), 40, 0);
		assertEquals(19.8, ball(g).dir.y, 0.01);
		// That bounce counted no goal.
		assertEquals("0", bottomCount(a));
	}
}
