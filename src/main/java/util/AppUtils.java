package util;

import android.icu.text.Transliterator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tw.alvenor.free.travel.taiwan.ForecastDay;
import tw.alvenor.free.travel.taiwan.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The state the screens share (set by the home menu and the screens themselves) and the helpers
 * they call.
 */
public class AppUtils {
    public static String currentRegion = "";
    public static int layoutLevel = 0;
    public static int cityIndex = 0;
    /** 0 for activities, 1 for exhibitions. */
    public static int mode = 0;
    /** The stored values behind the town spinner; index 0 ("") means no filter. */
    public static List<String> townList = new ArrayList<String>();
    public static boolean hasLocation = false;
    public static double currentLatitude = 0, currentLongitude = 0;
    /** The data version read from "updateflg"; 195 once the bundled database has been copied. */
    public static int dbVersion = 0;

    // #region weather
    public static ForecastDay[] forecastDays = new ForecastDay[7];
    public static String currentDateTime = "", currentTemp = "", weatherDescription = "", locationName = "";
    public static String sunrise = "", sunset = "";
    public static boolean currentWeatherFetched = false;
    /** Icons by condition index 0..47; slot 48 is the unknown condition. */
    public static final int[] weatherIcons = new int[49];

    static {
        Arrays.fill(weatherIcons, R.drawable.wx_unknown);
        weatherIcons[4] = R.drawable.wx_thunder;
        weatherIcons[9] = R.drawable.wx_drizzle;
        weatherIcons[11] = R.drawable.wx_rain;
        weatherIcons[16] = R.drawable.wx_snow;
        weatherIcons[20] = R.drawable.wx_mist;
        weatherIcons[26] = R.drawable.wx_clouds;
        weatherIcons[30] = R.drawable.wx_clouds;
        weatherIcons[32] = R.drawable.wx_clear;
    }

    /**
     * Maps an OpenWeatherMap condition id to its index in weatherIcons: thunderstorm 4, drizzle
     * 9, rain 11, snow 16, mist and fog 20, clear 32, few or scattered clouds 30, broken or
     * overcast clouds 26, anything else 48.
     */
    public static int iconIndex(int weatherId, int day) {
        switch (weatherId / 100) {
            case 2: return 4;
            case 3: return 9;
            case 5: return 11;
            case 6: return 16;
            case 7: return 20;
            case 8: return weatherId == 800 ? 32 : weatherId <= 802 ? 30 : 26;
            default: return 48;
        }
    }

    /** A plain GET; the body as text, or "" when the request fails. */
    public static String httpGet(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            return readBody(conn);
        } catch (Exception e) {
            return "";
        }
    }

    static String readBody(HttpURLConnection conn) throws java.io.IOException {
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
    // #endregion weather

    static boolean isSimplified() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage().equals("zh") && (locale.getScript().equals("Hans")
                || (locale.getScript().equals("") && (locale.getCountry().equals("CN") || locale.getCountry().equals("SG"))));
    }

    /** The display form of the app's Traditional Chinese text: Simplified on a Simplified device. */
    public static String localize(String text) {
        if (text == null || !isSimplified())
            return text;
        return Transliterator.getInstance("Hant-Hans").transliterate(text);
    }

    /** Turns a shown value back into the app's Traditional form before it is compared or queried. */
    public static String normalize(String text) {
        if (text == null || !isSimplified())
            return text;
        return Transliterator.getInstance("Hans-Hant").transliterate(text);
    }

    /** Puts every text inside the layout through localize, as the texts set from code are. */
    public static void setLayoutVisible(ViewGroup layout, boolean visible) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ViewGroup) {
                setLayoutVisible((ViewGroup) child, visible);
            } else if (child instanceof TextView) {
                TextView textView = (TextView) child;
                String text = textView.getText().toString();
                String shown = localize(text);
                if (!shown.equals(text))
                    textView.setText(shown);
            }
        }
    }

    /** The great-circle distance between two points, in metres below 1 km, else in kilometres. */
    public static String formatDistance(double lat, double lon, double fromLat, double fromLon) {
        double dLat = Math.toRadians(lat - fromLat), dLon = Math.toRadians(lon - fromLon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(fromLat))
                * Math.cos(Math.toRadians(lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double metres = 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        if (metres < 1000)
            return Math.round(metres) + "公尺";
        return String.format(Locale.US, "%.1f公里", metres / 1000);
    }
}
