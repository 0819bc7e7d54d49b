package net.talriria.facesdk;

/**
 * Pipeline is instance of complex of other modules,
 * the link between the results of the modules is already implemented
 */

public class Pipeline extends FaceSdkNativePeer {
    /**
     * init pipeline
     *
     * @param pipelineName name of the pipeline
     * @param initConfig   builder of {@link InitConfig}
     */
    public Pipeline(String pipelineName, InitConfig initConfig) {
        // The native init returns the address of the new pipeline, which the base class stores.
        super(init(pipelineName, initConfig));
    }

    public PipelineResult checkLiveness(Image image, Meta meta) {
        return checkLiveness1(image, meta);
    }

    /**
     * Without meta, an empty new Meta is passed on.
     */
    public PipelineResult checkLiveness(Image image) {
        return checkLiveness1(image, new Meta());
    }

    public PipelineResult checkLiveness(ImageBatch batch, Meta meta) {
        return checkLiveness2(batch, meta);
    }

    public PipelineResult checkLiveness(ImageBatch batch) {
        return checkLiveness2(batch, new Meta());
    }

    public OptionalResult<PipelineResult>[] checkLivenessBatch(Image[] batch, Meta[] metaBatch) {
        return checkLivenessBatch1(batch, metaBatch);
    }

    public OptionalResult<PipelineResult>[] checkLivenessBatch(Image[] batch) {
        // Without metas, null is passed to the native side rather than an array of empty Meta
        // objects, unlike the single-image overloads.
        return checkLivenessBatch1(batch, null);
    }

    private static native long init(String pipelineName, InitConfig initConfig);

    /**
     * Each signature has its own native name, so every native entry maps to exactly one Java
     * method.
     */
    private native PipelineResult checkLiveness1(Image image, Meta meta);

    private native PipelineResult checkLiveness2(ImageBatch batch, Meta meta);

    private native OptionalResult<PipelineResult>[] checkLivenessBatch1(Image[] batch, Meta[] metaBatch);

    @Override
    protected native void release(boolean isFinalize);
}
