/*
 * An axis-aligned box drawn in its class's color, with pos as its top-left corner, extending by
 * width and height toward larger x and y.
 */
package net.draravel.flappy.game.hockey.world;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class RectangleObject extends PhysicalObject {

	protected final Paint paint;

	private final int width;
	private final int height;

	public RectangleObject(final World world, final Vector pos, final int width, final int height) {
		super(world, pos);
		if (pos == null) {
			throw new NullPointerException("No position");
		}
		this.paint = new Paint();
		this.paint.setColor(Color.parseColor(this.apperance.color()));
		this.width = width;
		this.height = height;
	}

	@Override
	public boolean colliding(final PhysicalObject object) {
		// Colliding means the other object contains one of this box's four corners. A 10 by 5 box
		// at (0,0) tests (0,0), (10,0), (0,5) and (10,5).
		return object.contains(this.pos.x, this.pos.y) || object.contains(this.pos.x + this.width, this.pos.y)
				|| object.contains(this.pos.x, this.pos.y + this.height)
				|| object.contains(this.pos.x + this.width, this.pos.y + this.height);
	}

	@Override
	protected void renderObject(final Canvas canvas) {
		canvas.drawRect(0, 0, this.width, this.height, this.paint);
	}

	@Override
	public boolean contains(final double x, final double y) {
		// Edges count as inside, and the Vector overload delegates here.
		return x >= this.pos.x && x <= this.pos.x + this.width && y >= this.pos.y && y <= this.pos.y + this.height;
	}

	@Override
	public boolean contains(final Vector v) {
		return contains(v.x, v.y);
	}
}
