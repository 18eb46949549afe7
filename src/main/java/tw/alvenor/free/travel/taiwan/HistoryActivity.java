/*
 * Lists the places saved in the KeepFavoritePlace table, each with a checkbox, and deletes the
 * checked ones after confirmation. onCreate sets up preferences, a banner ad when a network is
 * connected, and the views. It then calls migrateDatabase, which copies old rows out with loadRows
 * and writes them back once TravelDbHelper has prepared and opened the database, and finally
 * reloadFavorites. The list reads rows by position from the static ListStoreActivity.cursor, which
 * reloadFavorites replaces, and checkedStates holds one checked flag per position. Tapping a row
 * leaves that cursor on the row and starts LocationDetailActivity.
 */
package tw.alvenor.free.travel.taiwan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;

public class HistoryActivity  extends Activity {
    // #region define
    ImageButton backButton;
    RecyclerView recyclerView;
    PlaceAdapter adapter;
    Intent detailIntent;
    AdView adView;
    /**
     * Holds the banner. It is hidden when no network is found at start, and adView then stays
     * null.
     */
    private FrameLayout adContainer;
    /**
     * The "Config" preferences; the editor below is shared by onCreate, migrateDatabase and row
     * taps, and each change is committed at once.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Holds the rows read by loadRows until they are reinserted, up to 30 columns. loadRows sizes
     * it to the number of stored rows.
     */
    String[][] rows = new String[500][30];
    /**
     * Number of columns loadRows copies per row and migrateDatabase writes back: 14, or 18 when
     * the stored version is at least updateVersion.
     */
    int columnCount = 14;
    private TravelDbHelper dbHelper;
    /**
     * Stored versions from this value up to 194 are read with 18 columns.
     */
    final int updateVersion = 169;
    // #endregion define

    // Adaptive banner size from the screen width in dp.
    private AdSize getAdSize() {
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getResources().getConfiguration().screenWidthDp);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, and that counts as
        // unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }

    /**
     * Closes the previous cursor before replacing it, then gives every row an unchecked state and
     * sets the adapter again so it binds from the new cursor.
     */
    private void reloadFavorites() {   //	重新載入
        checkedStates.clear();
        if (ListStoreActivity.cursor != null) {
            ListStoreActivity.cursor.close();
        }
        // With a location, the order uses squared differences in degrees, with y matched against
        // latitude and x against longitude. A row 0.01 off in latitude and 0.02 off in longitude
        // scores 0.0001 + 0.0004 = 0.0005.
        if (AppUtils.hasLocation) {
            // order by squared distance from the current location
            ListStoreActivity.cursor = TravelDbHelper.sharedDatabase.rawQuery("select * from "+"KeepFavoritePlace"+" order by ((cast(y AS DOUBLE) - " + Double.toString(AppUtils.currentLatitude) + ")*(cast(y AS DOUBLE) - "+ Double.toString(AppUtils.currentLatitude) + ") + (cast(x AS DOUBLE) - "+ Double.toString(AppUtils.currentLongitude) +")*(cast(x AS DOUBLE) - " + Double.toString(AppUtils.currentLongitude) + "))", null);
        } else {
            // Without a location, the highest serial comes first.
            ListStoreActivity.cursor = TravelDbHelper.sharedDatabase.rawQuery("select * from "+"KeepFavoritePlace"+" order by serial DESC", null);
        }
        // One false entry per row, so checkedStates.size() equals the row count that the delete
        // handler loops over.
        for (int i = 0; i < ListStoreActivity.cursor.getCount(); i++) {
            checkedStates.put(i, false);
        }
        recyclerView.setAdapter(adapter);
    }

    /** Called when leaving the activity */
    @Override
    protected void onDestroy() {
        // Closes the shared cursor, the database and the helper. Any exception is printed and
        // ignored, so the ad is still destroyed and super.onDestroy still runs.
        try {
            if (ListStoreActivity.cursor != null) {
                ListStoreActivity.cursor.close();
            }
            TravelDbHelper.sharedDatabase.close();
            dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /** Called when pausing the activity */
    @Override
    protected void onPause() {
        // The ad is paused before super.onPause and resumed after super.onResume.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /** Called when resuming the activity */
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
          adView.resume();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();

            if (vId == R.id.btnDelPlace) {  //	刪除
                boolean isChecked = false;
                // This loop only checks whether any row is checked; nothing is deleted until the
                // dialog's OK button is pressed.
                for (int i = 0; i < ListStoreActivity.cursor.getCount(); i++) {
                    if (checkedStates.get(i)) {
                        isChecked = true;
                        break;
                    }
                }
                // With nothing checked, the user gets a toast and no dialog opens.
                if (!isChecked) {
                    Toast toast = Toast.makeText(getApplicationContext(), "您未勾選任何商家 !", Toast.LENGTH_LONG);
                    // The toast sits 150 px below the top edge.
                    toast.setGravity(Gravity.TOP, 0, 150);
                    toast.show();
                    return;
                }
                new AlertDialog.Builder(HistoryActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setMessage("確定刪除勾選商家?")
                     .setNegativeButton(android.R.string.cancel, null)
                     .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which) {
                            ArrayList<Integer> deleteList = new ArrayList<Integer>();
                            String deleteSql = "";

                            // The shared cursor is moved to each checked position to read column
                            // 0, the serial, before any row is deleted, so positions still match
                            // the cursor.
                            for (int i = 0; i < checkedStates.size(); i++) // 滑鼠勾選
                                if (checkedStates.get(i))
                                {
                                    ListStoreActivity.cursor.moveToPosition(i);
                                    deleteList.add(ListStoreActivity.cursor.getInt(0));
                                }
                            for (int j = 0; j < deleteList.size(); j++) {   // 刪除商家
                                // Each serial is deleted by its own statement; reloadFavorites
                                // then requeries and resets every checkbox to unchecked.
                                deleteSql = "DELETE FROM " + "KeepFavoritePlace" + " WHERE serial = " + deleteList.get(j);
                                TravelDbHelper.sharedDatabase.execSQL(deleteSql);
                            }
                            reloadFavorites();
                         }
                     }).show();
            } 
            else if (vId == R.id.imgbtnBack) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity1.showInterstitial();

        setContentView(R.layout.location);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        prefs = getSharedPreferences("Config", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("onActivityResult", true);
        prefsEditor.commit();

        // Create an ad.
        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        // Posting defers loadAd until the container's message queue runs it. With no network no
        // AdView is created, which is why the lifecycle methods check adView for null.
        if (isNetworkAvailable()) {
        	adContainer.post(new Runnable() {
                @Override
                public void run() {
                	loadAd();
            	}
        	});
        } 
        else {
        	adContainer.setVisibility(View.GONE);
        }

        ((LinearLayout)findViewById(R.id.layType1)).setVisibility(View.GONE);
        Button btnDelPlace = (Button) findViewById(R.id.btnDelPlace);
        btnDelPlace.setText(AppUtils.localize(btnDelPlace.getText().toString()));
        btnDelPlace.setVisibility(View.VISIBLE);
        btnDelPlace.setOnClickListener(clickListener);
        ((Spinner)findViewById(R.id.spinner1)).setVisibility(View.GONE);

        // Recycler View		
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this)); // Linear Layout Manager

        detailIntent = new Intent(HistoryActivity.this, LocationDetailActivity.class);
        adapter = new PlaceAdapter();
        backButton = (ImageButton) findViewById(R.id.imgbtnBack);   // Back
        backButton.setOnClickListener(clickListener);

        ((TextView)findViewById(R.id.txtLocation)).setText(AppUtils.localize("我 的 收 藏"));
        ((ImageView)findViewById(R.id.imageView)).setVisibility(View.GONE);

        // checkedStates must exist before reloadFavorites runs, because it clears and refills it.
        checkedStates = new SparseBooleanArray();

		Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.parseColor("#6F0000"));
		getActionBar().hide();
        
        // migrateDatabase assigns TravelDbHelper.sharedDatabase, which reloadFavorites queries, so
        // it must run first.
        migrateDatabase();
        
        reloadFavorites(); // 重新載入
    }
    
    boolean migrateDatabase() {
    	//	Convert the data base structure when the new data base is changed. 	
        int count = 0;
        // The stored version defaults to 0 when unset, and 0 is outside the copy range, so nothing
        // is copied.
        AppUtils.dbVersion = prefs.getInt("updateflg", 0);

        // Only versions 9 to 194 have their rows copied: 169 to 194 use 18 columns and 9 to 168
        // use 14. For example, flag 170 copies 18 columns and flag 100 copies 14.
        if (AppUtils.dbVersion >= 9 && AppUtils.dbVersion < 195) {
        	if (AppUtils.dbVersion >= updateVersion) {
        		columnCount = 18;
        	} 
        	else {
            	columnCount = 14;
        	}
            // Old rows are read before ensureDatabase and openDatabase run, and written back after
            // them.
            count = loadRows();
        }

        dbHelper = new TravelDbHelper(this);

        try {
            dbHelper.ensureDatabase();
        } 
        catch (IOException ioe) {
            // On either failure the method returns early, and rows read by loadRows are not
            // written back.
            return false;
        }
        try {
            dbHelper.openDatabase();
        } 
        catch (SQLException sqle) {
            return false;
        }
        if (AppUtils.dbVersion == 195) {
            prefsEditor.putInt("updateflg", 195);
            prefsEditor.commit();
        }

        // Replaces the shared handle with a writable database from this helper; reloadFavorites
        // and the delete handler both use it.
        TravelDbHelper.sharedDatabase = dbHelper.getWritableDatabase();
        ContentValues initialValues = new ContentValues();
    
        // Column 0 is not copied; columns 1 to 13 are written back by name.
        for (int j = 0; j < count; j++) {
            initialValues.put("title", rows[j][1]);
            initialValues.put("address", rows[j][2]);
            initialValues.put("phone", rows[j][3]);
            initialValues.put("hrs", rows[j][4]);
            initialValues.put("description", rows[j][5]);
            initialValues.put("image", rows[j][6]);
            initialValues.put("region", rows[j][7]);
            initialValues.put("town", rows[j][8]);
            initialValues.put("x", rows[j][9]);
            initialValues.put("y", rows[j][10]);
            initialValues.put("price", rows[j][11]);
            initialValues.put("route", rows[j][12]);
            initialValues.put("type", rows[j][13]);
             
            // The four extra columns are written only when 18 columns were read.
            if (columnCount > 14) {
                initialValues.put("TravelSortOrder", rows[j][14]);
                initialValues.put("note", rows[j][15]);
                initialValues.put("imageB", rows[j][16]);
                initialValues.put("imageC", rows[j][17]);
            }
            TravelDbHelper.sharedDatabase.insert("KeepFavoritePlace", null, initialValues);
            // Cleared so each insert starts from an empty set of values.
            initialValues.clear();
        }
        return true;
    }

    // #region RecyclerView
    SparseBooleanArray checkedStates;

    /**
     * Binds rows straight from the shared cursor, so the cursor must be open whenever the
     * RecyclerView counts or binds items.
     */
    public class PlaceAdapter extends RecyclerView.Adapter < PlaceAdapter.PlaceViewHolder > {

        @Override
        public int getItemCount() {
            return ListStoreActivity.cursor.getCount();
        }

        @Override
        public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mylistview3, parent, false);
            return new PlaceViewHolder(view);
        }

        /**
         * Stores each change under the position held in the checkbox's tag.
         */
        private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                checkedStates.put((Integer) compoundButton.getTag(), b);
            }
        };

        @Override
        public void onBindViewHolder(PlaceViewHolder holder, int position) {
            ListStoreActivity.cursor.moveToPosition(position);

            // The tag is set before setChecked. On a recycled view whose listener is still
            // attached, the callback then writes the new position's own value back instead of
            // touching the old position.
            holder.checkBox.setTag(position);
            holder.checkBox.setChecked(checkedStates.get(position));
            holder.checkBox.setOnCheckedChangeListener(checkedListener);

            holder.nameText.setText(AppUtils.localize(ListStoreActivity.cursor.getString(1)));
            holder.addressText.setText((AppUtils.localize(ListStoreActivity.cursor.getString(2))));
            if (AppUtils.hasLocation) {
                // Column 10 is used as latitude and column 9 as longitude, the same y and x
                // pairing as the reloadFavorites query. parseDouble throws on a null or
                // non-numeric value.
                String distance = AppUtils.formatDistance(Double.parseDouble(ListStoreActivity.cursor.getString(10)), Double.parseDouble(ListStoreActivity.cursor.getString(9))
                                , AppUtils.currentLatitude, AppUtils.currentLongitude);
                holder.distanceText.setText(AppUtils.localize("距離：" + distance));
            } else {
                holder.distanceText.setVisibility(View.GONE);
            }

            // Column 13 picks the icon by its last character: A gives food, B gives sleep, and
            // anything else gives place.
            if (ListStoreActivity.cursor.getString(13).endsWith("A")) {   //  type
                holder.iconView.setImageResource(R.drawable.food);
            } 
            else if (ListStoreActivity.cursor.getString(13).endsWith("B")) {
                holder.iconView.setImageResource(R.drawable.sleep);
            } 
            else {
                holder.iconView.setImageResource(R.drawable.place);
            }
        }
    	/**
    	 * Each item view handles its own clicks; the checkbox listener is attached in
    	 * onBindViewHolder.
    	 */
    	public class PlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    		TextView nameText;
    		TextView addressText;
    		TextView distanceText;
            ImageView iconView;
            CheckBox checkBox;

            public PlaceViewHolder(View listItemView) {
                super(listItemView);
                nameText = (TextView) listItemView.findViewById(R.id.txtStoreName);
                addressText = (TextView) listItemView.findViewById(R.id.txtC);
                distanceText = (TextView) listItemView.findViewById(R.id.txtHisDist);
                iconView = (ImageView) listItemView.findViewById(R.id.imageView1);
                checkBox = (CheckBox) listItemView.findViewById(R.id.chkHistory);

                listItemView.setOnClickListener(this);			
            }

            @Override
            public void onClick(View view) {
                // Leaves the shared cursor on the tapped row and stores detail mode 0 before
                // starting the detail screen.
                ListStoreActivity.cursor.moveToPosition(getAdapterPosition());
                prefsEditor.putInt("DeatilWorkMode", 0);
                prefsEditor.commit();
                startActivity(detailIntent);
            }
    	}
    }
    // #endregion RecyclerView

    int loadRows() {
    	// Opens the database with a new helper and copies the first columnCount columns of every
    	// KeepFavoritePlace row into rows as strings. Returns the row count, or 0 when the table
    	// is empty or anything fails.
    	int i = 0;
        dbHelper = new TravelDbHelper(this);
        try {
            dbHelper.openDatabase();
        }
        catch (SQLException sqle) {
            return 0;
        }
        Cursor c = null;
        try {
            TravelDbHelper.sharedDatabase = dbHelper.getWritableDatabase();
            c = TravelDbHelper.sharedDatabase.rawQuery("SELECT * FROM " + "KeepFavoritePlace", null);
            // With no rows, rows keeps its previous array and i stays 0.
            if (c.getCount() > 0) {
                // Sized to exactly the row count; 30 columns leave room for a columnCount of up to
                // 30.
                rows = new String[c.getCount()][30];
                c.moveToFirst();
                int j;
                for (i = 0; i < c.getCount(); i++) {
                    for (j = 0; j < columnCount; j++) {
                        rows[i][j] = c.getString(j);
                    }
                    c.moveToNext();
                }
            }
            c.close();
            dbHelper.close();
            // After the loop, i equals the row count.
            return i;
        } 
        catch (Exception e) {
            // Any failure closes what was opened and reports zero rows, so migrateDatabase writes
            // nothing back.
            e.printStackTrace();
            if (c != null) c.close();
            dbHelper.close();
            return 0;
        }
    }  //  loadRows()

	/**
	 * Creates a new AdView on each call, replaces whatever the container held, and sets the size
	 * before loadAd, because the view needs a size before it can load.
	 */
	private void loadAd() {		
    	// Create an ad size.
		AdSize adSize = getAdSize();   		
        // Create the adView.
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adContainer.removeAllViews();
        adContainer.addView(adView);
    	adView.setAdSize(adSize);
    	AdRequest adRequest = new AdRequest.Builder().build();
    	// Start loading the ad in the background.
    	adView.loadAd(adRequest);
    }
}
