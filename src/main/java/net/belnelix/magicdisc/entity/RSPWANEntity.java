/*
 * Holds the device's WAN settings reply as a type code plus one settings object. Which fields of
 * that object are filled depends on the code. Readers check WAN_TYPE first and then read only the
 * WAN_CFG fields of that type. The rest keep Java's default of null.
 */
package net.belnelix.magicdisc.entity;

/**
 * WAN settings reply. WAN_TYPE is 0 DHCP, 1 static IP, 2 PPPoE, 3 relay; WAN_CFG holds the keys
 * of that type only.
 */
public class RSPWANEntity {

    /**
     * Picks the WAN_CFG group to read: 1 selects IP to DNS2, 2 selects USERNAME and PASSWORD, and
     * 3 selects APCLI_SSID and APCLI_KEY.
     */
    private int WAN_TYPE;
    /**
     * One bean serves all four types. For DHCP (type 0) no group in it applies, so every field can
     * be null.
     */
    private WANCFGBean WAN_CFG;

    public int getWAN_TYPE() {
        return WAN_TYPE;
    }

    public void setWAN_TYPE(int WAN_TYPE) {
        this.WAN_TYPE = WAN_TYPE;
    }

    public WANCFGBean getWAN_CFG() {
        return WAN_CFG;
    }

    public void setWAN_CFG(WANCFGBean WAN_CFG) {
        this.WAN_CFG = WAN_CFG;
    }

    /**
     * Any field outside the current type's group is left unset, so a reader that ignores WAN_TYPE
     * gets nulls rather than stale values.
     */
    public static class WANCFGBean {

        /*静态IP*/
        private String IP;
        /**
         * The static-IP values are kept as text exactly as received, in dotted form; this class
         * does no parsing or validation.
         */
        private String MASK;
        private String GATEWAY;
        private String DNS1;
        private String DNS2;
        /*PPPoE*/
        private String USERNAME;
        /**
         * The PPPoE password is held here as a plain string, the same as every other field in this
         * class.
         */
        private String PASSWORD;
        /*无线中继*/
        private String APCLI_SSID;
        /**
         * The relay key sits beside the relay network name, and both are used only when WAN_TYPE
         * is 3.
         */
        private String APCLI_KEY;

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

        public String getDNS2() {
            return DNS2;
        }

        public void setDNS2(String DNS2) {
            this.DNS2 = DNS2;
        }

        public String getUSERNAME() {
            return USERNAME;
        }

        public void setUSERNAME(String USERNAME) {
            this.USERNAME = USERNAME;
        }

        public String getPASSWORD() {
            return PASSWORD;
        }

        public void setPASSWORD(String PASSWORD) {
            this.PASSWORD = PASSWORD;
        }

        public String getAPCLI_SSID() {
            return APCLI_SSID;
        }

        public void setAPCLI_SSID(String APCLI_SSID) {
            this.APCLI_SSID = APCLI_SSID;
        }

        public String getAPCLI_KEY() {
            return APCLI_KEY;
        }

        public void setAPCLI_KEY(String APCLI_KEY) {
            this.APCLI_KEY = APCLI_KEY;
        }
    }
}
