/*
 * Fetches current weather or location search results in the background and stores them for the
 * widget. Creating an instance runs refresh(), which loads and shuffles the API keys once,
 * throttles repeat ID lookups, builds the query from SharedPreferences and starts a WeatherTask,
 * cancelling any earlier one. The task tries keys in turn through WeatherHttpClient and
 * WeatherParser; on the main thread onPostExecute writes weather to preferences through
 * saveWeather or saveEmptyWeather, or search results to SearchStore, then notifies the listener.
 * The task, key list, preferences and throttle flags are static and shared by every instance.
 */
package com.cydaren.digiclockyweatherwidget.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.Paris.Clock.KING.R;
import com.cydaren.digiclockyweatherwidget.storage.SearchStore;
import com.cydaren.digiclockyweatherwidget.model.SearchResults;
import com.cydaren.digiclockyweatherwidget.model.WeatherData;
import com.cydaren.digiclockyweatherwidget.parser.WeatherParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WeatherUpdater {
    public Context context;

    static WeatherTask task;
    WeatherUpdateListener listener = null;

    /**
     * Loaded from resources once while the class stays loaded, then shuffled so runs start with
     * different keys.
     */
    static List<String> apiKeys;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;

    /**
     * Set when a task starts; in this class it is cleared only by forceRefresh or once 60 s have
     * passed since lastRequestTime.
     */
    static boolean requestInFlight = false;
    static long lastRequestTime = 0;

    static int lastLocationId = -1;
    public static String savedLocation;
    /**
     * When set, the next refresh stores placeholder weather first and ignores requestInFlight.
     */
    public static boolean forceRefresh = false;

    public WeatherUpdater(Context context, WeatherUpdateListener listener) {
        this.refresh(context, listener);
    }

    private void refresh(Context context, WeatherUpdateListener listener) {
        this.context = context;

        if (WeatherUpdater.apiKeys == null) {
            // Povuci sve keyeve
            String[] apiKeysArray = this.context.getResources().getStringArray(R.array.api_app_ids);
            apiKeys = new ArrayList<>(Arrays.asList(apiKeysArray));
            Collections.shuffle(apiKeys);
        }

        // Without a connection nothing happens: prefs are not loaded and the listener is neither
        // stored nor called.
        if (isNetworkAvailable(context)) {
            prefs = this.context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);

            // Resetirajmo "requestInFlight" ukoliko je postavljen forceRefresh
            if (forceRefresh) {
                saveEmptyWeather(); // Spremi prazno
                forceRefresh = false;
                requestInFlight = false;
            }

            // Resetirajmo "requestInFlight" ukoliko je proslo vise od 1 min.
            if (System.currentTimeMillis() > lastRequestTime + 60000)
                requestInFlight = false;

            // Ne mozemo sad napraviti novi zahtjev, jer je stari zahtjev jos u progresu
            if (requestInFlight && prefs.getInt("WeatherOperation", 1) == 1)
                return;

            // The guard above applies only when WeatherOperation is 1, the default; searches
            // always proceed. Example: an ID request at t=0 blocks another at t=30 s, but one at
            // t=61 s goes ahead.
            lastRequestTime = System.currentTimeMillis();
            requestInFlight = true;

            this.listener = listener;

            String query = "";
            // Operation 1 uses the stored LocationID, so a missing one becomes the query "-1";
            // otherwise savedLocation is used, and when it is null the query stays empty and the
            // task makes no request.
            if (prefs.getInt("WeatherOperation", 1) == 1) {
                // Lokacija je ID
                query = query + prefs.getInt("LocationID", -1);
            } else {
                // lokacija je string
                if (savedLocation != null) {
                    query = savedLocation;
                }
            }

            // A cancelled AsyncTask skips onPostExecute, so only the newest task writes results.
            if (task != null) {
                task.cancel(true);
                task = null;
            }
            task = new WeatherTask();
            task.query = query;
            task.execute(query);
        }
    }

    // Spremi podatke o vremenu, ili prazno stanje ako ih nema
    public void onWeatherData(WeatherData weatherData) {
        // parseWeather sets location only after coord, sys and name are all read, so a null
        // location marks a failed or incomplete response.
        if (weatherData == null || weatherData.location == null) {
            saveEmptyWeather();
            return;
        }

        saveWeather(weatherData);
    }

    public class WeatherTask extends AsyncTask<String, Void, Object> {
        /**
         * Read in the background from prefs: 1 fetches weather by id, 2 runs a location search,
         * and any other value fetches nothing.
         */
        private int operation;
        String query;

        @Override
        protected Object doInBackground(String... params) {
            return fetchWeather(params);
        }

        protected Object fetchWeather(String... params) {
            final String query = params[0];
            Object result = null;

            // The operation is reread in the background, with the same default of 1 used to build
            // the query.
            operation = prefs.getInt("WeatherOperation", 1);

            String encodedQuery = "";

            try {
                // Encoded here because WeatherHttpClient appends the text unchanged; the
                // one-argument encode is only a fallback.
                encodedQuery = URLEncoder.encode(query, "UTF-8");
            } catch (UnsupportedEncodingException e2) {
                encodedQuery = URLEncoder.encode(query);
            }

            // A key is given up only when its attempt throws; a null or unparseable response still
            // ends the loop with that result. An empty key list leaves the result null.
            for (int i = 0; i < WeatherUpdater.apiKeys.size(); i++) {
                boolean success = true;
                String key = WeatherUpdater.apiKeys.get(i);
                try {
                    // The network is checked again for each key, since the task runs after refresh
                    // returns.
                    if (encodedQuery.length() > 0 && WeatherUpdater.isNetworkAvailable(WeatherUpdater.this.context)) {
                        switch (this.operation) {
                            case 1:
                                result = WeatherParser.parseWeather(new WeatherHttpClient().getWeatherData(encodedQuery, true, key));
                                break;
                            case 2:
                                result = WeatherParser.parseSearchResults(new WeatherHttpClient().searchKeywordForLocations(encodedQuery, key));
                                SearchResults searchResults = (SearchResults) result;
                                if (searchResults != null) {
                                    // Keeps the unencoded text that was searched for.
                                    searchResults.query = query;
                                }
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }

                if (success)
                    break;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                // A null result matches neither branch, so nothing is saved, but the listener is
                // still called.
                if (result instanceof WeatherData) {
                    WeatherData weatherData = (WeatherData) result;
                    super.onPostExecute(weatherData);
                    onWeatherData(weatherData);
                } else if (result instanceof SearchResults) {
                    SearchResults searchResult = (SearchResults) result;
                    if (searchResult != null && searchResult.items != null) {
                        SearchStore.saveResults(context, searchResult);
                    }
                    super.onPostExecute(searchResult);
                }

                if (listener != null) {
                    listener.onWeatherUpdated(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Spremi weather data
    public void saveWeather(WeatherData weatherData) {

        editor = prefs.edit();
        // Needs prefs to have been loaded by refresh().
        editor.putLong("LastWeatherUpdateTime", System.currentTimeMillis());

        // Temperatura, spremi float i string
        float temperature = weatherData.temperature.getTemp();
        editor.putFloat("TemperatureValueFloat", temperature);

        String pref = prefs.getString("TemperatureScale", "");
        String temperatureString;

        // The stored float is the API value as received and is treated as Kelvin. Example: 293.15
        // gives "20°C", or "68°F" when TemperatureScale is F in either case; any other value, or
        // none, gives Celsius.
        if (pref.equalsIgnoreCase("F")) temperatureString = String.valueOf(Math.round(kelvinToFahrenheit(temperature))) + (char) 0x00B0 + "F";
        else temperatureString = String.valueOf(Math.round(kelvinToCelsius(temperature))) + (char) 0x00B0 + "C";
        editor.putString("TemperatureValueString", temperatureString);

        // The icon key is the condition id with a leading underscore, e.g. 500 becomes "_500".
        String code = "_" + weatherData.currentCondition.getWeatherId();

        editor.putString("WeatherIcon", code);

        editor.apply();
    }

    /**
     * Writes "--" with the current scale and an empty icon; the update time and float temperature
     * keep their old values. Needs prefs to be loaded.
     */
    public void saveEmptyWeather() {
        String pref = prefs.getString("TemperatureScale", "");
        String temperatureString;

        if (pref.equalsIgnoreCase("F")) temperatureString = "--" + (char) 0x00B0 + "F";
        else temperatureString = "--" + (char) 0x00B0 + "C";

        editor = prefs.edit();
        editor.putString("TemperatureValueString", temperatureString);
        editor.putString("WeatherIcon", "");
        editor.apply();
    }

    // Konverzija temperature
    public static float kelvinToCelsius(float temp) {
        // Example: 273.15 gives 0.
        return (float) (temp - 273.15);
    }

    public static float kelvinToFahrenheit(float temp) {
        // Example: 373.15 gives 212.
        return (float) (1.8f * (temp - 273.15) + 32);
    }

    public interface WeatherUpdateListener {
        public void onWeatherUpdated(Context context);
    }

    // Dostupnost interneta
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting also counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
