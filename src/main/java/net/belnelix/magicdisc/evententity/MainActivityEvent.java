/*
 * Holds an integer flag, a boolean payload that defaults to false, and a cont count that no
 * constructor sets, so it starts at 0.
 */
package net.belnelix.magicdisc.evententity;

public class MainActivityEvent {
	public MainActivityEvent(int flag){
		this.flag = flag;
	}
	public MainActivityEvent(int flag, boolean obj){
		this.flag = flag;
		this.obj = obj;
	}
	public int flag;
	public int cont;
	public boolean obj;
}
