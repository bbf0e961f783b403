package hu.ixsavan.fruitsysordernew.fruitsysorder;

import java.text.Normalizer;

/**
 * Settings of the running app. Splash loads them from the settings table, the connection screen
 * sets serverip, gepid and apikey, and login sets the user's fields. The defaults are the rows
 * that DB.onCreate inserts.
 */
public final class beallitasok {
    public static String serverip;
    public static String apikey;
    public static Integer gepid = 0;
    public static Long helyszin = 1L;
    public static String helyszinnev = "";

    public static Long userid;
    public static String usernev = "";
    public static String jogok = "";
    public static Long jog_szint_id;

    public static int portrait = 1;
    public static int landscape = 0;
    public static int gyorsterminal = 0;
    public static int vanfizetes = 0;
    public static int termekvissza = 1;
    public static int termekvisszatiltas = 0;
    public static int szekszam = 0;
    public static int aktemelet = 1;
    public static int aktasztalnezet = 0;
    public static int aktnezet = 0;

    public static String okeokel = "";
    public static String leading = "";
    public static String afrpem = "";
    public static String raiffeisenapi = "";
    public static String raiffeiseaccnum = "";

    private beallitasok() {
    }

    /**
     * Drops the accents letter by letter, so the result is as long as the text and each letter
     * stays at its place: search highlights reuse the offsets on the original text.
     */
    public static String ekezettorles(String szoveg) {
        if (szoveg == null)
            return "";
        StringBuilder vissza = new StringBuilder(szoveg.length());
        for (int i = 0; i < szoveg.length(); i++) {
            String bontott = Normalizer.normalize(String.valueOf(szoveg.charAt(i)), Normalizer.Form.NFD);
            vissza.append(bontott.charAt(0));
        }
        return vissza.toString();
    }
}
