/*
 * Shows the splash layout over the main screen and starts a weather update with itself as
 * listener. On the callback, the temperature view is filled from the AppPrefs string
 * TemperatureValueString, not from anything passed in, so it shows whatever the update last
 * stored.
 */
package com.cydaren.digiclockyweatherwidget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.Paris.Clock.KING.R;
import com.cydaren.digiclockyweatherwidget.helpers.SplashView;
import com.cydaren.digiclockyweatherwidget.helpers.WeatherUpdater;

// Pocetni zaslon: splash preko temperature
public class MainActivity extends Activity implements WeatherUpdater.WeatherUpdateListener {
    private TextView temperatureText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        temperatureText = findViewById(R.id.temperatureText);

        new SplashView(findViewById(R.id.splashLayout));
        new WeatherUpdater(this, this);
    }

    // Prikazi spremljenu temperaturu
    @Override
    public void onWeatherUpdated(Context context) {
        // A missing key gives an empty string, so the view stays blank.
        temperatureText.setText(getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getString("TemperatureValueString", ""));
    }
}
