/*
 * Application object holding state that all activities share: a crash reporter, a
 * preference-backed event log, the last resumed activity and the GM client. crash() wraps a
 * Throwable and its category in a Message for a Handler. The Handler prints the trace and details,
 * saves the trace to external storage when it is mounted, logs the text through ulog, and opens
 * MenuActivity with it as deferred-alert extras. ulog stores each message from a background thread
 * and, once more than 30 minutes have passed since the last upload started, uploads the whole log
 * with device build fields.
 */
package net.draravel.flappy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import norronix.UploadTag;
import norronix.Uploadable;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

import net.draravel.flappy.gm2.GMClient;

public class FlappySpider extends Application {
private AlertDialog crashDialog;
/**
 * A Handler built without a Looper binds to the thread that constructs the application, so crash
 * handling runs there whatever thread called crash().
 */
private Handler crashed = new Handler() {
@Override public void handleMessage(Message msg) {
	Log.d("FlappyCircle", "Handling crash...");
	String errMsg;
	try {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("--- FlappySpider crash begin ---");
		((Throwable) msg.obj).printStackTrace(pw);
		for(String string : msg.getData().keySet()) {
			pw.println(string + "=" + msg.getData().get(string));
		}
		pw.println("--- FlappySpider crash end ---");
		if(Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			// The file gets only the stack trace, not the header or bundle lines, and is named by
			// the current millisecond time.
			PrintWriter fileWriter = new PrintWriter(new File(Environment.getExternalStorageDirectory(),
					"flappyspider-crash-" + System.currentTimeMillis() + ".txt"));
			((Throwable) msg.obj).printStackTrace(fileWriter);
			fileWriter.close();
		}
		errMsg = sw.toString();
	} catch(Exception ex) {
		// A failure while formatting or writing replaces the whole message, so no partial trace is
		// shown.
		errMsg = "Hiba a hiba kiírásakor: " + ex.toString();
	}
	ulog(errMsg);
	Intent i = new Intent(ctx, MenuActivity.class);
	i.putExtra("deferalert.reason", errMsg);
	i.putExtra("deferalert.title", "Hiba");
	// Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK; an activity
	// context does not.
	if(lastActivityCtx == null) {
		Log.i("FlappySpider", "lastActivityCtx is null, creating a new task for crash");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	} else {
		lastActivityCtx.startActivity(i);
	}
	Log.d("FlappyCircle", "Crash handled");

}};
private FlappySpider ctx;
public Runnable gmCallback;
private SharedPreferences.Editor uloggger;
private SharedPreferences ulogPrefs;
private long lastUploaded;
Bundle lastQuit;
Activity lastActivityCtx;
public GMClient gm;

@Override public void onCreate() {
	Log.d("FlappyCircle", "FS create() begin");
	super.onCreate();
	ctx = this;
	ulogPrefs = getSharedPreferences("ulog", MODE_MULTI_PROCESS);
	uloggger = ulogPrefs.edit();
	Intent u = new Intent(this, UpdateService.class);
	startService(u);
	Log.d("FlappyCircle", "FS create() end");
}

/**
 * Dismisses and forgets crashDialog only while it is showing; a hidden dialog stays referenced.
 */
void activityPause(Activity a) {
	if(crashDialog != null) {
		if(crashDialog.isShowing()) {
			crashDialog.dismiss();
			crashDialog = null;
		}
	}
}

public void ulog(final String message) {
	final long now = System.currentTimeMillis();
	// Each message gets its own thread; keys are "evt" plus the write time and that thread's id, so
	// same-millisecond messages keep their own keys.
	new Thread(new Runnable() { @Override public void run() {
		uloggger.putString("evt" + System.currentTimeMillis() + "." + Thread.currentThread().getId(), message);
		uloggger.commit();
		Log.v("FlappyCircle", "ulogged: " + message);
		// 1800000 ms is 30 minutes; lastUploaded starts at 0, so the first message logged in a
		// process run triggers an upload.
		if(now - lastUploaded > 1800000) {
			new Thread(new Runnable() { @Override public void run() {
				final UUID dev = getDeviceUUID();
				Log.v("FlappyCircle", "Uploading ulog...");
				Uploadable u = new Uploadable();
				u.charset = "UTF-8";
				u.mimeType = "text/plain";
				// Carries every stored ulog entry, old and new, since this class never removes
				// entries.
				u.content = "--- FlappyCircle ulog v6 START @ " + System.currentTimeMillis() + " @ " + dev +
				"=" + Build.MODEL + ";" +
						Build.DEVICE + ";" +
						Build.MANUFACTURER + ";" +
						Build.BRAND + ";" +
						Build.BOOTLOADER + ";" +
						Build.BOARD + ";" +
						Build.FINGERPRINT + ";" +
						Build.USER + ";" +
						Build.DISPLAY + ";" +
						Build.HOST + ";" +
						Build.HARDWARE +
						" ---\n" + ulogPrefs.getAll().toString() + "\n--- END ---\n";
				u.tag = UploadTag.custom("ulog");
				try {
					Log.v("FlappyCircle", "Uploaded ulog: " + u.upload());
				} catch (Throwable ex) {
					Log.d("FlappyCircle", "Cannot upload ulog", ex);
				} } }).start();
			// The timer restarts as soon as the upload thread starts, whether or not the upload
			// later succeeds.
			lastUploaded = now;
		} }
	}).start();
}

UUID getDeviceUUID() {
	return new DeviceUuidFactory(this).getDeviceUuid();
}

/**
 * Can be called from the game loop thread; the report itself is built later on the handler's
 * thread.
 */
public void crash(Throwable t, String category) {
	Log.d("FlappyCircle", "Crash. Details follow. ");
	Log.e("Crash", category, t);
	Message crash = new Message();
	crash.obj = t;
	Bundle crashDetails = new Bundle();
	crashDetails.putString("crash.category", category);
	crashDetails.putLong("crash.timestamp", System.currentTimeMillis());
	crash.setData(crashDetails);
	crashed.sendMessage(crash);
	Log.d("FlappyCircle", "crash() end in FS");
}

/**
 * Keeps the bundle in lastQuit for later reads, then finishes the given activity.
 */
public void quitGame(Bundle b, Activity ctx) {
	Log.d("FlappyCircle", "quitGame() begin");
	lastQuit = b;
	ctx.finish();
	Log.d("FlappyCircle", "quitGame() end");
}

private String base64encode(long l) {
	return Base64.encodeToString(new byte[] {
			(byte)((l >> 56) & 0xff),
			(byte)((l >> 48) & 0xff),
			(byte)((l >> 40) & 0xff),
			(byte)((l >> 32) & 0xff),
			(byte)((l >> 24) & 0xff),
			(byte)((l >> 16) & 0xff),
			(byte)((l >> 8) & 0xff),
			(byte)(l & 0xff)}, Base64.DEFAULT);
}

/**
 * The cast throws ClassCastException if the application object is not a FlappySpider.
 */
public static FlappySpider app(Context ctx) {
	return (FlappySpider) ctx.getApplicationContext();
}}
