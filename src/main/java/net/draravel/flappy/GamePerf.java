/*
 * Mutable holder GameView fills with per-second frame and tick counts and timings.
 */
package net.draravel.flappy;

public class GamePerf {
public int fps;
public int tps;
public long drawCols;
public long drawScore;
public long draw;
public long tick;
public long tickMPRead;
public long tickMPWriteMove;
}
