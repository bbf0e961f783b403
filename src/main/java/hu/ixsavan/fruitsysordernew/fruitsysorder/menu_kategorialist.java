/*
 * Adapts the cards of the menu being ordered. Each row shows the sub-menu name and the chosen
 * product's name, or a dash while termekid is null. A tap calls setselectedindex here.
 * setselectedindex records the index, redraws, and has the activity refill the product grid with
 * termekekfeltolt. The selected card is blue with white text; an unfilled card that is not
 * selected shows its dash in red.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The cards of the menu being ordered, in place of the categories: each shows its sub-menu and
 * the product chosen for it. The selected card's products fill the product grid.
 */
public class menu_kategorialist extends BaseAdapter {
    FullscreenActivity activity;
    public ArrayList<menu_kategoriatype> menu_katlist;
    /**
     * -1 means no card is selected.
     */
    public int selectedindex = -1;

    public menu_kategorialist(FullscreenActivity activity, ArrayList<menu_kategoriatype> menu_katlist) {
        this.activity = activity;
        this.menu_katlist = menu_katlist;
    }

    /**
     * No range check is done. The index is stored before termekekfeltolt runs, so it is already in
     * place during the refill.
     */
    public void setselectedindex(int index) {
        selectedindex = index;
        notifyDataSetChanged();
        activity.termekekfeltolt();
    }

    @Override
    public int getCount() {
        return menu_katlist.size();
    }

    @Override
    public Object getItem(int position) {
        return menu_katlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A bad tag or a failing refill is passed to hiba rather than crashing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                setselectedindex(Integer.parseInt(view.getTag().toString()));
            } catch (Exception ex) {
                activity.hiba(ex);
            }
        }
    };

    private class ViewHolder {
        TextView col1;
        TextView col2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = inflater.inflate(R.layout.menu_kategorialist_row, parent, false);
                holder = new ViewHolder();
                holder.col1 = (TextView) convertView.findViewById(R.id.col1);
                holder.col2 = (TextView) convertView.findViewById(R.id.col2);
                // The click listener sits on the row's root view, whose plain tag holds the
                // position.
                convertView.setOnClickListener(clickListener);
                // The holder is kept under a resource-id key, because the plain tag of the same
                // view is overwritten with the position.
                convertView.setTag(R.id.relativeLayout1, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.relativeLayout1);
            }
            menu_kategoriatype item = menu_katlist.get(position);
            // Set on every bind, since a recycled card may have shown another position.
            convertView.setTag(position);
            holder.col1.setText(item.almenu_nev);
            // A null termekid means no product has been chosen for the card yet, so a dash is
            // shown instead of termeknev.
            holder.col2.setText(item.termekid == null ? "–" : item.termeknev);
            if (position == selectedindex) {
                convertView.setBackgroundColor(Color.parseColor("#1059FF"));
                holder.col1.setTextColor(Color.WHITE);
                holder.col2.setTextColor(Color.WHITE);
            } else {
                convertView.setBackgroundColor(Color.parseColor("#e5e5e5"));
                holder.col1.setTextColor(Color.BLACK);
                // An unfilled card's dash is drawn dark red; once a product is chosen it is black.
                holder.col2.setTextColor(item.termekid == null ? Color.parseColor("#BB0909") : Color.BLACK);
            }
        } catch (Exception ex) {
            activity.hiba(ex);
        }
        return convertView;
    }
}
