/*
 * Plays the current skin's sounds through a SoundPool of up to ten streams on the notification
 * stream. The skin loads its sounds into the pool and returns the sound IDs. Each play method does
 * nothing while sound is off, and otherwise plays once at full volume with priority 0 and normal
 * rate. The constructor stores itself in the static instance, so the most recently built object is
 * the one kept there.
 */
package net.draravel.flappy.game.spider;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import net.draravel.flappy.game.GameData;

/**
 * Audio.
 */
public class GameAudio {
    public static GameAudio instance;
    private final SoundPool spool;
    private final Skin skin;
    private final GameData data;

    public GameAudio(Context context, GameData data) {
        this.data = data;

        spool = new SoundPool(10, AudioManager.STREAM_NOTIFICATION, 0);

        skin = data.skin;

        skin.load(spool, context);

        instance = this;
    }

    public void jump() {
        if (data.soundEnabled()) spool.play(skin.jump(), 1, 1, 0, 0, 1);
    }

	public void lose() {
        if (data.soundEnabled()) spool.play(skin.lose(), 1, 1, 0, 0, 1);
    }

	public void select() {
        if (data.soundEnabled()) spool.play(skin.gamestart(), 1, 1, 0, 0, 1);
    }

	public void win() {
        if (data.soundEnabled()) spool.play(skin.win(), 1, 1, 0, 0, 1);
    }

	public void colpass() {
        if (data.soundEnabled()) spool.play(skin.colpass(), 1, 1, 0, 0, 1);
    }

	public void audioOnDestroy() {
        if (spool != null) {
            // Releases the pool's loaded sounds and native resources.
            spool.release();
        }
    }

	public void audioRequestFocus(Context context) {
        AudioManager audman = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public void audioAbandonFocus(Context context) {
	}

}
