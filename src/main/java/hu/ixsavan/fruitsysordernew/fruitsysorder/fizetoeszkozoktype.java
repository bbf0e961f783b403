package hu.ixsavan.fruitsysordernew.fruitsysorder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One payment method of the payment screen: its rate to the base currency and the amount typed
 * for it. fizetve is 1 once the card-payment app has taken the amount.
 */
public class fizetoeszkozoktype {
    public long fizetoeszkozid;
    public double arfolyam = 1;
    public String rnev = "";
    public String rovidnev = "";
    public String hosszunev = "";
    public double aktosszeg = 0;
    public int fizetve = 0;

    public JSONObject getJSONObject() throws JSONException {
        JSONObject vissza = new JSONObject();
        vissza.put("fizetoeszkozid", fizetoeszkozid);
        vissza.put("arfolyam", arfolyam);
        vissza.put("rnev", rnev);
        vissza.put("rovidnev", rovidnev);
        vissza.put("hosszunev", hosszunev);
        vissza.put("aktosszeg", aktosszeg);
        vissza.put("fizetve", fizetve);
        return vissza;
    }
}
