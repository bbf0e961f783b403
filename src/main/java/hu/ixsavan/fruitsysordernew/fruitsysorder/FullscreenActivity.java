/*
 * Runs the ordering screen for one table. It loads products and categories from the local SQLite
 * database, fetches the table's earlier orders from a server, and lets the user add, change,
 * remove or void order lines, then sends the new lines back. All lines live in felutlist, which
 * three list adapters inside a ViewPager show side by side. Lines loaded from the server carry
 * elozorendeles = 1 and lines entered here carry 0, and most actions branch on that flag. Menu
 * lines share a menu_id and linked products point at their parent through termekkapcssorszam, so
 * add, count, delete and void act on whole groups. Server replies arrive through public methods
 * such as eddigiadatok(String), mindenok2, stornovalasz and pong, which update the list, hide the
 * shared progress dialog and may move on to payment or close the screen.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps its screen state in public fields so the adapters and helper objects that receive this
 * activity can read and change it. felutlist, selectedindex, aktkor and aktvendeg form the core of
 * that shared state.
 */
public class FullscreenActivity extends AppCompatActivity {


    /**
     * tmentes is the save/pay button. setFizetes switches it between its save role and its payment
     * role, and mentesclick2 reads its fizetes flag to decide whether a press means payment.
     */
    public fizetesgomb tmentes;
    /**
     * Set to this in onCreate so that anonymous dialog listeners can pass the activity where a
     * Context is needed.
     */
    public FullscreenActivity context;

    public termeklist adapter;
    /**
     * adapter2, adapter3 and adapter4 are all built over the same felutlist in adatokfeltolt.
     * Every change to felutlist must therefore notify all three, and each must be told about a new
     * selection through setselected.
     */
    public rendeleslist adapter2;
    public rendeleslist2 adapter3;
    public rendeleslist3 adapter4;
    public ListView termekView;

    public kategorialist katadapter;
    public menu_kategorialist menu_katadapter;
    /**
     * Holds one entry per slot of the menu being assembled. A slot's termekid stays null until a
     * product is chosen for it, and menucheck relies on exactly that to keep the OK button
     * disabled.
     */
    public ArrayList<menu_kategoriatype> menu_katlist = new ArrayList<>();

    public ListView katView;
    public ListView menukatView;

    public DB db;

    /**
     * Each termektype is one grid row of up to three tiles, held in the fields suffixed 1, 2 and
     * 3. termekekfeltolt fills them in turn while a counter runs 1, 2, 3, 1, and so on.
     */
    public ArrayList<termektype> productList = new ArrayList<>();
    public ArrayList<kategoriatype> katlist = new ArrayList<>();
    /**
     * Earlier orders sit at the front, because eddigiadatok(String) inserts them at index 0. Lines
     * entered on this screen are appended after them. The checks on the last element's
     * elozorendeles flag rely on this order.
     */
    public ArrayList<felutestype> felutlist = new ArrayList<>();

    /**
     * -1 means no subcategory is open. Any other value is a category id whose products
     * termekekfeltolt lists behind a back tile.
     */
    public long alkatszuro = -1;
    /**
     * Set to 1 by keresesclick and back to 0 by tvisszaclick.
     */
    public int keresesaktiv = 0;

    public LinearLayout kereses;
    public EditText keresesmezo;
    /**
     * Captured in adatokfeltolt before any search collapses these views, so tvisszaclick can put
     * the original layout back.
     */
    LinearLayout.LayoutParams balmenuparams;
    LinearLayout.LayoutParams menusorparams;

    public LinearLayout menusor;
    public RelativeLayout tpluszrl;
    public RelativeLayout tminuszrl;
    public RelativeLayout tdeleterl;
    public RelativeLayout tmodosrl;
    public RelativeLayout tsearchrl;
    public RelativeLayout tmentesrl;
    LinearLayout baloldallandscape;
    public RelativeLayout balmenu;

    public TextView tplusz,tminusz,tdelete;

    /**
     * Sent Base64-encoded in every request, so names with accented characters pass through the
     * JSON payload as plain ASCII.
     */
    public String asztalnev = "";

    public RelativeLayout nextround;
    public TextView nextroundkor;

    /**
     * aktvendeg is the guest given to new lines. aktkor is the current round, where -1 matches the
     * "-" round icon. maxkor and minkor are recomputed by korgombcheck, and 1000 means there is no
     * later round. ujaktivkor is the round value sent with the next save.
     */
    public int aktvendeg = 0 , aktkor = -1, maxkor = -1, minkor = 1000, ujaktivkor = -1;
    public Long asztalid;
    /**
     * Stays -1 until the history reply or a save reply supplies an id. While it is -1,
     * eddigiadatok(String) may ask for the seat number and mentesclick2 has nothing to pay for
     * when no new lines exist.
     */
    public long asztalrendelesid = -1;

    /**
     * Holds the QR code attached to the table, or an empty string when there is none. Emptiness
     * decides whether okeokeqrclick starts a scan or offers deletion, and which of the two icons
     * okeokeqr and okeokeqra is visible.
     */
    public String aktokeokevonalkod="";
    public RelativeLayout okeokeqrlayout;

    public ImageView okeokeqr,okeokeqra;

    public ViewPager pview;

    public PageViewerAdapter pwa;

    /**
     * Replaced in the post() callback of onCreate by params with a fixed measured height, so that
     * tvisszaclick can restore the pager after a search has set its height to 0.
     */
    LinearLayout.LayoutParams pviewparams;

    /**
     * Read from the intent key "vanfizettetesjog". It is combined with beallitasok.vanfizetes to
     * decide whether tmentes may switch to payment when the last line is an earlier order.
     */
    public int vanfizetesjog;

    public int szekszam = 0;

    /**
     * Becomes 1 once the seat prompt is confirmed with its button or is judged unnecessary. While
     * it is 0, a history reply for a table with no order id opens the prompt.
     */
    public int voltszekszamkeres = 0;

    /**
     * One-shot switch for the search field's TextWatcher. A value of 1 skips exactly one product
     * refresh, and the watcher resets it to 0 after every change.
     */
    public int nemkell  = 0;

    public RelativeLayout menuok;
    public RelativeLayout menumegsem;
    public TextView menumegsemtv,menuoktv;

    /**
     * Local counter for menu groups. Each new menu built by menuokclick or duplicated by
     * pluszclick takes the next value as the menu_id of all its lines. It is saved and restored,
     * so restored menus keep distinct ids.
     */
    public long aktmenuid = 0;

    /**
     * Created as a non-daemon Timer. Its thread keeps running until onDestroy cancels it.
     */
    Timer timer = new Timer(false);
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Holds the JSON written by onSaveInstanceState and read back in onRestoreInstanceState. It
     * waits here until eddigiadatok(String) has loaded the history, then mentesvisszatolt replays
     * it and clears it.
     */
    public String mentes = "";

    public TextView tora;

    int gombalapszin  = Color.parseColor("#73736F");
    int gombjeloltszin  = Color.parseColor("#5B5C5B");

    /**
     * Passed with the CAMERA permission request and matched in onRequestPermissionsResult to start
     * the scanner once the user grants it.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;


    /**
     * Sets up the window, reads the table from the intent extras, starts the clock and binds the
     * views. It then builds lists and adapters from the database and requests the table history;
     * the history reply later finishes the setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // Automatically set orientation
        if(beallitasok.portrait == 1 &&       // Is only portrait enabled?
                beallitasok.landscape == 0)
        {           // If so, set the orientation to portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if(beallitasok.portrait == 0 &&       // Is only landscape enabled?
                beallitasok.landscape == 1)
        {           // If so, set the orientation to landscape
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else         // Else, leave the orientation unspecified
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // The orientation is requested before super.onCreate. requestWindowFeature must run before
        // setContentView, because the platform rejects window features once content has been set.
        super.onCreate(savedInstanceState);
        context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_fullscreen);

        Bundle b = getIntent().getExtras();
        final View decorView = getWindow().getDecorView();
        // When the system bars come back, the fullscreen bit is clear in the reported visibility.
        // The listener then reapplies the immersive flags, so the bars stay hidden apart from
        // brief swipes.
        decorView.setOnSystemUiVisibilityChangeListener (new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });
        // The extras carry the table id, name, seat number and payment right. Without them,
        // finish() is requested after the keyboard is hidden.
        if(b != null) {
            szekszam = b.getInt("szekszam");
            asztalid = b.getLong("asztalid");
            asztalnev = b.getString("asztalnev");
            vanfizetesjog = b.getInt("vanfizettetesjog");
         }
         else
         {
             View view = this.getCurrentFocus();
             if (view != null) {
                 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                 imm.hideSoftInputFromWindow(view.getWindowToken(),0);
             }
            finish();
         }

        tora = (TextView)findViewById(R.id.tora);
        pview = (ViewPager)findViewById(R.id.viewpager);
        pviewparams = (LinearLayout.LayoutParams) pview.getLayoutParams();

        // post() runs after the first layout pass, so getHeight returns the measured height. The
        // weighted params are swapped for that fixed height with weight 0 and kept in pviewparams
        // for tvisszaclick.
        if(pview != null)
        pview.post(new Runnable() {
            @Override
            public void run() {
                // Capture width/height from contentView
                pviewparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,pview.getHeight(), 0);
                pview.setLayoutParams(pviewparams);
            }
        });

        // The Handler is created on the UI thread. The timer thread cannot touch views, so every
        // 1000 ms, starting at once, it posts the clock text update to the UI thread.
        final Handler handler = new Handler();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        Calendar c = Calendar.getInstance();
                        // The text shows the current date and time from df, then a new line, then
                        // the site name, "T" followed by the machine id, and the user name,
                        // separated by slashes.
                        tora.setText(df.format(c.getTime())+"\n"+beallitasok.helyszinnev+" / T"+beallitasok.gepid.toString()+" / "+beallitasok.usernev);
                    }
                });
            }
        };
        timer.schedule(doAsynchronousTask, 0, 1000);

        try {
            // Resets the round tracking before any history arrives, so korgombcheck starts from
            // "no round".
            aktkor = -1;
            maxkor = -1;
            minkor = 1000;

            tmodos = (TextView) findViewById(R.id.tmodos);

            nextround = (RelativeLayout) findViewById(R.id.nextround);
            tmentesrl = (RelativeLayout) findViewById(R.id.tmentesrl);
            tmodosrl = (RelativeLayout) findViewById(R.id.tmodosrl);
            tpluszrl = (RelativeLayout) findViewById(R.id.tpluszrl);
            tminuszrl = (RelativeLayout) findViewById(R.id.tminuszrl);
            tsearchrl = (RelativeLayout) findViewById(R.id.tsearchrl);
            tdeleterl = (RelativeLayout) findViewById(R.id.tdeleterl);
            baloldallandscape = (LinearLayout)findViewById(R.id.baloldallandscape);

            okeokeqrlayout = (RelativeLayout)findViewById(R.id.okeokeqrlayout);
            okeokeqr = (ImageView)findViewById(R.id.okeokeqr);
            okeokeqra = (ImageView)findViewById(R.id.okeokeqra);
            // Starts with the no-code icon. eddigiadatok(String) and okeokevonalkodcheckvissza
            // switch the icons once a code is known.
            okeokeqra.setVisibility(View.INVISIBLE);
            okeokeqr.setVisibility(View.VISIBLE);

            if (beallitasok.okeokel.equals("")) {
                okeokeqrlayout.setVisibility(View.INVISIBLE);
            } else {
                okeokeqrlayout.setVisibility(View.VISIBLE);
            }

            menuok = (RelativeLayout) findViewById(R.id.menuok);
            menumegsem = (RelativeLayout) findViewById(R.id.menumegsem);

            tminusz = (TextView) findViewById(R.id.tminusz);
            tplusz = (TextView) findViewById(R.id.tplusz);
            tdelete = (TextView) findViewById(R.id.tdelete);

            tmentes = (fizetesgomb) findViewById(R.id.tmentes);
            menumegsemtv = (TextView) findViewById(R.id.menumegsemtv);
            menuoktv = (TextView) findViewById(R.id.menuoktv);

            nextroundkor = (TextView) findViewById(R.id.nextroundkor);

            menusor = (LinearLayout) findViewById(R.id.menusor);
            kereses = (LinearLayout) findViewById(R.id.kereses);
            keresesmezo = (EditText) findViewById(R.id.keresesmezo);
            // Every keystroke in the search field rebuilds the product grid. While the search bar
            // is visible, termekekfeltolt turns the field text into a LIKE filter.
            keresesmezo.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {

                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(nemkell == 0)
                    termekekfeltolt();

                    nemkell = 0;
                }
            });

            // The order matters. The database instance must exist before adatokfeltolt queries it
            // and builds the adapters, and eddigiadatok() then asks the server for this table's
            // history, whose reply fills felutlist.
            db = DB.getInstance(this);
            adatokfeltolt();
            eddigiadatok();

            termekvissza.termekvisszaletolt();
        } catch (Exception ex) {
         hiba(ex);
        }
    }

    /**
     * Replays the state saved by onSaveInstanceState. It is called from eddigiadatok(String) after
     * the history is in felutlist, so restored new lines follow the earlier orders and a saved
     * earlier-order selection can be found again by id.
     */
    public void mentesvisszatolt()
    {


        try {
            // A malformed or empty mentes string throws here. hiba logs it, and mentes is still
            // cleared at the end.
            JSONObject felutmentes = new JSONObject(mentes);
            if (felutmentes.has("felutlist")) {
                JSONArray jsontermeklist = felutmentes.getJSONArray("felutlist");

                for (int i = 0; i < jsontermeklist.length(); i++) {
                    JSONObject c = jsontermeklist.getJSONObject(i);

                    felutestype ujfelutes = new felutestype();
                    ujfelutes.darab = c.getDouble("darab");
                    ujfelutes.vendeg = c.getInt("vendeg");
                    ujfelutes.kor = c.getInt("kor");
                    ujfelutes.ido =c.getLong("ido");
                    ujfelutes.termekid = c.getLong("termekid");
                    ujfelutes.termekkiszerelesid = c.getLong("termekkiszerelesid");
                    ujfelutes.ar = c.getDouble("ar");
                    ujfelutes.extra_modos = c.getString("extra_modos");
                    ujfelutes.nev = c.getString("nev");
                    // onSaveInstanceState puts menu_id even when it is null. Android's
                    // JSONObject.put with a null value stores no key, so lines without a menu come
                    // back without menu_id and keep the field's default.
                    if (c.has("menu_id"))
                        ujfelutes.menu_id = c.getLong("menu_id");
                    ujfelutes.fomenu = c.getInt("fomenu");
                    ujfelutes.almenu = c.getInt("almenu");
                    ujfelutes.egyediazonosito = c.getString("egyediazonosito");
                    ujfelutes.termekkapcssorszam = c.getString("termekkapcssorszam");

                    JSONArray modosdata = c.getJSONArray("modositok");
                    for (int j = 0; j < modosdata.length(); j++) {
                        JSONObject c2 = modosdata.getJSONObject(j);

                        modositotype ujmodos = new modositotype();
                        ujmodos.modositoid = c2.getLong("modositoid");
                        ujmodos.modosito_nev = c2.getString("modosito_nev");
                        ujmodos.felar = c2.getDouble("felar");
                        ujmodos.modcsoportid = c2.getLong("modcsoportid");
                        ujmodos.darab = c2.getInt("darab");
                        ujfelutes.modosok.add(ujmodos);
                    }
                    felutlist.add(ujfelutes);
                    // The flagged line's index is written straight into selectedindex rather than
                    // through setselected. The adapters and buttons are updated once, further
                    // down.
                    int kijeloeve = c.getInt("cur_selected");

                    if (kijeloeve == 1) {
                        selectedindex = felutlist.size() - 1;


                    }
                }
                // Restoring the counter makes menus added after the restore continue numbering
                // past the restored menu groups instead of reusing their ids.
                aktmenuid = felutmentes.getLong("aktmenuid");
            }


            // When the saved selection was an earlier order (selectedelozo 1), its position can
            // change because the history is reloaded. The loop therefore looks up the line whose
            // rendelesid equals the saved one; the last match wins.
            if (felutmentes.has("selectedindex") && felutmentes.has("selectedelozo") && felutmentes.has("rendelesid")) {

                int selectedidx = felutmentes.getInt("selectedindex");
                if (selectedidx != -1)
                    if (felutmentes.getInt("selectedelozo") == 1) {
                        Long elozokijeloltrendelesid = felutmentes.getLong("rendelesid");
                        for (int i = 0; i < felutlist.size(); i++) {
                            Long rendelesid = felutlist.get(i).rendelesid;
                            if (rendelesid != null && elozokijeloltrendelesid != null)
                                if (rendelesid.equals(elozokijeloltrendelesid)) {
                                    selectedindex = i;
                                }
                        }
                    }
            }

            // setselected does nothing when the index equals selectedindex. Resetting to -1 first
            // makes the second call push the selection into the adapters and recompute the button
            // states.
            int selectedindexment = selectedindex;
            setselected(-1);

            if (selectedindexment != -1)
                setselected(selectedindexment);


            // The round is restored by simulating a click on the icon whose text matches it,
            // because korikonclick reads the number from the icon text and repaints all icons. A
            // saved value outside -1..10 leaves aktkor unchanged.
            if (felutmentes.has("aktkor")) {
                int aktkorr = felutmentes.getInt("aktkor");

                TextView korm1ikon = (TextView) findViewById(R.id.korm1ikon);
                TextView kor0ikon = (TextView) findViewById(R.id.kor0ikon);
                TextView kor1ikon = (TextView) findViewById(R.id.kor1ikon);
                TextView kor2ikon = (TextView) findViewById(R.id.kor2ikon);
                TextView kor3ikon = (TextView) findViewById(R.id.kor3ikon);
                TextView kor4ikon = (TextView) findViewById(R.id.kor4ikon);
                TextView kor5ikon = (TextView) findViewById(R.id.kor5ikon);
                TextView kor6ikon = (TextView) findViewById(R.id.kor6ikon);
                TextView kor7ikon = (TextView) findViewById(R.id.kor7ikon);
                TextView kor8ikon = (TextView) findViewById(R.id.kor8ikon);
                TextView kor9ikon = (TextView) findViewById(R.id.kor9ikon);
                TextView kor10ikon = (TextView) findViewById(R.id.kor10ikon);

                if (aktkorr == -1) {
                    korikonclick(korm1ikon);
                }
                if (aktkorr == 0) {
                    korikonclick(kor0ikon);
                }

                if (aktkorr == 1) {
                    korikonclick(kor1ikon);
                }
                if (aktkorr == 2) {
                    korikonclick(kor2ikon);
                }
                if (aktkorr == 3) {
                    korikonclick(kor3ikon);
                }
                if (aktkorr == 4) {
                    korikonclick(kor4ikon);
                }
                if (aktkorr == 5) {
                    korikonclick(kor5ikon);
                }
                if (aktkorr == 6) {
                    korikonclick(kor6ikon);
                }
                if (aktkorr == 7) {
                    korikonclick(kor7ikon);
                }
                if (aktkorr == 8) {
                    korikonclick(kor8ikon);
                }
                if (aktkorr == 9) {
                    korikonclick(kor9ikon);
                }
                if (aktkorr == 10) {
                    korikonclick(kor10ikon);
                }
            }
            // The guest is restored the same way through vendegikonclick, for values 0 to 12. Any
            // other value leaves aktvendeg as it is.
            if (felutmentes.has("aktvendeg")) {
                int aktvendegg = felutmentes.getInt("aktvendeg");

                TextView vendeg0ikon = (TextView) findViewById(R.id.vendeg0ikon);
                TextView vendeg1ikon = (TextView) findViewById(R.id.vendeg1ikon);
                TextView vendeg2ikon = (TextView) findViewById(R.id.vendeg2ikon);
                TextView vendeg3ikon = (TextView) findViewById(R.id.vendeg3ikon);
                TextView vendeg4ikon = (TextView) findViewById(R.id.vendeg4ikon);
                TextView vendeg5ikon = (TextView) findViewById(R.id.vendeg5ikon);
                TextView vendeg6ikon = (TextView) findViewById(R.id.vendeg6ikon);
                TextView vendeg7ikon = (TextView) findViewById(R.id.vendeg7ikon);
                TextView vendeg8ikon = (TextView) findViewById(R.id.vendeg8ikon);
                TextView vendeg9ikon = (TextView) findViewById(R.id.vendeg9ikon);
                TextView vendeg10ikon = (TextView) findViewById(R.id.vendeg10ikon);
                TextView vendeg11ikon = (TextView) findViewById(R.id.vendeg11ikon);
                TextView vendeg12ikon = (TextView) findViewById(R.id.vendeg12ikon);

                if (aktvendegg == 0) {
                    vendegikonclick(vendeg0ikon);
                }
                if (aktvendegg == 1) {
                    vendegikonclick(vendeg1ikon);
                }
                if (aktvendegg == 2) {
                    vendegikonclick(vendeg2ikon);
                }
                if (aktvendegg == 3) {
                    vendegikonclick(vendeg3ikon);
                }
                if (aktvendegg == 4) {
                    vendegikonclick(vendeg4ikon);
                }
                if (aktvendegg == 5) {
                    vendegikonclick(vendeg5ikon);
                }
                if (aktvendegg == 6) {
                    vendegikonclick(vendeg6ikon);
                }
                if (aktvendegg == 7) {
                    vendegikonclick(vendeg7ikon);
                }
                if (aktvendegg == 8) {
                    vendegikonclick(vendeg8ikon);
                }
                if (aktvendegg == 9) {
                    vendegikonclick(vendeg9ikon);
                }
                if (aktvendegg == 10) {
                    vendegikonclick(vendeg10ikon);
                }
                if (aktvendegg == 11) {
                    vendegikonclick(vendeg11ikon);
                }
                if (aktvendegg == 12) {
                    vendegikonclick(vendeg12ikon);
                }
            }

            // The category filter is restored only when a top category was selected; -1 means
            // none. The matching kategoriaid is selected in katadapter, then alkatszuro is set and
            // the grid is rebuilt with both filters.
            if (felutmentes.has("alkatszuro") && felutmentes.has("fokatszuro")) {
                Long fokatszuro = felutmentes.getLong("fokatszuro");
                if(!fokatszuro.equals(-1L))
                {
                    for(int i=0;i<katlist.size();i++)
                    {
                        if(katlist.get(i).kategoriaid.equals(fokatszuro))
                            katadapter.setselected(i);
                    }
                    alkatszuro = felutmentes.getLong("alkatszuro");
                    termekekfeltolt();
                }


            }
        } catch (Exception ex) {
          hiba(ex);
        }
        // Cleared on every path, including after an exception, so a later history reply does not
        // replay the same state twice.
        mentes = "";
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only stores the saved string. Replaying it needs the server history first, so
        // mentesvisszatolt runs from eddigiadatok(String) instead of here.
        super.onRestoreInstanceState(savedInstanceState);
        try {


            if (savedInstanceState.containsKey("mentes")) {
                mentes = savedInstanceState.getString("mentes");


            }
        } catch (Exception ex) {
            hiba(ex);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only lines entered on this screen (elozorendeles == 0) are written, since earlier orders
        // are fetched again from the server after recreation. Modifiers keep id, group, name,
        // count and surcharge so modifier screens and totals can be rebuilt.
        JSONArray jsontermeklist = new JSONArray();

        try {
            for (int i = 0; i < felutlist.size(); i++) {

                if (felutlist.get(i).elozorendeles == 0)
                {
                    JSONArray modoslist = new JSONArray();
                    ArrayList<modositotype> aktmodos = felutlist.get(i).modosok;
                    for (int j = 0; j < aktmodos.size(); j++) {

                        modositotype item = aktmodos.get(j);
                        JSONObject ujmodosito = new JSONObject();
                        ujmodosito.put("modositoid", item.modositoid);
                        ujmodosito.put("modcsoportid", item.modcsoportid);
                        ujmodosito.put("modosito_nev", item.modosito_nev);
                        ujmodosito.put("darab", item.darab);
                        ujmodosito.put("felar", item.felar);
                        modoslist.put(ujmodosito);

                    }
                    JSONObject ujrendeles = new JSONObject();
                    ujrendeles.put("termekkiszerelesid", felutlist.get(i).termekkiszerelesid);
                    ujrendeles.put("termekid", felutlist.get(i).termekid);
                    ujrendeles.put("darab", felutlist.get(i).darab);
                    ujrendeles.put("menu_id", felutlist.get(i).menu_id);
                    ujrendeles.put("kor", felutlist.get(i).kor);
                    ujrendeles.put("ar", felutlist.get(i).ar);
                    ujrendeles.put("nev", felutlist.get(i).nev);
                    ujrendeles.put("ido", felutlist.get(i).ido);
                    ujrendeles.put("fomenu", felutlist.get(i).fomenu);
                    ujrendeles.put("almenu", felutlist.get(i).almenu);
                    ujrendeles.put("egyediazonosito", felutlist.get(i).egyediazonosito);
                    ujrendeles.put("termekkapcssorszam", felutlist.get(i).termekkapcssorszam);


                    // Marks at most one written line with cur_selected = 1. mentesvisszatolt uses
                    // the mark to point selectedindex at the same line after restore.
                    if (i == selectedindex)
                        ujrendeles.put("cur_selected", 1);
                    else
                        ujrendeles.put("cur_selected", 0);
                    ujrendeles.put("vendeg", felutlist.get(i).vendeg);
                    ujrendeles.put("modositok", modoslist);
                    // New lines are written with rendelesid -1. The rendelesid-based search in
                    // mentesvisszatolt therefore only applies when the selection was on an earlier
                    // order.
                    ujrendeles.put("rendelesid", -1);
                    ujrendeles.put("extra_modos", felutlist.get(i).extra_modos);


                    jsontermeklist.put(ujrendeles);
                }
            }

        } catch (Exception ex) {
            hiba(ex);
        }

        try {
            JSONObject send = new JSONObject();
            send.put("felutlist", jsontermeklist);
            // The selection is saved three ways: index, rendelesid and elozorendeles flag. An
            // out-of-range or -1 index writes -1 for all three, which mentesvisszatolt treats as
            // no selection.
            if (selectedindex >= 0 && selectedindex < felutlist.size()) {


                send.put("selectedindex", selectedindex);

                send.put("rendelesid", felutlist.get(selectedindex).rendelesid);
                send.put("selectedelozo", felutlist.get(selectedindex).elozorendeles);
            } else {


                send.put("selectedindex", -1);
                send.put("rendelesid", -1);
                send.put("selectedelozo", -1);
            }
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            send.put("aktkor", aktkor);
            send.put("aktmenuid", aktmenuid);
            send.put("aktvendeg", aktvendeg);
            send.put("alkatszuro", alkatszuro);
            // fokatszuro is -1 with no category selected, otherwise the selected category's
            // kategoriaid. An id is saved rather than an index because kategoriafeltolt rebuilds
            // katlist on recreation.
            if(katadapter.selectedindex == -1)
            send.put("fokatszuro", -1);
            else
                send.put("fokatszuro", katlist.get(katadapter.selectedindex).kategoriaid);

            savedInstanceState.putString("mentes", send.toString());
        } catch (Exception ex) {
            hiba(ex);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        FullScreencall();
    }

    // The clock's timer thread goes with the screen
    @Override
    protected void onDestroy() {
        // Cancelling stops the once-per-second clock updates. Otherwise the timer thread would
        // keep posting to views of a destroyed screen.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        FullScreencall();
    }

    public void FullScreencall() {
        // API levels 12 to 18 get only a basic visibility call. From API 19 the immersive sticky
        // flags let the bars appear on a swipe and hide again on their own.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }


    /**
     * Sends the scanned or typed QR code for this table together with the device, site, user and
     * table order ids. An empty qrcode is sent by qrkodtorles when the user confirms removing the
     * attached code.
     */
    public void okeokevonalkodcheck(String qrcode) {

        try {

            JSONObject send = new JSONObject();
            send.put("asztalid", asztalid);
            send.put("gepid", beallitasok.gepid);
            send.put("helyszinid", beallitasok.helyszin);
            send.put("userid", beallitasok.userid);
            send.put("apikey", beallitasok.apikey);
            send.put("asztalrendelesid", asztalrendelesid);
            send.put("vonalkod", qrcode);
            // Base64.DEFAULT inserts line breaks every 76 output characters, unlike the NO_WRAP
            // used in eddigiadatok(). The receiving side must accept either form.
            send.put("asztalnev", Base64.encodeToString(asztalnev.getBytes("UTF-8"), Base64.DEFAULT));


            web catletolt = new web(this, 16);
            // The request goes out only for a locally configured server. When serverip equals the
            // hosted server name, nothing is sent and no reply follows.
            if (!beallitasok.serverip.toLowerCase().equals("orderserver.example")) {

                String url = "http://" + beallitasok.serverip + ":4546/okeokeqrcode/";
                catletolt.execute(url, send.toString());


            }
        } catch (Exception ex) {
            hiba(ex);
        }

    }

    // A QR kód ellenőrzés szerver válaszának feldolgozása
    public void okeokevonalkodcheckvissza(String content) {

        // Parses the QR reply. siker 0 shows hibauzenet in a dialog. Any other value stores the
        // returned asztalrendelesid and code and swaps the icons. A reply without siker is shown
        // raw as an error.
        try {
            JSONObject vissza = new JSONObject(content);
            if (vissza.has("siker")) {
                int siker = vissza.getInt("siker");
                // hibauzenet is read before siker is examined. A reply that has siker but lacks
                // hibauzenet throws here, and only hiba sees it.
                String hibauzenet = vissza.getString("hibauzenet");

                if (siker == 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Hiba! \r\n" + hibauzenet).setTitle("Figyelem!").setPositiveButton("Ok", null);

                    AlertDialog alert = builder.create();
                    alert.show();
                } else {

                    asztalrendelesid = vissza.getLong("asztalrendelesid");
                    aktokeokevonalkod = vissza.getString("vonalkod");

                    // A non-empty returned code shows the "code attached" icon. An empty one, as
                    // after a deletion, brings back the scan icon.
                    if(aktokeokevonalkod != null && !aktokeokevonalkod.equals("")) {
                        okeokeqr.setVisibility(View.INVISIBLE);
                        okeokeqra.setVisibility(View.VISIBLE);
                    }else {
                        okeokeqr.setVisibility(View.VISIBLE);
                        okeokeqra.setVisibility(View.INVISIBLE);
                    }

                }

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Hiba! \r\n" + content).setTitle("Figyelem!").setPositiveButton("Ok", null);

                AlertDialog alert = builder.create();
                alert.show();
            }
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    // Visszatérés a módosító és a QR kód olvasó ablakokból
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes back from the modifier or product-choice screen started by
        // extramodos and modosclick. 155 and 156 come from the two QR scanners started by
        // qrolvasas.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 1:
                if (resultCode == Activity.RESULT_OK) {

                    Bundle bundle = data.getExtras();

                    // While the menu slot list is visible, the chosen product fills the selected
                    // menu slot instead of becoming an order line. menucheck then enables OK once
                    // every slot has a product.
                    if (menukatView != null && menukatView.getVisibility() != View.INVISIBLE) {

                        if (menu_katadapter.selectedindex != -1) {

                            Long termekid = bundle.getLong("termekid");
                            Long termekkiszerelesid = bundle.getLong("termekkiszerelesid");
                            String nev = bundle.getString("nev");
                            String extra = bundle.getString("extra");
                            int vankore = bundle.getInt("vankore");
                            int index = bundle.getInt("index");
                            double ar = bundle.getDouble("ar");

                            menu_katlist.get(menu_katadapter.selectedindex).termeknev = nev;
                            menu_katlist.get(menu_katadapter.selectedindex).termekkiszerelesid = termekkiszerelesid;
                            menu_katlist.get(menu_katadapter.selectedindex).termekid = termekid;

                            menu_katadapter.notifyDataSetChanged();
                            menucheck();

                            break;
                        }

                    } else {
                        try {
                            // Outside menu mode, the result is either a new order line or an edit
                            // of an existing one, decided by the index extra.
                            ArrayList<modositotype> modositolist = (ArrayList<modositotype>) bundle.getSerializable("modoslist");

                            Long termekid = bundle.getLong("termekid");
                            Long termekkiszerelesid = bundle.getLong("termekkiszerelesid");
                            String nev = bundle.getString("nev");
                            String extra = bundle.getString("extra");
                            int vankore = bundle.getInt("vankore");
                            int index = bundle.getInt("index");
                            // Stays 1 when the returned bundle has no usable darab value.
                            double darab = 1;

                            try {
                                darab = bundle.getDouble("darab");
                            } catch (Exception ex) {

                            }
                            double ar = bundle.getDouble("ar");

                            // extramodos sends index -1 to ask for a new line. modosclick sends
                            // selectedindex so the same line is edited in place.
                            if (index == -1) {


                                // A product with a fixed round (vankore >= 0) overrides the
                                // current round. For example, with aktkor 2, vankore 0 gives kor 0
                                // and vankore -1 keeps kor 2.
                                int aktaktkore = aktkor;

                                if (vankore >= 0)
                                    aktaktkore = vankore;

                                felutestype ujfelutes = new felutestype();
                                ujfelutes.darab = darab;
                                ujfelutes.vendeg = aktvendeg;
                                ujfelutes.kor = aktaktkore;
                                ujfelutes.ido = System.currentTimeMillis();
                                ujfelutes.termekid = termekid;
                                ujfelutes.termekkiszerelesid = termekkiszerelesid;
                                ujfelutes.ar = ar;
                                ujfelutes.extra_modos = extra;
                                ujfelutes.nev = nev;

                                // Only modifiers with a count above 0 are kept, so modifiers
                                // switched off on the modifier screen do not travel with the line.
                                for (int i = 0; i < modositolist.size(); i++) {
                                    modositotype item = modositolist.get(i);
                                    if (item.darab > 0) {
                                        ujfelutes.modosok.add(item);
                                    }
                                }
                                felutlist.add(ujfelutes);

                            } else {
                                // An edit replaces only the modifier list and the free-text extra.
                                // Count, round, guest and price stay as they were.
                                felutestype ujfelutes = felutlist.get(index);
                                ujfelutes.modosok = new ArrayList<>();


                                for (int i = 0; i < modositolist.size(); i++) {
                                    modositotype item = modositolist.get(i);
                                    if (item.darab > 0) {
                                        ujfelutes.modosok.add(item);
                                    }
                                }
                                ujfelutes.extra_modos = extra;

                            }

                            // All three adapters wrap felutlist and must be refreshed.
                            // korgombcheck follows because a new line may have a later round.
                            adapter2.notifyDataSetChanged();
                            adapter3.notifyDataSetChanged();
                            adapter4.notifyDataSetChanged();

                            korgombcheck();

                            // Selection moves to the last line after edits too. setselected
                            // ignores that request when the last line is a menu sub-line or a
                            // linked line.
                            if (pwa != null)
                                setselected(felutlist.size() - 1);

                        } catch (Exception ex) {
                            hiba(ex);
                        }

                        break;

                    }
                } else if (kereses.getVisibility() == View.VISIBLE) {
                    keresesmezo.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            keresesmezo.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(keresesmezo, 0);
                        }
                    }, 100);
                }
                break;
            case 155:
                if (resultCode == Activity.RESULT_OK) {

                    if (data != null) {

                        try {
                            // The scanner returns a list of maps. Only the VALUE of the last map
                            // is kept and checked. Failures here are swallowed without logging.
                            ArrayList result = (ArrayList) data.getExtras().getSerializable("data");
                            Iterator it = result.iterator();
                            String qr = "";
                            while (it.hasNext()) {
                                HashMap map = (HashMap) it.next();
                                // Iterate values
                                qr = (String) map.get("VALUE");

                            }
                            okeokevonalkodcheck(qr);
                        } catch (Exception ex) {

                        }
                    }
                }
                break;
            case 156: {
                if (resultCode == Activity.RESULT_OK) {

                    String qrcode = "";

                    // Assumes a RESULT_OK reply always carries extras with a qrcode string. A
                    // missing bundle throws out of onActivityResult.
                    Bundle extras = data.getExtras();

                    qrcode = extras.getString("qrcode");

                    okeokevonalkodcheck(qrcode);


                }
            }
            break;

        }


    }

    // Frissíti a következő kör gomb kör értékét
    public void korgombcheck() {

        // Recomputes the next-round button. minkor becomes the smallest round above aktkor that is
        // not -1, and maxkor the largest round of any line. For example, aktkor 1 with rounds -1,
        // 1, 3, 2 gives minkor 2 and maxkor 3, so the button shows 2.
        try {

            maxkor = -1;
            minkor = 1000;


            for (int i = 0; i < felutlist.size(); i++) {

                if (felutlist.get(i).kor < minkor && felutlist.get(i).kor > aktkor && felutlist.get(i).kor > -1)
                    minkor = felutlist.get(i).kor;

                if (felutlist.get(i).kor > maxkor)
                    maxkor = felutlist.get(i).kor;
            }

            // When no line has a round above aktkor, the button's weight drops to 0. It collapses
            // in its LinearLayout and its label is cleared, while minkor stays 1000 for
            // nextkorclick to detect.
            if (maxkor > aktkor) {


                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nextround.getLayoutParams();
                params.weight = 1.0f;
                nextround.setLayoutParams(params);
                nextroundkor.setText(String.valueOf(minkor));
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nextround.getLayoutParams();
                params.weight = 0;
                nextround.setLayoutParams(params);
                nextroundkor.setText("");
            }
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Opens the modifier screen for a tapped product tile with the wanted count. Index -1 makes
     * onActivityResult create a new line from the result instead of editing one.
     */
    public void extramodos(FruitTextView aktkocka, double darab) {

        try {
            Intent intent = new Intent(this, modositok.class);
            Bundle b = new Bundle();
            b.putLong("termekid", aktkocka.termekid);
            b.putInt("vankore", aktkocka.vankore);
            b.putLong("termekkiszerelesid", aktkocka.termekkiszerelesid);
            b.putString("nev", aktkocka.termeknev);
            b.putDouble("ar", aktkocka.ar);
            b.putDouble("darab", darab);
            b.putString("termek_mod_kot", aktkocka.termek_mod_kot);
            b.putString("termek_mod", aktkocka.termek_mod);
            b.putSerializable("index", -1);

            intent.putExtras(b);

            startActivityForResult(intent, 1);
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    // Az asztalhoz tartozó elkészült rendelések lekérése
    public void eddigiadatok() {

        // Asks the server for the table's existing orders. The hosted server also needs the API
        // key and site id, while a local server is reached over plain HTTP with the table, device
        // and Base64 names only.
        try {
            JSONObject send = new JSONObject();
            send.put("asztalid", asztalid);
            send.put("gepid", beallitasok.gepid);
            send.put("asztalnev", Base64.encodeToString(asztalnev.getBytes("UTF-8"), Base64.NO_WRAP));
            send.put("usernev", Base64.encodeToString(beallitasok.usernev.getBytes("UTF-8"), Base64.NO_WRAP));


            web catletolt = new web(this, 6);
            if (beallitasok.serverip.toLowerCase().equals("orderserver.example")) {

                send.put("apikey", beallitasok.apikey);
                send.put("helyszinid", beallitasok.helyszin);

                String url = "https://api.orderserver.example/order/history.php";
                catletolt.execute(url, send.toString());

            } else {

                String url = "http://" + beallitasok.serverip + ":4546/fruithistory2/";
                catletolt.execute(url, send.toString());
            }

        } catch (Exception ex) {
            hiba(ex);
        }

    }

    /**
     * Handles a next-round reply carrying the new round number as plain text. The number becomes
     * both the active and the saved round; if there are no unsent lines, tavisszaclick leaves the
     * screen because nothing is left to confirm.
     */
    public void ujkovkorvalasz(String adatok) {
        try {
            progress.hide();
            int ujkor = Integer.parseInt(adatok);
            ujaktivkor = ujkor;
            aktkor = ujkor;

            korgombcheck();

            int darab = 0;

            for (int i = 0; i < felutlist.size(); i++) {
                if (felutlist.get(i).elozorendeles == 0)
                    darab++;
            }

            if (darab == 0)
                tavisszaclick(null);


        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Takes the history reply. It sets the QR state, detects a table open on another terminal,
     * loads earlier orders into the front of felutlist and sets the save/pay button. It then
     * replays saved state and may ask for the seat number, in that order.
     */
    public void eddigiadatok(String adatok) {
        try {

            JSONObject jsonObj = new JSONObject(adatok);

            if (jsonObj.has("vip_id")) {
                aktokeokevonalkod = jsonObj.getString("vip_id");

                if(aktokeokevonalkod != null && !aktokeokevonalkod.equals(""))
                {
                    okeokeqr.setVisibility(View.INVISIBLE);
                    okeokeqra.setVisibility(View.VISIBLE);
                }else {
                    okeokeqr.setVisibility(View.VISIBLE);
                    okeokeqra.setVisibility(View.INVISIBLE);
                }

            }

            // kiosk_vonalkod is used only when vip_id gave no code, so a vip_id value takes
            // precedence.
            if(aktokeokevonalkod.equals("")) {
                if (jsonObj.has("kiosk_vonalkod")) {
                    aktokeokevonalkod = jsonObj.getString("kiosk_vonalkod");

                    if (aktokeokevonalkod != null && !aktokeokevonalkod.equals("")) {
                        okeokeqr.setVisibility(View.INVISIBLE);
                        okeokeqra.setVisibility(View.VISIBLE);
                    } else {
                        okeokeqr.setVisibility(View.VISIBLE);
                        okeokeqra.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // A terminalnev field means the table is held elsewhere. The dialog names that
            // terminal and user, and its OK button closes this screen through
            // dialogClickListener3; nothing else from the reply is loaded.
            if (jsonObj.has("terminalnev")) {
                String terminalnev = jsonObj.getString("terminalnev");
                byte[] userdata = Base64.decode(jsonObj.getString("usernev"), Base64.DEFAULT);
                String usernev = new String(userdata, "UTF-8");

                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Az asztal használatban van!\r\n" + terminalnev + " - " + usernev).setTitle("Figyelem!").setPositiveButton("Ok", dialogClickListener3);

                AlertDialog alert = builder.create();
                alert.show();
                return;
            }

            if (jsonObj.has("aktiv_kor"))
                aktkor = jsonObj.getInt("aktiv_kor");


            // A reply without asztalrendelesid resets it to -1. This later allows the seat-number
            // prompt.
            if (jsonObj.has("asztalrendelesid"))
                asztalrendelesid = jsonObj.getLong("asztalrendelesid");
            else
                asztalrendelesid = -1;

            JSONArray data = jsonObj.getJSONArray("felutottek");
            // Walking the array backwards while inserting at index 0 keeps the server's order
            // ahead of any existing lines. Server [A,B,C] with existing [N] becomes [C,N], then
            // [B,C,N], then [A,B,C,N].
            for (int i = data.length() - 1; i >= 0; i--) {
                JSONObject c = data.getJSONObject(i);
                felutestype ujfelutes = new felutestype();

                Long rendelesid;
                rendelesid = c.getLong("rendelesid");

                if (c.isNull("menu_id")) {
                    ujfelutes.menu_id = null;
                } else {
                    ujfelutes.menu_id = c.getLong("menu_id");
                    // A line whose rendelesid equals its menu_id is the menu's main line (fomenu).
                    // The other lines with that menu_id are sub-lines (almenu), which setselected
                    // refuses to select.
                    if (rendelesid != null && rendelesid.longValue() == ujfelutes.menu_id.longValue())
                        ujfelutes.fomenu = 1;
                    else
                        ujfelutes.almenu = 1;
                }

                ujfelutes.termekid = c.getLong("termekid");
                ujfelutes.rendelesid = c.getLong("rendelesid");
                ujfelutes.kor = c.getInt("kor");
                ujfelutes.vendeg = c.getInt("vendeg");
                if (c.has("visszaszamlalos"))
                    ujfelutes.visszaszamlalos = c.getInt("visszaszamlalos");
                else
                    ujfelutes.visszaszamlalos = 0;

                ujfelutes.termekkiszerelesid = c.getLong("termekkiszerelesid");
                ujfelutes.nev = c.getString("nev");
                ujfelutes.extra_modos = c.getString("extra_modos");
                ujfelutes.darab = c.getDouble("darab");
                ujfelutes.ar = c.getDouble("ar");
                ujfelutes.elozorendeles = 1;
                // Earlier lines use their rendelesid as egyediazonosito, and rkapcsid links a
                // child to its parent's rendelesid. The termekkapcssorszam matching in plus,
                // minus, delete and void therefore works for server lines as well.
                ujfelutes.egyediazonosito = ujfelutes.rendelesid.toString();


                if (!c.isNull("rkapcsid"))
                    ujfelutes.termekkapcssorszam = c.getString("rkapcsid");

                JSONArray modosdata = c.getJSONArray("modositok");
                for (int j = 0; j < modosdata.length(); j++) {
                    JSONObject c2 = modosdata.getJSONObject(j);

                    modositotype ujmodos = new modositotype();
                    ujmodos.modositoid = c2.getLong("modositoid");
                    ujmodos.modosito_nev = c2.getString("modosito_nev");
                    ujmodos.felar = c2.getDouble("felar");


                    if (!c2.isNull("modcsoportid"))
                        ujmodos.modcsoportid = c2.getLong("modcsoportid");

                    ujmodos.darab = c2.getInt("darab");

                    ujfelutes.modosok.add(ujmodos);
                }


                felutlist.add(0, ujfelutes);
            }
            if (adapter2 != null)
                adapter2.notifyDataSetChanged();

            if (adapter3 != null)
                adapter3.notifyDataSetChanged();

            if (adapter4 != null)
                adapter4.notifyDataSetChanged();

            korgombcheck();

            int vanelonyugtajog = 0;

            try {
                // Character 1 of jogok grants the right used for payment on earlier orders. A
                // jogok string too short for index 1 throws, and the right stays 0.
                if (beallitasok.jogok.charAt(1) == '0')
                    vanelonyugtajog = 0;
                else
                    vanelonyugtajog = 1;

            } catch (Exception ex) {

            }


            // Button rules, repeated in setselected. An empty list disables the button. If the
            // last line is an earlier order, payment is offered when vanfizetes is 1 with payment
            // right or right 1, or vanfizetes is 2 with right 1; otherwise the button is off. A
            // new last line enables it, in payment mode only on gyorsterminal.
            if (felutlist.size() == 0) {
                tmentes.setFizetes(false);
                tmentes.setEnabled(false);

            } else if (felutlist.get(felutlist.size() - 1).elozorendeles == 1) {

                if ((beallitasok.vanfizetes == 1 && vanfizetesjog == 1)) {
                    tmentes.setEnabled(true);
                    tmentes.setFizetes(true);
                } else if ((beallitasok.vanfizetes == 1 && vanelonyugtajog == 1)) {
                    tmentes.setEnabled(true);
                    tmentes.setFizetes(true);
                } else if ((beallitasok.vanfizetes == 2 && vanelonyugtajog == 1)) {// ha a jogok nem engedélyezi az elõzõ nyugtát, akkor nincs gomb
                    tmentes.setEnabled(true);
                    tmentes.setFizetes(true);
                } else {
                    tmentes.setEnabled(false);
                    tmentes.setFizetes(false);
                }

            } else {

                if (beallitasok.gyorsterminal == 1) {
                    tmentes.setFizetes(true);
                    tmentes.setEnabled(true);
                } else {
                    tmentes.setFizetes(false);
                    tmentes.setEnabled(true);
                }

            }

        } catch (Exception ex) {
            hiba(ex);
        }


        try {
            // Replay must come after the history is loaded, so restored new lines land behind the
            // earlier orders and saved selections by rendelesid can be matched.
            if (!mentes.equals(""))
                mentesvisszatolt();

        } catch (Exception ex) {
            hiba(ex);
        }

        try {

            // The seat prompt is shown only for a table with no order yet, a real table id above
            // 0, no earlier prompt, and the seat-number setting switched on.
            if (asztalrendelesid == -1 && asztalid > 0 && voltszekszamkeres == 0 && beallitasok.szekszam == 1) {
                szekszamkeres();
            } else {
                voltszekszamkeres = 1;
            }

        } catch (Exception ex) {
            hiba(ex);
        }
    }


    /**
     * Shows a numeric input dialog for the seat number. The OK button or the Enter key parses the
     * text into szekszam; text that does not parse leaves szekszam unchanged.
     */
    public void szekszamkeres() {


        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setTitle("Kérem adja meg a székszámot!");


            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            input.setRawInputType(InputType.TYPE_CLASS_PHONE);
            alert.setView(input);
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    voltszekszamkeres = 1;

                    try {
                        String value = input.getText().toString();
                        szekszam = Integer.parseInt(value);
                    } catch (Exception ex) {
                        hiba(ex);
                    }
                }
            });

            final AlertDialog ad = alert.show();


            input.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {

                        try {
                            String value = input.getText().toString();
                            szekszam = Integer.parseInt(value);
                            ad.dismiss();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                            return true;
                        } catch (Exception ex) {
                            return false;
                        }
                    }
                    return false;
                }
            });

            input.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED opens the keyboard straight away, since the dialog field has focus but
            // the keyboard would not otherwise appear.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        } catch (Exception ex) {
            hiba(ex);
        }


    }

    /**
     * Runs after a void reply. It hides the spinner, and when the reply marked the table as closed
     * (asztzar 1) and this is not a gyorsterminal, it leaves the screen through tavisszaclick.
     */
    public void stornook(int asztzar) {

        try {
            progress.hide();
            if (asztzar == 1 && beallitasok.gyorsterminal == 0)
                tavisszaclick(null);
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    // sikertelen szervernyomás esetén meghívja
    public void nyomsikertelenok() {

        // On gyorsterminal the flow goes on to payment. Otherwise the spinner and keyboard are
        // dismissed and the screen closes.
        try {

            if (beallitasok.gyorsterminal == 1) {
                fizetesclick();
            } else {
                progress.hide();
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
            }

        } catch (Exception ex) {

            hiba(ex);
        }
    }


    public void fizetesclick() {
        try {
            // With vanfizetes 0 payment is switched off, and the call does nothing.
            if (beallitasok.vanfizetes == 0)
                return;


            // Passes the table id, name, payment right and asztalrendelesid to the payment screen,
            // then closes this one. Going back therefore does not return here.
            Intent intent = new Intent(FullscreenActivity.this, FizetesActivity.class);
            Bundle b = new Bundle();
            b.putLong("asztalid", asztalid);
            b.putString("asztalnev", asztalnev);
            b.putInt("fizetesjog", vanfizetesjog);
            b.putLong("asztalrendelesid", asztalrendelesid);

            intent.putExtras(b);
            startActivity(intent);


            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            finish();
        } catch (Exception ex) {

            hiba(ex);
        }
    }

    public void okeokeqrclick(View v){

        try {
            // Without a code attached to the table, the camera path starts. With a code, the user
            // is asked whether to remove it, and qrkodtorles sends an empty code on Yes.
            if (aktokeokevonalkod.equals("")) {

                try {
                    // camera permission check
                    if (ActivityCompat.checkSelfPermission(FullscreenActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        qrolvasas();
                    } else {
                        // permission is not granted, request for the permission
                        ActivityCompat.requestPermissions(FullscreenActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }
                } catch (Exception ex) {
                    hiba(ex);
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Az asztalhoz már tartozik QR kód, szeretné törölni?").setTitle("Figyelem!").setPositiveButton("Igen", qrkodtorles)
                        .setNegativeButton("Nem", null);

                AlertDialog alert = builder.create();
                alert.show();
            }
        }catch (Exception ex){
            hiba(ex);
        }


    }
    /*
    *
    *
    *                 QR KÓD BEOLVASÁSA
    *
    * */


    public void qrolvasas(){

        // Devices whose manufacturer matches the checked string use that vendor's scanner intent,
        // answering under request code 155. Others use barcodeokeokeActivity under 156.
        String s = android.os.Build.MODEL;
        if (android.os.Build.MANUFACTURER.equals("SUNMI")) {

            Intent intent = new Intent("com.sunmi.scanner.qrscanner");
            intent.putExtra("PLAY_SOUND", true);
            intent.putExtra("PLAY_VIBRATE", true);
            startActivityForResult(intent, 155);
        } else {

            Intent intent = new Intent(this, barcodeokeokeActivity.class);
            startActivityForResult(intent, 156);

        }
    }

    // Permision check QR kód beolvasáshoz
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The grant arrays are empty when the request was interrupted. Only a non-empty, granted
        // first result starts the scanner; otherwise a toast reports the denial.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:

                // if the camera permission is granted

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "camera permission granted", Toast.LENGTH_LONG).show();
                    try {
                        qrolvasas();
                    } catch (Exception ex) {
                        hiba(ex);
                    }
                } else {
                    Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
                }
        }
    }

    /**
     * Paints the round icons -1 to 10 with the active one in red. A clicked icon sets aktkor from
     * its text, "-" meaning -1. A null view only repaints for the current aktkor, which
     * mentesvisszatolt relies on.
     */
    public void korikonclick(View v) {
        try {

            TextView korm1ikon = (TextView) findViewById(R.id.korm1ikon);
            TextView kor0ikon = (TextView) findViewById(R.id.kor0ikon);
            TextView kor1ikon = (TextView) findViewById(R.id.kor1ikon);
            TextView kor2ikon = (TextView) findViewById(R.id.kor2ikon);
            TextView kor3ikon = (TextView) findViewById(R.id.kor3ikon);
            TextView kor4ikon = (TextView) findViewById(R.id.kor4ikon);
            TextView kor5ikon = (TextView) findViewById(R.id.kor5ikon);
            TextView kor6ikon = (TextView) findViewById(R.id.kor6ikon);
            TextView kor7ikon = (TextView) findViewById(R.id.kor7ikon);
            TextView kor8ikon = (TextView) findViewById(R.id.kor8ikon);
            TextView kor9ikon = (TextView) findViewById(R.id.kor9ikon);
            TextView kor10ikon = (TextView) findViewById(R.id.kor10ikon);

            if (v != null) {
                TextView aktkorikon = (TextView) v;
                if (aktkorikon.getText().toString().equals("-"))
                    aktkor = -1;
                else
                    aktkor = Integer.parseInt(aktkorikon.getText().toString());
            }


            if (aktkor == -1) {
                korm1ikon.setBackgroundResource(R.drawable.karikapiros);
                korm1ikon.setTextColor(Color.parseColor("#990000"));
            } else {
                korm1ikon.setBackgroundResource(R.drawable.karika);
                korm1ikon.setTextColor(Color.BLACK);
            }
            if (aktkor == 0) {
                kor0ikon.setBackgroundResource(R.drawable.karikapiros);
                kor0ikon.setTextColor(Color.parseColor("#990000"));
            } else {
                kor0ikon.setBackgroundResource(R.drawable.karika);
                kor0ikon.setTextColor(Color.BLACK);
            }

            if (aktkor == 1) {
                kor1ikon.setBackgroundResource(R.drawable.karikapiros);
                kor1ikon.setTextColor(Color.parseColor("#990000"));
            } else {
                kor1ikon.setBackgroundResource(R.drawable.karika);
                kor1ikon.setTextColor(Color.BLACK);
            }
            if (aktkor == 2) {
                kor2ikon.setBackgroundResource(R.drawable.karikapiros);
                kor2ikon.setTextColor(Color.parseColor("#990000"));
            } else {
                kor2ikon.setBackgroundResource(R.drawable.karika);
                kor2ikon.setTextColor(Color.BLACK);
            }
            if (aktkor == 3) {
                kor3ikon.setBackgroundResource(R.drawable.karikapiros);
                kor3ikon.setTextColor(Color.parseColor("#990000"));
            } else {
                kor3ikon.setBackgroundResource(R.drawable.karika);
                kor3ikon.setTextColor(Color.BLACK);
            }
            if (aktkor == 4) {
                kor4ikon.setBackgroundResource(R.drawable.karikapiros);
                kor4ikon.setTextColor(Color.parseColor("#990000"));
            } else {
                kor4ikon.setBackgroundResource(R.drawable.karika);
                kor4ikon.setTextColor(Color.BLACK);
            }
            if (aktkor == 5) {
                kor5ikon.setBackgroundResource(R.drawable.karikapiros);
                kor5ikon.setTextColor(Color.parseColor("#990000"));
            } else {
                kor5ikon.setBackgroundResource(R.drawable.karika);
                kor5ikon.setTextColor(Color.BLACK);
            }
            if (aktkor == 6) {
                kor6ikon.setBackgroundResource(R.drawable.karikapiros);
                kor6ikon.setTextColor(Color.parseColor("#990000"));
            } else {
                kor6ikon.setBackgroundResource(R.drawable.karika);
                kor6ikon.setTextColor(Color.BLACK);
            }
            if (aktkor == 7) {
                kor7ikon.setBackgroundResource(R.drawable.karikapiros);
                kor7ikon.setTextColor(Color.parseColor("#990000"));
            } else {
                kor7ikon.setBackgroundResource(R.drawable.karika);
                kor7ikon.setTextColor(Color.BLACK);
            }
            if (aktkor == 8) {
                kor8ikon.setBackgroundResource(R.drawable.karikapiros);
                kor8ikon.setTextColor(Color.parseColor("#990000"));
            } else {
                kor8ikon.setBackgroundResource(R.drawable.karika);
                kor8ikon.setTextColor(Color.BLACK);
            }
            if (aktkor == 9) {
                kor9ikon.setBackgroundResource(R.drawable.karikapiros);
                kor9ikon.setTextColor(Color.parseColor("#990000"));
            } else {
                kor9ikon.setBackgroundResource(R.drawable.karika);
                kor9ikon.setTextColor(Color.BLACK);
            }
            if (aktkor == 10) {
                kor10ikon.setBackgroundResource(R.drawable.karikapiros);
                kor10ikon.setTextColor(Color.parseColor("#990000"));
            } else {
                kor10ikon.setBackgroundResource(R.drawable.karika);
                kor10ikon.setTextColor(Color.BLACK);
            }
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Same scheme for guests 0 to 12. The clicked icon's text becomes aktvendeg, and only the
     * matching icon gets the red background.
     */
    public void vendegikonclick(View v) {
        try {
            TextView vendeg0ikon = (TextView) findViewById(R.id.vendeg0ikon);
            TextView vendeg1ikon = (TextView) findViewById(R.id.vendeg1ikon);
            TextView vendeg2ikon = (TextView) findViewById(R.id.vendeg2ikon);
            TextView vendeg3ikon = (TextView) findViewById(R.id.vendeg3ikon);
            TextView vendeg4ikon = (TextView) findViewById(R.id.vendeg4ikon);
            TextView vendeg5ikon = (TextView) findViewById(R.id.vendeg5ikon);
            TextView vendeg6ikon = (TextView) findViewById(R.id.vendeg6ikon);
            TextView vendeg7ikon = (TextView) findViewById(R.id.vendeg7ikon);
            TextView vendeg8ikon = (TextView) findViewById(R.id.vendeg8ikon);
            TextView vendeg9ikon = (TextView) findViewById(R.id.vendeg9ikon);
            TextView vendeg10ikon = (TextView) findViewById(R.id.vendeg10ikon);
            TextView vendeg11ikon = (TextView) findViewById(R.id.vendeg11ikon);
            TextView vendeg12ikon = (TextView) findViewById(R.id.vendeg12ikon);

            if (v != null) {
                TextView aktvendegikon = (TextView) v;
                aktvendeg = Integer.parseInt(aktvendegikon.getText().toString());
            }

            if (aktvendeg == 0)
                vendeg0ikon.setBackgroundResource(R.drawable.ic_man_userpiros);
            else
                vendeg0ikon.setBackgroundResource(R.drawable.ic_man_user);
            if (aktvendeg == 1)
                vendeg1ikon.setBackgroundResource(R.drawable.ic_man_userpiros);
            else
                vendeg1ikon.setBackgroundResource(R.drawable.ic_man_user);
            if (aktvendeg == 2)
                vendeg2ikon.setBackgroundResource(R.drawable.ic_man_userpiros);
            else
                vendeg2ikon.setBackgroundResource(R.drawable.ic_man_user);
            if (aktvendeg == 3)
                vendeg3ikon.setBackgroundResource(R.drawable.ic_man_userpiros);
            else
                vendeg3ikon.setBackgroundResource(R.drawable.ic_man_user);
            if (aktvendeg == 4)
                vendeg4ikon.setBackgroundResource(R.drawable.ic_man_userpiros);
            else
                vendeg4ikon.setBackgroundResource(R.drawable.ic_man_user);
            if (aktvendeg == 5)
                vendeg5ikon.setBackgroundResource(R.drawable.ic_man_userpiros);
            else
                vendeg5ikon.setBackgroundResource(R.drawable.ic_man_user);
            if (aktvendeg == 6)
                vendeg6ikon.setBackgroundResource(R.drawable.ic_man_userpiros);
            else
                vendeg6ikon.setBackgroundResource(R.drawable.ic_man_user);
            if (aktvendeg == 7)
                vendeg7ikon.setBackgroundResource(R.drawable.ic_man_userpiros);
            else
                vendeg7ikon.setBackgroundResource(R.drawable.ic_man_user);
            if (aktvendeg == 8)
                vendeg8ikon.setBackgroundResource(R.drawable.ic_man_userpiros);
            else
                vendeg8ikon.setBackgroundResource(R.drawable.ic_man_user);
            if (aktvendeg == 9)
                vendeg9ikon.setBackgroundResource(R.drawable.ic_man_userpiros);
            else
                vendeg9ikon.setBackgroundResource(R.drawable.ic_man_user);
            if (aktvendeg == 10)
                vendeg10ikon.setBackgroundResource(R.drawable.ic_man_userpiros);
            else
                vendeg10ikon.setBackgroundResource(R.drawable.ic_man_user);
            if (aktvendeg == 11)
                vendeg11ikon.setBackgroundResource(R.drawable.ic_man_userpiros);
            else
                vendeg11ikon.setBackgroundResource(R.drawable.ic_man_user);
            if (aktvendeg == 12)
                vendeg12ikon.setBackgroundResource(R.drawable.ic_man_userpiros);
            else
                vendeg12ikon.setBackgroundResource(R.drawable.ic_man_user);
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    public void nextkorclick(View v) {
        try {

            // minkor 1000 means korgombcheck found no later round, so there is nothing to advance
            // to.
            if (minkor == 1000)
                return;

            int darab = 0;
            for (int i = 0; i < felutlist.size(); i++) {
                if (felutlist.get(i).elozorendeles == 0)
                    darab++;
            }

            // ha nincs új felütött tétel, a szervernek küldi az új aktív kört
            if (darab == 0 && felutlist.size() > 0) {

                JSONObject send = new JSONObject();
                send.put("asztalid", asztalid);
                send.put("gepid", beallitasok.gepid);
                send.put("helyszinid", beallitasok.helyszin);
                send.put("userid", beallitasok.userid);
                send.put("apikey", beallitasok.apikey);
                send.put("ujaktivkor", minkor);

                String version = "";
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    version = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                send.put("version", version);

                send.put("asztalnev", Base64.encodeToString(asztalnev.getBytes("UTF-8"), Base64.DEFAULT));

                web catletolt = new web(this, 9);


                String url = "http://" + beallitasok.serverip + ":4546/nextround/";
                catletolt.execute(url, send.toString());

                progress = new ProgressDialog(this);
                progress.setMessage("Kérem várjon!");
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.show();


            }
            else {
                // With unsent lines, the round advances only locally. ujaktivkor then travels with
                // the next save in mentesclick2.
                ujaktivkor = minkor;
                aktkor = minkor;
                korgombcheck();
            }


        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Opens the modifier screen for the selected line, passing the product's modifier settings
     * from the termek table and the line itself. The result edits that line in place. With no
     * selection, get(-1) throws and hiba only logs it.
     */
    public void modosclick(View v) {

        try {
            String termek_mod = "";
            Intent intent = new Intent(FullscreenActivity.this, modositok.class);

            felutestype item = felutlist.get(selectedindex);
            String termek_mod_kot = "";
            SQLiteDatabase db = this.db.getWritableDatabase();
            // IFNULL turns missing settings into empty strings, so the modifier screen receives ""
            // rather than null. If the product row is missing, both values stay "".
            String sqll = "SELECT IFNULL(termek_mod, '') as termek_mod , IFNULL(termek_mod_kot, '') as termek_mod_kot FROM termek WHERE termekid = '" + item.termekid + "'";
            Cursor cur = db.rawQuery(sqll, null);
            cur.moveToFirst();
            for (int x = 0; x < cur.getCount(); x++) {

                termek_mod_kot = cur.getString(cur.getColumnIndex("termek_mod_kot"));
                termek_mod = cur.getString(cur.getColumnIndex("termek_mod"));
                cur.moveToNext();
            }
            cur.close();

            Bundle b = new Bundle();
            b.putLong("termekid", item.termekid);
            b.putLong("termekkiszerelesid", item.termekkiszerelesid);
            b.putString("nev", item.nev);
            b.putDouble("ar", item.ar);
            b.putString("termek_mod_kot", termek_mod_kot);
            b.putString("termek_mod", termek_mod);
            b.putSerializable("item", item);
            b.putSerializable("index", selectedindex);
            intent.putExtras(b);

            startActivityForResult(intent, 1);
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Leaves the screen. When unsent lines exist, the user must first confirm discarding them
     * through dialogClickListener.
     */
    public void tavisszaclick(View v) {

        try {
            int darab = 0;
            for (int i = 0; i < felutlist.size(); i++) {
                if (felutlist.get(i).elozorendeles == 0)
                    darab++;
            }

            if (darab > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage("Vannak tételek felütve, biztosan elveti őket?").setTitle("Figyelem!").setPositiveButton("Igen", dialogClickListener)
                        .setNegativeButton("Nem", dialogClickListener);

                AlertDialog alert = builder.create();
                alert.show();

            } else {

                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                finish();
            }

        } catch (Exception ex) {
            hiba(ex);
        }

    }



    /**
     * Closes the search bar. It restores the pager, menu row and left pane from the params saved
     * earlier, refills the grid without a text filter, and scrolls each order list to the selected
     * line.
     */
    public void tvisszaclick(View v) {

        try {

            keresesaktiv = 0;
            keresesmezo.setText("");
            if (keresesmezo.isFocused()) {
                keresesmezo.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(keresesmezo.getWindowToken(), 0);
            }

            // The landscape left pane exists only in some layouts, so a null check guards it. It
            // is given weight 50 when restored.
            if (baloldallandscape != null) {
                LinearLayout.LayoutParams param4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 50);
                baloldallandscape.setLayoutParams(param4);
            }

            LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(0));
            kereses.setLayoutParams(param3);
            kereses.setVisibility(View.INVISIBLE);

            menusor.setLayoutParams(menusorparams);
            balmenu.setLayoutParams(balmenuparams);

            pview.setLayoutParams(pviewparams);


            balmenu.setVisibility(View.VISIBLE);
            menusor.setVisibility(View.VISIBLE);
            pview.setVisibility(View.VISIBLE);

            termekekfeltolt();

            // A rendelési lapokon a kijelölt tételhez görget
            if (selectedindex != -1 && pwa != null) {

                if (pwa.LW2 != null)
                    pwa.LW2.smoothScrollToPosition(selectedindex);
                if (pwa.LW3 != null)
                    pwa.LW3.smoothScrollToPosition(selectedindex);
                if (pwa.LW4 != null)
                    pwa.LW4.smoothScrollToPosition(selectedindex);
            }
        } catch (Exception ex) {
            hiba(ex);
        }

    }

    public void minuszclick(View v) {
        try {

            // Decreases the count of the selected line. Earlier orders and counts of 1 are left
            // alone, so a count never drops below 1 here; delete removes the line. Linked lines
            // whose termekkapcssorszam equals this line's egyediazonosito take the same count,
            // e.g. 3 becomes 2 for both.
            if (selectedindex != -1) {
                felutestype aktitem = felutlist.get(selectedindex);

                if (aktitem.darab > 1 && aktitem.elozorendeles == 0) {

                    aktitem.darab = aktitem.darab - 1;


                    for (int i = 0; i < felutlist.size(); i++) {

                        if (felutlist.get(i).termekkapcssorszam.equals(aktitem.egyediazonosito))
                            felutlist.get(i).darab = aktitem.darab;
                    }

                    adapter2.notifyDataSetChanged();
                    adapter3.notifyDataSetChanged();
                    adapter4.notifyDataSetChanged();


                    // The product grid is refreshed only with the product-return setting on,
                    // presumably because tiles then show remaining amounts that depend on
                    // felutlist.
                    if (beallitasok.termekvissza == 1)
                        adapter.notifyDataSetChanged();

                }


            }
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * An empty nemok means nothing to report, so the flow continues straight to nyomsikertelenok.
     * Otherwise the message is shown first, and its OK button calls nyomsikertelenok through
     * dialogClickListener33.
     */
    public void semmisemok2(String uzenet, String nemok) {

        try {

            if (nemok.equals("")) {
                progress.hide();
                nyomsikertelenok();
            } else {
                progress.hide();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(uzenet + " " + nemok).setTitle("Figyelem!").setPositiveButton("Ok", dialogClickListener33);

                AlertDialog alert = builder.create();
                alert.show();

            }

        } catch (Exception ex) {

            hiba(ex);
        }
    }

    public void stornosemmisemok2(String uzenet, String nemok, int asztzar) {

        try {

            progress.hide();

            // A final copy lets the anonymous listener pass the table-closed flag on to stornook
            // when OK is pressed.
            final int asztz = asztzar;

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(uzenet + " " + nemok).setTitle("Figyelem!").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    stornook(asztz);
                }
            });

            AlertDialog alert = builder.create();
            alert.show();


        } catch (Exception ex) {
            hiba(ex);
        }
    }

    public void semmisemok(String nemok) {
        try {
            progress.hide();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(nemok).setTitle("Figyelem!").setPositiveButton("Ok", null);

            AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception ex) {

            hiba(ex);
        }
    }

    /**
     * Handles a save reply. It collects kitchen print jobs, each with a payload and a printer of
     * type, name, ip and port, and starts konyhanyomtatas for them. Without print jobs it then
     * goes to payment on gyorsterminal or closes the screen.
     */
    public void mindenok2(String result) {
        try {
            JSONObject vissza = new JSONObject(result);
            int vannyomtatas = 0;
            try {

                if (vissza.has("blokknyom") && !vissza.isNull("blokknyom")) {
                    JSONArray blokknyom = vissza.getJSONArray("blokknyom");
                    ArrayList<konyhanyomparams> nyomtatas = new ArrayList<>();
                    for (int i = 0; i < blokknyom.length(); i++) {


                        JSONObject c = blokknyom.getJSONObject(i);

                        // Entries lacking parama or printer, or holding null there, are skipped
                        // rather than failing the whole batch.
                        if (c.has("parama") && !c.isNull("parama")) {
                            if (c.has("printer") && !c.isNull("printer")) {
                                JSONObject printer = c.getJSONObject("printer");


                                konyhanyomparams ujnyom = new konyhanyomparams();
                                ujnyom.tipus = printer.getInt("tipus");
                                ujnyom.parama = c.getString("parama");
                                ujnyom.printernev = printer.getString("printernev");
                                ujnyom.ip = printer.getString("ip");
                                ujnyom.port = printer.getString("port");

                                nyomtatas.add(ujnyom);
                            }
                        }
                    }

                    if (nyomtatas.size() > 0) {
                        konyhanyomparams[] konyarr = new konyhanyomparams[nyomtatas.size()];
                        for (int i = 0; i < nyomtatas.size(); i++)
                            konyarr[i] = nyomtatas.get(i);
                        konyhanyomtatas konyhanyom = new konyhanyomtatas(this);
                        konyhanyom.execute(konyarr);
                        vannyomtatas = 1;
                    }
                }
            } catch (Exception ex) {
                hiba(ex);
            }


            // When printing started (vannyomtatas 1), the spinner stays up and the screen neither
            // closes nor pays here. On gyorsterminal, asztalrendelesid is taken from the reply
            // first in either case.
            if (beallitasok.gyorsterminal == 1) {
                asztalrendelesid = vissza.getLong("asztalrendelesid");
                if (vannyomtatas == 0) {
                    progress.hide();
                    fizetesclick();
                }
            } else {
                if (vannyomtatas == 0) {
                    progress.hide();
                    View view = this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    finish();
                }
            }

        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Used when a save needs no server call or has already returned an order id. On gyorsterminal
     * that id is stored and payment opens; otherwise the spinner and keyboard are dismissed and
     * the screen closes.
     */
    public void mindenok(String result, long ujasztalrendelesid) {

        try {

            if (beallitasok.gyorsterminal == 1) {
                asztalrendelesid = ujasztalrendelesid;
                fizetesclick();
            } else {
                progress.hide();
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
            }


        } catch (Exception ex) {
            hiba(ex);
        }
    }

    public void mentesclick(View v) {
        try {


            // A save starts with a reachability check. The hosted server gets the API key and site
            // id as JSON, a local server an empty body, and pong decides on the reply.
            web catletolt = new web(this, 14);
            if (beallitasok.serverip.toLowerCase().equals("orderserver.example")) {

                String url = "https://api.orderserver.example/order/ping.php";
                catletolt.execute(url, "{\"apikey\":\"" + beallitasok.apikey + "\", \"helyszinid\":\"" + beallitasok.helyszin + "\"}");

            } else {

                String url = "http://" + beallitasok.serverip + ":4546/PING/";

                catletolt.execute(url, "");
            }

            progress = new ProgressDialog(this);
            progress.setMessage("Kérem várjon!");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.show();


        } catch (Exception ex) {
            hiba(ex);
        }


    }

    public void pong(String valasz) {
        try {

            // Only the exact text "PONG" counts as success and triggers the real save. Anything
            // else, including an empty reply, hides the spinner and shows a connection error.
            if (valasz.equals("PONG"))
                mentesclick2();
            else {
                progress.hide();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Szerver kapcsolat sikertelen!").setTitle("Figyelem!").setPositiveButton("Ok", dialogClickListener2);

                AlertDialog alert = builder.create();
                alert.show();

                return;
            }
        } catch (Exception ex) {
            hiba(ex);
        }

    }

    public void mentesclick2() {

        try {


            //Ha nem keletkezett semmi rendelés, akkor se menteni se fizetni nem enged
            if (felutlist.size() == 0)
                return;


            //Ha nem gyorsterminál üzemmód és az utolsó tétel korábbi rendelés, fizetésre lép
            if (beallitasok.gyorsterminal == 0 && felutlist.get(felutlist.size() - 1).elozorendeles == 1 && tmentes.fizetes && (beallitasok.vanfizetes == 1 || beallitasok.vanfizetes == 2)) {


                fizetesclick();

                return;
            }

            // Only unsent lines are packed, with their modifiers, count, menu group, identifiers,
            // round and guest. egyediazonosito and termekkapcssorszam let the server link child
            // lines to parents in the same batch.
            JSONArray jsontermeklist = new JSONArray();
            int voltuj = 0;

            for (int i = 0; i < felutlist.size(); i++) {

                if (felutlist.get(i).elozorendeles == 0) {
                    voltuj++;
                    JSONArray modoslist = new JSONArray();
                    ArrayList<modositotype> aktmodos = felutlist.get(i).modosok;
                    for (int j = 0; j < aktmodos.size(); j++) {

                        modositotype item = aktmodos.get(j);
                        JSONObject ujmodosito = new JSONObject();
                        ujmodosito.put("modositoid", item.modositoid);
                        ujmodosito.put("modcsoportid", item.modcsoportid);
                        ujmodosito.put("darab", item.darab);
                        ujmodosito.put("felar", item.felar);
                        modoslist.put(ujmodosito);

                    }
                    JSONObject ujrendeles = new JSONObject();
                    ujrendeles.put("termekkiszerelesid", felutlist.get(i).termekkiszerelesid);
                    ujrendeles.put("darab", felutlist.get(i).darab);
                    ujrendeles.put("menu_id", felutlist.get(i).menu_id);

                    ujrendeles.put("egyediazonosito", felutlist.get(i).egyediazonosito);
                    ujrendeles.put("termekkapcssorszam", felutlist.get(i).termekkapcssorszam);

                    ujrendeles.put("kor", felutlist.get(i).kor);
                    ujrendeles.put("vendeg", felutlist.get(i).vendeg);

                    ujrendeles.put("modositok", modoslist);
                    // Non-empty free-text extras are sent Base64-encoded as UTF-8, and empty or
                    // null ones as "".
                    if (felutlist.get(i).extra_modos != null && !felutlist.get(i).extra_modos.equals(""))
                        ujrendeles.put("extra_modos", Base64.encodeToString(felutlist.get(i).extra_modos.getBytes("UTF-8"), Base64.DEFAULT));
                    else
                        ujrendeles.put("extra_modos", "");

                    jsontermeklist.put(ujrendeles);
                }
            }


            JSONObject send = new JSONObject();
            send.put("rendelesek", jsontermeklist);
            send.put("asztalid", asztalid);
            send.put("szekszam", szekszam);
            send.put("gepid", beallitasok.gepid);
            send.put("helyszinid", beallitasok.helyszin);
            send.put("userid", beallitasok.userid);
            send.put("apikey", beallitasok.apikey);
            // Carries a round switch made locally by nextkorclick. It is -1 when none was made.
            send.put("ujaktivkor", ujaktivkor);

            String version = "";
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            send.put("version", version);

            send.put("asztalnev", Base64.encodeToString(asztalnev.getBytes("UTF-8"), Base64.DEFAULT));

            // New lines go to the hosted or local order endpoint. With no new lines but an
            // existing order id, mindenok takes over as if the save had succeeded; with neither,
            // nothing happens and the spinner from mentesclick stays up.
            if (voltuj > 0) {


                if (beallitasok.serverip.toLowerCase().equals("orderserver.example")) {
                    web catletolt = new web(this, 103);

                    String url = "https://api.orderserver.example/order/order2.php";
                    catletolt.execute(url, send.toString());

                } else {
                    web catletolt = new web(this, 3);
                    String url = "http://" + beallitasok.serverip + ":4546/fruitorder/";
                    catletolt.execute(url, send.toString());

                }
            } else if (asztalrendelesid != -1) {
                mindenok("", asztalrendelesid);
            }

        } catch (Exception ex) {
            hiba(ex);
        }


    }

    public void pluszclick(View v) {
        try {
            if (selectedindex != -1) {
                felutestype aktitem = felutlist.get(selectedindex);
                // Plus on an earlier order creates a new line with count 1 for the current guest
                // and round. Plus on a new line increases its count instead.
                if (aktitem.elozorendeles == 1) {

                    felutestype ujitem = (felutestype) aktitem.clone();
                    ujitem.elozorendeles = 0;


                    SQLiteDatabase db = this.db.getWritableDatabase();
                    // The product's fixed round is read again from the database because server
                    // lines do not carry vankore. A product with no row leaves vankore at -1, so
                    // the current round is used.
                    String sqll = "SELECT  vankore FROM termek WHERE termekid = " + aktitem.termekid;
                    Cursor cur = db.rawQuery(sqll, null);
                    cur.moveToFirst();
                    int vankore = -1;
                    for (int x = 0; x < cur.getCount(); x++) {
                        vankore = cur.getInt(cur.getColumnIndex("vankore"));
                        cur.moveToNext();
                    }
                    cur.close();
                    int aktaktkore = aktkor;

                    if (vankore >= 0)
                        aktaktkore = vankore;


                    ujitem.darab = 1;
                    ujitem.visszaszamlalos = aktitem.visszaszamlalos;
                    ujitem.vendeg = aktvendeg;
                    ujitem.kor = aktaktkore;
                    ujitem.ido = System.currentTimeMillis();

                    // Repeating a menu main line opens a new menu group. The copy and, below,
                    // every other line of the old group get the next aktmenuid.
                    if (aktitem.menu_id != null) {
                        aktmenuid++;
                        ujitem.menu_id = aktmenuid;

                        ujitem.fomenu = 1;
                    }


                    // With product return on, only countdown products are limited. The add is
                    // refused when felutescheck leaves less than 1, and only if termekvisszatiltas
                    // is 1; otherwise the add goes ahead despite the shortage.
                    if (beallitasok.termekvissza == 1) {

                        if (aktitem.visszaszamlalos == 1) {// csak a visszaszámolós esetén van korlátozás

                            int maxtermek = felutescheck(aktitem.termekid);
                            int aktdarab = 1;
                            if (maxtermek - aktdarab < 0) {// ha tiljtja a hozzáadást

                                if (beallitasok.termekvisszatiltas == 1) {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                    builder.setMessage("A termék elfogyott!").setPositiveButton("Ok", null);

                                    AlertDialog alert = builder.create();
                                    alert.show();
                                    return;
                                }
                            }
                        }
                    }


                    // Every other countdown member of the menu is checked too, so the whole menu
                    // is refused when any member has run out.
                    if (aktitem.menu_id != null) {

                        if (beallitasok.termekvissza == 1) {

                            for (int i = 0; i < felutlist.size(); i++) {

                                felutestype aktmenuitem = felutlist.get(i);

                                if (aktmenuitem.visszaszamlalos == 1 && aktmenuitem.menu_id != null && aktmenuitem.menu_id.equals(aktitem.menu_id) && aktmenuitem != aktitem) {


                                    int maxtermek = felutescheck(aktmenuitem.termekid);
                                    int aktdarab = 1;
                                    if (maxtermek - aktdarab < 0) {// ha tiljtja a hozzáadást

                                        if (beallitasok.termekvisszatiltas == 1) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                            builder.setMessage("A termék elfogyott!").setPositiveButton("Ok", null);

                                            AlertDialog alert = builder.create();
                                            alert.show();
                                            return;
                                        }
                                    }
                                }
                            }

                        }
                    }


                    felutlist.add(ujitem);

                    // The copies carry the new aktmenuid, so they no longer match aktitem.menu_id.
                    // The loop, whose bound grows as it appends, does not copy them again.
                    if (aktitem.menu_id != null) {
                        for (int i = 0; i < felutlist.size(); i++) {

                            felutestype aktmenuitem = felutlist.get(i);
                            if (aktmenuitem.menu_id != null && aktmenuitem.menu_id.equals(aktitem.menu_id) && aktmenuitem != aktitem) {
                                felutestype ujmenuitem = (felutestype) aktmenuitem.clone();
                                ujmenuitem.menu_id = aktmenuid;
                                ujmenuitem.elozorendeles = 0;

                                ujmenuitem.darab = 1;

                                ujmenuitem.visszaszamlalos = aktmenuitem.visszaszamlalos;

                                ujmenuitem.vendeg = aktvendeg;
                                ujmenuitem.kor = aktaktkore;
                                ujmenuitem.ido = System.currentTimeMillis();

                                felutlist.add(ujmenuitem);
                            }
                        }

                    }


                    // Linked lines of the repeated line are copied as well, and each copy points
                    // at the new line's egyediazonosito.
                    for (int i = 0; i < felutlist.size(); i++) {


                        felutestype aktmenuitem = felutlist.get(i);
                        if (!aktmenuitem.termekkapcssorszam.equals("") && aktmenuitem.termekkapcssorszam.equals(aktitem.egyediazonosito) && aktmenuitem != aktitem) {
                            felutestype ujmenuitem = (felutestype) aktmenuitem.clone();
                            ujmenuitem.elozorendeles = 0;
                            ujmenuitem.darab = ujitem.darab;
                            ujmenuitem.vendeg = aktvendeg;
                            ujmenuitem.visszaszamlalos = aktmenuitem.visszaszamlalos;
                            ujmenuitem.kor = aktaktkore;
                            ujmenuitem.termekkapcssorszam = ujitem.egyediazonosito;
                            ujmenuitem.ido = System.currentTimeMillis();
                            felutlist.add(ujmenuitem);

                        }
                    }

                    if (adapter2 != null)
                        adapter2.notifyDataSetChanged();

                    if (adapter3 != null)
                        adapter3.notifyDataSetChanged();
                    if (adapter4 != null)
                        adapter4.notifyDataSetChanged();

                    if (beallitasok.termekvissza == 1)
                        adapter.notifyDataSetChanged();
                    korgombcheck();

                    // Selection goes to the last new line that can be selected: a plain or menu
                    // main line that is not a linked child. That is normally the line just added.
                    if (pwa != null) {
                        int megvan = 0;
                        for (int i = felutlist.size() - 1; i >= 0 && megvan == 0; i--) {
                            if ((felutlist.get(i).menu_id == null || felutlist.get(i).fomenu == 1) && felutlist.get(i).elozorendeles == 0 && felutlist.get(i).termekkapcssorszam.equals("")) {

                                setselected(i);
                                megvan = 1;
                            }
                        }

                    }

                    // A new line now exists, so the button switches back to save mode until the
                    // list is saved.
                    tmentes.setFizetes(false);


                } else {
                    if (beallitasok.termekvissza == 1) {

                        if (aktitem.visszaszamlalos == 1) {// csak a visszaszámolós esetén van korlátozás

                            int maxtermek = felutescheck(aktitem.termekid);
                            int aktdarab = 1;
                            if (maxtermek - aktdarab < 0) {// ha tiljtja a hozzáadást

                                if (beallitasok.termekvisszatiltas == 1) {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                    builder.setMessage("A termék elfogyott!").setPositiveButton("Ok", null);

                                    AlertDialog alert = builder.create();
                                    alert.show();
                                    return;
                                }
                            }
                        }
                    }


                    // Linked children follow the parent's count. For example, a parent at 2 with a
                    // linked side line goes to 3 and the side line to 3.
                    aktitem.darab = aktitem.darab + 1;

                    for (int i = 0; i < felutlist.size(); i++) {

                        if (felutlist.get(i).termekkapcssorszam.equals(aktitem.egyediazonosito))
                            felutlist.get(i).darab = aktitem.darab;
                    }
                    adapter2.notifyDataSetChanged();
                    adapter3.notifyDataSetChanged();
                    adapter4.notifyDataSetChanged();

                    if (beallitasok.termekvissza == 1)
                        adapter.notifyDataSetChanged();
                }

            }
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    public void stornovalasz(String valasz) {
        // megmentve turns 1 when kitchen printing starts. The finally block then leaves the
        // spinner up so the printing side decides what happens next.
        int megmentve = 0;

        try {

            if (valasz != null && !valasz.equals("")) {

                JSONObject jsonObjfull = new JSONObject(valasz);
                JSONArray hibalista = jsonObjfull.getJSONArray("hibalista");

                // mindenok 1 means the void succeeded. Any entries in hibalista are still shown as
                // warnings before the local list is updated.
                double mindenok = jsonObjfull.getDouble("mindenok");

                if (mindenok == 1) {

                    if (hibalista.length() > 0) {
                        String hibaalista = "";
                        for (int i = 0; i < hibalista.length(); i++)
                            if (!hibalista.get(i).toString().equals("")) {
                                if (i > 0)
                                    hibaalista += "\r\n";
                                hibaalista += hibalista.get(i).toString();
                            }
                        if (!hibaalista.equals("")) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(hibaalista).setTitle("Figyelem!").setPositiveButton("Ok", dialogClickListener2);

                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }

                    // The voided line is removed together with its linked children and its whole
                    // menu group. The backwards loop keeps removals from shifting indexes still to
                    // be visited.
                    felutestype aktsor = felutlist.get(selectedindex);
                    felutlist.remove(selectedindex);

                    for (int i = felutlist.size() - 1; i >= 0; i--) {
                        if (felutlist.get(i).termekkapcssorszam.equals(aktsor.egyediazonosito))
                            felutlist.remove(i);
                        else {
                            if (aktsor.menu_id != null && felutlist.get(i).menu_id != null && aktsor.menu_id.equals(felutlist.get(i).menu_id))
                                felutlist.remove(i);
                        }
                    }



                    // The new selection is the last unsent, non-linked line, or -1 when only
                    // earlier orders remain.
                    if(felutlist.size() > 0){
                        int megvan = -1;
                        for (int i = felutlist.size() - 1; i >= 0 && megvan == -1; i--) {
                            if(felutlist.get(i).termekkapcssorszam.equals("") && felutlist.get(i).elozorendeles == 0){
                                megvan = i;
                            }
                        }
                        setselected(megvan);
                    }
                    else
                        setselected(-1);
                    adapter2.notifyDataSetChanged();
                    adapter3.notifyDataSetChanged();
                    adapter4.notifyDataSetChanged();

                    try {

                        if (jsonObjfull.has("blokknyom") && !jsonObjfull.isNull("blokknyom")) {
                            JSONArray blokknyom = jsonObjfull.getJSONArray("blokknyom");
                            ArrayList<konyhanyomparams> nyomtatas = new ArrayList<>();
                            for (int i = 0; i < blokknyom.length(); i++) {


                                JSONObject c = blokknyom.getJSONObject(i);

                                if (c.has("parama") && !c.isNull("parama")) {
                                    if (c.has("printer") && !c.isNull("printer")) {
                                        JSONObject printer = c.getJSONObject("printer");


                                        konyhanyomparams ujnyom = new konyhanyomparams();
                                        ujnyom.tipus = printer.getInt("tipus");
                                        ujnyom.parama = c.getString("parama");
                                        ujnyom.printernev = printer.getString("printernev");
                                        ujnyom.ip = printer.getString("ip");
                                        ujnyom.port = printer.getString("port");

                                        nyomtatas.add(ujnyom);
                                    }
                                }
                            }

                            if (nyomtatas.size() > 0) {
                                konyhanyomparams[] konyarr = new konyhanyomparams[nyomtatas.size()];
                                for (int i = 0; i < nyomtatas.size(); i++)
                                    konyarr[i] = nyomtatas.get(i);


                                // asztzar is passed into the print task, presumably so that
                                // closing the table can follow printing. Without print jobs, the
                                // check below handles it.
                                int asztzar = 0;

                                if (jsonObjfull.has("asztzar") && !jsonObjfull.isNull("asztzar"))
                                    asztzar = jsonObjfull.getInt("asztzar");

                                konyhanyomtatas konyhanyom = new konyhanyomtatas(this, asztzar);
                                konyhanyom.execute(konyarr);
                                megmentve = 1;
                            }
                        }


                    } catch (Exception ex) {

                        hiba(ex);
                    }

                    // Without printing, a table marked closed (asztzar 1) on a normal terminal
                    // makes the screen leave at once through tavisszaclick.
                    if (megmentve == 0 && jsonObjfull.has("asztzar") && !jsonObjfull.isNull("asztzar") && jsonObjfull.getInt("asztzar") == 1 && beallitasok.gyorsterminal == 0) {
                        tavisszaclick(null);
                    }
                } else {

                    // On failure every hibalista entry is appended on its own line after the main
                    // message, and the list stays unchanged.
                    String hibaalista = "";
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    for (int i = 0; i < hibalista.length(); i++)
                        hibaalista += "\r\n" + hibalista.get(i).toString();

                    builder.setMessage("Stornózás sikertelen!" + hibaalista).setTitle("Figyelem!").setPositiveButton("Ok", dialogClickListener2);

                    AlertDialog alert = builder.create();
                    alert.show();


                    View view = this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }


                }


            } else {
                // An empty or null reply is treated as a lost server connection.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Hiba történt stornózás közben, nincs szerver kapcsolat!").setTitle("Figyelem!").setPositiveButton("Ok", dialogClickListener2);

                AlertDialog alert = builder.create();
                alert.show();

                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Exception ex) {

            hiba(ex);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Stornozás sikertelen!").setTitle("Figyelem!").setPositiveButton("Ok", dialogClickListener2);

            AlertDialog alert = builder.create();
            alert.show();

            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

        } finally {
            // The spinner is hidden on every path except when printing was started.
            if (megmentve == 0)
                progress.hide();
        }

    }

    public void deleteclick(View v) {
        try {

            // Earlier orders cannot simply be removed. They need right 3 in jogok, then a
            // confirmed void request through stornodialoglistener.
            if (selectedindex != -1) {
                felutestype aktitem = felutlist.get(selectedindex);

                if (aktitem.elozorendeles == 1) {
                    if (beallitasok.jogok.equals(""))
                        return;
                    if (beallitasok.jogok.charAt(3) == '0')
                        return;

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Biztosan stornozni szeretné a tételt?").setTitle("Figyelem!").setPositiveButton("Igen", stornodialoglistener)
                            .setNegativeButton("Nem", stornodialoglistener);

                    AlertDialog alert = builder.create();
                    alert.show();


                } else {


                    // The identifier is read before removal, because the selected line is gone
                    // before its linked children are searched.
                    String egyediazonosito = felutlist.get(selectedindex).egyediazonosito;

                    // A menu line removes its whole group: every line with the same menu_id,
                    // walked backwards so indexes stay valid.
                    if (felutlist.get(selectedindex).menu_id != null) {
                        long aktmenuid = felutlist.get(selectedindex).menu_id;
                        for (int i = felutlist.size() - 1; i >= 0; i--) {
                            if (felutlist.get(i).menu_id != null && felutlist.get(i).menu_id == aktmenuid)
                                felutlist.remove(i);
                        }
                    } else {
                        felutlist.remove(selectedindex);
                    }

                    for (int i = felutlist.size() - 1; i >= 0; i--) {
                        if (felutlist.get(i).termekkapcssorszam.equals(egyediazonosito))
                            felutlist.remove(i);
                    }

                    // Selection moves to the last unsent, non-linked line, or to -1 when none is
                    // left.
                    if(felutlist.size() > 0){
                        int megvan = -1;
                        for (int i = felutlist.size() - 1; i >= 0 && megvan == -1; i--) {
                            if(felutlist.get(i).termekkapcssorszam.equals("") && felutlist.get(i).elozorendeles == 0){
                                megvan = i;
                            }
                        }
                        setselected(megvan);
                    }
                    else
                    setselected(-1);


                    adapter2.notifyDataSetChanged();
                    adapter3.notifyDataSetChanged();
                    adapter4.notifyDataSetChanged();

                    if (beallitasok.termekvissza == 1)
                        adapter.notifyDataSetChanged();

                }


            }
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    public void keresesclick(View v) {

        try {
            // A null view, as from code rather than a tap, keeps the current search text.
            if (v != null) {
                keresesmezo.setText("");
            }

            keresesaktiv = 1;

            // Collapses the pager, menu row and left pane to zero size and shows a 60 dp search
            // bar with a 1 dp bottom margin. tvisszaclick later reverses this from the saved
            // params.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0);
            pview.setLayoutParams(param);
            LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0);
            menusor.setLayoutParams(param2);

            if (baloldallandscape != null) {
                LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0);
                baloldallandscape.setLayoutParams(param3);
            }

            LinearLayout.LayoutParams param4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0);
            balmenu.setLayoutParams(param4);
            balmenu.setVisibility(View.INVISIBLE);

            menusor.setVisibility(View.INVISIBLE);




            LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(60));
            param3.bottomMargin = dpToPx(1);
            kereses.setLayoutParams(param3);
            kereses.setVisibility(View.VISIBLE);


            keresesmezo.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(keresesmezo, InputMethodManager.SHOW_IMPLICIT);

            // Clearing the category selection keeps termekekfeltolt from mixing a category filter
            // with the text search.
            if (katadapter.selectedindex != -1)
                katadapter.clearselection();

        } catch (Exception ex) {
            hiba(ex);
        }
    }

    // DP értéket pixelre vált
    public static int dpToPx(int dp) {
        // Multiplies by the screen density and truncates. For example, 60 dp at density 2.0 gives
        // 120 px and 1 dp at 1.5 gives 1 px. The system Resources are used, so no activity is
        // needed.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    // Feltölti a adatokat, lista beállításokat
    public void adatokfeltolt() {
        // The first termekekfeltolt runs while katView is still null and the search bar hidden, so
        // it lists every product. kategoriafeltolt must run before balmenu's params are read,
        // because it is where balmenu is found.
        try {

            termekekfeltolt();
            kategoriafeltolt();

            termekView = (ListView) findViewById(R.id.listview);
            adapter = new termeklist(this, productList);
            termekView.setAdapter(adapter);

            // The three order adapters share felutlist itself, so changes to the list show in
            // every view after a notify.
            adapter2 = new rendeleslist(this, felutlist);
            adapter3 = new rendeleslist2(this, felutlist);
            adapter4 = new rendeleslist3(this, felutlist);


            // Params are captured here, in the unsearched state, as the layout tvisszaclick
            // restores.
            menusorparams = (LinearLayout.LayoutParams) menusor.getLayoutParams();
            balmenuparams = (LinearLayout.LayoutParams) balmenu.getLayoutParams();


            pwa = new PageViewerAdapter(this);
            pview.setAdapter(pwa);


            // Opens the pager on the view the user last chose, kept in beallitasok.aktnezet.
            pview.setCurrentItem(beallitasok.aktnezet);

            pview.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Switching pages scrolls the new page's list to the selected line. The choice
                    // is stored in the settings table, so the next screen opens on the same page.
                    if (position == 0)
                        pwa.LW2.setSelection(selectedindex);
                    if (position == 1)
                        pwa.LW3.setSelection(selectedindex);
                    if (position == 2)
                        pwa.LW4.setSelection(selectedindex);

                    beallitasok.aktnezet = position;

                    SQLiteDatabase db = FullscreenActivity.this.db.getWritableDatabase();
                    String sqll = "UPDATE settings SET value = '" + beallitasok.aktnezet + "' WHERE var = 'aktnezet'";
                    db.execSQL(sqll);

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });


        } catch (Exception ex) {
            hiba(ex);
        }

    }

    // Feltöltöli a kategoria listát
    public void kategoriafeltolt() {

        // Loads the top-level categories (kategoriaszulo 0). Rows without kat_sorrend sort after
        // ordered ones via 9999, then by name. Each gets a background colour from its "r,g,b" text
        // and a readable text colour.
        try {

            SQLiteDatabase db = this.db.getWritableDatabase();

            String sqll = "SELECT kategorianev, IFNULL(szin, '255,255,255') as szin, kategoriaid  FROM kategoria WHERE kategoriaszulo = 0 ORDER BY IFNULL(kat_sorrend, 9999), kategorianev";

            Cursor cur = db.rawQuery(sqll, null);
            cur.moveToFirst();
            for (int x = 0; x < cur.getCount(); x++) {
                String aktszinn = cur.getString(cur.getColumnIndex("szin"));
                // Missing or malformed colours stay white, since szin defaults to "255,255,255"
                // and a value that does not have three parts keeps aktszin at 0xffffffff.
                int aktszin = 0xffffffff;
                int aktbetuszin;
                int r = 255, g = 255, b = 255;
                try {
                    String[] separated = aktszinn.split(",");
                    if (separated.length == 3) {
                        r = Integer.parseInt(separated[0]);
                        g = Integer.parseInt(separated[1]);
                        b = Integer.parseInt(separated[2]);
                        // Each channel becomes two upper-case hex digits through duplanull. For
                        // example, 255,128,0 gives "FF", "80" and "0", which pads to "00", forming
                        // "#FF8000".
                        aktszin = Color.parseColor("#" + duplanull(Integer.toString(r, 16).toUpperCase()) + duplanull(Integer.toString(g, 16).toUpperCase()) + duplanull(Integer.toString(b, 16).toUpperCase()));
                    }

                } catch (Exception ex) {
                    hiba(ex);
                }
                // Weighted luminance with the standard Rec. 709 coefficients. White 255,255,255
                // gives 255, above 150, so black text; 200,50,50 gives about 81.9, so white text.
                double Y = (0.2126 * r + 0.7152 * g + 0.0722 * b);
                if (Y > 150) aktbetuszin = Color.BLACK;
                else
                    aktbetuszin = Color.WHITE;


                kategoriatype ujkategoria = new kategoriatype();


                ujkategoria.kategorianev = cur.getString(cur.getColumnIndex("kategorianev"));
                ujkategoria.szin = aktszin;
                ujkategoria.bszin = aktbetuszin;
                ujkategoria.kategoriaid = cur.getLong(cur.getColumnIndex("kategoriaid"));
                katlist.add(ujkategoria);
                cur.moveToNext();
            }
            cur.close();

            // katView, balmenu and menukatView are found only here, so both category adapters and
            // the search layout code depend on this method having run.
            katView = (ListView) findViewById(R.id.katview);
            balmenu = (RelativeLayout) findViewById(R.id.balmenu);
            menukatView = (ListView) findViewById(R.id.menukatview);
            katadapter = new kategorialist(this, katlist);
            katView.setAdapter(katadapter);
            menu_katadapter = new menu_kategorialist(this, menu_katlist);
            menukatView.setAdapter(menu_katadapter);
        } catch (Exception ex) {

            hiba(ex);
        }


    }

    // feltöli a menühoz kategoria listát
    public void menufeltolt(Long menu_id, long termekkiszerelesid) {

        // Builds the slot list for menu menu_id. It pre-fills slots that name exactly one product,
        // then either confirms the menu at once when every slot is filled or switches the screen
        // into menu-choice mode.
        try {
            menu_katlist.clear();

            SQLiteDatabase db = this.db.getWritableDatabase();
            String sqll = "SELECT * FROM menu WHERE menuid = '" + menu_id + "' ORDER BY almenuid";

            Cursor cur = db.rawQuery(sqll, null);
            cur.moveToFirst();
            for (int x = 0; x < cur.getCount(); x++) {

                menu_kategoriatype ujmenu = new menu_kategoriatype();

                ujmenu.almenu_nev = cur.getString(cur.getColumnIndex("almenu_nev"));
                ujmenu.menu_id = cur.getLong(cur.getColumnIndex("menu_id"));
                ujmenu.almenu_termek = cur.getString(cur.getColumnIndex("almenu_termek"));


                menu_katlist.add(ujmenu);
                cur.moveToNext();
            }

            cur.close();
            int kijeloles = -1;

            for (int i = 0; i < menu_katlist.size(); i++) {

                // A slot whose almenu_termek has no comma names a single product id and is filled
                // directly, if exactly one non-menu product matches. Any other slot needs a
                // choice, and the first such slot becomes the one selected.
                if (menu_katlist.get(i).almenu_termek.indexOf(',') == -1) {
                    try {

                        sqll = "SELECT nev, vankore, IFNULL(termek.szin, '255,255,255') as szin, ar, termekkiszerelesid, termekid, termek_mod, termek_mod_kot, menu_id  FROM termek LEFT JOIN kategoria ON kategoriaid = szulo WHERE termekid = " + menu_katlist.get(i).almenu_termek + " AND menu_id is null ORDER BY nev";

                        cur = db.rawQuery(sqll, null);


                        if (cur.getCount() == 1) {
                            cur.moveToFirst();
                            for (int x = 0; x < cur.getCount(); x++) {

                                menu_katlist.get(i).termeknev = cur.getString(cur.getColumnIndex("nev"));
                                menu_katlist.get(i).termekkiszerelesid = cur.getLong(cur.getColumnIndex("termekkiszerelesid"));
                                menu_katlist.get(i).termekid = cur.getLong(cur.getColumnIndex("termekid"));

                                cur.moveToNext();
                            }
                        } else if (kijeloles == -1)
                            kijeloles = i;

                        cur.close();
                    } catch (Exception ex) {

                    }
                } else if (kijeloles == -1)
                    kijeloles = i;
            }


            // With every slot filled, kijeloles falls back to the first slot.
            if (kijeloles == -1)
                kijeloles = 0;


            menu_katadapter.notifyDataSetChanged();


            // Stored for menuokclick, which builds the main line from
            // aktualismenu_termekkiszerelesid.
            aktualismenu_id = menu_id;
            aktualismenu_termekkiszerelesid = termekkiszerelesid;

            // menucheck returns 0 when every slot already has a product. The menu is then added
            // without showing the choice screen.
            int nemjo = menucheck();

            if(nemjo == 0)
                menuokclick(null);
                else {
            if (menu_katlist.size() > 0) {


                // An open search is closed first, so the grid can show the selected slot's
                // products.
                if (kereses.getVisibility() != View.INVISIBLE) {
                    tvisszaclick(null);
                }

                katView.setVisibility(View.INVISIBLE);
                menukatView.setVisibility(View.VISIBLE);
                menuok.setVisibility(View.VISIBLE);
                menumegsem.setVisibility(View.VISIBLE);

                // Hides the order action buttons while choosing menu items. Only menu OK and
                // cancel stay usable, and OK starts disabled until menucheck enables it.
                nextround.setVisibility(View.GONE);
                tmentesrl.setVisibility(View.GONE);
                tmodosrl.setVisibility(View.GONE);
                tminuszrl.setVisibility(View.GONE);
                tpluszrl.setVisibility(View.INVISIBLE);
                tdeleterl.setVisibility(View.INVISIBLE);
                tsearchrl.setVisibility(View.INVISIBLE);
                menuoktv.setEnabled(false);

                menu_katadapter.setselectedindex(kijeloles);

            }
                }
        } catch (Exception ex) {

            hiba(ex);
        }

    }

    /**
     * Leaves menu-choice mode. It shows the category list and action buttons again and rebuilds
     * the grid, which no longer uses the menu filter once menukatView is invisible.
     */
    public void menumegsemclick(View v) {
        try {
            katView.setVisibility(View.VISIBLE);
            menukatView.setVisibility(View.INVISIBLE);
            menuok.setVisibility(View.GONE);
            menumegsem.setVisibility(View.GONE);

            nextround.setVisibility(View.VISIBLE);
            tmentesrl.setVisibility(View.VISIBLE);
            tmodosrl.setVisibility(View.VISIBLE);
            tminuszrl.setVisibility(View.VISIBLE);
            tpluszrl.setVisibility(View.VISIBLE);
            tdeleterl.setVisibility(View.VISIBLE);
            tsearchrl.setVisibility(View.VISIBLE);
            termekekfeltolt();
        } catch (Exception ex) {

            hiba(ex);
        }

    }

    public void menuokclick(View v) {
        try {
            String egyediazonosito = "";
           // Does nothing while any slot still lacks a product.
           if( menucheck() == 1)
               return;
            SQLiteDatabase db = this.db.getWritableDatabase();
            String sqll="";
            Cursor cur;
            int x=0;
            int visszaszamlalos=0;
            long termekid=0;
            int maxtermek=0;
            int aktdarab=0;
            AlertDialog.Builder builder;
            AlertDialog alert;
            // With product return on, the main product and each chosen slot product are checked
            // first. One exhausted countdown product blocks the whole menu when termekvisszatiltas
            // is 1.
            if(beallitasok.termekvissza == 1) {

                sqll = "SELECT nev, IFNULL(visszaszamlalos, 0) as visszaszamlalos,  IFNULL(termekkiszkapcs, 0 ) as termekkiszkapcs,  vankore, IFNULL(termek.szin, '255,255,255') as szin, ar, termekkiszerelesid, termekid, termek_mod, termek_mod_kot, menu_id  FROM termek LEFT JOIN kategoria ON kategoriaid = szulo WHERE termekkiszerelesid = " + aktualismenu_termekkiszerelesid + " ORDER BY nev";
                cur = db.rawQuery(sqll, null);
                cur.moveToFirst();
                for ( x = 0; x < cur.getCount(); x++) {

                    visszaszamlalos = cur.getInt(cur.getColumnIndex("visszaszamlalos"));
                    termekid = cur.getLong(cur.getColumnIndex("termekid"));

                    if (visszaszamlalos == 1) {// csak a visszaszámolós esetén van korlátozás

                        maxtermek = felutescheck(termekid);
                        aktdarab = 1;
                        if (maxtermek - aktdarab < 0) {// ha tiljtja a hozzáadást

                            if (beallitasok.termekvisszatiltas == 1) {

                                builder = new AlertDialog.Builder(this);
                                builder.setMessage("A termék elfogyott!").setPositiveButton("Ok", null);

                                alert = builder.create();
                                alert.show();
                                cur.close();
                                return;
                            }
                        }
                    }
                }
                cur.close();


                for (int i = 0; i < menu_katlist.size(); i++) {

                    sqll = "SELECT nev, IFNULL(visszaszamlalos, 0) as visszaszamlalos, IFNULL(termekkiszkapcs, 0 ) as termekkiszkapcs,  vankore, IFNULL(termek.szin, '255,255,255') as szin, ar, termekkiszerelesid, termekid, termek_mod, termek_mod_kot, menu_id  FROM termek LEFT JOIN kategoria ON kategoriaid = szulo WHERE termekkiszerelesid = " + menu_katlist.get(i).termekkiszerelesid + " ORDER BY nev";
                    cur = db.rawQuery(sqll, null);
                    cur.moveToFirst();
                    for (x = 0; x < cur.getCount(); x++) {

                        visszaszamlalos = cur.getInt(cur.getColumnIndex("visszaszamlalos"));
                        termekid = cur.getLong(cur.getColumnIndex("termekid"));

                        if (visszaszamlalos == 1) {// csak a visszaszámolós esetén van korlátozás

                            maxtermek = felutescheck(termekid);
                            aktdarab = 1;
                            if (maxtermek - aktdarab < 0) {// ha tiljtja a hozzáadást

                                if (beallitasok.termekvisszatiltas == 1) {

                                    builder = new AlertDialog.Builder(this);
                                    builder.setMessage("A termék elfogyott!").setPositiveButton("Ok", null);

                                    alert = builder.create();
                                    alert.show();
                                    cur.close();
                                    return;
                                }
                            }
                        }
                    }
                    cur.close();
                }
            }

            int kijelolessor = -1;
            // A value of -1 means no main product was set, and nothing is added.
            if(aktualismenu_termekkiszerelesid != -1){
                ArrayList<felutestype> drslist = new ArrayList<>();

                 // The menu gets the next group number, shared by its main line and every
                 // sub-line.
                 aktmenuid++;



                    sqll = "SELECT nev, IFNULL(visszaszamlalos, 0) as visszaszamlalos,  IFNULL(termekkiszkapcs, 0 ) as termekkiszkapcs,  vankore, IFNULL(termek.szin, '255,255,255') as szin, ar, termekkiszerelesid, termekid, termek_mod, termek_mod_kot, menu_id  FROM termek LEFT JOIN kategoria ON kategoriaid = szulo WHERE termekkiszerelesid = " + aktualismenu_termekkiszerelesid + " ORDER BY nev";
                    cur = db.rawQuery(sqll, null);
                    cur.moveToFirst();
                    for (x = 0; x < cur.getCount(); x++) {
                        felutestype ujfelutes = new felutestype();
                        ujfelutes.darab = 1;

                        // A fixed product round (vankore >= 0) overrides aktkor for the main line
                        // and its linked products.
                        int aktaktkore = aktkor;
                        int vankore = cur.getInt(cur.getColumnIndex("vankore"));

                        if (vankore >= 0)
                            aktaktkore = vankore;


                        ujfelutes.kor = aktaktkore;
                        ujfelutes.vendeg = aktvendeg;
                        ujfelutes.visszaszamlalos = cur.getInt(cur.getColumnIndex("visszaszamlalos"));
                        ujfelutes.ido = System.currentTimeMillis();
                        ujfelutes.termekid = cur.getLong(cur.getColumnIndex("termekid"));
                        ujfelutes.termekkiszerelesid = cur.getLong(cur.getColumnIndex("termekkiszerelesid"));
                        ujfelutes.ar = Double.parseDouble(cur.getString(cur.getColumnIndex("ar")));
                        ujfelutes.nev = cur.getString(cur.getColumnIndex("nev"));
                        ujfelutes.menu_id = aktmenuid;
                        ujfelutes.fomenu = 1;
                        // Captures the new main line's egyediazonosito, so the linked products
                        // collected below, including those of sub-lines, point at the main line.
                        egyediazonosito = ujfelutes.egyediazonosito;

                        felutlist.add(ujfelutes);

                        // SQLite SUBSTR is 1-based, so hour h selects character h+1 of termekora.
                        // At 14:xx that is character 15; the linked product is added only if that
                        // character is '1'.
                        Calendar calendar = Calendar.getInstance();
                        int hour24hrs = calendar.get(Calendar.HOUR_OF_DAY);
                        String aktora = String.valueOf(hour24hrs + 1);

                        if (!cur.getString(cur.getColumnIndex("termekkiszkapcs")).equals("0")) {

                            String sqll1 = "SELECT nev, ar, termekkiszerelesid, termekid FROM termek WHERE  SUBSTR(termekora, " + aktora + ", 1) = '1' AND termekkiszerelesid = " + cur.getString(cur.getColumnIndex("termekkiszkapcs"));

                            Cursor cur2 = db.rawQuery(sqll1, null);
                            cur2.moveToFirst();
                            for (int x2 = 0; x2 < cur2.getCount(); x2++) {

                                felutestype ujfelutes2 = new felutestype();
                                ujfelutes2.darab = ujfelutes.darab;
                                ujfelutes2.kor = aktaktkore;
                                ujfelutes2.vendeg = aktvendeg;
                                ujfelutes2.ido = ujfelutes.ido + 1000; // Mindig 1 másodperccel később szúrja be a kapcsolt termékeket
                                ujfelutes2.termekid = cur2.getLong(cur2.getColumnIndex("termekid"));
                                ujfelutes2.termekkiszerelesid = cur2.getLong(cur2.getColumnIndex("termekkiszerelesid"));
                                ujfelutes2.ar = cur2.getDouble(cur2.getColumnIndex("ar"));
                                ujfelutes2.termekkapcssorszam = egyediazonosito;
                                ujfelutes2.nev = cur2.getString(cur2.getColumnIndex("nev"));



                                // Linked products go to drslist and are appended only after all
                                // menu lines, so the main line and sub-lines stay together in
                                // felutlist.
                                drslist.add(ujfelutes2);
                                cur2.moveToNext();
                            }
                            cur2.close();
                        }



                        // Remembers the main line's index for selection. It cannot be a sub-line,
                        // which setselected would refuse.
                        kijelolessor = felutlist.size()-1;



                        cur.moveToNext();
                    }
                    cur.close();

                for (int i = 0; i < menu_katlist.size(); i++) {



                    sqll = "SELECT nev, IFNULL(visszaszamlalos, 0) as visszaszamlalos, IFNULL(termekkiszkapcs, 0 ) as termekkiszkapcs,  vankore, IFNULL(termek.szin, '255,255,255') as szin, ar, termekkiszerelesid, termekid, termek_mod, termek_mod_kot, menu_id  FROM termek LEFT JOIN kategoria ON kategoriaid = szulo WHERE termekkiszerelesid = " + menu_katlist.get(i).termekkiszerelesid + " ORDER BY nev";
                    cur = db.rawQuery(sqll, null);
                    cur.moveToFirst();
                    for (x = 0; x < cur.getCount(); x++) {
                        felutestype ujfelutes = new felutestype();
                        ujfelutes.darab = 1;

                        int aktaktkore = aktkor;
                        int vankore = cur.getInt(cur.getColumnIndex("vankore"));

                        if (vankore >= 0)
                            aktaktkore = vankore;


                        ujfelutes.kor = aktaktkore;
                        ujfelutes.vendeg = aktvendeg;
                        ujfelutes.ido = ujfelutes.ido;
                        ujfelutes.visszaszamlalos = cur.getInt(cur.getColumnIndex("visszaszamlalos"));
                        ujfelutes.termekid = cur.getLong(cur.getColumnIndex("termekid"));
                        ujfelutes.termekkiszerelesid = cur.getLong(cur.getColumnIndex("termekkiszerelesid"));
                        ujfelutes.ar = Double.parseDouble(cur.getString(cur.getColumnIndex("ar")));
                        ujfelutes.nev = cur.getString(cur.getColumnIndex("nev"));

                        ujfelutes.menu_id = aktmenuid;
                        // Sub-lines are marked almenu, so setselected ignores them and actions on
                        // a menu go through its main line.
                        ujfelutes.almenu = 1;


                        felutlist.add(ujfelutes);

                        if (!cur.getString(cur.getColumnIndex("termekkiszkapcs")).equals("0")){
                            Calendar calendar = Calendar.getInstance();
                            int hour24hrs = calendar.get(Calendar.HOUR_OF_DAY);
                            String aktora = String.valueOf(hour24hrs + 1);
                         String sqll2 = "SELECT nev, ar, termekkiszerelesid, termekid   FROM termek  WHERE SUBSTR(termekora, "+aktora+", 1) = '1' AND termekkiszerelesid = "+cur.getString(cur.getColumnIndex("termekkiszkapcs"));

                            Cursor cur2 = db.rawQuery(sqll2, null);
                            cur2.moveToFirst();
                            for (int x2 = 0; x2 < cur2.getCount(); x2++) {

                                felutestype ujfelutes2 = new felutestype();
                                ujfelutes2.darab = ujfelutes.darab;
                                ujfelutes2.kor = aktaktkore;
                                ujfelutes2.vendeg = aktvendeg;
                                ujfelutes2.ido = ujfelutes.ido+1000; // Mindig 1 másodperccel később szúrja be a kapcsolt termékeket
                                ujfelutes2.termekid = cur2.getLong(cur2.getColumnIndex("termekid"));
                                ujfelutes2.termekkiszerelesid = cur2.getLong(cur2.getColumnIndex("termekkiszerelesid"));
                                ujfelutes2.ar = cur2.getDouble(cur2.getColumnIndex("ar"));
                                ujfelutes2.termekkapcssorszam = egyediazonosito;
                                ujfelutes2.nev = cur2.getString(cur2.getColumnIndex("nev"));



                                drslist.add(ujfelutes2);
                                cur2.moveToNext();
                            }
                            cur2.close();
                        }




                        cur.moveToNext();
                    }
                    cur.close();
                }

                // Linked products are appended last, after the whole menu.
                if(drslist.size() >0) {
                    for (int i = 0; i < drslist.size(); i++) {
                        felutlist.add(drslist.get(i));
                    }

                }

                adapter2.notifyDataSetChanged();
                adapter3.notifyDataSetChanged();
                adapter4.notifyDataSetChanged();

                if (beallitasok.termekvissza == 1)
                    adapter.notifyDataSetChanged();
                korgombcheck();




                if(pwa!=null && kijelolessor != -1)
                    setselected(kijelolessor);




                // Leaves menu-choice mode and restores the normal buttons and grid.
                menumegsemclick(null);
            }
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Returns how many more of a product may be added. With product return off it returns 1, which
     * always passes. With it on, it returns the stored limit minus the unsent amount, floored at
     * 0. A product missing from the table, or any error, returns 0.
     */
    public int felutescheck(long termekid) {


        try {
            if (beallitasok.termekvissza == 0)
                return 1;

            if (termekvissza.termekvissza_termek.containsKey(termekid)) {
                int maxfelut = termekvissza.termekvissza_termek.get(termekid);

                if (maxfelut == 0)
                    return 0;


                // Only unsent lines count. For example, a limit of 5 with unsent lines of 2 and 1
                // gives 2, while unsent lines totalling 7 give -2, which is floored to 0.
                double eddigfelutve = 0.0;
                for (int i = 0; i < felutlist.size(); i++) {
                    if (felutlist.get(i).termekid == termekid && felutlist.get(i).elozorendeles != 1) {
                        eddigfelutve += felutlist.get(i).darab;
                    }
                }

                // Fractional counts are truncated, so 2.5 units already entered count as 2.
                int eddigfelutvei = (int) eddigfelutve;

                maxfelut = maxfelut - eddigfelutvei;

                if (maxfelut < 0)
                    maxfelut = 0;

                return maxfelut;
            } else
                return 0;


        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Returns 1 when any menu slot still has termekid null and 0 otherwise, enabling or disabling
     * the menu OK button to match. An empty slot list returns 0.
     */
    public int menucheck()
    {

        int nemjo=0;

        try {
            //ha van valami a menükártákon ami nincs kiválasztva akkor szürkítse ki az ok gombot, hogy csak kattintson ne tudjon rá
            for (int i = 0; i < menu_katlist.size(); i++) {
                if (menu_katlist.get(i).termekid == null) {
                    nemjo = 1;

                }
            }

            if (nemjo == 1)
                menuoktv.setEnabled(false);
            else
                menuoktv.setEnabled(true);

        }catch (Exception ex)
        {
            hiba(ex);
        }

        return nemjo;
    }

    // feltölti a terméklistát az adatbázisból
    public void termekekfeltolt() {
        // Rebuilds productList for the current mode. Menu-choice mode shows the selected slot's
        // product ids. Search mode filters by leiras, a chosen category shows its subcategory
        // tiles and products, and an open subcategory shows a back tile and its products;
        // otherwise every product is listed.
        try {


            SQLiteDatabase db = this.db.getWritableDatabase();
            String sqll = "";
            Cursor cur;

            // The menu grid lists the ids in the slot's comma-separated almenu_termek, skipping
            // products that are themselves menus. vankore is read as 0 there, so menu items take
            // round 0 on their tiles.
            if (menukatView != null && menukatView.getVisibility() != View.INVISIBLE) {

                String termekek= menu_katlist.get(menu_katadapter.selectedindex).almenu_termek;

                //Category type clear products list
                productList.clear();

                // The counter places each row into slot 1, 2 or 3 of the current termektype. Slot
                // 1 starts a new row; for example, 7 products make rows of 3, 3 and 1.
                Integer i = 1;

                sqll = "SELECT nev, IFNULL(visszaszamlalos, 0) as termekvissza, 0 as vankore, IFNULL(termek.szin, '255,255,255') as szin, ar, termekkiszerelesid,termekkiszkapcs, termekid, termek_mod, termek_mod_kot, menu_id  FROM termek LEFT JOIN kategoria ON kategoriaid = szulo WHERE termekid IN ("+termekek+") AND menu_id is null ORDER BY nev";
                cur = db.rawQuery(sqll, null);
                cur.moveToFirst();
                for (int x = 0; x < cur.getCount(); x++) {
                    String aktszinn = cur.getString(cur.getColumnIndex("szin"));
                    int aktszin = 0xffffffff;
                    int aktbetuszin;
                    int r = 255, g = 255, b = 255;
                    try {
                        String[] separated = aktszinn.split(",");
                        if (separated.length == 3) {
                            r = Integer.parseInt(separated[0]);
                            g = Integer.parseInt(separated[1]);
                            b = Integer.parseInt(separated[2]);
                            aktszin = Color.parseColor("#" + duplanull(Integer.toString(r, 16).toUpperCase()) + duplanull(Integer.toString(g, 16).toUpperCase()) + duplanull(Integer.toString(b, 16).toUpperCase()));
                        }

                    } catch (Exception ex) {
                        hiba(ex);
                    }
                    double Y = (0.2126 * r + 0.7152 * g + 0.0722 * b);
                    if (Y > 150) aktbetuszin = Color.BLACK;
                    else
                        aktbetuszin = Color.WHITE;


                    if(i == 1){

                        termektype ujtermek = new termektype();


                        ujtermek.nev1 = cur.getString(cur.getColumnIndex("nev"));
                        ujtermek.szin1 = aktszin;
                        ujtermek.menu_id1 = cur.getLong(cur.getColumnIndex("menu_id"));
                        // getLong returns 0 for a NULL column, so 0 is turned back into null.
                        // Tiles with a null menu_id are plain products.
                        if(ujtermek.menu_id1 == 0)
                            ujtermek.menu_id1 = null;

                        ujtermek.termekkiszkapcs1 = cur.getLong(cur.getColumnIndex("termekkiszkapcs"));
                        if(ujtermek.termekkiszkapcs1 == 0)
                            ujtermek.termekkiszkapcs1 = null;

                        ujtermek.bszin1 = aktbetuszin;
                        ujtermek.ar1 = Double.parseDouble(cur.getString(cur.getColumnIndex("ar")));
                        ujtermek.termekid1 = cur.getLong(cur.getColumnIndex("termekid"));
                        ujtermek.termekvissza1 = cur.getInt(cur.getColumnIndex("termekvissza"));
                        ujtermek.vankore1 = cur.getInt(cur.getColumnIndex("vankore"));
                        ujtermek.termekkiszerelesid1 = cur.getLong(cur.getColumnIndex("termekkiszerelesid"));
                        ujtermek.termek_mod1 = cur.getString(cur.getColumnIndex("termek_mod"));
                        ujtermek.termek_mod_kot1 = cur.getString(cur.getColumnIndex("termek_mod_kot"));
                        productList.add(ujtermek);
                    }
                    else if(i ==2){
                        termektype ujtermek = productList.get(productList.size()-1);
                        ujtermek.nev2 = cur.getString(cur.getColumnIndex("nev"));
                        ujtermek.szin2 = aktszin;
                        ujtermek.menu_id2 = cur.getLong(cur.getColumnIndex("menu_id"));
                        if(ujtermek.menu_id2 == 0)
                            ujtermek.menu_id2 = null;

                        ujtermek.termekkiszkapcs2 = cur.getLong(cur.getColumnIndex("termekkiszkapcs"));
                        if(ujtermek.termekkiszkapcs2 == 0)
                            ujtermek.termekkiszkapcs2 = null;

                        ujtermek.bszin2 = aktbetuszin;
                        ujtermek.ar2 = Double.parseDouble(cur.getString(cur.getColumnIndex("ar")));
                        ujtermek.termekid2 = cur.getLong(cur.getColumnIndex("termekid"));
                        ujtermek.termekvissza2 = cur.getInt(cur.getColumnIndex("termekvissza"));
                        ujtermek.vankore2 = cur.getInt(cur.getColumnIndex("vankore"));
                        ujtermek.termekkiszerelesid2 = cur.getLong(cur.getColumnIndex("termekkiszerelesid"));
                        ujtermek.termek_mod2 = cur.getString(cur.getColumnIndex("termek_mod"));
                        ujtermek.termek_mod_kot2 = cur.getString(cur.getColumnIndex("termek_mod_kot"));

                    }
                    else if(i == 3){
                        termektype ujtermek = productList.get(productList.size()-1);
                        ujtermek.nev3 = cur.getString(cur.getColumnIndex("nev"));
                        ujtermek.szin3 = aktszin;
                        ujtermek.menu_id3 = cur.getLong(cur.getColumnIndex("menu_id"));
                        if(ujtermek.menu_id3 == 0)
                            ujtermek.menu_id3 = null;

                        ujtermek.termekkiszkapcs3 = cur.getLong(cur.getColumnIndex("termekkiszkapcs"));
                        if(ujtermek.termekkiszkapcs3 == 0)
                            ujtermek.termekkiszkapcs3 = null;

                        ujtermek.bszin3 = aktbetuszin;
                        ujtermek.ar3 = Double.parseDouble(cur.getString(cur.getColumnIndex("ar")));
                        ujtermek.termekid3 = cur.getLong(cur.getColumnIndex("termekid"));
                        ujtermek.termekvissza3 = cur.getInt(cur.getColumnIndex("termekvissza"));
                        ujtermek.vankore3 = cur.getInt(cur.getColumnIndex("vankore"));
                        ujtermek.termekkiszerelesid3 = cur.getLong(cur.getColumnIndex("termekkiszerelesid"));
                        ujtermek.termek_mod3 = cur.getString(cur.getColumnIndex("termek_mod"));
                        ujtermek.termek_mod_kot3 = cur.getString(cur.getColumnIndex("termek_mod_kot"));
                    }
                    cur.moveToNext();


                    i++;
                    if(i == 4)
                        i = 1;
                }
                cur.close();
                if (adapter != null) {

                    adapter.notifyDataSetChanged();
                }

                return;
            }
            productList.clear();
            Integer i = 1;
            String katszur = "";
            String[] keresesargs = null;


            if (kereses.getVisibility() == View.VISIBLE) {
                if(!keresesmezo.getText().equals("")) {
                    // Search text loses its accents through ekezettorles and is lower-cased, then
                    // bound as a parameter inside %…%. "alma" therefore matches any leiras
                    // containing it.
                    String aktkereses = beallitasok.ekezettorles(keresesmezo.getText().toString()).toLowerCase();
                    katszur = " WHERE leiras like ? ";
                    keresesargs = new String[]{"%" + aktkereses + "%"};



                }

            } else {

                if (katView != null) {

                    if (katadapter.selectedindex != -1 && katlist.size() > katadapter.selectedindex) {


                        if(alkatszuro == -1) {


                            // Without a subcategory, products whose own category is the chosen one
                            // or is a child of it are listed. kategoriaszulo comes from the joined
                            // kategoria row of each product.
                            katszur = " WHERE szulo = " + katlist.get(katadapter.selectedindex).kategoriaid + " OR kategoriaszulo = " + katlist.get(katadapter.selectedindex).kategoriaid;

                                  sqll = "SELECT kategorianev, IFNULL(kategoria.szin, '255,255,255') as szin, kategoriaid FROM kategoria WHERE kategoriaszulo =  " + katlist.get(katadapter.selectedindex).kategoriaid;
                                  cur = db.rawQuery(sqll, null);
                                 cur.moveToFirst();
                                 for (int x = 0; x < cur.getCount(); x++) {
                                String aktszinn = cur.getString(cur.getColumnIndex("szin"));
                                int aktszin = 0xffffffff;
                                int aktbetuszin;
                                int r = 255, g = 255, b = 255;
                                try {
                                    String[] separated = aktszinn.split(",");
                                    if (separated.length == 3) {
                                        r = Integer.parseInt(separated[0]);
                                        g = Integer.parseInt(separated[1]);
                                        b = Integer.parseInt(separated[2]);
                                        aktszin = Color.parseColor("#" + duplanull(Integer.toString(r, 16).toUpperCase()) + duplanull(Integer.toString(g, 16).toUpperCase()) + duplanull(Integer.toString(b, 16).toUpperCase()));
                                    }

                                } catch (Exception ex) {
                                    hiba(ex);
                                }
                                double Y = (0.2126 * r + 0.7152 * g + 0.0722 * b);
                                if (Y > 150) aktbetuszin = Color.BLACK;
                                else
                                    aktbetuszin = Color.WHITE;

                                     // Subcategory tiles are marked tipus 1 and carry the category
                                     // id in both id fields, so the tile handler can tell them
                                     // from products. They fill the grid before the products, and
                                     // the slot counter carries on from them.
                                     if (i == 1) {
                                    termektype ujtermek = new termektype();
                                    ujtermek.nev1 = cur.getString(cur.getColumnIndex("kategorianev"));
                                    ujtermek.szin1 = aktszin;
                                    ujtermek.bszin1 = aktbetuszin;


                                    ujtermek.ar1 = 0.0;
                                    ujtermek.menu_id1 = null;
                                    ujtermek.tipus1 = 1; // 1 kategória

                                    ujtermek.termekid1 = cur.getLong(cur.getColumnIndex("kategoriaid"));
                                    ujtermek.termekvissza1 = 0;

                                    ujtermek.termekkiszerelesid1 = cur.getLong(cur.getColumnIndex("kategoriaid"));


                                    productList.add(ujtermek);
                                } else if (i == 2) {
                                    termektype ujtermek = productList.get(productList.size() - 1);
                                    ujtermek.nev2 = cur.getString(cur.getColumnIndex("kategorianev"));
                                       ujtermek.szin2 = aktszin;
                                    ujtermek.bszin2 = aktbetuszin;

                                    ujtermek.ar2 = 0.0;
                                    ujtermek.menu_id2 = null;
                                    ujtermek.tipus2 = 1; // 1 kategória

                                    ujtermek.termekvissza2 = 0;

                                    ujtermek.termekid2 = cur.getLong(cur.getColumnIndex("kategoriaid"));

                                    ujtermek.termekkiszerelesid2 = cur.getLong(cur.getColumnIndex("kategoriaid"));

                                } else if (i == 3) {


                                    termektype ujtermek = productList.get(productList.size() - 1);
                                    ujtermek.nev3 = cur.getString(cur.getColumnIndex("kategorianev"));

                                       ujtermek.szin3 = aktszin;
                                    ujtermek.bszin3 = aktbetuszin;

                                    ujtermek.ar3 = 0.0;
                                    ujtermek.menu_id3 = null;
                                    ujtermek.tipus3 = 1; // 1 kategória

                                    ujtermek.termekvissza3 = 0;

                                    ujtermek.termekid3 = cur.getLong(cur.getColumnIndex("kategoriaid"));
                                    ujtermek.termekkiszerelesid3 = cur.getLong(cur.getColumnIndex("kategoriaid"));
                                }
                                cur.moveToNext();

                                i++;
                                if(i == 4)
                                    i = 1;
                            }
                            cur.close();
                        }else {

                                  // Inside a subcategory, a blank white back tile (tipus 2) takes
                                  // slot 1 of the first row, so the first product starts in slot
                                  // 2.
                                  katszur = " WHERE szulo = " + alkatszuro;


                            termektype ujtermek = new termektype();
                            ujtermek.nev1 = "";
                            ujtermek.menu_id1 = null;
                            ujtermek.szin1 = 0xffffffff;
                            ujtermek.bszin1 = Color.BLACK;
                            ujtermek.ar1 = 0.0;
                            ujtermek.termekid1 = 0L;
                            ujtermek.termekkiszerelesid1 = 0L;
                            ujtermek.tipus1 = 2; // 2 vissza


                            productList.add(ujtermek);

                            i++;
                        }
                    }
                }
            }


        // The products query shares the slot counter with any category or back tiles already
        // placed. katszur is empty when no filter applies, which lists every product.
        sqll = "SELECT nev, IFNULL(visszaszamlalos, 0) as termekvissza,  vankore, IFNULL(termek.szin, '255,255,255') as szin, ar, termekkiszerelesid, termekkiszkapcs, termekid, termek_mod, termek_mod_kot, menu_id  FROM termek LEFT JOIN kategoria ON kategoriaid = szulo " + katszur + " ORDER BY nev";
            cur = db.rawQuery(sqll, keresesargs);
            cur.moveToFirst();
            for (int x = 0; x < cur.getCount(); x++) {
                String aktszinn = cur.getString(cur.getColumnIndex("szin"));
                int aktszin = 0xffffffff;
                int aktbetuszin;
                int r = 255, g = 255, b = 255;
                try {
                    String[] separated = aktszinn.split(",");
                    if (separated.length == 3) {
                        r = Integer.parseInt(separated[0]);
                        g = Integer.parseInt(separated[1]);
                        b = Integer.parseInt(separated[2]);
                        aktszin = Color.parseColor("#" + duplanull(Integer.toString(r, 16).toUpperCase()) + duplanull(Integer.toString(g, 16).toUpperCase()) + duplanull(Integer.toString(b, 16).toUpperCase()));
                    }

                } catch (Exception ex) {
                    hiba(ex);
                }
                double Y = (0.2126 * r + 0.7152 * g + 0.0722 * b);
                if (Y > 150) aktbetuszin = Color.BLACK;
                else
                    aktbetuszin = Color.WHITE;

                if(i == 1){

                    termektype ujtermek = new termektype();


                    ujtermek.nev1 = cur.getString(cur.getColumnIndex("nev"));
                    ujtermek.szin1 = aktszin;
                    ujtermek.menu_id1 = cur.getLong(cur.getColumnIndex("menu_id"));
                    if(ujtermek.menu_id1 == 0)
                        ujtermek.menu_id1 = null;

                    ujtermek.termekkiszkapcs1 = cur.getLong(cur.getColumnIndex("termekkiszkapcs"));
                    if(ujtermek.termekkiszkapcs1 == 0)
                        ujtermek.termekkiszkapcs1 = null;

                    ujtermek.bszin1 = aktbetuszin;
                    ujtermek.ar1 = Double.parseDouble(cur.getString(cur.getColumnIndex("ar")));
                    ujtermek.termekid1 = cur.getLong(cur.getColumnIndex("termekid"));
                    ujtermek.termekvissza1 = cur.getInt(cur.getColumnIndex("termekvissza"));
                    ujtermek.vankore1 = cur.getInt(cur.getColumnIndex("vankore"));
                    ujtermek.termekkiszerelesid1 = cur.getLong(cur.getColumnIndex("termekkiszerelesid"));
                    ujtermek.termek_mod1 = cur.getString(cur.getColumnIndex("termek_mod"));
                    ujtermek.termek_mod_kot1 = cur.getString(cur.getColumnIndex("termek_mod_kot"));
                    productList.add(ujtermek);
                }
                else if(i ==2){
                    termektype ujtermek = productList.get(productList.size()-1);
                    ujtermek.nev2 = cur.getString(cur.getColumnIndex("nev"));
                    ujtermek.szin2 = aktszin;
                    ujtermek.menu_id2 = cur.getLong(cur.getColumnIndex("menu_id"));
                    if(ujtermek.menu_id2 == 0)
                        ujtermek.menu_id2 = null;

                    ujtermek.termekkiszkapcs2 = cur.getLong(cur.getColumnIndex("termekkiszkapcs"));
                    if(ujtermek.termekkiszkapcs2 == 0)
                        ujtermek.termekkiszkapcs2 = null;

                    ujtermek.bszin2 = aktbetuszin;
                    ujtermek.ar2 = Double.parseDouble(cur.getString(cur.getColumnIndex("ar")));
                    ujtermek.termekid2 = cur.getLong(cur.getColumnIndex("termekid"));
                    ujtermek.termekvissza2 = cur.getInt(cur.getColumnIndex("termekvissza"));
                    ujtermek.vankore2 = cur.getInt(cur.getColumnIndex("vankore"));
                    ujtermek.termekkiszerelesid2 = cur.getLong(cur.getColumnIndex("termekkiszerelesid"));
                    ujtermek.termek_mod2 = cur.getString(cur.getColumnIndex("termek_mod"));
                    ujtermek.termek_mod_kot2 = cur.getString(cur.getColumnIndex("termek_mod_kot"));

                }
                else if(i == 3){
                    termektype ujtermek = productList.get(productList.size()-1);
                    ujtermek.nev3 = cur.getString(cur.getColumnIndex("nev"));
                    ujtermek.szin3 = aktszin;
                    ujtermek.menu_id3 = cur.getLong(cur.getColumnIndex("menu_id"));
                    if(ujtermek.menu_id3 == 0)
                        ujtermek.menu_id3 = null;

                    ujtermek.termekkiszkapcs3 = cur.getLong(cur.getColumnIndex("termekkiszkapcs"));
                    if(ujtermek.termekkiszkapcs3 == 0)
                        ujtermek.termekkiszkapcs3 = null;

                    ujtermek.bszin3 = aktbetuszin;
                    ujtermek.ar3 = Double.parseDouble(cur.getString(cur.getColumnIndex("ar")));
                    ujtermek.termekid3 = cur.getLong(cur.getColumnIndex("termekid"));
                    ujtermek.vankore3 = cur.getInt(cur.getColumnIndex("vankore"));
                    ujtermek.termekkiszerelesid3 = cur.getLong(cur.getColumnIndex("termekkiszerelesid"));
                    ujtermek.termekvissza3 = cur.getInt(cur.getColumnIndex("termekvissza"));
                    ujtermek.termek_mod3 = cur.getString(cur.getColumnIndex("termek_mod"));
                    ujtermek.termek_mod_kot3 = cur.getString(cur.getColumnIndex("termek_mod_kot"));
                }
                cur.moveToNext();


                i++;
                if(i == 4)
                    i = 1;
            }
            cur.close();
            if (adapter != null) {

                adapter.notifyDataSetChanged();
            }


        } catch (Exception ex) {
            hiba(ex);
        }


    }

    public void setselected(int idx) {
        try {


            // Menu sub-lines and linked children cannot be selected. Requests for them return at
            // once, leaving the selection and buttons untouched.
            if ((idx != -1 && felutlist.get(idx).almenu == 1)) {
                return;
            }


            if (idx != -1 && !felutlist.get(idx).termekkapcssorszam.equals("")) {
                return;
            }

            // Only a real change updates the adapters and the action buttons. mentesvisszatolt
            // resets to -1 first to force a refresh.
            if (selectedindex != idx) {
                selectedindex = idx;


                adapter2.setselected(idx);
                adapter3.setselected(idx);
                adapter4.setselected(idx);


                if (idx == -1) {
                    tminusz.setEnabled(false);
                    tplusz.setEnabled(false);
                    tdelete.setEnabled(false);
                    tmodos.setEnabled(false);
                } else if (felutlist.get(idx).elozorendeles == 1) {
                    tminusz.setEnabled(false);
                    tmodos.setEnabled(false);
                    tplusz.setEnabled(true);
                    if (!beallitasok.jogok.equals("")) {
                        if (beallitasok.jogok.charAt(3) == '0')

                            tdelete.setEnabled(false);
                        else
                            tdelete.setEnabled(true);
                    } else {

                        tdelete.setEnabled(false);
                    }
                } else {
                    tminusz.setEnabled(true);
                    tplusz.setEnabled(true);
                    tdelete.setEnabled(true);
                    tmodos.setEnabled(true);
                }

            }

            int vanelonyugtajog = 0;

            try {
                if (beallitasok.jogok.charAt(1) == '0')
                    vanelonyugtajog = 0;
                else
                    vanelonyugtajog = 1;

            } catch (Exception ex) {

            }
            // The save/pay button is recomputed on every call, even when the selection did not
            // change, so list edits that end with setselected also refresh it.
            if (felutlist.size() == 0) {
                tmentes.setFizetes(false);
                tmentes.setEnabled(false);
            }

            else if (felutlist.get(felutlist.size() - 1).elozorendeles == 1) {

                if ((beallitasok.vanfizetes == 1 && vanfizetesjog == 1)) {
                    tmentes.setEnabled(true);
                    tmentes.setFizetes(true);
                } else if ((beallitasok.vanfizetes == 1 && vanelonyugtajog == 1)) {
                    tmentes.setEnabled(true);
                    tmentes.setFizetes(true);
                } else if ((beallitasok.vanfizetes == 2 && vanelonyugtajog == 1)) {// ha a jogok nem engedélyezi az elõzõ nyugtát, akkor nincs gomb
                    tmentes.setEnabled(true);
                    tmentes.setFizetes(true);
                } else {
                    tmentes.setEnabled(false);
                    tmentes.setFizetes(false);
                }
            } else {

                if (beallitasok.gyorsterminal == 1) {
                    tmentes.setFizetes(true);
                    tmentes.setEnabled(true);
                } else {
                    tmentes.setFizetes(false);
                    tmentes.setEnabled(true);
                }

            }

        } catch (Exception ex) {
            hiba(ex);
        }
    }

    public TextView tmodos;

    /**
     * Confirms removing the table's QR code by sending an empty code to the server.
     */
    DialogInterface.OnClickListener qrkodtorles = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            okeokevonalkodcheck("");


        }
    };


    // Megerõsíti a kilépést a felhasználó felé
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Yes discards the unsent lines by closing the screen; No only closes the dialog.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:

                    dialog.dismiss();

                    View view = FullscreenActivity.this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    FullscreenActivity.this.finish();

                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Voids the selected earlier line on the server after Yes. The spinner appears before the
     * rights and line checks; those return early without a request when the right is missing or
     * the line is unsent or has no rendelesid.
     */
    DialogInterface.OnClickListener stornodialoglistener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:

                    dialog.dismiss();

                    try {
                        progress = new ProgressDialog(FullscreenActivity.this.context);
                        progress.setMessage("Kérem várjon!");
                        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progress.setIndeterminate(true);
                        progress.show();

                        if (beallitasok.jogok.equals(""))
                            return;
                        if (beallitasok.jogok.charAt(3) == '0')
                            return;

                        felutestype aktitem = felutlist.get(selectedindex);

                        if (aktitem.elozorendeles == 0)
                            return;

                        if (aktitem.rendelesid == null)
                            return;


                        JSONObject send = new JSONObject();
                        send.put("gepid", beallitasok.gepid);
                        send.put("helyszinid", beallitasok.helyszin);
                        send.put("userid", beallitasok.userid);
                        send.put("apikey", beallitasok.apikey);
                        send.put("rendelesid", aktitem.rendelesid);


                        web catletolt = new web(FullscreenActivity.this.context, 12);
                        if (beallitasok.serverip.toLowerCase().equals("orderserver.example")) {

                            String url = "https://api.orderserver.example/order/orderstorno.php";
                            catletolt.execute(url, send.toString());

                        } else {
                            String url = "http://" + beallitasok.serverip + ":4546/fruitorderstorno/";
                            catletolt.execute(url, send.toString());

                        }


                    } catch (Exception ex) {
                        hiba(ex);
                    }
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    dialog.dismiss();
                    break;
            }
        }
    };

    // Megerõsíti a szervernyomás sikertelenségét
    DialogInterface.OnClickListener dialogClickListener33 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // OK on a failed-print message continues with the same flow as a print with nothing to
            // report.
            nyomsikertelenok();
        }
    };

    /**
     * Shared spinner. It is created by mentesclick, nextkorclick and the void dialog, and hidden
     * by the reply handlers, so those handlers expect it to exist.
     */
    ProgressDialog progress;

    public long aktualismenu_id = -1;
    /**
     * Set by menufeltolt and read by menuokclick. -1 means no menu is in progress.
     */
    public double aktualismenu_termekkiszerelesid = -1;

    // Üzenetek a felhasználónak
    DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
        // Used where a dialog's OK should only close the dialog.
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    };

    // Megerõsíti a kilépést a felhasználó felé
    DialogInterface.OnClickListener dialogClickListener3 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Closes the screen after the "table in use" warning from the history reply.
            dialog.dismiss();
            FullscreenActivity.this.finish();
        }
    };



    /**
     * Index into felutlist of the selected line, or -1. Only setselected and restore code change
     * it, and many actions read it without a range check.
     */
    public int selectedindex = -1;

    public void hiba(Exception ex) {
        // Logs only the message. String.valueOf turns a null message into "null", so exceptions
        // without a message still produce a log line.
        Log.d("MainActivity", String.valueOf(ex.getMessage()));
    }

    public String duplanull(String str) {
        // Pads a single hex digit with a leading zero, so every colour channel has exactly two
        // digits: "a" becomes "0a", while "ff" is returned unchanged.
        if (str.length() == 1)
            return "0" + str;
        else
            return str;
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);


    }



}
