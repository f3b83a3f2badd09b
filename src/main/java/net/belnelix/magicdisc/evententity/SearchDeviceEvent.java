/*
 * Holds an integer flag plus either one DevicesEntity or a list of them, depending on the
 * constructor used; whichever field that constructor does not set stays null, so a consumer has to
 * null-check both.
 */
package net.belnelix.magicdisc.evententity;

import java.util.ArrayList;

import net.belnelix.magicdisc.entity.DevicesEntity;

public class SearchDeviceEvent {
    public SearchDeviceEvent(int flag){
        this.flag = flag;
    }
    public SearchDeviceEvent(int flag, DevicesEntity entity){
        this.flag = flag;
        this.entity = entity;
    }
    public SearchDeviceEvent(int flag, ArrayList<DevicesEntity> entities){
        this.flag = flag;
        this.entities = entities;
    }

    public int flag;
    public DevicesEntity entity;
    public ArrayList<DevicesEntity> entities;
}
