package com.ly.a13.common;

/**
 * Called when the battle's logic thread ends. Every battle resource is already released and
 * dropped by then, so there is nothing left to free.
 */
public final class ResourceCleaner {
    public static void cleanUp() {
    }
}
