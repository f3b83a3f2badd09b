/*
 * Holds four lists parsed from the help index, one per section. The nested bean classes differ
 * only in that ABOUTDOCBean adds DEV_TYPE. Getters and setters pass the lists straight through.
 */
package net.belnelix.magicdisc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Help index from the help server: help pages per product (ZXT_NS_100, ZXT_NS_200), common help
 * pages and the about pages. Each PATH is relative to the help base URL. Passed between screens,
 * so it and its beans are Serializable.
 */
public class HelperEntity implements Serializable {

    /**
     * List is not Serializable as a type, so serializing this entity works only if the stored
     * lists' runtime classes are, such as ArrayList.
     */
    private List<ZXTNS100Bean> ZXT_NS_100;
    private List<ZXTNS200Bean> ZXT_NS_200;
    private List<HELPDOCSBean> HELP_DOCS;
    private List<ABOUTDOCBean> ABOUT_DOC;

    /**
     * Returns the field as is, so a section that was never set comes back null rather than empty.
     */
    public List<ZXTNS100Bean> getZXT_NS_100() {
        return ZXT_NS_100;
    }

    public void setZXT_NS_100(List<ZXTNS100Bean> ZXT_NS_100) {
        this.ZXT_NS_100 = ZXT_NS_100;
    }

    public List<ZXTNS200Bean> getZXT_NS_200() {
        return ZXT_NS_200;
    }

    public void setZXT_NS_200(List<ZXTNS200Bean> ZXT_NS_200) {
        this.ZXT_NS_200 = ZXT_NS_200;
    }

    public List<HELPDOCSBean> getHELP_DOCS() {
        return HELP_DOCS;
    }

    public void setHELP_DOCS(List<HELPDOCSBean> HELP_DOCS) {
        this.HELP_DOCS = HELP_DOCS;
    }

    public List<ABOUTDOCBean> getABOUT_DOC() {
        return ABOUT_DOC;
    }

    public void setABOUT_DOC(List<ABOUTDOCBean> ABOUT_DOC) {
        this.ABOUT_DOC = ABOUT_DOC;
    }

    /**
     * ZXTNS100Bean and ZXTNS200Bean have the same two fields but are separate types, so a list of
     * one cannot be passed where the other is expected.
     */
    public static class ZXTNS100Bean implements Serializable {

        private String TITLE;
        private String PATH;

        public String getTITLE() {
            return TITLE;
        }

        public void setTITLE(String TITLE) {
            this.TITLE = TITLE;
        }

        public String getPATH() {
            return PATH;
        }

        public void setPATH(String PATH) {
            this.PATH = PATH;
        }
    }

    public static class ZXTNS200Bean implements Serializable {

        private String TITLE;
        private String PATH;

        public String getTITLE() {
            return TITLE;
        }

        public void setTITLE(String TITLE) {
            this.TITLE = TITLE;
        }

        public String getPATH() {
            return PATH;
        }

        public void setPATH(String PATH) {
            this.PATH = PATH;
        }
    }

    /**
     * Common help entry: a TITLE to show and a PATH under the help base URL.
     */
    public static class HELPDOCSBean implements Serializable {

        private String TITLE;
        private String PATH;

        public String getTITLE() {
            return TITLE;
        }

        public void setTITLE(String TITLE) {
            this.TITLE = TITLE;
        }

        public String getPATH() {
            return PATH;
        }

        public void setPATH(String PATH) {
            this.PATH = PATH;
        }
    }

    /**
     * The only bean with a third field, DEV_TYPE, held as a String like the others.
     */
    public static class ABOUTDOCBean implements Serializable {

        private String DEV_TYPE;
        private String TITLE;
        private String PATH;

        public String getDEV_TYPE() {
            return DEV_TYPE;
        }

        public void setDEV_TYPE(String DEV_TYPE) {
            this.DEV_TYPE = DEV_TYPE;
        }

        public String getTITLE() {
            return TITLE;
        }

        public void setTITLE(String TITLE) {
            this.TITLE = TITLE;
        }

        public String getPATH() {
            return PATH;
        }

        public void setPATH(String PATH) {
            this.PATH = PATH;
        }
    }
}
