/*
 * Covers the order screen against the server held in AppStart.server. It taps products into lines,
 * changes quantities, adds linked products, searches, and sets rounds, guests and seat numbers. It
 * then sends the order and reopens the table, where sent lines come back marked with elozorendeles
 * 1. Failure tests stop the printer or the server, hold the server's book object locked from
 * another thread, or register the table for another terminal, and check the dialog or screen that
 * follows. Other tests cover saved-state rebuilds, Timer threads ending once a screen is left, and
 * the wave view drawing at low density.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.nimbusds.jose.shaded.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** The order screen: products, lines, rounds and guests, sending. */
public class OrderTest extends AppTest {

    /**
     * Reads line i of a table's state as the server holds it.
     */
    private JsonObject line(long asztalid, int i) {
        return AppStart.server.tableState(asztalid).getAsJsonArray("lines").get(i).getAsJsonObject();
    }

    @Test
    public void tappedProductsAreSentAndTheTableOpensWithThem() {
        FullscreenActivity order = openTable(ANNA, "1234", "Asztal 1");
        order("Italok", "Ásványvíz 0,33 l", "Ásványvíz 0,33 l");
        tapProduct("Sörök");
        tapProduct("Csapolt sör 0,5 l (5)");
        // Two taps on the same water merge into one line with darab 2, so the beer is the second
        // of only 2 lines.
        assertEquals(2, order.felutlist.size());
        assertEquals(2.0, order.felutlist.get(0).darab, 0);
        // The line's nev drops the (5) suffix that the tile text shows.
        assertEquals("Csapolt sör 0,5 l", order.felutlist.get(1).nev);
        send(order);
        assertEquals(List.of("Ásványvíz 0,33 l", "Csapolt sör 0,5 l"), AppStart.server.openLineNames(1));
        assertEquals(2, line(1, 0).get("darab").getAsInt());
        assertEquals(4, AppStart.server.stockLeft(1));

        device.tap("Asztal 1");
        FullscreenActivity again = device.until(FullscreenActivity.class, 5000);
        // Reopening loads the sent lines asynchronously, hence the wait. Loaded lines carry
        // elozorendeles 1, while freshly tapped ones carry 0.
        device.until(() -> again.felutlist.size() == 2, 5000, "the table's earlier lines");
        assertEquals(1, again.felutlist.get(0).elozorendeles);
    }

    @Test
    public void aFailedKitchenPrintAndALostServerAreReported() {
        FullscreenActivity order = openTable(ANNA, "1234", "Asztal 1");
        order("Italok", "Ásványvíz 0,33 l");
        try {
            // With only the printer stopped, the order still reaches the server: the failure
            // dialog appears, the screen returns to the chooser, and the line stays open.
            AppStart.server.printer().stop();
            order.mentesclick(order.tmentes);
            device.until(() -> dialogText().equals("Nyomtatás sikertelen!"), 10000, "the print failure");
            dialogButton(AlertDialog.BUTTON_POSITIVE);
            device.until(asztalvalaszt.class, 5000);
            assertEquals(List.of("Ásványvíz 0,33 l"), AppStart.server.openLineNames(1));

            // With the whole server stopped, the next send fails at connecting instead, with a
            // different dialog.
            AppStart.server.stop();
            device.tap("Asztal 2");
            FullscreenActivity again = device.until(FullscreenActivity.class, 5000);
            order("Italok", "Ásványvíz 0,33 l");
            again.mentesclick(again.tmentes);
            device.until(() -> dialogText().equals("Szerver kapcsolat sikertelen!"), 15000, "the connection failure");
        } finally {
            // The server is stopped on every path, and the static field is cleared so nothing
            // after this test keeps using a stopped server.
            AppStart.server.stop();
            AppStart.server = null;
        }
    }

    @Test
    public void aBusyServerStillTakesTheOrder() throws Exception {
        FullscreenActivity order = openTable(ANNA, "1234", "Asztal 1");
        order("Italok", "Ásványvíz 0,33 l");
        // The server's private book field is read by reflection, to be held locked below as the
        // way of making the server busy.
        Field book = AppStart.server.getClass().getDeclaredField("book");
        book.setAccessible(true);
        Object orders = book.get(AppStart.server);
        AtomicInteger tasks = new AtomicInteger();
        ExecutorService background = Executors.newCachedThreadPool();
        // Every AsyncTask now passes through this executor, which counts tasks and runs each on a
        // real cached-pool thread.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            if (tasks.incrementAndGet() == 2) {   // the order itself, after PING: the server is busy for 10 s
                // The latch makes the executor wait until the helper thread actually holds the
                // lock, so the order task cannot start before the server is busy.
                CountDownLatch busy = new CountDownLatch(1);
                new Thread(() -> {
                    synchronized (orders) {
                        busy.countDown();
                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            // not interrupted
                        }
                    }
                }).start();
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            // The held-up second task still runs. The screen must wait out the 10 s hold and reach
            // the chooser within the 20 s bound.
            background.execute(task);
        });
        order.mentesclick(order.tmentes);
        device.until(asztalvalaszt.class, 20000);
        assertEquals(List.of("Ásványvíz 0,33 l"), AppStart.server.openLineNames(1));
    }

    @Test
    public void aTableInUseOnAnotherTerminalIsRefused() throws Exception {
        // Registers table 2 on the server with gepid 2 and another user's name before this
        // terminal tries to open it.
        post("fruithistory2", "{\"asztalid\":2,\"gepid\":2,\"asztalnev\":\"\",\"usernev\":\"" + code("Szabó Éva") + "\"}");
        openTable(ANNA, "1234", "Asztal 2");
        assertEquals("Az asztal használatban van!\r\nTerasz - Szabó Éva", dialogText());
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        // After the refusal is confirmed, the screen returns to the chooser instead of opening the
        // table.
        device.until(asztalvalaszt.class, 5000);
    }

    @Test
    public void subcategoriesLinkedProductsAndQuantities() {
        FullscreenActivity order = openTable(ANNA, "1234", "Asztal 1");
        // The linked glass of water follows the coffee in the hours its termekora marks: this one only.
        int ora = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
        // Builds a 24-character mask with a 1 only at the current hour. At hour 14, for example,
        // it is 14 zeros, then 1, then 9 zeros, so the link for product 106 applies now and at no
        // other hour.
        String hours = "000000000000000000000000".substring(0, ora) + "1" + "000000000000000000000000".substring(ora + 1);
        order.db.getWritableDatabase().execSQL("UPDATE termek SET termekora = ? WHERE termekkiszerelesid = 106", new Object[]{hours});
        order("Italok", "Kávék", "Kávé");
        assertEquals(2, order.felutlist.size());
        // The linked line follows the coffee, and its termekkapcssorszam points at the coffee's
        // egyediazonosito.
        assertEquals(order.felutlist.get(0).egyediazonosito, order.felutlist.get(1).termekkapcssorszam);

        // Back to the main category, then a long press asks for a quantity.
        device.tap("Italok");
        // A long press on the tile opens a quantity dialog; the 3 typed there becomes the darab of
        // a new last line.
        Device.find(order.termekView, "Cappuccino").performLongClick();
        device.run(100);
        editText(Device.dialog().getWindow().getDecorView()).setText("3");
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        felutestype cappuccino = order.felutlist.get(order.felutlist.size() - 1);
        assertEquals("Cappuccino", cappuccino.nev);
        assertEquals(3.0, cappuccino.darab, 0);
    }

    /** Live java.util.Timer threads. */
    static long timerThreads() {
        // java.util.Timer names its threads Timer-N, so this counts every live Timer thread in the
        // process.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void aLeftOrderScreenLeavesNoTimerThreads() {
        FullscreenActivity order = openTable(ANNA, "1234", "Asztal 1");
        order("Italok", "Ásványvíz 0,33 l");
        send(order);
        // Baseline taken after the first screen has sent; leaving screens must not push the count
        // above it.
        long timers = timerThreads();
        device.tap("Asztal 2");
        FullscreenActivity again = device.until(FullscreenActivity.class, 5000);
        device.run(800);
        order("Italok", "Ásványvíz 0,33 l");
        send(again);
        // Within 3 s of the second send, the count must fall back to the baseline or below;
        // otherwise a left screen's Timer still has a live thread.
        device.until(() -> timerThreads() <= timers, 3000, "the order screen's timer threads to end");
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "ldpi")
    public void theWavyEdgeDrawsOnALowDensityScreen() {
        HullamCanvas wave = new HullamCanvas(org.robolectric.RuntimeEnvironment.getApplication(), null);
        wave.layout(0, 0, 300, 20);
        // Lays out a 300 by 20 view and draws into a bitmap of the same size at ldpi; the test
        // passes if draw does not throw.
        wave.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(300, 20, android.graphics.Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void searchFindsProductsWithoutAccents() {
        FullscreenActivity order = openTable(ANNA, "1234", "Asztal 1");
        order.keresesclick(null);
        // The unaccented query must still match the accented name and must filter Cappuccino out.
        order.keresesmezo.setText("asvany");
        device.run(100);
        assertTrue(Device.find(order.termekView, "Ásványvíz 0,33 l") != null);
        assertTrue(Device.find(order.termekView, "Cappuccino") == null);
        tapProduct("Ásványvíz 0,33 l");
        assertEquals("Ásványvíz 0,33 l", order.felutlist.get(0).nev);
    }

    @Test
    public void plusMinusDeleteAndPlusOnASentLine() {
        FullscreenActivity order = openTable(ANNA, "1234", "Asztal 1");
        order("Italok", "Ásványvíz 0,33 l");
        order.pluszclick(order.tplusz);
        order.pluszclick(order.tplusz);
        order.minuszclick(order.tminusz);
        // From 1, two plus and one minus give 1 + 2 - 1 = 2.
        assertEquals(2.0, order.felutlist.get(0).darab, 0);
        order.deleteclick(order.tdelete);
        assertTrue(order.felutlist.isEmpty());

        order("Italok", "Ásványvíz 0,33 l");
        send(order);
        device.tap("Asztal 1");
        FullscreenActivity again = device.until(FullscreenActivity.class, 5000);
        device.until(() -> again.felutlist.size() == 1, 5000, "the sent line");
        again.setselected(0);
        // A sent line cannot be reduced, so minus is disabled for it.
        assertFalse(again.tminusz.isEnabled());
        again.pluszclick(again.tplusz);
        // Plus on a sent line adds a new line with elozorendeles 0 instead of raising the sent
        // one, so both go to the server as open lines.
        assertEquals(2, again.felutlist.size());
        assertEquals(0, again.felutlist.get(1).elozorendeles);
        send(again);
        assertEquals(2, AppStart.server.openLineNames(1).size());
    }

    @Test
    public void roundsGuestsAndNextRound() {
        FullscreenActivity order = openTable(ANNA, "1234", "Asztal 1");
        // Each pager page is shown and given 100 ms before its icon is looked up and tapped.
        order.pview.setCurrentItem(1);
        device.run(100);
        order.findViewById(R.id.kor2ikon).performClick();
        order.pview.setCurrentItem(2);
        device.run(100);
        order.findViewById(R.id.vendeg3ikon).performClick();
        order("Italok", "Ásványvíz 0,33 l");
        assertEquals(2, order.felutlist.get(0).kor);
        // The next product takes the chosen round 2 and guest 3.
        assertEquals(3, order.felutlist.get(0).vendeg);
        // Soups have their own round.
        order("Ételek", "Levesek", "Gulyásleves");
        // The soup gets round 1 even though round 2 was chosen.
        assertEquals(1, order.felutlist.get(1).kor);
        send(order);
        assertEquals(3, line(1, 0).get("vendeg").getAsInt());
        assertEquals(2, line(1, 0).get("kor").getAsInt());

        device.tap("Asztal 1");
        FullscreenActivity again = device.until(FullscreenActivity.class, 5000);
        device.until(() -> again.felutlist.size() == 2, 5000, "the sent lines");
        // The reopened table shows 1 in nextroundkor; tapping next round must make the server
        // report aktiv_kor 1.
        assertEquals("1", again.nextroundkor.getText().toString());
        again.nextkorclick(again.nextround);
        device.until(() -> AppStart.server.tableState(1).get("aktiv_kor").getAsInt() == 1, 5000, "the next round");
    }

    @Test
    public void soldOutProductIsRefused() {
        FullscreenActivity order = openTable(ANNA, "1234", "Asztal 1");
        order("Italok", "Sörök", "Kézműves IPA");
        assertEquals("A termék elfogyott!", dialogText());
        // A sold-out product shows the dialog and adds no line.
        assertTrue(order.felutlist.isEmpty());
    }

    @Test
    public void seatNumberIsAskedForANewTableAndSent() {
        connect(TERMINAL1);
        // With szekszam set to 1, opening Asztal 3 must ask for a seat number, and the 5 typed
        // there must reach the server with the order.
        beallitasok.szekszam = 1;
        logIn(ANNA, "1234");
        device.until(asztalvalaszt.class, 5000);
        device.run(300);
        device.tap("Asztal 3");
        FullscreenActivity order = device.until(FullscreenActivity.class, 5000);
        device.until(() -> Device.dialog() != null, 5000, "the seat question");
        EditText szek = editText(Device.dialog().getWindow().getDecorView());
        szek.setText("5");
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        order("Italok", "Ásványvíz 0,33 l");
        send(order);
        assertEquals(5, AppStart.server.tableState(3).get("szekszam").getAsInt());
    }

    @Test
    public void newLinesSurviveARotation() {
        openTable(ANNA, "1234", "Asztal 1");
        order("Italok", "Ásványvíz 0,33 l");
        FullscreenActivity order = (FullscreenActivity) device.top();
        // A plus with no view still raises the selected line to darab 2.
        order.pluszclick(null);
        android.os.Bundle state = new android.os.Bundle();
        order.onSaveInstanceState(state);
        FullscreenActivity rotated = org.robolectric.Robolectric.buildActivity(FullscreenActivity.class, order.getIntent()).setup(state).get();
        device.run(800);
        assertEquals(1, rotated.felutlist.size());
        assertEquals(2.0, rotated.felutlist.get(0).darab, 0);
        // The rebuild restores the lines, the quantity and the selection at index 0.
        assertEquals(0, rotated.selectedindex);
    }
}
