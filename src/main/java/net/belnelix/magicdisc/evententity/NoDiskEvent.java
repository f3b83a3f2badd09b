package net.belnelix.magicdisc.evententity;

/**
 * 没有磁盘的事件
 */

public class NoDiskEvent {
}
