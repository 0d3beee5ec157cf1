/*
 * Drives the single-player opponent by chasing the ball each tick instead of following touches.
 * The step depends on where the ball is. In the top quarter the robot closes in or edges along the
 * wall. In the rest of the screen it heads toward the ball using unitVector with VECTOR_2. The
 * step is stored in dir and applied by moving to the current position plus dir.
 */
package net.draravel.flappy.game.hockey;

import net.draravel.flappy.ObjectPool;
import net.draravel.flappy.game.hockey.world.Apperance;
import net.draravel.flappy.game.hockey.world.Vector;

@Apperance(color = "#23aae2")
class SPOpp extends Player {

    private static final Vector VECTOR_2 = new Vector(2, 2);
    private static final Vector UP_1 = new Vector(0, -1);
    private static final Vector LEFT_1 = new Vector(-1, 0);
    private static final Vector RIGHT_1 = new Vector(1, 0);

    public SPOpp(FlappyHockey game) {
        super(game.world, "Opp", true, true, game);
    }

    @Override
    public void tick() {
        // Follows the ball
        // on borders move towards ball

        // The step goes into the field dir, which move hands on to a pushed ball.
        final double bally = game.ball.pos.y;
        final int scrh = game.gdata.scrh();
        // game.opp is this robot, since prepareGame installs SPOpp as opp outside PvP. With scrh
        // 1000, this branch covers a ball y below 250.
        if (bally < scrh / 4) {
            if (game.opp.pos.substract(game.ball.pos).x < 4) {
                final Vector sub = game.ball.pos.substractTo(
                        game.opp.pos, ObjectPool.vector());
                dir = sub.unitVector(VECTOR_2);
                ObjectPool.push(sub);
            } else {
                // Stuck on top edge
                if (game.opp.pos.y < 1) {
                    dir = (game.opp.pos.x - game.ball.pos.x < 1) ? RIGHT_1 : LEFT_1;
                } else {
                    // Try to go up along edge
                    dir = UP_1;
                }
            }
        } else if (bally < scrh / 2) {
            final Vector sub = game.ball.pos.substract(game.opp.pos);
            // When the ball sits exactly on the robot there is no direction, so the tick ends
            // without moving.
            if (sub.isNull())
                return;
            dir = sub.unitVector(VECTOR_2);
        } else {
            final Vector tmp;
            dir = (tmp = game.ball.pos.substractTo(
                    game.opp.pos, ObjectPool.vector())).unitVector(VECTOR_2);
            ObjectPool.push(tmp);
        }

        // Scratch vectors come from ObjectPool and are handed back once their values have been
        // used.
        final Vector newp = game.opp.pos.addTo(dir, ObjectPool.vector());
        game.opp.move(newp.x, newp.y);
        newp.free();
    }
}
