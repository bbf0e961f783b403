/*
 * Plain public-field record with two Long ids, a name and seven int fields, with no logic and no
 * defaults beyond Java's zero and null.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

public class asztaltypealap {
    public Long asztalid;
    public Long asztalrendelesid;
    public int emelet;
    public int meretx;
    public int meretz;
    public String nev;
    public int posx;
    public int posy;
    public int alakzat;
    public int status;
}
