package com.ly.a13.battle;

import com.ly.a13.util.GameUtils;
import com.ly.a13.util2.SoundManager;

/**
 * The level being played and its waves (GameLogic's playerController; it draws nothing).
 * initialize() takes the level from GameData and its wave rows, levelEnemyData[big * 6 + small].
 * start() runs every tick: it spawns the current wave's (type, count) pairs one enemy at a time at
 * the row's interval, starts the next wave once its enemies are all out and the field is clear,
 * and calls BattleScreen.onWin() once when the last wave is over.
 */
public final class PlayerController {
    private int bigLevel;
    private int smallLevel;
    private int[][] waves;
    private int waveIndex;
    // the current wave's enemy types in spawn order
    private int[] waveTypes;
    private int spawned;
    private int spawnTimer;
    private boolean warnPending;
    private int waveKills;
    private int killCount;
    private boolean won;

    public void initialize() {
        bigLevel = GameData.curBigLevel;
        smallLevel = GameData.curSmallLevel;
        waves = GameData.levelEnemyData[bigLevel * 6 + smallLevel];
        reset();
    }

    /** Restarts the level captured by initialize from wave 0. */
    public void reset() {
        killCount = 0;
        won = false;
        startWave(0);
    }

    /**
     * The first enemy comes one interval after the wave starts. A wave marked for a warning shows
     * the banner first (on the next tick, when the HUD exists) and waits 60 ticks more, the
     * banner's time on screen.
     */
    private void startWave(int index) {
        waveIndex = index;
        int[] row = waves[index];
        int total = 0;
        for (int slot = 8; slot < 22; slot += 2) {
            total += Math.max(0, row[slot + 1]);
        }
        waveTypes = new int[total];
        int n = 0;
        for (int slot = 8; slot < 22; slot += 2) {
            for (int i = 0; i < row[slot + 1]; i++) {
                waveTypes[n++] = row[slot];
            }
        }
        spawned = 0;
        waveKills = 0;
        warnPending = row[1] == 1;
        spawnTimer = warnPending ? -60 : 0;
    }

    public void start() {
        if (won) {
            return;
        }
        if (warnPending) {
            warnPending = false;
            GameLogic.getBattleScreen().startWarning();
            SoundManager.playSound("Sound/Warning.mp3");
        }
        if (spawned < waveTypes.length) {
            if (++spawnTimer >= waves[waveIndex][0]) {
                spawnTimer = 0;
                spawn(waveTypes[spawned], spawned);
                spawned++;
            }
        } else if (GameLogic.getActiveEntities().isEmpty() && GameLogic.getActiveEffects().isEmpty()) {
            if (waveIndex + 1 < waves.length) {
                startWave(waveIndex + 1);
            } else {
                won = true;
                GameLogic.getBattleScreen().onWin();
            }
        }
    }

    /** Two of every three come down from the top; the third comes in from a side edge. */
    private void spawn(int type, int index) {
        Enemy enemy;
        if (index % 3 == 2) {
            enemy = GameLogic.spawnEntity(GameUtils.randomInRange(0, 1) == 0 ? 30 : 770, GameUtils.randomInRange(150, 250));
        } else {
            enemy = GameLogic.spawnEntityFront(GameUtils.randomInRange(100, 700), 70);
        }
        enemy.setType(type);
        GameLogic.moveEntity(0, 1, enemy);
        GameLogic.getEnemyManager().spawn(EnemyManager.APPEAR, (int) enemy.x, (int) enemy.y);
    }

    /** Counts a kill once, for the level, the wave and the task rewards. */
    void addKill() {
        killCount++;
        waveKills++;
        GameData.taskProgress++;
    }

    public int getCurBigLevel() {
        return bigLevel;
    }

    public int getCurSmallLevel() {
        return smallLevel;
    }

    /** The played level's index big * 6 + small: 0 in the first tutorial battle 0-0, 1 in the second, 0-1. */
    public int getLevelIndex() {
        return bigLevel * 6 + smallLevel;
    }

    /**
     * 0 in the first wave, 1 from the second on. In 0-0 the tutorial's gun tip (step 5) shows once
     * this is 1; the HUD's grant of the super weapon and the pointer at it (step 4) wait for that
     * step, so all three come at the second wave of the first battle, whether the base was hit or not.
     */
    public int getMode() {
        return waveIndex >= 1 ? 1 : 0;
    }

    /** 0 in the first tutorial battle 0-0, where the HUD lends the super weapon at the second wave; 1 elsewhere. */
    public int getControlMode() {
        return getLevelIndex() == 0 ? 0 : 1;
    }

    public int getWaveIndex() {
        return waveIndex;
    }

    public int getWaveCount() {
        return waves.length;
    }

    /** The wave's enemy count, at least 1. */
    public int getWaveGoal() {
        return Math.max(1, waveTypes.length);
    }

    public int getWaveProgress() {
        return Math.min(waveKills, getWaveGoal());
    }

    public int getKillCount() {
        return killCount;
    }
}
