package net.draravel.flappy;

import net.draravel.flappy.game.GameData;

/**
 * Adds the time between shown() and hided() to the game's total played time, in nanoseconds.
 */
public class TimeTracker {
	private final GameData gameData;
	private long shownAt;

	public TimeTracker(GameData gameData) {
		this.gameData = gameData;
	}

	public void shown() {
		shownAt = System.nanoTime();
	}

	public void hided() {
		gameData.totalPlayedTime(gameData.totalPlayedTime() + System.nanoTime() - shownAt);
	}
}
