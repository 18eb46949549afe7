package tw.alvenor.free.travel.taiwan;

/** One day of the weather forecast, as WeatherActivity fills and shows it. */
public class ForecastDay {
    public String weekday, date, minTemp, maxTemp, icon, rainProbability, description;
}
