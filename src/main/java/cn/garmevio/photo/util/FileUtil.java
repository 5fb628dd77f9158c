/*
 * Copies one file to another path byte for byte and reports success as a boolean instead of
 * throwing.
 */
package cn.garmevio.photo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtil {

    /**
     * Returns false when the source does not exist or when opening, reading or writing throws; the
     * destination is created or overwritten, and a failed copy can leave it partly written.
     */
    public static boolean copyFile(String srcPath, String destPath) {
        boolean flag = true;

        try {
            File file = new File(srcPath);
            if (file.exists()) {
                try (InputStream input = new FileInputStream(srcPath);
                     FileOutputStream fpsOutput = new FileOutputStream(destPath)) {
                int read;
                byte[] buffer = new byte[1024];
                int byteSum = 0;
                while ((read = input.read(buffer)) != -1) {
                    byteSum += read;
                    fpsOutput.write(buffer, 0, read);
                }
                fpsOutput.flush();
                fpsOutput.close();
                input.close();
                }
            } else {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

}
