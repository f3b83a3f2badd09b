/*
 * Lists the kinds a file entry can be classified as, FOLDER through OTHER.
 */
package net.belnelix.magicdisc.type;

public enum FileType {
    FOLDER,
    PICTURE,
    MOVIE,
    MUSIC,
    DOC,
    PPT,
    XLS,
    TEXT,
    HTML,
    CONTACT,
    PDF,
    ZIP,
    APK,
    OTHER;
}
