/*
 * Writes the container that Decrypter reads: a six-byte file header once per stream, then for each
 * writeBytes or writeStream call an element header followed by the data encrypted block by block
 * through JniUtils. The element header records the block size and a length rounded up to the
 * cipher's alignment together with the padding count, so the reader can strip it. totalLength and
 * written track progress through the current element so encrypted blocks cannot overrun its
 * declared length.
 */
package com.gardenix.lib.encrypt;

import com.gardenix.lib.utils.JniUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class Encrypter {

    public static final int DEFAULT_BLOCKSIZE = 100 * 1024;
    /**
     * Written as the byte after the magic; Decrypter consumes that byte without checking it.
     */
    public static final int VERSION = 1;
    private byte[] key = null;
    private OutputStream output = null;
    private int blockSize = DEFAULT_BLOCKSIZE;
    // hwq
    private short format = 2;

    /**
     * Aligned length declared for the current element and bytes written so far; writeChunk keeps
     * written at or below totalLength.
     */
    private int totalLength = 0;
    private int written = 0;
    private boolean headerWritten = false;

    /**
     * Rounds up to a multiple of 8: 1000 stays 1000, 1001 becomes 1008. The value is read whenever
     * an element header is written and when data is split into chunks.
     */
    public void setBlockSize(int blockSize) {
        this.blockSize = (((blockSize - 1) / 8) + 1) * 8;
    }

    public Encrypter(OutputStream out, byte[] key) {
        this.key = key;
        this.output = out;
    }

    /**
     * Writes the magic F, E, T, 0, the version byte and one zero byte, the six bytes
     * Decrypter.readHeader checks and skips.
     */
    private boolean writeHeader() {
        boolean isSuccess = true;

        byte[] a = new byte[2];
        byte[] f = new byte[4];
        try {
            // writer three charts
            f[0] = 'F';
            f[1] = 'E';
            f[2] = 'T';
            f[3] = '0'; // zero
            output.write(f);

            // version and reserve
            a[0] = VERSION;
            a[1] = 0;
            output.write(a);
        } catch (IOException e) {
            isSuccess = false;
            e.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * Writes the file header on first use, then the element header: format and flag as
     * little-endian shorts, a zero byte in the slot the reader skips, the 4-byte block size, and
     * for formats 1 and 2 the padding byte and aligned length.
     */
    private boolean writeBlockHeader(int length, short flag, short format) {
        if (!headerWritten) {
            if (writeHeader()) {
                headerWritten = true;
            } else {
                return false;
            }
        }

        this.format = format;
        this.totalLength = length;
        this.written = 0;

        boolean isSuccess = false;
        byte[] a = new byte[2]; // short
        byte[] b = new byte[4]; // int
        byte al = (byte) (0xff & format);
        byte ah = (byte) (0xff & (format >> 8));
        try {
            a[0] = al;
            a[1] = ah;
            output.write(a);

            al = (byte) (0xff & flag);
            ah = (byte) (0xff & (flag >> 8));
            a[0] = al;
            a[1] = ah;
            output.write(a);

            int padding = 0;
            output.write(padding);

            b[0] = (byte) (0xff & blockSize);
            b[1] = (byte) (0xff & (blockSize >> 8));
            b[2] = (byte) (0xff & (blockSize >> 16));
            b[3] = (byte) (0xff & (blockSize >> 24));
            output.write(b);

            // Example for format 1 with 1001 bytes: length becomes 1008, padding 7, and
            // totalLength 1008, so encrypted chunks may fill up to that; format 2 rounds 1001 to
            // 1004 with padding 3.
            if (format == 2) {
                // 四字节对齐
                length = (((length - 1) / 4) + 1) * 4;
                padding = length - this.totalLength;
                totalLength = length;
                output.write(padding);
                b[0] = (byte) (0xff & length);
                b[1] = (byte) (0xff & (length >> 8));
                b[2] = (byte) (0xff & (length >> 16));
                b[3] = (byte) (0xff & (length >> 24));
                output.write(b);
            } else if (format == 1) {
                // 八字节对齐
                length = (((length - 1) / 8) + 1) * 8;
                padding = length - this.totalLength;
                totalLength = length;
                output.write(padding);
                b[0] = (byte) (0xff & length);
                b[1] = (byte) (0xff & (length >> 8));
                b[2] = (byte) (0xff & (length >> 16));
                b[3] = (byte) (0xff & (length >> 24));
                output.write(b);
            }

            isSuccess = true;
        } catch (IOException e) {
            isSuccess = false;
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Encrypts one block with the cipher for the current format and writes it only if written plus
     * its size stays within totalLength; a null cipher result, an overrun or a write exception
     * returns false.
     */
    private boolean writeChunk(byte[] buffer) {
        boolean isSuccess = true;
        if (format == 2) {
            // hwq
            buffer = JniUtils.hwqEncrypt(buffer, this.key);
        } else if (format == 1) {
            // tea
            buffer = JniUtils.teaEncrypt(buffer, this.key);
        }

        try {
            if (buffer != null && (written + buffer.length <= totalLength)) {
                output.write(buffer);
                written += buffer.length;
            } else {
                isSuccess = false;
            }
        } catch (Exception e) {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Writes one element from an in-memory array in blockSize pieces; 2500 bytes with blockSize
     * 1024 give chunks of 1024, 1024 and 452. Returns false at the first failed chunk.
     */
    public boolean writeBytes(byte[] bytes, short flag, short format) {
        boolean isSuccess = false;
        if (!writeBlockHeader(bytes.length, flag, format)) {
            return isSuccess;
        }
        int begin = 0;
        while (begin < bytes.length) {
            int length = bytes.length - begin > blockSize ? blockSize : (bytes.length - begin);
            byte[] arr = Arrays.copyOfRange(bytes, begin, begin + length);
            if (writeChunk(arr)) {
                begin += length;
            } else {
                return false;
            }
        }

        isSuccess = true;
        return isSuccess;
    }

    /**
     * Reads the whole input into memory first so its length is known for the element header, then
     * reads it back in blockSize pieces. An empty input writes nothing and returns false.
     */
    public boolean writeStream(InputStream input, short flag, short format) {
        boolean isSuccess = false;

        try {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            byte[] buf = new byte[blockSize];
            int n;
            while ((n = input.read(buf)) != -1) {
                all.write(buf, 0, n);
            }
            input = new ByteArrayInputStream(all.toByteArray());
            int length = input.available();
            byte[] arr = null;
            if (length > 0 && writeBlockHeader(length, flag, format)) {
                int begin = 0;
                while (begin < length) {
                    int len = (length - begin) > blockSize ? blockSize : (length - begin);
                    if (arr == null || arr.length != len) {
                        arr = new byte[len];
                    }
                    int nread = 0;
                    while (nread < arr.length) {
                        int readBytes = input.read(arr, nread, arr.length - nread);
                        if (readBytes == -1) {
                            break;
                        }

                        nread += readBytes;
                    }

                    // A short read or failed chunk ends the loop, and success is reported only if
                    // begin reached the full length.
                    if (nread == len) {
                        if (writeChunk(arr)) {
                            begin += len;
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }

                if (begin >= length) {
                    isSuccess = true;
                }
            }
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }
        return isSuccess;
    }
}
