/*
 * Fixed-layout login request laid out in StructField order: three ints, a 16-byte userId, a
 * 16-byte challenge, then a length int.
 */
package net.belnelix.magicdisc.entity;

import struct.StructClass;
import struct.StructField;

/**
 * 客户端登陆设备的请求包
 */
@StructClass
public class ReqLoginDevicePackage {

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

}
