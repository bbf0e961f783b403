/*
 * Stand-in for the bank's instant-payment QR API (eam-init, query-by-payment-reference,
 * eam-cancel), which can't be had here; used by the start command and the tests, not a bank.
 * It serves HTTPS on this machine (the host name reaches it through stubs/hosts, its certificate
 * is trusted through the JVM's trust store), checks the api key and the JWS signature of each
 * body against the venue's public key, and keeps the payments in memory. A payment stays
 * PENDING until it is cancelled: nothing here ever pays it.
 */
package stub.bank;

import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jose.shaded.gson.JsonObject;
import com.nimbusds.jose.shaded.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BankStub {
    private static final String BASE = "/qr-v1/rafipay-eam-v1/";

    /** One payment; its status is PENDING, CANCELLED, or whatever a test sets. */
    public static final class Payment {
        public final String reference;
        public final double amount;
        public final String account;
        public volatile String status = "PENDING";

        Payment(String reference, double amount, String account) {
            this.reference = reference;
            this.amount = amount;
            this.account = account;
        }
    }

    private final HttpsServer server;
    private final RSAPublicKey venueKey;
    private final String apiKey;
    private final String account;
    private final Map<String, Payment> payments = new ConcurrentHashMap<>();

    private BankStub(HttpsServer server, RSAPublicKey venueKey, String apiKey, String account) {
        this.server = server;
        this.venueKey = venueKey;
        this.apiKey = apiKey;
        this.account = account;
    }

    /**
     * Starts on 127.0.0.1:port with the key pair in keyStore (PKCS12), accepting requests signed
     * with the private half of venuePublicKey (PEM) and sent with apiKey for account.
     */
    public static BankStub start(Path keyStore, String password, Path venuePublicKey, String apiKey, String account, int port) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        String pem = Files.readString(venuePublicKey).replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        RSAPublicKey venueKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(pem)));

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        BankStub bank = new BankStub(server, venueKey, apiKey, account);
        server.createContext(BASE, bank::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return bank;
    }

    public void stop() {
        server.stop(0);
    }

    public Map<String, Payment> payments() {
        return payments;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!apiKey.equals(exchange.getRequestHeaders().getFirst("x-api-key"))) {
                answer(exchange, 401, error("invalid api key"));
                return;
            }
            if (!signedByVenue(exchange.getRequestHeaders().getFirst("x-jws-signature"), body)) {
                answer(exchange, 401, error("invalid signature"));
                return;
            }
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            String reference = request.has("paymentReference") ? request.get("paymentReference").getAsString() : "";
            String call = exchange.getRequestURI().getPath().substring(BASE.length());
            if (call.equals("eam-init")) {
                init(exchange, request, reference);
                return;
            }
            Payment payment = payments.get(reference);
            if (payment == null) {
                answer(exchange, 404, error("unknown payment reference"));
            } else if (call.equals("query-by-payment-reference")) {
                answer(exchange, 200, status(payment));
            } else if (call.equals("eam-cancel")) {
                if (payment.status.equals("PENDING"))
                    payment.status = "CANCELLED";
                answer(exchange, 200, status(payment));
            } else {
                answer(exchange, 404, error("unknown call"));
            }
        } catch (RuntimeException e) {
            answer(exchange, 400, error(String.valueOf(e.getMessage())));
        }
    }

    private void init(HttpExchange exchange, JsonObject request, String reference) throws IOException {
        double amount = request.has("amount") ? request.get("amount").getAsDouble() : 0;
        String creditor = request.has("creditorAccount") ? request.get("creditorAccount").getAsString() : "";
        if (reference.isEmpty() || payments.containsKey(reference)) {
            answer(exchange, 400, error("missing or used payment reference"));
        } else if (amount <= 0 || !"HUF".equals(request.has("currency") ? request.get("currency").getAsString() : "")) {
            answer(exchange, 400, error("invalid amount"));
        } else if (!account.equals(creditor)) {
            answer(exchange, 400, error("unknown creditor account"));
        } else {
            Payment payment = new Payment(reference, amount, creditor);
            payments.put(reference, payment);
            JsonObject answer = status(payment);
            answer.addProperty("amount", amount);
            answer.addProperty("qrCode", "RAFIPAY|" + reference + "|" + Math.round(amount) + "|HUF|" + creditor);
            answer(exchange, 201, answer);
        }
    }

    /** Checks a detached JWS (header..signature) over the body. */
    private boolean signedByVenue(String signature, String body) {
        try {
            String[] parts = signature.split("\\.", -1);
            if (parts.length != 3 || !parts[1].isEmpty())
                return false;
            return JWSObject.parse(parts[0] + "." + new Payload(body).toBase64URL() + "." + parts[2]).verify(new RSASSAVerifier(venueKey));
        } catch (Exception e) {
            return false;
        }
    }

    private static JsonObject status(Payment payment) {
        JsonObject answer = new JsonObject();
        answer.addProperty("paymentReference", payment.reference);
        answer.addProperty("status", payment.status);
        return answer;
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", message);
        return answer;
    }

    private static void answer(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
