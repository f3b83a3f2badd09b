/*
 * Shows one category list of the device's files as a page of MainActivity. The first time the page
 * becomes visible, it builds an MDFileListAddTool over the bound list views, rooted at "/". If no
 * device is known or MDApplication.part_size is -1, it shows a failure text instead. Each
 * visibility change either hands MainActivity this page's back, multi-select, bottom-bar and misc
 * listeners, all forwarding to the tool, or leaves multi-select when the page is hidden. An
 * EventBus subscription passes flag 256 to the tool, and a tap on the search box opens
 * SouSouFileActivity with soType.
 */
package net.belnelix.magicdisc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import net.belnelix.magicdisc.BaseFragment;
import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.activity.MainActivity;
import net.belnelix.magicdisc.activity.SouSouFileActivity;
import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.entity.SwipFreshTagEntity;
import net.belnelix.magicdisc.evententity.MagicDiscAllEvent;
import net.belnelix.magicdisc.evententity.MainActivityEvent;
import net.belnelix.magicdisc.interfaces.OnBackPressedListener;
import net.belnelix.magicdisc.interfaces.OnMUDFileChoiceListener;
import net.belnelix.magicdisc.interfaces.OnMainEtcListener;
import net.belnelix.magicdisc.interfaces.OnMultiDelListener;
import net.belnelix.magicdisc.interfaces.OnMultiDownUpListener;
import net.belnelix.magicdisc.interfaces.OnMultiMoveListener;
import net.belnelix.magicdisc.interfaces.OnMultiSelectListener;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.tools.MDFileListAddTool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MagicDiscMovieFragment extends BaseFragment
{
    /**
     * Bound in onCreateView and set back to null by unbinder in onDestroyView, so none of these
     * views may be touched after the view is gone.
     */
    @BindView(R.id.netDiscFragment_failed)
    TextView netDiscFragmentFailed;
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.swipyrefreshlayout)
    com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout swipyrefreshlayout;
    @BindView(R.id.et_sousuo)
    EditText etSousuo;
    @BindView(R.id.file_list_container)
    FrameLayout fileListContainer;

    Unbinder unbinder;
    /**
     * Set only by initData, so it stays null until the page is first shown, and onViewClicked
     * reads null as no device.
     */
    private DevicesEntity deviceInfo;
    /**
     * True from onActivityCreated until initData has run once; it keeps setUserVisibleHint from
     * building the tool twice.
     */
    private boolean isFirst;
    /**
     * Null until initData finds a device and mounted storage; every listener below dereferences
     * it, and setActivityListener installs them only when it is non-null.
     */
    private MDFileListAddTool listAddTool;
    /**
     * Sent to SouSouFileActivity as the "soType" extra; the music page sends 8707.
     */
    private int soType = 8706;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Subscribes before any view or tool exists, so onMagicDiscAllEvent has to cope with a
        // null listAddTool.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_magicdisc_movie, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // onDestroyView unregisters, so a recreated view registers again here.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Set only once the activity exists, so a visible hint that comes earlier finds isFirst
        // still false and does not start initData.
        isFirst = true;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Stops event delivery along with the view; unbind then clears the bound fields.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }


    public static MagicDiscMovieFragment newInstance()
    {
        return new MagicDiscMovieFragment();
    }

    /**
     * 初始化网盘首页所有数据
     */
    private void initData()
    {
        //初始化Device信息
        deviceInfo = MDApplication.getDevicesEntity();
        // A part_size of -1 counts as no mounted storage, the same test onViewClicked makes;
        // either failure leaves listAddTool null.
        if (deviceInfo != null && MDApplication.part_size != -1)
        {
            //创建 文件列表Fragment容器Tool
            listAddTool = new MDFileListAddTool(deviceInfo, fileListContainer, getActivity(), 0);
            // The list starts at the root path "/"; the entity carries the list and refresh views
            // into the tool.
            SwipFreshTagEntity swipFreshTagEntity = new SwipFreshTagEntity("/", true);
            swipFreshTagEntity.listview = listview;
            swipFreshTagEntity.swipyrefreshlayout = swipyrefreshlayout;
            listAddTool.initListView(swipFreshTagEntity);
        } else
        {
            // Shows the failure text and turns off pull-to-refresh, since there is no tool to
            // reload.
            netDiscFragmentFailed.setVisibility(View.VISIBLE);
            swipyrefreshlayout.setEnabled(false);
        }
    }

    /**
     * Mirrors the last onSelect value so that hiding the page can undo multi-select.
     */
    private boolean isMultiSelectedState;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Example: a hint of true that arrives while detached finds getActivity() null, so isFirst
        // stays true and initData waits for the next visible hint.
        if (isVisibleToUser && isFirst && getActivity() != null)
        {
            initData();
            isFirst = false;
        }
        // Runs on every change, after initData, so a tool built in this same call already gets its
        // listeners.
        setActivityListener(isVisibleToUser);
    }

    private void setActivityListener(boolean isVisibleToUser)
    {
        // The cast assumes the host is MainActivity; any other host throws ClassCastException
        // here.
        MainActivity activity = (MainActivity) getActivity();
        // With no tool (not yet shown, or no device) nothing is installed and no multi-select is
        // cleared.
        if (listAddTool == null || activity == null)
            return;
        if (isVisibleToUser)
        {
            // Points the activity's shared back key, multi-select and bottom-bar actions at this
            // page's list.
            activity.setOnBackPressedListener(backPressedListener);
            activity.setOnMultiSelectListener(onMultiSelectListener);
            activity.setOnMultiDownUpListener(onMultiDownUpListener);
            activity.setOnMultiDelListener(onMultiDelListener);
            activity.setOnMultiMoveListener(onMultiMoveListener);
            activity.setOnMoveDownListener(moveDownListener);
            activity.setOnMainEtcListener(onMainEtcListener);
            // A category list makes no folders: the menu's "new folder" says so.
            activity.setOnCreateFolderListener(null);
        } else
        {
            // Only when hidden mid multi-select: it posts the event first, then resets the flag
            // and the tool's selection mode.
            if (isMultiSelectedState)
            {
                //释放底部多选按钮版
                EventBus.getDefault().post(new MainActivityEvent(1));
                isMultiSelectedState = false;
                listAddTool.multiselect(false);
            }
        }
    }

    /**
     * 文件列表定位移动事件
     */
    private OnMUDFileChoiceListener moveDownListener = new OnMUDFileChoiceListener()
    {
        @Override
        public void choiceFile(String targetPath)
        {
            listAddTool.choicedTargetPath(targetPath);
        }
    };
    /**
     * 返回监听事件
     */
    private OnBackPressedListener backPressedListener = new OnBackPressedListener()
    {
        @Override
        public boolean onDoBack()
        {
            // Hands back goBack's result unchanged.
            return listAddTool.goBack();
        }
    };
    /**
     * 多选事件监听
     */
    private OnMultiSelectListener onMultiSelectListener = new OnMultiSelectListener()
    {
        @Override
        public boolean onSelect(boolean isMulti)
        {
            // Recorded before the tool call, so the flag follows isMulti even when multiselect
            // returns false.
            isMultiSelectedState = isMulti;
            return listAddTool.multiselect(isMulti);
        }

        @Override
        public boolean onAllSelect(boolean isAll)
        {
            listAddTool.allMultiselect(isAll);
            // Always returns false, whatever allMultiselect did.
            return false;
        }

        @Override
        public boolean isHasSelected()
        {
            return listAddTool.haSelected();
        }
    };
    /**
     * 多选底部 下载/上传 事件监听
     */
    private OnMultiDownUpListener onMultiDownUpListener = new OnMultiDownUpListener()
    {
        @Override
        public void onDownOrUp()
        {
            listAddTool.bottomMultiDown();
        }
    };
    /**
     * 多选底部 删除 事件监听
     */
    private OnMultiDelListener onMultiDelListener = new OnMultiDelListener()
    {
        @Override
        public void onDel(DelReturn delSatus)
        {
            listAddTool.bottomMultiDel(delSatus);
        }
    };
    /**
     * 多选底部 移动到 事件监听
     */
    private OnMultiMoveListener onMultiMoveListener = new OnMultiMoveListener()
    {
        @Override
        public void onMove()
        {
            listAddTool.bottomMultiMove();
        }
    };
    /**
     * 乱七八糟的杂项事件接口
     */
    private OnMainEtcListener onMainEtcListener = new OnMainEtcListener()
    {
        @Override
        public void onGoListTop()
        {
            listAddTool.goToListTop();
        }
    };

    /**
     * EventBus 全局事件监听
     *
     * @param mde
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMagicDiscAllEvent(MagicDiscAllEvent mde)
    {
        // Only flag 256 is acted on. The null check covers events that arrive before initData, or
        // after it found no device.
        switch (mde.flag)
        {
            case 256:
                if (listAddTool != null)
                    listAddTool.topSort();
                break;
        }
    }


    @OnClick(R.id.et_sousuo)
    public void onViewClicked()
    {

        // Checks in order: no device, then no mounted storage; each shows a dialog and stops.
        // Before the page was first shown deviceInfo is still null, so the first dialog appears
        // even when a device exists.
        if (deviceInfo == null)
        {
            KTools.showDialog(getActivity(), KTools.getStr8Res(acontext, R.string.no_link_md_text));
            return;
        }
        if (MDApplication.part_size == -1)
        {
            KTools.showDialog(getActivity(), KTools.getStr8Res(acontext, R.string.md_no_mount_storage));
            return;
        }
        // soType tells the search screen which list to search.
        Intent intent = new Intent(getActivity(), SouSouFileActivity.class);
        intent.putExtra("soType", soType);
        startActivity(intent);
    }
}
