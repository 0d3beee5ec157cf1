/*
 * Tests crash reporting under Robolectric. The first test feeds bad input into a multiplayer link
 * and follows the report from the intent the game starts, to the menu's alert, to the ulog
 * preferences. No server listens during that test, so the upload fails and is logged. The second
 * test runs the stub upload server in its own JVM, triggers a crash and checks the stored file. It
 * then uploads with Uploadable directly and reads the result back. The norronix.server property
 * points the code at the chosen port and is cleared after each test.
 */
package net.draravel.flappy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import norronix.UploadTag;
import norronix.Uploadable;
import norronix.Uploaded;

/**
 * The crash screen and ulog, and ulog's upload to the upload server of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	/**
	 * Port 0 makes the OS choose a free port; the socket closes on return and leaves the number
	 * for a server to bind.
	 */
	static int freePort() throws Exception {
		try(ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static void await(BooleanSupplier done) throws Exception {
		// Polls every 20 ms for up to 30 s; the condition is checked before each sleep, so one
		// already true returns at once.
		for(long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(20)) {
			if(System.currentTimeMillis() > end) throw new AssertionError("timed out");
		}
	}

	static boolean logged(String message) {
		// Matches by prefix, so a message with details appended still counts.
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlappyCircle")) {
			if(item.msg.startsWith(message)) return true;
		}
		return false;
	}

	@After public void forgetServer() {
		// Clears the address so one test's port does not reach the next.
		System.clearProperty("norronix.server");
	}

	@Test public void aFailingGameOpensTheMenuWithTheReportAndKeepsItInUlog() throws Exception {
		// No server listens on this port, so the upload must fail.
		System.setProperty("norronix.server", "http://localhost:" + freePort());
		final MultiplayerTest phones = new MultiplayerTest();
		final MainActivity a = phones.host();
		// Bytes that the host's reader rejects; the report asserted below names them a wrong magic
		// int.
		phones.peer.link.getInputStreamFeeder().write(new byte[] {0, 0, 0, 1, 7});
		phones.peer.link.getInputStreamFeeder().flush();
		final Intent[] report = new Intent[1];
		await(() -> {
			// Runs pending main-looper work on each poll, so the game gets to start the menu with
			// its report.
			Play.idle();
			return (report[0] = shadowOf(a).getNextStartedActivity()) != null;
		});
		assertEquals("Hiba", report[0].getStringExtra("deferalert.title"));
		final String text = report[0].getStringExtra("deferalert.reason");
		assertTrue(text, text.contains("java.io.IOException: Wrong magic int: 1") && text.contains("crash.category=mp.input.read"));
		// Opening the menu with that intent makes deferAlert show the report.
		Robolectric.buildActivity(MenuActivity.class, report[0]).setup();
		final AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hiba", shadowOf(alert).getTitle().toString());
		assertEquals(text, shadowOf(alert).getMessage().toString());
		final SharedPreferences ulog = a.getSharedPreferences("ulog", Context.MODE_MULTI_PROCESS);
		// The report is stored in ulog even though the upload then fails.
		await(() -> ulog.getAll().containsValue(text));
		await(() -> logged("Cannot upload ulog"));
	}

	@Test public void ulogUploadsWithTheDeviceUuidToTheServerThatServesItBack() throws Exception {
		final int port = freePort();
		final File folder = Files.createTempDirectory("uploads").toFile();
		// Runs the single-file stub with the tests' own JDK in a separate process, storing uploads
		// in folder.
		final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/UploadServer.java", String.valueOf(port), folder.getPath()).inheritIO().start();
		try {
			// Ready as soon as a TCP connection succeeds.
			await(() -> {
				try(Socket s = new Socket("localhost", port)) {
					return true;
				} catch(Exception ex) {
					return false;
				}
			});
			System.setProperty("norronix.server", "http://localhost:" + port);
			final FlappySpider app = (FlappySpider) RuntimeEnvironment.getApplication();
			// Crashes through the application directly, with no game running.
			app.crash(new IOException("Wrong magic int: 1"), "mp.input.read");
			Play.idle();
			await(() -> logged("Uploaded ulog"));
			final File[] stored = folder.listFiles();
			// Exactly one file: the crash caused one ulog upload.
			assertEquals(1, stored.length);
			final String text = new String(Files.readAllBytes(stored[0].toPath()), StandardCharsets.UTF_8);
			assertTrue(text, text.contains(app.getDeviceUUID().toString()) && text.contains("Wrong magic int: 1"));
			// A fresh factory returns the same UUID because it reads the value the app stored.
			assertEquals(app.getDeviceUUID(), new DeviceUuidFactory(app).getDeviceUuid());

			final Uploadable u = new Uploadable();
			u.charset = "UTF-8";
			u.mimeType = "text/plain";
			u.content = text;
			u.tag = UploadTag.custom("ulog");
			final Uploaded uploaded = u.upload();
			// The server names each stored upload after its tag.
			assertTrue(uploaded.name.startsWith("ulog"));
			try(InputStream back = new URL(uploaded.url).openStream()) {
				// The served copy matches, byte for byte once decoded as UTF-8, what was sent.
				assertEquals(text, new String(back.readAllBytes(), StandardCharsets.UTF_8));
			}
		} finally {
			// In finally, so the server process ends even when an assertion fails.
			server.destroy();
		}
	}
}
