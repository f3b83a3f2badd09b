/*
 * Keeps the Context passed to onAttach in acontext for subclasses to use; acontext is null until
 * the fragment is first attached.
 */
package net.belnelix.magicdisc;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * 所有 Fragment 的基类：保存所在的 Context
 */
public class BaseFragment extends Fragment {

    protected Context acontext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        acontext = context;
    }
}
