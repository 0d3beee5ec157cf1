/*
 * Carries two game flags, playing and pausable, packed into one int on the wire, and on execute
 * copies both into the game's fields of the same names.
 */
package net.draravel.flappy.mp.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.draravel.flappy.game.IGame;

public class Chpause extends Packet {
	private boolean pausable;
	private boolean playing;

	@Override
	public String toString() {
		return "Chpause{playing=" + this.playing + ",pausable=" + this.pausable + "}";
	}

	@Override
	public int code() {
		return 6;
	}

	@Override
	public void read(final DataInputStream din) throws IOException {
		// bit 0: playing, bit 1: pausable
		final int pausedata = din.readInt();
		this.playing = (pausedata & 0x1) > 0;
		this.pausable = ((pausedata >> 1) & 0x1) > 0;
	}

	@Override
	public void write(final DataOutputStream dos) throws IOException {
		// Packs pausable into bit 1 and playing into bit 0, the inverse of read; for example, both
		// true gives 3, and only pausable gives 2.
		dos.writeInt(((this.pausable ? 1 : 0) << 1) | (this.playing ? 1 : 0));
	}

	@Override
	public void execute(final IGame game) throws IOException {
		game.playing = this.playing;
		game.pausable = this.pausable;
	}
}
