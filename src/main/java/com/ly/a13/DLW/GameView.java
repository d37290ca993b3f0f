/*
 * Game code draws into a fixed 800x480 bitmap through graphics, and onDraw stretches that bitmap
 * over the whole view. Touches arrive in onTouchEvent. They are scaled into 800x480 space with the
 * factors that onSizeChanged stores in DeviceConfig, then wait in a queue until deliverTouch hands
 * one to GameUtils. Image loading and releasing for screens is queued by postResourceTask and
 * happens only when runResourceTasks drains the queue.
 */
package com.ly.a13.DLW;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.icg.framework.GraphicsGL;
import com.ly.a13.core.Screen;
import com.ly.a13.engine.GameLoop;
import com.ly.a13.util.GameUtils;
import com.ly.a13.util2.DeviceConfig;

import java.util.ArrayDeque;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Shows the 800x480 frame scaled to the view and turns touches into GameUtils' down, move and up
 * points in that 800x480 space, one event per frame.
 */
public final class GameView extends View {
    public static final int WIDTH = 800;
    public static final int HEIGHT = 480;
    private final Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    final Canvas frameCanvas = new Canvas(frame);
    public final GraphicsGL graphics = new GraphicsGL(frameCanvas);
    final GameLoop loop;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect bounds = new Rect();
    /**
     * Each task is {screen, flag}; a ConcurrentLinkedQueue lets one thread post while another
     * polls.
     */
    private final ConcurrentLinkedQueue<Object[]> resourceTasks = new ConcurrentLinkedQueue<>();
    /**
     * Each entry is {action, x, y}, with x and y already in 800x480 space; onTouchEvent fills it
     * and deliverTouch empties it.
     */
    private final ArrayDeque<int[]> touches = new ArrayDeque<>();

    GameView(MainActivity host) {
        super(host);
        loop = new GameLoop(host, this);
    }

    public Bitmap getFrame() {
        return frame;
    }

    /** Flag 16 runs loadImages() and 256 releaseImages(), before the next frame. */
    public void postResourceTask(Screen screen, int flags) {
        resourceTasks.add(new Object[]{screen, flags});
    }

    public void runResourceTasks() {
        Object[] task;
        while ((task = resourceTasks.poll()) != null) {
            // A flag other than 16 or 256 is taken off the queue and does nothing.
            if ((Integer) task[1] == 16) {
                ((Screen) task[0]).loadImages();
            } else if ((Integer) task[1] == 256) {
                ((Screen) task[0]).releaseImages();
            }
        }
    }

    /** Closes the shop and returns to the screen under it. */
    public void goBack() {
        MainActivity.getInstance().closeShop();
    }

    /**
     * Puts the next touch event into GameUtils. Unless the battle's logic thread takes the input
     * (it clears what it uses), what the last frame did not use is dropped first.
     */
    public void deliverTouch(boolean battleOwnsInput) {
        if (!battleOwnsInput) {
            GameUtils.resetSelections();
        }
        int[] touch = touches.poll();
        // Runs of moves collapse to the newest. With MOVE, MOVE, UP queued, this call delivers the
        // second MOVE and leaves UP for the next call. A DOWN or UP is never skipped.
        while (touch != null && touch[0] == MotionEvent.ACTION_MOVE && !touches.isEmpty() && touches.peek()[0] == MotionEvent.ACTION_MOVE) {
            touch = touches.poll();
        }
        if (touch == null) {
            return;
        }
        switch (touch[0]) {
            case MotionEvent.ACTION_DOWN:
                // A new press clears earlier selections even when the battle owns input.
                GameUtils.resetSelections();
                GameUtils.downX = touch[1];
                GameUtils.downY = touch[2];
                break;
            case MotionEvent.ACTION_MOVE:
                GameUtils.moveX = touch[1];
                GameUtils.moveY = touch[2];
                break;
            // Only ACTION_UP reaches here, since onTouchEvent queues nothing but down, move and
            // up.
            default:
                GameUtils.upX = touch[1];
                GameUtils.upY = touch[2];
                break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        DeviceConfig.viewWidth = w;
        DeviceConfig.viewHeight = h;
        // For a 1600x960 view both factors are 2.0, and onTouchEvent divides touch coordinates by
        // them.
        DeviceConfig.scaleX = (float) w / WIDTH;
        DeviceConfig.scaleY = (float) h / HEIGHT;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            touches.add(new int[]{action, (int) (event.getX() / DeviceConfig.scaleX), (int) (event.getY() / DeviceConfig.scaleY)});
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        canvas.drawColor(Color.BLACK);
        // A null source rectangle draws the whole frame scaled into bounds with bitmap filtering,
        // without keeping the aspect ratio.
        canvas.drawBitmap(frame, null, bounds, paint);
    }
}
