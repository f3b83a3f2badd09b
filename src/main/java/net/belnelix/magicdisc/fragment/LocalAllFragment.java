/*
 * Shows the device's file tree in a list managed by LocalFileListAddTool, and lets MainActivity's
 * shared controls (back, multi-select actions, create folder, scroll to top) act on it while this
 * page is visible. The tool is built lazily, rooted at "/", the first time the page becomes
 * visible after onActivityCreated. setUserVisibleHint installs this fragment's listener adapters
 * on MainActivity when the page is shown; when it is hidden in multi-select mode, it posts
 * MainActivityEvent(1) and turns multi-select off. The fragment is an EventBus subscriber from
 * onCreate to onDestroyView and re-sorts its list on MagicDiscAllEvent flag 512. The search field
 * opens SouSouFileActivity.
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
import net.belnelix.magicdisc.interfaces.OnCreateFolderListener;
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
 * A simple {@link Fragment} subclass.
 * Use the {@link LocalAllFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LocalAllFragment extends BaseFragment {
	@BindView(R.id.tv_create_dir)
	ImageView tvCreateDir;
	@BindView(R.id.et_sousuo)
	EditText etSousuo;
	@BindView(R.id.listview)
	ListView listview;
	@BindView(R.id.swipyrefreshlayout)
	SwipyRefreshLayout swipyrefreshlayout;
	@BindView(R.id.file_list_container)
	FrameLayout fileListContainer;
	Unbinder unbinder;
    private DevicesEntity deviceInfo;
    private LocalFileListAddTool listAddTool;
    /**
     * True only between onActivityCreated and the first visible hint that builds the tool; it is
     * reset in onActivityCreated, so a recreated view gets a fresh tool bound to the new views.
     */
    private boolean isFirst;
	/**
	 * Mirrors the last multi-select toggle from MainActivity, so hiding the page knows whether it
	 * must leave multi-select mode.
	 */
	private boolean isMultiSelectedState;

    public LocalAllFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered as early as onCreate so MagicDiscAllEvent can arrive before the view exists;
        // the handler null-checks listAddTool for that case.
        EventBus.getDefault().register(this);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_local_all, container, false);
		unbinder = ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// onDestroyView unregisters, so a view recreated for the same instance must register
		// again; the check avoids EventBus's exception for registering a subscriber twice, which
		// the first view would trigger because onCreate already registered.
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
        // Pairs with the registration in onCreate and onViewCreated; events posted while there is
        // no view are not received.
        EventBus.getDefault().unregister(this);
	    unbinder.unbind();
    }

    /**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment LocalAllFragment.
	 */
	public static LocalAllFragment newInstance() {
		LocalAllFragment fragment = new LocalAllFragment();
		return fragment;
	}

    private void initData(){
        deviceInfo = MDApplication.getDevicesEntity();
        // The tool receives the bound container and the activity; the list starts at the root path
        // "/" through the SwipFreshTagEntity, which holds the ListView and the refresh layout.
        listAddTool = new LocalFileListAddTool(deviceInfo, fileListContainer, getActivity(), 16);
        SwipFreshTagEntity entity = new SwipFreshTagEntity("/",true);
        entity.listview = listview;
        entity.swipyrefreshlayout = swipyrefreshlayout;
        listAddTool.initListView(entity);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Builds the tool only on a visible hint that comes after onActivityCreated while the
        // fragment is attached; isFirst is cleared only when initData actually ran, so a hint
        // without an activity is retried on the next one.
        if (isVisibleToUser){
            if (isFirst){
                if(getActivity() != null){
                    initData();
                    isFirst = false;
                }
            }
        }
        // Runs after any initialisation above, so on the first visible hint listAddTool already
        // exists and the listeners are installed in the same call.
        setActivityListener(isVisibleToUser);
    }

	/**
	 * 设置activity的监听事件
	 * @param isVisibleToUser
	 */
	private void setActivityListener(boolean isVisibleToUser) {
		// The cast requires MainActivity as host; nothing happens until listAddTool exists, so
		// early hints install no listeners.
		MainActivity activity = (MainActivity)getActivity();
		if (listAddTool != null && activity != null){
			// Each visible hint installs all eight adapters, pointing MainActivity's shared
			// controls at this fragment's list.
			if (isVisibleToUser){
				activity.setOnBackPressedListener(backPressedListener);
				activity.setOnMultiSelectListener(onMultiSelectListener);
				activity.setOnMultiDownUpListener(onMultiDownUpListener);
				activity.setOnMultiDelListener(onMultiDelListener);
				activity.setOnMultiMoveListener(onMultiMoveListener);
				activity.setOnCreateFolderListener(onCreateFolderListener);
				activity.setOnMoveDownListener(moveDownListener);
				activity.setOnMainEtcListener(onMainEtcListener);
			}else {
				// When the page is left in multi-select mode, MainActivityEvent(1) is posted, the
				// flag is cleared and the tool drops its selection mode.
				if (isMultiSelectedState){
					EventBus.getDefault().post(new MainActivityEvent(1));
                    isMultiSelectedState = false;
					listAddTool.multiselect(false);
				}
			}
		}
	}

	/**
	 * The adapters below read listAddTool when they are called, not when they are built, so they
	 * can be created with the fragment before initData runs.
	 */
	private OnMUDFileChoiceListener moveDownListener = new OnMUDFileChoiceListener() {
		@Override
		public void choiceFile(String path) {
			listAddTool.choicedTargetPath(path);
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
		public boolean onSelect(boolean doFanXuan) {
			// Remembers the requested state before forwarding, so setActivityListener can undo it
			// when the page is hidden.
			isMultiSelectedState = doFanXuan;
			return listAddTool.multiselect(doFanXuan);
		}

		@Override
		public boolean onAllSelect(boolean doAllSelect) {
            listAddTool.allMultiselect(doAllSelect);
			// The tool's select-all result is not passed on; this adapter always reports false.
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

	/*
		回到顶部
	 */
	private OnMainEtcListener onMainEtcListener = new OnMainEtcListener() {
		@Override
		public void onGoListTop() {
			listAddTool.goToListTop();
		}
	};

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMagicDiscAllEvent(MagicDiscAllEvent event){
        // Only flag 512 is handled; an event that arrives before the first visible hint finds
        // listAddTool null and is ignored.
        switch (event.flag){
            case 512:
                if (listAddTool != null){
                    listAddTool.topSort();
                }
                break;
        }
    }
    /**
     * Sent to SouSouFileActivity as the "soType" extra each time the search field is clicked.
     */
    private int soType = 4352;
    @OnClick({R.id.et_sousuo, R.id.tv_create_dir})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.et_sousuo:
                Intent it = new Intent(getActivity(), SouSouFileActivity.class);
                it.putExtra("soType", soType);
                startActivity(it);
                break;
            case R.id.tv_create_dir:
	            // The create-folder icon reuses the same adapter that MainActivity's create-folder
	            // action calls.
	            onCreateFolderListener.onCreateFolder();
	            break;
        }
    }
}
