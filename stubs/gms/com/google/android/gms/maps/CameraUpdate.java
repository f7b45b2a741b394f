// Stand-in for Google Play services maps: a camera change, applied by GoogleMap.moveCamera/animateCamera.
package com.google.android.gms.maps;

public final class CameraUpdate {
    interface Change {
        void apply(GoogleMap map);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
