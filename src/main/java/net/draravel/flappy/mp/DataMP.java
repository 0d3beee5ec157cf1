/*
 * Consumer side of a one-slot packet box: poll hasNewPacket(), get(), packetRead().
 */
package net.draravel.flappy.mp;

import net.draravel.flappy.mp.packet.Packet;

public interface DataMP {

	public abstract Packet get();

	public abstract void packetRead();
	
	public boolean hasNewPacket();
	void send(Packet p);

}
