/*
 * Brings the device's local database in line with the order server at start-up, then opens the
 * login screen. onPostCreate loads the stored settings into static fields of beallitasok; on a
 * first start, with no server address stored, it opens ScannedBarcodeActivity instead. Otherwise
 * it starts a products request tagged 1. adatok, which parses products, categories, tables and
 * menus, starts a users request tagged 4; userek starts a counters request tagged 5; helyszinek
 * starts a modifiers request tagged 7; modositok opens login. Each parser rebuilds its tables in
 * one SQLite transaction by inserting or updating every received row, then deleting rows whose ids
 * were not received.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {
    /**
     * Obtained once in onCreate from DB.getInstance(this); each sync method opens a writable
     * database from it.
     */
    public DB db;
    int novel=63;
    int aktallapot=0;
    /**
     * Status line; each step writes a progress or result message here before moving on.
     */
    TextView uzenet;
    ImageView kep;
    ImageView kep2;
    RelativeLayout.LayoutParams lp2;
    android.graphics.Bitmap bitmap3;
    /**
     * Hides the status and navigation bars in sticky immersive mode, and does so on every resume
     * so the bars stay hidden when the user comes back to this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title and fullscreen window features must be requested before setContentView, which
        // Android rejects if called in the other order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        try {
            // Any failure while getting the database or binding views is only logged, so the
            // layout still shows; a later step that uses an unbound view would then fail.
            db = DB.getInstance(this);
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics =  new DisplayMetrics();
            display.getMetrics(metrics);

            // Views are looked up only after setContentView has inflated the layout, since
            // findViewById returns nothing before that.
            uzenet = (TextView)findViewById(R.id.uzenet);
            aktallapot = 0;
            kep2 = (ImageView)findViewById(R.id.kep2) ;
            kep = (ImageView)findViewById(R.id.kep) ;
        }catch (Exception ex)
        {
            hiba(ex);
        }

    }





    /**
     * Converts with the system display density and truncates: at density 2.0, 75 px gives 37.5,
     * stored as 37 dp.
     */
    public static int pxtodp(int px) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int dp = (int) (px / displayMetrics.density);
        return dp;
    }
    /**
     * Multiplies by the system density and truncates: 7 dp at density 1.5 gives 10.5, returned as
     * 10 px.
     */
    public static int dpToPx(int dp) {
        return (int) (((float) dp) * Resources.getSystem().getDisplayMetrics().density);
    }
    /**
     * Shared error sink for every step: it logs only the message at debug level under tag SPLASH,
     * and String.valueOf turns a null message into the text null.
     */
    public void hiba(Exception ex)
    {
        Log.d("SPLASH", String.valueOf(ex.getMessage()));
    }

    /**
     * Replaces the user table with the "userek" array of the payload, then starts the counters
     * request tagged 5.
     */
    public void userek(String adatok)
    {
        SQLiteDatabase db=this.db.getWritableDatabase();
        try {
            // An empty payload only changes the message here; the JSONObject constructor then
            // throws, the exception is logged, nothing is committed, and the next request still
            // starts.
            if ("".equals(adatok)) {uzenet.setText("Felhasználók frissitése sikertelen");} else {uzenet.setText("Felhasználók frissitése sikeres");}
            try {
                Thread.sleep(100);
            } catch (InterruptedException err) {
            }
            // Everything from here to setTransactionSuccessful is one transaction, so a failure on
            // any row leaves the table exactly as it was.
            db.beginTransaction();
            JSONObject jsonObj = new JSONObject(adatok);
            JSONArray data = jsonObj.getJSONArray("userek");
            // The id list starts with -1 so the IN clause is never empty; an empty array yields
            // NOT IN (-1), which removes every user row.
            String useridek="-1";
            for (int i = 0; i < data.length(); i++) {
                JSONObject c = data.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("userid", c.getLong("userid"));
                cv.put("nev", c.getString("nev"));
                cv.put("jogok", c.getString("jogok"));
                cv.put("password", c.getString("password"));
                cv.put("jog_szint_id", c.getLong("jog_szint_id"));
                cv.put("kep", c.getInt("kep"));
                useridek=useridek+","+c.getLong("userid");
                // CONFLICT_IGNORE returns -1 when a row with this key already exists, and only
                // then is the row overwritten through an update keyed on userid.
                if ((int) db.insertWithOnConflict("user", null, cv, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                    String updat = " userid=?";
                    db.update("user", cv, updat, new String[]{String.valueOf(c.getLong("userid"))});
                }
            }
            String sqll;
            // With received ids 3 and 7 the list is "-1,3,7", so every user outside those ids is
            // deleted.
            sqll = "DELETE FROM user WHERE userid NOT IN (" + useridek+")";
            db.execSQL(sqll);
            db.setTransactionSuccessful();
        }catch (Exception ex)
        {
            hiba(ex);
        }finally {
            // endTransaction commits only if setTransactionSuccessful was reached; after an
            // exception it rolls back all inserts, updates and the delete.
            db.endTransaction();
        }
        uzenet.setText("Pultok frissitése folyamatban");
        try {
            Thread.sleep(100);
        } catch (InterruptedException err) {
        }
        // The next request is started even when this sync failed.
        web catletolt = new web(this, 5);
        String url="";
        // A server address equal to vendor.example, in any letter case, selects the HTTPS API,
        // which takes a JSON body with apikey and helyszinid; any other address is called over
        // plain HTTP on port 4546 with no body.
        if (beallitasok.serverip.toLowerCase().equals("vendor.example")) {
            url = "https://api.vendor.example/order/counters.php";
            catletolt.execute(url, "{\"apikey\":\"" + beallitasok.apikey + "\", \"helyszinid\":\"" + beallitasok.helyszin + "\"}");
        }
        else
        {
            url = "http://" + beallitasok.serverip  + ":4546/counters/";
            catletolt.execute(url);
        }
    }

    /**
     * Replaces three related tables (modositok, modcsoport and the link table
     * modcsoport_modositok) from one payload, then leaves for the login screen.
     */
    public void modositok(String adatok)
    {
        SQLiteDatabase db=this.db.getWritableDatabase();
        try {
            if ("".equals(adatok)) {uzenet.setText("Módosítók frissitése sikertelen");} else {uzenet.setText("Módosítók frissitése sikeres");}
            try {
                Thread.sleep(100);
            } catch (InterruptedException err) {
            }
            // All three tables share one transaction, so a missing array or bad row in any of them
            // rolls back the changes to all three.
            db.beginTransaction();
            JSONArray data;
            JSONObject jsonObj = new JSONObject(adatok);
            data = jsonObj.getJSONArray("modositok");
            String modositok="-1";
            for (int i = 0; i < data.length(); i++) {
                JSONObject c = data.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("modositoid", c.getLong("modositoid"));
                cv.put("modosito_nev", c.getString("modosito_nev"));
                cv.put("felar", c.getDouble("felar"));

                modositok=modositok+","+c.getLong("modositoid");
                if ((int) db.insertWithOnConflict("modositok", null, cv, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                    String updat = " modositoid=?";
                    db.update("modositok", cv, updat, new String[]{String.valueOf(c.getLong("modositoid"))});
                }
            }
            String sqll;
            sqll = "DELETE FROM modositok WHERE modositoid NOT IN (" + modositok+")";
            db.execSQL(sqll);

            // Each block starts a fresh id list, so the delete for each table only looks at ids
            // received for that table.
            data = jsonObj.getJSONArray("modcsoport");
            String modcsoportidek="-1";
            for (int i = 0; i < data.length(); i++) {
                JSONObject c = data.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("modcsoportid", c.getLong("modcsoportid"));
                cv.put("modcsoportnev", c.getString("modcsoportnev"));
                cv.put("mindarab", c.getInt("mindarab"));
                cv.put("maxdarab", c.getInt("maxdarab"));
                modcsoportidek=modcsoportidek+","+c.getLong("modcsoportid");
                if ((int) db.insertWithOnConflict("modcsoport", null, cv, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                    String updat = " modcsoportid=?";
                    db.update("modcsoport", cv, updat, new String[]{String.valueOf(c.getLong("modcsoportid"))});
                }
            }
            sqll = "DELETE FROM modcsoport WHERE modcsoportid NOT IN (" + modcsoportidek+")";
            db.execSQL(sqll);

            // Link rows are keyed on their own modcsoportmodid, not on the pair of group and
            // modifier ids they hold.
            data = jsonObj.getJSONArray("modcsoport_modositok");

            String modcsoportmodidek="-1";

            for (int i = 0; i < data.length(); i++) {
                JSONObject c = data.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("modcsoportmodid", c.getLong("modcsoportmodid"));
                cv.put("modcsoport_id", c.getLong("modcsoport_id"));
                cv.put("modositok_id", c.getLong("modositok_id"));
                modcsoportmodidek=modcsoportmodidek+","+c.getLong("modcsoportmodid");
                if ((int) db.insertWithOnConflict("modcsoport_modositok", null, cv, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                    String updat = " modcsoportmodid=?";
                    db.update("modcsoport_modositok", cv, updat, new String[]{String.valueOf(c.getLong("modcsoportmodid"))});
                }
            }
            sqll = "DELETE FROM modcsoport_modositok WHERE modcsoportmodid NOT IN (" + modcsoportmodidek+")";
            db.execSQL(sqll);
            db.setTransactionSuccessful();
        }catch (Exception ex)
        {
            hiba(ex);
        }finally {
            db.endTransaction();
        }
        try {
            // Login opens whether or not the sync succeeded, and finish removes this screen from
            // the back stack so Back does not return to it.
            Intent intent = new Intent(Splash.this, login.class);
            startActivity(intent);
            finish();
        }catch (Exception ex)
        {
            hiba(ex);
        }
    }

    /**
     * Replaces the helyszin table from the "helyszinek" array with the same insert, update and
     * delete steps, then starts the modifiers request tagged 7.
     */
    public void helyszinek(String adatok)
    {
        SQLiteDatabase db=this.db.getWritableDatabase();
        try {
            if ("".equals(adatok)) {uzenet.setText("Pultok frissitése sikertelen");} else {uzenet.setText("Pultok frissitése sikeres");}
            try {
                Thread.sleep(100);
            } catch (InterruptedException err) {
            }
            db.beginTransaction();
            JSONObject jsonObject = new JSONObject(adatok);
            JSONArray data = jsonObject.getJSONArray("helyszinek");
            String helyszinek="-1";
            for (int i = 0; i < data.length(); i++) {
                JSONObject c = data.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("helyszinid", c.getLong("helyszinid"));
                cv.put("helyszinnev", c.getString("helyszinnev"));
                helyszinek=helyszinek+","+c.getLong("helyszinid");
                if ((int) db.insertWithOnConflict("helyszin", null, cv, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                    String updat = " helyszinid=?";
                    db.update("helyszin", cv, updat, new String[]{String.valueOf(c.getLong("helyszinid"))});
                }
            }
            String sqll;
            sqll = "DELETE FROM helyszin WHERE helyszinid NOT IN (" + helyszinek+")";
            db.execSQL(sqll);
            db.setTransactionSuccessful();
        }catch (Exception ex)
        {
            hiba(ex);
        }finally {
            db.endTransaction();
        }
        uzenet.setText("Módosítók frissitése folyamatban");
        try {
            Thread.sleep(100);
        } catch (InterruptedException err) {
        }
        web catletolt = new web(this, 7);
        String url="";
        if (beallitasok.serverip.toLowerCase().equals("vendor.example")) {
            url = "https://api.vendor.example/order/modifiers.php";
            catletolt.execute(url, "{\"apikey\":\"" + beallitasok.apikey + "\", \"helyszinid\":\"" + beallitasok.helyszin + "\"}");
        }
        else
        {
            url = "http://" + beallitasok.serverip  + ":4546/modifiers/";
            catletolt.execute(url);
        }
    }

    /**
     * Applies server settings to both beallitasok and the settings table, then replaces the
     * product, category, table and menu tables, and finally starts the users request tagged 4.
     */
    public void adatok(String adatok)//termekek+kategoriak+asztalok
    {
        SQLiteDatabase db=this.db.getWritableDatabase();
        try {
            if (adatok.equals("")) {uzenet.setText("Termékek frissitése sikertelen");} else {uzenet.setText("Termékek frissitése sikeres");}
            try {
                Thread.sleep(100);
            } catch (InterruptedException err) {
            }
            db.beginTransaction();
            JSONArray data;
            JSONObject jsonObj = null;
            jsonObj = new JSONObject(adatok);
            // Each setting sits in its own try, so a missing or mistyped key skips only that
            // setting and leaves its previous value in memory and in the table.
            try {
                int vanfizetes = jsonObj.getInt("vanfizetes");
                // Maps the received number to 1 or 2 and anything else to 0; for example 5 becomes
                // 0.
                if (vanfizetes == 1) beallitasok.vanfizetes = 1;
                else if (vanfizetes==2)
                {
                    beallitasok.vanfizetes = 2;
                }
                else
                {
                    beallitasok.vanfizetes = 0;
                }
                // Numeric settings are concatenated into the SQL, which only ever receives 0, 1 or
                // 2 here.
                String sqll = "UPDATE settings SET value = " + beallitasok.vanfizetes + " WHERE var = 'vanfizetes'";
                db.execSQL(sqll);
            } catch (Exception err) {
            }
            try {
                // A missing termekvissza key defaults to 1; a present key gives 1 only for 1 and 0
                // for anything else.
                if (jsonObj.has("termekvissza")) {
                    if (jsonObj.getInt("termekvissza") == 1) beallitasok.termekvissza = 1;
                    else beallitasok.termekvissza = 0;
                }
                else
                {
                    beallitasok.termekvissza = 1;
                }
                String sqll = "UPDATE settings SET value = " + beallitasok.termekvissza + " WHERE var = 'termekvissza'";
                db.execSQL(sqll);
            } catch (Exception err) {
            }

            //termekvisszatiltas
            try {
                // Unlike termekvissza, a missing termekvisszatiltas key defaults to 0.
                if (jsonObj.has("termekvisszatiltas")) {
                    if (jsonObj.getInt("termekvisszatiltas") == 1) beallitasok.termekvisszatiltas = 1;
                    else beallitasok.termekvisszatiltas = 0;
                }
                else
                {
                    beallitasok.termekvisszatiltas = 0;
                }
                String sqll = "UPDATE settings SET value = " + beallitasok.termekvisszatiltas + " WHERE var = 'termekvisszatiltas'";
                db.execSQL(sqll);
            } catch (Exception err) {
            }


            //afrpem
            try {
                // Text settings are passed as bound arguments and written only when the key is
                // present; an absent key keeps the stored value.
                if (jsonObj.has("afrpem")) {
                    String afrpem = jsonObj.getString("afrpem");
                    beallitasok.afrpem = afrpem;
                    String sqll = "UPDATE settings SET value = ? WHERE var = 'afrpem'";
                    db.execSQL(sqll, new Object[]{beallitasok.afrpem});
                }
            } catch (Exception err) {
            }

            //raiffeisenapi
            try {
                if (jsonObj.has("raiffeisenapi")) {
                    String raiffeisenapi = jsonObj.getString("raiffeisenapi");
                    beallitasok.raiffeisenapi = raiffeisenapi;
                    String sqll = "UPDATE settings SET value = ? WHERE var = 'raiffeisenapi'";
                    db.execSQL(sqll, new Object[]{beallitasok.raiffeisenapi});
                }
            } catch (Exception err) {
            }

            //raiffeiseaccnum
            try {
                if (jsonObj.has("raiffeiseaccnum")) {
                    String raiffeiseaccnum = jsonObj.getString("raiffeiseaccnum");
                    beallitasok.raiffeiseaccnum = raiffeiseaccnum;
                    String sqll = "UPDATE settings SET value = ? WHERE var = 'raiffeiseaccnum'";
                    db.execSQL(sqll, new Object[]{beallitasok.raiffeiseaccnum});
                }
            } catch (Exception err) {
            }

            // Without the key, getInt throws and both the field and the stored setting keep their
            // old values.
            try {
                int gyorsterminal = jsonObj.getInt("gyorsterminal");
                if (gyorsterminal == 1) beallitasok.gyorsterminal = 1;
                else beallitasok.gyorsterminal = 0;
                String sqll = "UPDATE settings SET value = " + beallitasok.gyorsterminal + " WHERE var = 'gyorsterminal'";
                db.execSQL(sqll);
            } catch (Exception err) {
            }
            // okeokel and leading have no has() check, so an absent key is handled by the
            // swallowed exception.
            try {
                String okeokel = jsonObj.getString("okeokel");
                beallitasok.okeokel = okeokel;
                String sqll = "UPDATE settings SET value = ? WHERE var = 'okeokel'";
                db.execSQL(sqll, new Object[]{beallitasok.okeokel});
            } catch (Exception err) {
            }
            try {
                String leading = jsonObj.getString("leading");
                beallitasok.leading = leading;
                String sqll = "UPDATE settings SET value = ? WHERE var = 'leading'";
                db.execSQL(sqll, new Object[]{beallitasok.leading});
            } catch (Exception err) {
            }
            // szekszam is set only in memory here; nothing writes it to the settings table, from
            // which onPostCreate reads it.
            try {
                int szekszam = jsonObj.getInt("szekszam");
                if (szekszam == 1) beallitasok.szekszam = 1;
                else beallitasok.szekszam = 0;
            } catch (Exception err) {
            }
            String asztalidek ="";
            String kategoriaidek="";
            String termekkiszidek="";
            // Products, categories and tables share this try; setTransactionSuccessful at its end
            // is the only commit point for the whole method, settings included.
            try {
                data = jsonObj.getJSONArray("termekek");
                JSONObject c;
                ContentValues cv;
                // The -1 seed keeps the IN list non-empty, so an empty product array deletes all
                // products.
                termekkiszidek = "-1";
                for (int i = 0; i < data.length(); i++) {
                    c = data.getJSONObject(i);
                    cv = new ContentValues();
                    cv.put("termekid", c.getLong("termekid"));
                    // Null menu_id and termekkiszkapcs are stored as SQL NULL; getLong on a JSON
                    // null would throw.
                    if (c.isNull("menu_id")) cv.putNull("menu_id");
                    else
                        cv.put("menu_id", c.getLong("menu_id"));
                    if (c.isNull("termekkiszkapcs")) cv.putNull("termekkiszkapcs");
                    else
                        cv.put("termekkiszkapcs", c.getLong("termekkiszkapcs"));
                    cv.put("vankore", c.getInt("vankore"));
                    cv.put("visszaszamlalos", c.getInt("visszaszamlalos"));
                    cv.put("termekkiszerelesid", c.getLong("termekkiszerelesid"));
                    cv.put("nev", c.getString("nev"));
                    // A null termekora is stored as a string of 24 '0' characters.
                    if(c.isNull("termekora"))cv.put("termekora", "000000000000000000000000");
                    else cv.put("termekora", c.getString("termekora"));
                    // leiras is derived from nev through beallitasok.ekezettorles plus
                    // lowercasing, and is rewritten on each sync.
                    cv.put("leiras", beallitasok.ekezettorles(c.getString("nev")).toLowerCase());
                    cv.put("szin", c.getString("szin"));
                    cv.put("termek_mod", c.getString("termek_mod"));
                    cv.put("termek_mod_kot", c.getString("termek_mod_kot"));
                    cv.put("ar", c.getDouble("ar"));

                    cv.put("szulo", c.getDouble("szulo"));


                    termekkiszidek = termekkiszidek + "," + c.getLong("termekkiszerelesid");
                    // Product rows are matched, updated and pruned by termekkiszerelesid, not by
                    // termekid, so several rows can share a termekid.
                    if ((int) db.insertWithOnConflict("termek", null, cv, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                        String updat = " termekkiszerelesid=?";
                        db.update("termek", cv, updat, new String[]{String.valueOf(c.getLong("termekkiszerelesid"))});
                    }
                }
                String sqll = "DELETE FROM termek WHERE termekkiszerelesid NOT IN (" + termekkiszidek + ")";
                db.execSQL(sqll);

                kategoriaidek = "-1";
                data = jsonObj.getJSONArray("kategoriak");
                for (int i = 0; i < data.length(); i++) {
                    c = data.getJSONObject(i);
                    cv = new ContentValues();
                    cv.put("kategoriaid", c.getLong("kategoriaid"));
                    if (c.isNull("kat_sorrend")) cv.putNull("kat_sorrend");
                    else cv.put("kat_sorrend", c.getInt("kat_sorrend"));
                    cv.put("kategoriaszulo", c.getLong("kategoriaszulo"));

                    cv.put("kategorianev", c.getString("kategorianev"));
                    cv.put("szin", c.getString("szin"));
                    // Categories are matched and pruned on kategoriaid; a null kat_sorrend is kept
                    // as NULL.
                    if ((int) db.insertWithOnConflict("kategoria", null, cv, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                        String updat = " kategoriaid=?";
                        db.update("kategoria", cv, updat, new String[]{String.valueOf(c.getLong("kategoriaid"))});
                    }
                    kategoriaidek = kategoriaidek + "," + c.getLong("kategoriaid");
                }
                sqll = "DELETE FROM kategoria WHERE kategoriaid NOT IN (" + kategoriaidek + ")";
                db.execSQL(sqll);
                asztalidek = "-1";
                data = jsonObj.getJSONArray("asztalok");
                for (int i = 0; i < data.length(); i++) {
                    c = data.getJSONObject(i);
                    cv = new ContentValues();
                    cv.put("asztalid", c.getLong("asztalid"));
                    cv.put("nev", c.getString("nev"));
                    // asztalleiras is derived from the table name the same way leiras is derived
                    // for products.
                    cv.put("asztalleiras", beallitasok.ekezettorles(c.getString("nev")).toLowerCase());

                    cv.put("posx", c.getInt("posx"));
                    cv.put("posy", c.getInt("posy"));
                    cv.put("meretx", c.getInt("meretx"));
                    cv.put("emelet", c.getInt("emelet"));
                    cv.put("meretz", c.getInt("meretz"));
                    cv.put("alakzat", c.getInt("alakzat"));
                    cv.put("jogszintek", c.getString("jogszintek"));
                    cv.put("szek", c.getInt("szek"));
                    if ((int) db.insertWithOnConflict("asztal", null, cv, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                        String updat = " asztalid=?";
                        db.update("asztal", cv, updat, new String[]{String.valueOf(c.getLong("asztalid"))});
                    }
                    asztalidek = asztalidek + "," + c.getLong("asztalid");
                }
                sqll = "DELETE FROM asztal WHERE asztalid NOT IN (" + asztalidek + ")";
                db.execSQL(sqll);
                String menuidek = "-1";
                // Menus have their own try: if "menuk" is absent the menu table is left untouched,
                // and a failure partway still commits the menu rows written before it.
                try {
                    data = jsonObj.getJSONArray("menuk");
                    if (data!=null)
                    {
                        for (int i = 0; i < data.length(); i++) {
                            c = data.getJSONObject(i);
                            cv = new ContentValues();
                            cv.put("menu_id", c.getLong("menu_id"));
                            cv.put("menuid", c.getLong("menuid"));
                            cv.put("almenuid", c.getInt("almenuid"));
                            cv.put("almenu_nev", c.getString("almenu_nev"));
                            cv.put("almenu_termek", c.getString("almenu_termek"));
                            if ((int) db.insertWithOnConflict("menu", null, cv, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                                String updat = " menu_id=?";
                                db.update("menu", cv, updat, new String[]{String.valueOf(c.getLong("menu_id"))});
                            }
                            menuidek = menuidek + "," + c.getLong("menu_id");
                        }
                        sqll = "DELETE FROM menu WHERE menu_id NOT IN (" + menuidek + ")";
                        db.execSQL(sqll);
                    }
                } catch (Exception err) {
                }

                db.setTransactionSuccessful();
            } catch (Exception ex) {
                hiba(ex);
            }
        }catch (Exception ex)
        {
            hiba(ex);
        }finally {
            db.endTransaction();
        }
        uzenet.setText("Felhasználók frissitése folyamatban");
        try {
            Thread.sleep(100);
        } catch (InterruptedException err) {
        }
        // The users request is started even if this sync failed.
        web catletolt = new web(this, 4);
        String url="";
        if (beallitasok.serverip.toLowerCase().equals("vendor.example")) {
            url = "https://api.vendor.example/order/users.php";
            catletolt.execute(url, "{\"apikey\":\"" + beallitasok.apikey + "\", \"helyszinid\":\"" + beallitasok.helyszin + "\"}");
        }
        else
        {
            url = "http://" + beallitasok.serverip  + ":4546/users/";
            catletolt.execute(url);
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        try {
            // Loads every stored setting into beallitasok before the first request, because the
            // request URL and body use serverip, apikey, helyszin and gepid.
            SQLiteDatabase db = this.db.getWritableDatabase();
            String sqll = "SELECT * FROM settings WHERE var = 'serverip'";

            Cursor cur = db.rawQuery(sqll, null);
            // If no serverip row exists, moveToFirst returns false and the read throws; the
            // exception is only logged and no download starts.
            cur.moveToFirst();
            beallitasok.serverip = cur.getString(cur.getColumnIndex("value"));
            cur.close();
            // A NULL serverip marks a first start: the barcode scanner opens and this screen
            // closes.
            if (beallitasok.serverip==null)  //Első indítás, barcode scanner elindítása
            {
                Intent intent = new Intent(Splash.this, ScannedBarcodeActivity.class);
                startActivity(intent);
                finish();
            }
            else
            {
                // Each remaining setting is read with its own query; a missing row throws and
                // stops the rest, including the download.
                sqll = "SELECT * FROM settings WHERE var = 'gepid'";
                cur = db.rawQuery(sqll, null);
                cur.moveToFirst();
                beallitasok.gepid = cur.getInt(cur.getColumnIndex("value"));
                cur.close();
                sqll = "SELECT * FROM settings WHERE var = 'gyorsterminal'";
                cur = db.rawQuery(sqll, null);
                cur.moveToFirst();
                beallitasok.gyorsterminal = cur.getInt(cur.getColumnIndex("value"));
                cur.close();

                sqll = "SELECT * FROM settings WHERE var = 'termekvissza'";
                cur = db.rawQuery(sqll, null);
                cur.moveToFirst();
                beallitasok.termekvissza = cur.getInt(cur.getColumnIndex("value"));
                cur.close();

                sqll = "SELECT * FROM settings WHERE var = 'termekvisszatiltas'";
                cur = db.rawQuery(sqll, null);
                cur.moveToFirst();
                beallitasok.termekvisszatiltas = cur.getInt(cur.getColumnIndex("value"));
                cur.close();
                sqll = "SELECT * FROM settings WHERE var = 'szekszam'";
                cur = db.rawQuery(sqll, null);
                cur.moveToFirst();
                beallitasok.szekszam = cur.getInt(cur.getColumnIndex("value"));
                cur.close();

                sqll = "SELECT * FROM settings WHERE var = 'aktemelet'";
                cur = db.rawQuery(sqll, null);
                cur.moveToFirst();
                beallitasok.aktemelet = cur.getInt(cur.getColumnIndex("value"));
                cur.close();

                sqll = "SELECT * FROM settings WHERE var = 'aktasztalnezet'";


                cur = db.rawQuery(sqll, null);
                cur.moveToFirst();
                beallitasok.aktasztalnezet = cur.getInt(cur.getColumnIndex("value"));
                cur.close();

                sqll = "SELECT * FROM settings WHERE var = 'helyszin'";
                cur = db.rawQuery(sqll, null);
                cur.moveToFirst();
                // helyszin is read as a long and later sent as text in the request body.
                beallitasok.helyszin = cur.getLong(cur.getColumnIndex("value"));
                cur.close();

                sqll = "SELECT * FROM settings WHERE var = 'aktnezet'";
                cur = db.rawQuery(sqll, null);
                cur.moveToFirst();
                beallitasok.aktnezet = cur.getInt(cur.getColumnIndex("value"));
                cur.close();

                sqll = "SELECT * FROM settings WHERE var = 'apikey'";
                cur = db.rawQuery(sqll, null);
                cur.moveToFirst();
                beallitasok.apikey = cur.getString(cur.getColumnIndex("value"));
                cur.close();

                sqll = "SELECT * FROM settings WHERE var = 'portrait'";
                cur = db.rawQuery(sqll, null);
                cur.moveToFirst();
                beallitasok.portrait = cur.getInt(cur.getColumnIndex("value"));
                cur.close();

                sqll = "SELECT * FROM settings WHERE var = 'landscape'";
                cur = db.rawQuery(sqll, null);
                cur.moveToFirst();
                beallitasok.landscape = cur.getInt(cur.getColumnIndex("value"));
                cur.close();

                sqll = "SELECT * FROM settings WHERE var = 'okeokel'";
                cur = db.rawQuery(sqll, null);
                cur.moveToFirst();
                beallitasok.okeokel = cur.getString(cur.getColumnIndex("value"));
                cur.close();

                sqll = "SELECT * FROM settings WHERE var = 'leading'";
                cur = db.rawQuery(sqll, null);
                cur.moveToFirst();
                beallitasok.leading = cur.getString(cur.getColumnIndex("value"));
                cur.close();

                sqll = "SELECT * FROM settings WHERE var = 'afrpem'";
                cur = db.rawQuery(sqll, null);
                cur.moveToFirst();
                beallitasok.afrpem = cur.getString(cur.getColumnIndex("value"));
                cur.close();

                sqll = "SELECT * FROM settings WHERE var = 'raiffeisenapi'";
                cur = db.rawQuery(sqll, null);
                cur.moveToFirst();
                beallitasok.raiffeisenapi = cur.getString(cur.getColumnIndex("value"));
                cur.close();

                sqll = "SELECT * FROM settings WHERE var = 'raiffeiseaccnum'";
                cur = db.rawQuery(sqll, null);
                cur.moveToFirst();
                beallitasok.raiffeiseaccnum = cur.getString(cur.getColumnIndex("value"));
                cur.close();

                aktallapot = 0;

                // Alpha 0 makes the kep image fully transparent while the sync runs.
                kep.setImageAlpha(0);

                uzenet.setText("Termékek frissitése folyamatban");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException err) {
                }
                // Starts the chain with the products request tagged 1.
                web catletolt = new web(this, 1);
                String url = "";
                if (beallitasok.serverip.toLowerCase().equals("vendor.example")) {
                    url = "https://api.vendor.example/order/products.php";
                    catletolt.execute(url, "{\"apikey\":\"" + beallitasok.apikey + "\", \"helyszinid\":\"" + beallitasok.helyszin + "\"}");
                } else {
                    url = "http://" + beallitasok.serverip + ":4546/products/";
                    // Unlike the later requests, the local server also receives a body here:
                    // helyszin, apikey and gepid joined by commas, for example "2,abc,5".
                    catletolt.execute(url, beallitasok.helyszin.toString() + "," + beallitasok.apikey + "," + beallitasok.gepid);
                }
            }
        }catch (Exception ex)
        {
            // Any failure while reading settings or starting the request is only logged, and the
            // activity stays on this screen.
            hiba(ex);
        }
    }
}
