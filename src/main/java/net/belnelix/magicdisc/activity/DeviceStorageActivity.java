/*
 * Storage screen. It shows used and total space for the phone's internal path, and for the
 * external path when there is one, using StatFs. It then lists the device partitions passed in the
 * intent, each with its own progress bar. init runs after binding and fills both sections, and it
 * shows a tip when MDApplication.part_size is -1. Phone figures come from getMemoryInfo, while
 * partition figures come from the MB counts in each PARTINFOBean.
 */
package net.belnelix.magicdisc.activity;

import android.os.Bundle;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.File;
import java.util.List;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.entity.ResDevicePartinfoEntity;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.tools.StroagesTool;

import org.greenrobot.eventbus.EventBus;

public class DeviceStorageActivity extends BaseActivity {

    @BindView(R.id.deviceStorageActivity_back)
    TextView deviceStorageActivityBack;
    @BindView(R.id.deviceStorageActivity_phone_size)
    TextView deviceStorageActivityPhoneSize;
    @BindView(R.id.deviceStorageActivity_phone_progress)
    ProgressBar deviceStorageActivityPhoneProgress;
    @BindView(R.id.deviceStorageActivity_sd_size)
    TextView deviceStorageActivitySdSize;
    @BindView(R.id.deviceStorageActivity_sd_progress)
    ProgressBar deviceStorageActivitySdProgress;
    @BindView(R.id.deviceStorageActivity_device_listView)
    ListView deviceStorageActivityDeviceListView;

    @BindView(R.id.tv_no_disk_tiptext)
    TextView tvNoDiskTiptext;
    @BindView(R.id.layout_sdcard)
    LinearLayout layoutSdcard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devicestorage_layout);
        ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void init() {
        File internalPath = StroagesTool.getInternalPath();
        File externalPath = StroagesTool.getExternalPath();
        getMemoryInfo(internalPath, deviceStorageActivityPhoneSize, deviceStorageActivityPhoneProgress);

        //没有sdcard时不显示
        if (externalPath == null) {
            layoutSdcard.setVisibility(View.GONE);
        } else {
            getMemoryInfo(externalPath, deviceStorageActivitySdSize, deviceStorageActivitySdProgress);
        }
        // The partition list is optional: with no "partinfoEntity" extra the list view gets no
        // adapter and stays empty.
        ResDevicePartinfoEntity entity = (ResDevicePartinfoEntity) getIntent().getSerializableExtra("partinfoEntity");
        if (entity != null) {
            final List<ResDevicePartinfoEntity.PARTINFOBean> part_info = entity.getPART_INFO();
            // The adapter is built straight from part_info, and convert fills one row per
            // partition.
            deviceStorageActivityDeviceListView.setAdapter(new CommonAdapter<ResDevicePartinfoEntity.PARTINFOBean>(DeviceStorageActivity.this, R.layout.devicestorageactivity_list_item, part_info) {
                @Override
                protected void convert(ViewHolder holder, ResDevicePartinfoEntity.PARTINFOBean partinfoBean, int position) {
                    // Partitions are labelled by position, starting at 1 for the first row.
                    holder.setText(R.id.deviceStorageActivity_list_deviceName,
                            KTools.getStr8Res2(DeviceStorageActivity.this, R.string.partition_capacity, (position + 1)));
                    int used = partinfoBean.getUSED();
                    int total = partinfoBean.getTOTAL();
                    // USED and TOTAL are treated as MB; above 1024 they are shown in whole GB by
                    // integer division. For example, 1536 becomes "1GB", while exactly 1024 stays
                    // "1024MB".
                    String usedStr = used > 1024 ? (used / 1024) + "GB" : used + "MB";
                    String totalStr = total > 1024 ? (total / 1024) + "GB" : total + "MB";

                    // Rounded percentage used: 300 of 1000 gives 30, and the remaining text then
                    // shows 70. If total is 0, the float division gives NaN and Math.round returns
                    // 0.
                    int progress = Math.round((1.0f * used / total) * 100);
                    holder.setText(R.id.deviceStorageActivity_list_device_size,
                            KTools.getStr8Res2(DeviceStorageActivity.this, R.string.capacity_remaining,
                                    usedStr, totalStr,(100 - progress)));

                    ProgressBar mProgressBar = holder.getView(R.id.deviceStorageActivity_list_device_progress);
                    mProgressBar.setProgress(progress);
                }
            });
        }


        // The tip does not depend on the list: it shows whenever part_size is -1, even if
        // partitions were passed in.
        if (MDApplication.part_size == -1) {
            //没有分区时显示提示
            tvNoDiskTiptext.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills sizeView and mProgressBar for one mount point from its StatFs block counts.
     */
    private void getMemoryInfo(File pathFile, TextView sizeView, ProgressBar mProgressBar) {
        StatFs statFs = new StatFs(pathFile.getPath());
        //文件系统中的存储块大小
        long blockSize = statFs.getBlockSize();
        //文件系统中总的存储块数量
        long allBlocks = statFs.getBlockCount();
        //可被应用程序使用的存储块数量
        long availableBlocks = statFs.getAvailableBlocks();
        // The block values are held in long variables, so these products use long arithmetic and
        // large volumes do not overflow int.
        long allMemorySize = blockSize * allBlocks;
        long availableSize = availableBlocks * blockSize;
        // Used space is the total minus the blocks available to apps, so any blocks the filesystem
        // reserves count as used.
        long useedMemorySize = allMemorySize - availableSize;

        String totalMemorySize = Formatter.formatFileSize(this, allMemorySize);
        String useedMemory = Formatter.formatFileSize(this, useedMemorySize);

        // The cast truncates, unlike the rounding in the partition list: 37.8 percent used shows
        // as 37, with 63 remaining. A zero total gives NaN, which the int cast turns into 0.
        int progress = (int) (1.0f * useedMemorySize / allMemorySize * 100);

        // The remaining figure is 100 minus the used figure, so the two always add up to 100.
        sizeView.setText(KTools.getStr8Res2(this, R.string.capacity_remaining, useedMemory, totalMemorySize,(100 - progress)));
        mProgressBar.setProgress(progress);
    }


    @OnClick(R.id.deviceStorageActivity_back)
    public void onViewClicked() {
        finish();
    }

}
