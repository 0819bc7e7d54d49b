/*
 * Keeps the varargs frames as one array, in the order passed.
 */
package net.talriria.facesdk;

/**
 * Frames of one scene
 */
public class ImageBatch {
    private final Image[] images;

    public ImageBatch(Image... images) {
        this.images = images;
    }
}
