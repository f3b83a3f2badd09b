package net.belnelix.magicdisc.type;

/**
 * Outcome of an upload step, from directory creation through finishing or pausing.
 */
public enum UploadStatus {
    Create_Directory_Fail, // 文件夹创建失败。
    Create_Directory_Success, // 文件夹已经存在或创建成功（可继续上传）
    Upload_New_File_Success, // 全新上传成
    Upload_New_File_Failed, // 全新上传失败
    File_Exits,// 文件已经存在（上传完毕，秒传）
    Remote_Bigger_Local,// 远端文件大于本地文件
    Upload_From_Break_Success, // 断点上传成功
    Upload_From_Break_Failed, // 断点上传失败
    Delete_Remote_Faild, // 删除已上传的远端文件
    Upload_STOP;// 暂停上传
}
