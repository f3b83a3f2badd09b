/*
 * Shows a refreshable list of local files rooted at "/Mic", built by a LocalFileListAddTool in
 * mode 2 into the bound container; tapping the search box opens SouSouFileActivity with soType
 * 0x1103. The list is built only on the first setUserVisibleHint(true) after onActivityCreated.
 * After that, each visibility change either gives MainActivity listeners that forward back
 * presses, multi-select, bottom-bar actions, target choice and scroll-to-top to the tool, or, when
 * the fragment is hidden, leaves multi-select mode. EventBus delivery starts in onCreate, and a
 * MagicDiscAllEvent with flag 512 re-sorts the list.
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

/**
 * 菜单的本地文件列表界面
 */

public class LocalMusicFragment extends BaseFragment {
    /**
     * These views are valid only from ButterKnife.bind in onCreateView until unbinder.unbind in
     * onDestroyView, which sets them to null.
     */
    @BindView(R.id.et_sousuo)
    EditText etSousuo;
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.swipyrefreshlayout)
    SwipyRefreshLayout swipyrefreshlayout;
    @BindView(R.id.file_list_container)
    FrameLayout fileListContainer;
    Unbinder unbinder;
    /**
     * Starts false, so visibility calls before onActivityCreated never build the list;
     * onActivityCreated sets it and the first initData clears it.
     */
    private boolean isFirst; // 是否首次可见
    private DevicesEntity deviceInfo;
    private LocalFileListAddTool listAddTool;
    /**
     * Set by onSelect; when it is true, hiding the fragment posts MainActivityEvent(1) and turns
     * the tool's multi-select off.
     */
    private boolean isMultiSelectedState;
    /**
     * These listeners delegate to listAddTool unchecked; they reach MainActivity only through
     * setActivityListener, which requires listAddTool to be set.
     */
    private OnMUDFileChoiceListener moveDownListener = new OnMUDFileChoiceListener() {
        @Override
        public void choiceFile(String path) {
            listAddTool.choicedTargetPath(path);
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
        public boolean onSelect(boolean isAllSelect) {
            isMultiSelectedState=isAllSelect;
            return listAddTool.multiselect(isAllSelect);
        }

        @Override
        public boolean onAllSelect(boolean isSelect) {
            listAddTool.allMultiselect(isSelect);
            // Always reports false, whatever the tool does.
            return false;
        }

        @Override
        public boolean isHasSelected() {
            return listAddTool.haSelected();
        }
    };
    private OnMultiDownUpListener onMultiDownUpListener=new OnMultiDownUpListener() {
        @Override
        public void onDownOrUp() {
            listAddTool.bottomMultiUp();
        }
    };
    private OnMultiDelListener onMultiDelListener=new OnMultiDelListener() {
        @Override
        public void onDel(DelReturn dr) {
            listAddTool.bottomMultiDel(dr);
        }
    };
    private OnMultiMoveListener onMultiMoveListener=new OnMultiMoveListener() {
        @Override
        public void onMove() {
            listAddTool.bottomMultiMove();
        }
    };
    private OnMainEtcListener onMainEtcListener=new OnMainEtcListener() {
        @Override
        public void onGoListTop() {
            listAddTool.goToListTop();
        }
    };
    /**
     * Passed as the "soType" extra when the search box opens SouSouFileActivity; the movie list
     * uses 0x1102.
     */
    private int soType=0x1103;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and again in onViewCreated, unregistered in onDestroyView.
        // Events arrive on the main thread.
        EventBus.getDefault().register(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_local_music, container, false);
        unbinder = ButterKnife.bind(this, root);
        return root;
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
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only arms isFirst, so nothing is built here even if the fragment is already visible; the
        // list appears once setUserVisibleHint(true) is called after this point.
        isFirst = true;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    // 工厂方法，new出对应实例
    public static LocalMusicFragment newInstance() {
        return new LocalMusicFragment();
    }

    /**
     * Builds a fresh tool on each call, so it needs bound views and a non-null activity;
     * setUserVisibleHint checks the activity before calling.
     */
    private void initData() {
        deviceInfo = MDApplication.getDevicesEntity();
        listAddTool = new LocalFileListAddTool(deviceInfo, fileListContainer, getActivity(), 2);

        // Same setup as the movie list except for the "/Mic" root here and mode 2 in the tool
        // constructor.
        SwipFreshTagEntity freshTagEntity = new SwipFreshTagEntity("/Mic",true);
        freshTagEntity.listview = listview;
        freshTagEntity.swipyrefreshlayout = swipyrefreshlayout;
        listAddTool.initListView(freshTagEntity);

    }

    // Fragment可见状态改变时回调（可见或不可见）
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // With isFirst false by default and set only in onActivityCreated, the first true hint
        // after that point is the one that builds the list.
        if (isVisibleToUser && isFirst && getActivity() != null) {
            initData();
            isFirst = false;
        }
        // Called for both states; before initData has run, listAddTool is null and
        // setActivityListener does nothing.
        setActivityListener(isVisibleToUser);
    }

    private void setActivityListener(boolean isVisibleToUser) {
        // A host that is not a MainActivity makes this cast throw; a null activity gets through
        // the cast and is stopped by the check below.
        MainActivity mainActivity= (MainActivity) getActivity();
        if(listAddTool != null && mainActivity!=null){
            if(isVisibleToUser){
                mainActivity.setOnBackPressedListener(backPressedListener);
                mainActivity.setOnMultiSelectListener(onMultiSelectListener);
                mainActivity.setOnMultiDownUpListener(onMultiDownUpListener);
                mainActivity.setOnMultiDelListener(onMultiDelListener);
                mainActivity.setOnMultiMoveListener(onMultiMoveListener);
                mainActivity.setOnMoveDownListener(moveDownListener);
                mainActivity.setOnMainEtcListener(onMainEtcListener);
            }else{
                // Posts MainActivityEvent(1) before resetting the flag and calling
                // multiselect(false), so the selection mode is dropped whenever the fragment is
                // hidden mid-selection.
                if(isMultiSelectedState){
                    EventBus.getDefault().post(new MainActivityEvent(1));
                    isMultiSelectedState=false;
                    listAddTool.multiselect(isMultiSelectedState);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMagicDiscAllEvent(MagicDiscAllEvent allEvent){
        // Registration starts in onCreate, so this event can arrive before initData; the null
        // check drops it then, and any flag other than 512 is ignored.
        if(allEvent.flag==512 && listAddTool!=null){
            listAddTool.topSort();
        }
    }


    @OnClick(R.id.et_sousuo)
    public void onViewClicked() {
        // Starts the search screen with this list's soType as its only extra.
        Intent intent = new Intent(getActivity(), SouSouFileActivity.class);
        intent.putExtra("soType", soType);
        startActivity(intent);
    }
}
