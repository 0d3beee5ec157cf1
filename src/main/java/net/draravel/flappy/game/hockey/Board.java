/*
 * Declares an empty package-private class with no fields or methods.
 */
package net.draravel.flappy.game.hockey;

class Board {
}
