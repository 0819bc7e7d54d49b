package net.talriria.facesdk;

import java.util.Objects;

/**
 * Peer for native object storage
 */
public abstract class FaceSdkNativePeer implements AutoCloseable {
    static {
        // Runs once when the class is first used, before any subclass native method can be called.
        System.loadLibrary("FaceSdk");
    }

    /**
     * Address of the native peer object
     */
    protected long nativeAddress;

    protected FaceSdkNativePeer(long nativeAddress) {
        this.nativeAddress = nativeAddress;
    }

    /**
     * Two wrappers are equal when they hold the same native address. After close or finalize both
     * hold 0, so closed peers of one class compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FaceSdkNativePeer that = (FaceSdkNativePeer) o;
        return nativeAddress == that.nativeAddress;
    }

    @Override
    public int hashCode() {
        return Objects.hash(nativeAddress);
    }

    /**
     * Native call for resource releasing
     *
     * @param isFinalize true when called from {@link Object#finalize()},
     *                   false when called from {@link AutoCloseable#close()}
     */
    protected abstract void release(boolean isFinalize);

    @Override
    protected void finalize() {
        // finalize still runs after close, so release must accept a peer whose address is already
        // 0.
        release(true);
        nativeAddress = 0;
    }

    @Override
    public void close() {
        release(false);
        nativeAddress = 0;
    }
}
