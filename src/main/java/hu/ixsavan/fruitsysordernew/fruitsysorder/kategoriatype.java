package hu.ixsavan.fruitsysordernew.fruitsysorder;

/**
 * One main category of the order screen, with its background and text colour.
 */
public class kategoriatype {
    public Long kategoriaid;
    public String kategorianev;
    public int szin;
    public int bszin;
}
