/*
 * Drives the first connection of a fresh terminal through three entry paths: a typed code, a QR
 * image fed to the camera, and a result returned from an external scanner intent. A good code must
 * end on the login screen with the venue data synced. A bad code must leave the scan screen in
 * place with nothing saved. Two tests change process-wide state, the CameraSource.IMAGE_PROPERTY
 * system property and the static Build.MANUFACTURER field, so the @After method restores both
 * before the next test runs.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.EditText;

import com.google.android.gms.vision.CameraSource;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;

/** Connecting a fresh terminal and the start-up sync. */
public class ConnectTest extends AppTest {

    /**
     * Runs after every test, whether or not the test touched the camera or the manufacturer.
     */
    @After
    public void noCamera() {
        // System properties outlive a single test, so a QR image path left here would be picked up
        // by the next launch.
        System.clearProperty(CameraSource.IMAGE_PROPERTY);
        // Puts back Robolectric's default manufacturer. With SUNMI left in place, later launches
        // would send the external scanner intent instead of using the in-app camera.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "robolectric");
    }

    @Test
    public void typedCodeSyncsTheVenueAndOpensLogin() {
        connect(TERMINAL1);
        // These checks run straight after connect returns, so the users and the venue name must
        // already be on screen by then.
        assertTrue(device.visibleTexts().containsAll(java.util.List.of(ANNA, PETER, "Étterem")));
        assertEquals("demo-key-1", beallitasok.apikey);
        android.database.Cursor tables = DB.getInstance(device.top()).getReadableDatabase().rawQuery("SELECT nev FROM asztal", null);
        // The asztal table must hold exactly 10 rows after the sync; any other count means tables
        // were dropped or inserted twice.
        assertEquals(10, tables.getCount());
        tables.close();
    }

    @Test
    public void badTypedCodeIsNotSaved() {
        device = Device.launch();
        device.until(ScannedBarcodeActivity.class, 5000);
        ((EditText) device.top().findViewById(R.id.manualkod)).setText(code("nem egy kód"));
        device.tap("Mentés");
        // Gives the save handler 300 ms of simulated time, so the checks below see whatever it
        // did.
        device.run(300);
        assertTrue(device.top() instanceof ScannedBarcodeActivity);
        android.database.Cursor saved = DB.getInstance(device.top()).getReadableDatabase().rawQuery("SELECT value FROM settings WHERE var = 'serverip'", null);
        // moveToFirst is not checked: if the serverip row were absent, getString would throw
        // instead of the assertion failing, so the row must exist with a null value.
        saved.moveToFirst();
        assertNull(saved.getString(0));
        saved.close();
    }

    @Test
    public void cameraReadsTheCodeFromAQrImage() throws Exception {
        grantCamera();
        // The image path is set before launch, so the first frames the scan screen reads already
        // show the code.
        System.setProperty(CameraSource.IMAGE_PROPERTY, qrImage(TERMINAL1).getPath());
        device = Device.launch();
        // The 20 s bound covers decoding the image plus the full sync that comes before the login
        // screen.
        device.until(login.class, 20000);
        assertTrue(device.visibleTexts().contains(ANNA));
    }

    @Test
    public void cameraRefusesABadQrCode() throws Exception {
        grantCamera();
        System.setProperty(CameraSource.IMAGE_PROPERTY, qrImage("https://example.org/menu").getPath());
        device = Device.launch();
        device.until(() -> dialogText().startsWith("Hibás QR kód!"), 10000, "the bad code dialog");
        assertTrue(device.top() instanceof ScannedBarcodeActivity);
        // The camera keeps seeing the code; one dialog shows at a time.
        device.run(1500);
        // Only dialogs still showing are counted, so a repeated decode of the same frame that
        // stacked a second dialog would make this 2.
        assertEquals(1, org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }

    @Test
    public void theCameraStopsWithTheScreenAfterThePermissionIsGranted() throws Exception {
        System.setProperty(CameraSource.IMAGE_PROPERTY, qrImage("https://example.org/menu").getPath());
        // Snapshot of the live threads, so only camera threads started during this test are
        // checked at the end.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        device = Device.launch();
        ScannedBarcodeActivity scan = device.until(ScannedBarcodeActivity.class, 5000);
        // The permission dialog pauses the screen; granting starts the camera, then the screen resumes.
        new android.app.Instrumentation().callActivityOnPause(scan);
        grantCamera();
        scan.onRequestPermissionsResult(201, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        new android.app.Instrumentation().callActivityOnResume(scan);
        device.close();
        device = null;
        // Each camera-frames thread that appeared since the snapshot gets up to 2 s to end. One
        // still alive means closing the screen did not stop the camera that the grant-then-resume
        // sequence started.
        for (Thread camera : Thread.getAllStackTraces().keySet())
            if (camera.getName().equals("camera-frames") && !before.contains(camera)) {
                camera.join(2000);
                assertFalse("a camera left running", camera.isAlive());
            }
    }

    @Test
    public void externalScannerResultConnects() {
        // Build.MANUFACTURER is static final, so it is replaced by reflection; the @After method
        // restores it.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "SUNMI");
        device = Device.launch();
        // Waits until any outgoing intent has been recorded; the first one must carry the scanner
        // action.
        device.until(() -> !device.foreignIntents.isEmpty(), 5000, "the scanner intent");
        assertEquals("com.sunmi.scanner.qrscanner", device.foreignIntents.get(0).getAction());

        // The result is an ArrayList of HashMaps under the data extra, and each map's VALUE holds
        // the scanned text. It goes back with request code 155 and RESULT_OK to the top activity.
        HashMap<String, String> read = new HashMap<>();
        read.put("VALUE", TERMINAL1);
        ArrayList<HashMap<String, String>> results = new ArrayList<>();
        results.add(read);
        Device.deliverResult(device.top(), 155, Activity.RESULT_OK, new Intent().putExtra("data", results));
        device.until(login.class, 20000);
    }
}
