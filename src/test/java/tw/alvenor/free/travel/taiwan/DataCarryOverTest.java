/*
 * Checks how opening HistoryActivity or ListStoreActivity prepares travel.mpg. A fresh start
 * installs the bundled database and records updateflg 195, and a later start keeps favourites
 * added in between. An old database left at updateflg 150 has its KeepFavoritePlace rows carried
 * into the new one in serial order.
 */
package tw.alvenor.free.travel.taiwan;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class DataCarryOverTest {
    SharedPreferences prefs;

    @Before
    public void setUp() {
        TestRows.reset();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Config", 0);
    }

    /** A database as an old version left it: KeepFavoritePlace of 14 columns, with these titles. */
    void oldInstall(String... titles) {
        // Deleting first means each call starts from an empty file, so a second oldInstall
        // replaces earlier rows rather than adding to them.
        File f = RuntimeEnvironment.getApplication().getDatabasePath("travel.mpg");
        SQLiteDatabase.deleteDatabase(f);
        f.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
        db.execSQL("CREATE TABLE KeepFavoritePlace (serial INTEGER PRIMARY KEY, title TEXT, address TEXT, phone TEXT, hrs TEXT,"
                + " description TEXT, image TEXT, region TEXT, town TEXT, x TEXT, y TEXT, price TEXT, route TEXT, type TEXT)");
        // A null serial lets SQLite number the rows 1, 2 and so on in insertion order, which
        // titles() sorts by.
        for (String t : titles)
            db.execSQL("INSERT INTO KeepFavoritePlace VALUES (null,?,'舊址','02','9-17','d','','台北市','中正區','121.5','25.0','免費','r','C')",
                    new Object[]{t});
        db.close();
        // 150 is below 195, marking this as an install still to be carried over. commit makes the
        // value visible before the activity starts.
        prefs.edit().putInt("updateflg", 150).commit();
    }

    static <T extends Activity> ActivityController<T> open(Class<T> c) {
        // setup runs the activity through create, start and resume, so work done in those steps is
        // finished when this returns.
        return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup();
    }

    static String titles() {
        Cursor c = TravelDbHelper.sharedDatabase.rawQuery("select title, address from KeepFavoritePlace order by serial", null);
        String s = "";
        // Each row adds title@address and a space, so two rows give "甲@舊址 乙@舊址 ", with a trailing
        // space.
        while (c.moveToNext())
            s += c.getString(0) + "@" + c.getString(1) + " ";
        return s;
    }

    @Test
    public void firstStartCopiesBundledDatabaseAndLaterStartKeepsFavourites() throws Exception {
        ActivityController<HistoryActivity> first = open(HistoryActivity.class);
        assertEquals(195, prefs.getInt("updateflg", 0));
        // A fresh install is expected to start with no favourites.
        assertEquals(0, ListStoreActivity.cursor.getCount());
        TestRows.place(TravelDbHelper.sharedDatabase, "KeepFavoritePlace", "新收藏", "新址", "", "", "1", "2", "C", "", "");
        first.destroy();

        AppUtils.dbVersion = 0; // a new process: only the prefs tell it
        // The favourite must survive this second start, which finds 195 already stored in prefs.
        open(HistoryActivity.class);
        assertEquals("新收藏@新址 ", titles());
    }

    @Test
    public void oldFavouritesAreCarriedOverIntoNewDatabase() {
        oldInstall("甲", "乙");
        ActivityController<HistoryActivity> h = open(HistoryActivity.class);
        assertEquals(2, ListStoreActivity.cursor.getCount());
        assertEquals("甲@舊址 乙@舊址 ", titles());
        assertEquals(195, prefs.getInt("updateflg", 0));
        h.destroy();

        oldInstall("丙");
        AppUtils.currentRegion = "台北市";
        AppUtils.layoutLevel = 1;
        open(ListStoreActivity.class);
        assertEquals("丙@舊址 ", titles());
        assertEquals(195, prefs.getInt("updateflg", 0));
    }

    @Test
    public void manyOldFavouritesAreAllCarriedOver() {
        String[] many = new String[501];
        java.util.Arrays.fill(many, "多");
        // With 501 identical titles, every row must arrive, so duplicate titles are not merged.
        oldInstall(many);
        ActivityController<HistoryActivity> h = open(HistoryActivity.class);
        assertEquals(501, ListStoreActivity.cursor.getCount());
        h.destroy();

        oldInstall(java.util.Arrays.copyOf(many, 101));
        AppUtils.currentRegion = "台北市";
        AppUtils.layoutLevel = 1;
        open(ListStoreActivity.class);
        // Counted straight from the table, since this start goes through ListStoreActivity rather
        // than the favourites list.
        assertEquals(101, TravelDbHelper.sharedDatabase.rawQuery("select * from KeepFavoritePlace", null).getCount());
    }
}
