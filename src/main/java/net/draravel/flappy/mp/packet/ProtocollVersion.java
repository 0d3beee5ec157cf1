/*
 * Exchanges the protocol version: the sender always writes its own PROTOCOL_VERSION, and the
 * receiver compares the value it read with its own and records any mismatch in the game's
 * compatStatus.
 */
package net.draravel.flappy.mp.packet;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.draravel.flappy.game.IGame;
import net.draravel.flappy.mp.MPNetwork;

public class ProtocollVersion extends Packet {
	private int val;

	public ProtocollVersion() {
		super();
		this.val = MPNetwork.PROTOCOL_VERSION;
	}

	@Override
	public int code() {
		return 10;
	}

	@Override
	public void read(final DataInputStream din) throws IOException {
		this.val = din.readInt();
	}

	@Override
	public void write(final DataOutputStream dos) throws IOException {
		// Always sends PROTOCOL_VERSION, never a value read from the peer.
		dos.writeInt(MPNetwork.PROTOCOL_VERSION);
	}

	@Override
	public void execute(final IGame game) throws IOException {
		// An older peer sets -1 and a newer one sets -2, while an equal version leaves
		// compatStatus unchanged; for example, reading 3 against a local 4 gives -1.
		if (this.val < MPNetwork.PROTOCOL_VERSION)
			game.compatStatus = -1;
		else if (this.val > MPNetwork.PROTOCOL_VERSION)
			game.compatStatus = -2;

		Log.i("FlappyCircle", "Received PV: " + this.val + "; self PV: " + MPNetwork.PROTOCOL_VERSION);
	}

	@Override
	public String toString() {
		return "ProtocollVersion{val=" + this.val + "}";
	}
}
