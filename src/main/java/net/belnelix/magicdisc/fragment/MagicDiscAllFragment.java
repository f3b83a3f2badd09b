/*
 * Shows the device's file list from root "/" using an MDFileListAddTool, built in
 * onActivityCreated when MDApplication has a device entity; otherwise it shows a failure message.
 * While visible, it installs back, multi-select, batch, create-folder and scroll-to-top handlers
 * on MainActivity, and it leaves multi-select when hidden. The fragment is on EventBus from
 * onCreate, or again from onViewCreated, until onDestroyView. NoDiskEvent disables the list, and
 * one MagicDiscAllEvent flag re-sorts it. Create-folder and search clicks first check for a device
 * and mounted storage.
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
import android.widget.ImageView;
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
import net.belnelix.magicdisc.evententity.NoDiskEvent;
import net.belnelix.magicdisc.interfaces.OnBackPressedListener;
import net.belnelix.magicdisc.interfaces.OnCreateFolderListener;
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

public class MagicDiscAllFragment extends BaseFragment {
    @BindView(R.id.et_sousuo)
    EditText etSousuo;
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.swipyrefreshlayout)
    SwipyRefreshLayout swipyrefreshlayout;
    @BindView(R.id.tv_create_dir)
    ImageView tvCreateDir;
    Unbinder unbinder;
    @BindView(R.id.file_list_container)
    FrameLayout fileListContainer;
    @BindView(R.id.netDiscFragment_failed)
    TextView netDiscFragmentFailed;
    /**
     * Mirrors the last onSelect value, so that hiding the page can end selection mode.
     */
    private boolean isMultiSelectedState;
    private DevicesEntity deviceInfo;
    /**
     * Stays null when there is no device, so no handlers are installed and sort events do nothing.
     */
    private MDFileListAddTool listAddTool;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_magicdisc_all, container, false);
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
        // Runs on every activity creation with no visibility guard, so the list is built even for
        // a page not yet shown.
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering before unbind means onNoDiskEvent, which uses bound views, cannot run
        // after those fields are nulled.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    public static MagicDiscAllFragment newInstance() {
        MagicDiscAllFragment fragment = new MagicDiscAllFragment();
        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoDiskEvent(NoDiskEvent noDiskEvent) {
        // Both the message and the refresh layout are bound views, so this handler needs the view
        // to exist.
        netDiscFragmentFailed.setVisibility(View.VISIBLE);
        swipyrefreshlayout.setEnabled(false);
    }

    private void initData() {
        deviceInfo = MDApplication.getDevicesEntity();
        if (deviceInfo != null) {
            // The tool gets the device, the container, the activity and a mode value, and the root
            // node "/" starts the listing.
            listAddTool = new MDFileListAddTool(deviceInfo, fileListContainer, getActivity(), 16);
            SwipFreshTagEntity nodeText = new SwipFreshTagEntity("/", true);
            nodeText.listview = listview;
            nodeText.swipyrefreshlayout = swipyrefreshlayout;
            listAddTool.initListView(nodeText);
            // Sets the handlers right away, whether or not the page is visible.
            setActivityListener(true);
        } else {
            // Called directly with null; the handler ignores its argument, so this only shows the
            // no-device state.
            onNoDiskEvent(null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Unlike LocalPictureFragment, nothing is built here; it only swaps handlers or leaves
        // multi-select.
        setActivityListener(isVisibleToUser);
    }

    /**
     * Same as the local page, but it sets eight handlers, including create-folder. It returns
     * early when detached or when no tool exists, and on hide it acts only if multi-select is on.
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
                activity.setOnCreateFolderListener(onCreateFolderListener);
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

    private OnCreateFolderListener onCreateFolderListener = new OnCreateFolderListener() {

        @Override
        public void onCreateFolder() {
            listAddTool.topCreateFolder();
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
            isMultiSelectedState = isMultiSelected;
            // Recorded so that setActivityListener(false) knows whether to leave selection mode.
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
            // Calls bottomMultiDown, whereas the local picture page calls bottomMultiUp.
            listAddTool.bottomMultiDown();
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


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMagicDiscAllEvent(MagicDiscAllEvent magicDiscAllEvent) {
        // Only flag 256 acts, and only once the tool exists.
        if (magicDiscAllEvent.flag == 256) {
            if (listAddTool != null) {
                listAddTool.topSort();
            }
        }
    }
    @OnClick({R.id.tv_create_dir, R.id.et_sousuo})
    public void onViewClicked(View view) {
        // Checked in order: no device shows the no-link dialog; otherwise a part_size of -1 shows
        // the no-mount dialog; only then does the click act.
        if (deviceInfo == null) {
            KTools.showDialog(getActivity(), KTools.getStr8Res(acontext, R.string.no_link_md_text));
            return;
        }
        if (MDApplication.part_size == -1) {
            KTools.showDialog(getActivity(), KTools.getStr8Res(acontext, R.string.md_no_mount_storage));
            return;
        }
        switch (view.getId()) {
            case R.id.tv_create_dir:
                // Goes through the same listener the activity uses, so both paths reach
                // topCreateFolder.
                onCreateFolderListener.onCreateFolder();
                break;
            case R.id.et_sousuo:
                Intent intent = new Intent(getActivity(), SouSouFileActivity.class);
                intent.putExtra("soType", soType);
                startActivity(intent);
                break;
        }

    }

    /**
     * Set at construction, so it holds its value before any click.
     */
    private int soType = 8704;

}
