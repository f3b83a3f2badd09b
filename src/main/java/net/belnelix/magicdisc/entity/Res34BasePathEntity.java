/*
 * Holds a response type and a single BASE_PATH string; both are plain fields with no checks, so an
 * unset path reads null.
 */
package net.belnelix.magicdisc.entity;

public class Res34BasePathEntity {

    private int RSP_TYPE;
    private String BASE_PATH;

    public int getRSP_TYPE() {
        return RSP_TYPE;
    }

    public void setRSP_TYPE(int RSP_TYPE) {
        this.RSP_TYPE = RSP_TYPE;
    }

    public String getBASE_PATH() {
        return BASE_PATH;
    }

    public void setBASE_PATH(String BASE_PATH) {
        this.BASE_PATH = BASE_PATH;
    }
}
