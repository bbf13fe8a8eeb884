/*
 * Picks gzip or zlib by peeking at the first two bytes, then copies the inflated output into
 * memory in 4096-byte chunks.
 */
package obnotia.administration.renderers.compression.stream;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Inflates compressed picture data: a gzip stream, or a zlib (deflate) stream.
 */
public class Decompressor {

    public Decompressor() {
    }

    /** Reads the whole compressed stream and returns the data it holds. */
    public byte[] decompress(InputStream in) throws IOException {
        // Peeking needs mark and reset, so a stream without them is wrapped in a
        // BufferedInputStream.
        InputStream source = in.markSupported() ? in : new BufferedInputStream(in);
        source.mark(2);
        int first = source.read();
        int second = source.read();
        source.reset();
        // 0x1f 0x8b is the gzip header; any other start, including a stream shorter than two
        // bytes, is read as zlib.
        InputStream inflater = (first == 0x1f && second == 0x8b) ? new GZIPInputStream(source) : new InflaterInputStream(source);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = inflater.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        // Closing the inflater also closes source and the caller's stream under it.
        inflater.close();
        return out.toByteArray();
    }
}
