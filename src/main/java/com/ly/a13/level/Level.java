package com.ly.a13.level;

/**
 * A level as GameHost.loadLevel receives it; the level itself is chosen by its index.
 */
public class Level {
}
