package net.talriria.facesdk;

/**
 * Engine for detection faces on images.
 *
 * @see DetectionResult
 */

public class DetectEngine extends FaceSdkNativePeer {
    /**
     * init engine
     *
     * @param engineName name of the engine
     * @param initConfig engine settings
     */
    public DetectEngine(String engineName, InitConfig initConfig) {
        // The static init runs before the peer exists and returns the native address kept by the
        // base class.
        super(init(engineName, initConfig));
    }

    /**
     * Detect faces on single image
     *
     * @param image image to process
     * @return detection result
     */
    public native DetectionResult detect(Image image);

    public native BoundingBox[] detectOnlyBoundingBox(Image image);

    /**
     * Detect faces on batch of images
     *
     * @param batch images to process
     * @return array of optional detection results
     */
    public native OptionalResult<DetectionResult>[] detectBatch(Image[] batch);

    public native OptionalResult<BoundingBox[]>[] detectOnlyBoundingBoxBatch(Image[] batch);

    /**
     * Static so the constructor can call it inside super(), where instance methods are not yet
     * allowed.
     */
    private static native long init(String engineName, InitConfig initConfig);

    @Override
    protected native void release(boolean isFinalize);
}
