/*
 * Feeds a list of asztaltype rows into a three-column list, where each row shows up to three
 * entries as FruitTextView cells. getView inflates a row layout or reuses a recycled one through
 * ViewHolder, then fills each cell with its id, name and a background picked from the matching
 * tipus field. When the activity's search panel is visible and its field is not empty, the
 * matching part of each name is shown pink and bold. One shared click listener flashes the tapped
 * cell grey and hands its id, text and view to the activity's asztalbelep. Exceptions from both
 * paths go to the activity's hiba.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class asztaladapter extends BaseAdapter {
    /**
     * Backing list, where each element fills one whole row, so getCount is its size and positions
     * index straight into it.
     */
    public ArrayList<asztaltype> asztallist;
    asztalvalaszt activity;
    /**
     * Two gradient drawables built once and shared by every cell: mDrawable for any tipus other
     * than 0 or 2, and mDrawable2 for tipus 2.
     */
    ShapeDrawable mDrawable;
    ShapeDrawable mDrawable2;
    public asztaladapter(asztalvalaszt activity,  ArrayList<asztaltype> asztalok) {
        this.activity = activity;
        this.asztallist = asztalok;
        // Vertical gradient 60 dp tall with a hard colour step between the 0.49 and 0.5 stops,
        // which gives a two-tone split. CLAMP repeats the edge colours on cells taller than 60 dp,
        // so at density 2.0 anything below 120 px stays the bottom colour.
        Shader textShader = new LinearGradient(0, 0, 0, dpToPx(60),
                new int[]{Color.parseColor("#78A3FD"), Color.parseColor("#2F45BC"), Color.parseColor("#13398B"), Color.parseColor("#0C2E6D")},
                new float[]{0, 0.49f, 0.5f, 1}, Shader.TileMode.CLAMP);
        mDrawable = new ShapeDrawable(new RectShape());
        mDrawable.getPaint().setShader(textShader);


        // The same split gradient in green tones, used for cells whose tipus is 2.
        Shader textShader2 = new LinearGradient(0, 0, 0, dpToPx(60),
                new int[]{Color.parseColor("#78fda3"), Color.parseColor("#2fbc45"), Color.parseColor("#138b39"), Color.parseColor("#0c6d2e")},
                new float[]{0, 0.49f, 0.5f, 1}, Shader.TileMode.CLAMP);
        mDrawable2 = new ShapeDrawable(new RectShape());
        mDrawable2.getPaint().setShader(textShader2);

    }
    /**
     * Converts with the system display density and truncates toward zero, so 60 dp at density
     * 2.625 is 157.5 and becomes 157 px.
     */
    public static int dpToPx(int dp)
    {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public int getCount() {
        return asztallist.size();
    }

    @Override
    public Object getItem(int position) {
        return asztallist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids follow list order and change whenever rows are
        // inserted or removed.
        return position;
    }
    /**
     * A single listener instance attached to every cell of every row, so it reads everything it
     * needs from the clicked view. A non-FruitTextView view fails the cast and is reported through
     * hiba.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                final FruitTextView akttextview = ( FruitTextView ) v;
                akttextview.setBackgroundColor(Color.parseColor("#969696"));
                // Fades from grey back to the cell's alapszin over 300 ms by writing each
                // interpolated colour as a plain background colour.
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), Color.parseColor("#969696"),akttextview.alapszin);
                colorAnimation.setDuration(300); // milliseconds
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        akttextview.setBackgroundColor((int)animator.getAnimatedValue());
                    }

                });
                colorAnimation.start();
                // Runs at once, without waiting for the animation to finish. The id comes from
                // termekid, which getView copies from the row's asztalid field.
                activity.asztalbelep( akttextview.termekid, akttextview.getText().toString(), akttextview);
            } catch (Exception e) {
                activity.hiba(e);
            }
        }
    };
    /**
     * Caches the three cells of an inflated row in its tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        FruitTextView col1;
        FruitTextView col2;
        FruitTextView col3;
    }
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        try {
            LayoutInflater inflater = activity.getLayoutInflater();

            // Only a freshly inflated row gets click listeners attached, so recycling never stacks
            // extra listeners on a cell.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.asztallist_row, parent, false);
                holder = new ViewHolder();
                holder.col1 = (FruitTextView)convertView.findViewById(R.id.col1);
                holder.col2 = (FruitTextView)convertView.findViewById(R.id.col2);
                holder.col3 = (FruitTextView)convertView.findViewById(R.id.col3);
                holder.col1.setOnClickListener(  clickListener );
                holder.col2.setOnClickListener(  clickListener );
                holder.col3.setOnClickListener(  clickListener );

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            asztaltype item = asztallist.get(position);


            // A null id hides the cell with INVISIBLE rather than GONE, so it keeps its width and
            // the other columns stay aligned, for example in a last row that has only one entry.
            if (item.asztalid1!=null) {
                // Every shown cell gets white as alapszin whatever its tipus, and the click
                // animation always ends on this colour.
                holder.col1.alapszin = Color.parseColor("#ffffff");
                holder.col1.termekkiszerelesid = item.asztalid1;
                holder.col1.termekid = item.asztalid1;
                // Highlighting applies only while the search panel is visible and the field holds
                // text. Otherwise the plain name is set, which also clears any spans left from an
                // earlier bind of a recycled cell.
                if ((activity.kereses.getVisibility() == View.VISIBLE) && (!activity.keresesmezo.getText().toString().equals(""))) {
                    // Both the name and the search text pass through ekezettorles and toLowerCase,
                    // so the match ignores case. The position found in this normalized copy is
                    // applied to the original nev1, for example "ert" in "Kert 5" marks characters
                    // 1 to 4. If the search text does not occur, indexOf returns -1, setSpan
                    // throws, and the catch at the end of getView receives the error.
                    String kijelolesszoveg = beallitasok.ekezettorles(item.nev1).toLowerCase();

                    String keresendo = beallitasok.ekezettorles(activity.keresesmezo.getText().toString()).toLowerCase();

                    Spannable wordtoSpan = new SpannableString(item.nev1);        // Keres imezbe keresett szöveg kiemelése
                    wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4081")), kijelolesszoveg.indexOf(keresendo), kijelolesszoveg.indexOf(keresendo)+keresendo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), kijelolesszoveg.indexOf(keresendo), kijelolesszoveg.indexOf(keresendo)+keresendo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.col1.setText(wordtoSpan, TextView.BufferType.SPANNABLE);
                } else {
                    holder.col1.setText(item.nev1);
                }
                holder.col1.setVisibility(View.VISIBLE);
                // tipus 0 gives a white background with black text, tipus 2 gives the green
                // gradient, and any other value gives the blue gradient, both with white text.
                if (item.tipus1==0) {
                    holder.col1.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.col1.setTextColor(Color.parseColor("#000000"));
                }  else
                     if (item.tipus1==2) {
                         holder.col1.setBackground( mDrawable2 );
                         holder.col1.setTextColor(Color.parseColor("#ffffff"));
                     }  else {
                         holder.col1.setBackground(mDrawable);
                         holder.col1.setTextColor(Color.parseColor("#ffffff"));
                     }

            } else {
                holder.col1.setVisibility(View.INVISIBLE);
            }
            // Second cell, the same steps as the first but reading the fields suffixed 2.
            if (item.asztalid2!=null) {
                holder.col2.alapszin = Color.parseColor("#ffffff");
                holder.col2.termekkiszerelesid = item.asztalid2;
                holder.col2.termekid = item.asztalid2;
                if ((activity.kereses.getVisibility() == View.VISIBLE) && (!activity.keresesmezo.getText().toString().equals(""))) {
                    String kijelolesszoveg = beallitasok.ekezettorles(item.nev2).toLowerCase();
                    String keresendo = beallitasok.ekezettorles(activity.keresesmezo.getText().toString()).toLowerCase();
                    Spannable wordtoSpan = new SpannableString(item.nev2);        // Keres imezbe keresett szöveg kiemelése
                    wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4081")), kijelolesszoveg.indexOf(keresendo), kijelolesszoveg.indexOf(keresendo)+keresendo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), kijelolesszoveg.indexOf(keresendo), kijelolesszoveg.indexOf(keresendo)+keresendo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.col2.setText(wordtoSpan, TextView.BufferType.SPANNABLE);
                } else {

                    holder.col2.setText(item.nev2);
                }
                holder.col2.setVisibility(View.VISIBLE);
                if (item.tipus2==0) {
                    holder.col2.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.col2.setTextColor(Color.parseColor("#000000"));
                } else
                    if (item.tipus2==2) {
                        holder.col2.setBackground( mDrawable2 );
                        holder.col2.setTextColor(Color.parseColor("#ffffff"));
                    }  else {
                        holder.col2.setBackground(mDrawable);
                        holder.col2.setTextColor(Color.parseColor("#ffffff"));
                    }

            } else {
                holder.col2.setVisibility(View.INVISIBLE);
            }
            // Third cell, the same steps again but reading the fields suffixed 3.
            if (item.asztalid3!=null) {
                holder.col3.alapszin = Color.parseColor("#ffffff");
                holder.col3.termekkiszerelesid = item.asztalid3;
                holder.col3.termekid = item.asztalid3;
                if ((activity.kereses.getVisibility() == View.VISIBLE) && (!activity.keresesmezo.getText().toString().equals(""))) {
                    String kijelolesszoveg = beallitasok.ekezettorles(item.nev3).toLowerCase();
                    String keresendo = beallitasok.ekezettorles(activity.keresesmezo.getText().toString()).toLowerCase();

                    Spannable wordtoSpan = new SpannableString(item.nev3);        // Keres imezbe keresett szöveg kiemelése
                    wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4081")), kijelolesszoveg.indexOf(keresendo), kijelolesszoveg.indexOf(keresendo)+keresendo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), kijelolesszoveg.indexOf(keresendo), kijelolesszoveg.indexOf(keresendo)+keresendo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.col3.setText(wordtoSpan, TextView.BufferType.SPANNABLE);
                } else {
                    holder.col3.setText(item.nev3);
                }
                holder.col3.setVisibility(View.VISIBLE);
                if (item.tipus3==0) {
                    holder.col3.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.col3.setTextColor(Color.parseColor("#000000"));
                } else
                if (item.tipus3==2) {
                    holder.col3.setBackground( mDrawable2 );
                    holder.col3.setTextColor(Color.parseColor("#ffffff"));
                }  else {
                    holder.col3.setBackground(mDrawable);
                    holder.col3.setTextColor(Color.parseColor("#ffffff"));
                }

            } else {
                holder.col3.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            // A failure in any cell is reported, and the row is returned as filled so far. If
            // inflation itself failed, the value returned is the null convertView that was passed
            // in.
            activity.hiba(e);
        }

            return convertView;
        }

}
