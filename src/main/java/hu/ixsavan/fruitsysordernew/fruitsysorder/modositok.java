/*
 * An activity that takes the product name, the two group-id lists and an optional edited line from
 * its intent extras. csoportokfeltolt builds the flat list sorok from the database: each group
 * contributes a header row followed by its modifier rows, with counts preloaded from the edited
 * line. The inner adapter draws sorok. Taps and long presses call hozzaad and elvesz, which change
 * a modifier row's darab and redraw. okclick checks the minimums of the mandatory groups, then
 * returns the chosen modifiers together with the product fields copied back from the extras.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The modifier picker. It lists the product's modifier groups (termek_mod, and termek_mod_kot for
 * those that must be chosen) with their modifiers and surcharges; a tap adds one of a modifier,
 * a long press takes one away. OK returns the chosen modifiers and the extra text to the order
 * screen (request 1) once every group that must be chosen has at least its minimum; cancel
 * returns nothing. An edited line (index other than -1) starts from its own modifiers.
 */
public class modositok extends AppCompatActivity {

    /** A group header, or one modifier of the group above it. */
    private static class sor {
        /**
         * Set on both header and modifier rows; it links each modifier to its group's header.
         */
        long modcsoportid;
        String nev;
        /**
         * mindarab and maxdarab come from modcsoport, with null read as 0. A maxdarab of 0 means
         * no upper limit, because hozzaad checks it only when it is above 0.
         */
        int mindarab;
        int maxdarab;
        /**
         * True only for groups listed in termek_mod_kot; only these groups are checked against
         * mindarab in okclick.
         */
        boolean kotelezo;
        /**
         * Null on a header row; on a modifier row it holds the choice and its count.
         */
        modositotype modosito;
    }

    /**
     * Ordered so that each header is directly followed by its own modifiers, with groups in the
     * order csoportokfeltolt builds.
     */
    private final ArrayList<sor> sorok = new ArrayList<>();
    private modositoadapter adapter;
    private EditText extramodos;
    /**
     * The incoming extras, kept so that okclick can copy the product fields into the result.
     */
    private Bundle be;
    public DB db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_modositok);
        try {
            db = DB.getInstance(this);
            be = getIntent().getExtras();
            ((TextView) findViewById(R.id.modosnev)).setText(be.getString("nev"));
            extramodos = (EditText) findViewById(R.id.extramodos);

            felutestype item = (felutestype) be.getSerializable("item");
            // Fills sorok before the adapter is created and attached. Any database or
            // number-parsing error ends up in hiba.
            csoportokfeltolt(be.getString("termek_mod", ""), be.getString("termek_mod_kot", ""), item);
            if (item != null && item.extra_modos != null)
                extramodos.setText(item.extra_modos);

            adapter = new modositoadapter();
            ListView lista = (ListView) findViewById(R.id.modositolista);
            lista.setAdapter(adapter);
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    /** Reads the groups of both lists, each once, with their modifiers. */
    private void csoportokfeltolt(String termek_mod, String termek_mod_kot, felutestype item) {
        // Mandatory groups not already listed are appended after the ordinary ones, so each group
        // appears once. For example, termek_mod "3,5" and termek_mod_kot "5,7" give groups 3, 5,
        // 7, of which 5 and 7 are mandatory.
        ArrayList<Long> kotelezok = idlista(termek_mod_kot);
        ArrayList<Long> csoportok = idlista(termek_mod);
        for (Long id : kotelezok) {
            if (!csoportok.contains(id))
                csoportok.add(id);
        }
        SQLiteDatabase db = this.db.getWritableDatabase();
        for (Long csoportid : csoportok) {
            Cursor cur = db.rawQuery("SELECT modcsoportnev, IFNULL(mindarab, 0) AS mindarab, IFNULL(maxdarab, 0) AS maxdarab FROM modcsoport WHERE modcsoportid = ?",
                    new String[]{String.valueOf(csoportid)});
            // A group id with no modcsoport row is skipped entirely: neither a header nor any
            // modifiers are added for it.
            if (!cur.moveToFirst()) {
                cur.close();
                continue;
            }
            sor fejlec = new sor();
            fejlec.modcsoportid = csoportid;
            fejlec.nev = cur.getString(0);
            fejlec.mindarab = cur.getInt(1);
            fejlec.maxdarab = cur.getInt(2);
            fejlec.kotelezo = kotelezok.contains(csoportid);
            cur.close();
            sorok.add(fejlec);

            // Modifiers come in modcsoportmodid order, with a null felar read as 0.
            cur = db.rawQuery("SELECT modositok.modositoid, modositok.modosito_nev, IFNULL(modositok.felar, 0) FROM modcsoport_modositok"
                    + " JOIN modositok ON modositok.modositoid = modcsoport_modositok.modositok_id"
                    + " WHERE modcsoport_modositok.modcsoport_id = ? ORDER BY modcsoport_modositok.modcsoportmodid", new String[]{String.valueOf(csoportid)});
            // For an empty result getCount is 0, so the loop body never runs, even though
            // moveToFirst failed.
            cur.moveToFirst();
            for (int x = 0; x < cur.getCount(); x++) {
                sor modositosor = new sor();
                modositosor.modcsoportid = csoportid;
                modositosor.modosito = new modositotype();
                modositosor.modosito.modcsoportid = csoportid;
                modositosor.modosito.modositoid = cur.getLong(0);
                modositosor.modosito.modosito_nev = cur.getString(1);
                modositosor.modosito.felar = cur.getDouble(2);
                // For an edited line, a modifier's count is copied only when both its modifier id
                // and its group id match. The same modifier in two groups therefore keeps two
                // separate counts, and an unmatched modifier stays at 0.
                if (item != null) {
                    for (modositotype meglevo : item.modosok) {
                        if (meglevo.modositoid == modositosor.modosito.modositoid && meglevo.modcsoportid == csoportid)
                            modositosor.modosito.darab = meglevo.darab;
                    }
                }
                sorok.add(modositosor);
                cur.moveToNext();
            }
            cur.close();
        }
    }

    /**
     * Splits on commas, trims each part and skips blanks: "3, ,5," gives [3, 5] and null gives an
     * empty list. A non-numeric part throws NumberFormatException.
     */
    private static ArrayList<Long> idlista(String lista) {
        ArrayList<Long> vissza = new ArrayList<>();
        if (lista == null)
            return vissza;
        for (String id : lista.split(",")) {
            if (!id.trim().isEmpty())
                vissza.add(Long.parseLong(id.trim()));
        }
        return vissza;
    }

    /**
     * Returns the group's header row. Every group that has modifier rows also had its header added
     * just before them.
     */
    private sor fejlec(long modcsoportid) {
        for (sor s : sorok) {
            if (s.modosito == null && s.modcsoportid == modcsoportid)
                return s;
        }
        return null;
    }

    /**
     * The sum of darab over the group's modifier rows, which is the count that the limits are
     * compared against.
     */
    private double csoportdarab(long modcsoportid) {
        double darab = 0;
        for (sor s : sorok) {
            if (s.modosito != null && s.modcsoportid == modcsoportid)
                darab += s.modosito.darab;
        }
        return darab;
    }

    /**
     * Adds one of the modifier. A full group takes no more, but a group of one swaps its choice.
     */
    public void hozzaad(int position) {
        sor s = sorok.get(position);
        if (s.modosito == null)
            return;
        sor csoport = fejlec(s.modcsoportid);
        // Applies only when the group has a maximum and has reached it. With maxdarab 2 and two
        // already chosen, the tap is ignored. With maxdarab 1, every count in the group is zeroed
        // and then the tapped modifier gets 1, so the single choice moves to it.
        if (csoport.maxdarab > 0 && csoportdarab(s.modcsoportid) >= csoport.maxdarab) {
            if (csoport.maxdarab != 1)
                return;
            for (sor masik : sorok) {
                if (masik.modosito != null && masik.modcsoportid == s.modcsoportid)
                    masik.modosito.darab = 0;
            }
        }
        // Header rows were already excluded above; apart from the group maximum, a single modifier
        // has no limit of its own.
        s.modosito.darab++;
        adapter.notifyDataSetChanged();
    }

    public void elvesz(int position) {
        sor s = sorok.get(position);
        // The count never drops below zero, and header rows are ignored.
        if (s.modosito != null && s.modosito.darab > 0) {
            s.modosito.darab--;
            adapter.notifyDataSetChanged();
        }
    }

    /** Returns the choice, unless a group that must be chosen is short of its minimum. */
    public void okclick(View v) {
        try {
            for (sor s : sorok) {
                // Only mandatory groups are checked; a mindarab on a non-mandatory group is only
                // ignored. The first group found short shows a warning, and nothing is returned.
                if (s.modosito == null && s.kotelezo && csoportdarab(s.modcsoportid) < s.mindarab) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Kérem válasszon: " + s.nev + " (legalább " + s.mindarab + ")").setTitle("Figyelem!").setPositiveButton("Ok", null);
                    builder.create().show();
                    return;
                }
            }
            // Collects the modifier objects held in sorok whose count is above zero; unchosen
            // modifiers are left out.
            ArrayList<modositotype> modoslist = new ArrayList<>();
            for (sor s : sorok) {
                if (s.modosito != null && s.modosito.darab > 0)
                    modoslist.add(s.modosito);
            }
            // Read as Serializable so that a missing index gives null rather than 0; null becomes
            // -1 below, marking a new line.
            Object index = be.getSerializable("index");

            Bundle b = new Bundle();
            b.putSerializable("modoslist", modoslist);
            b.putLong("termekid", be.getLong("termekid"));
            b.putLong("termekkiszerelesid", be.getLong("termekkiszerelesid"));
            b.putString("nev", be.getString("nev"));
            b.putString("extra", extramodos.getText().toString().trim());
            // Defaults when the extras lack these keys: vankore -1 and darab 1.
            b.putInt("vankore", be.getInt("vankore", -1));
            b.putInt("index", index == null ? -1 : (Integer) index);
            b.putDouble("darab", be.getDouble("darab", 1));
            b.putDouble("ar", be.getDouble("ar"));
            Intent vissza = new Intent();
            vissza.putExtras(b);
            setResult(Activity.RESULT_OK, vissza);
            finish();
        } catch (Exception ex) {
            hiba(ex);
        }
    }

    public void megsemclick(View v) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Errors are only logged, under the tag "modositok"; String.valueOf allows a null message.
     */
    public void hiba(Exception ex) {
        Log.d("modositok", String.valueOf(ex.getMessage()));
    }

    private class modositoadapter extends BaseAdapter {
        /**
         * Prices and counts are printed with no decimal places.
         */
        final DecimalFormat arformat = new DecimalFormat("#");

        @Override
        public int getCount() {
            return sorok.size();
        }

        @Override
        public Object getItem(int position) {
            return sorok.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Both listeners read the position from the row's tag, which getView refreshes on every
         * bind.
         */
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hozzaad((Integer) v.getTag());
            }
        };

        final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                elvesz((Integer) v.getTag());
                return true;
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.modositok_row, parent, false);
                convertView.setOnClickListener(clickListener);
                convertView.setOnLongClickListener(longClickListener);
            }
            // Views are looked up with findViewById on every bind, because rows keep no holder.
            convertView.setTag(position);
            TextView col1 = (TextView) convertView.findViewById(R.id.col1);
            TextView col2 = (TextView) convertView.findViewById(R.id.col2);
            TextView col3 = (TextView) convertView.findViewById(R.id.col3);
            sor s = sorok.get(position);
            if (s.modosito == null) {
                String hatar = "";
                // For a mandatory group with minimum 1 and maximum 2 the header reads "name
                // (legalább 1) (legfeljebb 2)"; a maxdarab of 0 adds no upper-limit text.
                if (s.kotelezo)
                    hatar = " (legalább " + s.mindarab + ")";
                if (s.maxdarab > 0)
                    hatar += " (legfeljebb " + s.maxdarab + ")";
                col1.setText(s.nev + hatar);
                col1.setTypeface(null, Typeface.BOLD);
                col2.setText("");
                col3.setText("");
                convertView.setBackgroundColor(Color.parseColor("#5B5C5B"));
                col1.setTextColor(Color.WHITE);
            } else {
                col1.setText(s.modosito.modosito_nev);
                col1.setTypeface(null, Typeface.NORMAL);
                // A non-zero surcharge shows as "+" followed by the rounded amount and " Ft"; a
                // zero surcharge leaves the column empty.
                col2.setText(s.modosito.felar != 0 ? "+" + arformat.format(s.modosito.felar) + " Ft" : "");
                col3.setText(s.modosito.darab > 0 ? arformat.format(s.modosito.darab) : "");
                // Modifiers with a count are tinted light blue, and the others are white.
                convertView.setBackgroundColor(Color.parseColor(s.modosito.darab > 0 ? "#CFE0FF" : "#FFFFFF"));
                col1.setTextColor(Color.BLACK);
                col2.setTextColor(Color.BLACK);
                col3.setTextColor(Color.parseColor("#1059FF"));
            }
            return convertView;
        }
    }
}
