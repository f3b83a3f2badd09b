/*
 * Shows the backup settings for the device held in MDApplication and starts uploads of camera
 * photos, contacts, QQ and WeChat short videos and user-added folders to that device. On creation,
 * initData reads the remote backup folder cached in preferences under the device MAC; if none is
 * cached it asks the device for it over TCP. Upload targets are built from that folder, so the
 * actions that need it stop with a dialog while it is empty. Each upload is a FileEntity marked
 * isUpload, given a target path and passed to downOrup. Folder scanning and the contacts export
 * run on background executors, then post back to the UI thread to dismiss the progress indicator
 * and report the result.
 */
package net.belnelix.magicdisc.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.util.IOUtils;
import com.litesuits.android.log.Log;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Future;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.entity.CommonTCPResPackage;
import net.belnelix.magicdisc.entity.CommonTcpReqPackage;
import net.belnelix.magicdisc.entity.CustomAddBackUpEntity;
import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.entity.FileEntity;
import net.belnelix.magicdisc.entity.RSPBackupEntity;
import net.belnelix.magicdisc.net.CommonJsonTCPTool;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.tools.LiteGoTool;
import net.belnelix.magicdisc.tools.LiteOrmTool;
import net.belnelix.magicdisc.tools.PreferencesTool;
import net.belnelix.magicdisc.tools.StroagesTool;

/**
 * 手机备份
 *
 */
public class PhoneBackupActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {


    @BindView(R.id.wIFISettingsActivity_back)
    TextView wIFISettingsActivityBack;
    @BindView(R.id.backup_photo_switch)
    Switch backupPhotoSwitch;
    @BindView(R.id.backup_photo_container)
    LinearLayout backupPhotoContainer;
    @BindView(R.id.backup_contact_switch)
    Switch backupContactSwitch;
    @BindView(R.id.backup_contact_container)
    LinearLayout backupContactContainer;
    @BindView(R.id.backup_qq_container)
    LinearLayout backupQqContainer;
    @BindView(R.id.backup_wechat_container)
    LinearLayout backupWechatContainer;
    @BindView(R.id.llayout_backup_container)
    LinearLayout llayoutBackupContainer;


    /**
     * Device taken from MDApplication in initData. Its dev_mac prefixes every per-device
     * preference key, and the object itself is passed to downOrup and to the TCP request.
     */
    private DevicesEntity deviceInfo;
    /**
     * Remote backup folder, read from the preference dev_mac + "_backup" or set by the type-19
     * response. Upload targets add a leading slash when it is missing: "backup" becomes "/backup",
     * and video uploads append "/WechatQQ" to give "/backup/WechatQQ".
     */
    private String backupPath;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone_backup);

        // Binding has to come before initData, which calls setChecked on the bound switches and
        // adds rows to llayoutBackupContainer; unbound fields would be null there.
        ButterKnife.bind(this);

        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Loads per-device state and builds the screen. It returns before touching any view when no
     * device is available, so the switches keep their layout defaults and no custom rows are
     * added.
     */
    private void initData() {

        this.deviceInfo = MDApplication.getDevicesEntity();

        if (this.deviceInfo == null) {
            KTools.showToastorLong(this, "dev obj is null!!!");
            return;
        }

        // The value is null when nothing is cached for this MAC, and that leads to the network
        // request below.
        this.backupPath = PreferencesTool.getString(deviceInfo.dev_mac + "_backup", null);

        if (TextUtils.isEmpty(this.backupPath)) {
            // The request is asynchronous, so backupPath stays empty until its response arrives.
            // Until then the photo, contact and video actions show not_get_backup_dir.
            backupFileinteface();
        }

        // The saved states are restored before the listeners are attached. Otherwise setChecked
        // would fire onCheckedChanged, which writes the preference back and shows the enable toast
        // or dialog.
        this.backupPhotoSwitch.setChecked(PreferencesTool.getBoolean(deviceInfo.dev_mac + "_photo", false));
        this.backupContactSwitch.setChecked(PreferencesTool.getBoolean(deviceInfo.dev_mac + "_contact", false));

        this.backupPhotoSwitch.setOnCheckedChangeListener(this);
        this.backupContactSwitch.setOnCheckedChangeListener(this);

        addAllCoustomDir();
    }

    /**
     * Stores the new switch state under the device-specific key, then reports enabling. The
     * contact preference is saved before the permission check, so it stays true even when
     * READ_CONTACTS is missing; that case shows the permission dialog and returns without the
     * enable notice.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {

            /**
             * 自动备份通讯录
             */
            case R.id.backup_contact_switch:
                PreferencesTool.put(deviceInfo.dev_mac + "_contact", isChecked);
                //检查读取通讯录的权限
                if (isChecked
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    KTools.showDialog(this, KTools.getStr8Res(this, R.string.not_permission_read_contacts));
                    return;
                }

                break;

            /**
             * 自动备份照片
             */
            case R.id.backup_photo_switch:
                PreferencesTool.put(deviceInfo.dev_mac + "_photo", isChecked);
                break;
        }

        if (isChecked) {
            // The phoneBackIsFirst key has no MAC prefix, so the longer dialog appears once for
            // the whole app. Every later enable on any device gets the short toast.
            if (PreferencesTool.getBoolean("phoneBackIsFirst", true)) {
                KTools.showDialog(this,KTools.getStr8Res(this,R.string.auto_backup_stable));
                PreferencesTool.put("phoneBackIsFirst", false);
            } else {
                KTools.showToastorShort(this, KTools.getStr8Res(this, R.string.auto_backup_enable));
            }
        }
    }

    /**
     * 添加自定义备份目录
     */
    private void addAllCoustomDir() {

        // Loads the folders the user added for this device only, matched by dev_mac. Each row
        // becomes one inflated item: a tap uploads the folder and a long press deletes the record.
        List<CustomAddBackUpEntity> childs = LiteOrmTool.query(new QueryBuilder(CustomAddBackUpEntity.class)
                .whereEquals("dev_mac", this.deviceInfo.dev_mac));

        // A null or empty result leaves the container with only its layout-defined children.
        if (childs == null || childs.isEmpty()) return;

        LayoutInflater inflater = LayoutInflater.from(this);

        for (final CustomAddBackUpEntity backUpEntity : childs) {

            // Inflating with attachToRoot false takes the layout params from the container without
            // attaching the view; it is added once, at the end of the loop.
            final View view = inflater.inflate(R.layout.backup_custom_dir_item, llayoutBackupContainer, false);
            view.findViewById(R.id.backup_custom_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A part_size of -1 is treated as no mounted storage. It is checked at tap
                    // time, so a mount that happens after the screen opened is picked up.
                    if (net.belnelix.magicdisc.MDApplication.part_size == -1) {
                        KTools.showDialog(PhoneBackupActivity.this, KTools.getStr8Res(PhoneBackupActivity.this, R.string.md_no_mount_storage));
                        return;
                    }

                    KTools.showDialog(PhoneBackupActivity.this, KTools.getStr8Res2(PhoneBackupActivity.this,R.string.sure_backup_files_to_md,backUpEntity.name), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The upload uses the stored filePath and targetPath of the record,
                            // not backupPath. Custom folders therefore work even before the backup
                            // folder is known.
                            FileEntity fileEntity = new FileEntity(new File(backUpEntity.filePath));
                            fileEntity.isUpload = true;
                            fileEntity.downOrupFilePath = backUpEntity.targetPath;
                            fileEntity.downOrup(deviceInfo);
                        }
                    });
                }
            });

            ((ImageView) view.findViewById(R.id.iv_custom_text)).setImageResource(R.drawable.icon_folder_m1);
            ((TextView) view.findViewById(R.id.tv_custom_text)).setText(backUpEntity.name);
            view.findViewById(R.id.backup_custom_container).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    KTools.showDialog(PhoneBackupActivity.this, KTools.getStr8Res2(PhoneBackupActivity.this,R.string.sure_delete_custom_backup_dir,backUpEntity.name), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only a delete count of exactly 1 removes the row. Any other count
                            // keeps the view and shows record_delete_failed, so the screen and the
                            // database stay in step.
                            int result = LiteOrmTool.delete(backUpEntity);
                            if (result == 1) {
                                llayoutBackupContainer.removeView(view);
                            } else {
                                KTools.showToastorLong(PhoneBackupActivity.this, KTools.getStr8Res(PhoneBackupActivity.this, R.string.record_delete_failed));
                            }
                        }
                    });

                    // Returning true consumes the long press, so the tap listener on the same
                    // container does not also fire and start an upload.
                    return true;
                }
            });

            llayoutBackupContainer.addView(view);
        }

    }


    /**
     * Routes the fixed rows of the layout. Photo and contact actions do their own checks in helper
     * methods; the two video actions check inline.
     */
    @OnClick({R.id.wIFISettingsActivity_back, R.id.backup_photo_container,
            R.id.backup_contact_container, R.id.backup_qq_container,
            R.id.backup_wechat_container})
    public void onViewClicked(View view) {
        switch (view.getId()) {

            //返回
            case R.id.wIFISettingsActivity_back:
                PhoneBackupActivity.this.finish();
                break;

            //备份照片
            case R.id.backup_photo_container:
                backupDCIM();
                break;

            //备份通讯录
            case R.id.backup_contact_container:
                backupContacts();
                break;

            //备份QQ短视频
            case R.id.backup_qq_container:

                // The check order is storage mount, then backup folder, then a confirmation
                // dialog. The scan starts only after the user confirms.
                if (net.belnelix.magicdisc.MDApplication.part_size == -1) {
                    KTools.showDialog(PhoneBackupActivity.this, KTools.getStr8Res(this, R.string.md_no_mount_storage));
                    return;
                }

                if (TextUtils.isEmpty(this.backupPath)) {
                    KTools.showDialog(this, KTools.getStr8Res(this, R.string.not_get_backup_dir));
                    return;
                }

                KTools.showDialog(this, KTools.getStr8Res(this, R.string.sure_backup_qq_video), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        qqVideoBackup();
                    }
                });

                break;

            //备份微信短视频
            case R.id.backup_wechat_container:

                // Same checks as the QQ case, leading to the WeChat scan.
                if (net.belnelix.magicdisc.MDApplication.part_size == -1) {
                    KTools.showDialog(PhoneBackupActivity.this, KTools.getStr8Res(this, R.string.md_no_mount_storage));
                    return;
                }

                if (TextUtils.isEmpty(this.backupPath)) {
                    KTools.showDialog(this, KTools.getStr8Res(this, R.string.not_get_backup_dir));
                    return;
                }

                KTools.showDialog(this, KTools.getStr8Res(this, R.string.sure_backup_wechat_video), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        wechatVideoBackup();
                    }
                });
                break;
        }
    }

    /**
     * qq视频
     */
    private void qqVideoBackup() {
        // The progress indicator is shown on the UI thread before the scan is submitted. Every
        // branch of the worker, including the exception path, posts a dismiss back through
        // runOnUiThread.
        KTools.showFlowerProgress(PhoneBackupActivity.this);
        LiteGoTool.cachedExecute(new Runnable() {
            public void run() {
                try {
                    // Scans the shared external storage root, not the internal and external split
                    // that StroagesTool gives for photos.
                    File mainDir = new File(Environment.getExternalStorageDirectory(), "tencent/MobileQQ/shortvideo");
                    if (mainDir.exists()) {
                        File[] allxxxxDir = mainDir.listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File pathname) {
                                // Only subdirectories whose names are longer than 30 characters
                                // are searched. Plain files and shorter folder names at this level
                                // are ignored.
                                return pathname.isDirectory() && pathname.getName().length() > 30;
                            }
                        });

                        if (allxxxxDir != null && allxxxxDir.length > 0) {

                            for (File xxxxDir : allxxxxDir) {
                                if (xxxxDir.exists()) {
                                    File[] allMp4File = xxxxDir.listFiles(new FilenameFilter() {
                                        @Override
                                        public boolean accept(File dir, String filename) {
                                            // The match is case-sensitive, so a name ending in
                                            // ".MP4" is not picked up.
                                            return filename.endsWith(".mp4");
                                        }
                                    });

                                    if (allMp4File != null && allMp4File.length > 0) {
                                        for (File s : allMp4File) {
                                            FileEntity file = new FileEntity(s);
                                            file.isUpload = true;
                                            // Example: with backupPath "backup" the target is
                                            // "/backup/WechatQQ", the folder that
                                            // backupFileinteface asks the device to create.
                                            file.downOrupFilePath = (PhoneBackupActivity.this.backupPath.startsWith("/") ?
                                                    PhoneBackupActivity.this.backupPath :
                                                    "/" + PhoneBackupActivity.this.backupPath) + "/WechatQQ";
                                            file.downOrup(PhoneBackupActivity.this.deviceInfo);
                                        }
                                    }
                                }
                            }

                            // Reached once the loop ends, even if the matching folders held no
                            // .mp4 files. The dialog shows backupPath itself, without the WechatQQ
                            // suffix.
                            PhoneBackupActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    KTools.dissmissFlowerPregress();
                                    KTools.showDialog(PhoneBackupActivity.this, KTools.getStr8Res2(PhoneBackupActivity.this, R.string.wechat_qq_video_sava_dir, PhoneBackupActivity.this.backupPath));
                                }
                            });

                        } else {
                            // A listFiles result that is null or empty means no qualifying folder
                            // was found, which is reported as no short video.
                            PhoneBackupActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    KTools.dissmissFlowerPregress();
                                    KTools.showToastorShort(PhoneBackupActivity.this, KTools.getStr8Res(PhoneBackupActivity.this, R.string.not_find_small_video));
                                }
                            });

                        }
                    } else {
                        PhoneBackupActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KTools.dissmissFlowerPregress();
                                KTools.showToastorShort(PhoneBackupActivity.this, KTools.getStr8Res(PhoneBackupActivity.this, R.string.not_find_small_video_dir));
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    PhoneBackupActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            KTools.dissmissFlowerPregress();
                            KTools.showToastorShort(PhoneBackupActivity.this, KTools.getStr8Res(PhoneBackupActivity.this, R.string.find_small_video_exception));
                        }
                    });
                }
            }
        });
    }

    /**
     * 微信视频
     */
    private void wechatVideoBackup() {
        // Same flow as the QQ scan but rooted at tencent/MicroMsg, looking inside a "video" child
        // of each long-named subdirectory.
        KTools.showFlowerProgress(PhoneBackupActivity.this);
        LiteGoTool.cachedExecute(new Runnable() {
            public void run() {
                try {
                    File mainDir = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg");
                    if (mainDir.exists()) {

                        File[] allXXXXMircMsg = mainDir.listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File pathname) {
                                return pathname.isDirectory() && pathname.getName().length() > 30;
                            }
                        });

                        if (allXXXXMircMsg != null && allXXXXMircMsg.length > 0) {
                            for (File xxxxDir : allXXXXMircMsg) {
                                // Long-named folders without a video child are skipped silently;
                                // only an empty top-level listing counts as no short video.
                                File videoDir = new File(xxxxDir, "video");
                                if (videoDir.exists()) {
                                    File[] aList = videoDir.listFiles(new FilenameFilter() {
                                        @Override
                                        public boolean accept(File dir, String filename) {
                                            return filename.endsWith(".mp4");
                                        }
                                    });

                                    if (aList != null && aList.length > 0) {
                                        for (File s : aList) {
                                            FileEntity file = new FileEntity(s);
                                            file.isUpload = true;
                                            // Uses the same "/WechatQQ" target as the QQ scan, so
                                            // videos from both apps end up in one remote folder.
                                            file.downOrupFilePath = (PhoneBackupActivity.this.backupPath.startsWith("/") ?
                                                    PhoneBackupActivity.this.backupPath :
                                                    "/" + PhoneBackupActivity.this.backupPath) + "/WechatQQ";
                                            file.downOrup(PhoneBackupActivity.this.deviceInfo);
                                        }
                                    }
                                }
                            }

                            PhoneBackupActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    KTools.dissmissFlowerPregress();
                                    KTools.showDialog(PhoneBackupActivity.this, KTools.getStr8Res2(PhoneBackupActivity.this, R.string.wechat_qq_video_sava_dir, PhoneBackupActivity.this.backupPath));
                                }
                            });

                        } else {
                            PhoneBackupActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    KTools.dissmissFlowerPregress();
                                    KTools.showToastorShort(PhoneBackupActivity.this, KTools.getStr8Res(PhoneBackupActivity.this, R.string.not_find_small_video));
                                }
                            });

                        }
                    } else {
                        PhoneBackupActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KTools.dissmissFlowerPregress();
                                KTools.showToastorShort(PhoneBackupActivity.this, KTools.getStr8Res(PhoneBackupActivity.this, R.string.not_find_small_video_dir));
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    PhoneBackupActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            KTools.dissmissFlowerPregress();
                            KTools.showToastorShort(PhoneBackupActivity.this, KTools.getStr8Res(PhoneBackupActivity.this, R.string.find_small_video_exception));
                        }
                    });
                }
            }
        });
    }

    /**
     * 备份拍照
     */
    private void backupDCIM() {

        // Checks run in order (storage mount, backup folder, the USB_STAT flag) before the
        // confirmation dialog calls backupCamera.
        if (net.belnelix.magicdisc.MDApplication.part_size == -1) {
            KTools.showDialog(this, KTools.getStr8Res(this, R.string.md_no_mount_storage));
            return;
        }

        if (TextUtils.isEmpty(this.backupPath)) {
            KTools.showDialog(this, KTools.getStr8Res(this, R.string.not_get_backup_dir));
            return;
        }

        // The default of 0 means a missing USB_STAT entry allows the backup. Only a stored 1
        // blocks it, with the due_to_limit_memory message.
        if (PreferencesTool.getInt("USB_STAT", 0) == 1) {
            KTools.showDialog(this, KTools.getStr8Res(this, R.string.due_to_limit_memory));
            return;
        }

        KTools.showDialog(this, KTools.getStr8Res(this, R.string.is_backup_increment_album), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                backupCamera();
            }
        });
    }

    /**
     * 备份DCIM
     */
    private void backupCamera() {
        // Runs on the UI thread, called from the dialog click. Each DCIM/Camera folder that exists
        // and is not empty is queued as a single directory FileEntity aimed at the backup folder
        // root.
        boolean sus = false;

        // Internal storage is checked first, then external storage, and both are uploaded when
        // both have files.
        File internal = StroagesTool.getInternalPath();
        File internalDCIM = new File(internal, "DCIM/Camera");
        if (internalDCIM.exists()) {
            File[] tmp = internalDCIM.listFiles();
            if (tmp != null && tmp.length > 0) {
                FileEntity file = new FileEntity(internalDCIM);
                file.isUpload = true;
                file.downOrupFilePath = backupPath.startsWith("/") ? backupPath : "/" + backupPath;
                // When both folders are queued, this value is overwritten by the external result
                // at the second call. The toast then reflects only the last upload attempted.
                sus = file.downOrup(deviceInfo);
            }
        }

        File external = StroagesTool.getExternalPath();
        File externalDCIM = null;
        // External storage may be absent, so externalDCIM stays null and the second block is
        // skipped.
        if (external != null) {
            externalDCIM = new File(external, "DCIM/Camera");
        }
        if (externalDCIM != null && externalDCIM.exists()) {
            File[] evs = externalDCIM.listFiles();
            if (evs != null && evs.length > 0) {
                FileEntity file = new FileEntity(externalDCIM);
                file.isUpload = true;
                file.downOrupFilePath = backupPath.startsWith("/") ? backupPath : "/" + backupPath;
                sus = file.downOrup(deviceInfo);
            }
        }
        // If neither folder had files, sus is still false and the not_repeat_add_album_task
        // message is shown.
        if (sus) {
            KTools.showToastorShort(this, KTools.getStr8Res(this, R.string.upload_album_task_success));
        } else {
            KTools.showToastorLong(this, KTools.getStr8Res(this, R.string.not_repeat_add_album_task));
        }
    }


    /**
     * 备份手机通讯录
     */
    private void backupContacts() {

        // Checks run in order (storage mount, READ_CONTACTS permission, USB_STAT flag, backup
        // folder); each failing check shows its own dialog and stops.
        if (net.belnelix.magicdisc.MDApplication.part_size == -1) {
            KTools.showDialog(this, KTools.getStr8Res(this, R.string.md_no_mount_storage));
            return;
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            KTools.showDialog(this, KTools.getStr8Res(this, R.string.not_permission_read_contacts));
            return;
        }

        if (PreferencesTool.getInt("USB_STAT", 0) == 1) {
            KTools.showDialog(this, KTools.getStr8Res(this, R.string.due_to_limit_memory));
            return;
        }

        if (TextUtils.isEmpty(this.backupPath)) {
            KTools.showDialog(this, KTools.getStr8Res(this, R.string.not_get_backup_dir));
            return;
        }

        KTools.showDialog(this, KTools.getStr8Res(this, R.string.sure_backup_cantact), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                readContent();
            }
        });
    }

    /**
     * 读取通讯录
     */
    private void readContent() {
        // Exports the contacts to a vCard file on a background thread and queues it for upload to
        // the backup folder root. A null file from the export is reported as a read failure.
        KTools.showFlowerProgress(this);
        LiteGoTool.execute(new Runnable() {
            public void run() {
                try {
                    final File file = backupsContact2Vcard();
                    if (file == null) {
                        PhoneBackupActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KTools.dissmissFlowerPregress();
                                KTools.showDialog(PhoneBackupActivity.this, KTools.getStr8Res(PhoneBackupActivity.this, R.string.read_contact_faile));
                            }
                        });
                    } else {
                        FileEntity entity = new FileEntity(file);
                        entity.isUpload = true;
                        entity.downOrupFilePath = PhoneBackupActivity.this.backupPath.startsWith("/") ?
                                PhoneBackupActivity.this.backupPath : "/" + PhoneBackupActivity.this.backupPath;
                        final boolean down = entity.downOrup(PhoneBackupActivity.this.deviceInfo);

                        PhoneBackupActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // After the result toast, the progress indicator is dismissed and
                                // the save location dialog is shown, naming backupPath and
                                // CONTACTS.vcf whether or not the upload was queued.
                                if (down) {
                                    KTools.showToastorShort(PhoneBackupActivity.this, KTools.getStr8Res(PhoneBackupActivity.this, R.string.upload_contact_task_success));
                                } else {
                                    KTools.showToastorLong(PhoneBackupActivity.this, KTools.getStr8Res(PhoneBackupActivity.this, R.string.contact_task_not_repeat));
                                }

                                KTools.dissmissFlowerPregress();
                                KTools.showDialog(PhoneBackupActivity.this, KTools.getStr8Res2(PhoneBackupActivity.this, R.string.contact_save_dir_md, PhoneBackupActivity.this.backupPath, "CONTACTS.vcf"));
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    PhoneBackupActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            KTools.dissmissFlowerPregress();
                            KTools.showDialog(PhoneBackupActivity.this, KTools.getStr8Res2(PhoneBackupActivity.this, R.string.backup_contact_exception, e.getMessage()));
                        }
                    });
                }
            }
        });
    }

    /**
     * 联系人转换为VCard
     */
    private File backupsContact2Vcard() throws IOException {
        // Reads every contact's vCard through CONTENT_VCARD_URI and its lookup key, collects the
        // texts in memory, then writes them all to CONTACTS.vcf in the app files directory and
        // returns that file.
        Cursor cusor = null;
        // The set drops vCards whose text is identical. The write order follows the set's
        // iteration, not the cursor order.
        HashSet<String> all = new HashSet<>();
        File f = null;

        cusor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        // A null or empty cursor returns null before any file is created; readContent shows
        // read_contact_faile for this.
        if (cusor == null || cusor.getCount() <= 0) {
            if (cusor != null) cusor.close();
            return null;
        }

        // The file lives in app-private storage. The delete below and the non-append stream mean
        // each export replaces the previous one.
        f = new File(getFilesDir(), "CONTACTS.vcf");

        if (f.exists()) {
            f.delete();
        }

        // The stream is opened before the loop, so each early return below closes it along with
        // the cursor.
        FileOutputStream writer = new FileOutputStream(f, false);

        cusor.moveToFirst();

        // The cursor is positioned at the first row before the loop and advanced once per pass,
        // giving exactly getCount rows.
        for (int i = 0; i < cusor.getCount(); i++) {
            String lookupKey = cusor.
                    getString(cusor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);

            String VCard = null;
            try {
                AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(uri, "r");
                if (fd == null) {
                    // A null descriptor is thrown so that the catch below treats it like any other
                    // read failure.
                    throw new RuntimeException("openAssetFileDescriptor error null");
                }
                FileInputStream fis = fd.createInputStream();
                try {
                    // Read to the end: the declared length may be unknown (-1).
                    VCard = IOUtils.readAll(new InputStreamReader(fis));
                    all.add(VCard);
                } finally {
                    fis.close();
                    fd.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                cusor.close();
                writer.close();
                return null;
            }
            cusor.moveToNext();
        }

        // Each vCard string is encoded with the platform default charset and written back to back,
        // with no separator added between entries.
        for (String data : all) {
            try {
                // A failed write is logged and stops the export. The error is passed to the caller.
                writer.write(data.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
                cusor.close();
                writer.close();
                throw e;
            }
        }
        writer.close();
        cusor.close();

        return f;
    }


    /**
     * Future returned by CommonJsonTCPTool.request2 for the backup folder request.
     */
    private Future<?> futurebackupFileinteface;

    /**
     * Asks the device for its backup folder with a type-19 JSON request. The listener stores the
     * returned PATH in backupPath and preferences, and asks the device to create the WechatQQ
     * subfolder.
     */
    private void backupFileinteface() {
        KTools.showFlowerProgress(PhoneBackupActivity.this);

        // The body is built by concatenation. With model X1 and sauthority 1 it reads
        // {"REQ_TYPE":19,"HOST_NAME":"X1","USER_PERVIEW":1}.
        String JSON_STR = "{\"REQ_TYPE\":19,\"HOST_NAME\":\"" + android.os.Build.MODEL + "\",\"" +
                "USER_PERVIEW\":" + deviceInfo.sauthority + "}";

        CommonTcpReqPackage ctcprp = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, JSON_STR);

        this.futurebackupFileinteface = CommonJsonTCPTool.request2(deviceInfo, ctcprp, new CommonJsonTCPTool.TCPRequestListener() {
            @Override
            public void response(Object data) {
                // The dismiss is posted before the response is examined, so the progress indicator
                // closes for null and non-success responses as well.
                PhoneBackupActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KTools.dissmissFlowerPregress();
                    }
                });

                if (data != null) {
                    CommonTCPResPackage ctcprp = (CommonTCPResPackage) data;
                    // Only type 0x00000301 is handled as success. Any other type leaves backupPath
                    // empty.
                    if (ctcprp.type == 0x00000301) {//成功

                        // The first length bytes of content are decoded with the default charset
                        // and parsed as JSON into RSPBackupEntity.
                        RSPBackupEntity rspb = JSON.parseObject(new String(KTools.copyOfRange(ctcprp.content, ctcprp.length)), RSPBackupEntity.class);

                        // The field is set here, outside runOnUiThread. UI actions see the value
                        // only once this response has been handled.
                        PhoneBackupActivity.this.backupPath = rspb.getPATH();

                        // Caching the folder under the device MAC lets later launches skip this
                        // request.
                        PreferencesTool.put(deviceInfo.dev_mac + "_backup", PhoneBackupActivity.this.backupPath);

                        //判断微信QQ目录是否已记录，未记录则创建微信，QQ备份目录
                        if (!(PhoneBackupActivity.this.backupPath + "/WechatQQ").equals(PreferencesTool.getString(deviceInfo.dev_mac + "_weqq", null))) {
                            CommonJsonTCPTool.createFolder2MD(PhoneBackupActivity.this.backupPath, "WechatQQ", PhoneBackupActivity.this.deviceInfo);
                        }

                    } else {
                        // Non-success types are only logged and the user gets no message; the
                        // backup-dependent actions keep showing not_get_backup_dir.
                        Log.i("19 type != 0x00000301");
                    }
                } else Log.i("响应发生异常！");
            }
        }, true);
    }
}
