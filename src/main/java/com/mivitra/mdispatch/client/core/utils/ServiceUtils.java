/*
 * Builds the JSON request bodies the client sends, one static method per request, using the key
 * names declared as constants at the top. Every builder creates a fresh JSONObject, fills it with
 * put calls and returns it. A JSONException is printed and the partly filled object is still
 * returned, while other runtime exceptions propagate to the caller. The ETA builder converts
 * coordinate arrays to JSON arrays through getObjects, and the history and report builders attach
 * the device time zone ID after URL-encoding it twice through urlEncode. No state is kept between
 * calls.
 */
package com.mivitra.mdispatch.client.core.utils;

import android.content.Context;
import android.text.TextUtils;

import com.mivitra.mdispatch.client.core.model.UserInfo;
import com.mivitra.lib.library.util.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUtils {
	/**
	 * These are key names used in request bodies, except PLATFORM and APP_TYPE, which are values
	 * sent under the platform, appType and bookFrom keys.
	 */
	public static final String CHANNEL = "channel";
    public static final String PLATFORM = "android";
	public static final String CITY = "city";
	public static final String DATE = "date";
	public static final String GEO = "geo";
	public static final String PICK_UP = "pickup";
	public static final String PARAM_HOURLY = "isHourly";
	public static final String PARAM_DISTANCE = "distance";
	public static final String PARAM_DURATION = "duration";
	public static final String DESTINATION = "destination";
	public static final String MEET_DRIVER = "meetDriver";
	public static final String PICK_UP_TIME = "pickupTime";
	public static final String PROMO_CODE = "promoCode";
	public static final String BOOK_TYPE = "bookType";
	public static final String BOOK_FROM = "bookFrom";
	public static final String PARAM_NUM = "num";
	public static final String PARAM_RESERVATION = "reservation";
	public static final String PARAM_IS_RESERVATION = "isReservation";
	public static final String PARAM_COMMENT = "comment";
	public static final String PARAM_IS_DRIVER = "isDriver";
	public static final String PARAM_BOOK_ID = "bookId";
	public static final String PARAM_LIST_INBOX = "listInbox";
	public static final String PARAM_PHONE = "phone";
	public static final String PARAM_STATUS = "status";
	public static final String PARAM_COUNTRY = "country";
	public static final String PARAM_NUMBER = "number";
    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_IME = "ime";
    public static final String PARAM_LIMIT = "limit";
    public static final String PARAM_SKIP = "skip";
    public static final String PARAM_TIME_ZONE = "timezone";
    public static final String PARAM_TYPE_VEHICLE = "vehicleTypeId";
    public static final String PARAM_VEHICLE_TYPE = "vehicleType";
    public static final String PARAM_ID = "id";
    public static final String PARAM_USER_ID = "userId";
    public static final String PARAM_CARD_NUMBER = "cardNumber";
    public static final String PARAM_CARD_HOLDER = "cardHolder";
    public static final String PARAM_LIST_CARD = "listCard";
    public static final String PARAM_LIKE = "like";
    public static final String PARAM_GATEWAY = "gateway";
    public static final String PARAM_CURRENCY_ISO = "currencyISO";
    public static final String PARAM_PLATFORM = "platform";
    public static final String PARAM_PROMOTION_CODE = "promotionCode";
    /**
     * Key for the revision literal that getJSONAuthorise sends.
     */
    public static final String PARAM_REVISION = "rv";
    public static final String TYPE = "type";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_START = "start";
    public static final String APP_TYPE = "mDispatcher";
    public static final String PARAM_APP_TYPE = "appType";
    public static final String PARAM_APP_NAME = "appName";
    public static final String PARAM_DEVICE_TOKEN = "deviceToken";
    public static final String PARAM_FIRST_NAME = "firstName";
    public static final String PARAM_LAST_NAME = "lastName";
    public static final String PARAM_EXPIRE_DATE = "expiredDate";
    public static final String PARAM_CVV = "cvv";
    public static final String PARAM_DATA_ENCODE = "dataObjEncode";
    public static final String PARAM_BODY = "body";
    public static final String PARAM_FLEET_ID = "fleetId";
    public static final String PARAM_START_DATE = "startDate";
    public static final String PARAM_END_DATE = "endDate";
    public static final String PARAM_END = "end";
    public static final String PARAM_ZIP_CODE_FROM = "zipCodeFrom";
    public static final String PARAM_ZIP_CODE_TO = "zipCodeTo";
    public static final String PARAM_NEW_PASSWORD = "newPw";
    public static final String PARAM_OLD_PASSWORD = "oldPw";
    public static final String PARAM_TIPS = "tips";
    public static final String PARAM_POSTAL_CODE = "postalCode";

    /**
     * Login body: the phone is nested as an object holding country and number, followed by
     * credentials, fleet and device data and fixed app identifiers. Only JSONException is caught,
     * so an exception thrown by a UserInfo getter or by DeviceUtils reaches the caller.
     */
    public static JSONObject getJSONAuthorise(UserInfo user,Context context){
        JSONObject obj = new JSONObject();
        try {
            JSONObject objPhone = new JSONObject();
            objPhone.put(ServiceUtils.PARAM_COUNTRY, user.getPhoneFormat().getCountry());
            objPhone.put(ServiceUtils.PARAM_NUMBER, user.getPhoneFormat().getNumber());
            obj.put(ServiceUtils.PARAM_PHONE, objPhone);
            // With Android's org.json, putting a null value removes the key, so a null password or
            // token is simply absent from the body.
            obj.put(ServiceUtils.PARAM_PASSWORD, user.getPassword());
            obj.put(ServiceUtils.PARAM_FLEET_ID, user.getFleetId());
            obj.put(ServiceUtils.PARAM_DEVICE_TOKEN, user.getDeviceToken());
            obj.put(ServiceUtils.PARAM_APP_TYPE, APP_TYPE);
            obj.put(ServiceUtils.PARAM_PLATFORM, PLATFORM);
            // Revision and app name are fixed literals, not read from the build or from the user.
            obj.put(ServiceUtils.PARAM_REVISION, "4.6.3101");
            obj.put(ServiceUtils.PARAM_APP_NAME, "wsilh_m");
            obj.put(ServiceUtils.PARAM_IME, DeviceUtils.getDeviceId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * The type field is the fixed number 4 here and 2 in getJSONSendReceipt, so the two bodies
     * differ by type as well as by fields.
     */
    public static JSONObject getJSONSendEmail(String name,String email){
        JSONObject obj = new JSONObject();
        try {
            obj.put(ServiceUtils.TYPE, 4);
            obj.put(ServiceUtils.PARAM_NAME, name);
            obj.put(ServiceUtils.PARAM_EMAIL, email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static JSONObject getJSONSendReceipt(String email,String bookId){
        JSONObject obj = new JSONObject();
        try {
            obj.put(ServiceUtils.TYPE, 2);
            obj.put(ServiceUtils.PARAM_EMAIL, email);
            obj.put(ServiceUtils.PARAM_BOOK_ID, bookId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Old and new passwords go under oldPw and newPw exactly as given, with no checks.
     */
    public static JSONObject getJSONChangePass(String oldPw,String newPw){
        JSONObject obj = new JSONObject();
        try {
            obj.put(ServiceUtils.PARAM_OLD_PASSWORD, oldPw);
            obj.put(ServiceUtils.PARAM_NEW_PASSWORD, newPw);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Fleet and vehicle type are passed through unchanged as strings.
     */
    public static JSONObject getJSONGetIconOnMap(String fleetId,String vehicleType){
        JSONObject obj = new JSONObject();
        try {
            obj.put(ServiceUtils.PARAM_FLEET_ID, fleetId);
            obj.put(ServiceUtils.PARAM_VEHICLE_TYPE, vehicleType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Quote body for a trip: a fixed bookFrom source, trip timing and place data, vehicle,
     * distance and duration, then pickup and an optional destination as coordinate arrays.
     */
    public static JSONObject getJSONGetETA(String zipCodeTo,String zipCodeFrom,String vehicleTypeId,double distance,
                                           long duration,String fleetId,String userId,double[] pickup,double[] destination,
                                           String city,String pickupTime,int meetDriver,int bookType,String promoCode,String phone){
        JSONObject obj = new JSONObject();
        try {
            obj.put(ServiceUtils.BOOK_FROM, ServiceUtils.APP_TYPE);
            obj.put(ServiceUtils.CITY, city);
            obj.put(ServiceUtils.MEET_DRIVER, meetDriver);
            obj.put(ServiceUtils.BOOK_TYPE, bookType);
            obj.put(ServiceUtils.PICK_UP_TIME, pickupTime);

            obj.put(ServiceUtils.PARAM_ZIP_CODE_TO, zipCodeTo);
            obj.put(ServiceUtils.PARAM_ZIP_CODE_FROM, zipCodeFrom);
            obj.put(ServiceUtils.PARAM_FLEET_ID, fleetId);
            obj.put(ServiceUtils.PARAM_USER_ID, userId);

            obj.put(ServiceUtils.PARAM_TYPE_VEHICLE, vehicleTypeId);
            // put(String, double) throws JSONException for NaN or infinite values, which skips
            // every key after this one while still returning the object.
            obj.put(ServiceUtils.PARAM_DISTANCE, distance);
            obj.put(ServiceUtils.PARAM_DURATION, duration);
            obj.put(ServiceUtils.PROMO_CODE, promoCode);
            obj.put(ServiceUtils.PARAM_PHONE, phone);
            // pickup must be a non-null array, because Array.getLength throws for null or
            // non-array input and that exception is not a JSONException, so it reaches the caller.
            obj.put(ServiceUtils.PICK_UP, new JSONArray(getObjects(pickup)));
            // A null destination omits the key rather than sending an empty array.
            if(destination != null)
                obj.put(ServiceUtils.DESTINATION, new JSONArray(getObjects(destination)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Copies any Java array, primitive or not, into a list through reflection, boxing primitives.
     * For example, new double[]{10.5, 106.7} gives a list of two Double values in the same order,
     * and a zero-length array gives an empty list.
     */
    public static ArrayList<Object> getObjects(Object array) {
		int length = Array.getLength(array);
		// Sized to the array length up front, so adding every element never grows the list.
		ArrayList<Object> list = new ArrayList<>(length);
		for (int i = 0; i < length; ++i) {
			list.add(Array.get(array, i));
		}
		return list;
	}

    /**
     * Single-key body carrying the device token.
     */
    public static JSONObject getTokenMap(String deviceToken) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(ServiceUtils.PARAM_DEVICE_TOKEN, deviceToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * The channelId argument is sent under the userId key, with the channel fixed to Driver.
     */
    public static JSONObject getSubscribe(String channelId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(ServiceUtils.PARAM_USER_ID, channelId);
            obj.put(ServiceUtils.CHANNEL, "Driver");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Promotion check body: geo must hold at least two elements, of which only the first two are
     * sent; a shorter array throws ArrayIndexOutOfBoundsException to the caller.
     */
    public static JSONObject getJSONPromotionCode(String fleetId,String code,String time,double[] geo,String city,String phone){
        JSONObject obj = new JSONObject();
        try {
            obj.put(ServiceUtils.PARAM_FLEET_ID, fleetId);
            obj.put(ServiceUtils.PARAM_PROMOTION_CODE, code);
            obj.put(ServiceUtils.DATE, time);
            obj.put(ServiceUtils.PARAM_PHONE, phone);
            // City is left out when null or empty instead of being sent blank.
            if(!TextUtils.isEmpty(city))
                obj.put(ServiceUtils.CITY, city);
            List<Double> list = new ArrayList<>();
            list.add(geo[0]);
            list.add(geo[1]);
            obj.put(ServiceUtils.GEO, new JSONArray(list));
            obj.put(ServiceUtils.BOOK_FROM,ServiceUtils.APP_TYPE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Rating body: like is sent as a JSON boolean next to the booking ID and comment.
     */
    public static JSONObject getJSONLike(String bookId,boolean like,String comment){
        JSONObject obj = new JSONObject();
        try {
            obj.put(ServiceUtils.PARAM_BOOK_ID, bookId);
            obj.put(ServiceUtils.PARAM_LIKE, like);
            obj.put(ServiceUtils.PARAM_COMMENT, comment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Argument names and keys cross over here: id goes under userId and channelId under id.
     * appType is the literal driver rather than APP_TYPE.
     */
    public static JSONObject getJSONSendMessage(String id,String fleetId,String bookId,String phone,String body,String channelId){
        JSONObject obj = new JSONObject();
        try {
            obj.put(ServiceUtils.PARAM_BOOK_ID, bookId);
            obj.put(ServiceUtils.PARAM_FLEET_ID, fleetId);
            obj.put(ServiceUtils.PARAM_USER_ID, id);
            obj.put(ServiceUtils.PARAM_PHONE, phone);
            obj.put(ServiceUtils.PARAM_BODY, body);
            obj.put(ServiceUtils.PARAM_APP_TYPE, "driver");
            obj.put(ServiceUtils.PARAM_ID, channelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * replyId is sent under the generic id key, alongside the user ID.
     */
    public static JSONObject getJSONReadInbox(String replyId,String userId){
        JSONObject obj = new JSONObject();
        try {
            obj.put(ServiceUtils.PARAM_ID, replyId);
            obj.put(ServiceUtils.PARAM_USER_ID, userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Card fields use the declared constants, while the billing address uses literal keys; street,
     * city, state and country are sent as given.
     */
    public static JSONObject getJSONEdtCard(String cardNumber,String expiredDate,String cardHolder,String postalCode,
                                            String cvv,String gateway,String street,String city,String state,String country){
        JSONObject obj = new JSONObject();
        try {
            obj.put(ServiceUtils.PARAM_CARD_NUMBER, cardNumber);
            obj.put(ServiceUtils.PARAM_EXPIRE_DATE, expiredDate);
            obj.put(ServiceUtils.PARAM_CARD_HOLDER, cardHolder);
            obj.put(ServiceUtils.PARAM_POSTAL_CODE, postalCode);
            obj.put(ServiceUtils.PARAM_CVV, cvv);
            obj.put(ServiceUtils.PARAM_GATEWAY, gateway);
            obj.put("street", street);
            obj.put("city", city);
            obj.put("state", state);
            obj.put("country", country);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Wraps the caller's card array under the listCard key.
     */
    public static JSONObject getJSONDeleteCard(JSONArray arrCard){
        JSONObject obj = new JSONObject();
        try {
            obj.put(ServiceUtils.PARAM_LIST_CARD, arrCard);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Cancellation body keyed by fleet and booking IDs.
     */
    public static JSONObject getJSONCancelJob(String fleetId,String bookId){
        JSONObject obj = new JSONObject();
        try {
            obj.put(ServiceUtils.PARAM_FLEET_ID, fleetId);
            obj.put(ServiceUtils.PARAM_BOOK_ID, bookId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * start, num and status are sent as given, and isDriver is always false from this builder.
     */
    public static JSONObject getJSONGetListReceipt(int start,String userId,String fleetId,int status,int num){
        JSONObject obj = new JSONObject();
        try {
            obj.put(ServiceUtils.PARAM_START, start);
            obj.put(ServiceUtils.PARAM_USER_ID, userId);
            obj.put(ServiceUtils.PARAM_FLEET_ID, fleetId);
            obj.put(ServiceUtils.PARAM_STATUS, status);
            obj.put(ServiceUtils.PARAM_NUM, num);
            obj.put(ServiceUtils.PARAM_IS_DRIVER, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * dataObjEncode is passed through unchanged, next to the email and the two name fields.
     */
    public static JSONObject getJSONUpdatePassengerInfo(String dataObjEncode,String email,String firstName,String lastName){
        JSONObject obj = new JSONObject();
        try {
            obj.put(ServiceUtils.PARAM_DATA_ENCODE, dataObjEncode);
            obj.put(ServiceUtils.PARAM_EMAIL, email);
            obj.put(ServiceUtils.PARAM_FIRST_NAME, firstName);
            obj.put(ServiceUtils.PARAM_LAST_NAME, lastName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * History page request bounded by the caller's start and end date strings, with paging by
     * start and num.
     */
    public static JSONObject getJSONGetHistory(String fleetId,String startDate,String endDate,int start,int num) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(ServiceUtils.PARAM_FLEET_ID, fleetId);
            obj.put(ServiceUtils.PARAM_START_DATE, startDate);
            obj.put(ServiceUtils.PARAM_END_DATE, endDate);
            obj.put(ServiceUtils.PARAM_START, start);
            obj.put(ServiceUtils.PARAM_NUM,num);
            // The zone ID is encoded twice, e.g. America/New_York becomes America%2FNew_York and
            // then America%252FNew_York; a null from urlEncode would drop the key.
            obj.put(ServiceUtils.PARAM_TIME_ZONE, ServiceUtils.urlEncode(ServiceUtils.urlEncode(TimeZone.getDefault().getID())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Same fields as getJSONGetHistory plus the currency ISO code, with the time zone encoded the
     * same way.
     */
    public static JSONObject getJSONGetReport(String fleetId,String startDate,String endDate,int start,int num,String iso) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(ServiceUtils.PARAM_FLEET_ID, fleetId);
            obj.put(ServiceUtils.PARAM_START_DATE, startDate);
            obj.put(ServiceUtils.PARAM_END_DATE, endDate);
            obj.put(ServiceUtils.PARAM_START, start);
            obj.put(ServiceUtils.PARAM_NUM, num);
            obj.put(ServiceUtils.PARAM_TIME_ZONE, urlEncode(urlEncode(TimeZone.getDefault().getID())));
            obj.put(ServiceUtils.PARAM_CURRENCY_ISO, iso);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * URLEncoder turns spaces into plus signs and percent-encodes reserved characters. UTF-8 is a
     * charset every Java platform must support, so the null return follows only from that
     * exception.
     */
    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inbox page request: end and start are sent as given, and appType is APP_TYPE, unlike the
     * driver value in getJSONSendMessage.
     */
    public static JSONObject getJSONGetListInbox(int end,String fleetId,int start,String userId){
        JSONObject obj = new JSONObject();
        try {
            obj.put(ServiceUtils.PARAM_APP_TYPE, ServiceUtils.APP_TYPE);
            obj.put(ServiceUtils.PARAM_END, end);
            obj.put(ServiceUtils.PARAM_FLEET_ID, fleetId);
            obj.put(ServiceUtils.PARAM_START, start);
            obj.put(ServiceUtils.PARAM_USER_ID, userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Booking list page with an explicit reservation flag.
     */
    public static JSONObject getJSONGetListBook(int limit,int skip,boolean reservation){
        JSONObject obj = new JSONObject();
        try {
            obj.put(ServiceUtils.PARAM_LIMIT, limit);
            obj.put(ServiceUtils.PARAM_SKIP, skip);
            obj.put(ServiceUtils.PARAM_RESERVATION, reservation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Same paging without any reservation key, which is not the same as sending reservation false.
     */
    public static JSONObject getJSONGetListBook(int limit,int skip){
        JSONObject obj = new JSONObject();
        try {
            obj.put(ServiceUtils.PARAM_LIMIT, limit);
            obj.put(ServiceUtils.PARAM_SKIP, skip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
