package net.draravel.flappy;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
