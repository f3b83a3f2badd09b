/*
 * Callback receiving a single chosen file as one string.
 */
package net.belnelix.magicdisc.interfaces;

public interface OnMUDFileChoiceListener {
	void choiceFile(String fileNameExt);
}
