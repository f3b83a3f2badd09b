/*
 * Wraps a single integer flag passed to the constructor.
 */
package net.belnelix.magicdisc.evententity;

public class WIFIChangeEvent {
    public WIFIChangeEvent(int flag){
        this.flag = flag;
    }
    public int flag;
}
