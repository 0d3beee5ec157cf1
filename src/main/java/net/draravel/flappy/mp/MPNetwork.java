package net.draravel.flappy.mp;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * 
 * A network interface.
 *
 */
public interface MPNetwork {
	public static final String   GAME_NAME = "Flappy Spider Game";
	/**
	 * A name-based UUID, so every install derives the same service UUID from GAME_NAME.
	 */
	public static final UUID     GAME_UUID = UUID.nameUUIDFromBytes(GAME_NAME.getBytes());

	void connect();
	/**
	 * @throws IOException if there was an error
	 */
	String server() throws IOException;
	void onConnected(Runnable then);
	void connect(Context context, int playerIndex);
	/**
	 * Disconnects from the network.
	 */
	void disconnect();
	DataMP data();

	boolean isConnected();
	boolean isServer();
	
	Context context();
	
	boolean isConnectionLost();
	
	void markQuit();
	int PROTOCOL_VERSION = 3;
}
