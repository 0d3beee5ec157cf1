/*
 * Carries a position between devices as a packet of two doubles. write sends x then y, read takes
 * them in the same order, and execute puts the receiving game's opp at that point.
 */
package net.draravel.flappy.game.hockey;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.draravel.flappy.game.IGame;
import net.draravel.flappy.game.hockey.world.Vector;
import net.draravel.flappy.mp.packet.Packet;

public class FHMove extends Packet {

    public double x;
    public double y;

    @Override
    public int code() {
        // This code identifies the packet type on the wire; Lose has 11.
        return 12;
    }

    @Override
    public void read(DataInputStream din) throws IOException {
        // Reading in any order other than write's x then y would swap the two coordinates.
        x = din.readDouble();
        y = din.readDouble();
    }

    @Override
    public void write(DataOutputStream dos) throws IOException {
        dos.writeDouble(x);
        dos.writeDouble(y);
    }

    @Override
    public void execute(IGame game) throws IOException {
        ((FlappyHockey) game).opp.pos = new Vector(x, y);
    }

    @Override
    public String toString() {
        return "FHMove{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }
}
