/*
 * Stand-in for the venue's order server, used by the start command and the tests; not the real
 * server. The in-memory state (tables, orders, lines, stock, QR codes, payments, table locks) and
 * the logic of every endpoint. All entry points are synchronized on the instance.
 */
package stub.orderserver;

import com.nimbusds.jose.shaded.gson.JsonArray;
import com.nimbusds.jose.shaded.gson.JsonElement;
import com.nimbusds.jose.shaded.gson.JsonNull;
import com.nimbusds.jose.shaded.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final class OrderBook {
    static final long LOCK_MILLIS = 10 * 60 * 1000L;
    static final String BAD_TERMINAL = "Hibás terminál azonosító!";
    static final String NO_ORDER = "A rendelés nem található vagy már lezárult!";
    private static final String[] PRODUCT_FIELDS = {"termekid", "menu_id", "termekkiszkapcs", "vankore", "visszaszamlalos",
            "termekkiszerelesid", "nev", "termekora", "szin", "termek_mod", "termek_mod_kot", "ar", "szulo"};

    /** An endpoint's answer. With a slip, the server prints it first and answers failed when the printer can't take it. */
    record Outcome(String ok, String failed, JsonObject printer, byte[] slip, Runnable onPrinted) {
        static Outcome of(Object answer) {
            return new Outcome(text(answer), null, null, null, null);
        }

        static Outcome print(Object ok, Object failed, JsonObject printer, String slip, Runnable onPrinted) {
            return new Outcome(text(ok), text(failed), printer, Slips.cp852(slip), onPrinted);
        }

        private static String text(Object o) {
            return o instanceof JsonElement ? Json.GSON.toJson((JsonElement) o) : o.toString();
        }
    }

    enum Status { OPEN, VOID, PAID }

    static final class Table {
        final long id;
        final String nev;
        Order order;          // the open order, or null
        Order last;           // the newest order, open or closed (for its payments)
        int aktivKor = -1;
        String vonalkod = "";
        Long lockGep;         // terminal holding the table, or null
        String lockUser = "";
        long lockUntil;

        Table(long id, String nev) {
            this.id = id;
            this.nev = nev;
        }

        void unlock() {
            lockGep = null;
        }

        /** Frees the table if this terminal holds it. */
        void release(long gepid) {
            if (lockGep != null && lockGep == gepid) unlock();
        }
    }

    static final class Order {
        final long id;
        final Table table;
        int szekszam;
        boolean elonyugta;
        final List<Line> lines = new ArrayList<>();
        final JsonArray payments = new JsonArray();

        Order(long id, Table table) {
            this.id = id;
            this.table = table;
        }

        boolean isOpen() { return table.order == this; }
        List<Line> open() { return lines.stream().filter(l -> l.status == Status.OPEN).collect(Collectors.toList()); }
    }

    static final class Line {
        final long id;
        final Order order;
        final JsonObject product;
        Long menuId;          // rendelesid of the menu's main line
        Long rkapcsid;        // rendelesid of the line this one follows
        int kor = -1;
        int vendeg;
        double darab = 1;
        double ar;            // full unit price incl. modifiers
        double akcios;        // unit price after discount incl. modifiers
        String extra = "";
        final JsonArray mods = new JsonArray();
        Status status = Status.OPEN;

        Line(long id, Order order, JsonObject product) {
            this.id = id;
            this.order = order;
            this.product = product;
        }

        String nev() { return Json.str(product, "nev", ""); }
        long termekid() { return Json.lng(product, "termekid", 0); }
        boolean counted() { return Json.integer(product, "visszaszamlalos", 0) == 1; }
        boolean sub() { return menuId != null && menuId != id; }   // a menu line other than its main line
        long total() { return Math.round(darab * akcios); }
        long fullTotal() { return Math.round(darab * ar); }
    }

    final Venue venue;
    private final Map<Long, Table> tables = new LinkedHashMap<>();
    private final Map<Long, Order> orders = new HashMap<>();
    private final Map<Long, Line> lines = new HashMap<>();
    private final Map<Long, Integer> stock;
    private long nextOrderId = 1001;
    private long nextLineId = 5001;

    OrderBook(Venue venue) {
        this.venue = venue;
        this.stock = new LinkedHashMap<>(venue.initialStock);
    }

    static long fee(long sum, double percent) {
        return Math.round(sum * percent / 100.0);
    }

    /** Dispatches one call by its path name; null for an unknown path. */
    synchronized Outcome handle(String endpoint, String body) {
        return switch (endpoint) {
            case "ping" -> Outcome.of("PONG");
            case "products" -> Outcome.of(products(body));
            case "users" -> Outcome.of(Json.obj("userek", venue.array("userek")));
            case "counters" -> Outcome.of(Json.obj("helyszinek", venue.array("helyszinek")));
            case "modifiers" -> Outcome.of(Json.obj("modositok", venue.array("modositok"), "modcsoport", venue.array("modcsoport"),
                    "modcsoport_modositok", venue.array("modcsoport_modositok")));
            case "termekvissza" -> Outcome.of(stockList());
            case "fruithistory2" -> Outcome.of(history(Json.parseObject(body)));
            case "fruitorder" -> order(Json.parseObject(body));
            case "nextround" -> nextRound(Json.parseObject(body));
            case "fruitorderstorno" -> Outcome.of(storno(Json.parseObject(body)));
            case "fruithistorytotal" -> Outcome.of(total(Json.parseObject(body)));
            case "fruitorderfizetes" -> Outcome.of(pay(Json.parseObject(body)));
            case "fruitorderelonyugta" -> preReceipt(Json.parseObject(body));
            case "okeokeqrcode" -> Outcome.of(qrCode(Json.parseObject(body)));
            case "tables" -> Outcome.of(tableList(Json.parseObject(body)));
            default -> null;
        };
    }

    // ---- catalogue -------------------------------------------------------------------------

    /** Body "helyszinid,apikey,gepid". */
    private Object products(String body) {
        String[] p = body.trim().split(",");
        long location;
        long gepid;
        try {
            location = Long.parseLong(p[0].trim());
            gepid = Long.parseLong(p[2].trim());
        } catch (RuntimeException e) {
            return "-1";
        }
        if (venue.terminal(gepid, p[1].trim()) == null) return "-1";
        JsonArray termekek = new JsonArray();
        for (JsonObject prod : venue.products.values()) {
            JsonArray places = Json.array(prod, "helyszinek");
            if (places.size() > 0 && !places.contains(Json.element(location))) continue;
            JsonObject t = new JsonObject();
            for (String k : PRODUCT_FIELDS) t.add(k, prod.has(k) ? prod.get(k) : JsonNull.INSTANCE);
            termekek.add(t);
        }
        JsonObject out = venue.settings(gepid);
        out.add("termekek", termekek);
        out.add("kategoriak", venue.array("kategoriak"));
        out.add("asztalok", venue.array("asztalok"));
        out.add("menuk", venue.array("menuk"));
        return out;
    }

    private JsonArray stockList() {
        JsonArray a = new JsonArray();
        stock.forEach((termekid, left) -> a.add(Json.obj("termekid", termekid, "termekvisszadarab", left)));
        return a;
    }

    // ---- table and order -------------------------------------------------------------------

    /** The table's state, created on first use; negative ids (quick receipts) need no data entry. Null if unknown. */
    private Table table(long id, String nameHint) {
        Table t = tables.get(id);
        if (t != null) return t;
        JsonObject data = venue.tables.get(id);
        if (data == null && id >= 0) return null;
        t = new Table(id, data != null ? Json.str(data, "nev", "") : nameHint.isEmpty() ? "Gyorsnyugta" : nameHint);
        tables.put(id, t);
        return t;
    }

    private Table table(JsonObject body) {
        return table(Json.lng(body, "asztalid", 0), Json.unb64(Json.str(body, "asztalnev", "")));
    }

    private boolean terminalOk(JsonObject body) {
        return !body.has("apikey") || venue.terminal(Json.lng(body, "gepid", -1), Json.str(body, "apikey", "")) != null;
    }

    private Order openOrder(Table t) {
        Order o = new Order(nextOrderId++, t);
        t.order = o;
        t.last = o;
        orders.put(o.id, o);
        return o;
    }

    /** Closes the table's order and frees the table. */
    private void close(Table t) {
        t.order = null;
        t.vonalkod = "";
        t.aktivKor = -1;
        t.unlock();
    }

    private JsonObject history(JsonObject b) {
        Table t = table(b);
        if (t == null) return Json.obj("hiba", "Ismeretlen asztal!");
        long gepid = Json.lng(b, "gepid", 0);
        long now = System.currentTimeMillis();
        if (t.lockGep != null && t.lockGep != gepid && t.lockUntil > now)
            return Json.obj("terminalnev", venue.terminalName(t.lockGep), "usernev", Json.b64(t.lockUser));
        for (Table other : tables.values()) {
            if (other != t && other.lockGep != null && other.lockGep == gepid) other.unlock();
        }
        t.lockGep = gepid;
        t.lockUser = Json.unb64(Json.str(b, "usernev", ""));
        t.lockUntil = now + LOCK_MILLIS;
        JsonArray felutottek = new JsonArray();
        if (t.order != null) t.order.open().forEach(l -> felutottek.add(lineJson(l)));
        JsonObject out = Json.obj("felutottek", felutottek, "aktiv_kor", t.aktivKor, "vip_id", t.vonalkod);
        if (t.order != null) out.addProperty("asztalrendelesid", t.order.id);
        return out;
    }

    private Outcome order(JsonObject b) {
        if (!terminalOk(b)) return Outcome.of(BAD_TERMINAL);
        Table t = table(b);
        if (t == null) return Outcome.of("Ismeretlen asztal!");
        JsonArray items = Json.array(b, "rendelesek");
        if (items.isEmpty()) return Outcome.of("Nincs elküldhető tétel!");
        for (JsonElement e : items) {   // check everything before changing anything
            JsonObject r = e.getAsJsonObject();
            if (!venue.products.containsKey(Json.lng(r, "termekkiszerelesid", -1)))
                return Outcome.of("Ismeretlen termék: " + Json.str(r, "termekkiszerelesid", "?"));
            for (JsonElement m : Json.array(r, "modositok")) {
                if (!venue.modifiers.containsKey(Json.lng(m.getAsJsonObject(), "modositoid", -1)))
                    return Outcome.of("Ismeretlen módosító: " + Json.str(m.getAsJsonObject(), "modositoid", "?"));
            }
        }
        Order o = t.order != null ? t.order : openOrder(t);
        o.szekszam = Json.integer(b, "szekszam", o.szekszam);
        int round = Json.integer(b, "ujaktivkor", -1);
        if (round != -1) t.aktivKor = round;

        List<Line> added = new ArrayList<>();
        Map<String, Line> byUid = new HashMap<>();
        Map<String, Line> menuMain = new HashMap<>();   // local menu group number -> its first line
        for (JsonElement e : items) {
            JsonObject r = e.getAsJsonObject();
            Line l = new Line(nextLineId++, o, venue.products.get(Json.lng(r, "termekkiszerelesid", -1)));
            l.darab = Json.dbl(r, "darab", 1);
            l.kor = Json.integer(r, "kor", -1);
            l.vendeg = Json.integer(r, "vendeg", 0);
            l.extra = Json.unb64(Json.str(r, "extra_modos", ""));
            if (Json.isSet(r, "menu_id")) {
                Line main = menuMain.putIfAbsent(Json.str(r, "menu_id", ""), l);
                l.menuId = main == null ? l.id : main.id;
            }
            double surcharge = 0;
            for (JsonElement m : Json.array(r, "modositok")) {
                JsonObject req = m.getAsJsonObject();
                long modId = Json.lng(req, "modositoid", -1);
                JsonObject mod = venue.modifiers.get(modId);
                int count = Json.integer(req, "darab", 1);
                double felar = Json.dbl(mod, "felar", 0);
                long group = Json.lng(req, "modcsoportid", 0);
                l.mods.add(Json.obj("modositoid", modId, "modosito_nev", Json.str(mod, "modosito_nev", ""), "felar", felar,
                        "modcsoportid", group > 0 ? Long.valueOf(group) : venue.groupOfModifier.get(modId), "darab", count));
                surcharge += felar * count;
            }
            double price = Json.dbl(l.product, "ar", 0);
            l.ar = l.sub() ? 0 : price + surcharge;
            l.akcios = l.sub() ? 0 : Json.dbl(l.product, "akciosar", price) + surcharge;
            byUid.put(Json.str(r, "egyediazonosito", ""), l);
            added.add(l);
        }
        for (int i = 0; i < added.size(); i++) {
            String link = Json.str(items.get(i).getAsJsonObject(), "termekkapcssorszam", "");
            if (link.isEmpty()) continue;
            Line target = byUid.containsKey(link) ? byUid.get(link) : earlierLine(o, link);
            if (target != null) added.get(i).rkapcsid = target.id;
        }
        for (Line l : added) {
            o.lines.add(l);
            lines.put(l.id, l);
            if (l.counted()) stock.merge(l.termekid(), -(int) Math.round(l.darab), Integer::sum);
        }
        t.release(Json.lng(b, "gepid", 0));
        String slip = Slips.kitchen("KONYHA - " + venue.terminalName(Json.lng(b, "gepid", 0)), t.nev,
                venue.userName(Json.lng(b, "userid", -1)), "Rendelés: " + o.id, added);
        return Outcome.print("OK|Sikeres|" + o.id, "OK|Sikertelen|" + o.id, venue.kitchenPrinter(), slip, null);
    }

    /** An earlier line of the order by its egyediazonosito, which for sent lines is the rendelesid. */
    private Line earlierLine(Order o, String uid) {
        try {
            Line l = lines.get(Long.parseLong(uid.trim()));
            return l != null && l.order == o ? l : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Outcome nextRound(JsonObject b) {
        if (!terminalOk(b)) return Outcome.of(BAD_TERMINAL);
        Table t = table(b);
        if (t == null) return Outcome.of("Ismeretlen asztal!");
        int round = Json.integer(b, "ujaktivkor", t.aktivKor);
        t.aktivKor = round;
        List<Line> due = t.order == null ? List.of()
                : t.order.open().stream().filter(l -> l.kor == round).collect(Collectors.toList());
        String slip = Slips.kitchen("KÖVETKEZŐ KÖR: " + round, t.nev, venue.userName(Json.lng(b, "userid", -1)),
                "Terminál: " + venue.terminalName(Json.lng(b, "gepid", 0)), due);
        return Outcome.print("OK|" + round, "Sikertelen|" + round, venue.kitchenPrinter(), slip, null);
    }

    private static JsonObject fail(String message) {
        return Json.obj("mindenok", 0, "hibalista", Json.strings(message));
    }

    private JsonObject storno(JsonObject b) {
        if (!terminalOk(b)) return fail(BAD_TERMINAL);
        long userid = Json.lng(b, "userid", -1);
        if (!venue.may(userid, 3)) return fail("Nincs jogosultsága a stornózáshoz!");
        Line line = lines.get(Json.lng(b, "rendelesid", -1));
        if (line == null || line.status != Status.OPEN) return fail("A tétel nem található vagy már nem nyitott!");
        Order o = line.order;
        Set<Line> voided = new LinkedHashSet<>();
        voided.add(line);
        for (Line x : o.open()) {   // the whole menu, as the app drops it too
            if (line.menuId != null && line.menuId.equals(x.menuId)) voided.add(x);
        }
        for (boolean grew = true; grew; ) {   // lines linked to voided lines, transitively
            grew = false;
            for (Line x : o.open()) {
                if (x.rkapcsid != null && voided.stream().anyMatch(v -> v.id == x.rkapcsid)) grew |= voided.add(x);
            }
        }
        for (Line x : voided) {
            x.status = Status.VOID;
            if (x.counted()) stock.merge(x.termekid(), (int) Math.round(x.darab), Integer::sum);
        }
        boolean closed = o.isOpen() && o.open().isEmpty();
        if (closed) close(o.table);
        JsonArray slips = new JsonArray();
        JsonObject p = venue.kitchenPrinter();
        if (p != null) {
            String text = Slips.storno(o.table.nev, venue.userName(userid), voided);
            slips.add(Json.obj("parama", Json.b64(text), "printer", Json.obj("tipus", 2, "printernev", Json.str(p, "printernev", ""),
                    "ip", Json.str(p, "ip", ""), "port", Json.str(p, "port", ""))));
        }
        return Json.obj("mindenok", 1, "hibalista", new JsonArray(), "asztzar", closed ? 1 : 0, "blokknyom", slips);
    }

    // ---- bill and payment ------------------------------------------------------------------

    /** The bill; an empty answer when the order is gone (the app reads no other error here). */
    private Object total(JsonObject b) {
        Order o = orders.get(Json.lng(b, "asztalrendelesid", -1));
        if (o == null || !o.isOpen()) return "";
        JsonArray termekek = new JsonArray();
        long sum = 0;
        for (Line l : o.open()) {
            JsonArray mods = new JsonArray();
            for (JsonElement m : l.mods) {
                JsonObject mo = m.getAsJsonObject();
                mods.add(Json.obj("modosito_nev", mo.get("modosito_nev"), "modosito_teljesar", mo.get("felar"), "modosito_darab", mo.get("darab")));
            }
            termekek.add(Json.obj("rendelesid", l.id, "menu_id", l.menuId, "termeknev", l.nev(), "termekdarab", l.darab,
                    "termekarmod", l.akcios, "teljesarmod", l.ar, "modositok", mods));
            sum += l.total();
        }
        double percent = venue.serviceFeePercent();
        // the terminal holding the table is the one paying; "softpos": 1 there hands cards to the card app
        JsonObject terminal = venue.terminals.getOrDefault(o.table.lockGep, new JsonObject());
        return Json.obj("szervizdij", percent, "softpos", Json.integer(terminal, "softpos", 0), "penznemek", venue.array("penznemek"),
                "termekgrid", Json.obj("termekek", termekek, "vendegar", sum, "vendegszervizdij", fee(sum, percent)));
    }

    private JsonObject pay(JsonObject b) {
        if (!terminalOk(b)) return fail(BAD_TERMINAL);
        long gepid = Json.lng(b, "gepid", -1);
        long userid = Json.lng(b, "userid", -1);
        if (!venue.may(userid, 0)) return fail("Nincs fizettetési jogosultsága!");
        Order o = orders.get(Json.lng(b, "asztalrendelesid", -1));
        if (o == null || !o.isOpen()) return fail(NO_ORDER);
        Set<Line> paid = new LinkedHashSet<>();
        for (JsonElement e : Json.array(b, "rendelesek")) {
            JsonObject r = e.getAsJsonObject();
            long id = Json.lng(r, "rendelesid", 0);
            if (id <= 0 || Json.integer(r, "aktiv", 1) != 1) continue;   // fee, discount and rounding lines are negative
            Line l = lines.get(id);
            if (l == null || l.order != o || l.status != Status.OPEN) return fail("A tétel már nem fizethető: " + Json.str(r, "nev", "" + id));
            paid.add(l);
            for (Line x : o.open()) {   // a menu is paid with its main line
                if (!l.sub() && l.menuId != null && l.menuId.equals(x.menuId)) paid.add(x);
            }
        }
        if (paid.isEmpty()) return fail("Nincs kijelölt tétel!");
        double percent = venue.serviceFeePercent();
        long sum = paid.stream().mapToLong(Line::total).sum();
        long fee = fee(sum, percent);
        double rounding = Json.dbl(b, "kerekitesosszeg", 0);
        double due = sum + fee + rounding;
        JsonArray payments = new JsonArray();
        double paidFt = 0;
        for (JsonElement e : Json.array(b, "penznemek")) {
            JsonObject r = e.getAsJsonObject();
            double amount = Json.dbl(r, "aktosszeg", 0);
            if (amount == 0) continue;
            JsonObject method = venue.paymentMethods.get(Json.lng(r, "fizetoeszkozid", -1));
            if (method == null) return fail("Ismeretlen fizetőeszköz: " + Json.str(r, "fizetoeszkozid", "?"));
            double rate = Json.dbl(method, "arfolyam", 1);
            double ft = Math.round(amount * rate * 100) / 100.0;
            paidFt += ft;
            payments.add(Json.obj("fizetoeszkozid", method.get("fizetoeszkozid"), "hosszunev", method.get("hosszunev"),
                    "rovidnev", method.get("rovidnev"), "rnev", method.get("rnev"), "arfolyam", rate, "aktosszeg", amount, "osszeg", ft));
        }
        if (paidFt + 0.005 < due) return fail("A befizetett összeg kevesebb a fizetendőnél!");
        double tip = Math.round((paidFt - due) * 100) / 100.0;

        payments.forEach(o.payments::add);
        paid.forEach(l -> l.status = Status.PAID);
        Table t = o.table;
        t.release(gepid);
        if (o.open().isEmpty()) close(t);

        JsonObject rp = venue.receiptPrinter(gepid);
        JsonObject net = rp != null && Json.integer(rp, "tipus", 0) == 2 ? venue.networkPrinter(Json.str(rp, "printernev", "")) : null;
        boolean bluetooth = rp != null && Json.integer(rp, "tipus", 0) == 4;
        Slips.Receipt r = Slips.receipt(venue, t.nev, venue.userName(userid), o.id, paid, fee, rounding, due, payments, tip,
                net != null ? Slips.WIDE : Slips.NARROW);
        JsonObject out = Json.obj("mindenok", 1, "hibalista", new JsonArray(), "vegosszeg", r.vegosszeg, "szamlainfo", r.szamlainfo,
                "fejlec", r.fejlec, "fejlec2", r.fejlec2, "lablec", r.lablec);
        if (net != null) {
            out.addProperty("parama", Json.b64(r.full()));
            out.add("printer", Json.obj("ip", Json.str(net, "ip", ""), "port", Json.str(net, "port", ""),
                    "printernev", Json.str(net, "printernev", ""), "tipus", "2"));
        } else if (bluetooth) {
            out.addProperty("nyomtatkep", r.tetelek);
            out.addProperty("afabontas", r.afabontas);
            out.addProperty("karakterszam", Slips.NARROW);
            out.addProperty("eleje_sor_szam", 0);
            out.addProperty("vege_sor_szam", 3);
        }
        return out;
    }

    private Outcome preReceipt(JsonObject b) {
        Order o = orders.get(Json.lng(b, "asztalrendelesid", -1));
        if (o == null || !o.isOpen()) return Outcome.of(Json.obj("hibalista", Json.strings(NO_ORDER)));
        double rate = Json.dbl(b, "arfolyam", 1);
        String text = Slips.preReceipt(venue, o.table.nev, venue.userName(Json.lng(b, "userid", -1)), o.id, o.open(),
                rate > 0 ? rate : 1, Json.str(b, "rovidnev", "Ft"), Json.str(b, "hosszunev", ""));
        JsonObject rp = venue.receiptPrinter(Json.lng(b, "gepid", -1));
        JsonObject printer = rp != null ? venue.networkPrinter(Json.str(rp, "printernev", "")) : null;
        return Outcome.print(Json.obj("hibalista", new JsonArray()), Json.obj("hibalista", Json.strings("Nyomtató nem elérhető!")),
                printer != null ? printer : venue.kitchenPrinter(), text, () -> o.elonyugta = true);
    }

    // ---- QR codes and the table chooser ----------------------------------------------------

    private JsonObject qrCode(JsonObject b) {
        if (!terminalOk(b)) return Json.obj("siker", 0, "hibauzenet", BAD_TERMINAL);
        Table t = table(b);
        if (t == null) return Json.obj("siker", 0, "hibauzenet", "Ismeretlen asztal!");
        String code = Json.str(b, "vonalkod", "").trim();
        if (code.isEmpty()) {
            t.vonalkod = "";
            return Json.obj("siker", 1, "hibauzenet", "", "asztalrendelesid", t.order == null ? -1 : t.order.id, "vonalkod", "");
        }
        for (Table other : tables.values()) {
            if (other != t && code.equals(other.vonalkod))
                return Json.obj("siker", 0, "hibauzenet", "A QR kód már egy másik asztalhoz tartozik!");
        }
        Order o = t.order != null ? t.order : openOrder(t);
        t.vonalkod = code;
        return Json.obj("siker", 1, "hibauzenet", "", "asztalrendelesid", o.id, "vonalkod", code);
    }

    private JsonObject tableList(JsonObject b) {
        if (!terminalOk(b)) return Json.obj("hiba", BAD_TERMINAL, "asztalok", new JsonArray());
        Set<Long> ids = new LinkedHashSet<>(venue.tables.keySet());
        ids.addAll(tables.keySet());
        JsonArray out = new JsonArray();
        for (long id : ids) {
            Order o = tables.containsKey(id) ? tables.get(id).order : null;
            out.add(Json.obj("asztalid", id, "asztalrendelesid", o == null ? -1 : o.id, "status", o == null ? 0 : o.elonyugta ? 2 : 1));
        }
        return Json.obj("asztalok", out);
    }

    // ---- views for the tests ---------------------------------------------------------------

    static JsonObject lineJson(Line l) {
        return Json.obj("rendelesid", l.id, "menu_id", l.menuId, "termekid", l.termekid(),
                "termekkiszerelesid", Json.lng(l.product, "termekkiszerelesid", 0), "kor", l.kor, "vendeg", l.vendeg,
                "visszaszamlalos", Json.integer(l.product, "visszaszamlalos", 0), "nev", l.nev(), "extra_modos", l.extra,
                "darab", l.darab, "ar", l.ar, "rkapcsid", l.rkapcsid == null ? null : l.rkapcsid.toString(), "modositok", l.mods.deepCopy());
    }

    synchronized List<String> openLineNames(long asztalid) {
        Table t = tables.get(asztalid);
        if (t == null || t.order == null) return new ArrayList<>();
        return t.order.open().stream().map(Line::nev).collect(Collectors.toList());
    }

    synchronized JsonObject tableState(long asztalid) {
        Table t = tables.get(asztalid);
        Order o = t == null ? null : t.order;
        JsonArray open = new JsonArray();
        if (o != null) {
            for (Line l : o.open()) {
                JsonObject j = lineJson(l);
                j.add("termekarmod", Json.num(l.akcios));
                open.add(j);
            }
        }
        return Json.obj("asztalid", asztalid, "asztalrendelesid", o == null ? -1 : o.id, "aktiv_kor", t == null ? -1 : t.aktivKor,
                "szekszam", o == null ? 0 : o.szekszam, "vonalkod", t == null ? "" : t.vonalkod, "elonyugta", o != null && o.elonyugta,
                "zarolo_gepid", t == null ? null : t.lockGep, "lines", open,
                "payments", t == null || t.last == null ? new JsonArray() : t.last.payments.deepCopy());
    }

    synchronized int stockLeft(long termekid) { return stock.getOrDefault(termekid, -1); }
}
