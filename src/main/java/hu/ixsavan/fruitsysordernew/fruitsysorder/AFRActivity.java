package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.shaded.gson.JsonObject;
import com.nimbusds.jose.shaded.gson.JsonParser;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.DecimalFormat;

/**
 * Instant payment by QR code (payment method 13). The payment screen opens it for request 69 with
 * the extras asztalrendelesid and osszeg. It sends the payment request (amount, the venue's
 * account raiffeiseaccnum, a reference, the allowed modes and the editable fields) signed with
 * the venue's key afrpem to the bank's eam-init, shows the payment it gets back as a QR code,
 * then asks query-by-payment-reference every two seconds until the payment is paid (RESULT_OK)
 * or fails. Mégsem sends eam-cancel and returns without paying.
 */
public class AFRActivity extends AppCompatActivity {
    static final int LEKERDEZES_MS = 2000;

    public long asztalrendelesid = -1;
    public double osszeg = 0;
    public String paymentReference = "";
    public TextView afrosszeg;
    public TextView afrstatus;
    public ImageView afrqr;
    public feketegomb megsem;
    /** True once the payment is paid, failed or cancelled: no more queries. */
    boolean vege = false;
    final Handler handler = new Handler();

    final Runnable lekerdezes = new Runnable() {
        @Override
        public void run() {
            if (!vege)
                kuld(1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_afr);
        try {
            afrosszeg = (TextView) findViewById(R.id.afrosszeg);
            afrstatus = (TextView) findViewById(R.id.afrstatus);
            afrqr = (ImageView) findViewById(R.id.afrqr);

            megsem = new feketegomb(this);
            megsem.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            ((RelativeLayout) findViewById(R.id.afrmegsem)).addView(megsem);

            Bundle b = getIntent().getExtras();
            asztalrendelesid = b.getLong("asztalrendelesid");
            osszeg = Math.round(b.getDouble("osszeg"));
            paymentReference = "T" + asztalrendelesid + "-" + System.currentTimeMillis();
            afrosszeg.setText(new DecimalFormat("#").format(osszeg) + " Ft");
            afrstatus.setText("Fizetés indítása…");
            kuld(0);
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /** The payload of each call: the whole payment request for init, else its reference. */
    String payload(int tipus) {
        JsonObject keres = new JsonObject();
        keres.addProperty("paymentReference", paymentReference);
        if (tipus == 0) {
            keres.addProperty("amount", osszeg);
            keres.addProperty("currency", "HUF");
            keres.addProperty("creditorAccount", beallitasok.raiffeiseaccnum);
            keres.addProperty("remittanceInformation", beallitasok.helyszinnev + " " + asztalrendelesid);
            keres.add("allowedModes", new allowedModestype().getjson());
            keres.add("editableFields", new editableFieldstype().getjson());
        }
        return keres.toString();
    }

    /**
     * The JWS of the payload, signed RS256 with the PKCS#8 PEM key in afrpem, in the detached
     * form (header..signature) that the x-jws-signature header carries.
     */
    static String alairas(String payload, String pem) throws Exception {
        String kulcs = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(kulcs, Base64.DEFAULT)));
        JWSObject jws = new JWSObject(new JWSHeader(JWSAlgorithm.RS256), new Payload(payload));
        jws.sign(new RSASSASigner(privateKey));
        return jws.serialize(true);
    }

    void kuld(int tipus) {
        try {
            String payload = payload(tipus);
            new afrweb(this, alairas(payload, beallitasok.afrpem), payload, tipus).execute();
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    private static String statusz(String valasz) {
        JsonObject json = JsonParser.parseString(valasz).getAsJsonObject();
        return json.has("status") ? json.get("status").getAsString() : "";
    }

    /** The bank's answer to eam-init: the QR code to show, then the queries start. */
    public void initvalasz(String valasz) {
        try {
            if (valasz == null || valasz.equals("")) {
                vege = true;
                afrstatus.setText("A fizetés indítása sikertelen!");
                return;
            }
            JsonObject json = JsonParser.parseString(valasz).getAsJsonObject();
            afrqr.setImageBitmap(qrkep(json.get("qrCode").getAsString(), 512));
            afrstatus.setText("Olvassa be a QR kódot a bankja alkalmazásával!");
            handler.postDelayed(lekerdezes, LEKERDEZES_MS);
        } catch (Exception ex) {
            vege = true;
            hiba(ex);
        }
    }

    /** PAID returns to the payment screen, PENDING (or no answer) asks again, anything else ends. */
    public void queryvalasz(String valasz) {
        try {
            if (vege)
                return;
            String status = (valasz == null || valasz.equals("")) ? "PENDING" : statusz(valasz);
            if (status.equals("PAID")) {
                vege = true;
                setResult(Activity.RESULT_OK);
                finish();
            } else if (status.equals("PENDING")) {
                handler.postDelayed(lekerdezes, LEKERDEZES_MS);
            } else {
                vege = true;
                afrstatus.setText("A fizetés sikertelen! (" + status + ")");
            }
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    public void cancelvalasz(String valasz) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /** Mégsem: no more queries, the bank is told to cancel, and the answer closes the screen. */
    public void megsemclick() {
        vege = true;
        handler.removeCallbacks(lekerdezes);
        megsem.setEnabled(false);
        afrstatus.setText("Visszavonás…");
        kuld(2);
    }

    static Bitmap qrkep(String tartalom, int meret) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(tartalom, BarcodeFormat.QR_CODE, meret, meret);
        int[] pixels = new int[meret * meret];
        for (int y = 0; y < meret; y++) {
            for (int x = 0; x < meret; x++) {
                pixels[y * meret + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, meret, meret, Bitmap.Config.ARGB_8888);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(lekerdezes);
        super.onDestroy();
    }

    public void hiba(Exception ex) {
        Log.d("AFRActivity", String.valueOf(ex.getMessage()));
        afrstatus.setText("Hiba: " + ex.getMessage());
    }
}
