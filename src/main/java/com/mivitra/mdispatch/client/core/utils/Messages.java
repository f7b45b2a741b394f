/*
 * Shows alert dialogs, a progress dialog and toasts for an Activity. Every dialog goes through
 * showDialog, which first cancels the one held in the static dialog field and then stores the new
 * one. Toasts and showProgress also close the tracked dialog first. Button handlers cancel the
 * dialog and then call the caller's Listener when that button has one. Nothing is shown when the
 * activity is null or finishing, and errors while showing are logged rather than thrown.
 */
package com.mivitra.mdispatch.client.core.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.library.util.Log;

public class Messages {

	/**
	 * Holds the last dialog created by showDialog and is volatile so the latest reference is seen
	 * from any thread. It is not cleared on close, which is why closeMessage checks isShowing.
	 */
	private static volatile AlertDialog dialog;
	
	/**
	 * The dialog is not cancelable, so the OK button is the only way out. That button runs the
	 * listener after cancelling, and the listener must be non-null or the click throws after the
	 * dialog is already gone.
	 */
	public static void showMessage(final Activity context, int messageId, final Listener listener) {
		showDialog(context, getBuilder(context).setCancelable(false).setMessage(messageId).setPositiveButton(R.string.ok, (dialog, id)
				-> acknowledgeAndNotify(listener, dialog, id)));
	}
	
	/**
	 * The dialog is cancelled before the callback runs. A listener that opens another dialog
	 * through this class therefore finds this one no longer showing.
	 */
	private static void acknowledgeAndNotify(Listener listener, DialogInterface dialog, int id) {
		dialog.cancel();
		
		listener.onClick();
	}
	
	public static void showMessage(final Activity context, String message, final Listener listener) {
		showDialog(context, getBuilder(context).setCancelable(false).setMessage(message).setPositiveButton(R.string.ok, (dialog, id)
				-> acknowledgeAndNotifyText(listener, dialog, id)));
	}
	
	private static void acknowledgeAndNotifyText(Listener listener, DialogInterface dialog, int id) {
		dialog.cancel();
		
		listener.onClick();
	}
	
	/**
	 * The transient_notification layout replaces the default toast view. Any exception while
	 * building or showing the toast, such as one from setText on the custom view, is logged and no
	 * toast appears. Any open dialog is cancelled just before the toast shows.
	 */
	public static void showToast(Activity context, int message, boolean timeLong) {
		if(context != null && !context.isFinishing()) {
			try{
				Toast toast = new Toast(context);
				toast.setView(context.getLayoutInflater().inflate(R.layout.transient_notification, null, false));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setDuration(timeLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
				toast.setText(message);
				closeMessage();
				toast.show();
			}catch (Exception e){
				Log.e("Message", "show dialog error :"+e.getMessage());
			}
		}
	}

	/**
	 * Follows the same steps as the resource-id toast, with the text used as given.
	 */
	public static void showToast(Activity context, String message, boolean timeLong) {
		if(context != null && !context.isFinishing()) {
			try{
				Toast toast = new Toast(context);
				toast.setView(context.getLayoutInflater().inflate(R.layout.transient_notification, null, false));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setDuration(timeLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
				toast.setText(message);
				closeMessage();
				toast.show();
			}catch (Exception e){
				Log.e("Message", "show dialog error :"+e.getMessage());
			}
		}
	}
	
	/**
	 * A plain OK dialog with no callback; the button only cancels it.
	 */
	public static void showMessage(Activity context, int messageId) {
		showDialog(context, getBuilder(context).setCancelable(false).setMessage(messageId).setPositiveButton(R.string.ok, (dialog, id)
				-> dismissOk(dialog, id)));
	}
	
	private static void dismissOk(DialogInterface dialog, int id) {
		dialog.cancel();
	}
	
	/**
	 * Uses the caller's view as the whole dialog content, with a single OK button.
	 */
	public static void showMessage(Activity context, View view) {
		showDialog(context, getBuilder(context).setCancelable(false).setView(view).setPositiveButton(R.string.ok, (dialog, id)
				-> dismissView(dialog, id)));
	}
	
	private static void dismissView(DialogInterface dialog, int id) {
		dialog.cancel();
	}
	
	public static void showMessage(Activity context, String message) {
		showDialog(context, getBuilder(context).setCancelable(false).setMessage(message).setPositiveButton(R.string.ok, (dialog, id)
				-> dismissText(dialog, id)));
	}
	
	private static void dismissText(DialogInterface dialog, int id) {
		dialog.cancel();
	}
	
	/**
	 * Yes runs the listener and No only cancels. Because the dialog is not cancelable, back
	 * presses and outside touches don't dismiss it.
	 */
	public static void showMessageConfirm(Activity context, int messageId, final Listener listener) {
		showDialog(context, getBuilder(context).setCancelable(false).setMessage(messageId).setPositiveButton(R.string.yes, (dialog, id)
						-> confirmAndNotify(listener, dialog, id)).setNegativeButton(R.string.no, (dialog, id)
								-> dismissConfirm(dialog, id)));
	}

	private static void confirmAndNotify(Listener listener, DialogInterface dialog, int id) {
		dialog.cancel();
		
		listener.onClick();
	}
	
	private static void dismissConfirm(DialogInterface dialog, int id) {
		dialog.cancel();
	}
	
	/**
	 * Try again is the positive button and runs the listener. OK only closes the dialog, so
	 * declining never reaches the caller.
	 */
	public static void showMessageTryAgain(Activity context, int messageId, final Listener listener) {
		showDialog(context, getBuilder(context).setCancelable(false).setMessage(messageId).setPositiveButton(R.string.try_again, (dialog, id)
						-> retryAndNotify(listener, dialog, id)).setNegativeButton(R.string.ok, (dialog, id)
								-> dismissRetry(dialog, id)));
	}

	private static void retryAndNotify(Listener listener, DialogInterface dialog, int id) {
		dialog.cancel();
		
		listener.onClick();
	}
	
	private static void dismissRetry(DialogInterface dialog, int id) {
		dialog.cancel();
	}
	
	public static void showMessageConfirm(Activity context, String message, final Listener listener) {
		showDialog(context, getBuilder(context).setCancelable(false).setMessage(message).setPositiveButton(R.string.yes, (dialog, id)
						-> confirmAndNotifyText(listener, dialog, id)).setNegativeButton(R.string.no, (dialog, id)
								-> dismissConfirmText(dialog, id)));
	}

	private static void confirmAndNotifyText(Listener listener, DialogInterface dialog, int id) {
		dialog.cancel();
		
		listener.onClick();
	}
	
	private static void dismissConfirmText(DialogInterface dialog, int id) {
		dialog.cancel();
	}
	
	/**
	 * The negative label comes before the positive one in the argument order. Only the positive
	 * button calls the listener.
	 */
	public static void showMessageConfirm(Activity context, int messageId, int negativeButtonId, int positiveButtonId, final Listener listener) {
		showDialog(context, getBuilder(context).setCancelable(false).setMessage(messageId).setPositiveButton(positiveButtonId, (dialog, id)
						-> confirmAndNotifyIds(listener, dialog, id)).setNegativeButton(negativeButtonId, (dialog, id)
								-> dismissIds(dialog, id)));
	}

	private static void confirmAndNotifyIds(Listener listener, DialogInterface dialog, int id) {
		dialog.cancel();
		
		listener.onClick();
	}
	
	private static void dismissIds(DialogInterface dialog, int id) {
		dialog.cancel();
	}
	
	public static void showMessageConfirm(Activity context, String message, int negativeButtonId, int positiveButtonId, final Listener listener) {
		showDialog(context, getBuilder(context).setCancelable(false).setMessage(message).setPositiveButton(positiveButtonId, (dialog, id)
						-> confirmAndNotifyTextIds(listener, dialog, id)).setNegativeButton(negativeButtonId, (dialog, id)
								-> dismissTextIds(dialog, id)));
	}

	private static void confirmAndNotifyTextIds(Listener listener, DialogInterface dialog, int id) {
		dialog.cancel();
		
		listener.onClick();
	}
	
	private static void dismissTextIds(DialogInterface dialog, int id) {
		dialog.cancel();
	}
	
	/**
	 * listener1 belongs to the negative button and listener2 to the positive one. Each runs after
	 * the dialog is cancelled.
	 */
	public static void showMessageConfirm(Activity context, int messageId, int negativeButtonId, int positiveButtonId, final Listener listener1, final Listener listener2) {
		showDialog(context, getBuilder(context).setCancelable(false).setMessage(messageId).setPositiveButton(positiveButtonId, (dialog, id)
						-> confirmAndNotifySecond(listener2, dialog, id)).setNegativeButton(negativeButtonId, (dialog, id)
								-> declineAndNotify(listener1, dialog, id)));
	}

	private static void confirmAndNotifySecond(Listener listener2, DialogInterface dialog, int id) {
		dialog.cancel();

		listener2.onClick();
	}

	private static void declineAndNotify(Listener listener1, DialogInterface dialog, int id) {
		dialog.cancel();

		listener1.onClick();
	}
	
	public static void showMessageConfirm(Activity context, View view, final Listener listener) {
		showDialog(context, getBuilder(context).setCancelable(false).setView(view).setPositiveButton(R.string.yes, (dialog, id)
						-> confirmViewAndNotify(listener, dialog, id)).setNegativeButton(R.string.no, (dialog, id)
								-> dismissViewConfirm(dialog, id)));
	}
	
	private static void confirmViewAndNotify(Listener listener, DialogInterface dialog, int id) {
		dialog.cancel();
		
		listener.onClick();
	}

	private static void dismissViewConfirm(DialogInterface dialog, int id) {
		dialog.cancel();
	}
	
	public static void showMessageConfirm(Activity context, View view, int negativeButtonId, int positiveButtonId, final Listener listener) {
		showDialog(context, getBuilder(context).setCancelable(false).setView(view).setPositiveButton(positiveButtonId, (dialog, id)
						-> confirmViewIdsAndNotify(listener, dialog, id)).setNegativeButton(negativeButtonId, (dialog, id)
								-> dismissViewIds(dialog, id)));
	}
	
	private static void confirmViewIdsAndNotify(Listener listener, DialogInterface dialog, int id) {
		dialog.cancel();
		
		listener.onClick();
	}
	
	private static void dismissViewIds(DialogInterface dialog, int id) {
		dialog.cancel();
	}
	
	/**
	 * Sets both a message and a custom view, unlike the other view overloads.
	 */
	public static void showMessageConfirm(Activity context, int messageId, View view, int negativeButtonId, int positiveButtonId, final Listener listener) {
		showDialog(context, getBuilder(context).setMessage(messageId).setCancelable(false).setView(view).setPositiveButton(positiveButtonId, (dialog, id)
						-> confirmMessageIdsAndNotify(listener, dialog, id)).setNegativeButton(negativeButtonId, (dialog, id)
								-> dismissViewIdsAlt(dialog, id)));
	}
	
	private static void confirmMessageIdsAndNotify(Listener listener, DialogInterface dialog, int id) {
		dialog.cancel();
		
		listener.onClick();
	}

	private static void dismissViewIdsAlt(DialogInterface dialog, int id) {
		dialog.cancel();
	}

	/**
	 * Every dialog here is built with the AppCompat_AlertDialog style from resources.
	 */
	public static android.support.v7.app.AlertDialog.Builder getBuilder(Activity context) {
		return new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompat_AlertDialog);
	}

	/**
	 * The progress dialog has no buttons and the user can't cancel it. It stays until closeMessage
	 * runs or another showDialog replaces it.
	 */
	public static void showProgress(final Activity context) {
		closeMessage();
		View titleView = context.getLayoutInflater().inflate(R.layout.progress_bar, null, false);
        showDialog(context, getBuilder(context).setCancelable(false).setView(titleView));
	}

	/**
	 * Exceptions from building the dialog are printed. The Setting button opens the system
	 * location settings.
	 */
	public static void showGPSRequire(final Activity context) {
		try {
			showDialog(context, getBuilder(context).setMessage(R.string.location_service_not_enable)
					.setCancelable(false).setNegativeButton(R.string.cancel, (dialog, id)
							-> cancelDialog(dialog, id)).setPositiveButton(R.string.setting, (dialog, id)
							-> openLocationSettings(context, dialog, id)));
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private static void cancelDialog(DialogInterface dialog, int id){
		dialog.cancel();
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK starts the settings screen in a new task.
	 */
	private static void openLocationSettings(Activity context, DialogInterface dialog, int id) {
		dialog.cancel();
		Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * Cancelling a dialog whose activity window is gone can throw. Failures are only logged, and
	 * the field keeps its reference.
	 */
	public static void closeMessage(){
		try{
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
		}catch (Exception e){
			Log.e("Message", "close dialog not in activity !!!: " + e.getMessage());
		}
	}
	
	/**
	 * Closes the tracked dialog before creating and showing the new one, so after a successful
	 * show the field points at the newest dialog. A failure inside show leaves the field set to a
	 * dialog that isn't showing.
	 */
	private static void showDialog(Activity context, AlertDialog.Builder builder){
		if(context != null && !context.isFinishing()){
			try{
				closeMessage();
				dialog = builder.create();
				dialog.show();
			}catch (Exception e){
				Log.e("Message", "show dialog error :"+e.getMessage());
			}
		}
	}
	
	/**
	 * Callback for a dialog button, run after the dialog has been cancelled.
	 */
	public interface Listener {
		
		void onClick();
	}
	
}
