/*
 * Process-wide static settings that other classes read and write directly, including the sound
 * flag that SoundManager sets and checks.
 */
package com.ly.a13.util2;

import android.os.Build;

public final class DeviceConfig {

    public static boolean asyncLoad = false;
    public static boolean soundEnabled = true; // Sound enabled
    public static boolean touchEnabled = false;
    public static final int sdkVersion = Integer.parseInt(Build.VERSION.SDK); // Android SDK
    public static String deviceModel;
    public static int offsetX = 0;
    public static int offsetY = 0;
    public static float scaleX = 0.0F;
    public static float scaleY = 0.0F;
    public static String deviceName;
    public static int viewWidth = 0;
    public static int viewHeight = 0;
    public static String sdcardPath = "/sdcard"; // SD Card path
    public static int baseSize = 24;
    public static int sizeStep = 8; // +/-8 from the base size
    /**
     * These are computed once at class load: 24 - 8 = 16, 24, and 24 + 8 = 32; later changes to
     * baseSize or sizeStep do not update them.
     */
    public static int sizeSmall = baseSize - sizeStep; // Small size
    public static int sizeMedium = baseSize; // Medium size
    public static int sizeLarge = baseSize + sizeStep; // Large size

}
