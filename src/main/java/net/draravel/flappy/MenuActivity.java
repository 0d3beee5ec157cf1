/*
 * Runs the game's menu. onCreate loads the saved GameData, starts the Bluetooth network held in
 * the static btmp and wires the buttons. Single player and practice launch MainActivity directly,
 * while hosting or choosing a server ends in the onConnected callback that launches the "mp" mode.
 * A deferred alert, from the opening intent or from the application's last quit, is shown once.
 * The message line combines the hosting line with the high score and the time played, and
 * onDestroy releases the network.
 */
package net.draravel.flappy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;

import net.draravel.flappy.game.GameData;
import net.draravel.flappy.mp.BTNetwork;

public class MenuActivity extends Activity {
	/**
	 * Static, so the network is reachable without this activity instance; each onCreate replaces
	 * it with a new one.
	 */
	public static BTNetwork btmp;
	private GameData gameData;
	/**
	 * Prefix of the message line: empty until host() succeeds, then the server line, which every
	 * later showMsg repeats.
	 */
	private String hosting = "";

	@Override public void onCreate(Bundle savedInstanceState) {
		Log.d("FlappyCircle", "Creating MenuActivity...");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Loaded first, because the checkbox and showMsg read sound and score from it.
		gameData = new GameData(this, getGameCodename()).load();
		btmp = new BTNetwork(this);
		btmp.init();
		// Protected, so a subclass can replace which buttons appear; the sound checkbox below is
		// wired whatever initImpl shows.
		initImpl();
		final CheckBox audioEnabled = findViewById(R.id.audioEnabled);
		audioEnabled.setChecked(gameData.soundEnabled());
		audioEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton button, boolean checked) {
				// Writes straight to GameData, so the next game started picks the setting up.
				gameData.soundEnabled(checked);
			} });
		// Alerts carried by the intent that opened this menu, as when a failed game returns here
		// with its report.
		deferAlert(getIntent().getExtras());
		Log.d("FlappyCircle", "Created MenuActivity");
	}

	/**
	 * Shows and wires this game's buttons.
	 */
	protected void initImpl() {
		show(R.id.spbtn, new View.OnClickListener() {
			@Override public void onClick(View view) { startGame("sp"); } });
		show(R.id.practbtn, new View.OnClickListener() {
			@Override public void onClick(View view) { startGame("practice"); } });
		show(R.id.hostbtn, new View.OnClickListener() {
			@Override public void onClick(View view) { host(); } });
		show(R.id.mpbtn, new View.OnClickListener() {
			@Override public void onClick(View view) { chooseServer(); } });
		// runOnUiThread puts startActivity on the UI thread, whichever thread the network calls
		// back on.
		btmp.onConnected(new Runnable() { @Override public void run() {
			runOnUiThread(new Runnable() { @Override public void run() { startGame("mp"); } });
		} });
	}

	private void show(int id, View.OnClickListener listener) {
		findViewById(id).setOnClickListener(listener);
		findViewById(id).setVisibility(View.VISIBLE);
	}

	private void startGame(String gamemode) {
		Log.i("FlappyCircle", "Launching " + gamemode + "...");
		final Intent i = new Intent(this, MainActivity.class);
		// The extras give MainActivity the game, the mode ("sp", "practice" or "mp") and whether
		// the csam box is ticked; the tests show that box selects the Csernyak skin.
		i.putExtra("game", getGameCodename());
		i.putExtra("gamemode", gamemode);
		i.putExtra("csam", ((CheckBox) findViewById(R.id.csam)).isChecked());
		startActivity(i);
	}

	/**
	 * Listens for the other player and shows this device's name, which they pick from their list.
	 */
	private void host() {
		try {
			// server() returns the name that the joining player picks from their list.
			hosting = "Szerver: " + btmp.server() + "\n";
			showMsg();
		} catch(IOException ex) {
			// A failure to listen goes to the application's crash report under the category
			// btmp.server and is not rethrown.
			FlappySpider.app(this).crash(ex, "btmp.server");
		}
	}

	/**
	 * Lists the devices that discovery finds; picking one connects to it.
	 */
	private void chooseServer() {
		// Either choice in the dialog below dismisses it and stops discovery before it connects or
		// hosts.
		btmp.connect();
		final Dialog chooser = new Dialog(this);
		chooser.setTitle("Válassz szervert");
		chooser.setContentView(R.layout.devchooser);
		final ListView devlist = chooser.findViewById(R.id.devlist);
		devlist.setAdapter(btmp.devList());
		devlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chooser.dismiss();
				btmp.stopDiscovery();
				// position indexes the adapter from devList(), so the list's order decides which
				// device is used.
				btmp.connect(MenuActivity.this, position);
			} });
		chooser.findViewById(R.id.srvbtn).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				chooser.dismiss();
				btmp.stopDiscovery();
				host();
			} });
		chooser.show();
	}

	/**
	 * Rebuilt from GameData on every call; onResume calls it, so returning from a game shows the
	 * new score and time.
	 */
	private void showMsg() {
		((TextView) findViewById(R.id.msg)).setText(hosting + "High score: " + gameData.highScore()
				+ "\nJátszott idő: " + gameData.humanTotalPlayedTime());
	}

	/**
	 * Shows an alert carried by "deferalert.title" and "deferalert.reason"; without a reason, none.
	 */
	private void deferAlert(Bundle b) {
		// Both strings must be present; a title alone shows nothing.
		if(b != null && b.getString("deferalert.title") != null && b.getString("deferalert.reason") != null) {
			new AlertDialog.Builder(this)
				.setTitle(b.getString("deferalert.title"))
				.setMessage(b.getString("deferalert.reason"))
				.setPositiveButton("OK", null)
				.show();
		}
	}

	/**
	 * Used both as the GameData key and as the "game" extra; a subclass can return another name.
	 */
	public String getGameCodename() {
		return "FlappyCircle";
	}

	@Override protected void onResume() {
		super.onResume();
		final FlappySpider app = FlappySpider.app(this);
		// Records the foreground activity on the application.
		app.lastActivityCtx = this;
		// The last quit's alert shows once; clearing it on the next line keeps a later resume from
		// showing it again.
		deferAlert(app.lastQuit);
		app.lastQuit = null;
		showMsg();
	}

	@Override protected void onPause() {
		super.onPause();
		FlappySpider.app(this).activityPause(this);
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		btmp.uninit();
	}
}
