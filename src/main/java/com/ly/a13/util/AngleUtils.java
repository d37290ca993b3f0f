package com.ly.a13.util;

public final class AngleUtils {
    /** The direction of (dx, dy) in whole degrees, as Math.atan2(dy, dx) gives it (-180..180). */
    public static int angleOf(int dy, int dx) {
        return (int) Math.round(Math.toDegrees(Math.atan2(dy, dx)));
    }
}
