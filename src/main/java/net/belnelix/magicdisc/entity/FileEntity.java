/*
 * Models one file or folder entry, either on local storage or on a remote device reached over
 * HTTP, and opens it in a suitable viewer. The constructors and the two builder methods fill
 * paths, size and time, and every one except the empty constructor calls setIcon, which derives
 * fileType, icon and iconName. openFile branches on isMDFile. Local entries go to openLocalFile,
 * which builds a typed intent and usually shows an app chooser through openFileAlert. Remote
 * entries go to openMDFile, which streams videos, shows HTML in WebViewActivity, or downloads
 * small documents into the external cache and then opens that local copy.
 */
package net.belnelix.magicdisc.entity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.litesuits.common.io.FilenameUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.activity.WebViewActivity;
import net.belnelix.magicdisc.adapter.LocalOpenFileAlertAdapter;
import net.belnelix.magicdisc.tools.AppManager;
import net.belnelix.magicdisc.tools.FileIntent;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.tools.LiteGoTool;
import net.belnelix.magicdisc.tools.MD5;
import net.belnelix.magicdisc.tools.PreferencesTool;
import net.belnelix.magicdisc.type.FileType;
import net.belnelix.musiclibrary.activity.EventBusMessage;

import org.greenrobot.eventbus.EventBus;
import org.videolan.vlc.StartActivity;

/**
 * Implements Serializable so whole entries can be written out or passed between components; any
 * field added later must itself be serializable or be marked transient.
 */
public class FileEntity implements Serializable {
    /**
     * For the go-up entry this is "..."; in specialMDDir it is the same string as filePath.
     */
    public String fileName; //文件名
    /**
     * Drawable resource name kept in step with icon by setIcon; it is handed to TaskUpDownEntity
     * as a string rather than an id.
     */
    private String iconName; //图标名
    public long size; //大小
    public long time; //时间
    /**
     * Normally the formatted value of time; the go-up constructor stores the parent path here
     * instead.
     */
    public String date; //日期时间
    public FileType fileType; //文件类型
    /**
     * Selects the branch taken in openFile: true means fileAbsolutePath is an http URL on the
     * device, false means it is a local path.
     */
    private boolean isMDFile = false; //默认本地文件
    /**
     * Most constructors end this with "/"; the (File, String) constructor does not, and the go-up
     * constructor leaves it null.
     */
    public String parentPath;//文件的父目录

    public String filePath; //文件路径
    public String fileAbsolutePath;//文件的绝对路径

    /**
     * Lowercased in place by setIcon. For directories it may stay null, since setIcon never reads
     * it for them.
     */
    public String extensionName; //扩展名
    public boolean checked; // 是否被选中
    public boolean actionVisible;//是否展示更多选项
    public int icon; //icon图标
    /**
     * Passed to TaskUpDownEntity, where it selects between upload and download.
     */
    public boolean isUpload = false; //上传或下载的标识
    public String downOrupFilePath; //下载或上传文件的路径
    public String moveFilePath; //本地移动的目标文件夹


    public boolean isDirectory; //是否是文件夹
    public boolean goup;//返回上一级
    /**
     * Set only when a cached thumbnail already exists for a remote video. Nothing here creates
     * one.
     */
    public String videoTHRUMB_PATH; //视频文件的缩略图路径

    /**
     * Takes a snapshot of this entry into a new TaskUpDownEntity, stamped with the current time,
     * and returns that task's result. Set downOrupFilePath and isUpload before calling, because
     * both are copied at this point.
     */
    public boolean downOrup(DevicesEntity devicesEntity) {
        String downDate = KTools.getFormatDateTime2(new Date().getTime());
        TaskUpDownEntity tud = new TaskUpDownEntity(fileName, filePath, downDate, size, isDirectory, fileType, fileAbsolutePath, downOrupFilePath, iconName, parentPath, isUpload, devicesEntity);
        boolean aB = tud.downOrup();
        return aB;
    }

    /**
     * Leaves every field at its default and skips setIcon, so fileType stays null. The caller must
     * fill the entry, for example through specialMDDir or fileEntitySoSO, before it is opened.
     */
    public FileEntity() {
    }

    //返回上一级文件夹
    public FileEntity(String upPath) {
        // isDirectory is set before setIcon so the folder branch is taken; extensionName stays
        // null, which setIcon only tolerates for directories.
        fileName = "...";
        goup = true;
        date = upPath;
        fileType = FileType.FOLDER;
        isDirectory = true;
        setIcon();
    }

    /**
     * 本地文件对象构造器
     */
    //本地文件文件夹结构
    public FileEntity(File file, String virtualPath) {
        // Treats the file as a directory whatever it really is and shows virtualPath as its name.
        // No extension or fileAbsolutePath is set, and parentPath gets no trailing "/".
        this.filePath = file.getPath();
        this.fileName = virtualPath;
        this.isDirectory = true;
        this.time = file.lastModified();
        this.date = KTools.getFormatDateTime2(this.time);
        setIcon();
        isMDFile = false;
        parentPath = file.getParent();
    }

    //上传本地文件
    public FileEntity(String path, long size, long time) {
        // Builds an entry for a local file to be uploaded, with size and time supplied by the
        // caller instead of read from disk. Example: "/sdcard/a/b.mp4" gives fileName "b.mp4",
        // parentPath "/sdcard/a/" and extension "mp4", so the type is MOVIE.
        this.filePath = path;
        this.fileName = FilenameUtils.getName(path);

        File ff = new File(path);
        parentPath = ff.getParent() + "/";

        this.size = size;
        this.time = time;
        this.date = KTools.getFormatDateTime2(this.time);
        this.extensionName = FilenameUtils.getExtension(this.fileName);
        setIcon();
        isMDFile = false;
        fileAbsolutePath = path;

    }

    //本地文件
    public FileEntity(File file) {
        // Reads the entry straight from the file system. fileAbsolutePath is rebuilt as the parent
        // plus "/" plus the name; for "/sdcard/x/n.txt" that is "/sdcard/x/n.txt" again, with
        // parentPath "/sdcard/x/".
        this.filePath = file.getPath();
        this.fileName = file.getName();
        this.isDirectory = file.isDirectory();
        this.size = file.length();
        this.time = file.lastModified();
        this.date = KTools.getFormatDateTime2(this.time);
        this.extensionName = FilenameUtils.getExtension(this.fileName);
        setIcon();
        isMDFile = false;
        parentPath = file.getParent() + "/";

        fileAbsolutePath = parentPath + this.fileName;

    }

    /**
     * 远程(MD)文件对象构造器
     */
    public FileEntity specialMDDir(DevicesEntity devicesEntity, String parentPath, String parent, long size, boolean isDirectory, long time) {
        // Overwrites this instance and returns it so calls can be chained. The share-device check
        // reads the global device from MDApplication, while the host comes from the devicesEntity
        // argument.
        this.filePath = parent;
        this.fileName = parent;
        this.isDirectory = isDirectory;
        this.size = size;
        this.time = time;
        this.date = KTools.getFormatDateTime2(this.time);
        this.extensionName = FilenameUtils.getExtension(this.fileName);
        setIcon();
        isMDFile = true;
        this.parentPath = parentPath + "/";
        String pathName = "";
        // On a share device with a non-empty shareDevDir, the first "/" is replaced by that
        // directory and a leading "/" is added. Example: parentPath "/docs/" with shareDevDir
        // "sd1" becomes "/sd1docs/".
        pathName = MDApplication.getDevicesEntity().isShareDevice && !TextUtils.isEmpty(MDApplication.shareDevDir) ? "/" + this.parentPath.replaceFirst("/", MDApplication.shareDevDir) : this.parentPath;
        fileAbsolutePath = "http://" + devicesEntity.useIP + "/usb" + pathName + this.fileName;
        return this;
    }


    //soso文件
    public FileEntity fileEntitySoSO(DevicesEntity devicesEntity, ResFileListEntity.ITEMLISTSBean sosoEntity) {
        // Fills this instance from a search-result item, where PATH_NAME is the full path of the
        // entry, and returns it for chaining.
        this.filePath = sosoEntity.getPATH_NAME();
        this.fileName = FilenameUtils.getName(this.filePath);
        this.isDirectory = sosoEntity.getIS_DIR();
        this.size = sosoEntity.getSIZE();
        this.time = sosoEntity.getMDF_TIME();
        this.date = sosoEntity.getFormatMDF_TIME();
        // Directories keep a null extension, which is fine because setIcon only reads it for
        // files.
        if (!this.isDirectory)
            this.extensionName = FilenameUtils.getExtension(this.fileName);
        setIcon();
        isMDFile = true;
        // Cuts the path at its last "/" and keeps that slash: "/music/a.mp3" gives "/music/".
        // PATH_NAME must contain a "/", or substring throws.
        this.parentPath = this.filePath.substring(0, this.filePath.lastIndexOf('/')) + "/";

        String pathName = "";
        // Without a global device the entry is returned with no fileAbsolutePath and no thumbnail
        // lookup.
        if (MDApplication.getDevicesEntity() == null) return this;
        pathName = MDApplication.getDevicesEntity().isShareDevice && !TextUtils.isEmpty(MDApplication.shareDevDir) ? "/" + this.parentPath.replaceFirst("/", MDApplication.shareDevDir) : this.parentPath;
        this.fileAbsolutePath = "http://" + devicesEntity.useIP + "/usb" + pathName + this.fileName;
        // fileType is already set by setIcon at this point, so only video entries look for a
        // cached thumbnail.
        if (this.fileType == FileType.MOVIE) {
            File file = new File(MDApplication.getAPPContext().getExternalCacheDir(), "videoTHRUMB");
            // The hash key starts at "usb", so the host part of the URL is left out. If "usb" is
            // missing, the whole URL is hashed.
            int usbIndex = this.fileAbsolutePath.indexOf("usb");
            if (usbIndex == -1) usbIndex = 0;
            String fileName = MD5.md5(this.fileAbsolutePath.substring(usbIndex));
            File overageThrumbVideo = new File(file, fileName);
            if (overageThrumbVideo.exists()) videoTHRUMB_PATH = overageThrumbVideo.getPath();
        }

        return this;
    }

    //非soso文件
    public FileEntity(DevicesEntity devicesEntity, ResFileListEntity.ITEMLISTSBean listsBean) {
        // Builds a file entry from a listing item, where PATH_NAME is the folder and NAME is the
        // entry name. filePath joins the two with no separator inserted between them.
        this.filePath = listsBean.getPATH_NAME();
        this.fileName = listsBean.getNAME();
        this.filePath += this.fileName;
        // When NAME is empty, the name falls back to the last segment of the joined path.
        if (TextUtils.isEmpty(this.fileName))
            this.fileName = FilenameUtils.getName(this.filePath);
        // Entries built here are always files, never folders, whatever the item says.
        this.isDirectory = false;
        this.size = listsBean.getSIZE();
        this.time = listsBean.getMDF_TIME();
        this.date = listsBean.getFormatMDF_TIME();
        this.extensionName = FilenameUtils.getExtension(this.fileName);
        setIcon();
        isMDFile = true;
        this.parentPath = listsBean.getPATH_NAME() + "/";

        String pathName = "";
        // Returns before fileAbsolutePath is built when no global device exists, so that field
        // stays null.
        if (MDApplication.getDevicesEntity() == null) return;
        pathName = MDApplication.getDevicesEntity().isShareDevice && !TextUtils.isEmpty(MDApplication.shareDevDir) ? "/" + this.parentPath.replaceFirst("/", MDApplication.shareDevDir) : this.parentPath;
        // The URL uses fileName on top of pathName, which was built from PATH_NAME plus "/".
        this.fileAbsolutePath = "http://" + devicesEntity.useIP + "/usb" + pathName + this.fileName;
        // Same thumbnail lookup as fileEntitySoSO: the MD5 of the URL from "usb" onward is used as
        // the name of a file in the cache's videoTHRUMB folder.
        if (this.fileType == FileType.MOVIE) {
            File file = new File(MDApplication.getAPPContext().getExternalCacheDir(), "videoTHRUMB");
            int usbIndex = this.fileAbsolutePath.indexOf("usb");
            if (usbIndex == -1) usbIndex = 0;
            String fileName = MD5.md5(this.fileAbsolutePath.substring(usbIndex));
            File overageThrumbVideo = new File(file, fileName);
            if (overageThrumbVideo.exists()) videoTHRUMB_PATH = overageThrumbVideo.getPath();
        }
    }



    /**
     * Builds an entry whose parent folder is given by the url argument, while PATH_NAME supplies
     * the entry's own path and name.
     */
    public FileEntity(DevicesEntity devicesEntity, ResFileListEntity.ITEMLISTSBean fileEntity, String url) {
        this.filePath = fileEntity.getPATH_NAME();
        this.fileName = FilenameUtils.getName(this.filePath);
        this.isDirectory = fileEntity.getIS_DIR();
        this.size = fileEntity.getSIZE();
        this.time = fileEntity.getMDF_TIME();
        this.date = fileEntity.getFormatMDF_TIME();
        this.extensionName = FilenameUtils.getExtension(this.fileName);
        setIcon();
        isMDFile = true;
        // A url of "/" is treated as the root, so parentPath becomes "/" and not "//". Example:
        // "/music" becomes "/music/".
        if ("/".equals(url))
            url = "";
        url += "/";
        this.parentPath = url;

        String pathName = "";
        if (MDApplication.getDevicesEntity() == null) return;
        pathName = MDApplication.getDevicesEntity().isShareDevice && !TextUtils.isEmpty(MDApplication.shareDevDir) ? "/" + this.parentPath.replaceFirst("/", MDApplication.shareDevDir) : this.parentPath;
        // Unlike the listing constructor, this appends the full filePath instead of fileName.
        this.fileAbsolutePath = "http://" + devicesEntity.useIP + "/usb" + pathName + this.filePath;
        if (this.fileType == FileType.MOVIE) {
            File file = new File(MDApplication.getAPPContext().getExternalCacheDir(), "videoTHRUMB");
            int usbIndex = this.fileAbsolutePath.indexOf("usb");
            if (usbIndex == -1) usbIndex = 0;
            String fileName = MD5.md5(this.fileAbsolutePath.substring(usbIndex));
            File overageThrumbVideo = new File(file, fileName);
            if (overageThrumbVideo.exists()) videoTHRUMB_PATH = overageThrumbVideo.getPath();
        }
    }

    /**
     * Keeps fileType, icon and iconName consistent from isDirectory and the extension. Callers
     * must set isDirectory, and for files a non-null extensionName, before calling, or toLowerCase
     * throws.
     */
    private void setIcon() {
        if (isDirectory) {
            fileType = FileType.FOLDER;
            icon = R.drawable.icon_folder_m;
            iconName = "icon_folder_m";
        } else {
            // Lowercasing in place makes matching case-insensitive and stores the lowercased
            // value, so "MP4" is saved as "mp4" and maps to MOVIE.
            extensionName = extensionName.toLowerCase();
            switch (extensionName) {
                case "txt":
                case "log":
                case "java":
                case "css":
                case "js":
                case "json":
                case "xml":
                    fileType = FileType.TEXT;
                    icon = R.drawable.icon_document_m;
                    iconName = "icon_document_m";
                    break;
                case "html":
                case "htm":
                    fileType = FileType.HTML;
                    icon = R.drawable.icon_html;
                    iconName = "icon_html";
                    break;
                case "vcf":
                    fileType = FileType.CONTACT;
                    icon = R.drawable.icon_vcf_m;
                    iconName = "icon_vcf_m";
                    break;
                case "pdf":
                    fileType = FileType.PDF;
                    icon = R.drawable.icon_pdf_m;
                    iconName = "icon_pdf_m";
                    break;
                case "ppt":
                case "pptx":
                    fileType = FileType.PPT;
                    icon = R.drawable.icon_ppt_m;
                    iconName = "icon_ppt_m";
                    break;
                case "doc":
                case "rtf":
                case "docx":
                    fileType = FileType.DOC;
                    icon = R.drawable.icon_word_m;
                    iconName = "icon_word_m";
                    break;
                case "xls":
                case "xlsx":
                    fileType = FileType.XLS;
                    icon = R.drawable.icon_excel_m;
                    iconName = "icon_excel_m";
                    break;
                case "mp3":
                case "wav":
                case "flac":
                case "wma":
                case "midi":
                case "ogg":
                case "amr":
                    fileType = FileType.MUSIC;
                    icon = R.drawable.icon_music_m;
                    iconName = "icon_music_m";
                    break;
                case "mp4":
                case "rmvb":
                case "mov":
                case "avi":
                case "wmv":
                case "3gp":
                case "mkv":
                case "flv":
                case "mpg":
                case "rm":
                    fileType = FileType.MOVIE;
                    icon = R.drawable.icon_video_m;
                    iconName = "icon_video_m";
                    break;
                case "gif":
                case "jpg":
                case "jpeg":
                case "png":
                case "bmp":
                case "webp":
                    fileType = FileType.PICTURE;
                    icon = R.drawable.icon_picture_m;
                    iconName = "icon_picture_m";
                    break;
                case "zip":
                case "rar":
                case "7z":
                    fileType = FileType.ZIP;
                    icon = R.drawable.icon_package_m;
                    iconName = "icon_package_m";
                    break;
                case "apk":
                    fileType = FileType.APK;
                    icon = R.drawable.ic_apk;
                    iconName = "ic_apk";
                    break;
                // Any extension not listed, including an empty one, falls back to OTHER, which
                // both open paths reject with a dialog.
                default:
                    fileType = FileType.OTHER;
                    icon = R.drawable.icon_qita_m;
                    iconName = "icon_qita_m";
                    break;
            }
        }
    }

    /**
     * isMDFile is fixed by the constructor used, so the branch chosen depends on how the entry was
     * built.
     */
    public void openFile(Activity activity) {
        if (isMDFile) {
            openMDFile(activity);
        } else {
            openLocalFile(activity);
        }
    }


    /**
     * 打开本地文件
     */
    private void openLocalFile(Activity activity, String... ffpathes) {
        // The optional argument replaces fileAbsolutePath. tipOpenDevFile uses it to open the
        // cached download of a remote file through the same type switch.
        String ffpath = fileAbsolutePath;
        if (ffpathes != null && ffpathes.length > 0) {
            ffpath = ffpathes[0];
        }
        Intent intent;
        // FOLDER falls to default and does nothing, and so does a null fileType from the empty
        // constructor path.
        switch (fileType) { //文件类型
            case MOVIE: //视频
                openMovie(activity, ffpath, true);
                break;
            case DOC: //word文档
                intent = FileIntent.getWordFileIntent(ffpath);
                openFileAlert(activity, intent);
                break;
            case PPT: //ppt文件
                intent = FileIntent.getPptFileIntent(ffpath);
                openFileAlert(activity, intent);
                break;
            case XLS: //EXCEL文档
                intent = FileIntent.getExcelFileIntent(ffpath);
                openFileAlert(activity, intent);
                break;
            case TEXT: //TXT文本
                intent = FileIntent.getTextFileIntent(ffpath);
                openFileAlert(activity, intent);
                break;
            case HTML: //HTML
                intent = FileIntent.getHtmlFileIntent(ffpath);
                openFileAlert(activity, intent);
                break;
            case CONTACT: //联系人
                intent = FileIntent.getContactIntent(ffpath);
                openFileAlert(activity, intent);
                break;
            case PDF: //PDF文档
                intent = FileIntent.getPdfFileIntent(ffpath);
                openFileAlert(activity, intent);
                break;
            case ZIP: //压缩包
                intent = FileIntent.getZIPIntent(ffpath);
                openFileAlert(activity, intent);
                break;
            case APK: //安装包
                // Installer packages are launched directly, with no chooser dialog.
                activity.startActivity(FileIntent.getAPKFileIntent(ffpath));
                break;
            case OTHER:
                KTools.showDialog(activity, KTools.getStr8Res(activity, R.string.md_not_support_open_this_file));
                break;
            default:
                break;
        }
    }

    //打开本地文件时，弹出列表
    private void openFileAlert(final Activity activity, final Intent fileIntent) {
        // Lists every activity able to handle the intent, filters the list, and shows it as a
        // picker. The same list backs both the adapter and the click handler, so positions stay
        // aligned after the removals.
        PackageManager packageManager = activity.getPackageManager();
        final List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(fileIntent, 0);

        // Only the first match for that package is removed; the loop breaks at the first hit.
        if (fileType == FileType.MOVIE) { //视频不显示文件管理器
            int indexFileExp = -1;
            for (int i = 0; i < resolveInfos.size(); i++) {
                if ("com.android.fileexplorer".equals((resolveInfos.get(i)).activityInfo.packageName)) {
                    indexFileExp = i;
                    break;
                }
            }
            if (indexFileExp != -1) resolveInfos.remove(indexFileExp);
        }

        // This app's own handler is dropped for every type except HTML, so it appears as a choice
        // only for web pages.
        if (fileType != FileType.HTML) {//只有HTML文件可由本应用打开
            int indexFileExp = -1;
            for (int i = 0; i < resolveInfos.size(); i++) {
                if ("net.belnelix.magicdisc".equals((resolveInfos.get(i)).activityInfo.packageName)) {
                    indexFileExp = i;
                    break;
                }
            }
            if (indexFileExp != -1) resolveInfos.remove(indexFileExp);
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        // If no handler remains, the dialog still shows, with an empty list.
        View view = inflater.inflate(R.layout.open_local_file_alert_layout, null);
        ListView lv = (ListView) view.findViewById(R.id.lv_open_file);
        LocalOpenFileAlertAdapter adapter = new LocalOpenFileAlertAdapter(activity, resolveInfos);
        lv.setAdapter(adapter);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view)
                .create();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                ResolveInfo resolveInfo = resolveInfos.get(position);
                String packageName = resolveInfo.activityInfo.packageName;
                // This app's own entry opens the page in WebViewActivity, passing only the path of
                // the intent's data.
                if ("net.belnelix.magicdisc".equals(packageName)) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("TITLE", fileName);
                    intent.putExtra("IETM", fileIntent.getData().getPath());
                    activity.startActivity(intent);
                } else {
                    String className = resolveInfo.activityInfo.name;
                    ComponentName component = new ComponentName(packageName, className);
                    Intent intent = new Intent();
                    intent.setComponent(component);
                    Uri data = "http".equals(fileIntent.getData().getScheme()) ? fileIntent.getData() : Uri.fromFile(new File(fileIntent.getData().getPath()));
                    intent.setDataAndType(data, fileIntent.getType());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }

            }
        });
        dialog.show();
    }

    /**
     * 打开SD卡(MagicDisc)文件
     */
    private void openMDFile(Activity activity) {
        // Remote entries are never handed to other apps as http links, except videos. Documents
        // are first copied into the cache through openMDDocFile.
        switch (fileType) { //文件类型
            case MOVIE: //视频
                // isLocal false makes openMovie encode the URL instead of building a file Uri.
                openMovie(activity, fileAbsolutePath, false);
                break;
            case DOC: //word文档
            case PPT: //ppt文件
            case XLS: //EXCEL文档
            case TEXT: //TXT文本
            case PDF: //PDF文档
            case CONTACT:
                openMDDocFile();
                break;
            case HTML: //HTML
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("TITLE", fileName);
                // WebViewActivity gets the full http URL here, whereas the local path passes only
                // a file path.
                intent.putExtra("IETM", fileAbsolutePath);
                activity.startActivity(intent);
                break;
            case ZIP:
            case APK: //APK包
            case OTHER:
                KTools.showDialog(activity, KTools.getStr8Res(activity, R.string.remote_not_open_files));
                break;
            default:
                break;
        }
    }

    /**
     * Uses the foreground activity from AppManager rather than an argument, and does nothing if
     * there is none or it is finishing.
     */
    private void openMDDocFile() {
        final Activity activity = AppManager.getAppManager().currentActivity();
        if (activity == null || activity.isFinishing()) return;
        // The limit is 8 × 1024 × 1024 = 8,388,608 bytes; anything larger shows a dialog and is
        // not downloaded.
        if (size > 1024 * 1024 * 8) {
            KTools.showDialog(activity, KTools.getStr8Res(activity, R.string.file_too_large_not_check));
            return;
        }
        final File cacheDir = activity.getExternalCacheDir();
        // The cached copy is named only by fileName, so two remote files with the same name share
        // one cache file.
        final File downPathFile = new File(cacheDir, fileName);
        // Canonical paths are compared, so a name such as "../a.pdf" that resolves outside the
        // cache folder is refused with the open-failed dialog.
        if (!isInsideDir(cacheDir, downPathFile)) {
            KTools.showDialog(activity, KTools.getStr8Res2(activity, R.string.open_file_faile, fileName));
            return;
        }
        // A file is reused only when its length equals size; a partial file of another length is
        // downloaded again.
        if (downPathFile.exists() && downPathFile.length() == size) {  //之前下载过就不再下载
            tipOpenDevFile(activity, downPathFile);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            LayoutInflater inflater = LayoutInflater.from(activity);
            View loadingView = inflater.inflate(R.layout.loading_md_file_open, null);
            final ProgressBar pb = (ProgressBar) loadingView.findViewById(R.id.progressBar2);
            final TextView text = (TextView) loadingView.findViewById(R.id.textView);
            builder.setView(loadingView);
            final AlertDialog dialog = builder.create();
            // With no device the method returns after building the dialog but before showing it.
            if (MDApplication.getDevicesEntity() == null) return;
            // The download target is the cache folder, the parent of downPathFile. The entry's own
            // date is passed instead of a fresh timestamp.
            final TaskUpDownEntity upDownEntity = new TaskUpDownEntity(fileName, filePath, date, size, isDirectory, fileType, fileAbsolutePath, downPathFile.getParent(), iconName, parentPath, isUpload, MDApplication.getDevicesEntity());
            // Cancel closes the dialog and stops the task. The polling loop then opens nothing,
            // because its UI actions check dialog.isShowing().
            loadingView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    upDownEntity.stopTask();
                }
            });
            // The download starts and is then polled every 120 ms on a pooled thread, while only
            // the dialog and text updates go through runOnUiThread.
            LiteGoTool.cachedExecute(new Runnable() {
                @Override
                public void run() {
                    final String[] messages = {
                            KTools.getStr8Res(activity, R.string.file_loading),
                            KTools.getStr8Res(activity, R.string.loading_slow),
                            KTools.getStr8Res(activity, R.string.hard_load_file),
                            KTools.getStr8Res(activity, R.string.hava_cup_tea),
                            KTools.getStr8Res(activity, R.string.just_finished_loading),
                            KTools.getStr8Res(activity, R.string.look_me_move),
                    };
                    upDownEntity.downMDFile4Open();
                    long millis = SystemClock.uptimeMillis();
                    while (true) {
                        int progress = (int) upDownEntity.stateProgress;
                        // Checks finish before failure and pause, so a task that reports finished
                        // wins over the other states in the same poll.
                        if (upDownEntity.isFinish) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Opens the file only if the dialog is still up, so a
                                    // cancelled download does not open anything later.
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                        tipOpenDevFile(activity, downPathFile);
                                    }
                                }
                            });
                            return;
                        } else if (upDownEntity.isFailure) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (dialog.isShowing()) dialog.dismiss();
                                    KTools.showDialog(activity, KTools.getStr8Res2(activity, R.string.open_file_faile, fileName));
                                }
                            });
                            return;
                        } else if (upDownEntity.isPause) {
                            break;
                        }
                        pb.setProgress(progress);
                        // Roughly every 3.6 s a random one of the six messages is shown. Example:
                        // Math.random() of 0.99 gives index 5, the last entry.
                        if (SystemClock.uptimeMillis() - millis > 3600) {//定时随机切换提示文字
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    text.setText(messages[(int) (Math.random() * messages.length)]);
                                }
                            });
                            millis = SystemClock.uptimeMillis();
                        }
                        SystemClock.sleep(120);
                    }
                    if (dialog.isShowing()) dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Resolves both paths canonically, which removes ".." and symlinks, then requires the target
     * to start with the base plus a separator. A null dir means the current working folder, and an
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            File base = dir != null ? dir : new File("").getAbsoluteFile();
            String basePath = base.getCanonicalPath();
            String targetPath = file.getCanonicalPath();
            // The added separator stops "/a/cache" from matching "/a/cache2/f"; only paths under
            // "/a/cache/" pass.
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Shows a confirm dialog before opening a downloaded copy, unless the user has turned that
     * off. The flag defaults to true, so the dialog appears on first use.
     */
    private void tipOpenDevFile(final Activity activity, final File downPathFile) {
        if (PreferencesTool.getBoolean("IS_TIP_SEE_DEV_DOCUMENT", true)) {
            KTools.showNoTipDialog(activity, KTools.getStr8Res(activity, R.string.check_not_aotu_update), false, KTools.getStr8Res(activity, R.string.cancel_text), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is read from the view's default tag and the checkbox from
                            // the tag keyed by the layout id, so showNoTipDialog must set both.
                            AlertDialog dialog = (AlertDialog) v.getTag();
                            dialog.dismiss();
                        }
                    }, KTools.getStr8Res(activity, R.string.check_file), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean isNotTip = ((CheckBox) v.getTag(R.layout.alert_dialog_notip_layout)).isChecked();
                            // Stores the inverse of the checkbox, so ticking it stops later
                            // prompts; cancelling leaves the setting unchanged.
                            PreferencesTool.put("IS_TIP_SEE_DEV_DOCUMENT", !isNotTip);
                            AlertDialog dialog = (AlertDialog) v.getTag();
                            dialog.dismiss();
                            // Opens the cached copy through the local path, so fileType picks the
                            // typed intent and chooser for that file.
                            openLocalFile(activity, downPathFile.getPath());
                        }
                    }
            );
        } else {
            openLocalFile(activity, downPathFile.getPath());
        }

    }

    /**
     * Plays a video with either the in-app player, StartActivity, or an app picked from the system
     * chooser. The choice is saved as 110 for the in-app player and 111 for the system one, and
     * reused once prompting is off.
     */
    private void openMovie(final Activity activity, final String ffpath, final boolean isLocal) {
        if (PreferencesTool.getBoolean("IS_TIP_SELECT_PLAYER_MOVIE", true)) {
            KTools.showNoTipDialog(activity, KTools.getStr8Res(activity, R.string.select_player_title), true, KTools.getStr8Res(activity, R.string.md_player), new View.OnClickListener() {  //每次打开视频时，是否展示选择播放器弹框
                        @Override
                        public void onClick(View v) {
                            // Both buttons save the prompt flag from the checkbox before
                            // launching, so the choice made here can become the default.
                            boolean isNotTip = ((CheckBox) v.getTag(R.layout.alert_dialog_notip_layout)).isChecked();
                            PreferencesTool.put("IS_TIP_SELECT_PLAYER_MOVIE", !isNotTip);
                            AlertDialog dialog = (AlertDialog) v.getTag();
                            dialog.dismiss();
                            EventBus.getDefault().post(new EventBusMessage(51));
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setClass(activity, StartActivity.class);
                            if (isLocal) {
                                intent.setDataAndType(Uri.fromFile(new File(ffpath)), "video/*");
                            } else {
                                // Remote URLs are encoded by KTools.urlEncode before parsing;
                                // local paths become file Uris with no encoding.
                                String url = KTools.urlEncode(ffpath);
                                intent.setDataAndType(Uri.parse(url), "video/*");
                            }
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                            PreferencesTool.put("SELECT_PLAYER_MOVIE", 110);
                        }
                    }, KTools.getStr8Res(activity, R.string.system_player), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean isNotTip = ((CheckBox) v.getTag(R.layout.alert_dialog_notip_layout)).isChecked();
                            PreferencesTool.put("IS_TIP_SELECT_PLAYER_MOVIE", !isNotTip);
                            AlertDialog dialog = (AlertDialog) v.getTag();
                            dialog.dismiss();
                            EventBus.getDefault().post(new EventBusMessage(51));
                            if (isLocal) {
                                Intent intent = FileIntent.getVideoFileIntent(ffpath);
                                openFileAlert(activity, intent);
                            } else {
                                // The remote system-player case passes a bare ACTION_VIEW intent,
                                // so openFileAlert lists every app that claims video over that
                                // URL.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                String url = KTools.urlEncode(ffpath);
                                intent.setDataAndType(Uri.parse(url), "video/*");
                                openFileAlert(activity, intent);
                            }
                            PreferencesTool.put("SELECT_PLAYER_MOVIE", 111);
                        }
                    }
            );
        } else {
            // Defaults to 110, so without a saved choice the in-app player is used; any other
            // stored value takes the system-player branch.
            int whoSelect = PreferencesTool.getInt("SELECT_PLAYER_MOVIE", 110);
            EventBus.getDefault().post(new EventBusMessage(51));
            if (whoSelect == 110) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClass(activity, StartActivity.class);
                if (isLocal) {
                    intent.setDataAndType(Uri.fromFile(new File(ffpath)), "video/*");
                } else {
                    String url = KTools.urlEncode(ffpath);
                    intent.setDataAndType(Uri.parse(url), "video/*");
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } else {
                if (isLocal) {
                    Intent intent = FileIntent.getVideoFileIntent(ffpath);
                    openFileAlert(activity, intent);

                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String url = KTools.urlEncode(ffpath);
                    intent.setDataAndType(Uri.parse(url), "video/*");
                    openFileAlert(activity, intent);
                }
            }
        }
    }

}
