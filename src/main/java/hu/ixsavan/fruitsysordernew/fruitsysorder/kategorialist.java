/*
 * Adapts the main categories into rows that are themselves TextViews, coloured from each
 * category's szin and bszin. A tap calls setselected here. setselected records the index, resets
 * the activity's subcategory filter alkatszuro to -1, redraws, and has the activity refill the
 * product grid with termekekfeltolt. clearselection removes only the highlight. The chosen row is
 * shown in bold italic with dark red text.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The main categories of the order screen in their colours. Choosing one filters the product grid
 * to it and its subcategories; the chosen one is framed in red.
 */
public class kategorialist extends BaseAdapter {
    FullscreenActivity activity;
    public ArrayList<kategoriatype> katlist;
    /**
     * -1 means no category is chosen, so no row is highlighted.
     */
    public int selectedindex = -1;

    public kategorialist(FullscreenActivity activity, ArrayList<kategoriatype> katlist) {
        this.activity = activity;
        this.katlist = katlist;
    }

    /**
     * Selects the category, drops the subcategory filter and refills the products.
     */
    public void setselected(int index) {
        selectedindex = index;
        // The filter is reset before termekekfeltolt runs, so the refill starts with no
        // subcategory chosen.
        activity.alkatszuro = -1;
        notifyDataSetChanged();
        activity.termekekfeltolt();
    }

    /**
     * Unlike setselected, this leaves the subcategory filter and the product grid untouched.
     */
    public void clearselection() {
        selectedindex = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return katlist.size();
    }

    @Override
    public Object getItem(int position) {
        return katlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Calls this adapter's setselected directly; a bad tag or a failing refill goes to hiba.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                setselected(Integer.parseInt(view.getTag().toString()));
            } catch (Exception ex) {
                activity.hiba(ex);
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = inflater.inflate(R.layout.kategorialist_row, parent, false);
                // The listener is attached only to freshly inflated rows; recycled rows already
                // carry it.
                convertView.setOnClickListener(clickListener);
            }
            // The row layout's root must be a TextView; any other root makes this cast throw, and
            // the error is caught and logged.
            TextView col1 = (TextView) convertView;
            kategoriatype item = katlist.get(position);
            col1.setTag(position);
            col1.setText(item.kategorianev);
            col1.setBackgroundColor(item.szin);
            // The category's own text colour is set on every bind, and for the selected row it is
            // overridden just below.
            col1.setTextColor(item.bszin);
            if (position == selectedindex) {
                col1.setTypeface(null, Typeface.BOLD_ITALIC);
                col1.setTextColor(Color.parseColor("#BB0909"));
            } else {
                // The typeface is reset so that a recycled row does not stay italic.
                col1.setTypeface(null, Typeface.BOLD);
            }
        } catch (Exception ex) {
            activity.hiba(ex);
        }
        return convertView;
    }
}
