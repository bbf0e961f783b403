/*
 * Stand-in for the venue's order server, used by the start command and the tests; not the real
 * server. Builds the texts of kitchen slips, void slips, pre-receipts and receipts, and sends raw
 * bytes to a network printer.
 */
package stub.orderserver;

import com.nimbusds.jose.shaded.gson.JsonArray;
import com.nimbusds.jose.shaded.gson.JsonElement;
import com.nimbusds.jose.shaded.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class Slips {
    static final int WIDE = 42;     // network printer
    static final int NARROW = 32;   // Bluetooth printer
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm");

    private Slips() {
    }

    /** The receipt's parts, in the order the app prints them. */
    static final class Receipt {
        String fejlec, fejlec2, tetelek, afabontas, vegosszeg, szamlainfo, lablec;
        int width;

        String full() {
            String rule = rule(width);
            return fejlec + fejlec2 + rule + tetelek + rule + afabontas + rule + vegosszeg + szamlainfo + lablec + "\n\n\n";
        }
    }

    static byte[] cp852(String text) { return text.getBytes(PrinterStub.CP852); }

    // ---- kitchen -----------------------------------------------------------------------------

    /** Kitchen slip: a title (new order or next round), then each line with quantity, modifiers and extra text. */
    static String kitchen(String title, String table, String user, String extra, Collection<OrderBook.Line> lines) {
        StringBuilder sb = head(title, table, user, extra);
        lines.forEach(l -> kitchenItem(sb, l));
        return sb.append(rule(WIDE)).append("\n\n\n").toString();
    }

    static String storno(String table, String user, Collection<OrderBook.Line> lines) {
        StringBuilder sb = head("*** STORNÓ ***", table, user, "");
        for (OrderBook.Line l : lines) sb.append("STORNÓ: ").append(qty(l.darab)).append(" x ").append(l.nev()).append('\n');
        return sb.append(rule(WIDE)).append("\n\n\n").toString();
    }

    private static StringBuilder head(String title, String table, String user, String extra) {
        StringBuilder sb = new StringBuilder(rule(WIDE)).append(title).append('\n');
        sb.append("Asztal: ").append(table).append('\n').append("Felszolgáló: ").append(user).append('\n');
        if (!extra.isEmpty()) sb.append(extra).append('\n');
        return sb.append(now()).append('\n').append(rule(WIDE));
    }

    private static void kitchenItem(StringBuilder sb, OrderBook.Line l) {
        sb.append(l.sub() ? "  > " : "").append(qty(l.darab)).append(" x ").append(l.nev());
        if (l.kor >= 0) sb.append("  (kör ").append(l.kor).append(')');
        if (l.vendeg > 0) sb.append("  [vendég ").append(l.vendeg).append(']');
        sb.append('\n');
        modifiers(sb, l, "     + ");
        if (!l.extra.isBlank()) sb.append("     ! ").append(l.extra.replace("\n", " ")).append('\n');
    }

    private static void modifiers(StringBuilder sb, OrderBook.Line l, String prefix) {
        for (JsonElement e : l.mods) {
            JsonObject m = e.getAsJsonObject();
            int n = Json.integer(m, "darab", 1);
            sb.append(prefix).append(n > 1 ? n + " x " : "").append(Json.str(m, "modosito_nev", "")).append('\n');
        }
    }

    // ---- bills -------------------------------------------------------------------------------

    static Receipt receipt(Venue v, String table, String user, long orderId, Collection<OrderBook.Line> paid, long fee,
                           double rounding, double due, JsonArray payments, double tip, int w) {
        Receipt r = new Receipt();
        r.width = w;
        r.fejlec = center(v.shop("nev"), w) + center(v.shop("cim"), w) + center("Adószám: " + v.shop("adoszam"), w) + center("NYUGTA", w);
        r.fejlec2 = "Asztal: " + table + "\nFelszolgáló: " + user + "\nRendelés: " + orderId + "\n" + now() + "\n";
        r.tetelek = items(paid, w, 1, "Ft") + totals(paid, v.serviceFeePercent(), fee, rounding, w, 1, "Ft");
        r.afabontas = vat(paid, fee, w);
        r.vegosszeg = row("ÖSSZESEN:", money(due, 1, "Ft"), w);
        StringBuilder info = new StringBuilder();
        for (JsonElement e : payments) {
            JsonObject p = e.getAsJsonObject();
            String cur = Json.str(p, "rovidnev", "Ft");
            String amount = amount(Json.dbl(p, "aktosszeg", 0), cur);
            if (Json.dbl(p, "arfolyam", 1) != 1) amount += " (" + money(Json.dbl(p, "osszeg", 0), 1, "Ft") + ")";
            info.append(row(Json.str(p, "hosszunev", "") + ":", amount, w));
        }
        if (tip >= 0.5) info.append(row("Borravaló:", money(tip, 1, "Ft"), w));
        r.szamlainfo = info.toString();
        r.lablec = "\n" + center("Köszönjük a látogatást!", w);
        return r;
    }

    /** Pre-receipt with every amount converted to the chosen currency (amount in Ft / rate). */
    static String preReceipt(Venue v, String table, String user, long orderId, Collection<OrderBook.Line> open,
                             double rate, String cur, String curName) {
        int w = WIDE;
        long sum = open.stream().mapToLong(OrderBook.Line::total).sum();
        long fee = OrderBook.fee(sum, v.serviceFeePercent());
        StringBuilder sb = new StringBuilder(center(v.shop("nev"), w)).append(center("ELŐNYUGTA", w))
                .append(center("Nem adóügyi bizonylat!", w)).append(rule(w));
        sb.append("Asztal: ").append(table).append("\nFelszolgáló: ").append(user).append("\nRendelés: ").append(orderId)
                .append('\n').append(now()).append('\n').append(rule(w));
        sb.append(items(open, w, rate, cur)).append(totals(open, v.serviceFeePercent(), fee, 0, w, rate, cur)).append(rule(w));
        sb.append(row("FIZETENDŐ" + (curName.isEmpty() ? "" : " (" + curName + ")") + ":", money(sum + fee, rate, cur), w));
        if (rate != 1) {
            sb.append(row("Forintban:", money(sum + fee, 1, "Ft"), w));
            sb.append(row("Árfolyam:", "1 " + cur + " = " + qty(rate) + " Ft", w));
        }
        return sb.append("\n\n\n").toString();
    }

    /** Item rows at full price; modifiers and menu items below their line. */
    private static String items(Collection<OrderBook.Line> lines, int w, double rate, String cur) {
        StringBuilder sb = new StringBuilder();
        for (OrderBook.Line l : lines) {
            if (l.sub()) continue;
            sb.append(row(qty(l.darab) + " x " + l.nev(), money(l.fullTotal(), rate, cur), w));
            modifiers(sb, l, "   + ");
            for (OrderBook.Line x : lines) {
                if (x.sub() && x.menuId.equals(l.menuId)) sb.append("   - ").append(x.nev()).append('\n');
            }
        }
        return sb.toString();
    }

    private static String totals(Collection<OrderBook.Line> lines, double percent, long fee, double rounding, int w,
                                 double rate, String cur) {
        long discount = lines.stream().mapToLong(l -> l.fullTotal() - l.total()).sum();
        StringBuilder sb = new StringBuilder();
        if (discount != 0) sb.append(row("Kedvezmény:", money(-discount, rate, cur), w));
        if (fee != 0) sb.append(row("Szervizdíj " + qty(percent) + "%:", money(fee, rate, cur), w));
        if (rounding != 0) sb.append(row("Kerekítés:", money(rounding, rate, cur), w));
        return sb.toString();
    }

    /** VAT summary by the products' "afa" rate (default 27); the service fee is VAT-exempt (AJT). */
    private static String vat(Collection<OrderBook.Line> lines, long fee, int w) {
        Map<Integer, Long> gross = new TreeMap<>();
        for (OrderBook.Line l : lines) gross.merge(Json.integer(l.product, "afa", 27), l.total(), Long::sum);
        StringBuilder sb = new StringBuilder("ÁFA-bontás (bruttó/nettó/áfa)\n");
        gross.forEach((rate, g) -> {
            long net = Math.round(g * 100.0 / (100 + rate));
            sb.append(row(rate + "%:", group(g) + "/" + group(net) + "/" + group(g - net), w));
        });
        if (fee != 0) sb.append(row("Szervizdíj AJT:", group(fee), w));
        return sb.toString();
    }

    // ---- formatting --------------------------------------------------------------------------

    /** An amount given in Ft, shown in the currency: whole forints, or two decimals for others. */
    static String money(double ft, double rate, String cur) { return amount(ft / rate, cur); }

    static String amount(double value, String cur) {
        return ("Ft".equals(cur) ? group(Math.round(value)) : String.format(Locale.ROOT, "%.2f", value)) + " " + cur;
    }

    private static String group(long n) { return String.format(Locale.ROOT, "%,d", n).replace(',', ' '); }
    static String qty(double d) { return d == Math.rint(d) ? Long.toString((long) d) : Double.toString(d); }

    static String row(String left, String right, int w) {
        int pad = w - left.length() - right.length();
        return pad >= 1 ? left + " ".repeat(pad) + right + "\n" : left + "\n" + " ".repeat(Math.max(0, w - right.length())) + right + "\n";
    }

    private static String center(String text, int w) { return " ".repeat(Math.max(0, (w - text.length()) / 2)) + text + "\n"; }
    private static String rule(int w) { return "-".repeat(w) + "\n"; }
    private static String now() { return LocalDateTime.now().format(TIME); }

    // ---- printing ----------------------------------------------------------------------------

    /**
     * Sends one job to a network printer (connect timeout 3 s), then waits up to 3 s for the
     * printer to close, so the job is stored before the caller answers. False if unreachable.
     */
    static boolean send(JsonObject printer, byte[] data) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(Json.str(printer, "ip", "127.0.0.1"), Json.integer(printer, "port", 9100)), 3000);
            s.setSoTimeout(3000);
            OutputStream out = s.getOutputStream();
            out.write(data);
            out.flush();
            s.shutdownOutput();
            try {
                while (s.getInputStream().read() != -1) {
                    // a printer sends nothing back; wait for it to close
                }
            } catch (IOException e) {
                // still open after 3 s: the bytes went out anyway
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
