/*
 * Checks that on a device set to Simplified Chinese the list and activities screens show their
 * Traditional labels and region names in Simplified form, while the region picked from the spinner
 * is still matched against the Traditional text stored in the cache database. A device set to
 * Traditional Chinese keeps the stored texts unchanged. setUp seeds two activity rows before any
 * screen opens. Each test then builds its screens through Robolectric under a locale qualifier.
 */
package tw.alvenor.free.travel.taiwan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import util.AppUtils;

/** On a Simplified-Chinese device the app's Traditional texts show Simplified; values read back turn back. */
@RunWith(RobolectricTestRunner.class)
public class DisplayScriptTest {
    @Before
    public void setUp() {
        TestRows.reset();
        SQLiteDatabase db = TestRows.cacheDb();
        // Two regions are seeded so that picking one must filter: the list starts from 2 rows, and
        // the spinner pick at position 1 must narrow it to 1.
        for (String region : new String[]{"彰化縣", "花蓮縣"}) {
            ContentValues v = new ContentValues();
            // Every text column is filled with an empty string, then title and location are
            // overwritten, so no listed column is left null in the inserted row.
            for (String column : new String[]{"title", "addr", "tel", "org", "image", "description", "x", "y", "parking", "travel", "note"})
                v.put(column, "");
            v.put("title", region + "燈會");
            v.put("location", region);
            v.put("start1", "2026/02/01 10:00");
            v.put("endx", "2026/02/15 22:00");
            db.insert("KeepActivitiesDB", null, v);
        }
        db.close();
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static Spinner regions(MoveAroundActivity screen) {
        return screen.findViewById(R.id.spinner1);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void simplifiedDeviceShowsSimplifiedAndReadsBackTraditional() {
        // These AppUtils statics choose which list ListStoreActivity shows, so they must be set
        // before buildActivity, because setup runs onCreate.
        AppUtils.currentRegion = "台北市";
        AppUtils.layoutLevel = 1;
        ListStoreActivity list = Robolectric.buildActivity(ListStoreActivity.class).setup().get();
        assertEquals("景点", text(list, R.id.btnPlace));
        assertEquals("天气", text(list, R.id.btnWeather));
        // The trailing space belongs to the heading the screen builds from region and category.
        assertEquals("台北市景点 ", text(list, R.id.txtLocation));

        MoveAroundActivity activities = Robolectric.buildActivity(MoveAroundActivity.class).setup().get();
        assertEquals("各地活动 ", text(activities, R.id.txtLocation));
        // The spinner entry is shown in its Simplified form, even though the seeded location is
        // Traditional.
        assertEquals("彰化县", regions(activities).getItemAtPosition(1));
        regions(activities).setSelection(1);
        // Idling the main looper lets the selection listener run and rebuild the list before its
        // rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = activities.findViewById(R.id.recyclerView);
        assertEquals(1, rows.getAdapter().getItemCount());
        // The cursor still holds the Traditional title. This shows the Simplified name picked on
        // screen (彰化县) was turned back into 彰化縣 before filtering, which leaves the single row
        // 彰化縣燈會.
        assertEquals("彰化縣燈會", MoveAroundActivity.placeCursor.moveToFirst() ? MoveAroundActivity.placeCursor.getString(1) : "");
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void traditionalDeviceKeepsTheTexts() {
        MoveAroundActivity activities = Robolectric.buildActivity(MoveAroundActivity.class).setup().get();
        // Under zh-rTW the same heading and spinner entry come out exactly as stored.
        assertEquals("各地活動 ", text(activities, R.id.txtLocation));
        assertEquals("彰化縣", regions(activities).getItemAtPosition(1));
    }
}
