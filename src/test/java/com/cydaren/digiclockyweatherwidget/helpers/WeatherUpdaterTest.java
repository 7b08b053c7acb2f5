/*
 * Runs WeatherUpdater against the local OpenWeatherMapServer: update() creates an updater with a
 * flag-setting listener and polls until it is called, then the tests read AppPrefs. setUp resets
 * the updater's static fields because they outlive each test in the same JVM. A fresh server on
 * port 80 is started per test and stopped in tearDown.
 */
package com.cydaren.digiclockyweatherwidget.helpers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import openweathermap.OpenWeatherMapServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherUpdaterTest {
    private OpenWeatherMapServer server;
    private Context context;
    private SharedPreferences prefs;
    /**
     * An array so the lambda can set it; told() reads and clears it, so each update() starts from
     * false.
     */
    private final boolean[] told = {false};
    private final WeatherUpdater.WeatherUpdateListener listener = c -> told[0] = true;

    @Before
    public void setUp() throws Exception {
        server = new OpenWeatherMapServer(80);
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        WeatherUpdater.task = null;
        WeatherUpdater.requestInFlight = false;
        WeatherUpdater.savedLocation = null;
        WeatherUpdater.forceRefresh = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Cekaj da updater javi listeneru
    private boolean told() throws InterruptedException {
        // Up to 400 rounds of idling the main looper and sleeping 25 ms (about 10 s), so a reply
        // posted from a background fetch is delivered. False means no callback came.
        for (int i = 0; i < 400 && !told[0]; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
        }
        boolean wasTold = told[0];
        told[0] = false;
        return wasTold;
    }

    private boolean update() throws InterruptedException {
        new WeatherUpdater(context, listener);
        return told();
    }

    @Test
    public void weatherForCityIdIsSavedInChosenScale() throws Exception {
        prefs.edit().putInt("WeatherOperation", 1).putInt("LocationID", 2988507).apply();
        assertTrue(update());
        // 20°C is 293.15 K minus 273.15, and the Kelvin value itself is kept in
        // TemperatureValueFloat.
        assertEquals("20\u00b0C", prefs.getString("TemperatureValueString", null));
        assertEquals("_800", prefs.getString("WeatherIcon", null));
        assertEquals(293.15f, prefs.getFloat("TemperatureValueFloat", 0), 0.001f);
        assertTrue(prefs.getLong("LastWeatherUpdateTime", 0) > 0);

        // The first update leaves requestInFlight true, as the forceRefresh test also asserts;
        // clearing it lets this second fetch run.
        WeatherUpdater.requestInFlight = false;
        prefs.edit().putString("TemperatureScale", "F").putInt("LocationID", 4717560).apply();
        assertTrue(update());
        assertEquals("81\u00b0F", prefs.getString("TemperatureValueString", null));
        assertEquals("_803", prefs.getString("WeatherIcon", null));
    }

    @Test
    public void unknownCityIdSavesEmptyWeather() throws Exception {
        // WeatherIcon is preset so the test can see the 404 for id 1 overwrite it with an empty
        // icon.
        prefs.edit().putInt("WeatherOperation", 1).putInt("LocationID", 1).putString("WeatherIcon", "_800").apply();
        assertTrue(update());
        assertEquals("--\u00b0C", prefs.getString("TemperatureValueString", null));
        assertEquals("", prefs.getString("WeatherIcon", null));
    }

    @Test
    public void searchStoresMatchingCitiesAndEmptyKeywordStoresNothing() throws Exception {
        prefs.edit().putInt("WeatherOperation", 2).apply();
        // The server matches case-insensitive substrings, so "pAr" finds both Paris rows, and the
        // query is stored as typed.
        WeatherUpdater.savedLocation = "pAr";
        assertTrue(update());
        assertEquals("pAr", prefs.getString("SearchQuery", null));
        assertEquals(2, prefs.getInt("SearchResultCount", 0));
        assertEquals("Paris, FR", prefs.getString("SearchResultName0", null));
        assertEquals(2988507, prefs.getInt("SearchResultId0", 0));
        assertEquals("Paris, US", prefs.getString("SearchResultName1", null));
        assertEquals(4717560, prefs.getInt("SearchResultId1", 0));

        WeatherUpdater.savedLocation = "zag";
        assertTrue(update());
        assertEquals(1, prefs.getInt("SearchResultCount", 0));
        assertEquals("Zagreb, HR", prefs.getString("SearchResultName0", null));
        // Slot 1 from the two-result search must be removed, not left stale.
        assertFalse(prefs.contains("SearchResultName1"));

        // An empty keyword still calls the listener but stores no new search, so the query stays
        // "zag".
        WeatherUpdater.savedLocation = "";
        assertTrue(update());
        assertEquals("zag", prefs.getString("SearchQuery", null));
    }

    @Test
    public void forceRefreshBlanksWeatherAndFetchesPastTheLock() throws Exception {
        prefs.edit().putInt("WeatherOperation", 1).putInt("LocationID", 3186886).apply();
        assertTrue(update());
        assertTrue(WeatherUpdater.requestInFlight);

        WeatherUpdater.forceRefresh = true;
        new WeatherUpdater(context, listener);
        // This is read before told() pumps the looper, so the forced blanking to "--°C" must
        // already have happened inside the constructor.
        assertEquals("--\u00b0C", prefs.getString("TemperatureValueString", null));
        assertTrue(told());
        assertEquals("3\u00b0C", prefs.getString("TemperatureValueString", null));
        assertFalse(WeatherUpdater.forceRefresh);
    }

    @Test
    public void checkServerIsKeptFor20Seconds() {
        WeatherHttpClient client = new WeatherHttpClient();
        WeatherHttpClient.lastCheckTime = 0;
        assertTrue(client.checkServer());

        server.stop();
        assertTrue(client.checkServer());
        // Once a check succeeds its result is reused, so stopping the server changes nothing until
        // 20001 ms (just over 20 s) have passed.
        WeatherHttpClient.lastCheckTime = System.currentTimeMillis() - 20001;
        assertFalse(client.checkServer());
    }
}
