/*
 * Builds the body of a delete request: the caller sets PARENT_DIR, fills SELECTED_INFO with path
 * and name pairs and sets SELECTED_SIZE, while REQ_TYPE already holds 22 from construction.
 * SELECTED_SIZE is stored apart from the list and never computed from it, so the caller keeps the
 * two in step.
 */
package net.belnelix.magicdisc.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Delete request. The annotated getters pin each JSON key to the exact upper-case name.
 */
public class ReqDeleteFileEntity {

    private int USER_PERVIEW;
    /**
     * Initialized to 22 so a fresh instance needs no type set; setREQ_TYPE can still overwrite it.
     */
    private int REQ_TYPE = 22;
    private String PARENT_DIR;
    private int SELECTED_SIZE;
    /**
     * Each entry goes out as an object with PATH and NAME keys, named by the nested class's
     * annotated getters.
     */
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
         * Shortcut that fills both keys at once when building SELECTED_INFO; the empty constructor
         * below leaves both null.
         */
        public SELECTEDINFOBean(String PATH, String NAME) {
            this.PATH = PATH;
            this.NAME = NAME;
        }
        public SELECTEDINFOBean() {
        }
    }
}
