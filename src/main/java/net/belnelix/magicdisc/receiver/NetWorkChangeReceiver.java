/*
 * Listens for broadcasts and posts WIFIChangeEvent(0) on the default EventBus, but only when the
 * connected SSID differs from the last one it saw.
 */
package net.belnelix.magicdisc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.belnelix.magicdisc.evententity.WIFIChangeEvent;
import net.belnelix.magicdisc.tools.KTools;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络变化：连接的 WiFi 换了时发出 WIFIChangeEvent(0)
 */
public class NetWorkChangeReceiver extends BroadcastReceiver {

    /**
     * 当前连接的 WiFi 名称
     */
    public static String connWIFIName;

    @Override
    public void onReceive(Context context, Intent intent) {
        // This value is never null (it is empty when unknown), so equals works. connWIFIName
        // starts as null, so the first broadcast always posts.
        String ssid = KTools.getConnWifiSSID(context);
        if (!ssid.equals(connWIFIName)) {
            connWIFIName = ssid;
            EventBus.getDefault().post(new WIFIChangeEvent(0));
        }
    }
}
