/*
 * Bluetooth RFCOMM transport for the multiplayer game: a search fills a device list shown through
 * a list adapter, and the player then either hosts or joins. server() makes the phone discoverable
 * and waits for one client on a background thread, while connect(Context, int) dials the chosen
 * list entry. Both paths end in connected(), which wraps the socket streams in a DataThread, sends
 * the protocol version and runs the onConnected callback. The fields socket, isServer,
 * lostOrQuitted and quitMarked are shared by these paths, by the broadcast receiver and by
 * disconnect(). init() must register the receiver before searching, and uninit() unregisters it.
 */
package net.draravel.flappy.mp;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.draravel.flappy.FlappySpider;
import net.draravel.flappy.mp.packet.Packets;

public class BTNetwork implements MPNetwork {
	/**
	 * Entries are added in the order the receiver reports them, so a list index is both an adapter
	 * row and the playerIndex for connect(Context, int); a device reported twice appears twice.
	 */
	private final List<BTDev> devList = new ArrayList<BTDev>();
	private ArrayAdapter     devListAdapter;
	private DataInputStream  in;
	private DataOutputStream out;
	
	private DataThread      inthread;
	private final Activity      ctx;
	private final IntentFilter  deviceFilter = new IntentFilter();
	/**
	 * Receives events only between init() and uninit(), on the thread the platform delivers
	 * broadcasts to.
	 */
	private final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String act = intent.getAction();
			Log.v("BTMP", act);
			// EXTRA_DEVICE is read for every filtered action, but only FOUND, ACL_DISCONNECTED and
			// STATE_CHANGED are acted on. The other actions are only logged.
			final BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Discovery asked for while the radio was still switching on starts once it is on.
			if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(act) && discoverWhenOn && bt().isEnabled()) {
				discoverWhenOn = false;
				bt().startDiscovery();
			}
			if(BluetoothDevice.ACTION_FOUND.equals(act)) {
				Log.d("BTMP", "New dev: " + dev.getName() + "; " + dev.getAddress());
				devList.add(new BTDev(dev));
				devListAdapter.notifyDataSetChanged();
			}
			if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(act)) {
				Log.d("BTMP", "Disconnected: " + dev);
				// Only a drop of the current peer's link counts; a disconnect from any other
				// device is ignored.
				if(socket!=null && socket.getRemoteDevice()!=null && socket.getRemoteDevice().equals(dev)) {
					Log.i("BTMP", "Disconnected opponent. ");
					socket = null;
					lostOrQuitted = true;
					Log.d("BTMP", "lostOrQuitted=true");
				}
			}
		}
	};
	/**
	 * prevEnabled is the radio state seen by the latest enable(), so disable() switches off only a
	 * radio this class turned on; discoverWhenOn defers discovery until the radio reports it is
	 * on.
	 */
	private boolean prevEnabled, discoverWhenOn;
	private BluetoothSocket socket;
	private BluetoothServerSocket server;

	public BTNetwork(Activity ctx) {
		deviceFilter.addAction(BluetoothDevice.ACTION_FOUND);
		deviceFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		deviceFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		deviceFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		deviceFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		deviceFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		deviceFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		this.ctx = ctx;
		devListAdapter = new ArrayAdapter<BTDev>(ctx, android.R.layout.simple_list_item_1, android.R.id.text1, devList);
		Log.d("BTMP", "Created");
	}
	
	@Override
	public void connect() {
		{
			Log.d("BTMP", "Starting discovery...");
			// Emptied first so indexes from an earlier search do not point at stale devices.
			devList.clear();
			enable();
			// enable() only starts switching the radio on; until it is on, discovery waits for
			// the receiver.
			if(bt().isEnabled()) bt().startDiscovery(); else discoverWhenOn = true;
			Log.i("BTMP", "Started discovery");
		}
	}



	private void enable() {
		Log.d("BTMP", "enable() begin in BTN");
		prevEnabled = bt().isEnabled();
		if(!prevEnabled){
	    	bt().enable();
			Log.i("BTMP", "Enabled BlueTooth");
		}
		Log.d("BTMP", "enable() end in BTN");
	}

	private BluetoothAdapter bt() {
		return BluetoothAdapter.getDefaultAdapter();
	}



	@Override
	public void disconnect() {
		Log.d("BTMP", "disconnect() begin in BTN");
		{
			Log.d("BTMP", "Disabling...");
			disable();
			Log.d("BTMP", "Disabled");
		}
		if(isConnected()) {
			try {
				socket.close();
				Log.i("BTMP", "BtSocket closed from disconnect()");
			} catch (IOException ex) {
				Log.e("BTMP", "Cannot close BtSocket", ex);
			}
			socket = null;
			Log.d("BTMP", "quitMarked==" + quitMarked);
			// A disconnect after markQuit() is a chosen quit and is not reported as lost; without
			// markQuit() it is, so isConnectionLost() returns true.
			lostOrQuitted = !quitMarked;
			Log.d("BTMP", "lostOrQuitted==quitMarked");
		}
		Log.i("BTMP", "Disconnected");		
	}

	private void disable() {
		Log.d("BTMP", "disable() begin in BTN");
		{
			if(!prevEnabled) {
				Log.d("BTMP", "Now disabling BT...");
				bt().disable();
			}
			Log.d("BTMP", "Cancelled discovery...");
			// Discovery is cancelled whether or not the radio was switched off.
			bt().cancelDiscovery();
			Log.d("BTMP", "Disabled and cancelled discovery");
		}
	}



	public ListAdapter devList() {
		return devListAdapter;
		
		
	}
	private class BTServerThread extends Thread {

		public BTServerThread() {
			this.setName("BT server");
		}
		/* (non-Javadoc)
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			try {
				// Blocks this thread until a client connects; the result goes into the shared
				// socket field.
				socket = server.accept();
				// Only one client is taken, so the listening socket and its service record go.
				server.close();
				// Set before connected() so isServer() is already right when onConnected runs.
				isServer = true;
				connected(socket);
			} catch (IOException ex) {
				((FlappySpider)ctx.getApplicationContext()).crash(ex, "btmp.server.accept");
			}
		}
		
	}

	@Override
	public String server() throws IOException {
		Log.d("BTMP", "Starting BT server...");
		enable();
		final Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		// Asks the user to keep the phone discoverable for 300 seconds, long enough for a client's
		// search to find it.
		discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
		ctx.startActivity(discoverableIntent);
		// The client looks up the same GAME_UUID, so both sides must share MPNetwork's constants.
		server = bt().listenUsingRfcommWithServiceRecord(MPNetwork.GAME_NAME, MPNetwork.GAME_UUID);
		
		new BTServerThread().start();
		Log.d("BTMP", "Started BT server");
		// The host's adapter name is what the client sees in its list, since BTDev shows device
		// names.
		return bt().getName();
	}

	/**
	 * @param socket the connected socket
	 * @throws IOException 
	 */
	private void connected(BluetoothSocket socket) throws IOException {
		quitMarked = false;
		lostOrQuitted = false;
		in  = new DataInputStream(socket.getInputStream());
		out = new DataOutputStream(socket.getOutputStream());
		// A previous DataThread is stopped first, which also releases it if it is waiting for its
		// last packet to be taken.
		if(inthread != null) inthread.shutdown();
		inthread = new DataThread(this, in, out);
		inthread.start();
		// Written at once, so each peer learns the other's version without waiting for input.
		inthread.send(Packets.protocollVersion);
		// onConnected(Runnable) must be called before server() or connect(Context, int), as this
		// runs the stored callback.
		onConnected.run();
		Log.d("BTMP", "onConnected() invoked, ready packet sent");
	}

	private Runnable onConnected;
	private boolean lostOrQuitted, quitMarked;
	private boolean isServer;
	@Override
	public void onConnected(Runnable then) {
		this.onConnected = then;
	}

	public void init() {
		ctx.registerReceiver(deviceReceiver, deviceFilter);
		Log.d("BTMP", "Registered receiver");
	}
	
	public void uninit() {
		try {
			ctx.unregisterReceiver(deviceReceiver);
			Log.d("BTMP", "Unregistered receiver");
		} catch(Exception ex) {
			Log.w("BTMP", "Cannot unregister receiver", ex);
		}
		
	}
	
	/* (non-Javadoc)
	 * @see net.draravel.flappy.mp.MPNetwork#connect(Context, int)
	 */
	@Override
	public void connect(Context context, int playerIndex) {
		try {
			// An index outside the list throws here and ends in the catch below, with socket still
			// unset.
			BluetoothDevice player = devList.get(playerIndex).getDev();
			// socket is set before the connect attempt, so isConnected() is already true while
			// connecting.
			socket = player.createRfcommSocketToServiceRecord(MPNetwork.GAME_UUID);
			// A running discovery slows the connection attempt, so it is stopped before dialling.
			bt().cancelDiscovery();
			isServer = false;
			Log.i("BTMP", "Connecting to " + player + "...");
			// May replace socket with the fallback socket, which connected() then uses.
			hack();
			connected(socket);
			Log.i("BTMP", "Connected to " + player + ".");
		} catch(Exception ex) {
			// A socket that did not connect is closed and dropped, so isConnected() stays false.
			if(socket != null) try { socket.close(); } catch(IOException e) { Log.e("BTMP", "Cannot close BtSocket", e); }
			socket = null;
			((FlappySpider)context.getApplicationContext()).crash(ex, "btmp.connect");
		}
		
	}

	public String info() {
		// Returns a status text that tells whether a connection exists and, if so, whether this
		// side is the server or the client.
		return isConnected()?"Csatlakozva " + (isServer()?"szerverk\u00e9nt":"kliensk\u00e9nt") : "Nem csatlakozva";
	}

	// Falls back to a reflective RFCOMM socket on channel 1 when the normal connect fails
	private void hack() throws NoSuchMethodException, IllegalAccessException,
										IllegalArgumentException, InvocationTargetException, IOException {
		try {
			socket.connect();
		} catch (IOException e) {
			// Reflection looks up createRfcommSocket(int) on the remote device's runtime class and
			// opens a socket on fixed channel 1 instead of the channel the UUID lookup finds.
			Class<?> clazz = socket.getRemoteDevice().getClass();
			Class<?>[] paramTypes = new Class<?>[] {Integer.TYPE};
			Method m = clazz.getMethod("createRfcommSocket", paramTypes);
			Object[] params = new Object[] {Integer.valueOf(1)};
			BluetoothSocket fallbackSocket = (BluetoothSocket) m.invoke(socket.getRemoteDevice(), params);
			Log.i("BTMP", socket + " vs " + fallbackSocket);
			fallbackSocket.connect();
			// The field is replaced only once the fallback has connected; if it also fails, the
			// exception reaches connect's catch with the first socket.
			socket = fallbackSocket;
			
		}
		Log.d("BTMP", "BT JB WA done");
	}

	@Override
	public DataThread data() {
		// data() is usable only after a connection has started a DataThread.
		if(inthread==null){
			throw new IllegalStateException("No input thread");
		}
		return inthread;
	}

	@Override
	public boolean isConnected() {
		// socket is cleared by disconnect(), by the peer's link drop and by a failed client
		// connect.
		return socket != null;
	}

	@Override
	public boolean isServer() {
		return isServer;
	}
	
	/**
	 * Wraps a device so the adapter's rows show its name through toString().
	 */
	private static class BTDev {
		private final BluetoothDevice dev;
		public BTDev(BluetoothDevice dev) {
			this.dev = dev;
		}
		/**
		 * @return the dev
		 */
		public BluetoothDevice getDev() {
			return dev;
		}
		public String toString() {
			return dev.getName();
		}
	}

	public void stopDiscovery() {
		Log.d("BTMP", "Stopping discovery...");
		bt().cancelDiscovery();
		Log.d("BTMP", "Stopped discovery");
	}

	/* (non-Javadoc)
	 * @see net.draravel.flappy.mp.MPNetwork#context()
	 */
	@Override
	public Context context() {
		return ctx;
	}

	/* (non-Javadoc)
	 * @see net.draravel.flappy.mp.MPNetwork#isConnectionLost()
	 */
	@Override
	public boolean isConnectionLost() {
		// Set by the peer's link drop or by an unmarked disconnect(), and reset by each new
		// connection.
		return lostOrQuitted;
	}
	/* (non-Javadoc)
	 * @see net.draravel.flappy.mp.MPNetwork#markQuit()
	 */
	@Override
	public void markQuit() {
		// Must be called before disconnect() to keep that disconnect from counting as lost.
		quitMarked = true;
	}


}
