/*
 * Builds a per-pixel hit mask from a bitmap and reports whether a point, shifted by a settable
 * offset, lands on a set pixel.
 */
package net.draravel.flappy;

import android.graphics.Bitmap;
import android.util.Log;

public class CollisionMask {
	private boolean[][] mask;
	private int tx, ty;

	public CollisionMask(Bitmap bmp) {
		mask = new boolean[bmp.getWidth()][bmp.getHeight()];
		for(int x = 0; x < bmp.getWidth(); x++) for(int y = 0; y < bmp.getHeight(); y++) {
			// A pixel counts as solid when its low byte (blue in an ARGB int) is nonzero; alpha is
			// ignored.
			mask[x][y] = (bmp.getPixel(x, y) & 0xff) > 0;
		}
	}

	public void setTranslate(int x, int y) {
		tx = x;
		ty = y;
	}

	public boolean pointIsIn(int x, int y) {
		x -= tx;
		y -= ty;
		Log.v("FlappySpider", x + ", " + y);
		if(x < 0 || y < 0 || x > mask.length - 1 || y > mask[0].length - 1) return false;
		return mask[x][y];
	}

	public static double distance(int ax, int ay, int bx, int by) {
		return Math.sqrt((ax - bx) * (ax - bx) + (ay - by) * (ay - by));
	}

	public int getTranslateX() {
		return tx;
	}

	public int getTranslateY() {
		return ty;
	}
}
