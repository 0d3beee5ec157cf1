/*
 * Supplies the Csernyák look. load decodes one bitmap, builds a CollisionMask from it and loads
 * the sound sets, and it must run before bird, collided or any sound getter. Each bird call moves
 * the mask to where the bitmap was just drawn, so collided tests a column against the last painted
 * position. Sounds with several variants are picked at random, from a Random of its own.
 */
package net.draravel.flappy.game.spider.flappy6a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.SoundPool;

import java.util.Random;

import net.draravel.flappy.CollisionMask;
import net.draravel.flappy.R;
import net.draravel.flappy.game.spider.Column;
import net.draravel.flappy.game.spider.Skin;

/**
 * The second skin: a bitmap bird among desks, with its own sounds. A column hits the bird where
 * the bitmap's pixels are solid.
 */
public class Csernyak implements Skin {

    /**
     * Kept apart from the rnd passed to the colour methods, so picking a sound never shifts the
     * shared colour sequence.
     */
    private final Random sounds = new Random();
    private Bitmap bird;
    private CollisionMask mask;
    private int[] jump, fail, gamestart;
    private int win, colpass;

    /**
     * Desk grey-blue; three draws, like DefaultSkin's, so that peers stay in step.
     */
    @Override
    public int coloumnColor(final Random rnd) {
        // Red 70–99, green 90–119, blue 120–159: a base plus one draw per channel.
        return Color.rgb(70 + rnd.nextInt(30), 90 + rnd.nextInt(30), 120 + rnd.nextInt(40));
    }

    @Override
    public int subcolColor(final Random rnd) {
        // Darker sub-column shade, again three draws: 30–49, 40–59, 70–99.
        return Color.rgb(30 + rnd.nextInt(20), 40 + rnd.nextInt(20), 70 + rnd.nextInt(30));
    }

    @Override
    public void bird(final Canvas g, final float x, final float y) {
        // Centres the bitmap on (x, y): a 40 pixel wide bitmap at x 100 starts at left 80. The
        // cast truncates toward zero.
        final int left = (int) (x - bird.getWidth() / 2f);
        final int top = (int) (y - bird.getHeight() / 2f);
        g.drawBitmap(bird, left, top, null);
        // The mask follows the drawn position, so a hit is tested where the bird was last painted,
        // not at birdy after later ticks.
        mask.setTranslate(left, top);
    }

    @Override
    public void load(final SoundPool spool, final Context context) {
        bird = BitmapFactory.decodeResource(context.getResources(), R.drawable.vmi);
        // The mask is built from the same bitmap that is drawn, so only its solid pixels can
        // collide.
        mask = new CollisionMask(bird);
        jump = new int[] {spool.load(context, R.raw.csam_jump1, 1), spool.load(context, R.raw.csam_jump2, 1),
                spool.load(context, R.raw.csam_jump3, 1)};
        fail = new int[] {spool.load(context, R.raw.csam_fail1, 1), spool.load(context, R.raw.csam_fail2, 1),
                spool.load(context, R.raw.csam_fail3, 1)};
        gamestart = new int[] {spool.load(context, R.raw.csam_besilence1, 1),
                spool.load(context, R.raw.csam_besilence2, 1)};
        win = spool.load(context, R.raw.csam_win1, 1);
        colpass = spool.load(context, R.raw.csam_colpass1, 1);
    }

    @Override
    public boolean collided(final Column colobj) {
        return colobj.isCollided(mask);
    }

    @Override
    public String colString() {
        return "padnak";
    }

    @Override
    public int jump() {
        // nextInt(3) picks each of the three jump sounds with equal chance on every call.
        return jump[sounds.nextInt(jump.length)];
    }

    @Override
    public int lose() {
        return fail[sounds.nextInt(fail.length)];
    }

    @Override
    public int gamestart() {
        // One of two start sounds, chosen anew for each round.
        return gamestart[sounds.nextInt(gamestart.length)];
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
