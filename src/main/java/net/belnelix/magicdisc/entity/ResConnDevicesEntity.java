/*
 * Holds a response listing connected clients, each with host name, MAC and IP strings. The outer
 * class and its entries both implement Serializable, so the whole object can go through Java
 * serialization as long as the list set here is itself serializable.
 */
package net.belnelix.magicdisc.entity;

import java.io.Serializable;
import java.util.List;

public class ResConnDevicesEntity implements Serializable {

    private int RSP_TYPE;
    /**
     * Stored apart from CLIENTS_LISTS and not computed from it, so the count and the list's size
     * can differ if they are set separately.
     */
    private int CLIENT_SIZE;
    private List<CLIENTSLISTSBean> CLIENTS_LISTS;

    public int getCLIENT_SIZE() {
        return CLIENT_SIZE;
    }

    public void setCLIENT_SIZE(int CLIENT_SIZE) {
        this.CLIENT_SIZE = CLIENT_SIZE;
    }

    public int getRSP_TYPE() {
        return RSP_TYPE;
    }

    public void setRSP_TYPE(int RSP_TYPE) {
        this.RSP_TYPE = RSP_TYPE;
    }

    public List<CLIENTSLISTSBean> getCLIENTS_LISTS() {
        return CLIENTS_LISTS;
    }

    public void setCLIENTS_LISTS(List<CLIENTSLISTSBean> CLIENTS_LISTS) {
        this.CLIENTS_LISTS = CLIENTS_LISTS;
    }

    public static class CLIENTSLISTSBean implements Serializable {

        private String HOST_NAME;
        private String MAC;
        private String IP;

        public String getHOST_NAME() {
            return HOST_NAME;
        }

        public void setHOST_NAME(String HOST_NAME) {
            this.HOST_NAME = HOST_NAME;
        }

        public String getMAC() {
            return MAC;
        }

        public void setMAC(String MAC) {
            this.MAC = MAC;
        }

        public String getIP() {
            return IP;
        }

        public void setIP(String IP) {
            this.IP = IP;
        }
    }
}
