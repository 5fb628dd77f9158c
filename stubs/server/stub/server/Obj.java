/* Stand-in servers (see StubServer): a JSON object whose put() throws no checked exception (Android's org.json). */
package stub.server;

import org.json.JSONException;
import org.json.JSONObject;

final class Obj extends JSONObject {
    Obj() {
    }

    Obj(String json) throws JSONException {
        super(json);
    }

    @Override
    public Obj put(String name, Object value) {
        try {
            super.put(name, value);
        } catch (JSONException e) {
            // A JSONException from the library's put leaves here unchecked, wrapped in an
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    @Override
    public Obj put(String name, boolean value) {
        return put(name, (Object) value);
    }

    @Override
    public Obj put(String name, int value) {
        return put(name, (Object) value);
    }

    @Override
    public Obj put(String name, long value) {
        return put(name, (Object) value);
    }

    @Override
    public Obj put(String name, double value) {
        return put(name, (Object) value);
    }
}
