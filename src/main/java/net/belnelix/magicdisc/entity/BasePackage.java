/*
 * Serialized by the struct library in StructField order, version first and then type.
 */
package net.belnelix.magicdisc.entity;

import struct.StructClass;
import struct.StructField;

/**
 * 包头：版本与类型，局域网搜索请求即为此包
 */
@StructClass
public class BasePackage {
    @StructField(order = 0)
    public int version;
    @StructField(order = 1)
    public int type;

    public BasePackage(int version, int type) {
        this.version = version;
        this.type = type;
    }
}
