/*
 * Holds one login user: id, name, password, rights, picture number and the aktiv flag that the
 * grid adapter sets to 1 for the tapped user and 0 for the others.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

public class usertype {
    public Long userid;
    public Long jog_szint_id;
    public String usernev;
    public String password;
    public String jogok;
    /**
     * useradapter maps values 1 to 6 to a picture.
     */
    public Integer kep;
    public int aktiv = 0;

    public Long userid1;
    public Long userid2;
    public Long userid3;

    public Long jog_szint_id1;
    public Long jog_szint_id2;
    public Long jog_szint_id3;

    public String usernev1;
    public String usernev2;
    public String usernev3;

    public String password1;
    public String password2;
    public String password3;

    public String jogok1;
    public String jogok2;
    public String jogok3;

    public Integer kep1;
    public Integer kep2;
    public Integer kep3;

    public int aktiv1 = 0;
    public int aktiv2 = 0;
    public int aktiv3 = 0;

}
