/*
 * Exercises the login screen after a connect. It covers the right and the wrong password, the user
 * grid's column count at a given width and density, and picking another location before logging
 * in. It also covers the portrait and landscape toggles and the gyorsterminal path that skips the
 * table chooser. The setting helper reads values back from the settings table, so the tests check
 * what the screen stored and not only what it shows.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The login screen. */
public class LoginTest extends AppTest {

    /**
     * Looks up one settings var through a parameterized query. moveToFirst is not checked, so an
     * unknown name throws inside getString instead of returning null.
     */
    private String setting(String name) {
        Cursor cur = DB.getInstance(device.top()).getReadableDatabase().rawQuery("SELECT value FROM settings WHERE var = ?", new String[]{name});
        cur.moveToFirst();
        String value = cur.getString(0);
        cur.close();
        return value;
    }

    @Test
    public void rightPasswordEntersTheTableChooser() {
        login screen = connect(TERMINAL1);
        // The tora view updates on its own, so the test polls it for up to 3 s until it ends in T1
        // rather than reading it once.
        device.until(() -> ((TextView) screen.findViewById(R.id.tora)).getText().toString().endsWith("T1"), 3000, "the clock");
        logIn(ANNA, "1234");
        device.until(asztalvalaszt.class, 5000);
        assertEquals(ANNA, beallitasok.usernev);
        // The static beallitasok fields must hold the logged-in user's name and jogok string once
        // the chooser is open.
        assertEquals("1111", beallitasok.jogok);
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp-hdpi")
    public void userColumnsFollowTheWidthInDpAtOneAndAHalfDensity() {
        login screen = connect(TERMINAL1);
        assertEquals(2, screen.useradapter.columns);
        // hdpi is density 1.5, so 480 px becomes 480 / 1.5 = 320 dp, the configured width, at
        // which the user grid must use 2 columns.
        assertEquals(320, Splash.pxtodp(480));
    }

    @Test
    public void wrongPasswordIsRefused() {
        connect(TERMINAL1);
        logIn(PETER, "9999");
        assertEquals("Hibás jelszó!", dialogText());
        // A refused password shows the dialog and keeps the login screen on top.
        assertTrue(device.top() instanceof login);
    }

    @Test
    public void anotherLocationDownloadsItsProductsFirst() {
        login screen = connect(TERMINAL1);
        ((Spinner) screen.findViewById(R.id.spinner2)).setSelection(1);
        logIn(ANNA, "1234");
        device.until(asztalvalaszt.class, 10000);
        assertEquals("2", setting("helyszin"));
        // Exactly one product with termekkiszerelesid 130 must exist once the chooser opens. Zero
        // rows means the location's products were not fetched, and two means they were inserted
        // twice.
        Cursor cur = DB.getInstance(device.top()).getReadableDatabase().rawQuery("SELECT nev FROM termek WHERE termekkiszerelesid = 130", null);
        assertEquals(1, cur.getCount());
        cur.close();
    }

    @Test
    public void orientationIconsToggleAndAreStored() {
        login screen = connect(TERMINAL1);
        screen.landscapeclick(screen.findViewById(R.id.landscape));
        // Starting state unknown, this first landscape tap leaves both orientations allowed, which
        // requests UNSPECIFIED so the system chooses.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, screen.getRequestedOrientation());
        screen.portraitclick(screen.findViewById(R.id.portrait));
        // With portrait turned off, landscape is the only allowed orientation: the screen locks to
        // it and the flags are stored as portrait 0 and landscape 1.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        assertEquals("0", setting("portrait"));
        assertEquals("1", setting("landscape"));
        // Turning the last allowed one off turns the other back on.
        screen.landscapeclick(screen.findViewById(R.id.landscape));
        assertEquals("1", setting("portrait"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
    }

    @Test
    public void quickTerminalOpensTheReceiptScreen() {
        connect(TERMINAL1);
        // With gyorsterminal set to 1 on the static field before login, logging in must skip the
        // chooser and open the order screen on Gyorsnyugta with table id -100.
        beallitasok.gyorsterminal = 1;
        logIn(ANNA, "1234");
        FullscreenActivity order = device.until(FullscreenActivity.class, 5000);
        assertEquals("Gyorsnyugta", order.asztalnev);
        assertEquals(-100L, (long) order.asztalid);
    }
}
