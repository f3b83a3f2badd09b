/*
 * Finds storage volumes and caches them in a static map keyed by label. The primary external
 * storage directory goes under SD_CARD and other volumes go under EXTERNAL_SD_CARD,
 * EXTERNAL_SD_CARD_1 and so on. getInstance must run first, because the path getters read the
 * cached map directly. Candidates come from the SECONDARY_STORAGE variable, RemovableStorageFinder
 * and /storage entries named sdcard*, merged in a set to drop repeated paths. Candidates whose
 * listing looks like the primary directory's are skipped as aliases. If anything throws, the map
 * is rebuilt from the primary directory and the variable alone.
 */
package net.belnelix.magicdisc.tools;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.belnelix.magicdisc.MDApplication;

/**
 * 多存储帮助类：
 * 1、内置存储路径 getInternalPath()
 * 2、外置SD卡路径 getExternalPath()
 * 3、获取所有存储路径 getAllStorages()
 *
 */
public class StroagesTool {

    /**
     * Environment variable holding a colon-separated list of storage paths.
     */
    private static final String ENV_SECONDARY_STORAGE = "SECONDARY_STORAGE";

    /**
     * Map key for primary storage. EXTERNAL_SD_CARD below is the prefix of every key for the other
     * volumes.
     */
    public static String SD_CARD = "内部存储";

    public static String EXTERNAL_SD_CARD = "SD卡存储";

    /**
     * A LinkedHashMap, so iteration yields keys in insertion order with SD_CARD first when
     * present.
     */
    private static Map<String, File> allStorageLocations;

    private StroagesTool() {
    }

    /**
     * Rescans on every call and returns nothing; callers read the result through the getters.
     */
    public static synchronized void getInstance() {
        allStorageLocations = getAllSDs();
    }

    public static Map<String, File> getAllStorages() {
        return allStorageLocations;
    }

    public static File getInternalPath() {
        // Returns null when the map has no SD_CARD entry, which happens in the fallback when
        // primary storage is not mounted.
        return allStorageLocations.get(SD_CARD);
    }

    public static File getExternalPath() {
        // Without an external entry in the map there is no external path to return.
        if (allStorageLocations.containsKey(EXTERNAL_SD_CARD)) {
            return allStorageLocations.get(EXTERNAL_SD_CARD);
        }
        return null;
    }

    private static Map<String, File> getAllSDs() {
        Map<String, File> map = new LinkedHashMap<>(6);
        try {
            List<File> storageLocations = getAllStorageLocations();
            List<File> removableStorages = getRemovableStorages();
            List<File> storages = getStorages();

            // File equality compares paths, so the same path from two sources is kept once. The
            // set's iteration order is unspecified, so external numbering does not follow source
            // order.
            HashSet<File> storagesSet = new HashSet<>(6);

            for (File f : storageLocations) {
                storagesSet.add(f);
            }

            for (File f : removableStorages) {
                storagesSet.add(f);
            }

            for (File f : storages) {
                storagesSet.add(f);
            }

            File[] files = storagesSet.toArray(new File[storagesSet.size()]);

            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File internalSD = Environment.getExternalStorageDirectory();
                File[] rootFiles = internalSD.listFiles();

                int sdIndex = -1;
                int index0 = -1;
                int index1 = -1;
                int index2 = -1;

                // 与内置存储内容相同的路径视为内置存储的别名，不计入外置存储
                for (int i = 0; i < files.length; i++) {
                    File[] fs = files[i].listFiles();

                    // Two directories count as the same when they have the same number of entries
                    // and the same first and last entry names.
                    if (fs == null || rootFiles.length != fs.length) {
                        continue;
                    }

                    if (rootFiles[0].getName()
                            .equals(fs[0].getName())
                            && rootFiles[rootFiles.length - 1].getName()
                            .equals(fs[fs.length - 1].getName())) {
                        // Up to three alias positions are recorded; a fourth match is not
                        // excluded.
                        if (index0 == -1) {
                            index0 = i;
                        } else if (index1 == -1) {
                            index1 = i;
                        } else if (index2 == -1) {
                            index2 = i;
                        }
                    }
                }

                map.put(SD_CARD, internalSD);
                // Moves sdIndex from -1 to 0 so that the first external volume gets no suffix.
                sdIndex++;

                for (int i = 0; i < files.length; i++) {
                    if (i == index0 || i == index1 || i == index2) {
                        continue;
                    }
                    // Keys run as EXTERNAL_SD_CARD, then EXTERNAL_SD_CARD_1, then
                    // EXTERNAL_SD_CARD_2. getExternalPath reads only the unsuffixed key.
                    map.put(EXTERNAL_SD_CARD + String.format(sdIndex == 0 ? "" : "_%d", sdIndex),
                            files[i]);
                    sdIndex++;
                }
            } else {
                // Caught below, which sends this case to getDefaultStorages.
                throw new RuntimeException("no internal storage; getExternalStorageState=null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            map = getDefaultStorages();
        }
        return map;
    }

    private static List<File> getStorages() {
        List<File> sdFiles = new ArrayList<>(6);
        try {
            File storagePath = new File("/storage");
            // If /storage cannot be listed, files is null and the sort throws. The catch then
            // leaves the list empty.
            File[] files = storagePath.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    return s.startsWith("sdcard");
                }
            });

            // Sorting by name gives the entries a stable order.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File file, File t1) {
                    return file.getName().compareTo(t1.getName());
                }
            });

            if (files.length > 0) {
                Collections.addAll(sdFiles, files);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdFiles;
    }

    private static List<File> getRemovableStorages() {
        List<File> sdFiles = new ArrayList<>(6);
        try {
            // A failure here leaves the list empty instead of stopping the scan.
            sdFiles.addAll(RemovableStorageFinder.getRemovabeStorages(MDApplication.getAPPContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdFiles;
    }

    private static List<File> getAllStorageLocations() {
        List<File> storagesList = new ArrayList<>(6);

        String secondaryStorage = System.getenv(ENV_SECONDARY_STORAGE);

        if (!TextUtils.isEmpty(secondaryStorage)) {

            // For example, "/a:/b" yields two File entries.
            String[] all_Storage_Locations = secondaryStorage.split(":");

            for (String all_Storage_Location : all_Storage_Locations) {
                storagesList.add(new File(all_Storage_Location));
            }
        }
        return storagesList;
    }

    private static Map<String, File> getDefaultStorages() {
        Map<String, File> defaultStorage = new LinkedHashMap<>(6);
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            defaultStorage.put(SD_CARD, Environment.getExternalStorageDirectory());
        }

        String secondaryStorage = System.getenv(ENV_SECONDARY_STORAGE);

        if (!TextUtils.isEmpty(secondaryStorage)) {
            String[] all_Storage_Locations = secondaryStorage.split(":");

            // Suffixes follow each path's position in the variable: index 0 gets no suffix and
            // index 1 gets _1.
            for (int i = 0; i < all_Storage_Locations.length; i++) {
                String all_Storage_Location = all_Storage_Locations[i];
                defaultStorage.put(
                        EXTERNAL_SD_CARD + String.format(i == 0 ? "" : "_%d", i),
                        new File(all_Storage_Location));
            }
        }
        return defaultStorage;
    }

    /**
     * 获取内置内存可用
     * @return 字节
     */
    public static long getInternalSDAvailable() {
        // Measures free space of the primary external storage directory directly, not of the
        // cached map.
        StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long available;
        if (Build.VERSION.SDK_INT >= 18) {
            available = sf.getBlockSizeLong() * sf.getAvailableBlocksLong();
        } else {
            // The cast makes the multiplication use long arithmetic. A 4096-byte block times
            // 1,000,000 blocks is 4,096,000,000, which would overflow int.
            available = (long) sf.getBlockSize() * sf.getAvailableBlocks();
        }
        return available;
    }

}
