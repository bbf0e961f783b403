/*
 * Holds one product id and its count as read from one JSON entry; voltupdate starts at 0.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

public class termekvisszatype {
    public long termekid = 0;
    public int termekvisszadarab = 0;
    public int voltupdate = 0;
}
