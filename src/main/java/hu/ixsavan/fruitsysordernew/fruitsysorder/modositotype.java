package hu.ixsavan.fruitsysordernew.fruitsysorder;

import java.io.Serializable;

/**
 * One modifier of an ordered line. Travels in Bundles inside felutestype and the picker's result
 * list, so it is Serializable.
 */
public class modositotype implements Serializable {
    public long modositoid;
    public long modcsoportid;
    public String modosito_nev;
    public double felar;
    public double darab;
}
