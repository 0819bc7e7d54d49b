/*
 * Exposes process-wide native tuning switches as static methods, loading the FaceSdk native
 * library when the class is initialized so these natives can be linked. ThreadingLevel maps its
 * three constants to the integer codes 0 to 2.
 */
package net.talriria.facesdk;

public class Settings {
    static {
        System.loadLibrary("FaceSdk");
    }

    public enum ThreadingLevel {
        PIPELINE(0),
        ENGINE(1),
        OPERATOR(2);

        private final int code;

        ThreadingLevel(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Linear search over the constants: code 1 returns ENGINE, and an unknown code such as 3
         * throws a RuntimeException.
         */
        public static ThreadingLevel fromCode(int code) {
            for (ThreadingLevel level : values()) {
                if (level.code == code) {
                    return level;
                }
            }
            throw new RuntimeException("Invalid ThreadingLevel code: " + code);
        }
    }

    public static native void setNumThreads(int nThreads, ThreadingLevel level);

    public static native void setOvNumThroughputStreams(int nStreams);

    public static native void setOvBindThreads(boolean bindThreads);

    public static native void setOvMaxBatchSize(int maxBatchSize);

    public static native void setEnableLogging(boolean enable);

    public static native void setEnableFaceOcclusionDetection(boolean enable);

    public static native void setEnableClosedEyesDetection(boolean enable);
}
