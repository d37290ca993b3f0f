package com.ly.a13.battle;

import com.icg.framework.GraphicsGL;
import com.ly.a13.core.Screen;

public final class PlayerState extends Screen {
    public int gunOverride;
    public boolean gunSwitchReady;
    public int heroIndex;
    public int level;
    public int savedWeaponLevel;

    @Override
    public void loadImages() {
    }

    @Override
    public void releaseImages() {
    }

    public void draw(GraphicsGL g) {
    }

    public void update() {
    }

    public void reset() {
    }

    public int getPlayerX() {
        return 400;
    }

    public int getPlayerY() {
        return 440;
    }

    public int getCurHp() {
        return 100;
    }

    public int getMaxHp() {
        return 100;
    }

    public int getSlotLevel(int slot) {
        return GameData.equippedGuns[slot];
    }

    public void upgradeSlot(int slot) {
    }

    public void refillHp() {
    }

    public void revive() {
    }

    public void setHeroIndex(int index) {
    }

    public void setWeaponLevel(int weaponLevel) {
    }
}
