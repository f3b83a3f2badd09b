/*
 * Minimal response holder with just a type and a result code, both ints that read 0 until set.
 */
package net.belnelix.magicdisc.entity;

public class ResBaseJsonEntity {

    private int RSP_TYPE;
    private int RSP_CODE;

    public int getRSP_TYPE() {
        return RSP_TYPE;
    }

    public void setRSP_TYPE(int RSP_TYPE) {
        this.RSP_TYPE = RSP_TYPE;
    }

    public int getRSP_CODE() {
        return RSP_CODE;
    }

    public void setRSP_CODE(int RSP_CODE) {
        this.RSP_CODE = RSP_CODE;
    }
}
