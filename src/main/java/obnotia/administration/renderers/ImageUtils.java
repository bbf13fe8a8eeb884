/*
 * Converts any AWT Image to a BufferedImage, returning one unchanged and otherwise copying the
 * image into a new ARGB image of the same size.
 */
package obnotia.administration.renderers;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class ImageUtils {

    /**
     * Returns the image as a BufferedImage; other images are loaded completely
     * and drawn into a new one (with alpha).
     */
    public static BufferedImage toBufferedImage(Image image) {
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }

        // waits until the image is loaded
        image = new ImageIcon(image).getImage();

        // An unknown size (-1) or zero becomes 1, because BufferedImage needs positive dimensions;
        // for example, -1 by 20 gives a 1 by 20 image.
        int width = Math.max(image.getWidth(null), 1);
        int height = Math.max(image.getHeight(null), 1);

        BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bufferedImage.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();

        return bufferedImage;
    }
}
