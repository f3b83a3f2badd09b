/*
 * Names four sort keys: time, name, type and size.
 */
package net.belnelix.magicdisc.type;

public enum SortType {
    TIME, NAME, TYPE, SIZE;
}
