package tw.alvenor.free.travel.taiwan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MoveAroundActivityTest {
    SQLiteDatabase db;

    @Before
    public void setUp() {
        TestRows.reset();
        db = TestRows.cacheDb();
    }

    void row(String table, String... kv) {
        ContentValues v = new ContentValues();
        for (String c : db.rawQuery("select * from " + table, null).getColumnNames())
            if (!c.equals("_id")) v.put(c, "");
        for (int i = 0; i < kv.length; i += 2)
            v.put(kv[i], kv[i + 1]);
        db.insert(table, null, v);
    }

    /** Opened as the home menu opens it, after it set AppUtils.mode. */
    static Activity open(int mode) {
        AppUtils.mode = mode;
        return Robolectric.buildActivity(MoveAroundActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoveAroundActivity.class)).setup().get();
    }

    /** Picks the spinner entry; the list then holds this many rows. */
    static RecyclerView pick(Activity m, int region, int rows) {
        ((Spinner) m.findViewById(R.id.spinner1)).setSelection(region);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = m.findViewById(R.id.recyclerView);
        assertEquals(rows, rv.getChildCount());
        return rv;
    }

    static String regions(Activity m) {
        Spinner s = m.findViewById(R.id.spinner1);
        String r = "";
        for (int i = 0; i < s.getCount(); i++)
            r += s.getItemAtPosition(i) + ",";
        return r;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the row's detail screen, checks it, returns what its web button starts. */
    static Intent web(Activity m, RecyclerView rv, int i) {
        String title = ((TextView) rv.getChildAt(i).findViewById(R.id.txtStoreName)).getText().toString();
        rv.getChildAt(i).performClick();
        assertEquals(1, m.getSharedPreferences("Config", 0).getInt("DeatilWorkMode", -1));
        Activity d = Robolectric.buildActivity(LocationDetailActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        assertEquals(AppUtils.mode == 0 ? "活動詳細資訊" : "展覽詳細資訊", text(d, R.id.txtLocation));
        assertTrue(text(d, R.id.txtStoreName).contains(title));
        d.findViewById(R.id.btnActWeb).performClick();
        return shadowOf(d).getNextStartedActivity();
    }

    static void assertSearch(Intent i, String query) {
        assertEquals(Intent.ACTION_WEB_SEARCH, i.getAction());
        assertEquals(query, i.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void activitiesFilterByRegionAndOpenDetailWithWebLinkOrSearch() {
        row("KeepActivitiesDB", "title", "北市燈會", "location", "台北市", "note", "https://lantern.example/a");
        row("KeepActivitiesDB", "title", "港都音樂節", "location", "高雄市", "note", "詳見官網");
        Activity m = open(0);
        assertEquals("全　部,台北市,高雄市,", regions(m));
        pick(m, 0, 2);
        assertSearch(web(m, pick(m, 2, 1), 0), "港都音樂節");
        Intent i = web(m, pick(m, 1, 1), 0);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://lantern.example/a", i.getDataString());
    }

    @Test
    public void exhibitionsFilterByRegionAndPreferSalesThenSourceLinkThenSearch() {
        row("KeepShowDB", "title", "北美館特展", "region", "台北市", "webSales", "https://tix.example/1", "sourceWebPromote", "https://src.example/1");
        row("KeepShowDB", "title", "台中雕塑展", "region", "台中市", "startDate", "1", "webSales", "洽詢", "sourceWebPromote", "https://src.example/2");
        row("KeepShowDB", "title", "台中版畫展", "region", "台中市", "startDate", "2", "sourceWebPromote", "無");
        Activity m = open(1);
        assertEquals("全　部,台中市,台北市,", regions(m));
        RecyclerView rv = pick(m, 1, 2);
        assertEquals("https://src.example/2", web(m, rv, 0).getDataString());
        assertSearch(web(m, rv, 1), "台中版畫展");
        assertEquals("https://tix.example/1", web(m, pick(m, 2, 1), 0).getDataString());
    }
}
