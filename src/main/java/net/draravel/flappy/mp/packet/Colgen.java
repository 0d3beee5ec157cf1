/*
 * Sends a long seed so that the receiver rebuilds its column generator from it and then
 * regenerates every column in the world. Because java.util.Random gives equal sequences for equal
 * seeds, both sides can derive the same columns.
 */
package net.draravel.flappy.mp.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import net.draravel.flappy.game.IGame;
import net.draravel.flappy.game.spider.Column;
import net.draravel.flappy.game.spider.FlappyCircle;

public class Colgen extends Packet {
	public long seed;

	@Override
	public int code() {
		return 3;
	}

	@Override
	public void read(final DataInputStream din) throws IOException {
		this.seed = din.readLong();
	}

	@Override
	public void write(final DataOutputStream dos) throws IOException {
		dos.writeLong(this.seed);
	}

	@Override
	public void execute(final IGame igame) throws IOException {
		// Throws ClassCastException if the game is not a FlappyCircle.
		final FlappyCircle game = (FlappyCircle) igame;
		game.columnGenerator = new Random(this.seed);

		for (final Column column : game.world()) {
			column.regenerate();
		}
	}

	@Override
	public String toString() {
		return "Colgen{val=" + this.seed + "}";
	}
}
