/*
 * Bundles the state for one refreshable file list: its path, loaded entries, page counter, several
 * mode flags, and the layout, ListView and adapter that display it, all as public mutable fields.
 */
package net.belnelix.magicdisc.entity;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import java.util.List;

/**
 * 针对不同的上拉下拉刷新ListView要做的数据
 */
public class SwipFreshTagEntity {

    public String filePath ;
    public List<FileEntity> fileLists ;
    public int pager ;
    public boolean isRefresh ;
    public boolean isMaxPager ;
    public boolean isMultiSelectedState ;
    public boolean isEditList ;
    public View view ;  //对应ListView所在的最外层View
    public SwipyRefreshLayout swipyrefreshlayout ;
    public ListView listview ;
    public BaseAdapter commonAdapter ;
    public FileEntity preOPenMoreacion ;

    public SwipFreshTagEntity(){}
    /**
     * Sets only the path and the refresh flag; pager starts at 0 and the other flags start false.
     */
    public SwipFreshTagEntity(String filePath, boolean isRefresh) {
        this.filePath = filePath;
        this.isRefresh = isRefresh;
    }
}
