/*
 * Single callback for back presses, returning a boolean result.
 */
package net.belnelix.magicdisc.interfaces;

public interface OnBackPressedListener {
	public boolean onDoBack();
}
