/*
 * Full-screen screen that reads a device-setup code and stores it as settings. The code is Base64
 * text of a comma-separated gepid, server address and API key, and it can come from three places:
 * a camera scan through the vision barcode detector, an external scanner app started for result on
 * one manufacturer's devices, or text typed into manualkod and submitted by servermentes. Each
 * path decodes the text, sets the static beallitasok fields, updates the serverip, gepid and
 * apikey rows of the settings table, sets voltmar to 1, starts Splash and finishes. voltmar stops
 * a second save once a code has been taken. onResume picks the input path each time the screen
 * returns.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ScannedBarcodeActivity extends AppCompatActivity {

    /**
     * The same code is passed to requestPermissions in surfaceCreated and matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;
    private CameraSource cameraSource;
    private BarcodeDetector barcodeDetector;
    private AlertDialog hibaablak;
    /**
     * Points at this activity so the inner callbacks can reach it and its db.
     */
    public ScannedBarcodeActivity mcontext;
    public DB db;

    SurfaceView surfaceView;
    TextView txtBarcodeValue;
    /**
     * Holds the displayValue of the most recently handled barcode.
     */
    String intentData = "";
    boolean isEmail  = false;
    /**
     * This is 0 until a code has been saved, and every successful path sets it to 1. The detector
     * callback checks it to avoid a second write, and onResume checks it to avoid relaunching the
     * external scanner.
     */
    public int voltmar=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_scan_barcode);
        mcontext = this;
        db = DB.getInstance(this);
        // Only looks up views here. Camera and detector setup wait for onResume.
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Only the camera permission is ever requested, so its result is the first entry.
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this,"camera permission granted", Toast.LENGTH_LONG).show();
                try {
                    // The surface already exists at this point, and surfaceCreated only asked for
                    // the permission, so the preview is started here once it is granted.
                    if (ActivityCompat.checkSelfPermission(ScannedBarcodeActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(surfaceView.getHolder());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else{
                Toast.makeText(this,"camera permission denied", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void initViews() {
        txtBarcodeValue = findViewById(R.id.txtBarcodeValue);
        surfaceView = findViewById(R.id.surfaceView);
    }

    /**
     * Click handler for manual entry. It decodes and stores the code the same way as the scan
     * paths.
     */
    public void servermentes(View v) {
        try
        {
            EditText manualkod = (EditText) findViewById(R.id.manualkod);
            // Empty input does nothing. Bad Base64, fewer than three fields or a non-numeric first
            // field throws into the catch, which says so. Fields of beallitasok assigned before the
            // failing step keep their new values, but the settings table is not written.
            if (!manualkod.getText().toString().equals("")) {
                // Base64 encoded "gepid,serverip,apikey"
                byte[] data = Base64.decode(manualkod.getText().toString(), Base64.DEFAULT);
                String text = new String(data, "UTF-8");
                String[] darabok = text.split(",");
                // The first field must parse as an integer and at least three fields are needed.
                // Any fields after the third are ignored.
                beallitasok.gepid = Integer.parseInt(darabok[0]);
                beallitasok.serverip = darabok[1];
                beallitasok.apikey = darabok[2];
                SQLiteDatabase db = mcontext.db.getWritableDatabase();
                // Values are bound as arguments. Only rows whose var already matches are changed,
                // since an UPDATE inserts nothing.
                String sqll = "UPDATE settings SET value = ? WHERE var = 'serverip'";
                db.execSQL(sqll, new Object[]{beallitasok.serverip});
                sqll = "UPDATE settings SET value = ? WHERE var = 'gepid'";
                db.execSQL(sqll, new Object[]{String.valueOf(beallitasok.gepid)});
                sqll = "UPDATE settings SET value = ? WHERE var = 'apikey'";
                db.execSQL(sqll, new Object[]{beallitasok.apikey});
                voltmar = 1;
                // Starts Splash and finishes this screen so Back does not return to it.
                Intent intent = new Intent(mcontext, Splash.class);
                startActivity(intent);
                finish();
            }
        }

        catch (Exception e) {Toast.makeText(this, "Hibás kód!", Toast.LENGTH_LONG).show();}
    }

    /**
     * Builds the detector and the camera once, because onResume calls this only while cameraSource
     * is null. It then wires them together: the surface callback starts and stops the camera, and
     * the processor handles results.
     */
    private void initialiseDetectorsAndSources() {
        try
        {
        // Any barcode format is accepted, not only QR.
        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();

        // The preview size is a request. CameraSource picks the closest size the camera supports.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {

                try {
                    // Without the permission this only asks for it, and the camera is then started
                    // from onRequestPermissionsResult.
                    if (ActivityCompat.checkSelfPermission(ScannedBarcodeActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(surfaceView.getHolder());
                    } else {
                        ActivityCompat.requestPermissions(ScannedBarcodeActivity.this, new
                                String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The camera stops whenever the surface goes away, for example on leaving the
                // screen. surfaceCreated starts it again when the screen returns.
                cameraSource.stop();
            }
        });


        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {

                // receiveDetections runs off the UI thread. For that reason the handling below is
                // posted to the UI thread through txtBarcodeValue.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();

                if (barcodes.size() != 0) {

                    txtBarcodeValue.post(new Runnable() {

                        @Override
                        public void run() {

                            isEmail = false;
                            // When several barcodes are in view, only the first detected one is
                            // used.
                            intentData  = barcodes.valueAt(0).displayValue;
                            try {
                                // Frames keep arriving after a save until finish takes effect, so
                                // this check keeps the settings from being written twice.
                                if (voltmar==0) {
                                    byte[] data = Base64.decode(intentData, Base64.DEFAULT);
                                    String text = new String(data, "UTF-8");
                                    String[] darabok = text.split(",");
                                    beallitasok.gepid = Integer.parseInt(darabok[0]);
                                    beallitasok.serverip = darabok[1];
                                    beallitasok.apikey = darabok[2];
                                    SQLiteDatabase db = mcontext.db.getWritableDatabase();
                                    String sqll = "UPDATE settings SET value = ? WHERE var = 'serverip'";
                                    db.execSQL(sqll, new Object[]{beallitasok.serverip});
                                    sqll = "UPDATE settings SET value = ? WHERE var = 'gepid'";
                                    db.execSQL(sqll, new Object[]{String.valueOf(beallitasok.gepid)});
                                    sqll = "UPDATE settings SET value = ? WHERE var = 'apikey'";
                                    db.execSQL(sqll, new Object[]{beallitasok.apikey});
                                    voltmar = 1;
                                    barcodes.clear();
                                    Intent intent = new Intent(mcontext, Splash.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                            catch (Exception ex)
                            {
                                // Keeps to a single error dialog. While one is showing, further
                                // bad frames are dropped instead of stacking more dialogs.
                                if (hibaablak != null && hibaablak.isShowing()) return;
                                AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
                                builder.setMessage("Hibás QR kód!" + ex.getMessage())
                                        .setTitle("Figyelem!")
                                        .setPositiveButton("Ok", null);

                                AlertDialog alert = builder.create();
                                alert.show();
                                hibaablak = alert;
                                barcodes.clear();
                            }
                        }
                    });

                }

            }
        });
    }
        catch (Exception ex)
        {
            // Setup failures from building the detector or camera are shown in a dialog instead of
            // ending the activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(ex.getMessage() + ex.getStackTrace())
                    .setTitle("Figyelem!")
                    .setPositiveButton("Igen", null);

            AlertDialog alert = builder.create();
            alert.show();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 155 is the request code that onResume uses to start the external scanner.
        if (155 == requestCode) {
            // A scan returned with no data does nothing. onResume then runs after this result and
            // launches the scanner again while voltmar is still 0.
            if (data != null) {
                try {
                    // The loop keeps the "VALUE" of the last map, so only the last of several
                    // results is used. An empty list leaves qr empty, which decodes to an empty
                    // string and fails in parseInt. That failure, like a null result, ends
                    // in the catch, which says so.
                    ArrayList<HashMap<String, String>> result = (ArrayList<HashMap<String, String>>) data.getExtras().getSerializable("data");
                    Iterator<HashMap<String, String>> iter = result.iterator();
                    String qr ="";
                    while (iter.hasNext()) {
                        qr = iter.next().get("VALUE");
                    }

                    byte[] dataa = Base64.decode(qr, Base64.DEFAULT);
                    String text = new String(dataa, "UTF-8");
                    String[] darabok = text.split(",");
                    beallitasok.gepid = Integer.parseInt(darabok[0]);
                    beallitasok.serverip = darabok[1];
                    beallitasok.apikey = darabok[2];
                    SQLiteDatabase db = mcontext.db.getWritableDatabase();
                    String sqll = "UPDATE settings SET value = ? WHERE var = 'serverip'";
                    db.execSQL(sqll, new Object[]{beallitasok.serverip});
                    sqll = "UPDATE settings SET value = ? WHERE var = 'gepid'";
                    db.execSQL(sqll, new Object[]{String.valueOf(beallitasok.gepid)});
                    sqll = "UPDATE settings SET value = ? WHERE var = 'apikey'";
                    db.execSQL(sqll, new Object[]{beallitasok.apikey});
                    voltmar = 1;
                    Intent intent = new Intent(mcontext, Splash.class);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    Toast.makeText(this, "Hibás QR kód!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String model = Build.MODEL;
        // On that manufacturer's devices the external scanner app is used instead of the camera.
        // On other devices the camera path is set up on the first resume only.
        if (Build.MANUFACTURER.equals("SUNMI"))
        {
            // The scanner is not relaunched once a code has been saved.
            if (voltmar != 1) {
                Intent i = new Intent("com.sunmi.scanner.qrscanner");
                i.putExtra("PLAY_SOUND", true);
                i.putExtra("PLAY_VIBRATE", true);
                startActivityForResult(i, 155);

        }
        }
        else if (cameraSource == null)
        initialiseDetectorsAndSources();
    }
}
