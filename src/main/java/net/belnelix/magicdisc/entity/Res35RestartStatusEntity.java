/*
 * Holds a response type plus three int settings, TICK_EN, TICK_HOUR and TICK_MIN, through plain
 * getters and setters.
 */
package net.belnelix.magicdisc.entity;

public class Res35RestartStatusEntity {

    private int RSP_TYPE;
    private int TICK_EN;
    /**
     * Hour and minute are raw ints with no range check, so whatever value the setter receives is
     * kept.
     */
    private int TICK_HOUR;
    private int TICK_MIN;

    public int getRSP_TYPE() {
        return RSP_TYPE;
    }

    public void setRSP_TYPE(int RSP_TYPE) {
        this.RSP_TYPE = RSP_TYPE;
    }

    public int getTICK_EN() {
        return TICK_EN;
    }

    public void setTICK_EN(int TICK_EN) {
        this.TICK_EN = TICK_EN;
    }

    public int getTICK_HOUR() {
        return TICK_HOUR;
    }

    public void setTICK_HOUR(int TICK_HOUR) {
        this.TICK_HOUR = TICK_HOUR;
    }

    public int getTICK_MIN() {
        return TICK_MIN;
    }

    public void setTICK_MIN(int TICK_MIN) {
        this.TICK_MIN = TICK_MIN;
    }
}
