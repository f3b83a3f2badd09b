/*
 * Searches for files either on the phone or on a connected device, and shows the results as a
 * stack of list pages. Each page sits on top of the one before it. The integer search type from
 * the intent picks the search-box hint, the loader and how tapped rows are opened. Submitting a
 * keyword clears every page and pushes a search page; opening a folder pushes a new page, and back
 * pops the top one. Phone searches query MediaStore on a worker. Device loads send a paged JSON
 * request over TCP and cache each page's rows by path. The shared iSoso flag decides how requests
 * and rows are built.
 */
package net.belnelix.magicdisc.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import net.belnelix.magicdisc.entity.ResFileListEntity;
import net.belnelix.magicdisc.entity.SwipFreshTagEntity;
import net.belnelix.magicdisc.net.CommonJsonTCPTool;
import net.belnelix.magicdisc.tools.FileListSortTool;
import net.belnelix.magicdisc.tools.ImageCatchUtil;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.tools.LiteGoTool;
import net.belnelix.magicdisc.tools.PreferencesTool;
import net.belnelix.magicdisc.type.FileType;
import net.belnelix.magicdisc.type.SortType;
import net.belnelix.magicdisctoollibrary.tools.GlideTool;
import net.belnelix.musiclibrary.activity.MusicPlayerActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Implementing OnEditorActionListener lets the keyboard's done action on the search box start a
 * search through onEditorAction.
 */
public class SouSouFileActivity extends BaseActivity implements TextView.OnEditorActionListener {

    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.et_sousuo)
    EditText etSousuo;
    @BindView(R.id.list_container)
    LinearLayout listContainer;
    @BindView(R.id.file_list_container)
    FrameLayout fileListContainer;

    /**
     * Taken from the application in initData. It supplies the TCP request package, the
     * USER_PERVIEW value and the isPeergine thumbnail switch; when it is null, loadFileListMD
     * returns without loading anything.
     */
    private DevicesEntity deviceInfo;
    /**
     * Sent as PARENT_DIR for a device name search, and compared with a local page's path so the
     * root folder gets no parent-directory row.
     */
    private final String mdDevRootPath = "/";
    /**
     * One entry per visible list page, top of stack being the page on screen. The bottom entry is
     * the search page pushed by onEditorAction, and goBack never pops it.
     */
    private Stack<SwipFreshTagEntity> tagEntities;
    /**
     * Keyed by a page's filePath, which is a folder path or a search keyword. The value is the
     * page's own fileLists object, so rows appended to that page later also appear through the
     * cache entry.
     */
    private Map<String, List<FileEntity>> filesHistoryMap;
    /**
     * 4352 to 4356 are the local searches and 8704 to 8708 the device ones, as labelled in
     * initData; -1 means the extra was missing.
     */
    private int soType;
    /**
     * True while the top page shows search results. It is set by onEditorAction, cleared when a
     * folder row is opened and restored by goBack, and read during both request building and row
     * creation.
     */
    private boolean iSoso;
    /**
     * Rebuilt from the current page each time a file row is tapped, then handed to the music
     * player or picture viewer as path lists.
     */
    private ArrayList<String> imgLists, musicLists, movieLists;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sousou_file);
        ButterKnife.bind(this);
        // Runs after ButterKnife.bind because it sets the hint and editor listener on the bound
        // search box.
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


    private void initData() {
        deviceInfo = MDApplication.getDevicesEntity();

        // A missing extra gives -1, which shows a toast and closes the screen before any listener
        // or collection is set up.
        soType = getIntent().getIntExtra("soType", -1);
        if (soType == -1) {
            KTools.showToastorLong(this, KTools.getStr8Res(this, R.string.unsupport_search_type));
            finish();
            return;
        }
        // Values outside both ranges keep the layout's hint and continue, but loadFileList has no
        // case for them, so a search then loads nothing.
        switch (soType) {
            //Local
            case 4352:
                etSousuo.setHint(KTools.getStr8Res(this, R.string.search_local_all));
                break;
            case 4353:
                etSousuo.setHint(KTools.getStr8Res(this, R.string.serch_local_pic));
                break;
            case 4354:
                etSousuo.setHint(KTools.getStr8Res(this, R.string.search_local_video));
                break;
            case 4355:
                etSousuo.setHint(KTools.getStr8Res(this, R.string.search_local_music));
                break;
            case 4356:
                etSousuo.setHint(KTools.getStr8Res(this, R.string.search_local_document));
                break;

            //MD
            case 8704:
                etSousuo.setHint(KTools.getStr8Res(this, R.string.search_md_all));
                break;
            case 8705:
                etSousuo.setHint(KTools.getStr8Res(this, R.string.search_md_pic));
                break;
            case 8706:
                etSousuo.setHint(KTools.getStr8Res(this, R.string.search_md_video));
                break;
            case 8707:
                etSousuo.setHint(KTools.getStr8Res(this, R.string.search_md_music));
                break;
            case 8708:
                etSousuo.setHint(KTools.getStr8Res(this, R.string.search_md_document));
                break;
        }
        // onEditorAction reacts only to IME_ACTION_DONE and returns false for any other action.
        etSousuo.setOnEditorActionListener(this);
        // These collections must exist before the first search, because addFileList, goBack and
        // the row click handlers use them without null checks.
        tagEntities = new Stack<>();
        filesHistoryMap = new HashMap<>();
        imgLists = new ArrayList<>();
        musicLists = new ArrayList<>();
        movieLists = new ArrayList<>();
    }

    @OnClick({R.id.file_list_container, R.id.tv_cancel})
    public void onViewClicked(View view) {
        // Tapping the list container and tapping cancel both close the screen.
        switch (view.getId()) {
            case R.id.file_list_container:
            case R.id.tv_cancel:
                SouSouFileActivity.this.finish();
                break;
        }
    }


    /**
     * Returns true only for the done action, so the keyboard event is consumed there. A keyword
     * that is empty after trimming, such as "   ", shows a toast and pushes no page.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE://搜索
                String searchText = v.getText().toString().trim();
                if (TextUtils.isEmpty(searchText)) {
                    KTools.showToastorShort(this, KTools.getStr8Res(this, R.string.search_key_no_empty));
                } else {
                    // Set before addFileList because the first load reads iSoso synchronously to
                    // choose the request form and the row constructor.
                    iSoso = true;
                    // Stack entries and their views are removed together so the container and the
                    // stack stay in step. The device cache is kept, so repeating an earlier
                    // keyword on a device shows the stored rows without a new request.
                    if (!tagEntities.empty()) {
                        tagEntities.removeAllElements();
                        fileListContainer.removeAllViews();
                    }
                    KTools.toggleSoftInput(this);
                    addFileList(searchText);
                }
                return true;
        }
        return false;
    }

    /**
     * "include_file_list_container.xml"中一定要用个容器(包含下拉刷新和列表)。
     */
    public void addFileList(String filePath) {

        SwipFreshTagEntity entity = new SwipFreshTagEntity(filePath, true);
        // Inflated with attachToRoot false and then added, so the new page is the last child of
        // the FrameLayout and covers the pages beneath it.
        View containerView = LayoutInflater.from(this).inflate(R.layout.include_file_list_container, fileListContainer, false);
        fileListContainer.addView(containerView);

        entity.view = containerView;
        entity.swipyrefreshlayout = (SwipyRefreshLayout) containerView.findViewById(R.id.swipyrefreshlayout);
        entity.listview = (ListView) containerView.findViewById(R.id.listview);

        // initListView pushes this page onto the stack and starts its first load.
        initListView(entity);
    }


    /**
     * 初始化ListView
     */
    public void initListView(final SwipFreshTagEntity tagEntity) {
        // Pushed before loading so goBack and later folder taps count this page.
        tagEntities.push(tagEntity);
        // Each page gets a new list. The adapter, the refresh logic and the cache all share this
        // same object.
        tagEntity.fileLists = new ArrayList<FileEntity>();
        tagEntity.commonAdapter = new MagicDiscFileListAdapter<FileEntity>(this, tagEntity.fileLists) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows reuse convertView through the holder, so every view property set below must
                // be set on every call, including the tag reset to null.
                final ViewHolder holder = ViewHolder.get(SouSouFileActivity.this, convertView, parent, R.layout.item_listview_choice_all, position);
                final FileEntity item = getItem(position);

                //图标
                ImageView listItemIcon = holder.getView(R.id.list_item_icon);
                // Local types load the icon from the file's own path through Glide, with item.icon
                // as the fallback. Device types go through the thumbnail switch below.
                if (soType == 4352 || soType == 4353 || soType == 4354 || soType == 4355 || soType == 4356) {
                    GlideTool.showImage(SouSouFileActivity.this, item.fileAbsolutePath, listItemIcon, item.icon);
                } else {
                    // Defaults to true when the preference was never saved.
                    boolean isLoadThumbnail = PreferencesTool.getBoolean("isLoadThumbnail", true);//是否开启缩略图
                    // Only a device with isPeergine set and thumbnails switched off gets the
                    // static icon, with no image request at all.
                    if (deviceInfo.isPeergine && !isLoadThumbnail) {
                        listItemIcon.setImageResource(item.icon);
                    } else {
                        if (item.fileType == FileType.MOVIE) {
                            //显示.
                            GlideTool.showImage(SouSouFileActivity.this, item.videoTHRUMB_PATH, listItemIcon, item.icon);

                            // The tag keyed by a layout id holds the file path only while a video
                            // thumbnail still has to be produced. Every other branch clears it, so
                            // a reused row view never carries a path from an earlier item.
                            if (TextUtils.isEmpty(item.videoTHRUMB_PATH)) {
                                listItemIcon.setTag(R.layout.item_listview_magicdisc_all, item.fileAbsolutePath);
                                ImageCatchUtil.setVideoThumbnail(SouSouFileActivity.this, listItemIcon, item);
                            } else {
                                listItemIcon.setTag(R.layout.item_listview_magicdisc_all, null);
                            }
                        } else {
                            //列表中的网络图标
                            if (item.fileAbsolutePath == null) {
                                GlideTool.showImage(SouSouFileActivity.this, null, listItemIcon, item.icon);
                            } else {
                                GlideTool.showDevImage(SouSouFileActivity.this, item.fileAbsolutePath, listItemIcon, item.icon);
                            }
                            listItemIcon.setTag(R.layout.item_listview_magicdisc_all, null);
                        }
                    }
                }

                ((TextView) holder.getView(R.id.list_item_title)).setText(item.fileName);
                ((TextView) holder.getView(R.id.list_item_date)).setText(item.date);

                TextView tvSize = holder.getView(R.id.list_item_size);
                // INVISIBLE rather than GONE keeps the size column's space for folders, so row
                // layouts line up.
                tvSize.setVisibility(item.isDirectory ? View.INVISIBLE : View.VISIBLE);
                tvSize.setText(KTools.getFileFormatSize(SouSouFileActivity.this, item.size));

                //item点击事件
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The goup row is the parent-directory entry placed first in a folder
                        // page, and tapping it pops the current page.
                        if (item.goup) {//返回上一级目录
                            goBack();
                        } else if (item.isDirectory) {//文件夹
                            // Local folders open by their plain filePath. The new page is no
                            // longer a search page, so for type 4352 loadFileList lists the folder
                            // on disk.
                            if (soType == 4352 || soType == 4353 || soType == 4354 || soType == 4355 || soType == 4356) {//文件夹：local文件。
                                iSoso = false;
                                addFileList(item.filePath);
                            } else {//文件夹：MD文件。(item.parentPath + item.filePath)查询的路径
                                //根目录下
                                String intefacePath = item.parentPath + item.filePath;
                                //点击搜索结果(item.filePath)查询的路径
                                if (iSoso) {
                                    // iSoso is one flag for the whole screen, not one per page.
                                    // While it is true the rows are search results, and their
                                    // filePath already holds the full device path. Opening any
                                    // folder sets it false until the search page is shown again,
                                    // so every later folder path is parentPath plus filePath.
                                    intefacePath = item.filePath;
                                }
                                //只当业务逻辑
                                iSoso = false;
                                // For a page of folder contents the path is joined: a parentPath
                                // of "/docs/" and a filePath of "2019" request "/docs/2019".
                                addFileList(intefacePath);
                            }
                        } else {       //文件列表
                            // Cleared on every tap so the lists hold only files from the page that
                            // was tapped.
                            musicLists.clear();
                            movieLists.clear();
                            imgLists.clear();

                            //URI ==> fileAbsolutePath
                            switch (item.fileType) {
                                case MUSIC://音乐
                                    // Walks every row of the current page, including rows appended
                                    // by later pages. resLists drops each path into the list for
                                    // its type.
                                    for (FileEntity f : tagEntity.fileLists) {
                                        resLists(f);
                                    }

                                    // Matched by absolute path. If the tapped file is the third
                                    // music row, mINDEX is 2; when the path is not found, -1
                                    // becomes 0 and the player starts at the first track.
                                    int mINDEX = musicLists.indexOf(item.fileAbsolutePath);//查找歌曲在集合中的索引。
                                    Intent musicPlayerIntent = new Intent(SouSouFileActivity.this, MusicPlayerActivity.class);
                                    musicPlayerIntent.putExtra("mLIST", musicLists);
                                    musicPlayerIntent.putExtra("mINDEX", mINDEX == -1 ? 0 : mINDEX);
                                    startActivity(musicPlayerIntent);
                                    break;
                                case PICTURE://图片
                                    for (FileEntity f : tagEntity.fileLists) {
                                        resLists(f);
                                    }
                                    // Same lookup over image paths, falling back to the first
                                    // picture when the path is missing.
                                    int mmINDEX = imgLists.indexOf(item.fileAbsolutePath);
                                    Intent intent = new Intent(SouSouFileActivity.this, ShowPictureActivity.class);
                                    intent.putExtra("imgs", imgLists);
                                    intent.putExtra("mINDEX", mmINDEX == -1 ? 0 : mmINDEX);
                                    // Tells the viewer whether the paths name phone files or
                                    // device files.
                                    if (soType == 4352 || soType == 4353 || soType == 4354 || soType == 4355 || soType == 4356) {//文件夹：local文件。
                                        intent.putExtra("isLocal", true);//Local文件
                                    } else {
                                        intent.putExtra("isLocal", false);//MD文件
                                    }
                                    startActivity(intent);
                                    break;
                                default://除了音频、图片。
                                    // Movies and all other file types are opened by the entity
                                    // itself.
                                    item.openFile(SouSouFileActivity.this);
                                    break;
                            }
                        }
                    }
                });

                //item长按事件
                holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Shows the row's filePath, which for device folder rows may be only the
                        // name part that is joined with parentPath when opened.
                        String message = KTools.getStr8Res2(SouSouFileActivity.this, R.string.file_path_text, item.filePath);
                        KTools.showDialog(SouSouFileActivity.this, message);
                        return true;
                    }
                });

                return holder.getConvertView();
            }
        };
        tagEntity.listview.setAdapter(tagEntity.commonAdapter);
        // Only a pull from the bottom is enabled, and each such pull asks for the next page.
        tagEntity.swipyrefreshlayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        tagEntity.swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A top refresh restarts at page 0 and sets isRefresh, so the device callback
                // clears the old rows before adding new ones.
                if (direction == SwipyRefreshLayoutDirection.TOP) {//顶部刷新
                    tagEntity.isRefresh = true;
                    tagEntity.pager = 0;
                    loadFileList(tagEntity);
                } else {//底部加载
                    // Local loads always set isMaxPager, so on a phone a bottom pull only stops
                    // the indicator and shows the toast. Device pages set it from END_PAGE.
                    if (tagEntity.isMaxPager) {
                        tagEntity.swipyrefreshlayout.setRefreshing(false);
                        KTools.showToastorLong(SouSouFileActivity.this, KTools.getStr8Res(SouSouFileActivity.this, R.string.files_load_ok));
                    } else {
                        tagEntity.isRefresh = false;
                        // Incremented before loading so the request carries the new number: the
                        // first bottom pull after the initial load sends PAGING 1.
                        tagEntity.pager++;
                        loadFileList(tagEntity);
                    }
                }
            }
        });

        // First load of the new page, chosen by soType and iSoso in loadFileList.
        loadFileList(tagEntity);
    }

    /**
     * 加载文件列表MD类型
     */
    public void loadFileListMD(final SwipFreshTagEntity tagEntity) {
        // Nothing is loaded and no indicator is touched when there is no device.
        if (deviceInfo == null) {
            return;
        }
        //从缓存列表中获取
        if (tagEntity.fileLists.isEmpty() && filesHistoryMap.containsKey(tagEntity.filePath)) {
            tagEntity.fileLists.addAll(filesHistoryMap.get(tagEntity.filePath));
            tagEntity.commonAdapter.notifyDataSetChanged();
            Log.i("选择目标文件夹 缓存列表获取到数据……");
            tagEntity.swipyrefreshlayout.setRefreshing(false);
        } else {
            // The full-screen spinner is shown only for refresh loads; paging loads rely on the
            // pull indicator.
            if (tagEntity.isRefresh) {
                KTools.showFlowerProgress(SouSouFileActivity.this);
            }

            //调用接口获取文件列表数据
            String params = getIntefaceParams(tagEntity);
            CommonTcpReqPackage tcpReqPackage = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, params);
            // Every UI change in this callback is wrapped in runOnUiThread; each branch at least
            // stops the pull indicator and, for refresh loads, the spinner.
            CommonJsonTCPTool.request(deviceInfo, tcpReqPackage, new CommonJsonTCPTool.TCPRequestListener() {
                @Override
                public void response(Object responText) {
                    if (responText != null) {
                        CommonTCPResPackage responsePack = (CommonTCPResPackage) responText;
                        // Only this response type carries the JSON body; any other type shows an
                        // error dialog.
                        if (responsePack.type == 0x00000301) {
                            //JSON数据类型,将byte[]转化为String
                            String content = new String(KTools.copyOfRange(responsePack.content, responsePack.length));
                            if (!TextUtils.isEmpty(content)) {
                                //解析处理数据
                                final ResFileListEntity resEntity = JSON.parseObject(content, ResFileListEntity.class);
                                final int RSP_CODE = resEntity.getRSP_CODE();

                                // Zero is the success code; any other code shows the error dialog
                                // below.
                                if (RSP_CODE == 0x00000000) {
                                    SouSouFileActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //最后一页(0:不是；1：是)
                                            tagEntity.isMaxPager = (resEntity.getEND_PAGE() == 1 ? true : false);

                                            tagEntity.swipyrefreshlayout.setRefreshing(false);
                                            if (tagEntity.isRefresh) {
                                                KTools.dissmissFlowerPregress();
                                            }

                                            //用于刷新过后(先清空数据)
                                            if (tagEntity.isRefresh && !tagEntity.fileLists.isEmpty()) {
                                                tagEntity.fileLists.clear();
                                                tagEntity.commonAdapter.notifyDataSetChanged();
                                            }

                                            List<ResFileListEntity.ITEMLISTSBean> ITEM_LISTS = resEntity.getITEM_LISTS();
                                            //接口返回数据为空
                                            if (ITEM_LISTS.isEmpty() && tagEntity.pager == 0) {
                                                if (tagEntity.isRefresh && !iSoso) {//下拉
                                                    tagEntity.fileLists.add(new FileEntity(KTools.getStr8Res(SouSouFileActivity.this, R.string.parent_dir_text)));
                                                    tagEntity.commonAdapter.notifyDataSetChanged();
                                                }
                                                if (iSoso) {
                                                    //【请根据搜索关键字重新检索】
                                                    KTools.showToastorLong(SouSouFileActivity.this, KTools.getStr8Res(SouSouFileActivity.this, R.string.not_search_file));
                                                }
                                            } else {
                                                for (ResFileListEntity.ITEMLISTSBean itemlistsBean : ITEM_LISTS) {
                                                    // Search results are built from the item alone,
                                                    // while folder rows also get the page path, which
                                                    // becomes their parentPath for the join done on tap.
                                                    if (iSoso) {
                                                        tagEntity.fileLists.add(new FileEntity().fileEntitySoSO(deviceInfo, itemlistsBean));
                                                    } else {
                                                        tagEntity.fileLists.add(new FileEntity(deviceInfo, itemlistsBean, tagEntity.filePath));
                                                    }
                                                }
                                                // The sort covers the whole list, earlier pages
                                                // included. The parent row is inserted afterwards at
                                                // index 0 so it stays first, and only on refresh
                                                // loads, so paging never adds a second one.
                                                FileListSortTool.sortGO(tagEntity.fileLists, SortType.TYPE);
                                                if (tagEntity.isRefresh && !iSoso) {//下拉
                                                    tagEntity.fileLists.add(0, new FileEntity(KTools.getStr8Res(SouSouFileActivity.this, R.string.parent_dir_text)));
                                                }
                                                tagEntity.commonAdapter.notifyDataSetChanged();
                                                //保存至本地缓存列表
                                                filesHistoryMap.put(tagEntity.filePath, tagEntity.fileLists);
                                            }
                                        }
                                    });
                                } else {//错误
                                    // A non-zero RSP_CODE stops the indicators and shows a generic
                                    // error dialog.
                                    SouSouFileActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tagEntity.swipyrefreshlayout.setRefreshing(false);
                                            if (tagEntity.isRefresh) {
                                                KTools.dissmissFlowerPregress();
                                            }
                                            KTools.showDialog(SouSouFileActivity.this, KTools.getStr8Res(SouSouFileActivity.this, R.string.res_rspcode_0));//【返回错误码】
                                        }
                                    });
                                }


                            } else {//解析content
                                // An empty decoded body is reported as an empty interface reply.
                                SouSouFileActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tagEntity.swipyrefreshlayout.setRefreshing(false);
                                        if (tagEntity.isRefresh) {
                                            KTools.dissmissFlowerPregress();
                                        }
                                        KTools.showDialog(SouSouFileActivity.this, KTools.getStr8Res(SouSouFileActivity.this, R.string.request_interface_return_null));//【接口返回为空】
                                    }
                                });
                            }
                        } else {//type
                            Log.i("type != 0x00000301");
                            SouSouFileActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tagEntity.swipyrefreshlayout.setRefreshing(false);
                                    if (tagEntity.isRefresh) {
                                        KTools.dissmissFlowerPregress();
                                    }
                                    KTools.showDialog(SouSouFileActivity.this, KTools.getStr8Res(SouSouFileActivity.this, R.string.request_type_no_301));//【type错误】
                                }
                            });
                        }
                    } else {
                        // A null response only stops the indicators, with no dialog.
                        Log.i("响应发生异常！");
                        SouSouFileActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tagEntity.swipyrefreshlayout.setRefreshing(false);
                                if (tagEntity.isRefresh) {
                                    KTools.dissmissFlowerPregress();
                                }
                            }
                        });
                    }
                }
            });
        }

    }


    /**
     * 各种类型的列表
     */
    private void resLists(FileEntity fileEntity) {
        // Files of other types are skipped; a file with a null path still adds a null entry to its
        // list.
        switch (fileEntity.fileType) {
            case MUSIC:
                musicLists.add(fileEntity.fileAbsolutePath);
                break;
            case PICTURE:
                imgLists.add(fileEntity.fileAbsolutePath);
                break;
            case MOVIE:
                movieLists.add(fileEntity.fileAbsolutePath);
                break;
        }
    }

    /**
     * 加载列表所需的接口参数
     */
    private String getIntefaceParams(SwipFreshTagEntity tagEntity) {
        // Builds the JSON by string concatenation. String values go through JSON.toJSONString so
        // quotes in a keyword or path are escaped, and numbers are inserted raw.
        StringBuilder params = new StringBuilder();
        if (iSoso) {//搜索匹配
            //根据文件名称搜索   REQ_TYPE--18
            if (soType == 8704) {
                params.append("{\"REQ_TYPE\":18,\"PARENT_DIR\":\"" + mdDevRootPath + "\",\"NAME\":" + JSON.toJSONString(tagEntity.filePath) + ",\"PAGING\":" + tagEntity.pager + ",\"USER_PERVIEW\":" + deviceInfo.sauthority + "}");
            } else {//文件分类搜索   REQ_TYPE--31
                // The other device types search by category. 8705 maps to 1, 8707 to 2, 8708 to 3,
                // and any other value keeps 0.
                int ITEM_TYPE = 0;
                switch (soType) {
                    case 8705:
                        ITEM_TYPE = 1;
                        break;
                    case 8707:
                        ITEM_TYPE = 2;
                        break;
                    case 8708:
                        ITEM_TYPE = 3;
                        break;
                }
                params.append("{\"REQ_TYPE\":31,\"ITEM_TYPE\":" + ITEM_TYPE + ",\"NAME\":" + JSON.toJSONString(tagEntity.filePath) + ",\"PAGING\":" + tagEntity.pager + ",\"USER_PERVIEW\":" + deviceInfo.sauthority + "}");
            }
        } else {
            // Outside a search the page lists a folder. For a path "/a" on page 0 this gives
            // {"REQ_TYPE":20,"PARENT_DIR":"/a","PAGING":0,"USER_PERVIEW":...} with the device's
            // sauthority value at the end.
            params.append("{\"REQ_TYPE\":20,\"PARENT_DIR\":" + JSON.toJSONString(tagEntity.filePath) + ",\"PAGING\":" + tagEntity.pager + ",\"USER_PERVIEW\":" + deviceInfo.sauthority + "}");
        }

        return params.toString();
    }

    /**
     * 显示本地文件
     */
    private void loadLocalFileList(final SwipFreshTagEntity tagEntity) {
        // A disk listing is a single page, so bottom pulls never load more here.
        tagEntity.isMaxPager = true;

        File baseFile = new File(tagEntity.filePath);
        // listFiles returns null when the path is not a readable directory. The filter drops
        // hidden files and names starting with a dot.
        File[] filesArray = baseFile.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (!file.isHidden() && !file.getName().startsWith(".")) {//除去隐藏文件
                    return true;
                }
                return false;
            }
        });

        // A missing or empty folder still gets its parent-directory row, unless it is the root.
        if (filesArray != null && filesArray.length > 0) {
            List<FileEntity> fileEntityList = new ArrayList<FileEntity>();
            for (File file : filesArray) {
                fileEntityList.add(new FileEntity(file));
            }
            FileListSortTool.sortGO(fileEntityList, SortType.TYPE);

            // A final copy of the list is needed so the anonymous Runnable can read it.
            final List<FileEntity> temp = fileEntityList;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The root path "/" has no parent-directory row, so nothing is offered to go
                    // above it.
                    if (!mdDevRootPath.equals(tagEntity.filePath)) {
                        tagEntity.fileLists.add(new FileEntity(KTools.getStr8Res(SouSouFileActivity.this, R.string.parent_dir_text)));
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
                    if (!mdDevRootPath.equals(tagEntity.filePath)) {
                        tagEntity.fileLists.add(new FileEntity(KTools.getStr8Res(SouSouFileActivity.this, R.string.parent_dir_text)));
                        tagEntity.commonAdapter.notifyDataSetChanged();
                    }

                    tagEntity.swipyrefreshlayout.setRefreshing(false);
                    if (tagEntity.isRefresh) {
                        KTools.dissmissFlowerPregress();
                    }
                }
            });
        }

    }


    /**
     * Returns false when at most one page remains, so the search page is never popped and
     * onBackPressed closes the screen instead.
     */
    public boolean goBack() {
        if (tagEntities.empty() || tagEntities.size() <= 1) {
            return false;
        }

        SwipFreshTagEntity tagEntity = tagEntities.pop();
        // Removing the top view shows the page beneath it with its rows intact; the cache is left
        // unchanged.
        fileListContainer.removeView(tagEntity.view);
        // The first page is always the search page, so its rows and loads are search results again.
        iSoso = tagEntities.size() == 1;
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes the top folder page; only when none remains does the default behaviour
        // finish the activity.
        if (goBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }


    //---------------------------------------------------加载本地媒体文件
    /**
     * 获取根目录所有文件列表
     */
    public void loadFileListLocal(final SwipFreshTagEntity tagEntity) {
        // Runs the query on a LiteGoTool worker. The keyword is wrapped in % for LIKE and matched
        // against title or display name, so "cat" becomes "%cat%" and matches a name such as
        // "my_cat.jpg".
        KTools.showFlowerProgress(this);
        LiteGoTool.execute(new Runnable() {
            @Override
            public void run() {
                Uri uri = MediaStore.Files.getContentUri("external");
                String selection = MediaStore.Files.FileColumns.TITLE + " like ? or " +
                        MediaStore.Files.FileColumns.DISPLAY_NAME + " like ?";
                String[] selectionArgs = new String[]{"%" + tagEntity.filePath + "%", "%" + tagEntity.filePath + "%"};

                String error_tip = KTools.getStr8Res(SouSouFileActivity.this, R.string.search_all_exception);
                getMediaSroreRes(tagEntity, uri, selection, selectionArgs, error_tip);
            }
        });
    }


    /**
     * 查询本地图片--加载媒体文件
     */
    public void getAllMediaPicture(final SwipFreshTagEntity tagEntity) {
        KTools.showFlowerProgress(this);
        LiteGoTool.execute(new Runnable() {
            @Override
            public void run() {
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // The size and dimension limits skip images of 10240 bytes or less and those 100
                // pixels wide or high or smaller. The parentheses keep the OR of the two name
                // matches inside the AND.
                String selection = MediaStore.Images.Media.SIZE + " > 10240 and " +
                        MediaStore.Images.Media.WIDTH + " > 100 and " +
                        MediaStore.Images.Media.HEIGHT + " > 100 and (" +
                        MediaStore.Images.Media.TITLE + " like ? or " +
                        MediaStore.Images.Media.DISPLAY_NAME + " like ?)";
                String[] selectionArgs = new String[]{"%" + tagEntity.filePath + "%", "%" + tagEntity.filePath + "%"};

                String error_tip = KTools.getStr8Res(SouSouFileActivity.this, R.string.search_pic_exception);
                getMediaSroreRes(tagEntity, uri, selection, selectionArgs, error_tip);
            }
        });
    }

    /**
     * 查询本地视频列表--加载媒体文件
     */
    public void getAllMediaVideo(final SwipFreshTagEntity tagEntity) {
        KTools.showFlowerProgress(this);
        LiteGoTool.execute(new Runnable() {
            @Override
            public void run() {
                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                // Videos of 51200 bytes or less are skipped before the name match.
                String selection = MediaStore.Video.Media.SIZE + " > 51200 and (" +
                        MediaStore.Video.Media.TITLE + " like ? or " +
                        MediaStore.Video.Media.DISPLAY_NAME + " like ?)";
                String[] selectionArgs = new String[]{"%" + tagEntity.filePath + "%", "%" + tagEntity.filePath + "%"};

                String error_tip = KTools.getStr8Res(SouSouFileActivity.this, R.string.search_video_exception);
                getMediaSroreRes(tagEntity, uri, selection, selectionArgs, error_tip);
            }
        });
    }


    /**
     * 查询本地音乐列表--加载媒体文件
     */
    public void getAllMediaAudio(final SwipFreshTagEntity tagEntity) {
        KTools.showFlowerProgress(this);
        LiteGoTool.execute(new Runnable() {
            @Override
            public void run() {
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // Audio files of 10240 bytes or less are skipped before the name match.
                String selection = MediaStore.Audio.Media.SIZE + " > 10240 and (" +
                        MediaStore.Audio.Media.TITLE + " like ? or " +
                        MediaStore.Audio.Media.DISPLAY_NAME + " like ?)";
                String[] selectionArgs = new String[]{"%" + tagEntity.filePath + "%", "%" + tagEntity.filePath + "%"};

                String error_tip = KTools.getStr8Res(SouSouFileActivity.this, R.string.search_music_exception);
                getMediaSroreRes(tagEntity, uri, selection, selectionArgs, error_tip);
            }
        });
    }


    /**
     * 查询本地文档--加载媒体文件
     */
    public void getAllMediaDocument(final SwipFreshTagEntity tagEntity) {
        KTools.showFlowerProgress(this);
        LiteGoTool.execute(new Runnable() {
            @Override
            public void run() {
                Uri uri = MediaStore.Files.getContentUri("external");

                // A row must match the keyword by name and have one of the listed document MIME
                // types.
                String selection = "(" +
                        MediaStore.Audio.Media.TITLE + " like ? or " +
                        MediaStore.Audio.Media.DISPLAY_NAME + " like ?" +
                        ") and (" +
                        MediaStore.Files.FileColumns.MIME_TYPE + "='application/pdf'" +
                        " or " + MediaStore.Files.FileColumns.MIME_TYPE + "='text/plain'" +
                        " or " + MediaStore.Files.FileColumns.MIME_TYPE + "='application/msword'" +
                        " or " + MediaStore.Files.FileColumns.MIME_TYPE + "='application/vnd.openxmlformats-officedocument.wordprocessingml.document'" +
                        " or " + MediaStore.Files.FileColumns.MIME_TYPE + "='application/vnd.ms-powerpoint'" +
                        " or " + MediaStore.Files.FileColumns.MIME_TYPE + "='application/vnd.openxmlformats-officedocument.presentationml.presentation'" +
                        " or " + MediaStore.Files.FileColumns.MIME_TYPE + "='application/vnd.ms-excel'" +
                        " or " + MediaStore.Files.FileColumns.MIME_TYPE + "='application/vnd.openxmlformats-officedocument.spreadsheetml.sheet'" +
                        " or " + MediaStore.Files.FileColumns.MIME_TYPE + "='text/comma-separated-values'" +
                        " or " + MediaStore.Files.FileColumns.MIME_TYPE + "='text/html'"
                        + ")";
                String[] selectionArgs = new String[]{"%" + tagEntity.filePath + "%", "%" + tagEntity.filePath + "%"};

                String error_tip = KTools.getStr8Res(SouSouFileActivity.this, R.string.search_doc_exception);
                getMediaSroreRes(tagEntity, uri, selection, selectionArgs, error_tip);
            }
        });
    }


    /**
     * Called on the worker thread. It reads the path, size and modified time of each row, and only
     * the final list update is posted back to the UI thread.
     */
    private void getMediaSroreRes(final SwipFreshTagEntity tagEntity, Uri uri, String selection, String[] selectionArgs, final String error_tip) {
        Cursor cursor = null;
        try {
            String[] projection = new String[]{
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.SIZE,
                    MediaStore.Files.FileColumns.DATE_MODIFIED
            };

            final List<FileEntity> entities = new ArrayList<>();
            // No sort order is given here; order comes from the sortGO call after reading.
            cursor = getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    //"/mnt/sdcard/xxxx/xxxx/xxxxx"
                    String path = cursor.getString(0);
                    // Rows with no stored path are skipped so no entity is built from an empty
                    // path.
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }

                    long size = cursor.getLong(1);
                    // MediaStore gives seconds, so for example 1500000000 becomes 1500000000000
                    // milliseconds.
                    long dateModified = cursor.getLong(2) * 1000;

                    // The all-files search builds entities from the file on disk, while the typed
                    // searches use the cursor's size and time.
                    if (soType == 4352) {
                        entities.add(new FileEntity(new File(path)));
                    } else {
                        entities.add(new FileEntity(path, size, dateModified));
                    }
                }
                // A null cursor skips sorting and posts an empty result.
                FileListSortTool.sortGO(entities, SortType.TYPE);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // MediaStore results arrive as one page, so further bottom pulls only show the
                    // finished toast.
                    tagEntity.isMaxPager = true;//不滚动加载
                    tagEntity.fileLists.addAll(entities);
                    tagEntity.commonAdapter.notifyDataSetChanged();

                    tagEntity.swipyrefreshlayout.setRefreshing(false);
                    if (tagEntity.isRefresh) {
                        KTools.dissmissFlowerPregress();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tagEntity.isMaxPager = true;//不滚动加载
                    tagEntity.swipyrefreshlayout.setRefreshing(false);
                    if (tagEntity.isRefresh) {
                        KTools.dissmissFlowerPregress();
                    }
                    KTools.showDialog(SouSouFileActivity.this, error_tip);
                }
            });
        } finally {
            // The cursor is closed on both the success and failure paths.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 加载列表数据
     */
    private void loadFileList(SwipFreshTagEntity tagEntity) {
        // Type 4352 outside a search means a folder was opened from the results, so the folder is
        // listed on disk instead of querying MediaStore.
        if (4352 == soType && !iSoso) {//本地文件显示
            loadLocalFileList(tagEntity);
            return;
        }

        // A soType with no case here loads nothing and leaves the page empty.
        switch (soType) {
            //本地文件
            case 4352:
                loadFileListLocal(tagEntity);
                break;
            case 4353://图片
                getAllMediaPicture(tagEntity);
                break;
            case 4354://视频
                getAllMediaVideo(tagEntity);
                break;
            case 4355://音频
                getAllMediaAudio(tagEntity);
                break;
            case 4356://文档
                getAllMediaDocument(tagEntity);
                break;


            //MD类型
            case 8704://全部
            case 8705://图片
            case 8706://视频
            case 8707://音频
            case 8708://文档
                loadFileListMD(tagEntity);
                break;

        }
    }

}
