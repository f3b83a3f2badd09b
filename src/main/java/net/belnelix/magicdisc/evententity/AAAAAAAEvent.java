/*
 * Holds an integer flag and, when the two-argument constructor is used, an untyped payload object.
 */
package net.belnelix.magicdisc.evententity;

public class AAAAAAAEvent {
	public AAAAAAAEvent(int flag){
		this.flag = flag;
	}
	public AAAAAAAEvent(int flag,Object obj){
		this.flag = flag;
		this.obj = obj;
	}
	public int flag;
	public Object obj;
}
