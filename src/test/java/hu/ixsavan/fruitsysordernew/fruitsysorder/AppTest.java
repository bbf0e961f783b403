package hu.ixsavan.fruitsysordernew.fruitsysorder;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

/**
 * Runs the app as a device does (Device) against the stand-ins, from a fresh install each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String TERMINAL1 = code("1,127.0.0.1,demo-key-1");
    static final String ANNA = "Kovács Anna";
    static final String PETER = "Nagy Péter";

    Device device;

    static String code(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void freshInstall() throws Exception {
        AppStart.standIns();
        // The app keeps its database helper and settings in statics; a fresh install has neither.
        Field db = DB.class.getDeclaredField("sInstance");
        db.setAccessible(true);
        db.set(null, null);
        beallitasok.serverip = null;
        beallitasok.userid = null;
        beallitasok.jogok = "";
        beallitasok.gyorsterminal = 0;
        termekvissza.termekvissza = new ArrayList<>();
        termekvissza.termekvissza_termek.clear();
    }

    @After
    public void switchOff() {
        if (device != null)
            device.close();
    }

    /** A fresh start with a typed connection code, through the sync to the login screen. */
    login connect(String code) {
        device = Device.launch();
        device.until(ScannedBarcodeActivity.class, 5000);
        ((EditText) device.top().findViewById(R.id.manualkod)).setText(code);
        device.tap("Mentés");
        return device.until(login.class, 20000);
    }

    /** Taps the user twice and types the password into the dialog. */
    void logIn(String user, String password) {
        View name = device.find(user);
        assertNotNull("user " + user + " on " + device.screen(), name);
        ViewGroup cell = (ViewGroup) name.getParent();
        View clicker = cell.getChildAt(cell.getChildCount() - 1);
        clicker.performClick();
        device.run(100);
        clicker = ((ViewGroup) device.find(user).getParent()).getChildAt(cell.getChildCount() - 1);
        clicker.performClick();
        device.run(100);
        Dialog dialog = Device.dialog();
        assertNotNull("password dialog", dialog);
        editText(dialog.getWindow().getDecorView()).setText(password);
        ((android.app.AlertDialog) dialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        device.run(200);
    }

    /** Connects terminal 1, logs the user in and opens the table's order screen. */
    FullscreenActivity openTable(String user, String password, String table) {
        connect(TERMINAL1);
        logIn(user, password);
        device.until(asztalvalaszt.class, 10000);
        device.run(300);
        device.tap(table);
        FullscreenActivity order = device.until(FullscreenActivity.class, 5000);
        device.run(800);
        return order;
    }

    static EditText editText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The message of the dialog in front, or "" when none shows. */
    static String dialogText() {
        Dialog dialog = Device.dialog();
        if (dialog == null)
            return "";
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Taps a button of the support AlertDialog in front. */
    void dialogButton(int which) {
        ((android.support.v7.app.AlertDialog) Device.dialog()).getButton(which).performClick();
        device.run(100);
    }

    /** Writes a QR code of the text as a black-and-white PNG, the picture a camera would see. */
    static java.io.File qrImage(String text) throws Exception {
        com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
        java.io.ByteArrayOutputStream raw = new java.io.ByteArrayOutputStream();
        for (int y = 0; y < 300; y++) {
            raw.write(0);
            for (int x = 0; x < 300; x++)
                raw.write(matrix.get(x, y) ? 0 : 255);
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(13).putInt(300).putInt(300).put((byte) 8).put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(png, "IHDR", header.array());
        java.io.ByteArrayOutputStream packed = new java.io.ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream deflater = new java.util.zip.DeflaterOutputStream(packed)) {
            deflater.write(raw.toByteArray());
        }
        chunk(png, "IDAT", packed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        java.io.File file = java.io.File.createTempFile("qrcode", ".png");
        java.nio.file.Files.write(file.toPath(), png.toByteArray());
        return file;
    }

    private static void chunk(java.io.ByteArrayOutputStream png, String type, byte[] data) throws java.io.IOException {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        png.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(type.getBytes(StandardCharsets.US_ASCII));
        png.write(data);
        png.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** What another terminal sends to the order server. */
    static String post(String path, String body) throws Exception {
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:4546/" + path + "/").openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Taps a category, then each product cell by its text, as a waiter does. */
    void order(String category, String... products) {
        device.tap(category);
        for (String product : products)
            tapProduct(product);
    }

    /** Taps a cell of the product grid. */
    void tapProduct(String text) {
        View cell = Device.find(device.top().findViewById(R.id.listview), text);
        assertNotNull(text + " in the product grid of " + device.screen(), cell);
        cell.performClick();
        device.run(100);
    }

    /** Sends the new lines (PING, then fruitorder) and waits for the table chooser. */
    void send(FullscreenActivity order) {
        order.mentesclick(order.tmentes);
        device.until(asztalvalaszt.class, 10000);
    }

    static void grantCamera() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
    }
}
