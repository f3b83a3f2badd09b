package net.belnelix.magicdisc.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over the rows of one file list page. The list is shared with the caller, which adds
 * and removes rows itself and then calls notifyDataSetChanged. Each caller builds its own rows in
 * getView.
 */
public abstract class MagicDiscFileListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> datas;

    public MagicDiscFileListAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
