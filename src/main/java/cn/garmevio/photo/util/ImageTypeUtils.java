/*
 * Identifies JPEG, GIF and PNG files from their first bytes. It returns the type code and MIME
 * type, or null.
 */
package cn.garmevio.photo.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 按文件头识别图片类型：31 jpeg，32 gif，33 png
 */
public class ImageTypeUtils {

    public static class ImageTypeInfo {
        public int type;
        public String mimeType;

        public ImageTypeInfo(int type, String mimeType) {
            this.type = type;
            this.mimeType = mimeType;
        }
    }

    /** 无法读取或不认识的类型返回 null */
    public static ImageTypeInfo getImageType(String path) {
        byte[] head = new byte[8];
        int n;
        try (InputStream in = new FileInputStream(path)) {
            // A single read of at most 8 bytes. An empty file returns -1, which fails every check
            // below.
            n = in.read(head);
        } catch (IOException e) {
            return null;
        }
        // The JPEG start-of-image marker followed by 0xFF.
        if (n >= 3 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8 && (head[2] & 0xff) == 0xff) {
            return new ImageTypeInfo(31, "image/jpeg");
        }
        // Accepts both the "GIF87a" and "GIF89a" headers.
        if (n >= 6 && new String(head, 0, 6).matches("GIF8[79]a")) {
            return new ImageTypeInfo(32, "image/gif");
        }
        // Needs all 8 header bytes to have been read but compares only the first four.
        if (n >= 8 && (head[0] & 0xff) == 0x89 && new String(head, 1, 3).equals("PNG")) {
            return new ImageTypeInfo(33, "image/png");
        }
        return null;
    }
}
