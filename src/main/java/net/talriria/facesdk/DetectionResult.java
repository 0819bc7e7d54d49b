/*
 * Pairs face boxes with a parallel score array, where score i belongs to box i; the getters return
 * the stored arrays themselves.
 */
package net.talriria.facesdk;

/**
 * Faces found on an image, each box with its score
 */
public class DetectionResult {
    private final BoundingBox[] boundingBoxes;
    private final float[] scores;

    public DetectionResult(BoundingBox[] boundingBoxes, float[] scores) {
        this.boundingBoxes = boundingBoxes;
        this.scores = scores;
    }

    public BoundingBox[] getBoundingBoxes() {
        return boundingBoxes;
    }

    public float[] getScores() {
        return scores;
    }
}
