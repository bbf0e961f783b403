package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Path;

import stub.bank.BankStub;
import stub.orderserver.OrderServer;

/**
 * The start command (./start): starts the stand-ins for the order server, its printer and the
 * bank on this machine, has Robolectric launch the launcher activity as a device does, and prints
 * each screen it reaches with its visible texts. Given a connection code (-Dstart.code, Base64 of
 * "gepid,serverip,apikey"), it types it on the connection screen and saves it, and goes on through
 * the sync to the login screen. A JUnit class only because Robolectric hosts the app through its
 * runner; the tests leave it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    static OrderServer server;
    static BankStub bank;

    /** Starts the stand-ins once per JVM; a later call resets the order server's state. */
    public static void standIns() throws Exception {
        Path stubs = Path.of(System.getProperty("stubs.dir", "stubs"));
        Path target = stubs.resolveSibling("target");
        if (server == null)
            server = OrderServer.start(stubs.resolve("order-server/venue.json"), 4546);
        else
            server.reset();
        if (bank == null)
            bank = BankStub.start(target.resolve("stub-bank.p12"), "stubstub", stubs.resolve("bank/venue-public.pem"),
                    "stub-api-key", "12345678-12345678-12345678", 443);
        else
            bank.payments().clear();
    }

    @Test
    public void start() throws Exception {
        standIns();
        Device device = Device.launch();
        Activity shown = print(device, null);
        String code = System.getProperty("start.code", "");
        if (code.isEmpty())
            return;
        ((EditText) device.top().findViewById(R.id.manualkod)).setText(code);
        device.tap("Mentés");
        long end = System.currentTimeMillis() + 30000;
        while (!(shown instanceof login) && System.currentTimeMillis() < end)
            shown = print(device, shown);
    }

    /** Lets the app run until its screen changes or it settles, and prints a new screen in front. */
    private static Activity print(Device device, Activity shown) {
        long end = System.currentTimeMillis() + 5000;
        do {
            device.run(100);
        } while (device.top() == shown && System.currentTimeMillis() < end);
        device.run(300);
        if (device.top() != shown) {
            System.out.println(device.screen());
            System.out.println();
        }
        return device.top();
    }
}
