/*
 * Transfers the opponent's bird height as a float and a world x position as an int. On execute,
 * only the height is stored, in the FlappyCircle's opponent field.
 */
package net.draravel.flappy.mp.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.draravel.flappy.game.IGame;
import net.draravel.flappy.game.spider.FlappyCircle;

public class FCMove extends Packet {
	public float newBirdY;
	public int worldx;

	@Override
	public int code() {
		return 2;
	}

	@Override
	public void read(final DataInputStream din) throws IOException {
		this.newBirdY = din.readFloat();
		this.worldx = din.readInt();
	}

	/**
	 * Writes in the same order that read expects, float then int, eight bytes in total.
	 */
	@Override
	public void write(final DataOutputStream dos) throws IOException {
		dos.writeFloat(this.newBirdY);
		dos.writeInt(this.worldx);
	}

	@Override
	public void execute(final IGame igame) throws IOException {
		final FlappyCircle game = (FlappyCircle) igame;
		game.oppbirdy = this.newBirdY;
	}

	@Override
	public String toString() {
		return "Move{newBirdY=" + this.newBirdY + "}";
	}
}
