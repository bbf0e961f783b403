package hu.ixsavan.fruitsysordernew.fruitsysorder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One line of the bill. rendelesid is the order line's id; -1 is the service fee, -2 the discount
 * and -3 the rounding. Only active lines (aktiv 1) are paid and totalled.
 */
public class fizetestermektype {
    public long rendelesid;
    public String nev;
    public double darab;
    public double ar;
    public double teljesar;
    public int aktiv = 1;
    public ArrayList<modositotype> modosok = new ArrayList<>();

    public JSONObject getJSONObject() throws JSONException {
        JSONArray modositok = new JSONArray();
        for (int i = 0; i < modosok.size(); i++) {
            JSONObject modosito = new JSONObject();
            modosito.put("modosito_nev", modosok.get(i).modosito_nev);
            modosito.put("felar", modosok.get(i).felar);
            modosito.put("darab", modosok.get(i).darab);
            modositok.put(modosito);
        }
        JSONObject vissza = new JSONObject();
        vissza.put("rendelesid", rendelesid);
        vissza.put("nev", nev);
        vissza.put("darab", darab);
        vissza.put("ar", ar);
        vissza.put("teljesar", teljesar);
        vissza.put("aktiv", aktiv);
        vissza.put("modositok", modositok);
        return vissza;
    }
}
