/*
 * Stands in for com.sun.media.jai.codec.ImageCodec of Java Advanced Imaging (JAI), which no package registry
 * serves. The codecs are the image readers that javax.imageio knows (the JDK's, and those of any ImageIO
 * plug-in on the class path); a codec is named by the format name of its reader.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public abstract class ImageCodec {

    private ImageCodec() {
    }

    /**
     * The names of the codecs that can decode the stream, read from its current position; the stream is
     * left where it was. An empty array when none can.
     */
    public static String[] getDecoderNames(SeekableStream stream) throws IOException {
        long start = stream.getFilePointer();
        Set<String> names = new LinkedHashSet<String>();
        ImageInputStream input = ImageIO.createImageInputStream(stream);
        try {
            if (input != null) {
                Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
                while (readers.hasNext()) {
                    ImageReader reader = readers.next();
                    names.add(reader.getFormatName().toLowerCase());
                    reader.dispose();
                }
            }
        } finally {
            if (input != null) input.close();
            stream.seek(start);
        }
        return names.toArray(new String[0]);
    }

    /**
     * A decoder of the named codec for the stream, read from its current position; null when there is no
     * codec of that name. The decoding parameter is not used.
     */
    public static ImageDecoder createImageDecoder(String name, SeekableStream stream, Object param) {
        if (!ImageIO.getImageReadersByFormatName(name).hasNext()) return null;
        return new ImageDecoder() {
            public RenderedImage decodeAsRenderedImage() throws IOException {
                Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(name);
                if (!readers.hasNext()) throw new IOException("No reader for " + name);
                ImageReader reader = readers.next();
                ImageInputStream input = ImageIO.createImageInputStream(stream);
                try {
                    reader.setInput(input, true, true);
                    return reader.read(0);
                } finally {
                    reader.dispose();
                    input.close();
                }
            }
        };
    }
}
