package com.ly.a13.engine;

import com.ly.a13.DLW.GameView;
import com.ly.a13.DLW.MainActivity;

/**
 * The frame loop, about 20 frames a second on the view's thread: resource tasks, one touch event,
 * then the host's frame (input, update, draw), then the view shows the frame.
 */
public final class GameLoop implements Runnable {
    public static int frameCount;
    private static final int FRAME_MS = 50;
    private final MainActivity host;
    private final GameView view;
    private boolean running;

    public GameLoop(MainActivity host, GameView view) {
        this.host = host;
        this.view = view;
    }

    public void start() {
        if (!running) {
            running = true;
            view.postDelayed(this, FRAME_MS);
        }
    }

    public void stop() {
        running = false;
        view.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (!running) {
            return;
        }
        ++frameCount;
        view.runResourceTasks();
        view.deliverTouch(host.battleOwnsInput());
        host.runFrame(view.graphics);
        view.invalidate();
        view.postDelayed(this, FRAME_MS);
    }
}
