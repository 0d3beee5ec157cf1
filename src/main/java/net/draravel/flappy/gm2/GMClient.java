package net.draravel.flappy.gm2;

/**
 * FlappySpider holds a field of this type; no code of the app calls it yet.
 */
public class GMClient {
}
