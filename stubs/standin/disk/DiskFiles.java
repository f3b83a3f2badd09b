/* Stand-in for the network disk (a device, not rebuilt): its storage, a folder of this machine.
 * The folder is the disk's root "/"; its subfolders are the partitions (e.g. partition_1), as the
 * app expects. Device paths are "/"-separated and relative to a user's root: the whole disk for
 * USER_PERVIEW 1, the share base folder for other share users. ".." and names with "/" are
 * refused, so nothing outside the folder is reached. Hidden names (leading ".") are not listed.
 * The disk root itself (the partition list) is read-only for the owner, as EDIT_ENABLE says. */
package standin.disk;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class DiskFiles {

    /** ITEM_TYPE 0 video, 1 picture, 2 music, 3 document: the extensions FileEntity.setIcon maps
     * to MOVIE, PICTURE, MUSIC and TEXT/HTML/PDF/PPT/DOC/XLS. */
    private static final List<List<String>> CATEGORIES = Arrays.asList(
            Arrays.asList("mp4", "rmvb", "mov", "avi", "wmv", "3gp", "mkv", "flv", "mpg", "rm"),
            Arrays.asList("gif", "jpg", "jpeg", "png", "bmp", "webp"),
            Arrays.asList("mp3", "wav", "flac", "wma", "midi", "ogg", "amr"),
            Arrays.asList("txt", "log", "java", "css", "js", "json", "xml", "html", "htm", "pdf",
                    "ppt", "pptx", "doc", "rtf", "docx", "xls", "xlsx"));

    private static final Comparator<File> DIRS_FIRST_BY_NAME = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            if (a.isDirectory() != b.isDirectory()) {
                return a.isDirectory() ? -1 : 1;
            }
            return a.getName().compareToIgnoreCase(b.getName());
        }
    };

    final File disk;
    private final int pageSize;

    DiskFiles(File disk, int pageSize) {
        this.disk = disk;
        this.pageSize = pageSize;
    }

    /** The folder a user's device paths start from. */
    File userRoot(int perview, String shareBase) {
        if (perview == 1) {
            return disk;
        }
        File base = resolve(disk, shareBase);
        if (base != null) {
            base.mkdirs();
        }
        return base;
    }

    /** The file for a device path under root, or null when the path leaves it. "//" is tolerated. */
    static File resolve(File root, String path) {
        if (root == null || path == null) {
            return null;
        }
        File f = root;
        for (String part : path.split("/")) {
            if (part.isEmpty() || part.equals(".")) {
                continue;
            }
            if (part.equals("..")) {
                return null;
            }
            f = new File(f, part);
        }
        return f;
    }

    /** The device path of f under root: "/a/b", or "" for root itself. */
    static String devicePath(File root, File f) {
        String rel = root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
        return rel.isEmpty() ? "" : "/" + rel;
    }

    boolean editable(File dir) {
        return !disk.equals(dir);
    }

    /** REQ 1: one entry per partition (top folder); sizes in MB. */
    JSONArray partitions() {
        JSONArray parts = new JSONArray();
        for (File p : children(disk)) {
            if (p.isDirectory()) {
                JSONObject o = new JSONObject();
                o.put("PATH", "/" + p.getName());
                o.put("TOTAL", (int) (p.getTotalSpace() >> 20));
                long used = 0;
                for (File f : walk(p, new ArrayList<File>())) {
                    used += f.isFile() ? f.length() : 0;
                }
                o.put("USED", (int) (used >> 20));
                parts.add(o);
            }
        }
        return parts;
    }

    /** REQ 20: PATH_NAME and NAME are the entry names. */
    JSONObject list(File root, String dirPath, int page) {
        File dir = resolve(root, dirPath);
        if (dir == null || !dir.isDirectory()) {
            return code(1);
        }
        List<File> items = children(dir);
        JSONObject res = page(items, page, root, false);
        res.put("EDIT_ENABLE", editable(dir) ? 1 : 0);
        return res;
    }

    /** REQ 17 (name null) and 31: files of one category; REQ 18 (category -1): every entry whose
     * name holds the keyword. REQ 17 PATH_NAME = parent path; 18/31 PATH_NAME = the entry's path. */
    JSONObject find(File root, String dirPath, int category, String name, int page) {
        File dir = resolve(root, dirPath);
        if (dir == null || !dir.isDirectory() || category >= CATEGORIES.size()) {
            return code(1);
        }
        List<File> found = new ArrayList<>();
        String key = name == null ? null : name.toLowerCase(Locale.ROOT);
        for (File f : walk(dir, new ArrayList<File>())) {
            if (category >= 0 && !(f.isFile() && CATEGORIES.get(category).contains(extension(f)))) {
                continue;
            }
            if (key != null && !f.getName().toLowerCase(Locale.ROOT).contains(key)) {
                continue;
            }
            found.add(f);
        }
        Collections.sort(found, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getPath().compareTo(b.getPath());
            }
        });
        JSONObject res = page(found, page, root, true);
        res.put("ITEM_TYPE", category);
        if (name == null) {
            // REQ 17 names the parent; the app appends "/" + NAME itself.
            for (Object o : res.getJSONArray("ITEM_LISTS")) {
                JSONObject item = (JSONObject) o;
                String path = item.getString("PATH_NAME");
                item.put("PATH_NAME", path.substring(0, path.lastIndexOf('/')));
            }
        }
        return res;
    }

    /** REQ 19: "<partition_1 or the first partition>/Backups/<host name>", made if missing; none
     * on a disk without partitions (no storage). */
    String backupDir(File root, String hostName) {
        String base = "";
        if (root.equals(disk)) {
            for (File p : children(disk)) {
                if (p.isDirectory() && (base.isEmpty() || p.getName().equals("partition_1"))) {
                    base = "/" + p.getName();
                }
            }
            if (base.isEmpty()) {
                return null;
            }
        }
        String path = base + "/Backups/" + hostName.replace('/', '_');
        File dir = resolve(root, path);
        return dir != null && (dir.isDirectory() || dir.mkdirs()) ? path : null;
    }

    /** REQ 21. An existing folder counts as made: the app only ever wants it to be there. */
    int mkdir(File root, String parentPath, String name) {
        File parent = resolve(root, parentPath);
        if (parent == null || !parent.isDirectory() || !editable(parent) || !singleName(name)) {
            return 1;
        }
        File dir = new File(parent, name);
        return dir.isDirectory() || dir.mkdir() ? 0 : 1;
    }

    /** REQ 22: SELECTED_INFO [{PATH, NAME}]. */
    int delete(File root, JSONArray selected) {
        int code = 0;
        for (File f : selection(root, selected)) {
            if (f == null || !f.exists() || !editable(f.getParentFile()) || !deleteTree(f)) {
                code = 1;
            }
        }
        return selected == null || selected.isEmpty() ? 1 : code;
    }

    /** REQ 23. */
    int rename(File root, String parentPath, String oldName, String newName) {
        File parent = resolve(root, parentPath);
        if (parent == null || !editable(parent) || !singleName(oldName) || !singleName(newName)) {
            return 1;
        }
        File from = new File(parent, oldName);
        File to = new File(parent, newName);
        return from.exists() && !to.exists() && from.renameTo(to) ? 0 : 1;
    }

    /** REQ 24: SELECTED_INFO [{PATH, NAME}] into TARGET_DIR. */
    int move(File root, JSONArray selected, String targetPath) {
        File target = resolve(root, targetPath);
        if (target == null || !target.isDirectory() || !editable(target)
                || selected == null || selected.isEmpty()) {
            return 1;
        }
        int code = 0;
        for (File f : selection(root, selected)) {
            if (f == null || !f.exists() || !editable(f.getParentFile())
                    || (target.toPath() + "/").startsWith(f.toPath() + "/")) {
                code = 1;
                continue;
            }
            File to = new File(target, f.getName());
            if (to.equals(f)) {
                continue;
            }
            try {
                if (to.exists()) {
                    code = 1;
                } else {
                    Files.move(f.toPath(), to.toPath());
                }
            } catch (IOException e) {
                code = 1;
            }
        }
        return code;
    }

    private List<File> selection(File root, JSONArray selected) {
        List<File> files = new ArrayList<>();
        if (selected != null) {
            for (Object o : selected) {
                JSONObject item = (JSONObject) o;
                String name = item.getString("NAME");
                File parent = resolve(root, item.getString("PATH"));
                files.add(parent == null || !singleName(name) ? null : new File(parent, name));
            }
        }
        return files;
    }

    /** One page of items, as ResFileListEntity reads it. */
    private JSONObject page(List<File> items, int page, File root, boolean fullPath) {
        JSONArray list = new JSONArray();
        int from = Math.max(0, page) * pageSize;
        int to = Math.min(items.size(), from + pageSize);
        for (int i = from; i < to; i++) {
            File f = items.get(i);
            JSONObject item = new JSONObject();
            item.put("NAME", f.getName());
            item.put("PATH_NAME", fullPath ? devicePath(root, f) : f.getName());
            item.put("IS_DIR", f.isDirectory() ? 1 : 0);
            item.put("SIZE", f.isDirectory() ? 0 : f.length());
            item.put("MDF_TIME", f.lastModified());
            item.put("THRUMB_PATH", "");
            list.add(item);
        }
        JSONObject res = code(0);
        res.put("PAGING", page);
        res.put("ITEM_SIZE", items.size());
        res.put("END_PAGE", to >= items.size() ? 1 : 0);
        res.put("ITEM_LISTS", list);
        return res;
    }

    private static JSONObject code(int code) {
        JSONObject res = new JSONObject();
        res.put("RSP_CODE", code);
        return res;
    }

    private static List<File> children(File dir) {
        List<File> items = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!f.getName().startsWith(".")) {
                    items.add(f);
                }
            }
        }
        Collections.sort(items, DIRS_FIRST_BY_NAME);
        return items;
    }

    /** Every visible entry below dir (not dir itself). */
    private static List<File> walk(File dir, List<File> into) {
        for (File f : children(dir)) {
            into.add(f);
            if (f.isDirectory() && !Files.isSymbolicLink(f.toPath())) {
                walk(f, into);
            }
        }
        return into;
    }

    private static boolean deleteTree(File f) {
        if (f.isDirectory() && !Files.isSymbolicLink(f.toPath())) {
            File[] files = f.listFiles();
            if (files != null) {
                for (File c : files) {
                    deleteTree(c);
                }
            }
        }
        return f.delete();
    }

    private static boolean singleName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    private static String extension(File f) {
        String n = f.getName();
        int dot = n.lastIndexOf('.');
        return dot < 0 ? "" : n.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
