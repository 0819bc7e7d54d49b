package net.talriria.facesdk;

/**
 * Engine for estimate the quality of the face image
 * @see QualityResult
 */
public class QualityEngine extends FaceSdkNativePeer {
    /**
     * init engine
     *
     * @param engineName name of the engine
     * @param initConfig see {@link InitConfig}
     */
    public QualityEngine(String engineName, InitConfig initConfig) {
        // The native init returns the engine address that the base class stores and release later
        // frees.
        super(init(engineName, initConfig));
    }

    public native QualityResult checkQuality(Image sample);

    public native OptionalResult<QualityResult>[] checkQualityBatch(Image[] batch);

    private static native long init(String engineName, InitConfig initConfig);

    @Override
    protected native void release(boolean isFinalize);
}
