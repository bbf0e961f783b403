/*
 * Runs the terminal's login screen: a grid of users read from the local SQLite user table, a
 * spinner of sites from the helyszin table, and a clock line refreshed every second on the UI
 * thread. Each resume reloads both lists and marks and scrolls to the user whose id is held in
 * aktuser, which survives activity recreation through the saved-state bundle. belepes copies the
 * chosen user's data into the static beallitasok settings, then either opens the next screen or,
 * when the site changed, saves the new site and starts a product download. adatok syncs product,
 * category and menu tables from a JSON string inside one transaction and then opens the table
 * chooser. Two image clicks toggle orientation preferences, which are saved to the settings table
 * and applied to the window.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class login extends AppCompatActivity {

    /**
     * Bound to userview over userlist; its columns value also turns a user's list index into a row
     * index for scrolling.
     */
    useradapter useradapter;
    public TextView tora;
    ListView userview;
    /**
     * Non-daemon timer that drives the clock; it is cancelled in onDestroy so its thread stops
     * with the activity.
     */
    Timer timer = new Timer(false);
    /**
     * Handed to the adapter at creation and refilled in place by userfeltolt, which then calls
     * notifyDataSetChanged.
     */
    public ArrayList<usertype> userlist = new ArrayList<>();
    /**
     * Filled in the same loop as the spinner's string list, so a spinner position is also an index
     * into this list; belepes relies on that.
     */
    public ArrayList<helyszintype> helyszinlist = new ArrayList<>();
    public ImageView portrait;
    public ImageView landscape;
    public DB db;
    Spinner spinner2;
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * -1 means no user is marked unless a user row actually has that id; saved and restored across
     * recreation.
     */
    long aktuser = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            // A window feature must be requested before setContentView, or the framework throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.activity_login);

            userview = ((ListView) findViewById(R.id.userview));
            portrait = ((ImageView) findViewById(R.id.portrait));
            landscape = ((ImageView) findViewById(R.id.landscape));
            // Called after both image views are found, because it sets their images as well as the
            // requested orientation.
            orientalcheck();


            useradapter = new useradapter(this, userlist);
            userview.setAdapter(useradapter);

            spinner2 = (Spinner) findViewById(R.id.spinner2);

            tora = ((TextView) findViewById(R.id.tora));

            // The Handler is created on the main thread, so posts from the timer's own thread run
            // the TextView update on the UI thread.
            final Handler handler = new Handler();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            Calendar c = Calendar.getInstance();
                            // Shows the formatted current time, a newline, then "T" followed by
                            // the terminal's gepid.
                            tora.setText(df.format(c.getTime()) + "\nT" + beallitasok.gepid.toString());
                        }
                    });
                }
            };
            // First tick immediately, then every 1000 ms until timer.cancel.
            timer.schedule(timerTask, 0, 1000);

            final View decorView = getWindow().getDecorView();
            decorView
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // When the system bars become visible (fullscreen flag cleared),
                            // immersive full screen is applied again.
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                            }
                        }
                    });


            // The bundle is non-null only on recreation; restoring aktuser here, before onResume,
            // lets userfeltolt mark the same user again.
            if (savedInstanceState != null) {
                try {
                    if (savedInstanceState.containsKey("aktuser")) {
                        aktuser = savedInstanceState.getLong("aktuser");

                    }

                } catch (Exception ex) {
                    hiba(ex);
                }
            }


        } catch (Exception ex) {
            hiba(ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FullScreencall();
        try {
            // Both loaders also assign this.db, which belepes and the orientation click handlers
            // use, so those depend on a resume having run first.
            userfeltolt(aktuser);
            helyszinfeltolt();


        } catch (Exception ex) {
            hiba(ex);
        }
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean paramBoolean) {
        super.onWindowFocusChanged(paramBoolean);
        // Regaining focus re-applies full screen, since the system bars may have been shown while
        // focus was elsewhere.
        FullScreencall();

    }

    public void FullScreencall() {
        // API 12–18 only hide the status bar; 19 and up also hide navigation with sticky immersive
        // mode; 11 and lower change nothing.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
        try {
            // Read back in onCreate so the highlighted user is kept after rotation or process
            // recreation.
            savedInstanceState.putLong("aktuser", aktuser);

        } catch (Exception ex) {
            hiba(ex);
        }
    }


    public void belepes(Long userid, String nev, Long jog_szint_id, String jogok) {
        try {
            // These static fields carry the logged-in user's identity and rights to later screens.
            beallitasok.jogok = jogok;
            beallitasok.userid = userid;
            beallitasok.jog_szint_id = jog_szint_id;


            // If the spinner has no items the position is -1, so helyszinlist.get throws and the
            // exception goes to hiba with no navigation.
            int x = spinner2.getSelectedItemPosition();
            beallitasok.helyszinnev = helyszinlist.get(x).helyszinnev;
            beallitasok.usernev = nev;
            // helyszin is compared with equals as an object; a different site takes the download
            // branch, the same site navigates straight away.
            if (!beallitasok.helyszin.equals(helyszinlist.get(x).helyszinid)) {
                //helyszin valtas
                beallitasok.helyszin = helyszinlist.get(x).helyszinid;

                SQLiteDatabase db = this.db.getWritableDatabase();
                String sqll;

                // Persists the new site in the settings table's 'helyszin' row.
                sqll = "UPDATE settings SET value = '" + beallitasok.helyszin + "' WHERE var = 'helyszin'";
                db.execSQL(sqll);

                //menuadatletoltes
                web catletolt = new web(this, 8);
                String url = "http://" + beallitasok.serverip + ":4546/products/";
                // The request gets the URL plus one comma-separated string of site id, apikey and
                // gepid.
                catletolt.execute(url, beallitasok.helyszin.toString() + "," + beallitasok.apikey + "," + beallitasok.gepid);
            } else {
                // A quick terminal skips table choice and opens the order screen for a
                // per-terminal pseudo table; for gepid 3 the asztalid is 3 * -100 = -300.
                if (beallitasok.gyorsterminal==1)
                {
                    Intent intent = new Intent(this, FullscreenActivity.class);
                    Bundle b = new Bundle();
                    b.putLong("asztalid",beallitasok.gepid.intValue()*-100);
                    b.putInt("vanfizettetesjog",1);
                    b.putString("asztalnev","Gyorsnyugta");
                    intent.putExtras(b);
                    startActivity(intent);
                }
                else {
                    // Otherwise the user picks a table on the next screen.
                    Intent intent = new Intent(this, asztalvalaszt.class);
                    startActivity(intent);
                }
            }

        } catch (Exception ex) {
            hiba(ex);
        }
    }

    public void orientalcheck() {
        try {

            // Each icon shows one of two drawables depending on whether its flag is 1.
            if (beallitasok.portrait == 1) {
                portrait.setImageResource(R.drawable.ic_smartphonea);
            } else {
                portrait.setImageResource(R.drawable.ic_smartphone);
            }

            if (beallitasok.landscape == 1) {
                landscape.setImageResource(R.drawable.ic_smartphone2a);
            } else {
                landscape.setImageResource(R.drawable.ic_smartphone2);
            }


            // Exactly one enabled flag locks that orientation; any other combination leaves it
            // unspecified for the system to choose.
            if (beallitasok.portrait == 1 && beallitasok.landscape == 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (beallitasok.portrait == 0 && beallitasok.landscape == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }

        } catch (Exception ex) {
            hiba(ex);
        }
    }


    public void portraitclick(View v) {
        try {
            // 1 - x flips a 0/1 flag.
            beallitasok.portrait = 1 - beallitasok.portrait;
            // Keeps at least one orientation enabled: with portrait 1 and landscape 0, a click
            // yields portrait 0 and landscape 1.
            if (beallitasok.portrait == 0 && beallitasok.landscape != 1) {
                beallitasok.landscape = 1;
            }
            SQLiteDatabase db = this.db.getWritableDatabase();
            String sqll;

            // Both flags are written because the rule above may have changed landscape too.
            sqll = "UPDATE settings SET value = '" + beallitasok.portrait + "' WHERE var = 'portrait'";
            db.execSQL(sqll);

            sqll = "UPDATE settings SET value = '" + beallitasok.landscape + "' WHERE var = 'landscape'";
            db.execSQL(sqll);
            // Applies the new flags to the icons and the window immediately.
            orientalcheck();
        } catch (Exception ex) {
            hiba(ex);
        }
    }


    public void landscapeclick(View v) {
        try {
            beallitasok.landscape = 1 - beallitasok.landscape;
            // Mirror of portraitclick: switching landscape off forces portrait on.
            if (beallitasok.landscape == 0 && beallitasok.portrait != 1) {
                beallitasok.portrait = 1;
            }
            SQLiteDatabase db = this.db.getWritableDatabase();
            String sqll;

            sqll = "UPDATE settings SET value = '" + beallitasok.portrait + "' WHERE var = 'portrait'";
            db.execSQL(sqll);

            sqll = "UPDATE settings SET value = '" + beallitasok.landscape + "' WHERE var = 'landscape'";
            db.execSQL(sqll);
            orientalcheck();
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    public void adatok(String adatok) {
        // All three tables sync in one transaction; endTransaction in finally commits only if
        // setTransactionSuccessful was reached, so a JSON or SQL error in products or categories
        // rolls back every change.
        SQLiteDatabase db = this.db.getWritableDatabase();
        try {
            db.beginTransaction();


            JSONObject jsonObj = new JSONObject(adatok);

            // Getting JSON Array node
            JSONArray data = jsonObj.getJSONArray("termekek");
            // Seeded with -1 so the NOT IN list is never empty; ids 5 and 7 give "-1,5,7".
            String termekkiszidek = "-1";
            // looping through all products
            for (int i = 0; i < data.length(); i++) {
                JSONObject c = data.getJSONObject(i);
                int row;

                ContentValues cv = new ContentValues();
                cv.put("termekid", c.getLong("termekid"));

                // A JSON null menu_id is stored as SQL NULL instead of going through getLong.
                if (c.isNull("menu_id")) {
                    cv.putNull("menu_id");
                } else {
                    cv.put("menu_id", c.getLong("menu_id"));
                }
                cv.put("vankore", c.getInt("vankore"));
                cv.put("termekkiszerelesid", c.getLong("termekkiszerelesid"));
                cv.put("nev", c.getString("nev"));
                // The search text is the name passed through beallitasok.ekezettorles, then
                // lowercased.
                cv.put("leiras", beallitasok.ekezettorles(c.getString("nev")).toLowerCase());
                cv.put("szin", c.getString("szin"));
                cv.put("termek_mod", c.getString("termek_mod"));
                cv.put("termek_mod_kot", c.getString("termek_mod_kot"));
                cv.put("ar", c.getDouble("ar"));
                cv.put("szulo", c.getDouble("szulo"));
                termekkiszidek = termekkiszidek + "," + c.getLong("termekkiszerelesid");
                // insertWithOnConflict with CONFLICT_IGNORE returns -1 when a constraint rejects
                // the row; the row is then updated by termekkiszerelesid, giving an
                // insert-or-update.
                row = (int) db.insertWithOnConflict("termek", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
                if (row == -1) {
                    String updat = " termekkiszerelesid=?";
                    db.update("termek", cv, updat, new String[]{c.getString("termekkiszerelesid")});
                }

            }
            String sqll;
            // Removes local products missing from the feed, so the table ends up holding only the
            // ids just received.
            sqll = "DELETE FROM termek WHERE termekkiszerelesid NOT IN (" + termekkiszidek + ")";

            db.execSQL(sqll);


            String kategoriaidek = "-1";
            JSONArray data2 = jsonObj.getJSONArray("kategoriak");
            // looping through all categories
            for (int i = 0; i < data2.length(); i++) {
                JSONObject c = data2.getJSONObject(i);
                int row;

                ContentValues cv = new ContentValues();
                cv.put("kategoriaid", c.getLong("kategoriaid"));
                if (c.isNull("kat_sorrend")) {
                    cv.putNull("kat_sorrend");
                } else {
                    cv.put("kat_sorrend", c.getInt("kat_sorrend"));
                }

                cv.put("kategoriaszulo", c.getLong("kategoriaszulo"));
                cv.put("kategorianev", c.getString("kategorianev"));
                cv.put("szin", c.getString("szin"));
                // Same insert-or-update pattern, keyed by kategoriaid.
                row = (int) db.insertWithOnConflict("kategoria", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
                if (row == -1) {
                    String updat = " kategoriaid=?";
                    db.update("kategoria", cv, updat, new String[]{c.getString("kategoriaid")});
                }
                kategoriaidek = kategoriaidek + "," + c.getLong("kategoriaid");
            }
            // Deletes categories not present in this feed; the -1 seed keeps the list valid when
            // the array is empty.
            sqll = "DELETE FROM kategoria WHERE kategoriaid NOT IN (" + kategoriaidek + ")";
            db.execSQL(sqll);


            String menuidek = "-1";
            try {
                // getJSONArray throws when "menuk" is absent; the inner catch then leaves the menu
                // table unchanged and the transaction continues.
                JSONArray data4 = jsonObj.getJSONArray("menuk");
                if (data4 != null) {
                    // looping through all menus
                    for (int i = 0; i < data4.length(); i++) {
                        JSONObject c = data4.getJSONObject(i);
                        int row;

                        ContentValues cv = new ContentValues();
                        cv.put("menu_id", c.getLong("menu_id"));
                        cv.put("menuid", c.getLong("menuid"));
                        cv.put("almenuid", c.getInt("almenuid"));
                        cv.put("almenu_nev", c.getString("almenu_nev"));
                        cv.put("almenu_termek", c.getString("almenu_termek"));
                        row = (int) db.insertWithOnConflict("menu", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
                        if (row == -1) {
                            String updat = " menu_id=?";
                            db.update("menu", cv, updat, new String[]{c.getString("menu_id")});
                        }
                        menuidek = menuidek + "," + c.getLong("menu_id");
                    }

                    // Only reached after every menu entry is processed; an error partway skips
                    // this delete but keeps the rows already written.
                    sqll = "DELETE FROM menu WHERE menu_id NOT IN (" + menuidek + ")";

                    db.execSQL(sqll);
                }


            } catch (Exception ex) {

            }


            // Marks the work for commit; without it endTransaction rolls everything back.
            db.setTransactionSuccessful();

        } catch (Exception ex) {
            hiba(ex);
        } finally {
            db.endTransaction();
        }

        // Runs after the transaction whether it committed or rolled back, so the table chooser
        // opens even when the sync failed.
        try {
            Intent intent = new Intent(this, asztalvalaszt.class);
            startActivity(intent);
        } catch (Exception ex) {
            hiba(ex);
        }

    }

    public void hiba(Exception ex) {
        // String.valueOf turns a null message into the text "null" so logging itself cannot fail.
        Log.d("AsztalActivity", String.valueOf(ex.getMessage()));

    }

    public void helyszinfeltolt() {
        try {
            // Keeps the DB helper in this.db for the later database writes in this activity.
            this.db = DB.getInstance(this);
            SQLiteDatabase db = this.db.getWritableDatabase();
            helyszinlist.clear();


            List<String> list = new ArrayList<String>();

            String sqll = "";
            sqll = "SELECT helyszinid, helyszinnev FROM helyszin ORDER BY helyszinid";


            Cursor cur = db.rawQuery(sqll, null);
            cur.moveToFirst();
            // Defaults to 0, so if the stored site is not in the table the spinner selects the
            // first site.
            int megvan = 0;

            for (int x = 0; x < cur.getCount(); x++) {

                helyszintype ujhelyszin = new helyszintype();

                ujhelyszin.helyszinnev = cur.getString(cur.getColumnIndex("helyszinnev"));
                ujhelyszin.helyszinid = cur.getLong(cur.getColumnIndex("helyszinid"));

                // The site matching beallitasok.helyszin becomes the preselected spinner item.
                if (ujhelyszin.helyszinid.equals(beallitasok.helyszin)) {
                    megvan = x;
                }
                helyszinlist.add(ujhelyszin);
                // Spinner Drop down elements

                list.add(ujhelyszin.helyszinnev);
                cur.moveToNext();
            }
            cur.close();


            // Creating adapter for spinner
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);

            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // attaching data adapter to spinner
            spinner2.setAdapter(dataAdapter);
            // The selection must come after setAdapter, since it refers to positions in the new
            // adapter.
            spinner2.setSelection(megvan);

        } catch (Exception ex) {
            hiba(ex);
        }
    }


    public void userfeltolt(long aktuser) {
        try {
            this.db = DB.getInstance(this);
            SQLiteDatabase
                    db = this.db
                    .getWritableDatabase();
            userlist.clear();

            String sqll = "";


            sqll = "SELECT userid, nev, kep, jogok, password, jog_szint_id FROM user ORDER BY nev";
            Cursor cur = db.rawQuery(sqll, null);
            cur.moveToFirst();
            // Stays -1 when no user matches aktuser, which skips the scroll below.
            int megvan = -1;
            for (int x = 0; x < cur.getCount(); x++) {

                usertype ujuser = new usertype();

                ujuser.kep = cur.getInt(cur.getColumnIndex("kep"));
                ujuser.userid = cur.getLong(cur.getColumnIndex("userid"));
                ujuser.usernev = cur.getString(cur.getColumnIndex("nev"));
                ujuser.userid = cur.getLong(cur.getColumnIndex("userid"));
                ujuser.password = cur.getString(cur.getColumnIndex("password"));
                ujuser.jog_szint_id = cur.getLong(cur.getColumnIndex("jog_szint_id"));
                ujuser.jogok = cur.getString(cur.getColumnIndex("jogok"));
                // Flags the matching user so the adapter can show it as active.
                if (ujuser.userid == aktuser) {
                    ujuser.aktiv = 1;
                    megvan = x;
                }

                userlist.add(ujuser);
                cur.moveToNext();
            }
            cur.close();
            // The adapter holds the same list object, so this notification is enough for the grid
            // to show the refilled data.
            useradapter.notifyDataSetChanged();

            if (megvan != -1) {
                // Converts the item index to a row index: index 7 with 3 columns gives row 2,
                // which is then scrolled into view.
                int sorszam = (int) Math.floor(megvan / useradapter.columns);
                userview.smoothScrollToPosition(sorszam);
            }
        } catch (Exception ex) {
            hiba(ex);
        }
    }
}
