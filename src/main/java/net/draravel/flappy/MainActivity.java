/*
 * Hosts one game session. onCreate loads GameData for the game named by the "game" intent extra,
 * then builds audio, a TimeTracker and the GameView, which reads gameData in its constructor and
 * so comes last. onStop stops the game and its data, onDestroy releases audio, and resume and
 * pause tell the TimeTracker and the application that the screen was shown or hidden.
 */
package net.draravel.flappy;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import net.draravel.flappy.game.GameData;
import net.draravel.flappy.game.spider.GameAudio;

public class MainActivity extends Activity {
	GameData gameData;
	public GameView gameView;
	GameAudio gameAudio;
	private TimeTracker tt;

	@Override public void onCreate(Bundle savedInstanceState) {
		Log.d("FlappyCircle", "Creating MainActivity...");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		gameData = new GameData(this, getIntent().getStringExtra("game"));
		gameData.load();
		gameAudio = new GameAudio(this, gameData);
		tt = new TimeTracker(gameData);
		gameView = new GameView(this);
		setContentView(gameView);
		// Volume keys adjust the ring stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_RING);
		Log.d("FlappyCircle", "Created MainActivity");
	}

	@Override protected void onStop() {
		Log.i("FlappyCircle", "onStop() in MainActivity");
		super.onStop();
		gameView.stop();
		gameData.stop();
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		gameAudio.audioOnDestroy();
	}

	@Override protected void onResume() {
		super.onResume();
		((FlappySpider) getApplication()).lastActivityCtx = this;
		tt.shown();
	}

	@Override protected void onPause() {
		super.onPause();
		((FlappySpider) getApplication()).activityPause(this);
		tt.hided();
	}

	@Override public boolean onKeyDown(int keycode, KeyEvent e) {
		switch (keycode) {
		case KeyEvent.KEYCODE_MENU:
			gameView.game.menuButtonPressed();
			return true;
		}
		return super.onKeyDown(keycode, e);
	}

	public void onBackPressed() {
		Log.i("FlappyCircle", "Back pressed on MainActivity, finishing MA...");
		finish();
	}
}
