/*
 * Runs one round of a scrolling one-touch game. tick turns the time since play start into a world
 * scroll x, adds gravity to the bird's height and, in multiplayer, sends the bird and scroll
 * position. render draws the background, then the columns (each column does its own collision and
 * score check while drawing), then the bird, the opponent's bird and the score. The column list
 * starts with ten columns; from the second column on, each column passed adds one at the end and
 * drops the first. Columns are built from the seeded columnGenerator; a multiplayer server sends
 * that seed. The flags selfready, oppready and playing decide what a touch does, and lose
 * schedules prepareGame, which resets the round.
 */
package net.draravel.flappy.game.spider;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.draravel.flappy.MenuActivity;
import net.draravel.flappy.game.GameData;
import net.draravel.flappy.game.GameUI;
import net.draravel.flappy.game.IGame;
import net.draravel.flappy.mp.MPNetwork;
import net.draravel.flappy.mp.packet.Packets;

/**
 * Game */
public class FlappyCircle extends IGame {

	/**
	 * Taken from nanoTime when the game is constructed; in multiplayer the server sends it.
	 */
	public final long columnGenSeed;
	public Random columnGenerator;

	public static final int BIRD_RADIUS = 10;
	public static final int BIRD_X = 100;
	/**
	 * The opponent's bird is drawn in half-transparent grey. The initializer below also sets the
	 * inherited subcolStyle, which each Column copies as its base paint.
	 */
	Paint oppbird = new Paint();
	{
			oppbird.setColor(Color.GRAY);
			oppbird.setAlpha(128);

		subcolStyle.setColor(Color.rgb(82,31,0));
	}

	public int x;

	/**
	 * volatile, so a write made on one thread is visible to other threads that read these values.
	 */
	public volatile float birdy, oppbirdy;

	/**
	 * Vertical speed in pixels per tick; positive values move the bird down the screen.
	 */
	volatile float speed;

	private int score;

	private final Paint backg = new Paint();

	private List<Column> world = new ArrayList<Column>(15);
	private final MPNetwork mp;
	private RectF birdrect;

	private final Rect scorerectcache;
	private String scoreS;

	private boolean animscore;

	public final GameUI ui;
	private int fadeProgress;

	public FlappyCircle(final GameData gdata) {
		super(gdata);

		mp = MenuActivity.btmp;
		birdrect = new RectF();

		scorerectcache = new Rect();
		scoreS = "";

		ui = new GameUI(this);

		columnGenSeed = System.nanoTime();
		columnGenerator = new Random(columnGenSeed);

		Log.d("FlappyCircle", "FC <init>ed");

		backg.setShader(new LinearGradient(0, 0, 0, gdata.scrh(), Color.parseColor("#4674ca"), Color.parseColor("#7f9ac9"), Shader.TileMode.MIRROR));
	}

	@Override
	protected void prepareGame() {
		Log.d("FlappyCircle", "Preparing from Thread " + Thread.currentThread() + "...");
		// touched only reacts when compatStatus is 1.
		if (gdata.isSP()) compatStatus = 1;

		birdy = gdata.scrh() / 2;
		speed = 0;

		scoreS = "0";
		score = 0;
		// Cleared before generate so that the first new column gets INDEX_OFFSET.
		world.clear();

		if (gdata.isMP()) {
			if (mp.isServer()) {
				// The server sends the seed and reseeds its own generator so that both sides build
				// the same column sequence.
				Packets.colgen.seed = columnGenSeed;
				mp.data().send(Packets.colgen);
				// Each round starts from the seed sent, as the peer's Colgen does.
				columnGenerator = new Random(columnGenSeed);
			}
		}

		// Builds ten columns with indices 2 to 11.
		generate(10);

		x = 0;
		selfready = false;
		oppready = false;
		playing = false;

		Log.d("FlappyCircle", "Prepared");
		prepareScheduled = false;
	}

	private void touched() {
		if (compatStatus == 1) {
			if (playing) {
				audio.jump();
				speed = -3;
			} else if (selfready) {
				Log.d("BTMP", "Touch when selfready. NOP. ");
			} else if (!oppready && gdata.isMP()) {
				audio.select();
				selfready = true;

				mp.data().send(Packets.ready);
			} else {
				audio.select();
				playing = true;

				onPlayStarted();
				selfready = true;

				if (gdata.isMP())
					mp.data().send(Packets.ready);

			}
		}

	}

	public List<Column> world() {
		return world;
	}

    @Override
	public void render(final Canvas g) {
		g.drawRect(0, 0, gdata.scrw(), gdata.scrh(), backg);
        renderCompatStatus(g);

        // A 20x20 square centred on the bird at x 100.
        birdrect.set(BIRD_X - BIRD_RADIUS, birdy - BIRD_RADIUS, BIRD_X + BIRD_RADIUS, birdy + BIRD_RADIUS);

		long startTimeNS = System.nanoTime();
        if (playing) {
			for (int q = 0; q < world.size(); q++) {
				final Column column = world.get(q);
				column.render(g);
				// A pass drops the first column and shifts the rest back by one, so the next column
				// is then at q.
				if (world.get(q) != column) q--;
			}
		}
		// Time spent on drawing the columns, in nanoseconds.
		perf.drawCols = System.nanoTime() - startTimeNS;

		gdata.skin.bird(g, BIRD_X, birdy);

		if (gdata.isMP()) {
			g.drawCircle(BIRD_X, oppbirdy, BIRD_RADIUS, oppbird);
		}

		startTimeNS = System.nanoTime();
		drawScore(g);
		perf.drawScore = System.nanoTime() - startTimeNS;

		renderPerfStat(g);
	}

	@Override
	public void tick() {
        tickMP();

		if (playing) {
			fadeProgress += 5;
			if (fadeProgress > 255) fadeProgress = 255;
			updateAlpha();

			// One world unit every 10 ms; for example, 2.5 s gives 250, or 125 in practice. With
			// columns 200 units apart, one passes every 2 s (4 s in practice).
			x = (int) ((System.nanoTime() - playstart) / 1E07);
			if (gdata.isPractice()) x /= 2;

			// Gravity adds 0.07 each tick; a jump sets the speed to -3.
			speed += 0.07d;

			birdy += speed;

			// The top edge only clamps the bird; falling below the bottom loses the round.
			if (birdy < 0) birdy = 0;
			if (birdy > gdata.scrh()) {
				lose("a f\u00f6ldnek");
			}

			long startTimeNS = System.nanoTime();
			if (gdata.isMP()) {
				Packets.move.newBirdY = birdy;
				Packets.move.worldx = x;
				mp.data().send(Packets.move);
			}
			// Stored in microseconds.
			perf.tickMPWriteMove = (System.nanoTime() - startTimeNS) / 1000;			
		} else {
			fadeProgress --;
			if (fadeProgress < 0) fadeProgress = 0;
			updateAlpha();
		}
	}

	private void updateAlpha() {
		// fadeProgress is set to 255 before it is applied, so the score paint stays fully opaque.
		fadeProgress = 255;
		scoreStyle.setAlpha(fadeProgress);
	}

	private void generate(int quantity) {
		for (int i = 0; i<quantity; i++){
			final Column col = new Column(this);
			world.add(col);
		}
	}

	public RectF bird() {
		return birdrect;
	}

	public void lose(String reason) {
		Log.d("FlappyCircle","lose(" + reason + ")");

		// Runs only while playing, so a call outside a round does nothing.
		if(playing) {
			schedulePrepare();

			if (gdata.isMP()) {
				mp.data().send(Packets.lose);
			}

			// The UI handler gets the score in what and the reason text in obj.
			final Message message = new Message();
			message.obj = reason;
			message.what = score;

			// The win sound plays whenever the previous high score is beaten, but the new high
			// score is stored only outside practice mode.
			if (score > gdata.highScore()) {
				audio.win();
				if (!gdata.isPractice()) {
					gdata.highScore(score);
				}
			} else {
				audio.lose();
			}

			ui.lose.sendMessage(message);
			Log.d("FlappyCircle","lose(" + reason + ") end");
		}
	}

	private void drawScore(Canvas g) {
		// A pass sets animscore: the text grows 0.9 per frame until it reaches 30, then shrinks by
		// 0.9 per frame while it is above 20.
		if (scoreTStyle.getTextSize() > 20f) {
			if (animscore) {
				if (scoreTStyle.getTextSize() < 30f) scoreTStyle.setTextSize(scoreTStyle.getTextSize() + 0.9f);
				else animscore = false;
			} else {
				scoreTStyle.setTextSize(scoreTStyle.getTextSize() - .9f);
			}
		} else if (animscore) {
			scoreTStyle.setTextSize(scoreTStyle.getTextSize() + 0.9f);
		}

		if (playing) {
			scoreTStyle.getTextBounds(scoreS, 0, scoreS.length(), scorerectcache);
			g.drawText(scoreS, gdata.scrw() / 2 - scorerectcache.width() / 2, 100, scoreTStyle);
		} else {
			drawReady(g);
		}
	}

	public void incscore() {
		score++;
		scoreS = String.valueOf(score);
		animscore = true;
		audio.colpass();
	}

	public void loseInPractice(Column column) {
		// In practice mode a hit resets the score, shows a message in place of the number and
		// lifts the bird from the gap's centre with speed -2.
		score = 0;
		scoreS = "Neki\u00fctk\u00f6zt\u00e9l egy f\u00e1nak";
		animscore = true;

		birdy = column.centerY();
		speed = -2;
	}

	public void colpassed(final Column col) {
		// Passing the first column (index 2) adds nothing. Each later pass adds one column and
		// removes world[0]; for example, passing index 3 drops the index-2 column.
		if (col.index >= Column.INDEX_OFFSET + 1) {
			generate(1);
			world.remove(0);
		}
	}

	@Override
	public void touched(float x, float y, final int fingerID) {
		touched();
	}
	@Override
	public void updatePerfStat() {
		perfStatS0 = "FlappySpider; GameMode: " + gdata.gameMode() + "; Score: " + score + "; Skin: "
				+ gdata.skin.getClass().getSimpleName() + "; 3";

		super.updatePerfStat();
	}

}
