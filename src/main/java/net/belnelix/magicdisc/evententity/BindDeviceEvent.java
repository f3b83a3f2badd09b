/*
 * Carries only an integer flag, set once by the constructor.
 */
package net.belnelix.magicdisc.evententity;

public class BindDeviceEvent {
	public BindDeviceEvent(int flag){
		this.flag = flag;
	}
	public int flag;
}
