/*
 * Carries a single int flag through EventBus; the no-argument constructor leaves it 0.
 */
package net.belnelix.musiclibrary.activity;

public class EventBusMessage {

    public int flag;

    public EventBusMessage(){}
    public EventBusMessage(int flag){
        this.flag=flag;
    }
}
