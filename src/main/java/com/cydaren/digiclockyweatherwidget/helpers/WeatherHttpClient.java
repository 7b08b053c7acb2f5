/*
 * Sends plain HTTP GETs to the OpenWeatherMap API and returns response bodies as raw text for the
 * parser, or null on failure. The availability probe and current weather use HttpURLConnection,
 * while the location search uses Apache's DefaultHttpClient. The probe result and its timestamp
 * are static, so all instances share one throttled answer. Query text is appended to the URLs
 * unchanged, so callers must encode it first; WeatherUpdater does.
 */
package com.cydaren.digiclockyweatherwidget.helpers;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class WeatherHttpClient {
    /**
     * Each base URL ends in an open query parameter; the caller's value, the key parameter and the
     * key are concatenated after it.
     */
    private static String cityWeatherUrl = "http://api.openweathermap.org/data/2.5/weather?q=";
    private static String cityIdWeatherUrl = "http://api.openweathermap.org/data/2.5/weather?id=";
    private static String searchUrl = "http://api.openweathermap.org/data/2.5/find?q=";
    private static String searchSuffix = "&type=like&mode=json";
    private static String appIdParam = "&APPID=";
    private static String iconBaseUrl = "http://openweathermap.org/img/w/";

    /**
     * Static and shared by all instances; starting at 0 lets the first check run.
     */
    public static long lastCheckTime = 0L;

    public static boolean serverAvailable = false;

    /**
     * Returns the cached answer for 20 s after the last check. Example: checked at t, a call at
     * t+15 s returns the old result and one at t+25 s probes again. The timestamp is set before
     * probing, so a slow or failed probe still blocks new ones for 20 s.
     */
    public boolean checkServer() {
        // Provjeri jednom u 20 sekundi
        if (System.currentTimeMillis() - lastCheckTime < 20000L)
            return serverAvailable;

        lastCheckTime = System.currentTimeMillis();

        HttpURLConnection con = null;
        try {
            // The probe only opens a connection and reads no response, so any HTTP status counts
            // as available and only a connection failure as unavailable.
            URL url = new URL(cityWeatherUrl + "abcdefg"+ searchSuffix);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.setDoOutput(true);
            // Only the connect phase is bounded, at 70 s.
            con.setConnectTimeout(70000);
            con.connect();
            con.disconnect();
            serverAvailable = true;
        } catch (Throwable t) {
            Log.i("WeatherHttpClient", "HttpClient, server nedostupan");
            serverAvailable = false;
        } finally {
            try {
                // con is null if the URL could not be built; the resulting exception is swallowed
                // here.
                con.disconnect();
            } catch (Throwable t) {

            }
        }

        return serverAvailable;
    }

    // Povuci weather data
    public String getWeatherData(String location, boolean cityId, String appId) {
        // cityId picks the id= endpoint instead of q=, so location is either a numeric id or a
        // city name.
        HttpURLConnection con = null;
        InputStream is = null;
        StringBuffer result = null;

        try {
            String url = cityWeatherUrl;
            if (cityId) {
                url = cityIdWeatherUrl;
            }
            con = (HttpURLConnection) new URL(url + location + appIdParam + appId).openConnection();
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setConnectTimeout(70000);
            con.connect();

            // HttpURLConnection.getInputStream throws for error statuses such as 404, which lands
            // in the catch and gives null.
            result = new StringBuffer();
            is = con.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));

            String line = null;
            while ((line = rd.readLine()) != null) {
                // Every line, the last included, gets CRLF appended, since readLine strips the
                // original terminators.
                result.append(line).append("\r\n");
            }

            is.close();
            con.disconnect();

            return result.toString();
            
        } catch (Throwable t) {
            Log.i("WeatherHttpClient", "HttpClient, getWeatherData, greska kod konekcije. Location: " + location + ", useLocationId: " + cityId);
        } finally {
            try {
                is.close();
            } catch (Throwable t) {
            }
            try {
                con.disconnect();
            } catch (Throwable t) {
            }
        }
        // Reached only after an exception, so no partial text is returned. The finally block
        // tolerates null streams, because the throw is caught.
        return null;
    }


    // Pretrazi i nadji lokacije
    public String searchKeywordForLocations(String keyword, String appId) {
        // A non-200 status closes the body and throws into the catch, so the result stays null.
        HttpUriRequest request;
        HttpResponse response;
        String result = null;

        try {
            request = new HttpGet(searchUrl + keyword + searchSuffix + appIdParam + appId);
            response = new DefaultHttpClient().execute(request);

            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                response.getEntity().getContent().close();
                throw new IOException(response.getStatusLine().getReasonPhrase());
            }
            ByteArrayOutputStream ostream = new ByteArrayOutputStream();
            response.getEntity().writeTo(ostream);
            // Decoded with the platform's default charset.
            result = ostream.toString();
            ostream.close();
        } catch (Exception e) {
            Log.i("WeatherHttpClient", "HttpClient, searchKeywordForLocations, greska kod konekcije. keyword: " + keyword);
        }

        return result;
    }
}
