/*
 * Holds the shared object list that move and collided scan.
 */
package net.draravel.flappy.game.hockey.world;

import java.util.ArrayList;
import java.util.List;

public class World {

	public final List<PhysicalObject> objects = new ArrayList<>();
}
