/*
 * Holds an integer flag and an untyped payload, which stays null when only the flag is given.
 */
package net.belnelix.magicdisc.evententity;

public class DevicePartinfoEvent {
	public DevicePartinfoEvent(int flag){
		this.flag = flag;
	}
	public DevicePartinfoEvent(int flag, Object obj){
		this.flag = flag;
		this.obj = obj;
	}
	public int flag;
	public Object obj;
}
