/*
 * offsize stays 0 with either constructor, and the one-argument form leaves fsize at 0 as well.
 */
package net.belnelix.magicdisc.entity;

/**
 * 文件夹上传下载中的一个文件：路径、大小与续传起点
 */
public class MLFileEntity {

    public String fpath;/*文件路径*/
    public long fsize;/*文件大小*/
    public long offsize;/*续传起点*/

    public MLFileEntity(String fpath) {
        this.fpath = fpath;
    }

    public MLFileEntity(String fpath, long fsize) {
        this.fpath = fpath;
        this.fsize = fsize;
    }
}
