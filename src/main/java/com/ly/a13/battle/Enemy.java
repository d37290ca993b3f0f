package com.ly.a13.battle;

import android.graphics.Color;

import com.icg.framework.GraphicsGL;
import com.icg.framework.Image;
import com.ly.a13.casino.MainGameScreen;
import com.ly.a13.util.GameUtils;
import com.ly.a13.util2.SoundManager;
import com.ly.a13.util2.SweptCollision;

/**
 * One enemy on the field, pooled by GameLogic (list 0 spare, list 1 live). It walks from where it
 * spawned to its spot at the base and then attacks the base until it dies. A front enemy comes
 * down from the top with the Down sheets; a side enemy comes in from a side edge with the Left
 * sheets, mirrored when it walks to the right. Each sheet is a strip of 4 square frames.
 */
public final class Enemy {
    // Per type: {hit points, speed in tenths of a pixel per tick, damage per attack, 1 if it stops
    // short of the base and shoots at it}.
    private static final int[][] STATS = {
        {20, 20, 3, 0}, {30, 21, 4, 0}, {40, 22, 5, 0}, {50, 23, 6, 1},
        {60, 24, 7, 0}, {70, 25, 8, 0}, {80, 26, 9, 0}, {90, 27, 10, 1},
        {100, 28, 11, 0}, {110, 29, 12, 0}, {120, 30, 13, 0}, {130, 31, 14, 1},
        {140, 32, 15, 0}, {150, 33, 16, 0}, {160, 34, 17, 0}, {180, 35, 18, 1}
    };
    // Ticks between attacks: one blow a second, one shot every two seconds.
    private static final int HIT_TICKS = 20;
    private static final int SHOT_TICKS = 40;
    // The hit box, centred on the enemy.
    private static final int BOX = 40;

    int type;
    float x;
    float y;
    int hp;
    private float targetX;
    private float targetY;
    private boolean front;
    private boolean mirror;
    private boolean attacking;
    private boolean alive;
    private int frame;
    private int frameTick;
    private int attackTick;
    private int hitTicks;
    private int slowTick;

    /**
     * Pooled enemies hold nothing of their own (their images are MainGameScreen's), so there is
     * nothing to free when GameLogic empties its lists.
     */
    public static void recycle() {
    }

    public void setFront(boolean front) {
        this.front = front;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** GameLogic.spawnEntityFront places the enemy with this, as spawnEntity does with setPosition. */
    public void moveTo(int x, int y) {
        setPosition(x, y);
    }

    /** Runs after the position is set, so it leaves the position alone. */
    public void reset() {
        alive = true;
        attacking = false;
        frame = 0;
        frameTick = 0;
        attackTick = 0;
        hitTicks = 0;
        slowTick = 0;
    }

    /**
     * Gives a spawned enemy its type, its hit points and its spot at the base: front enemies stand
     * on the base's top edge, side ones at its side, and shooters stop 120 px higher.
     */
    void setType(int type) {
        this.type = type;
        hp = STATS[type][0];
        PlayerState base = GameLogic.getPlayerState();
        int baseX = base.getPlayerX();
        int baseY = base.getPlayerY();
        if (front) {
            targetX = Math.max(baseX - 50, Math.min(baseX + 50, x));
            targetY = baseY - 110;
        } else {
            targetX = x < baseX ? baseX - 84 : baseX + 84;
            targetY = baseY - 65;
        }
        if (STATS[type][3] == 1) {
            targetY -= 120;
        }
        mirror = !front && x < baseX;
    }

    public int getDepth() {
        return (int) y;
    }

    public void draw(GraphicsGL g) {
        if (!alive) {
            return;
        }
        Image sheet = MainGameScreen.enemyImages[type][(attacking ? 2 : 0) + (front ? 1 : 0)];
        int size = sheet.getHeight();
        // red while hit
        if (hitTicks > 0) {
            g.setColor(0xFFFF6060);
        }
        g.drawRegion(sheet, frame * size, 0, size, size, mirror ? 2 : 0, (int) x, (int) y, 65552);
        g.setColor(Color.WHITE);
    }

    /**
     * A killed enemy goes back to the pool here, in its own update, where GameLogic's backward
     * loop allows it to leave the list. A live one is frozen while ice holds and skips every other
     * tick while radar holds.
     */
    public void update() {
        if (!alive) {
            GameLogic.moveEntity(1, 0, this);
            return;
        }
        SkillEffects skills = GameLogic.getSkillEffects();
        if (skills.hasIce()) {
            return;
        }
        if (skills.hasRadar() && (++slowTick & 1) == 0) {
            return;
        }
        if (hitTicks > 0) {
            hitTicks--;
        }
        if (++frameTick >= 3) {
            frameTick = 0;
            frame = (frame + 1) % 4;
        }
        if (!attacking) {
            float dx = targetX - x;
            float dy = targetY - y;
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            float step = STATS[type][1] / 10f;
            if (distance <= step) {
                x = targetX;
                y = targetY;
                attacking = true;
                frame = 0;
            } else {
                x += dx * step / distance;
                y += dy * step / distance;
            }
        } else if (--attackTick <= 0) {
            if (STATS[type][3] == 1) {
                attackTick = SHOT_TICKS;
                Boss shot = GameLogic.obtainEffect();
                shot.launch((int) x, (int) y, STATS[type][2]);
                GameLogic.moveEffect(0, 1, shot);
            } else {
                attackTick = HIT_TICKS;
                GameLogic.getPlayerState().hurt(STATS[type][2]);
            }
        }
    }

    /** The box (x, y, w, h) moving by (vx, vy) in a step touches this enemy's hit box. */
    public boolean collides(int x, int y, int w, int h, int vx, int vy) {
        return alive && SweptCollision.clipSweptBox(x, y, w, h, vx, vy,
                this.x - BOX / 2, this.y - BOX / 2, BOX, BOX, 0, 0) != null;
    }

    public void addHp(int delta) {
        hp += delta;
    }

    public void onHit() {
        hitTicks = 4;
    }

    /**
     * The first call after hp reaches 0 kills the enemy: its die animation and sound, the HUD's
     * combo, the level's kill and wave counts. Later calls do nothing. It leaves the field in its
     * next update, so loops over the field that call this are not disturbed.
     */
    public void checkDeath() {
        if (!alive || hp > 0) {
            return;
        }
        alive = false;
        GameLogic.getEnemyManager().spawn(EnemyManager.DIE + GameData.dieImageTypes[type % GameData.dieImageTypes.length], (int) x, (int) y);
        SoundManager.playSound("Sound/Die_Normal.mp3");
        GameLogic.getBattleScreen().onKill();
        GameLogic.getPlayerController().addKill();
    }

    /** Within range of the base. */
    public boolean inRange(int range) {
        PlayerState base = GameLogic.getPlayerState();
        return alive && GameUtils.approxDistance((int) x - base.getPlayerX(), (int) y - base.getPlayerY()) <= range;
    }
}
