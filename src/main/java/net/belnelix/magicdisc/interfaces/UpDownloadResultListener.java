/*
 * Upload and download result callback base where only result is required, errorMsg keeps its text
 * in the public emsg field, and the other hooks do nothing unless overridden.
 */
package net.belnelix.magicdisc.interfaces;

public abstract class UpDownloadResultListener {
    public String emsg;

    public abstract void result(String sourcePath);
    public void subFileSize(int size){

    }
    public void process(float progress,String currname){//子文件夹下载完成比例

    }

    /**
     * 错误信息
     * @param emsg
     */
    public void errorMsg(String emsg){
        this.emsg = emsg;
    }
    public void folderResult(String sourcePath){//子文件夹下载完成后回调

    }
}
