package hu.ixsavan.fruitsysordernew.fruitsysorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import stub.bank.BankStub;

/** Instant payment (method 13): the payment screen opens the bank's QR screen. */
public class AfrTest extends PaymentScreen {

    /** Pays Asztal 1's bill by instant payment: the QR screen with the bank's payment on it. */
    AFRActivity qrScreen() {
        FizetesActivity pay = openPayment("Ásványvíz 0,33 l");
        row("Azonnali fizetés");
        row("Azonnali fizetés");
        pay(pay);
        AFRActivity afr = device.until(AFRActivity.class, 5000);
        // qrText needs a drawable, so after AFRActivity is on top the test waits up to another 10
        // s for afrqr to get one.
        device.until(() -> afr.afrqr.getDrawable() != null, 10000, "the QR code");
        return afr;
    }

    static String qrText(AFRActivity afr) throws Exception {
        // The cast needs a BitmapDrawable. The pixels are read row by row as ARGB ints for
        // RGBLuminanceSource, then binarized and decoded; a picture with no readable code makes
        // decode throw.
        Bitmap image = ((BitmapDrawable) afr.afrqr.getDrawable()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void theQrShowsTheBanksPaymentAndPaidCompletesThePayment() throws Exception {
        AFRActivity afr = qrScreen();
        assertEquals(1, AppStart.bank.payments().size());
        BankStub.Payment payment = AppStart.bank.payments().values().iterator().next();
        assertEquals(495, payment.amount, 0);
        // The QR text is fields joined by "|": the prefix, the bank's own reference, the amount,
        // the currency, and the account string that AppStart passes to BankStub.start.
        assertEquals("RAFIPAY|" + payment.reference + "|495|HUF|12345678-12345678-12345678", qrText(afr));
        assertTrue(device.visibleTexts().contains("495 Ft"));

        device.run(2500);   // the screen keeps asking while the guest pays
        assertTrue(device.top() == afr && payments().isEmpty());
        payment.status = "PAID";
        device.until(asztalvalaszt.class, 10000);
        // The payment is recorded with method 13, and table 1 has no open lines left.
        assertEquals(13, payments().get(0).getAsJsonObject().get("fizetoeszkozid").getAsInt());
        assertTrue(AppStart.server.openLineNames(1).isEmpty());
    }

    @Test
    public void megsemCancelsThePaymentAtTheBank() {
        AFRActivity afr = qrScreen();
        afr.megsem.draw(new Canvas(Bitmap.createBitmap(afr.megsem.getWidth(), afr.megsem.getHeight(), Bitmap.Config.ARGB_8888)));
        afr.megsem.performClick();
        device.until(FizetesActivity.class, 5000);
        // Cancelling reaches the bank as status CANCELLED, and no payment is recorded at the order
        // server.
        assertEquals("CANCELLED", AppStart.bank.payments().values().iterator().next().status);
        assertTrue(payments().isEmpty());
    }
}
