/*
 * A round shape drawn in its class's color, with pos as its center. It checks collisions with
 * other circles itself and hands the check to any other shape.
 */
package net.draravel.flappy.game.hockey.world;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class CircleObject extends PhysicalObject {

	protected final Paint paint;

	private final int radius;

	public CircleObject(final World world, final Vector pos, final int radius) {
		super(world, pos);
		if (pos == null) {
			throw new NullPointerException("No position");
		}
		this.radius = radius;
		this.paint = new Paint();
		this.paint.setColor(Color.parseColor(this.apperance.color()));
	}

	@Override
	public boolean colliding(final PhysicalObject object) {
		// Two circles collide only when their centers are strictly closer than the sum of their
		// radii. With radii 10 and 5, centers 15 apart do not collide, although contains counts a
		// point on the edge as inside.
		return object instanceof CircleObject ? this.pos.tav(object.pos) < this.radius
				+ ((CircleObject) object).radius : object.colliding(this);
	}

	@Override
	protected void renderObject(final Canvas canvas) {
		canvas.drawCircle(0, 0, this.radius, this.paint);
	}

	@Override
	public boolean contains(final Vector v) {
		return v.tav(this.pos) <= this.radius;
	}
}
