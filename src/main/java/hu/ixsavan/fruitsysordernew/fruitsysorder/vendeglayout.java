/*
 * A RelativeLayout that paints a filled shape along its top edge, under its child views. The shape
 * is a band whose top edge runs almost to the right end, meets a short arc and then slopes down to
 * the right edge. The band is filled with a vertical blue gradient, and errors while drawing are
 * passed to FullscreenActivity.hiba.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.RelativeLayout;

public class vendeglayout extends RelativeLayout {

    private Paint paint = new Paint();
    public int vanfizetes = 0;
    FullscreenActivity mcontext;

    public vendeglayout(FullscreenActivity context){
        super(context);
        mcontext = context;
        // A ViewGroup skips onDraw by default; clearing this flag makes the shape get drawn.
        setWillNotDraw(false);
        // Renders the view through a software layer instead of hardware drawing.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {

            // Taking one off the measured width places the right edge of the shape on the last
            // pixel column.
            final int width = getMeasuredWidth() - 1;
            final double height = getMeasuredHeight() - 1;

            paint = new Paint();

            LinearGradient verticalGradient;

            // The gradient spans the height from 0 to dpToPx(40), the same height as the shape, so
            // it runs from the lighter blue at the top to the darker blue at the bottom.
            verticalGradient = new LinearGradient(0, 0, 0,  FullscreenActivity.dpToPx(40), new int[]{
                    Color.parseColor("#739FFF"),
                    Color.parseColor("#0E40AD")
            },
                    new float[]{0, 1}, Shader.TileMode.CLAMP);

            LinearGradient linearGradient = new LinearGradient(0, 0, 0,  FullscreenActivity.dpToPx(40), new int[]{
                    Color.parseColor("#bc7e7c"),
                    Color.parseColor("#a93a35")
            },
                    new float[]{0, 1}, Shader.TileMode.CLAMP);

            paint.setStyle(Paint.Style.FILL);
            paint.setShader(verticalGradient);

            Path path = new Path();

            path.moveTo(0,0);
            path.lineTo(width - FullscreenActivity.dpToPx(50),0);
            // An oval box dpToPx(10) wide and high, centred horizontally on width - dpToPx(50),
            // where the top line ends.
            RectF rect = new RectF(width - FullscreenActivity.dpToPx(55), 0, width - FullscreenActivity.dpToPx(45), FullscreenActivity.dpToPx(10));
            // Starting at 270 degrees, the top of the oval, where the line already ends, the arc
            // sweeps 60 degrees clockwise down its right side.
            path.arcTo(rect , 270, 60);
            // From the end of the arc a straight edge slopes down to the bottom right corner at
            // dpToPx(40), then the path runs back along the bottom and up the left side.
            path.lineTo(width, FullscreenActivity.dpToPx(40));
            path.lineTo(0,FullscreenActivity.dpToPx(40));
            path.lineTo(0,0);

            path.close();
            canvas.drawPath(path , paint);

        } catch (Exception err) {
            mcontext.hiba(err);
        }
    }
}
