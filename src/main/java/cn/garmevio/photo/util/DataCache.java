/*
 * File-backed key-value cache with one shared instance per directory under the app's internal
 * cache directory. Each key maps to a file named by the key's md5. The file holds an 8-byte expiry
 * time followed by the payload; save writes that layout and load checks the expiry before
 * returning the payload. Strings are stored as bytes and other values through Java serialization.
 * All reads and writes for one directory go through the synchronized methods of its single
 * instance. The many extra public methods are aliases of get, put, getAsString, remove and clear.
 */
package cn.garmevio.photo.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件缓存：每个目录一个实例，每个 key 一个文件；文件头是过期时间（毫秒，0 为永不过期）
 */
public class DataCache {
    private static final String DEFAULT_DIR = "ACache";
    /**
     * Keyed by directory path and guarded by the static synchronized get. Two calls with the same
     * name therefore share one instance and its lock.
     */
    private static final Map<String, DataCache> instances = new HashMap<>();

    private final File dir;

    private DataCache(File dir) {
        this.dir = dir;
    }

    public static DataCache get(Context context) {
        return get(context, DEFAULT_DIR);
    }

    /** name 为目录名；含路径字符的名字（如 URL）取其 md5 */
    public static synchronized DataCache get(Context context, String name) {
        // Names made of letters, digits, underscore, dot and dash are used as they are. Anything
        // else, such as "a/b", becomes its md5, so it stays a single directory name.
        if (!name.matches("[\\w.-]+")) {
            name = Md5Util.md5(name);
        }
        File dir = new File(context.getCacheDir(), name);
        DataCache cache = instances.get(dir.getPath());
        if (cache == null) {
            cache = new DataCache(dir);
            instances.put(dir.getPath(), cache);
        }
        return cache;
    }

    public static DataCache getInstance(Context context) {
        return get(context);
    }

    public static DataCache getInstance(Context context, String name) {
        return get(context, name);
    }

    public static DataCache create(Context context, String name) {
        return get(context, name);
    }

    public static DataCache open(Context context, String name) {
        return get(context, name);
    }

    private File fileOf(String key) {
        // Hashing the key lets any string be a key without path characters reaching the file
        // system.
        return new File(dir, Md5Util.md5(key));
    }

    private synchronized void save(String key, byte[] data, int saveSeconds) {
        // saveSeconds 60 at time T gives an expiry of T + 60000. The 1000L keeps large values from
        // overflowing int. Zero or a negative value writes 0, and that entry never expires.
        long expiry = saveSeconds > 0 ? System.currentTimeMillis() + saveSeconds * 1000L : 0;
        dir.mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(fileOf(key)))) {
            out.writeLong(expiry);
            out.write(data);
        } catch (IOException e) {
            // Write failures are only logged; the caller is not told.
            EventLogger.logError("DataCache", e.toString());
        }
    }

    /** 读出未过期的内容；不存在、已过期或读取失败时返回 null（过期的文件随即删除） */
    private synchronized byte[] load(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            long expiry = in.readLong();
            // Expiry is checked only here, on read. Expired files that are never read stay on
            // disk.
            if (expiry != 0 && System.currentTimeMillis() > expiry) {
                // Closed before the delete; the automatic close afterwards then has no effect.
                in.close();
                file.delete();
                return null;
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Reads everything after the header, so the payload is the whole file past its first 8
            // bytes.
            while ((n = in.read(buf)) > 0) {
                data.write(buf, 0, n);
            }
            return data.toByteArray();
        } catch (IOException e) {
            // A file shorter than 8 bytes also ends here and reads as absent.
            return null;
        }
    }

    public void put(String key, String value) {
        put(key, value, 0);
    }

    public void put(String key, String value, int saveSeconds) {
        // getBytes here and new String in getAsString both use the platform default charset, so a
        // round trip on the same device gives the same text.
        save(key, value.getBytes(), saveSeconds);
    }

    public void write(String key, String value, int saveSeconds) {
        put(key, value, saveSeconds);
    }

    public void put(String key, Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            EventLogger.logError("DataCache", e.toString());
            return;
        }
        // Serialized values are always saved without expiry.
        save(key, bytes.toByteArray(), 0);
    }

    public String getAsString(String key) {
        byte[] data = load(key);
        return data == null ? null : new String(data);
    }

    public String get(String key) {
        return getAsString(key);
    }

    public String getString(String key) {
        return getAsString(key);
    }

    public String read(String key) {
        return getAsString(key);
    }

    public String getCache(String key) {
        return getAsString(key);
    }

    public Object getObject(String key) {
        byte[] data = load(key);
        if (data == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** 缓存文件，不存在时为 null */
    public File getFile(String key) {
        File file = fileOf(key);
        // Expiry is not checked here, and the file includes the 8-byte header, so its content is
        // not the raw payload.
        return file.exists() ? file : null;
    }

    public File getCacheFile(String key) {
        return getFile(key);
    }

    public synchronized void remove(String key) {
        fileOf(key).delete();
    }

    public void removeCache(String key) {
        remove(key);
    }

    public void invalidate(String key) {
        remove(key);
    }

    public synchronized void clear() {
        // Deletes the files but keeps the directory. listFiles gives null when the directory does
        // not exist yet.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public void clearCache() {
        clear();
    }
}
