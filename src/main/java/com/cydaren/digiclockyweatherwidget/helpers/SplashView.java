/*
 * Shows a full-screen splash over a given RelativeLayout, fills its progress bar over seven
 * seconds, then runs the bar to full, fades the layout out and hides it. The constructor binds the
 * child views, picks a background image scaled to cover the screen (or a translucent black fill),
 * and starts a CountDownTimer whose ticks advance the bar. finish() starts the closing sequence:
 * the timer calls it when it ends, and other code may call it sooner; it cancels the timer, then
 * chains the bar animation, the fade and hide(), which frees the cached bitmap. SplashTracker is
 * told when the splash starts and finishes.
 */
package com.cydaren.digiclockyweatherwidget.helpers;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.Paris.Clock.KING.R;
import com.kovacnicaCmsLibrary.SplashTracker;

// Splash zaslon pri pokretanju
public class SplashView {
    /**
     * Taken from the layout in bindViews; stays null when no layout is given.
     */
    private Context context;
    private ProgressBar progressBar;
    private ImageView backgroundPreview; // Preview pozadine

    private RelativeLayout layout;
    private CountDownTimer timer;
    private Bitmap bitmap; // Bitmap cache
    /**
     * Milliseconds of progress counted tick by tick rather than read from the timer, so it can
     * trail real time when ticks arrive late.
     */
    private int progress = 0;
    private int totalDuration = 7000; // ukupno trajanje u milisekundama
    private int tickInterval = 20; // tik u milisekundama
    /**
     * Set by finish(); the timer's onFinish checks it before calling finish().
     */
    private boolean finished = false;

    public SplashView(RelativeLayout layout) {
        SplashTracker.splashStarted();

        bindViews(layout);

        // A non-null preview means the layout, and so the context, were bound. The app's
        // loading_splash drawable takes precedence over android_v, and if neither exists a
        // translucent black fill is used instead of an image.
        if (backgroundPreview == null) {
            // Nista
        } else if (context != null && context.getResources().getIdentifier("loading_splash", "drawable", context.getPackageName()) != 0) {
            loadBackground("loading_splash"); // Ucitajmo preview vlastite pozadine
        } else if (context != null && context.getResources().getIdentifier("android_v", "drawable", context.getPackageName()) != 0) {
            loadBackground("android_v"); // Ucitajmo preview pozadine
        } else {
            backgroundPreview.setBackgroundColor(Color.parseColor("#BE000000"));
        }

        startTimer(); // Pokrenimo splash
    }

    // Ucitaj pozadinu
    private void loadBackground(String background) {
        // The caller passes only names it has already found; a decode that still fails gives null,
        // handled below.
        bitmap = BitmapFactory.decodeResource(this.context.getResources(), context.getResources().getIdentifier(background, "drawable", context.getPackageName()));

        if (bitmap != null) {
            measureScreen(context);

            // Cover-fit scaling: the larger factor makes the image fill both dimensions,
            // overflowing in the other. Example: screen 1080x1920 and bitmap 540x800 give factors
            // 2.0 and 2.4, so the bitmap becomes 1296x1920.
            float scaleWidth = screenWidth / bitmap.getWidth();
            float scaleHeight = screenHeight / bitmap.getHeight();
            float ratioMultiplier = Math.max(scaleWidth, scaleHeight);

            int bitmapScaledWidth = (int) (bitmap.getWidth() * ratioMultiplier);
            int bitmapScaledHeight = (int) (bitmap.getHeight() * ratioMultiplier);

            // The scaled copy replaces the field, so the bitmap hide() recycles is the one the
            // ImageView shows.
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmapScaledWidth, bitmapScaledHeight, true);

            backgroundPreview.setImageBitmap(bitmap);
        } else {
            backgroundPreview.setBackgroundColor(Color.parseColor("#BE000000"));
        }
    }

    /**
     * Static, so the last measurement is shared by every SplashView and any class that reads it;
     * written only by measureScreen.
     */
    public static float screenWidth;
    public static float screenHeight;

    // Izmjeri zaslon
    public void measureScreen(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Pixel size of the default display as the window manager reports it.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }

    // Bind view-ove
    private void bindViews(RelativeLayout layout) {
        this.layout = layout;
        // With a null layout every view and the context stay null, and startTimer and fadeOut
        // return early.
        if (layout != null) {
            this.progressBar = layout.findViewById(R.id.loadingProgressBar);
            this.backgroundPreview = layout.findViewById(R.id.loadingBackGroundPreview);
            this.context = layout.getContext();
        }
    }

    // Pokreni timer
    private void startTimer() {
        // Without a progress bar no timer starts, so the splash stays until finish() is called
        // from elsewhere.
        if (progressBar == null || layout == null)
            return;

        // The max equals the duration in ms, so progress values are milliseconds.
        progressBar.setMax(totalDuration); // postavi progress bare na max

        // An empty listener makes the layout clickable, so taps land on the splash instead of the
        // views beneath it.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Timer traje 7 sekundi, odbrojava u 20ms intervalima.
        timer = new CountDownTimer(totalDuration, tickInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: after 100 ticks progress is 2000 of 7000; values past the max are not
                // pushed to the bar.
                progress = progress + tickInterval;
                if (progress > totalDuration) {

                } else if (progressBar != null) {
                    progressBar.setProgress(progress); // azuriraj progress bar
                }
            }

            @Override
            public void onFinish() {
                if (!finished) {
                    finish();
                }
            }
        }.start();
    }

    // Zovi za zatvaranje splashscreen-a
    public void finish() {
        SplashTracker.splashFinished();

        finished = true;
        // UVIJEK ZAUSTAVLJAJ TIMER
        if (timer != null) {
            // Stops further ticks so they cannot overwrite the animated progress.
            timer.cancel();
        }
        if (progressBar != null) {
            // Runs from wherever the ticks left the bar to its max in 300 ms, so the bar always
            // visibly completes before the fade. Example: stopped at 4000 of 7000, the remaining
            // 3000 sweep by in 300 ms.
            ValueAnimator anim = ValueAnimator.ofInt(progressBar.getProgress(), progressBar.getMax());
            anim.setDuration(300);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Sakrij splash
                    fadeOut();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animProgress = (Integer) animation.getAnimatedValue();
                    progressBar.setProgress(animProgress);
                }
            });

            anim.start();

        } else {
            // Sakrij splash
            fadeOut();
        }
    }

    /**
     * Runs after the bar animation, or directly when there is no bar; fades the whole layout to
     * transparent at a constant rate over 300 ms, then hide() follows.
     */
    private void fadeOut() {
        if (this.layout == null)
            return;

        // Animiraj fade out
        layout.animate()
                .alpha(0.0f)
                .setDuration(300)
                .setInterpolator(new LinearInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hide();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        hide(); // I kod prekinute animacije splash ipak sakrijemo
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }


    // "Sakrij" splash - obrisi layout od referenci
    private void hide() {
        // Postavi na null click listenera, cisto za svaki slucaj
        layout.setOnClickListener(null);

        // Sakrij layout
        layout.setVisibility(View.GONE);

        // Bitmap cache oslobodi
        if (bitmap != null) {
            // Recycled only once the layout is GONE and no longer drawn; nulling the field lets a
            // later hide() skip it.
            bitmap.recycle();
            bitmap = null;
        }
    }
}
