/*
 * Holds one page of a directory listing: response code and type, EDIT_ENABLE, ITEM_TYPE, paging
 * fields and a list of entries. Each entry keeps a name, PATH_NAME, THRUMB_PATH, an int IS_DIR, a
 * long SIZE and a long MDF_TIME, and exposes IS_DIR as a boolean and MDF_TIME also as formatted
 * text.
 */
package net.belnelix.magicdisc.entity;

import java.io.Serializable;
import java.util.List;

import net.belnelix.magicdisc.tools.KTools;

public class ResFileListEntity implements Serializable {

    private int EDIT_ENABLE;
    private int RSP_CODE;
    private int ITEM_TYPE;
    private int RSP_TYPE;
    private int PAGING;
    private int ITEM_SIZE;
    /**
     * PAGING and END_PAGE are plain ints; nothing here ties them to ITEM_SIZE or to the list's
     * length.
     */
    private int END_PAGE;
    private List<ITEMLISTSBean> ITEM_LISTS;

    public int getEDIT_ENABLE() {
        return EDIT_ENABLE;
    }

    public void setEDIT_ENABLE(int EDIT_ENABLE) {
        this.EDIT_ENABLE = EDIT_ENABLE;
    }

    public int getITEM_TYPE() {
        return ITEM_TYPE;
    }

    public void setITEM_TYPE(int ITEM_TYPE) {
        this.ITEM_TYPE = ITEM_TYPE;
    }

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

    public int getITEM_SIZE() {
        return ITEM_SIZE;
    }

    public void setITEM_SIZE(int ITEM_SIZE) {
        this.ITEM_SIZE = ITEM_SIZE;
    }

    public int getPAGING() {
        return PAGING;
    }

    public void setPAGING(int PAGING) {
        this.PAGING = PAGING;
    }

    public int getEND_PAGE() {
        return END_PAGE;
    }

    public void setEND_PAGE(int END_PAGE) {
        this.END_PAGE = END_PAGE;
    }

    public List<ITEMLISTSBean> getITEM_LISTS() {
        return ITEM_LISTS;
    }

    public void setITEM_LISTS(List<ITEMLISTSBean> ITEM_LISTS) {
        this.ITEM_LISTS = ITEM_LISTS;
    }

    public static class ITEMLISTSBean {

        private String THRUMB_PATH;
        private String NAME;
        private String PATH_NAME;
        private int IS_DIR;
        /**
         * SIZE is a long, so values beyond the int range are kept whole.
         */
        private long SIZE;
        private long MDF_TIME;

        public String getTHRUMB_PATH() {
            return THRUMB_PATH;
        }

        public void setTHRUMB_PATH(String THRUMB_PATH) {
            this.THRUMB_PATH = THRUMB_PATH;
        }

        public String getNAME() {
            return NAME;
        }

        public void setNAME(String NAME) {
            this.NAME = NAME;
        }

        public String getPATH_NAME() {
            return PATH_NAME;
        }

        public void setPATH_NAME(String PATH_NAME) {
            this.PATH_NAME = PATH_NAME;
        }

        /**
         * Only an exact 1 gives true, so 0, 2 and -1 all give false. The getter returns a boolean
         * while the setter takes an int, so the property is read and written with different types.
         */
        public boolean getIS_DIR() {
            return IS_DIR == 1;
        }

        public void setIS_DIR(int IS_DIR) {
            this.IS_DIR = IS_DIR;
        }

        public long getSIZE() {
            return SIZE;
        }

        public void setSIZE(long SIZE) {
            this.SIZE = SIZE;
        }

        public long getMDF_TIME() {
            return MDF_TIME;
        }

        /**
         * Formats on every call by passing the raw MDF_TIME to KTools.getFormatDateTime; nothing
         * is cached, and getMDF_TIME still returns the unformatted long.
         */
        public String getFormatMDF_TIME() {
            return KTools.getFormatDateTime(MDF_TIME);
        }

        public void setMDF_TIME(long MDF_TIME) {
            this.MDF_TIME = MDF_TIME;
        }
    }
}
