/*
 * Maps a config to a file named by its version inside a cache directory. It reads and writes that
 * file, and bundled assets, as whole strings. Both read methods return an empty string instead of
 * failing.
 */
package cn.garmevio.photo.analytics.config.loader;

import android.content.Context;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {
    public static File getCacheFile(String key, String version) {
        // Creates the directory as a side effect; for key /c/config and version CAMERA_V1 the file
        // is /c/config/CAMERA_V1.
        String dir = ensureDirectory(key);
        String path = dir + version;
        return new File(path);
    }

    public static String readCacheFile(String key, String version) {
        File cf = getCacheFile(key, version);
        StringBuffer config = new StringBuffer();
        try {
            InputStream is = new FileInputStream(cf);
            if (is != null) {
                InputStreamReader inputreader = new InputStreamReader(is);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line;

                // Lines are joined without their line breaks, so a and b on two lines become ab; a
                // missing file raises IOException and yields an empty string.
                while ((line = buffreader.readLine()) != null) {
                    config.append(line);
                }
                is.close();
            }
        } catch (IOException e) {
        }

        return config.toString();
    }

    public static String readAssetFile(Context context, String fileName) {
        StringBuffer config = new StringBuffer();
        try {
            InputStream is = context.getAssets().open(fileName);
            if (is != null) {
                InputStreamReader inputreader = new InputStreamReader(is);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line;

                // Joins lines the same way as readCacheFile; a missing asset yields an empty
                // string.
                while ((line = buffreader.readLine()) != null) {
                    config.append(line);
                }
                is.close();
            }
        } catch (IOException e) {

        }

        return config.toString();
    }


    public static void writeStreamToFile(InputStream is, String cacheKey, String version) {
        String dir = ensureDirectory(cacheKey);
        String path = dir + version;
        try {
            File f = new File(path);
            if (!f.exists()) {
                f.createNewFile();
            }

            BufferedSource source = Okio.buffer(Okio.source(is));
            // The sink truncates an existing file, so each write replaces the old content
            // completely.
            BufferedSink file = Okio.buffer(Okio.sink(f));
            source.readAll(file);
            file.close();
            // Closing the source also closes the caller's input stream.
            source.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String ensureDirectory(String cacheKey) {
        String dir = cacheKey + File.separator;
        File p = new File(dir);
        if (!p.exists()) {
            // mkdir makes only the last directory, so the parent of cacheKey must already exist.
            p.mkdir();
        }
        return dir;
    }
}
