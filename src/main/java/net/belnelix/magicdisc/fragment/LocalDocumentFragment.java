/*
 * Shows the document category of the local file browser and, once the page is first visible, hands
 * all list work to a LocalFileListAddTool built over the bound list, refresh layout and container.
 * Each anonymous listener below forwards one MainActivity callback (back press, multi-select,
 * bottom-bar bulk actions, move target, jump to top) to that tool. setUserVisibleHint installs
 * these listeners on the activity only while this page is visible. Leaving the page in
 * multi-select posts an event and turns multi-select off. EventBus registration lasts from
 * onCreate or onViewCreated until onDestroyView so the sort event can reach the tool.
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

public class LocalDocumentFragment extends BaseFragment {
    @BindView(R.id.et_sousuo)
    EditText etSousuo;
    @BindView(R.id.file_list_container)
    FrameLayout fileListContainer;
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.swipyrefreshlayout)
    SwipyRefreshLayout swipyrefreshlayout;
    Unbinder unbinder;

    /**
     * Null until initData runs on first visibility; the event handler and setActivityListener
     * check for null, and the listeners are only installed once it exists.
     */
    private LocalFileListAddTool listAddTool;
    private DevicesEntity deviceInfo;
    /**
     * Mirrors the multi-select mode last reported through onMultiSelectListener, so hiding the
     * page knows whether it must leave that mode.
     */
    private boolean isMultiSelectedState;
    /**
     * Gate for the one-time initData: set true in onActivityCreated and cleared after the first
     * visible call.
     */
    private boolean isFirst;


    /**
     * Receives the folder chosen as a destination and passes its path to the tool.
     */
    private OnMUDFileChoiceListener moveDownListener = new OnMUDFileChoiceListener() {
        @Override
        public void choiceFile(String targetPath) {
            listAddTool.choicedTargetPath(targetPath);
        }
    };

    /**
     * Lets the tool consume the activity's back press; the boolean returned is whatever goBack
     * reports.
     */
    private OnBackPressedListener backPressedListener = new OnBackPressedListener() {
        @Override
        public boolean onDoBack() {
            return listAddTool.goBack();
        }
    };


    private OnMultiSelectListener onMultiSelectListener = new OnMultiSelectListener() {
        @Override
        public boolean onSelect(boolean isSelected) {
            //进入多选界面
            isMultiSelectedState = isSelected;
            // The tool's result goes back to the activity unchanged.
            return listAddTool.multiselect(isSelected);
        }

        @Override
        public boolean onAllSelect(boolean isAllSelect) {
            listAddTool.allMultiselect(isAllSelect);
            // Reports false whatever the tool did with the selection.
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
            listAddTool.bottomMultiUp();
        }
    };

    private OnMultiDelListener onMultiDelListener = new OnMultiDelListener() {
        @Override
        public void onDel(DelReturn dr) {
            listAddTool.bottomMultiDel(dr);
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here as well as in onViewCreated; the isRegistered check there keeps the
        // first view from registering twice.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_document, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onDestroyView unregisters, so a recreated view registers again here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isFirst = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // While the view is gone, no sort events reach the tool.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    public static LocalDocumentFragment newInstance() {
        return new LocalDocumentFragment();
    }

    /**
     * Builds the tool on the bound views, so it has to run after onCreateView; the tag entity
     * carries the "/Doc" tag plus the list and refresh layout that initListView wires up.
     */
    private void initData() {
        deviceInfo = MDApplication.getDevicesEntity();
        listAddTool = new LocalFileListAddTool(deviceInfo, fileListContainer, getActivity(), 3);
        SwipFreshTagEntity swipFreshTagEntity = new SwipFreshTagEntity("/Doc", true);
        swipFreshTagEntity.listview = listview;
        swipFreshTagEntity.swipyrefreshlayout = swipyrefreshlayout;
        listAddTool.initListView(swipFreshTagEntity);
    }

    /**
     * Example: the first show after onActivityCreated finds isFirst true, so initData runs once
     * and the listeners are installed; later shows skip initData and only reinstall the listeners.
     * A call while getActivity() is null skips initData.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isFirst && getActivity() != null) {
            initData();
            isFirst = false;
        }
        // Runs after initData, so on the first visible call the freshly built tool is already
        // non-null.
        setActivityListener(isVisibleToUser);
    }

    /**
     * The activity holds one listener of each kind, so the page that becomes visible overwrites
     * those of the previous page; hiding does not clear them.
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
                isMultiSelectedState = false;
                listAddTool.multiselect(false);
            }
        }
    }

    /**
     * Delivered on the main thread; acts only on flag 512 and only after the tool exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMagicDiscAllEvent(MagicDiscAllEvent allEvent) {
        if (allEvent.flag == 512 && listAddTool != null) {
            listAddTool.topSort();
        }
    }

    /**
     * Opens the search activity and passes soType under the "soType" extra.
     */
    @OnClick(R.id.et_sousuo)
    public void onViewClicked() {
        Intent intent = new Intent(getActivity(), SouSouFileActivity.class);
        intent.putExtra("soType", soType);
        startActivity(intent);
    }

    /**
     * Search type sent with the search intent; as an instance field it is set before any click can
     * read it.
     */
    private int soType = 4356;
}
