package com.ly.a13.util;

import com.icg.framework.GlTools;
import com.icg.framework.GraphicsGL;
import com.icg.framework.Image;

/**
 * An image that can be clicked. (x, y) is the anchor point; the hit box starts as the image box.
 * A click is a touch-up inside the hit box; the button takes that release, so it clicks once.
 */
public final class Button {
    public Image image;
    /** Drawn centred over the button at scale; null draws nothing. */
    public Image overlayImage;
    public float scale = 1.0F;
    public int width;
    public int height;
    public boolean clicked;
    public boolean visible = true;
    /** 2 disables the button. */
    public int state;
    public int hitLeft;
    public int hitRight;
    public int hitTop;
    public int hitBottom;
    private final int anchor;
    private int x;
    private int y;
    private int left;
    private int top;

    public Button(Image image, int x, int y, int anchor) {
        this.anchor = anchor;
        setImage(image);
        setPosition(x, y);
    }

    public void update() {
        clicked = visible && state != 2 && GameUtils.upX != -1 && GameUtils.upY != -1
                && GameUtils.upX >= hitLeft && GameUtils.upX <= hitRight
                && GameUtils.upY >= hitTop && GameUtils.upY <= hitBottom;
        if (clicked) {
            GameUtils.upX = -1;
            GameUtils.upY = -1;
        }
    }

    public void draw(GraphicsGL g) {
        if (!visible) {
            return;
        }
        g.drawImage(image, x, y, anchor);
        if (overlayImage != null) {
            GlTools.drawRegion(g, overlayImage, getCenterX(), getCenterY(), false, 0, scale);
        }
    }

    /** A new image size resets the hit box to the image box. */
    public void setImage(Image newImage) {
        image = newImage;
        if (newImage.getWidth() != width || newImage.getHeight() != height) {
            width = newImage.getWidth();
            height = newImage.getHeight();
            hitLeft = left;
            hitTop = top;
            hitRight = left + width;
            hitBottom = top + height;
            setPosition(x, y);
        }
    }

    /** The hit box moves with the button. */
    public void setPosition(int newX, int newY) {
        int[] topLeft = GameUtils.alignedPosition(newX, newY, width, height, width, height, anchor);
        hitLeft += topLeft[0] - left;
        hitRight += topLeft[0] - left;
        hitTop += topLeft[1] - top;
        hitBottom += topLeft[1] - top;
        left = topLeft[0];
        top = topLeft[1];
        x = newX;
        y = newY;
    }

    /** The label is drawn centred on the button, like an overlay at scale 1. */
    public void setLabel(Image label) {
        overlayImage = label;
        scale = 1.0F;
    }

    public void setVisible(boolean show) {
        visible = show;
    }

    public void setState(int newState) {
        state = newState;
    }

    public int getX() {
        return left;
    }

    public int getY() {
        return top;
    }

    public int getCenterX() {
        return left + width / 2;
    }

    public int getCenterY() {
        return top + height / 2;
    }

    /** The images belong to the owner, which destroys them itself. */
    public void release() {
        image = null;
        overlayImage = null;
    }
}
