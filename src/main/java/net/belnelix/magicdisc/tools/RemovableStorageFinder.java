/*
 * Finds the root folders of removable storage such as SD cards. It takes the app's external files
 * folder on each storage and cuts each path back to the part before /Android/data/. The list holds
 * only mounted storages other than the first one.
 */
package net.belnelix.magicdisc.tools;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 查找可移除的存储（SD卡、U盘等）
 */
public class RemovableStorageFinder {

    private static final String APP_DIR = "/Android/data/";

    private RemovableStorageFinder() {
    }

    /**
     * 各存储上本应用的目录中，第一个在内置存储上，其余的在可移除存储上；去掉 /Android/data/... 得到存储的根目录
     */
    public static List<File> getRemovabeStorages(Context context) {
        List<File> storages = new ArrayList<>();
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] == null) {
                // 存储未挂载
                continue;
            }
            String path = dirs[i].getAbsolutePath();
            int index = path.indexOf(APP_DIR);
            // A path is kept only when /Android/data/ comes after a non-empty prefix, so
            // /storage/sdcard1/Android/data/x/files gives /storage/sdcard1.
            if (index > 0) {
                storages.add(new File(path.substring(0, index)));
            }
        }
        return storages;
    }
}
