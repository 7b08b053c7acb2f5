// Stand-in for the outside CMS library's SplashTracker, which no registry serves: it only lets
// SplashView run, and tracks nothing.
package com.kovacnicaCmsLibrary;

public class SplashTracker {
    public static void splashStarted() {
    }

    public static void splashFinished() {
    }
}
