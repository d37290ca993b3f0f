package com.ly.a13.core;

/**
 * Root of the screens and of the battle's layers. Images are created in loadImages and freed in
 * releaseImages; the host may run either on its frame thread as a resource task.
 */
public abstract class Screen {
    public abstract void loadImages();

    public abstract void releaseImages();
}
