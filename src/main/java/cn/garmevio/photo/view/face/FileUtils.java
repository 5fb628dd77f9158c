/*
 * Reads the "emoji" asset as UTF-8 and returns its lines, one entry per line, without line
 * terminators.
 */
package cn.garmevio.photo.view.face;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    /**
     * 获取asset下的文件内容
     */
    static public List<String> getEmojiFile(Context context) {
        try {
            List<String> list = new ArrayList<>();
            try (InputStream in = context.getResources().getAssets().open("emoji");
                 BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
                String line;
                while ((line = br.readLine()) != null) {
                    list.add(line);
                }
                return list;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, so a read failure returns null, while an empty asset
        // returns an empty list.
        return null;
    }
}
