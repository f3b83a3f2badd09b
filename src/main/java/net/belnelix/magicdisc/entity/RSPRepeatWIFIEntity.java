/*
 * Holds the device's reply listing the Wi-Fi networks it found for relay mode. The outer object
 * carries only the list. Each APCLILISTSBean is one network: its name, hardware address, signal,
 * authentication, encryption and channel.
 */
package net.belnelix.magicdisc.entity;

import java.util.List;

/**
 * Wi-Fi networks the device found for relay mode. APCLI_RSSI is a signal strength of 0-100.
 */
public class RSPRepeatWIFIEntity {

    /**
     * Null until set. The getter returns this same list, not a copy, so changes made through it
     * show here.
     */
    private List<APCLILISTSBean> APCLI_LISTS;

    public List<APCLILISTSBean> getAPCLI_LISTS() {
        return APCLI_LISTS;
    }

    public void setAPCLI_LISTS(List<APCLILISTSBean> APCLI_LISTS) {
        this.APCLI_LISTS = APCLI_LISTS;
    }

    public static class APCLILISTSBean {

        /**
         * Network name as the device reports it; nothing here trims, quotes or checks it.
         */
        private String APCLI_SSID;
        private String APCLI_BSSID;
        /**
         * An int, unlike the text fields, so readers can compare or sort signals by number.
         */
        private int APCLI_RSSI;
        /**
         * Authentication and encryption modes stay as the device's raw strings; nothing here maps
         * them to codes.
         */
        private String APCLI_AUTH;
        private String APCLI_ENCRY;
        /**
         * Radio channel as a plain int; it is never range-checked here.
         */
        private int APCLI_CHANNEL;

        public String getAPCLI_SSID() {
            return APCLI_SSID;
        }

        public void setAPCLI_SSID(String APCLI_SSID) {
            this.APCLI_SSID = APCLI_SSID;
        }

        public String getAPCLI_BSSID() {
            return APCLI_BSSID;
        }

        public void setAPCLI_BSSID(String APCLI_BSSID) {
            this.APCLI_BSSID = APCLI_BSSID;
        }

        public int getAPCLI_RSSI() {
            return APCLI_RSSI;
        }

        public void setAPCLI_RSSI(int APCLI_RSSI) {
            this.APCLI_RSSI = APCLI_RSSI;
        }

        public String getAPCLI_AUTH() {
            return APCLI_AUTH;
        }

        public void setAPCLI_AUTH(String APCLI_AUTH) {
            this.APCLI_AUTH = APCLI_AUTH;
        }

        public String getAPCLI_ENCRY() {
            return APCLI_ENCRY;
        }

        public void setAPCLI_ENCRY(String APCLI_ENCRY) {
            this.APCLI_ENCRY = APCLI_ENCRY;
        }

        public int getAPCLI_CHANNEL() {
            return APCLI_CHANNEL;
        }

        public void setAPCLI_CHANNEL(int APCLI_CHANNEL) {
            this.APCLI_CHANNEL = APCLI_CHANNEL;
        }
    }
}
