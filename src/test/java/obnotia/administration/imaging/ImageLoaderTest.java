/*
 * Tests ImageLoader's two entry points. One is loadImage on a file URL, including a URL that
 * cannot be opened. The other is decodeImage on PNG, BMP, non-image and empty bytes. Every test
 * image is random noise, which keeps the encoded file large, with pixel (3, 2) set to pure red.
 * assertSameImage compares the size, that red pixel and the bottom-right pixel against the source.
 */
package obnotia.administration.imaging;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageLoaderTest {

    @TempDir
    File dir;

    /** A noisy image (so that its PNG is many read buffers long) with one known pixel. */
    private static BufferedImage image(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(7);
        // Random 24-bit colours compress poorly, so a 60 × 40 PNG stays well above 4 KB. The fixed
        // seed gives the same image on every run.
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                image.setRGB(x, y, random.nextInt(0x1000000));
        // Set after the noise so that this one pixel always holds a known value.
        image.setRGB(3, 2, 0xff0000);
        return image;
    }

    private static byte[] bytes(BufferedImage image, String format) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(ImageIO.write(image, format, out));
        return out.toByteArray();
    }

    private static void assertSameImage(BufferedImage expected, Image actual) {
        assertNotNull(actual);
        // The loader's result must be a BufferedImage for the cast and the pixel reads to work.
        BufferedImage decoded = (BufferedImage) actual;
        assertEquals(expected.getWidth(), decoded.getWidth());
        assertEquals(expected.getHeight(), decoded.getHeight());
        // The alpha byte is masked off, so only the RGB value is compared; decoders may report
        // alpha differently.
        assertEquals(0xff0000, decoded.getRGB(3, 2) & 0xffffff);
        assertEquals(expected.getRGB(expected.getWidth() - 1, expected.getHeight() - 1) & 0xffffff,
                decoded.getRGB(decoded.getWidth() - 1, decoded.getHeight() - 1) & 0xffffff);
    }

    @Test
    void loadImageReadsTheWholeFileBehindAUrl() throws Exception {
        BufferedImage source = image(60, 40);
        File file = new File(dir, "noise.png");
        ImageIO.write(source, "png", file);
        // Without this size the loader would finish in a single read, and the multi-read path
        // would go untested.
        assertTrue(file.length() > 4 * 1024, "the file must span several 1 KB reads");

        assertSameImage(source, ImageLoader.loadImage(file.toURI().toURL()));
        // a URL that cannot be opened gives no image
        assertNull(ImageLoader.loadImage(new File(dir, "missing.png").toURI().toURL()));
    }

    @Test
    void decodeImageDecodesPngAndBmpAndRejectsOtherBytes() throws Throwable {
        // the ImageIO branch asks for a reader of a hidden format name (""), finds none and
        // falls through to the codec branch, which does the decoding here
        BufferedImage source = image(9, 5);
        assertSameImage(source, ImageLoader.decodeImage(bytes(source, "png")));
        assertSameImage(source, ImageLoader.decodeImage(bytes(source, "bmp")));

        // Bytes that are not an image and an empty array both give null rather than an exception.
        assertNull(ImageLoader.decodeImage("no image at all".getBytes("US-ASCII")));
        assertNull(ImageLoader.decodeImage(new byte[0]));
    }
}
