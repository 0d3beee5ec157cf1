/*
 * A mutable 2D vector in screen coordinates, with direction measured in degrees clockwise from
 * north, which is negative y. Methods that return a Vector build a new one, except set and the To
 * variants, which write into the given target and return it. withDirection(d) yields a vector
 * whose getDirection is d.
 */
package net.draravel.flappy.game.hockey.world;

import net.draravel.flappy.ObjectPool;

public class Vector {

	/**
	 * These constants are ordinary mutable instances, so they must not be passed as the target of
	 * set or of a To method.
	 */
	public static final Vector NULL = new Vector();
	public static final Vector UNIT = new Vector(0, -1);
	public static final Vector NORTH = new Vector(0, -1);
	public static final Vector SOUTH = new Vector(0, 1);
	public static final Vector EAST = new Vector(1, 0);
	public static final Vector WEST = new Vector(-1, 0);

	public double x, y;

	public Vector() {
		this(0d, 0d);
	}

	public Vector(final double x, final double y) {
		this.x = x;
		this.y = y;
	}

	public double absoluteValue() {
		return Math.sqrt(this.x * this.x + this.y * this.y);
	}

	public Vector addLength(final double length, final Vector defaultUnitVector) {
		return withLength(absoluteValue() + length, defaultUnitVector);
	}

	public Vector withLength(final double length, final Vector defaultUnitVector) {
		// A zero-length vector has no direction, so the fallback vector is scaled instead of
		// throwing as withLength(length) does.
		return isNull() ? defaultUnitVector.multiply(length) : withLength(length);
	}

	public Vector withLength(final double length) {
		if (isNull()) {
			throw new RuntimeException("This is a null vector");
		}
		// (3,4) has length 5, so withLength(10) scales it by 2 to (6,8).
		final double proportion = length / absoluteValue();

		return multiply(proportion);
	}

	public Vector add(final Vector another) {
		return addTo(another, new Vector());
	}

	public Vector addTo(final Vector another, final Vector to) {
		to.x = this.x + another.x;
		to.y = this.y + another.y;
		return to;
	}

	public Vector multiply(final double scalar) {
		return new Vector(this.x * scalar, this.y * scalar);
	}

	public Vector divide(final double scalar) {
		return new Vector(this.x / scalar, this.y / scalar);
	}

	public Vector rotate(final double degree) {
		final double rad = Math.toRadians(degree);
		final double sinRad = Math.sin(rad);
		final double cosRad = Math.cos(rad);
		final double nx = this.x * cosRad - this.y * sinRad;
		final double ny = this.x * sinRad + this.y * cosRad;
		return new Vector(nx, ny);
	}

	public double getDirection() {
		// atan2 with negated y measures counterclockwise from east with y up, and subtracting it
		// from 90 makes it clockwise from north. (1,0) gives 90, and (-1,0) gives -90, which is
		// raised to 270 below.
		double result = 90 - Math.toDegrees(Math.atan2(-this.y, this.x));
		while (result >= 360) {
			result -= 360;
		}
		while (result < 0) {
			result += 360;
		}
		return result;
	}

	public double x() {
		return this.x;
	}

	public double y() {
		return this.y;
	}

	public int xInt() {
		return (int) Math.round(this.x);
	}

	public int yInt() {
		return (int) Math.round(this.y);
	}

	public double angleFrom(final Vector another) {
		double result = getDirection() - another.getDirection();
		// The difference is folded into (-180, 180]: directions 350 and 10 give 340, which becomes
		// -20.
		while (result > 180) {
			result -= 360;
		}
		while (result <= -180) {
			result += 360;
		}
		return result;
	}

	@Override
	public String toString() {
		return "Vector[x=" + this.format(this.x) + ",y=" + this.format(this.y) + ",absoluteValue="
				+ this.format(this.absoluteValue()) + ",direction=" + this.format(this.getDirection()) + "]";
	}

	public boolean isInOppositeDirection(final Vector another) {
		final double angle = this.angleFrom(another);
		return angle > 90 || angle < -90;
	}

	public boolean isNull() {
		// Lengths under 0.00001 count as zero, and withLength(length) throws on them.
		return this.absoluteValue() < 0.00001;
	}

	public Vector unitVector() {
		return withLength(1);
	}

	public Vector unitVector(final Vector defaultUnit) {
		return withLength(1, defaultUnit);
	}

	public Vector substract(final Vector another) {
		return substractTo(another, new Vector());
	}

	public Vector substractTo(final Vector another, final Vector to) {
		to.x = this.x - another.x;
		to.y = this.y - another.y;
		return to;
	}

	public Vector withDirection(final double direction) {
		// Rotates (0,-length), which points north, by the given direction; length 5 at 90 degrees
		// gives (5,0).
		return new Vector(0, -absoluteValue()).rotate(direction);
	}

	public Vector negate() {
		return negateTo(new Vector());
	}

	public Vector negateTo(final Vector to) {
		to.set(-this.x, -this.y);
		return to;
	}

	private String format(final double x) {
		// String.format uses the default locale, so the decimal separator can vary by device.
		return String.format("%.4f", x);
	}

	public Vector withX(final double x) {
		return new Vector(x, this.y);
	}

	public Vector withY(final double y) {
		return new Vector(this.x, y);
	}

	@Override
	public int hashCode() {
		final int prime = 29;
		int result = 7;
		result = prime * result + (int) (Double.doubleToLongBits(this.x) ^ (Double.doubleToLongBits(this.x) >>> 32));
		result = prime * result + (int) (Double.doubleToLongBits(this.y) ^ (Double.doubleToLongBits(this.y) >>> 32));
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == null || this.getClass() != obj.getClass()) {
			return false;
		}
		final Vector other = (Vector) obj;
		// Compares raw bits, matching hashCode, so 0.0 and -0.0 differ and NaN equals NaN.
		// Changing x or y changes the hash of a vector already stored in a hash set.
		return Double.doubleToLongBits(this.x) == Double.doubleToLongBits(other.x)
				&& Double.doubleToLongBits(this.y) == Double.doubleToLongBits(other.y);
	}

	// TALPPONT: ennek a pontnak a meroleges vetulete a pe es pv pontokon atmeno egyenesre.
	public Vector talppont(final Vector pe, final Vector pv) {
		double tx, ty;

		double x1 = pe.x, x2 = pv.x, x3 = this.x, y1 = pe.y, y2 = pv.y, y3 = this.y;

		// For a near-vertical line (x values within 0.001), the result takes the line's x and the
		// point's y; for a horizontal line it takes the point's x and the line's y.
		if (Math.abs(x1 - x2) < 0.001) {
			tx = x1;
			ty = y3;
		} else if (Math.abs(y1 - y2) < 0.001) {
			tx = x3;
			ty = y2;
		} else {
			final double difx = x2 - x1;
			final double dify = y2 - y1;
			// For the line through (0,0) and (2,2) and the point (2,0): ty = 8/8 = 1 and tx = 2/2
			// = 1, giving (1,1).
			ty = (x3 * difx * dify + dify * dify * y3 + (y1 * x2 - x1 * y2) * difx) / (difx * difx + dify * dify);
			tx = (ty * difx - y1 * x2 + x1 * y2) / dify;
		}

		return new Vector(tx, ty);
	}

	// Le van e ez a pont textve a ket masik kozt
	public boolean pont_belul(final Vector pe, final Vector pv) {
		final double erre = tav(pe);
		final double arra = tav(pv);
		final double hossz = pe.tav(pv);
		// Points within 0.01 of either end are excluded, so an endpoint never counts.
		if (erre < 0.01 || arra < 0.01) {
			return false;
		} else {
			// The distances to both ends must sum to the segment length within 0.1%. Between (0,0)
			// and (10,0), the point (5,0) passes, while (5,1) sums to about 10.198 and fails.
			return Math.abs(erre + arra - hossz) < 0.001 * hossz;
		}
	}

	// Egy masik ponttol vett tav
	public double tav(final Vector q) {
		final double x2 = this.substract(q).x;
		final double y2 = this.substract(q).y;
		return Math.sqrt(x2 * x2 + y2 * y2);
	}

	public Vector set(final double x, final double y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public void free() {
		ObjectPool.push(this);
	}

	public Vector set(final Vector val) {
		set(val.x, val.y);
		return this;
	}
}
