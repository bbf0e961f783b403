/*
 * Adapter that shows product tiles in rows of up to three (FruitTextView cells), built from
 * termektype items, and turns taps on those tiles into actions on the shared FullscreenActivity. A
 * tile's tipus decides the action: 1 or 2 sets or clears the category filter and reloads the grid,
 * a tile with menu_id opens a menu, and a visible menu panel takes the product into its selected
 * slot. In every other case the product is ordered. A short click orders 1 unit at once, while a
 * long click first asks for a count in darabszamkeres. Products with required modifier groups go
 * to activity.extramodos; the rest go through termekfelutes. termekfelutes writes into
 * activity.felutlist, using activity.selectedindex, aktkor and aktvendeg, then refreshes the
 * activity's adapters.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Each list row holds three product cells, and each cell's click handlers read the fields that
 * getView copied onto that cell when it was last bound.
 */
public class termeklist extends BaseAdapter {
    /**
     * The constructor stores the caller's list reference as is, so changes the activity makes to
     * this list show up after the next notifyDataSetChanged.
     */
    public ArrayList<termektype> productList;
    FullscreenActivity activity;

    public termeklist(FullscreenActivity activity, ArrayList<termektype> productList) {
        this.activity = activity;
        this.productList = productList;
    }

    /**
     * There is one row per termektype, and a row can hold up to three products, so this counts
     * rows, not products.
     */
    @Override
    public int getCount() {
        return productList.size();
    }

    @Override
    public Object getItem(int position) {
        return productList.get(position);
    }

    /**
     * The row position serves as the id, so ids are stable only while the list keeps its order.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the views of one inflated row so that a recycled row skips findViewById; colvissza is
     * shown or hidden only according to the first cell's type.
     */
    private class ViewHolder {
        FruitTextView col1;
        FruitTextView col2;
        FruitTextView col3;
        TextView coldarab1;
        TextView coldarab2;
        TextView coldarab3;
        ImageView col1tip;
        ImageView col2tip;
        ImageView col3tip;
        ImageView colvissza;
    }

    /**
     * Dispatches the same way as clickListener, except that ordinary products always ask for a
     * quantity through darabszamkeres. Returning true consumes the long press, so the click
     * listener does not also fire.
     */
    View.OnLongClickListener longclickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            try {
                FruitTextView akttextview = (FruitTextView) v;

                // tipus 2 clears the category filter with -1L, and tipus 1 filters by this tile's
                // termekid; both reload the grid. Any other tipus is treated as a sellable item.
                if (akttextview.tipus == 2) {
                    activity.alkatszuro = -1L;
                    activity.termekekfeltolt();
                } else if (akttextview.tipus == 1) {
                    activity.alkatszuro = akttextview.termekid;
                    activity.termekekfeltolt();
                } else {
                    // A tile carrying a menu_id opens that menu with its packaging id instead of
                    // ordering anything.
                    if (akttextview.menu_id != null) {
                        activity.menufeltolt(akttextview.menu_id, akttextview.termekkiszerelesid);
                        createOneShotVibrationUsingVibrationEffect();
                    } else {
                        // While the menu category panel is visible, the product fills the selected
                        // menu slot rather than being ordered; if no slot is selected (index -1)
                        // the press does nothing.
                        if (activity.menukatView != null && activity.menukatView.getVisibility() != View.INVISIBLE) {
                            if (activity.menu_katadapter.selectedindex != -1) {
                                activity.menu_katlist.get(activity.menu_katadapter.selectedindex).termeknev = akttextview.termeknev;
                                activity.menu_katlist.get(activity.menu_katadapter.selectedindex).termekkiszerelesid = akttextview.termekkiszerelesid;
                                activity.menu_katlist.get(activity.menu_katadapter.selectedindex).termekid = akttextview.termekid;
                                activity.menu_katadapter.notifyDataSetChanged();
                                activity.menucheck();
                                createOneShotVibrationUsingVibrationEffect();
                            }
                        } else {
                            int vankotmod = 0;
                            // termek_mod_kot is pasted verbatim into the IN list, so it must be a
                            // comma-separated id list; an empty string skips the lookup, and null
                            // throws here, which reaches hiba through the outer catch.
                            if (!akttextview.termek_mod_kot.equals("")) {
                                try {
                                    SQLiteDatabase db = activity.db.getWritableDatabase();
                                    // A match means at least one linked modifier group has a
                                    // minimum count above zero, with NULL counted as 0, so
                                    // modifiers must be chosen before the item can be recorded.
                                    String sqll = "SELECT * FROM modcsoport WHERE ifnull(mindarab,0) > 0 AND modcsoportid IN (" + akttextview.termek_mod_kot + ")";
                                    Cursor cur = db.rawQuery(sqll, null);
                                    cur.moveToFirst();
                                    if (cur.getCount() > 0) {
                                        vankotmod = 1;
                                    }
                                    cur.close();
                                } catch (Exception ex) {
                                    activity.hiba(ex);
                                }
                            }
                            // Both branches pick the same round and differ only in the flag that
                            // later makes the dialog's Ok button call extramodos or termekfelutes.
                            if (vankotmod == 1) {
                                int aktaktkore = activity.aktkor;
                                // A non-negative vankore on the tile overrides the activity's
                                // current round; a negative value keeps aktkor. For example,
                                // vankore 2 with aktkor 1 records into round 2.
                                if (akttextview.vankore >= 0) {
                                    aktaktkore = akttextview.vankore;
                                }
                                darabszamkeres(akttextview, aktaktkore, 1);
                            } else {
                                int aktaktkore = activity.aktkor;
                                if (akttextview.vankore >= 0) {
                                    aktaktkore = akttextview.vankore;
                                }
                                darabszamkeres(akttextview, aktaktkore, 0);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                activity.hiba(ex);
            }
            return true;
        }
    };

    /**
     * On a short tap the quantity is fixed at 1, so no dialog appears.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                FruitTextView akttextview = (FruitTextView) v;

                if (akttextview.tipus == 2) {
                    activity.alkatszuro = -1L;
                    activity.termekekfeltolt();
                } else if (akttextview.tipus == 1) {
                    activity.alkatszuro = akttextview.termekid;
                    activity.termekekfeltolt();
                } else {
                    if (akttextview.menu_id != null) {
                        activity.menufeltolt(akttextview.menu_id, akttextview.termekkiszerelesid);
                        createOneShotVibrationUsingVibrationEffect();
                    } else {
                        if (activity.menukatView != null && activity.menukatView.getVisibility() != View.INVISIBLE) {
                            if (activity.menu_katadapter.selectedindex != -1) {
                                activity.menu_katlist.get(activity.menu_katadapter.selectedindex).termeknev = akttextview.termeknev;
                                activity.menu_katlist.get(activity.menu_katadapter.selectedindex).termekkiszerelesid = akttextview.termekkiszerelesid;
                                activity.menu_katlist.get(activity.menu_katadapter.selectedindex).termekid = akttextview.termekid;
                                activity.menu_katadapter.notifyDataSetChanged();
                                activity.menucheck();
                                createOneShotVibrationUsingVibrationEffect();
                            }
                        } else {
                            int vankotmod = 0;
                            if (!akttextview.termek_mod_kot.equals("")) {
                                try {
                                    SQLiteDatabase db = activity.db.getWritableDatabase();
                                    String sqll = "SELECT * FROM modcsoport WHERE ifnull(mindarab,0) > 0 AND modcsoportid IN (" + akttextview.termek_mod_kot + ")";
                                    Cursor cur = db.rawQuery(sqll, null);
                                    cur.moveToFirst();
                                    if (cur.getCount() > 0) {
                                        vankotmod = 1;
                                    }
                                    cur.close();
                                } catch (Exception ex) {
                                    activity.hiba(ex);
                                }
                            }
                            if (vankotmod == 1) {
                                // When a required modifier group exists, the item goes to
                                // extramodos with quantity 1.0 and is not recorded here.
                                activity.extramodos(akttextview, 1.0);
                            } else {
                                int aktaktkore = activity.aktkor;
                                if (akttextview.vankore >= 0) {
                                    aktaktkore = akttextview.vankore;
                                }
                                termekfelutes(1, akttextview, aktaktkore);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                activity.hiba(ex);
            }
        }
    };

    /**
     * Plays a 20 ms one-shot vibration at amplitude 1 as tap feedback. It only runs on API level
     * 26 or higher, so older devices get no vibration, and any failure is passed to hiba.
     */
    private void createOneShotVibrationUsingVibrationEffect() {
        Vibrator mVibrator;
        try {
            mVibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (mVibrator.hasVibrator()) {
                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    VibrationEffect vibrationEffect = VibrationEffect.createOneShot(20, 1);
                    vibrator.vibrate(vibrationEffect);
                }
            }
        } catch (Exception ex) {
            activity.hiba(ex);
        }
    }

    /**
     * Shows a dialog that cannot be cancelled by tapping outside it and asks for a numeric
     * quantity. Ok parses the quantity and passes it to extramodos when vankotmod is 1, otherwise
     * to termekfelutes with the given round; Mégsem only hides the keyboard.
     */
    public void darabszamkeres(final FruitTextView akttextview, final int aktaktkore, final int vankotmod) {
        try {
            // Any currently focused field gives up focus and its keyboard first, so the forced
            // keyboard shown at the end belongs to the dialog's input.
            if (activity.getCurrentFocus() != null) {
                View v = activity.getCurrentFocus();
                v.clearFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(activity);

            alert.setCancelable(false);
            alert.setTitle("Kérem adja meg a darabszámot!");

            final EditText input = new EditText(activity);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            input.setRawInputType(Configuration.KEYBOARD_12KEY);

            alert.setView(input);

            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        String value = input.getText().toString();
                        // Empty or non-numeric text throws NumberFormatException, which goes to
                        // hiba, so nothing is recorded; the dialog still closes because Ok
                        // dismisses an AlertDialog.
                        double darabszam = Double.parseDouble(value);

                        input.clearFocus();
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                        if (vankotmod == 1) {
                            activity.extramodos(akttextview, darabszam);
                        } else {
                            termekfelutes(darabszam, akttextview, aktaktkore);
                        }
                    } catch (Exception ex) {
                        activity.hiba(ex);
                    }
                }
            });

            alert.setNegativeButton("Mégsem", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        input.clearFocus();
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    } catch (Exception ex) {
                        activity.hiba(ex);
                    }
                }
            });

            final AlertDialog ad = alert.show();

            // ad comes from show(), so the positive button exists by the time Enter is handled.
            // Enter only acts on key-up, to avoid firing twice for one press.
            input.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    try {
                        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                            String value = input.getText().toString();

                            // only confirm when the input is a valid number
                            Double.parseDouble(value);

                            // Enter reaches this line only after a successful parse; invalid text
                            // falls into the empty catch and returns false, leaving the dialog
                            // open.
                            ad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

                            return true;
                        }
                        return false;
                    } catch (Exception ex) {
                    }
                    return false;
                }
            });

            // Focuses the field and forces the soft keyboard open so the count can be typed
            // straight away.
            input.requestFocus();
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } catch (Exception ex) {
            activity.hiba(ex);
        }
    }

    /**
     * Records darab units of the tile's product into activity.felutlist. A repeat tap is merged
     * into the selected line, or else a new line is added together with any linked products valid
     * this hour; afterwards the views are refreshed and the tile flashes.
     */
    void termekfelutes(double darab, final FruitTextView akttextview, int aktaktkore) {
        try {
            felutestype aktsor = null;
            // selectedindex -1 means no current line, which leaves aktsor null and forces a new
            // line below.
            if (activity.selectedindex != -1) {
                aktsor = activity.felutlist.get(activity.selectedindex);
            }

            // For countdown products, felutescheck gives the remaining stock. If the request
            // exceeds it and beallitasok.termekvisszatiltas is 1, a sold-out message is shown and
            // nothing is recorded. Example: maxtermek 2 and darab 3 gives -1 and blocks the order;
            // darab 2.7 is cut to 2 and is allowed.
            if (akttextview.termekvissza == 1) {
                int maxtermek = activity.felutescheck(akttextview.termekid);

                if ((maxtermek - (int) darab < 0) && (beallitasok.termekvisszatiltas == 1)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("A termék elfogyott!").setPositiveButton("Ok", null);
                    AlertDialog alert = builder.create();
                    alert.show();
                    return;
                }
            }

            int aktivsor;

            // A new line is started unless the selected line was last touched under 1500 ms ago
            // and matches this packaging, guest and round. Example: two taps 800 ms apart on the
            // same tile give one line with 2, and a tap 2 s later starts a new line.
            if (aktsor == null || activity.felutlist.size() <= 0 || System.currentTimeMillis() - aktsor.ido >= 1500 || akttextview.termekkiszerelesid != aktsor.termekkiszerelesid || aktsor.vendeg != activity.aktvendeg || aktsor.kor != aktaktkore) {
                // The new line copies price, name and countdown flag from the tile at tap time, so
                // later edits to the tile do not affect it.
                felutestype ujfelutes = new felutestype();

                ujfelutes.darab = darab;
                ujfelutes.kor = aktaktkore;
                ujfelutes.vendeg = activity.aktvendeg;
                ujfelutes.ido = System.currentTimeMillis();
                ujfelutes.termekid = akttextview.termekid;
                ujfelutes.termekkiszerelesid = akttextview.termekkiszerelesid;
                ujfelutes.ar = akttextview.ar;
                ujfelutes.nev = akttextview.termeknev;
                ujfelutes.visszaszamlalos = akttextview.termekvissza;

                activity.felutlist.add(ujfelutes);
                // The index of the new line is kept for setselected further down.
                aktivsor = activity.felutlist.size() - 1;

                // A linked line is added only if the linked product's termekora has '1' at the
                // position of the current hour, for example the 15th character at 14:xx.
                if (akttextview.termekkiszkapcs != null) {  // add the linked products valid in the current hour
                    SQLiteDatabase db = activity.db.getWritableDatabase();
                    Calendar cal = Calendar.getInstance();
                    int hour24hrs = cal.get(Calendar.HOUR_OF_DAY);
                    String aktora;
                    // SUBSTR counts from 1, so hour 0 maps to the first character of termekora.
                    aktora = String.valueOf(hour24hrs + 1);

                    // termekkiszkapcs is inserted into the query as a number; every matching row
                    // becomes its own linked line.
                    String sqll = " SELECT nev, ar, termekkiszerelesid, termekid   FROM termek " +
                            " WHERE SUBSTR(termekora, " + aktora + ", 1) = '1' " +
                            " AND termekkiszerelesid = " + akttextview.termekkiszkapcs;

                    Cursor cur = db.rawQuery(sqll, null);
                    cur.moveToFirst();

                    // Each linked line copies the main line's quantity, round and guest but takes
                    // its price and name from the database.
                    for (int x = 0; x < cur.getCount(); x++) {
                        felutestype ujfelutes2 = new felutestype();

                        ujfelutes2.darab = darab;
                        ujfelutes2.kor = aktaktkore;
                        ujfelutes2.vendeg = activity.aktvendeg;
                        ujfelutes2.ido = System.currentTimeMillis();
                        ujfelutes2.termekid = cur.getLong(cur.getColumnIndex("termekid"));
                        ujfelutes2.termekkiszerelesid = cur.getLong(cur.getColumnIndex("termekkiszerelesid"));
                        ujfelutes2.ar = cur.getDouble(cur.getColumnIndex("ar"));
                        // A linked line stores the main line's egyediazonosito, which lets the
                        // merge branch find it and keep its quantity in step.
                        ujfelutes2.termekkapcssorszam = ujfelutes.egyediazonosito;
                        ujfelutes2.nev = cur.getString(cur.getColumnIndex("nev"));

                        activity.felutlist.add(ujfelutes2);

                        cur.moveToNext();
                    }
                    cur.close();
                }

                // The cell's count label shows the line's quantity truncated to an int, so 2.5
                // displays as 2.
                akttextview.darabmezo.setText(String.valueOf((int) (ujfelutes.darab)));
                akttextview.clearstart();
            } else {
                felutestype utolsofelutes = aktsor;
                // The timestamp is refreshed on every merge, so the 1500 ms window counts from the
                // latest tap, not the first.
                utolsofelutes.ido = System.currentTimeMillis();
                utolsofelutes.darab += darab;

                akttextview.darabmezo.setText(String.valueOf((int) (utolsofelutes.darab)));
                akttextview.clearstart();

                aktivsor = activity.selectedindex;

                for (int i = 0; i < activity.felutlist.size(); i++) {
                    if (activity.felutlist.get(i).termekkapcssorszam != null)
                        if (activity.felutlist.get(i).termekkapcssorszam.equals(aktsor.egyediazonosito)) {
                            activity.felutlist.get(i).darab = utolsofelutes.darab;
                        }
                }
            }

            // The product grid itself is redrawn only when the termekvissza setting is 1;
            // redrawing clears every cell's count label in getView.
            if (beallitasok.termekvissza == 1) {
                notifyDataSetChanged();
            }

            // The three other adapters are refreshed after every successful recording, in both the
            // new-line and the merge case.
            activity.adapter2.notifyDataSetChanged();
            activity.adapter3.notifyDataSetChanged();
            activity.adapter4.notifyDataSetChanged();

            createOneShotVibrationUsingVibrationEffect();

            // setselected receives either the new line's index or the merged line's index, and is
            // called only while pwa is non-null.
            if (activity.pwa != null) {
                activity.setselected(aktivsor);
            }

            // The tile flashes gray and then fades back to alapszin over 300 ms; alapszin is the
            // row colour set in getView, so the tile ends on its own colour.
            akttextview.setBackgroundColor(Color.parseColor("#969696"));

            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), Color.parseColor("#969696"), akttextview.alapszin);
            colorAnimation.setDuration(300);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    akttextview.setBackgroundColor((Integer) animator.getAnimatedValue());
                }
            });
            colorAnimation.start();

            // If the search bar is visible, its text is cleared after each order, with nemkell set
            // to 1 just before the clear; the keyboard is reopened unless the search field already
            // has focus. Otherwise any open keyboard is hidden.
            if (activity.kereses.getVisibility() == View.VISIBLE) {
                activity.nemkell = 1;
                activity.keresesmezo.setText("");
                if (activity.getCurrentFocus() != activity.keresesmezo) {
                    activity.kereses.requestFocus();
                    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            } else {
                View view = activity.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception ex) {
            activity.hiba(ex);
        }
    }

    /**
     * Inflates a row and wires its listeners only when there is no view to recycle. Every bind
     * rewrites all click-relevant fields of each cell, because a recycled cell still holds the
     * previous row's product.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            LayoutInflater inflater = activity.getLayoutInflater();

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.termeklist_row, parent, false);
                holder = new ViewHolder();
                holder.col1 = convertView.findViewById(R.id.col1);
                holder.col2 = convertView.findViewById(R.id.col2);
                holder.col3 = convertView.findViewById(R.id.col3);
                holder.col1tip = convertView.findViewById(R.id.col1tip);
                holder.col2tip = convertView.findViewById(R.id.col2tip);
                holder.col3tip = convertView.findViewById(R.id.col3tip);
                holder.colvissza = convertView.findViewById(R.id.colvissza);
                holder.coldarab1 = convertView.findViewById(R.id.coldarab1);
                holder.coldarab2 = convertView.findViewById(R.id.coldarab2);
                holder.coldarab3 = convertView.findViewById(R.id.coldarab3);
                // Linking each cell to its count label lets termekfelutes update the count through
                // the tapped cell alone.
                holder.col1.darabmezo = holder.coldarab1;
                holder.col2.darabmezo = holder.coldarab2;
                holder.col3.darabmezo = holder.coldarab3;

                // Listeners are attached once per inflated row; they read the cell's fields at tap
                // time, so rebinding the fields is enough.
                holder.col1.setOnClickListener(clickListener);
                holder.col2.setOnClickListener(clickListener);
                holder.col3.setOnClickListener(clickListener);
                holder.col1.setOnLongClickListener(longclickListener);
                holder.col2.setOnLongClickListener(longclickListener);
                holder.col3.setOnLongClickListener(longclickListener);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            termektype item = productList.get(position);

            // A null termekkiszerelesid marks an empty slot: the cell, its icon and count are
            // hidden, and menu_id is cleared so that a stale menu id does not remain on the cell.
            if (item.termekkiszerelesid1 != null) {
                holder.col1.vankore = item.vankore1;
                holder.col1.termekkiszerelesid = item.termekkiszerelesid1;
                holder.col1.termekid = item.termekid1;
                holder.col1.termekvissza = item.termekvissza1;
                holder.col1.alapszin = item.szin1;
                holder.col1.ar = item.ar1;
                holder.col1.menu_id = item.menu_id1;
                holder.col1.termekkiszkapcs = item.termekkiszkapcs1;
                holder.col1.setBackgroundColor(item.szin1);
                holder.col1.termeknev = item.nev1;
                holder.col1.tipus = item.tipus1;
                holder.col1.termeknevfrissit(activity);
                holder.col1.setTextColor(item.bszin1);
                holder.col1.setVisibility(View.VISIBLE);
                // The count label is emptied on every bind, so counts shown by termekfelutes
                // disappear once the row is rebound.
                holder.coldarab1.setText("");
                holder.coldarab1.setVisibility(View.VISIBLE);
                holder.col1.termek_mod = item.termek_mod1;
                holder.col1.termek_mod_kot = item.termek_mod_kot1;
                // For the first cell, tipus 0 hides both icons, tipus 1 shows only col1tip, and
                // any other value shows col1tip and colvissza.
                if (item.tipus1 == 0) {
                    holder.col1tip.setVisibility(View.INVISIBLE);
                    holder.colvissza.setVisibility(View.INVISIBLE);
                } else {
                    if (item.tipus1 == 1) {
                        holder.col1tip.setVisibility(View.VISIBLE);
                        holder.colvissza.setVisibility(View.INVISIBLE);
                    } else {
                        holder.colvissza.setVisibility(View.VISIBLE);
                        holder.col1tip.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                holder.col1.menu_id = null;
                holder.col1.setVisibility(View.INVISIBLE);
                holder.col1tip.setVisibility(View.INVISIBLE);
                holder.coldarab1.setVisibility(View.INVISIBLE);
            }

            if (item.termekkiszerelesid2 != null) {
                holder.col2.vankore = item.vankore2;
                holder.col2.termekkiszerelesid = item.termekkiszerelesid2;
                holder.col2.termekid = item.termekid2;
                holder.col2.termekvissza = item.termekvissza2;
                holder.col2.alapszin = item.szin2;
                holder.col2.ar = item.ar2;
                holder.col2.menu_id = item.menu_id2;
                holder.col2.setBackgroundColor(item.szin2);
                holder.col2.termekkiszkapcs = item.termekkiszkapcs2;
                holder.col2.termeknev = item.nev2;
                holder.col2.tipus = item.tipus2;
                holder.col2.termeknevfrissit(activity);
                holder.col2.setTextColor(item.bszin2);
                holder.col2.setVisibility(View.VISIBLE);
                holder.coldarab2.setText("");
                holder.coldarab2.setVisibility(View.VISIBLE);
                holder.col2.termek_mod = item.termek_mod2;
                holder.col2.termek_mod_kot = item.termek_mod_kot2;
                // The second and third cells show their tip icon for any non-zero tipus and have
                // no colvissza.
                if (item.tipus2 == 0) {
                    holder.col2tip.setVisibility(View.INVISIBLE);
                } else {
                    holder.col2tip.setVisibility(View.VISIBLE);
                }
            } else {
                holder.col2.setVisibility(View.INVISIBLE);
                holder.col2tip.setVisibility(View.INVISIBLE);
                holder.coldarab2.setVisibility(View.INVISIBLE);
                holder.col2.menu_id = null;
            }

            if (item.termekkiszerelesid3 != null) {
                holder.col3.vankore = item.vankore3;
                holder.col3.termekkiszerelesid = item.termekkiszerelesid3;
                holder.col3.termekid = item.termekid3;
                holder.col3.termekvissza = item.termekvissza3;
                holder.col3.alapszin = item.szin3;
                holder.col3.ar = item.ar3;
                holder.col3.menu_id = item.menu_id3;
                holder.col3.termekkiszkapcs = item.termekkiszkapcs3;
                holder.col3.setBackgroundColor(item.szin3);
                holder.col3.termeknev = item.nev3;
                holder.col3.tipus = item.tipus3;
                holder.col3.termeknevfrissit(activity);
                holder.col3.setTextColor(item.bszin3);
                holder.col3.setVisibility(View.VISIBLE);
                holder.coldarab3.setText("");
                holder.coldarab3.setVisibility(View.VISIBLE);
                holder.col3.termek_mod = item.termek_mod3;
                holder.col3.termek_mod_kot = item.termek_mod_kot3;
                if (item.tipus3 == 0) {
                    holder.col3tip.setVisibility(View.INVISIBLE);
                } else {
                    holder.col3tip.setVisibility(View.VISIBLE);
                }
            } else {
                holder.col3.setVisibility(View.INVISIBLE);
                holder.col3tip.setVisibility(View.INVISIBLE);
                holder.coldarab3.setVisibility(View.INVISIBLE);
                holder.col3.menu_id = null;
            }
        } catch (Exception ex) {
            activity.hiba(ex);
        }
        return convertView;
    }
}
