/*
 * Static handlers that apply server booking events to locally stored bookings. Each handler reads
 * bookId, loads the Book from BookDB, and returns silently if the booking is unknown. It then
 * updates or deletes the stored record and hands a message or update to QUpNotificationManager.
 * Accepting a booking in PRE status also adds a calendar event with an alert, which is found later
 * by its title and deleted when the trip starts or the job is cancelled. A JSONException is
 * printed and ends the handler, so changes made before the failing key may be neither saved nor
 * notified.
 */
package com.mivitra.mdispatch.client.core.service;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;

import com.google.gson.Gson;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.database.BookDB;
import com.mivitra.mdispatch.client.core.model.Receipt;
import com.mivitra.mdispatch.client.core.model.book.Book;
import com.mivitra.mdispatch.client.core.utils.DateUtils;
import com.mivitra.mdispatch.client.core.utils.NumberUtils;
import com.mivitra.mdispatch.client.feature.notification.QUpNotificationManager;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class HandleServerAction {

    /**
     * Fills driver, cancel-policy and currency details from the server payload, picks the message
     * from the old status, then stores the new status and saves the record.
     */
    public static void onAcceptJob(JSONObject bookDetail, int remindInAdvance, Context context, QUpNotificationManager qUpNotificationManager) {
        try {
            String bookId = bookDetail.getString("bookId");
            final Book mBook = BookDB.getInstance(context).getBooking(bookId);

            if (mBook == null)
                return;

            // Every drvInfo key except fleetId and userId is required; one missing key throws, and
            // the status update, save and notification all stop there.
            if (bookDetail.has("drvInfo")) {
                JSONObject drvInfo = bookDetail.getJSONObject("drvInfo");
                mBook.setVehicleType(drvInfo.getString("vehicleType"));
                mBook.setLiked(drvInfo.getString("liked"));
                mBook.setPlateNumber(drvInfo.getString("plateNumber"));
                mBook.setDriverFirstName(drvInfo.getString("firstName"));
                mBook.setDriverLastName(drvInfo.getString("lastName"));
                // The current time is appended, so each acceptance stores a distinct avatar URL.
                mBook.setDriverAvatar(drvInfo.getString("avatar") + "?&amp;" + System.currentTimeMillis());
                mBook.setVehicleAvatar(drvInfo.getString("vehicleAvatar"));
                mBook.setVhcPhone(drvInfo.getString("vhcPhone"));
                mBook.setVehicleMakeName(drvInfo.getString("vehicleMakeName"));
                mBook.setVehicleModelName(drvInfo.getString("vehicleModelName"));
                mBook.setDriverPhone(drvInfo.getString("phone"));
                if (drvInfo.has("fleetId")) {
                    mBook.setFleetId(drvInfo.getString("fleetId"));
                }
                if (drvInfo.has("userId")) {
                    mBook.setDriverUserId(drvInfo.getString("userId"));
                }
            }
            if (bookDetail.has("cancelInfo")) {
                JSONObject cancelInfo = bookDetail.getJSONObject("cancelInfo");
                if (cancelInfo.has("policies")) {
                    JSONObject policies = cancelInfo.getJSONObject("policies");
                    if (policies.has("value")) {
                        mBook.setPolicies(policies.getString("value"));
                    }
                }
            }
            if (bookDetail.has("currencySymbol")) {
                mBook.setCurrencySymbol(bookDetail.getString("currencySymbol"));
            }
            if (bookDetail.has("currencyISO")) {
                mBook.setCurrencyISO(bookDetail.getString("currencyISO"));
            }
            // Runs while the status is still the old one, before the server status replaces it
            // below.
            if (mBook.getStatus() == Book.PRE) {
                addCalendarReminder(context, remindInAdvance, mBook);
            }
            String message_notify;
            message_notify = context.getString(R.string.booking_accepted, mBook.getPsgFirstName(), mBook.getDriverFirstName(), mBook.getVehicleTypeAndPlat());
            boolean changeDriver = false;
            // Each of these statuses means the booking was already accepted, so the re-acceptance
            // text replaces the default message.
            if (mBook.getStatus() == Book.CONFIRM ||
                    mBook.getStatus() == Book.CONFIRM_PRE ||
                    mBook.getStatus() == Book.ARRIVED) {
                message_notify = context.getString(R.string.booking_re_accepted);
            }
            // Captured from the old status before the overwrite, since the check below needs both
            // the old and the new status.
            if (mBook.getStatus() == Book.CONFIRM  ||
                    mBook.getStatus() == Book.ARRIVED) {
                changeDriver = true;
            }
            // The server's status replaces the local one before the record is saved.
            mBook.setStatus(bookDetail.getString("status"));
            BookDB.getInstance(context).updateBookRequest(mBook);
            // Set after the save, so this flag travels only on the Book object passed to the
            // notification manager.
            if (changeDriver && mBook.getStatus() == Book.CONFIRM_PRE) {
                mBook.setUpdateStatus(Book.REMOVE_ADD);
            }
            qUpNotificationManager.pushNotificationBook(mBook, message_notify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onNoShowJob(JSONObject bookDetail, Context context, QUpNotificationManager qUpNotificationManager) {
        try {
            String bookId = bookDetail.getString("bookId");
            final Book mBook = BookDB.getInstance(context).getBooking(bookId);

            if (mBook == null)
                return;

            // The booking is deleted before ticketDetail and charge are read, so a missing key
            // leaves it deleted with no notification.
            BookDB.getInstance(context).deleteBooking(bookId);
            String message_notify;
            JSONObject ticketDetail = bookDetail.getJSONObject("ticketDetail");
            Gson gson = new Gson();
            Receipt mReceipt = gson.fromJson(ticketDetail.toString(), Receipt.class);
            message_notify = context.getString(R.string.inform_no_show,
                    mBook.getPsgFirstName(),
                    mBook.getPsgFirstName());
            // When charge is true, the message names the receipt total, rounded by NumberUtils for
            // the receipt's currency.
            if (bookDetail.getBoolean("charge")) {
                String cost = NumberUtils.roundNumber(mReceipt.getCurrencyISO(), mReceipt.getTotal());
                message_notify = context.getString(R.string.inform_no_show_charged, cost, mBook.getPsgFirstName());
            }
            mReceipt.setPaidBy("No show");
            qUpNotificationManager.pushNotificationReceipt(bookId, message_notify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets ARRIVED in both the database and the in-memory Book, then hands the Book to updateBook
     * instead of posting a message.
     */
    public static void onArrived(JSONObject bookDetail, Context context, QUpNotificationManager qUpNotificationManager) {
        try {
            String bookId = bookDetail.getString("bookId");
            final Book mBook = BookDB.getInstance(context).getBooking(bookId);

            if (mBook == null)
                return;

            BookDB.getInstance(context).updateStatus(mBook.getBookId(), Book.ARRIVED);
            mBook.setStatus(Book.ARRIVED);
            qUpNotificationManager.updateBook(mBook);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the booking to PENDING in memory and in the database, then notifies that dispatch is
     * being retried.
     */
    public static void onNoDriver(JSONObject bookDetail, Context context, QUpNotificationManager qUpNotificationManager) {
        try {
            String bookId = bookDetail.getString("bookId");

            final Book mBook = BookDB.getInstance(context).getBooking(bookId);

            if (mBook == null)
                return;

            mBook.setStatus(Book.PENDING);
            BookDB.getInstance(context).updateStatus(mBook.getBookId(), Book.PENDING);
            String message_notify = context.getString(R.string.try_dispatch,mBook.getPsgFirstName());
            qUpNotificationManager.pushNotificationBook(mBook, message_notify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onCancelJob(JSONObject bookDetail, Context context, QUpNotificationManager qUpNotificationManager) {
        try {
            String bookId = bookDetail.getString("bookId");
            // canceller is a required key; if it is absent, getString throws and nothing is
            // deleted.
            String canceller = bookDetail.getString("canceller");
            final Book mBook = BookDB.getInstance(context).getBooking(bookId);

            if (mBook == null)
                return;

            // The address is read before the delete because the cancel messages include it.
            String address = mBook.getPickUp().getAddress();
            BookDB.getInstance(context).deleteBooking(bookId);
            // "timeout", "CorpAD", "CC" and "webBooking" each select their own text with bookId
            // and address; any other canceller gets the generic message.
            String message_notify =
                    canceller != null && canceller.equals("timeout") ? context.getString(R.string.booking_cancel_by_timeout, bookId, address) :
                            canceller != null && canceller.equals("CorpAD") ? context.getString(R.string.corpo_cancel_request, bookId, address) :
                            canceller != null && canceller.equals("CC") ? context.getString(R.string.cc_cancel_request, bookId, address) :
                            canceller != null && canceller.equals("webBooking") ? context.getString(R.string.wb_cancel_request, bookId, address) :
                                    context.getString(R.string.inform_job_cancel);
            // Removes the calendar reminder, if one exists, for the cancelled booking.
            deleteRemind(context, bookId);
            qUpNotificationManager.pushNotificationReceipt(bookId, message_notify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onEditBookCC(JSONObject bookDetail, Context context, QUpNotificationManager qUpNotificationManager) {
        try {
            String bookId = bookDetail.getString("bookId");
            final Book mBook = BookDB.getInstance(context).getBooking(bookId);

            if (mBook == null)
                return;

            // dt is required, but each field under it is optional; only keys that are present
            // overwrite the stored values.
            JSONObject dt = bookDetail.getJSONObject("dt");
            Gson gson = new Gson();
            if (dt.has("request")) {
                JSONObject request = dt.getJSONObject("request");
                if (request.has("destination")) {
                    mBook.setDestination(gson.fromJson(request.getJSONObject("destination").toString(), BookingLocation.class));
                }
                if (request.has("pickup")) {
                    mBook.setPickUp(gson.fromJson(request.getJSONObject("pickup").toString(), BookingLocation.class));
                }
                if (request.has("vehicleTypeRequest")) {
                    mBook.setVehicleTypeRequest(request.getString("vehicleTypeRequest"));
                }
                if (request.has("note")) {
                    mBook.setNote(request.getString("note"));
                }
            }
            if (dt.has("time")) {
                JSONObject time = dt.getJSONObject("time");
                if (time.has("pickUpTime")) {
                    mBook.setPickUpTime(time.getString("pickUpTime"));
                }
            }
            // Saves the whole Book with its edited fields before notifying.
            BookDB.getInstance(context).updateBook(mBook);

            String message_notify = context.getString(R.string.edit_booking_by_cc);
            qUpNotificationManager.pushNotificationBook(mBook, message_notify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onStartTrips(JSONObject bookDetail, Context context, QUpNotificationManager qUpNotificationManager) {
        try {
            String bookId = bookDetail.getString("bookId");
            final Book mBook = BookDB.getInstance(context).getBooking(bookId);

            if (mBook == null)
                return;

            String message_notify = context.getString(R.string.booking_started, mBook.getPsgFirstName());
            // Stores status code 1 in the database and on the Book, then drops the calendar
            // reminder once the trip has started.
            BookDB.getInstance(context).updateStatus(mBook.getBookId(), 1);
            mBook.setStatus(1);
            deleteRemind(context, mBook.getBookId());
            qUpNotificationManager.pushNotificationBook(mBook, message_notify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a calendar event at the pick-up time, with an alert set minutes before it. The
     * title, built from title_reminder and the bookId, is the only key deleteRemind uses to find
     * the event again. Without WRITE_CALENDAR nothing is inserted and nothing is reported.
     */
    private static void addCalendarReminder(Context context, int minutes, Book book) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The pick-up time string is parsed by DateUtils.parseDateGTM here and again for DTEND.
        values.put(CalendarContract.Events.DTSTART, DateUtils.parseDateGTM(book.getPickUpTime()).getTime());
        values.put(CalendarContract.Events.TITLE, context.getString(R.string.title_reminder,book.getBookId()));
        values.put(CalendarContract.Events.DESCRIPTION, book.getNote());
        values.put(CalendarContract.Events.EVENT_LOCATION, book.getPickUp().getAddress());
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // The event always goes into the calendar with id 1.
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
        // A one-off event needs an end; ending at its start, it marks a single moment.
        values.put(CalendarContract.Events.DTEND, DateUtils.parseDateGTM(book.getPickUpTime()).getTime());
        values.put(CalendarContract.Events.HAS_ALARM, true);

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            // get the event ID that is the last element in the Uri
            try {
                // A null result means the event was not inserted, so no reminder row is added.
                if (uri != null) {
                    long eventID = Long.parseLong(uri.getLastPathSegment());
                    ContentValues eventValues = new ContentValues();

                    // EVENT_ID links the reminder row to the event just inserted, and MINUTES sets
                    // how long before the start the alert fires.
                    eventValues.put(CalendarContract.Reminders.EVENT_ID, eventID);
                    eventValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                    eventValues.put(CalendarContract.Reminders.MINUTES, minutes);
                    cr.insert(CalendarContract.Reminders.CONTENT_URI, eventValues);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Finds calendar events whose title exactly matches this booking's reminder title. Only the
     * first match is deleted, and any other events with the same title stay. The lookup needs
     * READ_CALENDAR; without it the method does nothing.
     */
    public static void deleteRemind(Context context, String bookId) {
        String[] projection = new String[]{
                CalendarContract.Events._ID
        };

        ContentResolver cr = context.getContentResolver();
        Uri uri = CalendarContract.Events.CONTENT_URI;
        String selection =
                "((" + CalendarContract.Events.TITLE + " = ?))";
        String[] args = new String[]{
                context.getString(R.string.title_reminder, bookId)
        };
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            Cursor cursor = cr.query(uri, projection, selection, args, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int idindex = cursor.getColumnIndex(CalendarContract.Events._ID);
                    long id = cursor.getLong(idindex);
                    Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
                    context.getContentResolver().delete(deleteUri, null, null);
                }
                // The cursor is closed whether or not a row matched.
                cursor.close();
            }
        }
    }
}
