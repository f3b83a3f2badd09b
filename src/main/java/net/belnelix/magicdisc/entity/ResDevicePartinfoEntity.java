/*
 * Holds a response describing storage: a result code, a type, a partition count, USB_STAT, MOUNTED
 * and a list of partitions, each with a path and TOTAL and USED figures. Both classes implement
 * Serializable, so the object and its entries can be serialized together.
 */
package net.belnelix.magicdisc.entity;

import java.io.Serializable;
import java.util.List;

public class ResDevicePartinfoEntity implements Serializable{

    private int RSP_CODE;
    private int RSP_TYPE;
    /**
     * Set independently of PART_INFO; nothing keeps it equal to the list's size.
     */
    private int PART_SIZE;
    private int USB_STAT;
    private List<PARTINFOBean> PART_INFO;
    /**
     * Raw int flag with no mapping in this class; an unset value reads 0.
     */
    private int MOUNTED;

    public int getRSP_CODE() {
        return RSP_CODE;
    }

    public void setRSP_CODE(int RSP_CODE) {
        this.RSP_CODE = RSP_CODE;
    }

    public int getRSP_TYPE() {
        return RSP_TYPE;
    }

    public void setRSP_TYPE(int RSP_TYPE) {
        this.RSP_TYPE = RSP_TYPE;
    }

    public int getMOUNTED() {
        return MOUNTED;
    }

    public void setMOUNTED(int MOUNTED) {
        this.MOUNTED = MOUNTED;
    }

    public int getPART_SIZE() {
        return PART_SIZE;
    }

    public void setPART_SIZE(int PART_SIZE) {
        this.PART_SIZE = PART_SIZE;
    }

    public int getUSB_STAT() {
        return USB_STAT;
    }

    public void setUSB_STAT(int USB_STAT) {
        this.USB_STAT = USB_STAT;
    }

    public List<PARTINFOBean> getPART_INFO() {
        return PART_INFO;
    }

    public void setPART_INFO(List<PARTINFOBean> PART_INFO) {
        this.PART_INFO = PART_INFO;
    }

    public static class PARTINFOBean implements Serializable{

        private String PATH;
        /**
         * TOTAL and USED are plain ints with no unit conversion or ordering rule here; USED is not
         * required to be at most TOTAL.
         */
        private int TOTAL;
        private int USED;

        public String getPATH() {
            return PATH;
        }

        public void setPATH(String PATH) {
            this.PATH = PATH;
        }

        public int getTOTAL() {
            return TOTAL;
        }

        public void setTOTAL(int TOTAL) {
            this.TOTAL = TOTAL;
        }

        public int getUSED() {
            return USED;
        }

        public void setUSED(int USED) {
            this.USED = USED;
        }
    }
}
