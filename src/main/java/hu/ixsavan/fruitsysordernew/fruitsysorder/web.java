/*
 * Runs one background job per task, either an HTTP request or a receipt print, and hands its text
 * result to the activity that built the task. The integer tipus chosen at construction decides
 * both halves. In doInBackground it picks an HTTP call to strings[0] (POST with a body, POST
 * without one, or GET), or, for 15, a raw TCP or Bluetooth print. In onPostExecute, which
 * AsyncTask runs on the UI thread, it picks which activity callback gets the result. A failure in
 * the background yields an empty string and a non-200 reply yields a fixed error text, so
 * callbacks tell these apart by value. Splash results pass through an alpha animation first and
 * are delivered only when it ends.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class web extends AsyncTask<String, Integer, String> {

    /**
     * Only one of these activity references is set, by whichever constructor built the task; the
     * others stay null for the task's whole life.
     */
    private asztalvalaszt asztactivit;

    private login loginactivity;
    private FullscreenActivity activit;
    private Splash spactivit;
    /**
     * Chosen by the caller and read in doInBackground, in onPostExecute and in the animation end
     * listener, so it selects both the request made and the callback that receives its answer.
     */
    private Integer tipus;
    /**
     * Set to 1 before a print starts and back to 0 only once the print has gone out to its printer
     * and the connection closed. onPostExecute reads it to report success or failure for tipus 15.
     */
    private int sikertelenszamlanyomtatas = 0;
    private FizetesActivity fizetesActivity;

    /**
     * Leaves every activity field null, so it suits only a tipus whose handler needs none of them,
     * such as 111, which calls termekvissza statically; any other tipus would throw in
     * onPostExecute with no activity to report to.
     */
    public web(int tip) {
        tipus = tip;
    }
    /**
     * Each constructor fills just one activity field. A tipus whose handler uses a different field
     * hits a null reference in onPostExecute, which the catch there passes to that activity's hiba.
     */
    public web(FizetesActivity activity, int tip) {
        fizetesActivity = activity;
        tipus = tip;
    }
    public web(FullscreenActivity activity, int tip) {
        activit = activity;
        tipus = tip;
    }
    public web(Splash activity, int tip) {
        spactivit = activity;
        tipus = tip;
    }
    public web(asztalvalaszt activity, int tip) {
        asztactivit = activity;
        tipus = tip;
    }
    public web(login loginactivity, int tip) {
        this.loginactivity = loginactivity;
        tipus = tip;
    }


    String server_response;
    /**
     * For HTTP types strings[0] is the URL and strings[1] the POST body. For tipus 15 strings[0]
     * is the Base64 receipt, strings[1] and strings[2] the network host and port, strings[3] the
     * Bluetooth device name and strings[4] the printer kind.
     */
    @Override
    protected String doInBackground(String... strings) {
        // Returned unchanged after any caught exception and by the print branch, which has no
        // return of its own, so the empty string is what callers see for every failed request.
        String html = "";
        Socket socket = null;
        BluetoothSocket mmSocket = null;

        try {
            // A POST with no body and 8-second timeouts; its answer goes to a static handler in
            // onPostExecute, so no activity reference is needed.
            if(tipus == 111){
                String urlString = strings[0]; // URL to call

                URL url = new URL(urlString);
                //open a URL coonnection
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setConnectTimeout(8000);
                urlConnection.setReadTimeout(8000);

                // getResponseCode sends the request and waits for the status. Only 200 reads the
                // body; any other code returns the fixed error text, which the tipus 3 and 9
                // handlers show to the user as it came.
                int statusCode = urlConnection.getResponseCode();
                if(statusCode == 200){

                    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    String response = convertInputStreamToString(inputStream);
                    return response;
                }
                else{
                    return "Ismeretlen hiba!";
                }
            }
            else if(tipus == 15) {
                // Marked failed before anything can throw, so any exit except the two successful
                // closes below leaves the task reporting a failed print.
                sikertelenszamlanyomtatas = 1;
                // This local hides the field: from here on tipus is the printer kind from
                // strings[4]. A value of 2 prints over TCP, 4 prints over Bluetooth, and any other
                // value prints nothing and stays failed, as does a non-numeric strings[4].
                int tipus = Integer.parseInt(strings[4]);

                if (tipus == 2) {
                    int port = Integer.parseInt(strings[2]);
                    final InetSocketAddress sockAdr = new InetSocketAddress(strings[1], port);
                    socket = new Socket();
                    int timeout = 5000;
                    // The connect gives up after 5 seconds; a refused or timed-out connect throws,
                    // skips all writes and leaves the print failed.
                    socket.connect(sockAdr, timeout);


                    DataOutputStream outputStream = new DataOutputStream(socket.getOutputStream());
                    // The receipt arrives as Base64 of UTF-8 text; a malformed string throws here
                    // before anything is sent.
                    byte[] data = Base64.decode(strings[0], Base64.DEFAULT);
                    final String text1 = new String(data, "UTF-8");
                    char[] chars = text1.toCharArray();

                    // Hungarian accented characters are mapped to the printer's code page
                    for (int i = 0; i < chars.length; i++) {
                        // Each char goes out as a single byte. Listed char values are replaced by
                        // fixed printer bytes, and any other char goes through write(int), which
                        // keeps only its low 8 bits, so an unlisted char above 255 loses its high
                        // byte.
                        switch (chars[i]) {
                            case 213:
                                outputStream.write(0x8a);
                                break;
                            case 245:
                                outputStream.write(139);
                                break;
                            case 246:
                                outputStream.write(0x94);
                                break;
                            case 214:
                                outputStream.write(0x99);
                                break;
                            case 336:
                                outputStream.write(0x8a);
                                break;
                            case 337:
                                outputStream.write(0x8b);
                                break;
                            case 251:
                                outputStream.write(0xfb);
                                break;
                            case 220:
                                outputStream.write(0x9a);
                                break;
                            case 219:
                                outputStream.write(0xeb);
                                break;
                            case 368:
                                outputStream.write(0xeb);
                                break;
                            case 369:
                                outputStream.write(0xfb);
                                break;
                            case 252:
                                outputStream.write(0x81);
                                break;
                            case 218:
                                outputStream.write(0xe9);
                                break;
                            case 250:
                                outputStream.write(0xa3);
                                break;
                            case 237:
                                outputStream.write(0xa1);
                                break;
                            case 205:
                                outputStream.write(0xd6);
                                break;
                            case 211:
                                outputStream.write(0xe0);
                                break;
                            case 243:
                                outputStream.write(0xa2);
                                break;
                            case 233:
                                outputStream.write(0x82);
                                break;
                            case 201:
                                outputStream.write(0x90);
                                break;
                            case 225:
                                outputStream.write(0xa0);
                                break;
                            case 193:
                                outputStream.write(0xb5);
                                break;
                            case 65533:
                                outputStream.write(0x00);
                                break;
                            default:
                                outputStream.write(chars[i]);
                        }
                    }


                    socket.shutdownInput();
                    socket.shutdownOutput();
                    socket.close();
                    // Reached only when every write, both shutdowns and the close returned
                    // normally; an exception in any of them skips this reset.
                    sikertelenszamlanyomtatas = 0;


                }
                if (tipus == 4) {
                    BluetoothDevice mmDevice = null;
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // The enable request only opens the system prompt and returns at once. The
                    // code goes on to read bonded devices without waiting for the user's answer,
                    // and it needs fizetesActivity, so this path relies on the FizetesActivity
                    // constructor.
                    if (!bluetoothAdapter.isEnabled()) {
                        Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        fizetesActivity.startActivityForResult(enableBluetooth, 0);
                    }
                    Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                    // Only already bonded devices are searched, by exact name match against
                    // strings[3], stopping at the first match; with no bonded devices nothing is
                    // sent.
                    if (pairedDevices.size() > 0) {
                        for (BluetoothDevice device : pairedDevices) {
                            if (device.getName().equals(strings[3])) {
                                mmDevice = device;
                                break;
                            }
                        }
                        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); //Standard SerialPortService ID
                        mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                        // Discovery is stopped before connecting, since a running scan slows down
                        // a Bluetooth connect.
                        bluetoothAdapter.cancelDiscovery();


                        if (mmDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                            // connect blocks until the RFCOMM link is up or throws an IOException,
                            // which skips the writes and leaves the print failed.
                            mmSocket.connect();
                            OutputStream mmOutputStream = mmSocket.getOutputStream();
                            byte[] data = Base64.decode(strings[0], Base64.DEFAULT);
                            final String text1 = new String(data, "UTF-8");
                            char[] chars = text1.toCharArray();

                            // Hungarian accented characters are replaced with plain ASCII letters
                            for (int i = 0; i < chars.length; i++) {
                                // Chars are written one byte each, as in the network branch, but
                                // with a different replacement table; unlisted chars again keep
                                // only their low 8 bits.
                                switch (chars[i]) {
                                    case 213:
                                        mmOutputStream.write(79);
                                        break;
                                    case 245:
                                        mmOutputStream.write(111);
                                        break;
                                    case 246:
                                        mmOutputStream.write(111);
                                        break;
                                    case 214:
                                        mmOutputStream.write(79);
                                        break;
                                    case 336:
                                        mmOutputStream.write(79);
                                        break;
                                    case 337:
                                        mmOutputStream.write(111);
                                        break;
                                    case 251:
                                        mmOutputStream.write(117);
                                        break;
                                    case 220:
                                        mmOutputStream.write(85);
                                        break;
                                    case 219:
                                        mmOutputStream.write(85);
                                        break;
                                    case 368:
                                        mmOutputStream.write(85);
                                        break;
                                    case 369:
                                        mmOutputStream.write(117);
                                        break;
                                    case 252:
                                        mmOutputStream.write(117);
                                        break;
                                    case 218:
                                        mmOutputStream.write(85);
                                        break;
                                    case 250:
                                        mmOutputStream.write(117);
                                        break;
                                    case 237:
                                        mmOutputStream.write(105);
                                        break;
                                    case 205:
                                        mmOutputStream.write(73);
                                        break;
                                    case 211:
                                        mmOutputStream.write(79);
                                        break;
                                    case 243:
                                        mmOutputStream.write(111);
                                        break;
                                    case 233:
                                        mmOutputStream.write(101);
                                        break;
                                    case 201:
                                        mmOutputStream.write(69);
                                        break;
                                    case 225:
                                        mmOutputStream.write(97);
                                        break;
                                    case 193:
                                        mmOutputStream.write(65);
                                        break;
                                    case 65533:
                                        mmOutputStream.write(0x00);
                                        break;
                                    default:
                                        mmOutputStream.write(chars[i]);
                                }
                            }

                            mmOutputStream.close();
                            mmSocket.close();
                            sikertelenszamlanyomtatas = 0;
                        }
                    }
                }

                // Only a print that reached its printer's close above counts as successful; an
                // unknown printer kind, no paired device or an unbonded one stays failed.
            }
            else{
                // The listed types, and every type when the server is "ixsavan.hu", send
                // strings[1] as a POST body to strings[0]. Every other type does a plain request
                // with no body.
                if(tipus == 24 || tipus == 2 || tipus == 3 || tipus == 6 || tipus == 16 || tipus == 1 || tipus == 8 || tipus == 9 || tipus == 10 || tipus == 11 || tipus == 12 || beallitasok.serverip.toLowerCase().equals("ixsavan.hu")){
                    String urlString = strings[0];  // ADD URL to call
                    String data = strings[1]; // ADD Post values

                    URL url = new URL(urlString);
                    //open a URL coonnection
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestMethod("POST");
                    // Timeouts depend on tipus: 35 s for 3, 15 s for 11, 5 s for 13, 14, 16 and
                    // 23, 12 s for 9 and 12, and 8 s otherwise. Since 13, 14 and 23 are not in the
                    // list above, they reach the 5 s case only when the server name equals the
                    // fixed host. On any other server they take the plain request below with 8 s.
                    if(tipus == 3) {
                        urlConnection.setConnectTimeout(35000);
                        urlConnection.setReadTimeout(35000);
                    } else if (tipus == 11){
                        urlConnection.setConnectTimeout(15000);
                        urlConnection.setReadTimeout(15000);
                    } else if(tipus == 13 || tipus == 14 || tipus == 16 || tipus == 23){
                        urlConnection.setConnectTimeout(5000);
                        urlConnection.setReadTimeout(5000);
                    } else if(tipus == 9 || tipus == 12){
                        urlConnection.setConnectTimeout(12000);
                        urlConnection.setReadTimeout(12000);
                    }else{
                        urlConnection.setConnectTimeout(8000);
                        urlConnection.setReadTimeout(8000);
                    }
                    // strings[1] goes out exactly as given, with no encoding added here, and is
                    // flushed before getResponseCode completes the request.
                    OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                    wr.write(data);
                    wr.flush();

                    int statusCode = urlConnection.getResponseCode();
                    if(statusCode == 200){

                        InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        String response = convertInputStreamToString(inputStream);
                        return response;
                    }
                    else{
                        return "Ismeretlen hiba!";
                    }
                }
                else{
                    // A request with no body and 8-second timeouts, where the URL alone carries
                    // the parameters. This path serves types outside the list, such as 4, 5, 7,
                    // 13, 14, 23 and 103, on servers other than the fixed host.
                    String urlString = strings[0]; // URL to call

                    URL url = new URL(urlString);
                    //open a URL coonnection
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoInput(true);
                    if(beallitasok.serverip.toLowerCase().equals("ixsavan.hu")) {
                        urlConnection.setRequestMethod("POST");
                    } else {
                        urlConnection.setRequestMethod("GET");
                    }
                    urlConnection.setConnectTimeout(8000);
                    urlConnection.setReadTimeout(8000);

                    int statusCode = urlConnection.getResponseCode();
                    if(statusCode == 200){

                        InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        String response = convertInputStreamToString(inputStream);
                        return response;
                    }
                    else{
                        return "Ismeretlen hiba!";
                    }
                }
            }

        }
        catch (MalformedURLException e) {
            // Each of these catches only logs; the task then returns the empty html, and for tipus
            // 15 the failure flag stays at 1.
            Log.d("WEB",String.valueOf(e.getMessage()));
        } catch (IOException e) {
            Log.d("WEB",String.valueOf(e.getMessage()));
        }catch (Exception e) {
            Log.d("WEB",String.valueOf(e.getMessage()));
        } finally {
            // A print that failed halfway still lets its printer go
            try {
                if (socket != null) socket.close();
                if (mmSocket != null) mmSocket.close();
            } catch (IOException e) {
            }
        }
        return html;
    }

    // Converting InputStream to String

    private String convertInputStreamToString(InputStream inputStream){

        // Decodes with the platform default charset, which on Android is UTF-8, and joins lines
        // with no separator, since readLine drops line endings; a body "a\nb" comes back as "ab".
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = ""; StringBuilder result = new StringBuilder();
        try {
            while((line = bufferedReader.readLine()) != null)
                result.append(line);
        } catch (IOException e) {
            // A read that fails partway is no answer, as any other failed call.
            e.printStackTrace();
            return "";
        }
        return result.toString();

    }


    /**
     * Raises the splash image's alpha from spactivit.aktallapot by spactivit.novel, capped at 255,
     * over 500 ms. Only when that fade ends does it hand result to the Splash handler for tipus 1,
     * 4, 5 or 7. Example: aktallapot 200 and novel 80 give 280, cut to 255, so the image fades
     * from 200 to 255.
     */
    public void animation(final String result){
        try {

            int aktallapot = spactivit.aktallapot;
            int ujallapot = spactivit.aktallapot + spactivit.novel;
            if(ujallapot > 255){
                ujallapot = 255;
            }
            // Stored before the animation runs, so a task finishing during this fade starts its
            // own fade from the new level and the steps add up.
            spactivit.aktallapot = ujallapot;

            ValueAnimator colorAnimation = ValueAnimator.ofObject(new IntEvaluator(), aktallapot, ujallapot);
            colorAnimation.setDuration(500);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    try
                    {
                        int alfa = 0;
                        // Frames whose value is 0 are skipped, so a fade starting at 0 leaves the
                        // alpha as it is until the first nonzero frame; any error in a frame is
                        // ignored.
                        if (animator.getAnimatedValue() instanceof Integer) {
                            alfa = (Integer) animator.getAnimatedValue();
                        }

                        if (alfa != 0)
                        {
                            spactivit.kep.setImageAlpha(alfa);
                        }
                    }catch (Exception ex){
                        //do nothing
                    }
                }
            });

            // The Splash handler runs only here, about 500 ms after the result arrived. If setting
            // up the animation throws, the outer catch swallows it and no handler runs for this
            // result.
            colorAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    if(tipus == 1){
                        // "-1" from the server wipes the local "IxsaVan" database and restarts
                        // the app from Splash.
                        if(result.equals("-1")){
                            spactivit.deleteDatabase("IxsaVan");
                            Intent mStartActivity = new Intent(spactivit, Splash.class);
                            int mPendingIntentId = 123456;
                            // The alarm fires about 100 ms from now and launches Splash after
                            // System.exit ends this process. FLAG_CANCEL_CURRENT first drops any
                            // earlier pending intent with the same request id.
                            PendingIntent mPendingIntent = PendingIntent.getActivity(spactivit, mPendingIntentId,    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                            AlarmManager mgr = (AlarmManager)spactivit.getSystemService(Context.ALARM_SERVICE);
                            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                            System.exit(0);
                        } else {
                            spactivit.adatok(result);
                        }

                    }

                    // These three types get the raw result with no check, so an empty string from
                    // a failed request reaches their Splash handlers too.
                    if(tipus == 4){
                        spactivit.userek(result);
                    }
                    if(tipus == 5){
                        spactivit.helyszinek(result);
                    }
                    if (tipus == 7){
                        spactivit.modositok(result);
                    }
                }
            });

            colorAnimation.start();
        }catch (Exception ex){
            //Do nothing
        }
    }


    /**
     * Each tipus reaches at most one branch below. The matching handler needs the activity field
     * its constructor set, or the call throws into the catch at the end.
     */
    @Override
    protected void onPostExecute(final String result) {

        // An exception from any handler below, for example a null activity field or an unparsable
        // number, ends up in the hiba of the activity that the task was built with.
        try {
            if (tipus == 111) {
                // Called statically, which is why this type works with the constructor that sets
                // no activity.
                termekvissza.termekvisszaletoltvalasz(result);
            }
            if (tipus == 1) {
                // Types 1, 4, 5 and 7 are Splash loading steps; their results are delivered only
                // at the end of the fade in animation.
                animation(result);
            }
            if (tipus == 4) {
                animation(result);
            }
            if (tipus == 5) {
                animation(result);
            }
            // These types forward the raw result, including the empty string and the fixed error
            // text, to a single callback on their activity.
            if (tipus == 2) {
                asztactivit.asztalstatus(result);
            }
            if (tipus == 6) {
                activit.eddigiadatok(result);
            }
            if (tipus == 16) {
                activit.okeokevonalkodcheckvissza(result);
            }
            if (tipus == 7) {
                animation(result);
            }
            if (tipus == 8) {
                loginactivity.adatok(result);
            }
            if (tipus == 10) {
                fizetesActivity.adatok(result);
            }
            if (tipus == 11) {
                fizetesActivity.fizeteselkuld(result);
            }
            if (tipus == 12) {
                activit.stornovalasz(result);
            }
            if (tipus == 13) {
                fizetesActivity.pong(result);
            }

            if (tipus == 23) {
                fizetesActivity.elonyugtapong(result);
            }

            if (tipus == 24) {
                fizetesActivity.elonyugtavalasz(result);
            }
            if (tipus == 14) {
                activit.pong(result);
            }

            if (tipus == 15) {
                // AsyncTask makes the flag written on the background thread visible here; the
                // result string is ignored for printing, and the callbacks get an empty argument.
                if(sikertelenszamlanyomtatas == 1){
                    fizetesActivity.sikertelenszamlanyomtatas("");
                } else {
                    fizetesActivity.sikeresszamlanyomtatas("");
                }
            }


            if (tipus == 9) {
                // The reply is split on "|". "OK|123" passes "123" to ujkovkorvalasz; "Sikertelen"
                // as first field shows a fixed print-failure text; an empty result shows a
                // connection-error text. Anything else, bare "OK" included, since it has no second
                // field, is shown as it came.
                String[] vissza = result.split("\\|");
                if (vissza[0].equals("OK") && vissza.length > 1) {
                    activit.ujkovkorvalasz(vissza[1]);
                } else if(vissza[0].equals("Sikertelen")){
                    activit.semmisemok("Sikertelen nyomtatás!");
                } else if(result.equals("")){
                    activit.semmisemok("Szerver kapcsolódási hiba!");
                } else {
                    activit.semmisemok(result);
                }

            }
            if (tipus == 103) {
                // A "-1" reply restarts the app the same way as for tipus 1 in animation, but
                // scheduled from activit.
                if (result.equals("-1")) {
                    activit.deleteDatabase("IxsaVan");
                    Intent mStartActivity = new Intent(activit, Splash.class);
                    int mPendingIntentId = 123456;
                    PendingIntent mPendingIntent = PendingIntent.getActivity(activit, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager mgr = (AlarmManager) activit.getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                    System.exit(0);
                } else {
                    try {
                        // An empty result means the request failed or returned no body, so the
                        // user is asked to check the order before sending it again.
                        if(result.equals("")){
                            activit.semmisemok("Nem érkezett válasz a szervertől, kérjük ellenőrizze a rendelést a számítógépen mielőtt újra beküldené!");
                        } else {
                            // A reply with an empty "hiba" field is a success. Text that is not
                            // JSON or lacks "hiba" is shown as it came, as for tipus 3.
                            String hibak = new JSONObject(result).getString("hiba");
                            if (hibak.equals("")) {
                                activit.mindenok2(result);
                            } else {
                                activit.semmisemok(hibak);
                            }
                        }
                    } catch (Exception ex) {
                        activit.semmisemok(result);
                    }
                }
            }
            if (tipus == 3) {
                if (result.equals("-1")) {
                    activit.deleteDatabase("IxsaVan");
                    Intent mStartActivity = new Intent(activit, Splash.class);
                    int mPendingIntentId = 123456;
                    PendingIntent mPendingIntent = PendingIntent.getActivity(activit, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager mgr = (AlarmManager) activit.getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                    System.exit(0);
                } else {
                    // Example: "OK|Sikertelen|42" stores 42 and shows a print-failure dialog whose
                    // Ok calls mindenok("", 42). "OK|x|42" calls mindenok with the whole reply and
                    // 42. A bare "OK" keeps the id at -1.
                    String[] vissza = result.split("\\|");
                    long asztalrendelesid = -1;

                    if (vissza[0].equals("OK")) {
                        if (vissza.length > 2) {
                            // A third field that is not a whole number throws here, and the outer
                            // catch passes the exception to activit.hiba.
                            asztalrendelesid = Long.parseLong(vissza[2]);
                        }
                        if (vissza.length > 1 && vissza[1].equals("Sikertelen")) {
                            // Copied into a final local so the anonymous click listener can
                            // capture it.
                            final long aktasztalrendelesid = asztalrendelesid;
                            AlertDialog.Builder builder = new AlertDialog.Builder(activit);
                            builder.setMessage("Nyomtatás sikertelen!").setTitle("Figyelem!").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    activit.mindenok("", aktasztalrendelesid);
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            activit.mindenok(result, asztalrendelesid);
                        }
                    } else if(result.equals("")){
                        activit.semmisemok("Nem érkezett válasz a szervertől, kérjük ellenőrizze a rendelést a számítógépen mielőtt újra beküldené!");
                    } else {
                        // Any reply whose first field is not "OK", such as the fixed non-200 text,
                        // is shown as the error message.
                        activit.semmisemok(result);
                    }
                }
            }
        }catch (Exception ex){
            // Checked in a fixed order, activit first, but the constructors set only one
            // reference, so the order only finds the non-null one. A task built with web(int) has
            // none set, so its exceptions are dropped here.
            if (activit != null)
                activit.hiba(ex);
            else if (fizetesActivity != null)
                fizetesActivity.hiba(ex);
            else if (spactivit != null)
                spactivit.hiba(ex);
            else if (asztactivit != null)
                asztactivit.hiba(ex);
            else if (loginactivity != null)
                loginactivity.hiba(ex);
        }

    }

}
