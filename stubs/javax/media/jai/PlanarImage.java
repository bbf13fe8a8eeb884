/*
 * Stands in for javax.media.jai.PlanarImage of Java Advanced Imaging (JAI), which no package registry
 * serves: a rendered image that can be had as a BufferedImage.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Hashtable;

public class PlanarImage {

    private final RenderedImage image;

    private PlanarImage(RenderedImage image) {
        this.image = image;
    }

    /** Wraps a rendered image. */
    public static PlanarImage wrapRenderedImage(RenderedImage image) {
        if (image == null) throw new IllegalArgumentException("image is null");
        return new PlanarImage(image);
    }

    /** The pixels of the image as a BufferedImage with the image's colour model. */
    public BufferedImage getAsBufferedImage() {
        // Returns the wrapped BufferedImage itself, so drawing on it changes the source; JAI's
        // PlanarImage copies into a new one.
        if (image instanceof BufferedImage) return (BufferedImage) image;
        ColorModel colorModel = image.getColorModel();
        WritableRaster raster = image.copyData(null);
        if (raster.getMinX() != 0 || raster.getMinY() != 0) raster = raster.createWritableTranslatedChild(0, 0);
        return new BufferedImage(colorModel, raster, colorModel.isAlphaPremultiplied(), new Hashtable<Object, Object>());
    }
}
