package net.belnelix.magicdisc.entity;

import struct.StructClass;
import struct.StructField;

/**
 * 客户端请求设备的通用包：登录包的包头加 length 字节的json内容
 */
@StructClass
public class CommonTcpReqPackage {
    @StructField(order = 0)
    public int version;
    @StructField(order = 1)
    public int type;
    @StructField(order = 2)
    public int reserve;
    @StructField(order = 3)
    public byte[] userId = new byte[16];
    @StructField(order = 4)
    public byte[] challenge = new byte[16];
    @StructField(order = 5)
    public int length;
    /**
     * The whole array is packed, so it must hold exactly length bytes.
     */
    @StructField(order = 6)
    public byte[] content;
}
