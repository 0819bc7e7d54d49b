/*
 * Keeps the pixel array as passed, with its size; a 4x4 image needs 4*4*3 = 48 bytes.
 */
package net.talriria.facesdk;

/**
 * RGB image, three bytes a pixel, row by row
 */
public class Image {
    private final byte[] data;
    private final int width;
    private final int height;

    public Image(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }
}
