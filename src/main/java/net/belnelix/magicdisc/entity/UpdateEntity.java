package net.belnelix.magicdisc.entity;

import java.io.Serializable;

/**
 * Firmware update notice from the update server. version is text for Integer.decode, e.g.
 * "0x0126"; it is passed between screens, hence Serializable.
 */
public class UpdateEntity implements Serializable {

    private String version;
    private String update_log;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUpdate_log() {
        return update_log;
    }

    public void setUpdate_log(String update_log) {
        this.update_log = update_log;
    }
}
