/*
 * A TextView that adds the custom state_fizetes attribute to its drawable state while fizetes is
 * true, so state-list drawables and colours can style it. onCreateDrawableState reserves one extra
 * slot before merging the state in, and setFizetes refreshes the drawable state only when the
 * value actually changes.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class fizetesgomb extends TextView {
    private static final int[] STATE_FIZETES =
            {R.attr.state_fizetes};
    /**
     * Writing this field directly bypasses refreshDrawableState, so the look updates only on the
     * next refresh; setFizetes refreshes it at once.
     */
    public boolean fizetes;
    public fizetesgomb(Context context, AttributeSet attrs,
                    int defStyle) {
        super(context, attrs, defStyle);

    }
    public fizetesgomb(Context context,AttributeSet attrs) {
        super(context, attrs);
    }
    public fizetesgomb(Context context) {
        super(context);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        if (fizetes) {
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, STATE_FIZETES);
            return drawableState;
        } else {
            return super.onCreateDrawableState(extraSpace);
        }
    }

    public void setFizetes(boolean fizetes) {
        if (this.fizetes != fizetes) {
            this.fizetes = fizetes;
            refreshDrawableState();
        }
    }
}
