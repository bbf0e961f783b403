/*
 * Stand-in for Google Play services' vision CameraSource: the camera is a device, so this one
 * takes its frames from the image file that the system property "gms.camera.image" names and
 * feeds one frame every half second to its detector while it runs. No file, no frames.
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {
    public static final String IMAGE_PROPERTY = "gms.camera.image";

    private final Detector<?> detector;
    private Thread frames;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }

    public synchronized CameraSource start(SurfaceHolder holder) throws IOException {
        final String image = System.getProperty(IMAGE_PROPERTY);
        if (image == null || image.isEmpty())
            throw new IOException("No camera: set " + IMAGE_PROPERTY);
        stop();
        frames = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    Bitmap frame = BitmapFactory.decodeFile(image);
                    if (frame != null)
                        detector.receiveFrame(frame);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "camera-frames");
        frames.setDaemon(true);
        frames.start();
        return this;
    }

    public synchronized void stop() {
        if (frames != null) {
            frames.interrupt();
            frames = null;
        }
    }
}
