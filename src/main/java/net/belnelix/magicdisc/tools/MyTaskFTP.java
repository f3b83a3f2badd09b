/*
 * Drives one Apache Commons Net FTPClient to list, download and upload files and whole folders,
 * resuming partial transfers. connect must succeed before any other call; it sets passive mode,
 * UTF-8 control encoding and binary transfers. Folder methods recurse and hand each entry not
 * starting with a dot to the single-file methods, and both directions resume by comparing local
 * and remote sizes and restarting at the smaller length. The stop flag, set through setStop, ends
 * the running copy loop at its next chunk and is never cleared. Progress reaches a
 * ProgressListener as bytes copied divided by a hundredth of the file size.
 */
package net.belnelix.magicdisc.tools;

import com.litesuits.android.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.entity.FileEntity;
import net.belnelix.magicdisc.interfaces.ProgressListener;
import net.belnelix.magicdisc.type.DownloadStatus;
import net.belnelix.magicdisc.type.UploadStatus;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;
import org.apache.commons.net.ftp.FTPHTTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP 断点续传
 */
public class MyTaskFTP {

    /**
     * Created once and reused for every call, and its working directory changes when download and
     * upload fall back to changeWorkingDirectory, so later relative paths depend on earlier calls.
     */
    private FTPClient ftpClient;
    private FTPHTTPClient ftphttpClient;
    /**
     * Read between chunks and before descending into a subfolder, and once true it stays true for
     * this instance.
     */
    private boolean stop;

    public void setStop(){
        this.stop = true;
    }

    public MyTaskFTP() {
        // 创建FTPClient对象
        ftpClient = new FTPClient();
    }

//  =======================public===============================

    /**
     * 连接ftp服务器
     *
     * @param ip
     * @param port
     * @param user
     * @param pwd
     */
    public boolean connect(String ip, int port, String user, String pwd) throws Exception {
        //1.设置被动模式
        ftpClient.enterLocalPassiveMode();
        //2.设置中文编码
        ftpClient.setControlEncoding("UTF-8");
        //3.设置控制连接保活超时
        ftpClient.setControlKeepAliveTimeout(6000);
        //4.设置状态回应超时异常时间
        ftpClient.setControlKeepAliveReplyTimeout(6000);

        //5.不验证远程主机是否与连接主机是同一个
        ftpClient.setRemoteVerificationEnabled(false);

        // A reply that is not positive and a failed login both end in disconnect and false, while
        // connection errors from the library are thrown.
        ftpClient.connect(ip, port);
        if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
            if (ftpClient.login(user, pwd)) {
                // Binary type is set after login so file bytes pass through without ASCII
                // line-ending conversion.
                ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
                return true;
            }
        }
        disconnect();
        return false;
    }

    /**
     * 获取FTP对应目录下的文件列表
     *
     * @param dir 远程目录路径
     * @return 文件列表
     * @throws IOException IOException
     */
    public List<FileEntity> getFileList(DevicesEntity devicesEntity, String dir) throws IOException {
        List<FileEntity> fileEntities = new ArrayList<>();
        // Entries whose names begin with a dot are dropped from the listing.
        FTPFile[] files = ftpClient.listFiles(dir, new FTPFileFilter() {
            @Override
            public boolean accept(FTPFile ftpFile) {
                if (ftpFile.getName().startsWith(".")) {
                    return false;
                }
                return true;
            }
        });

        for (FTPFile ftpFile : files) {
            String name = ftpFile.getName();
            long length = ftpFile.getSize();
            boolean isDirectory = ftpFile.getType() == FTPFile.DIRECTORY_TYPE;
            // The timestamp becomes epoch milliseconds for the FileEntity built from this device,
            // folder, name, size and directory flag.
            long lastModified = ftpFile.getTimestamp().getTimeInMillis();
            FileEntity entity = new FileEntity().specialMDDir(devicesEntity,dir, name, length, isDirectory, lastModified);

            fileEntities.add(entity);
        }
        return fileEntities;
    }


    /**
     * 下载文件夹
     *
     * @param local_dir             本地地址
     * @param remote_downloadPath   文件夹路径
     * @param listener         进度监听
     * @return 下载状态
     * @throws Exception
     */
    public DownloadStatus downLoadDirectory(String local_dir, String remote_downloadPath,
                                         ProgressListener listener) throws Exception {
        try {
            String FileName = new File(remote_downloadPath).getName();
            String parent_dir = local_dir;
            // The local target is local_dir plus the remote folder's last name, e.g. "/sdcard/d"
            // and "/pub/photos" give "/sdcard/d/photos".
            local_dir  = local_dir  + "/" + FileName;
            // Canonical paths reject a remote name such as ".." that would put the folder outside
            // local_dir.
            if (!isInsideDir(new File(parent_dir), new File(local_dir))) {
                Log.i("本地路径超出目标文件夹");
                return DownloadStatus.Download_New_Failed;
            }

            new File(local_dir).mkdirs();
            //远程目录
            FTPFile[] allFile = ftpClient.listFiles(remote_downloadPath, new FTPFileFilter() {
                @Override
                public boolean accept(FTPFile ftpFile) {
                    if (ftpFile.getName().startsWith(".")) {
                        return false;
                    }
                    return true;
                }
            });
            // An empty remote folder also returns Remote_File_Noexist, since its listing looks the
            // same as a missing one.
            if (null == allFile || allFile.length == 0) {
                Log.i("远程文件夹不存在");
                return DownloadStatus.Remote_File_Noexist;
            }

            // Per-file and subfolder results are not checked, so this returns Download_New_Success
            // unless an IOException occurs, the path check fails, the folder is empty, or stop is
            // seen before a subfolder.
            for (FTPFile ftpFile : allFile) {
                if(ftpFile.isFile()){
                    download(remote_downloadPath, ftpFile.getName(), local_dir, listener);
                }else{
                    String remote     = remote_downloadPath + "/" + ftpFile.getName();
                    String local_root = local_dir;
                    if(stop){
                        return DownloadStatus.Download_STOP;
                    }
                    // This folder's local path becomes the parent for the subfolder, so the remote
                    // tree is mirrored level by level.
                    downLoadDirectory(local_root, remote, listener);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("下载文件夹失败");
            return DownloadStatus.Download_New_Failed;
        }
        return DownloadStatus.Download_New_Success;
    }

    public DownloadStatus download(boolean isDirectory,String remote_downloadPath, String remote_fileName,
                                   String local_Path, ProgressListener listener) throws Exception {
        if(isDirectory){
            // No separator is inserted, so remote_downloadPath must end with "/" for the joined
            // path to be valid, e.g. "/pub/" + "docs".
            return downLoadDirectory(local_Path, remote_downloadPath + remote_fileName, listener);
        }else{
            return download(remote_downloadPath, remote_fileName, local_Path, listener);
        }
    }

    /**
     * 下载文件
     *
     * @param local_Path             本地保存路径
     * @param remote_downloadPath    远程文件目录
     * @param listener          进度监听
     * @param remote_fileName 要下载的文件名
     * @return 下载状态
     * @throws Exception
     */
    public DownloadStatus download(String remote_downloadPath, String remote_fileName,
                                   String local_Path, ProgressListener listener) throws Exception {
        DownloadStatus status = DownloadStatus.Download_New_Failed;
        //验证远程文件是否存在
        String remotePath = (remote_downloadPath.equals("/") ? "" : remote_downloadPath) + "/" + remote_fileName;
        FTPFile[] files = ftpClient.listFiles(remotePath);
        if (files == null || files.length == 0) {
            //到远程目录
            boolean isChange = ftpClient.changeWorkingDirectory(remote_downloadPath);
            Log.i("远程文件= " + remote_downloadPath + remote_fileName);
            if (!isChange) {
                Log.i("远程文件所在目录不存在");
                return DownloadStatus.Remote_File_Noexist;
            }
            files = ftpClient.listFiles(remote_fileName);
            remotePath = remote_fileName;
        }
        // Exactly one entry is required, so a listing with several entries also counts as missing.
        if (null == files || files.length != 1) {
            Log.i("远程文件不存在");
            return DownloadStatus.Remote_File_Noexist;
        }
        long lRemoteSize = files[0].getSize();
        File f = new File(local_Path + "/" + remote_fileName);
        // The joined local name must stay inside local_Path after canonicalization, or nothing is
        // written.
        if (!isInsideDir(new File(local_Path), f)) {
            Log.i("本地路径超出目标文件夹");
            return DownloadStatus.Download_New_Failed;
        }
        // 本地存在文件，进行断点下载
        if (f.exists()) {
            long localSize = f.length();
            // 判断本地文件大小是否大于远程文件大小
            if (localSize >= lRemoteSize) {
                Log.i("本地文件大于远程文件，下载中止");
                listener.process(100);
                return DownloadStatus.Local_Bigger_Remote;
            }
            // 进行断点续传，并记录状态
            FileOutputStream out = new FileOutputStream(f, true);
            InputStream in = null;
            try {
                // The restart offset at the local length makes the server send only the remaining
                // bytes, which are appended to the file opened in append mode.
                ftpClient.setRestartOffset(localSize);
                in = ftpClient.retrieveFileStream(remotePath);
                byte[] bytes = new byte[512000];
                // step is a hundredth of the remote size, at least 1; e.g. 1,000,000 bytes gives
                // step 10,000, and a 250,000-byte partial file starts at progress 25.
                long step = lRemoteSize / 100;
                step = step == 0 ? 1 : step;
                long process = localSize / step;
                int c;
                while ((c = in.read(bytes)) != -1) {
                    if(stop){
                        status = DownloadStatus.Download_STOP;
                        break;
                    }
                    out.write(bytes, 0, c);
                    localSize += c;
                    long nowProcess = localSize / step;
                    // Only even values reach the listener, but process still moves on odd ones:
                    // going from 25 to 26 reports 26, then 27 is skipped, and a jump from 25 to 27
                    // reports nothing.
                    if (nowProcess > process) {
                        if(nowProcess%2 == 0){
                            process = nowProcess;
                            Log.i("下载进度：" + process);
                            listener.process(process);
                        }
                        process = nowProcess;
                    }
                }
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } finally {
                    out.close();
                }
            }
            // completePendingCommand is called after the data stream closes to read the server's
            // final reply for the transfer, and it runs even after a stop.
            boolean upNewStatus = ftpClient.completePendingCommand();
            // A stop returns Download_STOP whatever the server replied.
            if (status == DownloadStatus.Download_STOP) {
                return status;
            }
            return upNewStatus ?
                    DownloadStatus.Download_From_Break_Success :
                    DownloadStatus.Download_From_Break_Failed;
        } else {
            // A fresh download creates the file and counts progress from zero with the same step
            // and even-only reporting.
            OutputStream out = new FileOutputStream(f);
            InputStream in = null;
            try {
                in = ftpClient.retrieveFileStream(remotePath);
                byte[] bytes = new byte[512000];
                long step = lRemoteSize / 100;
                step = step == 0 ? 1 : step;
                long process = 0;
                long localSize = 0L;
                int c;
                while ((c = in.read(bytes)) != -1) {
                    if(stop){
                        status = DownloadStatus.Download_STOP;
                        break;
                    }
                    out.write(bytes, 0, c);
                    localSize += c;
                    long nowProcess = localSize / step;
                    if (nowProcess > process) {
                        if(nowProcess%2 == 0){
                            process = nowProcess;
                            Log.i("下载进度：" + process);
                            listener.process(process);
                        }
                        process = nowProcess;
                    }
                }
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } finally {
                    out.close();
                }
            }
            boolean isDo = ftpClient.completePendingCommand();
            if (status == DownloadStatus.Download_STOP) {
                return status;
            }
            // The server's final reply alone decides between new success and new failure.
            return isDo ? DownloadStatus.Download_New_Success : DownloadStatus.Download_New_Failed;
        }
    }

    public UploadStatus uploadDirectory(String local_downloadPath, String remote_downloaoPath,ProgressListener listener) throws Exception{
        //上传得文件夹名
        File dir = new File(local_downloadPath);
        //得到远程文件夹路径
        remote_downloaoPath = remote_downloaoPath + "/" + dir.getName();

        // The makeDirectory result is not checked, so an existing remote folder is used as it is.
        ftpClient.makeDirectory( remote_downloaoPath);

        // Local entries starting with a dot are skipped, matching the download listings.
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String filename) {
                if(filename.startsWith(".")){
                    return false;
                }
                return true;
            }
        });
        // As with downloads, per-file and subfolder results are not checked, so this returns
        // Upload_New_File_Success unless stop is seen before a subfolder or an exception is
        // thrown.
        for(File file : files){
            if(file.isFile()){
                uploadFile(file.getPath(), file.getName(), remote_downloaoPath, listener);
            }else{
                if(stop){
                    return UploadStatus.Upload_STOP;
                }
                uploadDirectory(file.getPath(), remote_downloaoPath, listener);
            }
        }
        return UploadStatus.Upload_New_File_Success;
    }

    public UploadStatus upload(boolean isDirectory,String local_downloadPath, String remote_fileName , String remote_downloadPath, ProgressListener listener) throws Exception{
        if(isDirectory){
            return uploadDirectory(local_downloadPath,remote_downloadPath,listener);
        }else{
            return uploadFile(local_downloadPath,remote_fileName,remote_downloadPath,listener);
        }
    }

    /**
     * 上传文件
     *
     * @param local_downloadPath 本地要上传的文件路径
     * @param remote_fileName    上传到 服务器的名字
     * @param remote_downloaoPath   远程文件目录，按照linux的文件路径来写
     * @param listener           上传监听接口
     * @return 上传状态
     * @throws Exception
     */
    public UploadStatus uploadFile(String local_downloadPath, String remote_fileName,
                                   String remote_downloaoPath, ProgressListener listener) throws Exception {
        //判断服务器有没有要上传的文件名
        String remotePath = remote_downloaoPath+"/"+remote_fileName;
        // The remote path is listed as given, then again after changing into the target folder,
        // and the result decides between a fresh upload and a resume.
        FTPFile[] files = ftpClient.listFiles(remotePath);
        if (null == files || files.length == 0) {
            ftpClient.changeWorkingDirectory(remote_downloaoPath);
            Log.i("到远程目录= " + remotePath);
            files = ftpClient.listFiles(remotePath);
        }
        if (files.length == 1) {
            long remoteSize = files[0].getSize();
            File localFile = new File(local_downloadPath);
            long localSize = localFile.length();
            // Equal sizes mean the file is already there, reported as progress 100, and a larger
            // remote file is left alone; otherwise remoteSize is the resume offset, e.g. 300 of
            // 1000 bytes sends the last 700.
            if (remoteSize == localSize) {
                listener.process(100);
                return UploadStatus.File_Exits;
            } else if (remoteSize > localSize) {
                return UploadStatus.Remote_Bigger_Local;
            }

            UploadStatus uploadStatus = uploadFile(remotePath, localFile, ftpClient, remoteSize, listener);

            // If the resume fails, the remote file is deleted and the whole file is sent again
            // from offset 0, and a failed delete ends with Delete_Remote_Faild.
            if (uploadStatus == UploadStatus.Upload_From_Break_Failed) {
                boolean delFlag = ftpClient.deleteFile(remotePath);
                if (!delFlag) {
                    return UploadStatus.Delete_Remote_Faild;
                }
                uploadStatus = uploadFile(remotePath, localFile, ftpClient, 0, listener);
            }
            return uploadStatus;
        } else {
            // Without exactly one remote match, the full file is uploaded from the start.
            return uploadFile(remotePath, new File(local_downloadPath), ftpClient, 0, listener);
        }
    }

    /**
     * @param remote_downloaoPath 远程文件路径，linux下的路径
     * @param localFile              本地文件路径，要上传的文件
     * @param remoteSize             起始位置
     */
    public UploadStatus uploadFile(String remote_downloaoPath, File localFile, FTPClient ftpClient,
                                   long remoteSize, ProgressListener listener) throws Exception {
        UploadStatus status;
        //显示进度的上传
        long step = localFile.length() / 100;
        step = step == 0 ? 1 : step;
        long process = 0;
        long currentSize = 0;
        RandomAccessFile raf = new RandomAccessFile(localFile, "r");
        OutputStream out = null;
        status = UploadStatus.Create_Directory_Fail;
        try {
            //断点续传
            if (remoteSize > 0) {
                // On a resume, the restart offset, the local read position, the byte counter and
                // the starting progress all move to remoteSize so they stay aligned.
                ftpClient.setRestartOffset(remoteSize);
                process = remoteSize / step;
                raf.seek(remoteSize);
                currentSize = remoteSize;
            }
            // Appends to the remote file, so the local read must start where the remote file
            // ends.
            out = ftpClient.appendFileStream(remote_downloaoPath);
            byte[] bytes = new byte[512000];
            int c;
            while ((c = raf.read(bytes)) != -1) {
                if(stop){
                    status = UploadStatus.Upload_STOP;
                    break;
                }
                out.write(bytes, 0, c);

                currentSize = currentSize + c;
                long nowProcess = currentSize / step;
                // A change is detected with != instead of >, with the same even-only reporting as
                // downloads.
                if (nowProcess != process) {
                    if(nowProcess%2 == 0){
                        process = nowProcess;
                        Log.i("上传进度:" + process);
                        listener.process(process);
                    }
                    process = nowProcess;
                }
            }
            // Flushing before the finally block closes the stream pushes buffered bytes onto the
            // data connection.
            out.flush();
        } finally {
            try {
                raf.close();
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }
        // The final reply is read after the stream closes, and the status then splits on whether
        // this was a resume (remoteSize > 0) or a new file.
        boolean result = ftpClient.completePendingCommand();
        if(status == UploadStatus.Upload_STOP){
            return status;
        }
        if (remoteSize > 0) {
            status = result ? UploadStatus.Upload_From_Break_Success : UploadStatus.Upload_From_Break_Failed;
        } else {
            status = result ? UploadStatus.Upload_New_File_Success : UploadStatus.Upload_New_File_Failed;
        }
        return status;
    }


    /**
     * Adding the separator makes the prefix test match whole path parts, so "/data/dl" rejects
     * "/data/dl2/x", and the base folder itself does not count as inside.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * 断开连接
     *
     * @throws IOException
     */
    public void disconnect() throws IOException {
        // Does nothing when the client is not connected.
        if (ftpClient != null && ftpClient.isConnected()) {
            ftpClient.disconnect();
        }
    }

    public UploadStatus CreateDirecroty(String remoteUpLoadPath, FTPClient client) throws Exception {
        UploadStatus status = UploadStatus.Create_Directory_Success;
        // directory keeps everything up to the last "/", e.g. "/a/b/c.txt" gives "/a/b/", and a
        // path without "/" gives "".
        String directory = remoteUpLoadPath.substring(0, remoteUpLoadPath.lastIndexOf("/") + 1);
        // Folders are created only when that folder can't be entered directly and isn't the root.
        if (!directory.equalsIgnoreCase("/") && !client.changeWorkingDirectory(directory)) {
            int start, end;
            if (directory.startsWith("/")) {
                start = 1;
            } else {
                start = 0;
            }
            end = directory.indexOf("/", start);
            // Each pass takes the next segment and enters it, creating it first if needed,
            // relative to the current working directory; "/a/b/c.txt" visits "a" then "b", and the
            // loop ends when no "/" follows start. It uses the client argument, not this object's
            // ftpClient.
            do {
                String subDirectory = remoteUpLoadPath.substring(start, end);
                if (!client.changeWorkingDirectory(subDirectory)) {
                    if (client.makeDirectory(subDirectory)) {
                        client.changeWorkingDirectory(subDirectory);
                    } else {
                        Log.i("创建目录失败");
                        return UploadStatus.Create_Directory_Fail;
                    }
                }
                start = end + 1;
                end = directory.indexOf("/", start);
            } while (end > start);
        }
        return status;
    }


}
