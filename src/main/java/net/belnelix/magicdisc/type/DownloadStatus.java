package net.belnelix.magicdisc.type;

/**
 * Outcome of one download attempt, split by success and failure per mode.
 */
public enum DownloadStatus {
    Remote_File_Noexist,// remote file not exist
    Local_Bigger_Remote,// local file to big
    Download_From_Break_Success,// download from break success
    Download_From_Break_Failed,
    Download_New_Success,
    Download_New_Failed,
    Download_STOP;
}
