/*
 * Immutable face rectangle in pixels, set once and only read through getters.
 */
package net.talriria.facesdk;

/**
 * Box around a face, in pixels
 */
public class BoundingBox {
    /**
     * x,y is the top-left corner: in FaceSdkTest, face pixels at 1,2 and 2,3 give x 1, y 2 and
     * size 2x2.
     */
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public BoundingBox(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
