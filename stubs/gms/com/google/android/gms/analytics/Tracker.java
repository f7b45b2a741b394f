// Stand-in for Google Analytics: a tracker; this stand-in sends no hits.
package com.google.android.gms.analytics;

public class Tracker {
    Tracker() {
    }
}
