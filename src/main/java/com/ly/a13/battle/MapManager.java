package com.ly.a13.battle;

import com.icg.framework.GraphicsGL;

/**
 * The map's destructible object and its items (GameLogic's mapManager). The levels' data has no
 * map rows, so the map holds no object and no items: nothing is hit, nothing drops, and no bonus
 * is collected.
 */
public final class MapManager {
    /** True when a bonus item was taken this level; settleLevel then pays GameData.hellReward. */
    public static boolean hasBonus() {
        return false;
    }

    public void loadResources() {
    }

    public void releaseResources() {
    }

    public void draw(GraphicsGL g) {
    }

    public void update() {
    }

    public void reset() {
    }

    /** The map object's box; there is none to hit. */
    public boolean collides(int x, int y, int w, int h, int vx, int vy) {
        return false;
    }

    public void addHp(int delta) {
    }

    public void onHit() {
    }

    /** The item hit by the box, as {contact centres x, y, x, y, item index}; null for none. */
    public int[] findHitItem(int x, int y, int w, int h, int vx, int vy) {
        return null;
    }

    public void damageItem(int index, int delta) {
    }

    /** Drops the item's goods if the item is destroyed. */
    public void dropItem(int index) {
    }
}
