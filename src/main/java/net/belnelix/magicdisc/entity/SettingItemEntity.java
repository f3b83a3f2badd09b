/*
 * Mutable settings-row holder with a title, an int rID, an optional payload and msgNum; no
 * constructor sets msgNum, so it starts at 0.
 */
package net.belnelix.magicdisc.entity;

public class SettingItemEntity{

    public  String title;
    public  int rID;
    public Object obj;
    public int msgNum;

    public SettingItemEntity() {

    }

    public SettingItemEntity(String title, int rID) {
        this.title = title;
        this.rID = rID;
    }

    public SettingItemEntity(String title, int rID,Object obj) {
        this.title = title;
        this.rID = rID;
        this.obj = obj;
    }
}
