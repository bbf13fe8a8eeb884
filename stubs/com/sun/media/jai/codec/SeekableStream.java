/*
 * Stands in for com.sun.media.jai.codec.SeekableStream of Java Advanced Imaging (JAI), which no package
 * registry serves. Only what obnotia.administration.imaging.ImageLoader needs: an input stream that can go
 * back to an earlier position, so that a codec can look at the data before it decodes it.
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.InputStream;

public abstract class SeekableStream extends InputStream {

    /** The position of the next byte read. */
    public abstract long getFilePointer() throws IOException;

    /** Moves to a position, counted from the start of the stream. */
    public abstract void seek(long position) throws IOException;
}
