/*
 * Drives the correction-report dialog of LocationDetailActivity on one inserted place. Pressing OK
 * with nothing ticked shows a refusal toast and leaves the report button enabled. Ticking a box
 * and pressing OK closes the dialog, disables the button and ends in a success toast.
 */
package tw.alvenor.free.travel.taiwan;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CorrectionReportTest {
    @Before
    public void setUp() throws Exception {
        TestRows.reset();
        StandInServer.start(80, 443);
    }

    @Test
    public void reportSendsTickedBoxesAndRefusesAnEmptyOne() throws Exception {
        SQLiteDatabase db = TestRows.travelDb();
        TestRows.place(db, "travel", "測試茶館", "台北市中正路100號", "台北市", "中正區", "121.5", "25.0", "A", "", "");
        // A fresh cursor sits before its first row, hence moveToFirst.
        ListStoreActivity.cursor = db.rawQuery("SELECT * FROM travel WHERE title=?", new String[]{"測試茶館"});
        ListStoreActivity.cursor.moveToFirst();
        TravelDbHelper.sharedDatabase = db;
        // commit writes synchronously, so the mode is stored before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("Config", 0).edit().putInt("DeatilWorkMode", 0).commit();
        LocationDetailActivity a = Robolectric.buildActivity(LocationDetailActivity.class).setup().get();

        a.findViewById(R.id.btnMsgRevise).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btnNameOK).performClick();
        assertEquals("您未勾選或輸入任何修正資料！", ShadowToast.getTextOfLatestToast());
        // A refused report must leave the button enabled so the user can try again.
        assertTrue(a.findViewById(R.id.btnMsgRevise).isEnabled());

        a.findViewById(R.id.btnMsgRevise).performClick();
        d = ShadowDialog.getLatestDialog();
        ((CheckBox) d.findViewById(R.id.chkB)).setChecked(true);
        d.findViewById(R.id.btnNameOK).performClick();
        assertFalse(d.isShowing());
        assertFalse(a.findViewById(R.id.btnMsgRevise).isEnabled());
        // The count of two covers the earlier refusal plus the success. The success toast comes
        // later, so the test idles until the count is reached.
        assertTrue(TestRows.idleUntil(() -> ShadowToast.shownToastCount() == 2, 20000));
        assertEquals("傳送成功，下次改版更正，請勿重覆傳送，感謝您！", ShadowToast.getTextOfLatestToast());
    }
}
