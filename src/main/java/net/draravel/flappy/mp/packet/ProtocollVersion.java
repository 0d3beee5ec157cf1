package net.draravel.flappy.mp.packet;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.draravel.flappy.game.IGame;

public class ProtocollVersion extends Packet {
	private int val;

	public ProtocollVersion() {
		super();
		this.val = 3;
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
		// Always sends 3, never a value read from the peer.
		dos.writeInt(3);
	}

	@Override
	public void execute(final IGame game) throws IOException {
		// Peer lower gives -1 and peer higher gives -2. On a match, compatStatus is left
		// unchanged.
		if (this.val < 3)
			game.compatStatus = -1;
		else if (this.val > 3)
			game.compatStatus = -2;

		Log.i("FlappyCircle", "Received PV: " + this.val + "; self PV: " + 3);
	}

	@Override
	public String toString() {
		return "ProtocollVersion{val=" + this.val + "}";
	}
}
