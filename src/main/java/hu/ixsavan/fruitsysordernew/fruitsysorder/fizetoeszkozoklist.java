/*
 * Adapts the payment-method list for a ListView. Each row shows the method's long name and its
 * current amount, formatted by the activity's fmt, followed by its short name. A tap passes the
 * row position to the activity's setselectedp. This adapter's setselected only records
 * selectedindex, and getView paints that row blue with white text the next time the list is drawn.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The payment methods with the amount typed for each; the keypad types into the selected one.
 */
public class fizetoeszkozoklist extends BaseAdapter {
    FizetesActivity activity;
    public ArrayList<fizetoeszkozoktype> penznemlist;
    /**
     * -1 means no method is selected: no row matches it, so every row keeps its striped colours.
     */
    public int selectedindex = -1;

    public fizetoeszkozoklist(FizetesActivity activity, ArrayList<fizetoeszkozoktype> penznemlist) {
        this.activity = activity;
        this.penznemlist = penznemlist;
    }

    /**
     * Stores the index with no range check and no redraw; the highlight appears only when the list
     * is next drawn.
     */
    public void setselected(int index) {
        selectedindex = index;
    }

    @Override
    public int getCount() {
        return penznemlist.size();
    }

    @Override
    public Object getItem(int position) {
        return penznemlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One listener is shared by all rows and reads the position from the row's tag. A bad tag, or
     * a failure inside the activity, goes to hiba.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                activity.setselectedp(Integer.parseInt(view.getTag().toString()));
            } catch (Exception ex) {
                activity.hiba(ex);
            }
        }
    };

    private class ViewHolder {
        LinearLayout relativeLayout1;
        TextView col1;
        TextView col2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = inflater.inflate(R.layout.fizetoeszkozoklist_row, parent, false);
                holder = new ViewHolder();
                holder.relativeLayout1 = (LinearLayout) convertView.findViewById(R.id.relativeLayout1);
                holder.col1 = (TextView) convertView.findViewById(R.id.col1);
                holder.col2 = (TextView) convertView.findViewById(R.id.col2);
                holder.relativeLayout1.setOnClickListener(clickListener);
                // The holder is kept under a resource-id key, because the plain tag of
                // relativeLayout1 carries the position.
                convertView.setTag(R.id.relativeLayout1, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.relativeLayout1);
            }
            // Refreshed on every bind, since a recycled row may have shown another method.
            holder.relativeLayout1.setTag(position);

            fizetoeszkozoktype item = penznemlist.get(position);
            holder.col1.setText(item.hosszunev);
            // The amount is formatted by the activity, then a space and the method's short name
            // follow.
            holder.col2.setText(activity.fmt(item.aktosszeg) + " " + item.rovidnev);
            // Both branches set the background and both text colours, so a recycled row never
            // keeps another row's highlight.
            if (position == selectedindex) {
                holder.relativeLayout1.setBackgroundColor(Color.parseColor("#1059FF"));
                holder.col1.setTextColor(Color.WHITE);
                holder.col2.setTextColor(Color.WHITE);
            } else {
                holder.relativeLayout1.setBackgroundColor(Color.parseColor((position % 2) == 0 ? "#e5e5e5" : "#ffffff"));
                holder.col1.setTextColor(Color.BLACK);
                holder.col2.setTextColor(Color.BLACK);
            }
        } catch (Exception ex) {
            activity.hiba(ex);
        }
        return convertView;
    }
}
