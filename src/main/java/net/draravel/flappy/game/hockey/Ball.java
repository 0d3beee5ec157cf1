/*
 * Models the puck as a white, pushable circle of radius 15 that starts at the screen centre and is
 * held on the screen by checkPosition. Side walls, and the top and bottom edges outside the goal
 * mouth, bounce it back. Crossing the top edge inside the mouth credits opp, and crossing the
 * bottom edge there credits self; in both cases the ball is reset.
 */
package net.draravel.flappy.game.hockey;

import net.draravel.flappy.game.hockey.world.Apperance;
import net.draravel.flappy.game.hockey.world.CircleObject;
import net.draravel.flappy.game.hockey.world.Physics;
import net.draravel.flappy.game.hockey.world.Vector;
import net.draravel.flappy.game.hockey.world.World;

@Apperance(color = "white")
@Physics(pushable = true)
public class Ball extends CircleObject {

    private final FlappyHockey game;

    public static final int RADIUS = 15;

    public Ball(World world, FlappyHockey game) {
        super(world, new Vector(game.gdata.scrw()/2, game.gdata.scrh()/2), RADIUS);
        this.game = game;
    }

    @Override
    protected void checkPosition() {
        // bal oldal
        if(pos.x < 0) {
            // Reversing only the x part mirrors the bounce, and clamping pos to the edge keeps the
            // next check from reflecting it back while it is still outside.
            dir = new Vector(-dir.x, dir.y);
            pos = new Vector(0, pos.y);
        // jobb oldal
        } else if(pos.x > game.gdata.scrw()) {
            dir = new Vector(-dir.x, dir.y);
            pos = new Vector(game.gdata.scrw(), pos.y);
        }

        // felső oldal
        if(pos.y < 0) {
            // gol!
            if(pos.x > game.gdata.scrw()/4 && pos.x < game.gdata.scrw()/4*3) {
                // With scrw 800 the mouth is 200 < x < 600, with both ends excluded. Inside it the
                // ball stops and returns to startpos, and opp gains a goal; the bottom edge below
                // does the same for self.
                dir = new Vector();
                pos = startpos;
                game.opp.goal();
            } else {
                dir = new Vector(dir.x, -dir.y);
                pos = new Vector(pos.x, 0);
            }
        // alsó oldal
        } else if(pos.y > game.gdata.scrh()) {
            if(pos.x > game.gdata.scrw()/4 && pos.x < game.gdata.scrw()/4*3) {
                dir = new Vector();
                pos = startpos;
                game.self.goal();
            } else {
                dir = new Vector(dir.x, -dir.y);
                pos = new Vector(pos.x, game.gdata.scrh());
            }
        }
    }
}
