/*
 * Mutable holder for one response's type plus five int settings and two strings, each reached
 * through a plain getter and setter with no checks or defaults, so unset ints read 0 and unset
 * strings read null.
 */
package net.belnelix.magicdisc.entity;

public class RSPWIFIEntity {

    private int RSP_TYPE;
    private int WIFI_EN;
    private int CHANNEL;
    private int HIDE_SSID;
    private int ENCRYP_EN;
    private String SSID;
    /**
     * Stored as given with no masking, and toString is not overridden, so printing the object
     * shows only its class name and hash, never this value.
     */
    private String PASSWORD;

    public int getRSP_TYPE() {
        return RSP_TYPE;
    }

    public void setRSP_TYPE(int RSP_TYPE) {
        this.RSP_TYPE = RSP_TYPE;
    }

    public int getWIFI_EN() {
        return WIFI_EN;
    }

    public void setWIFI_EN(int WIFI_EN) {
        this.WIFI_EN = WIFI_EN;
    }

    public int getCHANNEL() {
        return CHANNEL;
    }

    public void setCHANNEL(int CHANNEL) {
        this.CHANNEL = CHANNEL;
    }

    public int getHIDE_SSID() {
        return HIDE_SSID;
    }

    public void setHIDE_SSID(int HIDE_SSID) {
        this.HIDE_SSID = HIDE_SSID;
    }

    public int getENCRYP_EN() {
        return ENCRYP_EN;
    }

    public void setENCRYP_EN(int ENCRYP_EN) {
        this.ENCRYP_EN = ENCRYP_EN;
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getPASSWORD() {
        return PASSWORD;
    }

    public void setPASSWORD(String PASSWORD) {
        this.PASSWORD = PASSWORD;
    }
}
