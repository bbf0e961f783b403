/*
 * Draws a horizontal row of dark grey half-circle bumps, sized from the screen density and centred
 * in the view's width.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HullamCanvas extends View{
    public HullamCanvas(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int widthpx = this.getWidth();
        if (widthpx!=0)
        {
            // Density is truncated to int, e.g. 2.625 becomes 2; below 1 it counts as 1.
            int density=Math.max(1, (int)Resources.getSystem().getDisplayMetrics().density);
            // Each bump takes 15 density units: 3 of lead-in line, a 10-wide arc and 2 of trailing
            // line.
            int szelesseg=15*density;
            // One slot is dropped and the rest are centred. At 1080 px width and density 2, slots
            // are 30 px, darab is 35 and margo is (1080 - 1050) / 2 = 15.
            int darab=widthpx/szelesseg-1;
            int margo=(widthpx-darab*szelesseg)/2;

            Path path = new Path();
            path.moveTo(0, 5*density);
            int startpontx = margo;
            path.lineTo(startpontx, 5*density);
            for (int i=0;i<darab;i++) {
                startpontx=startpontx+3*density;
                path.lineTo(startpontx, 5*density);
                RectF rect = new RectF(startpontx, 0, startpontx+10*density, 10*density);
                // addArc starts a new contour. Starting at 180 degrees and sweeping 180 traces the
                // top half of the 10-unit box, with both ends on the 5-unit baseline.
                path.addArc(rect, 180, 180);
                startpontx=startpontx+10*density;
                path.moveTo(startpontx, 5*density);
                startpontx = startpontx+2*density;
                path.lineTo(startpontx, 5*density);
            }



            // With the default fill style, each arc is filled as a half-disc; the straight
            // baseline segments enclose no area and don't show.
            Paint mPointedBackgroundPaint = new Paint();
            mPointedBackgroundPaint.setColor(Color.parseColor("#333333"));

            canvas.drawPath(path, mPointedBackgroundPaint);
        }
    }
}
