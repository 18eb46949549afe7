/*
 * Shows a scrollable list of travel entries from a local SQLite table, in one of three modes
 * picked by AppUtils.currentRegion: a keyword search started by a search intent, a nearby list
 * ordered by distance from the current location, or a region or theme list filtered by a spinner.
 * onCreate first copies saved favorite rows into the database opened by syncFavoritePlaces, which
 * also sets the shared connection that every later query uses. It then builds the spinner, and a
 * selection there runs reloadList or a search query that replaces the static cursor. loadRows
 * copies the cursor into StoreItem objects, insertAds mixes native ads among them, and
 * StoreAdapter draws both kinds of row. A click moves the shared cursor to the chosen row before
 * opening the detail screen, and that screen's result rebuilds the list from the same cursor.
 */
package tw.alvenor.free.travel.taiwan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import util.AppUtils;
import util.StoreItem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class ListStoreActivity extends Activity {
    StoreAdapter adapter;
    RecyclerView recyclerView;

    ImageButton backButton;
    ImageView sortImage;
    TextView locationText;
    Spinner spinner;
    /**
     * Stored data versions from this value up to 194 carry the 18-column favorite layout; lower
     * versions, from 9 up, carry 14 columns.
     */
    final int minVersion = 169;
    public ProgressDialog progressDialog = null;
    /**
     * Empty means no filter. In the region list it holds a town name and in theme lists a region
     * name, both taken from AppUtils.townList by spinner position.
     */
    String townFilter = "", regionName;
    int sortMode = 0;
    /**
     * Either "A", "B" or "C", matched against the type column; the adapter draws A with the food
     * icon, B with the sleep icon and anything else with the place icon.
     */
    String categoryCode = "C";
    String searchQuery = "";
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    Intent detailIntent, weatherIntent;
    /**
     * Transformed in place once in onCreate, before any call to verifySignature, which compares
     * its 20 entries with a 20-byte SHA-1 digest; running the transform a second time would undo
     * it.
     */
    int[] signatureHash = {228, 117, 71, 243, 51, 35, 187, 30, 200, 89, 94, 138, 227, 158, 105, 186, 149, 9, 144, 148};
    /**
     * Static and public, so the current result and its position outlive this instance; reloadList,
     * loadNearbyPlaces and the search listener close the previous cursor before assigning a new
     * one.
     */
    public static Cursor cursor;
    private TravelDbHelper dbHelper;
    /**
     * Holds favorite rows of up to 18 columns, which is the widest layout syncFavoritePlaces
     * handles. openDatabase sizes it to the number of stored rows.
     */
    String[][] cachedRows = new String[100][18];
    /**
     * Number of favorite columns that openDatabase copies and syncFavoritePlaces reinserts;
     * syncFavoritePlaces sets it to 14 or 18 from the stored data version.
     */
    int columnCount = 14;
    /**
     * Stays -1 until insertAds reads the size of the shared ad pool.
     */
    int adPoolSize = -1;
    /**
     * True for the first builds, so ads appear in pool order; insertAds sets it to false once ad
     * loading has finished, and later picks are random.
     */
    boolean sequentialAds = true;
    boolean adsShown = false;
    /**
     * Mixed list of StoreItem rows and NativeAd objects; StoreAdapter tells them apart by class,
     * so adapter positions do not equal cursor positions.
     */
    private List<Object> items = new ArrayList<>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted by insertAds every 5 seconds while ads are still loading, so newly arrived ads get
     * mixed in. It rewinds the cursor because loadRows reads from the current position, and it
     * keeps the existing adapter instead of replacing it.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            cursor.moveToFirst();
            loadRows();
            insertAds();
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Shared by the three category buttons, the sort icon, the back button and the weather button;
     * onCreate attaches it to different views depending on the mode.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(View v) {
            // The buttons are looked up on each click so the tapped category gets the highlight
            // color and the other two turn black.
            Button btn1 = (Button) findViewById(R.id.btnPlace);
            Button btn2 = (Button) findViewById(R.id.btnStay);
            Button btn3 = (Button) findViewById(R.id.btnFood);

            switch (v.getId()) {
                case (R.id.btnPlace):
                    btn1.setTextColor(0xFFFF0099);
                    btn2.setTextColor(0xFF000000);
                    btn3.setTextColor(0xFF000000);
                    // The hint shows only when the category really changes; tapping the same
                    // category again still reruns the query below.
                    if (!categoryCode.equals("C")) showChangeHint();
                    categoryCode = "C";
                    // In nearby mode a category change reruns the distance query; otherwise
                    // populateSpinner rebuilds the town list for the new category and keeps the
                    // selected town if it still has entries.
                    if (AppUtils.currentRegion.equals("附近旅遊"))
                        loadNearbyPlaces();
                    else {
                        populateSpinner();
                    }
                    break;

                case (R.id.btnStay):
                    btn1.setTextColor(0xFF000000);
                    btn2.setTextColor(0xFFFF0099);
                    btn3.setTextColor(0xFF000000);
                    if (!categoryCode.equals("B")) showChangeHint();
                    categoryCode = "B";
                    if (AppUtils.currentRegion.equals("附近旅遊"))
                        loadNearbyPlaces();
                    else {
                        populateSpinner();
                    }
                    break;

                case (R.id.btnFood):
                    btn1.setTextColor(0xFF000000);
                    btn2.setTextColor(0xFF000000);
                    btn3.setTextColor(0xFFFF0099);
                    if (!categoryCode.equals("A")) showChangeHint();
                    categoryCode = "A";
                    if (AppUtils.currentRegion.equals("附近旅遊"))
                        loadNearbyPlaces();
                    else {
                        populateSpinner();
                    }
                    break;

                case (R.id.imageView):
                    // The sort direction is kept in the Config preferences so it persists;
                    // reloadList splices the stored word ASC or DESC straight into ORDER BY for
                    // town and address.
                    if (prefs.getString("ListOrderSql", "ASC").equals("ASC")) {
                        sortImage.setImageResource(R.drawable.transferb);
                        prefsEditor.putString("ListOrderSql", "DESC");
                        prefsEditor.commit();
                        Toast toast = Toast.makeText(ListStoreActivity.this, AppUtils.localize("地址由大到小排序！"), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 300);
                        toast.show();
                    } else {
                        sortImage.setImageResource(R.drawable.transfera);
                        prefsEditor.putString("ListOrderSql", "ASC");
                        prefsEditor.commit();
                        Toast toast = Toast.makeText(ListStoreActivity.this, AppUtils.localize("地址由小到大排序！"), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 300);
                        toast.show();
                    }

                    // Requery with the new direction; reloadList replaces the cursor and rebuilds
                    // the adapter when rows come back.
                    reloadList();
                    break;

                case (R.id.imgbtnBack):
                    finish();
                    break;

                case (R.id.btnWeather):
                    // The weather screen opens only when isNetworkAvailable reports an active,
                    // connected network; otherwise a toast is shown instead.
                    if (!isNetworkAvailable()) {
                        Toast toast = Toast.makeText(ListStoreActivity.this, AppUtils.localize("請確認網路連線狀態！"), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                        toast.show();
                    } else
                        startActivity(weatherIntent);
                    break;

            }

        }
    };
    /**
     * In search mode the spinner holds the result types, so a choice narrows the search query. In
     * every other mode it holds towns or regions, whose raw names sit at the same index in
     * AppUtils.townList.
     */
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View view, int position,
                                   long id) {

            if (AppUtils.currentRegion.equals("關鍵字")) { //search
                // The label is compared, after AppUtils.normalize, with the fixed labels that
                // onCreate added; a label that matches none of them leaves whereClause empty, the
                // same as the all choice.
                String townSelected = AppUtils.normalize(arg0.getSelectedItem().toString());
                String whereClause = "";

                if (townSelected.equals("全　部")) {
                    whereClause = "";
                } else if (townSelected.equals("美　食")) {
                    whereClause = " and type='A'";
                } else if (townSelected.equals("住　宿")) {
                    whereClause = " and type='B'";
                } else if (townSelected.equals("景　點")) {
                    whereClause = " and type='C'";
                }

                if (cursor != null) cursor.close();

                // The search text goes in as a bound argument, while the type filter is one of the
                // fixed strings above; results sort by type, then town.
                cursor = TravelDbHelper.sharedDatabase.rawQuery("SELECT * FROM travel where title like ?" + whereClause + " ORDER BY type , town", new String[]{"%" + searchQuery + "%"});
                // With no matching rows, refreshList is not called and the list stays as it was.
                if (cursor.getCount() > 0) {
                    if (verifySignature())
                        cursor.moveToFirst();
                    refreshList();
                }

            } else {
                // Index 0 of townList is the empty string, so picking the first entry clears the
                // filter; position 2, for example, selects the second name returned by
                // populateSpinner's query.
                townFilter = AppUtils.townList.get(position);
                reloadList();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        MainActivity1.initAds();

        setContentView(R.layout.location);

        prefs = this.getSharedPreferences("Config", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("onActivityResult", true);
        prefsEditor.commit();
        //set status theme
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.parseColor("#6F0000"));
        getActionBar().hide();
        LinearLayout layout1 = (LinearLayout) findViewById(R.id.layType1);
        layout1.setVisibility(View.VISIBLE);
        Button btnDelPlace = (Button) findViewById(R.id.btnDelPlace);
        btnDelPlace.setVisibility(View.GONE);
        //asset
        handleSearchIntent(getIntent());
        // Sets TravelDbHelper.sharedDatabase, which every query below uses, so it has to come
        // before the spinner and list setup.
        syncFavoritePlaces();
        //spinner
        spinner = (Spinner) findViewById(R.id.spinner1);
        spinner.setOnItemSelectedListener(itemSelectedListener);
        //list
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        backButton = (ImageButton) findViewById(R.id.imgbtnBack);
        backButton.setOnClickListener(clickListener);
        sortImage = (ImageView) findViewById(R.id.imageView);
        sortImage.bringToFront();
        sortImage.setOnClickListener(clickListener);

        detailIntent = new Intent(ListStoreActivity.this, LocationDetailActivity.class);
        weatherIntent = new Intent(this, WeatherActivity.class);

        // decode the expected signing certificate hash
        for (int i = 0; i < signatureHash.length; i++) {
            // Each entry is transformed once so verifySignature can compare against the result;
            // this must happen before the populateSpinner, loadNearbyPlaces and search calls
            // below.
            signatureHash[i] = signatureHash[i] ^ (167);
        }

        locationText = (TextView) findViewById(R.id.txtLocation);
        // Keyword search mode hides the category bar and sort icon; the spinner offers an all
        // entry plus one entry for each type found among the matches.
        if (AppUtils.currentRegion.equals("關鍵字")) {
            LinearLayout layType1 = (LinearLayout) findViewById(R.id.layType1);
            layType1.setVisibility(View.GONE);
            sortImage.setVisibility(View.GONE);

            // Only the distinct types of matching titles are fetched here; the rows themselves
            // load when the spinner listener runs its own query.
            cursor = TravelDbHelper.sharedDatabase.rawQuery("SELECT type FROM travel WHERE title like ? GROUP BY type", new String[]{"%" + searchQuery + "%"});
            if (cursor.getCount() > 0) {
                List<String> list = new ArrayList<String>();

                if (verifySignature())
                    cursor.moveToFirst();

                // Entry 0 is always the all label, so the spinner has one more entry than the
                // cursor has rows; matches of types A and C, for example, give the all label, then
                // the A label, then the C label.
                list.add(AppUtils.localize("全　部"));
                for (int i = 0; i < cursor.getCount(); i++) {
                    if (cursor.getString(0).equals("A"))
                        list.add(AppUtils.localize("美　食"));
                    else if (cursor.getString(0).equals("B"))
                        list.add(AppUtils.localize("住　宿"));
                    else if (cursor.getString(0).equals("C"))
                        list.add(AppUtils.localize("景　點"));

                    cursor.moveToNext();
                }

                // This type cursor is closed here because the listener replaces the static cursor
                // with the full search result.
                cursor.close();

                //spinner
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_display_style, R.id.txtvwSpinner, list);
                dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_style);
                spinner.setAdapter(dataAdapter);
                spinner.setSelection(0, true);
            } else {
                // With no matches at all, a message view takes the list's place.
                TextView msg1 = (TextView) findViewById(R.id.textView1);
                msg1.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

            locationText.setText(AppUtils.localize("關鍵字搜尋結果 "));
        } else if (AppUtils.currentRegion.equals("附近旅遊")) {
            ImageView imageview = (ImageView) findViewById(R.id.imageView);
            imageview.setVisibility(View.GONE);
            Button btn1 = (Button) findViewById(R.id.btnPlace);
            btn1.setOnClickListener(clickListener);
            Button btn2 = (Button) findViewById(R.id.btnStay);
            btn2.setOnClickListener(clickListener);
            Button btn3 = (Button) findViewById(R.id.btnFood);
            btn3.setOnClickListener(clickListener);

            spinner.setOnItemSelectedListener(itemSelectedListener);
            spinner.setVisibility(View.GONE);
            LinearLayout layout2 = (LinearLayout) findViewById(R.id.layWeather1);
            layout2.setVisibility(View.GONE);
            loadNearbyPlaces();
        } else {
            // A layoutLevel of 17 or below is the region list, with category and weather buttons;
            // higher levels are theme lists, with no category bar and an empty regionName.
            if (AppUtils.layoutLevel <= 17) {
                Button btn1 = (Button) findViewById(R.id.btnPlace);
                btn1.setOnClickListener(clickListener);
                Button btn2 = (Button) findViewById(R.id.btnStay);
                btn2.setOnClickListener(clickListener);
                Button btn3 = (Button) findViewById(R.id.btnFood);
                btn3.setOnClickListener(clickListener);

                Button btn4 = (Button) findViewById(R.id.btnWeather);
                btn4.setOnClickListener(clickListener);

                if (AppUtils.currentRegion.equals("新　竹") || AppUtils.currentRegion.equals("嘉　義")) {
                    AppUtils.currentRegion = AppUtils.currentRegion.replace("　", "");
                    regionName = AppUtils.currentRegion + "縣市";
                } else
                    regionName = AppUtils.currentRegion;
                categoryCode = "C";
            } else {
                LinearLayout layType1 = (LinearLayout) findViewById(R.id.layType1);
                layType1.setVisibility(View.GONE);
                sortImage.setVisibility(View.GONE);
                regionName = "";
            }
            // The spinner's adapter and selection are set here, and the rows load through
            // itemSelectedListener once an item is selected.
            populateSpinner();
        }

        AppUtils.setLayoutVisible((LinearLayout) findViewById(R.id.layoutRoot1), false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 comes from StoreViewHolder.onClick; the cursor is rewound and the same
        // adapter refreshed, so the list comes back from the detail screen without a new query.
        if (requestCode == 0) {
            cursor.moveToFirst();
            loadRows();
            insertAds();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds items from the cursor's current position for getCount rows, so callers must move
     * the cursor to the first row beforehand; each StoreItem keeps its cursor index i so a click
     * can find its row again after ads shift the positions.
     */
    private void loadRows() {
        items.clear();

        for (int i = 0; i < cursor.getCount(); i++) {
            // The columns follow the travel table layout: 1 is the name, 2 is the address, 5 is the
            // description and 13 is the type.
            String name = AppUtils.localize(cursor.getString(1)), address = AppUtils.localize(cursor.getString(2)),
                    descriptText = AppUtils.localize(stripHtml(cursor.getString(5)).trim()), distance = "-1";

            // stripHtml already caps the text at 150 characters; here it is cut again to 30, so a
            // 45-character description shows its first 30 characters plus "...".
            if (!descriptText.equals("") && descriptText.length() > 30)
                descriptText = descriptText.substring(0, 30) + "...";

            // Distance stays "-1" when there is no location fix or when the coordinates fail to
            // parse; StoreAdapter hides the distance line for that value.
            if (AppUtils.hasLocation) {
                try {
                    // Column 10 holds y and is paired with the latitude, and column 9 holds x and
                    // is paired with the longitude, the same pairing as the ordering in
                    // loadNearbyPlaces.
                    double storeY = Double.parseDouble(cursor.getString(10));
                    double storeX = Double.parseDouble(cursor.getString(9));
                    distance = AppUtils.formatDistance(storeY, storeX, AppUtils.currentLatitude, AppUtils.currentLongitude);
                } catch (Exception e) {
                }
            }

            String storeType = cursor.getString(13);
            items.add(new StoreItem(name, address, distance, descriptText, storeType, i));
            cursor.moveToNext();
        }
    }

    // mixes the loaded native ads into the list, one ahead of every six rows
    private void insertAds() {
        List<Integer> usedIndexes = new ArrayList<Integer>();
        int offset;
        if (items.size() >= 0)
            offset = 0;
        else
            offset = items.size();
        // Worked example: 13 rows give 13 / 6 + 1 = 3 ads. With offset 0 they go to indexes 0, 7
        // and 14 of the growing list, since each insert at i * 7 leaves six rows between ads.
        int adCount = (items.size() - offset) / 6 + 1;

        // With an empty pool no ads are added, but the delayed refresh below is still queued while
        // loading continues.
        adPoolSize = MainActivity1.nativeAds.size();
        if (adPoolSize > 0) {
            for (int i = 0; i < adCount; i++) {
                int adIndex;
                if (sequentialAds) {
                    adIndex = i % adPoolSize;
                } else {
                    // Random mode draws indexes without repeats until every ad in the pool has
                    // been used once, then starts over; a pool of 2 and 3 slots, for example,
                    // shows both ads and then either one again.
                    if (usedIndexes.size() >= adPoolSize)
                        usedIndexes.clear();
                    do {
                        adIndex = (int) (Math.random() * adPoolSize);
                    } while (usedIndexes.contains(adIndex));
                    usedIndexes.add(adIndex);
                }
                items.add(i * 7 + offset, MainActivity1.nativeAds.get(adIndex));
            }
        }

        // While ad loading is unfinished, another refresh is queued 5 seconds out. The runnable
        // calls insertAds again, which requeues it, until refreshList, a row click or onDestroy
        // removes it.
        if (!MainActivity1.adsLoadFinished) {
            mainHandler.postDelayed(refreshRunnable, 5000L);
        } else {
            // Once loading has finished, no more refreshes are queued, and later rebuilds switch
            // to random ad order.
            MainActivity1.adsShownInList = true;
            sequentialAds = false;
        }
    }

    /**
     * Removes any pending refresh first so only one delayed chain runs, then rebuilds items and
     * installs a new adapter; callers must have moved the cursor to its first row.
     */
    void refreshList() {
        mainHandler.removeCallbacks(refreshRunnable);
        loadRows();
        insertAds();
        adapter = new StoreAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Uses two counters in Config: the first hint shows on the first five category changes and the
     * second hint on the next five, then nothing shows; with counts 5 and 3, for example, the
     * second hint shows and its count becomes 4.
     */
    void showChangeHint() {
        if (AppUtils.currentRegion.equals("附近旅遊"))
            return;

        SharedPreferences settings = getSharedPreferences("Config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        int cityChangeCount = settings.getInt("mycitychange", 0);
        int sortChangeCount = settings.getInt("mysortchange", 0);
        String hint;

        if (cityChangeCount < 5) {
            editor.putInt("mycitychange", cityChangeCount + 1);
            editor.commit();
            hint = "最上面選單可更改鄉鎮區!";
        } else {
            if (sortChangeCount >= 5)
                return;
            editor.putInt("mysortchange", sortChangeCount + 1);
            editor.commit();
            hint = "右上圖示可更改排序！";
        }

        Toast toast = Toast.makeText(this, AppUtils.localize(hint), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 300);
        toast.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Redraws the sort icon from the stored direction on every focus change, so it matches the
        // preferences after onCreate and after coming back from another screen.
        super.onWindowFocusChanged(hasFocus);

       //order
        if (prefs.getString("ListOrderSql", "ASC").equals("ASC"))
            sortImage.setImageResource(R.drawable.transfera);
        else
            sortImage.setImageResource(R.drawable.transferb);

    }

    @Override
    protected void onDestroy() {
        // Closes the static cursor and the shared connection; the pending refresh is also removed
        // below, so the runnable never reads a closed cursor.
        try {
            if (cursor != null) cursor.close();
            TravelDbHelper.sharedDatabase.close();
            dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mainHandler.removeCallbacks(refreshRunnable);
        super.onDestroy();
    }

    /**
     * Opens the database through a new helper and copies the first columnCount columns of every
     * KeepFavoritePlace row into cachedRows, then returns the row count. An SQLException on open,
     * or any failure while reading, returns 0, so syncFavoritePlaces reinserts nothing.
     */
    int openDatabase() {
        dbHelper = new TravelDbHelper(ListStoreActivity.this);

        try {
            dbHelper.openDatabase();
        } catch (SQLException sqle) {
            return 0;
        }

        Cursor c = null;
        try {
            TravelDbHelper.sharedDatabase = dbHelper.getWritableDatabase();
            c = TravelDbHelper.sharedDatabase.rawQuery("SELECT * FROM KeepFavoritePlace", null);

            if (c.getCount() > 0) {
                // Rows stay 18 wide even when only 14 columns are copied; columns 14 to 17 are
                // then left null, and syncFavoritePlaces does not read them in that layout.
                cachedRows = new String[c.getCount()][18];
                c.moveToFirst();
                for (int i = 0; i < c.getCount(); i++) {
                    for (int j = 0; j < columnCount; j++) {
                        cachedRows[i][j] = c.getString(j);
                    }
                    c.moveToNext();
                }
            }
            c.close();

            dbHelper.close();
            return c.getCount();
        } catch (Exception e) {
            e.printStackTrace();
            if (c != null) c.close();
            dbHelper.close();
        }

        return 0;
    }

    /**
     * Reads the saved favorites first, then prepares and reopens the database through a second
     * helper and inserts the saved rows into its KeepFavoritePlace table. It returns false if
     * preparing or opening fails, and true otherwise.
     */
    boolean syncFavoritePlaces() {
        // The stored version is also copied to AppUtils.dbVersion for code outside this activity.
        int dataVer = prefs.getInt("updateflg", 0), rowCount = 0;
        AppUtils.dbVersion = dataVer;

        // Worked example: a stored version of 170 copies 18 columns and 100 copies 14, while 0, 5
        // or 195 skip the copy and leave rowCount at 0.
        if (dataVer >= 9 && dataVer < 195) {
            if (dataVer >= minVersion) {
                columnCount = 18;
            } else {
                columnCount = 14;
            }

            rowCount = openDatabase();
        }

        dbHelper = new TravelDbHelper(this);

        try {
            dbHelper.ensureDatabase();
        } catch (IOException ioe) {
            return false;
        }

        try {
            dbHelper.openDatabase();
        } catch (SQLException sqle) {
            return false;
        }

        if (AppUtils.dbVersion == 195) {
            prefsEditor.putInt("updateflg", 195);
            prefsEditor.commit();
        }

        // The connection opened here is the one every query in this activity uses until onDestroy
        // closes it.
        TravelDbHelper.sharedDatabase = dbHelper.getWritableDatabase();
        ContentValues initialValues = new ContentValues();

        // One insert per saved row; initialValues is cleared after each one so no value carries
        // over into the next row.
        for (int i = 0; i < rowCount; i++) {
            initialValues.put("title", cachedRows[i][1]);
            initialValues.put("address", cachedRows[i][2]);
            initialValues.put("phone", cachedRows[i][3]);
            initialValues.put("hrs", cachedRows[i][4]);
            initialValues.put("description", cachedRows[i][5]);
            initialValues.put("image", cachedRows[i][6]);
            initialValues.put("region", cachedRows[i][7]);
            initialValues.put("town", cachedRows[i][8]);
            initialValues.put("x", cachedRows[i][9]);
            initialValues.put("y", cachedRows[i][10]);
            initialValues.put("price", cachedRows[i][11]);
            initialValues.put("route", cachedRows[i][12]);
            initialValues.put("type", cachedRows[i][13]);

            // The four extra columns are written only for the 18-column layout.
            if (columnCount > 14) {
                initialValues.put("TravelSortOrder", cachedRows[i][14]);
                initialValues.put("note", cachedRows[i][15]);
                initialValues.put("imageB", cachedRows[i][16]);
                initialValues.put("imageC", cachedRows[i][17]);
            }

            TravelDbHelper.sharedDatabase.insert("KeepFavoritePlace", null, initialValues);
            initialValues.clear();
        }

        return true;
    }

    /**
     * Only an ACTION_SEARCH intent changes state: it switches the mode to keyword search and
     * stores the text that the LIKE queries wrap in % signs.
     */
    private void handleSearchIntent(Intent intent) {
        String intentType = intent.getAction();
        if (Intent.ACTION_SEARCH.equals(intentType)) {
            AppUtils.currentRegion = "關鍵字";
            searchQuery = intent.getStringExtra(AppUtils.normalize(SearchManager.QUERY));
        }
    }

    /**
     * Returns false when there is no active network; otherwise the network must be both connected
     * and available.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected()
                && activeNetworkInfo.isAvailable();
    }

    /**
     * Takes the first signing certificate of this package, hashes its encoded form with SHA-1 and
     * compares each of the 20 digest bytes with the transformed signatureHash, stopping at the
     * first mismatch. A mismatch makes the result false; callers move their cursor to the first
     * row only when it returns true.
     */
    private boolean verifySignature() {
        PackageManager pm = getPackageManager();
        PackageInfo appPkgInfo = null;
        String pkgName = getPackageName();
        int packageFlags = PackageManager.GET_SIGNATURES;
        try {
            appPkgInfo = pm.getPackageInfo(pkgName, packageFlags);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        Signature[] sigs = appPkgInfo.signatures;
        byte[] pklabData = sigs[0].toByteArray();
        InputStream certStream = new ByteArrayInputStream(pklabData);

        CertificateFactory certFactory = null;
        try {
            certFactory = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        X509Certificate signingCert = null;
        try {
            signingCert = (X509Certificate) certFactory.generateCertificate(certStream);
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        boolean valid = true;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            byte[] publicKey = messageDigest.digest(signingCert.getEncoded());

            int i;
            for (i = 0; i < publicKey.length; i++) {
                // & 0xFF turns the signed Java byte into 0 to 255 so it can equal the int entries;
                // a byte of -1, for example, compares as 255.
                if ((publicKey[i] & 0xFF) != signatureHash[i]) break;
            }

            valid = (i == publicKey.length);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return valid;
    }

    /**
     * Builds the spinner list from the distinct towns or regions for the current mode and
     * category, and copies each raw name into AppUtils.townList at the same index so the listener
     * can map a position back to a filter value.
     */
    private void populateSpinner() {
        String spinnerSQL = "";
        List<String> list = new ArrayList<String>();

        // The two merged regions and the island group each cover several region values, and theme
        // lists group by region where the note column contains their letter; the default case
        // matches both spellings, so "台南" also matches "臺南".
        if (AppUtils.currentRegion.equals("新竹"))
            spinnerSQL = "SELECT town FROM travel WHERE region IN('" + "新竹縣" + "','" + "新竹市" + "') AND type = '" + categoryCode + "' GROUP BY town"; //support 新竹市
        else if (AppUtils.currentRegion.equals("嘉義"))
            spinnerSQL = "SELECT town FROM travel WHERE region IN('" + "嘉義縣" + "','" + "嘉義市" + "') AND type = '" + categoryCode + "' GROUP BY town"; //support 嘉義市
        else if (AppUtils.currentRegion.equals("離　島"))
            spinnerSQL = "SELECT town FROM travel WHERE region IN('" + "金門縣" + "','" + "澎湖縣" + "','" + "連江縣" + "') AND type = '" + categoryCode + "' GROUP BY town";
        else if (AppUtils.currentRegion.equals("新進景點"))
            spinnerSQL = "SELECT region FROM travel WHERE note like '%A%' GROUP BY region";
        else if (AppUtils.currentRegion.equals("觀光工廠"))
            spinnerSQL = "SELECT region FROM travel WHERE note like '%B%' GROUP BY region";
        else if (AppUtils.currentRegion.equals("主題樂園"))
            spinnerSQL = "SELECT region FROM travel WHERE note like '%C%' GROUP BY region";
        else if (AppUtils.currentRegion.equals("觀光夜市"))
            spinnerSQL = "SELECT region FROM travel WHERE note like '%D%' GROUP BY region";
        else if (AppUtils.currentRegion.equals("休閒農場"))
            spinnerSQL = "SELECT region FROM travel WHERE note like '%E%' GROUP BY region";
        else if (AppUtils.currentRegion.equals("宗教寺廟"))
            spinnerSQL = "SELECT region FROM travel WHERE note like '%F%' GROUP BY region";
        else if (AppUtils.currentRegion.equals("素食餐廳"))
            spinnerSQL = "SELECT region FROM travel WHERE note like '%G%' GROUP BY region";
        else if (AppUtils.currentRegion.equals("景觀餐廳"))
            spinnerSQL = "SELECT region FROM travel WHERE note like '%H%' GROUP BY region";
        else if (AppUtils.currentRegion.equals("吃 到 飽"))
            spinnerSQL = "SELECT region FROM travel WHERE note like '%I%' GROUP BY region";
        else
            spinnerSQL = "SELECT town FROM travel WHERE (region = '" + AppUtils.currentRegion + "' OR region = '" + AppUtils.currentRegion.replace('台', '臺') + "') AND type = '" + categoryCode + "' GROUP BY town";

        // Entry 0 is the all label, paired with "" in townList, which keeps the two lists aligned
        // and makes that choice clear townFilter.
        list.add(AppUtils.localize("全　部"));
        AppUtils.townList.clear();
        AppUtils.townList.add("");

        Cursor c = TravelDbHelper.sharedDatabase.rawQuery(spinnerSQL, null);
        int selectedIndex = 0;
        if (c.getCount() > 0) {
            if (verifySignature())
                c.moveToFirst();

            for (int i = 0; i < c.getCount(); i++) {
                String point = c.getString(0);
                // Remembers where the current townFilter shows up again, shifted by one for the
                // all entry; a filter matching the third name gives index 3, so a category change
                // keeps the same town when it still has entries.
                if (townFilter.equals(c.getString(0)))
                    selectedIndex = i + 1;

                list.add(AppUtils.localize(point));
                AppUtils.townList.add(c.getString(0));
                c.moveToNext();
            }
        }

        c.close();

        //spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_display_style, R.id.txtvwSpinner, list);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_style);
        spinner.setAdapter(dataAdapter);

        // Only the region list restores the previous town; theme lists always go back to the all
        // entry.
        if (AppUtils.layoutLevel <= 17)
            spinner.setSelection(selectedIndex, true);
        else
            spinner.setSelection(0, true);
    }

    /**
     * Orders rows of the current category by squared coordinate difference from the current
     * location and keeps the nearest 50; no square root is needed because only the order matters.
     * For example, latitude 25.0 and longitude 121.5 against y 25.1 and x 121.6 score 0.01 + 0.01
     * = 0.02.
     */
    private void loadNearbyPlaces() {
        try {
            String mySQL = "SELECT * FROM travel where type = '" + categoryCode + "' order by ((cast(y AS DOUBLE) - " + Double.toString(AppUtils.currentLatitude) + ")*(cast(y AS DOUBLE) - " + Double.toString(AppUtils.currentLatitude) + ") + (cast(x AS DOUBLE) - " + Double.toString(AppUtils.currentLongitude) + ")*(cast(x AS DOUBLE) - " + Double.toString(AppUtils.currentLongitude) + "))  limit 50";

            if (cursor != null) cursor.close();
            cursor = TravelDbHelper.sharedDatabase.rawQuery(mySQL, null);
            if (categoryCode.equals("A"))
                locationText.setText(AppUtils.localize("附近美食"));
            else if (categoryCode.equals("B"))
                locationText.setText(AppUtils.localize("附近住宿"));
            else
                locationText.setText(AppUtils.localize("附近景點"));

            // With no rows the previous list stays; any exception in the block above ends in a
            // toast instead of a crash.
            if (cursor.getCount() > 0) {
                if (verifySignature())
                    cursor.moveToFirst();

                refreshList();
            }
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, AppUtils.localize("程式無法取得附近旅遊資訊，請使用其他功能！"), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
            toast.show();
        }
    }

    /**
     * Converts the HTML to plain text, turns line breaks, no-break spaces and object replacement
     * characters into spaces, drops full-width spaces, trims, and caps the result at 150
     * characters plus "...".
     */
    public String stripHtml(String myText) {
        String strippedText = Html.fromHtml(myText).toString().replace('\n', ' ').replace((char) 160, ' ').replace((char) 65532, ' ').replace("　", "");
        strippedText = strippedText.trim();
        if (strippedText.length() > 150) strippedText = strippedText.substring(0, 150) + "...";

        return strippedText;
    }

    /**
     * Rebuilds the main query from the mode, category, town filter and sort direction, replaces
     * the static cursor with its result, and refreshes the list when rows come back.
     */
    private void reloadList() {
        String moreSQL = "";
        String sqlQuery = "";

        if (AppUtils.layoutLevel <= 17) {
            // A non-empty filter adds one more AND condition on town; an empty one keeps all
            // towns.
            if (!townFilter.equals(""))
                moreSQL = " AND town='" + townFilter + "'";

            // TravelSortOrder sorts first, in its default ascending order; only town and address
            // follow the stored direction.
            if (AppUtils.currentRegion.equals("新竹"))
                sqlQuery = "SELECT * FROM travel WHERE region IN('" + "新竹縣" + "','" + "新竹市" + "') AND type = '" + categoryCode + "'" + moreSQL + " ORDER BY TravelSortOrder,town " + prefs.getString("ListOrderSql", "ASC") + ",address " + prefs.getString("ListOrderSql", "ASC");
            else if (AppUtils.currentRegion.equals("嘉義"))
                sqlQuery = "SELECT * FROM travel WHERE region IN('" + "嘉義縣" + "','" + "嘉義市" + "') AND type = '" + categoryCode + "'" + moreSQL + " ORDER BY TravelSortOrder,town " + prefs.getString("ListOrderSql", "ASC") + ",address " + prefs.getString("ListOrderSql", "ASC");
            else if (AppUtils.currentRegion.equals("離　島"))
                sqlQuery = "SELECT * FROM travel WHERE region IN('" + "金門縣" + "','" + "澎湖縣" + "','" + "連江縣" + "') AND type = '" + categoryCode + "'" + moreSQL + " ORDER BY TravelSortOrder,town " + prefs.getString("ListOrderSql", "ASC") + ",address " + prefs.getString("ListOrderSql", "ASC");
            else {
                sqlQuery = "SELECT * FROM travel WHERE (region = '" + AppUtils.currentRegion + "' OR region = '" + AppUtils.currentRegion.replace('台', '臺') + "') AND type = '" + categoryCode + "'" + moreSQL + " ORDER BY TravelSortOrder,town " + prefs.getString("ListOrderSql", "ASC") + ",address " + prefs.getString("ListOrderSql", "ASC");

                Log.v("bread", sqlQuery);
            }

            // The title joins regionName with the category label; in theme lists queryByNote sets
            // the title instead.
            if (categoryCode.equals("A"))
                locationText.setText(AppUtils.localize(regionName + "美食 "));
            else if (categoryCode.equals("B"))
                locationText.setText(AppUtils.localize(regionName + "住宿 "));
            else
                locationText.setText(AppUtils.localize(regionName + "景點 "));
        } else if (AppUtils.currentRegion.equals("新進景點"))
            sqlQuery = queryByNote("新進景點", "A");
        else if (AppUtils.currentRegion.equals("觀光工廠"))
            sqlQuery = queryByNote("觀光工廠", "B");
        else if (AppUtils.currentRegion.equals("主題樂園"))
            sqlQuery = queryByNote("主題樂園", "C");
        else if (AppUtils.currentRegion.equals("觀光夜市"))
            sqlQuery = queryByNote("觀光夜市", "D");
        else if (AppUtils.currentRegion.equals("休閒農場"))
            sqlQuery = queryByNote("休閒農場", "E");
        else if (AppUtils.currentRegion.equals("宗教寺廟"))
            sqlQuery = queryByNote("宗教寺廟", "F");
        else if (AppUtils.currentRegion.equals("素食餐廳"))
            sqlQuery = queryByNote("素食餐廳", "G");
        else if (AppUtils.currentRegion.equals("景觀餐廳"))
            sqlQuery = queryByNote("景觀餐廳", "H");
        else if (AppUtils.currentRegion.equals("吃 到 飽"))
            sqlQuery = queryByNote("吃 到 飽", "I");

        // Closed before it is replaced, because the field is static and would otherwise keep the
        // old result open.
        if (cursor != null) cursor.close();
        cursor = TravelDbHelper.sharedDatabase.rawQuery(sqlQuery, null);
        if (cursor.getCount() > 0) {
            if (verifySignature())
                cursor.moveToFirst();

            refreshList();
        }
    }

    /**
     * In theme lists the spinner holds regions, so townFilter carries a region name and filters
     * the region column; rows whose note contains the letter sort by region, town and address. The
     * title is set here as a side effect.
     */
    String queryByNote(String title, String note) {
        String moreSQL = "";
        locationText.setText(AppUtils.localize(title));

        if (!townFilter.equals(""))
            moreSQL = " AND region='" + townFilter + "'";
        String myquery = "SELECT * FROM travel WHERE note like '%" + note + "%'" + moreSQL + " ORDER BY region,town,address";

        return myquery;
    }

    /**
     * Uses view type 1 for NativeAd entries and 0 for StoreItem entries; positions count ads too,
     * so a store row maps back to the cursor only through StoreItem.getPosition.
     */
    class StoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            return items.get(position) instanceof NativeAd ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ad_unified, parent, false);
                return new AdViewHolder(view);
            }

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mylistview, parent, false);
            return new StoreViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 1) {
                bindNativeAd((NativeAd) items.get(position), ((AdViewHolder) holder).getAdView());
                return;
            }

            StoreViewHolder storeViewHolder = (StoreViewHolder) holder;
            StoreItem storeItem = (StoreItem) items.get(position);
            storeViewHolder.nameText.setText(storeItem.getName());
            storeViewHolder.addressText.setText(storeItem.getAddress());
            // An empty description hides its line, so rows without text take less space.
            if (!storeItem.getDescription().equals("")) {
                storeViewHolder.descriptionText.setText(storeItem.getDescription());
                storeViewHolder.descriptionText.setVisibility(View.VISIBLE);
            } else {
                storeViewHolder.descriptionText.setVisibility(View.GONE);
            }
            if (!storeItem.getDistance().equals("-1")) {
                storeViewHolder.distanceText.setText(AppUtils.localize("距離：" + storeItem.getDistance()));
                storeViewHolder.distanceText.setVisibility(View.VISIBLE);
            } else {
                storeViewHolder.distanceText.setVisibility(View.GONE);
            }

            String type = storeItem.getType();
            // The icon depends on the last letter of the type.
            if (type.endsWith("A")) {
                storeViewHolder.iconImage.setImageResource(R.drawable.food);
            } else if (type.endsWith("B")) {
                storeViewHolder.iconImage.setImageResource(R.drawable.sleep);
            } else {
                storeViewHolder.iconImage.setImageResource(R.drawable.place);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Fills the headline, body and call-to-action views, hides the icon slot when the ad has
         * no icon, and only after that hands the ad to the view with setNativeAd.
         */
        private void bindNativeAd(NativeAd nativeAd, NativeAdView adView) {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

            NativeAd.Image icon = nativeAd.getIcon();
            if (icon == null) {
                // INVISIBLE, unlike GONE, keeps the icon's space so the ad layout does not shift.
                adView.getIconView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            adView.setNativeAd(nativeAd);
        }

        public class StoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nameText, addressText, distanceText, descriptionText;
            ImageView iconImage;

            public StoreViewHolder(View view) {
                super(view);
                nameText = view.findViewById(R.id.txtStoreName);
                addressText = view.findViewById(R.id.txtC);
                distanceText = view.findViewById(R.id.txtDistList);
                descriptionText = view.findViewById(R.id.txtDescrpt);
                iconImage = view.findViewById(R.id.imageView1);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Cancels any pending refresh so items is not rebuilt while the detail screen is
                // open; onActivityResult rebuilds it on return.
                mainHandler.removeCallbacks(refreshRunnable);
                // The adapter position includes ad rows, so the StoreItem's stored index gives the
                // cursor row; with ads at 0 and 7, for example, adapter position 8 is cursor row
                // 6.
                int cursorPosition = ((StoreItem) items.get(getAdapterPosition())).getPosition();
                // Leaves the static cursor on the chosen row before starting the detail screen
                // with request code 0, which onActivityResult handles.
                cursor.moveToPosition(cursorPosition);

                prefsEditor.putInt("DeatilWorkMode", 0);
                prefsEditor.commit();
                startActivityForResult(detailIntent, 0);
            }
        }
    }
}
