/*
 * Drives a stack of local file-list pages shown on top of each other in one FrameLayout; each
 * SwipFreshTagEntity page holds a path, its list view, adapter and entries, and the top page is
 * the one every public toolbar method acts on. Pages load on LiteGoTool worker threads and post
 * results back through runOnUiThread, with mdFlag choosing between browsing folders and querying
 * the MediaStore for pictures, audio, video or documents. Actions that need a destination (upload,
 * move, quick backup) first record choiceType and start the target chooser, and choicedTargetPath
 * later routes the returned path by that stored value. A first page must be pushed through
 * initListView before anything else has an effect.
 */
package net.belnelix.magicdisc.tools;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.litesuits.android.log.Log;
import com.litesuits.common.io.FileUtils;
import com.litesuits.common.io.FilenameUtils;
import com.litesuits.common.utils.ShellUtil;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.activity.MUDFileChoiceTargetActivity;
import net.belnelix.magicdisc.activity.ShowPictureActivity;
import net.belnelix.magicdisc.adapter.MagicDiscFileListAdapter;
import net.belnelix.magicdisc.entity.CustomAddBackUpEntity;
import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.entity.FileEntity;
import net.belnelix.magicdisc.entity.SwipFreshTagEntity;
import net.belnelix.magicdisc.evententity.MainActivityEvent;
import net.belnelix.magicdisc.interfaces.OnMultiDelListener;
import net.belnelix.magicdisc.type.FileType;
import net.belnelix.magicdisc.view.ClearableEditText;
import net.belnelix.magicdisctoollibrary.tools.GlideTool;
import net.belnelix.musiclibrary.activity.MusicPlayerActivity;

import org.greenrobot.eventbus.EventBus;

public class LocalFileListAddTool {

	private Activity activity;
	private DevicesEntity deviceInfo;
	private FrameLayout framLayout;
	private int mdFlag;
	/**
	 * Browse history of pages; addFileList pushes one through initListView and goBack pops one but
	 * never the last, so the top is always the visible list.
	 */
	private Stack<SwipFreshTagEntity> tagEntities;
	/**
	 * Storage roots resolved once at construction; a null external root makes "/" list the
	 * internal storage directly instead of the storage picker.
	 */
	private final File externalSDCardPath;
	private final File internalSDCardPath;
	/**
	 * Scratch lists of absolute paths, rebuilt from the current page on each file click and handed
	 * to the music player or picture viewer.
	 */
	private ArrayList<String> imgLists;
	private ArrayList<String> musicLists;
	private ArrayList<String> movieLists;
	/**
	 * Upper bound on custom quick-backup entries per device, compared with the stored count before
	 * a folder may be added.
	 */
	private int currSelectCount;
	/**
	 * Pending destination action, set before the target chooser starts and read by
	 * choicedTargetPath when a path comes back; its values match the case comments there.
	 */
	private int choiceType;

	/**
	 * Starts with an empty stack; every toolbar method returns early until initListView has pushed
	 * a page.
	 */
	public LocalFileListAddTool(DevicesEntity deviceInfo, final FrameLayout framLayout, Activity activity, int mdFlag) {
		this.deviceInfo = deviceInfo;
		this.framLayout = framLayout;
		this.activity = activity;
		this.mdFlag = mdFlag;
		tagEntities = new Stack<SwipFreshTagEntity>();
		internalSDCardPath = StroagesTool.getInternalPath();
		externalSDCardPath = StroagesTool.getExternalPath();
		imgLists = new ArrayList<String>();
		musicLists = new ArrayList<String>();
		movieLists = new ArrayList<String>();
		currSelectCount = 9;
	}

	/**
	 * Sorts the visible page's entry list in place and tells its adapter to redraw; does nothing
	 * without a page.
	 */
	public void topSort() {
		if (!tagEntities.empty()) {
			SwipFreshTagEntity swipFreshTagEntity = tagEntities.peek();
			FileListSortTool.sortLocal(swipFreshTagEntity.fileLists);
			swipFreshTagEntity.commonAdapter.notifyDataSetChanged();
			Log.i("排序");
		}
	}

	public void goToListTop() {
		if (!tagEntities.empty()) {
			SwipFreshTagEntity swipFreshTagEntity = tagEntities.peek();
			swipFreshTagEntity.listview.smoothScrollToPosition(0);
		}
	}

	/**
	 * Only editable pages accept a new folder; the non-editable storage list built at "/" gets an
	 * explanatory dialog instead.
	 */
	public void topCreateFolder() {
		if (!tagEntities.empty()) {
			SwipFreshTagEntity swipFreshTagEntity = tagEntities.peek();
			if (!swipFreshTagEntity.isEditList) {
				KTools.showDialog(activity, KTools.getStr8Res(activity, R.string.this_dir_not_create_folder));
				return;
			}

			// 在根目录（"/"）下新建时改为在内部存储中新建
			String filePath = swipFreshTagEntity.filePath;
			if ("/".equals(filePath)) {
				filePath = internalSDCardPath.getPath();
			}

			createFolder(filePath, swipFreshTagEntity);

			Log.i("新建文件夹");
		}
	}

	/**
	 * The positive listener is attached after show(), replacing the default dismiss, so the dialog
	 * stays open while the name is empty, too long or already taken; only an actual mkdir attempt
	 * closes it. On success the page reloads from scratch with isRefresh true and pager 0.
	 */
	private void createFolder(final String path, final SwipFreshTagEntity tagEntity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.layout_rename_file_alertdialog, null);
		final ClearableEditText file_name = (ClearableEditText) view.findViewById(R.id.et_file_name);
		// 对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(view);
		builder.setCancelable(false);
		builder.setTitle(KTools.getStr8Res(activity, R.string.new_folder_text));
		builder.setPositiveButton(KTools.getStr8Res(activity, R.string.ok_text_text), null);
		builder.setNegativeButton(KTools.getStr8Res(activity, R.string.cancel_text), null);
		final AlertDialog dialog = builder.create();
		dialog.show();

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String name = file_name.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					KTools.showToastorShort(activity, KTools.getStr8Res(activity, R.string.folder_name_no_empty));
				} else if (name.length() >= 120) {
					KTools.showToastorShort(activity, KTools.getStr8Res(activity, R.string.file_name_no_than_120));
				} else {
					KTools.toggleSoftInput(activity);
					File file = new File(path, name);
					if (file.exists()) {
						KTools.showToastorShort(activity, KTools.getStr8Res2(activity, R.string.this_folder_exist, name));
					} else {
						// The mkdir result is ignored; success is judged by checking existence
						// right after.
						file.mkdir();
						if (file.exists()) {
							tagEntity.isRefresh = true;
							tagEntity.pager = 0;
							loadFileList(tagEntity);
							KTools.showToastorShort(activity, KTools.getStr8Res(activity, R.string.folder_create_success));
						} else {
							KTools.showToastorLong(activity, KTools.getStr8Res(activity, R.string.folder_create_failure));
						}
						dialog.dismiss();
					}
				}
			}
		});

		// Toggles the soft keyboard on for the new dialog; the positive button toggles it again
		// before creating the folder.
		KTools.toggleSoftInput(activity);
	}

	/**
	 * True as soon as any entry on the visible page is checked; false on an empty stack or with
	 * nothing checked.
	 */
	public boolean haSelected() {
		if (!tagEntities.empty()) {
			SwipFreshTagEntity swipFreshTagEntity = tagEntities.peek();
			List<FileEntity> fileLists = swipFreshTagEntity.fileLists;
			for (FileEntity fileEntity : fileLists) {
				if (fileEntity.checked) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Called twice: first with no arguments, which only records the pending move so
	 * choicedTargetPath routes the chosen path back here, then with the destination as path[0];
	 * extra arguments are ignored.
	 */
	public void bottomMultiMove(String... path) {
		if (path.length == 0) {
			// 多选移动，等待选择目标路径
			choiceType = 66;
		} else {
			if (!tagEntities.empty()) {
				final SwipFreshTagEntity swipFreshTagEntity = tagEntities.peek();
				final String target = path[0];
				// Checked entries are copied into their own list before the background run, so the
				// worker never iterates fileLists while the UI thread may change it.
				final List<FileEntity> checkedLists = new ArrayList<FileEntity>();
				for (FileEntity fileEntity : swipFreshTagEntity.fileLists) {
					if (fileEntity.checked) {
						checkedLists.add(fileEntity);
					}
				}
				KTools.showFlowerProgress(activity);
				LiteGoTool.cachedExecute(new Runnable() {
					@Override
					public void run() {
						boolean tempb = true;
						final List<FileEntity> movedLists = new ArrayList<FileEntity>();
						for (FileEntity fileEntity : checkedLists) {
							fileEntity.moveFilePath = target;
							File sfile = new File(fileEntity.filePath);
							File dfile = new File(fileEntity.moveFilePath);
							moveFile(sfile, dfile, fileEntity);
							// The condition reduces to "target copy missing or source still
							// present", so an entry counts as moved only when the copy sits inside
							// the target folder and the source is gone; e.g. a copy made but an
							// undeleted source marks the batch as partly failed and keeps the row.
							if (sfile.exists() && new File(dfile, sfile.getName()).exists() || !new File(dfile, sfile.getName()).exists() || sfile.exists()) {
								tempb = false;
							} else {
								// Moved rows are collected here and dropped from the list on the
								// UI thread.
								movedLists.add(fileEntity);
							}
						}
						final boolean allsuc = tempb;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Only moved rows are removed, so failed entries stay on the page
								// with their check marks.
								swipFreshTagEntity.fileLists.removeAll(movedLists);
								// With nothing checked no dialog appears, but the progress
								// indicator is still dismissed below.
								if (!checkedLists.isEmpty()) {
									if (allsuc) {
										KTools.showDialog(activity, KTools.getStr8Res(activity, R.string.all_file_move_suc));
									} else {
										KTools.showDialog(activity, KTools.getStr8Res(activity, R.string.some_files_move_faile));
									}
									if (null != swipFreshTagEntity.preOPenMoreacion) {
										swipFreshTagEntity.preOPenMoreacion.actionVisible = false;
									}
									swipFreshTagEntity.commonAdapter.notifyDataSetChanged();
								}
								KTools.dissmissFlowerPregress();
							}
						});
					}
				});

				Log.i("多选移动");
			}
		}
	}

	/**
	 * Collects checked paths, asks for confirmation, hides the caller's UI through aReturn, then
	 * deletes on a background thread. Afterwards the page is reloaded from disk rather than edited
	 * row by row, so anything that survived deletion shows up again.
	 */
	public void bottomMultiDel(final OnMultiDelListener.DelReturn aReturn) {
		if (!tagEntities.empty()) {
			final SwipFreshTagEntity tagEntity = tagEntities.peek();
			final ArrayList<String> flist = new ArrayList<String>();
			List<FileEntity> fileLists = tagEntity.fileLists;
			for (FileEntity fileEntity : fileLists) {
				if (fileEntity.checked) {
					flist.add(fileEntity.filePath);
				}
			}
			if (!flist.isEmpty()) {
				KTools.showDialog(activity, KTools.getStr8Res(activity, R.string.sure_delete_files_folders), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						aReturn.hide();
						KTools.showFlowerProgress(activity);
						LiteGoTool.cachedExecute(new Runnable() {
							@Override
							public void run() {
								boolean tempb = true;
								// Every path is attempted even after a failure; tempb only records
								// whether all of them succeeded.
								for (String fileStr : flist) {
									if (!delFileOrdir(fileStr)) {
										tempb = false;
									}
								}
								final boolean b = tempb;
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										KTools.dissmissFlowerPregress();
										tagEntity.isRefresh = true;
										tagEntity.pager = 0;
										loadFileList(tagEntity);
										if (b) {
											KTools.showToastorLong(activity, KTools.getStr8Res(activity, R.string.selected_files_all_del));
										} else {
											KTools.showDialog(activity, KTools.getStr8Res(activity, R.string.some_files_del_faile));
										}
									}
								});
							}
						});
					}
				});
			}
			Log.i("多选删除");
		}
	}

	/**
	 * Same two-step protocol as bottomMultiMove: an empty call records the pending upload, a call
	 * with a path hands every checked entry to FileEntity.downOrup with path[0] as destination.
	 * Runs on the calling thread and shows a toast only if at least one entry was checked.
	 */
	public void bottomMultiUp(String... path) {
		if (path.length == 0) {
			// 多选上传，等待选择目标路径
			choiceType = 50;
		} else {
			if (!tagEntities.empty()) {
				boolean allsuc = true;
				boolean hasMove = false;
				SwipFreshTagEntity swipFreshTagEntity = tagEntities.peek();
				List<FileEntity> fileLists = swipFreshTagEntity.fileLists;
				for (FileEntity fileEntity : fileLists) {
					if (fileEntity.checked) {
						hasMove = true;
						fileEntity.isUpload = true;
						fileEntity.downOrupFilePath = path[0];
						// One false result clears allsuc, but the loop carries on with the
						// remaining entries.
						if (!fileEntity.downOrup(deviceInfo)) {
							allsuc = false;
						}
					}
				}
				if (hasMove) {
					if (allsuc) {
						KTools.showToastorLong(activity, KTools.getStr8Res(activity, R.string.upload_task_add_suc));
					} else {
						KTools.showToastorLong(activity, KTools.getStr8Res(activity, R.string.some_upload_task_exist));
					}
				}
			}
			Log.i("多选上传");
		}
	}

	/**
	 * Receives the path chosen in the target chooser. It does nothing with an empty stack, and an
	 * unset choiceType (0) or any value without a case falls through untouched. choiceType is not
	 * reset, so it keeps the last value until another action sets it.
	 */
	public void choicedTargetPath(String path) {
		if (tagEntities.isEmpty()) {
			return;
		}
		final SwipFreshTagEntity swipFreshTagEntity = tagEntities.peek();
		switch (choiceType) {
			case 49: { // 单个文件上传
				// The single-entry cases act on preOPenMoreacion, the row whose action panel was
				// opened last; the more button sets it before the upload or move button can be
				// pressed.
				FileEntity fileEntity = swipFreshTagEntity.preOPenMoreacion;
				fileEntity.isUpload = true;
				fileEntity.downOrupFilePath = path;
				if (fileEntity.downOrup(deviceInfo)) {
					KTools.showToastorShort(activity, KTools.getStr8Res(activity, R.string.upload_tasks_add_suc));
				} else {
					KTools.showToastorShort(activity, KTools.getStr8Res(activity, R.string.upload_task_exist_norepeat));
				}
				break;
			}
			case 50: // 多选上传
				bottomMultiUp(path);
				break;
			case 65: { // 单个文件移动
				final FileEntity item = swipFreshTagEntity.preOPenMoreacion;
				item.moveFilePath = path;
				final File sfile = new File(item.filePath);
				final File dfile = new File(item.moveFilePath);
				// When the target folder already holds an entry of the same name, the move only
				// runs after the user confirms overwriting it.
				if (new File(dfile, sfile.getName()).exists()) {
					KTools.showDialog(activity, KTools.getStr8Res(activity, R.string.target_file_exist_move_overwite), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							yidongMove(sfile, dfile, item, swipFreshTagEntity);
						}
					});
				} else {
					yidongMove(sfile, dfile, item, swipFreshTagEntity);
				}
				break;
			}
			case 66: { // 多选移动
				bottomMultiMove(path);
				break;
			}
			case 85: { // 添加自定义快速备份
				// The folder comes from the tag the long-click handler stored on the list view
				// before starting the chooser; a null tag skips the insert.
				FileEntity backupItem = (FileEntity) swipFreshTagEntity.listview.getTag(R.id.listview);
				if (null != backupItem) {
					// Stores the folder name, its absolute path, the chosen destination and the
					// device's dev_mac, the key the long-click handler queries by.
					CustomAddBackUpEntity customAddBackUpEntity = new CustomAddBackUpEntity(backupItem.fileName, backupItem.fileAbsolutePath, path, deviceInfo.dev_mac);
					long c = LiteOrmTool.insert(customAddBackUpEntity);
					if (c > 0) {
						KTools.showToastorLong(activity, KTools.getStr8Res(activity, R.string.add_succ_custom_backup));
					} else {
						KTools.showToastorLong(activity, KTools.getStr8Res(activity, R.string.add_custom_backup_faile));
					}
				}
				break;
			}
		}
	}

	/**
	 * Moves one entry on the calling thread, then judges the result by which paths exist: both
	 * means the copy worked but the source stayed, target only means success and the row is
	 * removed, anything else is a failure. The progress indicator is shown and dismissed within
	 * this call.
	 */
	private void yidongMove(File sfile, File dfile, FileEntity item, SwipFreshTagEntity swipFreshTagEntity) {
		KTools.showFlowerProgress(activity);
		moveFile(sfile, dfile, item);
		if (sfile.exists() && new File(dfile, sfile.getName()).exists()) {
			KTools.showDialog(activity, KTools.getStr8Res(activity, R.string.move_target_suc_sou_file_del_faile));
		} else if (new File(dfile, sfile.getName()).exists() && !sfile.exists()) {
			if (item.isDirectory) {
				KTools.showToastorShort(activity, KTools.getStr8Res(activity, R.string.move_folder_suc));
			} else {
				KTools.showToastorShort(activity, KTools.getStr8Res(activity, R.string.move_file_suc));
			}
			swipFreshTagEntity.preOPenMoreacion.actionVisible = false;
			swipFreshTagEntity.fileLists.remove(item);
			swipFreshTagEntity.commonAdapter.notifyDataSetChanged();
		} else {
			KTools.showDialog(activity, KTools.getStr8Res(activity, R.string.move_file_faile));
		}
		KTools.dissmissFlowerPregress();
	}

	/**
	 * Enters (b true) or leaves (b false) multi-select on the visible page. Entering clears every
	 * check mark, leaving keeps them, and both close all action panels. Pull-to-refresh is
	 * disabled while selecting, so a reload cannot replace the entries being selected. Returns
	 * false without a page or on a non-editable page.
	 */
	public boolean multiselect(boolean b) {
		if (!tagEntities.empty()) {
			SwipFreshTagEntity swipFreshTagEntity = tagEntities.peek();
			if (swipFreshTagEntity.isEditList) {
				List<FileEntity> fileLists = swipFreshTagEntity.fileLists;
				for (FileEntity fileEntity : fileLists) {
					if (b) {
						fileEntity.checked = false;
					}
					fileEntity.actionVisible = false;
				}

				swipFreshTagEntity.isMultiSelectedState = b;
				swipFreshTagEntity.commonAdapter.notifyDataSetChanged();

				if (b) {
					swipFreshTagEntity.swipyrefreshlayout.setEnabled(false);
				} else {
					swipFreshTagEntity.swipyrefreshlayout.setEnabled(true);
				}
			} else {
				return false;
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Posts event code 4 before updating rows; only the select case attaches checkableCount for
	 * the page.
	 */
	public void allMultiselect(final boolean b) {
		if (!tagEntities.empty()) {
			SwipFreshTagEntity swipFreshTagEntity = tagEntities.peek();
			if (swipFreshTagEntity.isEditList) {
				if (b) {
					MainActivityEvent mainActivityEvent = new MainActivityEvent(4);
					mainActivityEvent.cont = MDFileListAddTool.checkableCount(swipFreshTagEntity.fileLists);
					EventBus.getDefault().post(mainActivityEvent);
				} else {
					EventBus.getDefault().post(new MainActivityEvent(4));
				}

				List<FileEntity> fileLists = swipFreshTagEntity.fileLists;
				for (FileEntity fileEntity : fileLists) {
					// Parent rows (goup) are never checked, so select-all on a page of 5 files
					// plus the parent row checks exactly 5 entries.
					fileEntity.checked = b && !fileEntity.goup;
					fileEntity.actionVisible = false;
				}
				swipFreshTagEntity.commonAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Removes the top page's view from the frame, uncovering the page below whose view stayed in
	 * place. Returns false with one page or none, so the root page is never removed.
	 */
	public boolean goBack() {
		if (!tagEntities.empty() && tagEntities.size() > 1) {
			SwipFreshTagEntity pop = tagEntities.pop();
			framLayout.removeView(pop.view);
		} else {
			return false; // 只剩一个列表了，不处理。
		}
		return true;
	}

	/**
	 * Opens a folder as a new page: its container is inflated into the frame above the current
	 * page, and initListView pushes it and starts loading.
	 */
	private void addFileList(String filePath) {
		SwipFreshTagEntity swipFreshTagEntity = new SwipFreshTagEntity(filePath, true);
		View view = LayoutInflater.from(activity).inflate(R.layout.include_file_list_container, framLayout, false);
		framLayout.addView(view);
		swipFreshTagEntity.view = view;
		swipFreshTagEntity.swipyrefreshlayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
		swipFreshTagEntity.listview = (ListView) view.findViewById(R.id.listview);
		initListView(swipFreshTagEntity);
	}

	/**
	 * Pushes the page first, so it is already the stack top while loading, then creates a fresh
	 * entry list and adapter, wires refresh, and starts the first load. The entity's view,
	 * listview and swipyrefreshlayout must be set before this call.
	 */
	public void initListView(final SwipFreshTagEntity tagEntity) {
		tagEntities.push(tagEntity);
		tagEntity.fileLists = new ArrayList<FileEntity>();
		tagEntity.commonAdapter = new MagicDiscFileListAdapter<FileEntity>(activity, tagEntity.fileLists) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// Row views are recycled through ViewHolder, so every branch below sets visibility
				// and listeners explicitly; a branch that left one unset would carry state over
				// from another row.
				ViewHolder holder = ViewHolder.get(activity, convertView, parent, R.layout.item_listview_mdlocal_all, position);
				final FileEntity item = getItem(position);
				ImageView list_item_check = (ImageView) holder.getView(R.id.list_item_check);
				// INVISIBLE keeps the parent row's check box space in multi-select, GONE removes
				// it otherwise.
				if (item.goup) {
					list_item_check.setVisibility(tagEntity.isMultiSelectedState ? View.INVISIBLE : View.GONE);
				} else {
					list_item_check.setVisibility(tagEntity.isMultiSelectedState ? View.VISIBLE : View.GONE);
					list_item_check.setSelected(item.checked);
				}
				ImageView iconstr = (ImageView) holder.getView(R.id.list_item_icon);
				// APK rows try the package's own icon from KTools.loadAPKIcon and use the entry's
				// default icon resource when that returns null; all other rows pass their file
				// path plus the default icon to GlideTool.
				if (item.fileType == FileType.APK) {
					String show_icon = KTools.loadAPKIcon(item.filePath, activity);
					if (show_icon == null) {
						GlideTool.loadResID(activity, item.icon, iconstr);
					} else {
						GlideTool.showImage(activity, show_icon, iconstr, item.icon);
					}
				} else {
					GlideTool.showImage(activity, item.fileAbsolutePath, iconstr, item.icon);
				}
				((TextView) holder.getView(R.id.list_item_title)).setText(item.fileName);
				((TextView) holder.getView(R.id.list_item_date)).setText(item.date);
				TextView list_item_size = (TextView) holder.getView(R.id.list_item_size);
				// Folders hide the size text but keep its space.
				list_item_size.setVisibility(item.isDirectory ? View.INVISIBLE : View.VISIBLE);
				list_item_size.setText(KTools.getFileFormatSize(activity, item.size));

				//更多按钮，非编辑列表和返回上级项不显示更多按钮
				View list_item_open_moreAction = holder.getView(R.id.list_item_open_moreAction);
				View moreActionContainer = holder.getView(R.id.list_item_moreAction_container);
				if (tagEntity.isEditList && !item.goup) {
					list_item_open_moreAction.setVisibility(View.VISIBLE);
					list_item_open_moreAction.setSelected(item.actionVisible);
					moreActionContainer.setVisibility(item.actionVisible ? View.VISIBLE : View.GONE);
				} else {
					list_item_open_moreAction.setVisibility(View.INVISIBLE);
					list_item_open_moreAction.setSelected(false);
					moreActionContainer.setVisibility(View.GONE);
				}

				// In multi-select a click toggles the check (ignored on the parent row) and posts
				// event code 3 with the new state and checkableCount; otherwise it goes up a
				// level, opens a folder as a new page, or opens the file.
				holder.getConvertView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (tagEntity.isMultiSelectedState) {// 状态是否是多选状态
							if (item.goup) {
								return;
							}
							item.checked = !item.checked;
							if (item.checked) {// 选中
								MainActivityEvent mainActivityEvent = new MainActivityEvent(3, true);
								mainActivityEvent.cont = MDFileListAddTool.checkableCount(tagEntity.fileLists);
								EventBus.getDefault().post(mainActivityEvent);
							} else {// 反选
								MainActivityEvent mainActivityEvent = new MainActivityEvent(3, false);
								mainActivityEvent.cont = MDFileListAddTool.checkableCount(tagEntity.fileLists);
								EventBus.getDefault().post(mainActivityEvent);
							}
							notifyDataSetChanged();
						} else {// 非多选状态
							if (item.goup) {
								goBack();
							} else {
								// Closes whichever action panel was open before navigating away.
								if (null != tagEntity.preOPenMoreacion) {
									tagEntity.preOPenMoreacion.actionVisible = false;
								}
								notifyDataSetChanged();
								if (item.isDirectory) {// 文件夹
									addFileList(item.filePath);
								} else {
									// 调用系统打开文件
									// 点击音乐获取所有音乐列表
									// 点击图片获取所有图片列表
									Log.i("打开文件");
									// The three path lists are emptied and refilled from the
									// current page on every file click, so they hold only this
									// page's media.
									musicLists.clear();
									movieLists.clear();
									imgLists.clear();

									switch (item.fileType) {
										case MUSIC: {
											for (FileEntity fileEntity : tagEntity.fileLists) {
												resLists(fileEntity);
											}
											// The clicked file's index in the filtered list
											// becomes the start position, e.g. the third song
											// among 10 music files gives 2; -1 when not found
											// falls back to 0.
											int indexOf = musicLists.indexOf(item.fileAbsolutePath);
											Intent intent = new Intent(activity, MusicPlayerActivity.class);
											intent.putExtra("mLIST", musicLists);
											intent.putExtra("mINDEX", indexOf == -1 ? 0 : indexOf);
											activity.startActivity(intent);
											break;
										}
										case PICTURE: {
											for (FileEntity fileEntity : tagEntity.fileLists) {
												resLists(fileEntity);
											}
											int indexOf = imgLists.indexOf(item.fileAbsolutePath);
											Intent intent = new Intent(activity, ShowPictureActivity.class);
											intent.putExtra("imgs", imgLists);
											intent.putExtra("mINDEX", indexOf == -1 ? 0 : indexOf);
											intent.putExtra("isLocal", true);
											activity.startActivity(intent);
											break;
										}
										default: {
											item.openFile(activity);
											break;
										}
									}
								}
							}
						}
					}
				});

				// Long-press depends on the list kind: in the all-files list (mdFlag 16) a folder
				// on an editable page of a non-shared device offers a quick backup and the parent
				// row shows the entry count; in media lists it shows the full path. No long-press
				// handler is set while deviceInfo is null.
				if (deviceInfo != null) {

					// 全部文件列表
					if (mdFlag == 16) {

						if (!item.goup && !deviceInfo.isShareDevice && tagEntity.isEditList && item.isDirectory) {
							holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									// Existing quick backups are fetched for this device by
									// dev_mac; a null result ends the long-press without a dialog,
									// and a matching filePath reports the folder as already added.
									List<CustomAddBackUpEntity> query = LiteOrmTool.query(new QueryBuilder<CustomAddBackUpEntity>(CustomAddBackUpEntity.class).whereEquals("dev_mac", deviceInfo.dev_mac));
									if (query == null) {
										return true;
									}

									for (CustomAddBackUpEntity customAddBackUpEntity : query) {
										if (customAddBackUpEntity.filePath.equals(item.fileAbsolutePath)) {
											KTools.showDialog(activity, KTools.getStr8Res2(activity, R.string.already_exist_quick_backup, item.fileName));
											return true;
										}
									}

									// With currSelectCount 9 and 7 stored entries the confirm
									// dialog reports 2 slots left; at 9 or more only the limit
									// dialog appears.
									long sizeLong = query.size();
									if (sizeLong >= currSelectCount) {
										KTools.showDialog(activity, KTools.getStr8Res2(activity, R.string.max_add_quick_backup_tip, currSelectCount));
									} else {
										KTools.showDialog(activity, KTools.getStr8Res2(activity, R.string.sure_add_to_quickback_tip, item.fileName, currSelectCount - sizeLong), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// The local pending action is 85, so
												// choicedTargetPath takes the quick-backup branch,
												// while the chooser extra is 49; the request code
												// 111 is the same as in the other chooser launches.
												choiceType = 85;
												tagEntity.listview.setTag(R.id.listview, item);
												Intent choiceTarget = new Intent(activity, MUDFileChoiceTargetActivity.class);
												choiceTarget.putExtra("choiceType", 49);
												activity.startActivityForResult(choiceTarget, 111);
											}
										});
									}
									return true;
								}
							});
						} else if (item.goup) {
							holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									// Excludes the parent row itself, e.g. 12 rows report 11
									// entries.
									KTools.showDialog(activity, KTools.getStr8Res2(activity, R.string.curr_list_total_files, getCount() - 1));
									return true;
								}
							});
						} else {
							holder.getConvertView().setOnLongClickListener(null);
						}

					} else {
						holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								KTools.showDialog(activity, KTools.getStr8Res2(activity, R.string.the_path_tip, item.fileAbsolutePath));
								return true;
							}
						});
					}
				}

				// In multi-select the more button toggles the check; otherwise it toggles this
				// row's action panel, closes the previously opened one so at most one panel stays
				// open, and records the row in preOPenMoreacion for the action buttons and
				// choicedTargetPath.
				holder.setOnClickListener(R.id.list_item_open_moreAction, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (tagEntity.isMultiSelectedState) {
							item.checked = !item.checked;
							MainActivityEvent mainActivityEvent = new MainActivityEvent(3, item.checked);
							mainActivityEvent.cont = MDFileListAddTool.checkableCount(tagEntity.fileLists);
							EventBus.getDefault().post(mainActivityEvent);
						} else {
							item.actionVisible = !item.actionVisible;
							if (null != tagEntity.preOPenMoreacion) {
								if (tagEntity.preOPenMoreacion != item) {
									tagEntity.preOPenMoreacion.actionVisible = false;
								}
							}
							tagEntity.preOPenMoreacion = item;
						}
						notifyDataSetChanged();
						if (position == (getCount() - 1)) {
							tagEntity.listview.setSelection(130);
						}
					}
				});

				// Upload is refused without a device or when MDApplication.part_size is -1;
				// otherwise the chooser starts and its result reaches choicedTargetPath with
				// choiceType 49.
				holder.setOnClickListener(R.id.list_item_action_download, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (deviceInfo == null) {
							KTools.showDialog(activity, KTools.getStr8Res(activity, R.string.no_link_md_text));
							return;
						}
						if (MDApplication.part_size == -1) {
							KTools.showDialog(activity, KTools.getStr8Res(activity, R.string.md_no_mount_storage));
							return;
						}
						choiceType = 49;
						Intent choiceTarget = new Intent(activity, MUDFileChoiceTargetActivity.class);
						choiceTarget.putExtra("choiceType", choiceType);
						activity.startActivityForResult(choiceTarget, 111);
						tagEntity.preOPenMoreacion.actionVisible = false;
						notifyDataSetChanged();
					}
				});

				// Deletes after confirmation on a background thread; on success only this row is
				// removed, on failure the list stays as it is.
				holder.setOnClickListener(R.id.list_item_action_delete, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i("删除文件");
						String dialogContent = KTools.getStr8Res2(activity, R.string.sure_delete_file_or_dir, item.fileName, item.isDirectory ? KTools.getStr8Res(activity, R.string.folder_text) : KTools.getStr8Res(activity, R.string.file_text));
						KTools.showDialog(activity, dialogContent, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								tagEntity.preOPenMoreacion.actionVisible = false;
								notifyDataSetChanged();
								KTools.showFlowerProgress(activity);
								LiteGoTool.cachedExecute(new Runnable() {
									@Override
									public void run() {
										final boolean b = delFileOrdir(item.filePath);
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												KTools.dissmissFlowerPregress();
												if (b) {
													tagEntity.fileLists.remove(item);
													notifyDataSetChanged();
													KTools.showToastorShort(activity, KTools.getStr8Res(activity, R.string.delete_file_suc));
												} else {
													KTools.showDialog(activity, KTools.getStr8Res(activity, R.string.del_file_error));
												}
											}
										});
									}
								});
							}
						});
					}
				});
				holder.setOnClickListener(R.id.list_item_action_rename, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 重命名文件
						Log.i("重命名文件");
						rename(item, tagEntity);
					}
				});

				// Starts the chooser for a single move; the chosen path comes back through the 65
				// case of choicedTargetPath, which moves preOPenMoreacion.
				holder.setOnClickListener(R.id.list_item_action_move, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 移动文件
						Log.i("移动文件");
						choiceType = 65;
						Intent choiceTarget = new Intent(activity, MUDFileChoiceTargetActivity.class);
						choiceTarget.putExtra("choiceType", choiceType);
						activity.startActivityForResult(choiceTarget, 111);
						tagEntity.preOPenMoreacion.actionVisible = false;
						notifyDataSetChanged();
					}
				});

				return holder.getConvertView();
			}
		};
		tagEntity.listview.setAdapter(tagEntity.commonAdapter);

		// A top pull reloads from page 0; a bottom pull asks for the next page unless isMaxPager
		// is set. loadFileList sets isMaxPager true before every load, so after any load a bottom
		// pull only stops the spinner and shows the loaded-all toast.
		tagEntity.swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				if (direction == SwipyRefreshLayoutDirection.TOP) {
					tagEntity.isRefresh = true;
					tagEntity.pager = 0;
					loadFileList(tagEntity);
				} else {
					if (tagEntity.isMaxPager) {
						tagEntity.swipyrefreshlayout.setRefreshing(false);
						KTools.showToastorLong(activity, KTools.getStr8Res(activity, R.string.files_load_ok));
					} else {
						tagEntity.isRefresh = false;
						tagEntity.pager++;
						loadFileList(tagEntity);
					}
				}
			}
		});

		loadFileList(tagEntity);
	}

	private void moveFile(File sfile, File dfile, FileEntity item) {
		// A move is a copy followed by a delete; the source is deleted only once the copy worked.
		// Copy exceptions are only printed, so callers judge the outcome by which of source and
		// target exist afterwards.
		try {
			if (item.isDirectory) {
				// Both copy calls place the source inside dfile under its own name, which is why
				// callers test new File(dfile, sfile.getName()) afterwards.
				FileUtils.copyDirectoryToDirectory(sfile, dfile);
			} else {
				FileUtils.copyFileToDirectory(sfile, dfile);
			}
			delFileOrdir(sfile.getPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pre-fills the current name and selects only the part before the last dot for files, e.g.
	 * "report.pdf" selects characters 0 to 6, "report", so typing keeps the extension; folders and
	 * dotless names are fully selected.
	 */
	private void rename(final FileEntity item, final SwipFreshTagEntity tagEntity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.layout_rename_file_alertdialog, null);
		final ClearableEditText editText = (ClearableEditText) view.findViewById(R.id.et_file_name);
		editText.setText(item.fileName);
		if (item.isDirectory) {
			editText.setSelection(0, item.fileName.length());
		} else {
			if (item.fileName.contains(".")) {
				editText.setSelection(0, item.fileName.lastIndexOf('.'));
			} else {
				editText.setSelection(0, item.fileName.length());
			}
		}
		// 对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(view);
		builder.setCancelable(false);
		builder.setTitle(KTools.getStr8Res(activity, R.string.rename_file_text));
		builder.setPositiveButton(KTools.getStr8Res(activity, R.string.ok_text_text), null);
		builder.setNegativeButton(KTools.getStr8Res(activity, R.string.cancel_text), null);
		final AlertDialog dialog = builder.create();
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any positive click closes the row's action panel first, even when validation
				// below keeps the dialog open.
				tagEntity.preOPenMoreacion.actionVisible = false;
				tagEntity.commonAdapter.notifyDataSetChanged();
				final String name = editText.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					KTools.showToastorShort(activity, KTools.getStr8Res(activity, R.string.rename_file_no_empty));
				} else if (name.length() >= 120) {
					KTools.showToastorShort(activity, KTools.getStr8Res(activity, R.string.new_filename_than_120));
				} else {
					// An unchanged name just closes the dialog without touching the file.
					if (TextUtils.equals(item.fileName, name)) {
						dialog.dismiss();
					} else {
						// A file whose new name does not end with its old extension, e.g. "a.mp3"
						// renamed to "a.txt", needs an extra confirmation; folders skip this
						// check.
						if (item.isDirectory || name.endsWith(item.extensionName)) {
							dialog.dismiss();
							renameFile(tagEntity, item, name);
						} else {
							KTools.showDialog(activity, KTools.getStr8Res(activity, R.string.rename_ex_file_not_open), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface confirmDialog, int which) {
									renameFile(tagEntity, item, name);
									dialog.dismiss();
								}
							});
						}
					}
				}
			}
		});

		KTools.toggleSoftInput(activity);
	}

	/**
	 * The renameTo result is ignored and success is judged by the new path existing; the entry's
	 * paths, name and extension are then updated in place so the row redraws without a reload.
	 */
	private void renameFile(SwipFreshTagEntity tagEntity, FileEntity item, String name) {
		try {
			File ofile = new File(item.filePath);
			File parentFile = ofile.getParentFile();
			File file = new File(parentFile, name);
			ofile.renameTo(file);
			if (file.exists()) {
				item.fileAbsolutePath = file.getAbsolutePath();
				item.filePath = file.getPath();
				item.fileName = name;
				item.extensionName = FilenameUtils.getExtension(item.filePath);
				tagEntity.preOPenMoreacion.actionVisible = false;
				tagEntity.commonAdapter.notifyDataSetChanged();
			} else {
				KTools.showToastorLong(activity, KTools.getStr8Res(activity, R.string.rename_file_faile));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tries rm -rf through a shell first and, if the path survives, deletes recursively through
	 * File. Returns true for a null path, false on any exception, and otherwise whether the path
	 * is gone afterwards.
	 */
	private boolean delFileOrdir(String path) {
		if (path == null) {
			return true;
		}
		try {
			// 路径用单引号包裹，防止文件名中的特殊字符被 shell 解释
			ShellUtil.execCommand("rm -rf '" + path.replace("'", "'\\''") + "'", false);
			if (new File(path).exists()) {
				File ofile = new File(path);
				if (ofile.isDirectory()) {
					File[] files = ofile.listFiles();
					for (File file : files) {
						delFileOrdir(file.getPath());
					}
				}
				// Children are removed before the folder itself, since File.delete only removes
				// empty directories.
				ofile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return !new File(path).exists();
	}

	/**
	 * Shared by the first load, refreshes and paging. A refresh clears existing entries at once,
	 * or shows the progress indicator when the list is already empty; a non-refresh call keeps the
	 * list so the loader appends. The loader runs on LiteGoTool, chosen by mdFlag; a value without
	 * a case loads nothing.
	 */
	public void loadFileList(final SwipFreshTagEntity tagEntity) {
		if (tagEntity.isRefresh && tagEntity.fileLists.isEmpty()) {
			KTools.showFlowerProgress(activity);
		}

		if (tagEntity.isRefresh && !tagEntity.fileLists.isEmpty()) {
			tagEntity.fileLists.clear();
			tagEntity.commonAdapter.notifyDataSetChanged();
		}

		tagEntity.isMaxPager = true;
		LiteGoTool.execute(new Runnable() {

			@Override
			public void run() {
				switch (mdFlag) {
					case 16: { // 全部文件
						loadAllFile(tagEntity);
						break;
					}
					case 1: { // 图片
						getAllMediaPicture(tagEntity);
						break;
					}
					case 2: { // 音乐
						getAllMediaAudio(tagEntity);
						break;
					}
					case 0: { // 视频
						getAllMediaVideo(tagEntity);
						break;
					}
					case 3: { // 文档
						getAllMediaDocument(tagEntity);
						break;
					}
				}
			}
		});
	}

	/**
	 * At "/" with an external card the page becomes a non-editable list of storage roots from
	 * getAllStorages; without one "/" lists the internal storage directly, and any other path is
	 * listed as a folder.
	 */
	private void loadAllFile(final SwipFreshTagEntity tagEntity) {
		String path = tagEntity.filePath;
		if ("/".equals(path)) {
			StroagesTool.getInstance();
			if (externalSDCardPath == null) {
				loadLocalFileList(tagEntity, internalSDCardPath);
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A non-editable page hides the more buttons and refuses new folders and
						// multi-select.
						tagEntity.isEditList = false;

						Map<String, File> allStorages = StroagesTool.getAllStorages();
						Iterator<Map.Entry<String, File>> iterator = allStorages.entrySet().iterator();
						while (iterator.hasNext()) {
							Map.Entry<String, File> next = iterator.next();
							tagEntity.fileLists.add(new FileEntity(next.getValue(), next.getKey()));
						}

						tagEntity.commonAdapter.notifyDataSetChanged();

						tagEntity.swipyrefreshlayout.setRefreshing(false);
						if (tagEntity.isRefresh) {
							KTools.dissmissFlowerPregress();
						}
					}
				});
			}
		} else {
			loadLocalFileList(tagEntity, new File(tagEntity.filePath));
		}
	}

	/**
	 * Lists visible children only (hidden files and dot-names are dropped), wraps and sorts them
	 * on the worker thread, then on the UI thread adds a parent row unless at "/" and appends the
	 * entries. A null or empty listing still adds the parent row and shows the empty-folder toast.
	 */
	private void loadLocalFileList(final SwipFreshTagEntity tagEntity, File sdFile) {
		tagEntity.isEditList = true;
		File[] files = sdFile.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return !pathname.isHidden() && !pathname.getName().startsWith(".");
			}
		});
		if (files != null && files.length > 0) {
			final List<FileEntity> temp = new ArrayList<FileEntity>();
			for (File file : files) {
				temp.add(new FileEntity(file));
			}
			FileListSortTool.sortLocal(temp);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!"/".equals(tagEntity.filePath)) {
						tagEntity.fileLists.add(new FileEntity(KTools.getStr8Res(activity, R.string.parent_dir_text)));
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
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!"/".equals(tagEntity.filePath)) {
						tagEntity.fileLists.add(new FileEntity(KTools.getStr8Res(activity, R.string.parent_dir_text)));
						tagEntity.commonAdapter.notifyDataSetChanged();
					}

					KTools.showToastorShort(activity, KTools.getStr8Res(activity, R.string.folder_is_empty));
					tagEntity.swipyrefreshlayout.setRefreshing(false);
					if (tagEntity.isRefresh) {
						KTools.dissmissFlowerPregress();
					}
				}
			});
		}
	}

	/**
	 * Images count only above 10240 bytes and above 100 pixels in both width and height, e.g. a
	 * 200x80 picture is left out.
	 */
	public void getAllMediaPicture(SwipFreshTagEntity swipFreshTagEntity) {
		getMediaSroreRes(swipFreshTagEntity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Images.Media.SIZE + " > 10240 and " + MediaStore.Images.Media.WIDTH + " > 100 and " + MediaStore.Images.Media.HEIGHT + " > 100", KTools.getStr8Res(activity, R.string.read_local_pic_error));
	}

	/**
	 * Videos must be larger than 51200 bytes.
	 */
	public void getAllMediaVideo(SwipFreshTagEntity swipFreshTagEntity) {
		getMediaSroreRes(swipFreshTagEntity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.SIZE + " > 51200", KTools.getStr8Res(activity, R.string.read_local_video_error));
	}

	/**
	 * Audio files must be larger than 10240 bytes.
	 */
	public void getAllMediaAudio(SwipFreshTagEntity swipFreshTagEntity) {
		getMediaSroreRes(swipFreshTagEntity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.SIZE + " > 10240", KTools.getStr8Res(activity, R.string.read_local_music_error));
	}

	/**
	 * Documents are matched by MIME type alone with no size limit; a file whose MIME type is not
	 * among those listed is not shown.
	 */
	public void getAllMediaDocument(SwipFreshTagEntity swipFreshTagEntity) {
		getMediaSroreRes(swipFreshTagEntity, MediaStore.Files.getContentUri("external"),
				MediaStore.Files.FileColumns.MIME_TYPE + "='application/pdf'"
						+ " or " + MediaStore.Files.FileColumns.MIME_TYPE + "='text/plain'"
						+ " or " + MediaStore.Files.FileColumns.MIME_TYPE + "='application/msword'"
						+ " or " + MediaStore.Files.FileColumns.MIME_TYPE + "='application/vnd.openxmlformats-officedocument.wordprocessingml.document'"
						+ " or " + MediaStore.Files.FileColumns.MIME_TYPE + "='application/vnd.ms-powerpoint'"
						+ " or " + MediaStore.Files.FileColumns.MIME_TYPE + "='application/vnd.openxmlformats-officedocument.presentationml.presentation'"
						+ " or " + MediaStore.Files.FileColumns.MIME_TYPE + "='application/vnd.ms-excel'"
						+ " or " + MediaStore.Files.FileColumns.MIME_TYPE + "='application/vnd.openxmlformats-officedocument.spreadsheetml.sheet'"
						+ " or " + MediaStore.Files.FileColumns.MIME_TYPE + "='text/comma-separated-values'"
						+ " or " + MediaStore.Files.FileColumns.MIME_TYPE + "='text/html'",
				KTools.getStr8Res(activity, R.string.read_local_doc_error));
	}

	/**
	 * Queries the MediaStore on the worker thread, skips rows with an empty path, and appends the
	 * results on the UI thread. The Audio column names serve every URI because DATA, SIZE and
	 * DATE_MODIFIED are shared MediaStore column names. Any exception ends the query with the
	 * error_tip dialog, and the cursor is closed in every case.
	 */
	private void getMediaSroreRes(final SwipFreshTagEntity tagEntity, Uri uri, String where, final String error_tip) {
		tagEntity.isEditList = true;
		Cursor cursor = null;
		try {
			// This column order fixes the indexes 0, 1 and 2 read in the loop.
			String[] proj = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_MODIFIED};
			final List<FileEntity> list = new ArrayList<FileEntity>();
			// No sort order is passed, so entries keep the provider's default order rather than
			// FileListSortTool's.
			cursor = activity.getContentResolver().query(uri, proj, where, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String filePath = cursor.getString(0);
					if (TextUtils.isEmpty(filePath)) {
						continue;
					}
					long size = cursor.getLong(1);
					long date_modified = cursor.getLong(2) * 1000;// DATE_MODIFIED is in seconds
					list.add(new FileEntity(filePath, size, date_modified));
				}
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tagEntity.fileLists.addAll(list);

					tagEntity.commonAdapter.notifyDataSetChanged();
					tagEntity.swipyrefreshlayout.setRefreshing(false);
					if (tagEntity.isRefresh) {
						KTools.dissmissFlowerPregress();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tagEntity.swipyrefreshlayout.setRefreshing(false);
					if (tagEntity.isRefresh) {
						KTools.dissmissFlowerPregress();
					}
					KTools.showDialog(activity, error_tip);
				}
			});
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Adds the entry's absolute path to the list matching its media type; any other type is
	 * ignored.
	 */
	private void resLists(FileEntity fileEntity) {
		switch (fileEntity.fileType) {
			case MUSIC: {
				musicLists.add(fileEntity.fileAbsolutePath);
				break;
			}
			case PICTURE: {
				imgLists.add(fileEntity.fileAbsolutePath);
				break;
			}
			case MOVIE: {
				movieLists.add(fileEntity.fileAbsolutePath);
				break;
			}
		}
	}

}
