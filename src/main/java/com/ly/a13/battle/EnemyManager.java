package com.ly.a13.battle;

import com.icg.framework.GraphicsGL;
import com.icg.framework.Image;
import com.ly.a13.casino.MainGameScreen;

import java.util.Vector;

/**
 * The battle's short effects, each a strip of square frames played once where it was spawned, in
 * three layers: under the enemies (an enemy appearing), over them (hits, blasts, dying enemies)
 * and over the HUD (the "skill ready" flash that BattleScreen spawns as type 3). An effect
 * advances one frame every second time it is drawn. spawn is called from the logic thread and from
 * BattleScreen's drawing, so the list is a Vector and each layer draws from a copy of it.
 */
public final class EnemyManager {
    public static final int APPEAR = 0;
    public static final int HIT = 1;
    public static final int BLAST = 2;
    public static final int SKILL_READY = 3;
    /** DIE + k plays MainGame/Enemy/Die{k}. */
    public static final int DIE = 4;

    // each effect is {type, x, y, draws so far}
    private final Vector effects = new Vector();

    public void initialize() {
        effects.clear();
    }

    public void draw(GraphicsGL g) {
        drawLayer(g, 0);
    }

    public void drawEffects(GraphicsGL g) {
        drawLayer(g, 1);
    }

    public void drawTop(GraphicsGL g) {
        drawLayer(g, 2);
    }

    public void spawn(int type, int x, int y) {
        effects.add(new int[]{type, x, y, 0});
    }

    /** The images are MainGameScreen's, so only the list is dropped. */
    public void release() {
        effects.clear();
    }

    private static Image imageOf(int type) {
        switch (type) {
            case APPEAR:
                return MainGameScreen.enemyAppearImage;
            case HIT:
                return MainGameScreen.bulletHitImages[0];
            case BLAST:
                return MainGameScreen.bulletBoomImages[1];
            case SKILL_READY:
                return MainGameScreen.bulletBoomImages[0];
            default:
                return MainGameScreen.enemyDieImages[type - DIE];
        }
    }

    private void drawLayer(GraphicsGL g, int layer) {
        Object[] list = effects.toArray();
        for (int i = 0; i < list.length; i++) {
            int[] effect = (int[]) list[i];
            int type = effect[0];
            if ((type == APPEAR ? 0 : type == SKILL_READY ? 2 : 1) != layer) {
                continue;
            }
            Image strip = imageOf(type);
            int size = strip.getHeight();
            int frame = effect[3] / 2;
            if (frame >= strip.getWidth() / size) {
                effects.remove(effect);
                continue;
            }
            g.drawRegion(strip, frame * size, 0, size, size, 0, effect[1], effect[2], 65552);
            effect[3]++;
        }
    }
}
