/*
 * Static file helpers: preparing an apk file in external storage, deriving extensions and base
 * names from path strings, guessing an image format from its first bytes, copying streams and
 * files, measuring sizes, and bulk deletion. prepareApkFile stores its results in two public
 * static fields that other code reads afterwards. Several methods report failure by returning
 * false or null and printing the stack trace, while getFileSize throws FileNotFoundException for a
 * missing file.
 */
package cn.garmevio.photo.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FileUtils {


    /**
     * Set only by prepareApkFile and only when external storage is mounted; otherwise they keep
     * their previous value, null at first.
     */
    public static File apkDir = null;
    public static File apkFile = null;

    public static void prepareApkFile(String name) {

        // 存储卡可用
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            apkDir = new File(Environment.getExternalStorageDirectory() + "//PocoPhoto/apk");
            // The name gets ".apk" appended; an already existing file is left untouched rather
            // than emptied.
            apkFile = new File(apkDir + "/" + name + ".apk");

            if (!apkDir.exists()) {
                apkDir.mkdirs();
            }
            if (!apkFile.exists()) {
                try {
                    apkFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 文件扩展名（小写，不含点），没有扩展名时返回""
     */
    public static String getExtension(String file) {
        // A dot before the last slash is not an extension: "/a.b/c" gives "", "x/Photo.JPG" gives
        // "jpg", null gives "".
        int dot = file == null ? -1 : file.lastIndexOf('.');
        return dot < 0 || dot < file.lastIndexOf('/') ? "" : file.substring(dot + 1).toLowerCase();
    }

    /**
     * 文件是否存在
     *
     * @param file 文件的路径
     */
    public static boolean fileExists(String file) {
        // Null or empty paths count as missing without touching the file system.
        if (TextUtils.isEmpty(file)) {
            return false;
        }
        File f = new File(file);
        return f.exists();
    }


    /**
     * 取得文件大小
     */
    public static long getFileSize(String f) throws IOException {
        return getFileSize(new File(f));
    }

    /**
     * 取得文件大小
     */
    public static long getFileSize(File f) throws IOException {
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = new FileInputStream(f);
            try {
                // The size is the stream's available() count, an int, read before any bytes are
                // consumed.
                size = fis.available();
            } finally {
                fis.close();
            }
        } else {
            System.out.println("文件不存在");
            throw new FileNotFoundException("计算文件大小，文件不存在");
        }
        return size;
    }

    /**
     * 根据文件头判断图片格式
     */
    public static String getImageExtension(String imagefile) {
        FileInputStream is = null;
        String extension = null;
        try {
            is = new FileInputStream(imagefile);
            // Reads at most four header bytes; a shorter file leaves the rest as zero, which shows
            // up as "00" in the hex.
            byte[] b = new byte[4];
            is.read(b, 0, b.length);
            extension = bytesToHex(b);
        } catch (Exception e) {

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        // Null only when opening or reading failed, since the four-byte buffer is never empty.
        if (extension == null) {
            return null;
        }
        // Compares the uppercase hex prefix against known headers; a header matching none of them
        // is returned as its eight-character hex string, not null.
        if (extension.startsWith("FFD8FF")) {
            extension = "jpg";
        } else if (extension.startsWith("89504E47")) {
            extension = "png";
        } else if (extension.startsWith("47494638")) {
            extension = "gif";
        } else if (extension.startsWith("424D")) {
            extension = "bmp";
        } else if (extension.startsWith("49492A00")) {
            extension = "tif";
        }
        return extension;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF avoids sign extension, so byte -1 becomes "FF" rather than
                // "FFFFFFFF"; single digits are padded, e.g. 0x0A gives "0A".
                String hv = Integer.toHexString(bytes[i] & 0xFF).toUpperCase();
                if (hv.length() < 2) {
                    sb.append(0);
                }
                sb.append(hv);
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * 得到不带扩展名的文件名
     */
    public static String getFileNameWithoutExtension(String fileName) {
        int lastSeparatorIndex = fileName.lastIndexOf("/");
        int lastIndex = fileName.lastIndexOf(".");
        // Needs both a slash and a dot after it: "/sd/img.jpg" gives "img", while "img.jpg" or
        // "/a.b/c" give null.
        if ((lastSeparatorIndex != -1) && (lastIndex > lastSeparatorIndex)) {
            return fileName.substring(lastSeparatorIndex + 1, lastIndex);
        }
        return null;
    }

    public static File getOrCreateFile(String path, String filename) {
        // Path and name are joined with no separator, so the path must already end with one.
        File file = new File(path + filename);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            file = null;
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 拷贝文件
     */
    public static boolean copyFile(File src, File file) {
        boolean flag = false;
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(src);
            // FileOutputStream truncates an existing destination; data is copied in 1 KB chunks
            // and flushed after each one.
            out = new FileOutputStream(file);
            byte[] bytes = new byte[1024];
            int n;
            while ((n = in.read(bytes)) != -1) {
                out.write(bytes, 0, n);
                out.flush();
            }
            // True only if the whole copy loop finished without an IOException.
            flag = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * 把流写入一个文件
     */
    public static boolean writeStreamToFile(InputStream is, String path, String filename) {
        boolean flag = false;
        FileOutputStream out = null;
        File f = null;
        long totalByte = 0;
        try {
            // Creates missing parent directories, then overwrites any existing file of that name.
            f = new File(path);
            if (!f.exists()) {
                f.mkdirs();
            }
            f = new File(f, filename);
            if (!f.exists()) {
                f.createNewFile();
            }
            out = new FileOutputStream(f);
            byte[] buffer = new byte[2048];
            int n;
            while ((n = is.read(buffer)) != -1) {
                totalByte += n;
                out.write(buffer, 0, n);
            }
            out.flush();
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // This method closes the caller's input stream, so the caller must not reuse it.
                is.close();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return flag;
    }

    /**
     * 删除 path 目录下文件名称不包含在 files里的所有文件
     */
    public static void deleteFilesExcept(String path, List<String> files) {
        File ft = new File(path);
        if (ft.exists() && ft.isDirectory()) {
            // Names are matched exactly and case-sensitively; File.delete cannot remove a
            // non-empty subdirectory, so such entries stay.
            File[] fs = ft.listFiles();
            for (File ff : fs) {
                if (!containsName(ff.getName(), files)) {
                    ff.delete();
                }
            }
        }
    }

    private static boolean containsName(String name, List<String> files) {
        boolean flag = false;
        // Linear scan that stops at the first equal name.
        for (String str : files) {
            if (str.equals(name)) {
                flag = true;
                break;
            }
        }
        return flag;
    }



    /**
     * 创建目录,如果目录不存在则创建.
     */
    public static File ensureDir(String filePath) {
        // The File is returned even if mkdirs failed, so callers should not assume the directory
        // exists.
        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static void deleteFilesOnExit(String path) {
        try {
            // Only schedules the direct children for deletion when the JVM exits; nested contents
            // are not visited, and a missing path makes listFiles return null, which the catch
            // absorbs.
            File[] fileTempArray = (new File(path)).listFiles();
            for (File f : fileTempArray) {
                f.deleteOnExit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static double getTotalSize(File file) {
        // Sums file lengths in bytes recursively as a double; a missing file counts as 0 and a
        // directory adds only its children's lengths.
        double total = 0;
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] fs = file.listFiles();
                for (File f : fs) {
                    total += getTotalSize(f);
                }
            } else {
                total = file.length();
            }
        }
        return total;
    }

}
