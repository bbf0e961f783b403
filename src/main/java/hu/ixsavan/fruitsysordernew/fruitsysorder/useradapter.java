/*
 * Adapter for a grid of users on the login screen, where each list row holds `columns` users side
 * by side. The constructor derives the column count from the screen width and builds two rounded
 * gradient backgrounds, one for normal cells and one for the selected cell. getView builds the
 * cells of a row in code once, keeps them in a ViewHolder, and then fills them for the users of
 * that row. The first tap on a user marks that user as selected. A second tap opens a password
 * dialog, and a matching password calls activity.belepes.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class useradapter extends BaseAdapter {
    /**
     * Replaced in the constructor by the number of 160 dp wide cells that fit across the screen.
     */
    public int columns = 3;
    public ArrayList<usertype> userlist;
    login activity;
    int height;
    int width;

    /**
     * Shared by every unselected cell; set as the background of the lower card view in getView.
     */
    LayerDrawable normalComposite;
    /**
     * Shared background for the cell whose user has aktiv set to 1.
     */
    LayerDrawable selectedComposite;

    public useradapter(final login activity, ArrayList<usertype> userlist) {
        try {
            this.activity = activity;
            this.userlist = userlist;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // This local width hides the field. Here it holds the screen width in dp, and at 131
            // it is overwritten with pixels.
            int width = pxtodp(displayMetrics.widthPixels);
            // Integer division already drops the fraction, so Math.floor changes nothing: 1280 px
            // at density 2 gives 640 dp and 640 / 160 = 4 columns.
            columns = (int) Math.floor(width / 160);

            // Screen size in pixels
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            width = metrics.widthPixels;
            // Assigns the height field, since no local variable shadows it.
            height = metrics.heightPixels;

            // Height of the gradient
            final double alapmagas = width * 0.6 / 3.0;

            //normál állapotú elem
            ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    // The gradient runs from 0 to alapmagas whatever size resize receives, and
                    // CLAMP extends the end colour below it. With a 1280 px wide screen, alapmagas
                    // is 1280 * 0.6 / 3 = 256 px.
                    LinearGradient lg = new LinearGradient(0, 0, 0, (int) (alapmagas), new int[]{
                            Color.parseColor("#E6E6E6"),
                            Color.parseColor("#999999")},
                            new float[]{0, 1}, Shader.TileMode.CLAMP);

                    return lg;
                }
            };

            PaintDrawable p = new PaintDrawable();
            p.setShape(new RectShape());
            p.setShaderFactory(sf);
            // Eight values give an x and a y radius for each of the four corners, so every corner
            // is rounded by 40 px.
            p.setCornerRadii(new float[]{40, 40, 40, 40, 40, 40, 40, 40});
            Drawable[] alap = new Drawable[1];
            alap[0] = p;
            normalComposite = new LayerDrawable(alap);

            //aktív állapotú elem
            ShapeDrawable.ShaderFactory sf1 = new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    // Four colour stops at 0, 0.49, 0.59 and 1 produce a sharper step near the
                    // middle of the selected card.
                    LinearGradient lg1 = new LinearGradient(0, 0, 0, (int) (alapmagas), new int[]{
                            Color.parseColor("#F77A7A"),
                            Color.parseColor("#E80000"),
                            Color.parseColor("#BB0909"),
                            Color.parseColor("#6F0606")},
                            new float[]{0, 0.49f, 0.59F, 1}, Shader.TileMode.CLAMP);
                    return lg1 ;
                }
            };

            PaintDrawable p1 = new PaintDrawable();
            p1.setShape(new RectShape());
            p1.setShaderFactory(sf1);
            p1.setCornerRadii(new float[]{40, 40, 40, 40, 40, 40, 40, 40});
            Drawable[] alap1 = new Drawable[1];
            alap1[0] = p1;
            selectedComposite = new LayerDrawable(alap1);

        } catch (Exception ex) {
            // Any failure while building the drawables is passed to activity.hiba, which can leave
            // the drawables null.
            activity.hiba(ex);
        }
    }

    @Override
    public int getCount() {
        int retcount = 0;
        if (userlist.size() % columns == 0) {
            retcount = userlist.size() / columns;
        } else {
            retcount = (int) Math.floor(userlist.size() / columns) + 1;
        }
        return retcount;
    }

    @Override
    public Object getItem(int position) {
        return userlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position itself serves as the id.
        return position;
    }

    public int pxtodp(int px) {
        // Uses the system display density rather than the activity's resources.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Shows a modal prompt for the password of the tapped user. The OK button and the keyboard
     * Send action both compare the typed text with password and either log in through
     * activity.belepes or show a wrong-password message.
     */
    public void belepdialog(final Long userid, final String password,final String nev, final Long jog_szint_id, final String jogok) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Kérem adja meg a jelszavát!");

            final EditText input = new EditText(activity);
            // Accepts digits only and masks them as a password.
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            input.setImeOptions(EditorInfo.IME_ACTION_SEND);
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape, IME_FLAG_NO_EXTRACT_UI keeps the keyboard from opening its
                // full-screen editor over the dialog, while Send stays the action.
                input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEND);
            }

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(asztaladapter.dpToPx(20), asztaladapter.dpToPx(10), asztaladapter.dpToPx(20), asztaladapter.dpToPx(10));
            input.setLayoutParams(lp);

            builder.setView(input);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    // A plain string comparison: a null password never matches, so the
                    // wrong-password message appears.
                    if (input.getText().toString().equals(password)) {
                        activity.belepes(userid,nev,jog_szint_id,jogok);
                    } else {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                        builder.setMessage("Hibás jelszó!").setTitle("Figyelem!")
                                .setPositiveButton("Ok", null);
                        android.support.v7.app.AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            });
            builder.setNegativeButton("Mégsem", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                }
            });
            final AlertDialog dialog = builder.create();
            // Asks for the keyboard to be shown as soon as the dialog window appears.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            // Back and outside touches are ignored, so only the buttons or the Send action close
            // the dialog.
            dialog.setCancelable(false);
            input.setOnEditorActionListener(
                    new EditText.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            boolean handled = false;
                            if (actionId == EditorInfo.IME_ACTION_SEND) {
                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                                // Unlike the dialog buttons, an editor action does not close the
                                // dialog on its own, so it is cancelled here before the check.
                                dialog.cancel();
                                if (input.getText().toString().equals(password)) {
                                    activity.belepes(userid,nev,jog_szint_id,jogok);
                                } else {
                                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                                    builder.setMessage("Hibás jelszó!").setTitle("Figyelem!")
                                            .setPositiveButton("Ok", null);
                                    android.support.v7.app.AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            }
                            // Always false, so the action is reported as not consumed.
                            return handled;
                        }
                    });
            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Posted so the request to show the keyboard runs after the current layout
                    // pass, when the field is able to take input.
                    input.post(new Runnable() {
                        @Override
                        public void run() {

                            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            });
            // Focus is requested before show() so the focus listener fires and opens the keyboard.
            input.requestFocus();

            dialog.show();
        } catch (Exception err) {
            activity.hiba(err);
        }
    }

    /**
     * Caches the per-column views of one row in parallel lists, where index k in pincerkep, col,
     * colnev, collay and clicker all belong to column k.
     */
    private class ViewHolder {
        ImageView pincerkep1;
        ImageView pincerkep2;
        ImageView pincerkep3;
        ArrayList<ImageView> pincerkep;
        LinearLayout userrow;
        TextView col1;
        TextView col2;
        TextView col3;
        RelativeLayout col1lay;
        RelativeLayout col2lay;
        RelativeLayout col3lay;
        ArrayList<TextView> clicker;
        ArrayList<RelativeLayout> collay;
        ArrayList<TextView> col;
        TextView col1nev;
        TextView col2nev;
        TextView col3nev;
        ArrayList<TextView> colnev;
    }

    /**
     * Shared by the clicker view of every cell; the clicker's tag holds the index of the user in
     * userlist, set in getView.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                TextView aktrellayout = (TextView) v;
                // Unboxes the Integer tag set in getView.
                int akttag = (int) aktrellayout.getTag();
                usertype aktitem = userlist.get(akttag);
                // First tap: only the tapped user gets aktiv 1, and any other user with aktiv 1 is
                // reset to 0. The user's id is then stored in activity.aktuser and the grid is
                // redrawn.
                if (aktitem.aktiv == 0) {
                    for (int i = 0; i < userlist.size(); i++) {
                        usertype item = userlist.get(i);
                        if (i == akttag)
                            item.aktiv = 1;
                        else {
                            if (item.aktiv == 1) {
                                item.aktiv = 0;
                            }
                        }
                    }
                    activity.aktuser = aktitem.userid;
                    activity.useradapter.notifyDataSetChanged();
                } else {
                    // Second tap on the user who is already selected: asks for that user's
                    // password.
                    belepdialog(aktitem.userid, aktitem.password, aktitem.usernev, aktitem.jog_szint_id, aktitem.jogok);
                }
            } catch (Exception ex) {
                activity.hiba(ex);
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater layoutInflator = activity.getLayoutInflater();
            ViewHolder holder;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                // A new row is inflated only when no recycled view is offered. Its cells are then
                // built for the current columns value and the holder is stored in the row's tag.
                convertView = layoutInflator.inflate(R.layout.userlist2_row, parent, false);
                holder = new ViewHolder();
                holder.pincerkep = new ArrayList<>();
                holder.col = new ArrayList<>();
                holder.colnev = new ArrayList<>();
                holder.collay = new ArrayList<>();
                holder.clicker = new ArrayList<>();
                for (int i = 0; i < columns; i++) {
                    holder.userrow = (LinearLayout) convertView.findViewById(R.id.userrow);
                    RelativeLayout collay = new RelativeLayout(activity);
                    // Width 0 with weight 1 makes every column share the row width equally.
                    LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);

                    // Gaps are 8 on inner edges only: the first column has a right margin, the
                    // last a left one, and the middle columns both. With a single column, the
                    // first branch applies.
                    if (i == 0)
                        rlp.setMargins(0, 0, 8, 0);
                    else if (i == columns - 1)
                        rlp.setMargins(8, 0, 0, 0);
                    else
                        rlp.setMargins(8, 0, 8, 0);

                    holder.collay.add(collay);
                    LinearLayout szovegkep = new LinearLayout(activity);
                    szovegkep.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    szovegkep.setOrientation(LinearLayout.VERTICAL);
                    collay.addView(szovegkep);

                    LinearLayout szovegkepegy = new LinearLayout(activity);
                    // Vertical split of 4 to 6, so the card view ujcol covers the lower 60% of the
                    // cell and the top 40% stays empty.
                    szovegkepegy.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 4));
                    szovegkep.addView(szovegkepegy);


                    TextView ujcol = new TextView(activity);
                    LinearLayout.LayoutParams ujcolp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 6);
                    ujcol.setLayoutParams(ujcolp);
                    ujcol.setBackgroundColor(Color.WHITE);

                    szovegkep.addView(ujcol);
                    holder.col.add(ujcol);

                    // Second layer over the same cell: a horizontal 19:67:14 split whose middle
                    // part holds the picture in its top 67% above a 33% spacer.
                    LinearLayout belsokep = new LinearLayout(activity);
                    belsokep.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    collay.addView(belsokep);

                    LinearLayout belsokepbal = new LinearLayout(activity);
                    LinearLayout.LayoutParams belsokepballp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    belsokepballp.weight = 19;
                    belsokepbal.setLayoutParams(belsokepballp);

                    belsokep.addView(belsokepbal);

                    LinearLayout belsokepkozep = new LinearLayout(activity);
                    LinearLayout.LayoutParams belsokepkozepp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    belsokepkozepp.weight = 67;
                    belsokepkozep.setOrientation(LinearLayout.VERTICAL);
                    belsokepkozep.setLayoutParams(belsokepkozepp);
                    belsokep.addView(belsokepkozep);

                    ImageView img = new ImageView(activity);
                    LinearLayout.LayoutParams belsokepkozepegyp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 67);
                    img.setLayoutParams(belsokepkozepegyp);
                    img.setAdjustViewBounds(true);

                    holder.pincerkep.add(img);
                    belsokepkozep.addView(img);

                    LinearLayout belsokepkozepketto = new LinearLayout(activity);
                    LinearLayout.LayoutParams belsokepkozepkettop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 33);
                    belsokepkozepketto.setLayoutParams(belsokepkozepkettop);
                    belsokepkozep.addView(belsokepkozepketto);


                    LinearLayout belsokepjobb = new LinearLayout(activity);
                    LinearLayout.LayoutParams belsokepjobbp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    belsokepjobbp.weight = 14;
                    belsokepjobb.setLayoutParams(belsokepjobbp);


                    belsokep.addView(belsokepjobb);

                    TextView ujcolnev = new TextView(activity);
                    RelativeLayout.LayoutParams ujcolnevp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The name sits at the bottom of the cell, drawn over the card.
                    ujcolnevp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ujcolnev.setLayoutParams(ujcolnevp);
                    ujcolnev.setBackgroundColor(Color.TRANSPARENT);


                    ujcolnev.setTextSize(15);
                    ujcolnev.setGravity(Gravity.CENTER);

                    ujcolnev.setTypeface(ujcolnev.getTypeface(), Typeface.BOLD_ITALIC);
                    ujcolnev.setTextColor(Color.BLACK);

                    holder.colnev.add(ujcolnev);

                    collay.addView(ujcolnev);

                    // The transparent clicker is added last, so it lies on top of the other layers
                    // and takes the taps for the whole cell.
                    TextView clicker = new TextView(activity);
                    RelativeLayout.LayoutParams clickerp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    clicker.setLayoutParams(clickerp);

                    clicker.setBackgroundColor(Color.TRANSPARENT);

                    clicker.setOnClickListener(clickListener);

                    holder.clicker.add(clicker);

                    collay.addView(clicker);
                    collay.setLayoutParams(rlp);
                    collay.setBackgroundColor(Color.TRANSPARENT);
                    holder.userrow.addView(collay);
                }



                convertView.setTag(holder);
            }

            // Covers the users of this row. With columns 3 and position 2, i runs over 6, 7 and 8,
            // and aktoszlop over 0, 1 and 2.
            for (int i = columns * position; i < (position + 1) * columns; i++) {

                int aktoszlop = i - (columns * position);

                if (i < userlist.size()) {
                    usertype item = userlist.get(i);

                    // The background and the name colour follow the aktiv flag, so a redraw after
                    // a tap moves the highlight.
                    if (item.aktiv == 0) {
                        holder.col.get(aktoszlop).setBackground(normalComposite);
                        holder.colnev.get(aktoszlop).setTextColor(Color.BLACK);
                    } else {
                        holder.col.get(aktoszlop).setBackground(selectedComposite);
                        holder.colnev.get(aktoszlop).setTextColor(Color.WHITE);
                    };



                    // kep values 1 to 6 pick a picture; for any other value the image view is left
                    // as it was.
                    if (item.kep == 1)
                        holder.pincerkep.get(aktoszlop).setImageResource(R.drawable.kep1);
                    if (item.kep == 2)
                        holder.pincerkep.get(aktoszlop).setImageResource(R.drawable.kep2);
                    if (item.kep == 3)
                        holder.pincerkep.get(aktoszlop).setImageResource(R.drawable.kep3);

                    if (item.kep == 4)
                        holder.pincerkep.get(aktoszlop).setImageResource(R.drawable.kep4);
                    if (item.kep == 5)
                        holder.pincerkep.get(aktoszlop).setImageResource(R.drawable.kep5);
                    if (item.kep == 6)
                        holder.pincerkep.get(aktoszlop).setImageResource(R.drawable.kep6);

                    holder.collay.get(aktoszlop).setVisibility(View.VISIBLE);
                    holder.colnev.get(aktoszlop).setText(item.usernev);
                    // The clicker's tag becomes the index into userlist that clickListener reads.
                    holder.clicker.get(aktoszlop).setTag(i);
                } else {
                    // A cell past the end of the list is hidden but keeps its space, so the
                    // remaining cells keep their width; its tag becomes -1.
                    holder.collay.get(aktoszlop).setVisibility(View.INVISIBLE);
                    holder.clicker.get(aktoszlop).setTag(-1);
                }

            }
            return convertView;
        } catch (Exception err) {
            activity.hiba(err);
        }
        return convertView;
    }
}
