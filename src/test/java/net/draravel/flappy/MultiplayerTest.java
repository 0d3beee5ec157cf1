/*
 * Robolectric tests of two-player Bluetooth play, with this app on one phone and the test acting
 * as the other phone. host() and hostAgain() press the host button and make the shadow server
 * socket accept a connection from a made-up device. They wrap that socket in Play.Peer and poll
 * until the menu starts MainActivity. Each test then trades packets through peer while
 * Play.tickUntil advances the game and reads what it sends. The fields menu, other and peer are
 * set by host() or by the test itself, and must be set before fly or peer are used.
 */
package net.draravel.flappy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import net.draravel.flappy.game.spider.FlappyCircle;
import net.draravel.flappy.mp.packet.Colgen;
import net.draravel.flappy.mp.packet.FCMove;
import net.draravel.flappy.mp.packet.Lose;
import net.draravel.flappy.mp.packet.ProtocollVersion;
import net.draravel.flappy.mp.packet.Ready;

/**
 * Flappy Circle on two phones: this app on one, and on the other, the test writing and reading
 * this app's frames on the shadow Bluetooth socket's streams.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {
	private static final String READY = "\u00c9rints ide, ha k\u00e9szen \u00e1llsz";

	/**
	 * The menu activity; restarted after the game finishes so it can show its dialog and host
	 * again.
	 */
	ActivityController<MenuActivity> menu;
	/**
	 * Remote device that hostAgain connects, and whose ACL disconnect ends the game.
	 */
	BluetoothDevice other;
	/**
	 * The other phone's end of the current socket; replaced on each hostAgain or join.
	 */
	Play.Peer peer;

	/** What Column makes of a seed's first draw: the top bar's height of the first column. */
	static int firstColumnY(long seed) {
		// nextDouble is below 1, so the product stays under 375 and only the lower bound of 50 can
		// apply: 0.5 gives 187, while 0.1 gives 37.5, truncated to 37 and raised to 50.
		return Math.max(50, Math.min(450, (int) (0.75f * (new Random(seed).nextDouble() * 500))));
	}

	/** Ticks until the condition holds, the bird jumping whenever it sinks low during a round. */
	private void fly(MainActivity a, FlappyCircle g, BooleanSupplier done) throws Exception {
		Play.tickUntil(a, peer, () -> {
			final boolean over = done.getAsBoolean();
			// Taps only while a round runs: a tap between rounds would ready this player, and no
			// tap happens once the condition holds.
			if(!over && g.playing && g.birdy > 300) Play.tap(a);
			return over;
		});
	}

	/** This phone hosts; the other one connects; returns the game that the connection starts. */
	MainActivity host() throws Exception {
		other = Play.device("00:11:22:33:44:55", "Other phone");
		BluetoothAdapter.getDefaultAdapter().setName("Host phone");
		menu = Play.menu(MenuActivity.class);
		return hostAgain();
	}

	/** Hosts from the menu in front; the other phone connects; returns the game that starts. */
	MainActivity hostAgain() throws Exception {
		menu.get().findViewById(R.id.hostbtn).performClick();
		assertTrue(((TextView) menu.get().findViewById(R.id.msg)).getText().toString().contains("Host phone"));
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(menu.get()).getNextStartedActivity().getAction());
		// The listening socket that the host button opened, read from the static multiplayer
		// object.
		final BluetoothServerSocket server = ReflectionHelpers.getField(MenuActivity.btmp, "server");
		// Hands back the socket that the app's pending accept receives, as if the other phone
		// connected.
		final BluetoothSocket link = ((ShadowBluetoothServerSocket) shadowOf(server)).deviceConnected(other);
		peer = new Play.Peer(link);
		Intent started = null;
		// The game starts from the connection's thread, so the main looper is drained every 5 ms
		// for up to 10 s; if nothing starts, Play.open fails with "no game started".
		for(long end = System.currentTimeMillis() + 10000; started == null && System.currentTimeMillis() < end; Thread.sleep(5)) {
			Play.idle();
			started = shadowOf(menu.get()).getNextStartedActivity();
		}
		return Play.open(menu, started).get();
	}

	@Test public void hostingMeetsTheOtherPhoneAndSendsTheSeedOfItsColumns() throws Exception {
		final MainActivity a = host();
		assertEquals("mp", a.getIntent().getStringExtra("gamemode"));
		assertEquals("FlappyCircle", a.getIntent().getStringExtra("game"));
		// read() returns every packet received so far, so index 0 is the first frame the app
		// wrote.
		assertTrue("the version goes out before anything comes in", peer.read().get(0) instanceof ProtocollVersion);
		final FlappyCircle g = (FlappyCircle) Play.game(a);
		peer.send(new ProtocollVersion());
		// Waits until the version is accepted and a seed has gone out.
		Play.tickUntil(a, peer, () -> g.compatStatus == 1 && peer.last(Colgen.class) != null);
		assertEquals(g.columnGenSeed, peer.last(Colgen.class).seed);
		// The host builds its own columns from the seed it sends.
		assertEquals(firstColumnY(g.columnGenSeed), g.world().get(0).y);
		assertTrue(Play.shows(Play.frame(a), READY));
		assertTrue(Play.shows(Play.frame(a), "Csatlakozva szerverk\u00e9nt"));
	}

	@Test public void anotherVersionShowsTheUpdatePrompt() throws Exception {
		final MainActivity a = host();
		final FlappyCircle g = (FlappyCircle) Play.game(a);
		// Writes 2 as the version body, so the app sees a different protocol version.
		peer.send(new ProtocollVersion() {
			@Override public void write(DataOutputStream dos) throws IOException {
				dos.writeInt(2);
			} });
		Play.tickUntil(a, peer, () -> g.compatStatus != 0);
		assertTrue(Play.shows(Play.frame(a), "Friss\u00edtse a j\u00e1t\u00e9kot az ellenfeled!"));
		// Tapping under the prompt must not ready the player.
		Play.tap(a);
		assertFalse("no one gets ready", g.selfready);
	}

	@Test public void joiningFindsTheHostConnectsAndTakesItsColumns() throws Exception {
		final BluetoothDevice hostPhone = Play.device("66:77:88:99:AA:BB", "Host phone");
		menu = Play.menu(MenuActivity.class);
		// This button starts discovery and shows the device dialog.
		menu.get().findViewById(R.id.mpbtn).performClick();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		// The found device fills the dialog's list.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, hostPhone));
		Play.idle();
		final ListView devlist = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.devlist);
		assertEquals("Host phone", devlist.getAdapter().getItem(0).toString());
		// Picking the entry stops discovery and connects.
		devlist.performItemClick(null, 0, 0);
		assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		Play.idle();
		final MainActivity a = Play.open(menu, shadowOf(menu.get()).getNextStartedActivity()).get();
		assertEquals("mp", a.getIntent().getStringExtra("gamemode"));
		final FlappyCircle g = (FlappyCircle) Play.game(a);
		// The joining side keeps its link in the field "socket", not "server".
		peer = new Play.Peer((BluetoothSocket) ReflectionHelpers.getField(MenuActivity.btmp, "socket"));
		assertTrue(peer.read().get(0) instanceof ProtocollVersion);
		peer.send(new ProtocollVersion());
		final Colgen colgen = new Colgen();
		colgen.seed = 42;
		peer.send(colgen);
		// The joiner takes its columns from the received seed 42.
		Play.tickUntil(a, peer, () -> !g.world().isEmpty() && g.world().get(0).y == firstColumnY(42));
		assertEquals(1, g.compatStatus);
		assertTrue(Play.shows(Play.frame(a), READY));
	}

	@Test public void roundStartsWhenBothAreReadyAndALossRestartsTheOther() throws Exception {
		final MainActivity a = host();
		final FlappyCircle g = (FlappyCircle) Play.game(a);
		peer.send(new ProtocollVersion());
		Play.tickUntil(a, peer, () -> g.compatStatus == 1);
		// Readies this side; the round waits for the other side's Ready.
		Play.tap(a);
		Play.tickUntil(a, peer, () -> peer.last(Ready.class) != null);
		assertFalse(g.playing);
		assertTrue(Play.shows(Play.frame(a), "V\u00e1rj, am\u00edg ellenfeled is k\u00e9szen \u00e1ll"));
		peer.send(new Ready());
		fly(a, g, () -> g.playing && peer.last(FCMove.class) != null);
		// Allows 5 units because the bird keeps moving between the send and this check.
		assertEquals(g.birdy, peer.last(FCMove.class).newBirdY, 5f);
		final FCMove move = new FCMove();
		move.newBirdY = 123;
		peer.send(move);
		fly(a, g, () -> g.oppbirdy == 123);
		// The other phone's loss ends the round here and restarts it.
		peer.send(new Lose());
		fly(a, g, () -> !g.playing);
		Play.idle();
		assertFalse("restarted, waiting for both again", g.selfready);
		// The second round's columns are those that the other phone builds from the seed sent.
		final Colgen second = peer.last(Colgen.class);
		// One seed for the first round and one for the restart.
		assertEquals(2, peer.got.stream().filter(p -> p instanceof Colgen).count());
		final List<String> hosts = g.world().stream().map(c -> c.index + ":" + c.y).collect(Collectors.toList());
		// Rebuilding from the second seed must give the same index and y for each column.
		second.execute(g);
		assertEquals(g.world().stream().map(c -> c.index + ":" + c.y).collect(Collectors.toList()), hosts);
		assertNull("by the other's loss, not its own", ShadowAlertDialog.getLatestAlertDialog());
		assertNull(peer.last(Lose.class));
		// This side's loss goes to the other phone.
		peer.send(new Ready());
		Play.tickUntil(a, peer, () -> g.oppready);
		// Both sides are ready, so this tap starts the round; with no further taps the bird falls
		// and loses.
		Play.tap(a);
		assertTrue(g.playing);
		Play.tickUntil(a, peer, () -> peer.last(Lose.class) != null);
		assertTrue(FlappyCircleTest.lostDialog().contains("a f\u00f6ldnek"));
	}

	@Test public void aDroppedLinkEndsTheGameInTheMenu() throws Exception {
		final MainActivity a = host();
		Play.ticks(a, 1);
		// The link drops for the connected device.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
		Play.idle();
		// The next tick sees the lost link and finishes the game.
		Play.ticks(a, 1);
		assertTrue(a.isFinishing());
		menu.restart().start().resume();
		Play.idle();
		final AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("MP v\u00e9ge", shadowOf(d).getTitle().toString());
		assertEquals("Elveszett a kapcsolat", shadowOf(d).getMessage().toString());
		// Hosting again must reset the lost-connection flag.
		hostAgain();
		assertFalse("the next link is not lost", MenuActivity.btmp.isConnectionLost());
	}
}
