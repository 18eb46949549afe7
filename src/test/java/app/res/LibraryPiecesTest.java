/*
 * Checks two library pieces under Robolectric. The first test checks that AppStyles.themeId names
 * the AppTheme style with the expected colorPrimaryDark. The second checks that ExtendedAdRequest
 * passes its first ten constructor arguments unchanged into BaseAdRequest's fields and keeps the
 * eleventh.
 */
package app.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.location.Location;
import android.os.Bundle;

import app.ads.request.BaseAdRequest;
import app.ads.request.ExtendedAdRequest;

import com.google.android.gms.internal.ads.hu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    @Test
    public void themeIdGivesTheAppTheme() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The theme must be set first, because obtainStyledAttributes resolves against the
        // activity's current theme.
        activity.setTheme(AppStyles.themeId);
        assertEquals("AppTheme", activity.getResources().getResourceEntryName(AppStyles.themeId));
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorPrimaryDark});
        assertEquals(0xFF6F0000, a.getColor(0, 0));
        a.recycle();
    }

    @Test
    public void extendedRequestHandsTenValuesOnAndKeepsTheLast() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bundle extras = new Bundle(), network = new Bundle();
        Location location = new Location("gps");
        hu parcel = new hu();
        BaseAdRequest request = new ExtendedAdRequest(context, "unit", extras, network, true, location, 3, 4, "a", "b", parcel);
        // true, 3 and 4 are boxed here, and Field.get boxes primitive fields the same way, so
        // assertEquals compares values.
        Object[] expected = {context, "unit", extras, network, true, location, 3, 4, "a", "b"};
        Field[] fields = BaseAdRequest.class.getDeclaredFields();
        // Pins the field count, so an added field can't shift the index pairing below.
        assertEquals(10, fields.length);
        for (int i = 0; i < fields.length; i++) {
            fields[i].setAccessible(true);
            assertEquals(expected[i], fields[i].get(request));
        }
        Field kept = ExtendedAdRequest.class.getDeclaredField("requestParcel");
        kept.setAccessible(true);
        // assertSame demands the very object passed in, not just an equal one.
        assertSame(parcel, kept.get(request));
    }
}
