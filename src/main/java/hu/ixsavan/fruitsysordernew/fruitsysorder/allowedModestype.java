/*
 * Holds three payment-mode flags, with NFC and QR on and deeplAllowed off by default. getjson
 * turns them into a JSON object keyed by the field names.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import com.nimbusds.jose.shaded.gson.JsonObject;

public class allowedModestype {

    public Boolean nfcAllowed = true;
    public Boolean qrAllowed = true;
    public Boolean deeplAllowed = false;


    public JsonObject getjson () {
        JsonObject vissza = new JsonObject();
        vissza.addProperty("nfcAllowed", nfcAllowed);
        vissza.addProperty("qrAllowed", qrAllowed);
        vissza.addProperty("deeplAllowed", deeplAllowed);
        return vissza;
    }

}
