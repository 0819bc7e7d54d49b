/*
 * Immutable single quality score; FaceSdkTest expects exactly 0 for a plain image.
 */
package net.talriria.facesdk;

/**
 * Quality of a face image
 */
public class QualityResult {
    private final float score;

    public QualityResult(float score) {
        this.score = score;
    }

    public float getScore() {
        return score;
    }
}
