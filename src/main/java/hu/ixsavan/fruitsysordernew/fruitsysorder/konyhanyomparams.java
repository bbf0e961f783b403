package hu.ixsavan.fruitsysordernew.fruitsysorder;

/**
 * One kitchen print job: parama is the Base64 text, tipus the printer kind (2 network, 4
 * Bluetooth), printernev the paired device's name, ip and port the network printer's address.
 */
public class konyhanyomparams {
    public int tipus;
    public String parama;
    public String printernev;
    public String ip;
    public String port;
}
