/*
 * Covers the place list screen: the heading built from region and category, the category buttons
 * and their rotating hints, the address sort toggle stored in preferences, the weather button's
 * network check, theme and nearby lists, keyword search with no match, and how rows are shown.
 * Each test sets AppUtils.currentRegion and layoutLevel before building the activity, because
 * onCreate reads them. text() idles the main looper first so that posted updates have landed. Rows
 * reach the adapter only past a signature check. One test supplies its own cursor and calls
 * refreshList after entering from the home menu; another shows that an unsigned package stops at
 * the check.
 */
package tw.alvenor.free.travel.taiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class ListStoreActivityTest {
    @Before
    public void setUp() {
        TestRows.reset();
    }

    static ListStoreActivity open(String region, int level) {
        AppUtils.currentRegion = region;
        AppUtils.layoutLevel = level;
        return Robolectric.buildActivity(ListStoreActivity.class).setup().get();
    }

    static String text(ListStoreActivity screen, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void regionListCategoriesHintsAndSortOrder() {
        ListStoreActivity screen = open("台北市", 1);
        assertEquals("台北市景點 ", text(screen, R.id.txtLocation));
        // A region list at level 1 offers a single entry in the town spinner.
        assertEquals(1, ((Spinner) screen.findViewById(R.id.spinner1)).getCount());

        screen.findViewById(R.id.btnStay).performClick();
        assertEquals("台北市住宿 ", text(screen, R.id.txtLocation));
        // The first category change shows the town-menu hint, and the chosen button takes the
        // highlight colour 0xFFFF0099.
        assertEquals("最上面選單可更改鄉鎮區!", ShadowToast.getTextOfLatestToast());
        assertEquals(0xFFFF0099, ((TextView) screen.findViewById(R.id.btnStay)).getCurrentTextColor());
        // The town-menu hint shows for the first five changes, then the sort hint for five more.
        for (int i = 0; i < 5; i++)
            screen.findViewById(i % 2 == 0 ? R.id.btnFood : R.id.btnStay).performClick();
        // The first click plus these five make six changes, so the sixth toast is the sort hint.
        // The loop ends on i = 4, which is btnFood, so the heading reads 美食.
        assertEquals("右上圖示可更改排序！", ShadowToast.getTextOfLatestToast());
        assertEquals("台北市美食 ", text(screen, R.id.txtLocation));

        screen.findViewById(R.id.imageView).performClick();
        // The first click on the sort icon switches to descending and stores "DESC" under
        // ListOrderSql; the second click switches back to ascending.
        assertEquals("地址由大到小排序！", ShadowToast.getTextOfLatestToast());
        assertEquals("DESC", screen.getSharedPreferences("Config", 0).getString("ListOrderSql", ""));
        screen.findViewById(R.id.imageView).performClick();
        assertEquals("地址由小到大排序！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weatherButtonOpensWeatherOnlineAndHintsOffline() {
        ListStoreActivity screen = open("新　竹", 5);
        // The region value, with its full-width space, yields the heading 新竹縣市景點.
        assertEquals("新竹縣市景點 ", text(screen, R.id.txtLocation));
        screen.findViewById(R.id.btnWeather).performClick();
        // With the default connected network, the button starts WeatherActivity.
        assertEquals(WeatherActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same button shows a toast and starts nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        screen.findViewById(R.id.btnWeather).performClick();
        assertEquals("請確認網路連線狀態！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void themeAndNearbyListsWithoutRows() {
        ListStoreActivity theme = open("觀光工廠", 19);
        assertEquals("觀光工廠", text(theme, R.id.txtLocation));
        // A theme list such as level 19 hides the category row layType1.
        assertEquals(View.GONE, theme.findViewById(R.id.layType1).getVisibility());

        ListStoreActivity nearby = open("附近旅遊", 19);
        assertEquals("附近景點", text(nearby, R.id.txtLocation));
        nearby.findViewById(R.id.btnFood).performClick();
        assertEquals("附近美食", text(nearby, R.id.txtLocation));
        // The nearby list keeps its category buttons but hides the town spinner.
        assertEquals(View.GONE, nearby.findViewById(R.id.spinner1).getVisibility());
    }

    @Test
    public void searchWithoutMatchShowsTheNoResultText() throws Exception {
        // The travel database is prepared and closed before the search screen opens it, and it
        // holds no row that matches the query.
        TestRows.travelDb().close();
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "不存在的地方");
        ListStoreActivity screen = Robolectric.buildActivity(ListStoreActivity.class, search).setup().get();
        assertEquals("關鍵字搜尋結果 ", text(screen, R.id.txtLocation));
        // textView1 is the no-result message, made visible when the search matches nothing.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textView1).getVisibility());
    }

    /** Behind the signature check: the cursor as a passed check leaves it, then the list it builds. */
    @Test
    @Config(qualifiers = "h1200dp")
    public void rowsWithDistancesAndNativeAdsBehindTheCheckOpenTheirDetail() {
        // The h1200dp qualifier gives a tall screen, so all three children (one ad and two rows)
        // are laid out and can be read by index. Entering through home menu item 1 uses the intent
        // that the menu started, and loads five native ads into MainActivity1.nativeAds.
        Activity home = MainActivity1Test.launch();
        shadowOf((ListView) home.findViewById(R.id.homeMenu)).performItemClick(1);
        ListStoreActivity screen = Robolectric.buildActivity(ListStoreActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(5, MainActivity1.nativeAds.size());

        SQLiteDatabase db = TravelDbHelper.sharedDatabase;
        // Both rows go into the shared connection after the screen exists. The query orders them
        // by serial, so 台北101 comes before 故宮博物院.
        TestRows.place(db, "travel", "台北101", "台北市信義區信義路五段7號", "臺北市", "信義區", "121.5645", "25.0339", "C", "", "");
        TestRows.place(db, "travel", "故宮博物院", "台北市士林區至善路二段221號", "臺北市", "士林區", "121.5485", "25.1024", "C", "", "");
        AppUtils.currentLatitude = 25.0339;
        AppUtils.currentLongitude = 121.5645;
        // The position equals 台北101's coordinates, giving 0 metres. For the second row, 0.0685° of
        // latitude is about 7.62 km and 0.016° of longitude at 25° north is about 1.61 km, so the
        // label reads 7.8 km.
        AppUtils.hasLocation = true;
        ListStoreActivity.cursor = db.rawQuery("SELECT * FROM travel WHERE region = ? AND type = 'C' ORDER BY serial", new String[]{"臺北市"});
        ListStoreActivity.cursor.moveToFirst();
        // The cursor is left on its first row before refreshList rebuilds the adapter from the
        // static ListStoreActivity.cursor.
        screen.refreshList();

        RecyclerView rv = screen.findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rv.getChildCount());
        // Position 0 holds a native ad, so the place rows start at child 1.
        assertEquals("廣告 1", ((TextView) rv.getChildAt(0).findViewById(R.id.ad_headline)).getText().toString());
        String[][] rows = {{"台北101", "台北市信義區信義路五段7號", "距離：0公尺"}, {"故宮博物院", "台北市士林區至善路二段221號", "距離：7.8公里"}};
        for (int i = 0; i < rows.length; i++) {
            View row = rv.getChildAt(i + 1);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.txtStoreName)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.txtC)).getText().toString());
            assertEquals(rows[i][2], ((TextView) row.findViewById(R.id.txtDistList)).getText().toString());
        }

        // Child 2 is the second place. Clicking it starts the detail screen for a result with
        // request code 0 and moves the shared cursor to that row.
        rv.getChildAt(2).performClick();
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LocationDetailActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(0, next.requestCode);
        assertEquals("故宮博物院", ListStoreActivity.cursor.getString(1));
    }

    /** The signing check stays in force: the package has no signature, so rows stop at it. */
    @Test
    public void rowsStopAtTheSignatureCheck() throws Exception {
        SQLiteDatabase db = TestRows.travelDb();
        TestRows.place(db, "travel", "台北101", "台北市信義區信義路五段7號", "臺北市", "信義區", "121.5645", "25.0339", "C", "A", "");
        db.close();
        try {
            // fail is reached only if open returns. Otherwise the top stack frame of the
            // NullPointerException must be verifySignature.
            open("台北市", 1);
            fail("the list passed the signature check");
        } catch (NullPointerException e) {
            assertTrue(e.getStackTrace()[0].getMethodName().equals("verifySignature"));
        }
    }
}
