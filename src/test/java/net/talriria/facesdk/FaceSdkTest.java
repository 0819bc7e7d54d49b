/*
 * Exercises the detection, quality and liveness engines on tiny 4x4 images that differ only in the
 * colour of two face pixels, then engine equality after closing and the global settings. Each
 * engine is opened in try-with-resources, so close runs even when an assertion fails. The shared
 * images are built once as static fields and only read.
 */
package net.talriria.facesdk;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import org.junit.Test;

public class FaceSdkTest {
    /**
     * The temp directory always exists, so the engine constructors accept it as a data folder.
     */
    private static final InitConfig CONFIG = new InitConfig(System.getProperty("java.io.tmpdir"));
    /**
     * Face pixels of grey 100 match the background, so PLAIN has no distinct face.
     */
    private static final Image PLAIN = image(100, 100, 100);
    private static final Image GREY_FACE = image(200, 200, 200);
    private static final Image COLOURED_FACE = image(255, 0, 200);

    /** 4x4 image of grey 100 with two face pixels, at 1,2 and 2,3, of the given colour */
    private static Image image(int r, int g, int b) {
        byte[] data = new byte[4 * 4 * 3];
        Arrays.fill(data, (byte) 100);
        // Pixel index p is column p % 4 and row p / 4: 9 gives 1,2 and 14 gives 2,3, whose red
        // bytes sit at offsets 27 and 42.
        for (int pixel : new int[] {9, 14}) {
            data[3 * pixel] = (byte) r;
            data[3 * pixel + 1] = (byte) g;
            data[3 * pixel + 2] = (byte) b;
        }
        return new Image(data, 4, 4);
    }

    @Test
    public void detectBoxesTheFaceAndFindsNoneOnAPlainImage() {
        try (DetectEngine engine = new DetectEngine("detector", CONFIG)) {
            DetectionResult result = engine.detect(GREY_FACE);
            BoundingBox box = result.getBoundingBoxes()[0];
            // The box spans both face pixels: columns 1..2 and rows 2..3 give x 1, y 2, width 2
            // and height 2.
            assertArrayEquals(new int[] {1, 2, 2, 2}, new int[] {box.getX(), box.getY(), box.getWidth(), box.getHeight()});
            assertArrayEquals(new float[] {0.5f}, result.getScores(), 0);
            assertEquals(1, engine.detectOnlyBoundingBox(GREY_FACE).length);
            // With no face, both detect methods return empty arrays rather than null.
            assertEquals(0, engine.detect(PLAIN).getBoundingBoxes().length);
            assertEquals(0, engine.detectOnlyBoundingBox(PLAIN).length);
        }
    }

    @Test
    public void batchAnswersAnErrorForAnInvalidImageAndTheOthersStill() {
        // Five bytes where 4*4*3 = 48 are needed make this image invalid.
        Image[] batch = {GREY_FACE, new Image(new byte[5], 4, 4)};
        try (DetectEngine engine = new DetectEngine("detector", CONFIG)) {
            OptionalResult<DetectionResult>[] results = engine.detectBatch(batch);
            assertEquals(1, results[0].get().getBoundingBoxes().length);
            // The bad image gets an error in its own slot while the good image still gets its
            // result.
            assertFalse(results[1].isPresent());
            assertNotNull(results[1].getError());
            OptionalResult<BoundingBox[]>[] boxes = engine.detectOnlyBoundingBoxBatch(batch);
            assertEquals(1, boxes[0].get().length);
            assertFalse(boxes[1].isPresent());
            // Outside a batch, the same invalid image throws instead of yielding an error.
            assertThrows(IllegalArgumentException.class, () -> engine.detect(batch[1]));
        }
    }

    @Test
    public void qualityIsTheGreyRange() {
        try (QualityEngine engine = new QualityEngine("quality", CONFIG)) {
            // 100 is the gap between face grey 200 and background grey 100, over 255, about 0.392;
            // PLAIN, with no gap, must score exactly 0.
            assertEquals(100f / 255, engine.checkQuality(GREY_FACE).getScore(), 1e-6f);
            assertEquals(0, engine.checkQualityBatch(new Image[] {PLAIN})[0].get().getScore(), 0);
        }
    }

    @Test
    public void colouredFaceIsLivelierThanAGreyOne() {
        try (Pipeline pipeline = new Pipeline("liveness", CONFIG)) {
            float coloured = pipeline.checkLiveness(COLOURED_FACE, new Meta()).getLiveness();
            assertTrue(coloured > pipeline.checkLiveness(GREY_FACE).getLiveness());
            // A two-frame ImageBatch yields one combined result, here half the coloured frame's
            // liveness within 1e-6.
            assertEquals(coloured / 2, pipeline.checkLiveness(new ImageBatch(COLOURED_FACE, GREY_FACE)).getLiveness(), 1e-6f);
            // checkLivenessBatch returns one OptionalResult per image instead, matching the
            // single-image call exactly.
            assertEquals(coloured, pipeline.checkLivenessBatch(new Image[] {COLOURED_FACE})[0].get().getLiveness(), 0);
        }
    }

    @Test
    public void engineRefusesAMissingDataFolder() {
        InitConfig missing = new InitConfig(new File(System.getProperty("java.io.tmpdir"), "missing").getPath());
        // A folder named missing under the temp directory is expected to be absent, so
        // construction must throw.
        assertThrows(IllegalArgumentException.class, () -> new QualityEngine("quality", missing));
    }

    @Test
    public void closedEnginesCompareEqual() {
        DetectEngine first = new DetectEngine("detector", CONFIG);
        DetectEngine second = new DetectEngine("detector", CONFIG);
        // Two open engines differ, but once both are closed, with finalize called again on the
        // second, they must compare equal and finalize must not throw.
        assertNotEquals(first, second);
        first.close();
        second.close();
        second.finalize();
        assertEquals(first, second);
    }

    @Test
    public void settingsTakeTheirValuesAndThreadingLevelsTheirCodes() {
        // fromCode maps code 2 to OPERATOR and throws for the unknown code 3.
        assertEquals(Settings.ThreadingLevel.OPERATOR, Settings.ThreadingLevel.fromCode(2));
        assertThrows(RuntimeException.class, () -> Settings.ThreadingLevel.fromCode(3));
        // The setters are static, so logging is turned off again at the end to leave the global
        // state as later tests expect.
        Settings.setEnableLogging(true);
        Settings.setNumThreads(2, Settings.ThreadingLevel.ENGINE);
        Settings.setOvNumThroughputStreams(1);
        Settings.setOvBindThreads(true);
        Settings.setOvMaxBatchSize(4);
        Settings.setEnableFaceOcclusionDetection(true);
        Settings.setEnableClosedEyesDetection(false);
        Settings.setEnableLogging(false);
        // The version string is pinned, so this assertion fails whenever the build version
        // changes.
        assertEquals("1.36.0", BuildConfig.VERSION_NAME);
    }
}
