/*
 * Holds a network-status response: addresses as strings (IP, MASK, GATEWAY, DNS1, DNS2, MAC) and
 * three ints (response type, ONLINE, WAN_TYPE), each behind a plain getter and setter.
 */
package net.belnelix.magicdisc.entity;

public class ResNetworkEntity {

    private String DNS1;
    private int RSP_TYPE;
    /**
     * Address fields are kept as text exactly as set; nothing here parses, validates or converts
     * them, so an unset one reads null.
     */
    private String IP;
    private String MASK;
    private String DNS2;
    private String MAC;
    /**
     * ONLINE and WAN_TYPE are raw ints with no mapping in this class; each reads 0 until set.
     */
    private int ONLINE;
    private int WAN_TYPE;
    private String GATEWAY;

    public int getONLINE() {
        return ONLINE;
    }

    public void setONLINE(int ONLINE) {
        this.ONLINE = ONLINE;
    }

    public String getMAC() {
        return MAC;
    }

    public void setMAC(String MAC) {
        this.MAC = MAC;
    }

    public String getGATEWAY() {
        return GATEWAY;
    }

    public void setGATEWAY(String GATEWAY) {
        this.GATEWAY = GATEWAY;
    }

    public String getDNS1() {
        return DNS1;
    }

    public void setDNS1(String DNS1) {
        this.DNS1 = DNS1;
    }

    public int getRSP_TYPE() {
        return RSP_TYPE;
    }

    public void setRSP_TYPE(int RSP_TYPE) {
        this.RSP_TYPE = RSP_TYPE;
    }

    public int getWAN_TYPE() {
        return WAN_TYPE;
    }

    public void setWAN_TYPE(int WAN_TYPE) {
        this.WAN_TYPE = WAN_TYPE;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public String getMASK() {
        return MASK;
    }

    public void setMASK(String MASK) {
        this.MASK = MASK;
    }

    public String getDNS2() {
        return DNS2;
    }

    public void setDNS2(String DNS2) {
        this.DNS2 = DNS2;
    }
}
