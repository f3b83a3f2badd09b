/*
 * Lists the disc's files for page 4 of MagicDiscFileFragment as a pull-to-refresh list. While the
 * page is visible, it gives the host MainActivity the callbacks for back, multi-select, bulk
 * download/delete/move, target-path choice and scroll-to-top. Loading is lazy: onActivityCreated
 * arms isFirst, and the first setUserVisibleHint(true) with an attached activity runs initData.
 * initData either builds an MDFileListAddTool rooted at "/" or shows the failure text when no
 * device or mounted storage is available. Every callback forwards to that tool, so none is
 * installed while it is null.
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

public class MagicDiscDocumentFragment extends BaseFragment {
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.swipyrefreshlayout)
    SwipyRefreshLayout swipyrefreshlayout;
    @BindView(R.id.netDiscFragment_failed)
    TextView netDiscFragmentFailed;
    @BindView(R.id.file_list_container)
    FrameLayout fileListContainer;
    @BindView(R.id.et_sousuo)
    EditText etSousuo;
    Unbinder unbinder;

    /**
     * Filled only by initData from MDApplication; null means no disc is linked, which both the
     * search click and initData test.
     */
    private DevicesEntity deviceInfo;
    /**
     * Built only by initData when a device and mounted storage exist and otherwise left null;
     * setActivityListener and the event handler check it before use.
     */
    private MDFileListAddTool listAddTool;


    //首次加载
    private boolean isFirst;

    //多选模式
    private boolean isMultiSelectedState;

    public MagicDiscDocumentFragment() {
    }

    public static MagicDiscDocumentFragment newInstance(){return new MagicDiscDocumentFragment();}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here plus the guarded one in onViewCreated keeps events flowing across view
        // recreation; EventBus throws on a double registration, hence the isRegistered check
        // there.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_magicdisc_document, container, false);
        // The Unbinder is kept so onDestroyView can release the bound views; the view fields are
        // valid only between this call and that one.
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
        // isFirst starts false, so visible hints that arrive before this point never load; loading
        // waits for the next visible hint after it.
        isFirst = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreate or onViewCreated, so no event is handled between
        // this and the next view.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }


    /**
     * Passed unchanged to SouSouFileActivity as the "soType" extra.
     */
    private int soType = 8708;
    @OnClick(R.id.et_sousuo)
    public void onViewClicked() {
        // The device check comes first, then MDApplication.part_size against -1, each with its own
        // dialog. deviceInfo is set only by initData, so before the first visible load this always
        // takes the no-link branch.
        if(deviceInfo == null) KTools.showDialog(getActivity(),KTools.getStr8Res(acontext,R.string.no_link_md_text));
        else if(MDApplication.part_size==-1) KTools.showDialog(getActivity(),KTools.getStr8Res(acontext,R.string.md_no_mount_storage));
        else {
            Intent intent = new Intent(getActivity(), SouSouFileActivity.class);
            intent.putExtra("soType", soType);
            startActivity(intent);
        }
    }


    private void initData(){
        deviceInfo = MDApplication.getDevicesEntity();
        // A null device or a part_size of -1 leaves listAddTool null, shows the failure text and
        // disables pull-to-refresh.
        if (deviceInfo != null && MDApplication.part_size != -1) {
            listAddTool = new MDFileListAddTool(deviceInfo, fileListContainer, getActivity(), 3);
            // The list starts at root "/"; the tag hands the tool both the list and its refresh
            // layout so it can drive them together.
            SwipFreshTagEntity tagEntity = new SwipFreshTagEntity("/",true);
            tagEntity.listview = listview;
            tagEntity.swipyrefreshlayout = swipyrefreshlayout;
            listAddTool.initListView(tagEntity);
        } else {
            netDiscFragmentFailed.setVisibility(View.VISIBLE);
            swipyrefreshlayout.setEnabled(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads at most once. Example: after onActivityCreated, the calls hint(false), hint(true),
        // hint(true) run initData only on the second call, because isFirst is then cleared.
        if (isVisibleToUser && isFirst && getActivity() != null) {
            initData();
            isFirst = false;
        }
        // Runs on every hint, visible or not, so the activity's callbacks follow whichever page is
        // shown.
        setActivityListener(isVisibleToUser);
    }

    //向activity set回调
    private void setActivityListener(boolean isVisibleToUser) {
        // The cast requires a MainActivity host. Returning early while listAddTool is null means a
        // page whose load failed never installs callbacks.
        MainActivity activity = (MainActivity) getActivity();
        if (listAddTool == null || activity == null) return;
        if (isVisibleToUser) {
            activity.setOnBackPressedListener(backPressedListener);
            activity.setOnMultiSelectListener(onMultiSelectListener);
            activity.setOnMultiDownUpListener(onMultiDownUpListener);
            activity.setOnMultiDelListener(onMultiDelListener);
            activity.setOnMultiMoveListener(onMultiMoveListener);
            activity.setOnMoveDownListener(moveDownListener);
            activity.setOnMainEtcListener(onMainEtcListener);
            // A category list makes no folders: the menu's "new folder" says so.
            activity.setOnCreateFolderListener(null);
        } else {
            if (isMultiSelectedState) {//若在多选状态，取消多选。状态灯重置
                // Posting the event, clearing the flag and turning selection off in the tool
                // together ensure the next visit starts outside multi-select.
                EventBus.getDefault().post(new MainActivityEvent(1));
                isMultiSelectedState = false;
                listAddTool.multiselect(false);
            }

        }
    }

    /**
     * 上传下载监听
     */
    private OnMUDFileChoiceListener moveDownListener = new OnMUDFileChoiceListener() {
        @Override
        public void choiceFile(String absFile) {
            // The chosen absolute path goes to the tool unchanged.
            listAddTool.choicedTargetPath(absFile);
        }
    };

    /**
     * 返回事件扩展
     */
    private OnBackPressedListener backPressedListener = new OnBackPressedListener() {
        @Override
        public boolean onDoBack() {
            // goBack's result is returned to the activity as is.
            return listAddTool.goBack();
        }
    };

    /**
     * 多选数据传递
     */
    private OnMultiSelectListener onMultiSelectListener = new OnMultiSelectListener() {

        @Override
        public boolean onSelect(boolean isSelectState) {
            // The flag is stored before delegating so that hiding the page later knows it must
            // cancel selection.
            isMultiSelectedState = isSelectState;
            return listAddTool.multiselect(isSelectState);
        }

        @Override
        public boolean onAllSelect(boolean isSelectState) {
            listAddTool.allMultiselect(isSelectState);
            // Always returns false, whatever the tool does.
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
            listAddTool.bottomMultiDown();
        }
    };

    private OnMultiDelListener onMultiDelListener = new OnMultiDelListener() {
        @Override
        public void onDel(DelReturn delReturn) {
            // The DelReturn is handed through for the tool to report its result.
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
    public void onMagicDiscAllEvent(MagicDiscAllEvent event) {
        // Only flag 256 triggers topSort, and only once the tool exists; other flags are ignored.
        // Handled on the main thread.
        if(event.flag==256 && listAddTool!=null){
            listAddTool.topSort();
        }
    }



}
