/*
 * Stand-in for the venue's order server, used by the start command and the tests; not the real
 * server. Small JSON and Base64 helpers on top of the Gson copy shaded into nimbus-jose-jwt.
 */
package stub.orderserver;

import com.nimbusds.jose.shaded.gson.Gson;
import com.nimbusds.jose.shaded.gson.GsonBuilder;
import com.nimbusds.jose.shaded.gson.JsonArray;
import com.nimbusds.jose.shaded.gson.JsonElement;
import com.nimbusds.jose.shaded.gson.JsonNull;
import com.nimbusds.jose.shaded.gson.JsonObject;
import com.nimbusds.jose.shaded.gson.JsonParser;
import com.nimbusds.jose.shaded.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class Json {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private Json() {
    }

    /** Parses a request body; a blank body is an empty object. */
    static JsonObject parseObject(String text) {
        if (text == null || text.isBlank()) return new JsonObject();
        JsonElement e = JsonParser.parseString(text);
        if (!e.isJsonObject()) throw new IllegalArgumentException("JSON object expected");
        return e.getAsJsonObject();
    }

    static boolean isSet(JsonObject o, String key) { return o.has(key) && !o.get(key).isJsonNull(); }
    static long lng(JsonObject o, String key, long def) { return isSet(o, key) ? o.get(key).getAsLong() : def; }
    static int integer(JsonObject o, String key, int def) { return isSet(o, key) ? o.get(key).getAsInt() : def; }
    static double dbl(JsonObject o, String key, double def) { return isSet(o, key) ? o.get(key).getAsDouble() : def; }
    static String str(JsonObject o, String key, String def) { return isSet(o, key) ? o.get(key).getAsString() : def; }

    static JsonArray array(JsonObject o, String key) {
        return isSet(o, key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    /** Whole numbers as integers (1.0 becomes 1), others as they are. */
    static JsonPrimitive num(double d) {
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? new JsonPrimitive((long) d) : new JsonPrimitive(d);
    }

    /** Builds an object from key, value pairs; values may be String, Number, Boolean, JsonElement or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], element(kv[i + 1]));
        return o;
    }

    static JsonElement element(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Double || v instanceof Float) return num(((Number) v).doubleValue());
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }

    static JsonArray strings(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    static String b64(String text) { return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)); }

    /** Decodes Base64 UTF-8 text as the app sends it (Android's DEFAULT flag adds line breaks). */
    static String unb64(String text) {
        if (text == null || text.isEmpty()) return "";
        try {
            return new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
