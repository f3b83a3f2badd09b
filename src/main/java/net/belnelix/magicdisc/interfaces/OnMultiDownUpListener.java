/*
 * One no-argument callback for a combined download-or-upload action.
 */
package net.belnelix.magicdisc.interfaces;

public interface OnMultiDownUpListener {
    public void onDownOrUp();
}
