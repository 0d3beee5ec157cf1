/*
 * An empty packet with code 0 that has no fields; on execute it only writes an info line to the
 * Android log under the FlappyCircle tag.
 */
package net.draravel.flappy.mp.packet;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.draravel.flappy.game.IGame;

public class NOP extends Packet {
	@Override
	public int code() {
		return 0;
	}

	@Override
	public void read(final DataInputStream din) {
	}

	@Override
	public void write(final DataOutputStream dos) {
	}

	@Override
	public String toString() {
		return "NOP[]";
	}

	@Override
	public void execute(final IGame game) throws IOException {
		Log.i("FlappyCircle", "NOP");
	}
}
