/*
 * Horizontal scroller that keeps its current x offset in aktscroll. On every scroll it has the
 * list adapter of the current view redraw: adapter3 when beallitasok.aktnezet is 1 and adapter4
 * when it is 2. Both constructors cast the context to FullscreenActivity, so this view only works
 * inside that activity.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class TestHorizontalScrollView extends HorizontalScrollView {

    FullscreenActivity activity;
    public int aktscroll = 0;

    public TestHorizontalScrollView(Context context) {
        super(context);
        this.activity = (FullscreenActivity) context;
    }

    public TestHorizontalScrollView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.activity = (FullscreenActivity) context;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        aktscroll = l;
        super.onScrollChanged(l, t, oldl, oldt);
        if (beallitasok.aktnezet == 1 ) activity.adapter3.notifyDataSetChanged();
        if (beallitasok.aktnezet == 2 ) activity.adapter4.notifyDataSetChanged();
    }
}
