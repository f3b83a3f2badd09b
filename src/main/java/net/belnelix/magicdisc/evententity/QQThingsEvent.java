/*
 * Holds an integer flag; obj has no constructor parameter, so it stays null until assigned
 * directly.
 */
package net.belnelix.magicdisc.evententity;

import net.belnelix.magicdisc.entity.ResQQURLEntity;

public class QQThingsEvent {
	public QQThingsEvent(int flag){
		this.flag = flag;
	}

	public int flag;
	public ResQQURLEntity obj;
}
