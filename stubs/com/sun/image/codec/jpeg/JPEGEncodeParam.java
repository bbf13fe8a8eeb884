/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGEncodeParam of old JDKs (gone since JDK 7).
 * Only what JpegImageObject calls: setQuality(float, boolean). Holds the quality the encoder writes with.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {

    /** Compression quality, 0 (smallest) to 1 (best). */
    float quality = 0.75f;

    JPEGEncodeParam() {
    }

    /** Sets the compression quality (clamped to 0..1); the flag has no effect with the javax.imageio writer. */
    public void setQuality(float quality, boolean flag) {
        this.quality = Math.max(0f, Math.min(1f, quality));
    }
}
