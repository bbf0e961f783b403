/*
 * Adapter for the order page's list: it draws each felutestype in felutlist as a row of quantity,
 * name and line total, and reports row taps to activity.setselected. Each row's three text cells
 * carry the row position as their tag, and one shared listener turns that tag back into an index.
 * Row colours, typefaces and stripes come from the static sorstilus, which rendeleslist3 also
 * calls. Errors while binding or tapping are passed to activity.hiba and not thrown.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.graphics.Color;
import android.graphics.Typeface;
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
 * Order page 0: felutlist in order. Each row shows the quantity, the name with getmodosstring
 * appended, and the line's amount (getosszeg times darab).
 */
public class rendeleslist extends BaseAdapter {

    FullscreenActivity activity;
    public ArrayList<felutestype> felutlist;
    /**
     * -1 means no row is selected; getView compares each position to it, and no position is -1.
     */
    public int selectedindex = -1;

    public rendeleslist(FullscreenActivity activity, ArrayList<felutestype> felutlist) {
        this.activity = activity;
        this.felutlist = felutlist;
    }

    /**
     * Stores the index when it changed, refreshes adapter2 and moves LW2 to it.
     */
    public void setselected(int index) {
        // Selecting the row that is already selected does nothing, so there is no extra refresh or
        // scroll.
        if (selectedindex != index) {
            selectedindex = index;

            activity.adapter2.notifyDataSetChanged();

            // The adapter is refreshed even while LW2 is null; only the scroll is skipped.
            if (activity.pwa.LW2 != null) {
                activity.pwa.LW2.setSelection(index);
            }
        }
    }

    @Override
    public int getCount() {
        return felutlist.size();
    }

    @Override
    public Object getItem(int position) {
        return felutlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows the row's place in felutlist and not the item
        // itself.
        return position;
    }

    /**
     * Reads the row index from the tag and selects it through activity.setselected.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The tag is the Integer set in getView, read back through its text; a view with
                // no tag throws, and the catch passes that to hiba.
                int pos = Integer.parseInt(view.getTag().toString());
                activity.setselected(pos);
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

    /**
     * The look of a line, as rendeleslist2 draws it: menu items indented, the selected line blue,
     * sent lines grey and italic, and stripes by position. Page 2 (rendeleslist3) shares it.
     */
    static void sorstilus(felutestype item, int position, boolean kijelolt, LinearLayout sor, TextView nev, TextView... oszlopok) {
        int egydp = FullscreenActivity.dpToPx(1);
        if (item.almenu == 1) {
            // A line with almenu == 1 gets a 20dp left inset; any other line gets 1dp on every
            // side.
            nev.setPadding(FullscreenActivity.dpToPx(20), egydp, egydp, egydp);
        } else {
            nev.setPadding(egydp, egydp, egydp, egydp);
        }

        int szin;
        int stilus;
        // Selection is checked first, so a selected line that was already sent is drawn as
        // selected, not in the sent style.
        if (kijelolt) {
            szin = Color.parseColor("#1059FF");
            stilus = Typeface.BOLD;
        } else if (item.elozorendeles == 1) {
            szin = Color.parseColor("#5f5f5f");
            stilus = (item.almenu == 1) ? Typeface.ITALIC : Typeface.BOLD_ITALIC;
        } else {
            szin = Color.parseColor("#000000");
            stilus = (item.almenu == 1) ? Typeface.ITALIC : Typeface.BOLD;
        }
        // Only the views passed in oszlopok get colour and typeface; nev gets padding only, so a
        // caller passes the name view in both places to style it.
        for (TextView oszlop : oszlopok) {
            oszlop.setTextColor(szin);
            oszlop.setTypeface(null, stilus);
        }

        // Stripes follow the position and not the item: position 0 gets #cccccc and position 1
        // gets #e5e5e5, and the pattern shifts when lines are added or removed.
        if ((position % 2) == 0) {
            sor.setBackgroundColor(Color.parseColor("#cccccc"));
        } else {
            sor.setBackgroundColor(Color.parseColor("#e5e5e5"));
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            // The holder and the click listeners are set up once per inflated row; a recycled row
            // brings its holder back through its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.rendeleslist_row, parent, false);
                holder = new ViewHolder();
                holder.relativeLayout1 = (LinearLayout) convertView.findViewById(R.id.relativeLayout1);
                holder.col1 = (TextView) convertView.findViewById(R.id.col1);
                holder.col2 = (TextView) convertView.findViewById(R.id.col2);
                holder.col3 = (TextView) convertView.findViewById(R.id.col3);
                holder.col1.setOnClickListener(clickListener);
                holder.col2.setOnClickListener(clickListener);
                holder.col3.setOnClickListener(clickListener);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Tags are set on every bind because a recycled row may have shown another position;
            // without this a tap would select that old position.
            holder.col1.setTag(position);
            holder.col2.setTag(position);
            holder.col3.setTag(position);

            felutestype item = felutlist.get(position);
            // "#.####" keeps up to four decimals and drops trailing zeros, so darab 1.5 shows
            // "1.5x" and 2.0 shows "2x"; "#" prints whole numbers, so getosszeg 495 with darab 2
            // shows "990 Ft".
            NumberFormat mennyisegformat = new DecimalFormat("#.####");
            NumberFormat arformat = new DecimalFormat("#");
            holder.col1.setText(mennyisegformat.format(item.darab) + "x");
            holder.col2.setText(item.nev + item.getmodosstring());
            holder.col3.setText(arformat.format(item.getosszeg() * item.darab) + " Ft");

            sorstilus(item, position, selectedindex == position, holder.relativeLayout1, holder.col2, holder.col1, holder.col2, holder.col3);
        } catch (Exception ex) {
            activity.hiba(ex);
        }
        return convertView;
    }
}
