/*
 * Holds shared packet instances for sending and a code-to-packet table for decoding incoming data;
 * the table uses separate instances from the public fields.
 */
package net.draravel.flappy.mp.packet;

import android.util.SparseArray;

import java.util.Arrays;

import net.draravel.flappy.game.hockey.FHMove;

public class Packets {
	public static final Chpause chpause = new Chpause();
	public static final Colgen colgen = new Colgen();
	public static final Lose lose = new Lose();
	public static final NOP nop = new NOP();
	public static final Ready ready = new Ready();
	public static final FCMove move = new FCMove();
	public static final FHMove hmove = new FHMove();
	public static final ProtocollVersion protocollVersion = new ProtocollVersion();
	private static final SparseArray<Packet> map = new SparseArray<Packet>();

	static {
		for (final Packet object : Arrays.asList(new Chpause(), new Colgen(), new Lose(), new NOP(), new Ready(), new FCMove(), new ProtocollVersion(), new FHMove())) {
			map.put(object.code(), object);
		}
	}

	/**
	 * Returns one shared instance per code, or null if none is registered; each read overwrites
	 * the fields of the previous packet of that type.
	 */
	public static Packet forIncoming(final int i) {
		return map.get(i);
	}
}
