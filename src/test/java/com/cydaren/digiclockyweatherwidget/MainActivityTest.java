/*
 * Runs MainActivity against the local OpenWeatherMapServer with a weather fetch for city 2643743
 * stored in AppPrefs, and expects the splash to be visible right after setup. It then polls until
 * the temperature view has text, idling the main looper and sleeping 25 ms up to 400 times (about
 * 10 s) so a reply posted from a background thread can arrive. The server is stopped in finally so
 * port 80 is freed for later tests.
 */
package com.cydaren.digiclockyweatherwidget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.Paris.Clock.KING.R;
import com.cydaren.digiclockyweatherwidget.helpers.WeatherUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import openweathermap.OpenWeatherMapServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsSplashThenStoredTemperature() throws Exception {
        OpenWeatherMapServer server = new OpenWeatherMapServer(80);
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit()
                    .putInt("WeatherOperation", 1).putInt("LocationID", 2643743).apply();
            WeatherUpdater.forceRefresh = true; // clears the in-flight lock that other tests leave

            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            TextView temperature = activity.findViewById(R.id.temperatureText);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.splashLayout).getVisibility());

            for (int i = 0; i < 400 && temperature.getText().length() == 0; i++) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(25);
            }
            // No TemperatureScale is stored, and the updater tests expect °C in that case.
            assertEquals("10\u00b0C", temperature.getText().toString());
        } finally {
            server.stop();
        }
    }
}
