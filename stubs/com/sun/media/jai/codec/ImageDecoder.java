/*
 * Stands in for com.sun.media.jai.codec.ImageDecoder of Java Advanced Imaging (JAI), which no package
 * registry serves: decodes the image held by a stream.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

public interface ImageDecoder {

    /** Decodes the first image of the stream. */
    RenderedImage decodeAsRenderedImage() throws IOException;
}
