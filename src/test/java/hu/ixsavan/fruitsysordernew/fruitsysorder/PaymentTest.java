/*
 * Drives the payment screen end to end with the helpers of PaymentScreen. Each test opens the bill
 * through openPayment or payScreen and works the keypad and the method rows. It then checks the
 * totals string, the bill lines, and the payments or printer jobs that the server recorded. Some
 * tests void the table on the server partway through, to get the load error or the payment
 * refusal. The Bluetooth print tests set up a shadowed paired printer with iposPrinter before the
 * screen opens, then read or block its socket to see what terminal 2 prints and how a failed print
 * is shown.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/** The payment screen, reached from the order screen's pay button. */
public class PaymentTest extends PaymentScreen {

    @Test
    public void billFollowsTheTappedLinesAndALoadErrorCloses() throws Exception {
        FizetesActivity pay = openPayment("Coca-Cola 0,33 l", "Kávék", "Cappuccino");
        // Each bill line is the product name and its quantity times its price, rounded; the
        // service charge, discount and rounding come as bill lines too. totals reads
        // Fizetendő/Hátralék/Borravaló, so 1300/1300/0 means nothing is paid yet and there is no
        // tip.
        assertEquals(List.of("Coca-Cola 0,33 l 490", "Cappuccino 690", "Szervizdíj 118", "Kedvezmény -60", "Kerekítés 2"), bill(pay));
        assertEquals("1300/1300/0", totals(pay));
        row("Coca-Cola 0,33 l");   // left out of this payment
        // The Coca-Cola line stays listed, but the service charge is worked out on the Cappuccino
        // alone: 69 is a tenth of 690, where 118 was a tenth of 490 + 690 = 1180.
        assertEquals(List.of("Coca-Cola 0,33 l 490", "Cappuccino 690", "Szervizdíj 69", "Kedvezmény -60", "Kerekítés 1"), bill(pay));
        assertEquals("760/760/0", totals(pay));
        device.tap("Vissza");

        // After Vissza the chooser is back, and table() reopens Asztal 1 with its lines still open
        // on the server.
        FullscreenActivity order = table();
        // With every line voided on the server, the pay button's reload of the table fails, and OK
        // on the load error returns to the chooser.
        voidOnServer();
        order.mentesclick(order.tmentes);
        device.until(() -> dialogText().equals("Hiba történt az asztal betöltése közben!"), 5000, "the load error");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        device.until(asztalvalaszt.class, 5000);
    }

    @Test
    public void keypadTypesPerMethodAndASecondTapTakesTheRest() {
        FizetesActivity pay = openPayment("Ásványvíz 0,33 l", "Coca-Cola 0,33 l");
        // Each character taps the keypad view tagged with it. The totals show that v takes back
        // the last key: 5009v leaves 500 in cash, so 1035 - 500 = 535 remains.
        type(pay, "5009v");
        assertEquals("1035/535/0", totals(pay));   // cash alone: 1034 rounded to 5
        // The first tap selects Bankkártya and the second puts the whole remainder on it: 1034 -
        // 500 = 534. Without cash covering the bill, the 1034 total is no longer rounded to 1035.
        row("Bankkártya");
        row("Bankkártya");
        assertEquals("1034/0/0", totals(pay));
        assertEquals(534, pay.penznemlist.get(1).aktosszeg, 0);
        // With nothing left to pay, 0,5 typed for Euró all goes to the tip, shown as 195.
        row("Euró");
        type(pay, "0,5");
        assertEquals("1034/0/195", totals(pay));
        pay(pay);
        // One payment is recorded per method used: cash, card and euro.
        assertEquals(3, payments().size());
    }

    @Test
    public void aTipOver20PercentAsksAndOver400IsRefused() {
        FizetesActivity pay = openPayment("Ásványvíz 0,33 l", "Coca-Cola 0,33 l");
        // Against the 1035 cash total, 5200 leaves a tip of 4165, just over 400 %, so the app only
        // refuses.
        type(pay, "5200");
        pay.fizetesgomb.performClick();
        assertEquals("A borravaló több mint 400%!", dialogText());
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // The four v keys clear 5200. The 1300 then typed leaves a tip of 265, about 26 % of 1035,
        // which asks for confirmation instead.
        type(pay, "vvvv1300");
        pay.fizetesgomb.performClick();
        assertEquals("A borravaló több mint 20%!", dialogText());
        // The negative button only cancels, so nothing reaches the server until the second press
        // is confirmed.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        device.run(500);
        assertTrue(payments().isEmpty());
        pay.fizetesgomb.performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        device.until(asztalvalaszt.class, 10000);
        // The recorded amount is the typed 1300, tip included, not the 1035 due.
        assertEquals(1300, payments().get(0).getAsJsonObject().get("aktosszeg").getAsInt());
    }

    @Test
    public void payPrintsTheReceiptOnTheNetworkPrinterAndCloses() {
        FizetesActivity pay = openPayment("Ásványvíz 0,33 l");
        row("Készpénz");
        pay(pay);
        assertTrue(device.top() instanceof asztalvalaszt);
        // The receipt is read back from the server's network printer, and the table's open lines
        // must be gone after paying.
        String receipt = AppStart.server.printer().lastJobText();
        assertTrue(receipt, receipt.matches("(?s).*1 x Ásványvíz 0,33 l.*Készpénz: +495 Ft.*"));
        assertTrue(AppStart.server.openLineNames(1).isEmpty());
    }

    @Test
    public void aRefusalShowsTheServersErrors() throws Exception {
        FizetesActivity pay = openPayment("Ásványvíz 0,33 l");
        // The table is voided after the screen has loaded it, so the screen still offers payment
        // and only the server refuses it.
        voidOnServer();
        row("Készpénz");
        pay.fizetesgomb.performClick();
        device.until(() -> dialogText().startsWith("Fizettetés sikertelen!"), 10000, "the refusal");
        // The dialog joins the fixed heading and the server's message with CRLF.
        assertEquals("Fizettetés sikertelen!\r\nA rendelés nem található vagy már lezárult!", dialogText());
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        device.until(asztalvalaszt.class, 5000);
    }

    /** Terminal 2's receipt printer, paired in this bond state; the socket that the app prints to. */
    static BluetoothSocket iposPrinter(int bondState) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled and the device is named, bonded and listed among the bonded
        // devices. The UUID is the standard Serial Port Profile one used for RFCOMM.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("IposPrinter");
        shadowOf(printer).setBondState(bondState);
        shadowOf(adapter).setBondedDevices(Set.of(printer));
        return printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    @Test
    public void terminal2PrintsOnBluetoothAndQuickModeReopensTheOrderScreen() throws Exception {
        InputStream printed = shadowOf(iposPrinter(BluetoothDevice.BOND_BONDED)).getOutputStreamSink();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // transferTo blocks until the sink ends, so it runs off the test thread. Its exception
        // only marks the pipe closing.
        Thread reader = new Thread(() -> {
            try {
                printed.transferTo(received);
            } catch (Exception e) {
                // the pipe ends with the print
            }
        });
        reader.start();

        FizetesActivity pay = payScreen(TERMINAL2, "1111", "Ásványvíz 0,33 l");
        // Setting gyorsterminal before paying makes the app open the order screen after payment
        // instead of the chooser, which the asztalid check confirms.
        beallitasok.gyorsterminal = 1;
        row("Készpénz");
        pay(pay);
        // The wait is bounded at 5 seconds, so a print that never ends fails the match below
        // instead of hanging the test.
        reader.join(5000);
        String text = received.toString(StandardCharsets.UTF_8);
        assertTrue(text, text.matches("(?s).*1 x Ásványvíz 0,33 l.*ÖSSZESEN: +495 Ft.*"));
        assertEquals(-200L, (long) device.until(FullscreenActivity.class, 5000).asztalid);
    }

    @Test
    public void theBluetoothPrintRunsBehindTheProgressAndItsFailureIsShown() throws Exception {
        BluetoothSocket socket = iposPrinter(BluetoothDevice.BOND_BONDED);
        // blockConnect keeps the app's connect waiting, so the print stays in progress while the
        // test looks at the screen.
        shadowOf(socket).blockConnect();
        FizetesActivity pay = payScreen(TERMINAL2, "1111", "Ásványvíz 0,33 l");
        row("Készpénz");
        Thread fallback = new Thread(() -> {   // frees a blocked UI thread, so that it fails instead of hanging
            try {
                Thread.sleep(8000);
                socket.close();
            } catch (Exception e) {
                // the test is over
            }
        });
        fallback.start();
        pay.fizetesgomb.performClick();
        // The payment is on the server while the progress dialog still shows and the activity is
        // not finishing, so the print runs after the payment is stored.
        device.until(() -> !payments().isEmpty(), 10000, "the payment");
        device.run(300);
        assertTrue(pay.progress.isShowing());
        assertFalse(pay.isFinishing());

        // The connect exception is set first and then the socket is closed, which releases the
        // blocked connect as a failure carrying this message.
        shadowOf(socket).setConnectException(new IOException("A nyomtató nem válaszol"));
        socket.close();
        device.until(() -> dialogText().startsWith("A nyomtató nem válaszol"), 5000, "the print failure");
        assertFalse(pay.progress.isShowing());
        assertTrue(device.top() == pay);
    }

    @Test
    public void preReceiptPrintsForAUserWithTheRight() {
        FizetesActivity pay = openPayment("Ásványvíz 0,33 l");
        device.tap("Előnyugta");
        // The wait is on the server's elonyugta flag for the table, then the printer job is
        // checked, and the screen stays open.
        device.until(() -> AppStart.server.tableState(1).get("elonyugta").getAsBoolean(), 5000, "the pre-receipt");
        assertTrue(AppStart.server.printer().lastJobText().contains("ELŐNYUGTA"));
        assertTrue(device.top() == pay);
    }

    @Test
    public void preReceiptIsHiddenWithoutTheRight() {
        // A rights string that differs from 1111 only in its second place hides Előnyugta but
        // keeps Fizetés.
        payScreen(TERMINAL1, "1011", "Ásványvíz 0,33 l");
        assertTrue(device.visibleTexts().contains("Fizetés"));
        assertFalse(device.visibleTexts().contains("Előnyugta"));
    }

    @Test
    public void cardAppTakesTheCardAmountBeforePaying() {
        FizetesActivity pay = payScreen(TERMINAL2, "1111", "Ásványvíz 0,33 l");
        row("Bankkártya");
        row("Bankkártya");
        pay.fizetesgomb.performClick();
        // The charge intent sits at index 1, so the wait is for more than one foreign intent.
        device.until(() -> device.foreignIntents.size() > 1, 5000, "the card app");
        Intent charge = device.foreignIntents.get(1);   // after the camera permission request
        assertEquals("com.tapp.charge.money", charge.getAction());
        // The card app is asked for the whole 495, and no payment is recorded before it answers.
        assertEquals(495f, charge.getFloatExtra("amount", 0), 0);
        assertTrue(payments().isEmpty());

        // The card app's answer is delivered with request code 1 and RESULT_OK. No Bluetooth
        // printer is paired in this test, so the receipt then fails while the payment is still
        // stored.
        Device.deliverResult(pay, 1, Activity.RESULT_OK, new Intent().putExtra("status", "ONLINE REQUEST").putExtra("errorMessage", "N/A"));
        device.until(() -> dialogText().equals("Sikertelen számla nyomtatás!"), 10000, "the receipt without a paired printer");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        device.until(asztalvalaszt.class, 5000);
        assertEquals(1, payments().get(0).getAsJsonObject().get("fizetoeszkozid").getAsInt());
    }
}
