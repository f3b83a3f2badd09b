/*
 * Holds one response about a device record: a string OBJECT_ID, the response type, BINDER_STAT,
 * and the device's MAC, DEV_LTID, DEV_PID, DEV_MID and name. Fields pass through their getters and
 * setters untouched, with no validation or conversion.
 */
package net.belnelix.magicdisc.entity;

public class ResBindingInfoEntity {

    private String OBJECT_ID;
    private int RSP_TYPE;
    /**
     * A raw int with no mapping in this class; an unset value reads 0, which cannot be told apart
     * from an explicit 0.
     */
    private int BINDER_STAT;
    /**
     * Kept as a string, so its format is whatever was set; nothing here parses or normalizes it.
     */
    private String DEV_MAC;
    private String DEV_LTID;
    private int DEV_PID;
    private int DEV_MID;
    private String DEV_NAME;

    public String getOBJECT_ID() {
        return OBJECT_ID;
    }

    public void setOBJECT_ID(String OBJECT_ID) {
        this.OBJECT_ID = OBJECT_ID;
    }

    public int getRSP_TYPE() {
        return RSP_TYPE;
    }

    public void setRSP_TYPE(int RSP_TYPE) {
        this.RSP_TYPE = RSP_TYPE;
    }

    public int getBINDER_STAT() {
        return BINDER_STAT;
    }

    public void setBINDER_STAT(int BINDER_STAT) {
        this.BINDER_STAT = BINDER_STAT;
    }

    public String getDEV_MAC() {
        return DEV_MAC;
    }

    public void setDEV_MAC(String DEV_MAC) {
        this.DEV_MAC = DEV_MAC;
    }

    public String getDEV_LTID() {
        return DEV_LTID;
    }

    public void setDEV_LTID(String DEV_LTID) {
        this.DEV_LTID = DEV_LTID;
    }

    public int getDEV_PID() {
        return DEV_PID;
    }

    public void setDEV_PID(int DEV_PID) {
        this.DEV_PID = DEV_PID;
    }

    public int getDEV_MID() {
        return DEV_MID;
    }

    public void setDEV_MID(int DEV_MID) {
        this.DEV_MID = DEV_MID;
    }

    public String getDEV_NAME() {
        return DEV_NAME;
    }

    public void setDEV_NAME(String DEV_NAME) {
        this.DEV_NAME = DEV_NAME;
    }
}
