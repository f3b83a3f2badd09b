/*
 * Shows the connected device's picture category as a swipe-to-refresh list, which is loaded the
 * first time the tab becomes visible after onActivityCreated. initData hands the list view, the
 * refresh layout and the container to an MDFileListAddTool, and the listeners below pass the list
 * actions to it. Without a device or mounted storage, initData shows the failure text instead.
 * While the tab is visible, its listeners are installed on MainActivity so that the activity's
 * back, multi-select, download, delete, move and go-to-top actions reach this tool; when the tab
 * is hidden it leaves multi-select. EventBus registration spans onCreate to onDestroy, and tapping
 * the search field opens the search screen.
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
import net.belnelix.magicdisc.tools.PreferencesTool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MagicDiscPictureFragment extends BaseFragment {

    @BindView(R.id.et_sousuo)
    EditText etSousuo;
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.swipyrefreshlayout)
    SwipyRefreshLayout swipyrefreshlayout;
    @BindView(R.id.file_list_container)
    FrameLayout fileListContainer;
    @BindView(R.id.netDiscFragment_failed)
    TextView netDiscFragmentFailed;

    Unbinder unbinder;

    /**
     * Passed unchanged as the "soType" extra to the search screen; its value is not interpreted
     * here.
     */
    private int soType = 8705;//搜索类型
    private DevicesEntity deviceInfo;//默认设备
    private boolean isMultiSelectedState;// 是否处于多选状态
    /**
     * Null until initData finds a device and mounted storage. The listeners below dereference it
     * without checks; that is sound because setActivityListener installs them only after this is
     * set.
     */
    private MDFileListAddTool listAddTool;
    /**
     * Stays false until onActivityCreated, so visibility calls made before the activity exists
     * cannot trigger initData. It is cleared after the first load, so the list is built once.
     */
    private boolean isFirst;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matched by the unregister in onDestroy, so events arrive for the whole fragment
        // lifetime, including before initData has run.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_magicdisc_picture, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isFirst = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view fields that were bound in onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public static MagicDiscPictureFragment newInstance() {
        MagicDiscPictureFragment fragment = new MagicDiscPictureFragment();
        return fragment;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        deviceInfo = MDApplication.getDevicesEntity();

        // A part_size of -1 is the same case the search click reports as unmounted storage, so
        // both paths refuse it alike.
        if (deviceInfo != null && MDApplication.part_size != -1) {
            listAddTool = new MDFileListAddTool(deviceInfo, fileListContainer,
                    getActivity(), 1);
            // The list starts at the root path "/".
            SwipFreshTagEntity swipFreshTagEntity = new SwipFreshTagEntity("/",
                    true);
            swipFreshTagEntity.listview = listview;
            swipFreshTagEntity.swipyrefreshlayout = swipyrefreshlayout;
            listAddTool.initListView(swipFreshTagEntity);
        } else {
            //无设备连接 提示连接
            netDiscFragmentFailed.setVisibility(View.VISIBLE);
            // Disabling refresh stops the user from pulling a list that has no tool behind it.
            swipyrefreshlayout.setEnabled(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Needs both a visible tab and isFirst set by onActivityCreated; a visible hint that
        // arrives earlier is ignored, and loading waits for the next visible call.
        if (isVisibleToUser && isFirst) {
            if (getActivity() != null) {
                initData();
                isFirst = false;
                // The tip shows once: the preference defaults to true and is stored false after
                // the first showing. It appears whenever a device exists, even if storage is
                // unmounted.
                if (deviceInfo != null) {
                    if (PreferencesTool.getBoolean("iShowTipLoadThumbnail",
                            true)) {
                        KTools.showDialog(getActivity(), KTools
                                .getStr8Res(acontext, R.string.remote_load_thumbnail_tip_));
                        PreferencesTool.put("iShowTipLoadThumbnail", false);
                    }
                }
            }
        }
        // Runs on every visibility change, but it does nothing until listAddTool exists.
        setActivityListener(isVisibleToUser);
    }

    /**
     * 设置监听
     */
    private void setActivityListener(boolean isVisibleToUser) {
        // Assumes the host is MainActivity; any other host fails this cast.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (listAddTool == null) {
            return;
        }

        if (mainActivity != null) {
            if (isVisibleToUser) {
                mainActivity.setOnBackPressedListener(backPressedListener);
                mainActivity.setOnMultiSelectListener(onMultiSelectListener);
                mainActivity.setOnMultiDownUpListener(onMultiDownUpListener);
                mainActivity.setOnMultiDelListener(onMultiDelListener);
                mainActivity.setOnMultiMoveListener(onMultiMoveListener);
                mainActivity.setOnMoveDownListener(moveDownListener);
                mainActivity.setOnMainEtcListener(onMainEtcListener);
                // A category list makes no folders: the menu's "new folder" says so.
                mainActivity.setOnCreateFolderListener(null);
            } else {
                // Only true after the user entered multi-select through onSelect. Posting the
                // event and resetting the tool leaves neither the activity nor the list in
                // selection mode after a tab switch.
                if (isMultiSelectedState) {
                    EventBus.getDefault().post(new MainActivityEvent(1));
                    isMultiSelectedState = false;
                    listAddTool.multiselect(false);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMagicDiscAllEvent(MagicDiscAllEvent magicDiscAllEvent) {
        // Only flag 256 triggers a re-sort; every other flag is ignored, and so is an event that
        // arrives before the tool exists.
        if (magicDiscAllEvent.flag == 256) {
            //刷新
            if (listAddTool != null) {
                listAddTool.topSort();
            }
        }
    }

    /**
     * 返回键监听
     */
    private OnBackPressedListener backPressedListener = new OnBackPressedListener() {
        @Override
        public boolean onDoBack() {
            // The tool's answer tells MainActivity whether this list handled the back press.
            return listAddTool.goBack();
        }
    };

    /**
     * 多选按钮监听
     */
    private OnMultiSelectListener onMultiSelectListener = new OnMultiSelectListener() {
        @Override
        public boolean onSelect(boolean value) {
            // Recorded so that hiding the tab can end the selection through setActivityListener.
            isMultiSelectedState = value;
            return listAddTool.multiselect(value);
        }

        @Override
        public boolean onAllSelect(boolean alllSelect) {
            listAddTool.allMultiselect(alllSelect);
            // Always returns false, whatever the tool does.
            return false;
        }

        @Override
        public boolean isHasSelected() {
            return listAddTool.haSelected();
        }
    };
    /**
     * 下载按钮监听
     */
    private OnMultiDownUpListener onMultiDownUpListener = new OnMultiDownUpListener() {
        @Override
        public void onDownOrUp() {
            listAddTool.bottomMultiDown();
        }
    };
    /**
     * 删除按钮监听
     */
    private OnMultiDelListener onMultiDelListener = new OnMultiDelListener() {
        @Override
        public void onDel(DelReturn delReturn) {
            listAddTool.bottomMultiDel(delReturn);
        }
    };
    /**
     * 移动按钮监听
     */
    private OnMultiMoveListener onMultiMoveListener = new OnMultiMoveListener() {
        @Override
        public void onMove() {
            listAddTool.bottomMultiMove();
        }
    };

    /**
     * 移动下层
     */
    private OnMUDFileChoiceListener moveDownListener = new OnMUDFileChoiceListener() {
        @Override
        public void choiceFile(String choicedPath) {
            listAddTool.choicedTargetPath(choicedPath);
        }
    };

    /**
     * 其他操作监听
     */
    private OnMainEtcListener onMainEtcListener = new OnMainEtcListener() {
        @Override
        public void onGoListTop() {
            listAddTool.goToListTop();
        }
    };

    @OnClick(R.id.et_sousuo)
    public void onViewClicked() {
        // deviceInfo is only set by initData, so before the first load this reports no device. The
        // checks mirror initData in the same order: no device, then unmounted storage, each
        // showing its own dialog and returning before the search screen opens.
        if (deviceInfo == null) {
            KTools.showDialog(getActivity(), KTools.getStr8Res(acontext, R.string
                    .no_link_md_text));
            return;
        }

        if (MDApplication.part_size == -1) {
            KTools.showDialog(getActivity(), KTools.getStr8Res(acontext, R.string
                    .md_no_mount_storage));
            return;
        }

        Intent intent = new Intent(getActivity(), SouSouFileActivity.class);
        intent.putExtra("soType", soType);
        startActivity(intent);
    }
}
