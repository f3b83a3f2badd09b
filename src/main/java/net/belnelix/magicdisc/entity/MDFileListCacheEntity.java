/*
 * The constructor stores the file list by reference, so later changes to that list show up in the
 * cache too.
 */
package net.belnelix.magicdisc.entity;

import java.util.List;

/**
 * 设备文件列表页面缓存：已加载的页数、文件与是否已到最后一页
 */
public class MDFileListCacheEntity {

    public int pager;
    public List<FileEntity> fileEntities;
    public boolean isMaxPager;

    public MDFileListCacheEntity(int pager, List<FileEntity> fileEntities, boolean isMaxPager) {
        this.pager = pager;
        this.fileEntities = fileEntities;
        this.isMaxPager = isMaxPager;
    }
}
