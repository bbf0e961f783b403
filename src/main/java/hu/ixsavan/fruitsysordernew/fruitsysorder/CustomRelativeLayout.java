/*
 * Everything is built once, in the constructor: a GradientDrawable background with a dark 2-pixel
 * outline, and one centred label that fills the whole view. The public asztalid, nev and status
 * fields keep the values the view was built with. This class never reads them again, so changing
 * them later does not repaint the view.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * One table of the floor map: its shape (alakzat 1 round, else rectangle) scaled by arany, its
 * name, and its colour by status like the list's cells: 0 free white, 2 pre-receipt printed
 * green, any other open order blue.
 */
public class CustomRelativeLayout extends RelativeLayout {
    public Long asztalid;
    public String nev;
    public int status;

    public CustomRelativeLayout(asztalvalaszt activity, int alakzat, double arany, String nev, Long asztalid, int status) {
        super(activity);
        this.asztalid = asztalid;
        this.nev = nev;
        this.status = status;

        GradientDrawable forma = new GradientDrawable();
        forma.setShape(alakzat == 1 ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        // Only rectangles get rounded corners, and the radius scales with arany. For example,
        // arany 0.5 gives a 4 px radius.
        if (alakzat != 1)
            forma.setCornerRadius((float) (8 * arany));
        forma.setStroke(2, Color.parseColor("#333333"));
        int betuszin;
        if (status == 0) {
            forma.setColor(Color.parseColor("#ffffff"));
            betuszin = Color.parseColor("#000000");
        } else if (status == 2) {
            forma.setColor(Color.parseColor("#2fbc45"));
            betuszin = Color.parseColor("#ffffff");
        } else {
            forma.setColor(Color.parseColor("#2F45BC"));
            betuszin = Color.parseColor("#ffffff");
        }
        setBackground(forma);
        setClickable(true);

        TextView felirat = new TextView(activity);
        felirat.setText(nev);
        felirat.setTextColor(betuszin);
        felirat.setGravity(Gravity.CENTER);
        // The text size is in raw pixels: 28 per unit of arany, with a floor of 10. For example,
        // arany 0.25 gives 7, which is raised to 10.
        felirat.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) Math.max(10, 28 * arany));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        felirat.setLayoutParams(params);
        addView(felirat);
    }
}
