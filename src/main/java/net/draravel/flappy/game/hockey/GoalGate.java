/*
 * Draws a translucent gate rectangle without physics across the middle half of the screen width.
 * It sits at the top edge for the opposite player and at the bottom edge for self, and a collision
 * with it only writes a log line.
 */
package net.draravel.flappy.game.hockey;

import android.util.Log;

import net.draravel.flappy.game.hockey.world.Apperance;
import net.draravel.flappy.game.hockey.world.PhysicalObject;
import net.draravel.flappy.game.hockey.world.Physics;
import net.draravel.flappy.game.hockey.world.RectangleObject;
import net.draravel.flappy.game.hockey.world.Vector;

@Apperance(color = "#AACCCCCC")
@Physics(hasPhysics = false)
class GoalGate extends RectangleObject {

    private static final int HEIGHT = 20;

    public GoalGate(FlappyHockey game, Player player) {
        // With scrw 800 and scrh 1000, the gates sit at (200, 0) and (200, 980), each 400 by 20.
        // This matches the x range that Ball treats as the goal mouth.
        super(game.world, new Vector(game.gdata.scrw()/4, player.isOpp ? 0 : game.gdata.scrh()-HEIGHT),
                game.gdata.scrw()/2, HEIGHT);
    }

    @Override
    protected void onCollide(PhysicalObject object) {
        Log.i("FlappyHockey", "Collided to gate!");
    }
}
