/*
 * Checks the home screen: its 31-entry menu, the screen and AppUtils state each chosen entry
 * produces, the options item that opens favourites, and that a location fix arriving after
 * permission is granted reaches the AppUtils position fields. launch() starts MainActivity1
 * through the package's launcher intent. Other test classes reuse launch() to enter screens the
 * way the home menu does.
 */
package tw.alvenor.free.travel.taiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivity1Test {
    @Before
    public void setUp() {
        TestRows.reset();
    }

    static Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("tw.alvenor.free.travel.taiwan");
        return Robolectric.buildActivity(MainActivity1.class, launcher).setup().get();
    }

    static String open(Activity home, int position) {
        shadowOf((ListView) home.findViewById(R.id.homeMenu)).performItemClick(position);
        // Reading the started intent takes it off the queue, so each call returns the screen
        // opened by that click.
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeMenuOpensTheMatchingScreen() {
        Activity home = launch();
        ListView menu = home.findViewById(R.id.homeMenu);
        assertEquals(31, menu.getAdapter().getCount());
        assertEquals("台北市", menu.getAdapter().getItem(1));

        assertEquals(ListStoreActivity.class.getName(), open(home, 5));
        assertEquals("新　竹", AppUtils.currentRegion);
        assertEquals(5, AppUtils.layoutLevel);
        assertEquals(5, AppUtils.cityIndex);

        assertEquals(ListStoreActivity.class.getName(), open(home, 19));
        assertEquals("觀光工廠", AppUtils.currentRegion);
        assertEquals(19, AppUtils.layoutLevel);
        // Theme entry 19 changes the region and level but leaves cityIndex at 5, from the previous
        // pick.
        assertEquals(5, AppUtils.cityIndex);

        assertEquals(ListStoreActivity.class.getName(), open(home, 27));
        assertEquals("附近旅遊", AppUtils.currentRegion);

        assertEquals(MoveAroundActivity.class.getName(), open(home, 30));
        // Entries 30 and 29 both open MoveAroundActivity, differing only by AppUtils.mode, 1 and
        // 0.
        assertEquals(1, AppUtils.mode);
        assertEquals(MoveAroundActivity.class.getName(), open(home, 29));
        assertEquals(0, AppUtils.mode);

        // Options item 1 opens the favourites screen.
        shadowOf(home).clickMenuItem(1);
        assertEquals(HistoryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void grantedLocationSetsTheCurrentPosition() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        launch();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(22.62);
        here.setLongitude(120.31);
        shadowOf(lm).simulateLocation(here);
        // idleUntil waits up to 2 seconds for the location listener to run. The assertion that
        // follows reports the failure if it never did.
        TestRows.idleUntil(() -> AppUtils.hasLocation, 2000);
        assertTrue(AppUtils.hasLocation);
        assertEquals(22.62, AppUtils.currentLatitude, 1e-9);
        assertEquals(120.31, AppUtils.currentLongitude, 1e-9);
    }
}
