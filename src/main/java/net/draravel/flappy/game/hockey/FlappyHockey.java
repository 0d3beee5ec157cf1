/*
 * Runs one air-hockey match. prepareGame builds a World holding the ball and two players, tick
 * advances every world object while a round is playing, and render draws the gradient background,
 * the objects, the score and the performance stats. Touches are split at the screen's midline: the
 * lower half drives self, and the upper half drives opp only in PvP, while otherwise an SPOpp
 * steers itself. A round starts through a ready handshake in touched, and in multiplayer every
 * playing tick sends a move packet.
 */
package net.draravel.flappy.game.hockey;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Message;
import android.util.Log;

import net.draravel.flappy.MenuActivity;
import net.draravel.flappy.game.GameData;
import net.draravel.flappy.game.GameUI;
import net.draravel.flappy.game.IGame;
import net.draravel.flappy.game.hockey.world.PhysicalObject;
import net.draravel.flappy.game.hockey.world.Vector;
import net.draravel.flappy.game.hockey.world.World;
import net.draravel.flappy.game.spider.Column;
import net.draravel.flappy.mp.MPNetwork;
import net.draravel.flappy.mp.packet.Packets;

/**
 * A játékmenet.
 */
public class FlappyHockey extends IGame {

    private static final int BALL_SPEED = 1;
    static final int BIRD_RADIUS = 15;

    // Game logic --------------------
    public World world;
    private String scoreS = "";
    Ball ball;
    Player opp;
    Player self;

    private int score;

    private Vector ppos;
    private Vector pdir = new Vector();

    private final MPNetwork mp = MenuActivity.btmp;

    public final GameUI ui = new GameUI(this);

    /* -------------------------------------- */

    private boolean animScore;
    private int alphaT;
    private final Rect scorerectcache = new Rect();
    private final Paint backg = new Paint();

    /* ----------------- MP ----------------- */

    public FlappyHockey(GameData gdata) {
        super(gdata);
        Log.d("FlappyHockey", "FH <init>ed");

        // create background
        backg.setShader(new LinearGradient(0, 0, 0, gdata.scrh(),
                Color.parseColor("#46ca74"), Color.parseColor("#7fc99a"), Shader.TileMode.MIRROR));
    }

    @Override
    protected void prepareGame() {
        Log.d("FlappyHockey", "Preparing from Thread " + Thread.currentThread() + "...");

        // single player is always compatible
        if (gdata.isSP())
            compatStatus = 1;

        // Builds a fresh World each round. Each Player constructor also adds its own GoalGate to
        // world.objects, and the fields ball, self and opp keep direct handles for the touch and
        // scoring code.
        world = new World();
        world.objects.add(ball = new Ball(world, this));
        world.objects.add(self = new Player.Self(this));
        world.objects.add(opp = gdata.isPvP() ? new Player.Opp(this) : new SPOpp(this));

        scoreS = "0";
        score = 0;

        if (gdata.isMP())
            if (mp.isServer()) {
            }


        // Reset all players in MP
        selfready = false;
        // With both ready flags and playing cleared, the next round waits for the touch handshake
        // again, and tick leaves the world still.
        oppready = false;

        playing = false;

        Log.d("FlappyHockey", "Prepared");
        prepareScheduled = false;
    }

    @Override
    public void render(Canvas g) {
        // The background goes first. Objects follow in list order, so later entries are drawn over
        // earlier ones.
        g.drawRect(0, 0, gdata.scrw(), gdata.scrh(), backg);
        renderCompatStatus(g);

        long perfMeasreStartTimeNS;

        perfMeasreStartTimeNS = System.nanoTime();

        // World draw
        for (PhysicalObject o : world.objects) {
            o.render(g);
        }
        perf.drawCols = System.nanoTime() - perfMeasreStartTimeNS;

        perfMeasreStartTimeNS = System.nanoTime();
        drawScore(g);
        perf.drawScore = System.nanoTime() - perfMeasreStartTimeNS;
        renderPerfStat(g);
    }

    @Override
    public void tick() {
        // tickMP runs before the playing check, so it is called on every tick, including between
        // rounds.
        tickMP();

        if (playing) {
            // Fade-in effect
            alphaT += 5;
            if (alphaT > 255)
                alphaT = 255;
            updateAlpha();

            // move world forward
            for (PhysicalObject po : world.objects)
                po.tick();


            long perfMeasreStartTimeNS = System.nanoTime();
            // In multiplayer every playing tick sends an hmove packet. The elapsed time is stored
            // in microseconds, so 250000 ns is recorded as 250.
            if (gdata.isMP())
                mp.data().send(Packets.hmove);
            perf.tickMPWriteMove = (System.nanoTime() - perfMeasreStartTimeNS) / 1000;
        } else {
            // Fade-out effect
            alphaT -= 1;
            if (alphaT < 0)
                alphaT = 0;
            updateAlpha();
        }
    }

    private void updateAlpha() {
        alphaT = 255;
        scoreStyle.setAlpha(alphaT);
    }

    public void lose(String obj) {
        Log.d("FlappyHockey", "lose(" + obj + ")");
        // Outside a round lose does nothing. Inside one it schedules the next prepare, tells the
        // peer, and then reports to the UI.
        if (playing) {
            schedulePrepare();

            // MP: send lose msg
            if (gdata.isMP())
                mp.data().send(Packets.lose);

            Message gameover = new Message();
            gameover.obj = obj;
            // The UI message carries the score in what and the cause in obj.
            gameover.what = score;
            // Only a strictly higher score counts as a win: with a best of 5, a score of 5 plays
            // the lose sound. Practice games never store a new best.
            if (score > gdata.highScore()) {
                audio.win();
                if (!gdata.isPractice())
                    gdata.highScore(score);
            } else
                audio.lose();

            ui.lose.sendMessage(gameover);
            Log.d("FlappyHockey", "lose(" + obj + ") end");
        }
    }

    private void drawScore(Canvas g) {
        // Animate score
        if (scoreTStyle.getTextSize() > 20) {
            // While animScore is set, the size rises by 0.9 per frame until it reaches 30, then
            // drops by 0.9 per frame while it stays above 20. Starting from 20 that gives 20.9,
            // 21.8 and so on up to about 30.8, then back down.
            if (animScore) {
                if (scoreTStyle.getTextSize() < 30)
                    scoreTStyle.setTextSize(scoreTStyle.getTextSize() + 0.9f);
                else
                    animScore = false;
            } else {
                scoreTStyle.setTextSize(scoreTStyle.getTextSize() - 0.9f);
            }
        } else {
            if (animScore) {
                scoreTStyle.setTextSize(scoreTStyle.getTextSize() + 0.9f);
            }
        }

        if (playing) {
            // Measures the score text to centre it horizontally, with its baseline at y 100.
            // Before play starts, the ready prompt is drawn instead.
            scoreTStyle.getTextBounds(scoreS, 0, scoreS.length(), scorerectcache);
            g.drawText(scoreS, (gdata.scrw() / 2) - scorerectcache.width() / 2, 100, scoreTStyle);
        } else {
            drawReady(g);
        }

    }

    public void incscore() {
        score++;
        scoreS = String.valueOf(score);
        animScore = true;
        audio.colpass();
    }

    public void loseInPractice(Column col) {
        score = 0;
        scoreS = "Nekiütköztél egy fának";
        animScore = true;
    }

    @Override
    public void touched(float x, float y, int fingerID) {
        // Touches are counted for the half where they land. touchUp picks the half by the touch's
        // start point.
        if (y < gdata.scrh() / 2)
            opp.touchCounter++;
        else
            self.touchCounter++;

        // Ready handshake: in multiplayer, the first player to touch only marks itself ready and
        // tells the peer. A touch when the peer is already ready, or any first touch in single
        // player, starts play. Further touches are ignored once selfready is set.
        Log.d("FlappyHockey", "Touch @ " + x + ", " + y);

        // Already pressed this round
        if (selfready) {
            Log.d("BTMP", "Touch when selfready. NOP. ");
            return;
        }
        // FIRST P
        else if (!oppready && gdata.isMP()) {
            audio.select();
            selfready = true;
            mp.data().send(Packets.ready);
        }
        // MP and second p pressed OR SP
        else {
            audio.select();
            playing = true;
            onPlayStarted();
            selfready = true;
            if (gdata.isMP())
                mp.data().send(Packets.ready);
        }
    }

    @Override
    public void touchUp(int fingerID) {
        Log.v("FlappyHockey", "Touch up!");
        if (getTouchStart(fingerID).y < gdata.scrh() / 2) {
            opp.touchCounter--;
            opp.clearMove();

        } else {
            self.touchCounter--;
            Log.d("FlappyHockey", "self touchCounter " + self.touchCounter);
            self.clearMove();

        }
    }

    @Override
    public void touchMoved(float x, float y, int fingerID) {
        Log.v("FlappyCircle", getTouchStart(fingerID).y + " vs " + gdata.scrh() / 2 + " @ " + fingerID);
        // A drag from the lower half moves self in every mode; one from the upper half moves opp
        // only in PvP, since the robot moves itself. A drag that starts exactly on the midline
        // moves neither player.
        if (gdata.isPvP() && getTouchStart(fingerID).y < gdata.scrh() / 2) {
            opp.moveTo(x, y);
        } else if (getTouchStart(fingerID).y > gdata.scrh() / 2) {
            self.moveTo(x, y);
        }

    }

    @Override
    public void updatePerfStat() {
        // The first stats line shows the mode and the goals as self - opp.
        perfStatS0 = "FlappyHockey; GameMode: " + gdata.gameMode() + "; Goals: " + self.score + " - " + opp.score;
        super.updatePerfStat();
    }

}
