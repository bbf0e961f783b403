/*
 * Plain data for one grid row, with three parallel field sets suffixed 1 to 3, one for each cell;
 * termeklist.getView copies set n onto cell n. A null termekkiszerelesid n marks that cell as
 * empty.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

public class termektype {
    public double ar1;
    public double ar2;
    public double ar3;

    public int tipus1 = 0;
    public int tipus2 = 0;
    public int tipus3 = 0;

    public int termekvissza1;
    public int termekvissza2;
    public int termekvissza3;

    /**
     * Defaulting to 0, vankore is read by termeklist as a fixed round whenever it is zero or
     * above; only a negative value lets the activity's current round apply.
     */
    public int vankore1;
    public int vankore2;
    public int vankore3;

    public Long menu_id1;
    public Long menu_id2;
    public Long menu_id3;

    public Long termekid1;
    public Long termekid2;
    public Long termekid3;

    public Long termekkiszkapcs1;
    public Long termekkiszkapcs2;
    public Long termekkiszkapcs3;

    public Long termekkiszerelesid1;
    public Long termekkiszerelesid2;
    public Long termekkiszerelesid3;

    public String nev1;
    public String nev2;
    public String nev3;

    public String termek_mod1;
    public String termek_mod2;
    public String termek_mod3;

    public String termek_mod_kot1;
    public String termek_mod_kot2;
    public String termek_mod_kot3;

    public int szin1;
    public int szin2;
    public int szin3;

    public int bszin1;
    public int bszin2;
    public int bszin3;
}
