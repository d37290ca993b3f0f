package com.ly.a13.battle;

import android.os.Looper;

import com.icg.framework.GraphicsGL;
import com.ly.a13.casino.MainGameScreen;
import com.ly.a13.core.Screen;
import com.ly.a13.util.Button;
import com.ly.a13.util.GameUtils;
import com.ly.a13.util2.SoundManager;

import java.util.Vector;

/**
 * The player's side of the battle (GameLogic.getPlayerState()): the base at the bottom centre and
 * its hp, the guns of the wheel, and the shots. A touch-down that is not on a HUD control fires
 * the current gun from the base at that point; a shot hurts the first enemy it touches on its way,
 * or else the map object or an item.
 */
public final class PlayerState extends Screen {
    private static final int MAX_HP = 100;
    // pixels a shot flies per tick
    private static final int SHOT_SPEED = 30;
    /** Nothing sets it: 0 lets the wheel's centre show the current gun while the super weapon holds. */
    public int gunOverride;
    public boolean gunSwitchReady;
    /** The player's own hero; setHeroIndex lends another one and leaves this as it is. */
    public int heroIndex;
    /** Ticks played since the level started (the tutorial's guide 4 waits for more than 60). */
    public int ticksPlayed;
    /**
     * The weapon level the super weapon falls back to. Nothing else changes the weapon level, so
     * it stays the plain gun's level 0.
     */
    public int savedWeaponLevel;
    private int hero;
    private int weaponLevel;
    private int hp;
    private boolean lost;
    private int hitTicks;
    // the battle's copy of GameData.equippedGuns
    private final int[] slots = new int[5];
    // each shot is {gun, x, y, vx, vy, ticks left, power}
    private final Vector shots = new Vector();

    public PlayerState() {
        heroIndex = GameData.currentCharacter;
        hero = heroIndex;
        takeLevel();
    }

    private void takeLevel() {
        System.arraycopy(GameData.equippedGuns, 0, slots, 0, slots.length);
        hp = MAX_HP;
        lost = false;
        ticksPlayed = 0;
        hitTicks = 0;
        weaponLevel = savedWeaponLevel;
        gunSwitchReady = false;
        shots.clear();
    }

    /** The shots are drawn with MainGameScreen's bullet images, so there is nothing to load. */
    @Override
    public void loadImages() {
    }

    @Override
    public void releaseImages() {
    }

    public void draw(GraphicsGL g) {
        Object[] list = shots.toArray();
        for (int i = 0; i < list.length; i++) {
            float[] shot = (float[]) list[i];
            float angle = (float) Math.toDegrees(Math.atan2(shot[3], -shot[4]));
            g.drawRegion(MainGameScreen.bulletImages[GameData.bulletTypeIds[(int) shot[0]]], (int) shot[1], (int) shot[2], false, angle, 1.0F);
        }
    }

    /**
     * MainGameScreen.update calls this on the UI thread as well as the logic thread's tick. Only
     * the logic thread's call runs: two would move the shots twice a tick and race on them.
     */
    public void update() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return;
        }
        ticksPlayed++;
        if (hitTicks > 0 && --hitTicks == 0) {
            GameLogic.getBattleScreen().setStage(0);
        }
        // the new light gun is ready once the warning banner has slid out
        if (gunSwitchReady) {
            gunSwitchReady = false;
            GameData.newGunReady = true;
        }
        int x = GameUtils.downX;
        int y = GameUtils.downY;
        if (x != -1 && y != -1 && !onHud(x, y)) {
            fire(x, y);
            GameUtils.resetSelections();
        }
        moveShots();
    }

    /**
     * Touches on the HUD's controls do not fire: the wheel (hitTest), pause, add hp, the three
     * skill buttons (80x76 on x 48, 140, 232 above y 475) and the shop button (60x56 centred on
     * 766, 448).
     */
    private static boolean onHud(int x, int y) {
        BattleScreen hud = GameLogic.getBattleScreen();
        return hud.hitTest(x, y) || onButton(hud.getPauseButton(), x, y) || onButton(hud.getHpBar(), x, y)
                || (x >= 8 && x <= 272 && y >= 399) || (x >= 736 && y >= 420);
    }

    private static boolean onButton(Button button, int x, int y) {
        return GameUtils.pointInRect(x, y, button.getX(), button.getY(), button.width, button.height);
    }

    /**
     * A shot's power is the damage the choose-gun panel shows for the gun: its attack (twice stat
     * 1, 1.5 times that for guns 6 and 18, the light gun's power times 20) times skill 6's bonus
     * plus the fighting hero's attribute that the gun's stat 6 names, in percent. The weapon
     * level's percentage applies to every gun.
     */
    private void fire(int x, int y) {
        int gun = getSlotLevel(GameData.curGunIndex);
        if (gun == -1) {
            return;
        }
        int attack = GameData.gunStats[gun][1] * 2;
        if (gun == 6 || gun == 18) {
            attack = attack * 3 / 2;
        } else if (gun == 0) {
            attack = GameData.getLightGunPower(GameData.lightGunUpgraded ? 2 : GameData.lightGunLevel) * 20;
        }
        int bonus = GameData.getSkillValue(6, GameData.skillLevels[6]) + GameData.characterAttributes[hero][GameData.gunStats[gun][6]];
        int power = bonus * attack / 100 * GameData.weaponLevels[weaponLevel] / 100;
        float startX = getPlayerX();
        float startY = getPlayerY() - 60;
        float dx = x - startX;
        float dy = y - startY;
        int ticks = Math.max(1, (int) Math.sqrt(dx * dx + dy * dy) / SHOT_SPEED);
        shots.add(new float[]{gun, startX, startY, dx / ticks, dy / ticks, ticks, power});
        int kind = GameData.gunStats[gun][6];
        SoundManager.playSound(gun == 0 ? "Sound/LightGun.mp3" : kind == 0 ? "Sound/Gun0.ogg" : "Sound/Gun" + kind + ".mp3");
    }

    /** A shot ends on the first enemy, map object or item it touches, or at the tapped point. */
    private void moveShots() {
        Object[] list = shots.toArray();
        for (int i = 0; i < list.length; i++) {
            float[] shot = (float[]) list[i];
            shot[1] += shot[3];
            shot[2] += shot[4];
            shot[5]--;
            boolean hit = false;
            Object[] enemies = GameLogic.getActiveEntities().toArray();
            for (int j = 0; j < enemies.length; j++) {
                Enemy enemy = (Enemy) enemies[j];
                if (enemy.collides((int) shot[1] - 6, (int) shot[2] - 6, 12, 12, (int) shot[3], (int) shot[4])) {
                    enemy.addHp(-(int) shot[6]);
                    enemy.onHit();
                    enemy.checkDeath();
                    int kind = GameData.gunStats[(int) shot[0]][6];
                    GameLogic.getEnemyManager().spawn(kind == 3 ? EnemyManager.BLAST : EnemyManager.HIT, (int) shot[1], (int) shot[2]);
                    SoundManager.playSound(kind == 2 ? "Sound/HitLaster.mp3" : kind == 3 ? "Sound/HitRocket.mp3" : "Sound/HitNormal.mp3");
                    hit = true;
                    break;
                }
            }
            if (hit || hitMap(shot)) {
                shot[5] = 0;
            }
            if (shot[5] <= 0) {
                shots.remove(shot);
            }
        }
    }

    /** A shot that hit no enemy hits the map object or an item that it touches. */
    private static boolean hitMap(float[] shot) {
        MapManager map = GameLogic.getMapManager();
        int x = (int) shot[1] - 6;
        int y = (int) shot[2] - 6;
        if (map.collides(x, y, 12, 12, (int) shot[3], (int) shot[4])) {
            map.addHp(-(int) shot[6]);
            map.onHit();
            return true;
        }
        int[] item = map.findHitItem(x, y, 12, 12, (int) shot[3], (int) shot[4]);
        if (item == null) {
            return false;
        }
        map.damageItem(item[4], -(int) shot[6]);
        map.dropItem(item[4]);
        return true;
    }

    /** The shield takes the damage while it holds; the base's hp reaching 0 ends the battle once. */
    void hurt(int damage) {
        SkillEffects skills = GameLogic.getSkillEffects();
        if (skills.hasShield()) {
            skills.addShieldHp(-damage);
            skills.triggerHit();
            return;
        }
        if (lost) {
            return;
        }
        hp = Math.max(0, hp - damage);
        hitTicks = 10;
        GameLogic.getBattleScreen().setStage(1);
        SoundManager.playSound("Sound/HitBase.mp3");
        if (hp == 0) {
            lost = true;
            MainGameScreen.instance.setState(MainGameScreen.STATE_GAME_OVER);
        }
    }

    /** Back to the level's start: full hp, the equipped guns, no shots. */
    public void reset() {
        takeLevel();
        GameLogic.getBattleScreen().setStage(0);
    }

    public int getPlayerX() {
        return 400;
    }

    public int getPlayerY() {
        return 440;
    }

    public int getCurHp() {
        return hp;
    }

    public int getMaxHp() {
        return MAX_HP;
    }

    /** The gun id in wheel slot i, -1 for an empty slot. */
    public int getSlotLevel(int slot) {
        return slots[slot];
    }

    /** Makes the gun in this wheel slot the current gun. */
    public void upgradeSlot(int slot) {
        GameData.curGunIndex = slot;
        SoundManager.playSound("Sound/ChooseGun.mp3");
    }

    public void refillHp() {
        hp = MAX_HP;
    }

    /** Full hp, and the base can be lost again. */
    public void revive() {
        hp = MAX_HP;
        lost = false;
        hitTicks = 0;
        GameLogic.getBattleScreen().setStage(0);
    }

    /** The hero fighting now; the guided revive lends one, and clearing 0-2 gives heroIndex back. */
    public void setHeroIndex(int index) {
        hero = index;
    }

    /** An index into GameData.weaponLevels, the shots' power percentage. */
    public void setWeaponLevel(int weaponLevel) {
        this.weaponLevel = weaponLevel;
    }
}
