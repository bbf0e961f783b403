package hu.ixsavan.fruitsysordernew.fruitsysorder;

import static org.junit.Assert.assertTrue;

import android.view.View;


import com.nimbusds.jose.shaded.gson.JsonElement;


import java.util.ArrayList;
import java.util.List;

/** Reaches the payment screen from the order screen's pay button, and works its keys and rows. */
public abstract class PaymentScreen extends AppTest {
    static final String TERMINAL2 = code("2,127.0.0.1,demo-key-2");

    /** The user (with these rights) sends the products to Asztal 1, opens it again and taps pay. */
    FizetesActivity payScreen(String terminal, String jogok, String... products) {
        connect(terminal);
        logIn(ANNA, "1234");
        beallitasok.jogok = jogok;
        for (int round = 0; round < 2; round++) {
            FullscreenActivity order = table();
            if (round == 0)
                order("Italok", products);
            order.mentesclick(order.tmentes);
        }
        FizetesActivity pay = device.until(FizetesActivity.class, 10000);
        device.until(() -> !pay.penznemlist.isEmpty() || !dialogText().isEmpty(), 5000, "the bill");
        return pay;
    }

    FizetesActivity openPayment(String... products) {
        return payScreen(TERMINAL1, "1111", products);
    }

    FullscreenActivity table() {
        device.until(asztalvalaszt.class, 10000);
        device.run(300);
        device.tap("Asztal 1");
        FullscreenActivity order = device.until(FullscreenActivity.class, 5000);
        device.run(800);
        return order;
    }

    /** Taps the row of the bill line or payment method. */
    void row(String name) {
        ((View) device.find(name).getParent()).performClick();
    }

    void type(FizetesActivity pay, String keys) {
        for (char key : keys.toCharArray())
            pay.getWindow().getDecorView().findViewWithTag(String.valueOf(key)).performClick();
    }

    /** Fizetendő / Hátralék / Borravaló. */
    static String totals(FizetesActivity pay) {
        return pay.fizetendof.getText() + "/" + pay.fentmaradof.getText() + "/" + pay.borravalof.getText();
    }

    static List<String> bill(FizetesActivity pay) {
        List<String> lines = new ArrayList<>();
        for (fizetestermektype line : pay.termeklist)
            lines.add(line.nev + " " + Math.round(line.darab * line.ar));
        return lines;
    }

    void pay(FizetesActivity pay) {
        assertTrue(pay.fizetesgomb.isEnabled());
        pay.fizetesgomb.performClick();
        device.until(() -> device.top() != pay, 10000, "the payment");
    }

    /** Another terminal voids every open line of Asztal 1 on the server. */
    static void voidOnServer() throws Exception {
        for (JsonElement line : AppStart.server.tableState(1).getAsJsonArray("lines"))
            post("fruitorderstorno", "{\"rendelesid\":" + line.getAsJsonObject().get("rendelesid") + ",\"userid\":1}");
    }

    static com.nimbusds.jose.shaded.gson.JsonArray payments() {
        return AppStart.server.tableState(1).getAsJsonArray("payments");
    }
}
