package net.belnelix.magicdisc.entity;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * peergine穿透连接信息：本端ID与对端PeerID对应的三条通道（http、http2、socket）
 */
@Table("PeergineConnEntity")
public class PeergineConnEntity {

    @PrimaryKey(AssignType.AUTO_INCREMENT)
    @Column("_id")
    public int id;/*记录ID*/

    public String sLocalDevID;/*本端ID*/
    public String sPeerID;/*对端PeerID*/

    /**
     * The code never sets the address or the listen ports: they are the device side's services,
     * http 80, http2 8088 and socket 10246 on its loopback.
     */
    public String sLocalIP = "127.0.0.1";
    public int sHttpListenPort = 80;
    public int sHttp2ListenPort = 8088;
    public int sSocketListenPort = 10246;

    /*本地客户端端口*/
    public int sHttpClientPort;
    public int sHttp2ClientPort;
    public int sSocketClientPort;

    /*传输协议与传输加密，0 与查询时一致*/
    public int iHttpType = 0;
    public int iHttpEncrypt = 0;
    public int iHttp2Type = 0;
    public int iHttp2Encrypt = 0;
    public int iSocketType = 0;
    public int iSocketEncrypt = 0;

    public PeergineConnEntity() {
    }
}
