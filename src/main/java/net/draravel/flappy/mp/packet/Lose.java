/*
 * Carries no payload; receiving it only asks the game to schedule its prepare step through
 * schedulePrepare.
 */
package net.draravel.flappy.mp.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.draravel.flappy.game.IGame;

public class Lose extends Packet {
	@Override
	public String toString() {
		return "Lose";
	}

	@Override
	public int code() {
		return 11;
	}

	/**
	 * Nothing to read, since write sends no fields.
	 */
	@Override
	public void read(final DataInputStream din) throws IOException {
	}

	@Override
	public void write(final DataOutputStream dos) throws IOException {
	}

	@Override
	public void execute(final IGame game) throws IOException {
		game.schedulePrepare();
	}
}
