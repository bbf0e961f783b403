/*
 * Keeps the app's local SQLite store: SQLiteOpenHelper opens the database file and calls onCreate
 * on a fresh install, or onUpgrade when the stored version is below DATABASE_VERSION. onCreate
 * builds every table at the current layout in one pass and seeds a key/value settings table with
 * default rows. The tables cover products, categories, tables, users, locations, modifier groups
 * and the menu. onUpgrade instead applies numbered steps, each guarded by the old version, so a
 * database several versions behind runs every missing step in order. getInstance hands out one
 * shared helper built on the application context.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v7.app.AlertDialog;

public class DB extends SQLiteOpenHelper {

    public static final String COL_WORD = "WORD";
    public static final String COL_DEFINITION = "DEFINITION";

    private static final String DATABASE_NAME = "IxsaVan";
    private static final String FTS_VIRTUAL_TABLE = "FTS";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion.
     * Any schema or settings change therefore needs a guarded step in onUpgrade for existing
     * installs and the same change in onCreate for fresh ones.
     */
    private static final int DATABASE_VERSION = 16;

    /**
     * Context the error dialog in onCreate is built on; through getInstance it is the application
     * context.
     */
    private final Context mHelperContext;
    private SQLiteDatabase db;

    /**
     * Lazily created single helper shared by every caller of getInstance.
     */
    private static DB sInstance;

    private static final String TAG = "DictionaryDatabase";

    /**
     * Constructor
     *
     * @param context
     */
    DB(Context context) {
        // The constructor does not open the database; the file is created or upgraded only when a
        // database is first requested from the helper.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mHelperContext = context;
    }

    /**
     * Synchronized so two threads can't both see a null instance and build two helpers. Later
     * calls ignore the context passed in and return the first helper.
     */
    public static synchronized DB getInstance(Context context) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new DB(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Creates the data base
     *
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // One try wraps every statement, so the first statement that throws skips all the rest.
        // Its message is then shown in a dialog instead of being rethrown.
        try {
            this.db = db;
            String sql;

            // termekkiszerelesid is the key, so several rows can share one termekid. szulo and
            // termekkiszkapcs are plain integers with no foreign key constraint.
            sql = "CREATE TABLE termek (" +
                    "termekkiszerelesid integer PRIMARY KEY NOT NULL, " +
                    "termekid integer NOT NULL, " +
                    "szulo integer, " +
                    "nev varchar(255) , " +
                    "leiras varchar(255), " +
                    "szin varchar(15), " +
                    "ar double, " +
                    "termek_mod text, " +
                    "termek_mod_kot text, " +
                    "vankore integer, " +
                    "menu_id integer, " +
                    "termekkiszkapcs integer, " +
                    "termekora varchar(25), " +
                    "visszaszamlalos integer " +
                    ")";
            db.execSQL(sql);

            sql = "CREATE TABLE kategoria (" +
                    "kategoriaid integer PRIMARY KEY NOT NULL, " +
                    "kategoriaszulo integer NOT NULL, " +
                    "kategorianev varchar(255), " +
                    "kategorialeiras varchar(255) , " +
                    "szin varchar(15), " +
                    "kat_sorrend integer " +
                    ")";
            db.execSQL(sql);

            sql = "CREATE TABLE asztal (" +
                    "asztalid integer PRIMARY KEY NOT NULL, " +
                    "nev varchar(255), " +
                    "asztalleiras varchar(255), " +
                    "posx integer, " +
                    "posy integer, " +
                    "meretx integer, " +
                    "meretz integer, " +
                    "emelet integer, " +
                    "alakzat integer, " +
                    "jogszintek text, " +
                    "szek integer " +
                    ")";
            db.execSQL(sql);

            sql = "CREATE TABLE user (" +
                    "userid integer PRIMARY KEY NOT NULL, " +
                    "nev varchar(255), " +
                    "userleiras varchar(255), " +
                    "kep integer, " +
                    "jogok varchar(255), " +
                    "password varchar(255), " +
                    "jog_szint_id integer " +
                    ")";
            db.execSQL(sql);

            sql = "CREATE TABLE helyszin (" +
                    "helyszinid integer PRIMARY KEY NOT NULL, " +
                    "helyszinnev varchar(255)" +
                    ")";
            db.execSQL(sql);

            sql = "CREATE TABLE modositok (" +
                    "modositoid integer PRIMARY KEY NOT NULL, " +
                    "modosito_nev varchar(255),  " +
                    "modositoleiras varchar(255), " +
                    "felar double" +
                    ")";
            db.execSQL(sql);

            sql = "CREATE TABLE modcsoport (" +
                    "modcsoportid integer PRIMARY KEY NOT NULL, " +
                    "modcsoportnev varchar(255), " +
                    "mindarab integer, " +
                    "maxdarab integer" +
                    ")";
            db.execSQL(sql);

            sql = "CREATE TABLE modcsoport_modositok (" +
                    "modcsoportmodid integer PRIMARY KEY NOT NULL, " +
                    "modcsoport_id integer, " +
                    "modositok_id integer" +
                    ")";
            db.execSQL(sql);

            // menu_id is the row key while menuid groups rows, which is why the index below is on
            // menuid.
            sql = "CREATE TABLE menu (" +
                    "menu_id integer PRIMARY KEY NOT NULL, " +
                    "menuid integer, " +
                    "almenuid integer, " +
                    "almenu_nev varchar(255), " +
                    "almenu_termek text)";
            db.execSQL(sql);

            sql = "CREATE INDEX idx_menu ON menu (menuid);";
            db.execSQL(sql);

            // The settings table has no key or unique constraint, so each var must be inserted
            // only once or lookups by name will see duplicate rows. Its value column has text
            // affinity, so numbers inserted below, such as 1 for helyszin, are stored as the text
            // '1'.
            sql = "CREATE TABLE settings (var varchar(255), value varchar(255))";
            db.execSQL(sql);

            // serverip, gepid and apikey start as NULL, while keys such as okeokel and afrpem
            // start as the empty string, so an unset value reads as null for the first group and
            // '' for the second.
            sql = "INSERT INTO settings (var ,value) values ('serverip', null)";
            db.execSQL(sql);

            sql = "INSERT INTO settings (var ,value) values ('gepid', null)";
            db.execSQL(sql);

            sql = "INSERT INTO settings (var ,value) values ('helyszin', 1)";
            db.execSQL(sql);

            sql = "INSERT INTO settings (var ,value) values ('aktemelet', 1)";
            db.execSQL(sql);

            sql = "INSERT INTO settings (var ,value) values ('aktasztalnezet', 0)";
            db.execSQL(sql);

            sql = "INSERT INTO settings (var ,value) values ('aktnezet', 0)";
            db.execSQL(sql);

            sql = "INSERT INTO settings (var ,value) values ('apikey', null)";
            db.execSQL(sql);

            sql = "INSERT INTO settings (var ,value) values ('portrait', 1)";
            db.execSQL(sql);

            sql = "INSERT INTO settings (var ,value) values ('landscape', 0)";
            db.execSQL(sql);

            sql = "INSERT INTO settings (var ,value) values ('gyorsterminal', 0)";
            db.execSQL(sql);

            sql = "INSERT INTO settings (var ,value) values ('vanfizetes', 0)";
            db.execSQL(sql);

            sql = "INSERT INTO settings (var ,value) values ('okeokel', '')";
            db.execSQL(sql);

            sql = "INSERT INTO settings (var ,value) values ('szekszam', 0)";
            db.execSQL(sql);

            sql = "INSERT INTO settings (var ,value) values ('afrpem', '')";
            db.execSQL(sql);

            sql = "INSERT INTO settings (var ,value) values ('raiffeiseaccnum', '')";
            db.execSQL(sql);

            sql = "INSERT INTO settings (var ,value) values ('raiffeisenapi', '')";
            db.execSQL(sql);

            sql = "INSERT INTO settings (var ,value) values ('leading', '')";
            db.execSQL(sql);

            sql = "INSERT INTO settings (var ,value) values ('termekvissza', '1')";
            db.execSQL(sql);

            sql = "INSERT INTO settings (var ,value) values ('termekvisszatiltas', '0')";
            db.execSQL(sql);
        } catch (Exception ex) {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(mHelperContext);
            dlgAlert.setMessage(ex.getMessage() + " " + ex.getStackTrace());
            dlgAlert.setPositiveButton("OK", null);
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
        }
    }

    /**
     * Upgrade the database
     *
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps are cumulative. For oldVersion 9, the blocks for versions below 10, 11, 12, 13, 14
        // and 16 run in that order. They add okeokel and vanfizetes, then termekkiszkapcs,
        // termekora, raiffeiseaccnum, raiffeisenapi and afrpem, then leading, and finally
        // termekvissza, termekvisszatiltas and visszaszamlalos.
        String sqlStatement = "";

        // Unlike every later step, this block has no try, so a failing ALTER here leaves onUpgrade
        // with the exception.
        if (oldVersion < 2) {
            sqlStatement = "ALTER TABLE asztal ADD COLUMN jogszintek text;";
            db.execSQL(sqlStatement);

            sqlStatement = "ALTER TABLE user ADD COLUMN jog_szint_id integer;";
            db.execSQL(sqlStatement);
        }

        if (oldVersion < 3) {
            // From here on each step swallows errors, for instance the error SQLite raises when
            // ALTER TABLE adds a column that already exists. A failure also skips the statements
            // after it in the same block.
            try {
                sqlStatement = "ALTER TABLE kategoria ADD COLUMN kat_sorrend integer;";
                db.execSQL(sqlStatement);
            } catch (Exception ex) {
            }
        }

        if (oldVersion < 4) {
            try {
                // Must stay identical to the menu table and index created in onCreate so upgraded
                // and fresh databases match.
                sqlStatement = "CREATE TABLE menu (" +
                        "menu_id integer PRIMARY KEY NOT NULL, " +
                        "menuid integer, " +
                        "almenuid integer, " +
                        "almenu_nev varchar(255), " +
                        "almenu_termek text)";
                db.execSQL(sqlStatement);

                sqlStatement = "CREATE INDEX idx_menu ON menu (menuid);";
                db.execSQL(sqlStatement);
            } catch (Exception ex) {
            }
        }

        if (oldVersion < 5) {
            try {
                sqlStatement = "ALTER TABLE termek ADD COLUMN menu_id integer;";
                db.execSQL(sqlStatement);
            } catch (Exception ex) {
            }
        }

        // Because settings has no unique constraint, this version guard is what keeps these rows
        // from being inserted twice.
        if (oldVersion < 6) {
            try {
                sqlStatement = "INSERT INTO settings (var ,value) values ('portrait', 1)";
                db.execSQL(sqlStatement);

                sqlStatement = "INSERT INTO settings (var ,value) values ('landscape', 0)";
                db.execSQL(sqlStatement);
            } catch (Exception e) {
            }
        }

        if (oldVersion < 7) {
            try {
                sqlStatement = "INSERT INTO settings (var ,value) values ('gyorsterminal', 0)";
                db.execSQL(sqlStatement);
            } catch (Exception e) {
            }
        }

        if (oldVersion < 8) {
            try {
                sqlStatement = "ALTER TABLE asztal ADD COLUMN szek integer;";
                db.execSQL(sqlStatement);
            } catch (Exception e) {
            }
        }

        if (oldVersion < 9) {
            try {
                sqlStatement = "INSERT INTO settings (var ,value) values ('szekszam', 0)";
                db.execSQL(sqlStatement);
            } catch (Exception e) {
            }
        }

        if (oldVersion < 10) {
            try {
                sqlStatement = "INSERT INTO settings (var ,value) values ('okeokel', '')";
                db.execSQL(sqlStatement);

                sqlStatement = "INSERT INTO settings (var ,value) values ('vanfizetes', 0)";
                db.execSQL(sqlStatement);
            } catch (Exception e) {
            }
        }

        if (oldVersion < 11) {
            try {
                sqlStatement = "ALTER TABLE termek ADD COLUMN termekkiszkapcs integer;";
                db.execSQL(sqlStatement);
            } catch (Exception e) {
            }
        }

        if (oldVersion < 12) {
            try {
                sqlStatement = "ALTER TABLE termek ADD COLUMN termekora varchar(25);";
                db.execSQL(sqlStatement);
            } catch (Exception e) {
            }
        }

        if (oldVersion < 13) {
            try {
                sqlStatement = "INSERT INTO settings (var ,value) values ('raiffeiseaccnum', '')";
                db.execSQL(sqlStatement);

                sqlStatement = "INSERT INTO settings (var ,value) values ('raiffeisenapi', '')";
                db.execSQL(sqlStatement);

                sqlStatement = "INSERT INTO settings (var ,value) values ('afrpem', '')";
                db.execSQL(sqlStatement);
            } catch (Exception e) {
            }
        }

        if (oldVersion < 14) {
            try {
                sqlStatement = "INSERT INTO settings (var ,value) values ('leading', '')";
                db.execSQL(sqlStatement);
            } catch (Exception e) {
            }
        }

        // There is no step for version 15, so a database at 15 runs only this block. If either
        // insert fails, the visszaszamlalos column is not added either.
        if (oldVersion < 16) {
            try {
                sqlStatement = "INSERT INTO settings (var ,value) values ('termekvissza', '1')";
                db.execSQL(sqlStatement);

                sqlStatement = "INSERT INTO settings (var ,value) values ('termekvisszatiltas', '0')";
                db.execSQL(sqlStatement);

                sqlStatement = "ALTER TABLE termek ADD COLUMN visszaszamlalos integer;";
                db.execSQL(sqlStatement);
            } catch (Exception e) {
            }
        }
    }
}
