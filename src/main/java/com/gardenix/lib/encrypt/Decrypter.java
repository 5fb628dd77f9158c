/*
 * Reads a container that opens with the magic F, E, T, 0 and two more header bytes, followed by
 * element headers each trailed by encrypted data. nextElement consumes the file header once, then
 * parses one element header into an InputElement that shares the same stream. The caller drains
 * that element with read until it returns null before asking for the next one, because nextElement
 * returns null while the current element is unfinished.
 */
package com.gardenix.lib.encrypt;

import com.gardenix.lib.utils.JniUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class Decrypter {
    public static final int DEFAULT_BLOCKSIZE = 100 * 1024;

    public static class InputElement {
        private int format = 0;
        private int flag = 0;

        private int padding = 0;
        private int blockSize = DEFAULT_BLOCKSIZE;
        /**
         * Set when the element's data has been consumed or the stream ends early; read then
         * returns null and nextElement may parse another header.
         */
        private boolean readed = false;
        private InputStream input;
        private byte[] key;
        private int length;
        private int readedLength;
        private byte[] buffer;

        public int getFormat() {
            return format;
        }

        public int getFlag() {
            return flag;
        }

        /**
         * Payload size without padding, e.g. a stored length of 1000 with padding 3 gives 997.
         */
        public int getLength() {
            return length - padding;
        }

        public int getBlockSize() {
            return blockSize;
        }

        public boolean isReaded() {
            return readed;
        }

        public void setStream(InputStream in) {
            readed = false;
            input = in;
        }

        public void setReadedLength(int readedLengt) {
            readedLength = readedLengt;
        }

        /**
         * Returns the next decrypted block, or null once finished. Each call reads min(blockSize,
         * length - readedLength) bytes and passes the buffer to the decrypt call chosen by format;
         * that same buffer array is what gets returned.
         */
        public byte[] read() throws IOException {
            if (readed) {
                return null;
            }
            int nread = 0;
            int bufferRemainSize = length - readedLength;
            if (bufferRemainSize >= blockSize) {
                nread = fillBuffer(blockSize);
                readedLength += nread;
            } else if (bufferRemainSize > 0) {
                nread = fillBuffer(bufferRemainSize);
                readedLength += nread;
            }

            if (readedLength >= length) {
                readed = true;
            }

            // 解密
            switch (format) {
                case 1: {
                    // tea
                    JniUtils.teaDecrypt(buffer, key);
                }
                break;

                case 2: {
                    // hwq
                    JniUtils.hwqDecrypt(buffer, key);
                }
                break;

                default:
                    break;
            }

            // Example: length 1000, padding 3, blockSize 1024: bufferRemainSize is 1000, all of it
            // is read, n1 is 997 and the buffer is cut to 997 bytes. n1 uses the remainder before
            // this read, so the trim happens only when the final block is shorter than the buffer.
            if (readed) {
                // 取消末尾的填充
                int n1 = bufferRemainSize - padding;
                if (n1 > 0 && n1 < buffer.length) {
                    buffer = Arrays.copyOf(buffer, n1);
                }
            }
            return buffer;
        }

        /**
         * Reads exactly size bytes unless the stream ends first, reusing the buffer when its
         * length already matches. The first allocation is capped at DEFAULT_BLOCKSIZE and then
         * doubled as it fills, never past size.
         */
        private int fillBuffer(int size) throws IOException {
            if (buffer == null || buffer.length != size) {
                buffer = new byte[Math.min(size, DEFAULT_BLOCKSIZE)];
            }
            int nread = 0;
            while (nread < size) {
                if (nread == buffer.length) {
                    buffer = Arrays.copyOf(buffer, (int) Math.min((long) size, (long) buffer.length * 2));
                }
                int readBytes = input.read(buffer, nread, buffer.length - nread);
                // On early end of stream the element is marked finished and the buffer is cut to
                // the bytes read rounded up to a multiple of 8, capped at size; e.g. 13 bytes read
                // leaves a 16-byte buffer.
                if (readBytes == -1) {
                    readed = true;
                    int end = Math.min(size, ((nread + 7) / 8) * 8);
                    if (buffer.length != end) {
                        buffer = Arrays.copyOf(buffer, end);
                    }
                    break;
                }

                nread += readBytes;
            }
            return nread;
        }

        /**
         * Copies header fields and read position but not the buffer, so the copy starts with no
         * buffer while sharing the stream and key.
         */
        @Override
        public InputElement clone() {
            InputElement element = new InputElement();
            element.blockSize = this.blockSize;
            element.padding = this.padding;
            element.flag = this.flag;
            element.format = this.format;
            element.readed = this.readed;
            element.input = this.input;
            element.key = this.key;
            element.length = this.length;
            element.readedLength = this.readedLength;

            return element;
        }
    }

    private byte[] key = null;
    private InputStream input = null;
    private InputElement current;

    private boolean headerRead = false;

    public Decrypter(InputStream in, byte[] key) {
        this.key = key;
        input = in;
    }

    /**
     * Checks the four-byte magic and then consumes the two bytes after it unchecked; a mismatch or
     * any exception returns false.
     */
    private boolean readHeader() {
        boolean isSuccess = true;

        byte[] a = new byte[2];
        byte[] f = new byte[4];
        try {
            input.read(f);
            if (f[0] == 'F' && f[1] == 'E' && f[2] == 'T'
                    && f[3] == '0') {
                input.read(a);
            } else {
                isSuccess = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Decodes little-endian bytes: four or more give an int from the first four, two or three an
     * unsigned 16-bit value, otherwise the first byte. Example: {0x00, 0x90, 0x01, 0x00} yields
     * 0x019000, which is 102400.
     */
    public int byteToInt(byte[] b) {
        if (b.length >= 4) {
            return (b[0] & 0xff)
                    | (((b[1] << 8) & 0xff00) | ((b[2] << 16) & 0xff0000) | ((b[3] << 24) & 0xff000000));
        } else if (b.length >= 2) {
            return (b[0] & 0xff) | ((b[1] << 8) & 0xff00);
        } else {
            return b[0] & 0xff;
        }
    }

    /**
     * Parses, in order, format (2 bytes), flag (2 bytes), one skipped byte, block size (4 bytes),
     * padding (1 byte) and length (4 bytes), matching what Encrypter writes. Returns null on a bad
     * file header, an unfinished current element, a malformed header or a format other than 1 or
     * 2.
     */
    public InputElement nextElement() {
        if (!headerRead) {
            if (readHeader()) {
                headerRead = true;
            } else {
                return null;
            }
        }

        // returns null while the current element has not been fully read
        InputElement result = null;
        if (current == null || current.isReaded()) {
            InputElement e = new InputElement();
            e.key = key;
            byte[] s8 = new byte[2]; // short
            byte[] s32 = new byte[4]; // int

            try {
                input.read(s8);
                e.format = byteToInt(s8); // format

                input.read(s8);
                e.flag = byteToInt(s8); // flag
                // skip reserved byte
                input.read();
                // read blocksize
                input.read(s32);
                e.blockSize = byteToInt(s32);
                // read padding
                e.padding = input.read();
                // read length
                int s = input.read(s32);
                e.length = byteToInt(s32);

                e.input = input;

                // A -1 from the last read means the stream ended inside the header; a padding of
                // -1 likewise comes from input.read hitting end of stream.
                if (s == -1 || e.blockSize <= 0 || e.length <= 0 || e.padding < 0) {
                    e = null;
                }
                if (e != null && e.format != 2 &&  e.format != 1) {
                    e = null;
                }
            } catch (Exception e2) {
                e = null;
                e2.printStackTrace();
            }
            current = e;
            result = e;
        }
        return result;
    }
}
