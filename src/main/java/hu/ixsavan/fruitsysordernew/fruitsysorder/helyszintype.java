package hu.ixsavan.fruitsysordernew.fruitsysorder;

/**
 * One location of the venue, as the login screen's spinner lists it.
 */
public class helyszintype {
    public Long helyszinid;
    public String helyszinnev;
}
