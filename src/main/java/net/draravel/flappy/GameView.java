/*
 * SurfaceView that hosts the IGame made by GameData and owns the loop thread that drives it.
 * surfaceCreated starts a loop thread and surfaceDestroyed stops and joins it, so ticks and draws
 * happen only while a surface exists. The loop calls tick() and onDraw(). Each times its game
 * call, stops the loop and reports a crash if the call throws, and about once a second copies
 * counts and timings into gdata.perf(). Touches are passed to the game on the loop thread, and
 * drawing is scaled from the game's scrw by scrh space to the real view size.
 */
package net.draravel.flappy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import net.draravel.flappy.game.GameData;
import net.draravel.flappy.game.IGame;

public class GameView extends SurfaceView {
	private GameLoopThread gameLoopThread;
	private SurfaceHolder holder;
	private GameData gdata;
	public int tps;
	public int fps;
	private int tpsc;
	private int fpsc;
	private long lastFpsSet;
	private long lastTpsSet;
	private int x = 0;
	private Bitmap bufferBitmap;
	private Canvas bufferCanvas;
	private Paint bufferPaint = new Paint();
	private int tickSlower;
	public long drawlag;
	public long ticklag;
	private float sx = 1f;
	private float sy = 1f;
	private float realw;
	private float realh;
	IGame game;

	public GameView(MainActivity context) {
		super(context);
		gdata = context.gameData;
		game = gdata.createGame();
		// A thread runs only once; after surfaceDestroyed nulls it, a new surface starts a new one.
		gameLoopThread = new GameLoopThread(this);
		holder = getHolder();
		holder.addCallback(new SurfaceHolder.Callback() {
			@Override public void surfaceDestroyed(SurfaceHolder holder) {
				Log.d("FlappyCircle", "surfaceDestroyed() start");
				if ( gameLoopThread != null) {
					boolean retry = true;
					gameLoopThread.setRunning(false);
					while (retry) {
						try {
							gameLoopThread.join();
							retry = false;
						} catch (InterruptedException e) {
							// we will try it again and again...
						}
					}
					gameLoopThread = null;
				}
				Log.d("FlappyCircle", "surfaceDestroyed() end");
			}
			@Override public void surfaceCreated(SurfaceHolder holder) {
				Log.d("FlappyCircle", "surfaceCreated() start");
				if (gameLoopThread == null) {
					gameLoopThread = new GameLoopThread(GameView.this);
				}
				if (gameLoopThread != null) {
					gameLoopThread.setRunning(true);
					gameLoopThread.start();
				}
				Log.d("FlappyCircle", "surfaceCreated() end");
			}
			@Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { } });
		Log.d("FlappyCircle", "GameView <init>ed");
	}

	@Override protected void onDraw(Canvas canvas) {
		if(canvas != null) {
			long perfMeasreStartTimeNS = System.nanoTime();
			// Maps game units to pixels; sx and sy stay 1 until onSizeChanged runs.
			canvas.scale(sx, sy);
			try {
				game.render(canvas);
			} catch(Throwable ex) {
				((FlappySpider) getContext().getApplicationContext()).crash(ex, "render");
				// Ends the loop after this pass, so the failing render is not retried every frame.
				gameLoopThread.setRunning(false);
			} fpsc++;
			drawlag = System.nanoTime() - perfMeasreStartTimeNS;
			long now = System.nanoTime();
			// fps is the count of frames drawn in roughly the last second; draw holds only the
			// latest frame's time in nanoseconds.
			if(now - lastFpsSet > 1000000000.0) {
				gdata.perf().fps = fpsc;
				gdata.perf().draw = drawlag;
				fpsc = 0;
				lastFpsSet = now;
			}
		}
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.d("FlappyCircle", "onSizeChanged() in GV");
		bufferBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bufferCanvas = new Canvas(bufferBitmap);
		bufferCanvas.scale(1 / sx, 1 / sy);
		realw = w;
		realh = h;
		// Game-to-pixel scale, e.g. a 1080-pixel-wide view with scrw 540 gives sx = 2.
		sx = realw / gdata.scrw();
		sy = realh / gdata.scrh();
		bufferCanvas.scale(sx, sy);
	}

	@Override public boolean onTouchEvent(final MotionEvent event) {
		// Touches are queued so that the game only runs on the loop thread. The system reuses its
		// event once this returns, so the game gets a copy.
		final MotionEvent copy = MotionEvent.obtain(event);
		gameLoopThread.invokeLater(new Runnable() { @Override public void run() { game.mouseEvent(copy); } });
		return true;
	}

	public int convertToUnrealX(float n) {
		// Inverse of the draw scale: x = 540 on a 1080-pixel view with scrw 540 maps to 270.
		return (int)(n / (double) realw * gdata.scrw());
	}

	public int convertToUnrealY(float n) {
		return (int)(n / (double) realh * gdata.scrh());
	}

	public void stop() {
		Log.d("FlappyCircle", "stop() in GameView");
		game.stop();
	}

	public void tick() {
		// In practice mode the game advances only on every second loop tick, so it runs at half
		// speed while tps still counts every loop tick.
		if(!gdata.isPractice() || tickSlower % 2 == 0) {
			long perfMeasreStartTimeNS = System.nanoTime();
			try {
				game.tick();
			} catch(Exception ex) {
				((FlappySpider) getContext().getApplicationContext()).crash(ex, "tick");
				gameLoopThread.setRunning(false);
			} ticklag = System.nanoTime() - perfMeasreStartTimeNS;
		}
		tickSlower++;
		tpsc++;
		long now = System.nanoTime();
		if(now - lastTpsSet > 1000000000.0) {
			gdata.perf().tps = tpsc;
			// The duration of the last game tick that ran, not an average.
			gdata.perf().tick = ticklag;
			tpsc = 0;
			lastTpsSet = now;
			game.updatePerfStat();
		}
	}
}
