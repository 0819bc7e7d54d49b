/*
 * Reads every image named after the data folder argument, packs its pixels into RGB bytes and
 * prints the face boxes found, a quality score and a liveness score. The three engines are built
 * once from the same InitConfig and closed together when the loop over all images ends.
 */
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import net.talriria.facesdk.*;

/** Prints the faces, the quality and the liveness of each image: Example DATA_FOLDER IMAGE... */
public class Example {
    public static void main(String[] args) throws Exception {
        InitConfig config = new InitConfig(args[0]);
        try (DetectEngine detector = new DetectEngine("detector", config);
             QualityEngine quality = new QualityEngine("quality", config);
             Pipeline pipeline = new Pipeline("liveness", config)) {
            for (int i = 1; i < args.length; i++) {
                BufferedImage picture = ImageIO.read(new File(args[i]));
                int width = picture.getWidth(), height = picture.getHeight();
                byte[] rgb = new byte[width * height * 3];
                for (int p = 0; p < width * height; p++) {
                    // getRGB gives a packed ARGB int, so for 0xFF336699 the shifts and byte casts
                    // keep 0x33, 0x66 and 0x99. Pixel p lies at column p % width and row p /
                    // width, and its bytes go to 3p..3p+2.
                    int pixel = picture.getRGB(p % width, p / width);
                    rgb[3 * p] = (byte) (pixel >> 16);
                    rgb[3 * p + 1] = (byte) (pixel >> 8);
                    rgb[3 * p + 2] = (byte) pixel;
                }
                Image image = new Image(rgb, width, height);
                System.out.println(args[i] + ":");
                for (BoundingBox box : detector.detectOnlyBoundingBox(image)) {
                    System.out.printf("  face at %d,%d size %dx%d%n", box.getX(), box.getY(), box.getWidth(), box.getHeight());
                }
                System.out.printf("  quality %.2f%n", quality.checkQuality(image).getScore());
                System.out.printf("  liveness %.2f%n", pipeline.checkLiveness(image).getLiveness());
            }
        }
    }
}
