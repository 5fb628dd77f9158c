/*
 * Stand-in for the photo app's HTTP API (cn.garmevio.photo; see StubServer): every /mobile/v3.0/ endpoint that
 * the app calls, on whichever of its hosts, the image upload, the ads, the IM user calls and the web pages. It
 * reads the `req` envelope of util/HttpUrlUtils (Base64 for GET, optional XXTEA with the app's key, the sign
 * code checked as the app computes it) and answers from state kept in memory (PhotoData), seeded with a few
 * users, works, activities and template rows.
 */
package stub.server;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.json.JSONObject;

/**
 * handle tries the API, upload, ads, IM and web-page routes in turn and returns null when none
 * matches. Every route that touches PhotoData holds its lock, so calls change the shared state one
 * at a time.
 */
final class PhotoApi implements StubServer.Module {
    private static final String API = "/mobile/v3.0/";
    private static final String KEY = "YOUR_XXTEA_KEY";
    private final PhotoData data = new PhotoData();

    @Override
    public Reply handle(Call c) throws Exception {
        String path = c.path;
        if (path.startsWith(API)) {
            JSONObject p = envelope(c, "YOUR_SIGN_PREFIX_");
            if (p == null) return Reply.json(error(10001, "sign_code"));
            String name = path.substring(API.length()).replaceAll("\\.php/?$", "");
            synchronized (data) {
                Object r = data.call(name, p);
                return r == null ? Reply.notFound() : Reply.json(r);
            }
        }
        if (path.endsWith("/upload_v3.items.php")) {
            JSONObject p = envelope(c, "YOUR_SIGN_PREFIX_");
            byte[] image = c.files.get("opus");
            synchronized (data) {
                return Reply.json(p == null || image == null ? error(10001, "upload") : data.upload(p, image, c.field("item_type")));
            }
        }
        if (c.host.startsWith("ads") && "api/tpad/data/list".equals(c.field("r"))) {
            JSONObject p = envelope(c, "YOUR_DEVICE_SIGN_PREFIX_");
            synchronized (data) {
                return Reply.json(p == null ? error(10001, "sign_code") : data.ads(p.optString("pos")));
            }
        }
        if (c.host.equals("im-api.example") && path.startsWith("/client/")) {
            // body {time, sign: SHA1("imcore" + path + params + time + "bodyauth"), params}
            String body = c.bodyText();
            Obj o = new Obj(body);
            String params = rawValue(body, "params");
            if (params == null || !hash("SHA-1", "imcore" + path + params + o.optLong("time") + "bodyauth").equals(o.optString("sign"))) {
                return Reply.json(new Obj().put("code", "3").put("message", "sign"));
            }
            synchronized (data) {
                return Reply.json(data.im(path.substring(8), c.field("access_token"), c.field("identify"), o));
            }
        }
        if (c.host.startsWith("m.") || c.host.startsWith("phone.") || c.host.endsWith("photo.example")) {
            // Web pages the app opens in its WebView: a plain page naming what was asked for; a plain image for images.
            if (path.matches(".*\\.(png|jpe?g)$")) return Reply.bytes("image/png", Images.placeholder(0x999999, 120, 120));
            return Reply.text(200, "text/html; charset=utf-8",
                    "<html><head><title>" + c.host + "</title></head><body><h1>" + c.host + c.path + "</h1></body></html>");
        }
        return null;
    }

    static Obj error(int status, String message) {
        return new Obj().put("status_code", status).put("code", status).put("message", message);
    }

    /** The call's parameters from req={sign_code, param, is_enc, …}, or null when the sign code is wrong. */
    static JSONObject envelope(Call c, String prefix) throws Exception {
        String req = c.field("req");
        if (req == null) return new JSONObject();
        req = req.trim();
        if (!req.startsWith("{")) req = new String(Base64.getMimeDecoder().decode(req.replace(' ', '+')), StandardCharsets.UTF_8);
        JSONObject outer = new JSONObject(req);
        String raw = rawValue(req, "param");
        if (raw == null) return new JSONObject();
        String signed = outer.optInt("is_enc") == 1 ? outer.getString("param") : raw;
        String md5 = md5(prefix + signed + "_app");
        // The expected code is the MD5 hex with its first 5 and last 8 characters cut, leaving 19
        // of 32. It covers the Base64 string when is_enc is 1, and the raw param text otherwise.
        if (!md5.substring(5, md5.length() - 8).equals(outer.optString("sign_code"))) return null;
        if (outer.optInt("is_enc") == 1) {
            byte[] plain = Xxtea.decrypt(Base64.getMimeDecoder().decode(signed), KEY.getBytes());
            return new JSONObject(new String(plain, StandardCharsets.UTF_8));
        }
        return new JSONObject(raw);
    }

    /** The text of a top-level value of a JSON object as it was written (the sign code covers it). */
    static String rawValue(String json, String key) {
        int depth = 0;
        boolean inString = false;
        for (int i = 0; i < json.length(); i++) {
            char ch = json.charAt(i);
            if (inString) {
                if (ch == '\\') i++;
                else if (ch == '"') inString = false;
                continue;
            }
            if (ch == '"') {
                if (depth == 1 && json.startsWith("\"" + key + "\"", i)) {
                    int j = json.indexOf(':', i + key.length() + 2) + 1;
                    while (Character.isWhitespace(json.charAt(j))) j++;
                    return json.substring(j, end(json, j));
                }
                inString = true;
            } else if (ch == '{' || ch == '[') depth++;
            else if (ch == '}' || ch == ']') depth--;
        }
        return null;
    }

    private static int end(String json, int j) {
        char first = json.charAt(j);
        if (first == '"') {
            for (int i = j + 1; i < json.length(); i++) {
                if (json.charAt(i) == '\\') i++;
                else if (json.charAt(i) == '"') return i + 1;
            }
        }
        int depth = 0;
        boolean inString = false;
        for (int i = j; i < json.length(); i++) {
            char ch = json.charAt(i);
            if (inString) {
                if (ch == '\\') i++;
                else if (ch == '"') inString = false;
            } else if (ch == '"') inString = true;
            else if (ch == '{' || ch == '[') depth++;
            else if (ch == '}' || ch == ']') {
                if (depth == 0) return i;
                if (--depth == 0) return i + 1;
            } else if (ch == ',' && depth == 0) return i;
        }
        return json.length();
    }

    static String md5(String s) throws Exception {
        return hash("MD5", s);
    }

    static String hash(String algorithm, String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static String ipOf(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /** XXTEA as util/XteaCipher encrypts (the byte length in an extra last word), decrypting. */
    static final class Xxtea {
        private static final int DELTA = 0x9e3779b9;

        static byte[] decrypt(byte[] data, byte[] key) {
            if (data.length == 0) return data;
            int[] v = words(data);
            int[] k = words(key);
            if (k.length < 4) k = java.util.Arrays.copyOf(k, 4);
            int n = v.length - 1;
            if (n >= 1) {
                int rounds = 6 + 52 / (n + 1), sum = rounds * DELTA, y = v[0], z, e, p;
                while (sum != 0) {
                    e = (sum >>> 2) & 3;
                    for (p = n; p > 0; p--) {
                        z = v[p - 1];
                        y = v[p] -= mx(sum, y, z, p, e, k);
                    }
                    z = v[n];
                    y = v[0] -= mx(sum, y, z, 0, e, k);
                    sum -= DELTA;
                }
            }
            // The last word holds the byte length. A length above n*4 is cut to n*4, and a
            // negative one gives no bytes.
            int len = v[n];
            byte[] out = new byte[Math.max(0, Math.min(len, n * 4))];
            for (int i = 0; i < out.length; i++) out[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
            return out;
        }

        private static int mx(int sum, int y, int z, int p, int e, int[] k) {
            return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
        }

        private static int[] words(byte[] b) {
            int[] w = new int[(b.length + 3) >>> 2];
            for (int i = 0; i < b.length; i++) w[i >>> 2] |= (b[i] & 0xff) << ((i & 3) << 3);
            return w;
        }
    }
}
