/*
 * Holds an integer flag and an optional TaskUpDownEntity, which the one-argument constructor
 * leaves null.
 */
package net.belnelix.magicdisc.evententity;

import net.belnelix.magicdisc.entity.TaskUpDownEntity;

public class TaskDownUpEvent {
	public TaskDownUpEvent(int flag){
		this.flag = flag;
	}
	public TaskDownUpEvent(int flag, TaskUpDownEntity obj){
		this.flag = flag;
		this.obj = obj;
	}
	public int flag;
    public TaskUpDownEntity obj;
}
