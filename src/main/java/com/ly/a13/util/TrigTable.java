package com.ly.a13.util;

/**
 * Sine and cosine in fixed point: 25736 angle units per turn (2 pi * 4096) and results scaled by
 * 4096. Any angle is accepted; it wraps.
 */
final class TrigTable {
    private static final int TURN = 25736;
    private static final int[] SINES = new int[TURN];

    static {
        for (int i = 0; i < TURN; i++) {
            SINES[i] = (int) Math.round(Math.sin(i * 2 * Math.PI / TURN) * 4096);
        }
    }

    static int sin(int angle) {
        return SINES[Math.floorMod(angle, TURN)];
    }

    static int cos(int angle) {
        return SINES[Math.floorMod(angle + TURN / 4, TURN)];
    }
}
