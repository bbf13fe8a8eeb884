/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGCodec, the JPEG codec factory of old JDKs (gone since JDK 7).
 * Only what JpegImageObject calls: createJPEGEncoder(OutputStream). The encoder writes through javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {

    private JPEGCodec() {
    }

    /** Returns an encoder that writes JPEG data to the given stream. */
    public static JPEGImageEncoder createJPEGEncoder(OutputStream dest) {
        return new JPEGImageEncoder(dest);
    }
}
