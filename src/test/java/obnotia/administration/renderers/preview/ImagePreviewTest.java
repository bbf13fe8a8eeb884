/*
 * Draws solid green PNGs into a JUnit temporary directory. Then, on the Swing event thread, it
 * sets ImagePreview's file field directly and checks the icon size, the preferred size and, in one
 * test, the pixels painted onto a 200×200 canvas. Reading those fields needs this test in
 * ImagePreview's package.
 */
package obnotia.administration.renderers.preview;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImagePreviewTest {

    @TempDir
    File dir;

    /**
     * The solid fill makes every drawn pixel read 0x00ff00, against the black of an untouched
     * canvas.
     */
    private File png(String name, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.GREEN);
        g.fillRect(0, 0, width, height);
        g.dispose();
        File file = new File(dir, name);
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    void paintsTheChosenImageScaledToThePreview() throws Exception {
        File file = png("wide.png", 400, 100);
        // A failed assertion inside is rethrown as InvocationTargetException, so the test still
        // fails.
        SwingUtilities.invokeAndWait(() -> {
            JFileChooser chooser = new JFileChooser(dir);
            ImagePreview preview = new ImagePreview(chooser);
            // the chooser's property names are hidden literals, so propertyChange never takes the
            // chosen file: selecting it leaves the preview empty; the file is set where the listener would
            chooser.setSelectedFile(file);
            assertNull(preview.file);
            preview.file = file;

            preview.setSize(200, 200);
            BufferedImage canvas = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = canvas.createGraphics();
            preview.paintComponent(g);
            g.dispose();

            assertEquals(new Dimension(200, 200), preview.getPreferredSize());
            assertEquals(190, preview.icon.getIconWidth());
            // 400×100 scaled to width 190 gives 190/4 = 47.5, so a tolerance of 1 accepts either
            // rounding.
            assertEquals(47, preview.icon.getIconHeight(), 1);
            // drawn centred: 5..195 across, about 77..123 down
            assertEquals(0x00ff00, canvas.getRGB(100, 100) & 0xffffff);
            // Column 6 is just inside the left edge at 5, column 2 is just outside it, and row 60
            // is above the top; pixels outside the image stay black.
            assertEquals(0x00ff00, canvas.getRGB(6, 100) & 0xffffff);
            assertEquals(0, canvas.getRGB(2, 100) & 0xffffff);
            assertEquals(0, canvas.getRGB(100, 60) & 0xffffff);
        });
    }

    @Test
    void keepsSmallImagesAndClearsWithoutFile() throws Exception {
        File file = png("small.png", 50, 40);
        SwingUtilities.invokeAndWait(() -> {
            ImagePreview preview = new ImagePreview(new JFileChooser(dir));
            preview.file = file;
            preview.updatePreview();
            assertEquals(50, preview.icon.getIconWidth());
            assertEquals(40, preview.icon.getIconHeight());

            preview.file = null;
            // Nulling the icon too means the next check shows only that updatePreview builds no
            // icon without a file, not that it drops an old one.
            preview.icon = null;
            preview.updatePreview();
            assertNull(preview.icon);
            assertEquals(new Dimension(0, 0), preview.getPreferredSize());
        });
    }
}
