/*
 * Loads the tables from the local asztal table and keeps those whose jogszintek list includes the
 * user's level. They are held flat in asztallistalap, which sorokfeltolt regroups into asztallist
 * for the list adapter, while the map adapter pwa is only notified. States arrive separately:
 * onResume asks the order server, and asztalstatus writes status and asztalrendelesid into
 * asztallistalap, which asztalokfeltolt carries over by asztalid whenever it reloads. A one-second
 * timer refreshes the clock line. The chosen view and floor are written both to beallitasok and to
 * the settings table.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The table chooser. It shows the tables that the user's jog_szint_id may use, as a list in rows
 * of three or as a floor map with a page per floor (aktasztalnezet 0 or 1, the floor in
 * aktemelet), colours them by the states the order server reports, and opens the order screen of
 * the tapped table.
 */
public class asztalvalaszt extends AppCompatActivity {

    public DB db;
    public LinearLayout kereses;
    public EditText keresesmezo;
    /**
     * This is the flat list of shown tables in floor, then id, order. It feeds the list rows and
     * holds each table's last known state across reloads.
     */
    public ArrayList<asztaltypealap> asztallistalap = new ArrayList<>();
    /**
     * Holds rows of up to three tables. The adapter was given this same instance, so the rows are
     * cleared and refilled in place, never replaced.
     */
    public ArrayList<asztaltype> asztallist = new ArrayList<>();
    /**
     * Lists the distinct floors in the order they first appear, which is ascending because of
     * ORDER BY emelet. A floor's index in this list is its pager page.
     */
    public ArrayList<Integer> emeletek = new ArrayList<>();

    public asztaladapter adapter;
    /**
     * Stays null until the map view is first shown, which is why every use checks for null.
     */
    public PageViewAdapter_asztal pwa;
    public ListView asztalView;
    public ViewPager pview;
    public TextView nezetvalto;
    public TextView emeletnev;
    public TextView tora;

    /** Seats of each table, handed on as the order screen's szekszam. */
    private final java.util.HashMap<Long, Integer> szekek = new java.util.HashMap<>();

    /**
     * A non-daemon timer, cancelled in onDestroy so its thread does not keep ticking after the
     * screen closes.
     */
    Timer timer = new Timer(false);
    /**
     * Only used inside the posted Runnable, so only ever on the main thread.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is set before super.onCreate. It is locked only when exactly one of
        // portrait and landscape is 1; if both or neither are set, it stays free.
        if (beallitasok.portrait == 1 && beallitasok.landscape == 0)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else if (beallitasok.portrait == 0 && beallitasok.landscape == 1)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        super.onCreate(savedInstanceState);
        // The no-title request must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_asztalvalaszt);
        try {
            db = DB.getInstance(this);
            kereses = (LinearLayout) findViewById(R.id.kereses);
            keresesmezo = (EditText) findViewById(R.id.keresesmezo);
            asztalView = (ListView) findViewById(R.id.asztallista);
            pview = (ViewPager) findViewById(R.id.asztalpager);
            nezetvalto = (TextView) findViewById(R.id.nezetvalto);
            emeletnev = (TextView) findViewById(R.id.emeletnev);
            tora = (TextView) findViewById(R.id.tora);

            adapter = new asztaladapter(this, asztallist);
            asztalView.setAdapter(adapter);

            keresesmezo.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Every keystroke re-runs the database query and rebuilds the rows.
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    asztalokfeltolt();
                }
            });

            pview.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    try {
                        // A swiped-to page becomes the remembered floor, both in memory and in
                        // settings.
                        beallitasok.aktemelet = emeletek.get(position);
                        beallitasmentes("aktemelet", beallitasok.aktemelet);
                        emeletnevfrissit();
                    } catch (Exception ex) {
                        hiba(ex);
                    }
                }
            });

            // Created on the main thread, so the timer's background thread can post through it to
            // update tora on the UI.
            final Handler handler = new Handler();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            Calendar c = Calendar.getInstance();
                            tora.setText(df.format(c.getTime()) + "\n" + beallitasok.helyszinnev + " / T" + beallitasok.gepid.toString() + " / " + beallitasok.usernev);
                        }
                    });
                }
            }, 0, 1000);

            // Tables are loaded before nezetbeallit, so emeletek is already filled when it names
            // the floor.
            asztalokfeltolt();
            nezetbeallit();
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from a table refreshes the states.
        asztalstatuslekeres();
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Reads the tables this user may use, filtered by the search text (accent-free, on the
     * asztalleiras column), into asztallistalap, the rows of three and the list of floors.
     */
    public void asztalokfeltolt() {
        try {
            SQLiteDatabase db = this.db.getWritableDatabase();
            String keresendo = "";
            // The search text filters only while the search bar is visible. With the bar hidden
            // the pattern is %%, which matches every row whose asztalleiras is not NULL.
            if (kereses.getVisibility() == View.VISIBLE)
                keresendo = beallitasok.ekezettorles(keresesmezo.getText().toString()).toLowerCase();

            // IFNULL turns a missing jogszintek into empty text, which szabad never matches. It
            // also turns a missing seat count into 0.
            Cursor cur = db.rawQuery("SELECT asztalid, nev, posx, posy, meretx, meretz, emelet, alakzat, IFNULL(jogszintek, '') AS jogszintek, IFNULL(szek, 0) AS szek"
                    + " FROM asztal WHERE asztalleiras LIKE ? ORDER BY emelet, asztalid", new String[]{"%" + keresendo + "%"});

            // Snapshots the old list before clearing, so a reloaded table keeps its last reported
            // status and order id instead of losing them.
            ArrayList<asztaltypealap> elozo = new ArrayList<>(asztallistalap);
            asztallistalap.clear();
            emeletek.clear();
            szekek.clear();
            // On an empty result getCount is 0, so the loop body never runs.
            cur.moveToFirst();
            for (int x = 0; x < cur.getCount(); x++) {
                if (szabad(cur.getString(cur.getColumnIndex("jogszintek")))) {
                    asztaltypealap asztal = new asztaltypealap();
                    asztal.asztalid = cur.getLong(cur.getColumnIndex("asztalid"));
                    asztal.nev = cur.getString(cur.getColumnIndex("nev"));
                    asztal.posx = cur.getInt(cur.getColumnIndex("posx"));
                    asztal.posy = cur.getInt(cur.getColumnIndex("posy"));
                    asztal.meretx = cur.getInt(cur.getColumnIndex("meretx"));
                    asztal.meretz = cur.getInt(cur.getColumnIndex("meretz"));
                    asztal.emelet = cur.getInt(cur.getColumnIndex("emelet"));
                    asztal.alakzat = cur.getInt(cur.getColumnIndex("alakzat"));
                    asztal.asztalrendelesid = -1L;
                    // This is a linear scan with no break, so if an id appears twice in the old
                    // list, the later entry wins.
                    for (asztaltypealap regi : elozo) {
                        if (regi.asztalid.equals(asztal.asztalid)) {
                            asztal.status = regi.status;
                            asztal.asztalrendelesid = regi.asztalrendelesid;
                        }
                    }
                    szekek.put(asztal.asztalid, cur.getInt(cur.getColumnIndex("szek")));
                    asztallistalap.add(asztal);
                    if (!emeletek.contains(asztal.emelet))
                        emeletek.add(asztal.emelet);
                }
                cur.moveToNext();
            }
            cur.close();
            // The floor list may have shrunk with the filter, so the map is refreshed and the
            // stored floor is selected again.
            sorokfeltolt();
            if (pwa != null) {
                pwa.notifyDataSetChanged();
                emeletvalaszt();
            }
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /** True when the table's jogszintek list holds the user's jog_szint_id. */
    private boolean szabad(String jogszintek) {
        // Example: jogszintek "1, 3" with jog_szint_id 3 splits into "1" and " 3"; the second
        // trims to "3" and matches.
        for (String jogszint : jogszintek.split(",")) {
            if (jogszint.trim().equals(String.valueOf(beallitasok.jog_szint_id)))
                return true;
        }
        return false;
    }

    /** Puts asztallistalap into the list's rows of three. */
    private void sorokfeltolt() {
        asztallist.clear();
        for (int i = 0; i < asztallistalap.size(); i++) {
            asztaltypealap asztal = asztallistalap.get(i);
            // Table i goes into slot i % 3 of row i / 3. For example, i = 4 becomes slot 2 of the
            // second row. A last row with one or two tables leaves the remaining slots at their
            // defaults.
            if (i % 3 == 0) {
                asztaltype sor = new asztaltype();
                sor.asztalid1 = asztal.asztalid;
                sor.asztalrendelesid1 = asztal.asztalrendelesid;
                sor.nev1 = asztal.nev;
                sor.tipus1 = asztal.status;
                asztallist.add(sor);
            } else if (i % 3 == 1) {
                asztaltype sor = asztallist.get(asztallist.size() - 1);
                sor.asztalid2 = asztal.asztalid;
                sor.asztalrendelesid2 = asztal.asztalrendelesid;
                sor.nev2 = asztal.nev;
                sor.tipus2 = asztal.status;
            } else {
                asztaltype sor = asztallist.get(asztallist.size() - 1);
                sor.asztalid3 = asztal.asztalid;
                sor.asztalrendelesid3 = asztal.asztalrendelesid;
                sor.nev3 = asztal.nev;
                sor.tipus3 = asztal.status;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** Shows the floor stored in aktemelet, or the first one. */
    private void emeletvalaszt() {
        // indexOf compares the boxed floor by value. If the stored floor was filtered away, it
        // falls back to page 0.
        int oldal = emeletek.indexOf(beallitasok.aktemelet);
        if (oldal == -1)
            oldal = 0;
        // The page is moved without animation and only when it differs. A page change also runs
        // onPageSelected, which stores that floor.
        if (pview.getCurrentItem() != oldal)
            pview.setCurrentItem(oldal, false);
        emeletnevfrissit();
    }

    private void emeletnevfrissit() {
        // The isEmpty check keeps get from throwing when the filter leaves no tables.
        if (beallitasok.aktasztalnezet == 1 && !emeletek.isEmpty())
            emeletnev.setText(emeletek.get(Math.max(0, pview.getCurrentItem())) + ". emelet");
        else
            emeletnev.setText(beallitasok.helyszinnev);
    }

    private void nezetbeallit() {
        if (beallitasok.aktasztalnezet == 1) {
            asztalView.setVisibility(View.GONE);
            pview.setVisibility(View.VISIBLE);
            nezetvalto.setText("Lista");
            // The map is laid out once the shown pager has its size.
            if (pwa == null)
                pview.post(new Runnable() {
                    @Override
                    public void run() {
                        pwa = new PageViewAdapter_asztal(asztalvalaszt.this, pview.getWidth(), pview.getHeight());
                        pview.setAdapter(pwa);
                        emeletvalaszt();
                    }
                });
        } else {
            pview.setVisibility(View.GONE);
            asztalView.setVisibility(View.VISIBLE);
            nezetvalto.setText("Térkép");
        }
        emeletnevfrissit();
    }

    /** Switches between the list and the floor map and keeps the choice. */
    public void nezetclick(View v) {
        try {
            // 1 - x flips 0 to 1 and 1 to 0.
            beallitasok.aktasztalnezet = 1 - beallitasok.aktasztalnezet;
            beallitasmentes("aktasztalnezet", beallitasok.aktasztalnezet);
            nezetbeallit();
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    public void keresesclick(View v) {
        kereses.setVisibility(View.VISIBLE);
        // The field is emptied each time the bar opens.
        keresesmezo.setText("");
        keresesmezo.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(keresesmezo, InputMethodManager.SHOW_IMPLICIT);
    }

    public void keresesbezarclick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(keresesmezo.getWindowToken(), 0);
        // The bar is hidden before reloading, so asztalokfeltolt ignores any leftover text and
        // shows every allowed table.
        kereses.setVisibility(View.GONE);
        asztalokfeltolt();
    }

    public void kilepesclick(View v) {
        finish();
    }

    private void beallitasmentes(String nev, int ertek) {
        SQLiteDatabase db = this.db.getWritableDatabase();
        // This only updates an existing row; if no row has this var, nothing is written.
        db.execSQL("UPDATE settings SET value = ? WHERE var = ?", new Object[]{String.valueOf(ertek), nev});
    }

    /** Asks the order server for the tables' states; the answer comes to asztalstatus. */
    public void asztalstatuslekeres() {
        try {
            JSONObject send = new JSONObject();
            send.put("helyszinid", beallitasok.helyszin);
            send.put("gepid", beallitasok.gepid);
            send.put("apikey", beallitasok.apikey);
            web catletolt = new web(this, 2);
            String url = "http://" + beallitasok.serverip + ":4546/tables/";
            catletolt.execute(url, send.toString());
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * The server's answer: {"asztalok":[{asztalid, asztalrendelesid, status}]}. Tables it does not
     * list are free. An empty or broken answer leaves the states as they were.
     */
    public void asztalstatus(String result) {
        try {
            JSONArray asztalok = new JSONObject(result).getJSONArray("asztalok");
            for (asztaltypealap asztal : asztallistalap) {
                // Each table is first reset to free and then overwritten by its entry if the
                // server lists it. If the server lists a table twice, the last entry wins.
                asztal.status = 0;
                asztal.asztalrendelesid = -1L;
                for (int i = 0; i < asztalok.length(); i++) {
                    JSONObject c = asztalok.getJSONObject(i);
                    if (c.getLong("asztalid") == asztal.asztalid) {
                        asztal.status = c.getInt("status");
                        asztal.asztalrendelesid = c.getLong("asztalrendelesid");
                    }
                }
            }
            sorokfeltolt();
            if (pwa != null)
                pwa.notifyDataSetChanged();
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Opens the table's order screen. vanfizettetesjog comes from the user's rights (character 0
     * of jogok), szekszam is the table's seats.
     */
    public void asztalbelep(Long asztalid, String nev, FruitTextView akttextview) {
        try {
            int vanfizettetesjog = 0;
            // Example: jogok starting with '1' gives 1. Null, empty, or any other first character
            // gives 0.
            if (beallitasok.jogok != null && beallitasok.jogok.length() > 0 && beallitasok.jogok.charAt(0) == '1')
                vanfizettetesjog = 1;
            // A table not in szekek is passed on with 0 seats.
            Integer szek = szekek.get(asztalid);

            Intent intent = new Intent(this, FullscreenActivity.class);
            Bundle b = new Bundle();
            b.putLong("asztalid", asztalid);
            b.putString("asztalnev", nev);
            b.putInt("vanfizettetesjog", vanfizettetesjog);
            b.putInt("szekszam", szek == null ? 0 : szek);
            intent.putExtras(b);
            startActivity(intent);
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    public void hiba(Exception ex) {
        // Errors on this screen are only logged; nothing is shown to the user.
        Log.d("AsztalActivity", String.valueOf(ex.getMessage()));
    }
}
