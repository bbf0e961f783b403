/*
 * Stand-in for the venue's order server (http://<serverip>:4546/<path>/), used by the start
 * command and the tests; not the real server. Serves the app's calls from venue.json and from
 * in-memory state, and starts the network printer stand-in(s) named in the data.
 */
package stub.orderserver;

import com.nimbusds.jose.shaded.gson.JsonElement;
import com.nimbusds.jose.shaded.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class OrderServer {
    private final Path venueJson;
    private final Map<String, PrinterStub> printers;
    private final ExecutorService pool;
    private final HttpServer http;
    private volatile OrderBook book;

    private OrderServer(Path venueJson, Venue venue, Map<String, PrinterStub> printers, int port) throws IOException {
        this.venueJson = venueJson;
        this.printers = printers;
        this.book = new OrderBook(venue);
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "order-server");
            t.setDaemon(true);
            return t;
        });
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** Binds 127.0.0.1:port and starts the local network printer stand-in(s) named in the data. */
    public static OrderServer start(Path venueJson, int port) throws IOException {
        Venue venue = Venue.load(venueJson);
        Map<String, PrinterStub> printers = new LinkedHashMap<>();
        try {
            for (JsonElement e : venue.array("nyomtatok")) {
                JsonObject p = e.getAsJsonObject();
                String ip = Json.str(p, "ip", "");
                if (Json.integer(p, "tipus", 0) != 2 || !(ip.equals("127.0.0.1") || ip.equals("localhost"))) continue;
                String name = Json.str(p, "printernev", "");
                printers.put(name, new PrinterStub(name, ip, Json.integer(p, "port", 9100)));
            }
            return new OrderServer(venueJson, venue, printers, port);
        } catch (IOException | RuntimeException e) {
            printers.values().forEach(PrinterStub::stop);
            throw e;
        }
    }

    /** Stops the HTTP server and the printer(s). */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        printers.values().forEach(PrinterStub::stop);
    }

    /** Re-reads the data file and clears all state and the printers' jobs. */
    public void reset() {
        try {
            book = new OrderBook(Venue.load(venueJson));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        printers.values().forEach(PrinterStub::clear);
    }

    /** The network printer stand-in the data names as kitchen printer (else the first one), or null. */
    public PrinterStub printer() {
        JsonObject kitchen = book.venue.kitchenPrinter();
        PrinterStub p = kitchen == null ? null : printers.get(Json.str(kitchen, "printernev", ""));
        return p != null ? p : printers.values().stream().findFirst().orElse(null);
    }

    /** Names of the table's open (not voided, not paid) lines, in order. */
    public List<String> openLineNames(long asztalid) { return book.openLineNames(asztalid); }

    /**
     * The table's state: asztalid, asztalrendelesid (-1 when no open order), aktiv_kor, szekszam,
     * vonalkod, elonyugta (boolean), zarolo_gepid (lock holder or null), lines (the open lines as
     * fruithistory2 gives them, plus termekarmod) and payments (those recorded for the table's
     * newest order, kept after it closes).
     */
    public JsonObject tableState(long asztalid) { return book.tableState(asztalid); }

    /** Stock left of a counted-down product, -1 for a product that is not counted. */
    public int stockLeft(long termekid) { return book.stockLeft(termekid); }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String endpoint = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").toLowerCase(Locale.ROOT);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            OrderBook current = book;
            String answer;
            try {
                OrderBook.Outcome o = current.handle(endpoint, body);
                if (o == null) {
                    reply(ex, 404, "Ismeretlen hívás: " + endpoint);
                    return;
                }
                answer = o.ok();
                if (o.slip() != null) {   // printing happens outside the state lock
                    boolean printed = o.printer() != null && Slips.send(o.printer(), o.slip());
                    if (printed && o.onPrinted() != null) {
                        synchronized (current) {
                            o.onPrinted().run();
                        }
                    }
                    answer = printed ? o.ok() : o.failed();
                }
            } catch (RuntimeException e) {
                answer = "Hibás kérés: " + e.getMessage();
            }
            reply(ex, 200, answer);
        }
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        boolean json = text.startsWith("{") || text.startsWith("[");
        ex.getResponseHeaders().set("Content-Type", (json ? "application/json" : "text/plain") + "; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Args: [venue.json path] [port]; defaults stubs/order-server/venue.json and 4546. Runs until killed. */
    public static void main(String[] args) throws Exception {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/order-server/venue.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 4546;
        OrderServer server = start(data, port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        PrinterStub p = server.printer();
        System.out.println("Order server stand-in on http://127.0.0.1:" + port + "/ (data " + data.toAbsolutePath() + ")"
                + (p == null ? "" : ", printer stand-in \"" + p.name() + "\""));
        Thread.currentThread().join();
    }
}
