package com.ly.a13.battle;

import com.icg.framework.GraphicsGL;

public final class MapManager {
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

    public boolean collides(int x, int y, int w, int h, int vx, int vy) {
        return false;
    }

    public void addHp(int delta) {
    }

    public void onHit() {
    }

    public int[] findHitItem(int x, int y, int w, int h, int vx, int vy) {
        return null;
    }

    public void damageItem(int index, int delta) {
    }

    public void dropItem(int index) {
    }
}
