package com.ly.a13.battle;

import android.graphics.Color;

import com.icg.framework.GlTools;
import com.icg.framework.GraphicsGL;
import com.icg.framework.Image;
import com.ly.a13.util2.SweptCollision;

/**
 * The level's destructible map object and its items (GameLogic's mapManager), placed from the
 * level's GameData.levelMapData rows: row 0 is the map object, the others are the items. Bombs and
 * shots take their hp; at 0 hp one is no longer drawn or hit. A broken item gives its goods once,
 * and the broken map object makes the level's win pay GameData.hellReward more.
 */
public final class MapManager {
    // the hit boxes' sides, centred on the object and the items
    private static final int OBJECT_BOX = 56;
    private static final int ITEM_BOX = 36;
    // ticks a hit shows
    private static final int HIT_TICKS = 4;
    private static boolean bonus;
    private final int[][] rows;
    private final int[] hp;
    private final int[] hitTicks;
    private Image objectImage;
    private Image[] itemImages;

    public MapManager() {
        rows = GameData.levelMapData[GameData.curBigLevel * 6 + GameData.curSmallLevel];
        hp = new int[rows.length];
        hitTicks = new int[rows.length];
        reset();
    }

    /** True once the map object was broken in this level; settleLevel then pays GameData.hellReward. */
    public static boolean hasBonus() {
        return bonus;
    }

    public void loadResources() {
        objectImage = GlTools.createImage("MainGame/Map/Object.png");
        itemImages = new Image[]{GlTools.createImage("MainGame/Map/Item0.png"), GlTools.createImage("MainGame/Map/Item1.png")};
    }

    public void releaseResources() {
        objectImage.destroy();
        objectImage = null;
        for (int i = 0; i < itemImages.length; i++) {
            itemImages[i].destroy();
        }
        itemImages = null;
    }

    /** A thing shows its hit tinted red. */
    public void draw(GraphicsGL g) {
        for (int i = 0; i < rows.length; i++) {
            if (hp[i] > 0) {
                if (hitTicks[i] > 0) {
                    g.setColor(0xFFFF6060);
                }
                g.drawImage(i == 0 ? objectImage : itemImages[rows[i][3]], rows[i][0], rows[i][1], 65552);
                g.setColor(Color.WHITE);
            }
        }
    }

    public void update() {
        for (int i = 0; i < rows.length; i++) {
            if (hitTicks[i] > 0) {
                hitTicks[i]--;
            }
        }
    }

    /** Puts the level's object and items back, whole, and takes the bonus away. */
    public void reset() {
        for (int i = 0; i < rows.length; i++) {
            hp[i] = rows[i][2];
            hitTicks[i] = 0;
        }
        bonus = false;
    }

    /** Contact of the box (x, y, w, h) moving by (vx, vy) with a standing thing, or null. */
    private int[] contact(int i, int x, int y, int w, int h, int vx, int vy) {
        if (hp[i] <= 0) {
            return null;
        }
        int box = i == 0 ? OBJECT_BOX : ITEM_BOX;
        return SweptCollision.clipSweptBox(x, y, w, h, vx, vy, rows[i][0] - box / 2, rows[i][1] - box / 2, box, box, 0, 0);
    }

    /** The box touches the map object. */
    public boolean collides(int x, int y, int w, int h, int vx, int vy) {
        return contact(0, x, y, w, h, vx, vy) != null;
    }

    /** Breaking the map object earns the bonus. */
    public void addHp(int delta) {
        hp[0] = Math.max(0, hp[0] + delta);
        if (hp[0] == 0) {
            bonus = true;
        }
    }

    public void onHit() {
        hitTicks[0] = HIT_TICKS;
    }

    /** The item hit by the box, as {contact centres x, y, x, y, item index}; null for none. */
    public int[] findHitItem(int x, int y, int w, int h, int vx, int vy) {
        for (int i = 1; i < rows.length; i++) {
            int[] c = contact(i, x, y, w, h, vx, vy);
            if (c != null) {
                return new int[]{c[0], c[1], c[2], c[3], i};
            }
        }
        return null;
    }

    public void damageItem(int index, int delta) {
        hp[index] = Math.max(0, hp[index] + delta);
        hitTicks[index] = HIT_TICKS;
    }

    /**
     * Gives the item's goods if the item is broken. Its callers damage only an item that
     * findHitItem found standing, so this gives them once, right after the blow that broke it.
     */
    public void dropItem(int index) {
        if (hp[index] > 0) {
            return;
        }
        if (rows[index][3] == 0) {
            GameData.gold += rows[index][4];
        } else {
            GameData.jewels += rows[index][4];
        }
    }
}
