/*
 * Checks SplashView's timing on a splash layout inflated into a bare Activity by advancing
 * Robolectric's main-looper clock rather than waiting. The bar must fill to 7000 over seven
 * seconds while the layout stays visible and clickable; then the layout hides and its background
 * bitmap is recycled. It also checks an early finish() and that a null layout schedules nothing.
 */
package com.cydaren.digiclockyweatherwidget.helpers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.Paris.Clock.KING.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashViewTest {
    private RelativeLayout layout;
    private ProgressBar bar;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.splash, null);
        bar = layout.findViewById(R.id.loadingProgressBar);
    }

    @Test
    public void splashFillsBarOverSevenSecondsThenHides() {
        new SplashView(layout);
        // The background must be a bitmap as wide as SplashView's static screen width and at least
        // as tall as its screen height.
        Bitmap background = ((BitmapDrawable) ((ImageView) layout.findViewById(R.id.loadingBackGroundPreview)).getDrawable()).getBitmap();
        assertEquals((int) SplashView.screenWidth, background.getWidth());
        assertTrue(background.getHeight() >= SplashView.screenHeight);

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After 2 s the bar is near 2000 of 7000, and the test only asks for a value strictly
        // between 1000 and 3000.
        assertTrue(bar.getProgress() > 1000 && bar.getProgress() < 3000);
        assertTrue(layout.isClickable());
        assertEquals(View.VISIBLE, layout.getVisibility());

        // Another 6 s puts the clock at 8 s, past the 7 s fill.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(7000, bar.getProgress());
        assertEquals(View.GONE, layout.getVisibility());
        assertTrue(background.isRecycled());
    }

    @Test
    public void earlyFinishFillsBarAndHides() {
        SplashView splash = new SplashView(layout);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        splash.finish();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(7000, bar.getProgress());
        assertEquals(View.GONE, layout.getVisibility());
    }

    @Test
    public void nullLayoutStartsNoTimer() {
        // Idling first drains work left from setup, so isIdle reflects only the null construction.
        shadowOf(getMainLooper()).idle();
        new SplashView(null);
        assertTrue(shadowOf(getMainLooper()).isIdle());
    }
}
