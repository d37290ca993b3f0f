package com.ly.a13.battle;

import com.icg.framework.GraphicsGL;
import com.icg.framework.Image;
import com.ly.a13.casino.MainGameScreen;
import com.ly.a13.util.GameUtils;
import com.ly.a13.util2.SoundManager;

/**
 * A shot that a shooting enemy fires at the base, pooled by GameLogic like the enemies (list 0
 * spare, list 1 live). state is 1 while it flies; when it reaches the base it hurts it, and any
 * damage shoots it down. Either way it then shows its blast (state 0) and goes back to the pool.
 */
public final class Boss {
    private static final int SPEED = 8;
    public int state;
    private float x;
    private float y;
    private float vx;
    private float vy;
    private int damage;
    private int frame;
    private int tick;

    public void reset() {
        state = 0;
        frame = 0;
        tick = 0;
    }

    /** Fires from (fromX, fromY), which is at least 100 px from the base, at the base's middle. */
    void launch(int fromX, int fromY, int hitDamage) {
        PlayerState base = GameLogic.getPlayerState();
        x = fromX;
        y = fromY;
        damage = hitDamage;
        float dx = base.getPlayerX() - x;
        float dy = base.getPlayerY() - 45 - y;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        vx = dx * SPEED / distance;
        vy = dy * SPEED / distance;
        state = 1;
        SoundManager.playSound("Sound/Boss0Shoot.mp3");
    }

    public void draw(GraphicsGL g) {
        Image strip = state == 1 ? MainGameScreen.enemyBulletShootImage : MainGameScreen.bulletBoomImage;
        int size = strip.getHeight();
        g.drawRegion(strip, frame * size, 0, size, size, 0, (int) x, (int) y, 65552);
    }

    /** Frozen while ice holds, like the enemies. */
    public void update() {
        if (GameLogic.getSkillEffects().hasIce()) {
            return;
        }
        boolean nextFrame = ++tick % 2 == 0;
        if (state == 1) {
            if (nextFrame) {
                frame = (frame + 1) % 4;
            }
            x += vx;
            y += vy;
            if (inRange(60)) {
                GameLogic.getPlayerState().hurt(damage);
                explode();
            }
        } else if (nextFrame && ++frame >= 4) {
            GameLogic.moveEffect(1, 0, this);
        }
    }

    /** Within range of the base. */
    public boolean inRange(int range) {
        PlayerState base = GameLogic.getPlayerState();
        return GameUtils.approxDistance((int) x - base.getPlayerX(), (int) y - base.getPlayerY()) <= range;
    }

    public void addHp(int delta) {
        if (state == 1 && delta < 0) {
            explode();
        }
    }

    private void explode() {
        state = 0;
        frame = 0;
        tick = 0;
    }
}
