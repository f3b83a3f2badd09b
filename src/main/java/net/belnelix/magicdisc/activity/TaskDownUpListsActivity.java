/*
 * Shows this device's download and upload tasks in four pager tabs: downloads in progress,
 * finished downloads, uploads in progress and finished uploads. Finished records come from the
 * database, filtered by device MAC, finish flag and a device-type code. Running tasks are copied
 * from UpDownTaskingTool's live lists. While either running list has entries and refreshing is not
 * paused, a background loop posts a message about every 900 ms, and the handler redraws both
 * running lists. EventBus events move a completed task from its running list to the head of the
 * matching finished list. A multi-select mode acts on the tab given by currposition and
 * currAdapter, and lets the user check rows and delete them from the list, the database and, for
 * running tasks, the tasking tool.
 */
package net.belnelix.magicdisc.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.entity.TaskUpDownEntity;
import net.belnelix.magicdisc.evententity.MainActivityEvent;
import net.belnelix.magicdisc.evententity.TaskDownUpEvent;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.tools.LiteGoTool;
import net.belnelix.magicdisc.tools.LiteOrmTool;
import net.belnelix.magicdisc.tools.UpDownTaskingTool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the page listener for tab switches and as the one scroll listener shared by all four
 * ListViews, so that any touch scroll can close the open action row.
 */
public class TaskDownUpListsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, AbsListView.OnScrollListener {
    @BindView(R.id.tab_layout) TabLayout tabLayout;
    @BindView(R.id.vp_pager) ViewPager vpPager;
    @BindView(R.id.tv_go_back) TextView tvGoBack;
    @BindView(R.id.title_bar) FrameLayout titleBar;
    @BindView(R.id.tv_title_text) TextView tvTitleText;
    @BindView(R.id.tv_clean_all_ed) TextView tvCleanAllEd;
    @BindView(R.id.l_multiselect_container) LinearLayout lMultiselectContainer;
    @BindView(R.id.btn_multi_delete) Button btnMultiDelete;
    @BindView(R.id.ll_multi_operator) LinearLayout llMultiOperator;
    @BindView(R.id.check_all) ImageView checkAll;
    @BindView(R.id.check_sum) TextView checkSum;
    /**
     * Row data for the four tabs. Each list is created in its init method before queryAllTask
     * fills it. They are LinkedLists because finished tasks are inserted at index 0.
     */
    private List<TaskUpDownEntity> downingEntities;
    private List<TaskUpDownEntity> downedEntities;
    private List<TaskUpDownEntity> upingEntities;
    private List<TaskUpDownEntity> upedEntities;
    /**
     * The entity whose action row was toggled last. Scrolling, paging or tapping another row uses
     * it to close that row, so normally only one action row is open at a time.
     */
    private TaskUpDownEntity preOPenMoreacion;
    private CommonAdapter<TaskUpDownEntity> downingAdapter;
    private CommonAdapter<TaskUpDownEntity> downedAdapter;
    private CommonAdapter<TaskUpDownEntity> upingAdapter;
    private CommonAdapter<TaskUpDownEntity> upedAdapter;
    /**
     * Adapter of the tab that scroll callbacks redraw. It starts as upingAdapter because initUping
     * sets it. onPageSelected and onPageScrollStateChanged then keep it matched to currposition.
     */
    private CommonAdapter<TaskUpDownEntity> currAdapter;
    /**
     * The refresh loop keeps running while this is false, and the handler ignores messages while
     * it is true. It is volatile because the loop reads it on a background thread.
     */
    private volatile boolean pauseRefresh;
    /**
     * Index of the selected page, 0 to 3, in the order of listViews built in initData: downing,
     * downed, uping, uped.
     */
    private int currposition;
    private volatile boolean isMultiSelect;
    /**
     * Set while a refresh loop is running so refreshProgress never starts a second one. The loop
     * clears it when it ends because pauseRefresh became true.
     */
    private volatile boolean isGOT;
    private DevicesEntity deviceInfo;
    /**
     * Number of checked rows on the current tab in multi-select. selectedItem moves it up or down
     * by one, and the check-all toggle sets it to the row count or to 0.
     */
    private int selectedSum;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Views must be bound before initView and initData use them. initData also creates the
        // four lists that onResume reads right after onCreate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taskdownuplists);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        initView();
        initData();
    }

    private void initView() {
        lMultiselectContainer.setVisibility(View.INVISIBLE);
        tvGoBack.setVisibility(View.VISIBLE);
        llMultiOperator.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the pause, then restarts the loop only if a running list has entries. If an old
        // loop has not yet exited, isGOT makes refreshProgress return and the old loop simply
        // carries on.
        pauseRefresh = false;
        if (!downingEntities.isEmpty() || !upingEntities.isEmpty()) {
            refreshProgress();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The loop sees this at its next check, within about 900 ms, and exits. Any message
        // already queued is dropped by the handler.
        pauseRefresh = true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the tasking tool the list screen is closed and clears its finished tasks. The
        // running entities are the same objects the tool holds, so their action rows are closed
        // here; otherwise they would reopen on the next visit.
        UpDownTaskingTool.isOpenList = false;
        UpDownTaskingTool.cleanFinishTask();
        EventBus.getDefault().unregister(this);
        for (TaskUpDownEntity taskUpDownEntity : upingEntities) {
            taskUpDownEntity.actionVisible = false;
        }
        for (TaskUpDownEntity taskUpDownEntity : downingEntities) {
            taskUpDownEntity.actionVisible = false;
        }
        currAdapter = null;
        preOPenMoreacion = null;
        upedAdapter = upingAdapter = downedAdapter = downingAdapter = null;
        upedEntities = upingEntities = downedEntities = downingEntities = null;
        // With mHandler null, the refresh loop returns at its next null check instead of posting
        // to this destroyed activity.
        mHandler = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TaskDownUpEvent event) {
        if (event.flag == 1) {
            TaskUpDownEntity obj = event.obj;
            upingEntities.remove(obj);
            upingAdapter.notifyDataSetChanged();
            obj.checked = false;
            if (!upedEntities.contains(obj)) {
                obj.actionVisible = false;
                upedEntities.add(0, obj);
                upedAdapter.notifyDataSetChanged();
            }
        } else if (event.flag == 2) {
            TaskUpDownEntity obj = event.obj;
            downingEntities.remove(obj);
            downingAdapter.notifyDataSetChanged();
            obj.checked = false;
            if (!downedEntities.contains(obj)) {
                obj.actionVisible = false;
                downedEntities.add(0, obj);
                downedAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initData() {
        UpDownTaskingTool.isOpenList = true;
        deviceInfo = MDApplication.getDevicesEntity();

        // The same layout is inflated once per tab, and each copy has its own list_task ListView.
        View downingListPage = LayoutInflater.from(this).inflate(R.layout.item_task_down_up_lists, null);
        View downedListPage = LayoutInflater.from(this).inflate(R.layout.item_task_down_up_lists, null);
        View upingListPage = LayoutInflater.from(this).inflate(R.layout.item_task_down_up_lists, null);
        View upedListPage = LayoutInflater.from(this).inflate(R.layout.item_task_down_up_lists, null);

        View[] listViews = {downingListPage, downedListPage, upingListPage, upedListPage};
        String[] titles = {KTools.getStr8Res(this, R.string.downloading_text), KTools.getStr8Res(this, R.string.downloaded_text), KTools.getStr8Res(this, R.string.uping_text), KTools.getStr8Res(this, R.string.uped_text)};

        // There are only four pages, so a limit of 4 keeps every page attached and destroyItem is
        // never needed.
        vpPager.setOffscreenPageLimit(4);
        MyPagerAdapter adapter = new MyPagerAdapter(listViews, titles);
        vpPager.setAdapter(adapter);

        // These must run before queryAllTask, which adds to the lists and notifies the adapters
        // that these methods create.
        initDowning(downingListPage);
        initDowned(downedListPage);
        initUping(upingListPage);
        initUped(upedListPage);

        queryAllTask();
        vpPager.addOnPageChangeListener(this);
        // The progress loop is only started when there is running work to redraw.
        if (!downingEntities.isEmpty() || !upingEntities.isEmpty()) {
            refreshProgress();
        }
    }

    private void refreshProgress() {
        // If a loop is already live, this returns at once. Otherwise the loop posts what 0x110 to
        // mHandler and sleeps 900 ms, repeating until pauseRefresh is true or mHandler is null. So
        // the running rows redraw roughly once every 900 ms.
        if (isGOT) return;
        isGOT = true;
        LiteGoTool.execute(new Runnable() {
            @Override
            public void run() {
                while (!pauseRefresh) {
                    Message obtain = Message.obtain();
                    obtain.what = 0x110;
                    if (mHandler == null) {
                        return;
                    }
                    mHandler.sendMessage(obtain);
                    SystemClock.sleep(900);
                }
                isGOT = false;
            }
        });

    }

    /**
     * Loads finished records for the current device, newest first, and sorts them into the uped
     * and downed lists by isUpload. The device-type code is 100 by default; for a shared device
     * with sauthority 2 it becomes 110, so only records logged with 110 are shown. The running
     * lists are then copied from the tasking tool.
     */
    private void queryAllTask() {// ordered by _id descending
        KTools.showFlowerProgress(this);
        int MyDeviceType = 100;
        if (deviceInfo.isShareDevice && deviceInfo.sauthority == 2) {
            MyDeviceType = 110;
        }
        // The three conditions are joined with AND. Descending _id puts the most recently stored
        // record at the top of each finished tab.
        List<TaskUpDownEntity> query = LiteOrmTool.query(
                new QueryBuilder<TaskUpDownEntity>(TaskUpDownEntity.class)
                        .whereEquals("dev_mac", deviceInfo.dev_mac)
                        .whereAppendAnd()
                        .whereEquals("isFinish", true)
                        .whereAppendAnd()
                        .whereEquals("logDevType", MyDeviceType)
                        .appendOrderDescBy("_id"));
        // A null query result leaves all four lists empty, including the running ones, because
        // they are filled only inside this branch.
        if (query != null) {
            for (TaskUpDownEntity entity : query) {
                if (entity.isUpload) {// uped;
                    upedEntities.add(entity);
                } else {
                    downedEntities.add(entity);
                }
            }
            downedAdapter.notifyDataSetChanged();
            upedAdapter.notifyDataSetChanged();
            downingEntities.addAll(UpDownTaskingTool.getDowningEntities());
            downingAdapter.notifyDataSetChanged();

            upingEntities.addAll(UpDownTaskingTool.getUpingEntities());
            upingAdapter.notifyDataSetChanged();
        }
        KTools.dissmissFlowerPregress();
    }

    /**
     * Each init method gives its tab its own list, adapter and ListView, and registers this
     * activity as the scroll listener.
     */
    private void initUped(View upedListPage) {
        upedEntities = new LinkedList<>();
        ListView listView = (ListView) upedListPage.findViewById(R.id.list_task);
        upedAdapter = new MyListAdapter(this, upedEntities, listView);
        listView.setAdapter(upedAdapter);
        listView.setOnScrollListener(this);
    }

    private void initUping(View upingListPage) {
        upingEntities = new LinkedList<>();
        ListView listView = (ListView) upingListPage.findViewById(R.id.list_task);
        upingAdapter = new MyListAdapter(this, upingEntities, listView);
        listView.setAdapter(upingAdapter);
        listView.setOnScrollListener(this);
        // Runs after initDowning and initDowned but before initUped. So currAdapter starts as the
        // uping adapter until a page is selected or dragged.
        currAdapter = upingAdapter;
    }

    private void initDowned(View downedListPage) {
        downedEntities = new LinkedList<>();
        ListView listView = (ListView) downedListPage.findViewById(R.id.list_task);
        downedAdapter = new MyListAdapter(this, downedEntities, listView);
        listView.setAdapter(downedAdapter);
        listView.setOnScrollListener(this);
    }

    private void initDowning(View downingListPage) {
        downingEntities = new LinkedList<>();
        ListView listView = (ListView) downingListPage.findViewById(R.id.list_task);
        downingAdapter = new MyListAdapter(this, downingEntities, listView);
        listView.setAdapter(downingAdapter);
        listView.setOnScrollListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Leaves multi-select before currposition changes, so cancelSelected redraws the old tab
        // without checkboxes.
        if (isMultiSelect) cancelSelected(true);
        currposition = position;
        switch (currposition) {
            case 0:
                currAdapter = downingAdapter;
                // Running tabs restart the loop only when some running list has entries. Finished
                // tabs pause it because they show no live progress.
                pauseRefresh = false;
                if (this.downingEntities.isEmpty() && this.upingEntities.isEmpty()) {
                    pauseRefresh = true;
                } else {
                    refreshProgress();
                }
                break;
            case 1:
                currAdapter = downedAdapter;
                pauseRefresh = true;
                break;
            case 2:
                currAdapter = upingAdapter;
                pauseRefresh = false;
                if (this.downingEntities.isEmpty() && this.upingEntities.isEmpty()) {
                    pauseRefresh = true;
                } else {
                    refreshProgress();
                }
                break;
            case 3:
                currAdapter = upedAdapter;
                pauseRefresh = true;
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When a drag starts, closes the open action row and redraws the current tab so the row
        // collapses before the page slides away.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {// 1
            if (preOPenMoreacion != null) {
                preOPenMoreacion.actionVisible = false;
            }
            switch (currposition) {
                case 0:
                    currAdapter = downingAdapter;
                    break;
                case 1:
                    currAdapter = downedAdapter;
                    break;
                case 2:
                    currAdapter = upingAdapter;
                    break;
                case 3:
                    currAdapter = upedAdapter;
                    break;
            }
            currAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        // Any of the four lists can trigger this. A touch scroll closes the open action row and
        // redraws through currAdapter.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL && preOPenMoreacion != null && preOPenMoreacion.actionVisible) {
            preOPenMoreacion.actionVisible = false;
            currAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @OnClick({R.id.tv_go_back, R.id.tv_clean_all_ed, R.id.l_multiselect_container,
            R.id.btn_multi_delete})
    public void onViewClicked(View view) {
        // preventDoubleClick returning true means the click came too soon after the previous one
        // and is ignored.
        if (KTools.preventDoubleClick()) return;

        switch (view.getId()) {
            case R.id.tv_go_back:
                this.finish();
                break;
            case R.id.tv_clean_all_ed:
                // This title button toggles multi-select. While the mode is on, its label reads
                // cancel and pressing it leaves the mode.
                if (isMultiSelect) {
                    cancelSelected(true);
                } else {
                    List<TaskUpDownEntity> entities;
                    CommonAdapter adapter;
                    switch (currposition) {
                        case 0:
                        default:
                            entities = downingEntities;
                            adapter = downingAdapter;
                            break;
                        case 1:
                            entities = downedEntities;
                            adapter = downedAdapter;
                            break;
                        case 2:
                            entities = upingEntities;
                            adapter = upingAdapter;
                            break;
                        case 3:
                            entities = upedEntities;
                            adapter = upedAdapter;
                            break;
                    }
                    // An empty tab cannot enter multi-select; a toast is shown instead.
                    if (entities.isEmpty()) {
                        KTools.showToastorShort(TaskDownUpListsActivity.this, KTools.getStr8Res(TaskDownUpListsActivity.this, R.string.curr_list_not_record));
                        return;
                    }
                    // Clears checks and closes action rows so that selectedSum can start again
                    // from 0.
                    for (TaskUpDownEntity entitie : entities) {
                        entitie.checked = false;
                        entitie.actionVisible = false;
                    }
                    adapter.notifyDataSetChanged();
                    tvCleanAllEd.setText(KTools.getStr8Res(this, R.string.cancel_text));
                    tvGoBack.setVisibility(View.INVISIBLE);
                    lMultiselectContainer.setVisibility(View.VISIBLE);
                    llMultiOperator.setVisibility(View.VISIBLE);
                    selectedSum = 0;
                    checkSum.setText(KTools.getStr8Res2(this, R.string.yixuan_text, selectedSum));
                    checkAll.setSelected(false);
                    isMultiSelect = true;
                }
                break;
            case R.id.l_multiselect_container:
                // Flips the check-all image and applies its new state to every row of the current
                // tab. For example, with 5 rows, checking all sets selectedSum to 5 and unchecking
                // sets it to 0.
                checkAll.setSelected(!checkAll.isSelected());
                boolean isSelected = checkAll.isSelected();
                List<TaskUpDownEntity> entities;
                CommonAdapter adapter;
                switch (currposition) {
                    case 0:
                    default:
                        entities = downingEntities;
                        adapter = downingAdapter;
                        break;
                    case 1:
                        entities = downedEntities;
                        adapter = downedAdapter;
                        break;
                    case 2:
                        entities = upingEntities;
                        adapter = upingAdapter;
                        break;
                    case 3:
                        entities = upedEntities;
                        adapter = upedAdapter;
                        break;
                }
                for (TaskUpDownEntity entitie : entities) {
                    entitie.checked = isSelected;
                }
                adapter.notifyDataSetChanged();
                if (isSelected) {
                    selectedSum = entities.size();
                } else {
                    selectedSum = 0;
                }
                checkSum.setText(KTools.getStr8Res2(this, R.string.yixuan_text, selectedSum));
                break;
            case R.id.btn_multi_delete:
                // The confirm dialog appears only when at least one row is checked.
                if (selectedSum > 0) {
                    KTools.showDialog(this, KTools.getStr8Res(this, R.string.sure_delete_all_record),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Checked rows are collected first and removed in a second
                                    // loop, because removing from a list while iterating it with
                                    // for-each throws ConcurrentModificationException.
                                    List<TaskUpDownEntity> delEntities = new ArrayList<>();
                                    switch (currposition) {
                                        case 0:
                                            for (TaskUpDownEntity entity : downingEntities) {
                                                if (entity.checked) {
                                                    delEntities.add(entity);
                                                }
                                            }
                                            // For running downloads, each deleted entity is
                                            // removed from the list and the database, its task is
                                            // stopped, and a MainActivityEvent is posted once per
                                            // entity. It is also dropped from the tool's live
                                            // list, so queryAllTask will not add it back on the
                                            // next visit.
                                            for (TaskUpDownEntity entitys : delEntities) {
                                                downingEntities.remove(entitys);
                                                LiteOrmTool.delete(entitys);
                                                entitys.stopTask();
                                                EventBus.getDefault().post(new MainActivityEvent(2, false));
                                                UpDownTaskingTool.getDowningEntities().remove(entitys);
                                            }
                                            downingAdapter.notifyDataSetChanged();
                                            delEntities.clear();
                                            break;
                                        case 1:
                                            for (TaskUpDownEntity entity : downedEntities) {
                                                if (entity.checked) {
                                                    delEntities.add(entity);
                                                }
                                            }
                                            // Finished records have no task to stop, so they are
                                            // only removed from the list and the database.
                                            for (TaskUpDownEntity entitys : delEntities) {
                                                downedEntities.remove(entitys);
                                                LiteOrmTool.delete(entitys);
                                            }
                                            downedAdapter.notifyDataSetChanged();
                                            delEntities.clear();
                                            break;
                                        case 2:
                                            for (TaskUpDownEntity entity : upingEntities) {
                                                if (entity.checked) {
                                                    delEntities.add(entity);
                                                }
                                            }
                                            // Same steps as for running downloads, applied to the
                                            // upload list and the tool's upload list.
                                            for (TaskUpDownEntity entitys : delEntities) {
                                                upingEntities.remove(entitys);
                                                LiteOrmTool.delete(entitys);
                                                entitys.stopTask();
                                                EventBus.getDefault().post(new MainActivityEvent(2, false));
                                                UpDownTaskingTool.getUpingEntities().remove(entitys);
                                            }
                                            upingAdapter.notifyDataSetChanged();
                                            delEntities.clear();
                                            break;
                                        case 3:
                                            for (TaskUpDownEntity entity : upedEntities) {
                                                if (entity.checked) {
                                                    delEntities.add(entity);
                                                }
                                            }
                                            for (TaskUpDownEntity entitys : delEntities) {
                                                upedEntities.remove(entitys);
                                                LiteOrmTool.delete(entitys);
                                            }
                                            upedAdapter.notifyDataSetChanged();
                                            delEntities.clear();
                                            break;
                                    }
                                    // Passes false because the adapter was already notified above.
                                    // Checked flags are left as they are; entering multi-select
                                    // clears them again.
                                    cancelSelected(false);
                                }
                            });
                } else {
                    KTools.showToastorShort(TaskDownUpListsActivity.this, KTools.getStr8Res(TaskDownUpListsActivity.this, R.string.least_on_record));
                    return;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // In multi-select, back leaves the mode instead of closing the screen.
        if (isMultiSelect) {
            cancelSelected(true);
        } else super.onBackPressed();
    }

    /**
     * Turns multi-select off and restores the title bar. When isNotify is true, it redraws the tab
     * given by currposition so its rows show the more-action toggle again instead of checkboxes.
     */
    private void cancelSelected(boolean isNotify) {
        if (isNotify) {
            switch (currposition) {
                case 0:
                    downingAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    downedAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    upingAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    upedAdapter.notifyDataSetChanged();
                    break;
            }
        }

        tvCleanAllEd.setText(KTools.getStr8Res(TaskDownUpListsActivity.this, R.string.multiple_choice));
        tvGoBack.setVisibility(View.VISIBLE);
        lMultiselectContainer.setVisibility(View.INVISIBLE);
        llMultiOperator.setVisibility(View.INVISIBLE);
        isMultiSelect = false;
    }

    /**
     * One instance per tab. It keeps its own list reference so a single-row delete removes from
     * that tab's list, and its ListView so an expanded last row can be scrolled into view.
     */
    private class MyListAdapter extends CommonAdapter<TaskUpDownEntity> {
        private final Context context;
        private final List<TaskUpDownEntity> datas;
        private final ListView list;

        public MyListAdapter(Context context, List<TaskUpDownEntity> datas, ListView listView) {
            super(context, R.layout.item_list_task_down_up, datas);
            this.context = context;
            this.datas = datas;
            this.list = listView;
        }

        @Override
        protected void convert(ViewHolder holder, final TaskUpDownEntity entity, final int position) {
            ImageView listItemIcon = holder.getView(R.id.list_item_icon);
            // The icon is found by drawable name through getResource.
            listItemIcon.setImageResource(getResource(entity.iconName));
            TextView listItemTitle = holder.getView(R.id.list_item_title);
            listItemTitle.setText(entity.fileName);
            TextView listItemDate = holder.getView(R.id.list_item_date);
            listItemDate.setText(entity.date);
            TextView listItemSize = holder.getView(R.id.list_item_size);
            listItemSize.setText(KTools.getFileFormatSize(TaskDownUpListsActivity.this, entity.size));
            View listItemActionOpen = holder.getView(R.id.list_item_open_moreAction);
            listItemActionOpen.setSelected(entity.actionVisible);
            View listItemActionContainer = holder.getView(R.id.list_item_moreAction_container);
            // Only rows whose entity has actionVisible show the action container; the toggle's
            // selected state mirrors it.
            listItemActionContainer.setVisibility(entity.actionVisible ? View.VISIBLE : View.GONE);
            final ImageView listItemCheck = (ImageView) holder.getView(R.id.list_item_check);
            // In multi-select the checkbox replaces the more-action toggle, so rows cannot be
            // expanded while checking.
            if (isMultiSelect) {
                listItemCheck.setVisibility(View.VISIBLE);
                listItemActionOpen.setVisibility(View.GONE);
            } else {
                listItemCheck.setVisibility(View.GONE);
                listItemActionOpen.setVisibility(View.VISIBLE);
            }
            listItemCheck.setSelected(entity.checked);
            listItemCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedItem(entity);
                }
            });
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isMultiSelect) {
                        selectedItem(entity);
                    } else {
                        // Outside multi-select, a row tap first closes any open action row. On a
                        // finished row it then shows a dialog with the upload or download
                        // directory label followed by downOrupFilePath.
                        if (preOPenMoreacion != null && preOPenMoreacion.actionVisible) {
                            preOPenMoreacion.actionVisible = false;
                            notifyDataSetChanged();
                        }
                        if (entity.isFinish) {
                            KTools.showDialog(TaskDownUpListsActivity.this,
                                    (entity.isUpload ? KTools.getStr8Res(TaskDownUpListsActivity.this, R.string.upload_dir_text) : KTools.getStr8Res(TaskDownUpListsActivity.this, R.string.download_dir_text))
                                            + entity.downOrupFilePath);
                        }
                    }
                }
            });
            holder.setOnClickListener(R.id.list_item_open_moreAction, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles this row and closes the previously opened row if it is a different
                    // entity. It then remembers this entity. When the toggled row is the last one,
                    // setSelection scrolls it into view so the expanded actions are not cut off.
                    entity.actionVisible = !entity.actionVisible;
                    if (preOPenMoreacion != null && preOPenMoreacion != entity) {
                        preOPenMoreacion.actionVisible = false;
                    }
                    preOPenMoreacion = entity;
                    notifyDataSetChanged();
                    if (position == getCount() - 1) {
                        list.setSelection(position);
                    }
                }
            });

            // Finished rows hide the progress area. The size text is hidden for directories but
            // still takes up its space.
            if (entity.isFinish) {
                holder.getView(R.id.flayout_c).setVisibility(View.GONE);
                holder.setVisible(R.id.progress_container, false);
                listItemSize.setVisibility(entity.isDirectory ? View.INVISIBLE : View.VISIBLE);
            } else {
                holder.getView(R.id.flayout_c).setVisibility(View.VISIBLE);

                listItemDate.setVisibility(View.INVISIBLE);
                listItemSize.setVisibility(View.INVISIBLE);

                ProgressBar progressBar = (ProgressBar) holder.getView(R.id.progressBar);
                holder.setVisible(R.id.progress_container, true);
                // Directory progress counts items: stateProgress out of size, with the bar at
                // stateProgress/size*100. For example, 3 of 12 shows "3/12" and a bar at 25.
                if (entity.isDirectory) {
                    if (entity.isPause) {
                        if (entity.isFailure) {
                            holder.setText(R.id.progress_rate, KTools.getStr8Res(TaskDownUpListsActivity.this, R.string.failure_text));
                        } else {
                            holder.setText(R.id.progress_rate, KTools.getStr8Res(TaskDownUpListsActivity.this, R.string.paused_text));
                        }
                    } else {
                        // The && binds tighter than ||. The calculating text shows when size is 0,
                        // which also avoids dividing by it below, or when nothing is done yet and
                        // the rate string equals "0B".
                        if (entity.size == 0 || entity.stateProgress == 0 && entity.transferRate.equals("0B")) {
                            holder.setText(R.id.progress_percent, KTools.getStr8Res(TaskDownUpListsActivity.this, R.string.calcing_text));
                        } else {
                            holder.setText(R.id.progress_percent, (int) entity.stateProgress + "/" + entity.size);
                            progressBar.setProgress((int) ((entity.stateProgress * 1f) / entity.size * 100));
                            holder.setText(R.id.progress_rate, entity.transferRate + "/s");
                        }
                    }
                } else {
                    // For files, stateProgress is already a percentage. The text is capped at
                    // "100" above 100; otherwise it uses two decimals in the default locale, so
                    // 42.5 shows "42.50%".
                    progressBar.setProgress((int) entity.stateProgress);
                    holder.setText(R.id.progress_percent, (entity.stateProgress > 100 ? "100" : String.format(Locale.getDefault(), "%.2f", entity.stateProgress)) + "%");
                    // A paused row shows the failure or paused label where the transfer rate would
                    // be.
                    if (entity.isPause) {
                        if (entity.isFailure) {
                            holder.setText(R.id.progress_rate, KTools.getStr8Res(TaskDownUpListsActivity.this, R.string.failure_text));
                        } else {
                            holder.setText(R.id.progress_rate, KTools.getStr8Res(TaskDownUpListsActivity.this, R.string.paused_text));
                        }
                    } else {
                        holder.setText(R.id.progress_rate, entity.transferRate + "/s");
                    }
                }
                // Exactly one of start and pause is visible, chosen by isPause.
                if (entity.isPause) {
                    holder.getView(R.id.list_item_action_start).setVisibility(View.VISIBLE);
                    holder.getView(R.id.list_item_action_pause).setVisibility(View.INVISIBLE);
                } else {
                    holder.getView(R.id.list_item_action_start).setVisibility(View.INVISIBLE);
                    holder.getView(R.id.list_item_action_pause).setVisibility(View.VISIBLE);
                }
            }
            holder.setOnClickListener(R.id.list_item_action_start, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restarting or pausing changes the entity's state, and the redraw updates the
                    // buttons and the rate label.
                    entity.reStartTask();
                    notifyDataSetChanged();
                    KTools.showToastorShort(context, KTools.getStr8Res(TaskDownUpListsActivity.this, R.string.restart_text));
                }
            });
            holder.setOnClickListener(R.id.list_item_action_pause, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    entity.pauseTask();
                    notifyDataSetChanged();
                    KTools.showToastorShort(context, KTools.getStr8Res(TaskDownUpListsActivity.this, R.string.pause_text));
                }
            });
            holder.setOnClickListener(R.id.list_item_action_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String delMsg = KTools.getStr8Res(TaskDownUpListsActivity.this, R.string.sure_delete_unfinish_task);
                    if (entity.isFinish) {
                        delMsg = KTools.getStr8Res(TaskDownUpListsActivity.this, R.string.sure_delete_curr_record);
                    }
                    KTools.showDialog(TaskDownUpListsActivity.this, delMsg,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The row leaves this tab's list on the main thread straight
                                    // away. The database delete and task stop run on a background
                                    // thread through LiteGoTool.
                                    datas.remove(entity);
                                    notifyDataSetChanged();
                                    LiteGoTool.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            LiteOrmTool.delete(entity);
                                            // Only unfinished tasks are stopped and removed from
                                            // the tool. The tool's download list is checked first,
                                            // then its upload list.
                                            if (!entity.isFinish) {
                                                entity.stopTask();
                                                EventBus.getDefault().post(new MainActivityEvent(2, false));
                                                if (UpDownTaskingTool.getDowningEntities().contains(entity)) {
                                                    UpDownTaskingTool.getDowningEntities().remove(entity);
                                                } else if (UpDownTaskingTool.getUpingEntities().contains(entity)) {
                                                    UpDownTaskingTool.getUpingEntities().remove(entity);
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                }
            });
        }

        /**
         * Flips one row and adjusts selectedSum by one. The check-all image turns on when the
         * count equals the row count; for example, checking the 4th of 4 rows selects it.
         */
        private void selectedItem(TaskUpDownEntity entity) {
            entity.checked = !entity.checked;
            notifyDataSetChanged();
            if (entity.checked) selectedSum++;
            else selectedSum--;
            checkAll.setSelected(selectedSum == getCount());
            checkSum.setText(KTools.getStr8Res2(TaskDownUpListsActivity.this, R.string.selected_zero, selectedSum));
        }
    }

    /**
     * Serves the four views inflated in initData; page titles come from the matching titles entry.
     */
    private class MyPagerAdapter extends PagerAdapter {
        private final View[] listViews;
        private final String[] titles;

        public MyPagerAdapter(View[] listViews, String[] titles) {
            this.listViews = listViews;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return listViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so a plain identity check
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = listViews[position];
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /**
     * Finds a drawable id by resource name in this package. Resources.getIdentifier returns 0 when
     * no drawable has that name.
     */
    public int getResource(String icoName) {
        return getResources().getIdentifier(icoName, "drawable", getPackageName());
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and may touch the adapters. Both running adapters are redrawn whichever tab is shown.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x110) {// refresh progress uping and downing page;
                if (pauseRefresh) return;
                upingAdapter.notifyDataSetChanged();
                downingAdapter.notifyDataSetChanged();
                // Once both running lists are empty, pausing lets the background loop exit at its
                // next check.
                if (downingEntities.isEmpty() && upingEntities.isEmpty()) {
                    pauseRefresh = true;
                }
            }
        }
    };
}
