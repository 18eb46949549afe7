/*
 * Shows the current weather and a forecast of up to seven days for the city chosen by
 * AppUtils.cityIndex, with a banner ad under the content. On first window focus the city's
 * coordinates are looked up and fetchWeather opens a progress dialog, starts a polling watchdog
 * thread, and runs loadCurrentWeather on a single-thread executor. fetchWeatherData makes two HTTP
 * requests and writes the parsed values into AppUtils static fields and the AppUtils.forecastDays
 * entries. showWeather then renders on the main thread and sets loadState, which the watchdog
 * polls before it tells messageHandler to close the dialog. AppUtils.forecastDays must be filled
 * with ForecastDay objects in onCreate before any fetch writes into them.
 */
package tw.alvenor.free.travel.taiwan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import util.AppUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherActivity extends Activity {

    AdView adView;
    private FrameLayout adContainer;
    /**
     * Load outcome shared across threads: -1 while loading (set in showLoadingDialog), 1 after
     * showWeather rendered, 0 when no weather data arrived.
     */
    int loadState;

	/**
	 * Filled from cityLatLng in onWindowFocusChanged before fetchWeather reads it on the executor
	 * thread.
	 */
	double latitude;
	double longitude;

	TextView hView;
	
	ImageButton backButton;
    ListView listView;
    /**
     * Space-split fields of AppUtils.currentDateTime, which formatDate selector 0 produces.
     */
    String[] tday; //today

	String cityCode;

	/**
	 * Makes onWindowFocusChanged start the fetch only on the first focus gain of this instance.
	 */
	boolean loaded=false;

	/**
	 * Rows are picked by AppUtils.cityIndex, so they must stay in the same order as cityLatLng;
	 * column 0 becomes AppUtils.locationName and column 1 is copied into cityCode.
	 */
	String cityArr[][]={
			{"基隆市","2306188"},
			{"台北市","2306179"},
			{"新北市","20070569"},
			{"宜蘭縣","2306198"},
			{"桃園市","2298866"},
			{"新　竹","2347334"},
			{"苗栗縣","2301128"},
			{"台中市","2306181"},
			{"彰化縣","2306183"},
			{"南投縣","2306204"},
			{"雲林縣","2347346"},
			{"嘉　義","7153409"},
			{"台南市","2306182"},
			{"高雄市","2306180"},
			{"屏東縣","2306189"},
			{"花蓮縣","2306187"},
			{"台東縣","2306190"},
			{"澎湖縣","56811273"},
			{"金門縣","28760735"},
			{"連江縣","90413696"}		
	};

    /**
     * Each value is a "latitude,longitude" string that onWindowFocusChanged splits on the comma.
     */
    String[][] cityLatLng = { {"基隆市", "25.131596,121.744495"},
	           {"台北市", "25.037460,121.564558"},
	           {"新北市", "25.016912,121.461425"},
			   {"宜蘭縣", "24.730715,121.763227"},
			   {"桃園市", "24.993416,121.301025"},
			   {"新　竹", "24.826961,121.012980"},
			   {"苗栗縣", "24.563507,120.820671"},
			   {"台中市", "24.138504,120.678434"},
			   {"彰化縣", "24.075581,120.544680"},
			   {"南投縣", "23.921111,120.671495"},
			   {"雲林縣", "23.698899,120.526384"},
			   {"嘉　義", "23.458474,120.292834"},
			   {"台南市", "22.992159,120.185097"},
			   {"高雄市", "22.620662,120.311919"},
			   {"屏東縣", "22.682880,120.487994"},
			   {"花蓮縣", "23.991319,121.619807"},
			   {"台東縣", "22.754870,121.107063"},
			   {"澎湖縣", "23.577025,119.576396"},
			   {"金門縣", "24.450400,118.377400"},
			   {"連江縣", "26.197370,119.539700"}
				};

	/**
	 * Holds WeatherData.toString(); it stays empty unless every checked field parsed, and
	 * showWeather sets loadState to 0 when it is empty.
	 */
	String cityName="";
	int maxRows=10;

	/**
	 * Sent as the appid query parameter in both request URLs built by fetchWeatherData.
	 */
	static final String KEY="YOUR_OPENWEATHERMAP_API_KEY";
    /**
     * Replaced by each fetchWeather call and shut down in onStop.
     */
    private ExecutorService executor;

    private ProgressDialog progressDialog;

	ForecastAdapter fcAdapter=null;
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

    /**
     * Runs on the main looper so it can touch the dialog; any loadState other than 1, whether
     * still -1 after the watchdog times out or 0, shows the failure toast, and the dialog is
     * dismissed in every case.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if(loadState!=1){
                Toast toast = Toast.makeText(WeatherActivity.this, "載入氣象資訊失敗，請檢查網路連線是否流暢，或稍後再試！", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                toast.show();
            }
            progressDialog.dismiss();
        }
    };


    /**
     * Converts a Unix time in seconds to milliseconds and formats it in the device's default time
     * zone. Selector 3 forces English so translateWeekday can match "Sun".."Sat". Selectors 2, 4
     * and any other value share the "d M yyyy" pattern, whose M gives a month number.
     */
    @SuppressLint("SimpleDateFormat")
    private String formatDate(long timestamp, int selector){
        Calendar cal = Calendar.getInstance();
        Date date = new Date(timestamp * 1000L);
        SimpleDateFormat sdf;

        switch(selector){
            case 0:
                sdf = new SimpleDateFormat("E, d M yyyy HH:mm a");
                break;
            case 1:
                sdf = new SimpleDateFormat("HH:mm");
                break;
            case 3:
                sdf = new SimpleDateFormat("EEE", Locale.ENGLISH);
                break;
            case 4:
                sdf = new SimpleDateFormat("d M yyyy");
                break;
            default:
                sdf = new SimpleDateFormat("d M yyyy");
                break;
        }

        sdf.setTimeZone(cal.getTimeZone());
        return sdf.format(date);
    }


    /**
     * Must run on the main thread, since ProgressDialog.show needs it. The watchdog sleeps 10 ms
     * up to 1300 times, about 13 seconds, and leaves early once showWeather raises loadState above
     * -1.
     */
    private void showLoadingDialog(){
        loadState=-1;
        progressDialog = ProgressDialog.show(WeatherActivity.this, "", "載入資訊中，請稍候。。。");
        Thread t=new Thread(){
            public void run(){
                int i=0;
                try{
                    while(i<1300){
                        Thread.sleep(10);
                        i++;
                        if (loadState>-1)
                            break;
                    }
                }catch(Exception e){e.printStackTrace();}
                finally{
                    // Sent from finally, so the dialog is dismissed even if the sleep is
                    // interrupted.
                    messageHandler.sendEmptyMessage(0);
                }
            }
        };
        t.start();
    }

    /**
     * Called from the executor thread, so the view work is posted to the main looper. If rendering
     * throws, the empty catch leaves loadState at -1, and the watchdog waits its full time before
     * the failure toast appears.
     */
    private void showWeather(){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!cityName.equals("")) {
                    try {
                        // With the pattern "E, d M yyyy HH:mm a" the split gives the weekday with
                        // its comma, day, month, year, HH:mm and the am/pm marker, so tday[4] is
                        // the clock time.
                        tday = AppUtils.currentDateTime.split(" ");  //fields
                        if (AppUtils.currentWeatherFetched) {
                            hView = (TextView) findViewById(R.id.txtNowTemp);
                            // Nested small and big tags scale the text sizes in Html.fromHtml; the
                            // time, temperature, description, place name and sunrise and sunset
                            // times are joined into one label.
                            String sTemp = "<font color='#FBE7B6'><small><small><small><big>"
                                    + AppUtils.localize(tday[4])
                                    + "</big></small></small></small></font>"
                                    + "<big><big><big>"
                                    + AppUtils.currentTemp
                                    + "℃"
                                    + "</big></big></big>"
                                    + "<small><small><small><big>"
                                    + AppUtils.localize(" 現在<font color='#FBE7B6'> " + AppUtils.weatherDescription) + "</font><br>"
                                    + AppUtils.locationName
                                    + " "
                                    + "<i><font color='#00FF00'>日出 " + AppUtils.sunrise + "</font>" + " <font color='#FFFF00'>日落 "
                                    + AppUtils.sunset + "</font>" + "</i>" + "</big></small></small></small>";
                            hView.setText(Html.fromHtml(sTemp));
                            hView = (TextView) findViewById(R.id.txtDescrptWeek);
                            hView.setVisibility(View.INVISIBLE);
                        }
                        // Binding here, after fetchWeatherData set forecastCount, lets getCount
                        // see the parsed number of days.
                        listView.setAdapter(fcAdapter);
                        loadState = 1;
                    } catch (Exception e) {
                    }
                } else {
                    loadState = 0;
                }
            }
        });
    }

    private AdSize buildAdSize() {
        // Adaptive anchored banner sized to the current screen width in dp.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getResources().getConfiguration().screenWidthDp);
    }

    /**
     * Runs through adContainer.post from onCreate, so it executes after the container is attached.
     */
    private void loadAdBanner() {
        // Create a new ad view.
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Replace ad container with new ad view.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdSize adSize = buildAdSize();
        // Set the ad size.
        adView.setAdSize(adSize);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Load a Banner ad.
        adView.loadAd(adRequest);
    }

    /**
     * Each call creates a new one-thread executor. showWeather is called even after
     * loadCurrentWeather throws, so loadState is still resolved and the watchdog can finish early.
     */
    void fetchWeather(){
        showLoadingDialog();
        executor = Executors.newFixedThreadPool(1);
        executor.submit(new Runnable() {
            public void run() {
                try{
                    loadCurrentWeather();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //onUI thread
                showWeather();
            }
        });
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather);

        // The completion callback is empty; the banner request in loadAdBanner does not wait for
        // it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Lets the window draw the status bar background so setStatusBarColor takes effect.
        final Window window = getWindow();
        window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
        window.clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
        window.setStatusBarColor(Color.parseColor("#6F0000"));
        getActionBar().hide();

        adContainer = findViewById(R.id.ad_view_container);
        // The banner is loaded only when isNetworkAvailable finds Wi-Fi or cellular; otherwise its
        // container is collapsed with GONE.
        if (isNetworkAvailable()) {
            adContainer.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            loadAdBanner();
                        }
                    });
        } else {
            adContainer.setVisibility(View.GONE);
        }

        // fetchWeatherData assigns fields on forecastDays[i] for each returned day, so every slot
        // needs a fresh object first.
        for(int i=0;i<AppUtils.forecastDays.length;i++)
            AppUtils.forecastDays[i]=new ForecastDay();

        fcAdapter=new ForecastAdapter(this);

        hView = (TextView) findViewById(R.id.txtLocation);
        // Passes the layout's label text through AppUtils.localize.
        hView.setText(AppUtils.localize(hView.getText().toString()));
        hView = (TextView) findViewById(R.id.txtNowTemp);

        listView = (ListView) findViewById(R.id.listView1);

        backButton = (ImageButton) findViewById(R.id.imgbtnBack);
        backButton.setOnClickListener(backClickListener);

	}

    @Override
    protected void onDestroy() {
        // Ad view exists only if loadAdBanner ran, hence the null checks in this and the other
        // lifecycle methods.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /** Called when leaving the activity  */
    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /** Called when returning to the activity  */
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }


    /**
     * Lists AppUtils.forecastDays starting at forecastOffset and caps the rows at 7: a count of 7
     * with offset 0 gives 7 rows, a count of 5 gives 5.
     */
    public class ForecastAdapter  extends BaseAdapter {
        private LayoutInflater mInflater;
        public ForecastAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }
        public int getCount() {
            if((forecastCount-forecastOffset)>7)
                return 7;
            else
                return forecastCount-forecastOffset;
        }
        public Object getItem(int position) {
            return AppUtils.forecastDays[position + forecastOffset];
        }
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row for every call rather than reusing convertView1. If the entry's date
         * is missing, split throws and the catch returns the view while it is still null.
         */
        @SuppressLint({"ViewHolder", "InflateParams"})
        public View getView(final int position, View convertView1, ViewGroup parent) {
            String[] dp;

            View convertView = null;
            try {
                dp=AppUtils.forecastDays[position+ forecastOffset].date.split(" ");

            } catch (Exception e1) {
                return convertView;
            }
            convertView = mInflater.inflate(R.layout.forecastr, null);
            ImageView icon = (ImageView) convertView.findViewById(R.id.imgLogo);
            TextView txtDayOfWeek = (TextView) convertView.findViewById(R.id.txtDays);
            TextView txtDayOfMonth = (TextView) convertView.findViewById(R.id.txtTemp);
            TextView txtProbRain  = (TextView) convertView.findViewById(R.id.txtProbRain);
            int iIdx=Integer.parseInt(AppUtils.forecastDays[position+ forecastOffset].icon);
            // Icon indices outside 0..47 map to slot 48, so AppUtils.weatherIcons needs at least
            // 49 entries.
            if(iIdx>47 | iIdx<0){
                iIdx=48;
            }

            icon.setImageResource(AppUtils.weatherIcons[iIdx]);
            // dp comes from the "d M yyyy" date, so dp[0] is the day and dp[1] the month number;
            // day 9 of month 3 renders as 3月9日.
            txtDayOfWeek.setText(Html.fromHtml(AppUtils.localize("<big>" + translateWeekday(AppUtils.forecastDays[position + forecastOffset].weekday) + "</big>"
                    + "<br><font color='#00FF00'>" + translateMonth(dp[1]) + dp[0] + "日" + "</font>")));
            try {
                // Rounds the probability down to a multiple of 5 percent: 0.37 * 20 = 7.4, which
                // becomes 7 and then 35%. %02d turns 0 into "00%", and an unparsable value leaves
                // the label blank.
                txtProbRain.setText(String.format("%02d", 5 * ((int) (Double.parseDouble(AppUtils.forecastDays[position + forecastOffset].rainProbability) * 20))) + "%");
            }catch(Exception e){
                txtProbRain.setText("");
            }
            // Only the first row gets the (今日) marker, since with offset 0 it is the first day of
            // the forecast.
            if(position==0){
                txtDayOfMonth.setText(Html.fromHtml("<big>"  + AppUtils.forecastDays[position + forecastOffset].minTemp
                        + "~" + AppUtils.forecastDays[position + forecastOffset].maxTemp + "℃" + "</big>" + "<small>(今日)</small>"
                        + "<br><font color='#FBE7B6'>"+ AppUtils.localize(AppUtils.forecastDays[position + forecastOffset].description) + "</font>"));
            }else {
                txtDayOfMonth.setText(Html.fromHtml("<big>"  + AppUtils.forecastDays[position + forecastOffset].minTemp
                        + "~" + AppUtils.forecastDays[position + forecastOffset].maxTemp + "℃" + "</big>"
                        + "<br><font color='#FBE7B6'>"+ AppUtils.localize(AppUtils.forecastDays[position + forecastOffset].description) + "</font>"));
            }
            return convertView;
        }
    }

	public void button1_Click( View v) {
	    // Starts another instance of this same activity.
	    Intent j=new Intent(WeatherActivity.this,WeatherActivity.class);
	    startActivity(j);
	}

    /**
     * Names that are not matched come back trimmed but otherwise unchanged.
     */
    String translateWeekday(String day){
        day=day.trim();  //Tue
        if(day.equalsIgnoreCase("Sun")) day="星期日";
        else if(day.equalsIgnoreCase("Mon")) day="星期一";
        else if(day.equalsIgnoreCase("Tue")) day="星期二";
        else if(day.equalsIgnoreCase("Wed")) day="星期三";
        else if(day.equalsIgnoreCase("Thu")) day="星期四";
        else if(day.equalsIgnoreCase("Fri")) day="星期五";
        else if(day.equalsIgnoreCase("Sat"))  day="星期六";

        return day;

    }

    /**
     * Set by fetchWeatherData from the length of the forecast list; the adapter reads both fields.
     */
    int forecastCount=0;
    int forecastOffset=0;

    /**
     * formatDate writes months as numbers, so the English names rarely match and the else branch
     * turns "3" into "3月".
     */
    String translateMonth(String month){
        month=month.trim();
        if(month.equalsIgnoreCase("Jan")) month="1月";
        else if(month.equalsIgnoreCase("Feb")) month="2月";
        else if(month.equalsIgnoreCase("Mar")) month="3月";
        else if(month.equalsIgnoreCase("Apr")) month="4月";
        else if(month.equalsIgnoreCase("May")) month="5月";
        else if(month.equalsIgnoreCase("Jun")) month="6月";
        else if(month.equalsIgnoreCase("Jul")) month="7月";
        else if(month.equalsIgnoreCase("Aug"))  month="8月";
        else if(month.equalsIgnoreCase("Sep"))  month="9月";
        else if(month.equalsIgnoreCase("Oct"))  month="10月";
        else if(month.equalsIgnoreCase("Nov"))  month="11月";
        else if(month.equalsIgnoreCase("Dec"))  month="12月";
        else{
            // Appends the month suffix to whatever text was passed in.
            month+="月";
        }

        return month;
    }

    /**
     * Runs on the executor thread. toString can throw when a field was never assigned; the catch
     * then leaves cityName unchanged, and it starts out empty.
     */
    public void loadCurrentWeather() {
        try {
            cityName = fetchWeatherData(latitude, longitude,"zh_tw").toString();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Makes two blocking requests, current weather and then a daily forecast, and fills both wData
	 * and AppUtils static fields. Any exception stops parsing at that point and marks dateTime as
	 * EMPTY.
	 */
	public WeatherData fetchWeatherData(double lat, double lon, String lang) {
        WeatherData wData = new WeatherData();
        String endPoint="http://api.openweathermap.org/data/2.5/weather?lat=" + lat + "&lon=" + lon +"&lang=" + lang + "&units=metric&appid=" + KEY;
        String response=AppUtils.httpGet(endPoint);
        try {
            // Set before the JSON is parsed, so it is true even when parsing fails later.
            AppUtils.currentWeatherFetched=true;
            JSONObject json=new JSONObject(response);
            JSONObject mainp=json.getJSONObject("main");
            // Adding 0.65 and truncating rounds up fractions of 0.35 or more: 23.4 becomes 24 and
            // 23.3 becomes 23. Truncation goes toward zero, so -2.0 becomes -1.
            AppUtils.currentTemp= wData.temp=Integer.toString((int)(Float.parseFloat(mainp.getString("temp"))+0.65f));
            AppUtils.currentDateTime=wData.dateTime=formatDate(json.getLong("dt"), 0);
            JSONObject sysp=json.getJSONObject("sys");
            wData.sunrise=formatDate(sysp.getLong("sunrise"), 1);
            wData.sunset=formatDate(sysp.getLong("sunset"), 1);
            AppUtils.sunrise=wData.sunrise; AppUtils.sunset=wData.sunset;
            JSONArray wArr=json.getJSONArray("weather");
            JSONObject wp=wArr.getJSONObject(0);
            AppUtils.weatherDescription=wData.description =wp.getString("description");
            wData.weatherId = "" + wp.getInt("id");
            // Asks for seven daily entries; their count sets forecastCount and how many
            // forecastDays slots are written.
            response=AppUtils.httpGet("http://api.openweathermap.org/data/2.5/forecast/daily?lat=" + lat + "&lon=" + lon +
                    "&cnt=7&lang=" + lang + "&units=metric&appid=" + KEY);
            json = new JSONObject(response);

            JSONArray day=json.getJSONArray("list");
            forecastCount=day.length();
            forecastOffset=0;
            for(int i = 0; i < day.length(); i++ ){
                json=day.getJSONObject(i);
                JSONArray wR=json.getJSONArray("weather");
                JSONObject wR0=wR.getJSONObject(0);
                JSONObject dR=json.getJSONObject("temp");
                AppUtils.forecastDays[i].weekday=formatDate(json.getLong("dt"), 3);
                AppUtils.forecastDays[i].date=formatDate(json.getLong("dt"), 4);
                AppUtils.forecastDays[i].minTemp=""+(int)(dR.getDouble("min")+0.65f);
                AppUtils.forecastDays[i].maxTemp=""+(int)(dR.getDouble("max")+0.65f);
                AppUtils.forecastDays[i].icon=""+AppUtils.iconIndex(wR0.getInt("id"),i);
                // pop is stored as a text fraction that getView turns into a percentage.
                AppUtils.forecastDays[i].rainProbability =""+json.getDouble("pop");
                AppUtils.forecastDays[i].description=wR0.getString("description");
                // The first day supplies the icon and min and max temperatures that toString needs
                // to report data.
                if(i==0){
                    wData.tempMin=""+(int)(dR.getDouble("min")+0.65);
                    wData.tempMax=""+(int)(0.65+dR.getDouble("max"));
                    wData.icon=AppUtils.forecastDays[i].icon;
                    wData.description=AppUtils.forecastDays[i].description;
                }
            }
        } catch (Exception e1) {
            // Makes toString return an empty string when parsing failed after the sunrise and
            // sunset were set.
            wData.dateTime ="EMPTY";
        }
        return wData;
	}

    /**
     * On API 23 and later only Wi-Fi or cellular transports count as available; older versions
     * accept any connected active network.
     */
    public boolean isNetworkAvailable() {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            if (Build.VERSION.SDK_INT >= 23) {
                NetworkCapabilities nwCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                if (nwCapabilities != null) {
                    if (nwCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || nwCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                        result = true;
                }
            } else {
                NetworkInfo nInfo = cm.getActiveNetworkInfo();
                if (nInfo != null && nInfo.isConnected()) {
                    result = true;
                }
            }
        }
        return result;
    }

	class WeatherData {
		String dateTime; //dt
		String weatherId;  //id  code
		String temp;
		String icon;  //weather icon
		String tempMin;
		String tempMax;
		String sunrise;
		String sunset;
		String description;

    public WeatherData() {
    }

    @Override
    public String toString() {
        // The fields are compared without null checks, so a field left unassigned throws here;
        // description is not checked.
        if(!sunrise.equals("EMPTY") && !sunset.equals("EMPTY")&&!dateTime.equals("EMPTY") && !weatherId.equals("EMPTY")
                && !temp.equals("EMPTY") && !icon.equals("EMPTY") && !tempMin.equals("EMPTY")
                && !tempMax.equals("EMPTY")){
            return "has weather data";
        }
        return "";
    }
    }

    @Override
    protected void onStop() {
        try{

                // executor is null if fetchWeather never ran; the empty catch absorbs that.
                // shutdownNow interrupts a fetch in progress.
                if (!executor.isShutdown()) {
                    executor.shutdownNow();
                }

        }catch(Exception e){}
        super.onStop();
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The first focus change arrives after the window is shown, and the loaded flag keeps
		// later focus changes from fetching again.
		if(!loaded){
			loaded=true;
            AppUtils.locationName = cityArr[AppUtils.cityIndex][0];
			cityCode=cityArr[AppUtils.cityIndex][1];
			// "25.131596,121.744495" splits into latitude 25.131596 and longitude 121.744495.
			String[] lw=cityLatLng[AppUtils.cityIndex][1].split(",");
            latitude=Double.parseDouble(lw[0].trim());
            longitude=Double.parseDouble(lw[1].trim());
			fetchWeather();
		}
	}

}
