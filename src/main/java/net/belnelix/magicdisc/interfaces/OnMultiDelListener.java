/*
 * Delete callback that hands the implementer a DelReturn on which it can call hide.
 */
package net.belnelix.magicdisc.interfaces;

public interface OnMultiDelListener {
    void onDel(DelReturn listener);

    interface DelReturn {
        void hide();
    }
}
