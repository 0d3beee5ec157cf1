package net.draravel.flappy;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import net.draravel.flappy.game.IGame;
import net.draravel.flappy.game.spider.GameAudio;
import net.draravel.flappy.mp.packet.Packet;
import net.draravel.flappy.mp.packet.Packets;

/**
 * Drives the app as a player would: menus and their buttons, touches, the game's ticks and frames,
 * and the other phone at the far end of a Bluetooth socket.
 */
final class Play {
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends MenuActivity> ActivityController<T> menu(Class<T> menu) {
		return Robolectric.buildActivity(menu).setup();
	}

	/** Clicks a menu button and opens the MainActivity it starts, the menu going behind it. */
	static ActivityController<MainActivity> click(ActivityController<? extends MenuActivity> menu, int button) {
		menu.get().findViewById(button).performClick();
		return open(menu, shadowOf(menu.get()).getNextStartedActivity());
	}

	static ActivityController<MainActivity> open(ActivityController<? extends MenuActivity> menu, Intent intent) {
		assertNotNull("no game started", intent);
		menu.pause();
		final ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, intent).setup();
		menu.stop();
		idle();
		return game;
	}

	/** Back from the game: the game pauses and the menu comes to the front again. */
	static void back(ActivityController<MainActivity> game, ActivityController<? extends MenuActivity> menu) {
		game.get().onBackPressed();
		game.pause();
		menu.restart().start().resume();
		game.stop().destroy();
		idle();
	}

	static IGame game(MainActivity a) {
		return a.gameView.game;
	}

	/** Pointers in game units (300 by 500), as (x, y) pairs; pointer i has id i. */
	static void touch(MainActivity a, int action, float... xy) {
		final int n = xy.length / 2;
		final MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for(int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i] * a.gameView.getWidth() / 300f + 0.5f;
			coords[i].y = xy[2 * i + 1] * a.gameView.getHeight() / 500f + 0.5f;
		}
		game(a).mouseEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	static void tap(MainActivity a) {
		touch(a, MotionEvent.ACTION_DOWN, 150, 400);
		touch(a, MotionEvent.ACTION_UP, 150, 400);
	}

	static void ticks(MainActivity a, int n) {
		for(int i = 0; i < n; i++) a.gameView.tick();
	}

	/** Ticks, with the other phone reading what the game sends, until the condition holds. */
	static void tickUntil(MainActivity a, Peer peer, BooleanSupplier done) throws Exception {
		for(long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(2)) {
			if(System.currentTimeMillis() > end) throw new AssertionError("timed out");
			a.gameView.tick();
			if(peer != null) peer.read();
		}
	}

	/** Draws one frame; returns each text drawn as "text @y", y in game units. */
	static List<String> frame(MainActivity a, Bitmap screen) {
		final List<String> texts = new ArrayList<String>();
		a.gameView.onDraw(new Canvas(screen) {
			@Override public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text + " @" + (int) y);
				super.drawText(text, x, y, paint);
			} });
		return texts;
	}

	static List<String> frame(MainActivity a) {
		return frame(a, Bitmap.createBitmap(a.gameView.getWidth(), a.gameView.getHeight(), Bitmap.Config.ARGB_8888));
	}

	static boolean shows(List<String> texts, String part) {
		for(String t : texts) if(t.contains(part)) return true;
		return false;
	}

	static ShadowSoundPool sounds() {
		return shadowOf((SoundPool) ReflectionHelpers.getField(GameAudio.instance, "spool"));
	}

	static void sleepUntil(long startNanos, long millis) throws InterruptedException {
		final long left = millis - (System.nanoTime() - startNanos) / 1000000L;
		if(left > 0) Thread.sleep(left);
	}

	static BluetoothDevice device(String address, String name) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN);
		final BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		((ShadowBluetoothDevice) shadowOf(dev)).setName(name);
		return dev;
	}

	/**
	 * The other phone, running this app: it writes this app's frames into the socket's input and
	 * reads the frames that the app writes.
	 */
	static final class Peer {
		final ShadowBluetoothSocket link;
		final List<Packet> got = new ArrayList<Packet>();

		Peer(BluetoothSocket socket) {
			link = shadowOf(socket);
		}

		void send(Packet p) throws IOException {
			final DataOutputStream out = new DataOutputStream(link.getInputStreamFeeder());
			out.writeInt(0x3a0029);
			out.writeByte(p.code());
			p.write(out);
			out.flush();
		}

		/** Reads the frames written so far; a frame cut short is an EOFException, not a wait. */
		List<Packet> read() throws Exception {
			final byte[] written = new byte[link.getOutputStreamSink().available()];
			new DataInputStream(link.getOutputStreamSink()).readFully(written);
			final DataInputStream in = new DataInputStream(new ByteArrayInputStream(written));
			while(in.available() > 0) {
				if(in.readInt() != 0x3a0029) throw new AssertionError("bad magic");
				final Packet p = Packets.forIncoming(in.readByte()).getClass().newInstance();
				p.read(in);
				got.add(p);
			}
			return got;
		}

		<T extends Packet> T last(Class<T> type) {
			T found = null;
			for(Packet p : got) if(type.isInstance(p)) found = type.cast(p);
			return found;
		}
	}
}
