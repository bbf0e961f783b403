/*
 * Adapts the bill's line list for a ListView. Each row shows the quantity, the name with its
 * modifiers on an indented second line, and the rounded line total. A tap does not change the line
 * here: it passes the row position to the activity's setselected. This adapter's own setselected
 * flips the line's aktiv flag. Inactive lines are drawn grey and struck through.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * The bill's lines. A tap on an ordered line takes it out of this payment, or puts it back: only
 * active lines are totalled and paid. The fee, discount and rounding lines (negative rendelesid)
 * can't be tapped out.
 */
public class fizeteslist extends BaseAdapter {
    /**
     * The owning screen; its layout inflater, rounding helper kerekitesfel, row-tap handler and
     * error logger hiba are used here.
     */
    FizetesActivity activity;
    /**
     * The same list object the activity passed in, not a copy, so changes made to it show once the
     * list is redrawn.
     */
    public ArrayList<fizetestermektype> termeklist;

    public fizeteslist(FizetesActivity activity, ArrayList<fizetestermektype> termeklist) {
        this.activity = activity;
        this.termeklist = termeklist;
    }

    /**
     * Flips a line between active (1) and inactive (0) with 1 - aktiv, so 1 becomes 0 and 0
     * becomes 1. An out-of-range index is ignored, and nothing is redrawn here.
     */
    public void setselected(int index) {
        if (index < 0 || index >= termeklist.size())
            return;
        fizetestermektype item = termeklist.get(index);
        // Only positive ids are order lines; the negative fee, discount and rounding lines, and a
        // zero id, keep their state.
        if (item.rendelesid > 0)
            item.aktiv = 1 - item.aktiv;
    }

    @Override
    public int getCount() {
        return termeklist.size();
    }

    @Override
    public Object getItem(int position) {
        return termeklist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it does not follow a line if the list is reordered.
        return position;
    }

    /**
     * One listener is shared by all rows, and the row's position is read back from the tag that
     * getView sets. A bad tag, or a failure inside the activity, is passed to hiba instead of
     * crashing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                activity.setselected(Integer.parseInt(view.getTag().toString()));
            } catch (Exception ex) {
                activity.hiba(ex);
            }
        }
    };

    private class ViewHolder {
        LinearLayout relativeLayout1;
        TextView col1;
        TextView col2;
        TextView col3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = inflater.inflate(R.layout.fizeteslist_row, parent, false);
                holder = new ViewHolder();
                holder.relativeLayout1 = (LinearLayout) convertView.findViewById(R.id.relativeLayout1);
                holder.col1 = (TextView) convertView.findViewById(R.id.col1);
                holder.col2 = (TextView) convertView.findViewById(R.id.col2);
                holder.col3 = (TextView) convertView.findViewById(R.id.col3);
                holder.relativeLayout1.setOnClickListener(clickListener);
                // The holder is kept under a resource-id key, so it does not clash with the plain
                // tag that carries the position.
                convertView.setTag(R.id.relativeLayout1, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.relativeLayout1);
            }
            // Set on every bind, because a recycled row may last have shown another position.
            holder.relativeLayout1.setTag(position);

            fizetestermektype item = termeklist.get(position);
            StringBuilder nev = new StringBuilder(item.nev);
            for (int i = 0; i < item.modosok.size(); i++) {
                // The first modifier starts the indented second line and the rest follow after
                // commas: a name with modifiers A and B becomes "name\n  A, B".
                nev.append(i == 0 ? "\n  " : ", ").append(item.modosok.get(i).modosito_nev);
            }
            // Shows up to four decimals and drops trailing zeros: 1.5 shows as "1.5x" and 2.0 as
            // "2x".
            holder.col1.setText(new DecimalFormat("#.####").format(item.darab) + "x");
            holder.col2.setText(nev.toString());
            NumberFormat arformat = new DecimalFormat("#");
            // The line total is quantity times unit price, rounded by the activity's kerekitesfel,
            // then printed with no decimals.
            holder.col3.setText(arformat.format(activity.kerekitesfel(item.darab * item.ar)));

            int szin = (item.aktiv == 1) ? Color.BLACK : Color.parseColor("#9e9e9e");
            int athuzas = (item.aktiv == 1) ? 0 : Paint.STRIKE_THRU_TEXT_FLAG;
            TextView[] oszlopok = {holder.col1, holder.col2, holder.col3};
            for (TextView oszlop : oszlopok) {
                oszlop.setTextColor(szin);
                // Clears the strike-through bit and then sets it again only for inactive lines,
                // keeping the other paint flags, so a recycled struck-through row is cleared for
                // an active line.
                oszlop.setPaintFlags((oszlop.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG) | athuzas);
            }
            // Even positions get a grey background and odd ones white.
            holder.relativeLayout1.setBackgroundColor(Color.parseColor((position % 2) == 0 ? "#e5e5e5" : "#ffffff"));
        } catch (Exception ex) {
            activity.hiba(ex);
        }
        return convertView;
    }
}
