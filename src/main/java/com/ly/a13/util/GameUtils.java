/*
 * Shared static helpers: a random integer in a range, touch-coordinate and selection fields that
 * resetSelections sets to -1, and geometry for hit tests, anchored placement, fast distance
 * estimates and angle offsets. segmentHitsRect builds on approxDistance and rectsOverlap to test a
 * moving 20 by 20 box against a rectangle.
 */
package com.ly.a13.util;

import android.graphics.Matrix;

import com.icg.framework.GraphicsGL;
import com.icg.framework.Image;

import java.util.Random;

public final class GameUtils {
    public static Matrix matrix = new Matrix();
    public static Random random = new Random();
    public static int baseSize = 20;
    public static int downX = -1;
    public static int downY = -1;
    public static int selection10 = -1;
    public static int selection11 = 1;
    public static int moveX = -1;
    public static int moveY = -1;
    public static int upX = -1;
    public static int upY = -1;
    public static int selection6 = -1;
    public static int selection7 = -1;
    public static int selection8 = -1;
    public static int selection9 = -1;


    /**
     * Returns a value from minVal to maxVal inclusive. The remainder of a random int by the range
     * size lies strictly between minus and plus that size, so its absolute value falls in 0 to
     * size minus 1. Example: (0, 1) gives 0 or 1. maxVal must not be below minVal; maxVal equal to
     * minVal minus 1 divides by zero.
     */
    public static int randomInRange(int minVal, int maxVal) {
        if (random == null) {
            random = new Random();
        }
        return (Math.abs(random.nextInt() % (maxVal - minVal + 1)) + minVal);
    }

    /**
     * Sets all twelve touch and selection fields to -1, including selection11, which starts at 1.
     */
    public static void resetSelections() {
        downX = -1;
        downY = -1;
        moveX = -1;
        moveY = -1;
        upX = -1;
        upY = -1;
        selection6 = -1;
        selection7 = -1;
        selection8 = -1;
        selection9 = -1;
        selection10 = -1;
        selection11 = -1;
    }

    public static void drawImage(GraphicsGL g, Image img, int x, int y, int anchor) {
        g.drawImage(img, x, y, anchor);
    }

    public static void drawText(GraphicsGL g, String text, int x, int y) {
        g.drawString(text, x, y, 3);
    }

    /**
     * Edges are inclusive, so a point exactly on rx + w or ry + h still counts as inside.
     */
    public static boolean pointInRect(int x, int y, int rx, int ry, int w, int h) {
        return x >= rx && x <= rx + w && y >= ry && y <= ry + h;
    }

    /**
     * Inclusive on all sides: boxes that only touch along an edge count as overlapping.
     */
    public static boolean rectsOverlap(int ax, int ay, int aw, int ah,
                                        int bx, int by, int bw, int bh) {
        return ay + ah >= by && ay <= by + bh && ax + aw >= bx && ax <= bx + bw;
    }

    /**
     * Returns the top-left corner that centres a w by h box on an image of imgW by imgH placed at
     * (x, y) with the given anchor. Horizontally, 1 puts the image's left edge at x, 16 centres it
     * and 256 puts its right edge there; vertically, 4096 is top, 65536 centre and 1048576 bottom,
     * and each case is one of each summed. Example: 4097, x 100, y 50, image 40 by 20, box 10 by
     * 10 gives (115, 55). Any other anchor returns (0, 0).
     */
    public static int[] alignedPosition(int x, int y, int imgW, int imgH, int w, int h, int anchor) {
        int px = 0;
        int py = 0;
        switch (anchor) {
            case 4097:
                px = imgW / 2 + x - w / 2;
                py = imgH / 2 + y - h / 2;
                break;
            case 4112:
                px = x - w / 2;
                py = imgH / 2 + y - h / 2;
                break;
            case 4352:
                px = x - imgW / 2 - w / 2;
                py = imgH / 2 + y - h / 2;
                break;
            case 65537:
                px = imgW / 2 + x - w / 2;
                py = y - h / 2;
                break;
            case 65552:
                px = x - w / 2;
                py = y - h / 2;
                break;
            case 65792:
                px = x - imgW / 2 - w / 2;
                py = y - h / 2;
                break;
            case 1048577:
                px = imgW / 2 + x - w / 2;
                py = y - imgH / 2 - h / 2;
                break;
            case 1048592:
                px = x - w / 2;
                py = y - imgH / 2 - h / 2;
                break;
            case 1048832:
                px = x - imgW / 2 - w / 2;
                py = y - imgH / 2 - h / 2;
                break;
        }
        return new int[]{px, py};
    }

    /**
     * Estimates the length of (dx, dy) with shifts only: the terms add up to 246 times the larger
     * part plus 102 times the smaller, divided by 256. Example: (3, 4) gives (984 + 306) >> 8 = 5.
     */
    public static int approxDistance(int dx, int dy) {
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        int large = dx;
        int small = dy;
        if (dx < dy) {
            large = dy;
            small = dx;
        }
        return ((large << 8) + (large << 3) - (large << 4)
                - (large << 1) + (small << 7) - (small << 5)
                + (small << 3) - (small << 1)) >> 8;
    }

    /**
     * Tests a 20 by 20 box centred on points spaced along the segment and returns true at the
     * first overlap. Example: a move of (100, 0) estimates 96, giving 4 samples at x offsets 0,
     * 25, 50 and 75. Samples stop one step short of the end point, and stepX and stepY are
     * truncated.
     */
    public static boolean segmentHitsRect(int startX, int startY,
                                          int endX, int endY,
                                          int rx, int ry, int rw, int rh) {
        boolean hit = false;
        int deltaX = endX - startX;
        int deltaY = endY - startY;
        // An estimated length under 20 still takes one sample, at the start point. A straight
        // run of 20 already estimates 19.
        int step = Math.max(1, approxDistance(deltaX, deltaY) / 20);
        int stepX = deltaX / step;
        int stepY = deltaY / step;
        for (int i = 0; i < step; i++) {
            int bx1 = stepX * i + startX - 10;
            int by1 = stepY * i + startY - 10;
            if (rectsOverlap(bx1, by1, 20, 20, rx, ry, rw, rh)) {
                hit = true;
                return hit;
            }
        }
        return hit;
    }

    // Degrees are converted to the trig table's angle units; table values are scaled by 4096.
    public static float offsetX(int radius, int angle) {
        int sub = (int) ((angle * 25736.0f) / 360.0f);
        float ox = TrigTable.cos(sub);
        return (radius * ox) / 4096.0f;
    }

    /**
     * Same angle conversion as offsetX but with the sine, and the result is negated.
     */
    public static float offsetY(int radius, int angle) {
        int sub = (int) ((angle * 25736.0f) / 360.0f);
        float oy = TrigTable.sin(sub);
        return (-(float) radius * oy) / 4096.0f;
    }

}
