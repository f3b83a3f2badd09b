package net.belnelix.magicdisc.entity;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.util.Date;

import net.belnelix.magicdisc.net.PGTunnelConnTool;

/**
 * 设备信息：局域网搜索或云端设备表得到，登录成功后按 dev_mac 保存在本地数据库
 */
@Table("MDDevicesEntity")
public class DevicesEntity {

    @PrimaryKey(AssignType.AUTO_INCREMENT)
    @Column("_id")
    public int id;/*记录ID*/

    public int version;/*搜索返回包版本，为1时binder_stat有效*/
    public int type;/*消息包类型*/
    public int dev_mid;/*厂商ID*/
    public int dev_pid;/*产品ID：1 MD1，2 无线读卡器，3 MD2*/
    public String dev_mac;/*MAC地址，如 AA:BB:CC:DD:EE:FF*/
    public String lan_ip;
    public String lan_mask;
    public String wan_ip;
    public String wan_mask;
    public int fw_version;/*固件版本*/
    public String dev_name;/*SSID*/
    public String host_name;/*设备名称*/
    public int binder_stat;/*绑定状态：0未绑定，-1未知，其他已绑定*/
    public boolean isMagicDisc;
    public String useIP;/*局域网为设备IP，穿透时为 127.0.0.1:端口*/
    public int sauthority;/*权限：1所有者，共享设备为共享权限*/

    /*云端设备表*/
    public String objectId;
    public String userObjectId;
    public String dev_ltid;/*设备PeerID*/
    public Date binder_time;
    public boolean isShareDevice;
    public String shareObjId;

    /*设备登录帐户*/
    public String deviceAccount;
    public String devicePWD;

    /**
     * The rest is per session: the challenge is set at login (and recomputed from account and
     * password when null), and the tunnel state belongs to the running tunnel only.
     */
    @Ignore
    public byte[] challenge;/*认证码，16字节*/
    @Ignore
    public boolean isPeergine;/*是否经peergine穿透连接*/
    @Ignore
    public PGTunnelConnTool pgConnTool;

    public DevicesEntity() {
    }
}
