/*
 * Tests the place detail screen, reached either from favourites or from the list's shared cursor.
 * It covers the text block, adding to favourites, the dial intent, the map, share and web-search
 * intents and their network check, image download and caching, and directions after returning from
 * location settings. It also tests LocationHelper directly. row() inserts one place with a fixed
 * name and address into the chosen table, through the connection this class keeps open.
 * fromFavourite goes through HistoryActivity's row click, while fromList sets the shared database
 * and cursor as a list click leaves them. at() builds the fixed position used by the location
 * tests.
 */
package tw.alvenor.free.travel.taiwan;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationDetailActivityTest {
    /**
     * ADDR is STREET plus a floor suffix. The map and directions intents are expected to carry
     * STREET, so the floor part is dropped before the query is built.
     */
    static final String NAME = "好吃麵(中山店)", ADDR = "臺北市中山區南京東路100號3樓", STREET = "臺北市中山區南京東路100號";
    Application app = RuntimeEnvironment.getApplication();
    SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        TestRows.reset();
        db = TestRows.travelDb();
    }

    void row(String table, String image) {
        TestRows.place(db, table, NAME, ADDR, "臺北市", "中山區", "121.5", "25.05", "A", "", image);
    }

    /** Favourites screen, first row clicked, detail built from the intent it started. */
    LocationDetailActivity fromFavourite() {
        row("KeepFavoritePlace", "");
        Activity h = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = h.findViewById(R.id.recyclerView);
        // Measuring and laying out the list by hand gives it bound children; without that,
        // getChildAt(0) has nothing to return.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        return Robolectric.buildActivity(LocationDetailActivity.class, shadowOf(h).getNextStartedActivity()).setup().get();
    }

    /** A travel row, with the shared cursor and database as the list leaves them on a row click. */
    LocationDetailActivity fromList(String image) {
        row("travel", image);
        // Pointing sharedDatabase at this test's connection makes the detail screen read and write
        // the same rows that count() checks.
        TravelDbHelper.sharedDatabase = db;
        ListStoreActivity.cursor = db.rawQuery("SELECT * FROM travel", null);
        ListStoreActivity.cursor.moveToFirst();
        return Robolectric.buildActivity(LocationDetailActivity.class, new Intent(app, LocationDetailActivity.class)).setup().get();
    }

    long count(String table, String where, String... args) {
        return DatabaseUtils.queryNumEntries(db, table, where, args);
    }

    String text(Activity a) {
        return ((TextView) a.findViewById(R.id.txtStoreName)).getText().toString();
    }

    @Test
    public void favouriteOpensDetailWithNameAddressAndSource() {
        String t = text(fromFavourite());
        // The text block holds labelled name and address lines and ends with the data-source
        // lines.
        assertTrue(t, t.contains("商家 " + NAME) && t.contains("地址 " + ADDR));
        assertTrue(t, t.endsWith("資料來源\n交通部觀光局 餐飲觀光資訊資料庫"));
    }

    @Test
    public void addToFavouritesOnlyOnce() throws Exception {
        // The favourite row already exists, so adding it again shows a toast and leaves the table
        // at one row.
        fromFavourite().findViewById(R.id.btnFavorite).performClick();
        assertEquals("我的收藏已有商家資訊！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("KeepFavoritePlace", null));

        db.delete("KeepFavoritePlace", null, null);
        // After the table is cleared, a detail screen opened from the list inserts exactly one row
        // with this name, this address and type A.
        fromList("").findViewById(R.id.btnFavorite).performClick();
        assertEquals("已經加入我的收藏！\n我的收藏在首頁右上角選單！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("KeepFavoritePlace", "title=? and address=? and type='A'", NAME, ADDR));
    }

    @Test
    public void dialSendsDigitsOnly() {
        LocationDetailActivity a = fromList("");
        a.findViewById(R.id.btnPhone).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        // The dial intent's URI holds digits only.
        assertEquals("tel:0223456789", i.getDataString());
    }

    @Test
    public void mapShareAndSearchNeedNetwork() {
        LocationDetailActivity a = fromList("");
        a.findViewById(R.id.btnLocation).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The map search query is the street address without the floor, URI-encoded.
        assertEquals("https://www.google.com/maps/search/?api=1&query=" + Uri.encode(STREET), i.getDataString());

        a.findViewById(R.id.btnDirection).performClick();
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        Intent send = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text equals the screen's whole text block, wrapped in a chooser intent.
        assertEquals(text(a), send.getStringExtra(Intent.EXTRA_TEXT));

        a.findViewById(R.id.btnGoogleSearch).performClick();
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, i.getAction());
        // The search query joins region and town, then the name with its bracketed branch removed:
        // 好吃麵(中山店) becomes 好吃麵.
        assertEquals("臺北市中山區 好吃麵", i.getStringExtra(SearchManager.QUERY));

        // Without an active network, the map button only shows a toast and starts nothing.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.findViewById(R.id.btnLocation).performClick();
        assertEquals("請確認網路連線狀態！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void imageIsDownloadedShownAndCached() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        AtomicInteger hits = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The local server counts requests, so a later screen can be checked not to fetch the
        // image again.
        server.createContext("/p.png", x -> {
            hits.incrementAndGet();
            x.sendResponseHeaders(200, png.size());
            x.getResponseBody().write(png.toByteArray());
            x.close();
        });
        server.start();
        try {
            LocationDetailActivity a = fromList("http://127.0.0.1:" + server.getAddress().getPort() + "/p.png");
            View card = a.findViewById(R.id.card_view);
            // The card turns visible only after the background download. idleUntil keeps idling
            // for up to 15 seconds until that happens.
            assertTrue(TestRows.idleUntil(() -> card.getVisibility() == View.VISIBLE, 15000));
            assertNotNull(((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView1)).getDrawable()).getBitmap());
            // The cache row is keyed by the name and address joined together.
            assertEquals(1, DatabaseUtils.queryNumEntries(TestRows.cacheDb(), "KeepImgDB", "addr=?", new String[]{NAME + ADDR}));

            // A second detail screen shows the card and the image straight away, and the server
            // gets no second request within 1.5 seconds.
            LocationDetailActivity b = Robolectric.buildActivity(LocationDetailActivity.class).setup().get();
            assertEquals(View.VISIBLE, b.findViewById(R.id.card_view).getVisibility());
            assertNotNull(((ImageView) b.findViewById(R.id.imageView1)).getDrawable());
            assertFalse(TestRows.idleUntil(() -> hits.get() > 1, 1500));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void directionsAfterLocationSettings() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationDetailActivity a = fromList("");
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        // Only GPS is enabled. onActivityResult stands for the return from location settings, and
        // the simulated position then triggers the directions intent.
        shadowOf(lm).setProviderEnabled(NETWORK_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, true);
        a.onActivityResult(0, Activity.RESULT_OK, null);
        shadowOf(lm).simulateLocation(at(GPS_PROVIDER));
        assertTrue(TestRows.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 15000));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The origin is written with six decimals, so 25.033 becomes 25.033000. The destination is
        // the encoded street address, and the travel mode is driving.
        assertEquals("https://www.google.com/maps/dir/?api=1&origin=25.033000,121.565000&destination="
                + Uri.encode(STREET) + "&travelmode=driving", i.getDataString());
    }

    @Test
    public void noDirectionsWithoutProviderOrPermission() {
        LocationDetailActivity a = fromList("");
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(NETWORK_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, false);
        // With both providers off, returning from settings shows no toast. With GPS on but no
        // location permission granted in this test, it shows the permission message.
        a.onActivityResult(0, Activity.RESULT_OK, null);
        assertNull(ShadowToast.getLatestToast());
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, true);
        a.onActivityResult(0, Activity.RESULT_OK, null);
        assertEquals("由於位置定位沒被授權，路線導航功能無法使用！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationHelperNeedsProviderAndHandsOverPosition() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(NETWORK_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, false);
        Location[] got = {null};
        // requestLocation returns false while no provider is enabled. Once the network provider is
        // on it returns true, and the callback receives the simulated position.
        assertFalse(new LocationHelper().requestLocation(app, l -> got[0] = l));
        shadowOf(lm).setProviderEnabled(NETWORK_PROVIDER, true);
        assertTrue(new LocationHelper().requestLocation(app, l -> got[0] = l));
        shadowOf(lm).simulateLocation(at(NETWORK_PROVIDER));
        assertTrue(TestRows.idleUntil(() -> got[0] != null, 5000));
        assertEquals(121.565, got[0].getLongitude(), 1e-9);
    }

    /**
     * The position is fixed at 25.033, 121.565 and stamped with the current time.
     */
    static Location at(String provider) {
        Location l = new Location(provider);
        l.setLatitude(25.033);
        l.setLongitude(121.565);
        l.setTime(System.currentTimeMillis());
        return l;
    }
}
