/* Stand-in servers (see StubServer): one HTTP call, its host, path, query, form fields, multipart parts and body. */
package stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Call is built from an HttpExchange as the request arrives, or rebuilt from parts(). Both list
 * the same eight values in the same order, because the Object[] constructor reads them by index.
 */
public final class Call {
    public final String method;
    public final String host;
    public final String path;
    public final boolean https;
    /** Query and form fields; a multipart text part too. */
    public final Map<String, String> fields = new LinkedHashMap<>();
    /** Multipart file parts by field name. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    public final byte[] body;
    public final String contentType;

    Call(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
        path = ex.getRequestURI().getRawPath();
        https = ex instanceof com.sun.net.httpserver.HttpsExchange;
        String q = ex.getRequestURI().getRawQuery();
        // The apps put Base64 into the query unescaped: '+' stays '+'.
        if (q != null) parse(q, false);
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        contentType = ct == null ? "" : ct;
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), true);
        } else if (contentType.startsWith("multipart/form-data")) {
            multipart(contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        }
    }

    @SuppressWarnings("unchecked")
    Call(Object[] parts) {
        method = (String) parts[0];
        host = (String) parts[1];
        path = (String) parts[2];
        https = (Boolean) parts[3];
        fields.putAll((Map<String, String>) parts[4]);
        files.putAll((Map<String, byte[]>) parts[5]);
        body = (byte[]) parts[6];
        contentType = (String) parts[7];
    }

    /** The call as JDK types, for the modules of another class loader. */
    Object[] parts() {
        return new Object[]{method, host, path, https, fields, files, body, contentType};
    }

    public String field(String name) {
        return fields.get(name);
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    private void parse(String s, boolean form) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            // Turning '+' into %2B before decoding keeps it literal: "a+b" gives "a+b" in the
            // query but "a b" in a form body.
            if (!form) v = v.replace("+", "%2B");
            fields.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private void multipart(String boundary) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, sep, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2; // the CRLF before the boundary
            ByteArrayOutputStream part = new ByteArrayOutputStream();
            part.write(body, headEnd + 4, Math.max(0, end - headEnd - 4));
            String name = head.replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) files.put(name, part.toByteArray());
            else fields.put(name, part.toString(StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    @Override
    public String toString() {
        return method + " " + (https ? "https://" : "http://") + host + path;
    }
}
