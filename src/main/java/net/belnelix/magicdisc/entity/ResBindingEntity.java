/*
 * Response holder that adds a RSP_MSG string to the type and code pair; the ints default to 0 and
 * the message to null until set.
 */
package net.belnelix.magicdisc.entity;

public class ResBindingEntity {

    private int RSP_TYPE;
    private int RSP_CODE;
    private String RSP_MSG;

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

    public String getRSP_MSG() {
        return RSP_MSG;
    }

    public void setRSP_MSG(String RSP_MSG) {
        this.RSP_MSG = RSP_MSG;
    }
}
