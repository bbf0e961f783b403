/*
 * Stand-in for Google Play services' vision Detector, which no registry here serves: only the
 * members the app calls. A detector finds its items in a camera frame and hands them to its
 * processor.
 */
package com.google.android.gms.vision;

import android.graphics.Bitmap;
import android.util.SparseArray;

public abstract class Detector<T> {
    private Processor<T> processor;

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        public Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Finds the items in one frame. */
    public abstract SparseArray<T> detect(Bitmap frame);

    /** Called by CameraSource for each frame; the processor hears only of frames with items. */
    void receiveFrame(Bitmap frame) {
        SparseArray<T> items = detect(frame);
        if (processor != null && items.size() > 0)
            processor.receiveDetections(new Detections<>(items));
    }

    public void release() {
        if (processor != null)
            processor.release();
    }
}
