/*
 * Immutable quality and liveness pair from one pipeline run; FaceSdkTest expects a coloured face
 * to score higher liveness than a grey one.
 */
package net.talriria.facesdk;

/**
 * Result of the pipeline: quality and liveness of the face
 */
public class PipelineResult {
    private final float quality;
    private final float liveness;

    public PipelineResult(float quality, float liveness) {
        this.quality = quality;
        this.liveness = liveness;
    }

    public float getQuality() {
        return quality;
    }

    public float getLiveness() {
        return liveness;
    }
}
