/*
 * Pairs an integer flag with an optional DevicesEntity; the one-argument constructor leaves entity
 * null, so readers must check it before use.
 */
package net.belnelix.magicdisc.evententity;

import net.belnelix.magicdisc.entity.DevicesEntity;

public class LoginDevice2Event {
	public LoginDevice2Event(int flag){
		this.flag = flag;
	}
	public LoginDevice2Event(int flag,DevicesEntity entity){
		this.flag = flag;
        this.entity = entity;
	}

	public int flag;
    public DevicesEntity entity;
}
