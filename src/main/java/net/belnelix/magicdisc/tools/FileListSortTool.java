package net.belnelix.magicdisc.tools;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.belnelix.magicdisc.entity.FileEntity;
import net.belnelix.magicdisc.type.SortType;

/**
 * Sorts file lists in place. The "..." row (goup) always stays on top and folders come before
 * files. Then TYPE groups by file kind and extension, NAME is A-Z, TIME is newest first and SIZE
 * is largest first; ties fall back to the name. The local and the device lists each keep their
 * own sort type, both starting at TYPE like the sort menu's initial tick.
 */
public class FileListSortTool {
    public static SortType localtype = SortType.TYPE;
    public static SortType madictype = SortType.TYPE;

    public static void sortLocal(List<FileEntity> fileLists) {
        sortGO(fileLists, localtype);
    }

    public static void sortMagicDisc(List<FileEntity> fileLists) {
        sortGO(fileLists, madictype);
    }

    public static void sortGO(List<FileEntity> fileLists, final SortType sortType) {
        if (fileLists == null || fileLists.size() < 2) return;
        // A new collator per sort, because the lists are sorted on worker threads. The Chinese
        // collator orders Chinese names by pinyin and Latin names alphabetically, case aside.
        final Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(fileLists, new Comparator<FileEntity>() {
            @Override
            public int compare(FileEntity f1, FileEntity f2) {
                if (f1.goup != f2.goup) return f1.goup ? -1 : 1;
                if (f1.goup) return 0;
                if (f1.isDirectory != f2.isDirectory) return f1.isDirectory ? -1 : 1;
                int c = 0;
                switch (sortType) {
                    case TYPE:
                        if (!f1.isDirectory) {
                            c = compareNullable(f1.fileType, f2.fileType);
                            if (c == 0) c = collator.compare(nonNull(f1.extensionName), nonNull(f2.extensionName));
                        }
                        break;
                    case TIME:
                        c = f1.time == f2.time ? 0 : (f1.time > f2.time ? -1 : 1);
                        break;
                    case SIZE:
                        if (!f1.isDirectory) c = f1.size == f2.size ? 0 : (f1.size > f2.size ? -1 : 1);
                        break;
                    case NAME:
                    default:
                        break;
                }
                if (c == 0) c = collator.compare(nonNull(f1.fileName), nonNull(f2.fileName));
                return c;
            }
        });
    }

    private static <E extends Enum<E>> int compareNullable(E e1, E e2) {
        if (e1 == e2) return 0;
        if (e1 == null) return 1;
        if (e2 == null) return -1;
        return e1.compareTo(e2);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
