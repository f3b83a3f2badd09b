package net.belnelix.magicdisc.entity;

/**
 * App update notice from the update server: versionCode, version name, APK address, notes,
 * file name to save as, and whether the update is forced.
 */
public class APPUpdateEntity {

    public int aVersion;
    public String aVerName;
    public String aurl;
    public String aNote;
    public String apkName;
    public boolean isForced;
}
