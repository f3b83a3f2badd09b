/*
 * Manages a stack of paged file-list pages for a remote device, all shown in one FrameLayout. Each
 * page either browses folders (mdFlag 16) or lists one item category (mdFlag 0 to 3). initListView
 * pushes a page and loads it, opening a folder inflates and pushes another page, and goBack pops
 * every page except the first; each public action works on the page at the top of tagEntities.
 * Listings, folder creation, rename, move and delete go out as JSON requests through
 * CommonJsonTCPTool, while some backup paths are read over FTP, and the replies are applied to the
 * page on the UI thread. Folder pages are cached by path in filesHistoryMap so reopening one can
 * skip the request, and choiceType records which download or move is waiting for a target folder.
 */
package net.belnelix.magicdisc.tools;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.litesuits.android.log.Log;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.zhy.adapter.abslistview.ViewHolder;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.activity.MUDFileChoiceTargetActivity;
import net.belnelix.magicdisc.activity.ShowPictureActivity;
import net.belnelix.magicdisc.adapter.MagicDiscFileListAdapter;
import net.belnelix.magicdisc.entity.CommonTCPResPackage;
import net.belnelix.magicdisc.entity.CommonTcpReqPackage;
import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.entity.FileEntity;
import net.belnelix.magicdisc.entity.MDFileListCacheEntity;
import net.belnelix.magicdisc.entity.ReqDeleteFileEntity;
import net.belnelix.magicdisc.entity.ReqMoveMDFileEntity;
import net.belnelix.magicdisc.entity.ResBaseJsonEntity;
import net.belnelix.magicdisc.entity.ResFileListEntity;
import net.belnelix.magicdisc.entity.SwipFreshTagEntity;
import net.belnelix.magicdisc.evententity.MainActivityEvent;
import net.belnelix.magicdisc.evententity.NoDiskEvent;
import net.belnelix.magicdisc.interfaces.OnMultiDelListener;
import net.belnelix.magicdisc.net.CommonJsonTCPTool;
import net.belnelix.magicdisc.type.FileType;
import net.belnelix.magicdisc.view.ClearableEditText;
import net.belnelix.magicdisctoollibrary.tools.GlideTool;
import net.belnelix.musiclibrary.activity.MusicPlayerActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 实现精华页面列表的增加和事件传递、管理
 */

public class MDFileListAddTool {

    /**
     * Parent of every page view: each opened folder adds its view here on top of the earlier ones,
     * and goBack removes it again.
     */
    private FrameLayout container;
    private Activity activity;
    /**
     * One entry per visible page, with the top entry being the page the user sees; every public
     * action reads it with peek, so they all do nothing while the stack is empty.
     */
    private Stack<SwipFreshTagEntity> tagEntities;
    /**
     * Source of the connection data and of sauthority, which each request sends as USER_PERVIEW.
     */
    private DevicesEntity deviceInfo;
    /**
     * Picks the request built by getIntefaceParams: 16 lists folders by PARENT_DIR, and 0 to 3 are
     * sent as ITEM_TYPE. Only mode 16 reads the cache, adds parent-directory rows and may turn
     * editing off.
     */
    private int mdFlag;
    /**
     * Shared scratch lists, cleared and refilled each time a music or picture file is opened, so
     * they only hold the paths of the list that was last opened.
     */
    private ArrayList<String> imgLists, musicLists, movieLists;
    private int choiceType; //选择目录动作
    private Map<String, MDFileListCacheEntity> filesHistoryMap;//页面数据缓存,用于生成上一级列表：key == 当前打开的 filePath（文件夹绝对路径）  value == MDFileListCacheEntity 缓存实体类

    /**
     * Creates no page; the first page only appears when initListView is called with an entity
     * whose view fields are already set.
     */
    public MDFileListAddTool(DevicesEntity deviceInfo, FrameLayout viewById, Activity activity, int mdFlag) {
        this.deviceInfo = deviceInfo;
        this.container = viewById;
        this.activity = activity;
        this.mdFlag = mdFlag;
        tagEntities = new Stack<>();
        filesHistoryMap = new HashMap<>();
        imgLists = new ArrayList<>();
        musicLists = new ArrayList<>();
        movieLists = new ArrayList<>();
    }

    //排序
    public void topSort() {
        // Empty stack means no page is shown yet, so there is nothing to sort.
        if (tagEntities.empty()) return;
        SwipFreshTagEntity swipFreshTagEntity = tagEntities.peek();
        // Sorts the list in place, so the adapter that shares this list only needs to be notified.
        FileListSortTool.sortMagicDisc(swipFreshTagEntity.fileLists);
        swipFreshTagEntity.commonAdapter.notifyDataSetChanged();
        Log.i("排序");
    }

    //移动到列表顶部
    public void goToListTop() {
        if (tagEntities.empty()) return;
        SwipFreshTagEntity swipFreshTagEntity = tagEntities.peek();
        swipFreshTagEntity.listview.smoothScrollToPosition(0);
    }

    //创建文件夹
    public void topCreateFolder() {
        // Needs a shown page; folder creation is then refused with a dialog when the page has
        // editing turned off.
        if (tagEntities.empty()) return;
        SwipFreshTagEntity swipFreshTagEntity = tagEntities.peek();
        if (!swipFreshTagEntity.isEditList) {
            KTools.showDialog(activity, KTools.getStr8Res(activity, R.string.this_dir_not_create_folder));
            return;
        }
        createFolder(swipFreshTagEntity.filePath, swipFreshTagEntity);
        Log.i("新建文件夹");
    }

    /**
     * Shows a name dialog; confirming sends the create request for path and reloads tagEntity when
     * the device accepts it.
     */
    private void createFolder(final String path, final SwipFreshTagEntity tagEntity) {
        final View layout = LayoutInflater.from(activity).inflate(R.layout.layout_rename_file_alertdialog, null);
        final ClearableEditText file_name = (ClearableEditText) layout.findViewById(R.id.et_file_name);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(layout);
        // Not cancelable, so the dialog can only be closed through its buttons.
        builder.setCancelable(false);
        builder.setTitle(KTools.getStr8Res(activity, R.string.new_folder_text));
        // Listeners are null here and the positive one is set after show(), which replaces the
        // default close-on-click, so a rejected name keeps the dialog open.
        builder.setPositiveButton(KTools.getStr8Res(activity, R.string.ok_text_text), null);
        builder.setNegativeButton(KTools.getStr8Res(activity, R.string.cancel_text), null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newNAME = file_name.getText().toString().trim();
                if (TextUtils.isEmpty(newNAME)) {
                    KTools.showToastorShort(activity, KTools.getStr8Res(activity, R.string.folder_name_no_empty));
                    return;
                }
                // Names of 120 or more characters are rejected, so at most 119 are allowed after
                // trimming.
                if (newNAME.length() >= 120) {
                    KTools.showToastorShort(activity, KTools.getStr8Res(activity, R.string.file_name_no_than_120));
                    return;
                }
                KTools.toggleSoftInput(activity);
                cfMD(path, newNAME, tagEntity);
                dialog.dismiss();
            }
        });
        // Toggles the soft keyboard open for the name field; the positive button toggles it again
        // before sending.
        KTools.toggleSoftInput(activity);
    }

    //请求设备新建文件夹
    private void cfMD(String path, String newNAME, final SwipFreshTagEntity tagEntity) {
        KTools.showFlowerProgress(activity);
        // String values go through JSON.toJSONString so quotes and backslashes in the path or name
        // are escaped; sauthority is appended as it is.
        String params = "{\"REQ_TYPE\":21,\"PARENT_DIR\":" + JSON.toJSONString(path) + ",\"DIR_NAME\":" + JSON.toJSONString(newNAME) + ",\"USER_PERVIEW\":" + deviceInfo.sauthority + "}";
        CommonTcpReqPackage tcpReqPackage = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, params);
        CommonJsonTCPTool.request(deviceInfo, tcpReqPackage, new CommonJsonTCPTool.TCPRequestListener() {
            @Override
            public void response(Object resObj) {
                if (resObj != null) {
                    CommonTCPResPackage ctf = (CommonTCPResPackage) resObj;
                    // Only a reply of this package type carries the JSON body; any other type just
                    // closes the progress indicator.
                    if (ctf.type == 0x00000301) {
                        // The body is cut to ctf.length bytes before decoding, so only the used
                        // part of content is parsed.
                        String jsonData = new String(KTools.copyOfRange(ctf.content, ctf.length));
                        final ResBaseJsonEntity devicesEntity = JSON.parseObject(jsonData, ResBaseJsonEntity.class);
                        // View and toast work is posted with runOnUiThread; each of the three
                        // branches closes the progress indicator.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KTools.dissmissFlowerPregress();
                                if (devicesEntity.getRSP_CODE() == 0) {
                                    // isRefresh true with pager 0 makes loadFileList clear the
                                    // list and fetch it again from the start.
                                    tagEntity.isRefresh = true;
                                    tagEntity.pager = 0;
                                    loadFileList(tagEntity, true);
                                    KTools.showToastorShort(activity, KTools.getStr8Res(activity, R.string.folder_create_success));
                                } else {
                                    KTools.showToastorLong(activity, KTools.getStr8Res(activity, R.string.folder_create_failure));
                                }
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KTools.dissmissFlowerPregress();
                            }
                        });
                        Log.i("type != 0x00000301");
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            KTools.dissmissFlowerPregress();
                        }
                    });
                    Log.i("响应发生异常！");
                }
            }
        });
    }

    /**
     * Returns true as soon as one row of the top page is checked; it is false for an empty stack
     * or when no row is checked.
     */
    public boolean haSelected() {
        if (tagEntities.empty()) return false;
        SwipFreshTagEntity swipFreshTagEntity = tagEntities.peek();
        for (FileEntity fileEntity : swipFreshTagEntity.fileLists) {
            if (fileEntity.checked) return true;
        }
        return false;
    }

    //多选移动
    public void bottomMultiMove(final String... targetPath) {
        if (targetPath.length == 0) {
            choiceType = 34;
            return;
        }
        if (tagEntities.empty()) return;
        final SwipFreshTagEntity swipFreshTagEntity = tagEntities.peek();
        //构造移动实体
        ReqMoveMDFileEntity entity = new ReqMoveMDFileEntity();
        List<ReqMoveMDFileEntity.SELECTEDINFOBean> selectedINFO = new ArrayList<>();
        int s = 0;
        List<FileEntity> items = new ArrayList<>();
        // Each checked row is added to SELECTED_INFO and overwrites PARENT_DIR, so PARENT_DIR ends
        // up as the parentPath of the last checked row; with three rows checked, s and
        // SELECTED_SIZE are 3.
        for (FileEntity fileEntity : swipFreshTagEntity.fileLists) {
            if (fileEntity.checked) {
                ++s;
                selectedINFO.add(new ReqMoveMDFileEntity.SELECTEDINFOBean(fileEntity.parentPath, fileEntity.fileName));
                entity.setPARENT_DIR(fileEntity.parentPath);
                items.add(fileEntity);
            }
        }
        // Sends nothing when no row is checked.
        if (!selectedINFO.isEmpty()) {
            entity.setTARGET_DIR(targetPath[0]);
            entity.setSELECTED_SIZE(s);
            entity.setSELECTED_INFO(selectedINFO);
            entity.setUSER_PERVIEW(deviceInfo.sauthority);
            // The moved rows are passed along so a successful reply removes them from the list
            // without reloading it.
            reqMoveFile(items, swipFreshTagEntity, JSON.toJSONString(entity));
        }
        Log.i("多选移动");
    }

    //多选删除
    public void bottomMultiDel(OnMultiDelListener.DelReturn aReturn) {
        if (tagEntities.empty()) return;
        final ReqDeleteFileEntity entity = new ReqDeleteFileEntity();
        List<ReqDeleteFileEntity.SELECTEDINFOBean> selectedINFO = new ArrayList<>();
        final SwipFreshTagEntity tagEntity = tagEntities.peek();
        int checkSize = 0;
        for (FileEntity fileEntity : tagEntity.fileLists) {
            if (fileEntity.checked) {
                ++checkSize;
                // SELECTED_SIZE is set again for each checked row, so it ends equal to the number
                // of checked rows.
                entity.setSELECTED_SIZE(checkSize);
                entity.setPARENT_DIR(fileEntity.parentPath);
                selectedINFO.add(new ReqDeleteFileEntity.SELECTEDINFOBean(fileEntity.parentPath, fileEntity.fileName));
            }
        }
        if (!selectedINFO.isEmpty()) {
            entity.setSELECTED_INFO(selectedINFO);
            entity.setUSER_PERVIEW(deviceInfo.sauthority);
            KTools.showDialog(activity, KTools.getStr8Res(activity, R.string.sure_delete_files_folders), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // aReturn.hide() runs before the request so the caller can leave its
                    // multi-select UI.
                    aReturn.hide();
                    // A null item makes the success toast report the whole selection rather than
                    // one file or folder.
                    delFileOrDir(tagEntity, null, entity);
                }
            });
        }
        Log.i("多选删除");
    }

    //多选下载
    public void bottomMultiDown(String... targetPath) {
        if (targetPath.length == 0) {
            choiceType = 18;
            return;
        }
        if (!tagEntities.empty()) {
            SwipFreshTagEntity tagEntity = tagEntities.peek();
            boolean downSuc = false, add = false;
            // Every checked row becomes a download to targetPath[0]; downOrup returning false for
            // any row sets add.
            for (FileEntity fileEntity : tagEntity.fileLists) {
                if (fileEntity.checked) {
                    fileEntity.isUpload = false;
                    fileEntity.downOrupFilePath = targetPath[0];
                    if (fileEntity.downOrup(deviceInfo)) {
                        downSuc = true;
                    } else {
                        add = true;
                        downSuc = true;
                    }
                }
            }
            // No toast appears when nothing is checked; if at least one row was refused by
            // downOrup, the toast reports that some tasks already exist.
            if (downSuc) {
                if (!add) {
                    KTools.showToastorLong(activity, KTools.getStr8Res(activity, R.string.download_task_add_suc));
                } else {
                    KTools.showToastorLong(activity, KTools.getStr8Res(activity, R.string.some_exist_task_no_repeat));
                }
            }
        }
        Log.i("多选下载");
    }

    //目录选择返回,用于上传、下载、移动
    public void choicedTargetPath(String targetPath) {
        if (tagEntities.isEmpty()) return;
        SwipFreshTagEntity tagEntity = tagEntities.peek();
        // The field is not reset here, so a later call repeats the last action; any other value
        // does nothing.
        switch (choiceType) {
            case 17:
                //下载
                FileEntity fileEntity = tagEntity.preOPenMoreacion;
                fileEntity.isUpload = false;
                fileEntity.downOrupFilePath = targetPath;
                if (fileEntity.downOrup(deviceInfo)) {
                    KTools.showToastorShort(activity, KTools.getStr8Res(activity, R.string.download_add_suc));
                } else {
                    KTools.showToastorLong(activity, KTools.getStr8Res(activity, R.string.task_exist_no_repeat));
                }
                break;
            case 18:
                //下载
                bottomMultiDown(targetPath);
                break;
            case 33:
                moveFile(tagEntity.preOPenMoreacion, tagEntity, targetPath);
                break;
            case 34:
                bottomMultiMove(targetPath);
                break;
        }
    }

    //多选
    public boolean multiselect(boolean isMultiSelectedState) {
        if (tagEntities.empty()) return false;
        SwipFreshTagEntity tagEntity = tagEntities.peek();
        if (!tagEntity.isEditList) return false;
        for (FileEntity fileEntity : tagEntity.fileLists) {
            // Checks are cleared only when entering, so leaving keeps them; every row's action
            // panel is closed in both cases.
            if (isMultiSelectedState) fileEntity.checked = false;
            fileEntity.actionVisible = false;
        }
        tagEntity.isMultiSelectedState = isMultiSelectedState;
        tagEntity.commonAdapter.notifyDataSetChanged();
        // Pull-to-refresh is turned off during multi-select so a reload cannot replace the rows
        // being checked.
        tagEntity.swipyrefreshlayout.setEnabled(!isMultiSelectedState);
        return true;
    }

    //全选
    public void allMultiselect(boolean checked) {
        // Checks or unchecks every row of the top page and posts event 4 so the listener can
        // update its selection UI.
        if (tagEntities.empty()) return;
        SwipFreshTagEntity tagEntity = tagEntities.peek();
        if (!tagEntity.isEditList) return;
        if (checked) {
            MainActivityEvent mainActivityEvent = new MainActivityEvent(4);
            // The count sent leaves out the parent-directory row, which is never checked.
            // Unchecking all sends event 4 without a count.
            mainActivityEvent.cont = checkableCount(tagEntity.fileLists);
            EventBus.getDefault().post(mainActivityEvent);
        } else EventBus.getDefault().post(new MainActivityEvent(4));
        for (FileEntity fileEntity : tagEntity.fileLists) {
            // Parent-directory rows stay unchecked even when checking all.
            fileEntity.checked = checked && !fileEntity.goup;
            fileEntity.actionVisible = false;
        }
        tagEntity.commonAdapter.notifyDataSetChanged();
    }

    /**
     * Rows that can be checked: all but the parent-directory row, which root and category lists
     * do not have (LocalFileListAddTool counts its rows with it too).
     */
    static int checkableCount(List<FileEntity> fileLists) {
        int count = 0;
        for (FileEntity fileEntity : fileLists) {
            if (!fileEntity.goup) count++;
        }
        return count;
    }

    /**
     * Pops and removes the top page, but never the last one: with one page left it returns false
     * and changes nothing.
     */
    public boolean goBack() {
        // The list views stacked below are not reloaded, so the page below shows the rows it had
        // before.
        if (tagEntities.empty() || tagEntities.size() <= 1) return false;
        SwipFreshTagEntity swipFreshTagEntity = tagEntities.pop();
        container.removeView(swipFreshTagEntity.view);
        return true;
    }

    /**
     * Opens a folder as a new page: inflates its list view, adds it to the container on top, then
     * pushes and loads it through initListView.
     */
    private void addFileList(String path) {
        // The constructor's second argument is not shown here; the refresh and editing state are
        // set later by loadFileList.
        final SwipFreshTagEntity tagEntity = new SwipFreshTagEntity(path, true);
        View view = LayoutInflater.from(activity).inflate(R.layout.include_file_list_container, container, false);
        container.addView(view);
        tagEntity.view = view;
        tagEntity.swipyrefreshlayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        tagEntity.listview = (ListView) view.findViewById(R.id.listview);
        initListView(tagEntity);
    }

    /**
     * Pushes tagEntity, binds a new list and adapter, wires pull-to-refresh and starts the first
     * load. listview and swipyrefreshlayout must already be set on tagEntity, as addFileList does,
     * since they are used without a check.
     */
    public void initListView(final SwipFreshTagEntity tagEntity) {
        // The page is pushed before it loads, so the actions that use peek act on it while its
        // first request is still open.
        tagEntities.push(tagEntity);
        // The adapter and every list update share this list, so changes to fileLists only need
        // notifyDataSetChanged.
        tagEntity.fileLists = new ArrayList<>();
        tagEntity.commonAdapter = new MagicDiscFileListAdapter<FileEntity>(activity, tagEntity.fileLists) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder = ViewHolder.get(activity, convertView, parent, R.layout.item_listview_magicdisc_all, position);
                final FileEntity item = getItem(position);
                final ImageView mViewCheck = (ImageView) holder.getView(R.id.list_item_check);
                // Parent rows never show a check; in multi-select they use INVISIBLE instead of
                // GONE so their layout keeps the space of the other rows.
                if (item.goup) {
                    mViewCheck.setVisibility(tagEntity.isMultiSelectedState ? View.INVISIBLE : View.GONE);
                } else {
                    mViewCheck.setVisibility(tagEntity.isMultiSelectedState ? View.VISIBLE : View.GONE);
                    mViewCheck.setSelected(item.checked);
                }
                ImageView iv_icon = (ImageView) holder.getView(R.id.list_item_icon);
                // Thumbnails load unless the device is a Peergine one and the isLoadThumbnail
                // preference (default true) is off; then only the type icon resource is shown.
                boolean loadImg = PreferencesTool.getBoolean("isLoadThumbnail", true);
                if (!deviceInfo.isPeergine || loadImg) {
                    if (item.fileType == FileType.MOVIE) {
                        GlideTool.showImage(activity, item.videoTHRUMB_PATH, iv_icon, item.icon);
                        // With no thumbnail path the view is tagged with the file path under the
                        // layout id and ImageCatchUtil fills it; every other branch sets that tag
                        // to null so a reused row view never keeps an earlier movie's path.
                        if (TextUtils.isEmpty(item.videoTHRUMB_PATH)) {
                            iv_icon.setTag(R.layout.item_listview_magicdisc_all, item.fileAbsolutePath);
                            ImageCatchUtil.setVideoThumbnail(activity, iv_icon, item);
                        } else iv_icon.setTag(R.layout.item_listview_magicdisc_all, null);
                    } else {
                        if (item.fileAbsolutePath == null) GlideTool.loadResID(activity, item.icon, iv_icon);
                        else GlideTool.showDevImage(activity, item.fileAbsolutePath, iv_icon, item.icon);
                        iv_icon.setTag(R.layout.item_listview_magicdisc_all, null);
                    }
                } else GlideTool.loadResID(activity, item.icon, iv_icon);
                TextView listItemTitle = (TextView) holder.getView(R.id.list_item_title);
                listItemTitle.setText(item.fileName);
                TextView listItemDate = (TextView) holder.getView(R.id.list_item_date);
                listItemDate.setText(item.date);
                TextView listSize = (TextView) holder.getView(R.id.list_item_size);
                // Folders keep their size view INVISIBLE, so the text is set but not shown while
                // the row layout stays the same.
                listSize.setVisibility(item.isDirectory ? View.INVISIBLE : View.VISIBLE);
                listSize.setText(KTools.getFileFormatSize(activity, item.size));
                //显示更多按钮
                View moreOpenView = holder.getView(R.id.list_item_open_moreAction);
                View moreActionContainer = holder.getView(R.id.list_item_moreAction_container);
                // Pages without editing and parent rows never show the more button or its action
                // panel.
                if (!tagEntity.isEditList || item.goup) {
                    moreOpenView.setVisibility(View.INVISIBLE);
                    moreOpenView.setSelected(false);
                    moreActionContainer.setVisibility(View.GONE);
                } else {
                    moreOpenView.setVisibility(View.VISIBLE);
                    moreOpenView.setSelected(item.actionVisible);
                    moreActionContainer.setVisibility(item.actionVisible ? View.VISIBLE : View.GONE);
                }
                if (item.goup) {
                    //上一级
                    holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The count shown leaves out the parent row itself: with 11 rows it
                            // reports 10.
                            KTools.showDialog(activity, KTools.getStr8Res2(activity, R.string.curr_list_total_files, getCount() - 1));
                            return true;
                        }
                    });
                } else holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        KTools.showDialog(activity, KTools.getStr8Res2(activity, R.string.detailed_path_, item.parentPath + item.fileName));
                        return true;
                    }
                });
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // In multi-select a tap toggles the check and posts event 3 with the new
                        // state and the number of checkable rows, and parent rows ignore the tap.
                        if (tagEntity.isMultiSelectedState) {
                            if (item.goup) return;
                            item.checked = !item.checked;
                            if (item.checked) {
                                MainActivityEvent mainActivityEvent = new MainActivityEvent(3, true);
                                mainActivityEvent.cont = checkableCount(tagEntity.fileLists);
                                EventBus.getDefault().post(mainActivityEvent);
                            } else {
                                MainActivityEvent mainActivityEvent = new MainActivityEvent(3, false);
                                mainActivityEvent.cont = checkableCount(tagEntity.fileLists);
                                EventBus.getDefault().post(mainActivityEvent);
                            }
                            notifyDataSetChanged();
                        } else if (item.goup)//返回上一层
                            goBack();
                        else {
                            // Any panel left open by another row is closed before opening the
                            // item.
                            if (tagEntity.preOPenMoreacion != null)
                                if (tagEntity.preOPenMoreacion.actionVisible) {
                                    tagEntity.preOPenMoreacion.actionVisible = false;
                                    notifyDataSetChanged();
                                }
                            if (item.isDirectory) {
                                // The new page's path is parentPath followed by filePath;
                                // addFileList pushes it on top of this one.
                                addFileList(item.parentPath + item.filePath);
                            } else {
                                Log.i("打开文件");
                                // The shared lists are cleared first so paths from an earlier open
                                // do not carry over.
                                musicLists.clear();
                                movieLists.clear();
                                imgLists.clear();
                                switch (item.fileType) {
                                    case MUSIC:
                                        //收集数据
                                        for (FileEntity fileEntity : tagEntity.fileLists) {
                                            resLists(fileEntity);
                                        }
                                        int index = musicLists.indexOf(item.fileAbsolutePath);
                                        Intent intent = new Intent(activity, MusicPlayerActivity.class);
                                        intent.putExtra("mLIST", musicLists);
                                        // Falls back to index 0 when the tapped path is not in the
                                        // collected list.
                                        intent.putExtra("mINDEX", index == -1 ? 0 : index);
                                        activity.startActivity(intent);
                                        break;
                                    case PICTURE:
                                        //收集数据
                                        for (FileEntity fileEntity : tagEntity.fileLists) {
                                            resLists(fileEntity);
                                        }
                                        int index2 = imgLists.indexOf(item.fileAbsolutePath);
                                        Intent intent2 = new Intent(activity, ShowPictureActivity.class);
                                        intent2.putExtra("imgs", imgLists);
                                        intent2.putExtra("mINDEX", index2 == -1 ? 0 : index2);
                                        intent2.putExtra("isLocal", false);
                                        activity.startActivity(intent2);
                                        break;
                                    // Other types, movies included, are opened by
                                    // FileEntity.openFile.
                                    default:
                                        item.openFile(activity);
                                        break;
                                }
                            }
                        }

                    }
                });
                holder.setOnClickListener(R.id.list_item_open_moreAction, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//显示更多
                        // In multi-select the more button acts as a check toggle instead of
                        // opening the panel, and posts the count as a row tap does.
                        if (tagEntity.isMultiSelectedState) {
                            item.checked = !item.checked;
                            MainActivityEvent mainActivityEvent = new MainActivityEvent(3, item.checked);
                            mainActivityEvent.cont = checkableCount(tagEntity.fileLists);
                            EventBus.getDefault().post(mainActivityEvent);
                        } else {
                            // Toggling a panel closes the one opened before, so at most one action
                            // panel is open, and preOPenMoreacion is set for the download, move,
                            // delete and rename buttons.
                            item.actionVisible = !item.actionVisible;
                            if (tagEntity.preOPenMoreacion != null) if (tagEntity.preOPenMoreacion != item) tagEntity.preOPenMoreacion.actionVisible = false;
                            tagEntity.preOPenMoreacion = item;
                        }
                        notifyDataSetChanged();
                        // When the last row's button is pressed the list jumps with
                        // setSelection(130).
                        if (position == getCount() - 1) tagEntity.listview.setSelection(130);
                    }
                });
                holder.setOnClickListener(R.id.list_item_action_download, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//下载
                        // Stores action 17 for choicedTargetPath and asks the folder chooser for a
                        // target, using request code 111.
                        choiceType = 17;
                        Intent i = new Intent(activity, MUDFileChoiceTargetActivity.class);
                        i.putExtra("choiceType", choiceType);
                        activity.startActivityForResult(i, 111);
                        tagEntity.preOPenMoreacion.actionVisible = false;
                        notifyDataSetChanged();
                    }
                });
                holder.setOnClickListener(R.id.list_item_action_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//删除
                        Log.i("删除文件");
                        String typeString = item.isDirectory ? KTools.getStr8Res(activity, R.string.folder_text) : KTools.getStr8Res(activity, R.string.file_text);
                        // The question names the item and whether it is a folder or a file; the
                        // request is sent only after confirmation.
                        KTools.showDialog(activity, KTools.getStr8Res2(activity, R.string.sure_delete_file_or_dir, item.fileName, typeString), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tagEntity.preOPenMoreacion.actionVisible = false;
                                notifyDataSetChanged();
                                ReqDeleteFileEntity entity = new ReqDeleteFileEntity();
                                entity.setUSER_PERVIEW(deviceInfo.sauthority);
                                entity.setPARENT_DIR(item.parentPath);
                                // Single delete: one entry in SELECTED_INFO, with SELECTED_SIZE 1.
                                entity.setSELECTED_SIZE(1);
                                List<ReqDeleteFileEntity.SELECTEDINFOBean> list = new ArrayList<>();
                                list.add(new ReqDeleteFileEntity.SELECTEDINFOBean(item.parentPath, item.fileName));
                                entity.setSELECTED_INFO(list);
                                delFileOrDir(tagEntity, item, entity);
                            }
                        });
                    }
                });
                holder.setOnClickListener(R.id.list_item_action_rename, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//重命名
                        Log.i("重命名文件");
                        rename(item, tagEntity);
                        tagEntity.preOPenMoreacion.actionVisible = false;
                        notifyDataSetChanged();
                    }
                });
                holder.setOnClickListener(R.id.list_item_action_move, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//移动
                        Log.i("移动文件");
                        // Stores action 33 so choicedTargetPath moves preOPenMoreacion to the
                        // chosen folder.
                        choiceType = 33;
                        Intent i = new Intent(activity, MUDFileChoiceTargetActivity.class);
                        i.putExtra("choiceType", choiceType);
                        activity.startActivityForResult(i, 111);
                        tagEntity.preOPenMoreacion.actionVisible = false;
                        notifyDataSetChanged();
                    }
                });
                return holder.getConvertView();
            }
        };
        // Binding happens before the first load, so the rows appear as soon as the reply fills
        // fileLists.
        tagEntity.listview.setAdapter(tagEntity.commonAdapter);
        tagEntity.swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A pull from the top reloads from page 0 and replaces the rows; a pull from the
                // bottom appends the next page, or only shows a toast once isMaxPager is set.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    tagEntity.isRefresh = true;
                    tagEntity.pager = 0;
                    loadFileList(tagEntity, false);
                } else {
                    if (tagEntity.isMaxPager) {
                        tagEntity.swipyrefreshlayout.setRefreshing(false);
                        KTools.showToastorLong(activity, KTools.getStr8Res(activity, R.string.files_load_ok));
                    } else {
                        tagEntity.isRefresh = false;
                        // The page number is raised before the request, so PAGING in
                        // getIntefaceParams asks for the next page.
                        tagEntity.pager++;
                        loadFileList(tagEntity, false);
                    }
                }
            }

        });
        // The first load passes true, so the progress indicator is shown.
        loadFileList(tagEntity, true);
    }

    /**
     * Wraps one row into a move request with SELECTED_SIZE 1 and TARGET_DIR, so it shares the
     * reply handling of the multi-select move.
     */
    private void moveFile(FileEntity preOPenMoreacion, SwipFreshTagEntity tagEntity, String targetPath) {
        ReqMoveMDFileEntity entity = new ReqMoveMDFileEntity();
        entity.setUSER_PERVIEW(deviceInfo.sauthority);
        entity.setPARENT_DIR(preOPenMoreacion.parentPath);
        entity.setSELECTED_SIZE(1);
        entity.setTARGET_DIR(targetPath);
        List<ReqMoveMDFileEntity.SELECTEDINFOBean> list = new ArrayList<>();
        list.add(new ReqMoveMDFileEntity.SELECTEDINFOBean(preOPenMoreacion.parentPath, preOPenMoreacion.fileName));
        entity.setSELECTED_INFO(list);
        String params = JSON.toJSONString(entity);
        List<FileEntity> items = new ArrayList<>();
        items.add(preOPenMoreacion);
        reqMoveFile(items, tagEntity, params);
    }

    /**
     * Sends a move request. A reply of Integer 200 only shows a waiting dialog and leaves the list
     * as it was; a package reply with RSP_CODE 0 removes the moved rows from the page without
     * reloading it.
     */
    private void reqMoveFile(final List<FileEntity> items, final SwipFreshTagEntity tagEntity, String params) {
        KTools.showFlowerProgress(activity);
        CommonTcpReqPackage tcpReqPackage = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, params);
        CommonJsonTCPTool.request(deviceInfo, tcpReqPackage, new CommonJsonTCPTool.TCPRequestListener() {
            @Override
            public void response(final Object resObj) {
                // Unlike the other requests, the whole reply, including JSON parsing, runs in the
                // UI runnable, and the progress indicator is closed first on every branch.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KTools.dissmissFlowerPregress();
                        if (resObj != null) {
                            if (resObj instanceof Integer && (Integer) resObj == 200) KTools.showDialog(activity, KTools.getStr8Res(activity, R.string.move_file_server_waits));
                            else {
                                CommonTCPResPackage ctf = (CommonTCPResPackage) resObj;
                                if (ctf.type == 0x00000301) {
                                    String jsonData = new String(KTools.copyOfRange(ctf.content, ctf.length));
                                    ResBaseJsonEntity devicesEntity = JSON.parseObject(jsonData, ResBaseJsonEntity.class);
                                    if (devicesEntity.getRSP_CODE() == 0) {
                                        //修改数据源并删除该项
                                        for (FileEntity item1 : items) {
                                            // One toast is shown per moved row, saying folder or
                                            // file.
                                            if (item1.isDirectory) KTools.showToastorShort(activity, KTools.getStr8Res(activity, R.string.dir_move_suc));
                                            else KTools.showToastorShort(activity, KTools.getStr8Res(activity, R.string.file_move_suc));
                                            tagEntity.fileLists.remove(item1);
                                        }
                                        tagEntity.commonAdapter.notifyDataSetChanged();
                                    } else //UI更新
                                        KTools.showToastorShort(activity, KTools.getStr8Res(activity, R.string.file_move_faile_no_permission));
                                } else Log.i("type != 0x00000301");
                            }
                        } else Log.i("响应发生异常！");
                    }
                });
            }
        }, true, false);
    }

    /**
     * Shows a rename dialog prefilled with the current name and sends the request when the new
     * name passes the checks.
     */
    private void rename(final FileEntity item, final SwipFreshTagEntity tagEntity) {
        final View layout = LayoutInflater.from(activity).inflate(R.layout.layout_rename_file_alertdialog, null);
        final ClearableEditText file_name = (ClearableEditText) layout.findViewById(R.id.et_file_name);
        file_name.setText(item.fileName);
        // Selects the name before the last dot so typing keeps the extension: for "song.mp3" it
        // selects 0 to 4, "song"; folders and names without a dot are selected whole.
        file_name.setSelection(0, item.isDirectory || !item.fileName.contains(".") ? item.fileName.length() : item.fileName.lastIndexOf('.'));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(layout);
        builder.setCancelable(false);
        builder.setTitle(KTools.getStr8Res(activity, R.string.rename_file_text));
        builder.setPositiveButton(KTools.getStr8Res(activity, R.string.ok_text_text), null);
        builder.setNegativeButton(KTools.getStr8Res(activity, R.string.cancel_text), null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action panel is closed on each press, even when the name is then rejected.
                tagEntity.preOPenMoreacion.actionVisible = false;
                tagEntity.commonAdapter.notifyDataSetChanged();
                final String newNAME = file_name.getText().toString().trim();
                if (TextUtils.isEmpty(newNAME)) {
                    KTools.showToastorShort(activity, KTools.getStr8Res(activity, R.string.rename_file_no_empty));
                    return;
                }
                if (newNAME.length() >= 120) {
                    KTools.showToastorShort(activity, KTools.getStr8Res(activity, R.string.new_filename_than_120));
                    return;
                }
                // An unchanged name only closes the dialog and sends nothing.
                if (TextUtils.equals(item.fileName, newNAME)) {
                    dialog.dismiss();
                    return;
                }
                // Folders and names ending with the item's extensionName are sent at once; any
                // other name asks for confirmation first, and the rename dialog stays open until
                // then.
                if (item.isDirectory || newNAME.endsWith(item.extensionName)) {
                    dialog.dismiss();
                    renameFile(tagEntity, item, newNAME);
                } else KTools.showDialog(activity, KTools.getStr8Res(activity, R.string.rename_ex_file_not_open), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        renameFile(tagEntity, item, newNAME);
                        dialog.dismiss();
                    }
                });
            }
        });
        KTools.toggleSoftInput(activity);
    }

    /**
     * Sends the rename request with the old and new names, and on RSP_CODE 0 reloads the page from
     * page 0 to show the new name.
     */
    private void renameFile(final SwipFreshTagEntity tagEntity, final FileEntity item, final String newNAME) {
        //重命名
        KTools.showFlowerProgress(activity);
        String params = "{\"REQ_TYPE\":23,\"PARENT_DIR\":" + JSON.toJSONString(item.parentPath) + ",\"OLD_NAME\":" + JSON.toJSONString(item.fileName) + ",\"NEW_NAME\":" + JSON.toJSONString(newNAME) + ",\"USER_PERVIEW\":" + deviceInfo.sauthority + "}";
        CommonTcpReqPackage tcpReqPackage = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, params);
        CommonJsonTCPTool.request(deviceInfo, tcpReqPackage, new CommonJsonTCPTool.TCPRequestListener() {
            @Override
            public void response(Object resObj) {
                if (resObj != null) {
                    CommonTCPResPackage ctf = (CommonTCPResPackage) resObj;
                    if (ctf.type == 0x00000301) {
                        String jsonData = new String(KTools.copyOfRange(ctf.content, ctf.length));
                        final ResBaseJsonEntity devicesEntity = JSON.parseObject(jsonData, ResBaseJsonEntity.class);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KTools.dissmissFlowerPregress();
                                if (devicesEntity.getRSP_CODE() == 0) {
                                    tagEntity.isRefresh = true;
                                    tagEntity.pager = 0;
                                    loadFileList(tagEntity, true);
                                    KTools.showToastorShort(activity, KTools.getStr8Res(activity, R.string.rename_file_suc));
                                } else {
                                    KTools.showToastorLong(activity, KTools.getStr8Res(activity, R.string.rename_file_faile));
                                }
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KTools.dissmissFlowerPregress();
                            }
                        });
                        Log.i("type != 0x00000301");
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            KTools.dissmissFlowerPregress();
                        }
                    });
                    Log.i("响应发生异常！");
                }
            }
        });
    }

    /**
     * MAGICDISC 删除文件或文件夹接口
     *
     * @param item 被删除目标
     */
    private void delFileOrDir(final SwipFreshTagEntity tagEntity, final FileEntity item, ReqDeleteFileEntity entity) {
        // The entity is serialized as it is, so single and multi-select deletes share this request
        // and its reply handling.
        String params = JSON.toJSONString(entity);
        KTools.showFlowerProgress(activity);
        CommonTcpReqPackage tcpReqPackage = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, params);
        CommonJsonTCPTool.request(deviceInfo, tcpReqPackage, new CommonJsonTCPTool.TCPRequestListener() {
            @Override
            public void response(Object resObj) {
                if (resObj != null) {
                    CommonTCPResPackage ctf = (CommonTCPResPackage) resObj;
                    if (ctf.type == 0x00000301) {
                        String jsonData = new String(KTools.copyOfRange(ctf.content, ctf.length));
                        // An empty body, a non-zero RSP_CODE and a wrong package type each close
                        // the progress indicator and show their own dialog.
                        if (!TextUtils.isEmpty(jsonData)) {
                            ResBaseJsonEntity devicesEntity = JSON.parseObject(jsonData, ResBaseJsonEntity.class);
                            if (devicesEntity.getRSP_CODE() == 0) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        KTools.dissmissFlowerPregress();
                                        tagEntity.isRefresh = true;
                                        tagEntity.pager = 0;
                                        // A successful delete reloads the page from page 0 instead
                                        // of removing rows, so several deleted rows vanish in one
                                        // step.
                                        loadFileList(tagEntity, true);
                                        String str8Res = KTools.getStr8Res(activity, R.string.all_select_file_del);
                                        String folder_suc = KTools.getStr8Res(activity, R.string.del_folder_suc);
                                        String file_suc = KTools.getStr8Res(activity, R.string.del_file_suc);
                                        // A null item means a multi-select delete, so the toast
                                        // says the selection was deleted; otherwise it says folder
                                        // or file.
                                        KTools.showToastorShort(activity, null != item ? item.isDirectory ? folder_suc : file_suc : str8Res);
                                    }
                                });
                            } else activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    KTools.dissmissFlowerPregress();
                                    KTools.showDialog(activity, KTools.getStr8Res(activity, R.string.res_rspcode_0));
                                }
                            });
                        } else activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KTools.dissmissFlowerPregress();
                                KTools.showDialog(activity, KTools.getStr8Res(activity, R.string.request_interface_return_null));
                            }
                        });
                    } else {
                        Log.i("type != 0x00000301");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KTools.dissmissFlowerPregress();
                                KTools.showDialog(activity, KTools.getStr8Res(activity, R.string.request_type_no_301));
                            }
                        });
                    }
                } else {
                    Log.i("响应发生异常！");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            KTools.dissmissFlowerPregress();
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads the page in one of three ways: from filesHistoryMap, over FTP for backup paths, or
     * through a TCP listing request. The dialog flag only controls whether the progress indicator
     * is shown; clearing old rows depends on tagEntity.isRefresh.
     */
    private void loadFileList(final SwipFreshTagEntity tagEntity, boolean dialog) {
        // The cache is used only in folder mode, only when the page has no rows yet (a newly
        // opened folder) and only when its path was cached before; reloads, which clear the list
        // only after a reply, skip it.
        if (mdFlag == 16 && tagEntity.fileLists.isEmpty() && filesHistoryMap.containsKey(tagEntity.filePath)) {
            // Cached lists do not contain the parent row, so it is added in front.
            tagEntity.fileLists.add(new FileEntity(KTools.getStr8Res(activity, R.string.parent_dir_text)));
            MDFileListCacheEntity fileListCacheEntity = filesHistoryMap.get(tagEntity.filePath);
            tagEntity.fileLists.addAll(fileListCacheEntity.fileEntities);
            // A cached page is always treated as editable.
            tagEntity.isEditList = true;
            tagEntity.pager = fileListCacheEntity.pager;
            tagEntity.isMaxPager = fileListCacheEntity.isMaxPager;
            tagEntity.commonAdapter.notifyDataSetChanged();
            Log.i("缓存列表获取到数据……");
            tagEntity.swipyrefreshlayout.setRefreshing(false);
        } else {
            if (dialog) KTools.showFlowerProgress(activity);
            // Non-Peergine devices read paths that contain both "Backups" and this phone's
            // Build.MODEL over FTP on port 21, on a LiteGoTool background task.
            if (!deviceInfo.isPeergine && tagEntity.filePath.contains("Backups") && tagEntity.filePath.contains(Build.MODEL)) {
                //ftp请求
                LiteGoTool.cachedExecute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MyTaskFTP ftpconnect = new MyTaskFTP();
                            ftpconnect.connect(deviceInfo.useIP, 21, deviceInfo.deviceAccount, deviceInfo.devicePWD);
                            final List<FileEntity> fileEntities;
                            try {
                                fileEntities = ftpconnect.getFileList(deviceInfo, tagEntity.filePath);
                            } finally {
                                // Disconnect is in finally, so the connection is closed even when
                                // the listing throws.
                                ftpconnect.disconnect();
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (tagEntity.isRefresh) KTools.dissmissFlowerPregress();
                                    if (tagEntity.isRefresh && !tagEntity.fileLists.isEmpty()) {
                                        tagEntity.fileLists.clear();
                                        tagEntity.commonAdapter.notifyDataSetChanged();
                                    }
                                    // The FTP listing comes in one piece, so the page is marked
                                    // complete and bottom pulls stop asking for more.
                                    tagEntity.isMaxPager = true;
                                    tagEntity.swipyrefreshlayout.setRefreshing(false);
                                    FileListSortTool.sortMagicDisc(fileEntities);
                                    tagEntity.fileLists.addAll(fileEntities);
                                    // The parent row is added after sorting so it always stays
                                    // first.
                                    tagEntity.fileLists.add(0, new FileEntity(KTools.getStr8Res(activity, R.string.parent_dir_text)));
                                    tagEntity.commonAdapter.notifyDataSetChanged();
                                    // The cached copy leaves out the parent row at index 0, as the
                                    // cache branch adds it back.
                                    ArrayList<FileEntity> fileEntities1 = new ArrayList<>(tagEntity.fileLists);
                                    fileEntities1.remove(0);
                                    filesHistoryMap.put(tagEntity.filePath, new MDFileListCacheEntity(tagEntity.pager, fileEntities1, tagEntity.isMaxPager));
                                }
                            });
                        } catch (final Exception e) {
                            e.printStackTrace();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (tagEntity.isRefresh) KTools.dissmissFlowerPregress();
                                    // Timeouts get a retry dialog; any other exception shows its
                                    // message. Both dialogs are posted through the application
                                    // handler.
                                    if (e instanceof SocketTimeoutException) MDApplication.getAPPHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            KTools.showDialog(activity, KTools.getStr8Res(activity, R.string.request_device_timeout_retry));
                                        }
                                    });
                                    else MDApplication.getAPPHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            KTools.showDialog(activity, KTools.getStr8Res2(activity, R.string.res_occurred_exception, e.getMessage()));
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
            } else {
                String params = getIntefaceParams(tagEntity);
                CommonTcpReqPackage tcpReqPackage = CommonJsonTCPTool.getTcpReqPackage(deviceInfo, params);
                CommonJsonTCPTool.request(deviceInfo, tcpReqPackage, new CommonJsonTCPTool.TCPRequestListener() {
                    @Override
                    public void response(Object resObj) {
                        if (resObj != null) {
                            CommonTCPResPackage ctf = (CommonTCPResPackage) resObj;
                            if (ctf.type == 0x00000301) {
                                String jsonData = new String(KTools.copyOfRange(ctf.content, ctf.length));
                                if (!TextUtils.isEmpty(jsonData)) {
                                    final ResFileListEntity tagEntity1 = JSON.parseObject(jsonData, ResFileListEntity.class);
                                    // A reply needs RSP_CODE 0 and a non-null ITEM_LISTS;
                                    // otherwise the refresh stops and an error dialog is shown.
                                    if (tagEntity1.getRSP_CODE() == 0 && null != tagEntity1.getITEM_LISTS()) {
                                        // Category modes are always editable; folder pages are
                                        // editable only when EDIT_ENABLE is 1.
                                        tagEntity.isEditList = !(mdFlag == 16) || (tagEntity1.getEDIT_ENABLE() == 1);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                tagEntity.isMaxPager = tagEntity1.getEND_PAGE() == 1;
                                                tagEntity.swipyrefreshlayout.setRefreshing(false);
                                                if (tagEntity.isRefresh) KTools.dissmissFlowerPregress();
                                                // A reload clears the old rows only now, after the
                                                // reply, so the list stays visible while the request
                                                // is open.
                                                if (tagEntity.isRefresh && !tagEntity.fileLists.isEmpty()) {
                                                    tagEntity.fileLists.clear();
                                                    tagEntity.commonAdapter.notifyDataSetChanged();
                                                }
                                                // In category modes an ITEM_SIZE of -1 or 0 adds no
                                                // rows and only shows a toast, and only while
                                                // MDApplication.part_size is not -1.
                                                if ((mdFlag != 16) && tagEntity1.getITEM_SIZE() == -1) {
                                                    if (MDApplication.part_size != -1) KTools.showToastorLong(activity, KTools.getStr8Res(activity, R.string.retrieve_refresh_load));
                                                } else if ((mdFlag != 16) && tagEntity1.getITEM_SIZE() == 0) {
                                                    if (MDApplication.part_size != -1) KTools.showToastorShort(activity, KTools.getStr8Res(activity, R.string.no_data_text));
                                                } else if (tagEntity1.getITEM_LISTS().isEmpty() && tagEntity.pager == 0) {//空列表
                                                    if (tagEntity.isRefresh && mdFlag == 16) {
                                                        if ("/".equals(tagEntity.filePath)) {
                                                            MDApplication.part_size = -1;//没有任何分区数据！
                                                            EventBus.getDefault().post(new NoDiskEvent());
                                                        } else {
                                                            tagEntity.fileLists.add(new FileEntity(KTools.getStr8Res(activity, R.string.parent_dir_text)));
                                                            tagEntity.commonAdapter.notifyDataSetChanged();
                                                        }
                                                    }
                                                    if (!"/".equals(tagEntity.filePath)) KTools.showToastorShort(activity, KTools.getStr8Res(activity, R.string.folder_is_empty));
                                                    if (filesHistoryMap.containsKey(tagEntity.filePath)) filesHistoryMap.remove(tagEntity.filePath);
                                                } else {
                                                    List<FileEntity> fileLists1 = new ArrayList<>();
                                                    for (ResFileListEntity.ITEMLISTSBean listsBean : tagEntity1.getITEM_LISTS()) {
                                                        // Folder mode passes the page path to the FileEntity
                                                        // constructor; category modes do not.
                                                        if (mdFlag == 16)
                                                            fileLists1.add(new FileEntity(deviceInfo, listsBean, tagEntity.filePath));
                                                        else fileLists1.add(new FileEntity(deviceInfo, listsBean));
                                                    }
                                                    // Only the first page is sorted; later pages are
                                                    // appended in the order the device sends them.
                                                    if (tagEntity.pager == 0) FileListSortTool.sortMagicDisc(fileLists1);
                                                    tagEntity.fileLists.addAll(fileLists1);
                                                    if (mdFlag == 16) {
                                                        ArrayList<FileEntity> fileEntities = new ArrayList<>(tagEntity.fileLists);
                                                        // On a later page the list already starts with the
                                                        // parent row added by the first page, so index 0 is
                                                        // dropped and the cached copy matches the first-page
                                                        // cache, which is taken before that row is added.
                                                        if (!tagEntity.isRefresh && tagEntity.pager > 0) fileEntities.remove(0);
                                                        filesHistoryMap.put(tagEntity.filePath, new MDFileListCacheEntity(tagEntity.pager, fileEntities, tagEntity.isMaxPager));
                                                    }
                                                    if (tagEntity.isRefresh && mdFlag == 16) {
                                                        // The parent row goes in after caching and only on a
                                                        // refreshed non-root page, so root lists never have
                                                        // one.
                                                        if (!"/".equals(tagEntity.filePath)) tagEntity.fileLists.add(0, new FileEntity(KTools.getStr8Res(activity, R.string.parent_dir_text)));
                                                    }
                                                    tagEntity.commonAdapter.notifyDataSetChanged();
                                                    // After a refresh of the root list, a first row
                                                    // named "partition_..." sets the base path to
                                                    // "/partition_1/"; otherwise it becomes "/".
                                                    if (tagEntity.isRefresh && mdFlag == 16 && "/".equals(tagEntity.filePath)) {
                                                        if (!tagEntity.fileLists.isEmpty()) {
                                                            if (tagEntity.fileLists.get(0).fileName.startsWith("partition_"))
                                                                MDApplication.setMagicDiskGenPath("/partition_1/");
                                                            else MDApplication.setMagicDiskGenPath("/");
                                                        } else MDApplication.setMagicDiskGenPath("/");
                                                    }
                                                }
                                            }
                                        });
                                    } else activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tagEntity.swipyrefreshlayout.setRefreshing(false);
                                            if (tagEntity.isRefresh) KTools.dissmissFlowerPregress();
                                            KTools.showDialog(activity, KTools.getStr8Res(activity, R.string.res_rsp_0_item_list_null));
                                        }
                                    });
                                } else activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tagEntity.swipyrefreshlayout.setRefreshing(false);
                                        if (tagEntity.isRefresh) KTools.dissmissFlowerPregress();
                                        KTools.showDialog(activity, KTools.getStr8Res(activity, R.string.request_interface_return_null));
                                    }
                                });
                            } else {
                                Log.i("type != 0x00000301");
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tagEntity.swipyrefreshlayout.setRefreshing(false);
                                        if (tagEntity.isRefresh) KTools.dissmissFlowerPregress();
                                        KTools.showDialog(activity, KTools.getStr8Res(activity, R.string.request_type_no_301));
                                    }
                                });
                            }
                        } else {
                            Log.i("响应发生异常！");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tagEntity.swipyrefreshlayout.setRefreshing(false);
                                    if (tagEntity.isRefresh) KTools.dissmissFlowerPregress();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Adds the file's path to the music, picture or movie list that matches its type; other types
     * are ignored.
     */
    private void resLists(FileEntity fileEntity) {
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
     * Builds the listing request for the page's mode and page number. For example, mdFlag 2 with
     * pager 1 gives {"REQ_TYPE":17,"ITEM_TYPE":2,"PAGING":1,"USER_PERVIEW":...}, and mdFlag 16
     * sends PARENT_DIR instead of ITEM_TYPE.
     */
    private String getIntefaceParams(final SwipFreshTagEntity tagEntity) {
        StringBuilder sb = new StringBuilder();
        switch (mdFlag) {
            case 16:
                sb.append("{\"REQ_TYPE\":20,\"PARENT_DIR\":" + JSON.toJSONString(tagEntity.filePath) + ",\"PAGING\":"+ tagEntity.pager +",\"USER_PERVIEW\":" + deviceInfo.sauthority + "}");
                break;
            case 0:
                sb.append("{\"REQ_TYPE\":17,\"ITEM_TYPE\":0,\"PAGING\":" + tagEntity.pager + ",\"USER_PERVIEW\":" + deviceInfo.sauthority + "}");
                break;
            case 1:
                sb.append("{\"REQ_TYPE\":17,\"ITEM_TYPE\":1,\"PAGING\":" + tagEntity.pager + ",\"USER_PERVIEW\":" + deviceInfo.sauthority + "}");
                break;
            case 2:
                sb.append("{\"REQ_TYPE\":17,\"ITEM_TYPE\":2,\"PAGING\":" + tagEntity.pager + ",\"USER_PERVIEW\":" + deviceInfo.sauthority + "}");
                break;
            case 3:
                sb.append("{\"REQ_TYPE\":17,\"ITEM_TYPE\":3,\"PAGING\":" + tagEntity.pager + ",\"USER_PERVIEW\":" + deviceInfo.sauthority + "}");
                break;

        }
        // Any mdFlag other than 16 and 0 to 3 leaves the builder empty, so an empty string is
        // returned.
        return sb.toString();
    }

}
