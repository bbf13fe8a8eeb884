/*
 * Stands in for com.sun.media.jai.codec.ByteArraySeekableStream of Java Advanced Imaging (JAI), which no
 * package registry serves: a SeekableStream over the bytes of an array.
 */
package com.sun.media.jai.codec;

public class ByteArraySeekableStream extends SeekableStream {

    private final byte[] data;
    private int position;

    public ByteArraySeekableStream(byte[] data) {
        this.data = data;
    }

    public int read() {
        if (position >= data.length) return -1;
        return data[position++] & 0xff;
    }

    public int read(byte[] buffer, int offset, int length) {
        if (length == 0) return 0;
        if (position >= data.length) return -1;
        int count = Math.min(length, data.length - position);
        System.arraycopy(data, position, buffer, offset, count);
        position += count;
        return count;
    }

    public int available() {
        return data.length - position;
    }

    public long getFilePointer() {
        return position;
    }

    public void seek(long position) {
        this.position = (int) Math.max(0, Math.min(position, data.length));
    }
}
