/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGImageEncoder of old JDKs (gone since JDK 7).
 * Only what JpegImageObject calls: getDefaultJPEGEncodeParam(BufferedImage) and encode(BufferedImage).
 * Writes the image as JPEG with the javax.imageio JPEG writer, at the quality of the encoder's parameters.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGImageEncoder {

    private final OutputStream dest;

    /** Parameters used by encode(); the ones last handed out by getDefaultJPEGEncodeParam. */
    private JPEGEncodeParam param = new JPEGEncodeParam();

    JPEGImageEncoder(OutputStream dest) {
        this.dest = dest;
    }

    /** Returns default parameters for the image; changes made to them apply to the next encode(). */
    public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
        param = new JPEGEncodeParam();
        return param;
    }

    /** Writes the image to the stream as JPEG. */
    public void encode(BufferedImage image) throws IOException {
        Iterator writers = ImageIO.getImageWritersByMIMEType("image/jpeg");
        if (!writers.hasNext()) {
            throw new IOException("no JPEG writer");
        }
        ImageWriter writer = (ImageWriter) writers.next();
        ImageOutputStream out = ImageIO.createImageOutputStream(dest);
        try {
            writer.setOutput(out);
            ImageWriteParam iwp = writer.getDefaultWriteParam();
            iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            iwp.setCompressionQuality(param.quality);
            writer.write(null, new IIOImage(image, null, null), iwp);
            out.flush();
        } finally {
            writer.dispose();
            out.close();
        }
    }
}
