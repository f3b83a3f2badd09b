/*
 * Sets up the shared tools, the LeanCloud client and a Glide loader once per process, then holds
 * global state in static fields. That state covers the connected device with its storage and share
 * flags, the user's cloud device list, and a queue of newly found devices. setDevicesEntity resets
 * the per-device flags whenever the device changes. checkIsShare queries LeanCloud in the
 * background and writes its answer into isOkShared or into the device entity itself, so callers
 * see the result only after the callbacks have run.
 */
package net.belnelix.magicdisc;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.bumptech.glide.Glide;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.tools.LiteOrmTool;
import net.belnelix.magicdisc.tools.PreferencesTool;
import net.belnelix.magicdisc.tools.StroagesTool;
import net.belnelix.magicdisc.tools.UpDownTaskingTool;
import net.belnelix.magicdisctoollibrary.tools.GlideDevImage;
import net.belnelix.magicdisctoollibrary.tools.GlideImageLoader;

import org.xutils.x;

/**
 * 应用入口：初始化各工具，保存当前连接的设备等全局状态
 */
public class MDApplication extends Application {

    /**
     * LeanCloud 应用的 ID 和 Key（首个提交中没有）
     */
    private static final String LEANCLOUD_APP_ID = "";
    private static final String LEANCLOUD_APP_KEY = "";

    /**
     * Set in onCreate and null until the Application has been created.
     */
    private static Context context;
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread whichever
     * thread posts it.
     */
    private static Handler handler;

    /**
     * 当前连接的设备，工作线程也会读取
     */
    private static volatile DevicesEntity devicesEntity;

    /**
     * -1 表示设备没有挂载存储（没有分区）
     */
    public static int part_size;

    /**
     * 分享设备的根目录，替换远程路径的第一个"/"
     */
    public static String shareDevDir;

    /**
     * 当前用户是设备的主人，可以分享这个设备
     */
    public static boolean isOkShared;

    /**
     * 云端属于当前用户的设备，以及分享给当前用户的设备
     */
    public static List<DevicesEntity> devicesLists = new CopyOnWriteArrayList<>();

    /**
     * 搜索到的新设备，等待搜索界面取走
     */
    private static final LinkedList<DevicesEntity> newDevices = new LinkedList<>();

    /**
     * Starts as "/" and changes only through setMagicDiskGenPath.
     */
    private static String magicDiskGenPath = "/";

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        handler = new Handler(Looper.getMainLooper());

        PreferencesTool.getInstance(this);
        LiteOrmTool.getInstance(this);
        StroagesTool.getInstance();
        UpDownTaskingTool.getInstance();
        x.Ext.init(this);
        AVOSCloud.initialize(this, LEANCLOUD_APP_ID, LEANCLOUD_APP_KEY);
        // 设备上的图片按 GlideDevImage 加载
        Glide.get(this).register(GlideDevImage.class, InputStream.class, new GlideImageLoader.Factory());
    }

    public static Context getAPPContext() {
        return context;
    }

    public static Handler getAPPHandler() {
        return handler;
    }

    public static DevicesEntity getDevicesEntity() {
        return devicesEntity;
    }

    /**
     * 换了设备（或断开）时，上一个设备的无存储标记和分享目录不再有效
     */
    public static void setDevicesEntity(DevicesEntity entity) {
        DevicesEntity old = devicesEntity;
        // Example: going from a device with dev_mac "A" to another with "A" keeps part_size and
        // shareDevDir, while going to "B", passing null, or setting the first device resets them
        // to 0 and null.
        if (entity == null || old == null || !TextUtils.equals(old.dev_mac, entity.dev_mac)) {
            part_size = 0;
            shareDevDir = null;
        }
        // The volatile write comes after the resets, so a thread that reads the new device
        // afterwards also sees the reset part_size and shareDevDir.
        devicesEntity = entity;
    }

    public static String getMagicDiskGenPath() {
        return magicDiskGenPath;
    }

    public static void setMagicDiskGenPath(String path) {
        magicDiskGenPath = path;
    }

    public static void addCloudDevice(DevicesEntity entity) {
        // CopyOnWriteArrayList copies its array on each add, so a thread iterating the list works
        // on a snapshot and gets no ConcurrentModificationException.
        devicesLists.add(entity);
    }

    /**
     * 不为null时把设备加入队列；为null时取出最早加入的设备，没有则返回null
     */
    public static synchronized DevicesEntity addOrRmDevice(DevicesEntity entity) {
        if (entity != null) {
            newDevices.add(entity);
            return entity;
        }
        // poll returns null on an empty queue, so a null result means no device is waiting.
        return newDevices.poll();
    }

    public static void clearDevicesList() {
        devicesLists.clear();
        // Uses the same class monitor as the synchronized addOrRmDevice, because LinkedList does
        // not synchronize on its own.
        synchronized (MDApplication.class) {
            newDevices.clear();
        }
    }

    /**
     * 检测设备是否为分享的设备：在云端设备表中按MAC查找这个设备，当前用户是主人时记下objectId，
     * 可以分享；否则查找分享给当前用户（已授权）的记录，标记为分享设备及其权限
     */
    public static void checkIsShare(DevicesEntity entity) {
        // Cleared before the query starts, so isOkShared reads false until the callback runs, even
        // when the user owns the device.
        isOkShared = false;
        AVUser user = AVUser.getCurrentUser();
        if (user == null || entity == null || TextUtils.isEmpty(entity.dev_mac)) {
            return;
        }
        final String userObjectId = user.getObjectId();
        // 云端的MAC不带冒号
        AVQuery<AVObject> query = new AVQuery<>("DevicesTable");
        // Example: a dev_mac of "AA:BB:CC" is matched as "AABBCC".
        query.whereEqualTo("Dev_mac", entity.dev_mac.replace(":", ""));
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e != null) {
                    e.printStackTrace();
                    return;
                }
                // The owner check runs first; a match stores the cloud objectId, sets isOkShared
                // and returns without any share lookup.
                for (AVObject object : list) {
                    if (userObjectId.equals(object.getString("UserObjectId"))) {
                        entity.objectId = object.getObjectId();
                        isOkShared = true;
                        return;
                    }
                }
                // If the user owns none of the records, each record with this MAC starts its own
                // share query, and any query that finds a record overwrites the entity's share
                // fields.
                for (AVObject object : list) {
                    findShareDevice(entity, userObjectId, object.getObjectId());
                }
            }
        });
    }

    private static void findShareDevice(final DevicesEntity entity, String userObjectId, final String devObjectId) {
        AVQuery<AVObject> query = new AVQuery<>("ShareDevces");
        query.whereEqualTo("UserObjectId", userObjectId);
        query.whereEqualTo("DeviceObjID", devObjectId);
        query.whereEqualTo("applyStatus", 0);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e != null) {
                    e.printStackTrace();
                    return;
                }
                if (list != null && !list.isEmpty()) {
                    // Only the first matching share record is used; its authority goes to
                    // sauthority and its objectId to shareObjId.
                    AVObject share = list.get(0);
                    entity.objectId = devObjectId;
                    entity.isShareDevice = true;
                    entity.sauthority = share.getInt("authority");
                    entity.shareObjId = share.getObjectId();
                }
            }
        });
    }
}
