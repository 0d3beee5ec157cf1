/*
 * Supplies the default look: a yellow anti-aliased circle of FlappyCircle.BIRD_RADIUS, brown
 * columns and seven sounds. load fills the sound ids, which stay 0 until then. A hit is tested
 * with the rectangle that the game's bird() returns, not with the drawn circle. Only lose varies,
 * choosing among three sounds.
 */
package net.draravel.flappy.game.spider.flappy6a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.SoundPool;

import java.util.Random;

import net.draravel.flappy.R;
import net.draravel.flappy.game.spider.Column;
import net.draravel.flappy.game.spider.FlappyCircle;
import net.draravel.flappy.game.spider.Skin;

/**
 * A yellow circle among trees.
 */
public class DefaultSkin implements Skin {

    /**
     * Every Column copies this and then sets its own colour.
     */
    public static Paint columnBarStyle = new Paint();

    /**
     * Set up once in the initialiser block and reused by every bird draw.
     */
    private final Paint birdStyle = new Paint();
    /**
     * Used only to pick the lose sound, never for colours.
     */
    private final Random sounds = new Random();
    private int jump, fail, fall, fall2, select, win, colpass;

    {
        birdStyle.setColor(Color.YELLOW);
        birdStyle.setAntiAlias(true);
    }

    /**
     * Bark brown. Each colour takes three draws, in every skin, so that peers that share the seed
     * stay in step.
     */
    @Override
    public int coloumnColor(final Random rnd) {
        // Red 100–139, green 60–89, blue 20–39.
        return Color.rgb(100 + rnd.nextInt(40), 60 + rnd.nextInt(30), 20 + rnd.nextInt(20));
    }

    @Override
    public int subcolColor(final Random rnd) {
        // Blue comes from nextInt(15) alone, 0–14, yet the draw count stays three.
        return Color.rgb(50 + rnd.nextInt(30), 30 + rnd.nextInt(20), rnd.nextInt(15));
    }

    @Override
    public void bird(final Canvas g, final float x, final float y) {
        g.drawCircle(x, y, FlappyCircle.BIRD_RADIUS, birdStyle);
    }

    @Override
    public void load(final SoundPool spool, final Context context) {
        jump = spool.load(context, R.raw.jump, 1);
        fail = spool.load(context, R.raw.fail, 1);
        fall = spool.load(context, R.raw.fall, 1);
        fall2 = spool.load(context, R.raw.fall2, 1);
        select = spool.load(context, R.raw.select, 1);
        win = spool.load(context, R.raw.win, 1);
        colpass = spool.load(context, R.raw.vmi, 1);
    }

    @Override
    public boolean collided(final Column colobj) {
        // The column gets the rectangle's four edges, so the test is rectangle against column.
        final RectF bird = colobj.game.bird();
        return colobj.isCollided(bird.left, bird.top, bird.right, bird.bottom);
    }

    @Override
    public String colString() {
        return "f\u00e1nak";
    }

    @Override
    public int jump() {
        return jump;
    }

    @Override
    public int lose() {
        // Rebuilt on each call; fail, fall and fall2 each have a one in three chance.
        final int[] ids = {fail, fall, fall2};
        return ids[sounds.nextInt(ids.length)];
    }

    @Override
    public int gamestart() {
        return select;
    }

    @Override
    public int win() {
        return win;
    }

    @Override
    public int colpass() {
        return colpass;
    }
}
