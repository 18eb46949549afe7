/*
 * Shows the detail page for one place taken from another screen's current cursor row. When the
 * "DeatilWorkMode" preference is 0 that row is a store from ListStoreActivity.cursor; otherwise it
 * is an activity or exhibition from MoveAroundActivity.placeCursor, chosen by AppUtils.mode.
 * onCreate renders the row as HTML and shows a cached photo from KeepImgDB, or starts a
 * single-thread download that decodes, scales, shows and caches the photo, then routes every
 * button to one click listener. Map, search, share, dial and web buttons hand off to other apps
 * through intents, and the revise dialog posts a report on a worker thread. Location lookup runs a
 * polling thread whose final message picks navigation, a settings prompt or an error toast from
 * locationStatus.
 */
package tw.alvenor.free.travel.taiwan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import util.AppUtils;
import util.DatabaseHelper;
import util.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

/**
 * Reads only the current row of ListStoreActivity.cursor or MoveAroundActivity.placeCursor; the
 * shown code never moves or closes those cursors, so their position must stay on the chosen place
 * while this screen is open.
 */
public class LocationDetailActivity extends Activity {

	ImageButton backButton;
	TextView storeNameView;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * Single-thread pool for the image download and the revision upload. initImageLoad or
	 * uploadRevision creates it, so it stays null until one of them runs.
	 */
	private ExecutorService executor;
	Button actionButton;
	/**
	 * Created by showLocatingDialog and dismissed by messageHandler once the polling thread ends.
	 */
	private ProgressDialog progressDialog;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	/**
	 * Set in onCreate; gates the image caching in showStoreImage and the table trim and close in
	 * onDestroy.
	 */
	Boolean hasDatabase;
	/**
	 * Usable window width in pixels from getScreenWidth. decodeSampled uses it as the decode
	 * target and showStoreImage as the display base.
	 */
	int screenWidth;
	/**
	 * Holds {first coordinate column, second coordinate column} of the current row. The map URLs
	 * put index 1 first as latitude and index 0 second as longitude, matching showStoreDetail,
	 * which labels column 9 as longitude and column 10 as latitude.
	 */
	double[] coords;
	LocationHelper locationHelper;
	/**
	 * Device position written by the location callback; openGoogleNavigation uses it as the route
	 * origin.
	 */
	double latitude = 0, longitude = 0;
	/**
	 * webUrl is opened by the web button when it is a valid URL; otherwise the same button runs a
	 * web search for searchQuery.
	 */
	String webUrl = "", searchQuery = "";
	private boolean hasNetwork = false;
	/**
	 * True when onCreate found this place's photo in KeepImgDB, which skips the network download.
	 */
	boolean hasCachedImage = false;
	/**
	 * -1 while waiting for a fix, 0 when requestLocation reports no support, 1 once the callback
	 * has stored a position. The polling thread and messageHandler read it.
	 */
	int locationStatus = -1;
	/**
	 * Up to three photo URLs tried in order by fetchStoreBitmap; a value of five characters or
	 * fewer is skipped.
	 */
	String imageUrl = "", imageUrlB = "", imageUrlC = "";
	/**
	 * Set true before each download; showStoreImage's branch for it has no statements.
	 */
	boolean needsImage = true;
	String htmlText = "";
	/**
	 * Written on the executor thread by loadImageAsync and read on the main thread inside the
	 * Runnable that showStoreImage posts.
	 */
	Bitmap storeImage = null;
	/**
	 * Filled by UserModifyDialog, e.g. "A,C" and the trimmed free text, or the literal "null" when
	 * left empty. uploadRevision sends both.
	 */
	String modifyTypes = "", modifyOther = "";
	/**
	 * Address cut just after its first "號" when the row has no coordinates, or "" when the row has
	 * coordinates or the address has no "號".
	 */
	String address = "";
	/**
	 * Recomputed on each click of the location, share, search or revise buttons; true when either
	 * coordinate column is empty.
	 */
	boolean coordsMissing = false;
	/**
	 * Server reply or "Exception: ..." text from uploadRevision, checked by showUploadResult.
	 */
	String uploadResult = "";
	AdView adView;
	private FrameLayout adContainer;

	/**
	 * Single listener for every button on the page; onCreate attaches it, and the back button
	 * reuses it to call finish().
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// These four buttons first refresh coordsMissing and then either address or coords, so
			// openGoogleMaps and openGoogleNavigation see values for the current row.
			if (v.getId() == R.id.btnLocation || v.getId() == R.id.btnDirection || v.getId() == R.id.btnGoogleSearch
					|| v.getId() == R.id.btnMsgRevise) {

				// Store rows keep coordinates in columns 9 and 10. Activity rows keep them in 10
				// and 11, and exhibition rows in 12 and 13. Only the store branch also treats a
				// SQL NULL as missing.
				if (prefs.getInt("DeatilWorkMode", 0) == 0) {
					coordsMissing = (ListStoreActivity.cursor.isNull(9) || ListStoreActivity.cursor.isNull(10) || ListStoreActivity.cursor.getString(9).equals("")
							|| ListStoreActivity.cursor.getString(10).equals(""));
				} else {
					if (AppUtils.mode == 0) {
						coordsMissing = (MoveAroundActivity.placeCursor.getString(10).equals("") || MoveAroundActivity.placeCursor.getString(11).equals(""));
					} else {
						coordsMissing = (MoveAroundActivity.placeCursor.getString(12).equals("") || MoveAroundActivity.placeCursor.getString(13).equals(""));
					}
				}
				// Without a network none of these four actions runs, not even the share or revise
				// dialog.
				if (!isNetworkAvailable()) {
					Toast msg = Toast.makeText(LocationDetailActivity.this, "請確認網路連線狀態！", Toast.LENGTH_LONG);
					msg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					msg.show();
					return;
				}
				// Example: "X路5號3樓" splits on "號" into "X路5" and "3樓", and becomes "X路5號". An
				// address with no "號" becomes "", which the map methods answer with a
				// cannot-locate toast.
				if (coordsMissing) {//無經緯度就以地址為主
					address = prefs.getInt("DeatilWorkMode", 0) == 0 ? ListStoreActivity.cursor.getString(2) : MoveAroundActivity.placeCursor.getString(2);
					if (address.indexOf("號") == -1) {
						address = "";
					} else {
						String[] tmpArray = address.split("號");
						address = tmpArray[0] + "號";
					}
				} else {
					// With coordinates present, address is cleared and coords is parsed from the
					// same columns that were checked above.
					address = "";
					if (prefs.getInt("DeatilWorkMode", 0) == 0) {
						coords = new double[]{Double.parseDouble(ListStoreActivity.cursor.getString(9)), Double.parseDouble(ListStoreActivity.cursor.getString(10))};
					} else {
						if (AppUtils.mode == 0) {
							coords = new double[]{Double.parseDouble(MoveAroundActivity.placeCursor.getString(10)),
									Double.parseDouble(MoveAroundActivity.placeCursor.getString(11))};
						} else {
							coords = new double[]{Double.parseDouble(MoveAroundActivity.placeCursor.getString(12)),
									Double.parseDouble(MoveAroundActivity.placeCursor.getString(13))};
						}
					}
				}
			}

			switch (v.getId()) {
				case R.id.btnLocation:
					openGoogleMaps();
					break;
				case R.id.btnDirection:
					// txtStoreName holds the rendered detail HTML, so the share text is that page
					// text with its markup dropped.
					TextView tvShareText = (TextView) findViewById(R.id.txtStoreName);
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, tvShareText.getText().toString());
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, "The title");
					startActivity(Intent.createChooser(shareIntent, "Share..."));
					break;
				case R.id.btnMsgRevise:
					showModifyDialog();
					break;
				case R.id.btnActWeb:
					Intent intent;
					// The URL is checked after trimming but opened untrimmed.
					if (URLUtil.isValidUrl(webUrl.trim())) {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Chrome is asked for first; if it is absent, the catch clears the package
						// so any browser can take the intent.
						intent.setPackage("com.android.chrome");
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException ex) {
							// Chrome is not installed
							intent.setPackage(null);
							startActivity(intent);
						}
					} else {
						// When webUrl is not a valid URL, a web search for searchQuery is run
						// instead; searchQuery is set in showActivityDetail or
						// showExhibitionDetail.
						Intent i = new Intent(Intent.ACTION_WEB_SEARCH);
						i.putExtra(android.app.SearchManager.QUERY, searchQuery);
						startActivity(i);
					}
					break;
				case R.id.btnFavorite:
					addToFavorites();
					break;
				case R.id.imgbtnBack:
					finish();
					break;
				case R.id.btnPhone:
					try {
						// Separators are stripped and "+886" becomes "0" before extractDigits
						// keeps the first run of digits. Example: "+886 (2) 2345-6789" becomes
						// "0223456789".
						String phoneNum = extractDigits((prefs.getInt("DeatilWorkMode", 0) == 0 ? ListStoreActivity.cursor : MoveAroundActivity.placeCursor).getString(3)
								.replace("-", "").replace(" ", "").replace("(", "").replace(")", "").replace("+886", "0"));
						if (!phoneNum.equals("")) {
							String phNumTmp = "", phNumTmpB;
							int cntCharsStart = 0, cntCharsEnd = phoneNum.length() - 1;
							boolean numDigToChars = false;
							// extractDigits returns digits only, so this scan finds no non-digit
							// and the substring below keeps the whole number.
							for (int i = 0; i < phoneNum.length(); i++) {
								if (!Character.isDigit(phoneNum.charAt(i))) {
									if (numDigToChars) {
										cntCharsEnd = i;
										break;
									}
									cntCharsStart = i;
									numDigToChars = true;
								}
							}
							phNumTmp = phoneNum;
							phoneNum = phNumTmp.substring(cntCharsStart, cntCharsEnd + 1);
							// Only the first four digits are checked for "886". Example:
							// "886223456789" has head "8862", which becomes "02", giving
							// "0223456789".
							phNumTmpB = phoneNum.substring(0, 4);
							phNumTmpB = phNumTmpB.replace("886", "0");
							phoneNum = phNumTmpB + phoneNum.substring(4);
						}
						// An empty number still opens the dialer, with "tel:" and no digits.
						Uri number = Uri.parse("tel:" + phoneNum);
						Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
						startActivity(callIntent);
					} catch (Exception e) {
						e.printStackTrace();
						Toast msg = Toast.makeText(LocationDetailActivity.this, AppUtils.localize("你的裝置，沒有撥號設備！"), Toast.LENGTH_LONG);
						msg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
						msg.show();
					}
					break;
				case R.id.btnGoogleSearch:
					String gName = getSearchName();
					Intent googleSearch = new Intent(Intent.ACTION_WEB_SEARCH);
					googleSearch.putExtra(android.app.SearchManager.QUERY, gName);
					startActivity(googleSearch);
					break;
				default:
					break;
			}
		}

	};
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (locationStatus == 1) {
				openGoogleNavigation();
			} else if (locationStatus == 0) {// 未开启定位功能
				showLocationSettingsDialog();
			} else {
				Toast msg1 = Toast.makeText(LocationDetailActivity.this, AppUtils.localize("定位失敗，請檢查網路連線\n與檢查設定中的定位是否打開！"), Toast.LENGTH_LONG);
				msg1.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
				msg1.show();
			}
		}
	};

	/**
	 * Copies the current ListStoreActivity.cursor row into KeepFavoritePlace unless a row with the
	 * same title and address already exists. The favourite layout is hidden in the activity and
	 * exhibition layouts, so only store rows reach here.
	 */
	private void addToFavorites() {
		ContentValues values;
		String sqlString;
		Cursor cursor;
		String msgStr = "";
		sqlString = "SELECT * FROM KeepFavoritePlace where title=? and address=?";
		cursor = TravelDbHelper.sharedDatabase.rawQuery(sqlString, new String[]{String.valueOf(ListStoreActivity.cursor.getString(1)),
				String.valueOf(ListStoreActivity.cursor.getString(2))});
		// A duplicate title-and-address pair only changes the toast text and inserts nothing.
		if (cursor.getCount() == 0) {
			values = new ContentValues();
			values.put("title", ListStoreActivity.cursor.getString(1));
			values.put("address", ListStoreActivity.cursor.getString(2));
			values.put("phone", ListStoreActivity.cursor.getString(3));
			values.put("hrs", ListStoreActivity.cursor.getString(4));
			// Columns 1 through 17 of the store row map one to one onto the favourite table's
			// columns.
			values.put("description", ListStoreActivity.cursor.getString(5));
			values.put("image", ListStoreActivity.cursor.getString(6));
			values.put("region", ListStoreActivity.cursor.getString(7));
			values.put("town", ListStoreActivity.cursor.getString(8));
			values.put("x", ListStoreActivity.cursor.getString(9));
			values.put("y", ListStoreActivity.cursor.getString(10));
			values.put("price", ListStoreActivity.cursor.getString(11));
			values.put("route", ListStoreActivity.cursor.getString(12));
			values.put("type", ListStoreActivity.cursor.getString(13));
			values.put("TravelSortOrder", ListStoreActivity.cursor.getString(14));
			values.put("note", ListStoreActivity.cursor.getString(15));
			values.put("imageB", ListStoreActivity.cursor.getString(16));
			values.put("imageC", ListStoreActivity.cursor.getString(17));
			TravelDbHelper.sharedDatabase.insert("KeepFavoritePlace", null, values);
			msgStr = "已經加入我的收藏！\n我的收藏在首頁右上角選單！";
		} else {
			msgStr = "我的收藏已有商家資訊！";
		}
		Toast msg = Toast.makeText(LocationDetailActivity.this, AppUtils.localize(msgStr), Toast.LENGTH_LONG);
		msg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
		msg.show();
		cursor.close();
		// Passes false for layoutRoot1 to AppUtils.setLayoutVisible, the same call onCreate makes.
		LinearLayout lay = (LinearLayout) findViewById(R.id.layoutRoot1);
		AppUtils.setLayoutVisible(lay, false);
	}

	/**
	 * BitmapFactory returns null when the bytes are not a decodable image.
	 */
	public static Bitmap decodeBytes(byte[] input) {
		return BitmapFactory.decodeByteArray(input, 0, input.length);
	}

	private void loadImageAsync() {
		// The download runs on the executor. An exception leaves storeImage unchanged, and
		// showStoreImage is called either way so the UI step always runs.
		executor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					storeImage = fetchStoreBitmap();
				} catch (Exception e) {
					e.printStackTrace();
				}
				showStoreImage();
			}
		});
	}

	private void showStoreImage() {
		// View work must run on the main thread, so the scaling, display and cache write are
		// posted to the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				CardView mCardView = (CardView) findViewById(R.id.card_view);
				ImageView myImageView;
				if (storeImage != null) {
					try {
						myImageView = (ImageView) findViewById(R.id.imageView1);
						// Scales to 90% of screen width and keeps the aspect ratio. Example:
						// screenWidth 1080 gives 972 wide, and a 1080x810 image becomes 972x729.
						double thisWidth = screenWidth * .9;
						double thisHeight = (thisWidth * storeImage.getHeight()) / storeImage.getWidth();
						storeImage = Bitmap.createScaledBitmap(storeImage, (int) thisWidth, (int) thisHeight, false);
						myImageView.setImageBitmap(storeImage);
						mCardView.setVisibility(View.VISIBLE);
						// The cache key is title plus address, with quotes doubled for the SQL
						// literal. The image is stored only when no row has that key yet, so the
						// lookup in onCreate finds it next time.
						if (hasDatabase) {
							Cursor tmpcursor = db.rawQuery("SELECT * FROM KeepImgDB WHERE addr = '" + (prefs.getInt("DeatilWorkMode", 0) == 0 ? ListStoreActivity.cursor : MoveAroundActivity.placeCursor).getString(1).replace("'", "''")
									+ (prefs.getInt("DeatilWorkMode", 0) == 0 ? ListStoreActivity.cursor : MoveAroundActivity.placeCursor).getString(2).replace("'", "''") + "'", null);
							if (tmpcursor.getCount() < 1) {
								saveStoreImage(storeImage);
							}
							tmpcursor.close();
						}
					} catch (Exception e) {
						// If anything fails while scaling or caching, the photo card is hidden.
						mCardView.setVisibility(View.GONE);
						e.printStackTrace();
					}
				} else if (needsImage) {
				}
			}
		});

	}

	private void showUploadResult() {
		// Toasts must be shown on the main thread, while uploadResult is written on the executor
		// thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast msg;
				// Success is detected only by the substring "Well Done!" in the reply; any other
				// reply, including the "Exception: " text, shows the failure toast.
				if (uploadResult.contains("Well Done!")) {
					msg = Toast.makeText(LocationDetailActivity.this, AppUtils.localize("傳送成功，下次改版更正，請勿重覆傳送，感謝您！"), Toast.LENGTH_LONG);
					msg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 300);
					msg.show();
				} else {
					msg = Toast.makeText(LocationDetailActivity.this, AppUtils.localize("伺服器維護，傳送失敗，請稍後再試，感謝您！"), Toast.LENGTH_LONG);
					msg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 300);
					msg.show();
				}
			}
		});
	}

	private AdSize buildAdSize() {
		// Adaptive anchored banner size for the current orientation, using the screen width in dp.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getResources().getConfiguration().screenWidthDp);
	}

	/**
	 * Starts a location request and the polling wait. The callback sets the position and
	 * locationStatus = 1, and messageHandler acts on the result when polling ends.
	 */
	private void startLocating() {
		LocationHelper.LocationCallback callback;
		getSharedPreferences("Config", MODE_PRIVATE);
		// Without both location permissions no request or dialog starts; the toast says route
		// navigation is unavailable.
		if (!hasLocationPermission()) {
			Toast msg = Toast.makeText(LocationDetailActivity.this, AppUtils.localize("由於位置定位沒被授權，路線導航功能無法使用！"), Toast.LENGTH_LONG);
			msg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
			msg.show();
			return;
		} else {
			callback = new LocationHelper.LocationCallback() {
				@Override
				public void onLocationChanged(Location location) {
					// A null location leaves locationStatus at -1, so polling runs to its timeout.
					if (location != null) {
						latitude = location.getLatitude();
						longitude = location.getLongitude();
						locationStatus = 1;
					}
				}
			};
		}
		// Reset before the dialog starts polling, so a value of 1 from an earlier run cannot end
		// the new wait at once.
		locationStatus = -1;
		locationHelper = new LocationHelper();
		showLocatingDialog();
		boolean supported = locationHelper.requestLocation(this, callback);
		// When the helper reports no provider, status 0 stops the poller within a second and
		// messageHandler shows the settings prompt.
		if (!supported) {
			locationStatus = 0;
		}
	}

	/**
	 * Copies the whole stream into one cache file, because BitmapFactory must read the image
	 * twice: first for its bounds, then to decode. It halves the sample size until the width is at
	 * most twice the screen width, then scales down to the screen width. It returns null on any
	 * decode failure.
	 */
	private Bitmap decodeSampled(InputStream in) throws IOException {
		final int SCALE = 2;
		int actualWidth = screenWidth;
		String cacheFilePath = getCacheDir() + "/cacheFileAppeal.srl";
		try {
			File serialFile = new File(getCacheDir(), "cacheFileAppeal.srl");
			// Each download overwrites the same cache file, so only one decode may use it at a
			// time; the single-thread executor keeps them in order.
			try (OutputStream fout = new FileOutputStream(serialFile)) {
				byte[] buffer = new byte[4096];
				int bytesRead1;
				while ((bytesRead1 = in.read(buffer)) != -1) {
					fout.write(buffer, 0, bytesRead1);
				}
				fout.flush();
			}
		} finally {
			in.close();
		}
		try {/* 依螢幕寬度縮小 */
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(cacheFilePath, options);

			int width = options.outWidth;
			int height = options.outHeight;

			int scale = 1;
			// Example with screenWidth 1080 and a 4000x3000 image: one halving gives 2000x1500
			// with scale 2, and 2000 is not above 2160, so the loop stops.
			while (width > actualWidth * SCALE) {
				width /= 2;
				height /= 2;
				scale *= 2;
			}

			options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			Bitmap tmpBitmap = BitmapFactory.decodeFile(cacheFilePath, options);
			float frac;
			// Continuing the example: 2000 > 1080 gives frac 0.54, so the bitmap below becomes
			// 1080x810. A width already within the screen keeps frac 1.
			if (width > actualWidth) {
				frac = (float) actualWidth / (float) width;
			} else {
				frac = 1;
			}
			Matrix matrix = new Matrix();
			matrix.postScale(frac, frac);
			tmpBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, width, height, matrix, true);
			return tmpBitmap;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the first run of consecutive digits in input. Example: "tel 0223456789 ext 12" gives
	 * "0223456789". Input with no digit, or empty input, gives "".
	 */
	private String extractDigits(String input) {
		String input1, output;
		int cntCharsStart = 0, cntCharsEnd = input.length();
		for (int i = 0; i < input.length(); i++) {
			if (Character.isDigit(input.charAt(i))) {
				cntCharsStart = i;
				break;
			}
		}
		// If no digit was found, cntCharsStart stays 0 and input1 is the whole string; its first
		// character is then a non-digit, so the output is "".
		input1 = input.substring(cntCharsStart);
		cntCharsEnd = input1.length();
		for (int i = 0; i < input1.length(); i++) {
			if (!Character.isDigit(input1.charAt(i))) {
				cntCharsEnd = i;
				break;
			}
		}
		output = input1.substring(0, cntCharsEnd);
		return output;
	}

	private boolean isNetworkAvailable() {
		// Counts as connected only when an active network exists and reports both connected and
		// available.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
	}

	@SuppressLint("MissingPermission")
	private void loadAd() {
		String ADMOB_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
		adView = new AdView(this);
		adView.setAdUnitId(ADMOB_AD_UNIT_ID);
		adContainer.removeAllViews();
		adContainer.addView(adView);
		// The size is set after the view is attached and before loadAd.
		AdSize adSize = buildAdSize();
		adView.setAdSize(adSize);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void disableReviseButton() {
		((Button) findViewById(R.id.btnMsgRevise)).setEnabled(false);
		uploadRevision();
	}

	private void showLocationSettingsDialog() {
		// The settings screen is opened with startActivityForResult; onActivityResult runs on
		// return and starts locating again if a provider is on.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("地圖資訊需要定位功能!");
		alertDialogBuilder.setMessage("現在前往「設定」開啟定位功能? 開啟後請再試一次！");
		alertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				LocationDetailActivity.this.startActivityForResult(new Intent(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
			}
		});
		alertDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		alertDialogBuilder.show();
	}

	/**
	 * Stores the photo as JPEG at quality 90 under the same title-plus-address key that onCreate
	 * and showStoreImage look up. The key here is built without quote doubling, because insert
	 * binds values rather than building SQL text.
	 */
	private void saveStoreImage(Bitmap bpm) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bpm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		byte[] byteArray = out.toByteArray();
		ContentValues values = new ContentValues();
		values.put("addr", (prefs.getInt("DeatilWorkMode", 0) == 0 ? ListStoreActivity.cursor : MoveAroundActivity.placeCursor).getString(1) +
				(prefs.getInt("DeatilWorkMode", 0) == 0 ? ListStoreActivity.cursor : MoveAroundActivity.placeCursor).getString(2));
		values.put("image", byteArray);
		db.insert("KeepImgDB", null, values);
	}

	private void uploadRevision() {
		// Each upload replaces the executor with a new single-thread pool, after shutting down the
		// earlier one (its queued work still finishes); onStop shuts down the latest one.
		if (executor != null) executor.shutdown();
		executor = Executors.newFixedThreadPool(1);
		executor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// Sends the store id, its title, the checkbox letters and the free text as a
					// JSON object. It always reads ListStoreActivity.cursor, and the revise button
					// sits in the layout hidden outside store mode.
					JSONObject postData = new JSONObject();
					postData.put("num", String.valueOf(ListStoreActivity.cursor.getInt(0)));
					postData.put("title", ListStoreActivity.cursor.getString(1));
					postData.put("msg", modifyTypes);
					postData.put("uothers", modifyOther);
					uploadResult = HttpUtil.post("https://feedback.example/sqlmytry.php", postData);
				} catch (Exception e) {
					// Failures are kept as text so showUploadResult still runs and shows the
					// failure toast.
					uploadResult = "Exception: " + e.getMessage();
				}
				showUploadResult();
			}
		});
	}

	/**
	 * Builds a Google Maps directions URL from the device position to the place, then opens it in
	 * the Maps app. If the app is missing, startActivity throws and the catch shows a toast.
	 */
	private void openGoogleNavigation() {
		Intent mapIntent;
		String mapUrl;
		// Store rows ignore their coordinates here and route to the address up to "號", or to
		// getSearchName when the address has no "號". In this call Uri.encode turns the '+'
		// characters into %2B.
		if (prefs.getInt("DeatilWorkMode", 0) == 0) {
			String storeAddress = ListStoreActivity.cursor.getString(2);
			if (storeAddress.indexOf("號") == -1) {
				// Locale.ENGLISH keeps '.' as the decimal mark in %f, which prints six decimals,
				// e.g. 25.033 becomes "25.033000".
				mapUrl = String.format(Locale.ENGLISH, "https://www.google.com/maps/dir/?api=1&origin=%f,%f&destination=%s&travelmode=driving", latitude, longitude, Uri.encode(getSearchName().replace(" ", "+")));
			} else {
				String tmpStr = storeAddress.split("號")[0] + "號";
				mapUrl = String.format(Locale.ENGLISH, "https://www.google.com/maps/dir/?api=1&origin=%f,%f&destination=%s&travelmode=driving", latitude, longitude, Uri.encode(tmpStr));
			}
		} else {
			if (!coordsMissing) {//有經緯度
				// coords[1] is used as the destination latitude and coords[0] as the longitude.
				mapUrl = String.format(Locale.ENGLISH, "https://www.google.com/maps/dir/?api=1&origin=%f,%f&destination=%f,%f&travelmode=driving", latitude, longitude, coords[1], coords[0]);
			} else {//無經緯度，以地址為主
				// An empty address means the click listener found no "號" in it, so there is
				// nothing to route to.
				if (address.equals("")) {
					Toast msg = Toast.makeText(LocationDetailActivity.this, AppUtils.localize("對不起,此地點無法定位,請參考其他資訊！"), Toast.LENGTH_LONG);
					msg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					msg.show();
					return;
				}
				mapUrl = String.format(Locale.ENGLISH, "https://www.google.com/maps/dir/?api=1&origin=%f,%f&destination=%s&travelmode=driving", latitude, longitude, Uri.encode(address));
			}

		}
		try {
			mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapUrl));
			// Restricting the intent to the Maps package makes startActivity throw
			// ActivityNotFoundException when that app is absent; the catch turns that into the
			// toast.
			mapIntent.setPackage("com.google.android.apps.maps");
			mapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mapIntent);
		} catch (Exception e) {
			Toast msg = Toast.makeText(LocationDetailActivity.this, AppUtils.localize("對不起,此地點無法定位,請參考其他資訊！"), Toast.LENGTH_LONG);
			msg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
			msg.show();
		}
	}

	/**
	 * Same destination rules as openGoogleNavigation, but opens a Maps search URL without an
	 * origin, so no location fix is needed.
	 */
	private void openGoogleMaps() {
		Intent mapIntent;
		String mapUrl;
		if (prefs.getInt("DeatilWorkMode", 0) == 0) {
			String storeAddress = ListStoreActivity.cursor.getString(2);
			if (storeAddress.indexOf("號") == -1) {
				// Passing "+" as an allowed character keeps the pluses that replaced spaces,
				// unlike the navigation URL.
				mapUrl = "https://www.google.com/maps/search/?api=1&query=" + Uri.encode(getSearchName().replace(" ", "+"), "+");
				Log.v("map", mapUrl);
			} else {
				String tmpStr = storeAddress.split("號")[0] + "號";
				mapUrl = "https://www.google.com/maps/search/?api=1&query=" + Uri.encode(tmpStr);
			}
		} else {
			if (!coordsMissing) {//有經緯度
				// Coordinates are joined with Double's own string form instead of %f formatting.
				mapUrl = "https://www.google.com/maps/search/?api=1&query=" + coords[1] + "," + coords[0];
			} else {//無經緯度，以地址為主
				if (address.equals("")) {
					Toast msg = Toast.makeText(LocationDetailActivity.this, AppUtils.localize("對不起,此地點無法定位,請參考其他資訊！"), Toast.LENGTH_LONG);
					msg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					msg.show();
					return;
				}
				mapUrl = "https://www.google.com/maps/search/?api=1&query=" + Uri.encode(address);
			}

		}
		try {
			mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapUrl));
			mapIntent.setPackage("com.google.android.apps.maps");
			mapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mapIntent);
		} catch (Exception e) {
			Toast msg = Toast.makeText(LocationDetailActivity.this, AppUtils.localize("對不起,此地點無法定位,請參考其他資訊！"), Toast.LENGTH_LONG);
			msg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
			msg.show();
		}
	}

	private void showModifyDialog() {
		// UserModifyDialog writes modifyTypes and modifyOther and triggers the upload itself;
		// nothing here waits for it.
		Dialog dialog = new UserModifyDialog(this);
		dialog.setTitle(AppUtils.localize("商家資料修正(複選)"));
		dialog.show();
	}

	private void initImageLoad() {
		// Creates the executor before loadImageAsync submits to it.
		executor = Executors.newFixedThreadPool(1);
		loadImageAsync();
	}

	private void showLocatingDialog() {
		// Polls locationStatus once a second for at most 25 seconds. The finally block always
		// sends the message, so messageHandler dismisses the dialog even if the sleep is
		// interrupted.
		progressDialog = ProgressDialog.show(LocationDetailActivity.this, "", AppUtils.localize("定位中，請稍候。。。"));
		new Thread() {
			@Override
			public void run() {
				try {
					for (int i = 0; i < 25; i++) {
						sleep(1000);
						if (locationStatus >= 0)
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					messageHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Counts revise-dialog clicks per local day in the "Config" preferences. A new day resets the
	 * count to 1; the same day adds 1.
	 */
	@SuppressLint("CommitPrefEdits")
	void updateWeatherCount() {
		Calendar mCal = Calendar.getInstance();
		// Local day number since the epoch. Example: 172,800,000 ms plus a +8 h offset (28,800,000
		// ms) is 201,600 s, and 201,600 / 86400 = 2.
		int day = (int) ((mCal.getTimeInMillis() + mCal.getTimeZone().getOffset(mCal.getTimeInMillis())) / 1000L) / 86400;
		SharedPreferences prefs = getSharedPreferences("Config", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		if (day != prefs.getInt("chkweatherdays", 0)) {
			editor.putInt("chkweatherdays", day);
			editor.putInt("chkweathernum", 1);
		} else {
			editor.putInt("chkweathernum", prefs.getInt("chkweathernum", 0) + 1);
		}
		// commit writes synchronously, so isWeatherLimitReached, called right after, reads the new
		// count.
		editor.commit();
	}

	boolean isWeatherLimitReached() {
		int cntDown;
		SharedPreferences prefs = getSharedPreferences("Config", MODE_PRIVATE);
		cntDown = prefs.getInt("chkweathernum", 0);
		// Because the counter is bumped before this check, the 10th click of a day still passes
		// and the 11th gives 11 > 10.
		return cntDown > 10;
	}

	/**
	 * On API 30 and above, returns the window bounds width minus the left and right system-bar
	 * insets. Older versions return the display metrics width.
	 */
	public int getScreenWidth(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
			Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
			return windowMetrics.getBounds().width() - insets.left - insets.right;

		} else {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			return displayMetrics.widthPixels;
		}
	}

	boolean hasLocationPermission() {
		// Below API 23 permissions are granted at install. Otherwise both coarse and fine location
		// must be granted.
		if (Build.VERSION.SDK_INT < 23 || (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Initialises a TLS SSLContext with null key and trust managers, which JSSE resolves to the
	 * installed defaults, and sets its factory as the default for later HttpsURLConnection
	 * instances in the process. Any failure is ignored.
	 */
	void trustAllCertificates() {
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception ignored) {
		}
	}

	void showDetailLayout() {
		// AppUtils.mode 0 selects the activity layout, and any other value the exhibition layout.
		if (AppUtils.mode == 0) {
			showActivityDetail();
		} else {
			showExhibitionDetail();
		}
	}

	@SuppressLint("Range")
	void showActivityDetail() {
		LinearLayout layout;
		TextView titleView;
		String acTitle, acAddr, acProvider, acTel, acDate, acDesc, acParking, acTF, acX, acY;
		Double lati, longti;
		layout = findViewById(R.id.layFavorite);
		layout.setVisibility(View.GONE);
		layout = findViewById(R.id.laySearchRevise);
		layout.setVisibility(View.GONE);
		titleView = findViewById(R.id.txtLocation);
		titleView.setText(AppUtils.localize("活動詳細資訊"));
		TextView textStoreNameView = findViewById(R.id.txtStoreName);
		backButton = (ImageButton) findViewById(R.id.imgbtnBack);
		backButton.bringToFront();
		acTitle = MoveAroundActivity.placeCursor.getString(MoveAroundActivity.placeCursor.getColumnIndex("title"));
		acAddr = MoveAroundActivity.placeCursor.getString(MoveAroundActivity.placeCursor.getColumnIndex("addr"));
		acProvider = MoveAroundActivity.placeCursor.getString(MoveAroundActivity.placeCursor.getColumnIndex("org"));
		acTel = MoveAroundActivity.placeCursor.getString(MoveAroundActivity.placeCursor.getColumnIndex("tel"));
		// Keeps only the text before the first space of each timestamp, e.g. "2020-01-01 09:00"
		// becomes "2020-01-01".
		acDate = MoveAroundActivity.placeCursor.getString(MoveAroundActivity.placeCursor.getColumnIndex("start1")).split(" ")[0]
				+ " ~ " + MoveAroundActivity.placeCursor.getString(MoveAroundActivity.placeCursor.getColumnIndex("endx")).split(" ")[0];
		acDesc = MoveAroundActivity.placeCursor.getString(MoveAroundActivity.placeCursor.getColumnIndex("description"));
		acX = MoveAroundActivity.placeCursor.getString(MoveAroundActivity.placeCursor.getColumnIndex("x"));
		acY = MoveAroundActivity.placeCursor.getString(MoveAroundActivity.placeCursor.getColumnIndex("y"));
		acParking = MoveAroundActivity.placeCursor.getString(MoveAroundActivity.placeCursor.getColumnIndex("parking"));
		acTF = MoveAroundActivity.placeCursor.getString(MoveAroundActivity.placeCursor.getColumnIndex("travel"));
		webUrl = MoveAroundActivity.placeCursor.getString(MoveAroundActivity.placeCursor.getColumnIndex("note"));
		if (webUrl == null)
			webUrl = "";
		layout = (LinearLayout) findViewById(R.id.layActWeb);
		layout.setVisibility(View.VISIBLE);
		// A valid URL in "note" is opened directly; otherwise the web button searches for the
		// title.
		if (URLUtil.isValidUrl(webUrl.trim())) {
			searchQuery = "";
		} else {
			searchQuery = acTitle;
		}
		// Unparsable coordinates are shown as 0.000000 instead of failing the page.
		try {
			longti = Double.parseDouble(acX);
			lati = Double.parseDouble(acY);
		} catch (Exception xe) {
			longti = 0d;
			lati = 0d;
		}
		// Descriptive fields get a <br> after each "。" so each sentence starts a new line.
		htmlText = "<big>活動<font color=#7F0000> " + acTitle + "</font></big><br><br>主辦<font color=#006000> " + acProvider + "</font></big><br><br>地址<font color=#006000> " + acAddr
				+ "</font><br><br>電話<font color=#006000> "
				+ acTel + "</font><br><br>座標<font color=#006000><small>&nbsp;經度=" + String.format("%.6f", longti)
				+ "　緯度=" + String.format("%.6f", lati) + "</small></font><br><br>期間<font color=#006000> " + acDate
				+ "</font><br><br>特色介紹<font color=#006000><br>" + acDesc.replace("。", "。<br>")
				+ "</font><br><br>停車資訊<font color=#006000><br>" + acParking.replace("。", "。<br>")
				+ "</font><br><br>交通指引<font color=#006000><br>" + acTF.replace("。", "。<br>");
		htmlText = htmlText + "</font><br><br>資料來源<font color=#006000><br>交通部觀光局 活動觀光資訊資料庫</font>";
		// The first replace removes the extra line break left when a section ends with "。". The
		// second puts a space before "http" so links stand apart from the text before them.
		textStoreNameView.setText(Html.fromHtml(AppUtils.localize(htmlText.replace("<br></font><br><br>", "</font><br><br>").replace("http", " http"))));
	}

	/**
	 * Tries imageUrl, imageUrlB and imageUrlC in order, and returns the first that downloads and
	 * decodes to a non-null bitmap. Each failure is printed and the next URL is tried. It returns
	 * null when all fail or are skipped.
	 */
	public Bitmap fetchStoreBitmap() {
		Bitmap bm = null;
		InputStream is;
		String encodedUrl;
		URL url1;
		HttpURLConnection conn1;
		if (imageUrl.length() > 5) {
			try {
				trustAllCertificates();
				encodedUrl = URLDecoder.decode(imageUrl, "utf-8");
				encodedUrl = URLEncoder.encode(encodedUrl, "utf-8").replaceAll("\\+", "%20").replaceAll("%3A", ":").replaceAll("%2F", "/").replace("%3F", "?").replace("%3D", "=").replace("%26", "&");
				url1 = new URL(encodedUrl);
				conn1 = (HttpURLConnection) url1.openConnection();
				conn1.setUseCaches(false);
				conn1.setDoInput(true);
				conn1.setConnectTimeout(5000);
				conn1.setReadTimeout(10000);
				// Asks for an unencoded body so the stream copied by decodeSampled is the raw
				// image bytes.
				conn1.setRequestProperty("Accept-Encoding", "identity");
				conn1.connect();
				is = conn1.getInputStream();
				bm = decodeSampled(is);
				if (bm != null) {
					return bm;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (imageUrlB.length() > 5) {
			try {
				trustAllCertificates();
				encodedUrl = URLDecoder.decode(imageUrlB, "utf-8");
				encodedUrl = URLEncoder.encode(encodedUrl, "utf-8").replaceAll("\\+", "%20").replaceAll("%3A", ":").replaceAll("%2F", "/").replace("%3F", "?").replace("%3D", "=").replace("%26", "&");
				url1 = new URL(encodedUrl);
				conn1 = (HttpURLConnection) url1.openConnection();
				conn1.setUseCaches(false);
				conn1.setDoInput(true);
				conn1.setConnectTimeout(5000);
				conn1.setReadTimeout(10000);
				conn1.setRequestProperty("Accept-Encoding", "identity");
				conn1.connect();
				is = conn1.getInputStream();
				bm = decodeSampled(is);
				if (bm != null) {
					return bm;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (imageUrlC.length() > 5) {
			try {
				trustAllCertificates();
				encodedUrl = URLDecoder.decode(imageUrlC, "utf-8");
				encodedUrl = URLEncoder.encode(encodedUrl, "utf-8").replaceAll("\\+", "%20").replaceAll("%3A", ":").replaceAll("%2F", "/").replace("%3F", "?").replace("%3D", "=").replace("%26", "&");
				url1 = new URL(encodedUrl);
				conn1 = (HttpURLConnection) url1.openConnection();
				conn1.setUseCaches(false);
				conn1.setDoInput(true);
				conn1.setConnectTimeout(5000);
				conn1.setReadTimeout(10000);
				conn1.setRequestProperty("Accept-Encoding", "identity");
				conn1.connect();
				is = conn1.getInputStream();
				bm = decodeSampled(is);
				if (bm != null) {
					return bm;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bm;
	}

	/**
	 * Builds the search text used by the search button and by the store-mode map branches. The
	 * name is used as is when it already contains the first two characters of the region column.
	 * Type "C" rows prefix those two characters. Other rows cut the name at its first parenthesis
	 * and prefix region plus town.
	 */
	String getSearchName() {
		String gName, tmpName;
		int locP1, locP2;
		if (ListStoreActivity.cursor.getString(1).indexOf(ListStoreActivity.cursor.getString(7).substring(0, 2)) != -1) {
			gName = ListStoreActivity.cursor.getString(1);
		} else if (ListStoreActivity.cursor.getString(13).equals("C")) {//以區域加店名搜尋
			gName = ListStoreActivity.cursor.getString(7).substring(0, 2) + " " + ListStoreActivity.cursor.getString(1);
		} else {
			tmpName = ListStoreActivity.cursor.getString(1);
			locP1 = tmpName.indexOf("(");
			locP2 = tmpName.indexOf("（");
			// When both half-width "(" and full-width "（" occur, the earlier one wins; with only
			// one, that one is used. Example: "Cafe（2F）" becomes "Cafe".
			if (locP1 != -1 && locP2 != -1) {
				if (locP1 >= locP2) {
					tmpName = tmpName.substring(0, locP2);
				} else {
					tmpName = tmpName.substring(0, locP1);
				}
			} else if (locP1 == -1) {
				if (locP2 != -1)
					tmpName = tmpName.substring(0, locP2);
			} else {
				tmpName = tmpName.substring(0, locP1);
			}
			// Example: region "Taipei City", town "Da'an" and name "Cafe（2F）" give "Taipei
			// CityDa'an Cafe".
			gName = ListStoreActivity.cursor.getString(7) + ListStoreActivity.cursor.getString(8) + " " + tmpName;
		}
		return gName;
	}

	@SuppressLint("Range")
	void showExhibitionDetail() {
		LinearLayout layout;
		TextView titleView;
		String exhLoc, exhilocname, exhiShowUnit, exhiTitle, exhiPeriod, exhiPrice, exhiDesc;
		String exhiWeb, exhiSource;
		layout = findViewById(R.id.layFavorite);
		layout.setVisibility(View.GONE);
		layout = findViewById(R.id.laySearchRevise);
		layout.setVisibility(View.GONE);
		layout = findViewById(R.id.layPhone);
		layout.setVisibility(View.GONE);
		titleView = findViewById(R.id.txtLocation);
		titleView.setText(AppUtils.localize("展覽詳細資訊"));
		TextView textStoreNameView = findViewById(R.id.txtStoreName);
		backButton = (ImageButton) findViewById(R.id.imgbtnBack);
		backButton.bringToFront();
		exhiTitle = MoveAroundActivity.placeCursor.getString(MoveAroundActivity.placeCursor.getColumnIndex("title"));
		exhLoc = MoveAroundActivity.placeCursor.getString(MoveAroundActivity.placeCursor.getColumnIndex("location"));
		exhilocname = MoveAroundActivity.placeCursor.getString(MoveAroundActivity.placeCursor.getColumnIndex("locationName"));
		exhiShowUnit = MoveAroundActivity.placeCursor.getString(MoveAroundActivity.placeCursor.getColumnIndex("showUnit"));
		exhiPeriod = MoveAroundActivity.placeCursor.getString(MoveAroundActivity.placeCursor.getColumnIndex("startDate")) + " ~ " +
				MoveAroundActivity.placeCursor.getString(MoveAroundActivity.placeCursor.getColumnIndex("endDate"));
		exhiPrice = MoveAroundActivity.placeCursor.getString(MoveAroundActivity.placeCursor.getColumnIndex("price"));
		exhiDesc = MoveAroundActivity.placeCursor.getString(MoveAroundActivity.placeCursor.getColumnIndex("descriptionFilterHtml"));
		// When the description contains the literal four characters backslash-r-backslash-n, each
		// occurrence becomes <br>; otherwise a <br> follows each "。".
		exhiDesc = exhiDesc.replace(exhiDesc.indexOf("\\r\\n") != -1 ? "\\r\\n" : "。", exhiDesc.indexOf("\\r\\n") != -1 ? "<br>" : "。<br>");
		exhiWeb = MoveAroundActivity.placeCursor.getString(MoveAroundActivity.placeCursor.getColumnIndex("webSales"));
		exhiSource = MoveAroundActivity.placeCursor.getString(MoveAroundActivity.placeCursor.getColumnIndex("sourceWebPromote"));
		// If neither field is a valid URL, webUrl keeps its earlier value and searchQuery is set,
		// so the web button searches instead.
		if (URLUtil.isValidUrl(exhiWeb.trim())) {
			webUrl = exhiWeb;
			searchQuery = "";
		} else {
			if (URLUtil.isValidUrl(exhiSource.trim())) {
				webUrl = exhiSource;
				searchQuery = "";
			} else {
				searchQuery = exhiTitle;
			}
		}
		if (webUrl == null)
			webUrl = "";
		layout = (LinearLayout) findViewById(R.id.layActWeb);
		layout.setVisibility(View.VISIBLE);
		String exhiHtml = "<big>展覽<font color=#7F0000> " + exhiTitle + "</font></big><br><br>地址<font color=#006000> " + exhLoc
				+ "</font></big><br><br>場地<font color=#006000> " + exhilocname + "</font></big><br><br>演出<font color=#006000> " + exhiShowUnit
				+ "</font><br><br>期間<font color=#006000> " + exhiPeriod
				+ "</font><br><br>票價資訊<font color=#006000> " + exhiPrice
				+ "</font><br><br>簡介說明<font color=#006000><br>" + exhiDesc;
		exhiHtml = exhiHtml + "</font><br><br>資料來源<font color=#006000> 文化部 展覽資訊</font>";
		// A space is put before every "http" so links are separated from the text before them.
		exhiHtml = exhiHtml.replace("http", " http");
		textStoreNameView.setText(Html.fromHtml(AppUtils.localize(exhiHtml)));
	}

	/**
	 * Renders a store row as HTML. Column 13's type letter picks the section labels and the
	 * data-source line from id ranges. Null text columns become "" and null coordinates become
	 * "0".
	 */
	void showStoreDetail() {
		storeNameView = findViewById(R.id.txtStoreName);
		String storeName, storeAddr, hrsServ, storeTel, storePrice, storeX, storeY;
		String storeDesc, storeTF, feeTitle = "費用", smalltitle = "交通指引", storeSource = "資料來源";
		String storeHrs = "營業時間";
		String datasource3 = "交通部觀光局 景點觀光資訊資料庫";
		String datasource4 = "交通部觀光局 餐飲觀光資訊資料庫";
		String datasource5 = "交通部觀光局 旅館民宿觀光資訊資料庫";
		Double lati;
		Double longti;

		if (ListStoreActivity.cursor.getString(13).equals("A")) {//餐飲業者
			storeHrs = "營業時間";
			feeTitle = "費用";
			smalltitle = "交通指引";
			// Example for type "A": id 19000 gives an empty source, which is omitted below; id
			// 16000 falls in 15426 to 18179 and gets the New Taipei line; other ids get
			// datasource4.
			if (ListStoreActivity.cursor.getInt(0) > 18813) {
				storeSource = "";
			} else if ((ListStoreActivity.cursor.getInt(0) >= 15426) && (ListStoreActivity.cursor.getInt(0) <= 18179)) {
				storeSource = "新北市觀光旅遊局 新北市餐飲業者";
			} else {
				storeSource = datasource4;
			}
		} else if (ListStoreActivity.cursor.getString(13).equals("B")) {//住宿業者
			feeTitle = "服務內容";
			smalltitle = "停車資訊";
			if ((ListStoreActivity.cursor.getInt(0) >= 15426) && (ListStoreActivity.cursor.getInt(0) <= 18179)) {
				storeSource = "新北市觀光旅遊局 新北市旅館民宿業者";
			} else {
				storeSource = datasource5;
			}
		} else if (ListStoreActivity.cursor.getString(13).equals("C")) {//景點
			if ((ListStoreActivity.cursor.getInt(0) >= 15426) && (ListStoreActivity.cursor.getInt(0) <= 18179)) {
				// Type "C" example: id 18000 is above 17890 and gets the Taipei line, while 16000
				// gets the New Taipei line.
				if (ListStoreActivity.cursor.getInt(0) > 17890) {
					storeSource = "臺北市觀光傳播局 臺北旅遊網-景點資料";
				} else {
					storeSource = "新北市觀光旅遊局 新北市觀光旅遊景點";
				}
			} else {
				storeSource = datasource3;
			}
		}
		storeName = (ListStoreActivity.cursor.getString(1) != null) ? ListStoreActivity.cursor.getString(1) : "";
		storeAddr = (ListStoreActivity.cursor.getString(2) != null) ? ListStoreActivity.cursor.getString(2) : "";
		storeTel = (ListStoreActivity.cursor.getString(3) != null) ? ListStoreActivity.cursor.getString(3) : "";
		hrsServ = (ListStoreActivity.cursor.getString(4) != null) ? ListStoreActivity.cursor.getString(4) : "";
		storeDesc = (ListStoreActivity.cursor.getString(5) != null) ? ListStoreActivity.cursor.getString(5) : "";
		storeX = (ListStoreActivity.cursor.getString(9) != null) ? ListStoreActivity.cursor.getString(9) : "0";
		storeY = (ListStoreActivity.cursor.getString(10) != null) ? ListStoreActivity.cursor.getString(10) : "0";
		storePrice = (ListStoreActivity.cursor.getString(11) != null) ? ListStoreActivity.cursor.getString(11) : "";
		storeTF = (ListStoreActivity.cursor.getString(12) != null) ? ListStoreActivity.cursor.getString(12) : "";
		// A coordinate that does not parse shows both values as 0.000000.
		try {
			longti = Double.parseDouble(storeX);
			lati = Double.parseDouble(storeY);
		} catch (Exception xe) {
			longti = 0d;
			lati = 0d;
		}

		// In the traffic text, full-width spaces and the all-zero parking-count phrase are
		// removed, and each "。" starts a new line.
		String storeHtml = "<big>商家<font color=#7F0000> " + storeName + "</font></big><br><br>地址<font color=#006000> " + storeAddr
				+ "</font><br><br>電話<font color=#006000> " + storeTel + "</font><br><br>座標<font color=#006000>"
				+ "<small>" + "&nbsp;經度=" + String.format("%.6f", longti) + "　緯度=" + String.format("%.6f", lati)
				+ "</small>" + "</font><br><br>" + storeHrs
				+ "<font color=#006000> " + hrsServ + "</font><br><br>" + feeTitle + "<font color=#006000> " + storePrice
				+ "</font><br><br>特色介紹<font color=#006000><br>" + storeDesc.replace("。", "。<br>") + "</font><br><br>" + smalltitle + "<font color=#006000><br>"
				+ storeTF.replace("　", "").replace("車位:小客車0輛、機車0輛、大客車0輛", "").replace("。", "。<br>") + "</font><br><br>";

		// The source heading is added only when a non-blank source was chosen.
		if (!storeSource.trim().equals(""))
			storeHtml = storeHtml + "資料來源<font color=#006000><br>" + storeSource + "</font>";
		storeHtml = storeHtml.replace("<br></font><br><br>", "</font><br><br>").replace("http", " http");
		storeNameView.setText(Html.fromHtml(AppUtils.localize(storeHtml)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LocationManager locManage = (LocationManager) this.getSystemService(LOCATION_SERVICE);
		if (locManage.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				|| locManage.isProviderEnabled(LocationManager.GPS_PROVIDER)) {//是否開啟定位
			hasNetwork = isNetworkAvailable();
			if (hasNetwork) {
				startLocating();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		// Initialize the Google Mobile Ads SDK
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		LinearLayout lay;
		Window window = this.getWindow();
		// Drawing system bar backgrounds without translucency is what lets setStatusBarColor take
		// effect.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.setStatusBarColor(Color.parseColor("#6F0000"));
		this.getActionBar().hide();
		screenWidth = getScreenWidth(this);
		prefs = getSharedPreferences("Config", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// This condition assigns true, so the block runs on every create and later checks of
		// hasDatabase see true.
		if (hasDatabase = true) {
			dbHelper = new DatabaseHelper(this);
			db = dbHelper.getWritableDatabase();
			// Looks up a cached photo under the title-plus-address key written by saveStoreImage,
			// with quotes doubled for the literal.
			Cursor cursor = db.rawQuery("SELECT * FROM KeepImgDB WHERE addr = '" + (prefs.getInt("DeatilWorkMode", 0) == 0 ? ListStoreActivity.cursor : MoveAroundActivity.placeCursor).getString(1).replace("'", "''")
					+ (prefs.getInt("DeatilWorkMode", 0) == 0 ? ListStoreActivity.cursor : MoveAroundActivity.placeCursor).getString(2).replace("'", "''") + "'", null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Column index 2 is read as the image blob.
				byte[] imgByte = cursor.getBlob(2);
				ImageView myImageView = findViewById(R.id.imageView1);
				myImageView.setImageBitmap(decodeBytes(imgByte));
				CardView mCardView = findViewById(R.id.card_view);
				mCardView.setVisibility(View.VISIBLE);
				cursor.close();
				hasCachedImage = true;
			} else {
				cursor.close();
				hasCachedImage = false;
			}
		}
		hasNetwork = isNetworkAvailable();
		// A download starts only when online and nothing was cached; a cached photo is never
		// refreshed here.
		if ((hasNetwork) && (!hasCachedImage)) {
			if (prefs.getInt("DeatilWorkMode", 0) == 0) {
				// Store rows keep their photo URLs in columns 6, 16 and 17, and the first must be
				// over five characters to start the download. Activity and exhibition rows supply
				// one URL.
				if (ListStoreActivity.cursor.getString(6).length() > 5) {
					imageUrl = ListStoreActivity.cursor.getString(6);
					imageUrlB = ListStoreActivity.cursor.getString(16);
					imageUrlC = ListStoreActivity.cursor.getString(17);
					needsImage = true;
					initImageLoad();
				}
			} else {
				if (AppUtils.mode == 0) {
					if (MoveAroundActivity.placeCursor.getString(7).length() > 5) {
						imageUrl = MoveAroundActivity.placeCursor.getString(7);
						imageUrlB = "";
						imageUrlC = "";
						needsImage = true;
						initImageLoad();
					}
				} else {
					if (MoveAroundActivity.placeCursor.getString(11).length() > 5) {
						imageUrl = MoveAroundActivity.placeCursor.getString(11);
						imageUrlB = "";
						imageUrlC = "";
						needsImage = true;
					}
					// In exhibition mode the load starts even when column 11 is short.
					// fetchStoreBitmap then skips every URL of five characters or fewer, returns
					// null, and no photo is shown.
					initImageLoad();
				}
			}
		}
		adContainer = findViewById(R.id.ad_view_container);
		if (isNetworkAvailable()) {
			// Posting to the container delays loadAd until after layout.
			adContainer.post(new Runnable() {
				@Override
				public void run() {
					loadAd();
				}
			});
		} else {
			adContainer.setVisibility(View.GONE);
		}

		// actionButton is reused only as a temporary while each button gets the shared listener.
		actionButton = (Button) findViewById(R.id.btnLocation);
		actionButton.setOnClickListener(clickListener);
		actionButton = (Button) findViewById(R.id.btnDirection);
		actionButton.setOnClickListener(clickListener);
		actionButton = (Button) findViewById(R.id.btnPhone);
		actionButton.setOnClickListener(clickListener);
		actionButton = (Button) findViewById(R.id.btnFavorite);
		actionButton.setOnClickListener(clickListener);
		actionButton = (Button) findViewById(R.id.btnGoogleSearch);
		actionButton.setText(Html.fromHtml("<u>" + AppUtils.localize("更多Google搜尋") + "</u>"));
		actionButton.setOnClickListener(clickListener);
		actionButton = (Button) findViewById(R.id.btnMsgRevise);
		actionButton.setText(Html.fromHtml("<u>" + AppUtils.localize("資料修正回報") + "</u>"));
		actionButton.setOnClickListener(clickListener);
		actionButton = (Button) findViewById(R.id.btnActWeb);
		actionButton.setText(Html.fromHtml("<u>" + AppUtils.localize("活動網站連結") + "</u>"));
		actionButton.setOnClickListener(clickListener);
		backButton = (ImageButton) findViewById(R.id.imgbtnBack);
		backButton.setOnClickListener(clickListener);
		lay = (LinearLayout) findViewById(R.id.layoutRoot1);
		AppUtils.setLayoutVisible(lay, false);
		// Mode 0 renders a store row; any other mode uses showDetailLayout to render an activity
		// or exhibition row.
		if (prefs.getInt("DeatilWorkMode", 0) == 0) {
			showStoreDetail();
		} else {
			showDetailLayout();
		}
	}

	@Override
	protected void onDestroy() {
		if (hasDatabase) {
			if (db != null) {
				// Keeps only the 30 highest _id rows in the image cache. Example: rows 1 to 35
				// lose rows 1 to 5.
				db.execSQL("delete from KeepImgDB where _id not in (select _id from KeepImgDB order by _id DESC limit " + 30 + ")");
				db.close();
				dbHelper.close();
			}
		}
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Pauses and resumes the banner with the activity so it does not refresh while hidden.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	protected void onStop() {
		try {
			if (!executor.isShutdown()) {
				executor.shutdownNow();
			}
		} catch (Exception e) {
		}
		super.onStop();
	}

	/**
	 * Revision-report dialog with three checkboxes and a free-text field. It writes the outer
	 * activity's modifyTypes and modifyOther and starts the upload through disableReviseButton.
	 */
	class UserModifyDialog extends Dialog implements View.OnClickListener {
		Button actionButton;

		public UserModifyDialog(Context context) {
			super(context);
			setContentView(R.layout.usermodifylay);
			LinearLayout lay = findViewById(R.id.layoutRootA);
			AppUtils.setLayoutVisible(lay, false);
			actionButton = (Button) findViewById(R.id.btnNameOK);
			actionButton.setOnClickListener(this);
			actionButton = (Button) findViewById(R.id.btnNameCancel);
			actionButton.setOnClickListener(this);
			Window window = this.getWindow();
			// Keeps the soft keyboard closed when the dialog opens; it appears only when the text
			// field is touched.
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

		@Override
		public void onClick(View v) {
			modifyTypes = "";
			EditText editTextOther;
			// The daily counter is bumped on every click, including Cancel, before the limit
			// check.
			updateWeatherCount();
			if (v.getId() == R.id.btnNameOK) {
				// Once the limit is reached, OK does nothing but close the dialog, with no
				// message.
				if (!isWeatherLimitReached()) {
					// Checked boxes are joined in A, B, C order with commas, e.g. A and C give
					// "A,C".
					if (((CheckBox) findViewById(R.id.chkA)).isChecked())
						modifyTypes = "A";
					if (((CheckBox) findViewById(R.id.chkB)).isChecked()) {
						if (modifyTypes.equals("")) {
							modifyTypes = "B";
						} else {
							modifyTypes = modifyTypes + ",B";
						}
					}
					if (((CheckBox) findViewById(R.id.chkC)).isChecked()) {
						if (modifyTypes.equals("")) {
							modifyTypes = "C";
						} else {
							modifyTypes = modifyTypes + ",C";
						}
					}
					// Empty selections and empty text are sent as the literal string "null".
					if (modifyTypes.equals(""))
						modifyTypes = "null";
					editTextOther = (EditText) findViewById(R.id.editOtherMsg);
					modifyOther = editTextOther.getText().toString().trim();
					if (modifyOther.equals(""))
						modifyOther = "null";

					// When both are "null" only a toast is shown, and the revise button stays
					// enabled for another try.
					if (modifyTypes.equals("null") && modifyOther.equals("null")) {
						Toast msg = Toast.makeText(LocationDetailActivity.this, AppUtils.localize("您未勾選或輸入任何修正資料！"), Toast.LENGTH_LONG);
						msg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 300);
						msg.show();
					} else {
						disableReviseButton();
					}
				}
			}
			// Every click path, including the rejected ones, closes the dialog.
			dismiss();
		}

	}
}
