package tw.alvenor.free.travel.taiwan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.ArrayList;

import standin.StandInServer;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {
    @Before
    public void setUp() throws Exception {
        TestRows.reset();
        StandInServer.start(80, 443);
    }

    /** Opens the weather screen for a home-menu city and waits until its loading dialog is gone. */
    static WeatherActivity open(int city) throws Exception {
        AppUtils.cityIndex = city;
        WeatherActivity a = Robolectric.buildActivity(WeatherActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WeatherActivity.class)).setup().windowFocusChanged(true).get();
        assertTrue(TestRows.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 30000));
        return a;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEachCitysWeatherFromTheService() throws Exception {
        for (int city : new int[]{1, 13}) {
            WeatherActivity a = open(city);
            String[] ll = a.cityLatLng[city][1].split(",");
            String q = "?lat=" + Double.parseDouble(ll[0]) + "&lon=" + Double.parseDouble(ll[1]) + "&cnt=7";
            String base = "http://api.openweathermap.org/data/2.5/";
            double temp = new JSONObject(AppUtils.httpGet(base + "weather" + q)).getJSONObject("main").getDouble("temp");
            JSONArray days = new JSONObject(AppUtils.httpGet(base + "forecast/daily" + q)).getJSONArray("list");

            assertNull(ShadowToast.getTextOfLatestToast());
            String now = text(a.getWindow().getDecorView(), R.id.txtNowTemp);
            assertTrue(now, now.contains((int) (temp + 0.65f) + "℃") && now.contains(MainActivity1.MENU[city]));
            ListView list = a.findViewById(R.id.listView1);
            assertEquals(7, list.getAdapter().getCount());
            for (int i = 0; i < 7; i++) {
                JSONObject d = days.getJSONObject(i);
                View row = list.getAdapter().getView(i, null, list);
                assertTrue(text(row, R.id.txtTemp).startsWith((int) (d.getJSONObject("temp").getDouble("min") + 0.65)
                        + "~" + (int) (d.getJSONObject("temp").getDouble("max") + 0.65) + "℃"));
                assertEquals(String.format("%02d%%", 5 * (int) (d.getDouble("pop") * 20)), text(row, R.id.txtProbRain));
            }
        }
    }

    @Test
    public void unreachableServiceShowsFailureToastAndRefreshReopens() throws Exception {
        ProxySelector old = ProxySelector.getDefault();
        // A proxy that refuses connections, as on a network that cannot reach the service.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
        WeatherActivity a;
        try {
            a = open(1);
        } finally {
            ProxySelector.setDefault(old);
        }
        assertEquals("載入氣象資訊失敗，請檢查網路連線是否流暢，或稍後再試！", ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) a.findViewById(R.id.listView1)).getAdapter());

        ArrayList<View> refresh = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(refresh, "更新", View.FIND_VIEWS_WITH_TEXT);
        refresh.get(0).performClick();
        assertEquals(WeatherActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
