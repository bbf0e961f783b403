/*
 * Links a Play Services barcode detector, limited to QR codes, to a camera source that previews on
 * surfaceView. The camera starts once the surface exists and stops when the surface is destroyed
 * or the activity ends. Detections arrive on the detector's thread and are posted to the main
 * thread, where voltmar lets only the first one set the result and finish. If the camera
 * permission is missing when the surface is created, the camera never starts and only Mégsem
 * leaves the screen.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

/**
 * Reads a table's QR code with the camera, like ScannedBarcodeActivity, and returns it to the
 * order screen (request 156) as the extra "qrcode". The order screen asks for the camera
 * permission before it opens this.
 */
public class barcodeokeokeActivity extends AppCompatActivity {

    private CameraSource cameraSource;
    private BarcodeDetector barcodeDetector;
    SurfaceView surfaceView;
    TextView txtBarcodeValue;
    /** Set once a code is returned, so later frames don't return it again. */
    public int voltmar = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_barcode_okeoke);
        txtBarcodeValue = findViewById(R.id.txtBarcodeValue);
        surfaceView = findViewById(R.id.surfaceView);

        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // Without the permission, start is skipped with no message, and the preview
                    // stays blank.
                    if (ActivityCompat.checkSelfPermission(barcodeokeokeActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(surfaceView.getHolder());
                    }
                } catch (IOException e) {
                    hiba(e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // Frames with no QR code are ignored.
                if (barcodes.size() != 0) {
                    // Detections arrive off the main thread.
                    txtBarcodeValue.post(new Runnable() {
                        @Override
                        public void run() {
                            // Several posted runnables can queue up before finish takes effect.
                            // The flag is read and set only on the main thread, so the result is
                            // set and finish is called only once.
                            if (voltmar == 0) {
                                voltmar = 1;
                                // If one frame holds several codes, the first entry in the
                                // SparseArray is the one returned.
                                String qrcode = barcodes.valueAt(0).displayValue;
                                txtBarcodeValue.setText(qrcode);
                                Intent vissza = new Intent();
                                vissza.putExtra("qrcode", qrcode);
                                setResult(Activity.RESULT_OK, vissza);
                                finish();
                            }
                        }
                    });
                }
            }
        });
    }

    public void megsemclick(View v) {
        // No data is returned, so the caller sees only RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        cameraSource.stop();
        super.onDestroy();
    }

    public void hiba(Exception ex) {
        Log.d("barcodeokeoke", String.valueOf(ex.getMessage()));
    }
}
