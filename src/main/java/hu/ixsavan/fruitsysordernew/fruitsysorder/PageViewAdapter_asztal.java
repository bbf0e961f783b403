/*
 * Supplies the table-map pages of a ViewPager, one page per entry of the activity's emeletek list.
 * instantiateItem inflates a page and fits a 721 by 610 base map into the screen size given to the
 * constructor, keeping its aspect ratio. The resulting scale goes into arany. feltolt then adds
 * one CustomRelativeLayout per table on that page's floor, with size and position multiplied by
 * arany. Tapping a table passes its id and name to asztalbelep on the activity.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class PageViewAdapter_asztal extends PagerAdapter {
    int height;
    int width;
    /**
     * Base-map-to-pixel scale, written by instantiateItem and read by feltolt, so it must be set
     * before feltolt runs for a page.
     */
    double arany;
    private asztalvalaszt activity;

    public PageViewAdapter_asztal(asztalvalaszt activity, int screenwidth, int screenheight) {
        this.activity = activity;
        width = screenwidth;
        height = screenheight;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-instantiate every page on
        // notifyDataSetChanged, so the tables are rebuilt from the current lists.
        return POSITION_NONE;
    }

    public void feltolt(int position, ViewHolder holder1) {
        try {
            for (int i = 0; i < activity.asztallistalap.size(); i++) {
                // Scans all tables and keeps those whose emelet matches the floor at this page's
                // position.
                if (activity.asztallistalap.get(i).emelet == activity.emeletek.get(position)) {
                    final asztaltypealap asztall = activity.asztallistalap.get(i);
                    CustomRelativeLayout ujasztalterkepasztal = new CustomRelativeLayout(activity, asztall.alakzat, arany, asztall.nev, asztall.asztalid, asztall.status);
                    // Size and offset are base-map units times arany. With arany 1.5, a table 40
                    // wide at posx 100 becomes 60 px wide and sits 150 px from the left.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (asztall.meretx * arany), (int) (asztall.meretz * arany));
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    params.setMargins((int) (asztall.posx * arany), (int) (asztall.posy * arany), 0, 0);
                    ujasztalterkepasztal.setLayoutParams(params);
                    ujasztalterkepasztal.setOnClickListener(clickListener);
                    holder1.valoditerkep.addView(ujasztalterkepasztal);
                }
            }
        } catch (Exception ex) {
            // An exception stops adding the remaining tables of this page and is handed to the
            // activity.
            activity.hiba(ex);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // feltolt attaches this listener only to CustomRelativeLayout tables, so the cast
                // holds.
                CustomRelativeLayout aktasztal = (CustomRelativeLayout) v;
                activity.asztalbelep(aktasztal.asztalid, aktasztal.nev, null);
            } catch (Exception ex) {
                activity.hiba(ex);
            }
        }
    };

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        try {
            LayoutInflater inflater = LayoutInflater.from(activity);
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.asztalterkep_col, collection, false);
            collection.addView(layout);

            ViewHolder holder1 = new ViewHolder();
            holder1.asztalterkeplayout = (RelativeLayout) layout.findViewById(R.id.asztalterkeplayout);
            holder1.valoditerkep = (RelativeLayout) layout.findViewById(R.id.valoditerkep);
            // Compares the screen's aspect ratio to the base map's. For 1080 x 1920 the ratio
            // 0.5625 is below 721/610, so the else branch gives height 1080 * 610 / 721 = 913 and
            // arany 1080 / 721, about 1.498.
            double aktualisarany = (double) width / (double) height;
            // The table map is laid out on a 721 x 610 base grid
            double alaparany = (double) 721 / 610;

            LinearLayout layout1 = (LinearLayout) activity.findViewById(R.id.pwstatus);
            if (aktualisarany > alaparany) {
                // A screen wider than the map keeps full height. For 1920 x 1080, the width
                // becomes 1080 * 721 / 610 = 1276 after integer division, and arany becomes 1276 /
                // 721, about 1.770.
                int ujwidth = height * 721 / 610;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder1.valoditerkep.getLayoutParams();
                params.width = ujwidth;
                holder1.valoditerkep.setLayoutParams(params);
                arany = (double) ujwidth / 721;

            } else {
                int ujheight = width * 610 / 721;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder1.valoditerkep.getLayoutParams();
                params.height = ujheight;
                holder1.valoditerkep.setLayoutParams(params);
                arany = (double) width / 721;
            }

            feltolt(position, holder1);
            return layout;
        } catch (Exception ex) {
            activity.hiba(ex);
            // On failure the pager gets null as the page object.
            return null;
        }
    }

    public class ViewHolder {
        public RelativeLayout valoditerkep;
        public RelativeLayout asztalterkeplayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public int getCount() {
        // Page count follows emeletek, so it must agree with the floors feltolt looks up by
        // position.
        return activity.emeletek.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object arg1) {
        // instantiateItem returns the inflated layout itself, so the page object and its view are
        // the same reference.
        return (view == arg1);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
