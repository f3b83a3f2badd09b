package net.belnelix.magicdisc.entity;

/**
 * Firmware version reply. VERSION is the raw int whose hex digits read as the version, 0x126 is
 * 1.2.6.
 */
public class RSPQueryUpdateEntity {

    private int VERSION;

    public int getVERSION() {
        return VERSION;
    }

    public void setVERSION(int VERSION) {
        this.VERSION = VERSION;
    }
}
