/*
 * Shows the home list of menu entries and opens the screen for the tapped one, after setting the
 * AppUtils fields for it. onCreate stores the application context in a static field, initialises
 * the ads SDK, loads one interstitial and asks for location permission. Once permission is
 * granted, the position is recorded in AppUtils. The ad state is static and outlives the activity,
 * but init and initAds do nothing until onCreate has set appContext.
 */
package tw.alvenor.free.travel.taiwan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;

import util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/** The home menu: regions (0..17), themes (18..26), then the other lists. */
public class MainActivity1 extends Activity {
    /**
     * Entries are kept in Traditional form, and their indices are the positions openEntry tests.
     * Inserting an entry therefore shifts the constants below and the ranges in openEntry.
     */
    static final String[] MENU = {"基隆市", "台北市", "新北市", "宜蘭縣", "桃園市", "新　竹", "苗栗縣", "台中市", "彰化縣",
            "南投縣", "雲林縣", "嘉　義", "台南市", "高雄市", "屏東縣", "花蓮縣", "台東縣", "離　島",
            "新進景點", "觀光工廠", "主題樂園", "觀光夜市", "休閒農場", "宗教寺廟", "素食餐廳", "景觀餐廳", "吃 到 飽",
            "附近旅遊", "關鍵字", "各地活動", "各地展覽"};
    static final int NEARBY = 27, KEYWORD = 28, ACTIVITIES = 29, EXHIBITIONS = 30;

    public static List<NativeAd> nativeAds = new ArrayList<NativeAd>();
    public static boolean adsLoadFinished = false, adsShownInList = false;
    /**
     * Set only in onCreate. While it is null, init returns without touching the SDK, and initAds
     * marks loading as finished.
     */
    private static Context appContext;
    private static AdLoader adLoader;
    private static InterstitialAd interstitialAd;

    /** Initialises the ads SDK; nothing to do before the home menu has run. */
    public static void init() {
        if (appContext == null)
            return;
        MobileAds.initialize(appContext, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    /** Starts loading the native ads that the lists mix in, once; adsLoadFinished when done. */
    public static void initAds() {
        // A second call returns at once, so the ads are requested at most once per process.
        if (adLoader != null)
            return;
        // Without a context no load can start, so the flag is raised at once and nativeAds stays
        // empty.
        if (appContext == null) {
            adsLoadFinished = true;
            return;
        }
        adLoader = new AdLoader.Builder(appContext, "ca-app-pub-0000000000000000/1111111111")
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        nativeAds.add(nativeAd);
                        // Each ad arrives in its own callback. The flag turns true only on an
                        // arrival after which the loader reports it has stopped, for example the
                        // last of the five requested.
                        if (!adLoader.isLoading())
                            adsLoadFinished = true;
                    }
                }).build();
        adLoader.loadAds(new AdRequest.Builder().build(), 5);
    }

    /** Shows the interstitial when one is loaded; each is shown once. */
    public static void showInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.show();
            // Cleared after showing so the same ad is never shown twice. A new one is loaded only
            // by the next onCreate.
            interstitialAd = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        // Must come before init, which skips initialising while appContext is null.
        appContext = getApplicationContext();
        init();
        InterstitialAd.load(appContext, "ca-app-pub-0000000000000000/2222222222", new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                });

        // The list shows localized text, but openEntry reads MENU by position, so the stored
        // region stays in Traditional form whatever the device script.
        List<String> shown = new ArrayList<String>();
        for (String entry : MENU)
            shown.add(AppUtils.localize(entry));
        ListView menu = (ListView) findViewById(R.id.homeMenu);
        menu.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, shown));
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openEntry(position);
            }
        });
        AppUtils.setLayoutVisible((LinearLayout) menu.getParent(), false);

        // With fine location already granted, the position is read at once. Otherwise both
        // permissions are requested with request code 1, and onRequestPermissionsResult decides.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locate();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    void openEntry(int position) {
        // Keyword (28) opens the system search instead of a screen and sets no shared state.
        if (position == KEYWORD) {
            onSearchRequested();
            return;
        }
        Class<?> screen = ListStoreActivity.class;
        // Activities (29) set mode 0 and exhibitions (30) set mode 1 before MoveAroundActivity
        // opens. Every other position opens ListStoreActivity.
        if (position == ACTIVITIES || position == EXHIBITIONS) {
            AppUtils.mode = position == ACTIVITIES ? 0 : 1;
            screen = MoveAroundActivity.class;
        } else {
            // For example, position 20 stores MENU[20] and layoutLevel 20 but leaves cityIndex at
            // the last region chosen. Nearby (27) changes only currentRegion.
            AppUtils.currentRegion = MENU[position];
            if (position < NEARBY)
                AppUtils.layoutLevel = position;
            if (position <= 17)
                AppUtils.cityIndex = position;
        }
        startActivity(new Intent(this, screen));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode and grantResults are not read; the permission is checked again instead, so
        // granting coarse location alone does not start locate.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            locate();
    }

    void locate() {
        // The boolean result is ignored, so with no provider enabled hasLocation keeps its earlier
        // value.
        new LocationHelper().requestLocation(this, new LocationHelper.LocationCallback() {
            @Override
            public void onLocationChanged(Location location) {
                // A null fix leaves the earlier coordinates and hasLocation untouched.
                if (location != null) {
                    AppUtils.currentLatitude = location.getLatitude();
                    AppUtils.currentLongitude = location.getLongitude();
                    AppUtils.hasLocation = true;
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, AppUtils.localize("我的收藏"));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            startActivity(new Intent(this, HistoryActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
