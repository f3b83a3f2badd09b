/*
 * Starts and stops a native tunnel through the pgJniTunnel library and reports whether it is
 * running. Callers get the single shared instance through getInstance, which also records the
 * device ID, and then call start(). start() checks the status and, if the tunnel is not running,
 * hands the work to a background executor. That task builds a system-info string from the device
 * ID and a MAC address, copies a bundled config file into app storage, calls Start, and then only
 * logs the library's version and comment.
 */
package net.belnelix.magicdisc.net;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.litesuits.android.log.Log;
import com.peergine.tunnel.android.pgJniTunnel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.tools.LiteGoTool;

public class PGTunnelStartTool {
    private static final PGTunnelStartTool ourInstance = new PGTunnelStartTool();
    /**
     * Static and overwritten by every getInstance call; the background task reads it only when it
     * runs, so a later getInstance with another ID before then changes which ID is started.
     */
    private static String sLocalDevID;

    public static PGTunnelStartTool getInstance(String sDevID) {
        sLocalDevID = sDevID;
        return ourInstance;
    }

    private PGTunnelStartTool() {
    }

    /**
     * Treats a zero return code from StatusGet as "running"; the fields filled into outStatus are
     * never read.
     */
    public static boolean getTunnelStatus() {
        pgJniTunnel.OutStatus outStatus = new pgJniTunnel.OutStatus();
        boolean b = pgJniTunnel.StatusGet(0, outStatus) == 0;
        return b;
    }

    /**
     * Stops the tunnel on the cached executor, so it returns at once; any exception from Stop is
     * only printed.
     */
    public static void tunnelStop(){
        LiteGoTool.cachedExecute(new Runnable() {
            @Override
            public void run() {
                try {
                    pgJniTunnel.Stop();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This quick check on the caller's thread skips queuing a task when the tunnel is already up;
     * the real guard is the recheck in the synchronized tunnelStart().
     */
    public void start() {
        if (getTunnelStatus()) {
            return;
        }

        LiteGoTool.cachedExecute(new Runnable() {
            @Override
            public void run() {
                tunnelStart();
            }
        });
    }

    /**
     * Synchronized and rechecked so two start() calls queued close together cannot both reach
     * Start; the boolean result of the inner call is only reflected in the status log.
     */
    private synchronized void tunnelStart() {
        if (getTunnelStatus()) {
            Log.i("穿透本地服务已启动~");
            return;
        }
        tunnelStart(sLocalDevID);

        Log.i("pgTunnel", "isStart= " + getTunnelStatus());
    }

    private boolean tunnelStart(String sDevID) {
        String sCfgPath = copyCfgFile();
        // For device ID "D1" and MAC "0A1B2C3D4E5F" this yields
        // "(DevID){D1}(MacAddr){0A1B2C3D4E5F}(CpuMHz){0}(MemSize){0}…(OSType){Android}".
        String sSysInfo = "(DevID){" + sDevID + "}" +
                "(MacAddr){" + getMacAddr() + "}" +
                "(CpuMHz){0}(MemSize){0}" +
                "(BrwVer){}(OSVer){}(OSSpk){}(OSType){Android}";
        Log.i("pgTunnel", "sCfgPath:" + sCfgPath + ", sSysInfo:" + sSysInfo);
        // 启动穿透组件
        int iError = pgJniTunnel.Start(sCfgPath, sSysInfo);
        if (iError != 0) {
            Log.i("pgTunnel", "pgJniTunnel.Start: iError=" + iError);
            return false;
        }
        Log.i("pgTunnel", "Tunnel is running.");

        // 获取穿透服务数据
        pgJniTunnel.OutVersion outVersion = new pgJniTunnel.OutVersion();
        // Failures of VersionGet and CommentGet are only logged; the tunnel has already started by
        // this point.
        iError = pgJniTunnel.VersionGet(outVersion);
        if (iError != 0) {
            Log.i("pgTunnel", "VersionGet, iError=" + iError);
        } else {
            Log.i("pgTunnel", "sVersion= " + outVersion.sVersion);
        }

        pgJniTunnel.OutComment outComment = new pgJniTunnel.OutComment();
        iError = pgJniTunnel.CommentGet(outComment);
        if (iError != 0) {
            Log.i("pgTunnel", "CommentGet, iError=" + iError);
        } else {
            Log.i("pgTunnel", "sComment= " + outComment.sComment);
        }
        // The result reflects CommentGet alone, so a failed VersionGet still returns true when
        // CommentGet succeeds.
        return iError == 0;
    }

    private String getMacAddr() {
        String result = "";
        try {
            // Any exception on this path, including a null from getMacAddress reaching replace(),
            // falls through to a random address, so the result is not empty except when genMacAddr
            // itself fails.
            WifiManager wifiManager = (WifiManager) MDApplication.getAPPContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    String sMacAddr = wifiInfo.getMacAddress();
                    // Colons are stripped and letters upper-cased, so "0a:1b:2c:3d:4e:5f" becomes
                    // "0A1B2C3D4E5F".
                    sMacAddr = sMacAddr.replace(":", "");
                    result = sMacAddr.toUpperCase();
                } else {
                    result = genMacAddr();
                }
            } else {
                result = genMacAddr();
            }
        } catch (Exception e) {
            result = genMacAddr();
        }
        return result;
    }

    private String genMacAddr() {
        String result = "";
        try {
            Random rand = new Random();
            byte[] mac = new byte[6];
            rand.nextBytes(mac);
            // Formatter treats a negative byte as unsigned, so -1 prints as "FF"; the result is
            // always twelve hex digits, e.g. "0A1B2C3D4E5F".
            result = String.format("%02X%02X%02X%02X%02X%02X", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    private String copyCfgFile() {
        String sCfgName = "/MDTunnel.cfg";
        File fDstFile = new File(MDApplication.getAPPContext().getFilesDir(), sCfgName);
        // Copies from assets only when the file is missing or empty, so an existing non-empty copy
        // is kept across launches; a failed copy is only printed, and the path is returned either
        // way.
        if (!fDstFile.exists() || fDstFile.length() == 0) {
            AssetManager assetManager = MDApplication.getAPPContext().getAssets();
            try {
                InputStream isSrcStream = assetManager.open("MDTunnel.cfg");
                OutputStream osDstStream = new FileOutputStream(fDstFile);
                int iReadLen = 0;
                byte[] pBuffer = new byte[2048];
                iReadLen = isSrcStream.read(pBuffer);
                while (iReadLen != -1) {
                    osDstStream.write(pBuffer, 0, iReadLen);
                    iReadLen = isSrcStream.read(pBuffer);
                }
                isSrcStream.close();
                osDstStream.flush();
                osDstStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fDstFile.getAbsolutePath();
    }

    /**
     * Passes a fixed relay and client configuration string to the library; nothing in this class
     * calls it, so the caller decides whether it runs before start().
     */
    public static void setCfgParam(){
        // 设备端建立穿透链路所用的中转服务器配置参数
        String sCfgParam = "(RelayList){(Relay0){(Type){0}(Addr){relay.tunnel.example:443}}}(ModeClient){" +
                "(Base){(MaxSess){128}(MaxHttp){8}(MaxTunnel){16}(ConnectTimeout){30}(SessBufSize){256}(P2PTryTime){5}}" +
                "(Node){(SvrAddr){relay.tunnel.example:7885}(CltAddr){0:0:0:127.0.0.1:0:0}(SvrName){pgTunnelSvr0}}" +
                "(AccountCode){(Prefix){_DEV_}(Domain){pptun.com}(Comment){pptun client for Android}}(Utilize){(ForwardSpeed){0}(ForwardUse){0}(TunnelKillPort){0}}}";
        pgJniTunnel.SetCfgParam(sCfgParam);
    }
}
