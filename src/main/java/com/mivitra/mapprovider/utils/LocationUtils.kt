/*
 * Gathers location helpers for an Activity: checking that Google Play Services and the device
 * location settings can serve a high-accuracy request, requesting and reading runtime permissions,
 * and picking the better of two location fixes. The settings check is asynchronous: the caller's
 * listener runs later from the settings task, or never when a dialog is shown instead. The nested
 * DialogFragments get their settings from a Bundle filled by their newInstance factories, and each
 * one shows a message to the user. Three of them keep a finishActivity flag that their buttons
 * clear, so onDismiss finishes the host activity only when the dialog closes some other way.
 */
package com.mivitra.mapprovider.utils

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.text.TextUtils

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.mivitra.lib.R
import com.mivitra.mapprovider.map.LocationProvider

object LocationUtils {
    /**
     * Check if the device's location settings are adequate for the app's needs.
     */
    @JvmStatic
    fun isProviderEnabled(
        context: Activity,
        requestCode: Int,
        listener: () -> Unit
    ) {
        // Play Services availability is checked first, because both the settings client and the
        // resolution flow below depend on it.
        val googleApiAvailability = GoogleApiAvailability.getInstance()

        // check if Google Play Services is installed
        val status = googleApiAvailability.isGooglePlayServicesAvailable(context)
        // SUCCESS leaves this branch empty and falls through to the location settings check.
        if (status == ConnectionResult.SUCCESS) {
            // Google Play Services is presence
            // Google API Location is available
            // checking location setting...
        } else {
            // Google Play Services is missing or version is not up to date
            if (googleApiAvailability.isUserResolvableError(status)) {
                // We can let the user know the error and fix it.
                // Show a dialog with the correct error message
                // so that the user can update the app
                val errorDialog = ErrorDialogFragment.newInstance(requestCode, status)
                // The cast needs the Activity to be a FragmentActivity, otherwise it throws
                // ClassCastException.
                val fragmentManager = (context as FragmentActivity).supportFragmentManager
                errorDialog.show(fragmentManager, "errorDialog")
                // Returns without calling listener; the user's fix is reported to the activity's
                // onActivityResult under requestCode.
                return
            } else {
                // can't resolve Google API
                listener()
                // The listener is still called when Play Services cannot be fixed, so the caller
                // must not assume that location works.
                return
            }
        }

        // creates a request to provide the parameters
        val locationRequest = LocationRequest.create()
                .setFastestInterval(LocationProvider.FASTEST_UPDATE_INTERVAL)
                .setInterval(LocationProvider.UPDATE_INTERVAL)
                .setSmallestDisplacement(LocationProvider.SMALLEST_DISPLACEMENT)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

        // Adding the request makes the settings check judge the device against this request's
        // high-accuracy priority and intervals.
        val settingBuilder = LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)

        // check to make sure that the location settings are sufficent
        val client = LocationServices.getSettingsClient(context)
        // checkLocationSettings returns a Task, so isProviderEnabled returns before either
        // listener below has run.
        val task = client.checkLocationSettings(settingBuilder.build())

        // add task to determine if the location is set
        task.addOnSuccessListener(object : OnSuccessListener<LocationSettingsResponse> {
            // Settings meet the request, so the caller may go on.
            override fun onSuccess(locationSettingsResponse: LocationSettingsResponse) {
                // the setting is set well
                listener()
            }
        })

        // on failure, react according to the device location mode
        task.addOnFailureListener(object : OnFailureListener {
            // Only a ResolvableApiException is handled; any other failure calls neither the
            // listener nor a dialog.
            override fun onFailure(e: Exception) {
                // read the device location mode
                if (e is ResolvableApiException) {
                    when (getLocationMode(context)) {
                        // The mode is already high accuracy even though the check failed, so this
                        // case is treated as good enough and the caller goes on.
                        Settings.Secure.LOCATION_MODE_HIGH_ACCURACY// high accuracy
                        -> listener()
                        // With location off, the system resolution dialog is shown; its outcome
                        // arrives in the activity's onActivityResult with requestCode, not through
                        // listener.
                        Settings.Secure.LOCATION_MODE_OFF// device setting off
                        -> try {
                            // This will trigger the dialog at the appropriate settings
                            e.startResolutionForResult(context, requestCode)

                        } catch (sendEx: IntentSender.SendIntentException) {
                            // The exception is only printed, so the listener is not called.
                            sendEx.printStackTrace()
                        }
                        else// 1 = Device setting : sensors only, 2 = Device settings : battery saving
                        -> {
                            // Sensors-only, battery-saving or any other mode value lands here;
                            // finish=true makes the host activity close if the dialog is dismissed
                            // without pressing its settings button.
                            val dialog = SettingDialog.newInstance(true)
                            val fragmentManager = (context as FragmentActivity).supportFragmentManager
                            dialog.show(fragmentManager, "errorDialog")
                        }
                    }
                }
            }
        })
    }

    /**
     * Get Location Mode
     * - OFF: LOCATION_MODE_OFF
     * - Battery saving: LOCATION_MODE_BATTERY_SAVING
     * - Sensors only: LOCATION_MODE_SENSORS_ONLY
     * - High accuracy: LOCATION_MODE_HIGH_ACCURACY
     * @param context
     * @return mode (OFF: LOCATION_MODE_OFF, Battery saving: LOCATION_MODE_BATTERY_SAVING, Sensors only: LOCATION_MODE_SENSORS_ONLY, High accuracy: LOCATION_MODE_HIGH_ACCURACY)
     */
    private fun getLocationMode(context: Context): Int {
        var mode: Int
        // From KitKat on, the mode is read directly; older versions derive it from the allowed
        // providers list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // READ LOCATION_MODE
            mode = Settings.Secure.getInt(context.contentResolver,
                    Settings.Secure.LOCATION_MODE)
        } else {
            //READ LOCATION_PROVIDERS_ALLOWED
            val locationProviders = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
            // ANALIZE LOCATION_PROVIDERS_ALLOWED
            mode = if (TextUtils.isEmpty(locationProviders)) {
                // A null or empty providers string means no provider is enabled.
                Settings.Secure.LOCATION_MODE_OFF
            } else if (locationProviders.contains("gps") && locationProviders.contains("network")) {
                // Matching is by substring: for example "gps,network" gives high accuracy, "gps"
                // alone gives sensors only.
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY
            } else if (locationProviders.contains("gps")) {
                Settings.Secure.LOCATION_MODE_SENSORS_ONLY
            } else {
                // Any non-empty list without "gps", such as "network", counts as battery saving.
                Settings.Secure.LOCATION_MODE_BATTERY_SAVING
            }
        }
        return mode
    }

    /**
     * A RationaleDialog is shown when the system says a rationale is due; that dialog always asks
     * for ACCESS_FINE_LOCATION, whatever permission was passed here. Either way the answer arrives
     * in onRequestPermissionsResult under requestId.
     */
    @JvmStatic
    fun requestPermission(activity: FragmentActivity,
                          requestId: Int,
                          permission: String,
                          finishActivity: Boolean) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            val dialog = RationaleDialog.newInstance(requestId, finishActivity)
            dialog.show(activity.supportFragmentManager, "dialog")
        } else {
            ActivityCompat.requestPermissions(activity, arrayOf(permission), requestId)
        }
    }

    /**
     * Looks up the first entry equal to permission and returns whether that same index was
     * granted; a permission not in the array, or an empty array, gives false.
     */
    @JvmStatic
    fun isPermissionGranted(grantPermissions: Array<String>,
                            grantResults: IntArray, permission: String): Boolean {
        for (i in grantPermissions.indices) {
            if (permission == grantPermissions[i]) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED
            }
        }
        return false
    }

    /**
     * Compares the arrays index by index, so permission must list the names in the same order and
     * be at least as long as grantPermissions. Example: asked [FINE, COARSE], results [FINE,
     * COARSE] both granted gives count 2 equal to size 2, so true; any denial or reordering gives
     * false.
     */
    @JvmStatic
    fun isPermissionGranted(grantPermissions: Array<String>,
                            grantResults: IntArray, permission: Array<String>): Boolean {
        var count = 0
        for (i in grantPermissions.indices) {
            if (permission[i] == grantPermissions[i]) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    count++
                }
            }
        }
        return count == permission.size
    }

    /**
     * Wraps the Play Services error dialog in a fragment so it is shown through the fragment
     * manager.
     */
    class ErrorDialogFragment : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // get the error code and retrieve the appropriate dialog
            val args = arguments!!
            val requestCode = args.getInt(ARG_REQUEST_CODE)
            val errorCode = args.getInt(ARG_ERROR_CODE)
            // requestCode is passed so that when the user acts on the dialog, the outcome comes
            // back to the activity under that code.
            val dialog = GoogleApiAvailability.getInstance().getErrorDialog(
                    activity, errorCode, requestCode)
            // Both the dialog and the fragment are set non-cancelable, so Back or an outside touch
            // does not close it.
            dialog.setCancelable(false)
            return dialog
        }

        companion object {
            private const val ARG_ERROR_CODE = "errorCode"
            private const val ARG_REQUEST_CODE = "requestCode"

            fun newInstance(requestCode: Int,
                            errorCode: Int): ErrorDialogFragment {
                val args = Bundle()
                args.putInt(ARG_REQUEST_CODE, requestCode)
                args.putInt(ARG_ERROR_CODE, errorCode)
                val fragment = ErrorDialogFragment()
                fragment.isCancelable = false
                fragment.arguments = args
                return fragment
            }
        }
    }

    /**
     * Explains why location access is needed before the permission prompt; finishActivity decides
     * in onDismiss whether the host activity closes.
     */
    class RationaleDialog : DialogFragment() {
        private var finishActivity: Boolean = false

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val args = arguments!!
            val requestCode = args.getInt(ARG_REQUEST_CODE)
            // The flag is reloaded from the arguments each time the dialog is built.
            finishActivity = args.getBoolean(ARG_FINISH_ACTIVITY)

            return AlertDialog.Builder(activity!!, R.style.AppCompat_AlertDialog)
                    .setMessage(R.string.requesting_location_access_rationale)
                    .setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface, i: Int) {
                            ActivityCompat.requestPermissions(
                                    activity!!,
                                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), requestCode)
                            // Clearing the flag keeps onDismiss from finishing the activity after
                            // the user agreed.
                            finishActivity = false
                        }
                    }).setCancelable(false)
                    .setNegativeButton(android.R.string.cancel, object : DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface, i: Int) {
                            finishActivity = false
                            // Cancel finishes the activity, then System.exit(0) ends the whole
                            // process, not just this screen.
                            activity!!.finish()
                            System.runFinalization()
                            System.exit(0)
                        }
                    })
                    .create()
        }

        /**
         * Both buttons clear the flag, so the activity is finished here only when the dialog goes
         * away some other way and the flag from newInstance was true.
         */
        override fun onDismiss(dialog: DialogInterface?) {
            super.onDismiss(dialog)
            val activity = activity

            if (finishActivity && activity != null) {
                activity.finish()
            }
        }

        companion object {
            private val ARG_REQUEST_CODE = "requestCode"
            private val ARG_FINISH_ACTIVITY = "finish"

            fun newInstance(requestCode: Int, finish: Boolean): RationaleDialog {
                val args = Bundle()
                args.putInt(ARG_REQUEST_CODE, requestCode)
                args.putBoolean(ARG_FINISH_ACTIVITY, finish)
                val dialog = RationaleDialog()
                dialog.arguments = args
                return dialog
            }
        }
    }

    /**
     * Shows the mock-location error; its only button finishes the activity and ends the process.
     */
    class MockLocationDialog : DialogFragment() {
        private var finishActivity: Boolean = false

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val args = arguments!!
            finishActivity = args.getBoolean(ARG_FINISH_ACTIVITY)
            return AlertDialog.Builder(activity!!, R.style.AppCompat_AlertDialog)
                    .setCancelable(false)
                    .setMessage(R.string.error_mock_location)
                    .setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface, i: Int) {
                            // Clearing the flag stops onDismiss from finishing the activity again
                            // while the process is exiting.
                            finishActivity = false
                            val activity = activity

                            activity?.finish()
                            System.runFinalization()
                            System.exit(0)
                        }
                    })
                    .create()
        }

        override fun onDismiss(dialog: DialogInterface?) {
            super.onDismiss(dialog)

            val activity = activity

            if (finishActivity && activity != null) {
                activity.finish()
            }
        }

        companion object {
            private val ARG_FINISH_ACTIVITY = "finish"

            @JvmStatic
            fun newInstance(finish: Boolean): MockLocationDialog {
                val args = Bundle()
                args.putBoolean(ARG_FINISH_ACTIVITY, finish)
                val dialog = MockLocationDialog()
                dialog.arguments = args
                return dialog
            }
        }
    }

    /**
     * Asks the user to change the location mode and offers a button to the system location
     * settings screen.
     */
    class SettingDialog : DialogFragment() {
        private var finishActivity: Boolean = false

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val args = arguments!!
            finishActivity = args.getBoolean(ARG_FINISH_ACTIVITY)
            return AlertDialog.Builder(activity!!, R.style.AppCompat_AlertDialog)
                    .setCancelable(false)
                    .setMessage(R.string.setting_location)
                    .setPositiveButton(R.string.setting, object : DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface, i: Int) {
                            // Pressing the button keeps the activity alive, because onDismiss now
                            // sees false.
                            finishActivity = false
                            // This is started with plain startActivity, so no result comes back;
                            // the caller has to check the settings again after the user returns.
                            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                        }
                    })
                    .create()
        }

        override fun onDismiss(dialog: DialogInterface?) {
            super.onDismiss(dialog)
            val activity = activity

            if (finishActivity && activity != null) {
                activity.finish()
            }
        }

        companion object {
            private val ARG_FINISH_ACTIVITY = "finish"

            fun newInstance(finish: Boolean): SettingDialog {
                val args = Bundle()
                args.putBoolean(ARG_FINISH_ACTIVITY, finish)
                val dialog = SettingDialog()
                dialog.arguments = args
                return dialog
            }
        }
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     * @param location            The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new
     * one
     */
    @JvmStatic
    fun isBetterLocation(location: Location, currentBestLocation: Location?): Boolean {
        // Decides whether a new fix should replace the kept one, weighing age, accuracy, provider
        // and distance.
        if (currentBestLocation == null) {
            // A new Location is always better than no Location
            return true
        }

        // Check whether the new Location fix is newer or older
        val timeDelta = location.time - currentBestLocation.time
        // Location.time is in milliseconds, so these bounds are 10 seconds either way.
        val isSignificantlyNewer = timeDelta > 10000
        val isSignificantlyOlder = timeDelta < -10000
        val isNewer = timeDelta > 0

        // Check whether the new Location fix is more or less accurate
        val accuracyDelta = (location.accuracy - currentBestLocation.accuracy).toInt()
        val isLessAccurate = accuracyDelta > 0
        val isMoreAccurate = accuracyDelta < 0
        // Worse by more than 30 m counts as significantly less accurate.
        val isSignificantlyLessAccurate = accuracyDelta > 30

        // Check if the old and new location are from the same provider
        val isFromSameProvider = isSameProvider(location.provider, currentBestLocation.provider)

        // check if the location is different
        val isDifferent = currentBestLocation.distanceTo(location) > 5f

        // Determine location quality using a combination of timeliness and accuracy
        if (isSignificantlyOlder) {
            return false
        } else if (isMoreAccurate) {
            return true
        } else if (isNewer && !isLessAccurate) {
            return true
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true
        } else if (isSignificantlyNewer && !isSignificantlyLessAccurate && isDifferent) {
            return true
        }
        return false
    }

    /**
     * Checks whether two providers are the same
     */
    private fun isSameProvider(provider1: String?, provider2: String?): Boolean {
        // Two null providers count as the same; a null is never the same as a non-null provider.
        return if (provider1 == null) {
            provider2 == null
        } else provider1 == provider2
    }
}
