/*
 * A TextView that draws itself as a button. The constructor sets the label, sends clicks to
 * mcontext.fizetesclick, and adds a touch listener that toggles nyomva and invalidates on finger
 * down and up. onDraw fills the view with a four-stop vertical gradient chosen by state, then
 * draws the label centred in bold white at 16 dp. The disabled colours win over the pressed ones.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The payment screen's red "Fizetés" button, feketegomb's sibling: it draws itself in onDraw,
 * and a click pays through mcontext.fizetesclick.
 */
public class pirosgomb extends TextView {
    /**
     * Replaced with a new Paint on every draw.
     */
    private Paint paint = new Paint();
    FizetesActivity mcontext;
    /**
     * 1 from ACTION_DOWN until ACTION_UP, otherwise 0; it only selects the gradient colours.
     */
    public int nyomva = 0;

    public pirosgomb(final FizetesActivity context) {
        super(context);
        mcontext = context;
        setText("Fizetés");
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mcontext.fizetesclick();
            }
        });
        // Tracks the pressed state for drawing; returning false lets the click through.
        setOnTouchListener(new View.OnTouchListener() {
            // Returns false so the event still reaches the normal click handling and the click
            // listener fires.
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    nyomva = 1;
                    view.invalidate();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    nyomva = 0;
                    view.invalidate();
                }
                return false;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The TextView draws its own text first; the rectangle below paints over it, so the
        // visible label is the one drawn at the end.
        super.onDraw(canvas);
        try {
            // Last pixel coordinates, used as the gradient's end and the rectangle's right and
            // bottom edges.
            double width = getMeasuredWidth() - 1;
            double height = getMeasuredHeight() - 1;
            paint = new Paint();
            int[] szinek;
            if (!isEnabled()) {
                szinek = new int[]{Color.parseColor("#D8B4B4"), Color.parseColor("#C29292"), Color.parseColor("#B38080"), Color.parseColor("#B07C7C")};
            } else if (nyomva == 1) {
                szinek = new int[]{Color.parseColor("#6F0606"), Color.parseColor("#6F0606"), Color.parseColor("#BB0909"), Color.parseColor("#F77A7A")};
            } else {
                szinek = new int[]{Color.parseColor("#F77A7A"), Color.parseColor("#E80000"), Color.parseColor("#BB0909"), Color.parseColor("#6F0606")};
            }
            paint.setStyle(Paint.Style.FILL);
            // With stops at 0, 0.49, 0.5 and 1, the top half blends between the first two colours,
            // the colour steps sharply at the middle, and the bottom half blends between the last
            // two. The pressed state dark at the top reverses the normal order.
            paint.setShader(new LinearGradient(0, 0, 0, (int) height, szinek, new float[]{0, 0.49f, 0.5f, 1}, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, (int) width, (int) height, paint);

            TextPaint paint2 = new TextPaint();
            paint2.setAntiAlias(true);
            paint2.setTextSize(FullscreenActivity.dpToPx(16));
            paint2.setTypeface(Typeface.DEFAULT_BOLD);
            paint2.setColor(Color.WHITE);
            paint2.setTextAlign(Paint.Align.CENTER);
            // CENTER alignment makes x the text's middle. For y, half of descent plus ascent is
            // subtracted from the vertical middle; for example, ascent -30 and descent 8 put the
            // baseline 11 px below the middle, which centres the glyphs.
            canvas.drawText(getText().toString(), (int) (width / 2), (int) ((canvas.getHeight() / 2) - ((paint2.descent() + paint2.ascent()) / 2)), paint2);
        } catch (Exception e) {
            // A drawing failure is reported to the activity's hiba instead of crashing the screen.
            mcontext.hiba(e);
        }
    }
}
