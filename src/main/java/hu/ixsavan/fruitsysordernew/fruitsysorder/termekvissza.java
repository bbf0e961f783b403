/*
 * Keeps a downloaded set of product ids with a count for each, as a list and as a map from
 * termekid to termekvisszadarab. termekvisszaletolt starts the request and
 * termekvisszaletoltvalasz parses the JSON array reply into both.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class termekvissza {

    public static ArrayList<termekvisszatype> termekvissza = new ArrayList<>();
    public static Map<Long, Integer> termekvissza_termek = new HashMap<>();

    public static int voltletoltes = 0;

    public static void termekvisszaletolt() {
        try {
            // Nothing is requested when serverip equals this host name in any letter case, or when
            // beallitasok.termekvissza is 0.
            if(beallitasok.serverip.toLowerCase().equals("order-host.example"))
                return;

            if (beallitasok.termekvissza == 0)
                return;

            web catletolt = new web(111);
            String url = "http://" + beallitasok.serverip + ":4546/termekvissza/";
            catletolt.execute(url);
        } catch (Exception ex) {

        }
    }

    public static void termekvisszaletoltvalasz(String valasz) {
        // Set before parsing, so it reads 1 even when the reply fails to parse.
        voltletoltes = 1;
        ArrayList<termekvisszatype> lista = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(valasz);
            termekvissza_termek.clear();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                termekvisszatype t = new termekvisszatype();

                t.termekid = jsonObject.optLong("termekid", 0);
                t.termekvisszadarab = jsonObject.optInt("termekvisszadarab", 0);

                lista.add(t);
                // With a duplicate termekid the map keeps the later count, while the list keeps
                // both entries.
                termekvissza_termek.put(t.termekid, t.termekvisszadarab);
            }

        } catch (Exception ex) {
            return;
        }
        // The list is replaced only after every entry has parsed, so on an error the previous list
        // stays in place.
        termekvissza = lista;
    }


}
