package net.belnelix.magicdisc.entity;

/**
 * Backup folder reply. PATH is the device folder that receives this phone's backups.
 */
public class RSPBackupEntity {

    private String PATH;

    public String getPATH() {
        return PATH;
    }

    public void setPATH(String PATH) {
        this.PATH = PATH;
    }
}
