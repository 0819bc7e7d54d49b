/*
 * Runs AssetsExtractor under Robolectric, checking that nested assets are copied into the app
 * files folder, kept on later calls and copied again only when forced. The order of steps matters:
 * a failing run comes first, then a real extraction, then a local edit that a plain call must keep
 * and a forced call must overwrite.
 */
package net.talriria.android.media;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetsExtractorTest {
    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void extractsNestedAssetsOnceUnlessForced() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // A run whose files cannot be written must not count as extracted.
        final File unwritable = File.createTempFile("files", null);
        // getFilesDir points at a plain temporary file rather than a folder, so writing beneath it
        // fails.
        new AssetsExtractor(new ContextWrapper(app) {
            @Override
            public File getFilesDir() {
                return unwritable;
            }
        }).extractAssets();
        AssetsExtractor extractor = new AssetsExtractor(app);
        File filesDir = extractor.extractAssets();
        File config = new File(filesDir, "data/sub/config.txt");
        assertEquals("threshold 0.5\n", read(config));
        assertEquals(4, new File(filesDir, "data/model.bin").length());
        Files.write(config.toPath(), "changed".getBytes("UTF-8"));
        // Without force, the earlier extraction counts as done, so the edited file survives.
        extractor.extractAssets();
        assertEquals("changed", read(config));
        // Forcing copies the asset again and restores the original contents.
        extractor.extractAssets(true);
        assertEquals("threshold 0.5\n", read(config));
    }
}
