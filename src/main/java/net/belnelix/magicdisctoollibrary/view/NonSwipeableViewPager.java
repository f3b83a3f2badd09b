/*
 * A ViewPager that ignores every touch, so pages change only when code selects one. It keeps all
 * pages created once an adapter is set.
 */
package net.belnelix.magicdisctoollibrary.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能滑动的 ViewPager，页面只由代码（标签）切换
 */
public class NonSwipeableViewPager extends ViewPager {

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 标签可以直接跳到任一页，所以所有页面一开始就创建并一直保留
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (adapter != null) {
            // A limit of count − 1 keeps every other page alive, so 4 pages gives 3. It is set
            // before super.setAdapter, and max keeps it at least 1.
            setOffscreenPageLimit(Math.max(1, adapter.getCount() - 1));
        }
        super.setAdapter(adapter);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
