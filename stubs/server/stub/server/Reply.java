/* Stand-in servers (see StubServer): one answer to an HTTP call. */
package stub.server;

import java.nio.charset.StandardCharsets;

/**
 * Holds a status, content type and body bytes; json and bytes always reply 200.
 */
public final class Reply {
    final int status;
    final String type;
    final byte[] body;

    Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    public static Reply json(Object json) {
        return text(200, "application/json; charset=utf-8", String.valueOf(json));
    }

    public static Reply text(int status, String type, String text) {
        return new Reply(status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String type, byte[] body) {
        return new Reply(200, type, body);
    }

    public static Reply notFound() {
        return text(404, "text/plain; charset=utf-8", "not found");
    }
}
