/*
 * ORM row whose _id the database assigns; callers fill the four text fields through the second
 * constructor and leave id at 0.
 */
package net.belnelix.magicdisc.entity;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 自定义快速备份目录，按设备 dev_mac 保存
 */
@Table("CustomAddBackUpEntity")
public class CustomAddBackUpEntity {

    /**
     * AUTO_INCREMENT lets the database assign _id on insert, so a new entity keeps 0 until it is
     * saved.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    @Column("_id")
    public int id;/*记录ID*/

    public String name;/*目录名*/
    public String filePath;/*手机上的目录绝对路径*/
    public String targetPath;/*备份到设备的目录*/
    public String dev_mac;

    public CustomAddBackUpEntity() {
    }

    public CustomAddBackUpEntity(String name, String filePath, String targetPath, String dev_mac) {
        this.name = name;
        this.filePath = filePath;
        this.targetPath = targetPath;
        this.dev_mac = dev_mac;
    }
}
