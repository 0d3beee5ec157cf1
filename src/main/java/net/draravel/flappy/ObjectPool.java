package net.draravel.flappy;

import java.util.ArrayDeque;

import net.draravel.flappy.game.hockey.world.Vector;

/**
 * Reuses Vectors on the game loop: vector() hands out a pooled one, push() takes one back.
 */
public class ObjectPool {
	private static final ArrayDeque<Vector> vectors = new ArrayDeque<Vector>();

	public static Vector vector() {
		final Vector v = vectors.poll();
		return v != null ? v : new Vector();
	}

	public static void push(Vector v) {
		vectors.push(v);
	}

	public static int count() {
		return vectors.size();
	}
}
