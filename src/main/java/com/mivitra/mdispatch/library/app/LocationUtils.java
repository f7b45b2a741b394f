package com.mivitra.mdispatch.library.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.mivitra.mdispatch.R;

/**
 * Static helpers for the location permission, Play services availability and location settings
 * checks.
 */
public abstract class LocationUtils {

    /**
     * Callback interface for requesting activity
     */
    public interface Listener {
        void onSuccess();
    }

    /**
     * Dialog fragment to show "We need location permission" message and trigger request permission
     * if needed
     */
    public static class RationaleDialog extends DialogFragment {

        private static final String finishKey = "finish";
        private static final String requestCodeKey = "requestCode";
        /**
         * Read from the arguments in onCreateDialog. It is cleared when the user proceeds, so
         * onDismiss then keeps the activity open.
         */
        private boolean finishOnDismiss = false;

        /**
         * Helper to construct new instance of the dialog fragment.
         *
         * @param finish      If Activity associated with it should be finished on dismiss
         * @param requestCode Request code for the associated Activity request permission callback
         */
        public static RationaleDialog newInstance(int requestCode, boolean finish) {
            Bundle arguments = new Bundle();
            arguments.putInt(requestCodeKey, requestCode);
            arguments.putBoolean(finishKey, finish);

            RationaleDialog dialog = new RationaleDialog();
            // Values go in the arguments bundle because it survives fragment recreation, while
            // fields do not.
            dialog.setArguments(arguments);

            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle arguments = getArguments();
            final int requestCode = arguments.getInt(requestCodeKey);
            finishOnDismiss = arguments.getBoolean(finishKey);

            return new AlertDialog.Builder(getActivity(), R.style.AppCompat_AlertDialog)
                    .setMessage(R.string.requesting_location_access_rationale)
                    .setPositiveButton(android.R.string.ok, (dialog, which) ->
                            requestLocationPermission(requestCode, dialog, which))
                    .setCancelable(false)
                    .setNegativeButton(android.R.string.cancel,
                            RationaleDialog::onCancelClick)
                    .create();
        }

        private void requestLocationPermission(int requestCode,
                                               DialogInterface dialog, int which) {
            ActivityCompat
                    .requestPermissions(getActivity(),
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            requestCode);

            // onDismiss runs after this click, so clearing the flag here keeps the activity alive
            // while the system permission prompt shows.
            finishOnDismiss = false; // User chose to continue
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);

            Activity activity = getActivity();
            // The fragment may already be detached, in which case there is no activity to finish.
            if (finishOnDismiss && activity != null) {
                activity.finish();
            }
        }

        // Cancel does nothing beyond dismissing the dialog
        private static void onCancelClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Dialog fragment to show the location access message, optionally finishing the activity
     * on dismiss
     */
    public static class PermissionDeniedDialog extends DialogFragment {

        private static final String finishKey = "finish";
        private boolean finishOnDismiss = false;

        /**
         * Helper to construct new instance of the dialog fragment.
         *
         * @param finish If Activity associated with it should be finished on dismiss
         */
        public static PermissionDeniedDialog newInstance(boolean finish) {
            Bundle arguments = new Bundle();
            arguments.putBoolean(finishKey, finish);

            PermissionDeniedDialog dialog = new PermissionDeniedDialog();
            dialog.setArguments(arguments);

            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle arguments = getArguments();
            finishOnDismiss = arguments.getBoolean(finishKey);

            return new AlertDialog.Builder(getActivity(), R.style.AppCompat_AlertDialog)
                    .setCancelable(false)
                    .setMessage(R.string.requesting_location_access_rationale)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            Activity activity = getActivity();
            if (finishOnDismiss && activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Dialog fragment to show the Google Play services error dialog when the user can resolve
     * the error
     */
    public static class ErrorDialogFragment extends DialogFragment {

        private static final String errorCodeKey = "errorCode";
        private static final String requestCodeKey = "requestCode";

        /**
         * Helper to construct new instance of the dialog fragment.
         *
         * @param requestCode Request code to pass in GoogleApiAvailability.getErrorDialog()
         * @param errorCode   Error code to pass in GoogleApiAvailability.getErrorDialog()
         */
        public static ErrorDialogFragment newInstance(int requestCode, int errorCode) {
            Bundle arguments = new Bundle();
            arguments.putInt(requestCodeKey, requestCode);
            arguments.putInt(errorCodeKey, errorCode);

            ErrorDialogFragment dialog = new ErrorDialogFragment();
            // Set on the fragment as well as on the dialog, so back or an outside tap cannot
            // dismiss it.
            dialog.setCancelable(false);
            dialog.setArguments(arguments);

            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int requestCode = getArguments().getInt(requestCodeKey);
            int errorCode = getArguments().getInt(errorCodeKey);

            // The user's resolution of the Play services error returns to the activity's
            // onActivityResult with requestCode.
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(
                    getActivity(), errorCode, requestCode);
            dialog.setCancelable(false);
            return dialog;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }
    }

    /**
     * Requests google play services location API to check device availability and displays
     * appropriate UI message to the user when necessary.
     * activity implements onActivityResult() callback.
     *
     * @param activity    Activity
     * @param requestCode Request code
     * @param listener    Listener
     */
    public static void isProviderEnabled(Activity activity, int requestCode, Listener listener) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        // Three outcomes. Play services present leads to the settings check. A resolvable error
        // shows the error dialog. Any other error calls the listener directly, so the caller goes
        // on without Play services.
        if (resultCode == ConnectionResult.SUCCESS) {
            GoogleApiClient gClient = new GoogleApiClient.Builder(activity).addApi(LocationServices.API).build();
            gClient.connect();

            // High-accuracy updates every 700 ms, no faster than 500 ms, and only after a 3 m
            // move. The request is used only to ask whether the device settings can satisfy it.
            LocationRequest locationRequest = LocationRequest.create()
                    .setFastestInterval(500)
                    .setInterval(700)
                    .setSmallestDisplacement(3)
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);
            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(
                            gClient, builder.build());
            // The client is only needed for this one check, so it is disconnected with its result.
            result.setResultCallback(locationSettingsResult -> {
                    gClient.disconnect();
                    handleSettingsResult(listener, activity, requestCode, locationSettingsResult);
            });
        } else if (apiAvailability.isUserResolvableError(resultCode)) {
            ErrorDialogFragment
                    .newInstance(requestCode, resultCode)
                    .show(((FragmentActivity) activity).getSupportFragmentManager(), "errorDialog");
        } else {
            if (listener != null) {
                listener.onSuccess();
            }
        }
    }

    private static void handleSettingsResult(Listener listener, Activity activity, int requestCode, LocationSettingsResult locationSettingsResult) {
        Status status = locationSettingsResult.getStatus();
        // Any status other than the two cases below, such as settings that cannot be changed,
        // gives no callback, so the listener never fires.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                if (listener != null) {
                    listener.onSuccess();
                }
                break;

            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    // Show the dialog by calling startResolutionForResult(), and check the result
                    // in onActivityResult().
                    status.startResolutionForResult(activity, requestCode);
                } catch (IntentSender.SendIntentException e) {
                    // Ignore the error.
                }
                break;
        }
    }


    /**
     * Checks if Google Play services is available.
     *
     * @param context Context
     * @return true if Google Play services is available, otherwise false
     */
    public static boolean checkPlayServices(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) ==
                ConnectionResult.SUCCESS;
    }

    /**
     * Triggers request permission android widget unless should show rationale is true, in which
     * case shows the {@link RationaleDialog}. Requires implementing
     * Activity.onRequestPermissionsResult().
     *
     * @param requestCode     Request code.
     * @param finishOnDismiss Whether rationale dialog dismissal pops calling activity
     */
    public static void requestPermission(FragmentActivity activity, int requestCode, String permission, boolean finishOnDismiss) {
        // True after an earlier denial without "don't ask again", so the reason is shown before
        // asking again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                permission)) {
            RationaleDialog
                    .newInstance(requestCode, finishOnDismiss)
                    .show(activity.getSupportFragmentManager(), "dialog");
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{permission},
                    requestCode);
        }

    }

    /**
     * Check whether permission was granted in the given permission request results.
     *
     * @param grantPermissions Permissions
     * @param grantResults     Results
     * @return if permission granted
     */
    public static boolean isPermissionGranted(String[] grantPermissions, int[] grantResults,
                                              String permission) {
        // grantResults must be parallel to grantPermissions. Empty results from a cancelled
        // request, or an absent permission, give false.
        for (int i = 0; i < grantPermissions.length; i++) {
            if (permission.equals(grantPermissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    /**
     * True only when every entry of permissions matches grantPermissions at the same index and was
     * granted. For example, {A,B} with A granted and B denied counts 1 of 2, so the result is
     * false.
     */
    public static boolean isPermissionGranted(String[] grantPermissions, int[] grantResults,
                                              String[] permissions) {
        int count = 0;
        // permissions must be in request order and at least as long as grantPermissions, since
        // both arrays are read by the same index.
        for (int i = 0; i < grantPermissions.length; i++) {
            if (permissions[i].equals(grantPermissions[i])) {
                count += grantResults[i] == PackageManager.PERMISSION_GRANTED ? 1 : 0;
            }
        }
        return count == permissions.length;
    }
}
