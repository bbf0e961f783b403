/*
 * Serializable order item holding quantity, price, names and ids, a list of modositotype modifiers
 * and free extra text. getosszeg adds the modifier surcharges to the item price, and
 * getmodosstring builds the modifier line shown under the name. Every instance gets a random
 * 10-character egyediazonosito, and clone issues a fresh one so a copy never shares it.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

public class felutestype implements Serializable, Cloneable {
    private static final String ALLOWED_CHARACTERS ="0123456789qwertyuiopasdfghjklzxcvbnm";
    public double darab;
    public double ar;
    public String nev;
    public Long rendelesid;
    public long termekid;
    public long termekkiszerelesid;

    public Long menu_id;
    public int elozorendeles;
    public int fomenu=0;
    public int almenu=0;
    public ArrayList<modositotype> modosok = new ArrayList<modositotype>();
    public int kor=-1;
    public int vendeg=0;

    public long ido;
    public String extra_modos = "";
    /**
     * Drawn from 36 characters, which gives 36^10 possible values. Uniqueness is not checked
     * against other instances.
     */
    public String egyediazonosito = getRandomString(10);

    public String termekkapcssorszam = "";
    public int visszaszamlalos = 0;
    @Override
    public Object clone() {
        try {
            // Object.clone copies fields shallowly, so the clone and the original share the same
            // modosok list object; only the identifier is replaced.
            felutestype vissza = (felutestype)super.clone();
            vissza.egyediazonosito = getRandomString(10);
            return vissza;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }


    public double getosszeg() {
        try {
            // Adds felar times darab for each modifier to the price. darab of the item itself is
            // not applied: ar 1000 with one modifier of felar 200 and darab 2 gives 1400. On any
            // exception the plain price is returned.
            double osszeg = ar;
            for (int i=0;i<modosok.size();i++) {
                osszeg = osszeg + modosok.get(i).felar*modosok.get(i).darab;
            }
            return osszeg;
        } catch (Exception e) {
            return ar;
        }
    }
    public String getmodosstring() {
        // An empty string means there are no modifiers and no extra text, and a null extra_modos
        // counts as empty.
        if  ((modosok.size()==0) && ((this.extra_modos==null) || (this.extra_modos.isEmpty())))
            return "";
        else {
            // The text starts with a newline so it prints on its own line under the name.
            // Modifiers are joined by ", ", any modifier whose darab is not 1 gets its count in
            // parentheses, and the extra text comes last, for example "\nA, B (" + darab + "),
            // extra".
            String vissza = "\n";
            for (int i =0 ;i<modosok.size();i++) {
                if (i>0)
                    vissza = vissza + ", ";
                if (modosok.get(i).darab==1) {
                    vissza = vissza + modosok.get(i).modosito_nev;
                } else {
                    vissza = vissza + modosok.get(i).modosito_nev + " ("+modosok.get(i).darab+")";
                }
            }
            if ((this.extra_modos!=null) && (this.extra_modos.isEmpty()==false)) {
                if (modosok.size()>0) {
                    vissza = vissza + ", ";
                }
                vissza = vissza + this.extra_modos;
            }
            return vissza;
        }
    }
    public static String getRandomString(int sizeOfRandomString)
    {
        // A new Random is created on each call, and each character is picked independently from
        // ALLOWED_CHARACTERS.
        Random random = new Random();
        StringBuilder sb = new StringBuilder(sizeOfRandomString);
        for(int i=0;i<sizeOfRandomString;++i)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString();
    }
}
