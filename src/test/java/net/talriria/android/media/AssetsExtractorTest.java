package net.talriria.android.media;

import static org.junit.Assert.*;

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
        AssetsExtractor extractor = new AssetsExtractor(RuntimeEnvironment.getApplication());
        File filesDir = extractor.extractAssets();
        File config = new File(filesDir, "data/sub/config.txt");
        assertEquals("threshold 0.5\n", read(config));
        assertEquals(4, new File(filesDir, "data/model.bin").length());
        Files.write(config.toPath(), "changed".getBytes("UTF-8"));
        extractor.extractAssets();
        assertEquals("changed", read(config));
        extractor.extractAssets(true);
        assertEquals("threshold 0.5\n", read(config));
    }
}
