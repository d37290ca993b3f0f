package com.ly.a13.util;

import android.graphics.Color;

import com.icg.framework.GraphicsGL;
import com.icg.framework.Image;

/**
 * Frames cut from horizontal strips, one strip per action, drawn centred on the position. It loops
 * unless setLoop(false); finished turns true once the action's last frame has been shown.
 */
public final class Animation {
    public int frameStep = 1;
    /** Kept for the owner, which sets and reads it. */
    public boolean armed;
    public int action;
    public boolean finished;
    private Image[] images;
    private final int[] frameCounts;
    private int frame;
    private int tick;
    private boolean loop = true;
    private int effect;
    private int x;
    private int y;

    public Animation(Image strip, int frameCount) {
        this(new Image[]{strip}, new int[]{frameCount});
    }

    public Animation(Image[] actionImages, int[] frameCounts) {
        this.images = actionImages;
        this.frameCounts = frameCounts;
    }

    public void setPosition(int newX, int newY) {
        x = newX;
        y = newY;
    }

    /** Effect 4 draws the frame tinted red, for a hit. */
    public void draw(GraphicsGL g) {
        Image strip = images[action];
        int w = strip.getWidth() / frameCounts[action];
        if (effect == 4) {
            g.setColor(0xFFFF6060);
            g.drawRegion(strip, frame * w, 0, w, strip.getHeight(), 0, x, y, 65552);
            g.setColor(Color.WHITE);
        } else {
            g.drawRegion(strip, frame * w, 0, w, strip.getHeight(), 0, x, y, 65552);
        }
    }

    /** Advances one frame every frameStep calls. */
    public void update() {
        if (++tick >= frameStep) {
            tick = 0;
            nextFrame();
        }
    }

    public void nextFrame() {
        if (frame < frameCounts[action] - 1) {
            ++frame;
        } else {
            finished = true;
            if (loop) {
                frame = 0;
            }
        }
    }

    public void setAction(int newAction) {
        action = newAction;
        frame = 0;
        tick = 0;
        finished = false;
    }

    public void setLoop(boolean loops) {
        loop = loops;
    }

    public void setEffect(int newEffect) {
        effect = newEffect;
    }

    /** The images belong to the owner, which destroys them itself. */
    public void release() {
        images = null;
    }
}
