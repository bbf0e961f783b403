/*
 * Adapter for the page where lines are assigned to guests: each felutlist row shows quantity, name
 * and thirteen guest cells. A tap on the quantity or name selects the row through
 * activity.setselected. A tap on a guest cell goes to vendegListener, which writes that guest into
 * the line and into every unsent line of the same menu, then redraws through adapter4. The guest
 * strip follows the header's horizontal scroll through a negative left margin taken from
 * vendeghorscroll.aktscroll, and the row look comes from rendeleslist.sorstilus.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Order page 2, rendeleslist2's twin by guest: each row shows the quantity, the name with
 * getmodosstring appended, and the guest columns 0 to 12 with a dot in the item's vendeg. A tap
 * on a column moves a new line, and the rest of its menu, to that guest.
 */
public class rendeleslist3 extends BaseAdapter {

    /**
     * getView walks VENDEGOSZLOPOK with this count, so the two must agree; a shorter array would
     * throw on the first bind.
     */
    private static final int VENDEGEK = 13;
    /**
     * The listener takes the guest from the cell's place among its parent's children, while the
     * dot is drawn by this array's order, so the ids must follow the cells' order in the layout or
     * the dot lands in another column.
     */
    private static final int[] VENDEGOSZLOPOK = {R.id.vendeg0, R.id.vendeg1, R.id.vendeg2, R.id.vendeg3,
            R.id.vendeg4, R.id.vendeg5, R.id.vendeg6, R.id.vendeg7, R.id.vendeg8, R.id.vendeg9, R.id.vendeg10,
            R.id.vendeg11, R.id.vendeg12};

    FullscreenActivity activity;
    public ArrayList<felutestype> felutlist;
    /**
     * -1 means no row is selected; no position matches it.
     */
    public int selectedindex = -1;

    public rendeleslist3(FullscreenActivity activity, ArrayList<felutestype> felutlist) {
        this.activity = activity;
        this.felutlist = felutlist;
    }

    /**
     * Stores the index when it changed, refreshes adapter4 and moves LW4 to it.
     */
    public void setselected(int index) {
        // Reselecting the same row skips the refresh and the scroll.
        if (selectedindex != index) {
            selectedindex = index;

            activity.adapter4.notifyDataSetChanged();

            if (activity.pwa.LW4 != null) {
                activity.pwa.LW4.setSelection(index);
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
        return position;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The tag is the row position set in getView; a missing or bad tag throws and goes
                // to hiba.
                int pos = Integer.parseInt(view.getTag().toString());
                activity.setselected(pos);
            } catch (Exception ex) {
                activity.hiba(ex);
            }
        }
    };

    /**
     * A guest column's tag is the row's position; its guest is the column's index in the row.
     * Sent lines keep their guest.
     */
    View.OnClickListener vendegListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                int pos = Integer.parseInt(view.getTag().toString());
                // This return comes before any change or refresh.
                if (felutlist.get(pos).elozorendeles == 1) return;
                felutestype item = felutlist.get(pos);
                // The cell must be a direct child of a LinearLayout; tapping the fourth cell, for
                // example, gives index 3, so vendeg becomes 3.
                LinearLayout oszlopok = (LinearLayout) view.getParent();
                item.vendeg = oszlopok.indexOfChild(view);
                // A line without menu_id moves alone. With a menu_id, every unsent line sharing
                // it, the tapped one included, gets the same guest, while a sent line of that menu
                // keeps its own.
                if (item.menu_id != null) {
                    for (int i = 0; i < felutlist.size(); i++) {
                        // The tapped line's menu_id, known to be non-null, is on the left, so
                        // other lines whose menu_id is null simply do not match.
                        if (item.menu_id.equals(felutlist.get(i).menu_id) && felutlist.get(i).elozorendeles == 0) {
                            felutlist.get(i).vendeg = item.vendeg;
                        }
                    }
                }
                // The refresh redraws the dots; the selection is left as it was.
                activity.adapter4.notifyDataSetChanged();
            } catch (Exception ex) {
                activity.hiba(ex);
            }
        }
    };

    private class ViewHolder {
        LinearLayout relativeLayout1;
        LinearLayout vendegoszlopok;
        TextView col1;
        TextView col2;
        TextView[] vendeg = new TextView[VENDEGEK];
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.rendeleslist_row3, parent, false);
                holder = new ViewHolder();
                holder.relativeLayout1 = (LinearLayout) convertView.findViewById(R.id.relativeLayout1);
                holder.vendegoszlopok = (LinearLayout) convertView.findViewById(R.id.vendegoszlopok);
                holder.col1 = (TextView) convertView.findViewById(R.id.col1);
                holder.col2 = (TextView) convertView.findViewById(R.id.col2);
                holder.col1.setOnClickListener(clickListener);
                holder.col2.setOnClickListener(clickListener);
                // Listeners are attached only when a row is inflated; recycled rows keep them.
                for (int i = 0; i < VENDEGEK; i++) {
                    holder.vendeg[i] = (TextView) convertView.findViewById(VENDEGOSZLOPOK[i]);
                    holder.vendeg[i].setOnClickListener(vendegListener);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Tags are rebound each time because a recycled row may have belonged to another
            // position.
            holder.col1.setTag(position);
            holder.col2.setTag(position);
            for (int i = 0; i < VENDEGEK; i++) {
                holder.vendeg[i].setTag(position);
            }

            // Shifts the guest columns by the header's scroll, like rendeleslist2's round columns.
            try {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.vendegoszlopok.getLayoutParams();
                // Layout params are set only when the margin differs, which avoids a new layout on
                // each bind. aktscroll 120 gives a left margin of -120, moving the strip 120 px to
                // the left. The cast needs the strip's parent to be a RelativeLayout; this inner
                // catch lets the rest of the row still bind after a failure here.
                if (lp.leftMargin != (activity.pwa.vendeghorscroll.aktscroll * -1)) {
                    lp.setMargins((activity.pwa.vendeghorscroll.aktscroll * -1), 0, 0, 0);
                    holder.vendegoszlopok.setLayoutParams(lp);
                }
            } catch (Exception ex) {
                activity.hiba(ex);
            }

            felutestype item = felutlist.get(position);
            // Same quantity format as page 0: "#.####" shows 1.5 as "1.5x" and 2.0 as "2x".
            NumberFormat mennyisegformat = new DecimalFormat("#.####");
            holder.col1.setText(mennyisegformat.format(item.darab) + "x");
            holder.col2.setText(item.nev + item.getmodosstring());

            for (int i = 0; i < VENDEGEK; i++) {
                // A vendeg from 0 to 12 puts the dot in exactly one cell; any other value leaves
                // every cell empty.
                holder.vendeg[i].setText((item.vendeg == i) ? "●" : "");
            }
            // Only col1 and col2 get colour and typeface; the guest cells keep the look set in the
            // layout.
            rendeleslist.sorstilus(item, position, selectedindex == position, holder.relativeLayout1, holder.col2, holder.col1, holder.col2);
        } catch (Exception ex) {
            activity.hiba(ex);
        }
        return convertView;
    }
}
