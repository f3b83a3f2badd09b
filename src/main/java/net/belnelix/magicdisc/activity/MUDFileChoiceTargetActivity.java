/*
 * Lets the user pick a target directory and returns its path to the caller in the "ChoiceFile"
 * extra with RESULT_OK. The screen opens on a quick panel with a fixed root entry, an optional
 * last-used entry and a "choose" entry that switches to a browser of stacked list levels. Each
 * level is a SwipFreshTagEntity kept on tagEntities, and the top one is the directory that is
 * visible and that the OK button returns. choiceType, read once from the launching intent, decides
 * whether listings come from local storage on a worker thread or from paged JSON requests to the
 * device over TCP. Remote listings are also cached by path in filesHistoryMap.
 */
package net.belnelix.magicdisc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.litesuits.android.log.Log;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.adapter.MagicDiscFileListAdapter;
import net.belnelix.magicdisc.entity.CommonTCPResPackage;
import net.belnelix.magicdisc.entity.CommonTcpReqPackage;
import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.entity.FileEntity;
import net.belnelix.magicdisc.entity.ResBaseJsonEntity;
import net.belnelix.magicdisc.entity.ResFileListEntity;
import net.belnelix.magicdisc.entity.SwipFreshTagEntity;
import net.belnelix.magicdisc.net.CommonJsonTCPTool;
import net.belnelix.magicdisc.tools.FileListSortTool;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.tools.LiteGoTool;
import net.belnelix.magicdisc.tools.PreferencesTool;
import net.belnelix.magicdisc.tools.StroagesTool;
import net.belnelix.magicdisc.type.SortType;
import net.belnelix.magicdisc.view.ClearableEditText;

import org.greenrobot.eventbus.EventBus;

/**
 * Child views are drawn over earlier ones in fileListContainer, so opening a directory stacks its
 * list on top and closing it reveals the parent level again.
 */
public class MUDFileChoiceTargetActivity extends BaseActivity {

    @BindView(R.id.tv_down_up_quick_title)
    TextView tvDownUpQuickTitle;
    @BindView(R.id.tv_sava_title)
    TextView tvSavaTitle;
    @BindView(R.id.tv_sava_gen_dir)
    TextView tvSavaGenDir;
    @BindView(R.id.tv_cancel_choice)
    TextView tvCancelChoice;
    @BindView(R.id.tv_choice_dir)
    TextView tvChoiceDir;
    @BindView(R.id.tv_cancel_dir)
    TextView tvCancelDir;
    @BindView(R.id.quick_container)
    LinearLayout quickContainer;
    @BindView(R.id.choice_title1)
    TextView choiceTitle1;
    @BindView(R.id.choice_title2)
    TextView choiceTitle2;
    @BindView(R.id.file_list_container)
    FrameLayout fileListContainer;
    @BindView(R.id.cancel_b)
    View cancelB;
    @BindView(R.id.btn_ok)
    Button btnOk;
    @BindView(R.id.choice_list_container)
    LinearLayout choiceListContainer;
    @BindView(R.id.btn_new_folder)
    Button btnNewFolder;
    @BindView(R.id.save_2_gen)
    LinearLayout save2Gen;
    @BindView(R.id.layout_choice_dir)
    LinearLayout layoutChoiceDir;
    @BindView(R.id.quick_choice_container)
    LinearLayout quickChoiceContainer;
    /**
     * Comes from the "choiceType" intent extra: 17, 18, 65 and 66 browse local storage and map the
     * "/" root to internal storage, 17/18 and 49/50 also remember the last chosen path, and every
     * other value lists directories through TCP requests to deviceInfo.
     */
    private int choiceType;
    /**
     * One entry per open directory level, with the visible level on top; goBack never pops the
     * last entry, so the first level opened stays while the browser is open.
     */
    private Stack<SwipFreshTagEntity> tagEntities;
    /**
     * Stands in for the virtual "/" root in local mode when listing, creating folders and
     * returning a result.
     */
    private File internalSDCardPath;
    private File externalSDCardPath;
    /**
     * Remote listings keyed by directory path, each mapped to the list object the level displays;
     * a new level for a path already here is filled from it without a request.
     */
    private Map<String, List<FileEntity>> filesHistoryMap;
    /**
     * Read from MDApplication at start; when it is null, remote loading returns at once and leaves
     * the level empty.
     */
    private DevicesEntity deviceInfo;
    /**
     * Taken from EDIT_ENABLE of the latest successful remote listing (1 means true), and it
     * decides whether remote folder creation opens its dialog.
     */
    private boolean edit_enable;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mud_filechoice_target);
        ButterKnife.bind(this);
        // initData needs the views that ButterKnife.bind has just injected, so it has to run after
        // setContentView and bind.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Creates the shared state first, so that every later handler finds the stack, the paths and
     * the cache in place, then shows only the quick panel.
     */
    private void initData() {
        deviceInfo = MDApplication.getDevicesEntity();
        tagEntities = new Stack<>();
        internalSDCardPath = StroagesTool.getInternalPath();
        externalSDCardPath = StroagesTool.getExternalPath();
        filesHistoryMap = new HashMap<>();
        choiceListContainer.setVisibility(View.GONE);
        quickChoiceContainer.setVisibility(View.VISIBLE);
        // -1 is the default for a missing extra; the activity then shows a toast and finishes, and
        // the return keeps initView from running.
        choiceType = getIntent().getIntExtra("choiceType", -1);
        if (choiceType == -1) {
            KTools.showToastorLong(this, KTools.getStr8Res(this, R.string.choice_type_error));
            finish();
            return;
        } else {
            initView();
        }
    }

    /**
     * Each call adds a new level above the current one: it inflates a fresh list layout, keeps its
     * views on the tag entity and hands it to initListView, which pushes and loads it.
     */
    public void addFileList(String filePath) {
        SwipFreshTagEntity tagEntity = new SwipFreshTagEntity(filePath, true);
        View view = LayoutInflater.from(this).inflate(R.layout.include_file_list_container, fileListContainer, false);
        fileListContainer.addView(view);
        tagEntity.view = view;
        tagEntity.swipyrefreshlayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        tagEntity.listview = (ListView) view.findViewById(R.id.listview);
        initListView(tagEntity);
    }

    /**
     * The entity is pushed before the first load so that tagEntities.peek already gives this level
     * to OK and to folder creation while the listing is still loading.
     */
    public void initListView(final SwipFreshTagEntity tagEntity) {
        tagEntities.push(tagEntity);
        tagEntity.fileLists = new ArrayList<>();
        tagEntity.commonAdapter = new MagicDiscFileListAdapter<FileEntity>(this, tagEntity.fileLists) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder = ViewHolder.get(MUDFileChoiceTargetActivity.this, convertView, parent, R.layout.item_listview_choice_all, position);
                final FileEntity item = getItem(position);
                ImageView ic_file = holder.getView(R.id.list_item_icon);
                ic_file.setImageResource(item.icon);
                TextView tv_file_name = holder.getView(R.id.list_item_title);
                tv_file_name.setText(item.fileName);
                TextView tv_file_date = holder.getView(R.id.list_item_date);
                tv_file_date.setText(item.date);
                TextView tv_file_size = holder.getView(R.id.list_item_size);
                // INVISIBLE instead of GONE keeps the size column's space for directory rows, so
                // names and dates line up across rows.
                tv_file_size.setVisibility(item.isDirectory ? View.INVISIBLE : View.VISIBLE);
                tv_file_size.setText(KTools.getFileFormatSize(MUDFileChoiceTargetActivity.this, item.size));
                holder.getConvertView().setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The parent row added by the loaders has goup set; tapping it
                                // closes this level the same way the back key does.
                                if (item.goup) {
                                    goBack();
                                } else {
                                    // Local entries already hold an absolute path in filePath,
                                    // while remote entries are joined with their parentPath, for
                                    // example "/docs/" plus "a" gives "/docs/a".
                                    if (choiceType == 17
                                            || choiceType == 18
                                            || choiceType == 65
                                            || choiceType == 66) {
                                        addFileList(item.filePath);
                                    } else {
                                        addFileList(item.parentPath + item.filePath);
                                    }
                                }
                            }
                        }
                );
                return holder.getConvertView();
            }
        };
        tagEntity.listview.setAdapter(tagEntity.commonAdapter);
        tagEntity.swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
                // A pull from the top reloads page 0 and replaces the rows; a pull from the bottom
                // appends the next page. For example, after pages 0 and 1 a bottom pull sets pager
                // to 2 and requests PAGING 2 with isRefresh false.
                if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.TOP) {
                    tagEntity.isRefresh = true;
                    tagEntity.pager = 0;
                    loadFileList(tagEntity);
                } else {
                    // isMaxPager is set from END_PAGE by remote loads and always by local loads,
                    // so a bottom pull then only ends the spinner and shows a toast.
                    if (tagEntity.isMaxPager) {
                        tagEntity.swipyrefreshlayout.setRefreshing(false);
                        KTools.showToastorLong(MUDFileChoiceTargetActivity.this, KTools.getStr8Res(MUDFileChoiceTargetActivity.this, R.string.files_load_ok));
                    } else {
                        tagEntity.isRefresh = false;
                        tagEntity.pager++;
                        loadFileList(tagEntity);
                    }
                }
            }
        });
        // The first load of a level goes through the same dispatcher as refreshes, so local and
        // remote types need no separate setup.
        loadFileList(tagEntity);
    }

    /**
     * Fills a level from the cache or from one paged TCP request; the response is handled on the
     * UI thread because it updates the adapter and dialogs.
     */
    public void loadFileListMD(final SwipFreshTagEntity tagEntity) {
        if (deviceInfo == null) {
            return;
        }
        // The cache is used only while the level is still empty, so a new level for a known path
        // skips the request, while a top pull on a filled level always asks the device again.
        if (tagEntity.fileLists.isEmpty() && filesHistoryMap.containsKey(tagEntity.filePath)) {
            tagEntity.fileLists.addAll(filesHistoryMap.get(tagEntity.filePath));
            tagEntity.commonAdapter.notifyDataSetChanged();
            Log.i("选择目标文件夹 缓存列表获取到数据……");
            tagEntity.swipyrefreshlayout.setRefreshing(false);
            return;
        }
        // The blocking progress dialog is shown only for the first load of an empty level; later
        // refreshes use just the swipe spinner.
        if (tagEntity.isRefresh && tagEntity.fileLists.isEmpty()) {
            KTools.showFlowerProgress(this);
        }

        String intefaceParams = getIntefaceParams(tagEntity);
        CommonTcpReqPackage tcpReqPackage = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, intefaceParams);
        CommonJsonTCPTool.request(deviceInfo, tcpReqPackage, new CommonJsonTCPTool.TCPRequestListener() {
            @Override
            public void response(final Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (object != null) {
                            CommonTCPResPackage resPackage = (CommonTCPResPackage) object;
                            // Only a response of type 0x00000301 carries the listing JSON; any
                            // other type stops the spinners and shows an error dialog.
                            if (resPackage.type == 0x00000301) {
                                byte[] content = resPackage.content;
                                int length = resPackage.length;
                                byte[] copyOfRange = KTools.copyOfRange(content, length);
                                // Decoded with the platform default charset, since no charset is
                                // passed.
                                String jsonString = new String(copyOfRange);
                                if (!TextUtils.isEmpty(jsonString)) {
                                    ResFileListEntity responseBase = JSON.parseObject(jsonString, ResFileListEntity.class);
                                    int rsp_code = responseBase.getRSP_CODE();
                                    if (rsp_code == 0) {
                                        // END_PAGE equal to 1 marks the last page, which blocks
                                        // further bottom pulls on this level.
                                        tagEntity.isMaxPager = responseBase.getEND_PAGE() == 1;
                                        tagEntity.swipyrefreshlayout.setRefreshing(false);
                                        if (tagEntity.isRefresh) {
                                            KTools.dissmissFlowerPregress();
                                        }
                                        // Old rows are cleared only after a successful response,
                                        // so a failed refresh leaves the previous listing on
                                        // screen.
                                        if (tagEntity.isRefresh) {
                                            if (!tagEntity.fileLists.isEmpty()) {
                                                tagEntity.fileLists.clear();
                                                tagEntity.commonAdapter.notifyDataSetChanged();
                                            }
                                        }
                                        edit_enable = responseBase.getEDIT_ENABLE() == 1;
                                        List<ResFileListEntity.ITEMLISTSBean> iTEMLISTS = responseBase.getITEM_LISTS();
                                        // An empty first page shows only the parent row, except at
                                        // "/", and is not cached, so the next visit to that path
                                        // asks the device again.
                                        if (iTEMLISTS.isEmpty() && tagEntity.pager == 0) {
                                            if (tagEntity.isRefresh) {
                                                if (!"/".equals(tagEntity.filePath)) {
                                                    tagEntity.fileLists.add(new FileEntity(KTools.getStr8Res(MUDFileChoiceTargetActivity.this, R.string.parent_dir_text)));
                                                    tagEntity.commonAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        } else {
                                            for (ResFileListEntity.ITEMLISTSBean itemlistsBean : iTEMLISTS) {
                                                // Only directories are kept, because the screen
                                                // chooses a target folder; files in the response are
                                                // dropped.
                                                if (itemlistsBean.getIS_DIR()) {
                                                    FileEntity fileEntity = new FileEntity(deviceInfo, itemlistsBean, tagEntity.filePath);
                                                    tagEntity.fileLists.add(fileEntity);
                                                }
                                            }
                                            // The sort runs before the parent row is inserted on a
                                            // refresh, so that row ends up at index 0. For
                                            // example, at "/a" with two folders returned the list
                                            // becomes the parent row and then the two sorted
                                            // folders.
                                            FileListSortTool.sortGO(tagEntity.fileLists, SortType.TYPE);
                                            if (tagEntity.isRefresh) {
                                                if (!"/".equals(tagEntity.filePath)) {
                                                    tagEntity.fileLists.add(0, new FileEntity(KTools.getStr8Res(MUDFileChoiceTargetActivity.this, R.string.parent_dir_text)));
                                                }
                                            }
                                            tagEntity.commonAdapter.notifyDataSetChanged();
                                            // Caches the level's own list object under its path,
                                            // so the cache entry holds whatever rows this level
                                            // shows later.
                                            filesHistoryMap.put(tagEntity.filePath, tagEntity.fileLists);
                                        }
                                    } else {
                                        // A nonzero RSP_CODE stops both spinners and shows the
                                        // device-error dialog, and the rows stay as they were.
                                        tagEntity.swipyrefreshlayout.setRefreshing(false);
                                        if (tagEntity.isRefresh) {
                                            KTools.dissmissFlowerPregress();
                                        }
                                        KTools.showDialog(MUDFileChoiceTargetActivity.this, KTools.getStr8Res(MUDFileChoiceTargetActivity.this, net.belnelix.magicdisc.R.string.res_rspcode_0));
                                    }
                                } else {
                                    tagEntity.swipyrefreshlayout.setRefreshing(false);
                                    if (tagEntity.isRefresh) {
                                        KTools.dissmissFlowerPregress();
                                    }
                                    KTools.showDialog(MUDFileChoiceTargetActivity.this, KTools.getStr8Res(MUDFileChoiceTargetActivity.this, net.belnelix.magicdisc.R.string.request_interface_return_null));
                                }
                            } else {
                                Log.i("type != 0x00000301");
                                tagEntity.swipyrefreshlayout.setRefreshing(false);
                                if (tagEntity.isRefresh) {
                                    KTools.dissmissFlowerPregress();
                                }
                                KTools.showDialog(MUDFileChoiceTargetActivity.this, KTools.getStr8Res(MUDFileChoiceTargetActivity.this, net.belnelix.magicdisc.R.string.request_type_no_301));
                            }
                        } else {
                            // A null response only stops the spinners, with no dialog.
                            Log.i("响应发生异常！");
                            tagEntity.swipyrefreshlayout.setRefreshing(false);
                            if (tagEntity.isRefresh) {
                                KTools.dissmissFlowerPregress();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the listing request by hand. For example, path "/a" and pager 2 give
     * {"REQ_TYPE":20,"PARENT_DIR":"/a","PAGING":2,"USER_PERVIEW":…} with the device's sauthority
     * at the end.
     */
    private String getIntefaceParams(SwipFreshTagEntity tagEntity) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"REQ_TYPE\":");
        sb.append(20);
        sb.append(",");
        sb.append("\"PARENT_DIR\":");
        // JSON.toJSONString quotes and escapes the path, so quotes or backslashes in folder names
        // cannot break the request.
        sb.append(JSON.toJSONString(tagEntity.filePath));
        sb.append(",");
        sb.append("\"PAGING\":");
        sb.append(tagEntity.pager);
        sb.append(",");
        sb.append("\"USER_PERVIEW\":");
        // sauthority is appended as is, without quotes, so its text must already be a valid JSON
        // value.
        sb.append(deviceInfo.sauthority);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Clears the rows on the UI thread before the background read, so the worker only has to post
     * its new rows back through runOnUiThread.
     */
    public void loadFileListLocal(final SwipFreshTagEntity tagEntity) {
        if (tagEntity.isRefresh) {
            KTools.showFlowerProgress(this);
        }
        if (tagEntity.isRefresh) {
            if (!tagEntity.fileLists.isEmpty()) {
                tagEntity.fileLists.clear();
                tagEntity.commonAdapter.notifyDataSetChanged();
            }
        }
        // A directory is read in one pass and never paged, so bottom pulls on local levels only
        // show the toast.
        tagEntity.isMaxPager = true;
        LiteGoTool.execute(new Runnable() {
            @Override
            public void run() {
                loadAllFileLocal(tagEntity);
            }
        });
    }

    /**
     * "/" is the browser's virtual root and lists internal storage; any other value is an absolute
     * path taken from an earlier local entry.
     */
    private void loadAllFileLocal(SwipFreshTagEntity tagEntity) {
        if ("/".equals(tagEntity.filePath)) {
            loadLocalFileList(tagEntity, internalSDCardPath);
        } else {
            File parentFile = new File(tagEntity.filePath);
            loadLocalFileList(tagEntity, parentFile);
        }

    }

    /**
     * Runs off the UI thread: it reads and sorts there, and touches fileLists and the views only
     * inside runOnUiThread.
     */
    private void loadLocalFileList(final SwipFreshTagEntity tagEntity, File parentFile) {
        File[] files = parentFile.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Keeps only directories and skips hidden entries and names starting with a dot.
                return !(pathname.isHidden() || pathname.getName().startsWith(".")) && pathname.isDirectory();
            }
        });
        // listFiles returns null when the path is not a readable directory, and this is handled
        // like an empty one, so the level still shows its parent row and can be left.
        if (files != null && files.length > 0) {
            final List<FileEntity> temp = new ArrayList<FileEntity>();
            for (File file : files) {
                FileEntity fileEntity = new FileEntity(file);
                temp.add(fileEntity);
            }
            // Sorting the temporary list here keeps the sort off the UI thread and leaves the
            // shared list to the UI thread only.
            FileListSortTool.sortGO(temp, SortType.TYPE);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!"/".equals(tagEntity.filePath)) {
                        tagEntity.fileLists.add(new FileEntity(KTools.getStr8Res(MUDFileChoiceTargetActivity.this, R.string.parent_dir_text)));
                    }
                    tagEntity.fileLists.addAll(temp);
                    tagEntity.commonAdapter.notifyDataSetChanged();
                    tagEntity.swipyrefreshlayout.setRefreshing(false);
                    if (tagEntity.isRefresh) {
                        KTools.dissmissFlowerPregress();
                    }
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!"/".equals(tagEntity.filePath)) {
                        tagEntity.fileLists.add(new FileEntity(KTools.getStr8Res(MUDFileChoiceTargetActivity.this, R.string.parent_dir_text)));
                    }
                    tagEntity.commonAdapter.notifyDataSetChanged();
                    tagEntity.swipyrefreshlayout.setRefreshing(false);
                    if (tagEntity.isRefresh) {
                        KTools.dissmissFlowerPregress();
                    }
                }
            });
        }
    }

    /**
     * Returns whether a level was closed. With one level or none it returns false, and
     * onBackPressed then finishes the activity.
     */
    public boolean goBack() {
        if (tagEntities.empty() || tagEntities.size() <= 1) {
            return false;
        } else {
            SwipFreshTagEntity tagEntity = tagEntities.pop();
            // Removing the popped level's view shows the level below it, which keeps its rows and
            // scroll position, so no reload is needed.
            fileListContainer.removeView(tagEntity.view);
            return true;
        }
    }

    /**
     * Sets the panel labels from string resources for each choice type; values outside these cases
     * keep the layout's own texts.
     */
    private void initView() {
        switch (choiceType) {
            case 17:
            case 18:
                tvDownUpQuickTitle.setText(KTools.getStr8Res(this, R.string.save_to_local));
                tvSavaTitle.setText(KTools.getStr8Res(this, R.string.other_save_loc));
                tvSavaGenDir.setText(KTools.getStr8Res(this, R.string.local_root_dir));
                tvChoiceDir.setText(KTools.getStr8Res(this, R.string.custom_down_location));
                choiceTitle1.setText(KTools.getStr8Res(this, R.string.save_to));
                choiceTitle2.setText(KTools.getStr8Res(this, R.string.local_disc_text));
                break;
            case 33:
            case 34:
                tvDownUpQuickTitle.setText(KTools.getStr8Res(this, R.string.file_move_text));
                tvSavaTitle.setText(KTools.getStr8Res(this, R.string.file_move_to));
                tvSavaGenDir.setText(KTools.getStr8Res(this, R.string.md_root_dir));
                tvChoiceDir.setText(KTools.getStr8Res(this, R.string.custom_move_location));
                choiceTitle1.setText(KTools.getStr8Res(this, R.string.move_to_etc));
                choiceTitle2.setText(KTools.getStr8Res(this, R.string.app_name));
                break;
            case 49:
            case 50:
                tvDownUpQuickTitle.setText(KTools.getStr8Res(this, R.string.up_md_text));
                // Upload uses the title icon turned upside down
                Drawable compoundDrawable = tvSavaTitle.getCompoundDrawables()[0];
                // Requires the left compound drawable of tvSavaTitle to be a BitmapDrawable;
                // without one the index gives null or the cast throws.
                Bitmap bitmap = ((BitmapDrawable) compoundDrawable).getBitmap();
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                Matrix matrix = new Matrix();
                matrix.setRotate(180);
                // createBitmap with the 180° matrix makes a new bitmap of the same size, which
                // replaces the drawable on this view only.
                Bitmap numberIndicatorBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
                tvSavaTitle.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), numberIndicatorBitmap), null, null, null);
                tvSavaTitle.setText(KTools.getStr8Res(this, R.string.up_other_location));
                tvSavaGenDir.setText(KTools.getStr8Res(this, R.string.md_root_dir));
                tvChoiceDir.setText(KTools.getStr8Res(this, R.string.custom_up_location));
                choiceTitle1.setText(KTools.getStr8Res(this, R.string.up_to_other_text));
                choiceTitle2.setText(KTools.getStr8Res(this, R.string.app_name));
                break;
            case 65:
            case 66:
                //本地磁盘移动也使用这个类型
                tvDownUpQuickTitle.setText(KTools.getStr8Res(this, R.string.file_move_text));
                tvSavaTitle.setText(KTools.getStr8Res(this, R.string.file_move_to));
                tvSavaGenDir.setText(KTools.getStr8Res(this, R.string.local_root_dir));
                tvChoiceDir.setText(KTools.getStr8Res(this, R.string.custom_move_location));
                choiceTitle1.setText(KTools.getStr8Res(this, R.string.move_to_etc));
                choiceTitle2.setText(KTools.getStr8Res(this, R.string.local_disc_text));
                break;
            default:
                break;
        }

        // Adds a last-used entry only for 17/18, from "lastDowmPath", and for 49/50, from
        // "lastUpPath"; other types leave lastPath null and show no entry.
        String lastDisplayPath = null;
        String lastPath = null;
        String detaileUpLocation = null;
        if (choiceType == 17 || choiceType == 18) {
            lastPath = PreferencesTool.getString("lastDowmPath", null);
            if (!TextUtils.isEmpty(lastPath)) {
                // The display text drops the internal storage prefix. For example, with internal
                // storage at "/storage/emulated/0", a saved "/storage/emulated/0/Download" is
                // shown as "/Download".
                lastDisplayPath = lastPath.replaceFirst(internalSDCardPath.getPath(), "");
                detaileUpLocation = KTools.getStr8Res(this, R.string.save_to_last_location);
            }
        } else if (choiceType == 49 || choiceType == 50) {
            lastPath = PreferencesTool.getString("lastUpPath", null);
            if (!TextUtils.isEmpty(lastPath)) {
                detaileUpLocation = KTools.getStr8Res(this, R.string.up_last_location);
                lastDisplayPath = lastPath;
            }
        }
        if (lastPath != null) {
            View item = LayoutInflater.from(this).inflate(R.layout.last_save_path_item_layout, quickContainer, false);
            TextView tv_choice_dir = (TextView) item.findViewById(R.id.tv_choice_dir);
            tv_choice_dir.setText(detaileUpLocation);
            View current_save_2_other = item.findViewById(R.id.layout_choice_dir);
            // The plain tag holds the real path returned on a tap; the keyed tag holds the shorter
            // display path used by the long-press dialog.
            current_save_2_other.setTag(lastPath);
            current_save_2_other.setTag(R.id.layout_choice_dir, lastDisplayPath);
            current_save_2_other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap returns the remembered path at once and, unlike OK, does not save it
                    // again.
                    Intent data = new Intent();
                    String choicePath = (String) v.getTag();
                    data.putExtra("ChoiceFile", choicePath);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
            current_save_2_other.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String detaile_up_location = KTools.getStr8Res(MUDFileChoiceTargetActivity.this, R.string.detaile_up_location);
                    // The long-press dialog names upload details by default and download details
                    // for 17/18, followed by the display path.
                    if (choiceType == 17 || choiceType == 18) {
                        detaile_up_location = KTools.getStr8Res(MUDFileChoiceTargetActivity.this, R.string.detaile_down_location);
                    }
                    KTools.showDialog(MUDFileChoiceTargetActivity.this, detaile_up_location + v.getTag(R.id.layout_choice_dir));
                    return true;
                }
            });
            // Index 1 places the entry right after the first child of quickContainer.
            quickContainer.addView(item, 1);
        }
    }

    /**
     * One handler for all buttons: OK returns the open level, save_2_gen returns the fixed root,
     * layout_choice_dir opens the browser, and the cancel views finish with no result set.
     */
    @OnClick({R.id.cancel_b, R.id.btn_new_folder, R.id.btn_ok, R.id.save_2_gen, R.id.layout_choice_dir, R.id.tv_cancel_dir, R.id.tv_cancel_choice})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_new_folder:
                createFolder();
                break;
            case R.id.btn_ok:
                // The top of the stack is the level on screen, so its path is the chosen
                // directory.
                SwipFreshTagEntity tagEntity = tagEntities.peek();
                String choicePath = tagEntity.filePath;
                // The local root "/" lists the internal storage, as save_2_gen and createFolder take it.
                if ("/".equals(choicePath) && (choiceType == 17 || choiceType == 18 || choiceType == 65 || choiceType == 66)) {
                    choicePath = internalSDCardPath.getPath();
                }
                Intent data = new Intent();
                data.putExtra("ChoiceFile", choicePath);
                setResult(RESULT_OK, data);
                // Saved after the "/" mapping. For example, type 17 confirmed at "/" stores the
                // internal storage path as lastDowmPath, and that becomes the next last-used
                // entry.
                if (choiceType == 17 || choiceType == 18) {
                    PreferencesTool.put("lastDowmPath", choicePath);
                } else if (choiceType == 49 || choiceType == 50) {
                    PreferencesTool.put("lastUpPath", choicePath);
                }
                finish();
                break;
            // Returns a fixed root without browsing: internal storage for local types, or
            // MDApplication.getMagicDiskGenPath() otherwise; this choice is not saved as a last
            // path.
            case R.id.save_2_gen:
                data = new Intent();
                if (choiceType == 17 || choiceType == 18 || choiceType == 65 || choiceType == 66) {
                    choicePath = internalSDCardPath.getPath();
                } else {
                    choicePath = MDApplication.getMagicDiskGenPath();
                }
                data.putExtra("ChoiceFile", choicePath);
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.cancel_b:
            case R.id.tv_cancel_dir:
            case R.id.tv_cancel_choice:
                finish();
                break;
            // Swaps the quick panel for the browser and opens the virtual root "/" as the first
            // level, which goBack keeps.
            case R.id.layout_choice_dir:
                choiceListContainer.setVisibility(View.VISIBLE);
                quickChoiceContainer.setVisibility(View.GONE);
                choicePath = "/";
                addFileList(choicePath);
                break;
            default:
                break;
        }
    }

    /**
     * Creates the folder inside the level on screen; with no level open there is no target, so it
     * returns.
     */
    public void createFolder() {
        if (tagEntities.empty()) {
            return;
        }
        SwipFreshTagEntity tagEntity = tagEntities.peek();
        String filePath = tagEntity.filePath;
        // Local types resolve "/" to internal storage first, because the virtual root is not a
        // real directory to create in.
        if (choiceType == 17 || choiceType == 18 || choiceType == 65 || choiceType == 66) {
            if ("/".equals(filePath)) {
                filePath = internalSDCardPath.getPath();
            }
            createFolderLocal(filePath, tagEntity);
        } else {
            // Remote creation is offered only when the last listing had EDIT_ENABLE set; otherwise
            // a dialog says the folder cannot be created.
            if (edit_enable) {
                createFolderMD(filePath, tagEntity);
            } else {
                KTools.showDialog2(MUDFileChoiceTargetActivity.this, KTools.getStr8Res(this, R.string.this_md_dir_no_folder));
            }
        }
        Log.i("新建文件夹");
    }

    /**
     * Prompts for a name and creates it with File.mkdir under dirLocalPath, then reloads the level
     * so the new folder shows.
     */
    private void createFolderLocal(final String dirLocalPath, final SwipFreshTagEntity tagEntity) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_rename_file_alertdialog, null);
        final ClearableEditText file_name = (ClearableEditText) view.findViewById(R.id.et_file_name);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setTitle(KTools.getStr8Res(this, R.string.new_folder_text));
        // The OK listener is set after show instead of through the builder, so a rejected name
        // returns and leaves the dialog open for another try.
        builder.setPositiveButton(KTools.getStr8Res(this, R.string.ok_text_text), null);
        builder.setNegativeButton(KTools.getStr8Res(this, R.string.cancel_text), null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileName = file_name.getText().toString().trim();
                if (TextUtils.isEmpty(fileName)) {
                    KTools.showToastorShort(MUDFileChoiceTargetActivity.this, KTools.getStr8Res(MUDFileChoiceTargetActivity.this, R.string.folder_name_no_empty));
                    return;
                }
                // Names of 120 characters or more are rejected, so 119 is the longest allowed
                // after trimming.
                if (fileName.length() >= 120) {
                    KTools.showToastorShort(MUDFileChoiceTargetActivity.this, KTools.getStr8Res(MUDFileChoiceTargetActivity.this, R.string.file_name_no_than_120));
                    return;
                }
                // toggleSoftInput is called once when the dialog opens and once when a name passes
                // the checks, so the keyboard is toggled open and then closed.
                KTools.toggleSoftInput(MUDFileChoiceTargetActivity.this);
                File folderFile = new File(dirLocalPath, fileName);
                // An existing file or folder of the same name is reported and left alone; the
                // dialog stays open.
                if (folderFile.exists()) {
                    KTools.showToastorShort(MUDFileChoiceTargetActivity.this, KTools.getStr8Res2(MUDFileChoiceTargetActivity.this, R.string.this_folder_exist, fileName));
                    return;
                }
                folderFile.mkdir();
                // mkdir creates only one level, and success is judged by whether the folder exists
                // afterwards.
                if (folderFile.exists()) {
                    tagEntity.isRefresh = true;
                    tagEntity.pager = 0;
                    // Reloads from page 0 with isRefresh set, so the level is listed again with
                    // the new folder.
                    loadFileList(tagEntity);
                    KTools.showToastorShort(MUDFileChoiceTargetActivity.this, KTools.getStr8Res(MUDFileChoiceTargetActivity.this, R.string.folder_create_success));
                } else {
                    KTools.showToastorLong(MUDFileChoiceTargetActivity.this, KTools.getStr8Res(MUDFileChoiceTargetActivity.this, R.string.folder_create_failure));
                }
                // Reached after any creation attempt, successful or not; only the checks above
                // keep the dialog open.
                dialog.dismiss();
            }
        });
        KTools.toggleSoftInput(MUDFileChoiceTargetActivity.this);
    }


    /**
     * Same prompt and checks as local creation, but the accepted name is sent to the device by
     * cfMD instead of being created here.
     */
    private void createFolderMD(final String dirMDPATH, final SwipFreshTagEntity tagEntity) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_rename_file_alertdialog, null);
        final ClearableEditText file_name = (ClearableEditText) view.findViewById(R.id.et_file_name);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setTitle(KTools.getStr8Res(this, R.string.new_folder_text));
        builder.setPositiveButton(KTools.getStr8Res(this, R.string.ok_text_text), null);
        builder.setNegativeButton(KTools.getStr8Res(this, R.string.cancel_text), null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileName = file_name.getText().toString().trim();
                if (TextUtils.isEmpty(fileName)) {
                    KTools.showToastorShort(MUDFileChoiceTargetActivity.this, KTools.getStr8Res(MUDFileChoiceTargetActivity.this, R.string.folder_name_no_empty));
                    return;
                }
                if (fileName.length() >= 120) {
                    KTools.showToastorShort(MUDFileChoiceTargetActivity.this, KTools.getStr8Res(MUDFileChoiceTargetActivity.this, R.string.file_name_no_than_120));
                    return;
                }
                KTools.toggleSoftInput(MUDFileChoiceTargetActivity.this);
                cfMD(dirMDPATH, fileName, tagEntity);
                dialog.dismiss();
            }
        });
        KTools.toggleSoftInput(MUDFileChoiceTargetActivity.this);
    }

    /**
     * Sends a REQ_TYPE 21 request with the parent path and new name. On RSP_CODE 0 it reloads the
     * level from page 0, otherwise it reports failure.
     */
    private void cfMD(String filePath, String fileName, final SwipFreshTagEntity tagEntity) {
        // The progress dialog stays up until the response arrives; it is dismissed first in the
        // callback, whatever the outcome.
        KTools.showFlowerProgress(this);
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"REQ_TYPE\":");
        sb.append(21);
        sb.append(",");
        sb.append("\"PARENT_DIR\":");
        sb.append(JSON.toJSONString(filePath));
        sb.append(",");
        sb.append("\"DIR_NAME\":");
        // Escaped as a JSON string literal, the name is user input
        sb.append(JSON.toJSONString(fileName));
        sb.append(",");
        sb.append("\"USER_PERVIEW\":");
        // The same unquoted sauthority value as in the listing request.
        sb.append(deviceInfo.sauthority);
        sb.append("}");
        CommonTcpReqPackage tcpReqPackage = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, sb.toString());

        CommonJsonTCPTool.request(deviceInfo, tcpReqPackage, new CommonJsonTCPTool.TCPRequestListener() {
            @Override
            public void response(final Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KTools.dissmissFlowerPregress();
                        if (object != null) {
                            CommonTCPResPackage resPackage = (CommonTCPResPackage) object;
                            int type = resPackage.type;
                            if (type == 0x00000301) {
                                byte[] content = resPackage.content;
                                int length = resPackage.length;
                                byte[] copyOfRange = KTools.copyOfRange(content, length);
                                String jsonString = new String(copyOfRange);
                                ResBaseJsonEntity responseBase = JSON.parseObject(jsonString, ResBaseJsonEntity.class);
                                // A body that parses to null is given -1 and treated as a failed
                                // creation.
                                int rsp_code = responseBase == null ? -1 : responseBase.getRSP_CODE();
                                if (rsp_code == 0) {
                                    tagEntity.isRefresh = true;
                                    tagEntity.pager = 0;
                                    // The level is not empty at this point, so loadFileListMD
                                    // skips the cache and asks the device for a fresh listing.
                                    loadFileList(tagEntity);
                                    KTools.showToastorShort(MUDFileChoiceTargetActivity.this, KTools.getStr8Res(MUDFileChoiceTargetActivity.this, R.string.folder_create_success));
                                } else {
                                    KTools.showToastorLong(MUDFileChoiceTargetActivity.this, KTools.getStr8Res(MUDFileChoiceTargetActivity.this, R.string.folder_create_failure));
                                }
                            } else {
                                // A response of another type gets its own dialog; a null response
                                // only removes the progress dialog.
                                KTools.showDialog(MUDFileChoiceTargetActivity.this, KTools.getStr8Res(MUDFileChoiceTargetActivity.this, R.string.create_folder_failure_301));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Single dispatcher for every load, first, refresh, next page or after folder creation,
     * choosing local or remote by choiceType.
     */
    private void loadFileList(SwipFreshTagEntity tagEntity) {
        if (choiceType == 17 || choiceType == 18 || choiceType == 65 || choiceType == 66) {
            loadFileListLocal(tagEntity);
        } else {
            loadFileListMD(tagEntity);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes one browser level at a time and finishes the activity only when no level is
        // left to close.
        if (goBack()) {
            return;
        }
        super.onBackPressed();
    }

}
