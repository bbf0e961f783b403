/*
 * Stand-in for Google Play services' vision Barcode: the members the app reads.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int ALL_FORMATS = 0;
    public static final int QR_CODE = 256;

    public String rawValue;
    public String displayValue;

    public Barcode(String value) {
        rawValue = value;
        displayValue = value;
    }
}
