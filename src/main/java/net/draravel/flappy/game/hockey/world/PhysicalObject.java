/*
 * A movable shape in a shared World. tick decays its velocity dir and calls move, which sets pos,
 * runs the checkPosition hook, then scans world.objects. For each collision it calls onCollide on
 * both sides, then pushes or bounces according to the other object's Physics flags. The Physics
 * and Apperance annotations are looked up once per class and kept in static caches. Subclasses
 * supply colliding, contains and renderObject.
 */
package net.draravel.flappy.game.hockey.world;

import android.graphics.Canvas;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

@Apperance
@Physics
public abstract class PhysicalObject {

	private static final Map<Class<? extends PhysicalObject>, Physics> annotationCacheP = new HashMap<>();
	private static final Map<Class<? extends PhysicalObject>, Apperance> annotationCacheA = new HashMap<>();
	/**
	 * These annotations are not marked inherited, so a subclass without its own annotation gets
	 * these defaults from PhysicalObject.
	 */
	private static final Physics defConf = PhysicalObject.class.getAnnotation(Physics.class);
	private static final Apperance defApperance = PhysicalObject.class.getAnnotation(Apperance.class);

	/**
	 * True while this object is inside move, so the nested moves of objects it pushes skip it
	 * instead of recursing back into it.
	 */
	private boolean moving;

	private Vector infoDir = new Vector();

	public final World world;

	protected final Vector startpos;

	public Vector pos;

	public Vector dir;

	private final Physics configP;

	protected final Apperance apperance;

	public PhysicalObject(final World world, final Vector pos) {
		this.world = world;
		startpos = pos;
		this.pos = pos;
		dir = new Vector();

		final Class<? extends PhysicalObject> aClass = this.getClass();
		if (annotationCacheP.containsKey(aClass)) {
			configP = annotationCacheP.get(aClass);
		} else {
			Physics tmp = aClass.getAnnotation(Physics.class);
			if (tmp == null) {
				tmp = defConf;
			}
			configP = tmp;
			annotationCacheP.put(aClass, configP);
		}

		if (annotationCacheA.containsKey(aClass)) {
			apperance = annotationCacheA.get(aClass);
		} else {
			Apperance tmp = aClass.getAnnotation(Apperance.class);
			if (tmp == null) {
				tmp = defApperance;
			}
			apperance = tmp;
			annotationCacheA.put(aClass, apperance);
		}
	}

	public void tick() {
		if (!dir.isNull()) {
			// Friction applies before moving: dir (10,0) becomes (9.9,0), and pos shifts by that
			// amount.
			dir = dir.multiply(0.99);
			this.move(this.pos.add(dir));

			infoDir = dir;
		}
	}

	public void render(final Canvas canvas) {
		canvas.translate((float) this.pos.x, (float) this.pos.y);
		this.renderObject(canvas);
		canvas.translate((float) -this.pos.x, (float) -this.pos.y);
	}

	public abstract boolean colliding(final PhysicalObject object);

	protected abstract void renderObject(final Canvas canvas);

	public boolean contains(final double x, final double y) {
		return this.contains(new Vector(x, y));
	}

	public abstract boolean contains(final Vector v);

	/**
	 * This object itself is skipped, as in move.
	 */
	public boolean collided() {
		for (final PhysicalObject object : this.world.objects) {
			if (object != this && this.colliding(object)) {
				return true;
			}
		}
		return false;
	}

	public void move(final Vector to) {
		Log.d("FlappyHockey", "Move " + this + " to " + to);
		moving = true;
		// Writes old position minus target into the existing infoDir Vector in place, so any other
		// reference to that Vector sees the change.
		this.pos.substractTo(to, infoDir);
		this.pos = to;
		boolean mirrored = false;
		this.checkPosition();
		for (final PhysicalObject object : this.world.objects) {
			if (object == this || object.moving) {
				continue;
			}
			if (this.colliding(object)) {
				this.onCollide(object);
				object.onCollide(this);
				if (object.configP.hasPhysics()) {
					if (object.configP.pushable()) {
						// A pushable object's dir becomes its infoDir plus the mover's dir, scaled
						// by 0.9, and the object then moves by its infoDir.
						object.infoDir.addTo(this.dir, object.dir);
						object.dir = object.dir.multiply(0.9);
						object.move(object.pos.add(object.infoDir));
					} else {
						mirrored = true;
					}
				}
			}
		}
		if (mirrored) {
			// A colliding non-pushable obstacle with physics reverses and damps dir, so (2,0)
			// becomes (-1.98,0); pos stays at the target.
			dir = dir.multiply(-0.99);
		}
		moving = false;
	}

	protected void checkPosition() {
	}

	protected void onCollide(final PhysicalObject object) {
	}
}
