/*
 * Models a round paddle of radius 30 that is kept in its own half of the screen: the upper half
 * for the opposite player and the lower half for self. moveTo sets a target, each tick steps
 * toward it until clearMove stops it, and the step is kept in dir. Each player adds its own goal
 * gate to the world, counts goals in score and draws that count as blue text. Opp and Self are the
 * human variants and differ only in side and colour.
 */
package net.draravel.flappy.game.hockey;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import net.draravel.flappy.game.hockey.world.Apperance;
import net.draravel.flappy.game.hockey.world.CircleObject;
import net.draravel.flappy.game.hockey.world.Vector;
import net.draravel.flappy.game.hockey.world.World;

class Player extends CircleObject {

    protected final FlappyHockey game;
    public static final int RADIUS = 30;
    private String scoreS;
    public int touchCounter;
    private final Paint scoreStyle = new Paint();
    private final int scoreh;
    public Vector mvgoal = new Vector();
    private boolean mvgoalEnable = false;
    public int score;

    protected Player(World world, String name, boolean opposite, boolean robot, FlappyHockey game) {
        // The opposite player starts at a quarter of the height and self at three quarters; with
        // scrh 1000 that is y 250 and y 750.
        super(world, opposite ? new Vector(game.gdata.scrw() / 2, game.gdata.scrh() / 4) :
                        new Vector(game.gdata.scrw()/2, game.gdata.scrh()/4*3),
                RADIUS);
        scoreStyle.setColor(Color.BLUE);
        scoreStyle.setTextSize(30);

        final Rect dst = new Rect();
        // Measures a 24-character sample at size 30. Bounds are relative to the baseline, so
        // bottom is how far the text reaches below it, and it serves as the margin when placing
        // the score.
        scoreStyle.getTextBounds("Szöveges szövegecskécske", 0, 24, dst);

        scoreh = dst.bottom;
        scoreS = "0";

        this.name = name;
        this.isOpp = opposite;
        this.isRobot = robot;
        this.game = game;

        // isOpp is already set at this point, which lets GoalGate choose the top or bottom edge
        // for this player's gate.
        world.objects.add(new GoalGate(game, this));

        Log.d("FlappyHockey", "Created player " + (opposite ? "opp" : "self") + " with pos " + pos);
    }

    private final String name;
    public final boolean isOpp, isRobot;

    @Override
    public String toString() {
        return name;
    }

    @Override
    public void tick() {
        // When no target is set, dir is zeroed, so a resting player passes no motion to a ball it
        // touches.
        if(mvgoalEnable) {
            // The player steps 5 units per tick toward the target and snaps onto it once closer
            // than 6. From 20 away it takes 5, 5 and 5, then a snap from 5 away.
            // The step is kept in dir, which move hands on to a pushed ball. A player does not
            // glide on it afterwards, so PhysicalObject.tick is not called.
            if (pos.tav(mvgoal) < 6) {
                dir = mvgoal.substract(pos);
                move(mvgoal);
            } else {
                dir = mvgoal.substract(pos).withLength(5);
                move(pos.add(dir));
            }
        } else
            dir.set(0, 0);
    }

    public void moveTo(double x, double y) {
        Log.v("FlappyHockey", "Move to "+x+"; "+y);
        // Only records the target; tick does the walking, one step per call.
        mvgoal.set(x, y);
        mvgoalEnable = true;
    }

    public void clearMove() {
        mvgoalEnable = false;
    }

    @Override
    public void render(Canvas g) {
        super.render(g);
        // The opposite player's score is drawn near the bottom-left of the screen and self's near
        // the top-left.
        if(isOpp)
            g.drawText(scoreS, 0, game.gdata.scrh()-scoreh, scoreStyle);
        else
            g.drawText(scoreS, 0, scoreh+20, scoreStyle);
    }

    public void move(double x, double y) {
        move(new Vector(x, y));
    }

    @Override
    protected void checkPosition() {
        // With scrh 1000, the opposite player's y is held at 485 or less and self's at 515 or
        // more, leaving 30 between them. The screen clamps follow, and pos is replaced only when a
        // value changed.
        double x = pos.x;
        final double origx = pos.x;
        double y = pos.y;
        final double origy = pos.y;

        // player area limitations: the opposite on upper, self on lower
        if(isOpp) {
            // kint lent
            if(y+15 > game.gdata.scrh()/2)
                y = game.gdata.scrh()/2-15;
        } else {
            // kint fent
            if(y-15 < game.gdata.scrh()/2)
                y = game.gdata.scrh()/2+15;
        }

        // world area limitations
        if (y < 0)
            y = 0;
        if (y > game.gdata.scrh())
            y = game.gdata.scrh();
        if(x < 0)
            x = 0;
        if(x > game.gdata.scrw())
            x = game.gdata.scrw();


        if (x != origx || y != origy)
            pos = new Vector(x, y);
    }

    public static final Paint clOppSP = new Paint();
    public static final Paint clSelfSP = new Paint();

    static {
        clOppSP.setColor(Color.GRAY);
    }

    public boolean isInCorner() {
        // True only when the player is within 20 of a side edge and of the top or bottom edge at
        // once. With scrw 800 and scrh 1000, (790, 10) and (5, 995) count, but (400, 10) does not.
        final int limit = 20;
        return (pos.x > (game.gdata.scrw() - limit) && (pos.y < limit || pos.y > game.gdata.scrh() - limit)) ||
                (pos.x < limit && (pos.y < limit || pos.y > game.gdata.scrh() - limit));
    }

    public void goal() {
        // The text drawn by render is refreshed here, so it changes only when a goal is scored.
        score++;
        scoreS = ""+score;
        Log.i("FlappyHockey", "Goal "+ this+"!");
    }

    @Apperance(color = "#23aae2")
    public static class Opp extends Player {
        public Opp(FlappyHockey game) {
            super(game.world, "Opp", true, false, game);
        }
    }

    @Apperance(color = "#dd4814")
    public static class Self extends Player {
        public Self(FlappyHockey game) {
            super(game.world, "Self", false, false, game);
        }
    }
}
