/*
 * Stand-in for the venue's order server, used by the start command and the tests; not the real
 * server. The venue's data (venue.json), indexed by id. Read-only once loaded.
 */
package stub.orderserver;

import com.nimbusds.jose.shaded.gson.JsonArray;
import com.nimbusds.jose.shaded.gson.JsonElement;
import com.nimbusds.jose.shaded.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

final class Venue {
    final JsonObject data;
    final Map<Long, JsonObject> terminals = new LinkedHashMap<>();
    final Map<Long, JsonObject> products = new LinkedHashMap<>();   // by termekkiszerelesid
    final Map<Long, JsonObject> modifiers = new LinkedHashMap<>();
    final Map<Long, JsonObject> tables = new LinkedHashMap<>();
    final Map<Long, JsonObject> users = new LinkedHashMap<>();
    final Map<Long, JsonObject> paymentMethods = new LinkedHashMap<>();
    final Map<Long, Long> groupOfModifier = new LinkedHashMap<>();   // modositoid -> first modcsoportid
    final Map<Long, Integer> initialStock = new LinkedHashMap<>();   // termekid -> stock, counted products only

    private Venue(JsonObject data) {
        this.data = data;
        index("terminalok", "gepid", terminals);
        index("termekek", "termekkiszerelesid", products);
        index("modositok", "modositoid", modifiers);
        index("asztalok", "asztalid", tables);
        index("userek", "userid", users);
        index("penznemek", "fizetoeszkozid", paymentMethods);
        for (JsonElement e : array("modcsoport_modositok")) {
            JsonObject o = e.getAsJsonObject();
            groupOfModifier.putIfAbsent(Json.lng(o, "modositok_id", 0), Json.lng(o, "modcsoport_id", 0));
        }
        for (JsonObject p : products.values()) {
            if (Json.integer(p, "visszaszamlalos", 0) == 1)
                initialStock.putIfAbsent(Json.lng(p, "termekid", 0), Json.integer(p, "keszlet", 0));
        }
    }

    static Venue load(Path file) throws IOException {
        return new Venue(Json.parseObject(Files.readString(file, StandardCharsets.UTF_8)));
    }

    private void index(String key, String idKey, Map<Long, JsonObject> into) {
        for (JsonElement e : array(key)) into.put(Json.lng(e.getAsJsonObject(), idKey, 0), e.getAsJsonObject());
    }

    JsonArray array(String key) { return Json.array(data, key); }

    /** The terminal when gepid and apikey belong together, else null. */
    JsonObject terminal(long gepid, String apikey) {
        JsonObject t = terminals.get(gepid);
        return t != null && Json.str(t, "apikey", "").equals(apikey) ? t : null;
    }

    String terminalName(long gepid) {
        JsonObject t = terminals.get(gepid);
        return t == null ? "Terminál " + gepid : Json.str(t, "nev", "");
    }

    /** Venue settings with the terminal's own "beallitasok" merged over them. */
    JsonObject settings(long gepid) {
        JsonObject s = data.has("beallitasok") ? data.getAsJsonObject("beallitasok").deepCopy() : new JsonObject();
        JsonObject t = terminals.get(gepid);
        if (t != null && t.has("beallitasok")) t.getAsJsonObject("beallitasok").entrySet().forEach(e -> s.add(e.getKey(), e.getValue()));
        return s;
    }

    String userName(long userid) {
        JsonObject u = users.get(userid);
        return u == null ? "Ismeretlen" : Json.str(u, "nev", "");
    }

    /** True when the user's jogok string has '1' at the given position. */
    boolean may(long userid, int right) {
        String jogok = users.containsKey(userid) ? Json.str(users.get(userid), "jogok", "") : "";
        return jogok.length() > right && jogok.charAt(right) == '1';
    }

    double serviceFeePercent() { return Json.dbl(data, "szervizdij", 0); }
    String shop(String key) { return data.has("uzlet") ? Json.str(data.getAsJsonObject("uzlet"), key, "") : ""; }

    /** A network printer (tipus 2) by name, or null. */
    JsonObject networkPrinter(String name) {
        for (JsonElement e : array("nyomtatok")) {
            JsonObject p = e.getAsJsonObject();
            if (Json.integer(p, "tipus", 0) == 2 && Json.str(p, "printernev", "").equals(name)) return p;
        }
        return null;
    }

    JsonObject kitchenPrinter() { return networkPrinter(Json.str(data, "konyhanyomtato", "")); }

    /** The terminal's receipt printer entry {tipus, printernev}, or null. */
    JsonObject receiptPrinter(long gepid) {
        JsonObject t = terminals.get(gepid);
        return t != null && Json.isSet(t, "nyugtanyomtato") ? t.getAsJsonObject("nyugtanyomtato") : null;
    }
}
