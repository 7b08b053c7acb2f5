/*
 * Starts the local OpenWeatherMapServer on port 80 and seeds AppPrefs and WeatherUpdater's saved
 * keyword from -D properties. It then builds MainActivity and prints the splash, progress and
 * temperature once per simulated second, followed by any search results stored in AppPrefs.
 */
package com.cydaren.digiclockyweatherwidget;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Paris.Clock.KING.R;
import com.cydaren.digiclockyweatherwidget.helpers.WeatherHttpClient;
import com.cydaren.digiclockyweatherwidget.helpers.WeatherUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import openweathermap.OpenWeatherMapServer;

// The README's start command (mvn test -Dtest=AppStart ...), not a test: starts the OpenWeatherMap
// stand-in, writes the -D settings into AppPrefs, launches the app in Robolectric and prints its screen.
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        OpenWeatherMapServer server = new OpenWeatherMapServer(80);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        // Defaults without properties are WeatherOperation 1, LocationID 2988507 and scale C. The
        // tests use operation 1 to fetch weather by LocationID and 2 to search by keyword.
        prefs.edit().putInt("WeatherOperation", Integer.getInteger("WeatherOperation", 1))
                .putInt("LocationID", Integer.getInteger("LocationID", 2988507))
                .putString("TemperatureScale", System.getProperty("TemperatureScale", "C")).apply();
        // Without -DKeyword this sets null.
        WeatherUpdater.savedLocation = System.getProperty("Keyword");
        System.out.println("weather server reachable: " + new WeatherHttpClient().checkServer());

        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View splash = activity.findViewById(R.id.splashLayout);
        ProgressBar bar = activity.findViewById(R.id.loadingProgressBar);
        TextView temperature = activity.findViewById(R.id.temperatureText);
        // Each of the nine rounds, t=0 to 8, sleeps 100 ms of real time so a background fetch can
        // progress, then moves the main looper clock one second so the splash timers run.
        // SplashViewTest expects the splash to be gone after 7 s.
        for (int second = 0; second <= 8; second++) {
            System.out.println("t=" + second + "s  splash " + (splash.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                    + ", progress " + bar.getProgress() + "/" + bar.getMax() + "  temperature: \"" + temperature.getText() + "\"");
            Thread.sleep(100);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Prints one line per stored result, and none unless a search ran.
        for (int i = 0; i < prefs.getInt("SearchResultCount", 0); i++) {
            System.out.println("search \"" + prefs.getString("SearchQuery", "") + "\": " + prefs.getInt("SearchResultId" + i, 0)
                    + " " + prefs.getString("SearchResultName" + i, ""));
        }
        server.stop();
    }
}
