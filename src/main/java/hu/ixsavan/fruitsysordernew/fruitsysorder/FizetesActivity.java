/*
 * Runs the payment screen of a table order. It requests the order's lines and payment methods from
 * the server, lets the user type an amount for each payment method on a keypad, and keeps a live
 * balance of the amount due, the amount still remaining and any overpayment. termeklist and
 * penznemlist are the shared state: both are bound to list adapters and changed in place, and most
 * edits end in gettotal, which recalculates everything and calls kerekitescheck to add or drop the
 * rounding row. Paying runs as a chain: an overpayment check, an optional AFRActivity step, a
 * server ping, an optional external card charge, and then the payment request, whose reply may
 * start a network or Bluetooth receipt print before the screen closes. A separate
 * ping-then-request chain sends a pre-receipt for the selected payment method, and every server
 * call goes either to a hosted endpoint or to the configured server on port 4546, depending on the
 * serverip setting.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Nearly every handler catches all exceptions and passes them to hiba, so a failure shows a dialog
 * instead of ending the activity, and the screen stays open unless a handler calls finish.
 */
public class FizetesActivity extends AppCompatActivity {
    /**
     * Stays -1 when the starting intent carries no extras; it is sent with the data request, the
     * payment request and the pre-receipt request, and is also used as the transaction id of the
     * external charge.
     */
    public long asztalrendelesid = -1;
    /**
     * The same list object is handed to the fizeteslist adapter, so every change here must be
     * followed by notifyDataSetChanged. Rows with a positive rendelesid are order lines, and
     * negative ids mark generated rows: -1 for the service charge, -2 for the discount and -3 for
     * rounding.
     */
    public ArrayList<fizetestermektype> termeklist = new ArrayList<>();
    /**
     * The list is shared with the fizetoeszkozoklist adapter. For each payment method, aktosszeg
     * holds the amount typed in that method's own unit and arfolyam is its multiplier into the
     * amount that is due, so a method's contribution to the total is aktosszeg times arfolyam.
     */
    public ArrayList<fizetoeszkozoktype> penznemlist = new ArrayList<>();
    public TextView tora;
    public TextView fizetendof;
    public TextView fentmaradof;
    public TextView borravalof;
    public TextView aktpenznemosszeg;
    /**
     * Starts disabled; only gettotal enables it, once the entered amounts cover the amount due.
     */
    public pirosgomb fizetesgomb;
    public RelativeLayout fizetesgomblayout;
    public RelativeLayout elonyugtalay;
    public fizeteslist adapter;
    public fizetoeszkozoklist fadapter;
    public ListView termeklista;
    public ListView penznemlista;

    /**
     * Each flow that starts a server call or a print creates a new dialog and stores it here, and
     * the reply handlers hide whichever dialog was stored last.
     */
    ProgressDialog progress;
    /**
     * Holds the sum of the rounded line totals plus the service charge; gettotal overwrites it on
     * every recalculation, and adatok sets it first from the server's totals.
     */
    double fizetendoosszeg = 0;
    /**
     * Adjustment that brings the amount due to a multiple of 5. It is always the amount due plus
     * this value that gets compared against the entered payments.
     */
    double kerekitesosszeg = 0;
    /**
     * Service charge as a percentage of each active line total, read from the server by adatok;
     * when it is 0 or less, gettotal removes the service row.
     */
    double szervizdij = 0;
    private Context context = null;
    /**
     * The print sections below are filled by fizeteselkuld from the payment reply and written to
     * the Bluetooth printer by InitPrinter, in the order eleje, fejlec, fejlec2, nyomtatkep,
     * afabontas, vegosszeg, szamlainfo, lablec, paramaqr.
     */
    private String nyomtatkep = "";
    private String afabontas = "";
    private String fejlec = "";
    private String fejlec2 = "";
    private String lablec = "";
    private String szamlainfo = "";
    private String vegosszeg = "";
    private String paramaqr = "";
    /**
     * Width of a receipt line in characters. It sets the length of the dashed separator, and the
     * payment reply can override the default of 32.
     */
    private int karakterszam = 32;

    /**
     * Count of blank lines fed before the receipt (eleje) and after it (vege); both come from the
     * payment reply.
     */
    private int vege_sor_szam = 0;
    private int eleje_sor_szam = 0;
    /**
     * Created as a non-daemon timer, so its thread keeps running until onDestroy cancels it.
     */
    Timer timer = new Timer(false);

    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * When the server sets this to 1, fizetesclick3 sends payment method id 1 to an external
     * charge intent before it posts the payment.
     */
    public int softpos = 0;

    /**
     * Vertical gradient 50 dp tall: grey darkens from the top to the 0.49 stop, steps to the
     * darkest colour at 0.50, and stays flat for the lower half.
     */
    Shader piros1 = new LinearGradient(0, 0, 0, FullscreenActivity.dpToPx(50),
            new int[]{Color.parseColor("#7b7b7b"), Color.parseColor("#585858"), Color.parseColor("#323232"), Color.parseColor("#323232")}, new float[]{0, 0.49f, 0.50f, 1}, Shader.TileMode.CLAMP);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is locked only when exactly one of the portrait and landscape settings
        // is 1; any other combination leaves it free.
        try {
            if (beallitasok.portrait == 1 && beallitasok.landscape == 0)
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else if (beallitasok.portrait == 0 && beallitasok.landscape == 1)
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

            super.onCreate(savedInstanceState);

            // Resets the print sections so that a reused activity object never carries receipt
            // text from an earlier payment.
            nyomtatkep = "";
            afabontas = "";
            lablec = "";
            fejlec = "";
            fejlec2 = "";
            szamlainfo = "";
            context = this;
            // Window features must be requested before any content is set, so this call has to
            // come before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.activity_fizetes);

            tora = (TextView) findViewById(R.id.tora);
            // The Handler is created on the UI thread, so the timer thread can post the clock
            // update back onto the thread that owns the views.
            final Handler handler = new Handler();
            final TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            Calendar c = Calendar.getInstance();
                            tora.setText(df.format(c.getTime()) + "\n" + beallitasok.helyszinnev + " / T" + beallitasok.gepid.toString() + " / " + beallitasok.usernev);
                        }
                    });

                }
            };
            // Fires immediately and then every 1000 ms, refreshing the clock line with the site,
            // the terminal id and the user name.
            timer.schedule(timerTask, 0, 1000);

            fizetesgomblayout = (RelativeLayout) findViewById(R.id.fizetesgomblayout);
            elonyugtalay = (RelativeLayout) findViewById(R.id.elonyugta);
            fizetendof = (TextView) findViewById(R.id.fizetendo);
            fentmaradof = (TextView) findViewById(R.id.fenmarado);
            borravalof = (TextView) findViewById(R.id.borravalo);
            aktpenznemosszeg = (TextView) findViewById(R.id.aktpenznemosszeg);
            // The button is built in code, not in the layout; it fills fizetesgomblayout with a 5
            // dp margin and starts disabled until gettotal enables it.
            fizetesgomb = new pirosgomb(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(FullscreenActivity.dpToPx(5), FullscreenActivity.dpToPx(5), FullscreenActivity.dpToPx(5), FullscreenActivity.dpToPx(5));
            fizetesgomb.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            fizetesgomb.setLayoutParams(params);
            fizetesgomb.setTextSize(FullscreenActivity.dpToPx(14));
            fizetesgomb.setTypeface(Typeface.DEFAULT_BOLD);
            fizetesgomb.setMinHeight(FullscreenActivity.dpToPx(40));
            fizetesgomb.setEnabled(false);
            fizetesgomblayout.addView(fizetesgomb);

            // Without extras the activity calls finish, but onCreate still runs to the end with
            // asztalrendelesid at -1 and fizetesjog at 0.
            Bundle b = getIntent().getExtras();
            int fizetesjog = 0;
            if (b != null) {
                asztalrendelesid = b.getLong("asztalrendelesid");
                fizetesjog = b.getInt("fizetesjog");
            } else {
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
            }
            // The pay button is hidden, not removed, when the caller grants no payment right or
            // the vanfizetes setting is 2; gettotal still toggles its enabled state.
            if (fizetesjog == 0 || beallitasok.vanfizetes == 2)
                fizetesgomb.setVisibility(View.INVISIBLE);

            int vanelonyugtajog = 0;
            try {
                // The second character of the rights string decides whether the pre-receipt area
                // is shown. If the string is shorter than two characters, charAt throws, the
                // exception is swallowed and the area stays hidden.
                if (beallitasok.jogok.charAt(1) == '0') {
                    vanelonyugtajog = 0;
                } else {
                    vanelonyugtajog = 1;
                }
            } catch (Exception ex) {

            }
            if (vanelonyugtajog == 1)
                elonyugtalay.setVisibility(View.VISIBLE);
            else
                elonyugtalay.setVisibility(View.GONE);

            final View decorView = getWindow().getDecorView();
            // Whenever the system bars reappear, this listener sets the immersive sticky flags
            // again so the screen returns to full screen.
            decorView
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                            }
                        }
                    });



            termeklista = (ListView) findViewById(R.id.termeklista);
            penznemlista = (ListView) findViewById(R.id.penznemlista);
            // The adapters wrap the same list objects that the payment logic changes, so a list
            // has to be filled before or after this point and then notified.
            fadapter = new fizetoeszkozoklist(FizetesActivity.this, penznemlist);
            adapter = new fizeteslist(FizetesActivity.this, termeklist);
            termeklista.setAdapter(adapter);
            penznemlista.setAdapter(fadapter);


            JSONObject send = new JSONObject();

            send.put("asztalrendelesid", asztalrendelesid);
            // After a configuration change, the saved payment methods and their typed amounts are
            // rebuilt here before the data request starts. adatok then sees a non-empty
            // penznemlist, keeps it, and does not prefill an amount.
            if (savedInstanceState != null) {
                try {
                    if (savedInstanceState.containsKey("mentes")) {
                        String mentes = savedInstanceState.getString("mentes");

                        JSONObject felutmentes = new JSONObject(mentes);

                        if (felutmentes.has("penznemlist")) {
                            JSONArray jsonpenznemlist = felutmentes.getJSONArray("penznemlist");
                            for (int i = 0; i < jsonpenznemlist.length(); i++) {
                                JSONObject c = jsonpenznemlist.getJSONObject(i);
                                fizetoeszkozoktype ujpenznem = new fizetoeszkozoktype();
                                // The keys read here must match the ones
                                // fizetoeszkozoktype.getJSONObject writes in onSaveInstanceState.
                                ujpenznem.fizetoeszkozid = c.getLong("fizetoeszkozid");
                                ujpenznem.arfolyam = c.getDouble("arfolyam");
                                ujpenznem.rnev = c.getString("rnev");
                                ujpenznem.rovidnev = c.getString("rovidnev");
                                ujpenznem.hosszunev = c.getString("hosszunev");
                                ujpenznem.aktosszeg = c.getDouble("aktosszeg");
                                penznemlist.add(ujpenznem);
                            }
                        }
                        if (felutmentes.has("selectedpenznem")) {
                            int selectedpenznem = felutmentes.getInt("selectedpenznem");
                            // If the restored index is already the adapter's selected one,
                            // setselectedp takes its fill-remaining branch instead of just
                            // selecting the row.
                            setselectedp(selectedpenznem);
                        }
                    }
                } catch (Exception ex) {
                    hiba(ex);
                }
            }
            web catletolt = new web(FizetesActivity.this, 10);
            // The hosted endpoint also receives the API key, site id and user id, while the
            // on-site server gets only the order id. In both cases the same JSON body and the task
            // code 10 are used.
            if (beallitasok.serverip.toLowerCase().equals("cloud.example")) {
                send.put("apikey", beallitasok.apikey);
                send.put("helyszinid", beallitasok.helyszin);
                send.put("userid", beallitasok.userid);
                String url = "https://api.cloud.example/fruitorder/fruithistorytotal.php";
                catletolt.execute(url, send.toString());
            } else {
                String url = "http://" + beallitasok.serverip + ":4546/fruithistorytotal/";
                catletolt.execute(url, send.toString());
            }
        } catch (Exception ex) {
            hiba(ex);
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        try {
            // Only the payment methods and the selected method are saved. Order lines and totals
            // are not saved, because onCreate requests them from the server again.
            super.onSaveInstanceState(savedInstanceState);
            JSONObject send = new JSONObject();
            JSONArray jsonfizeteslist = new JSONArray();
            for (int i = 0; i < penznemlist.size(); i++) {
                jsonfizeteslist.put(penznemlist.get(i).getJSONObject());
            }
            // fadapter.selectedindex is read back by onCreate under the same key name.
            send.put("selectedpenznem", fadapter.selectedindex);
            send.put("penznemlist", jsonfizeteslist);
            savedInstanceState.putString("mentes", send.toString());
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        FullScreencall();
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        FullScreencall();
    }

    /**
     * Wraps text on spaces into lines of at most karakterszam characters, and splits a word longer
     * than a line across lines. Example with width 10 and "ab cdefghijklmno": "ab" fits, the
     * 13-character word does not, so the line is filled to "ab cdefghi" and the rest, "jklmno",
     * starts the next line, giving ["ab cdefghi", "jklmno"].
     */
    public String[] darabolas(String szoveg, int karakterszam) {
        String[] szavak = szoveg.split(" ");
        String aktsor = "";
        String vissza = "";
        for (int i = 0; i < szavak.length; i++) {
            // The +1 reserves room for the separating space, even while aktsor is still empty.
            if (aktsor.length() + 1 + szavak[i].length() <= karakterszam) {
                aktsor = aktsor + (aktsor.length() != 0 ? " " : "") + szavak[i];
            } else {
                // A word wider than a whole line has to be split whatever happens, so first as
                // much of it as fits is appended to the current line.
                if (szavak[i].length() > karakterszam)
                {
                    // The head of the long word is added only when at least two columns remain,
                    // one for the space and one for a character; otherwise the current line is
                    // closed unchanged.
                    if (aktsor.length() + 1 < karakterszam) {
                        if (aktsor.length() > 0)
                            aktsor = aktsor + " ";
                        int aktle = aktsor.length();
                        aktsor = aktsor + szavak[i].substring(0, karakterszam - aktle);
                        if (vissza != "")
                            vissza = vissza + "\n";
                        vissza = vissza + aktsor;
                        StringBuilder szavaki = new StringBuilder(szavak[i]);
                        // Removes the part already printed, so szodarabolas only cuts the rest of
                        // the word.
                        szavaki.replace(0, karakterszam - aktle, "");
                        szavak[i] = szavaki.toString();
                    } else {
                        if (vissza != "")
                            vissza = vissza + "\n";
                        vissza = vissza + aktsor;
                    }
                    // Every piece but the last becomes a finished line; the last piece stays open
                    // in aktsor so that the following words can join it.
                    String[] darabolt = szodarabolas(szavak[i], karakterszam);
                    for (int k = 0; k < darabolt.length - 1; k++) {
                        if (vissza != "")
                            vissza = vissza + "\n";
                        vissza = vissza + darabolt[k];
                    }
                    aktsor = darabolt[darabolt.length - 1];
                } else {
                    // The word fits on a line of its own, so the current line is closed and the
                    // word starts the next one.
                    if (vissza != "")
                        vissza = vissza + "\n";
                    vissza = vissza + aktsor;
                    if (szavak[i].length() > karakterszam) {
                        String[] darabolt = szodarabolas(szavak[i], karakterszam);
                        for (int k = 0; k < darabolt.length - 1; k++) {
                            if (vissza != "")
                                vissza = vissza + "\n";
                            vissza = vissza + darabolt[k];
                        }
                        aktsor = darabolt[darabolt.length - 1];
                    } else {
                        aktsor = szavak[i];
                    }
                }
            }
        }
        // Adds the unfinished last line; lines are joined with "\n" so the final split can return
        // them as an array.
        if (aktsor.length() > 0) {
            if (vissza != "")
                vissza = vissza + "\n";
            vissza = vissza + aktsor;
        }
        // String.split drops trailing empty strings, and an empty input still yields a single
        // element, [""].
        return vissza.split("\\n");
    }

    /**
     * Cuts a word into chunks of karakterszam characters by inserting "\n" after every full chunk.
     * Example with width 4 and "abcdefghijk": "abcd\nefgh\nijk" splits into three pieces, the last
     * one 3 characters long.
     */
    public String[] szodarabolas(String szo, int karakterszam) {
        String vissza = "";
        int x = 0;
        for (int i = 0; i < szo.length(); i++) {
            vissza = vissza + szo.substring(i, i + 1);
            x++;
            if (x == karakterszam) {
                vissza = vissza + "\n";
                x = 0;
            }
        }
        // When the length is an exact multiple of the width, the trailing "\n" produces an empty
        // last element that split discards, so the final chunk is a full one.
        return vissza.split("\\n");
    }

    public void InitPrinter() {
        try {
            // The Bluetooth connection and the writes block, so they run on their own thread; the
            // progress dialog and the dialog that reports the result are handled on the UI thread.
            final Thread t = new Thread() {
                public void run() {
                    boolean kinyomtatva = false;
                    Exception nyomtatasihiba = null;
                    BluetoothSocket mmSocket = null;
                    try {

                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        // Only asks the system to turn Bluetooth on and does not wait for it; the
                        // code goes on to read the bonded devices right away.
                        if (!bluetoothAdapter.isEnabled()) {
                            Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableBluetooth, 0);
                        }
                        BluetoothDevice mmDevice = null;
                        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                        // With no bonded devices the method returns early; the finally block still
                        // runs with no success and no exception, which leads to
                        // sikertelenszamlanyomtatas.
                        if (pairedDevices.size() > 0) {
                            for (BluetoothDevice device : pairedDevices) {
                                // The printer is picked by the exact device name among the bonded
                                // devices, and the first match is used.
                                if (device.getName().equals("IposPrinter")) {
                                    mmDevice = device;
                                    break;
                                }
                            }
                        } else return;

                        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                        mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);



                        // Stops any device discovery still running before the RFCOMM connect,
                        // because discovery slows the connection.
                        bluetoothAdapter.cancelDiscovery();
                        String printerName = mmDevice.getName();
                        // If the device is no longer bonded, nothing is written and kinyomtatva
                        // stays false, so the UI reports a failed print.
                        if (mmDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                            mmSocket.connect();

                            OutputStream mmOutputStream = mmSocket.getOutputStream();

                            int szel1 = (int) (karakterszam * 0.22);
                            int szel2 = (int) (karakterszam * 0.453);
                            int szel3 = (int) (karakterszam * 0.58);
                            int szel4 = (int) (karakterszam * 0.31);

                            // Each entry of eleje is a space followed by a newline, so every
                            // counted line is actually fed instead of being collapsed.
                            String eleje = "";
                            for (int idx=0;idx<eleje_sor_szam;idx++){
                                eleje += " \n";
                            }

                            // A separator made of karakterszam dashes plus a newline; it is
                            // printed after the headers and around the afabontas block when that
                            // block is present.
                            String vonal = "";
                            for (int idx = 0; idx < karakterszam; idx++) {
                                vonal = vonal + "-";
                            }
                            vonal = vonal + "\n";

                            // ESC a n: text alignment (0 = left, 1 = center)
                            mmOutputStream.write(intToByteArray(0x1B));
                            mmOutputStream.write(intToByteArray(0x61));
                            mmOutputStream.write(intToByteArray(0));
                            mmOutputStream.write(eleje.getBytes());

                            // The alignment command is sent again before each section, so every
                            // section starts left aligned whatever the text before it contained.
                            mmOutputStream.write(fejlec.getBytes());

                            mmOutputStream.write(intToByteArray(0x1B));
                            mmOutputStream.write(intToByteArray(0x61));
                            mmOutputStream.write(intToByteArray(0));
                            mmOutputStream.write(fejlec2.getBytes());

                            mmOutputStream.write(intToByteArray(0x1B));
                            mmOutputStream.write(intToByteArray(0x61));
                            mmOutputStream.write(intToByteArray(0));
                            mmOutputStream.write(vonal.getBytes());


                            // The line items are written right after the first separator, with no
                            // alignment command of their own.
                            mmOutputStream.write(nyomtatkep.getBytes());

                            // The afabontas block, framed by separator lines above and below, is
                            // printed only when afabontas is not empty.
                            if (afabontas != "") {
                                mmOutputStream.write(intToByteArray(0x1B));
                                mmOutputStream.write(intToByteArray(0x61));
                                mmOutputStream.write(intToByteArray(0));
                                mmOutputStream.write(vonal.getBytes());

                                mmOutputStream.write(afabontas.getBytes());
                                mmOutputStream.write(vonal.getBytes());

                            }


                            mmOutputStream.write(intToByteArray(0x1B));
                            mmOutputStream.write(intToByteArray(0x61));
                            mmOutputStream.write(intToByteArray(0));
                            // Printed in this fixed order: the total, the receipt info and then
                            // the footer, each block starting left aligned.
                            mmOutputStream.write(vegosszeg.getBytes());

                            mmOutputStream.write(intToByteArray(0x1B));
                            mmOutputStream.write(intToByteArray(0x61));
                            mmOutputStream.write(intToByteArray(0));
                            mmOutputStream.write(szamlainfo.getBytes());

                            mmOutputStream.write(intToByteArray(0x1B));
                            mmOutputStream.write(intToByteArray(0x61));
                            mmOutputStream.write(intToByteArray(0));
                            mmOutputStream.write(lablec.getBytes());

                            // The QR payload is printed centred after a blank line, and then the
                            // alignment is set back to left for the trailing feed.
                            if(!paramaqr.equals("")) {
                                mmOutputStream.write(intToByteArray(0x1B));
                                mmOutputStream.write(intToByteArray(0x61));
                                mmOutputStream.write(intToByteArray(0));
                                mmOutputStream.write("\n".getBytes());
                                mmOutputStream.write(intToByteArray(0x1B));
                                mmOutputStream.write(intToByteArray(0x61));
                                mmOutputStream.write(intToByteArray(1));

                                mmOutputStream.write(paramaqr.getBytes());

                                // The stream is flushed after the payload so the printer has it
                                // before the alignment command that follows.
                                mmOutputStream.flush();
                                mmOutputStream.write(intToByteArray(0x1B));
                                mmOutputStream.write(intToByteArray(0x61));
                                mmOutputStream.write(intToByteArray(0));
                            }




                            // The newline comes before the space in each entry, the opposite of
                            // eleje, so the feed starts on a fresh line.
                            String vege = "";
                            for (int idx=0;idx<vege_sor_szam;idx++){
                                vege += "\n ";
                            }

                            // The character size is set back to normal only when trailing lines
                            // are actually fed.
                            if(vege_sor_szam>0){
                                // GS ! 0: normal character size
                                mmOutputStream.write(intToByteArray(0x1D));
                                mmOutputStream.write(intToByteArray(0x21));
                                mmOutputStream.write(intToByteArray(0));

                                mmOutputStream.write(vege.getBytes());
                            }




                            // After the stream and the socket are closed, kinyomtatva marks
                            // success; any exception thrown before this leaves it false.
                            mmOutputStream.close();

                            mmSocket.close();
                            kinyomtatva = true;
                        }
                    } catch (Exception ex) {
                        nyomtatasihiba = ex;
                        try {
                            if (mmSocket != null) mmSocket.close();
                        } catch (Exception exclose) {
                        }
                    } finally {
                        // The outcome goes to the UI thread: a printed receipt closes the screen, a
                        // failed one is shown first and closes it with Ok.
                        final boolean sikeres = kinyomtatva;
                        final Exception ex = nyomtatasihiba;
                        // Both final locals capture the outcome, because the Runnable can only use
                        // values that are effectively final.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Hides the dialog created just before the thread started; all
                                // three outcomes then lead to sikeresszamlanyomtatas, two of them
                                // only after a dialog's Ok.
                                progress.hide();
                                if (sikeres) {
                                    sikeresszamlanyomtatas("");
                                } else if (ex == null) {
                                    sikertelenszamlanyomtatas("");
                                } else {
                                    String value=ex.toString()+"\n InitPrinter \n";
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setMessage(value).setTitle("Figyelem!")
                                            .setPositiveButton("Ok", dialogClickListener5);
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                    hiba(ex);
                                }
                            }
                        });
                    }
                }
            };
            // The progress dialog is created and shown on the calling thread before the print
            // thread starts, so the thread's finally block always finds it set.
            progress = new ProgressDialog(this);
            progress.setMessage("Kérem várjon!");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.show();
            t.start();
        } catch (Exception ex) {


        }
    }

    /**
     * ByteBuffer writes big-endian, so b[3] is the lowest byte of the int; for example 0x1B gives
     * [0,0,0,0x1B] and returns 0x1B. Values above 255 lose their higher bytes, and every call also
     * prints the four bytes to standard output.
     */
    public static byte intToByteArray( final int i ) {
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.putInt(i);
        byte[] b = bb.array();
        for (int k = 0; k < b.length; k++) {
            System.out.println("Selva  [" + k + "] = " + "0x"
                    + UnicodeFormatter.byteToHex(b[k]));
        }
        return b[3];
    }




    /**
     * Starts the pre-receipt chain with a ping (task code 23); a PONG reply goes to elonyugtapong,
     * which then sends the actual request.
     */
    public void elonyugtaclick(View v) {
        try {

            web catletolt = new web(FizetesActivity.this, 23);
            if (beallitasok.serverip.toLowerCase().equals("cloud.example")) {
                String url = "https://api.cloud.example/fruitorder/ping.php";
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

    public void fizetesfruitclick(View v) {

    }

    /**
     * Payment method id 13 needs a separate step first: the sum of its amounts goes to AFRActivity
     * under request code 69, and the payment continues only when that activity returns RESULT_OK.
     */
    public void fizetesclick_alap() {
        double van_qvik = 0;
        try {
            for (int i = 0; i < penznemlist.size(); i++) {
                // Several entries with id 13 are added together, so the total amount is passed on
                // in a single call.
                if (penznemlist.get(i).fizetoeszkozid == 13) {
                    van_qvik += penznemlist.get(i).aktosszeg;
                }
            }
            if (van_qvik > 0) {
                Intent intent = new Intent(FizetesActivity.this, AFRActivity.class);
                Bundle b = new Bundle();
                b.putLong("asztalrendelesid", asztalrendelesid);
                b.putDouble("osszeg", van_qvik);

                intent.putExtras(b);
                startActivityForResult(intent, 69);
            } else {
                fizetesclick2();
            }
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Entry point of the payment, run after the overpayment check. Tips are checked only when the
     * amount due is above 100: more than 5 times the amount due is blocked, and more than 1.2
     * times needs a confirmation.
     */
    public void fizetesclick() {
        try {
            double totalosszeg = 0;
            for (int i = 0; i < penznemlist.size(); i++) {
                // Each method's amount is converted with its arfolyam and rounded to two decimals
                // before it is added, the same way gettotal adds them.
                if (penznemlist.get(i).aktosszeg != 0)
                    totalosszeg += roundTwoDecimals(penznemlist.get(i).aktosszeg * penznemlist.get(i).arfolyam);
            }

            if ((fizetendoosszeg + kerekitesosszeg) > 100) {
                // Example with 1000 due: a paid total of 5001 is refused, with a dialog whose Ok
                // does nothing; a paid total of 1201 asks for confirmation, and its Ok continues
                // through dialogClickListener3.
                if (totalosszeg > ((fizetendoosszeg + kerekitesosszeg) * 5)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FizetesActivity.this);
                    builder.setMessage("A borravaló több mint 400%!").setTitle("Figyelem!")
                            .setPositiveButton("Ok", dialogClickListener2);
                    AlertDialog alert = builder.create();
                    alert.show();
                    return;
                } else if (totalosszeg > ((fizetendoosszeg + kerekitesosszeg) * 1.2)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FizetesActivity.this);
                    builder.setMessage("A borravaló több mint 20%!").setTitle("Figyelem!")
                            .setNegativeButton("Mégsem", null)
                            .setPositiveButton("Ok", dialogClickListener3);
                    AlertDialog alert = builder.create();
                    alert.show();
                    return;
                }
            }
            // Reached only when the paid total is at most 1.2 times the amount due, or when the
            // amount due is 100 or less.
            fizetesclick_alap();

        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Before posting the payment, the server is checked with a ping (task code 13); pong continues
     * to fizetesclick3 only on an exact "PONG" reply.
     */
    public void fizetesclick2() {
        try {

            web catletolt = new web(this, 13);
            if (beallitasok.serverip.toLowerCase().equals("cloud.example")) {
                String url = "https://api.cloud.example/fruitorder/ping.php";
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

    /**
     * Builds and sends the payment request with all lines, all payment methods, the terminal,
     * site, user and API key, and the rounding amount. The same method is entered again after a
     * successful external charge.
     */
    public void fizetesclick3() {
        try {
            JSONArray termekarray = new JSONArray();
            for (int i = 0; i < termeklist.size(); i++) {
                termekarray.put(termeklist.get(i).getJSONObject());
            }
            JSONArray penznemarray = new JSONArray();
            for (int i = 0; i < penznemlist.size(); i++) {
                // With softpos on, the first unpaid method with id 1 and a positive amount is
                // handed to the external charge intent and the method returns at once; nothing is
                // sent until onActivityResult marks that method paid and calls this method again.
                if(softpos == 1 && penznemlist.get(i).fizetoeszkozid == 1 && penznemlist.get(i).fizetve==0 && penznemlist.get(i).aktosszeg > 0){
                    Intent intent = new Intent();
                    intent.setAction("com.tapp.charge.money");

                    Bundle bundle = new Bundle();
                    // The amount goes through its String form into a float, so very large or very
                    // precise amounts lose precision.
                    bundle.putFloat("amount", Float.parseFloat(String.valueOf(penznemlist.get(i).aktosszeg)));
                    bundle.putString("currency", "HUF");
                    bundle.putString("trxId", String.valueOf(asztalrendelesid));
                    intent.putExtras(bundle);

                    startActivityForResult(intent, 1);
                    return;
                }
                // Only methods that do not trigger the charge reach this point, so the array is
                // always complete when the request is sent.
                penznemarray.put(penznemlist.get(i).getJSONObject());
            }
            JSONObject send = new JSONObject();
            send.put("rendelesek", termekarray);
            send.put("penznemek", penznemarray);

            send.put("gepid", beallitasok.gepid);
            send.put("helyszinid", beallitasok.helyszin);
            send.put("userid", beallitasok.userid);
            send.put("apikey", beallitasok.apikey);

            send.put("asztalrendelesid", asztalrendelesid);
            // The rounding amount is sent as it stood after the last gettotal, so the server
            // receives the same amount due that the screen shows.
            send.put("kerekitesosszeg", kerekitesosszeg);

            web catletolt = new web(FizetesActivity.this, 11);
            if (beallitasok.serverip.toLowerCase().equals("cloud.example")) {

                String url = "https://api.cloud.example/fruitorder/fruitorderfizetes.php";
                catletolt.execute(url, send.toString());
            } else {
                String url = "http://" + beallitasok.serverip + ":4546/fruitorderfizetes/";
                catletolt.execute(url, send.toString());
            }
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A confirmed AFRActivity result resumes the chain at the ping; any other result
            // leaves the screen as it was, with no message.
            if (requestCode == 69 && resultCode == RESULT_OK) {
                fizetesclick2();
            }
            // Request code 1 is the external card charge started by fizetesclick3.
            if (requestCode == 1) {
                String message = data.getStringExtra("status");
                String errorMessage = data.getStringExtra("errorMessage");
                String transactionId = data.getStringExtra("transactionId");

                // Only this exact pair of status and errorMessage counts as a successful charge;
                // any other reply, including missing extras, hides the progress dialog without
                // posting the payment.
                if (message != null && errorMessage != null && message.equals("ONLINE REQUEST") && errorMessage.equals("N/A")) {

                    for (int i = 0; i < penznemlist.size(); i++) {
                        // Every unpaid entry with id 1 is marked paid, not only the one that was
                        // charged, so the next fizetesclick3 run sends the payment instead of
                        // charging again.
                        if(penznemlist.get(i).fizetoeszkozid == 1 && penznemlist.get(i).fizetve==0 ) {
                            penznemlist.get(i).fizetve = 1;
                        }
                    }

                    fizetesclick3();

                } else {
                    progress.hide();
                }
            }

        } catch (Exception ex) {
            progress.hide();
            hiba(ex);
        }
    }

    /**
     * Recalculates the amount due from the active order lines and the service percentage,
     * refreshes the service and rounding rows, and then compares the entered payments with the
     * amount due to set the remaining label, the overpayment label and the pay button.
     */
    public void gettotal() {
        try {
            int osszesaktiv = 0;
            double szervizosszeg = 0;
            double termekosszeg = 0;
            for (int i = 0; i < termeklist.size(); i++) {
                fizetestermektype akttermek = termeklist.get(i);
                // Only active rows with a positive rendelesid count, so the generated service,
                // discount and rounding rows never add to the sum.
                if (akttermek.aktiv == 1 && akttermek.rendelesid >0 ) {
                    osszesaktiv++;
                    // Each line total is rounded half-up to a whole number before it is added; for
                    // example 3 × 333.3 = 999.9 adds 1000.
                    termekosszeg += kerekitesfel(akttermek.darab * akttermek.ar);
                    if (szervizdij > 0) {
                        // The service charge is taken from the rounded line total, added up
                        // unrounded and rounded once below; with a 12 percent charge, 1000 gives
                        // 120.
                        szervizosszeg += (kerekitesfel(akttermek.darab * akttermek.ar) * (szervizdij / 100));
                    }
                }
            }

            szervizosszeg = kerekitesfel(szervizosszeg);

            if (szervizosszeg > 0) {
                boolean megvan = false;
                // Only the last row with rendelesid -1 is updated, scanning from the end; if there
                // is none, a new service row is appended.
                for (int i = termeklist.size() - 1; i >= 0; i--) {
                    if (megvan == false) {
                        fizetestermektype akttermek = termeklist.get(i);
                        if (akttermek.rendelesid == -1) {
                            akttermek.ar = szervizosszeg;
                            megvan = true;
                        }
                    }
                }
                if (megvan == false) {
                    fizetestermektype ujrendeles = new fizetestermektype();
                    ujrendeles.rendelesid = -1;
                    ujrendeles.nev = "Szervizdíj";
                    ujrendeles.darab = 1;
                    ujrendeles.ar = szervizosszeg;
                    termeklist.add(ujrendeles);
                }
            } else {
                // When the service charge comes out as 0, the last row with rendelesid -1 is
                // removed, including a service row added by adatok.
                boolean megvan = false;
                for (int i = termeklist.size() - 1; i >= 0; i--) {
                    if (megvan == false) {
                        fizetestermektype akttermek = termeklist.get(i);
                        if (akttermek.rendelesid == -1) {
                            termeklist.remove(i);
                            megvan = true;
                        }
                    }
                }
            }

            // From here on, the amount due no longer comes from the server's total but from the
            // rows as they are now.
            fizetendoosszeg = termekosszeg + szervizosszeg;

            // Must run after the amount due is set, because the rounding is derived from
            // fizetendoosszeg.
            kerekitescheck();

            double totalosszeg = 0;
            for (int i = 0; i < penznemlist.size(); i++) {
                if (penznemlist.get(i).aktosszeg != 0)
                    totalosszeg += roundTwoDecimals(penznemlist.get(i).aktosszeg * penznemlist.get(i).arfolyam);
            }

            // Exact double comparison: both sides come from rounded values, so for whole amounts a
            // full payment compares as equal.
            if (totalosszeg == (fizetendoosszeg + kerekitesosszeg)) {
                borravalof.setText("0");
                fentmaradof.setText("0");
                // An empty order with nothing due keeps the button off even when the amounts
                // balance.
                if ((fizetendoosszeg + kerekitesosszeg) == 0 && osszesaktiv == 0)
                    fizetesgomb.setEnabled(false);
                else
                    fizetesgomb.setEnabled(true);
            } else if (totalosszeg > (fizetendoosszeg + kerekitesosszeg)) {
                double borravaloosszeg;
                // The first payment method decides the precision: "Ft" shows the overpayment as a
                // whole number, and any other method with two decimals.
                if (penznemlist.get(0).rovidnev.equals("Ft"))
                    borravaloosszeg = Math.round(totalosszeg - fizetendoosszeg - kerekitesosszeg);
                else
                    borravaloosszeg = roundTwoDecimals(totalosszeg - fizetendoosszeg - kerekitesosszeg);

                borravalof.setText(fmt(borravaloosszeg));
                fentmaradof.setText("0");
                if ((fizetendoosszeg + kerekitesosszeg) == 0 && osszesaktiv == 0)
                    fizetesgomb.setEnabled(false);
                else
                    fizetesgomb.setEnabled(true);
            } else {
                // Underpaid: the button is disabled and the shortfall shown, rounded the same way
                // as the overpayment.
                fizetesgomb.setEnabled(false);
                borravalof.setText("0");
                double fenmarado;
                if (penznemlist.get(0).rovidnev.equals("Ft"))
                    fenmarado = Math.round((fizetendoosszeg + kerekitesosszeg) - totalosszeg);
                else
                    fenmarado = roundTwoDecimals((fizetendoosszeg + kerekitesosszeg) - totalosszeg);

                fentmaradof.setText(fmt(fenmarado));
            }

            // The pattern "#" has no decimals, so the amount due is shown rounded to an integer.
            NumberFormat nf = new DecimalFormat("#");
            fizetendof.setText(nf.format(fizetendoosszeg + kerekitesosszeg));
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Keypad handler: the view tag is a digit, "," or "v". Each key edits the amount text of the
     * selected payment method, stores it into that method's aktosszeg and then recalculates.
     */
    public void fizetesszamclick(View v) {
        try {
            char separatorChar = DecimalFormatSymbols.getInstance().getDecimalSeparator();

            // The locale's decimal separator is appended only if the text has none yet, so an
            // amount can never contain two separators.
            if (v.getTag().toString().equals(",")) {
                if (aktpenznemosszeg.getText().toString().indexOf(separatorChar) == -1)
                    aktpenznemosszeg.setText(aktpenznemosszeg.getText().toString() + separatorChar);
            } else if (v.getTag().toString().equals("v")) {
                if (aktpenznemosszeg.getText().length() == 1) {
                    aktpenznemosszeg.setText("0");
                } else {
                    String aktpenznemosszegtext = aktpenznemosszeg.getText().toString();
                    aktpenznemosszeg.setText(aktpenznemosszegtext.substring(0, aktpenznemosszegtext.length() - 1));
                }
                // Commas are turned into dots so that Double.parseDouble accepts a text written
                // with a comma separator.
                Double aktosszeg = Double.parseDouble(aktpenznemosszeg.getText().toString().replace(",", "."));
                penznemlist.get(fadapter.selectedindex).aktosszeg = aktosszeg;
                fadapter.notifyDataSetChanged();
            } else {
                int aktnum = Integer.parseInt(v.getTag().toString());
                // After the separator, digits are appended as text, so typing 5 after "12," gives
                // "12,5", which is 12.5.
                if (aktpenznemosszeg.getText().toString().indexOf(separatorChar) != -1) {
                    aktpenznemosszeg.setText(aktpenznemosszeg.getText().toString() + (new Integer(aktnum).toString()));
                    Double aktosszeg = Double.parseDouble(aktpenznemosszeg.getText().toString().replace(",", "."));
                    penznemlist.get(fadapter.selectedindex).aktosszeg = aktosszeg;
                    fadapter.notifyDataSetChanged();
                } else {
                    // Without a separator the amount is treated as an integer and shifted: "12"
                    // followed by 3 becomes 12 × 10 + 3 = 123, and fmt then drops any ".0".
                    Double aktosszeg = Double.parseDouble(aktpenznemosszeg.getText().toString());
                    if (aktosszeg == null)
                        aktosszeg = 0.0;
                    aktosszeg = aktosszeg * 10 + aktnum;
                    aktpenznemosszeg.setText(fmt(aktosszeg));
                    penznemlist.get(fadapter.selectedindex).aktosszeg = aktosszeg;
                    fadapter.notifyDataSetChanged();
                }
            }
            // The balance and the pay button follow every keystroke.
            gettotal();
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Whole values are printed without a fraction, for example 12.0 as "12"; other values use
     * Double's own text form, for example "12.5", which always has a dot.
     */
    public String fmt(double d) {
        if (d == (long) d)
            return String.format("%d", (long) d);
        else
            return String.format("%s", d);
    }

    /**
     * Leaves the payment screen. With the gyorsterminal setting at 1 it first opens
     * FullscreenActivity again on the quick receipt table.
     */
    public void tavisszaclick(View v) {
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            if (beallitasok.gyorsterminal == 1) {

                Intent intent = new Intent(FizetesActivity.this, FullscreenActivity.class);
                Bundle b = new Bundle();
                // The quick receipt table id is the terminal id times -100, so terminal 3 opens
                // table -300.
                b.putLong("asztalid", beallitasok.gepid.intValue() * -100);
                b.putInt("vanfizettetesjog", 1);
                b.putString("asztalnev", "Gyorsnyugta");
                intent.putExtras(b);
                startActivity(intent);
            }
            finish();

        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Forwards a product row selection to the product adapter and recalculates, since selection
     * can change which rows count as active.
     */
    public void setselected(int idx) {
        try {
            adapter.setselected(idx);
            adapter.notifyDataSetChanged();
            gettotal();
        } catch (Exception ex) {

            hiba(ex);
        }
    }

    /**
     * Rounds to two decimals through Math.round, which rounds halves up; for example 2.456 → 245.6
     * → 246 → 2.46.
     */
    double roundTwoDecimals(double d) {
        return (Math.round(d * 100) / 100d);
    }

    /**
     * new BigDecimal(double) takes the exact binary value, and HALF_UP rounds halves away from
     * zero: 2.5 becomes 3 and -2.5 becomes -3.
     */
    double kerekitesfel(double d) {
        BigDecimal bd = new BigDecimal(d);
        bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Tapping a payment method that is not selected selects it and shows its amount. Tapping the
     * one already selected fills it with whatever is still missing, converted into that method's
     * unit.
     */
    public void setselectedp(int idx) {
        try {
            if (idx == fadapter.selectedindex) {
                // Checks whether method id 0 is the only one with an amount so far; with no
                // amounts entered at all, it counts as true.
                boolean csakforint = true;
                for (int j = 0; j < penznemlist.size(); j++) {
                    if (penznemlist.get(j).aktosszeg != 0 && penznemlist.get(j).fizetoeszkozid != 0)
                        csakforint = false;
                }
                // When the tap adds a first amount on a method other than id 0, the rounding is
                // dropped and its row removed first, so the remainder is figured without it.
                if (csakforint == true && penznemlist.get(idx).fizetoeszkozid != 0) {
                    kerekitesosszeg = 0;
                    for (int j = termeklist.size() - 1; j >= 0; j--) {
                        if (termeklist.get(j).rendelesid == -3) {
                            termeklist.remove(j);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }


                // Unlike gettotal, the amounts are not rounded per method here, so the remainder
                // is computed from the exact conversions.
                double totalosszeg = 0;
                for (int i = 0; i < penznemlist.size(); i++) {
                    if (penznemlist.get(i).aktosszeg != 0)
                        totalosszeg += (penznemlist.get(i).aktosszeg * penznemlist.get(i).arfolyam);
                }
                if (totalosszeg < (fizetendoosszeg + kerekitesosszeg)) {
                    double fenmarado = (fizetendoosszeg + kerekitesosszeg) - totalosszeg;

                    // Converted into the method's unit and rounded to two decimals; if the result
                    // then falls short, 0.01 is added. With 1000 remaining and arfolyam 300: 3.33
                    // × 300 = 999 < 1000, so 3.34 is used.
                    double fenmaradoo = roundTwoDecimals(fenmarado / penznemlist.get(idx).arfolyam);
                    if ((fenmaradoo * penznemlist.get(idx).arfolyam) < fenmarado)
                        fenmaradoo += 0.01;

                    // The remainder is added to what the method already holds, so an amount typed
                    // earlier is kept.
                    penznemlist.get(idx).aktosszeg += fenmaradoo;

                    char separatorChar = DecimalFormatSymbols.getInstance().getDecimalSeparator();
                    // Both '.' and ',' are replaced with the locale separator, so the displayed
                    // text matches what fizetesszamclick expects when typing continues.
                    aktpenznemosszeg.setText(fmt(penznemlist.get(idx).aktosszeg).replace(',', separatorChar).replace('.', separatorChar));
                    fadapter.notifyDataSetChanged();
                    gettotal();
                }
            } else {
                // Selecting only shows the stored amount; nothing is recalculated because no
                // amounts changed.
                fadapter.setselected(idx);
                fadapter.notifyDataSetChanged();
                char separatorChar = DecimalFormatSymbols.getInstance().getDecimalSeparator();
                aktpenznemosszeg.setText(fmt(penznemlist.get(idx).aktosszeg).replace(',', separatorChar).replace('.', separatorChar));
            }
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Ends the payment: a quick terminal goes back to its quick receipt table, and any other
     * terminal simply closes this screen. Exceptions are ignored so that the close is not
     * interrupted.
     */
    public void sikeresszamlanyomtatas(String valasz) {
        try {
            if (beallitasok.gyorsterminal == 1) {
                Intent intent = new Intent(FizetesActivity.this, FullscreenActivity.class);
                Bundle b = new Bundle();
                b.putLong("asztalid", beallitasok.gepid.intValue() * -100);
                b.putInt("vanfizettetesjog", 1);
                b.putString("asztalnev", "Gyorsnyugta");
                intent.putExtras(b);
                startActivity(intent);
            }
            finish();
        } catch (Exception ex) {
        }
    }

    /**
     * Reports a failed print; because Ok runs dialogClickListener5, the screen closes after the
     * message just as it does after a successful print.
     */
    public void sikertelenszamlanyomtatas(String valasz) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(FizetesActivity.this);
            builder.setMessage("Sikertelen számla nyomtatás!").setTitle("Figyelem!")
                    .setPositiveButton("Ok", dialogClickListener5);
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Only the exact text "PONG" continues the payment; anything else, including an empty reply,
     * hides the progress dialog and shows a connection error without closing the screen.
     */
    public void pong(String valasz) {
        try {
            if (valasz.equals("PONG")) {
                fizetesclick3();
            } else {
                progress.hide();
                AlertDialog.Builder builder = new AlertDialog.Builder(FizetesActivity.this);
                builder.setMessage("Szerver kapcsolat sikertelen!").setTitle("Figyelem!")
                        .setPositiveButton("Ok", dialogClickListener2);
                AlertDialog alert = builder.create();
                alert.show();

            }
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Handles the pre-receipt reply: it always hides the progress dialog, and shows the server's
     * errors when there are any. With no errors nothing else happens and the screen stays open.
     */
    public void elonyugtavalasz(String valasz) {
        try {
            progress.hide();
            JSONObject jsonObjfull = new JSONObject(valasz);
            JSONArray hibalista = jsonObjfull.getJSONArray("hibalista");
            // Each error starts on its own line after the fixed heading, because the "\r\n" comes
            // before each entry.
            if (hibalista.length() > 0) {
                String hibaalista = "";

                AlertDialog.Builder builder = new AlertDialog.Builder(FizetesActivity.this);
                for (int i = 0; i < hibalista.length(); i++) {
                    hibaalista = hibaalista + "\r\n" + hibalista.get(i).toString();
                }
                builder.setMessage("Nyomtatás sikertelen!" + hibaalista).setTitle("Figyelem!")
                        .setPositiveButton("Ok", dialogClickListener2);
                AlertDialog alert = builder.create();
                alert.show();

                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return;
            }
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Same check as pong, but a PONG here continues with elonyugta2 instead of the payment.
     */
    public void elonyugtapong(String valasz) {
        try {
            if (valasz.equals("PONG")) {
                elonyugta2();
            } else {
                progress.hide();
                AlertDialog.Builder builder = new AlertDialog.Builder(FizetesActivity.this);
                builder.setMessage("Szerver kapcsolat sikertelen!").setTitle("Figyelem!")
                        .setPositiveButton("Ok", dialogClickListener2);
                AlertDialog alert = builder.create();
                alert.show();

            }
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Sends a pre-receipt request for the order with the selected payment method's id, names and
     * rate, using task code 24; only the hosted endpoint receives the API key.
     */
    public void elonyugta2() {
        try {
            JSONObject send = new JSONObject();
            send.put("asztalrendelesid", asztalrendelesid);
            send.put("gepid", beallitasok.gepid);
            send.put("helyszinid", beallitasok.helyszin);
            send.put("userid", beallitasok.userid);
            // Uses the selected method even when its amount is zero, because the request carries
            // no amounts.
            fizetoeszkozoktype aktpenznem = penznemlist.get(fadapter.selectedindex);
            send.put("fizetoeszkozid", aktpenznem.fizetoeszkozid);
            send.put("hosszunev", aktpenznem.hosszunev);
            send.put("rovidnev", aktpenznem.rovidnev);
            send.put("arfolyam", aktpenznem.arfolyam);


            web catletolt = new web(FizetesActivity.this, 24);
            if (beallitasok.serverip.toLowerCase().equals("cloud.example")) {
                send.put("apikey", beallitasok.apikey);
                String url = "https://api.cloud.example/fruitorder/fruitorderelonyugta.php";
                catletolt.execute(url, send.toString());
            } else {
                String url = "http://" + beallitasok.serverip + ":4546/fruitorderelonyugta/";
                catletolt.execute(url, send.toString());
            }


        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /**
     * Handles the payment reply. When mindenok is 1, it reads the print sections, may start a
     * network print and a Bluetooth print, and then shows the errors or closes the screen. Any
     * other mindenok shows the errors with an Ok that closes the screen, and an empty reply shows
     * a connection error and keeps the screen open.
     */
    public void fizeteselkuld(String valasz) {
        // Set to true once some print is running, which keeps the progress dialog up and stops the
        // screen from closing here; the finally block reads it.
        boolean vanlanosnyomtatas=false;
        try {
            if (valasz != null && !valasz.equals("")) {
                JSONObject jsonObjfull = new JSONObject(valasz);
                JSONArray hibalista = jsonObjfull.getJSONArray("hibalista");
                double mindenok = jsonObjfull.getDouble("mindenok");
                if (mindenok == 1) {
                    // These locals hide the fields of the same name; they are copied to the fields
                    // only when both are non-empty, just before the Bluetooth print.
                    String nyomtatkep = "";
                    String afabontas = "";
                    // The header, footer and info fields are cleared first, so a key missing from
                    // the reply prints as empty instead of keeping old text.
                    fejlec = "";
                    fejlec2 = "";
                    lablec = "";
                    szamlainfo = "";
                    if (jsonObjfull.has("fejlec")) {
                        fejlec = jsonObjfull.getString("fejlec");
                    }
                    if (jsonObjfull.has("fejlec2")) {
                        fejlec2 = jsonObjfull.getString("fejlec2");
                    }
                    if (jsonObjfull.has("lablec")) {
                        lablec = jsonObjfull.getString("lablec");
                    }
                    if (jsonObjfull.has("szamlainfo")) {
                        szamlainfo = jsonObjfull.getString("szamlainfo");
                    }
                    // The line counts and the width are kept from the previous value when the
                    // reply leaves them out.
                    if(jsonObjfull.has("vege_sor_szam")){
                        vege_sor_szam = jsonObjfull.getInt("vege_sor_szam");
                    }
                    if(jsonObjfull.has("eleje_sor_szam")){
                        eleje_sor_szam = jsonObjfull.getInt("eleje_sor_szam");
                    }
                    if(jsonObjfull.has("karakterszam")){
                        karakterszam = jsonObjfull.getInt("karakterszam");
                    }
                    if (jsonObjfull.has("nyomtatkep")) {
                        nyomtatkep = jsonObjfull.getString("nyomtatkep");
                    }


                    try {
                        // A network print starts only when both parama and printer are present and
                        // not null; a malformed printer object is ignored, and vanlanosnyomtatas
                        // may already be true by then.
                        if(jsonObjfull.has("parama") && jsonObjfull.has("printer") && !jsonObjfull.isNull("parama") && !jsonObjfull.isNull("printer")) {
                            vanlanosnyomtatas = true;

                            String pama = jsonObjfull.getString("parama");
                            JSONObject printer = jsonObjfull.getJSONObject("printer");
                            web sock = new web(FizetesActivity.this, 15);
                            // Passes the print payload and the printer's ip, port, printernev and
                            // tipus, in this order, to a web task with code 15.
                            sock.execute(pama,printer.getString("ip"),printer.getString("port"),printer.getString("printernev"),printer.getString("tipus"));
                        }

                    } catch (Exception exprint) {


                    }
                    if (jsonObjfull.has("afabontas")) {
                        afabontas = jsonObjfull.getString("afabontas");
                    }
                    if(jsonObjfull.has("vegosszeg")) {
                        vegosszeg = jsonObjfull.getString("vegosszeg");
                    }
                    if(jsonObjfull.has("paramaqr")){
                        paramaqr = jsonObjfull.getString("paramaqr");
                    }

                    // Even with mindenok at 1, server errors are shown, and their Ok closes the
                    // screen through dialogClickListener.
                    if (hibalista.length() > 0) {
                        String hibaalista = "";

                        for (int i = 0; i < hibalista.length(); i++) {
                            if (i > 0)
                                hibaalista = hibaalista + "\r\n";

                            hibaalista = hibaalista + hibalista.get(i).toString();
                        }


                        // Errors are joined with "\r\n" between them, not before the first, so the
                        // message starts with the first error.
                        AlertDialog.Builder builder = new AlertDialog.Builder(FizetesActivity.this);
                        builder.setMessage(hibaalista).setTitle("Figyelem!")
                                .setPositiveButton("Ok", dialogClickListener);
                        AlertDialog alert = builder.create();
                        alert.show();

                        View view = this.getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    } else {
                        View view = this.getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        // The Bluetooth receipt needs both the item lines and the afabontas block.
                        // Without them, the screen closes at once unless a network print was
                        // started.
                        if (nyomtatkep != null && !nyomtatkep.equals("") && afabontas != null && !afabontas.equals(""))
                        {
                            // The fields must be set before InitPrinter, because its thread reads
                            // them.
                            this.afabontas = afabontas;
                            this.nyomtatkep = nyomtatkep;
                            InitPrinter();
                            // Like the network print, the Bluetooth one keeps its progress until it ends
                            vanlanosnyomtatas = true;
                        }else {
                            // While a network print runs, the screen is left open with the
                            // progress dialog showing.
                            if(!vanlanosnyomtatas) {
                                if (beallitasok.gyorsterminal == 1) {

                                    Intent intent = new Intent(FizetesActivity.this, FullscreenActivity.class);
                                    Bundle b = new Bundle();
                                    b.putLong("asztalid", beallitasok.gepid.intValue() * -100);
                                    b.putInt("vanfizettetesjog", 1);
                                    b.putString("asztalnev", "Gyorsnyugta");
                                    intent.putExtras(b);
                                    startActivity(intent);
                                }
                                finish();
                            }
                        }

                    }
                } else {
                    // A refused payment lists the server's errors under a fixed heading, and Ok
                    // closes the screen.
                    String hibaalista = "";

                    AlertDialog.Builder builder = new AlertDialog.Builder(FizetesActivity.this);
                    for (int i = 0; i < hibalista.length(); i++) {
                        hibaalista = hibaalista + "\r\n" + hibalista.get(i).toString();
                    }

                    builder.setMessage("Fizettetés sikertelen!" + hibaalista).setTitle("Figyelem!")
                            .setPositiveButton("Ok", dialogClickListener);
                    AlertDialog alert = builder.create();
                    alert.show();
                    View view = this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            } else {
                // A null or empty reply is treated as a lost connection; this dialog's Ok does
                // nothing, so the user can try again.
                AlertDialog.Builder builder = new AlertDialog.Builder(FizetesActivity.this);
                builder.setMessage("Hiba történt fizettetés közben, nincs szerver kapcsolat!").setTitle("Figyelem!")
                        .setPositiveButton("Ok", dialogClickListener2);
                AlertDialog alert = builder.create();
                alert.show();
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Exception ex) {
            hiba(ex, valasz);
        } finally {
            // The progress dialog stays up while a network or Bluetooth print is running; every
            // other path, including a parse exception, hides it here.
            if(!vanlanosnyomtatas) {
                progress.hide();
            }
        }
    }

    /**
     * Builds the screen from the data reply: the service percentage, the softpos flag, the payment
     * methods (only when none were restored), the order lines with their menu items, the service
     * and discount rows, and the first totals.
     */
    public void adatok(String adatok) {
        try {
            if (adatok != null && !adatok.equals("")) {
                JSONObject jsonObjfull = new JSONObject(adatok);
                // A missing szervizdij throws and ends the whole method through hiba, while a
                // missing softpos is skipped and leaves the current value.
                szervizdij = jsonObjfull.getDouble("szervizdij");
                try{
                    if(jsonObjfull.has("softpos")){
                        softpos = jsonObjfull.getInt("softpos");
                    }
                }catch (Exception ex){

                }
                boolean nemkellpenzallitas = false;


                // The methods are loaded only into an empty list, so methods restored from saved
                // state keep their typed amounts.
                if (penznemlist.size() == 0) {
                    JSONArray penznemek = jsonObjfull.getJSONArray("penznemek");
                    for (int i = 0; i < penznemek.length(); i++) {
                        JSONObject c = penznemek.getJSONObject(i);
                        fizetoeszkozoktype ujfizetoeszkoz = new fizetoeszkozoktype();
                        ujfizetoeszkoz.arfolyam = c.getDouble("arfolyam");
                        ujfizetoeszkoz.fizetoeszkozid = c.getLong("fizetoeszkozid");
                        // Payment methods with ids 2, 6, 7, 8 and 9 are left out of the list.
                        if (ujfizetoeszkoz.fizetoeszkozid != 2 && ujfizetoeszkoz.fizetoeszkozid != 6 && ujfizetoeszkoz.fizetoeszkozid != 7 && ujfizetoeszkoz.fizetoeszkozid != 8 && ujfizetoeszkoz.fizetoeszkozid != 9)
                        {
                            ujfizetoeszkoz.hosszunev = c.getString("hosszunev");
                            ujfizetoeszkoz.rovidnev = c.getString("rovidnev");
                            ujfizetoeszkoz.rnev = c.getString("rnev");
                            penznemlist.add(ujfizetoeszkoz);
                        }

                    }
                } else {
                    // With a restored list, no amount is prefilled below.
                    nemkellpenzallitas = true;
                }

                // With no usable payment method, nothing can be paid, so an error is shown whose
                // Ok closes the screen, and the lines are not loaded.
                if (penznemlist.size() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FizetesActivity.this);
                    builder.setMessage("Hiba történt az asztal betöltése közben!").setTitle("Figyelem!")
                            .setPositiveButton("Ok", dialogClickListener);
                    AlertDialog alert = builder.create();
                    alert.show();
                    View view = this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    return;

                }

                String termeknev="termeknev";
                JSONObject jsonObj = jsonObjfull.getJSONObject("termekgrid");
                JSONArray data = jsonObj.getJSONArray("termekek");
                double kedvezmeny = 0;
                // Only rows outside a menu, or rows whose menu_id equals their own rendelesid,
                // become lines; the other rows of a menu are folded into the name of that head
                // row.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject c = data.getJSONObject(i);
                    Long aktmenuid = null;
                    if (!c.isNull("menu_id"))
                        aktmenuid = c.getLong("menu_id");
                    Long aktrendelesid = null;
                    if (!c.isNull("rendelesid"))
                        aktrendelesid = c.getLong("rendelesid");

                    // Example: row A with rendelesid 5 and menu_id 5, and row B with rendelesid 6
                    // and menu_id 5. A becomes a line named "A\n  B", and B gets no line of its
                    // own.
                    if (aktmenuid == null || aktmenuid.equals(aktrendelesid)) {
                        fizetestermektype ujrendeles = new fizetestermektype();
                        ujrendeles.rendelesid = c.getLong("rendelesid");
                        ujrendeles.nev = c.getString(termeknev);
                        ujrendeles.darab = c.getDouble("termekdarab");
                        ujrendeles.ar = c.getDouble("termekarmod");
                        ujrendeles.teljesar = c.getDouble("teljesarmod");
                        // The discount is the rounded full price minus the rounded charged price;
                        // for 2 at a full price of 1000 and a charged price of 900, 2000 - 1800
                        // adds 200.
                        kedvezmeny += kerekitesfel(ujrendeles.darab * ujrendeles.teljesar) - kerekitesfel(ujrendeles.darab * ujrendeles.ar);


                        JSONArray modosdata = c.getJSONArray("modositok");
                        for (int j = 0; j < modosdata.length(); j++) {
                            JSONObject c2 = modosdata.getJSONObject(j);
                            modositotype ujmodos = new modositotype();
                            ujmodos.modosito_nev = c2.getString("modosito_nev");
                            ujmodos.felar = c2.getDouble("modosito_teljesar");
                            ujmodos.darab = c2.getInt("modosito_darab");
                            ujrendeles.modosok.add(ujmodos);
                        }


                        // The inner loop scans every row again for each menu head, so all members
                        // of that menu are found wherever they stand in the array.
                        if (aktmenuid != null) {
                            for (int j = 0; j < data.length(); j++) {
                                JSONObject c2 = data.getJSONObject(j);
                                if (!c2.isNull("menu_id")) {
                                    Long aktmenuid2 = c2.getLong("menu_id");

                                    if (aktmenuid2.equals(aktmenuid)) {
                                        if (i != j) {
                                            ujrendeles.nev = ujrendeles.nev + "\n  " + c2.getString(termeknev);
                                        }
                                    }
                                }
                            }
                        }


                        termeklist.add(ujrendeles);


                    }
                }

                // The server's service amount becomes a row with rendelesid -1 only when it is
                // non-zero; gettotal then overwrites or removes it according to szervizdij.
                double vendegszervizdij = jsonObj.getDouble("vendegszervizdij");
                if(vendegszervizdij != 0) {
                    fizetestermektype ujrendeles = new fizetestermektype();
                    ujrendeles.rendelesid = -1;
                    ujrendeles.nev = "Szervizdíj";
                    ujrendeles.darab = 1;
                    ujrendeles.ar = vendegszervizdij;
                    ujrendeles.teljesar = vendegszervizdij;
                    termeklist.add(ujrendeles);
                }
                // The discount row holds a negative price and has rendelesid -2, so gettotal never
                // counts it into the amount due.
                if(kedvezmeny > 0){
                    fizetestermektype ujrendeles = new fizetestermektype();
                    ujrendeles.rendelesid = -2;
                    ujrendeles.nev = "Kedvezmény";
                    ujrendeles.darab = 1;
                    ujrendeles.ar = kedvezmeny*-1;
                    ujrendeles.teljesar = -1*kedvezmeny;
                    termeklist.add(ujrendeles);
                }

                // The server's totals set the amount due only until gettotal, run below,
                // recalculates it from the rows.
                double osszeg = jsonObj.getDouble("vendegar") + jsonObj.getDouble("vendegszervizdij");
                NumberFormat nf = new DecimalFormat("#");
                fizetendoosszeg = osszeg;


                adapter.notifyDataSetChanged();
                fadapter.notifyDataSetChanged();

                // For a fresh list this calls setselectedp with index 0, which fills row 0 with
                // the remaining amount when row 0 is already selected and otherwise just selects
                // it.
                if (nemkellpenzallitas == false) {
                    setselectedp(0);
                }
                gettotal();

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(FizetesActivity.this);
                builder.setMessage("Hiba történt az asztal betöltése közben!").setTitle("Figyelem!")
                        .setPositiveButton("Ok", dialogClickListener);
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
        }
    }

    /**
     * Java's % keeps the sign of the dividend, so a negative remainder is shifted into 0..y-1; for
     * example -7 mod 5 gives -2 + 5 = 3.
     */
    private int mod(int x, int y) {
        int result = x % y;
        return result < 0 ? result + y : result;
    }

    /**
     * Sets kerekitesosszeg and keeps exactly one rounding row with rendelesid -3 in step with it.
     * Any rounding row is removed when the rounding is 0, and the adapter is always notified.
     */
    public void kerekitescheck() {
        boolean csakforint = true;
        try {
            // Any non-zero amount on a method other than id 0 switches the rounding off.
            for (int i = 0; i < penznemlist.size(); i++) {
                if (penznemlist.get(i).aktosszeg != 0 && penznemlist.get(i).fizetoeszkozid != 0)
                    csakforint = false;
            }

            // Payments made only with payment method 0 are rounded to the nearest 5
            if (csakforint == true) {
                // The amount is truncated to an int first. For example, 1232 has remainder 2, so
                // the rounding is -2 and the total 1230; 1238 has remainder 3, so the rounding is
                // +2 and the total 1240.
                if (mod((int) fizetendoosszeg, 5) < 3)
                    kerekitesosszeg = mod((int) fizetendoosszeg, 5) * -1;
                else
                    kerekitesosszeg = 5 - mod((int) fizetendoosszeg, 5);
            } else {
                kerekitesosszeg = 0;
            }




            // Removes every rounding row, scanning backwards so that removals do not shift the
            // indices still to be visited.
            if (kerekitesosszeg == 0) {
                for (int j = termeklist.size() - 1; j >= 0; j--) {
                    if (termeklist.get(j).rendelesid == -3) {
                        termeklist.remove(j);
                    }
                }
            } else {
                // Every existing rounding row gets the new amount; a row is added only when none
                // exists.
                boolean megvan = false;
                for (int j = termeklist.size() - 1; j >= 0; j--) {
                    if (termeklist.get(j).rendelesid == -3) {
                        megvan = true;
                        termeklist.get(j).ar = kerekitesosszeg;
                    }
                }
                if (megvan == false) {
                    fizetestermektype ujrendeles = new fizetestermektype();
                    ujrendeles.rendelesid = -3;
                    ujrendeles.nev = "Kerekítés";
                    ujrendeles.darab = 1;
                    ujrendeles.ar = kerekitesosszeg;
                    termeklist.add(ujrendeles);
                }
            }
        } catch (Exception ex) {
            hiba(ex);
        } finally {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Logs the exception under the tag "MainActivity" and shows its message with the status text
     * appended, in a dialog whose Ok only closes it.
     */
    public void hiba(Exception ex, String status) {
        Log.d("MainActivity", ex.getMessage() + status);
        String valasz = ex.getMessage() + " " + ex.getStackTrace() + status;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(valasz).setTitle("Figyelem!")
                .setPositiveButton("Ok", dialogClickListener2);


        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same report as the two-argument version, without the status text; it is the shared error
     * path of almost every method in the class.
     */
    public void hiba(Exception ex) {
        Log.d("MainActivity", ex.getMessage());
        String valasz = ex.getMessage() + " " + ex.getStackTrace();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(valasz).setTitle("Figyelem!")
                .setPositiveButton("Ok", dialogClickListener2);


        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Reapplies full screen after resume and focus changes, since the system can bring the bars
     * back in between.
     */
    public void FullScreencall() {
        // On API 12 to 18 the decor view's visibility flags are set to the value of View.GONE;
        // from API 19 on, immersive sticky mode hides the status and navigation bars.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Ok handler for dialogs after which the screen must close: it hides the keyboard and then
     * calls finish.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            View view = FizetesActivity.this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            finish();
        }
    };

    /**
     * Ok handler that only lets the dialog close, used where the user should stay on the screen
     * and may try again.
     */
    DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    };

    /**
     * Ok handler of the print result dialogs; it closes the screen the same way a successful print
     * does.
     */
    DialogInterface.OnClickListener dialogClickListener5 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                sikeresszamlanyomtatas("");
            } catch (Exception ex) {
            }
        }
    };


    /**
     * Confirmation handler of the tip warning: the positive button continues the payment at
     * fizetesclick_alap, and the negative one only dismisses the dialog.
     */
    DialogInterface.OnClickListener dialogClickListener3 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    dialog.dismiss();
                    fizetesclick_alap();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        }
    };


}
