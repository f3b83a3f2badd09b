/*
 * Runs the app's main screen: a non-swipeable pager with the local-files page, the device-files
 * page and the options page, plus a title bar with a sort and create-folder menu, an upload popup
 * for gallery, camera or video, and a multi-select action bar. The pager fragments install
 * callbacks through the public setters. Bar clicks are passed on to those callbacks, and EventBus
 * events coming back update the selection and transfer counters. Screen state lives in view
 * visibility, not in fields: the overlay, the sort menu, the upload popup and the multi-select bar
 * are each read as flags by the toggle methods and by clearAction. Files to upload collect in
 * fileEntitys until the target chooser returns under request 222. When a device entity exists at
 * start, delayed TCP JSON requests also run update checks, fetch the share base path and fetch the
 * backup folder, which then triggers automatic photo and contact backup.
 */
package net.belnelix.magicdisc.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.util.IOUtils;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.feedback.FeedbackAgent;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.litesuits.android.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.adapter.VPFragmentAdapter;
import net.belnelix.magicdisc.entity.APPUpdateEntity;
import net.belnelix.magicdisc.entity.CommonTCPResPackage;
import net.belnelix.magicdisc.entity.CommonTcpReqPackage;
import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.entity.FileEntity;
import net.belnelix.magicdisc.entity.RSPBackupEntity;
import net.belnelix.magicdisc.entity.RSPQueryUpdateEntity;
import net.belnelix.magicdisc.entity.Res34BasePathEntity;
import net.belnelix.magicdisc.entity.UpdateEntity;
import net.belnelix.magicdisc.evententity.MagicDiscAllEvent;
import net.belnelix.magicdisc.evententity.MainActivityEvent;
import net.belnelix.magicdisc.fragment.LocalFileSystemFragment;
import net.belnelix.magicdisc.fragment.MagicDiscFileFragment;
import net.belnelix.magicdisc.fragment.MoreOptionsFragment;
import net.belnelix.magicdisc.interfaces.OnBackPressedListener;
import net.belnelix.magicdisc.interfaces.OnCreateFolderListener;
import net.belnelix.magicdisc.interfaces.OnMUDFileChoiceListener;
import net.belnelix.magicdisc.interfaces.OnMainEtcListener;
import net.belnelix.magicdisc.interfaces.OnMultiDelListener;
import net.belnelix.magicdisc.interfaces.OnMultiDownUpListener;
import net.belnelix.magicdisc.interfaces.OnMultiMoveListener;
import net.belnelix.magicdisc.interfaces.OnMultiSelectListener;
import net.belnelix.magicdisc.net.CommonJsonTCPTool;
import net.belnelix.magicdisc.net.PGTunnelStartTool;
import net.belnelix.magicdisc.receiver.NetWorkChangeReceiver;
import net.belnelix.magicdisc.tools.AppManager;
import net.belnelix.magicdisc.tools.FileListSortTool;
import net.belnelix.magicdisc.tools.HttpTool;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.tools.LeanCloudTool;
import net.belnelix.magicdisc.tools.LiteGoTool;
import net.belnelix.magicdisc.tools.PreferencesTool;
import net.belnelix.magicdisc.tools.StroagesTool;
import net.belnelix.magicdisc.tools.UpDownTaskingTool;
import net.belnelix.magicdisc.type.SortType;
import net.belnelix.magicdisctoollibrary.tools.GlideTool;
import net.belnelix.magicdisctoollibrary.updatetools.UpdateAppUtils;
import net.belnelix.magicdisctoollibrary.view.NonSwipeableViewPager;
import net.belnelix.musiclibrary.activity.EventBusMessage;
import net.belnelix.musiclibrary.activity.MusicPlayerActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, TakePhoto.TakeResultListener, InvokeListener {

    @BindView(R.id.iv_user_portrait)
    ImageView ivUserPortrait;
    @BindView(R.id.rlayout_title_container)
    RelativeLayout rlayoutTitleContainer;
    @BindView(R.id.tv_pull_down_type)
    TextView tvPullDownType;
    /**
     * Its visibility is the flag that a popup is open, either the sort menu or the upload popup;
     * hideBalckOverLayer, blackOverClick and clearAction all test it before acting.
     */
    @BindView(R.id.black_over_layer_container)
    FrameLayout blackOverLayerContainer;
    @BindView(R.id.iv_top_chuan)
    ImageView ivTopChuan;
    @BindView(R.id.iv_bottom_chuan)
    ImageView ivBottomChuan;
    @BindView(R.id.iv_multi_select)
    ImageView ivMultiSelect;
    @BindView(R.id.iv_up_down_file_state)
    FrameLayout ivUpDownFileState;
    @BindView(R.id.iv_music_play_enter)
    ImageView ivMusicPlayEnter;
    @BindView(R.id.vp_fragment_container)
    NonSwipeableViewPager vpFragmentContainer;
    @BindView(R.id.photo_album)
    TextView photoAlbum;
    @BindView(R.id.photo_camera)
    TextView photoCamera;
    @BindView(R.id.record_video)
    TextView recordVideo;
    /**
     * When visible, the upload popup (album, camera, video) is open; blackOverClick and
     * pulldownOptionsClick read this to decide which popup to close.
     */
    @BindView(R.id.album_camera_revideo_container)
    LinearLayout albumCameraRevideoContainer;
    @BindView(R.id.layout_takepic_selpic_recvideo)
    LinearLayout layoutTakepicSelpicRecvideo;
    @BindView(R.id.tv_create_dir)
    TextView tvCreateDir;
    @BindView(R.id.tv_time_sort)
    TextView tvTimeSort;
    @BindView(R.id.tv_a_z_sort)
    TextView tvAZSort;
    @BindView(R.id.tv_size_sort)
    TextView tvSizeSort;
    @BindView(R.id.tv_type_sort)
    TextView tvTypeSort;
    @BindView(R.id.tv_liebiao_makeup)
    TextView tvLiebiaoMakeup;
    @BindView(R.id.tv_suolue_makeup)
    TextView tvSuolueMakeup;
    /**
     * When visible, the sort and create-folder menu is open; pulldownOptionsClick toggles on this
     * state.
     */
    @BindView(R.id.file_list_options)
    LinearLayout fileListOptions;
    @BindView(R.id.tv_cancel_select)
    TextView tvCancelSelect;
    @BindView(R.id.shanchu_icon_text)
    TextView shanchuIconText;
    @BindView(R.id.shanchu_container)
    LinearLayout shanchuContainer;
    @BindView(R.id.xiazai_icon_text)
    TextView xiazaiIconText;
    @BindView(R.id.xiazai_container)
    LinearLayout xiazaiContainer;
    @BindView(R.id.yidong_icon_text)
    TextView yidongIconText;
    @BindView(R.id.yidong_container)
    LinearLayout yidongContainer;
    @BindView(R.id.bendi_icon_text)
    TextView bendiIconText;
    @BindView(R.id.bendi_container)
    LinearLayout bendiContainer;
    @BindView(R.id.wangpan_icon_text)
    TextView wangpanIconText;
    @BindView(R.id.wangpan_container)
    LinearLayout wangpanContainer;
    @BindView(R.id.gengduo_icon_text)
    TextView gengduoIconText;
    @BindView(R.id.gengduo_container)
    LinearLayout gengduoContainer;
    @BindView(R.id.bendi_wangpan_gengduo_container)
    LinearLayout bendiWangpanGengduoContainer;
    @BindView(R.id.l_multiselect_container)
    LinearLayout lMultiselectContainer;
    @BindView(R.id.flayout_select_container)
    FrameLayout flayoutSelectContainer;
    @BindView(R.id.check_all)
    ImageView checkAll;
    /**
     * The tag holds the running selected count as an Integer. It is reset to 0 on entering
     * multi-select and adjusted by event flags 3 and 4.
     */
    @BindView(R.id.check_sum)
    TextView checkSum;
    /**
     * Its visibility is the multi-select mode flag: multiSelectBtnClick toggles on it, and
     * clearAction, the title click and onActivityResult check it.
     */
    @BindView(R.id.xiazai_shanchu_yidong_container)
    LinearLayout xiazaiShanchuYidongContainer;
    /**
     * Shows totalTask; it is hidden whenever the count drops to zero or below.
     */
    @BindView(R.id.tv_up_down_file_count)
    TextView tvUpDownFileCount;

    /**
     * Created and registered in initData and unregistered in onDestroy, so initData must have run
     * before the activity is destroyed.
     */
    private NetWorkChangeReceiver netChangeReceiver;
    /**
     * Callbacks installed by the pager fragments through the setters below. Each field keeps only
     * the last one registered, so the fragment that registered last receives the bar actions;
     * until a fragment registers, the field is null.
     */
    private OnCreateFolderListener onCreateFolderListener;
    private OnBackPressedListener onBackPressedListener;
    private OnMultiSelectListener onMultiSelectListener;
    private OnMultiDownUpListener onMultiDownUpListener;
    private OnMultiDelListener onMultiDelListener;
    private OnMultiMoveListener onMultiMoveListener;
    private OnMUDFileChoiceListener onMUDFileChoiceListener;
    private OnMainEtcListener onMainEtcListener;
    /**
     * Read once from MDApplication in onCreate. Null means no device is linked: transfer and
     * selection icons are hidden and every device request below returns early.
     */
    DevicesEntity deviceInfo;
    private AVUser avUser;
    private InvokeParam invokeParam;
    private TakePhoto takePhoto;
    /**
     * Number of running transfers shown on the badge, moved up or down by event flag 2 and never
     * left below zero.
     */
    private int totalTask;
    /**
     * Files waiting to be uploaded, filled by onNewIntent, a finished video capture and
     * takeSuccess. It is drained when request 222 returns RESULT_OK and cleared by every other
     * result passing through onActivityResult.
     */
    private ArrayList<FileEntity> fileEntitys;
    private File videoFile;// 录制视频的输出文件

    /**
     * The order matters: views are bound before initData reads them, the bus is registered before
     * anything can post to it, and TakePhoto restores its saved state before any result arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);// register event bus
        // Besides restoring state, this first call creates the takePhoto field that
        // cameraPullPhoto and galleryPullPhoto later use directly.
        getTakePhoto().onCreate(savedInstanceState);//提示：请注意别导错包，引入的是：com.jph.takephoto.app.TakePhoto

        // deviceInfo must be set before initData, which branches on it and passes it to the
        // delayed device requests.
        deviceInfo = MDApplication.getDevicesEntity();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Undoes the receiver registration made in initData and the bus registration made in
        // onCreate.
        super.onDestroy();
        unregisterReceiver(netChangeReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // TakePhoto writes its state into the bundle before the superclass saves, so a camera or
        // crop flow survives recreation of the activity.
        getTakePhoto().onSaveInstanceState(outState);//提示：请注意别导错包，引入的是：com.jph.takephoto.app.TakePhoto
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化ViewPager*
     */
    private void initViewPager() {
        // The array order fixes the page indexes used everywhere else: 0 is local files, 1 is the
        // device, 2 is more options. This matches onPageSelected and every getCurrentItem check.
        Fragment[] fragments = new Fragment[3];
        fragments[0] = LocalFileSystemFragment.newInstance();
        fragments[1] = MagicDiscFileFragment.newInstance();
        fragments[2] = MoreOptionsFragment.newInstance();
        VPFragmentAdapter vpFragmentAdapter = new VPFragmentAdapter(getSupportFragmentManager(), fragments);
        vpFragmentContainer.setAdapter(vpFragmentAdapter);
        // The listener is added only after the adapter is set, so later page selections, including
        // the one made by initViewState, reach onPageSelected.
        vpFragmentContainer.addOnPageChangeListener(this);
    }

    /**
     * 初始化数据*
     */
    private void initData() {
        // initViewPager runs first so the pager has its adapter and listener before initViewState
        // selects page 1. The visibility resets also have to happen before any toggle method reads
        // them.
        initViewPager();
        initViewState();
        setUserPhoto();
        // init 上传下载文件标志位
        if (deviceInfo == null) {
            ivUpDownFileState.setVisibility(View.INVISIBLE);
            flayoutSelectContainer.setVisibility(View.INVISIBLE);
        } else {
            // Runs on a pooled background thread so the sleep does not block the UI. The task
            // query then uses the same deviceInfo captured here.
            LiteGoTool.cachedExecute(new Runnable() {
                @Override
                public void run() {
                    // 2秒后执行
                    SystemClock.sleep(2000);
                    UpDownTaskingTool.queryAllingTaskGT(deviceInfo);
                }
            });
        }
        ivMusicPlayEnter.setVisibility(View.INVISIBLE);// 默认不显示
        // Stores the current Wi-Fi SSID in the receiver's static field before the receiver is
        // registered a few steps below.
        NetWorkChangeReceiver.connWIFIName = KTools.getConnWifiSSID(getApplicationContext());
        // init 用户反馈服务
        FeedbackAgent agent = new FeedbackAgent(getApplicationContext());
        // Syncs the feedback agent's data in the background; nothing here waits for it.
        agent.sync();

        // Must exist before onNewIntent, onActivityResult or takeSuccess can add to it.
        fileEntitys = new ArrayList<>();
        // 注册网络监听广播
        netChangeReceiver = new NetWorkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netChangeReceiver, intentFilter);
        // When the preference has never been written, the default true means both update checks
        // run.
        if (PreferencesTool.getBoolean("IS_AUTO_UPDATE", true)) {
            // 设备固件检查更新，APP检查更新
            checkVersion();
            appUpdate();
        }
        // Both methods return at once without a device and otherwise post delayed work on the
        // application handler: 6200 ms for the backup folder and 3600 ms for the share path.
        backupFileinteface();
        requestShaerBasePath(true);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A non-empty "sFileP" extra is treated as a file path to upload. It is queued and the
        // target chooser opens under request 222, which uploads it when the chooser returns
        // RESULT_OK.
        String intentype = intent.getStringExtra("sFileP");
        if (!TextUtils.isEmpty(intentype)) {
            fileEntitys.add(new FileEntity(new File(intentype)));
            Intent choice = new Intent(this, MUDFileChoiceTargetActivity.class);
            choice.putExtra("choiceType", 49);
            this.startActivityForResult(choice, 222);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 199 comes from the account screen and refreshes the portrait whatever the
        // result, since the user may have signed in, out or changed the picture.
        if (requestCode == 199) {
            setUserPhoto();
        } else if (100 == requestCode && resultCode == RESULT_OK) {
            // Request 100 is the video capture started by shootingVideo. Only RESULT_OK queues
            // videoFile; a cancelled capture falls to the last else and clears the queue.
            fileEntitys.add(new FileEntity(videoFile));
            Intent choice = new Intent(this, MUDFileChoiceTargetActivity.class);
            choice.putExtra("choiceType", 49);
            this.startActivityForResult(choice, 222);
        } else if (111 == requestCode) {
            // Request 111 is the chooser opened from the download and move actions. The chosen
            // path goes to the fragment's file-choice callback, and multi-select is then left
            // whether or not a path was chosen.
            if (resultCode == RESULT_OK && onMUDFileChoiceListener != null) {
                onMUDFileChoiceListener.choiceFile(data.getStringExtra("ChoiceFile"));
            }
            if (tvCancelSelect.getVisibility() == View.VISIBLE) {
                // 如果支持已经选中，则取消
                multiSelectBtnClick();
            }
        } else if (222 == requestCode && resultCode == RESULT_OK) {
            // Every queued file gets the same target folder and is marked as an upload. For
            // example, two photos and a target of "/Pictures" start two uploads into "/Pictures",
            // and the queue is then emptied.
            String downOrupFilePath = data.getStringExtra("ChoiceFile");
            for (FileEntity f : fileEntitys) {
                f.isUpload = true;
                f.downOrupFilePath = downOrupFilePath;
                f.downOrup(deviceInfo);
            }
            fileEntitys.clear();
        } else {
            // Any other request code, including TakePhoto's own, clears the queue. This runs
            // before TakePhoto gets the result below, so files queued by takeSuccess for that
            // result are not wiped here.
            fileEntitys.clear();
        }
        // TakePhoto sees every result, including codes it did not start, so its capture and pick
        // flows can finish and call takeSuccess, takeFail or takeCancel.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 监听主页 eventbus 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MainActivityEvent mea) {
        // Flag 1 toggles multi-select, 2 changes the transfer badge, 3 steps the selected count,
        // and 4 sets the selected count outright.
        int flag = mea.flag;
        switch (flag) {
            case 1:
                multiSelectBtnClick();
                break;
            case 2:
                boolean isAdd = mea.obj;
                setUpDownFileCountText(isAdd);// true is add
                break;
            case 3:
                // Worked example: tag 2 and obj true gives 3; tag 0 and obj false gives -1, which
                // is clamped to 0. A missing tag counts as 0.
                int choiseCount = 0;
                // true is +1; false is -1
                if (checkSum.getTag() != null)
                    choiseCount = (int) checkSum.getTag();
                choiseCount = mea.obj ? choiseCount + 1 : choiseCount - 1;
                if (choiseCount < 0) {
                    choiseCount = 0;
                }
                checkSum.setText(KTools.getStr8Res2(this, R.string.yixuan_text, choiseCount));
                checkSum.setTag(choiseCount);
                // 判断是否全部选中
                if (mea.cont == choiseCount) {
                    checkAll.setSelected(true);
                } else {
                    checkAll.setSelected(false);
                }
                break;
            case 4:
                // Sets the count absolutely, such as after select-all or a list reload, and keeps
                // the tag in step so later flag 3 events count from it.
                int cont = mea.cont;
                checkSum.setText(KTools.getStr8Res2(this, R.string.yixuan_text, cont));
                checkSum.setTag(cont);
            default:
                break;
        }
    }

    /**
     * 监听主页eventbus播放事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMessage event) {
        // Flag 17 shows the music player entry and flag 34 hides it; other flags are ignored here.
        switch (event.flag) {
            case 17:
                ivMusicPlayEnter.setVisibility(View.VISIBLE);
                break;
            case 34:
                ivMusicPlayEnter.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 设置用户头像*
     */
    private void setUserPhoto() {
        // The signed-in user is cached in avUser, which multiSelectBtnClick checks before showing
        // the portrait again.
        avUser = AVUser.getCurrentUser();
        if (avUser == null) {
            ivUserPortrait.setVisibility(View.INVISIBLE);
        } else {
            // Loads the user's portrait as a round image, with the account icon as placeholder.
            GlideTool.showRoundPortrait(this, LeanCloudTool.getUserPortrait(this, avUser), ivUserPortrait, R.drawable.icon_portrait_zhanghao);
        }
    }

    /**
     * 初始化视图状态*
     */
    private void initViewState() {
        // Puts every visibility flag into its closed state, so the first toggle calls open things
        // instead of closing them.
        tvUpDownFileCount.setVisibility(View.INVISIBLE);
        xiazaiShanchuYidongContainer.setVisibility(View.INVISIBLE);
        hideBalckOverLayer();
        tvCancelSelect.setVisibility(View.INVISIBLE);
        lMultiselectContainer.setVisibility(View.INVISIBLE);
        vpFragmentContainer.setCurrentItem(1);// default netdisc
        // With isVPChanged true this only marks the type item in the sort menu; no refresh event
        // is posted and the menu is not toggled.
        sortList(SortType.TYPE, true);
    }

    @OnClick({R.id.iv_user_portrait, R.id.tv_pull_down_type, R.id.black_over_layer_container, R.id.iv_top_chuan, R.id.iv_bottom_chuan, R.id.iv_up_down_file_state,
            R.id.iv_music_play_enter, R.id.photo_album, R.id.photo_camera, R.id.tv_create_dir, R.id.tv_time_sort, R.id.tv_a_z_sort, R.id.tv_size_sort, R.id.tv_type_sort, R.id.record_video, R.id.tv_liebiao_makeup,
            R.id.tv_suolue_makeup, R.id.shanchu_icon_text, R.id.xiazai_icon_text, R.id.yidong_icon_text, R.id.bendi_icon_text, R.id.flayout_select_container, R.id.wangpan_icon_text,
            R.id.gengduo_icon_text, R.id.l_multiselect_container})
    @Override
    public void onClick(View view) {
        // A true result from KTools.preventDoubleClick2 drops the click entirely, so fast repeated
        // taps reach at most one case.
        if (KTools.preventDoubleClick2(200)) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_user_portrait:
                // Closes any popup or multi-select first, so the main screen is in its resting
                // state when the user returns.
                clearAction();
                startActivityForResult(new Intent(this, MyAccountActivity.class), 199);
                break;
            case R.id.tv_pull_down_type:
                // 打开或者隐藏记录列表
                if (xiazaiShanchuYidongContainer.getVisibility() == View.VISIBLE) {
                    multiSelectBtnClick();
                }
                pulldownOptionsClick();
                break;
            case R.id.flayout_select_container:
                // A part_size of -1 blocks the action with a dialog; the upload arrow checks the
                // same value, but only after checking for a linked device.
                if (MDApplication.part_size == -1) {
                    KTools.showDialog(this, KTools.getStr8Res(this, R.string.md_no_mount_storage));
                    return;
                }
                multiSelectBtnClick();
                break;
            case R.id.black_over_layer_container:
                blackOverClick();
                break;
            case R.id.iv_top_chuan:
                topChuanClick();
                break;
            case R.id.iv_bottom_chuan:
                if (deviceInfo == null) {
                    KTools.showDialog(this, KTools.getStr8Res(this, R.string.no_link_md_text));
                    return;
                }
                if (MDApplication.part_size == -1) {
                    KTools.showDialog(this, KTools.getStr8Res(this, R.string.md_no_mount_storage));
                    return;
                }
                bottomChuanClick();
                break;
            case R.id.iv_up_down_file_state:
                clearAction();
                startActivity(new Intent(this, TaskDownUpListsActivity.class));
                break;

            case R.id.iv_music_play_enter:
                clearAction();
                startActivity(new Intent(this, MusicPlayerActivity.class));
                break;
            case R.id.photo_album:
                // After starting the picker, blackOverClick closes the upload popup: because the
                // popup is visible, it goes through topChuanClick and restores the upload arrow.
                galleryPullPhoto();
                blackOverClick();
                break;

            case R.id.photo_camera:
                cameraPullPhoto();
                blackOverClick();
                break;
            case R.id.record_video:
                shootingVideo();
                blackOverClick();
                break;
            case R.id.tv_create_dir:
                createFolder();
                break;
            case R.id.tv_time_sort:
                // isVPChanged false closes the menu and posts a refresh only when the sort type
                // really changes for the current page.
                sortList(SortType.TIME, false);
                break;
            case R.id.tv_a_z_sort:
                sortList(SortType.NAME, false);
                break;
            case R.id.tv_size_sort:
                sortList(SortType.SIZE, false);
                break;
            case R.id.tv_type_sort:
                sortList(SortType.TYPE, false);
                break;
            case R.id.l_multiselect_container:
                // Toggles select-all and tells the fragment. The counter text is updated later by
                // the fragment's flag 4 or flag 3 events.
                if (checkAll.isSelected()) {
                    checkAll.setSelected(false);
                    onMultiSelectListener.onAllSelect(false);
                } else {
                    checkAll.setSelected(true);
                    onMultiSelectListener.onAllSelect(true);
                }
                break;
            case R.id.shanchu_icon_text:
                // Deletion goes ahead only when the fragment reports a selection. Its hide
                // callback leaves multi-select once the delete is handled; with nothing selected
                // the mode is left at once and a toast is shown.
                if (onMultiSelectListener != null && onMultiSelectListener.isHasSelected()) {
                    if (onMultiDelListener != null) {
                        onMultiDelListener.onDel(new OnMultiDelListener.DelReturn() {
                            @Override
                            public void hide() {
                                multiSelectBtnClick();
                            }
                        });
                    }
                } else {
                    multiSelectBtnClick();
                    KTools.showToastorShort(this, KTools.getStr8Res(this, R.string.no_selected_files));
                }
                break;
            case R.id.xiazai_icon_text:
                if (onMultiSelectListener != null && onMultiSelectListener.isHasSelected()) {
                    if (onMultiDownUpListener != null) {
                        // The fragment is told first so it can hold its current selection; the
                        // chooser result later comes back through request 111 and
                        // onMUDFileChoiceListener.
                        onMultiDownUpListener.onDownOrUp();
                    }
                    // Page 0 opens the chooser with one choiceType and page 1 with another, both
                    // under request 111; on page 2 no chooser opens.
                    if (vpFragmentContainer.getCurrentItem() == 0) {// 本地文件上传
                        Intent choice = new Intent(this, MUDFileChoiceTargetActivity.class);
                        choice.putExtra("choiceType", 50);
                        this.startActivityForResult(choice, 111);
                    } else if (vpFragmentContainer.getCurrentItem() == 1) {
                        Intent choice = new Intent(this, MUDFileChoiceTargetActivity.class);
                        choice.putExtra("choiceType", 18);
                        this.startActivityForResult(choice, 111);
                    }
                } else {
                    KTools.showToastorShort(this, KTools.getStr8Res(this, R.string.no_selected_files));
                    multiSelectBtnClick();
                }
                break;
            case R.id.yidong_icon_text:
                if (onMultiSelectListener != null && onMultiSelectListener.isHasSelected()) {
                    if (onMultiMoveListener != null) {
                        // Works like download: the fragment records the selection, and the chooser
                        // opened next returns the move target under request 111.
                        onMultiMoveListener.onMove();
                    }
                    if (vpFragmentContainer.getCurrentItem() == 0) {// file 移动
                        Intent choice = new Intent(this, MUDFileChoiceTargetActivity.class);
                        choice.putExtra("choiceType", 66);
                        this.startActivityForResult(choice, 111);
                    } else if (vpFragmentContainer.getCurrentItem() == 1) {
                        Intent choice = new Intent(this, MUDFileChoiceTargetActivity.class);
                        choice.putExtra("choiceType", 34);
                        this.startActivityForResult(choice, 111);
                    }
                } else {
                    KTools.showToastorShort(this, KTools.getStr8Res(this, R.string.no_selected_files));
                    multiSelectBtnClick();
                }
                break;
            case R.id.bendi_icon_text:
                // The bottom tabs jump between pages without animation; vpSelectOper skips the
                // jump when that page is already shown.
                vpSelectOper(0);
                break;
            case R.id.wangpan_icon_text:
                vpSelectOper(1);
                break;
            case R.id.gengduo_icon_text:
                vpSelectOper(2);
                break;
            default:
                break;
        }
    }

    /**
     * 视频录制*
     */
    private void shootingVideo() {
        // 设置行为动作：录制视频
        Intent intent = new Intent();
        // The capture app is asked to write to videoFile, a file in the app's "CardPhoto" external
        // folder.
        intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);

        File dir = this.getExternalFilesDir("CardPhoto");
        // 外部存储目录可能无法获取
        if (dir == null) {
            KTools.showDialog(this, KTools.getStr8Res(this, R.string.huange_shoujiba));
            return;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name uses milliseconds since boot; for example 123456 gives "123456_card.mp4". A
        // later capture in the same folder gets a different name.
        long timeStamp = SystemClock.elapsedRealtime();
        videoFile = new File(dir, timeStamp + "_card.mp4");
        Uri uri = Uri.fromFile(videoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Request 100 is handled in onActivityResult, which queues videoFile and opens the target
        // chooser under request 222.
        this.startActivityForResult(intent, 100);
    }

    /**
     * 创建文件夹*
     */
    private void createFolder() {
        // Creating folders is passed to whichever fragment registered a callback; without one a
        // toast says the current folder does not allow it.
        if (onCreateFolderListener != null) {
            onCreateFolderListener.onCreateFolder();
        } else {
            KTools.showToastorLong(this, KTools.getStr8Res(this, R.string.curr_dir_no_create_folder));
        }
        // The create-folder item lives in the sort menu, which is open when this runs, so this
        // call closes it.
        pulldownOptionsClick();
    }

    public void setOnCreateFolderListener(OnCreateFolderListener onCreateFolderListener) {
        this.onCreateFolderListener = onCreateFolderListener;
    }

    /**
     * 文件列表排序*
     */
    private void sortList(SortType sortType, boolean isVPChanged) {
        // isVPChanged true comes from start-up and page switches and only restyles the check
        // marks. False is a user choice, which closes the menu and may post a refresh.
        if (!isVPChanged) {
            pulldownOptionsClick();
            // Each page keeps its own sort type in FileListSortTool: localtype for page 0 and
            // madictype for the others. For example, on page 1 with madictype TYPE, choosing SIZE
            // stores SIZE and posts event 256; choosing TYPE again posts nothing.
            if (vpFragmentContainer.getCurrentItem() == 0) {
                if (FileListSortTool.localtype != sortType) {
                    FileListSortTool.localtype = sortType;
                    // 去刷新列表
                    EventBus.getDefault().post(new MagicDiscAllEvent(512));
                }
            } else {//设备
                if (FileListSortTool.madictype != sortType) {
                    FileListSortTool.madictype = sortType;
                    // 去刷新列表
                    EventBus.getDefault().post(new MagicDiscAllEvent(256));
                }
            }
        }
        // 调整图标状态
        switch (sortType) {
            case TYPE:
                tvTypeSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_xuanzhong, 0);
                tvSizeSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvTimeSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvAZSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case SIZE:
                tvTypeSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvSizeSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_xuanzhong, 0);
                tvTimeSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvAZSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case TIME:
                tvTypeSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvSizeSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvTimeSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_xuanzhong, 0);
                tvAZSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case NAME:
                tvTypeSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvSizeSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvTimeSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvAZSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_xuanzhong, 0);
                break;

            default:
                break;
        }
    }

    /**
     * 上传图片黑色遮罩层单击事件*
     */
    private void blackOverClick() {
        // A tap on the overlay closes whichever popup it covers: the upload popup if visible,
        // otherwise the sort menu, through the toggle which closes it when open.
        if (albumCameraRevideoContainer.getVisibility() == View.VISIBLE) {
            topChuanClick();
        } else {
            pulldownOptionsClick();
        }
    }

    /**
     * 多选按钮单击事件*
     */
    private void multiSelectBtnClick() {
        // Popups are closed first so multi-select never starts under an open menu.
        hideBalckOverLayer();
        // Off page 0, the upload arrow is shown again on leaving multi-select and hidden on
        // entering it; page 0 never shows the arrow.
        if (vpFragmentContainer.getCurrentItem() != 0) {
            // 显示or隐藏上传按钮
            if (xiazaiShanchuYidongContainer.getVisibility() == View.VISIBLE) {
                ivBottomChuan.setVisibility(View.VISIBLE);
            } else {
                ivBottomChuan.setVisibility(View.INVISIBLE);
            }
        }
        // 显示or隐藏多选编辑选项
        if (xiazaiShanchuYidongContainer.getVisibility() == View.VISIBLE) {
            tvCancelSelect.setVisibility(View.INVISIBLE);
            ivMultiSelect.setVisibility(View.VISIBLE);
            lMultiselectContainer.setVisibility(View.INVISIBLE);
            // The portrait comes back only for a signed-in user, as setUserPhoto keeps it hidden
            // otherwise.
            if (avUser != null) {
                ivUserPortrait.setVisibility(View.VISIBLE);
            }// 显示用户头像
            bendiWangpanGengduoContainer.setVisibility(View.VISIBLE);
            xiazaiShanchuYidongContainer.setVisibility(View.INVISIBLE);
            if (onMultiSelectListener != null) {
                // false tells the fragment to drop its selection mode.
                onMultiSelectListener.onSelect(false);// false是隐藏多选
            }
        } else {
            tvCancelSelect.setVisibility(View.VISIBLE);
            ivMultiSelect.setVisibility(View.INVISIBLE);
            lMultiselectContainer.setVisibility(View.VISIBLE);
            ivUserPortrait.setVisibility(View.INVISIBLE);// 显示多选编辑时，隐藏用户头像
            // Select-all always starts off when the mode is entered.
            checkAll.setSelected(false);
            bendiWangpanGengduoContainer.setVisibility(View.INVISIBLE);
            xiazaiShanchuYidongContainer.setVisibility(View.VISIBLE);
            // If the fragment refuses by returning false, the recursive call finds the bar already
            // visible, takes the exit branch and undoes the entry.
            if (onMultiSelectListener != null && !onMultiSelectListener.onSelect(true)) {
                // true是显示多选
                multiSelectBtnClick();
            }
            // 更换选择文本
            checkSum.setTag(0);
            // Resetting tag and text to 0 lets the flag 3 events count up from zero.
            checkSum.setText(KTools.getStr8Res2(this, R.string.yixuan_text, 0));
        }
    }

    /**
     * 隐藏背景遮罩层*
     */
    private void hideBalckOverLayer() {
        // Does nothing when the overlay is hidden; otherwise it closes both popups and clears the
        // title arrow's selected state.
        if (blackOverLayerContainer.getVisibility() == View.VISIBLE) {
            tvPullDownType.setSelected(false);
            blackOverLayerContainer.setVisibility(View.INVISIBLE);
            fileListOptions.setVisibility(View.INVISIBLE);
            albumCameraRevideoContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 主界面列表筛选点击事件*
     */
    private void pulldownOptionsClick() {
        // Toggles the sort menu. When opening, an open upload popup is closed first, and the
        // overlay is then shown again because topChuanClick hides it.
        if (fileListOptions.getVisibility() == View.VISIBLE) {
            tvPullDownType.setSelected(false);
            blackOverLayerContainer.setVisibility(View.INVISIBLE);
            fileListOptions.setVisibility(View.INVISIBLE);
        } else {
            if (albumCameraRevideoContainer.getVisibility() == View.VISIBLE) {
                topChuanClick();
            }
            tvPullDownType.setSelected(true);
            blackOverLayerContainer.setVisibility(View.VISIBLE);
            albumCameraRevideoContainer.setVisibility(View.INVISIBLE);
            fileListOptions.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击图片上传(向上箭头)
     */
    private void topChuanClick() {
        // Closes the upload popup and overlay and brings back the upload arrow that
        // bottomChuanClick hid.
        albumCameraRevideoContainer.setVisibility(View.INVISIBLE);
        blackOverLayerContainer.setVisibility(View.INVISIBLE);
        ivBottomChuan.setVisibility(View.VISIBLE);
    }

    /**
     * 点击图片上传(向下箭头)
     */
    private void bottomChuanClick() {
        // The popup starts at 10% of its size and animates to full size each time it opens.
        layoutTakepicSelpicRecvideo.setScaleX(0.1f);
        layoutTakepicSelpicRecvideo.setScaleY(0.1f);
        layoutTakepicSelpicRecvideo.animate().scaleX(1).scaleY(1);
        blackOverLayerContainer.setVisibility(View.VISIBLE);
        albumCameraRevideoContainer.setVisibility(View.VISIBLE);
        fileListOptions.setVisibility(View.INVISIBLE);
        ivBottomChuan.setVisibility(View.INVISIBLE);
        // The device tab is hidden while the popup is open.
        wangpanContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * 当前选择的ViewPager 为 “更多选项”*
     */
    private void vpSelectedGengduo() {
        // The options page has no title bar, and detaching listeners from the title and selection
        // views makes taps on them do nothing here.
        rlayoutTitleContainer.setVisibility(View.GONE);
        tvPullDownType.setText(KTools.getStr8Res(this, R.string.more_options));
        tvPullDownType.setOnClickListener(null);
        flayoutSelectContainer.setOnClickListener(null);
        // Removes the drop-down arrow, since there is no sort menu on this page.
        tvPullDownType.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        bendiIconText.setSelected(false);
        ivBottomChuan.setVisibility(View.INVISIBLE);
        wangpanContainer.setVisibility(View.VISIBLE);
        gengduoIconText.setSelected(true);
    }

    /**
     * 当前选择的ViewPager 为 “我的网盘”*
     */
    private void vpSelectedWangpan() {
        // Restores the check mark for the device page's own sort type without posting a refresh.
        sortList(FileListSortTool.madictype, true);
        rlayoutTitleContainer.setVisibility(View.VISIBLE);
        tvPullDownType.setText(KTools.getStr8Res(this, R.string.md_netdisc));
        // Listeners are attached again with this activity, since vpSelectedGengduo cleared them.
        tvPullDownType.setOnClickListener(this);
        flayoutSelectContainer.setOnClickListener(this);
        tvPullDownType.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.main_title_xiala_arrow_selector, 0);
        ivBottomChuan.setVisibility(View.VISIBLE);
        bendiIconText.setSelected(false);
        wangpanContainer.setVisibility(View.INVISIBLE);
        gengduoIconText.setSelected(false);
        // On the device page the shared action is labelled and drawn as download; vpSelectedBendi
        // relabels it as upload.
        xiazaiIconText.setText(KTools.getStr8Res(this, R.string.download_text));
        xiazaiIconText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_download, 0, 0);
    }

    /**
     * 当前选择的ViewPager 为 “本地”*
     */
    private void vpSelectedBendi() {
        // Restores the check mark for the local page's own sort type without posting a refresh.
        sortList(FileListSortTool.localtype, true);
        rlayoutTitleContainer.setVisibility(View.VISIBLE);
        tvPullDownType.setText(KTools.getStr8Res(this, R.string.local_files));
        tvPullDownType.setOnClickListener(this);
        flayoutSelectContainer.setOnClickListener(this);
        tvPullDownType.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.main_title_xiala_arrow_selector, 0);
        bendiIconText.setSelected(true);
        // Uploading from the phone is done from the device page, so the upload arrow is hidden
        // here.
        ivBottomChuan.setVisibility(View.INVISIBLE);
        wangpanContainer.setVisibility(View.VISIBLE);
        gengduoIconText.setSelected(false);
        xiazaiIconText.setText(KTools.getStr8Res(this, R.string.upload_file_text));
        xiazaiIconText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_up, 0, 0);
    }

    private void vpSelectOper(int selectFragment) {
        if (vpFragmentContainer.getCurrentItem() != selectFragment) {
            // Passing false switches pages without scrolling; onPageSelected still restyles the
            // bars.
            vpFragmentContainer.setCurrentItem(selectFragment, false);
        }
    }

    /**
     * 修改上传下载文件数量*
     *
     * @param isAdd
     */
    private void setUpDownFileCountText(boolean isAdd) {
        // Worked example: at 999 an add makes 1000, which is above 999, so the fixed task_999_up
        // text is shown as HTML instead of the number. At 0 a remove gives -1, which is reset to 0
        // and hides the badge.
        if (isAdd) {
            totalTask++;
        } else {
            totalTask--;
        }
        if (totalTask > 0) {
            if (totalTask > 999) {
                tvUpDownFileCount.setText(Html.fromHtml(KTools.getStr8Res(this,
                        R.string.task_999_up)));
            } else {
                tvUpDownFileCount.setText(String.valueOf(totalTask));
            }
            // The badge is made visible only when it is currently INVISIBLE.
            if (tvUpDownFileCount.getVisibility() == View.INVISIBLE) {
                tvUpDownFileCount.setVisibility(View.VISIBLE);
            }
        } else {
            totalTask = 0;
            tvUpDownFileCount.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * 退出app<br>
     */
    @Override
    public void onBackPressed() {
        // 第一次处理
        boolean isDone = clearAction();
        // Back first closes popups or multi-select; the app is not left while either is open.
        if (isDone) {
            return;
        }
        // 第二次 处理
        boolean isOver = false;
        // Then the current fragment may use back itself. A true result stops here, so the exit
        // dialog appears only when the fragment has nothing left to handle.
        if (onBackPressedListener != null) {
            isOver = onBackPressedListener.onDoBack();// 是否处理了
        }
        if (isOver) {
            return;
        }
        // 第三次 处理
        String msg = KTools.getStr8Res(this, R.string.is_sure_quit_md);
        // When UpDownTaskingTool reports running transfers, the quit question is placed into a
        // warning string; otherwise it is shown on its own.
        KTools.showDialog(this, UpDownTaskingTool.isTasking() ? KTools.getStr8Res2(this, R.string.have_task_quit_tip, msg) : msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On confirm, transfers are paused and the device connection and tunnel are torn
                // down before the device entity is cleared and the screen finishes.
                UpDownTaskingTool.pauseAllTask();
                if (deviceInfo != null && deviceInfo.pgConnTool != null) {
                    deviceInfo.pgConnTool.delete();
                }
                PGTunnelStartTool.tunnelStop();
                EventBus.getDefault().post(new EventBusMessage(51));
                MDApplication.setDevicesEntity(null);
                MainActivity.this.finish();
                // The full app exit waits 1600 ms on a pool thread, so it runs only after this
                // screen's finish has started.
                LiteGoTool.cachedExecute(() -> {
                    // 稍后退出app
                    SystemClock.sleep(1600);
                    AppManager.getAppManager().appExit(MainActivity.this);
                });
            }
        });
    }

    /**
     * These setters each replace one stored callback. Fragments call them to receive bar actions,
     * and passing null turns the matching action off where a null check guards it.
     */
    public void setOnBackPressedListener(OnBackPressedListener onBackPress) {
        this.onBackPressedListener = onBackPress;
    }

    public void setOnMultiSelectListener(OnMultiSelectListener onMultiSelectListener) {
        this.onMultiSelectListener = onMultiSelectListener;
    }

    public void setOnMultiDownUpListener(OnMultiDownUpListener onMultiDownUpListener) {
        this.onMultiDownUpListener = onMultiDownUpListener;
    }

    public void setOnMultiDelListener(OnMultiDelListener onMultiDelListener) {
        this.onMultiDelListener = onMultiDelListener;
    }

    public void setOnMultiMoveListener(OnMultiMoveListener onMultiMoveListener) {
        this.onMultiMoveListener = onMultiMoveListener;
    }

    /**
     * Despite its name, this stores the callback that onActivityResult hands the chosen path to
     * for request 111.
     */
    public void setOnMoveDownListener(OnMUDFileChoiceListener filechoice) {
        this.onMUDFileChoiceListener = filechoice;
    }

    public void setOnMainEtcListener(OnMainEtcListener onMainEtcListener) {
        this.onMainEtcListener = onMainEtcListener;
    }

    /**
     * Lets fragments read back the callback stored by setOnMainEtcListener.
     */
    public OnMainEtcListener getOnMainEtcListener() {
        return onMainEtcListener;
    }

    /**
     * Returns true when something was closed, which onBackPressed treats as the back press being
     * used up. With both a popup and multi-select open, both close in one call.
     */
    private boolean clearAction() {
        if (blackOverLayerContainer.getVisibility() == View.VISIBLE && xiazaiShanchuYidongContainer.getVisibility() == View.VISIBLE) {
            blackOverClick();
            multiSelectBtnClick();
            return true;
        } else if (blackOverLayerContainer.getVisibility() == View.VISIBLE) {
            blackOverClick();
            return true;
        } else if (xiazaiShanchuYidongContainer.getVisibility() == View.VISIBLE) {
            multiSelectBtnClick();
            return true;
        }
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The indexes match the fragment order in initViewPager; any other position leaves the
        // bars unchanged.
        switch (position) {
            case 0:
                vpSelectedBendi();
                break;
            case 1:
                vpSelectedWangpan();
                break;
            case 2:
                vpSelectedGengduo();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
        // Passes the grant result to TakePhoto's PermissionManager with the invokeParam saved in
        // invoke, so the paused photo call can resume or fail.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permission, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    /**
     * 拍照*
     */
    public void cameraPullPhoto() {
        // configTakePhoto returns null when no external folder is available, and in that case the
        // camera is not opened.
        Uri uri = configTakePhoto();
        if (uri != null) {
            takePhoto.onPickFromCapture(uri);
        }
    }

    /**
     * 从相册中选择*
     */
    public void galleryPullPhoto() {
        // Runs with whatever TakePhotoOptions were last set, since configTakePhotoOption is called
        // only on the camera path.
        takePhoto.onPickMultipleWithCrop(1000, null);
    }


    /**
     * 拍照配置*
     *
     * @return
     */
    private Uri configTakePhoto() {
        // Uses the same "CardPhoto" folder and millisecond-since-boot naming as shootingVideo,
        // with a "_card.jpg" suffix.
        File dir = this.getExternalFilesDir("CardPhoto");
        // 外部存储目录可能无法获取
        if (dir == null) {
            KTools.showDialog(this, KTools.getStr8Res(this, R.string.huange_shoujiba));
            return null;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        long timeStamp = SystemClock.elapsedRealtime();
        File file = new File(dir, timeStamp + "_card" + ".jpg");
        Uri uri = Uri.fromFile(file);
        // Options are set on takePhoto before the caller starts the capture with the returned Uri.
        configTakePhotoOption();
        return uri;
    }

    private void configTakePhotoOption() {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setWithOwnGallery(true);
        takePhoto.setTakePhotoOptions(builder.create());
    }


    @Override
    public void takeSuccess(TResult result) {
        // Each image path from getOriginalPath that exists on disk is queued; missing files are
        // skipped, but the chooser still opens whenever the list is not empty.
        ArrayList<TImage> imageList = result.getImages();
        // ------ support multi upload
        if (imageList != null && !imageList.isEmpty()) {
            Log.i("takeSuccess：" + imageList.size());
            for (TImage img : imageList) {
                String originalPath = img.getOriginalPath();
                File f = new File(originalPath);
                if (f.exists()) {
                    FileEntity fileEntity = new FileEntity(f);
                    fileEntitys.add(fileEntity);
                }
            }

            Intent choice = new Intent(this, MUDFileChoiceTargetActivity.class);
            choice.putExtra("choiceType", 49);
            // Request 222 brings the chooser's target folder back to onActivityResult, which
            // uploads all queued files there.
            this.startActivityForResult(choice, 222);
        }
    }


    @Override
    public void takeFail(TResult result, String msg) {
        // Failures are only logged; nothing is queued and the chooser is not opened.
        Log.i("takeFail:" + msg);
    }

    @Override
    public void takeCancel() {
        Log.i(getResources().getString(R.string.msg_operation_canceled));
    }


    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // TakePhoto's proxy calls this before each photo method. When permissions must be
        // requested (WAIT), the call is saved so onRequestPermissionsResult can replay it.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    public TakePhoto getTakePhoto() {
        // Created once and wrapped by TakePhotoInvocationHandler, so every call goes through
        // invoke for a permission check first.
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    private void checkVersion() {
        if (deviceInfo == null) {
            return;
        }
        int lvers = deviceInfo.fw_version;
        // Only devices without isPeergine are checked against the minimum version. Below it, the
        // dialog's button opens SystemUpdateActivity and finishes this screen; otherwise the
        // online firmware check runs.
        if (!deviceInfo.isPeergine && lvers < 0x0125) {
            Integer.toHexString(lvers).replaceAll("(\\S(?=\\S))", "$1.");
            KTools.showDialog2(this, KTools.getStr8Res(this, R.string.bin_min_tip_update),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(MainActivity.this,
                                    SystemUpdateActivity.class);
                            startActivity(intent);
                            MainActivity.this.finish();
                        }
                    });
        } else {
            checkMDFirmware();
        }
    }


    private void appUpdate() {
        String ipaddr;
        Locale lo = Locale.getDefault();
        String s = lo.getLanguage();
        // The update descriptor is picked by whether the default language matches Locale.CHINA's
        // language; any other language gets the other descriptor.
        boolean b = s.equals(Locale.CHINA.getLanguage());
        if (!b) {
            //国外的更新地址
            ipaddr = "http://www.update-host.example/MagicDisc_APP/MagicDiscAppUpdate_en.json";
        } else {
            //国内更新地址
            ipaddr = "http://www.update-host.example/MagicDisc_APP/MagicDiscAppUpdate.json";
        }
        HttpTool.get(ipaddr, new HttpTool.ResponseListener() {
            @Override
            public void onResponse(String result) {
                // A null response is ignored. The JSON is parsed on the callback's thread, and the
                // update helper is then built on the UI thread because it may show UI.
                if (result != null) {
                    try {
                        final APPUpdateEntity updateEntity = com.alibaba.fastjson.
                                JSON.parseObject(result, APPUpdateEntity.class);
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UpdateAppUtils.from(MainActivity.this)
                                        .serverVersionCode(updateEntity.aVersion)
                                        .checkBy(1002)
                                        .serverVersionName(updateEntity.aVerName)
                                        .apkPath(updateEntity.aurl)
                                        .setTipContent(updateEntity.aNote)
                                        .setFileName(updateEntity.apkName)
                                        .isForce(updateEntity.isForced)
                                        .update();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    private void checkMDFirmware() {
        if (deviceInfo == null) {
            return;
        }
        String llink = "ZXT_NS_200";
        // dev_pid 1, 2 and 3 each pick their own firmware folder; any other value keeps the
        // default set above.
        if (deviceInfo.dev_pid == 1) {
            llink = "ZXT_NS_100";
        } else if (deviceInfo.dev_pid == 2) {
            llink = "ZXT_NS_200";
        } else if (deviceInfo.dev_pid == 3) {
            llink = "ZXT_NS_300";
        }
        boolean b;
        String ipaddr;
        Locale lo = Locale.getDefault();
        String s = lo.getLanguage();
        b = s.equals(Locale.CHINA.getLanguage());
        if (!b) {
            //国外的更新地址
            ipaddr = "http://www.update-host.example/MagicDisc_bin/" + llink + "/version_en.txt";
        } else {
            //国内更新地址
            ipaddr = "http://www.update-host.example/MagicDisc_bin/" + llink + "/version.txt";
        }
        HttpTool.get(ipaddr, new HttpTool.ResponseListener() {

            @Override
            public void onResponse(String result) {
                if (result != null) {
                    UpdateEntity updateEntity = com.alibaba.fastjson.JSON
                            .parseObject(result, UpdateEntity.class);
                    String version = updateEntity.getVersion();
                    // Integer.decode accepts decimal and "0x" hex, so a version of "0x0130"
                    // becomes 304 and "304" does as well.
                    int cc = Integer.decode(version);
                    upStatus(cc, updateEntity);
                }
            }
        });
    }

    public void upStatus(final int newVersionSer, final UpdateEntity updateEntity) {
        // ======== 磁悬浮网盘 设备固件版本
        String reqJsonString = "{\"REQ_TYPE\":5}";
        // The request asks the device for its current firmware version over the shared TCP JSON
        // channel.
        CommonTcpReqPackage reqPackage = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, reqJsonString);
        CommonJsonTCPTool.request2(deviceInfo, reqPackage, new CommonJsonTCPTool.TCPRequestListener() {

            @Override
            public void response(Object obj) {
                if (obj != null) {
                    CommonTCPResPackage resPackage = (CommonTCPResPackage) obj;
                    // Only a response of type 769 is read; its content is cut to the stated length
                    // before being decoded as JSON, and an empty body ends here.
                    if (resPackage.type == 769) {
                        String resJsonString = new String(KTools.copyOfRange(resPackage.content, resPackage.length));
                        if (TextUtils.isEmpty(resJsonString)) {
                            return;
                        }
                        RSPQueryUpdateEntity jo = JSON.parseObject(resJsonString, RSPQueryUpdateEntity.class);
                        int curr_ver = jo.getVERSION();
                        // Worked example: device 300 and server 304 prompt an update; equal or
                        // newer versions show nothing. The dialog opens SystemUpdateActivity with
                        // the server's UpdateEntity.
                        if (curr_ver < newVersionSer) {
                            MainActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    KTools.showDialog(MainActivity.this,
                                            KTools.getStr8Res(MainActivity.this, R.string.new_firmware_tip_update),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(MainActivity.this,
                                                            SystemUpdateActivity.class);
                                                    intent.putExtra("updateEntity", updateEntity);
                                                    startActivity(intent);
                                                }
                                            });
                                }
                            });
                        }
                    }
                } else {
                    Log.i("获取设备固件版本 响应发生异常！");
                }
            }
        }, false);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }

    private void requestShaerBasePath(final boolean isRetry) {
        if (deviceInfo == null) {
            // Only share devices have a base folder to fetch; other devices and no device skip the
            // request.
            return;
        } else if (!deviceInfo.isShareDevice) {
            return;
        }
        // Runs 3600 ms later on the application handler, and a retry waits the same delay again.
        MDApplication.getAPPHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // {"REQ_TYPE":34,"USER_PERVIEW":1}// 根据用户权限获取基础目录
                String reqJsonsString = "{\"REQ_TYPE\":34,\"USER_PERVIEW\":" + deviceInfo.sauthority + "}";
                CommonTcpReqPackage reqPackage = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, reqJsonsString);
                CommonJsonTCPTool.request2(deviceInfo, reqPackage, new CommonJsonTCPTool.TCPRequestListener() {

                    @Override
                    public void response(Object obj) {
                        if (obj != null) {
                            CommonTCPResPackage resPackage = (CommonTCPResPackage) obj;
                            if (resPackage.type == 769) {
                                String resJsonString = new String(KTools.copyOfRange(resPackage.content, resPackage.length));
                                if (!TextUtils.isEmpty(resJsonString)) {
                                    Res34BasePathEntity res34 = JSON.parseObject(resJsonString, Res34BasePathEntity.class);
                                    // A trailing slash is added and then any "//" is collapsed.
                                    // For example, "/share" becomes "/share/" and "/share/" also
                                    // ends up as "/share/". The value is cached under this
                                    // device's MAC key.
                                    MDApplication.shareDevDir = res34.getBASE_PATH() + "/";
                                    MDApplication.shareDevDir = MDApplication.shareDevDir.replaceAll("//", "/");
                                    PreferencesTool.put(deviceInfo.dev_mac + "_shareDir", MDApplication.shareDevDir);
                                }
                            }
                        } else {
                            Log.i("获取根据用户权限获取基础目录 响应发生异常！");
                            // A null response triggers one retry. After the retry also fails, the
                            // last cached base folder for this MAC is used when present.
                            if (isRetry) {
                                requestShaerBasePath(false);
                            } else {
                                String sharePahtDev = PreferencesTool.getString(deviceInfo.dev_mac + "_shareDir", null);
                                if (!TextUtils.isEmpty(sharePahtDev)) {
                                    MDApplication.shareDevDir = sharePahtDev;
                                }
                            }
                        }
                    }
                }, false);
            }
        }, 3600);
    }

    private void backupFileinteface() {
        if (deviceInfo == null) {
            return;
        }
        // Runs 6200 ms later, so the device channel has time to come up before the backup folder
        // is requested.
        MDApplication.getAPPHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // 获取设备备份集合文件夹
                String reqJsonsString = "{\"REQ_TYPE\":19,\"HOST_NAME\":\"" + Build.MODEL + "\",\"USER_PERVIEW\":"
                        + deviceInfo.sauthority + "}";
                CommonTcpReqPackage reqPackage = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, reqJsonsString);
                CommonJsonTCPTool.request2(deviceInfo, reqPackage, new CommonJsonTCPTool.TCPRequestListener() {

                    @Override
                    public void response(Object obj) {
                        if (obj != null) {
                            CommonTCPResPackage resPackage = (CommonTCPResPackage) obj;
                            if (resPackage.type == 769) {
                                String resString = new String(
                                        KTools.copyOfRange(resPackage.content, resPackage.length));
                                RSPBackupEntity backupEntity = JSON.parseObject(resString, RSPBackupEntity.class);
                                String path = backupEntity.getPATH();
                                // The returned folder is cached per device MAC; autoBackupFile
                                // reads it back from there.
                                PreferencesTool.put(deviceInfo.dev_mac + "_backup", path);
                                // The WechatQQ subfolder is created unless the stored value for
                                // this device already equals path + "/WechatQQ".
                                if (!(path + "/WechatQQ")
                                        .equals(PreferencesTool.getString(deviceInfo.dev_mac + "_weqq", null))) {
                                    // 不存在 创建
                                    CommonJsonTCPTool.createFolder2MD(path, "WechatQQ", deviceInfo);
                                }
                                autoBackupFile();// 自动备份
                            } else {
                                Log.i("19 type != 0x00000301");
                            }
                        } else {
                            Log.i("响应发生异常！");
                            // When the request fails, backup still runs with the folder cached by
                            // an earlier successful reply; autoBackupFile returns early if none
                            // was ever stored.
                            autoBackupFile();// 自动备份
                        }
                    }

                }, false);
            }
        }, 6200);

    }

    private void autoBackupFile() {
        // Without a cached backup folder nothing is backed up.
        String path = PreferencesTool.getString(deviceInfo.dev_mac + "_backup", null);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Photo and contact backup each depend on their own per-device switch, and both default to
        // off.
        if (PreferencesTool.getBoolean(deviceInfo.dev_mac + "_photo", false)) {// 照片
            backupCamera(path);
        }
        if (PreferencesTool.getBoolean(deviceInfo.dev_mac + "_contact", false)) {// 联系人
            backupsContact2Vcard(path);
        }
    }

    private void backupCamera(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        } else if (PreferencesTool.getInt("USB_STAT", 0) == 1) {
            return;
        }
        try {
            // 1 备份内置存储器照片
            File namCameraPath = new File(StroagesTool.getInternalPath(), "DCIM/Camera");
            // The whole internal DCIM/Camera folder is uploaded as one directory entry, but only
            // when it exists and lists at least one file.
            if (namCameraPath.exists() && namCameraPath.listFiles().length > 0) {
                FileEntity fe = new FileEntity(namCameraPath);
                fe.isUpload = true;
                // The target always gets a leading slash; for example "backup/phone" becomes
                // "/backup/phone".
                fe.downOrupFilePath = path.startsWith("/") ? path : "/" + path;
                fe.downOrup(deviceInfo);
            }
            // 2 备份扩展储器照片
            File sdCameraPath = null;
            // The external storage camera folder is handled the same way and only when
            // StroagesTool finds external storage.
            File storagePath = StroagesTool.getExternalPath();
            if (storagePath != null) {
                sdCameraPath = new File(storagePath, "DCIM/Camera");
            }
            if (sdCameraPath != null && sdCameraPath.exists() && sdCameraPath.listFiles().length > 0) {
                FileEntity fe = new FileEntity(sdCameraPath);
                fe.isUpload = true;
                fe.downOrupFilePath = path.startsWith("/") ? path : "/" + path;
                fe.downOrup(deviceInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("自动备份相册出错，" + e.getMessage());
        }
    }

    private void backupsContact2Vcard(String path) {
        // 需要通讯录权限，且设备不处于usb连接状态
        int APP_CONTACT = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        // Needs the contacts permission already granted; this method never asks for it.
        if (TextUtils.isEmpty(path) || APP_CONTACT != PackageManager.PERMISSION_GRANTED) {
            return;
        } else if (PreferencesTool.getInt("USB_STAT", 0) == 1) {
            return;
        }
        try {
            int nCount = 0;
            String vcard = "";
            // Collects each contact's vCard text. Identical texts are kept once, and the set's
            // iteration order decides the order in the file.
            HashSet<String> hashValue = new HashSet<>();
            ContentResolver result = MDApplication.getAPPContext().getContentResolver();
            Cursor cursorList = result.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            FileOutputStream vcardWriter = null;
            try {
            // With no contacts, no file is written and nothing is uploaded.
            if (cursorList != null && cursorList.getCount() > 0) {
                final String vcfPath = "CONTACTS.vcf";// 相对路径
                File namContacts = new File(MDApplication.getAPPContext().getFilesDir(), vcfPath);// 私有目录
                // The file lives in the app's private files folder and is rebuilt from scratch on
                // each run.
                if (namContacts.exists()) {
                    namContacts.delete();// 删除
                }
                vcardWriter = new FileOutputStream(namContacts, false);
                cursorList.moveToFirst();
                while (nCount < cursorList.getCount()) {// 查询手机联系人信息
                    // Each contact's LOOKUP_KEY is appended to the vCard content URI to read that
                    // one contact's vCard; contacts that give no descriptor are skipped.
                    String strKey = cursorList.getString(cursorList.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, strKey);
                    AssetFileDescriptor fd = MDApplication.getAPPContext().getContentResolver().openAssetFileDescriptor(uri, "r");
                    if (fd != null) {
                        try {
                            FileInputStream fis = fd.createInputStream();//读取数据库
                            vcard = IOUtils.readAll(new InputStreamReader(fis));
                            hashValue.add(vcard);
                        } finally {
                            // The descriptor is closed in finally, so a read error on one contact
                            // does not leave it open.
                            fd.close();
                        }
                    }
                    cursorList.moveToNext();
                    ++nCount;
                }
                Iterator<String> it = hashValue.iterator();
                while (it.hasNext()) {
                    String data = it.next();
                    vcardWriter.write(data.getBytes());
                }
                vcardWriter.close();
                cursorList.close();
                // Uploads the finished file after the writer and cursor are closed, so the upload
                // reads complete data.
                if (namContacts.exists()) {
                    FileEntity fe = new FileEntity(namContacts);
                    fe.isUpload = true;
                    fe.downOrupFilePath = path.startsWith("/") ? path : "/" + path;
                    fe.downOrup(deviceInfo);
                }
            }
            } finally {
                // The finally block releases the writer and cursor if an exception stops the loop
                // early.
                if (vcardWriter != null) {
                    vcardWriter.close();
                }
                if (cursorList != null) {
                    cursorList.close();
                }
            }
        } catch (Exception e) {
            // Any failure is printed and logged; the contact backup is simply skipped for this
            // run.
            e.printStackTrace();
            Log.i("自动备份通讯录出错，" + e.getMessage());
        }
    }

}
