/*
 * Outcome of one image of a batch, holding either a result or an error message. Presence depends
 * only on a non-null result, so get returns null whenever isPresent is false.
 */
package net.talriria.facesdk;

/**
 * Result of one image of a batch, or the error that took its place
 */
public class OptionalResult<T> {
    private final T result;
    private final String error;

    public OptionalResult(T result, String error) {
        this.result = result;
        this.error = error;
    }

    public boolean isPresent() {
        return result != null;
    }

    public T get() {
        return result;
    }

    public String getError() {
        return error;
    }
}
