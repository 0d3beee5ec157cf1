/*
 * Supplies a game look: column and strip colours drawn from the caller's Random, bird drawing,
 * collision tests, the word used in lose messages, and SoundPool IDs for each game sound, once
 * load has run.
 */
package net.draravel.flappy.game.spider;

import android.content.Context;
import android.graphics.Canvas;
import android.media.SoundPool;

import java.util.Random;

/**
 * Skin modul, AssetLoader
 * */
public interface Skin {
    int coloumnColor(final Random rnd);

    int subcolColor(final Random rnd);

    void bird(final Canvas g, final float x, final float y);

    void load(final SoundPool spool, final Context context);

    boolean collided(final Column colobj);

    String colString();

    int jump();

    int lose();

    int gamestart();

    int win();

    int colpass();
}
