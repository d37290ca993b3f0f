package com.ly.a13.battle;

import com.icg.framework.GraphicsGL;

public final class EnemyManager {
    public void initialize() {
    }

    public void draw(GraphicsGL g) {
    }

    public void drawEffects(GraphicsGL g) {
    }

    public void drawTop(GraphicsGL g) {
    }

    public void spawn(int type, int x, int y) {
    }

    public void release() {
    }
}
