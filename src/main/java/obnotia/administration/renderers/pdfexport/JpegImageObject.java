/*
 * Turns an image view into a PDF image object and its JPEG data. The constructor takes a fresh
 * number from the owner's shared object counter. toPdfString waits for the view's image through
 * the owner's MediaTracker, paints it onto a white RGB buffer, encodes that buffer as JPEG into
 * jpegBytes, and returns a header with the object number, image number, pixel size and a length
 * taken from jpegBytes. jpegBytes is null until toPdfString runs. When no usable image exists, the
 * header is still built over empty data.
 */
package obnotia.administration.renderers.pdfexport;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.swing.text.View;

import obnotia.administration.renderers.ImageView;

/**
 * Image object whose pixels are written as JPEG data.
 */
class JpegImageObject extends PdfTextElement
{

    /**
     * Filled as a side effect of toPdfString; set to an empty array whenever the image is missing
     * or encoding fails.
     */
    byte[] jpegBytes = null;
    /**
     * Copied from exporter.imageNumber at construction and written into the header.
     */
    int imageId = 0;
    private final PdfExportWriter exporter;

    JpegImageObject(PdfExportWriter exporter, View view, Rectangle rect)
    {
        super(exporter, view, rect);
        this.exporter = exporter;
        // Bumps the owner's object count and keeps the new value. A JpegWriterImageObject runs
        // this and then its own copy, so it advances the count twice and keeps the second value.
        exporter.getOwner(exporter).objectCount++;
        exporter.imageNumber = exporter.getOwner(exporter).objectCount;
        imageId = exporter.imageNumber;
    }


    String toPdfString()
    {
        try {
            // A null bounds, or any nonzero controlFlag, is replaced by an empty rectangle, so the
            // bounds.x and bounds.y reads below cannot hit null.
            if (ExportConfig.controlFlag != 0 || bounds == null) {
                bounds = new Rectangle(0, 0, 0, 0);
            }

            String l = Integer.toString(objectNumber);
            l = l + decode("");

            double xPos = bounds.x * exporter.getOwner(exporter).scale + pageFormat.getImageableX();
            double yPos = pageFormat.getImageableHeight() + (-pageFormat.getImageableY() + exporter.getOwner(exporter).pageHeight - (pageFormat.getImageableHeight() + bounds.y * exporter.getOwner(exporter).scale));

            Image image = ((ImageView) view).getImage();
            // AWT returns -1 from getWidth and getHeight while a size is not yet known, and -1 is
            // also used here for a null image, so a negative value means no usable size.
            int width = image == null ? -1 : image.getWidth(exporter.getOwner(exporter).editor);
            int height = image == null ? -1 : image.getHeight(exporter.getOwner(exporter).editor);

            // Height is checked only when controlFlag is 0. A negative height that gets through
            // makes the BufferedImage constructor throw, which the catch below turns into empty
            // data.
            if (image != null && width >= 0 && (ExportConfig.controlFlag != 0 || height >= 0)) {
                try {
                    Image image1 = image;
                    // The static imageCounter gives each load its own MediaTracker id, and
                    // waitForID blocks until that image is loaded, so the pixels drawn next are
                    // complete.
                    ExportConfig.imageCounter++;
                    exporter.getOwner(exporter).mediaTracker.addImage(image1, ExportConfig.imageCounter);
                    exporter.getOwner(exporter).mediaTracker.waitForID(ExportConfig.imageCounter);
                    BufferedImage buffImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                    Graphics gr = buffImg.createGraphics();

                    // A new TYPE_INT_RGB buffer starts black, so it is filled white first and
                    // transparent areas of the image end up white.
                    gr.setColor(Color.white);
                    gr.fillRect(0, 0, width, height);

                    gr.drawImage(image1, 0, 0, exporter.getOwner(exporter).editor);

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();

                    // If the ImageIO write throws, the com.sun.image.codec.jpeg encoder writes
                    // into the same stream instead.
                    try {
                        ImageIO.write(buffImg, decode(""), bos);
                    } catch (Throwable t) {
                        JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(bos);
                        JPEGEncodeParam jpgParam = encoder.getDefaultJPEGEncodeParam(buffImg);

                        jpgParam.setQuality(1, true);
                        encoder.encode(buffImg);
                    }
                    jpegBytes = bos.toByteArray();
                    bos.flush();
                    bos.close();

                } catch (Throwable t) {
                    t.printStackTrace();
                    jpegBytes = new byte[0];
                }
            } else {
                jpegBytes = new byte[0];
            }

            l = l + decode("");
            l = l + imageId + "\n";
            l = l + decode("");
            l = l + width + "\n";
            l = l + decode("");
            l = l + height + "\n";
            l = l + decode("");
            // The written length is one more than the encoded byte count, for example 2049 for
            // 2048 bytes.
            l = l + (jpegBytes.length + 1);
            l = l + decode("");
            l = l + decode("");
            return l;

        } catch (Throwable t) {
            // Any failure outside the encoding block prints its trace and makes the method return
            // an empty string.
            t.printStackTrace();
        }


        return "";
    }

    // Reverses the XOR masking applied to this class's string constants.
    private static String decode(String s)
    {
        // Same position-keyed XOR as the other classes, with keys 76, 118, 112, 108, 87 for
        // positions modulo 5 of 0 to 4.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
