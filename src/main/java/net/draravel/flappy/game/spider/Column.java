/*
 * Models one pair of obstacle bars: a top bar from the screen top down to y, and a bottom bar that
 * starts a quarter of the screen height below y and runs to the screen bottom. The bars sit at
 * world x index*X_SPACE and are drawn shifted by the game's scroll offset. The constructor places
 * the column one index after the last column in the game's world list, copies its paints and calls
 * regenerate. regenerate takes the gap position, six decorative strips and all colours from the
 * game's shared seeded Random in a fixed order, so the same seed and the same order of
 * construction give the same columns. Each render sets the bar rectangles, runs the collision and
 * scoring check, then paints.
 */
package net.draravel.flappy.game.spider;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import net.draravel.flappy.CollisionMask;
import net.draravel.flappy.game.spider.flappy6a.DefaultSkin;

/**
 * Oszlop osztály.
 *
 * Az oszlop x koordinátájáról a FlappyCircle.x nyilvántartja,
 * az y koordinátát legenerálja
 *
 */
public class Column {

    public static final int HEIGHT   = 100;
    public static final int INDEX_OFFSET = 2;
    public static final int WIDTH      = 70;
    /**
     * World-space distance between the left edges of neighbouring columns.
     */
    public static final int X_SPACE = 200;
    /**
     * Scales the random fraction of screen height before y is clamped.
     */
    private static final float SPACEH  = 0.75f;

    private Paint[] subcolStyle = new Paint[6];

    private final RectF topbar = new RectF();
    private final RectF bottombar = new RectF();
    private Paint columnBarStyle;

    public int y, height;
    public int width;
    public int index;

    public final FlappyCircle game;

    public Column(FlappyCircle g) {
        // An empty world gives INDEX_OFFSET (2); if the last column has index 11, the new one gets
        // 12.
        index = (g.world().isEmpty()) ? INDEX_OFFSET : g.world().get( g.world().size() - 1 ).index + 1;
        game = g;
        // The paints are copied so that setColor in regenerate changes only this column, not
        // DefaultSkin's paint or the game's subcolStyle.
        columnBarStyle = new Paint(DefaultSkin.columnBarStyle);
        for (int c = 0; c < 6;  c ++) {
            subcolStyle[c] = new Paint(game.subcolStyle);
        }

        // Must run after game and the paints are set, because it reads the generator and recolours
        // the paints.
        regenerate();
    }

    public void render(Canvas g) {
        // Screen x of the column; for example, index 3 at game.x 250 gives 600 - 250 = 350.
        int cx = ((index * X_SPACE) - game.x);

        topbar.set(cx, 0, cx + WIDTH, y);
        // The gap is always a quarter of the screen height; for example, with scrh 800 and y 300
        // the bottom bar starts at 500.
        bottombar.set(cx, y + (game.gdata.scrh() * 0.25f), cx + WIDTH, game.gdata.scrh());

        // Runs after the rectangles are updated, so the collision test sees this frame's
        // positions.
        tick();

        paint(g);

    }

    private void paint(Canvas g) {
        g.drawRect(topbar, columnBarStyle);
        g.drawRect(bottombar, columnBarStyle);

        // Each strip is 10 px wide, at offsets 10, 30 and 50 inside the 70 px bar. Its vertical
        // ends come from two independent draws, so either one may be the upper end.
        g.drawRect(topbar.left + 10, topbar.top + 10 + subcola1b, topbar.left + 20, topbar.top + 10 + subcola1a, subcolStyle[0]);
        g.drawRect(topbar.left + 30, topbar.top + 10 + subcola2b, topbar.left + 40, topbar.top + 10 + subcola2a, subcolStyle[1]);
        g.drawRect(topbar.left + 50, topbar.top + 10 + subcola3b, topbar.left + 60, topbar.top + 10 + subcola3a, subcolStyle[2]);

        g.drawRect(bottombar.left + 10, bottombar.top + 10 + subcolb1b, bottombar.left + 20, bottombar.top + 10 + subcolb1a, subcolStyle[3]);
        g.drawRect(bottombar.left + 30, bottombar.top + 10 + subcolb2b, bottombar.left + 40, bottombar.top + 10 + subcolb2a, subcolStyle[4]);
        g.drawRect(bottombar.left + 50, bottombar.top + 10 + subcolb3b, bottombar.left + 60, bottombar.top + 10 + subcolb3a, subcolStyle[5]);

    }

    private void tick() {
        // The skin decides what counts as a hit. In practice mode the round goes on through
        // loseInPractice instead of ending.
        if (game.gdata.skin.collided(this)) {
            if (game.gdata.isPractice()) {
                game.loseInPractice(this);
            } else {
                game.lose("egy " + game.gdata.skin.colString());
            }
        }

        // reached makes each column score only once. The bird's world x (game.x + 100) must pass
        // the column's left edge; for index 2 that happens once game.x exceeds 300.
        if (!reached && game.x + FlappyCircle.BIRD_X > index * X_SPACE) {
            game.incscore();
            reached = true;
            game.colpassed(this);
        }
    }

    @Override
    public String toString() {
        return "Column{" +
        		"y=" + y +
        		", height=" + height +
        		", index=" + index +
        		", width=" + width +
        		", game=" + game +
        		", topbar=" + topbar +
        		", bottombar=" + bottombar +
        		'}';
    }

    private boolean reached;
    /**
     * Offsets of the strips' ends, measured from 10 px below each bar's top: the a-fields belong
     * to the top bar and the b-fields to the bottom bar.
     */
    private int subcola1a;
    private int subcola1b;
    private int subcola2a;
    private int subcola2b;
    private int subcola3a;
    private int subcola3b;
    private int subcolb1a;
    private int subcolb1b;
    private int subcolb2a;
    private int subcolb2b;
    private int subcolb3a;
    private int subcolb3b;

    public void regenerate() {
        // nextDouble is in [0,1). With scrh 800 and 0.5, y = 0.75*400 = 300; with 0.9 it would be
        // 540, which is clamped to 450.
        double dbl = game.columnGenerator.nextDouble();

        double dblcch = dbl * game.gdata.scrh();

        y = (int) ( SPACEH * dblcch );
        if (y < 50) {
            y = 50;
        } else if (y > 450) {
            y = 450;
        }

        // nextInt needs a positive bound. After the clamp y is at least 50, so the bound is at
        // least 30 and strips end at most 11 px above the bar bottom.
        if(y > 20) {

            subcola1a = game.columnGenerator.nextInt(y - 20);
            subcola2a = game.columnGenerator.nextInt(y - 20);
            subcola3a = game.columnGenerator.nextInt(y - 20);

            subcola1b = game.columnGenerator.nextInt(y - 20);
            subcola2b = game.columnGenerator.nextInt(y - 20);
            subcola3b = game.columnGenerator.nextInt(y - 20);
        }

        // Height of the bottom bar; for example, scrh 800 and y 450 give 800 - 650 = 150. If it is
        // 20 or less, the bottom offsets keep their earlier values.
        int remh = game.gdata.scrh() - (int)(y + (game.gdata.scrh() * 0.25f));

        if(remh > 20) {
            subcolb1a = game.columnGenerator.nextInt(remh - 20);
            subcolb2a = game.columnGenerator.nextInt(remh - 20);
            subcolb3a = game.columnGenerator.nextInt(remh - 20);

            subcolb1b = game.columnGenerator.nextInt(remh - 20);
            subcolb2b = game.columnGenerator.nextInt(remh - 20);
            subcolb3b = game.columnGenerator.nextInt(remh - 20);
        }

        // Seven colour draws come last, after all position draws, from the same generator.
        columnBarStyle.setColor(game.gdata.skin.coloumnColor(game.columnGenerator));
        for (int c = 0; c < 6;  c ++) {
            subcolStyle[c].setColor(game.gdata.skin.subcolColor(game.columnGenerator));
        }
    }

    public int centerY() {
        // Middle of the gap, y + scrh/8; for example, y 300 and scrh 800 give 400. It relies on
        // render having set the rectangles.
        return (int) (( topbar.bottom + bottombar.top ) / 2f);
    }

    public boolean isCollided(CollisionMask mask) {
        // True when any of the eight bar corners lies in the mask; only corner points are tested.
        return mask.pointIsIn((int) topbar.left, (int) topbar.top)
                || mask.pointIsIn((int) topbar.right, (int) topbar.bottom)
                || mask.pointIsIn((int) topbar.left, (int) topbar.bottom)
                || mask.pointIsIn((int) topbar.right, (int) topbar.top)
                || mask.pointIsIn((int) bottombar.left, (int) bottombar.top)
                || mask.pointIsIn((int) bottombar.right, (int) bottombar.bottom)
                || mask.pointIsIn((int) bottombar.left, (int) bottombar.bottom)
                || mask.pointIsIn((int) bottombar.right, (int) bottombar.top)
                ;
    }

    public boolean isCollided(float left, float top, float right, float bottom) {
        // Uses RectF.intersects, which needs real overlap, so a box that only touches a bar edge
        // does not count.
        return
                topbar.intersects(left, top, right, bottom) ||
                bottombar.intersects(left, top, right, bottom);
    }
}
