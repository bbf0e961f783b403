/*
 * A RelativeLayout that, once inflated, finds its RelativeLayout child, stores it as valoditerkep
 * and adds a full-size ImageView showing asztalhatter into it. On every size change it shrinks
 * that child's width or height so it keeps a 721:610 aspect ratio. Errors in both steps are
 * silently ignored.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class asztalterkeplayout extends RelativeLayout {
    public RelativeLayout valoditerkep;
    ImageView asztalkep;
    Context mcontext;
    public asztalterkeplayout(Context context) {
        super(context);
        mcontext=context;
    }

    public asztalterkeplayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mcontext=context;
    }

    public asztalterkeplayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mcontext=context;
    }

    public void init() {
       try {
        // The null check makes repeated calls add the background image only once.
        if (valoditerkep==null) {

            // If there are several RelativeLayout children, the last one found wins.
            for (int i = 0; i < this.getChildCount(); i++) {
                View child = this.getChildAt(i);
                if (child instanceof RelativeLayout) {
                    valoditerkep = (RelativeLayout) child;
                }
            }
            asztalkep = new ImageView(mcontext);
            RelativeLayout.LayoutParams linear_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            asztalkep.setAdjustViewBounds(true);
            asztalkep.setLayoutParams(linear_param);
            valoditerkep.addView(asztalkep);
            asztalkep.setImageResource(R.drawable.asztalhatter);
        }
       } catch (Exception e) {
       }
    }

    /** The children exist only once inflated, so init finds valoditerkep here. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    private int getDrawableWidth(Resources res, int resID)
    {
        Bitmap bitmap = BitmapFactory.decodeResource(res, resID);
        // Decodes the whole bitmap just to read its width, and the same applies to the height
        // below.
        return bitmap.getWidth();
    }
    private int getDrawableHeight(Resources res, int resID)
    {
        Bitmap bitmap = BitmapFactory.decodeResource(res, resID);
        return bitmap.getHeight();
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Compares the current ratio with 721/610 ≈ 1.18. For example, 1442×610 gives 2.36, which
        // is wider, so the width becomes 610*721/610 = 721. A 721×1000 view gives 0.72, so the
        // height becomes 721*610/721 = 610. Multiplying before dividing keeps integer truncation
        // small.
        double aktualisarany = (double) w/h;
        double alaparany = (double) 721 / 610;
        try {

        // Only one dimension is changed, and the other keeps whatever the layout params already
        // held.
        if (aktualisarany> alaparany) {

            int ujwidth = h * 721/610;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) valoditerkep.getLayoutParams();
            params.width = ujwidth;
            valoditerkep.setLayoutParams(params);
        } else {

            int ujheight = w * 610/721;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) valoditerkep.getLayoutParams();
            params.height = ujheight;
            valoditerkep.setLayoutParams(params);
        }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
