package tw.alvenor.free.travel.taiwan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivity1Test {
    static Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("tw.alvenor.free.travel.taiwan");
        return Robolectric.buildActivity(MainActivity1.class, launcher).setup().get();
    }

    @Test
    public void launcherShowsHomeMenuAndOpensScreens() {
        Activity home = launch();
        ListView menu = home.findViewById(R.id.homeMenu);
        assertEquals(31, menu.getAdapter().getCount());
        assertEquals("台北市", menu.getAdapter().getItem(1));

        shadowOf(menu).performItemClick(19);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ListStoreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("觀光工廠", AppUtils.currentRegion);
        assertEquals(19, AppUtils.layoutLevel);
    }
}
