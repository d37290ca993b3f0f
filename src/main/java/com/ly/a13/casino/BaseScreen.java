/*
 * Base class for game screens. Subclasses supply draw, update and handleInput, and the shared
 * enter and exit load or release each screen's images. With DeviceConfig.asyncLoad set, that work
 * is posted as a resource task on the game view; otherwise it runs right away.
 */
package com.ly.a13.casino;

import com.icg.framework.GraphicsGL;
import com.ly.a13.DLW.MainActivity;
import com.ly.a13.core.Screen;
import com.ly.a13.util2.DeviceConfig;

public abstract class BaseScreen extends Screen {
    public int pendingAction = 0;
    public int nextScreen = 0;
    public int transitionStep = 0;
    public long lastUpdateTime = 0;
    public boolean active = true;
    public boolean exiting = false;
    public boolean finished = false;
    public BaseScreen parentScreen = null;

    public abstract void draw(GraphicsGL gl);

    /**
     * Codes 16 and 256 passed to postResourceTask pair with the direct loadImages call here and
     * the releaseImages call in exit.
     */
    public void enter() {
        if (DeviceConfig.asyncLoad) {
            MainActivity.getGameView().postResourceTask(this, 16);
        } else {
            loadImages();
        }
    }

    public void exit() {
        if (DeviceConfig.asyncLoad) {
            MainActivity.getGameView().postResourceTask(this, 256);
        } else {
            releaseImages();
        }
    }

    public abstract void handleInput();

    public void onPause() {
    }

    public void onResume() {
    }

    public abstract void update();
}
