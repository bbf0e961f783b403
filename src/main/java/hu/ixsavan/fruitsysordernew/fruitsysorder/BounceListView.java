package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView of the order pages that bounces back a little past its ends, so a waiter sees the
 * list has no more lines.
 */
public class BounceListView extends ListView {
    private static final int MAX_OVERSCROLL_DP = 40;
    private final int maxoverscroll;

    public BounceListView(Context context) {
        this(context, null);
    }

    public BounceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxoverscroll = (int) (MAX_OVERSCROLL_DP * context.getResources().getDisplayMetrics().density);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxoverscroll, isTouchEvent);
    }
}
