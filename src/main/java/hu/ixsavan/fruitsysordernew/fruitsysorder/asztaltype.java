/*
 * Row model for the three-column adapter: the fields suffixed 1, 2 and 3 fill the first, second
 * and third cell, a null id hides that cell, and tipus picks its background.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

public class asztaltype {
    public Long asztalid1;
    public Long asztalrendelesid1;
    public String nev1;
    public int tipus1;

    public Long asztalid2;
    public Long asztalrendelesid2;
    public String nev2;
    public int tipus2;

    public Long asztalid3;
    public Long asztalrendelesid3;
    public String nev3;
    public int tipus3;
}
