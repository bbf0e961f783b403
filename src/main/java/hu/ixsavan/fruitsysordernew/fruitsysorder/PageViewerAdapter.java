/*
 * Supplies the pages of a ViewPager that shows order lists for the activity's current table. Each
 * of the three positions inflates its own layout, writes the table name from activity.asztalnev
 * into it, pins a 40 dp vendeglayout strip to the top of its fonokrel container, and binds a
 * BounceListView to adapter2, adapter3 or adapter4 of the activity. The list views and the two
 * horizontal scrollers are also kept in public fields so other code can reach the live views. A
 * page that is built again overwrites those fields. When beallitasok.gyorsterminal is 1, getCount
 * reports one page, so only the first list is ever built.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PageViewerAdapter extends PagerAdapter {

    private FullscreenActivity activity;

    /**
     * The last list views built for pages 0, 1 and 2. Each stays null until the pager has
     * instantiated that page.
     */
    public BounceListView LW2;
    public BounceListView LW3;
    public BounceListView LW4;
    /**
     * Scrollers found in pages 1 and 2. They are set only by instantiateItem, so they stay null
     * until those pages exist.
     */
    public TestHorizontalScrollView korhorscroll,vendeghorscroll;

    public PageViewerAdapter(FullscreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        LayoutInflater inflater = LayoutInflater.from(activity);

        if (position==0)
        {
            // attachToRoot is false, so the page is added to the pager by hand on the next line.
            // The same view is returned, which isViewFromObject relies on.
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.rendeleslista_col, collection, false);
            collection.addView(layout);
            ViewHolder holder = new ViewHolder();
            holder.fonokrel = (RelativeLayout)layout.findViewById(R.id.fonokrel);
            final vendeglayout ujvendeglayout = new vendeglayout(activity);
            // The strip spans the full width at 40 dp high and is anchored to the top-left of
            // fonokrel.
            final RelativeLayout.LayoutParams ujlayoutparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, FullscreenActivity.dpToPx(40));
            ujlayoutparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
            ujlayoutparam.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
            ujvendeglayout.setLayoutParams(ujlayoutparam);
            holder.fonokrel.addView(ujvendeglayout);
            ujvendeglayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
            holder.LW2 = (BounceListView)layout.findViewById(R.id.listview2);
            TextView asztalnev = (TextView)layout.findViewById(R.id.asztalnev);
            asztalnev.setText(activity.asztalnev);
            holder.LW2.setAdapter(activity.adapter2);
            // Exposes the new list view to outside code, replacing the one from any earlier build
            // of this page.
            LW2 = holder.LW2;
            return layout;
        }

        else if (position==1)
        {
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.rendeleslista_col2, collection, false);
            collection.addView(layout);
            TextView asztalnev = (TextView)layout.findViewById(R.id.asztalnev);
            asztalnev.setText(activity.asztalnev);
            ViewHolder holder = new ViewHolder();
            holder.fonokrel = (RelativeLayout)layout.findViewById(R.id.fonokrel);
            korhorscroll = (TestHorizontalScrollView)layout.findViewById(R.id.korhorscroll);
            final vendeglayout ujvendeglayout = new vendeglayout(activity);
            final RelativeLayout.LayoutParams ujlayoutparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, FullscreenActivity.dpToPx(40));
            ujlayoutparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
            ujlayoutparam.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
            ujvendeglayout.setLayoutParams(ujlayoutparam);
            ujvendeglayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
            holder.fonokrel.addView(ujvendeglayout);
            holder.LW3 = (BounceListView)layout.findViewById(R.id.listview3);
            holder.LW3.setAdapter(activity.adapter3);
            LW3 = holder.LW3;
            // korikonclick is called with a null view each time this page is instantiated, not
            // only the first time.
            activity.korikonclick(null);
            return layout;
        }

        else if (position==2)
        {
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.rendeleslista_col3, collection, false);
            collection.addView(layout);
            TextView asztalnev = (TextView)layout.findViewById(R.id.asztalnev);
            asztalnev.setText(activity.asztalnev);
            ViewHolder holder = new ViewHolder();
            holder.fonokrel = (RelativeLayout)layout.findViewById(R.id.fonokrel);
            vendeghorscroll = (TestHorizontalScrollView)layout.findViewById(R.id.vendeghorscroll);
            final vendeglayout ujvendeglayout = new vendeglayout(activity);
            final RelativeLayout.LayoutParams ujlayoutparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, FullscreenActivity.dpToPx(40));
            ujlayoutparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
            ujlayoutparam.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
            ujvendeglayout.setLayoutParams(ujlayoutparam);
            ujvendeglayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
            holder.fonokrel.addView(ujvendeglayout);
            holder.LW4 = (BounceListView)layout.findViewById(R.id.listview4);
            holder.LW4.setAdapter(activity.adapter4);
            LW4 = holder.LW4;
            // vendegikonclick is likewise called with a null view on every build of page 2.
            activity.vendegikonclick(null);
            return layout;
        }

        // Positions outside 0 to 2 give null. getCount never reports more than three pages.
        return null;
    }

    @Override
    public void destroyItem(ViewGroup collection,
                            int position, Object view) {
        // instantiateItem returned the page view itself as the key, so that object can be removed
        // directly.
        collection.removeView((View) view);
    }

    public void fizetesclick(View v)
    {

    }

    @Override
    public int getCount() {
        // A gyorsterminal value of 1 leaves only page 0. Any other value gives all three pages.
        if (beallitasok.gyorsterminal==1) return 1;
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key for a page is its view, matching what instantiateItem returns.
        return view == object;
    }

    /**
     * Used only inside instantiateItem. It is not stored on the view, so every call builds a fresh
     * one.
     */
    public class ViewHolder {

        public BounceListView LW2;
        public BounceListView LW3;
        public BounceListView LW4;
        public RelativeLayout fonokrel;

        public ViewHolder() {
        }

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page has an empty title.
        return "";
    }

}
