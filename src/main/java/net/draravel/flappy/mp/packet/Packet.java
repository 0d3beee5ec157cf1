/*
 * Base contract for messages: code identifies the type for lookup, read and write must mirror each
 * other's field order, and execute applies the decoded values to the game.
 */
package net.draravel.flappy.mp.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.draravel.flappy.game.IGame;

public abstract class Packet {
	public abstract int code();

	public abstract void read(DataInputStream din) throws IOException;

	public abstract void write(DataOutputStream dos) throws IOException;

	public abstract void execute(IGame game) throws IOException;

	@Override
	public abstract String toString();
}
