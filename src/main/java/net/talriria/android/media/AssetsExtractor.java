/*
 * Copies the app's bundled asset tree into its private files directory, walking asset folders
 * recursively and streaming each leaf file out. The public entry point decides whether to run by
 * reading a version string from private shared preferences, and it stores that string only when
 * the walk finished without errors. The failure flag is instance state shared by the recursive
 * walk and the file copy, and it is reset at the start of each top-level run.
 */
package net.talriria.android.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsExtractor {
    public static final String DATA_SUBPATH = "data";
    private static final String LOG_TAG = "VSDK/AssetExtractor";
    private static final String SHARED_PREFS_FILENAME = "assets_management";
    private static final String PREF_ASSETS_VERSION = "assets-version";

    private final Context context;
    /**
     * Set by any error during the current run and read afterwards to decide whether the version
     * gets recorded.
     */
    private boolean extractionFailed;

    public AssetsExtractor(Context context) {
        this.context = context;
    }

    public File extractAssets(Boolean force) {
        File filesDir = context.getFilesDir();
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILENAME, Context.MODE_PRIVATE);
        String extractedVersion = prefs.getString(PREF_ASSETS_VERSION, null);
        String currentVersion = "none";
        // force must not be null, since unboxing a null Boolean throws. The stored version is
        // compared with the constant "none", so after the first complete run only force=true
        // extracts again.
        if (force || !currentVersion.equals(extractedVersion)) {
            extractionFailed = false;
            // The empty path names the asset root, so the whole tree is placed directly inside
            // filesDir.
            extractAssets("", filesDir);
            if (!extractionFailed)
                prefs.edit().putString(PREF_ASSETS_VERSION, currentVersion).apply();
        } else {
            Log.d(LOG_TAG, "Assets are already extracted, skipping");
        }
        // The directory is returned whether extraction ran, was skipped or partly failed.
        return filesDir;
    }

    public File extractAssets() {
        return extractAssets(false);
    }

    public void extractAssets(String assetSrc, File target) {
        AssetManager assetManager = context.getAssets();
        try {
            String[] assets = assetManager.list(assetSrc);
            // AssetManager.list gives an empty array for a plain file, so an empty listing is
            // handled as a file to copy.
            if (assets.length == 0) {
                copyFile(assetSrc, target);
            } else {
                if (!target.exists())
                    target.mkdir();
                for (String asset: assets) {
                    // At the root no separator is added, so "a.bin" stays "a.bin", while child "x"
                    // under "models" becomes "models/x".
                    String nestedAssetSrc = assetSrc.isEmpty() ? asset : assetSrc + "/" + asset;
                    File nestedLocalFile = new File(target, asset);
                    // Removes any existing file or directory of the same name before recursing, so
                    // stale contents are not mixed with the new copy.
                    cleanupNestedDir(nestedLocalFile);
                    extractAssets(nestedAssetSrc, nestedLocalFile);
                }
            }
        } catch (IOException ex) {
            // The error is logged, not thrown, so the caller's loop moves on to the next sibling.
            extractionFailed = true;
            Log.e(LOG_TAG, "Error extracting " + assetSrc + " to " + target, ex);
        }
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete removes only
     * empty directories; a missing path is left as is.
     */
    private static void cleanupNestedDir(File targetDir) {
        if (targetDir.isDirectory()) {
            for (File nested : targetDir.listFiles()) {
                cleanupNestedDir(nested);
            }
        }
        targetDir.delete();
    }

    private void copyFile(String filename, File target) {
        AssetManager assetManager = context.getAssets();
        if (target.exists()) {
            Log.v(LOG_TAG, "Target file exists, overwriting: " + target);
        }
        File parentFolder = target.getParentFile();
        if (!parentFolder.exists()) {
            if (!parentFolder.mkdirs()) {
                Log.e(LOG_TAG, "Exception creating parent dir for file " + target);
            }
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(filename);
            out = new FileOutputStream(target);

            // Copies in 8 KB chunks and writes only the count actually read, so the last partial
            // chunk is not padded.
            byte[] buffer = new byte[8192];
            int read;

            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            extractionFailed = true;
            Log.e(LOG_TAG, "Exception writing file " + filename, e);
            // Deletes the partly written file so a truncated copy is not left behind.
            target.delete();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
