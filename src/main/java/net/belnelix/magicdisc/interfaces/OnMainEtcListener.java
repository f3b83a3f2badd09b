/*
 * One no-argument callback, onGoListTop, with no return value.
 */
package net.belnelix.magicdisc.interfaces;

public interface OnMainEtcListener {

    public void onGoListTop();
}
