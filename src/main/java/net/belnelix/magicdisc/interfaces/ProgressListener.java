/*
 * Progress callback base where process is required and folderChildSize defaults to doing nothing.
 */
package net.belnelix.magicdisc.interfaces;

public abstract class ProgressListener {
	public abstract void process(long progress);//子文件夹下载完成比例
	public void folderChildSize(long size){

	}
}
