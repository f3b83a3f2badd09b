/*
 * Fixed-layout login reply made of five ints followed by content bytes, which are sized from the
 * total length passed in.
 */
package net.belnelix.magicdisc.entity;

import struct.StructClass;
import struct.StructField;

/**
 * 客户端登陆设备的返回包
 */
@StructClass
public class ResLoginDevicePackage {
    @StructField(order = 0)
    public int version;
    @StructField(order = 1)
    public int type;
    @StructField(order = 2)
    public int reserve;
    @StructField(order = 3)
    public int status;
    @StructField(order = 4)
    public int length;
    @StructField(order = 5)
    public byte[] content;

    private int len;
    public ResLoginDevicePackage(int lengthTotal) {
        len = lengthTotal;
        // The five 4-byte ints come first, so a total of 52 gives 32 content bytes; a total under
        // 20 gives a negative size and throws.
        content = new byte[len - 4 * 5];
    }
}
