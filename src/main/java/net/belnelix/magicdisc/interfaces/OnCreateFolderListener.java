/*
 * Callback contract with one no-argument hook for folder creation.
 */
package net.belnelix.magicdisc.interfaces;

public interface OnCreateFolderListener {
	
	/**
	 * 当新建文件夹时
	 */
	public void onCreateFolder();

}
