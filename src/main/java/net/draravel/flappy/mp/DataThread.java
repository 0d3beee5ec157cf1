package net.draravel.flappy.mp;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.draravel.flappy.FlappySpider;
import net.draravel.flappy.mp.packet.Packet;
import net.draravel.flappy.mp.packet.Packets;

/**
 * Reads one framed packet at a time and holds it until consumed. Outgoing packets are written by
 * send() on the caller's thread.
 */
class DataThread extends Thread implements DataMP {

	private final DataInputStream din;
	private final DataOutputStream dos;
	private volatile boolean shutdown;
	private volatile Packet packet;
	private final Object packetLock = new Object();
	private MPNetwork network;

	public DataThread(MPNetwork network, DataInputStream din, DataOutputStream dos) {
		this.network = network;
		setName("MP Input Handler");
		this.din = din;
		Log.d("BTMP", "InputThread <init>ed");
		this.dos = dos;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		Log.d("BTMP", "In InputThread");
		while(!shutdown) {
			try {
				if(!network.isConnected()) {
					break;
				}
				final int magicint = din.readInt();
				// Each frame is this int, a header byte, then the packet body. A mismatch drops
				// the connection through the generic handler.
				if(magicint!=0x3a0029) throw new IOException("Wrong magic int: " + magicint);
				final int header = din.readByte();
				final Packet incoming = Packets.forIncoming(header);
				if(incoming==null) throw new IOException("Nincs ilyen packett\u00edpus: " + header );
				incoming.read(din);
				// Wait until the consumer has taken the packet
				synchronized(packetLock) {
					// Handed on only once its body is read, so hasNewPacket() never sees it half-read.
					packet = incoming;
					// Reading stalls until packetRead() clears the slot, so there is at most one
					// unconsumed packet.
					while(packet!=null){
						packetLock.wait();
					}
				}
			} catch(InterruptedException ex) {
				ex.printStackTrace();
				while(packet!=null){
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						ex.printStackTrace();
					}
				}
			} catch(Exception ex) {
				// Any read or format error disconnects and ends the loop.
				network.disconnect();
				shutdown = true;
				((FlappySpider) network.context().getApplicationContext()).crash(ex, "mp.input.read");
			}
		}
		Log.d("BTMP", "InputThread end");
	}

	/* (non-Javadoc)
	 * @see net.draravel.flappy.mp.DataMP#get()
	 */
	@Override
	public Packet get() {
		synchronized(packetLock) {
			return packet;
		}
	}
	/* (non-Javadoc)
	 * @see net.draravel.flappy.mp.DataMP#packetRead()
	 */
	@Override
	public synchronized void packetRead() {
		packet = null;
		synchronized(packetLock){
			packetLock.notify();
		}
	}
	void shutdown() {
		Log.d("BTMP", "Shutting down InputThread...");
		shutdown = true;
		// Wakes the loop if it waits for the consumer. A thread blocked in readInt is not woken by
		// this.
		packetRead();
		Log.d("BTMP", "InputThread shutdowned");
	}
	/* (non-Javadoc)
	 * @see net.draravel.flappy.mp.DataMP#hasNewPacket()
	 */
	@Override
	public boolean hasNewPacket() {
		return packet!=null;
	}


	private final Object pout = new Object();	// Keeps each packet's frame whole on the stream

	/* (non-Javadoc)
	 * @see net.draravel.flappy.mp.DataMP#send(net.draravel.flappy.mp.packet.Packet)
	 */
	@Override
	public void send(Packet p) {
		// Written here, on the caller's thread, so output never waits for input.
		if(!network.isConnected()) {
			throw new IllegalStateException("Not connected");
		}
		synchronized (pout) {
			try {
				dos.writeInt(0x3a0029);
				dos.writeByte(p.code());
				p.write(dos);
			} catch (IOException ex) {
				FlappySpider.app(network.context()).crash(ex, "mp.output.write");
			}
		}
	}

}
