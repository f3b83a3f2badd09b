/*
 * One no-argument callback for a move action, returning nothing.
 */
package net.belnelix.magicdisc.interfaces;

public interface OnMultiMoveListener {
    public void onMove();
}
