package com.ly.a13.battle;

import com.icg.framework.GraphicsGL;

public final class Enemy {
    public static void recycle() {
    }

    public void setFront(boolean front) {
    }

    public void setPosition(int x, int y) {
    }

    public void moveTo(int x, int y) {
    }

    public void reset() {
    }

    public int getDepth() {
        return 0;
    }

    public void draw(GraphicsGL g) {
    }

    public void update() {
    }

    public boolean collides(int x, int y, int w, int h, int vx, int vy) {
        return false;
    }

    public void addHp(int delta) {
    }

    public void onHit() {
    }

    public void checkDeath() {
    }

    public boolean inRange(int range) {
        return false;
    }
}
