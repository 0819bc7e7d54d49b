/*
 * Carries the data folder path; engine constructors reject a missing folder.
 */
package net.talriria.facesdk;

/**
 * Engine settings: the folder of engine data
 */
public class InitConfig {
    private final String dataPath;

    public InitConfig(String dataPath) {
        this.dataPath = dataPath;
    }
}
