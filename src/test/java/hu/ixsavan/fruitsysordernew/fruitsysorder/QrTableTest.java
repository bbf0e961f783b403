/*
 * Attaches a QR code to Asztal 4 from the order screen and checks the table's vonalkod on the
 * server. A code comes from the camera reading a generated image through
 * CameraSource.IMAGE_PROPERTY, from the external scanner intent on SUNMI devices, or from a direct
 * check of a code that the server already holds for another table. noCamera clears the image
 * property after each test, so no later test's camera reads it.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.android.gms.vision.CameraSource;

import org.junit.After;
import org.junit.Test;

/** A QR code attached to a table. */
public class QrTableTest extends AppTest {

    @After
    public void noCamera() {
        System.clearProperty(CameraSource.IMAGE_PROPERTY);
    }

    @Test
    public void aCodeReadByTheCameraIsAttachedAndCanBeDeleted() throws Exception {
        FullscreenActivity order = openTable(ANNA, "1234", "Asztal 4");
        assertEquals(View.VISIBLE, order.okeokeqrlayout.getVisibility());
        // The camera source reads the image at this path as its frame.
        System.setProperty(CameraSource.IMAGE_PROPERTY, qrImage("VIP-0042").getPath());

        // Without the camera permission it is asked for first.
        order.okeokeqrclick(order.okeokeqrlayout);
        // The first click only asks for the camera permission. The test grants it and replays the
        // result with request code 201 to go on to the scanner.
        assertEquals(Manifest.permission.CAMERA, shadowOf(order).getLastRequestedPermission().requestedPermissions[0]);
        grantCamera();
        order.onRequestPermissionsResult(201, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        device.until(barcodeokeokeActivity.class, 5000);
        device.until(() -> order.okeokeqra.getVisibility() == View.VISIBLE, 15000, "the attached code");
        assertEquals("VIP-0042", AppStart.server.tableState(4).get("vonalkod").getAsString());

        // A second click on a table with a code offers to delete it. Confirming empties vonalkod
        // and shows the attach icon again.
        order.okeokeqrclick(order.okeokeqrlayout);
        assertTrue(dialogText().startsWith("Az asztalhoz már tartozik QR kód"));
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        device.until(() -> order.okeokeqr.getVisibility() == View.VISIBLE, 5000, "the deleted code");
        assertEquals("", AppStart.server.tableState(4).get("vonalkod").getAsString());
    }

    @Test
    public void theExternalScannerReadsTheCodeOnSunmiDevices() {
        FullscreenActivity order = openTable(ANNA, "1234", "Asztal 4");
        grantCamera();
        // MANUFACTURER is faked only around the click and put back in finally, so other tests keep
        // Robolectric's value.
        org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.class, "MANUFACTURER", "SUNMI");
        try {
            order.okeokeqrclick(order.okeokeqrlayout);
            device.run(100);
        } finally {
            org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.class, "MANUFACTURER", "robolectric");
        }
        assertEquals("com.sunmi.scanner.qrscanner", device.foreignIntents.get(device.foreignIntents.size() - 1).getAction());
        java.util.HashMap<String, String> read = new java.util.HashMap<>();
        read.put("VALUE", "VIP-0077");
        // The scanner's result goes back as a list of maps with the code under VALUE, in the data
        // extra, with request code 155.
        java.util.ArrayList<java.util.HashMap<String, String>> results = new java.util.ArrayList<>(java.util.List.of(read));
        Device.deliverResult(order, 155, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("data", results));
        device.until(() -> order.okeokeqra.getVisibility() == View.VISIBLE, 5000, "the attached code");
        assertEquals("VIP-0077", AppStart.server.tableState(4).get("vonalkod").getAsString());
    }

    @Test
    public void aCodeOfAnotherTableShowsTheServersError() throws Exception {
        // VIP-7 is first attached to table 5 on the server, so checking it on table 4 brings the
        // server's error, and the attach icon stays visible.
        post("okeokeqrcode", "{\"asztalid\":5,\"gepid\":1,\"apikey\":\"demo-key-1\",\"asztalrendelesid\":-1,\"vonalkod\":\"VIP-7\"}");
        FullscreenActivity order = openTable(ANNA, "1234", "Asztal 4");
        order.okeokevonalkodcheck("VIP-7");
        device.until(() -> dialogText().startsWith("Hiba!"), 5000, "the server's error");
        assertTrue(dialogText().contains("másik asztalhoz"));
        assertEquals(View.VISIBLE, order.okeokeqr.getVisibility());
    }
}
