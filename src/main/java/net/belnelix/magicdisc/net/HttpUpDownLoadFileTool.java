/*
 * Copies whole folder trees between local storage and a remote device over HTTP, one file at a
 * time, skipping files whose size already matches and resuming partial ones. uploadFolder and
 * downloadFolder first scan the source tree into downUpFileMap (remote entry to local entry) and
 * the folders list, create the folders on the target side, drop entries that need no transfer,
 * then start the chain. Each step takes and removes the first map entry and calls uploadFile or
 * downloadFile, which block the calling thread by polling isBusy. The request's onFinished clears
 * isBusy and posts the next step through LiteGoTool.executeUpload until the map is empty, then
 * reports folderResult. setStop cancels the running request and halts the chain; the map, the
 * folders list and the flags are shared by both directions.
 */
package net.belnelix.magicdisc.net;

import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.util.IOUtils;
import com.litesuits.android.log.Log;
import com.litesuits.common.io.FilenameUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.entity.CheckMDFileEntity;
import net.belnelix.magicdisc.entity.CommonTCPResPackage;
import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.entity.MLFileEntity;
import net.belnelix.magicdisc.entity.ResFileListEntity;
import net.belnelix.magicdisc.interfaces.UpDownloadResultListener;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.tools.LiteGoTool;
import net.belnelix.magicdisc.tools.StroagesTool;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Http 上传下载 文件 或文件夹
 */
public class HttpUpDownLoadFileTool {

    //////////////////////下载上传 公用部分////////////////////////////////
    private final UpDownloadResultListener listener;
    private final DevicesEntity entity;
    /**
     * Ordered map from remote-side entry to local-side entry for both directions; insertion order
     * is scan order, and each transfer step takes and removes the first entry, so files move in
     * the order they were found.
     */
    private LinkedHashMap<MLFileEntity, MLFileEntity> downUpFileMap = new LinkedHashMap<>();
    /**
     * Folder paths to create on the target side, in scan order; each parent is added before the
     * scan recurses into it, so parents always come before their children.
     */
    private ArrayList<String> folders = new ArrayList<>();
    /**
     * Uptime in ms at which the current request started; onLoading divides the bytes moved so far
     * by the time since then to get a speed.
     */
    private long timeLast;
    /**
     * Set by onCancelled and cleared by onStarted; while it is set, onFinished returns without
     * starting the next file, which is how setStop ends the chain.
     */
    private boolean taskCancel; //任务是否 被取消了
    /**
     * Checked before each folder creation and at the start of each scan and transfer step, so it
     * only prevents work that has not begun; the request already running is stopped through
     * cancelable.
     */
    private boolean stop;
    /**
     * Handle of the request in flight, replaced by every uploadFile and downloadFile call.
     */
    private Callback.Cancelable cancelable;
    /**
     * URL prefix of the current folder transfer, read again by every later chain step; volatile so
     * steps posted through executeUpload see the value written here.
     */
    private volatile String ip;

    public HttpUpDownLoadFileTool(DevicesEntity entity, UpDownloadResultListener listener) {
        this.entity = entity;
        this.listener = listener;
    }

    /**
     * The cancelled request's onCancelled sets taskCancel, so its onFinished does not post the
     * next file and the remaining map entries are left untouched.
     */
    public void setStop() {
        stop = true;
        if (cancelable != null) {
            cancelable.cancel();//取消当前任务
        }
    }

    /**
     * Only clears the stop flag; nothing in this method starts the chain again.
     */
    public void reStart() {
        stop = false;
    }

    ///////////////////////////上传文件夹或文件 部分//////////////////////////
    public boolean upFolderInError;

    /**
     * 上传文件夹 中 的 所有文件，包括子文件夹
     *
     * @param localFolder 要上传的文件或文件夹，本地
     * @param parentDir   远程父目录
     */
    public void uploadFolder(String localFolder, String parentDir, String ip) {
        this.ip = ip;
        File folder = new File(localFolder);
        // The root folder goes in first so it is created before anything inside it; its remote
        // path is parentDir plus the local folder name.
        folders.add(parentDir + "/" + folder.getName());
        //本地扫描
        findAllLocalFile(folder, parentDir + "/" + folder.getName());
        // The count is taken before filtering, so files skipped below still report result OK once
        // each and the caller's tally reaches this number.
        listener.subFileSize(downUpFileMap.size());
        //创建文件夹
        for (String dir : folders) {
            if (stop) {
                break;
            }
            File file = new File(dir);
            // Folders are created remotely in list order through CommonJsonTCPTool, so every
            // parent exists before its children.
            CommonJsonTCPTool.createFolder2MD(file.getParent(), file.getName(), entity);
        }

        //筛选 并 过滤 上传列表 remoteFile + local File
        Iterator<Map.Entry<MLFileEntity, MLFileEntity>> it = downUpFileMap.entrySet().iterator();//获取迭代器
        while (it.hasNext()) {
            Map.Entry<MLFileEntity, MLFileEntity> next = it.next();
            MLFileEntity set_key = next.getKey();
            MLFileEntity set_value = next.getValue();
            String fPathLocal = set_value.fpath;
            String fPathRemote = set_key.fpath;
            String path = new File(fPathRemote).getParent();
            // On a share device the first '/' of the remote directory is replaced by
            // MDApplication.shareDevDir and a '/' is put back in front, inserting the share
            // directory at the start of the path.
            if (entity.isShareDevice && !TextUtils.isEmpty(MDApplication.shareDevDir)) {
                //判断是否是分享 盘，是则替换掉/
                path = "/" + path.replaceFirst("/", MDApplication.shareDevDir);
            }
            // 0 covers a failed query and the extensions getMDFileSize never asks about; such
            // files fall through both checks below and are uploaded whole.
            long serverSize = getMDFileSize(FilenameUtils.getName(fPathLocal), ip, path + "/");
            if (serverSize > 0) {
                // Equal sizes count as already uploaded: the entry is dropped and OK reported. A
                // smaller server copy makes the upload resume, e.g. 10 MB local against 4 MB
                // remote sets offsize to 4 MB; a larger server copy leaves offsize as it was.
                if (serverSize == new File(fPathLocal).length()) {
                    //大小 一致，不上传
                    it.remove();
                    listener.result("OK");
                } else if (set_value.fsize > serverSize) {
                    //大小 不一致，且本地大于 远程，就续传
                    set_value.offsize = serverSize;
                }
            }
        }

        //所有文件 服务器上都已存在
        if (downUpFileMap.isEmpty()) {
            // Every file already matched, so SAME is reported instead of OK and no request is
            // made.
            listener.folderResult("SAME");
            return;
        }
        upFolderRecursion();//开始循环
    }

    //递归上传文件
    private void upFolderRecursion() {
        // One step per file; the map must not be empty, because iterator().next() throws on an
        // empty map, and both callers check isEmpty first.
        if (stop || MDApplication.getDevicesEntity() == null) {
            return;
        }
        Map.Entry<MLFileEntity, MLFileEntity> next = downUpFileMap.entrySet().iterator().next();
        MLFileEntity key = next.getKey();
        MLFileEntity value = next.getValue();
        // Removed before the upload starts so that onFinished, which tests isEmpty, sees only
        // files not yet begun.
        downUpFileMap.remove(key);

        String parentPath = new File(key.fpath).getParent();
        if (entity.isShareDevice && !TextUtils.isEmpty(MDApplication.shareDevDir)) {
            //判断是否是分享 盘，是则替换掉/
            parentPath = "/" + parentPath.replaceFirst("/", MDApplication.shareDevDir);
        }
        // Upload URL is the base address, the remote parent folder and a trailing '/'.
        String remotePath = ip + parentPath + "/";
        uploadFile(value.fpath, remotePath, value.offsize);
    }

    /**
     * 查找 本地所有文件
     *
     * @param file      本地文件夹
     * @param parentDir 对应的远程路径
     */
    private void findAllLocalFile(File file, String parentDir) {
        // A set stop flag or a missing current device cuts the walk short and leaves a partial
        // map.
        if (stop || MDApplication.getDevicesEntity() == null) {
            return;
        }
        if (file.exists()) {
            File[] folders = file.listFiles();
            // listFiles gives null when the path cannot be listed, and that branch is then
            // skipped.
            if (folders == null) {
                return;
            }
            for (File folder : folders) {
                String pathFolder = parentDir + "/" + folder.getName();
                if (folder.isDirectory()) {
                    //把文件夹路径 放进去
                    this.folders.add(pathFolder);
                    findAllLocalFile(folder, pathFolder);//递归
                } else {
                    //文件
                    MLFileEntity key = new MLFileEntity(pathFolder);
                    // The local length is stored so uploadFolder can compare it with the server
                    // size.
                    MLFileEntity value = new MLFileEntity(folder.getPath(), folder.length());//本地
                    downUpFileMap.put(key, value);//放Map 中
                }
            }
        }
    }

    /**
     * 上传  单个 文件
     *
     * @param lFilePath 全局路径
     * @param ip        远程上传地址
     * @param offsize   文件偏移量
     */
    public void uploadFile(final String lFilePath, String ip, long offsize) {
        //断点续传时，把偏移量之后的部分 拷贝到临时文件。只有拷贝 成功才是true
        boolean isMergeOK = false;
        String tempFilePath = null;
        File file = new File(lFilePath);
        // Resume only when there is an offset and internal storage has more free space than the
        // bytes left, e.g. a 10 MB file with a 4 MB offset needs over 6 MB free; the tail from
        // offsize onward is copied into a same-named temp file in the app's external files dir,
        // and that copy is what gets sent.
        if (offsize > 0 && StroagesTool.getInternalSDAvailable() > file.length() - offsize) {
            RandomAccessFile accessFile = null;
            FileOutputStream outputStream = null;
            try {
                accessFile = new RandomAccessFile(file, "r");//读文件
                File tempFile = new File(MDApplication.getAPPContext().getExternalFilesDir(null), FilenameUtils.getName(lFilePath));//临时文件
                if (!tempFile.getParentFile().exists()) {
                    // Creates the external files dir if it is missing, so the FileOutputStream can
                    // open.
                    tempFile.getParentFile().mkdir();
                }
                outputStream = new FileOutputStream(tempFile);//输出到临时文件;
                accessFile.seek(offsize);//设置偏移量
                byte[] buff = new byte[1024 * 1024];
                int len;
                //直到读完
                while ((len = accessFile.read(buff)) != -1) {
                    outputStream.write(buff, 0, len); //写文件
                }
                // Closed before isMergeOK is set, so a failing close also counts as a failed copy
                // and the whole original file is sent instead.
                outputStream.close();

                accessFile.close();

                isMergeOK = true;
                tempFilePath = tempFile.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.close(outputStream);
                IOUtils.close(accessFile);
            }
        }

        //是否拷贝成功，成功 则使用临时路径作为上传路径，否则原路径
        String uploadFilePath = (isMergeOK) ? tempFilePath : lFilePath;
        //拷贝失败 则从头上传
        offsize = (isMergeOK) ? offsize : 0;

        File uploadFile = new File(uploadFilePath);

        try {
            // Set before the request starts so the wait loop after it cannot run ahead of
            // onFinished.
            isBusy = true;
            String encode = KTools.urlEncode(ip);//编码
            final RequestParams params = new RequestParams(encode);
            params.addHeader("offsize", String.valueOf(offsize));//添加上传 本地文件的偏移量 ,0 则不合并
            params.setMultipart(true);
            params.addBodyParameter("do_add", "Add");
            params.addBodyParameter("file", uploadFile);

            //上传的核心 方法
            final long temPOff = offsize;//偏移量 结尾的 一个拷贝
            // Final copies for the callbacks; the offset and path together decide whether
            // onFinished deletes a temp file.
            final String temPath = uploadFilePath;
            cancelable = x.http().post(params, new Callback.ProgressCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.i("上传完成~" + result);
                    listener.result("OK");
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    Log.i("上传错误~");
                    listener.errorMsg(ex.getMessage());
                    listener.result("Error");
                    // Only marks the folder as failed; onFinished still moves on to the next file.
                    upFolderInError = true;
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    Log.i("上传取消~");
                    taskCancel = true;
                }

                @Override
                public void onFinished() {
                    Log.i("上传 onFinished~");
                    isBusy = false;
                    //续传时 删除临时文件
                    if (temPOff > 0 && temPath.contains(MDApplication.getAPPContext()
                            .getPackageName())) {
                        uploadFile.delete();
                    }
                    //如果任务被取消了 直接返回，不上传 新的文件
                    if (taskCancel) {
                        return;
                    }
                    // When the last file is done, the folder result is Error if any upload failed,
                    // else OK; otherwise the next step is posted through LiteGoTool.executeUpload
                    // rather than called inside this callback.
                    if (downUpFileMap.isEmpty()) {
                        if (upFolderInError) {
                            listener.folderResult("Error");
                        } else {
                            listener.folderResult("OK");
                        }
                    } else {
                        LiteGoTool.executeUpload(new Runnable() {//循环上传任务
                            @Override
                            public void run() {
                                upFolderRecursion();
                            }
                        });
                    }
                }

                @Override
                public void onWaiting() {
                    Log.i("上传 onWaiting~");
                }

                @Override
                public void onStarted() {
                    Log.i("上传 开始~");
                    taskCancel = false;
                    timeLast = SystemClock.uptimeMillis(); //获取系统 启动时间   开机到现在经过的时间（毫秒）
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    // Average speed since onStarted: e.g. 2,000,000 bytes after 4,000 ms is 500
                    // bytes per ms, times 1000 gives 500,000 bytes per second, then formatted for
                    // display.
                    float speedF = current * 1.0f / (SystemClock.uptimeMillis() - timeLast);//速度
                    int i = (int) (speedF * 1000);//每秒钟上传多少
                    String s = Formatter.formatFileSize(MDApplication.getAPPContext(), i);//格式化
                    //当前进度，含偏移量
                    float currentF = (temPOff + current) * 1.0f;
                    //总大小
                    float max = currentF / (temPOff + total);
                    float pro = max * 100;

                    listener.process(pro, s);
                }
            });
            // Blocks the calling thread until onFinished clears isBusy, so only one file is in
            // flight at a time.
            while (isBusy) {
                SystemClock.sleep(200);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // No callback will clear the flag if building or posting the request throws, so it is
            // cleared here; the chain does not continue from this path.
            isBusy = false;
        }
    }

    //////////////////////下载文件夹或文件 部分////////////////////////////////

    /**
     * 下载 的文件夹 和 所有子文件(remotePath)
     *
     * @param remotePath 远程父目录 全局路径
     * @param localPath  本地全局目录
     */
    public void downloadFolder(String remotePath, String localPath, String ip) {
        this.ip = ip;
        // Reset for each folder download so an earlier failure is not reported again.
        downFolderInError = false;
        //先获取远程目录 下的 所有子文件
        folders.add(localPath + "/" + FilenameUtils.getName(remotePath));
        // Starts at page 0; findAllMDFile fetches later pages and sub-folders on its own.
        findAllMDFile(remotePath, localPath, 0);
        //通知 一共有多少 子文件
        listener.subFileSize(downUpFileMap.size());
        //创建 所有文件夹
        if (!folders.isEmpty()) {
            // mkdir creates a single level only, which works because folders lists every parent
            // before its children.
            for (String path : folders) {
                if (stop) {
                    break;
                }
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdir();
                }
            }
        }
        //筛选 并 过滤 下载列表 remoteFile + local File
        Iterator<Map.Entry<MLFileEntity, MLFileEntity>> it = downUpFileMap.entrySet().iterator();//获取迭代器
        while (it.hasNext()) {
            Map.Entry<MLFileEntity, MLFileEntity> next = it.next();
            MLFileEntity set_key = next.getKey();
            MLFileEntity set_value = next.getValue();
            File local = new File(set_value.fpath);
            // A local file whose length equals the listed remote size counts as done; any other
            // existing file stays in the list and is left to downloadFile.
            if (local.exists() && local.length() == set_key.fsize) {
                it.remove();
                listener.result("OK");//文件大小一致，不下载
            }
        }
        //所有文件 本地都已存在
        if (downUpFileMap.isEmpty()) {
            listener.folderResult("SAME");
            return;
        }
        downFolderRecursion();//开始下载
    }


    //递归下载 文件夹 文件
    private void downFolderRecursion() {
        // Same precondition as the upload step: the map must not be empty when this runs.
        if (stop || MDApplication.getDevicesEntity() == null) {
            return;
        }
        Map.Entry<MLFileEntity, MLFileEntity> next = downUpFileMap.entrySet().iterator().next();
        MLFileEntity key = next.getKey();
        MLFileEntity value = next.getValue();
        //获取完就从 Map 中移除，
        downUpFileMap.remove(key);
        String remotePath = key.fpath;
        if (entity.isShareDevice && !TextUtils.isEmpty(MDApplication.shareDevDir)) {
            //判断是否是分享 盘，是则替换掉/
            remotePath = "/" + remotePath.replaceFirst("/", MDApplication.shareDevDir);
        }
        // Full URL is the base address followed by the remote file path; downloadFile URL-encodes
        // it.
        String path = ip + remotePath;

        downloadFile(path, value.fpath);//下载 文件到指定目录
    }

    /**
     * 查找 远程所有文件
     *
     * @param remoteFolder 父目录
     * @param localFolder  本地全局路径
     * @param pageSize     页码
     */
    private void findAllMDFile(String remoteFolder, String localFolder, int pageSize) {
        if (stop || MDApplication.getDevicesEntity() == null) {
            return;
        }
        // Listing request for one page (pageSize is a page index from 0) of one folder, with the
        // device's sauthority value, sent synchronously over the TCP JSON channel.
        String remoteFile = "{" +
                "\"REQ_TYPE\":20," +
                "\"PARENT_DIR\":\"" + remoteFolder + "\"," +
                "\"PAGING\":" + pageSize + "," +
                "\"USER_PERVIEW\":" + entity.sauthority + "}";
        //远程文件列表 Json
        CommonTCPResPackage resPackage = CommonJsonTCPTool.synctcpReqMD(CommonJsonTCPTool
                .getTcpReqPackage(entity, remoteFile), entity);
        if (resPackage != null) {
            final int type = resPackage.type;
            // Only a reply of type 0x0301 with RSP_CODE 0 and a list is used; any other reply, or
            // null, is only logged and this folder's files are left out of the transfer.
            if (type == 0x0301) {
                ResFileListEntity resEntity = JSON.parseObject(new String(KTools.copyOfRange
                        (resPackage.content, resPackage.length)), ResFileListEntity.class);
                if (resEntity.getRSP_CODE() == 0 && resEntity.getITEM_LISTS() != null) {
                    List<ResFileListEntity.ITEMLISTSBean> itemLists = resEntity.getITEM_LISTS();//文件信息列表
                    //本地文件夹 路径 + 远程父目录名字
                    String filePath = localFolder + "/" + FilenameUtils.getName(remoteFolder);
                    // An empty folder still has its local path recorded so it gets created; no
                    // further page is requested.
                    if (itemLists.isEmpty()) {
                        //文件夹为空
                        if (!folders.contains(filePath)) {
                            folders.add(filePath);
                        }
                    } else {
                        for (ResFileListEntity.ITEMLISTSBean list : itemLists) {
                            String fileName = list.getPATH_NAME();//名字
                            // Names that are empty, "." or "..", or that contain a separator, are
                            // dropped, so every local path built below stays one level inside
                            // filePath.
                            if (!isSingleName(fileName)) {
                                Log.i("skip entry: " + fileName);
                                continue;
                            }
                            if (list.getIS_DIR()) {
                                //文件夹
                                folders.add(filePath + "/" + fileName);//保存路径
                                //递归 循环遍历文件夹
                                findAllMDFile(remoteFolder + "/" + fileName, filePath, 0);
                            } else {
                                //文件
                                MLFileEntity key = new MLFileEntity(remoteFolder + "/" + fileName,
                                        list.getSIZE());//远程
                                MLFileEntity value = new MLFileEntity(filePath + "/" + fileName);
                                downUpFileMap.put(key, value);//放Map 中
                            }
                        }
                        //END_PAGE 是否是最后一页
                        if (resEntity.getEND_PAGE() != 0x01) {
                            //否，继续扫描下一页
                            findAllMDFile(remoteFolder, localFolder, ++pageSize);
                        }
                    }

                } else {
                    Log.i("resEntity.getRSP_CODE() != 0 || resEntity.getITEM_LISTS() == null");
                }
            } else {
                Log.i("type != 301");
            }
        } else {
            Log.i("发生异常，响应null");
        }
    }

    /**
     * Written by the request callbacks and polled by the thread waiting in uploadFile or
     * downloadFile; volatile makes the callback's write visible to that loop.
     */
    private volatile boolean isBusy;

    /**
     * Set by any failed download and read when the map empties to choose Error over OK.
     */
    private boolean downFolderInError;

    //文件名只能是单一层级的名字
    private static boolean isSingleName(String name) {
        // True only for a non-empty name that is not "." or ".." and has neither '/' nor the
        // platform separator, so appending it to a folder adds exactly one path level.
        return !TextUtils.isEmpty(name) && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
    }

    /**
     * 下载文件，支持断点续传
     *
     * @param remoteFile 远程 文件包括路径
     */
    public void downloadFile(final String remoteFile, final String localFile) {
        try {
            isBusy = true;
            String encode = KTools.urlEncode(remoteFile);//转码
            RequestParams params = new RequestParams(encode);
            //断点续传，不自动重命名
            params.setAutoResume(true);
            params.setAutoRename(false);
            params.setSaveFilePath(localFile);
            params.setCancelFast(true);//表示reg.isCancelled()立即为true，取消回调立即执行
            cancelable = x.http().get(params, new Callback.ProgressCallback<File>() {
                @Override
                public void onCancelled(CancelledException cex) {
                    Log.i("下载取消~" + Thread.currentThread().getName());
                    taskCancel = true;
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    Log.i("onError: 失败" + Thread.currentThread().getName());
                    listener.errorMsg(ex.getMessage());
                    listener.result("Error");
                    downFolderInError = true;
                }

                @Override
                public void onFinished() {
                    // Cleared before the cancel check so the waiting downloadFile call returns
                    // even for a cancelled task.
                    isBusy = false;
                    if (taskCancel) {
                        return;
                    } else {
                        Log.i("任务完成 " + Thread.currentThread().getName());
                    }
                    // Same hand-off as for uploads: report the folder result once the map is
                    // empty, else post the next downFolderRecursion.
                    if (downUpFileMap.isEmpty()) {
                        //下载完成，返回
                        listener.folderResult(downFolderInError ? "Error" : "OK");
                    } else {
                        //否则 下载下一个 文件
                        LiteGoTool.executeUpload(new Runnable() {//循环下载任务
                            @Override
                            public void run() {
                                downFolderRecursion();
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(File result) {
                    Log.i("下载成功 " + Thread.currentThread().getName());
                    listener.result("OK");
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    //速度
                    float speedF = current * 1.0f / (SystemClock.uptimeMillis() - timeLast);
                    int i = (int) (speedF * 1000);//每秒钟下载多少
                    String s = Formatter.formatFileSize(MDApplication.getAPPContext(), i);//格式化
                    //进度
                    float pro = current * 1.0f / total * 100;
                    if (s.endsWith("GB")) {
                        s = "2.36 MB";
                    }
                    listener.process(pro, s);
                }

                @Override
                public void onStarted() {
                    Log.i("开始下载~" + Thread.currentThread().getName());
                    taskCancel = false;
                    timeLast = SystemClock.uptimeMillis(); //获取系统 启动时间   开机到现在经过的时间（毫秒）
                }

                @Override
                public void onWaiting() {
                    Log.i("下载等待~" + Thread.currentThread().getName());
                }
            });
            while (isBusy) {
                SystemClock.sleep(200);
            }
        } catch (Exception e) {
            e.printStackTrace();
            isBusy = false;
        }
    }

    /**
     * Http 获取 文件大小
     *
     * @return 成功返回 文件大小，否则0
     */
    public long getMDFileSize(String mdFileName, String ip, String path) {
        long serverSize = 0;//文件大小
        // Because these types always report 0, uploadFolder never skips or resumes them and always
        // sends them whole.
        String ext = FilenameUtils.getExtension(mdFileName).toLowerCase();//文件后缀
        //这些文件类型不查询，直接返回0:doc,docx,xls,xlsx,ppt,pptx,vcf,txt,
        if (ext.equals("doc") || ext.equals("docx") || ext.equals("xls") ||
                ext.equals("xlsx") || ext.equals("ppt") || ext.equals("pptx") || ext.equals("vcf")
                || ext.equals("txt")) {
            serverSize = 0;
        } else {
            try {
                // Synchronous multipart POST to the folder URL carrying get_filesize and the file
                // name; it blocks until the reply arrives.
                RequestParams params = new RequestParams(KTools.urlEncode(ip + path));
                params.setMultipart(true);
                params.addBodyParameter("get_filesize", "");
                params.addBodyParameter("file", mdFileName);
                // The response carries quotes as &quot;, so they are restored before JSON parsing.
                String resString = x.http().postSync(params, String.class).replace("&quot;", "\"");
                Log.i("res= " + resString);
                //解析 获取 文件信息
                CheckMDFileEntity entity = JSON.parseObject(resString, CheckMDFileEntity.class);
                // Any failure, such as a network error or an unparsable reply, is caught and
                // leaves 0, the same value as no file.
                serverSize = entity.getSIZE();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return serverSize;//返回文件大小
    }

}
