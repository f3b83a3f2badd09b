/*
 * Holds an integer flag plus a DevicesEntity that is null unless the two-argument constructor
 * supplied it.
 */
package net.belnelix.magicdisc.evententity;

import net.belnelix.magicdisc.entity.DevicesEntity;

public class LoginDeviceEvent {
	public LoginDeviceEvent(int flag){
		this.flag = flag;
	}
	public LoginDeviceEvent(int flag,DevicesEntity entity){
		this.flag = flag;
        this.entity = entity;
	}

	public int flag;
    public DevicesEntity entity;
}
