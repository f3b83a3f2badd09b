/*
 * Distinguishes two storage kinds, Internal and External, as plain constants.
 */
package net.belnelix.magicdisc.type;

public enum StorageType {
    Internal, External;
}
