/*
 * Voids sent lines with fruitorderstorno and prints void slips through konyhanyomtatas. sent()
 * orders drinks on Asztal 1, sends them and reopens the table until each drink has a sent line. It
 * then clears the server's printer, so later checks see only void slips. voidLine selects a line,
 * or keeps the current selection when the name is null, then presses delete and confirms. The
 * tests cover the slip and the closing of the table, a refusal by the server, a user without the
 * right, and the encoding for network and Bluetooth printers.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/** Voiding a sent line (fruitorderstorno) and printing the void slip (konyhanyomtatas). */
public class VoidTest extends AppTest {

    /** Orders the drinks as the user, sends them, and reopens the table with them sent. */
    FullscreenActivity sent(String user, String password, String... drinks) {
        FullscreenActivity order = openTable(user, password, "Asztal 1");
        order("Italok", drinks);
        send(order);
        device.tap("Asztal 1");
        FullscreenActivity again = device.until(FullscreenActivity.class, 5000);
        // felutlist must hold one line per drink before the lines count as loaded from the server.
        device.until(() -> again.felutlist.size() == drinks.length, 5000, "the sent lines");
        AppStart.server.printer().clear();
        return again;
    }

    void voidLine(FullscreenActivity order, String name) {
        // A null name keeps a selection made beforehand, for example with setselected.
        if (name != null)
            device.tap(name);
        order.deleteclick(order.tdelete);
        assertEquals("Biztosan stornozni szeretné a tételt?", dialogText());
        dialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void voidPrintsTheSlipDropsTheLineAndTheLastOneClosesTheTable() {
        FullscreenActivity order = sent(ANNA, "1234", "Ásványvíz 0,33 l", "Coca-Cola 0,33 l");
        // Index 1 is the sent Coca-Cola, so the sent line is voided while the new one below it
        // stays. felutlist goes from three lines to two.
        tapProduct("Coca-Cola 0,33 l");   // a new line under the sent ones
        order.setselected(1);
        voidLine(order, null);
        device.until(() -> order.felutlist.size() == 2, 5000, "the voided line to leave");
        device.until(() -> AppStart.server.printer().lastJobText().contains("STORNÓ: 1 x Coca-Cola 0,33 l"), 5000, "the void slip");
        assertEquals(List.of("Ásványvíz 0,33 l"), AppStart.server.openLineNames(1));
        assertEquals(2, order.pwa.LW2.getCount());   // the list shows it gone
        device.run(300);
        assertTrue(device.top() == order);

        // Voiding the last sent line leaves only the unsent one, so the app asks to discard it
        // before closing the table. That makes two void slips in all.
        voidLine(order, "Ásványvíz 0,33 l");
        device.until(() -> dialogText().equals("Vannak tételek felütve, biztosan elveti őket?"), 5000, "the table to close");
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        device.until(asztalvalaszt.class, 5000);
        assertEquals(2, AppStart.server.printer().jobs().size());
    }

    @Test
    public void refusedVoidShowsTheServersListAndKeepsTheLine() throws Exception {
        FullscreenActivity order = sent(ANNA, "1234", "Ásványvíz 0,33 l");
        // another terminal voided it meanwhile
        post("fruitorderstorno", "{\"userid\":1,\"rendelesid\":" + order.felutlist.get(0).rendelesid + "}");
        voidLine(order, "Ásványvíz 0,33 l");
        device.until(() -> dialogText().startsWith("Stornózás sikertelen!"), 5000, "the refusal");
        assertTrue(dialogText().contains("A tétel nem található vagy már nem nyitott!"));
        // The refused line stays in the screen's list.
        assertEquals(1, order.felutlist.size());
    }

    @Test
    public void userWithoutTheRightCannotVoid() {
        FullscreenActivity order = sent(PETER, "1111", "Ásványvíz 0,33 l");
        device.tap("Ásványvíz 0,33 l");
        // Tapping still selects the line, but the delete button is disabled for this user.
        // Clicking it anyway opens no dialog and leaves the server's line open.
        assertEquals(0, order.selectedindex);
        assertFalse(order.tdelete.isEnabled());
        order.deleteclick(order.tdelete);
        assertEquals("", dialogText());
        device.run(300);
        assertEquals(List.of("Ásványvíz 0,33 l"), AppStart.server.openLineNames(1));
    }

    @Test
    public void accentedLettersReachTheNetworkPrinterInCp852AndBluetoothAsAscii() throws Exception {
        FullscreenActivity order = openTable(ANNA, "1234", "Asztal 1");
        // Only IposPrinter is paired, so the job for Pult has no bonded printer and fails with its
        // name in the message.
        shadowOf(order.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice ipos = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(ipos).setName("IposPrinter");
        shadowOf(ipos).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(ipos));
        AppStart.server.printer().clear();
        order.progress = new android.app.ProgressDialog(order);   // as the void's confirmation sets it

        String text = "ÁÉÍÓÖŐÚÜŰáéíóöőúüű";
        // Type 2 goes to the network printer, and type 4 goes to a Bluetooth printer found by
        // name.
        new konyhanyomtatas(order, 0).execute(job(2, "Konyha", text), job(4, "IposPrinter", text), job(4, "Pult", text));
        device.until(() -> dialogText().equals("Nyomtatás sikertelen! Pult"), 10000, "the unpaired printer's failure");

        // The network printer gets the text in code page 852.
        assertArrayEquals(text.getBytes("IBM852"), AppStart.server.printer().jobs().get(0));
        InputStream bluetooth = shadowOf(ipos.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        byte[] got = new byte[64];
        int n = bluetooth.read(got);
        // On Bluetooth, the accented letters are sent as their plain ASCII letters.
        assertEquals("AEIOOOUUUaeiooouuu", new String(got, 0, n, StandardCharsets.US_ASCII));
    }

    static konyhanyomparams job(int tipus, String printernev, String text) {
        konyhanyomparams job = new konyhanyomparams();
        job.tipus = tipus;
        job.printernev = printernev;
        job.ip = "127.0.0.1";
        job.port = "9100";
        // The text to print travels as Base64 of its UTF-8 bytes.
        job.parama = java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        return job;
    }
}
