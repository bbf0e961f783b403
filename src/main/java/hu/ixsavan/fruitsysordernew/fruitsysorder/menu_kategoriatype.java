package hu.ixsavan.fruitsysordernew.fruitsysorder;

/**
 * One card of a menu: a sub-menu with the products it may be filled from (almenu_termek, a
 * comma-separated termekid list) and the product chosen for it. termekid stays null until a
 * product is chosen.
 */
public class menu_kategoriatype {
    public Long menu_id;
    public String almenu_nev;
    public String almenu_termek;
    public Long termekid;
    public Long termekkiszerelesid;
    public String termeknev;
}
