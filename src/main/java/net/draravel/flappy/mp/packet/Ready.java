/*
 * An empty signal that the opponent is ready; on execute it marks oppready on the game and then
 * calls stateChanged.
 */
package net.draravel.flappy.mp.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.draravel.flappy.game.IGame;

public class Ready extends Packet {
	@Override
	public String toString() {
		return "Ready";
	}

	@Override
	public int code() {
		return 1;
	}

	@Override
	public void read(final DataInputStream din) throws IOException {
	}

	@Override
	public void write(final DataOutputStream dos) throws IOException {
	}

	@Override
	public void execute(final IGame game) throws IOException {
		// Set before stateChanged so the notified code already sees it.
		game.oppready = true;
		game.stateChanged();
	}
}
