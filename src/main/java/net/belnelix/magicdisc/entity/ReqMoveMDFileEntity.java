/*
 * Carries a move request with the same shape as the delete request, but REQ_TYPE defaults to 24
 * and there is an extra TARGET_DIR. Every getter carries @JSONField with its exact upper-case key,
 * so fastjson writes each key exactly as named there.
 */
package net.belnelix.magicdisc.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ReqMoveMDFileEntity {

    private int USER_PERVIEW;
    /**
     * Starts at 24 on every new instance; setREQ_TYPE is the only way to change it.
     */
    private int REQ_TYPE = 24;
    private String PARENT_DIR;
    /**
     * Not derived from SELECTED_INFO; set it to the list's size yourself, e.g. 3 for three
     * selected entries.
     */
    private int SELECTED_SIZE;
    /**
     * Destination directory, while PARENT_DIR stays the source; both are sent as given, with no
     * path joining here.
     */
    private String TARGET_DIR;
    private List<SELECTEDINFOBean> SELECTED_INFO;

    @JSONField(name ="USER_PERVIEW")
    public int getUSER_PERVIEW() {
        return  USER_PERVIEW;
    }

    public void setUSER_PERVIEW(int user_perview) {
        this.USER_PERVIEW = user_perview;
    }

    @JSONField(name ="REQ_TYPE")
    public int getREQ_TYPE() {
        return REQ_TYPE;
    }

    public void setREQ_TYPE(int REQ_TYPE) {
        this.REQ_TYPE = REQ_TYPE;
    }

    @JSONField(name ="PARENT_DIR")
    public String getPARENT_DIR() {
        return PARENT_DIR;
    }

    public void setPARENT_DIR(String PARENT_DIR) {
        this.PARENT_DIR = PARENT_DIR;
    }

    @JSONField(name ="SELECTED_SIZE")
    public int getSELECTED_SIZE() {
        return SELECTED_SIZE;
    }

    public void setSELECTED_SIZE(int SELECTED_SIZE) {
        this.SELECTED_SIZE = SELECTED_SIZE;
    }

    @JSONField(name ="TARGET_DIR")
    public String getTARGET_DIR() {
        return TARGET_DIR;
    }

    public void setTARGET_DIR(String TARGET_DIR) {
        this.TARGET_DIR = TARGET_DIR;
    }

    @JSONField(name ="SELECTED_INFO")
    public List<SELECTEDINFOBean> getSELECTED_INFO() {
        return SELECTED_INFO;
    }

    public void setSELECTED_INFO(List<SELECTEDINFOBean> SELECTED_INFO) {
        this.SELECTED_INFO = SELECTED_INFO;
    }

    public static class SELECTEDINFOBean {

        private String PATH;
        private String NAME;

        @JSONField(name ="PATH")
        public String getPATH() {
            return PATH;
        }

        public void setPATH(String PATH) {
            this.PATH = PATH;
        }

        @JSONField(name ="NAME")
        public String getNAME() {
            return NAME;
        }

        public void setNAME(String NAME) {
            this.NAME = NAME;
        }

        /**
         * Empty constructor leaves PATH and NAME null; use the two-argument form to fill both when
         * building the list.
         */
        public SELECTEDINFOBean() {
        }

        public SELECTEDINFOBean(String PATH, String NAME) {
            this.PATH = PATH;
            this.NAME = NAME;
        }
    }
}
