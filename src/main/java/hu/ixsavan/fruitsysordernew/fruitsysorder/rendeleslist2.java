/*
 * Adapter that shows each felutestype in felutlist as a row with a quantity column (col1), a name
 * column (col2) and twelve marker columns, korm1 and kor0 to kor10, that mark the row's kor value
 * from -1 to 10. Each row's position is kept in the tag of every clickable child and read back by
 * the click handlers. Tapping col1 or col2 forwards the position to activity.setselected. Tapping
 * a marker column writes its value into kor for that row and for every row with the same menu_id,
 * then refreshes activity.adapter3 and calls activity.korgombcheck. The marker block of each row
 * is shifted left by activity.pwa.korhorscroll.aktscroll so all rows follow one horizontal scroll
 * offset.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.graphics.Color;
import android.graphics.Typeface;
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

public class rendeleslist2 extends BaseAdapter {

    /**
     * Owning activity; it supplies the inflater, adapter3, pwa, korgombcheck, setselected and the
     * hiba error handler this adapter calls.
     */
    FullscreenActivity activity;
    public ArrayList<felutestype> felutlist;
    /**
     * Text colour for rows that are neither selected nor have elozorendeles == 1.
     */
    public int alapszin=Color.parseColor("#000000");
    /**
     * Grey text colour for rows with elozorendeles == 1; those rows also ignore marker clicks.
     */
    public int elozoszin=Color.parseColor("#5f5f5f");
    /**
     * Text colour for the row whose position equals selectedindex.
     */
    public int kijeloltszin=Color.parseColor("#1059FF");

    /**
     * -1 matches no position, since positions start at 0, so no row is highlighted until
     * setselected is called.
     */
    public int selectedindex=-1;

    public rendeleslist2(FullscreenActivity activity, ArrayList<felutestype> felutlist) {
        this.activity=activity;
        this.felutlist = felutlist;
    }

    /**
     * Acts only when the index changes: it stores it, refreshes activity.adapter3 and, if LW3
     * exists, calls setSelection(index). Passing the current index again does nothing, so no
     * repeated refresh or scroll.
     */
    public void setselected(int index)
    {
        if (selectedindex!=index) {
            selectedindex = index;

            activity.adapter3.notifyDataSetChanged();

            if (activity.pwa.LW3!=null) {
                activity.pwa.LW3.setSelection(index);
            }
        }
    }

    /**
     * Row count is the live size of felutlist, so changes to that list show up after the next
     * notifyDataSetChanged.
     */
    @Override
    public int getCount() {
        return felutlist.size();
    }

    @Override
    public Object getItem(int position) {
        return felutlist.get(position);
    }

    /**
     * The id is the position itself, so ids are not stable once rows are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shared by col1 and col2. It parses the row position from the tag that getView sets and
     * passes it to activity.setselected, not directly to this adapter's setselected. A missing or
     * non-numeric tag throws, and the exception goes to activity.hiba.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                TextView akttextview = (TextView) view;
                int pos = Integer.parseInt(akttextview.getTag().toString());
                activity.setselected(pos);
            }catch (Exception ex)
            {
                activity.hiba(ex);
            }
        }
    };

    /**
     * Holds the child views of one inflated row so findViewById runs once per inflation; it is
     * stored as the row view's tag.
     */
    private class ViewHolder
    {
        LinearLayout relativeLayout1;
        LinearLayout koroszlopok;
        TextView col1;
        TextView col2;
        TextView korm1;
        TextView kor0;
        TextView kor1;
        TextView kor2;
        TextView kor3;
        TextView kor4;
        TextView kor5;
        TextView kor6;
        TextView kor7;
        TextView kor8;
        TextView kor9;
        TextView kor10;
    }

    /**
     * Builds or reuses a row view, refreshes every child's position tag, applies the horizontal
     * offset, then fills in the text, the marker dot, the style and the background. All of these
     * are set on every call because a recycled view still carries the previous row's values.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            // Listeners are attached only when a new row is inflated; recycled rows keep them and
            // depend on the tags refreshed below to know their current position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.rendeleslist_row2, parent, false);
                holder = new ViewHolder();
                holder.relativeLayout1 = (LinearLayout) convertView.findViewById(R.id.relativeLayout1);
                holder.koroszlopok = (LinearLayout) convertView.findViewById(R.id.koroszlopok);
                holder.col1 = (TextView) convertView.findViewById(R.id.col1);
                holder.col2 = (TextView) convertView.findViewById(R.id.col2);
                holder.korm1 = (TextView) convertView.findViewById(R.id.korm1);
                holder.kor0 = (TextView) convertView.findViewById(R.id.kor0);
                holder.kor1 = (TextView) convertView.findViewById(R.id.kor1);
                holder.kor2 = (TextView) convertView.findViewById(R.id.kor2);
                holder.kor3 = (TextView) convertView.findViewById(R.id.kor3);
                holder.kor4 = (TextView) convertView.findViewById(R.id.kor4);
                holder.kor5 = (TextView) convertView.findViewById(R.id.kor5);
                holder.kor6 = (TextView) convertView.findViewById(R.id.kor6);
                holder.kor7 = (TextView) convertView.findViewById(R.id.kor7);
                holder.kor8 = (TextView) convertView.findViewById(R.id.kor8);
                holder.kor9 = (TextView) convertView.findViewById(R.id.kor9);
                holder.kor10 = (TextView) convertView.findViewById(R.id.kor10);


                holder.col1.setOnClickListener(clickListener);
                holder.col2.setOnClickListener(clickListener);

                // Runs at click time, outside the try block in getView, so a tag that fails to
                // parse here is not passed to hiba.
                holder.korm1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView akttextview = (TextView) view;
                        int pos = Integer.parseInt(akttextview.getTag().toString());
                        // Rows with elozorendeles == 1 are locked, so clicks on their marker
                        // columns are ignored.
                        if (felutlist.get(pos).elozorendeles == 1) return;
                        felutestype item = felutlist.get(pos);
                        item.kor = -1;
                        // Spreads the value to all rows with an equal menu_id. For example, if
                        // rows 3, 4 and 5 share menu_id "M", a click on row 4 sets kor = -1 on all
                        // three. The loop does not check elozorendeles on those other rows. When
                        // menu_id is null, only the clicked row changes.
                        if (item.menu_id != null) {
                            for (int i = 0; i < felutlist.size(); i++) {
                                if (item.menu_id.equals(felutlist.get(i).menu_id)) {
                                    felutlist.get(i).kor = -1;
                                }
                            }
                        }

                        // adapter3 is refreshed before korgombcheck, so the new kor values are
                        // already stored when korgombcheck runs.
                        activity.adapter3.notifyDataSetChanged();
                        activity.korgombcheck();
                    }
                });

                // kor0 through kor10 repeat the korm1 handler with their own constant, 0 to 10.
                // Each copies item.kor to rows with the same menu_id.
                holder.kor0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView akttextview = (TextView) view;
                        int pos = Integer.parseInt(akttextview.getTag().toString());
                        if (felutlist.get(pos).elozorendeles == 1) return;
                        felutestype item = felutlist.get(pos);
                        item.kor = 0;
                        if (item.menu_id != null) {
                            for (int i = 0; i < felutlist.size(); i++) {
                                if (item.menu_id.equals(felutlist.get(i).menu_id)) {
                                    felutlist.get(i).kor = item.kor;
                                }
                            }
                        }

                        activity.adapter3.notifyDataSetChanged();
                        activity.korgombcheck();
                    }
                });

                // Value 1. Same lock check and menu_id propagation as the other marker columns.
                holder.kor1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView akttextview = (TextView) view;
                        int pos = Integer.parseInt(akttextview.getTag().toString());
                        if (felutlist.get(pos).elozorendeles == 1) return;
                        felutestype item = felutlist.get(pos);
                        item.kor = 1;
                        if (item.menu_id != null) {
                            for (int i = 0; i < felutlist.size(); i++) {
                                if (item.menu_id.equals(felutlist.get(i).menu_id)) {
                                    felutlist.get(i).kor = item.kor;
                                }
                            }
                        }

                        activity.adapter3.notifyDataSetChanged();
                        activity.korgombcheck();
                    }
                });

                holder.kor2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView akttextview = (TextView) view;
                        int pos = Integer.parseInt(akttextview.getTag().toString());
                        if (felutlist.get(pos).elozorendeles == 1) return;
                        felutestype item = felutlist.get(pos);
                        item.kor = 2;
                        if (item.menu_id != null) {
                            for (int i = 0; i < felutlist.size(); i++) {
                                if (item.menu_id.equals(felutlist.get(i).menu_id)) {
                                    felutlist.get(i).kor = item.kor;
                                }
                            }
                        }

                        activity.adapter3.notifyDataSetChanged();
                        activity.korgombcheck();
                    }
                });

                holder.kor3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView akttextview = (TextView) view;
                        int pos = Integer.parseInt(akttextview.getTag().toString());
                        if (felutlist.get(pos).elozorendeles == 1) return;
                        felutestype item = felutlist.get(pos);
                        item.kor = 3;
                        if (item.menu_id != null) {
                            for (int i = 0; i < felutlist.size(); i++) {
                                if (item.menu_id.equals(felutlist.get(i).menu_id)) {
                                    felutlist.get(i).kor = item.kor;
                                }
                            }
                        }

                        activity.adapter3.notifyDataSetChanged();
                        activity.korgombcheck();
                    }
                });

                holder.kor4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView akttextview = (TextView) view;
                        int pos = Integer.parseInt(akttextview.getTag().toString());
                        if (felutlist.get(pos).elozorendeles == 1) return;
                        felutestype item = felutlist.get(pos);
                        item.kor = 4;
                        if (item.menu_id != null) {
                            for (int i = 0; i < felutlist.size(); i++) {
                                if (item.menu_id.equals(felutlist.get(i).menu_id)) {
                                    felutlist.get(i).kor = item.kor;
                                }
                            }
                        }

                        activity.adapter3.notifyDataSetChanged();
                        activity.korgombcheck();
                    }
                });

                // Value 5. Same flow as the handlers above.
                holder.kor5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView akttextview = (TextView) view;
                        int pos = Integer.parseInt(akttextview.getTag().toString());
                        if (felutlist.get(pos).elozorendeles == 1) return;
                        felutestype item = felutlist.get(pos);
                        item.kor = 5;
                        if (item.menu_id != null) {
                            for (int i = 0; i < felutlist.size(); i++) {
                                if (item.menu_id.equals(felutlist.get(i).menu_id)) {
                                    felutlist.get(i).kor = item.kor;
                                }
                            }
                        }

                        activity.adapter3.notifyDataSetChanged();
                        activity.korgombcheck();
                    }
                });

                holder.kor6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView akttextview = (TextView) view;
                        int pos = Integer.parseInt(akttextview.getTag().toString());
                        if (felutlist.get(pos).elozorendeles == 1) return;
                        felutestype item = felutlist.get(pos);
                        item.kor = 6;
                        if (item.menu_id != null) {
                            for (int i = 0; i < felutlist.size(); i++) {
                                if (item.menu_id.equals(felutlist.get(i).menu_id)) {
                                    felutlist.get(i).kor = item.kor;
                                }
                            }
                        }

                        activity.adapter3.notifyDataSetChanged();
                        activity.korgombcheck();
                    }
                });

                holder.kor7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView akttextview = (TextView) view;
                        int pos = Integer.parseInt(akttextview.getTag().toString());
                        if (felutlist.get(pos).elozorendeles == 1) return;
                        felutestype item = felutlist.get(pos);
                        item.kor = 7;
                        if (item.menu_id != null) {
                            for (int i = 0; i < felutlist.size(); i++) {
                                if (item.menu_id.equals(felutlist.get(i).menu_id)) {
                                    felutlist.get(i).kor = item.kor;
                                }
                            }
                        }

                        activity.adapter3.notifyDataSetChanged();
                        activity.korgombcheck();
                    }
                });

                holder.kor8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView akttextview = (TextView) view;
                        int pos = Integer.parseInt(akttextview.getTag().toString());
                        if (felutlist.get(pos).elozorendeles == 1) return;
                        felutestype item = felutlist.get(pos);
                        item.kor = 8;
                        if (item.menu_id != null) {
                            for (int i = 0; i < felutlist.size(); i++) {
                                if (item.menu_id.equals(felutlist.get(i).menu_id)) {
                                    felutlist.get(i).kor = item.kor;
                                }
                            }
                        }

                        activity.adapter3.notifyDataSetChanged();
                        activity.korgombcheck();
                    }
                });

                holder.kor9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView akttextview = (TextView) view;
                        int pos = Integer.parseInt(akttextview.getTag().toString());
                        if (felutlist.get(pos).elozorendeles == 1) return;
                        felutestype item = felutlist.get(pos);
                        item.kor = 9;
                        if (item.menu_id != null) {
                            for (int i = 0; i < felutlist.size(); i++) {
                                if (item.menu_id.equals(felutlist.get(i).menu_id)) {
                                    felutlist.get(i).kor = item.kor;
                                }
                            }
                        }

                        activity.adapter3.notifyDataSetChanged();
                        activity.korgombcheck();
                    }
                });

                // Last column, value 10, the highest kor that getView can show as a dot.
                holder.kor10.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView akttextview = (TextView) view;
                        int pos = Integer.parseInt(akttextview.getTag().toString());
                        if (felutlist.get(pos).elozorendeles == 1) return;
                        felutestype item = felutlist.get(pos);
                        item.kor = 10;
                        if (item.menu_id != null) {
                            for (int i = 0; i < felutlist.size(); i++) {
                                if (item.menu_id.equals(felutlist.get(i).menu_id)) {
                                    felutlist.get(i).kor = item.kor;
                                }
                            }
                        }

                        activity.adapter3.notifyDataSetChanged();
                        activity.korgombcheck();
                    }
                });

                // Stores the holder so the else branch can read it back when this view is
                // recycled.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A recycled view may have shown another position, so every clickable child is
            // re-tagged on each call. Without this, clicks would edit or select the row the view
            // showed before.
            holder.korm1.setTag(position);
            holder.kor0.setTag(position);
            holder.kor1.setTag(position);
            holder.kor2.setTag(position);
            holder.kor3.setTag(position);
            holder.kor4.setTag(position);
            holder.kor5.setTag(position);
            holder.kor6.setTag(position);
            holder.kor7.setTag(position);
            holder.kor8.setTag(position);
            holder.kor9.setTag(position);
            holder.kor10.setTag(position);
            holder.col1.setTag(position);
            holder.col2.setTag(position);

            //horizontal scrolling beáll
            try {
                // Moves the marker block by setting a negative left margin equal to aktscroll. For
                // example, aktscroll 120 gives leftMargin -120, which shifts the columns 120 px
                // left. The margin is only rewritten when it differs, to avoid needless layout
                // passes. The cast needs koroszlopok's parent to be a RelativeLayout; if it fails,
                // this inner catch reports it and the row is still filled.
                if (holder.koroszlopok != null) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.koroszlopok.getLayoutParams();
                    int balmargo = lp.leftMargin;
                    if (balmargo != (activity.pwa.korhorscroll.aktscroll  * -1)) {
                        lp.setMargins((activity.pwa.korhorscroll.aktscroll * -1), 0, 0, 0);
                        holder.koroszlopok.setLayoutParams(lp);
                    }
                }
            } catch (Exception ex) {
                activity.hiba(ex);
            }


            //adatfelt
            felutestype item = felutlist.get(position);
            // "#.####" drops trailing zeros and keeps at most four decimals, so darab 3.0 shows
            // "3x" and 2.5 shows "2.5x".
            NumberFormat mennyisegformat;
            mennyisegformat = new DecimalFormat("#.####");
            holder.col1.setText(mennyisegformat.format(item.darab) + "x");
            // Whatever getmodosstring returns is appended straight after nev, with no separator
            // added here.
            holder.col2.setText(item.nev + item.getmodosstring());

            //almenü sorai beljebb kezdődnek
            int egydp = FullscreenActivity.dpToPx(1);
            // Rows with almenu == 1 get a 20dp left indent. Other rows get 1dp on every side. Both
            // branches set padding so a recycled view does not keep the wrong indent.
            if (item.almenu==1) {
                holder.col2.setPadding(FullscreenActivity.dpToPx(20), egydp, egydp, egydp);
            }else
            {
                holder.col2.setPadding(egydp, egydp, egydp, egydp);
            }

            // Each column shows a dot only when kor equals its value, so a kor from -1 to 10 gives
            // exactly one dot. Any other kor value shows none. Columns that don't match are set to
            // empty text to clear recycled dots.
            holder.korm1.setText((item.kor==-1) ? "●" : "");
            holder.kor0.setText((item.kor==0) ? "●" : "");
            holder.kor1.setText((item.kor==1) ? "●" : "");
            holder.kor2.setText((item.kor==2) ? "●" : "");
            holder.kor3.setText((item.kor==3) ? "●" : "");
            holder.kor4.setText((item.kor==4) ? "●" : "");
            holder.kor5.setText((item.kor==5) ? "●" : "");
            holder.kor6.setText((item.kor==6) ? "●" : "");
            holder.kor7.setText((item.kor==7) ? "●" : "");
            holder.kor8.setText((item.kor==8) ? "●" : "");
            holder.kor9.setText((item.kor==9) ? "●" : "");
            holder.kor10.setText((item.kor==10) ? "●" : "");

            //kijelőli a kij sort
            if (selectedindex==position)
            {
                holder.col1.setTextColor(kijeloltszin);
                holder.col2.setTextColor(kijeloltszin);
                holder.col1.setTypeface(null, Typeface.BOLD);
                holder.col2.setTypeface(null, Typeface.BOLD);
            }
            else
                if ((item.elozorendeles==1)&&(item.almenu==1))
                {
                    holder.col1.setTextColor(elozoszin);
                    holder.col2.setTextColor(elozoszin);
                    holder.col1.setTypeface(null, Typeface.ITALIC);
                    holder.col2.setTypeface(null, Typeface.ITALIC);
                }else
                    if (item.elozorendeles==1)
                    {
                        holder.col1.setTextColor(elozoszin);
                        holder.col2.setTextColor(elozoszin);
                        holder.col1.setTypeface(null, Typeface.BOLD_ITALIC);
                        holder.col2.setTypeface(null, Typeface.BOLD_ITALIC);
                    } else
                       {
                            if (item.almenu==1)
                            {
                                holder.col1.setTextColor(alapszin);
                                holder.col2.setTextColor(alapszin);
                                holder.col1.setTypeface(null, Typeface.ITALIC);
                                holder.col2.setTypeface(null, Typeface.ITALIC);
                            }else
                            {
                                holder.col1.setTextColor(alapszin);
                                holder.col2.setTextColor(alapszin);
                                holder.col1.setTypeface(null, Typeface.BOLD);
                                holder.col2.setTypeface(null, Typeface.BOLD);
                            }
                       }


            // Alternating stripes: even positions (0, 2, ...) get the darker #cccccc and odd
            // positions get #e5e5e5. Both branches set the colour so recycled views are repainted.
            if ((position%2)==0)
            {
                holder.relativeLayout1.setBackgroundColor(Color.parseColor("#cccccc"));
            }else
            {
                holder.relativeLayout1.setBackgroundColor(Color.parseColor("#e5e5e5"));
            }

        } catch (Exception ex) {
            activity.hiba(ex);
        }
        return convertView;
    }

}
