/*
 * Bean with one long SIZE, read and written through its getter and setter.
 */
package net.belnelix.magicdisc.entity;

/**
 * 查询设备文件大小的返回：SIZE 为设备上已有的字节数，文件不存在时为0
 */
public class CheckMDFileEntity {

    private long SIZE;

    public long getSIZE() {
        return SIZE;
    }

    public void setSIZE(long SIZE) {
        this.SIZE = SIZE;
    }
}
