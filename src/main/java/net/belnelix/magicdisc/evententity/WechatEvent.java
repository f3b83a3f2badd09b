/*
 * Holds an integer flag and an optional untyped payload; the constants 3, 4 and 5 are the flag
 * codes for a failure notice, a WIFI binding success and a login success.
 */
package net.belnelix.magicdisc.evententity;

public class WechatEvent {
    public WechatEvent(int flag){
        this.flag = flag;
    }

    public WechatEvent(int flag, Object obj){
        this.flag = flag;
        this.obj = obj;
    }

    public static final int WECHATFAILURE = 3;//提示是否失败
    public static final int WECHATBINDINGSUC = 4;//绑定WIFI成功
    public static final int WECHATLOGINSUC = 5;//登陆微信成功
    public int flag;
    public Object obj;
}
