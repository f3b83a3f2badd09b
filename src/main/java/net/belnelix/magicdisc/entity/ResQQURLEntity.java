/*
 * Holds a response type and one URL string, kept as set with no parsing; an unset URL reads null.
 */
package net.belnelix.magicdisc.entity;

public class ResQQURLEntity {

    private int RSP_TYPE;
    private String URL;

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public int getRSP_TYPE() {
        return RSP_TYPE;
    }

    public void setRSP_TYPE(int RSP_TYPE) {
        this.RSP_TYPE = RSP_TYPE;
    }
}
