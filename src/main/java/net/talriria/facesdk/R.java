package net.talriria.facesdk;

/**
 * dummy class, that hides index file class
 */
public final class R {
    private R() {
    }
}
