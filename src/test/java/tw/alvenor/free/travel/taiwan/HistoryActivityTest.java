/*
 * Exercises the favourites screen: its row order with and without a known device position, the
 * per-row distance label, deleting ticked rows after a confirmation dialog, interstitial and
 * banner ads, and opening the detail screen from a row. setUp seeds three favourite rows into the
 * travel database. open() builds the screen with an explicit intent. list() idles the main looper
 * so the RecyclerView has bound its children before texts() reads them. The current position comes
 * from the AppUtils statics, and the ad behaviour depends on the home screen having been launched
 * first.
 */
package tw.alvenor.free.travel.taiwan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    @Before
    public void setUp() throws Exception {
        TestRows.reset();
        SQLiteDatabase db = TestRows.travelDb();
        // Rows are inserted in the order 近, 中, 遠, so newest-first shows them reversed. Their
        // coordinates lie at growing distance from 25.04, 121.5, which gives the nearest-first
        // order once a position is set.
        TestRows.place(db, "KeepFavoritePlace", "近", "", "", "", "121.5", "25.04", "C", "", "");
        TestRows.place(db, "KeepFavoritePlace", "中", "", "", "", "121.52", "25.09", "A", "", "");
        TestRows.place(db, "KeepFavoritePlace", "遠", "", "", "", "120.29", "22.62", "B", "", "");
        db.close();
    }

    /** Opened as the home menu's "我的收藏" option opens it. */
    static ActivityController<HistoryActivity> open() {
        return Robolectric.buildActivity(HistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class)).setup();
    }

    static RecyclerView list(HistoryActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return a.findViewById(R.id.recyclerView);
    }

    /** The rows' texts of this view, "-" where hidden. */
    static String texts(HistoryActivity a, int id) {
        RecyclerView rv = list(a);
        String out = "";
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(id);
            // isShown is false when the view or any ancestor is hidden, so one string records both
            // the text and the visibility of every row.
            out += (t.isShown() ? t.getText() : "-") + ",";
        }
        return out;
    }

    @Test
    public void ordersNewestFirstWithoutLocationAndNearestFirstWithIt() {
        ActivityController<HistoryActivity> c = open();
        assertEquals("遠,中,近,", texts(c.get(), R.id.txtStoreName));
        // With no known position, no row shows a distance label.
        assertEquals("-,-,-,", texts(c.get(), R.id.txtHisDist));
        c.destroy();

        AppUtils.currentLatitude = 25.04;
        AppUtils.currentLongitude = 121.5;
        // The coordinates equal the 近 row's own, so its distance is 0 and it comes first.
        AppUtils.hasLocation = true;
        HistoryActivity a = open().get();
        assertEquals("近,中,遠,", texts(a, R.id.txtStoreName));
        String dist = texts(a, R.id.txtHisDist);
        // The first row must read 0 metres, and the other two must read kilometres with one
        // decimal.
        assertTrue(dist, dist.matches("距離：0公尺,(距離：\\d+\\.\\d公里,){2}"));
    }

    @Test
    public void deletesOnlyTickedRowsAfterConfirmingAndWarnsWhenNoneTicked() {
        HistoryActivity a = open().get();
        a.findViewById(R.id.btnDelPlace).performClick();
        // Pressing delete with nothing ticked only shows a toast; no confirmation dialog is
        // created.
        assertEquals("您未勾選任何商家 !", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        RecyclerView rv = list(a);
        // In newest-first order, children 0 and 2 are 遠 and 近, so only 中 should remain once the
        // positive button confirms.
        rv.getChildAt(0).findViewById(R.id.chkHistory).performClick();
        rv.getChildAt(2).findViewById(R.id.chkHistory).performClick();
        a.findViewById(R.id.btnDelPlace).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("中,", texts(a, R.id.txtStoreName));
        // Both the table and the list are checked, with the table read through the shared
        // connection the screen uses.
        assertEquals(1, TravelDbHelper.sharedDatabase.rawQuery("select * from KeepFavoritePlace", null).getCount());
    }

    @Test
    public void showsTheInterstitialOnceAndTheBannerOnlyOnline() {
        // The home screen is launched first. The first favourites open then shows the
        // interstitial, which appears here as a toast carrying its ad unit id.
        MainActivity1Test.launch();
        open();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("廣告 ca-app-pub-0000000000000000/2222222222", ShadowToast.getTextOfLatestToast());
        // A second open adds no toast, so the interstitial is shown once across the two opens. The
        // banner is added as the container's only child.
        FrameLayout container = open().get().findViewById(R.id.ad_view_container);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(1, container.getChildCount());
        assertEquals("廣告 ca-app-pub-0000000000000000/0000000000", ((AdView) container.getChildAt(0)).getText().toString());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Once the active network is cleared, a fresh screen hides the banner container and adds
        // no AdView to it.
        shadowOf(cm).setActiveNetworkInfo(null);
        container = open().get().findViewById(R.id.ad_view_container);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void rowClickOpensDetailOnThatRow() {
        HistoryActivity a = open().get();
        // Child 1 is 中 in newest-first order.
        list(a).getChildAt(1).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LocationDetailActivity.class.getName(), next.getComponent().getClassName());
        // The click stores detail work mode 0 in the Config preferences and leaves the shared
        // ListStoreActivity cursor on the clicked row, ready for the detail screen.
        assertEquals(0, a.getSharedPreferences("Config", 0).getInt("DeatilWorkMode", -1));
        assertEquals("中", ListStoreActivity.cursor.getString(1));
    }
}
