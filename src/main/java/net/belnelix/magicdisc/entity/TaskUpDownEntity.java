/*
 * Stores one upload or download job as a LiteOrm row and runs it on a background executor as an
 * HTTP transfer to or from a device. downOrup inserts the row only when no matching unfinished job
 * exists, then reStartUpDown submits a runnable to the upload or download executor. That runnable
 * checks the volatile isStop and isPause flags before it calls ftpUp or ftpDown. Those methods
 * build an HttpUpDownLoadFileTool whose listener writes progress, rate and the finish or failure
 * flags back into this object, updates the row, posts EventBus events and drops the task from
 * UpDownTaskingTool. pauseTask, stopTask and reStartTask act on the same flags and tool from other
 * threads, while downMDFile4Open reuses the single-file download path without touching the
 * database.
 */
package net.belnelix.magicdisc.entity;

import android.text.TextUtils;

import com.litesuits.android.log.Log;
import com.litesuits.common.io.FilenameUtils;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.enums.AssignType;

import java.io.File;
import java.io.Serializable;

import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.evententity.MainActivityEvent;
import net.belnelix.magicdisc.evententity.TaskDownUpEvent;
import net.belnelix.magicdisc.interfaces.UpDownloadResultListener;
import net.belnelix.magicdisc.net.HttpUpDownLoadFileTool;
import net.belnelix.magicdisc.tools.LiteGoTool;
import net.belnelix.magicdisc.tools.LiteOrmTool;
import net.belnelix.magicdisc.tools.UpDownTaskingTool;
import net.belnelix.magicdisc.type.FileType;

import org.greenrobot.eventbus.EventBus;

/**
 * 记录上传下载文件实体
 */
@Table("MDTaskUpDownEntity2")
public class  TaskUpDownEntity implements Serializable {

    /*共享设备且权限为2时为110，否则为100*/
    public int logDevType = 100;
    /**
     * Stays 0 until LiteOrmTool.insert in downOrup stores the row and the ORM assigns it.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    @Column("_id")
    public int id;/*记录ID*/

    /**
     * Set from deviceInfo only in downOrup, just before the insert, so the stored row carries the
     * same value the duplicate query compared.
     */
    public String dev_mac;


    @NotNull
    public String fileName;/*文件名*/

    /**
     * Used in this class only as a key of the duplicate-job query; the transfer paths are built
     * from parentPath and fileName instead.
     */
    @NotNull
    public String filePath;/*文件在设备的相对路径*/

    public String date;/*文件日期*/
    /**
     * For a single file, a SAME result is chosen by comparing this against the remote size on
     * upload or the local file length on download; for a directory the subFileSize callback
     * overwrites it.
     */
    public long size;/*文件大小*/
    public boolean isDirectory;/*是否为目录*/
    /**
     * DOC, PPT, XLS and CONTACT uploads skip the remote size probe and pass 0L to uploadFile.
     */
    public FileType fileType;/*文件类型*/
    public String fileAbsolutePath;/*文件的绝对路径*/
    public String iconName;/*文件图标的名称*/

    /**
     * For a single-file upload the shared-device directory is spliced in and a trailing slash
     * added; for a file download the local target is this plus "/" plus fileName.
     */
    @NotNull
    public String downOrupFilePath;/*下载的本地目录或上传的目标目录*/

    /**
     * Persisted and part of the duplicate query, so only unfinished rows block adding the same job
     * again; set to true on both OK and SAME results.
     */
    public boolean isFinish;/*文件是否下载或上传完成*/
    /**
     * Not persisted; any result code other than OK or SAME sets it together with isPause, so a
     * failed task stays in the paused state until reStartTask.
     */
    @Ignore
    public boolean isFailure;/*文件是否下载或上传失败*/
    /**
     * Joined directly with fileName and no separator added, so "/music/" and "a.mp3" give
     * "/music/a.mp3"; without a trailing slash the two names run together.
     */
    private String parentPath;/*文件所在目录的路径*/
    public boolean isUpload;/*是否为上传任务，否则是下载任务*/

    /**
     * Written by stopTask on the caller's thread and read by the executor runnable; nothing in
     * this class clears it once set.
     */
    @Ignore
    public volatile boolean isStop;/*是否为取消上传或下载*/
    /**
     * Set by pauseTask, stopTask and every failure callback; reStartTask is the only place in this
     * class that clears it.
     */
    @Ignore
    public volatile boolean isPause;/*是否暂停上传或下载*/
    /**
     * Replaced by a new instance each time ftpUp, ftpDown or downMDFile4Open runs; while it is
     * still null, pause and stop act only through the flags.
     */
    @Ignore
    private HttpUpDownLoadFileTool loadFileTool;/*上传下载工具*/
    /**
     * Not persisted, so an instance read back from the database has none until reStartUpDown is
     * given one.
     */
    @Ignore
    private DevicesEntity deviceInfo;/*设备信息*/
    /**
     * True from the moment a runnable is submitted until it starts running, which lets reStartTask
     * tell a still-pending job from one that has already ended.
     */
    @Ignore
    private volatile boolean isQueued;/*已排队，尚未开始*/
    /**
     * For single files this holds the percentage from process(); for folders it counts sub-files
     * that returned OK, going up by one per file.
     */
    @Ignore
    public float stateProgress;/*进度*/
    /**
     * Reset to "0B" each time the task is queued; the folder-upload listener keeps only values
     * containing "MB" or "KB".
     */
    @Ignore
    public String transferRate;/*速度*/
    /*界面*/
    @Ignore
    public boolean checked;
    @Ignore
    public boolean actionVisible;

    /**
     * Leaves deviceInfo and loadFileTool null, so reStartUpDown must be given a device before any
     * transfer can begin.
     */
    public TaskUpDownEntity() {
    }

    /**
     * Sets neither dev_mac nor logDevType; downOrup fills both from deviceInfo before the insert.
     */
    public TaskUpDownEntity(String fileName, String filePath, String date, long size, boolean isDirectory, FileType fileType, String fileAbsolutePath, String downOrupFilePath, String iconName, String parentPath, boolean isUpload, DevicesEntity deviceInfo) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.date = date;
        this.size = size;
        this.isDirectory = isDirectory;
        this.fileType = fileType;
        this.fileAbsolutePath = fileAbsolutePath;
        this.downOrupFilePath = downOrupFilePath;
        this.iconName = iconName;
        this.parentPath = parentPath;
        this.isUpload = isUpload;
        this.deviceInfo = deviceInfo;
    }

    /**
     * isPause is set as well, so a running transfer is told to stop exactly as a pause would. In
     * this class the row is deleted only by the queued runnable, so deletion happens only when the
     * job had not started yet.
     */
    public void stopTask() {
        isPause = true;
        isStop = true;
        if (loadFileTool != null) {
            loadFileTool.setStop();
        }
    }

    /**
     * A job that is still queued sees isPause when it starts and returns without transferring. It
     * then leaves isQueued false, so reStartTask submits it again.
     */
    public void pauseTask() {
        isPause = true;
        if (loadFileTool != null) {
            loadFileTool.setStop();
        }
    }

    /**
     * A task whose queued job has not started yet only needs isPause cleared: that job then
     * proceeds on its own. Any other task (its job ended paused or failed, before or after it ran)
     * is queued again.
     */
    public void reStartTask() {
        // Cleared first so that a pending runnable starting after this point goes on to the
        // transfer.
        isPause = false;
        if (loadFileTool != null) {
            loadFileTool.reStart();
        }
        if (!isQueued) {
            // Passes false so the task is not added to UpDownTaskingTool again and no new
            // MainActivityEvent is posted; the stored deviceInfo is used, which is null for an
            // instance loaded from the database until a device is supplied.
            reStartUpDown(deviceInfo,false);
        }
    }

    /**
     * 加入数据库和执行上传或下载
     */
    public boolean downOrup() {
        // Worked out the same way logDevType is set below, so the query compares against the value
        // this row would be stored with: a shared device with sauthority 2 gives 110, anything
        // else gives 100.
        int devType = 100;
        if (deviceInfo.isShareDevice && deviceInfo.sauthority == 2) {
            devType = 110;
        }
        // Counts unfinished rows with the same device, path, target directory, direction and
        // device type; finished rows don't block re-adding.
        QueryBuilder<TaskUpDownEntity> qb = new QueryBuilder<TaskUpDownEntity>(TaskUpDownEntity.class)
                .whereEquals("dev_mac", deviceInfo.dev_mac)
                .whereAppendAnd()
                .whereEquals("filePath", filePath)
                .whereAppendAnd()
                .whereEquals("downOrupFilePath", downOrupFilePath)
                .whereAppendAnd()
                .whereEquals("isUpload", isUpload)
                .whereAppendAnd()
                .whereEquals("isFinish", false)
                .whereAppendAnd()
                .whereEquals("logDevType", devType);
        // A nonzero count means an equal pending job exists, so nothing is stored or queued and
        // false is returned.
        if (LiteOrmTool.queryCount(qb) == 0L) {
            // dev_mac and logDevType are set before the insert so the new row matches what the
            // next duplicate query will look for.
            dev_mac = deviceInfo.dev_mac;
            if (deviceInfo.isShareDevice && deviceInfo.sauthority == 2) {
                logDevType = 110;
            }
            LiteOrmTool.insert(this);
            // isAdd is true here, so the task is registered with UpDownTaskingTool and announced
            // exactly once.
            reStartUpDown(deviceInfo,true);
            return true;
        }
        return false;
    }

    /**
     * 准备上传或下载
     *
     * @param deviceInfo 设备信息
     * @param isAdd      是否为新加入的任务
     */
    public void reStartUpDown(DevicesEntity deviceInfo,boolean isAdd) {
        // A device that is already stored is kept; the argument is used only when none is set, as
        // for an entity loaded from the database.
        if (this.deviceInfo == null) {
            this.deviceInfo = deviceInfo;
        }
        transferRate = "0B";
        if (isUpload) {
            /*上传*/
            if(isAdd){
                EventBus.getDefault().post(new MainActivityEvent(2, true));
                UpDownTaskingTool.addUping(this);
            }
            // Set before submission so that a reStartTask call in the gap before the runnable
            // starts doesn't submit a second job.
            isQueued = true;
            LiteGoTool.executeUpload(new Runnable() {
                @Override
                public void run() {
                    // Cleared as soon as the job starts, so any later reStartTask after a pause or
                    // failure submits a fresh one.
                    isQueued = false;
                    // isStop must be tested before isPause because stopTask sets both; the other
                    // order would leave a stopped job's row and tracker entry in place.
                    if (isStop) {
                        LiteOrmTool.delete(TaskUpDownEntity.this);
                        UpDownTaskingTool.removeUp(TaskUpDownEntity.this);
                    } else if (isPause) {
                    } else {
                        // A paused job falls through doing nothing and keeps its row and tracker
                        // entry; isQueued is already false, so reStartTask will submit it again.
                        ftpUp();
                    }
                }
            });
        } else {
            /*下载*/
            if(isAdd){
                EventBus.getDefault().post(new MainActivityEvent(2, true));
                UpDownTaskingTool.addDowning(this);
            }
            isQueued = true;
            LiteGoTool.executeDownload(new Runnable() {
                @Override
                public void run() {
                    isQueued = false;
                    // Same stop handling as the upload branch, only with the download tracker.
                    if (isStop) {
                        UpDownTaskingTool.removeDown(TaskUpDownEntity.this);
                        LiteOrmTool.delete(TaskUpDownEntity.this);
                    } else if (isPause) {

                    } else {
                        ftpDown();
                    }
                }
            });
        }
    }

    /**
     * 文件上传
     */
    private void ftpUp() {
        if (isDirectory) {
            UpDownloadResultListener upDownloadResultListener = new UpDownloadResultListener() {

                @Override
                public void subFileSize(int size) {
                    // Overwrites the stored size with the value the tool reports for the folder.
                    TaskUpDownEntity.this.size = size;
                }

                @Override
                public void result(String code) {
                    Log.i("当前文件上传结果=" + code);
                    if ("OK".equals(code)) {
                        //上传成功
                        stateProgress++;
                    }
                }

                @Override
                public void process(float currentPercent, String transferredRate) {
                    Log.i("当前文件上传进度= " + currentPercent + ",速度= " + transferredRate);
                    // Only rates containing "MB" or "KB" are kept; any other string leaves the
                    // previous rate shown.
                    if (transferredRate.contains("MB") || transferredRate.contains("KB")) {
                        transferRate = transferredRate;
                    }
                }

                @Override
                public void folderResult(String code) {
                    // OK and SAME are handled alike: the row is marked finished and updated,
                    // MainActivityEvent(2, false) and TaskDownUpEvent(1, this) are posted, and the
                    // task leaves the upload tracker.
                    if ("OK".equals(code)) {
                        //上传成功
                        Log.i(fileName + " 上传文件夹成功！");
                        isFinish = true;
                        isFailure = false;
                        LiteOrmTool.update(TaskUpDownEntity.this);
                        EventBus.getDefault().post(new MainActivityEvent(2, false));
                        EventBus.getDefault().post(new TaskDownUpEvent(1, TaskUpDownEntity.this));
                        UpDownTaskingTool.removeUp(TaskUpDownEntity.this);
                    } else if ("SAME".equals(code)) {
                        //已经存在
                        Log.i(fileName + " 上传文件夹已经存在！");
                        isFinish = true;
                        isFailure = false;
                        LiteOrmTool.update(TaskUpDownEntity.this);
                        EventBus.getDefault().post(new MainActivityEvent(2, false));
                        EventBus.getDefault().post(new TaskDownUpEvent(1, TaskUpDownEntity.this));
                        UpDownTaskingTool.removeUp(TaskUpDownEntity.this);
                    } else {
                        // The row stays unfinished and isPause is set, so the task looks paused
                        // and reStartTask can queue it again.
                        Log.i(fileName + " 上传文件夹失败，ERROR= " + emsg);
                        isFailure = true;
                        isPause = true;
                    }
                }
            };
            loadFileTool = new HttpUpDownLoadFileTool(deviceInfo, upDownloadResultListener);

            // The host defaults to useIP with the fixed port 8088; for a Peergine device it is
            // replaced by the connection entity's local IP and client port.
            String host = deviceInfo.useIP + ":" + 8088;

            if (deviceInfo.isPeergine) {
                PeergineConnEntity pgEntity = deviceInfo.pgConnTool.getPeerginEntity();
                host = pgEntity.sLocalIP + ":" + pgEntity.sHttp2ClientPort;
            }
            String fileUrl = "http://" + host;
            String friendFilePathLocal = parentPath + fileName;
            // Unlike the single-file branch, the folder upload applies no shared-device prefix and
            // no trailing slash to the target.
            String uploadPath = downOrupFilePath;

            loadFileTool.uploadFolder(friendFilePathLocal, uploadPath, fileUrl);
        } else {
            //上传判断文件
            UpDownloadResultListener upDownloadResultListener = new UpDownloadResultListener() {

                @Override
                public void process(float currentPercent, String transferredRate) {
                    Log.i("上传进度= " + currentPercent + "，速度= " + transferredRate);
                    transferRate = transferredRate;
                    stateProgress = currentPercent;
                }

                @Override
                public void result(String code) {
                    Log.i("上传结果=" + code);
                    if ("OK".equals(code)) {
                        //上传成功
                        Log.i(fileName + " 上传文件成功！");
                        isFinish = true;
                        isFailure = false;
                        LiteOrmTool.update(TaskUpDownEntity.this);
                        EventBus.getDefault().post(new MainActivityEvent(2, false));
                        EventBus.getDefault().post(new TaskDownUpEvent(1, TaskUpDownEntity.this));
                        UpDownTaskingTool.removeUp(TaskUpDownEntity.this);
                    } else if ("SAME".equals(code)) {
                        //已经存在
                        Log.i(fileName + " 上传文件已经存在！");
                        isFinish = true;
                        isFailure = false;
                        LiteOrmTool.update(TaskUpDownEntity.this);
                        EventBus.getDefault().post(new MainActivityEvent(2, false));
                        EventBus.getDefault().post(new TaskDownUpEvent(1, TaskUpDownEntity.this));
                        UpDownTaskingTool.removeUp(TaskUpDownEntity.this);
                    } else {
                        Log.i(fileName + " 上传文件失败，ERROR= " + emsg);
                        isFailure = true;
                        isPause = true;
                    }
                }
            };
            loadFileTool = new HttpUpDownLoadFileTool(deviceInfo, upDownloadResultListener);

            String host = deviceInfo.useIP + ":" + 8088;

            if (deviceInfo.isPeergine) {
                PeergineConnEntity pgEntity = deviceInfo.pgConnTool.getPeerginEntity();
                host = pgEntity.sLocalIP + ":" + pgEntity.sHttp2ClientPort;
            }
            String friendFilePathLocal = parentPath + fileName;
            String fileUrl = "http://" + host;
            String uploadPath = downOrupFilePath;
            // replaceFirst swaps the first "/" for shareDevDir and a leading slash is then added
            // back. For example "/photos" with shareDevDir "share/" becomes "/share/photos".
            if(deviceInfo.isShareDevice&&!TextUtils.isEmpty(MDApplication.shareDevDir)){
                uploadPath = "/"+uploadPath.replaceFirst("/", MDApplication.shareDevDir);
            }
            // The trailing slash makes fileUrl + uploadPath end at the directory, for example
            // "/share/photos/".
            uploadPath += "/";
            if (fileType == FileType.DOC || fileType == FileType.PPT || fileType == FileType.XLS || fileType == FileType.CONTACT) {
                loadFileTool.uploadFile(friendFilePathLocal, fileUrl + uploadPath, 0L);
            } else {
                // Asks the server for the size of the file already stored there. With a local size
                // of 1000, a remote 1000 gives SAME through the listener on this thread, and a
                // remote 400 passes 400 on to uploadFile.
                long fileSize = loadFileTool.getMDFileSize(FilenameUtils.getName(friendFilePathLocal), fileUrl, uploadPath);
                if (fileSize >= size) {
                    upDownloadResultListener.result("SAME");
                } else {
                    loadFileTool.uploadFile(friendFilePathLocal, fileUrl + uploadPath, fileSize);
                }
            }
        }
    }

    /**
     * Mirrors ftpUp for downloads, posting TaskDownUpEvent with 2 instead of 1 and removing the
     * task from the download tracker.
     */
    private void ftpDown() {
        if (isDirectory) {
            UpDownloadResultListener upDownloadResultListener = new UpDownloadResultListener() {

                @Override

                public void subFileSize(int size) {
                    TaskUpDownEntity.this.size = size;
                }

                @Override

                public void result(String code) {
                    Log.i("当前文件上传结果=" + code);
                    if ("OK".equals(code)) {
                        //下载成功
                        stateProgress++;
                    }
                }

                @Override
                public void process(float currentPercent, String transferredRate) {
                    Log.i("当前文件下载进度= " + currentPercent + "，速度= " + transferredRate);
                    // Unlike the folder-upload listener, every reported rate is stored here.
                    transferRate = transferredRate;
                }

                @Override
                public void folderResult(String code) {
                    if ("OK".equals(code)) {
                        //下载成功
                        Log.i(fileName + " 下载文件夹成功！");
                        isFinish = true;
                        isFailure = false;
                        LiteOrmTool.update(TaskUpDownEntity.this);
                        EventBus.getDefault().post(new MainActivityEvent(2, false));
                        EventBus.getDefault().post(new TaskDownUpEvent(2, TaskUpDownEntity.this));
                        UpDownTaskingTool.removeDown(TaskUpDownEntity.this);
                    } else if ("SAME".equals(code)) {
                        //本地已经存在
                        Log.i(fileName + " 下载文件夹本地已经存在！");
                        isFinish = true;
                        isFailure = false;
                        LiteOrmTool.update(TaskUpDownEntity.this);
                        EventBus.getDefault().post(new MainActivityEvent(2, false));
                        EventBus.getDefault().post(new TaskDownUpEvent(2, TaskUpDownEntity.this));
                        UpDownTaskingTool.removeDown(TaskUpDownEntity.this);
                    } else {
                        Log.i(fileName + " 下载文件夹失败");
                        isFailure = true;
                        isPause = true;
                    }
                }
            };
            loadFileTool = new HttpUpDownLoadFileTool(deviceInfo, upDownloadResultListener);

            String host = deviceInfo.useIP + ":" + 8088;

            if (deviceInfo.isPeergine) {
                PeergineConnEntity pgEntity = deviceInfo.pgConnTool.getPeerginEntity();
                host = pgEntity.sLocalIP + ":" + pgEntity.sHttp2ClientPort;
            }
            String fileUrl = "http://" + host;
            // The remote folder path and the local target directory are passed unchanged, with no
            // shared-device prefix.
            String friendFilePathMD = parentPath + fileName;
            String friendFilePathLocal = downOrupFilePath;
            loadFileTool.downloadFolder(friendFilePathMD, friendFilePathLocal, fileUrl);
        } else {
            UpDownloadResultListener upDownloadResultListener = new UpDownloadResultListener() {

                @Override
                public void process(float currentPercent, String transferredRate) {
                    Log.i("下载进度= " + currentPercent + "，速度= " + transferredRate);
                    transferRate = transferredRate;
                    stateProgress = currentPercent;
                }

                @Override
                public void result(String code) {
                    Log.i("下载结果=" + code);
                    if ("OK".equals(code)) {
                        //下载成功
                        Log.i(fileName + " 下载文件成功！");
                        isFinish = true;
                        isFailure = false;
                        LiteOrmTool.update(TaskUpDownEntity.this);
                        EventBus.getDefault().post(new MainActivityEvent(2, false));
                        EventBus.getDefault().post(new TaskDownUpEvent(2, TaskUpDownEntity.this));
                        UpDownTaskingTool.removeDown(TaskUpDownEntity.this);
                    } else if ("SAME".equals(code)) {
                        //本地已经存在
                        Log.i(fileName + " 下载文件本地已经存在！");
                        isFinish = true;
                        isFailure = false;
                        LiteOrmTool.update(TaskUpDownEntity.this);
                        EventBus.getDefault().post(new MainActivityEvent(2, false));
                        EventBus.getDefault().post(new TaskDownUpEvent(2, TaskUpDownEntity.this));
                        UpDownTaskingTool.removeDown(TaskUpDownEntity.this);
                    } else {
                        Log.i(fileName + " 下载文件失败");
                        isFailure = true;
                        isPause = true;
                    }
                }
            };
            loadFileTool = new HttpUpDownLoadFileTool(deviceInfo, upDownloadResultListener);

            String host = deviceInfo.useIP + ":" + 8088;

            if (deviceInfo.isPeergine) {
                PeergineConnEntity pgEntity = deviceInfo.pgConnTool.getPeerginEntity();
                host = pgEntity.sLocalIP + ":" + pgEntity.sHttp2ClientPort;
            }
            String fileUrl = "http://" + host;
            String parentPathMD = parentPath;
            if(deviceInfo.isShareDevice&&!TextUtils.isEmpty(MDApplication.shareDevDir)){
                // Same rewrite as the upload path: parentPath "/music/", shareDevDir "share/" and
                // fileName "a.mp3" give the URL path "/share/music/a.mp3".
                parentPathMD = "/"+parentPathMD.replaceFirst("/", MDApplication.shareDevDir);
            }
            fileUrl += parentPathMD + fileName;
            String friendFilePathLocal = downOrupFilePath + "/" + fileName;
            boolean isDown = true;
            File Local = new File(friendFilePathLocal);
            // An existing local file of exactly size bytes counts as already downloaded and gives
            // SAME; a file of any other length still goes to downloadFile.
            if (Local.exists() && size == Local.length()) {
                isDown = false;
                upDownloadResultListener.result("SAME");
            }
            if (isDown) {
                loadFileTool.downloadFile(fileUrl, friendFilePathLocal);
            }
        }
    }

    /**
     * 这里方法是用来点击列表中的文件，下载到本地打开
     */
    public void downMDFile4Open() {
        // Runs on the cached executor rather than the download executor, with no isQueued, isStop
        // or isPause checks, no database update, no events and no tracker entry. The outcome shows
        // only in isFinish, isFailure and the progress fields.
        LiteGoTool.cachedExecute(new Runnable() {
            @Override
            public void run() {
                UpDownloadResultListener upDownloadResultListener = new UpDownloadResultListener() {

                    @Override
                    public void process(float currentPercent, String transferredRate) {
                        Log.i("下载进度= " + currentPercent + "，速度= " + transferredRate);
                        transferRate = transferredRate;
                        stateProgress = currentPercent;
                    }

                    @Override
                    public void result(String code) {
                        Log.i("下载结果=" + code);
                        if ("OK".equals(code)) {
                            //下载成功
                            Log.i(fileName + " 下载文件成功！");
                            isFinish = true;
                            isFailure = false;
                        } else if ("SAME".equals(code)) {
                            //本地已经存在
                            Log.i(fileName + " 下载文件本地已经存在！");
                            isFinish = true;
                            isFailure = false;
                        } else {
                            Log.i(fileName + " 下载文件失败");
                            isFailure = true;
                            isPause = true;
                        }
                    }
                };
                // Replaces loadFileTool, so pauseTask or stopTask on this entity reaches this
                // transfer too.
                loadFileTool = new HttpUpDownLoadFileTool(deviceInfo, upDownloadResultListener);

                String host = deviceInfo.useIP + ":" + 8088;

                if (deviceInfo.isPeergine) {
                    PeergineConnEntity pgEntity = deviceInfo.pgConnTool.getPeerginEntity();
                    host = pgEntity.sLocalIP + ":" + pgEntity.sHttp2ClientPort;
                }
                String fileUrl = "http://" + host;
                String parentPathMD = parentPath;
                if(deviceInfo.isShareDevice&&!TextUtils.isEmpty(MDApplication.shareDevDir)){
                    // Builds the same URL path and local target as the single-file branch of
                    // ftpDown.
                    parentPathMD = "/"+parentPathMD.replaceFirst("/", MDApplication.shareDevDir);
                }
                fileUrl += parentPathMD + fileName;
                String friendFilePathLocal = downOrupFilePath + "/" + fileName;
                boolean isDown = true;
                File Local = new File(friendFilePathLocal);
                // A local file of exactly size bytes is reported as SAME and is not downloaded
                // again.
                if (Local.exists() && size == Local.length()) {
                    isDown = false;
                    upDownloadResultListener.result("SAME");
                }
                if (isDown) {
                    loadFileTool.downloadFile(fileUrl, friendFilePathLocal);
                }
            }
        });
    }
}
