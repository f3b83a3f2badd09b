/*
 * Shows a file list rooted at "/Pic" inside a MainActivity page, and gives that activity its back,
 * multi-select, batch and scroll-to-top handlers while the page is visible. The list is built
 * once, lazily, by initData. This happens either in onActivityCreated or on the first
 * setUserVisibleHint(true), and all list work goes to a LocalFileListAddTool. setActivityListener
 * installs the anonymous listeners when the page becomes visible; when it is hidden, it leaves
 * multi-select mode. The fragment stays on the default EventBus from onCreate to onDestroy and
 * re-sorts on one MagicDiscAllEvent flag. Tapping the search field opens SouSouFileActivity.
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
import net.belnelix.magicdisc.tools.LocalFileListAddTool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalPictureFragment extends BaseFragment {
    @BindView(R.id.et_sousuo)
    EditText etSousuo;
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.swipyrefreshlayout)
    SwipyRefreshLayout swipyrefreshlayout;
    Unbinder unbinder;
    @BindView(R.id.file_list_container)
    FrameLayout fileListContainer;
    /**
     * Mirrors the last value passed through onSelect, so that hiding the page can tell whether
     * multi-select must be switched off.
     */
    private boolean isMultiSelectedState;
    private DevicesEntity deviceInfo;
    /**
     * True from onActivityCreated until the list is first built; it keeps initData from running
     * twice when both onActivityCreated and setUserVisibleHint see a visible page.
     */
    private boolean isFirst;
    /**
     * Null until initData runs. setActivityListener installs no handlers while it is null, so
     * every forwarding listener below only runs once it is set.
     */
    private LocalFileListAddTool listAddTool;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events reach the fragment for its whole
        // life, not only while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_local_picture, container, false);
        // The Unbinder is kept so that onDestroyView can null the bound view fields.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arms the one-time load. The list is built here if the page is already visible, else it
        // waits for setUserVisibleHint(true), so a page that is never shown builds nothing.
        isFirst = true;
        if (getUserVisibleHint() && getActivity() != null) {
            initData();
            isFirst = false;
            // setUserVisibleHint(true) may have run before the activity was attached, when
            // setActivityListener returns without doing anything, so the handlers are installed
            // here instead.
            setActivityListener(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; a second unbind on the same binding throws.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Takes no arguments; all state comes from MDApplication in initData.
     */
    public static LocalPictureFragment newInstance() {
        LocalPictureFragment fragment = new LocalPictureFragment();
        return fragment;
    }

    private void initData() {
        // Reads the shared device entity; the tool receives it together with the list container,
        // the activity and a mode value.
        deviceInfo = MDApplication.getDevicesEntity();
        listAddTool = new LocalFileListAddTool(deviceInfo, fileListContainer, getActivity(), 1);
        // The root node "/Pic" carries the list and refresh views, and the tool fills the list
        // starting from that node.
        SwipFreshTagEntity nodeText = new SwipFreshTagEntity("/Pic", true);
        nodeText.listview = listview;
        nodeText.swipyrefreshlayout = swipyrefreshlayout;
        listAddTool.initListView(nodeText);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The activity check defers the build to onActivityCreated when the fragment is not yet
        // attached; isFirst makes the build happen only once.
        if (isVisibleToUser && isFirst && getActivity() != null) {
            initData();
            isFirst = false;
        }
        // Runs on every visibility change, so each time the page becomes visible its handlers are
        // set on the activity again.
        setActivityListener(isVisibleToUser);
    }

    /**
     * On true, sets seven handlers on MainActivity. On false, and only if multi-select is on, it
     * posts MainActivityEvent(1), clears the flag and turns multi-select off in the tool. Nothing
     * happens while the fragment is detached or before the tool exists, and the cast requires a
     * MainActivity host.
     */
    private void setActivityListener(boolean isVisibleToUser) {
        MainActivity activity = (MainActivity) getActivity();
        if (listAddTool != null && activity != null) {
            if (isVisibleToUser) {
                activity.setOnBackPressedListener(backPressedListener);
                activity.setOnMultiSelectListener(onMultiSelectListener);
                activity.setOnMultiDownUpListener(onMultiDownUpListener);
                activity.setOnMultiDelListener(onMultiDelListener);
                activity.setOnMultiMoveListener(onMultiMoveListener);
                activity.setOnMoveDownListener(moveDownListener);
                activity.setOnMainEtcListener(onMainEtcListener);
            } else if (isMultiSelectedState) {
                EventBus.getDefault().post(new MainActivityEvent(1));
                // The flag is cleared first so that the tool is handed false.
                isMultiSelectedState = false;
                listAddTool.multiselect(isMultiSelectedState);
            }
        }
    }

    private OnMUDFileChoiceListener moveDownListener = new OnMUDFileChoiceListener() {

        @Override
        public void choiceFile(String showFilePath) {
            listAddTool.choicedTargetPath(showFilePath);
        }
    };

    private OnBackPressedListener backPressedListener = new OnBackPressedListener() {

        @Override
        public boolean onDoBack() {
            return listAddTool.goBack();
        }
    };


    private OnMultiSelectListener onMultiSelectListener = new OnMultiSelectListener() {

        @Override
        public boolean onSelect(boolean isMultiSelected) {
            // Recorded so that setActivityListener(false) knows whether selection mode must be
            // ended when the page is hidden.
            isMultiSelectedState = isMultiSelected;
            return listAddTool.multiselect(isMultiSelected);
        }

        @Override
        public boolean onAllSelect(boolean isChecked) {
            listAddTool.allMultiselect(isChecked);
            // Returns false whatever the tool does with the select-all request.
            return false;
        }

        @Override
        public boolean isHasSelected() {
            return listAddTool.haSelected();
        }
    };

    private OnMultiDownUpListener onMultiDownUpListener = new OnMultiDownUpListener() {

        @Override
        public void onDownOrUp() {
            // This page calls bottomMultiUp here, whereas MagicDiscAllFragment's handler calls
            // bottomMultiDown.
            listAddTool.bottomMultiUp();
        }
    };

    private OnMultiDelListener onMultiDelListener = new OnMultiDelListener() {

        @Override
        public void onDel(DelReturn delReturn) {

            listAddTool.bottomMultiDel(delReturn);
        }
    };

    private OnMultiMoveListener onMultiMoveListener = new OnMultiMoveListener() {

        @Override
        public void onMove() {
            listAddTool.bottomMultiMove();
        }
    };

    private OnMainEtcListener onMainEtcListener = new OnMainEtcListener() {

        @Override
        public void onGoListTop() {
            listAddTool.goToListTop();
        }
    };


    /**
     * Delivered on the main thread. Only flag 512 acts, and only once the tool exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMagicDiscAllEvent(MagicDiscAllEvent magicDiscAllEvent) {
        if (magicDiscAllEvent.flag == 512) {
            if (listAddTool != null) {
                listAddTool.topSort();
            }
        }
    }
    @OnClick(R.id.et_sousuo)
    public void onViewClicked() {
        // Unlike MagicDiscAllFragment, this page opens search without checking for a device or
        // mounted storage.
        Intent intent = new Intent(getActivity(), SouSouFileActivity.class);
        intent.putExtra("soType", soType);
        startActivity(intent);
    }
    /**
     * Declared after its use but set when the instance is constructed, so it holds its value
     * before any click.
     */
    private int soType = 4353;
}
