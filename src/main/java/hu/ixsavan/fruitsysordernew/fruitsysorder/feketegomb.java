/*
 * A TextView drawn entirely in onDraw as a gradient button with the centred bold white label
 * "Mégsem". Each draw also installs a click listener that calls mcontext.megsemclick, and a touch
 * listener that sets nyomva on press and release and then redraws. The next draw picks a grey
 * gradient when the view is disabled, a dark-topped one while pressed, and a light-topped one
 * otherwise. Only the AFRActivity constructor sets mcontext; the two XML constructors leave it
 * unset.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class feketegomb extends TextView {
    private Paint paint = new Paint();
    AFRActivity mcontext;
    public feketegomb(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public feketegomb(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public feketegomb(final AFRActivity context) {
        super(context);
        mcontext=context;

    }
    /**
     * Set to 1 by ACTION_DOWN and to 0 by ACTION_UP; no other touch action changes it. onDraw
     * reads it to choose between the pressed and normal gradients.
     */
    public int nyomva = 0;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {


            // The listeners are replaced on every draw and exist only after the first draw, so the
            // view cannot be clicked before it has been drawn once.
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mcontext.megsemclick();
                }
            });
            setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN){
                        nyomva = 1;
                        view.invalidate();


                    }else if (event.getAction() == MotionEvent.ACTION_UP){
                        nyomva = 0;
                        view.invalidate();
                    }
                    // Returning false leaves the event unconsumed, so normal click handling still
                    // runs and onClick fires on release.
                    return false;
                }
            });

            // One pixel is subtracted so the rectangle ends on the last pixel row and column
            // inside the view.
            double width = getMeasuredWidth() - 1;
            double height = getMeasuredHeight() - 1;
            paint = new Paint();

            if (isEnabled()) {
                if (nyomva == 1) {
                    // The pressed gradient lists the normal colours in reverse, so the dark half
                    // moves to the top.
                    LinearGradient lg = new LinearGradient(0, 0, 0, (int) height,
                            new int[]{Color.parseColor("#323232"), Color.parseColor("#323232"), Color.parseColor("#4F4F4F"), Color.parseColor("#787878")},
                            new float[]{0, 0.49f, 0.5f, 1}, Shader.TileMode.CLAMP);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setShader(lg);


                } else {
                    LinearGradient lg = new LinearGradient(0, 0, 0, (int) height,
                            new int[]{Color.parseColor("#787878"), Color.parseColor("#4F4F4F"), Color.parseColor("#323232"), Color.parseColor("#323232")},
                            new float[]{0, 0.49f, 0.5f, 1}, Shader.TileMode.CLAMP);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setShader(lg);
                }

            } else {
                LinearGradient lg = new LinearGradient(0, 0, 0, (int) height,
                        new int[]{Color.parseColor("#B6B4B4"), Color.parseColor("#928E8F"), Color.parseColor("#837F7F"), Color.parseColor("#817D7D")},
                        new float[]{0, 0.49f, 0.5f, 1}, Shader.TileMode.CLAMP);
                paint.setStyle(Paint.Style.FILL);
                paint.setShader(lg);


            }
            // This rectangle is painted over whatever super.onDraw drew, covering the TextView's
            // own text, so the label is drawn by hand below.
            canvas.drawRect(0, 0, (int) width, (int) height, paint);

            paint.setColor(Color.WHITE);
            paint.setTextSize(FullscreenActivity.dpToPx(14));
            TextPaint paint2 = new TextPaint();
            paint2.setAntiAlias(true);
            paint2.setTextSize(FullscreenActivity.dpToPx(14));
            paint2.setTypeface(Typeface.DEFAULT_BOLD);
            paint2.setColor(Color.WHITE);
            paint2.setTextAlign(Paint.Align.CENTER);
            // The x position is the horizontal centre, because the text align is CENTER. The
            // baseline is the vertical centre minus the mean of descent and ascent, where ascent
            // is negative: with height 100, ascent -13 and descent 3, the baseline is 50 - (-10/2)
            // = 55.
            canvas.drawText("Mégsem", (int) (width / 2), (int) ((canvas.getHeight() / 2) - ((paint2.descent() + paint2.ascent()) / 2)), paint2);
        } catch (Exception e) {
            mcontext.hiba(e);
        }

    }
}
