/*
 * Wraps one map marker from either Google Maps or the Tencent map SDK, kept as a plain Object,
 * together with its driver's user id. Glide loads the marker icon from a URL. animate moves the
 * marker to a new point by first rotating it toward the heading of travel and then sliding it
 * there. The move animation is kept in one AnimatorSet field, so a new move cancels a running one.
 * rotation only turns the marker and does not touch that field.
 */
package com.mivitra.mdispatch.client.core.model.vehicle;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.graphics.Bitmap;
import android.location.Location;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.mivitra.mapprovider.map.MathUtils;
import com.mivitra.mdispatch.library.util.Log;

import java.io.Serializable;

public class VehicleMarker implements Serializable {
    private String userId;

    /**
     * Either a Google Maps Marker or a Tencent Marker. The animate and rotation paths treat
     * anything that is not a Google Marker as a Tencent one.
     */
    private Object marker;
    /**
     * The move animation last started by startAnimate, which cancels it if it is still running
     * when the next move begins.
     */
    private AnimatorSet mAnimatorSet;
    /**
     * The last icon URL requested, which lets setUrl skip loading the same icon again.
     */
    private String mUrl;

    public VehicleMarker(String userId, Object marker) {
        this.userId = userId;
        this.marker = marker;
    }

    public VehicleMarker(Object marker) {
        this.marker = marker;
    }

    /**
     * mUrl is set before the load finishes, so calling again with the same URL while it loads
     * starts no second request. The bitmap arrives later in onResourceReady.
     */
    public synchronized void setUrl(String url, RequestManager glideRequestManager) {
        if (!TextUtils.isEmpty(url) && !url.equals(mUrl)) {
            mUrl = url;
            glideRequestManager.load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    makeFinalIcon(resource);
                }
            });
        }
    }

    /**
     * Converts the bitmap into the descriptor type of whichever SDK owns the marker. A marker of
     * any other type keeps its icon, and exceptions thrown here are caught and dropped.
     */
    private synchronized void makeFinalIcon(Bitmap resource) {
        try {
            if (marker instanceof Marker) {
                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(resource);
                ((Marker) marker).setIcon(icon);
            } else if (marker instanceof com.tencent.tencentmap.mapsdk.maps.model.Marker) {
                com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor icon = com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory.fromBitmap(resource);
                ((com.tencent.tencentmap.mapsdk.maps.model.Marker) marker).setIcon(icon);
            }
        }catch (Exception e){

        }
    }

    public String getUserId() {
        return userId;
    }

    public Object getMarker() {
        return marker;
    }

    @Override
    public boolean equals(Object obj) {
        // Two wrappers are equal when their user ids match, whatever marker objects they hold.
        return obj instanceof VehicleMarker && userId.equals(((VehicleMarker) obj).getUserId());
    }

    /**
     * np is in [longitude, latitude] order, hence index 1 is the latitude. Example: [106.7, 10.8]
     * becomes LatLng(10.8, 106.7).
     */
    public void animate(JsonArray np) {
        LatLng toPosition = new LatLng(np.get(1).getAsDouble(), np.get(0).getAsDouble());
        animate(toPosition);
    }

    /**
     * Location objects are built only so that bearingTo can compute the heading. If the marker
     * already sits at the target, getObjectAnimator returns null and nothing animates.
     */
    public void animate(LatLng toPosition) {
        if (marker instanceof Marker) {
            LatLng markerPosition = ((Marker) marker).getPosition();
            Location startLocation = new Location("GPS");
            startLocation.setLatitude(markerPosition.latitude);
            startLocation.setLongitude(markerPosition.longitude);

            Location endLocation = new Location("GPS");
            endLocation.setLatitude(toPosition.latitude);
            endLocation.setLongitude(toPosition.longitude);

            ObjectAnimator objectAnimatorRotation = getObjectAnimator(startLocation, endLocation);
            if (objectAnimatorRotation == null)
                return;

            startAnimate(toPosition, objectAnimatorRotation, (TypeEvaluator<LatLng>) (fraction, startValue, endValue) -> linear(fraction, startValue, endValue));
        } else {
            // In the Tencent branch the target is converted to the Tencent LatLng type, because
            // the animator sets the marker's position property with values of that type.
            com.tencent.tencentmap.mapsdk.maps.model.LatLng markerPosition = ((com.tencent.tencentmap.mapsdk.maps.model.Marker) marker).getPosition();
            com.tencent.tencentmap.mapsdk.maps.model.LatLng endLatlng = new com.tencent.tencentmap.mapsdk.maps.model.LatLng(toPosition.latitude, toPosition.longitude);

            Location startLocation = new Location("GPS");
            startLocation.setLatitude(markerPosition.latitude);
            startLocation.setLongitude(markerPosition.longitude);

            Location endLocation = new Location("GPS");
            endLocation.setLatitude(endLatlng.latitude);
            endLocation.setLongitude(endLatlng.longitude);

            ObjectAnimator objectAnimatorRotation = getObjectAnimator(startLocation, endLocation);
            if (objectAnimatorRotation == null)
                return;

            startAnimate(endLatlng, objectAnimatorRotation, (TypeEvaluator<com.tencent.tencentmap.mapsdk.maps.model.LatLng>) (fraction, startValue, endValue) -> linear(fraction, startValue, endValue));
        }
    }

    private void startAnimate(Object toPosition, ObjectAnimator objectAnimatorRotation, TypeEvaluator typeEvaluator) {
        // With only an end value given, ObjectAnimator reads the start from the marker's current
        // position through its "position" getter, and sets it through the setter.
        ObjectAnimator animator = ObjectAnimator.ofObject(marker, "position", typeEvaluator, toPosition);
        AnimatorSet set = new AnimatorSet();
        // The duration set on the AnimatorSet applies to both animations. Since rotation plays
        // before the slide, one full move takes about two seconds.
        set.setDuration(1000);
        set.setInterpolator(new LinearInterpolator());
        set.play(objectAnimatorRotation).before(animator);
        // The old move is cancelled before the new one starts, so a marker never runs two position
        // animations against each other.
        if(mAnimatorSet != null && mAnimatorSet.isRunning()){
            Log.e("sss","onUpdateLocation12 mAnimatorSet != null && mAnimatorSet.isRunning()");
            mAnimatorSet.cancel();
        }
        mAnimatorSet = set;
        mAnimatorSet.start();
    }

    @Nullable
    private ObjectAnimator getObjectAnimator(Location currentLocation, Location newLocation ) {
        // Identical coordinates have no heading, so null tells the callers to skip animating.
        if (currentLocation.getLatitude() == newLocation.getLatitude() && currentLocation.getLongitude() == newLocation.getLongitude()) {
            return null;
        }
        float currentRotation;
        // bearingTo gives degrees east of true north, from -180 to 180.
        float newRotation = currentLocation.bearingTo(newLocation);
        if (marker instanceof Marker) {
            currentRotation = ((Marker) marker).getRotation();
        } else {
            currentRotation = ((com.tencent.tencentmap.mapsdk.maps.model.Marker) marker).getRotation();
        }

        currentRotation = MathUtils.degreesToRadians(currentRotation);
        newRotation = MathUtils.degreesToRadians(newRotation);

        currentRotation = MathUtils.normalizeRadians(currentRotation);
        newRotation = MathUtils.normalizeRadians(newRotation);

        // Rotate through the shorter arc
        if (newRotation > currentRotation && (newRotation - currentRotation) > Math.PI) {
            newRotation = (float) (newRotation - (Math.PI * 2));
        } else if (newRotation < currentRotation && (currentRotation - newRotation) > Math.PI) {
            currentRotation = (float) (currentRotation - (Math.PI * 2));
        }

        ObjectAnimator objectAnimatorRotation;
        currentRotation = MathUtils.radiansToDegrees(currentRotation);
        newRotation = MathUtils.radiansToDegrees(newRotation);

        // Animating "rotation" drives the marker's setRotation, from the current heading to the
        // new one.
        if (marker instanceof Marker) {
            objectAnimatorRotation = ObjectAnimator.ofFloat(
                    (Marker) marker, "rotation", new float[]{currentRotation, newRotation});
        } else {
            objectAnimatorRotation = ObjectAnimator.ofFloat(
                    (com.tencent.tencentmap.mapsdk.maps.model.Marker) marker, "rotation", new float[]{currentRotation, newRotation});
        }
        return objectAnimatorRotation;
    }

    /**
     * Turns the marker at once (duration 0) to face from oldLoc toward newLoc, both in [longitude,
     * latitude] order. This set is not stored in mAnimatorSet, so a later startAnimate does not
     * cancel it.
     */
    public void rotation(JsonArray oldLoc, JsonArray newLoc) {
        LatLng oldLat = new LatLng(oldLoc.get(1).getAsDouble(), oldLoc.get(0).getAsDouble());
        LatLng newLat = new LatLng(newLoc.get(1).getAsDouble(), newLoc.get(0).getAsDouble());

        Location startLocation = new Location("GPS");
        startLocation.setLatitude(oldLat.latitude);
        startLocation.setLongitude(oldLat.longitude);

        Location endLocation = new Location("GPS");
        endLocation.setLatitude(newLat.latitude);
        endLocation.setLongitude(newLat.longitude);

        ObjectAnimator objectAnimatorRotation = getObjectAnimator(startLocation, endLocation);
        if (objectAnimatorRotation == null)
            return;

        AnimatorSet set = new AnimatorSet();
        set.setDuration(0);
        set.setInterpolator(new LinearInterpolator());
        set.play(objectAnimatorRotation);
        set.start();
    }


    /**
     * Plain linear interpolation on degrees. Example: fraction 0.5 between (10, 100) and (12, 104)
     * gives (11, 102).
     */
    private LatLng linear(float fraction, LatLng startValue, LatLng endValue) {
        double lat = (endValue.latitude - startValue.latitude) * fraction + startValue.latitude;
        double lng = (endValue.longitude - startValue.longitude) * fraction + startValue.longitude;
        return new LatLng(lat, lng);
    }

    private com.tencent.tencentmap.mapsdk.maps.model.LatLng linear(float fraction, com.tencent.tencentmap.mapsdk.maps.model.LatLng startValue, com.tencent.tencentmap.mapsdk.maps.model.LatLng endValue) {
        double lat = (endValue.latitude - startValue.latitude) * fraction + startValue.latitude;
        double lng = (endValue.longitude - startValue.longitude) * fraction + startValue.longitude;
        return new com.tencent.tencentmap.mapsdk.maps.model.LatLng(lat, lng);
    }
}
