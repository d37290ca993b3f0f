package com.ly.a13.battle;

public final class PlayerController {
    public void initialize() {
    }

    public void reset() {
    }

    public void start() {
    }

    public int getCurBigLevel() {
        return GameData.curBigLevel;
    }

    public int getCurSmallLevel() {
        return GameData.curSmallLevel;
    }

    public int getState() {
        return 0;
    }

    public int getMode() {
        return 0;
    }

    public int getControlMode() {
        return 0;
    }

    public int getWaveIndex() {
        return 0;
    }

    public int getWaveCount() {
        return 1;
    }

    public int getWaveGoal() {
        return 1;
    }

    public int getWaveProgress() {
        return 0;
    }

    public int getKillCount() {
        return 0;
    }
}
