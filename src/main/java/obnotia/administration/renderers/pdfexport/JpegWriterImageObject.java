/*
 * Produces a PDF image object from a form view's snapshot rather than from a loaded image. The
 * constructor runs the parent's numbering and then its own, so the stored imageId is the second
 * number taken. toPdfString waits for the snapshot through the MediaTracker, paints it on white
 * and encodes it with an ImageIO JPEG writer at explicit quality 1.0. The header reports the
 * unscaled pixel size once a buffer is built and the exact byte count of jpegBytes. With a nonzero
 * controlFlag, the encoded bytes are discarded after encoding.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Locale;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.text.View;

import obnotia.administration.renderers.HtmlFormView;

/**
 * Image object encoded through an ImageIO writer at full quality.
 */
class JpegWriterImageObject extends JpegImageObject
{

    /**
     * Kept separately from the parent's private field of the same name, since that one is not
     * visible here.
     */
    private final PdfExportWriter exporter;

    JpegWriterImageObject(PdfExportWriter exporter, View view, Rectangle rect)
    {
        super(exporter, view, rect);
        this.exporter = exporter;
        // The second increment for this object; imageId ends up one above the value the parent
        // constructor stored.
        exporter.getOwner(exporter).objectCount++;
        exporter.imageNumber = exporter.getOwner(exporter).objectCount;
        imageId = exporter.imageNumber;
    }


    String toPdfString()
    {
        try {
            String l = Integer.toString(objectNumber);
            l = l + decode("");

            int xPos = (int) (bounds.x * exporter.getOwner(exporter).scale + pageFormat.getImageableX());
            int yPos = (int) (pageFormat.getImageableHeight() + (-(int) pageFormat.getImageableY() + exporter.getOwner(exporter).pageHeight - (pageFormat.getImageableHeight() + bounds.y * exporter.getOwner(exporter).scale)));


            // The view must be an HtmlFormView, or the cast throws and the outer catch returns an
            // empty string.
            Image image = ((HtmlFormView) view).createSnapshot();
            int height = 0;
            int width = 0;
            if (ExportConfig.controlFlag == 0 && image == null) {
                jpegBytes = new byte[0];
            } else {
                // The width is scaled only when controlFlag is 0, while the height is always
                // scaled. With a scale of 0.5 and a 200 by 100 snapshot, this gives 100 by 50.
                if (ExportConfig.controlFlag == 0) {
                    width = (int) (image.getWidth(exporter.getOwner(exporter).editor) * exporter.getOwner(exporter).scale);
                }
                int imageWidth = image.getWidth(exporter.getOwner(exporter).editor);
                height = (int) (image.getHeight(exporter.getOwner(exporter).editor) * exporter.getOwner(exporter).scale);
                int imageHeight = image.getHeight(exporter.getOwner(exporter).editor);

                try {
                    Image image1 = image;
                    ExportConfig.imageCounter++;
                    exporter.getOwner(exporter).mediaTracker.addImage(image1, ExportConfig.imageCounter);
                    exporter.getOwner(exporter).mediaTracker.waitForID(ExportConfig.imageCounter);
                    BufferedImage buffImg = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
                    // Once the buffer exists, the header uses the unscaled pixel size, so the
                    // example above reports 200 by 100. The scaled values remain only if the code
                    // throws before this point.
                    width = imageWidth;
                    height = imageHeight;
                    Graphics gr = buffImg.createGraphics();

                    gr.setColor(Color.white);
                    gr.fillRect(0, 0, width, height);

                    gr.drawImage(image1, 0, 0, exporter.getOwner(exporter).editor);
                    // Releases the Graphics before encoding, which the parent class does not do.
                    gr.dispose();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();

                    // next() throws when no writer exists for the format; the catch below turns
                    // that into empty data.
                    ImageWriter writer =
                        (ImageIO.getImageWritersByFormatName(decode(""))).next();

                    ImageOutputStream ios = ImageIO.createImageOutputStream(bos);
                    writer.setOutput(ios);

                    // Explicit mode is set before the quality, since the quality setting applies
                    // only in explicit compression mode.
                    JPEGImageWriteParam iwp = new JPEGImageWriteParam(Locale.getDefault());
                    iwp.setCompressionMode(JPEGImageWriteParam.MODE_EXPLICIT);
                    iwp.setCompressionQuality(1.0f);

                    writer.write(null, new IIOImage(buffImg, null, null), iwp);
                    // Closing the ImageOutputStream pushes its buffered output into bos, so it has
                    // to happen before toByteArray.
                    ios.close();


                    jpegBytes = bos.toByteArray();
                    bos.flush();
                    bos.close();

                } catch (Throwable t) {
                    t.printStackTrace();
                    jpegBytes = new byte[0];
                }
                // Discards the bytes even when encoding succeeded.
                if (ExportConfig.controlFlag != 0) {
                    jpegBytes = new byte[0];
                }
            }

            l = l + decode("");
            l = l + imageId + "\n";
            l = l + decode("");
            l = l + width + "\n";
            l = l + decode("");
            l = l + height + "\n";
            l = l + decode("");
            l = l + decode("");
            l = l + decode("");
            l = l + decode("");
            // Unlike the parent class, this writes the exact byte count with no extra one.
            l = l + jpegBytes.length;
            l = l + decode("");
            l = l + decode("");
            return l;

        } catch (Throwable t) {
            t.printStackTrace();
        }


        return "";
    }

    // Reverses the XOR masking applied to this class's string constants.
    private static String decode(String s)
    {
        // Position-keyed XOR with keys 30, 27, 103, 40, 8 for positions modulo 5 of 0 to 4.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
