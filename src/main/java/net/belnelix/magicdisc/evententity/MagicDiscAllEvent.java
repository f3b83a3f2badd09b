/*
 * Holds an integer flag and an optional ResFileListEntity; LocalAllFragment treats flag 512 as a
 * request to re-sort its list.
 */
package net.belnelix.magicdisc.evententity;

import net.belnelix.magicdisc.entity.ResFileListEntity;

public class MagicDiscAllEvent {
	public MagicDiscAllEvent(int flag){
		this.flag = flag;
	}
	public MagicDiscAllEvent(int flag,ResFileListEntity obj){
		this.flag = flag;
		this.obj = obj;
	}
	public int flag;
    public ResFileListEntity obj;
}
