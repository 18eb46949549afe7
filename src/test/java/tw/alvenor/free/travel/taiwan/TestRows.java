package tw.alvenor.free.travel.taiwan;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import util.AppUtils;
import util.DatabaseHelper;

import java.util.function.BooleanSupplier;

/** Rows the tests insert, the shared state reset between tests, and waiting on background work. */
public class TestRows {
    /** The shared state as a new process has it, but for ads counted as loaded until the home screen loads them. */
    public static void reset() {
        AppUtils.currentRegion = "";
        AppUtils.layoutLevel = 0;
        AppUtils.cityIndex = 0;
        AppUtils.mode = 0;
        AppUtils.hasLocation = false;
        AppUtils.dbVersion = 0;
        MainActivity1.nativeAds.clear();
        MainActivity1.adsLoadFinished = true;
        try {
            // The AdLoader is static and loads once per process: a new test loads afresh.
            java.lang.reflect.Field adLoader = MainActivity1.class.getDeclaredField("adLoader");
            adLoader.setAccessible(true);
            adLoader.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ListStoreActivity.cursor = null;
    }

    /** The bundled database as an earlier start left it (copied, "updateflg" 195), open for rows. */
    public static SQLiteDatabase travelDb() throws Exception {
        new TravelDbHelper(RuntimeEnvironment.getApplication()).ensureDatabase();
        RuntimeEnvironment.getApplication().getSharedPreferences("Config", 0).edit().putInt("updateflg", 195).commit();
        return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("travel.mpg").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
    }

    /** A row of travel or KeepFavoritePlace, the 18 columns in their order after serial. */
    public static void place(SQLiteDatabase db, String table, String title, String address, String region, String town,
                             String x, String y, String type, String note, String image) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("address", address);
        v.put("phone", "+886-2-2345-6789");
        v.put("hrs", "09:00-17:00");
        v.put("description", "特色。好玩");
        v.put("image", image);
        v.put("region", region);
        v.put("town", town);
        v.put("x", x);
        v.put("y", y);
        v.put("price", "免費");
        v.put("route", "捷運");
        v.put("type", type);
        v.put("TravelSortOrder", "1");
        v.put("note", note);
        v.put("imageB", "");
        v.put("imageC", "");
        db.insert(table, null, v);
    }

    public static SQLiteDatabase cacheDb() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(20);
        }
        return false;
    }
}
