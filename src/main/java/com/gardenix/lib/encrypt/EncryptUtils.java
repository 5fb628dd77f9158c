/*
 * Wraps Encrypter and Decrypter in file-level helpers. encrypt writes a one-element container into
 * a fixed temp directory under the sdcard path, the decrypter overloads restore the first element
 * of a container to a file, and decrypterImage decodes such a file to a Bitmap through a temporary
 * copy. isFETFile checks only the four-byte magic, and getKey produces random 8-byte keys.
 */
package com.gardenix.lib.encrypt;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.gardenix.lib.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

public class EncryptUtils {
    /**
     * Thirty-six characters, digits then lowercase letters, from which getKey draws every key
     * byte.
     */
    private static byte[] alphabet = new byte[]{
            (byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4', (byte) '5'
            , (byte) '6', (byte) '7', (byte) '8', (byte) '9', (byte) 'a', (byte) 'b'
            , (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f', (byte) 'g', (byte) 'h'
            , (byte) 'i', (byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n'
            , (byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r', (byte) 's', (byte) 't'
            , (byte) 'u', (byte) 'v', (byte) 'w', (byte) 'x', (byte) 'y', (byte) 'z'};

    private static final SecureRandom random = new SecureRandom();

    /**
     * 将加密后的文件还原
     */
    public static String decrypter(String filepath, String outputFile, byte[] key) throws IOException {
        // Only the first element is decrypted, one block per read call until read returns null.
        // Returns outputFile on success, or null after closing the input when the file header or
        // first element header does not parse. The nested finally blocks close the input even if
        // closing the output throws.
        FileInputStream in = new FileInputStream(filepath);
        Decrypter decrypter = new Decrypter(in, key);
        Decrypter.InputElement elem = decrypter.nextElement();
        String path = null;
        if (elem != null) {
            FileOutputStream ops = new FileOutputStream(outputFile);
            byte[] arr;
            try {
                do {
                    arr = elem.read();
                    if (arr != null) {
                        ops.write(arr);
                    }
                } while (arr != null);
            } finally {
                try {
                    ops.close();
                } finally {
                    in.close();
                }
            }
            path = outputFile;
        } else {
            if (in != null) {
                in.close();
            }
            path = null;
        }
        return path;
    }

    /**
     * 将加密后的文件还原（输出文件在缓存目录）
     *
     * @param filepath 原始文件地址s
     * @return 解密后的文件地址
     */
    public static String decrypter(String filepath, byte[] key, Context context) throws IOException {
        // Uses the app files directory when a context is given, else a temp directory under the
        // sdcard path, creating it if absent. The output name is "temp" plus the current time in
        // milliseconds plus the source suffix, so /x/photo.png becomes temp<millis>.png, and a
        // path with no dot gets .jpg. An empty path or null key returns null.
        String scr = null;
        if (!TextUtils.isEmpty(filepath) && key != null) {
            String path = "";
            if (context != null) {
                path = context.getFilesDir().getAbsolutePath() + "";
            } else {
                path = Utils.getSdcardPath() + "/DoWhatLib/appdata/temp";
            }
            File file_temp = new File(path);
            if (!file_temp.exists()) {
                file_temp.mkdirs();
            }
            int dotIndex = filepath.lastIndexOf(".");
            String fileSuffix = dotIndex >= 0 ? filepath.substring(dotIndex, filepath.length()) : "";
            if (fileSuffix == null || fileSuffix.length() == 0) {
                fileSuffix = ".jpg";
            }
            scr = decrypter(filepath, path + "/temp" + System.currentTimeMillis() + fileSuffix, key);
        }
        return scr;
    }

    /**
     * 用于加密加密图片的解码
     */
    public static Bitmap decrypterImage(final String filepath, byte[] key) {
        // Decrypts into a fresh temp file, decodes it with a size from Utils.getRealPixel2(640),
        // then deletes it through Utils.delFiles; any exception yields null. The finally block
        // deletes the temp file again so the failure path also removes it.
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(filepath) && key != null) {
            File temp = null;
            try {
                temp = File.createTempFile("temp", null);
                String path = EncryptUtils.decrypter(filepath, temp.getAbsolutePath(), key);
                bitmap = Utils.decodeFile(path, Utils.getRealPixel2(640));
                Utils.delFiles(new String[]{path});
            } catch (Exception e) {
                bitmap = null;
            } finally {
                if (temp != null) {
                    temp.delete();
                }
            }
        }
        return bitmap;
    }

    public static byte[] getKey() {
        // Each of the 8 bytes is an independent draw from alphabet via SecureRandom, giving 36^8
        // possible keys.
        byte[] a = new byte[8];
        for (int i = 0; i < 8; i++) {
            byte b = alphabet[random.nextInt(alphabet.length)];
            a[i] = b;
        }
        return a;
    }

    /**
     * 判断是否加密文件
     */
    public static boolean isFETFile(String filepath) {
        try {
            // Compares the first four bytes with the magic written by Encrypter.writeHeader; a
            // missing, short or unreadable file returns false.
            FileInputStream in = new FileInputStream(filepath);
            boolean isFte = false;
            byte[] f = new byte[4];
            in.read(f);
            if (f[0] == 'F' && f[1] == 'E' && f[2] == 'T'
                    && f[3] == '0') {
                isFte = true;
            }
            else{
                isFte = false;
            }

            in.close();
            return isFte;
        } catch (Exception ex) {
        }

        return false;
    }

    public static String encrypt(String filepath, byte[] key, short type, short format) throws FileNotFoundException {
        String path = null;
        if (!TextUtils.isEmpty(filepath)) {
            // fileName is the text after the last slash; a path without a slash, or ending in one,
            // is taken whole, and an empty name is replaced below by the current time in
            // milliseconds.
            String fileName = filepath.substring(filepath.contains("/") && !filepath.endsWith("/") ? filepath.lastIndexOf("/") + 1 : 0, filepath.length());
            String target = Utils.getSdcardPath() + "/DoWhatLib/appdata/temp" + File.separator + (TextUtils.isEmpty(fileName) ? "" + System.currentTimeMillis() : fileName);
            File f = new File(Utils.getSdcardPath() + "/DoWhatLib/appdata/temp" + File.separator);
            if (!f.exists()) {
                f.mkdirs();
            }
            File file = new File(target);
            FileOutputStream ops = null;
            InputStream in = null;
            ops = new FileOutputStream(file.getAbsolutePath());
            // 1024 is already a multiple of 8, so setBlockSize keeps it; the type argument is
            // stored as the element's flag.
            Encrypter e = new Encrypter(ops, key);
            e.setBlockSize(1024);
            File oldfile = new File(filepath);
            // When the source file is absent nothing is encrypted and null is returned, while the
            // output stream opened above is still closed below.
            if (oldfile.exists()) {
                in = new FileInputStream(filepath);
                boolean isSuccess = e.writeStream(in, type, format);
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                path = isSuccess ? target : null;
            }
            try {
                ops.close();
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }
        return path;
    }
}
