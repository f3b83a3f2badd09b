package net.belnelix.magicdisc.entity;

import struct.StructClass;
import struct.StructField;

/**
 * 设备返回的通用包：与登录返回包同样的20字节包头，之后为json内容
 */
@StructClass
public class CommonTCPResPackage {
    @StructField(order = 0)
    public int version;
    @StructField(order = 1)
    public int type;
    @StructField(order = 2)
    public int reserve;
    @StructField(order = 3)
    public int status;
    /**
     * Number of json bytes in content; readers use only this many.
     */
    @StructField(order = 4)
    public int length;
    @StructField(order = 5)
    public byte[] content;

    public CommonTCPResPackage(int lengthTotal) {
        // Content is the total minus the five 4-byte header fields. A total below 20 makes the
        // array size negative and throws.
        content = new byte[lengthTotal - 4 * 5];
    }
}
