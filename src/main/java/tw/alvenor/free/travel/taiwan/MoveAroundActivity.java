/*
 * Lists rows from one of two local SQLite tables, chosen by AppUtils.mode, and lets a spinner
 * filter them by location or by region. onCreate opens the database, fills the spinner from the
 * distinct values of that column, then loads every row. Each spinner choice rebuilds the query and
 * replaces the shared static cursor, which the adapter reads directly for both its count and its
 * row contents. Tapping a row moves that cursor to the row, writes a flag to the "Config"
 * preferences and opens LocationDetailActivity. A banner ad is loaded only when a network
 * connection is present; otherwise its container is hidden.
 */
package tw.alvenor.free.travel.taiwan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import util.AppUtils;
import util.DatabaseHelper;

import java.util.ArrayList;

public class MoveAroundActivity extends Activity {

	private FrameLayout adContainer;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	/**
	 * Shared by the activity, the adapter and the row click handler. It is closed before each
	 * replacement and again in onDestroy, and because it is static it stays on the tapped row
	 * after the next activity starts.
	 */
	public static Cursor placeCursor;
	PlaceAdapter placeAdapter;
	RecyclerView recyclerView;
	AdView adView;
	Spinner regionSpinner;

	private AdapterView.OnItemSelectedListener spinnerListener = new Spinner.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the "all" entry added first in loadRegionSpinner, so it yields an
			// empty filter and every row is shown. Any other entry filters on its selected text.
			// For example, a value A'B becomes 'A''B' inside the where clause.
			String loca = AppUtils.normalize(parent.getSelectedItem().toString());
			// escape quotes, the value is placed inside a SQL string literal
			if (loca != null) {
				loca = loca.replace("'", "''");
			}
			// The filtered column must match the one loadRegionSpinner groups on: location for
			// KeepActivitiesDB in mode 0, and region for KeepShowDB otherwise.
			loadPlaces(parent.getSelectedItemPosition() == 0 ? "" :
					AppUtils.mode == 0 ? " where location = '" + loca + "'" :
							" where region = '" + loca + "'");
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		MainActivity1.init();
		this.setContentView(R.layout.location);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.setStatusBarColor(Color.parseColor("#6F0000"));

		getActionBar().hide();

		// commit writes synchronously, so the flag is stored before the rest of onCreate runs.
		SharedPreferences prefs = getSharedPreferences("Config", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("onActivityResult", true);
		editor.commit();

		TextView txvTitle = findViewById(R.id.txtLocation);
		txvTitle.setText(AppUtils.localize(AppUtils.mode == 0 ? "各地活動 " : "各地展覽 "));
		ImageButton btnBack = findViewById(R.id.imgbtnBack);
		btnBack.setOnClickListener(backClickListener);
		btnBack.bringToFront();

		adContainer = findViewById(R.id.ad_view_container);

		// If we have network connection, we will load and show ads. Otherwise, just hide the
		// ad view.
		if (isNetworkAvailable()) {
			// post queues loadAd on the UI thread to run after the current pass, instead of
			// building the ad inside onCreate.
			adContainer.post(new Runnable() {
				@Override
				public void run() {
					loadAd();
				}
			});
		} else {
			adContainer.setVisibility(View.GONE);
		}
		findViewById(R.id.imageView).setVisibility(View.GONE);
		regionSpinner = findViewById(R.id.spinner1);
		regionSpinner.setOnItemSelectedListener(spinnerListener);
		findViewById(R.id.layType1).setVisibility(View.GONE);
		findViewById(R.id.btnDelPlace).setVisibility(View.GONE);
		dbHelper = new DatabaseHelper(this);
		// The database stays open until onDestroy closes the helper, and every query in this class
		// runs through it.
		database = dbHelper.getWritableDatabase();
		loadRegionSpinner();
		loadPlaces("");
	}

	@Override
	protected void onDestroy() {
		// Releases the last cursor and the database opened in onCreate.
		if (placeCursor != null) placeCursor.close();
		dbHelper.close();
		super.onDestroy();
	}

	private boolean isNetworkAvailable() {

		ConnectivityManager connectivityManager = (ConnectivityManager)
				this.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// This is true only when an active network exists and reports that it is both connected
		// and available.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected() && (activeNetworkInfo.isAvailable());

	}

	/**
	 * The width comes from the configuration in dp. The SDK picks the height for the current
	 * orientation.
	 */
	private AdSize createAdSize() {
		// Use the screen width to determine the ad width.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,
				this.getResources().getConfiguration().screenWidthDp);
	}

	private void loadAd() {

		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		// Clearing the container first keeps it at a single AdView if loadAd runs more than once.
		adContainer.removeAllViews();
		// Make the adView visible in the layout.
		adContainer.addView(adView);
		AdSize adSize = createAdSize();
		adView.setAdSize(adSize);
		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad.
		adView.loadAd(adRequest);
	}

	private void loadPlaces(String loc) {

		// loc is either empty or a leading-space where clause, and it goes between the table name
		// and ORDER BY. For example, with mode 1 and region A the query is: SELECT * FROM
		// KeepShowDB where region = 'A' ORDER BY startDate,endDate.
		String sql = AppUtils.mode == 0 ? "SELECT * FROM KeepActivitiesDB" + loc + " ORDER BY start1,endx" :
				"SELECT * FROM KeepShowDB" + loc + " ORDER BY startDate,endDate";

		// The old cursor is closed before a new one is assigned, and a fresh adapter is then set,
		// so the list always reflects the current query.
		if (placeCursor != null) placeCursor.close();
		placeCursor = database.rawQuery(sql, null);

		recyclerView = findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		placeAdapter = new PlaceAdapter();
		recyclerView.setAdapter(placeAdapter);
	}

	private void loadRegionSpinner() {

		ArrayList<String> regionList = new ArrayList<String>();
		String colName = "location";
		String table = "KeepActivitiesDB";
		if (AppUtils.mode != 0) {
			colName = "region";
			table = "KeepShowDB";
		}
		// GROUP BY returns one row per distinct value of the column, so each location or region
		// appears once.
		String sql = "SELECT " + colName + " FROM " + table + " GROUP BY " + colName;
		regionList.add(AppUtils.localize("全　部"));
		Cursor region = database.rawQuery(sql, null);
		if (region.getCount() > 0) {
			region.moveToFirst();

			for (int i = 0; i < region.getCount(); i++) {

				String str = region.getString(0);
				// Blank or whitespace-only values are skipped so that they don't show up as empty
				// spinner entries.
				if (!str.trim().equals("")) {
					regionList.add(AppUtils.localize(str));
                }
                region.moveToNext();

            }
        }
        region.close();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_display_style, R.id.txtvwSpinner, regionList);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_style);
		regionSpinner.setAdapter(adapter);
		// This starts on the "all" entry, which matches the unfiltered loadPlaces call made next
		// in onCreate.
		regionSpinner.setSelection(0, true);
	}

	public class PlaceAdapter extends RecyclerView.Adapter<PlaceAdapter.PlaceViewHolder> {

		@Override
		public int getItemCount() {
			// The count is read live from the static cursor, so it follows whichever query ran
			// last.
			return placeCursor.getCount();
		}

		@Override
		public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mylistview, parent, false);
			return new PlaceViewHolder(view);
		}

		@Override
		@SuppressLint("Range")
		public void onBindViewHolder(PlaceViewHolder holder, int position) {
			// All rows share one cursor, so it has to be moved to this position before any column
			// is read.
			placeCursor.moveToPosition(position);

			holder.storeName.setText(AppUtils.localize(placeCursor.getString(placeCursor.getColumnIndex("title"))));
    		String dist = "";
    		String pdate = "";
    		if(AppUtils.mode == 0) {
                dist = "主辦：" + placeCursor.getString(placeCursor.getColumnIndex("org")) +
                        "<br>地址：" + placeCursor.getString(placeCursor.getColumnIndex("addr"));
				// Lines are joined with <br> and rendered through Html.fromHtml after
				// localization.
				holder.detailText.setText(Html.fromHtml(AppUtils.localize(dist)));
                dist = "";
                // The distance line is added only when a current location is known. The y and x
                // columns are parsed as doubles and passed along with the current coordinates.
                if(AppUtils.hasLocation) {
                    dist = "距離：" + AppUtils.formatDistance(
                            Double.parseDouble(placeCursor.getString(placeCursor.getColumnIndex("y"))),
                            Double.parseDouble(placeCursor.getString(placeCursor.getColumnIndex("x"))),
                            AppUtils.currentLatitude, AppUtils.currentLongitude) + "<br>";
                }
                // split(" ")[0] keeps only the text before the first space; for example, "A B"
                // becomes "A".
                pdate = placeCursor.getString(placeCursor.getColumnIndex("start1")).split(" ")[0] + " ~ " +
                        placeCursor.getString(placeCursor.getColumnIndex("endx")).split(" ")[0];
            }
            else {
                dist = "地址：" + placeCursor.getString(placeCursor.getColumnIndex("location")) +
                        "<br>場地：" + placeCursor.getString(placeCursor.getColumnIndex("locationName"));
				holder.detailText.setText(Html.fromHtml(AppUtils.localize(dist)));
                dist = "演出：" + placeCursor.getString(placeCursor.getColumnIndex("showUnit")) + "<br>";
                pdate = placeCursor.getString(placeCursor.getColumnIndex("startDate")) + " ~ " +
                        placeCursor.getString(placeCursor.getColumnIndex("endDate"));
            }
			// The period is appended in a colored font tag to whatever dist holds by now. In mode
			// 0 that is the distance line, which may be empty; otherwise it is the performer line.
			dist += "<font color=#9933CC> 期間：" + pdate + "</font>";
			holder.distanceText.setText(Html.fromHtml(AppUtils.localize(dist)));
			// Every row gets the same drawable.
			holder.placeImage.setImageResource(R.drawable.place);
        }

        public class PlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView storeName,descriptionText,detailText,distanceText;
            ImageView placeImage;


            public PlaceViewHolder(View itemView) {
                super(itemView);

                storeName = (TextView) itemView.findViewById(R.id.txtStoreName);
                detailText = (TextView) itemView.findViewById(R.id.txtC);
                distanceText = (TextView) itemView.findViewById(R.id.txtDistList);
				descriptionText = (TextView) itemView.findViewById(R.id.txtDescrpt);
				// Rows on this screen never show the description view.
				descriptionText.setVisibility(View.GONE);
				placeImage = (ImageView) itemView.findViewById(R.id.imageView1);

                itemView.setOnClickListener(this);

            }

            @Override
            public void onClick(View v) {
                // The shared cursor is positioned on the tapped row before the detail activity
                // starts, and DeatilWorkMode is set to 1 in the same "Config" preferences.
                placeCursor.moveToPosition(getAdapterPosition());
				getSharedPreferences("Config", MODE_PRIVATE).edit()
						.putInt( "DeatilWorkMode", 1).commit();
				startActivity(new Intent(MoveAroundActivity.this, LocationDetailActivity.class));
			}
        }
	}
}
