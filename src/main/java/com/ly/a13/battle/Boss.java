package com.ly.a13.battle;

import com.icg.framework.GraphicsGL;

public final class Boss {
    public int state;

    public void reset() {
    }

    public void draw(GraphicsGL g) {
    }

    public void update() {
    }

    public boolean inRange(int range) {
        return false;
    }

    public void addHp(int delta) {
    }
}
