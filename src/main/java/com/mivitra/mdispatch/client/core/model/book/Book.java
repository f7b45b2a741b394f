/*
 * Holds one booking as the dispatch client sees it: pickup and destination, passenger, vehicle
 * request, fare estimate, driver, payment and status data. The nested BookingTypeAdapter is a Gson
 * serializer and deserializer. serialize builds the nested booking-request JSON from fields filled
 * in through the setters. deserialize reads incoming booking JSON, whether it has a nested
 * "request" object, driver blocks or payment flags, into a fresh Book. Status arrives as text and
 * setStatus(String) turns it into one of the int constants. getStatusString then maps that int to
 * a string resource id. Equality and hashing depend on bookId alone.
 */
package com.mivitra.mdispatch.client.core.model.book;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.mdispatch.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;

public class Book implements Serializable {
    private int dispatchType;
    private int dispatchMode;
    private String queueId;
    private String bookId;
    private String bookFrom;
    /**
     * Defaults to QUEUE_LIST, so serialize includes queueId unless setMode picks another mode
     * first.
     */
    private Mode mode = Mode.QUEUE_LIST;
    private BookingLocation pickUp;
    private BookingLocation destination;

    /**
     * Starts at 0, which is STATUS_NOW. deserialize copies a drvCancel or drvConfirm status only
     * while the value is still STATUS_NOW.
     */
    private int status;

    /**
     * STATUS_NOW shares 0 with PENDING, and STATUS_PRE shares 1 with CONFIRM, so an int status
     * cannot tell these pairs apart. setStatus(String) only ever yields STATUS_NOW, CONFIRM,
     * IN_CAR, DROP_OFF, PRE, CONFIRM_PRE, DISPATCH or ARRIVED.
     */
    public static final int STATUS_NOW = 0;
    public static final int STATUS_PRE = 1;
    public static final int CONFIRM = 1;
    public static final int IN_CAR = 2;
    public static final int DROP_OFF = 3;
    public static final int PRE = 4;
    public static final int CONFIRM_PRE = 5;
    public static final int DISPATCH = 6;
    public static final int ARRIVED = 7;
    public static final int PENDING = 0;
    /**
     * REMOVE and REMOVE_ADD are negative, so they never collide with the 0 to 7 codes that
     * setStatus(String) produces.
     */
    public static final int REMOVE = -1;
    public static final int REMOVE_ADD = -2;
    public static final int IMMEDIATE = 1;
    public static final int CASH = 1;
    /**
     * A paymentType equal to DISPATCHER_CARD makes serialize add the card tokens, gateway and mask
     * under mDispatcherInfo.creditInfo. Any other payment type leaves that object empty.
     */
    public static final int DISPATCHER_CARD = 3;

    /**
     * Each constant carries its own number, 2, 1 and 0 in declared order, which is the reverse of
     * ordinal(). Use getValues, not ordinal(), wherever the number matters.
     */
    public enum Mode {
        QUEUE_LIST(2), ASSIGN_DRIVER(1), AUTO_DISPATCH(0);
        private int values;

        Mode(int values) {
            this.values = values;
        }

        public int getValues() {
            return values;
        }
    }

    /**
     * Kept apart from status and only changed through its setter. Neither serialize nor
     * deserialize touches it.
     */
    private int updateStatus; // for update book status

    /**
     * serialize writes the request.estimate block only when a BookETA has been set.
     */
    public void setBookETA(BookETA bookETA) {
        this.bookETA = bookETA;
    }

    //start psg infos
    private JsonObject psgPhone;
    /**
     * getPsgFirstName falls back to "No Name" when this is empty. serialize writes the raw field,
     * so a null name is sent as JSON null.
     */
    private String psgFirstName;
    private String psgLastName;
    //end

    private String note;
    private String promo;
    private String promoValue;
    /**
     * Only setPickUpTime applies the "Now" substitution. deserialize stores the incoming text
     * directly, and serialize sends whatever is held here, null included.
     */
    private String pickUpTime; //if empty --> "Now"

    private static final String BOOK_NOW = "Now";

    /**
     * Must hold valid JSON text before serialize runs, because serialize reparses it with
     * JsonParser and embeds the result. deserialize fills it only when request.vehicleType is a
     * JSON array.
     */
    private String vehicleType; //save array
    private String vehicleTypeRequest; //save only vehicle name

    //start book eta
    private BookETA bookETA;
    /**
     * These estimate values reach the JSON only as siblings of the BookETA-derived "fare" object,
     * and only when bookETA is non-null.
     */
    private String distance;
    private double distanceValue;
    private String time;
    private long estimateValue;
    private String fare;
    //end

    //start driver infos
    private String fleetId;
    /**
     * The driver fields below are filled from the drvInfo object in deserialize. Any key missing
     * from drvInfo leaves the matching field null.
     */
    private String driverAvatar;
    private String driverFirstName;
    private String driverLastName;
    private String driverPhone;
    /**
     * When non-empty, serialize adds a drvInfo object carrying just this userId. drvCancel or
     * drvConfirm may overwrite it during deserialize.
     */
    private String driverUserId;
    private String plateNumber;
    //end

    private String liked;

    /**
     * Stays true when the JSON has no "psgInfo" key. When the key exists, it is true only if
     * psgInfo is a JSON object, so a JSON null or a primitive there makes it false.
     */
    private boolean isActive = true;

    /**
     * Read back through isPhoneNumberValid. It keeps its true default unless the JSON carries a
     * boolean "phoneNumber".
     */
    private boolean phoneNumber = true;

    private String currencySymbol;
    private String currencyISO;

    //used when using Credit card payment
    private String localToken;
    /**
     * Sent only for DISPATCHER_CARD payments, grouped with localToken and cardMask into the
     * creditInfo map.
     */
    private String crossToken;
    private String cardMask;
    private String gateway;
    //end

    private int paymentType;

    /**
     * Defaults to true. deserialize changes it only when "pickUpTime" is present and no "code" key
     * exists.
     */
    private boolean timePickUp = true;

    private String vhcPhone;

    public void setCardMask(String cardMask) {
        this.cardMask = cardMask;
    }

    public void setCrossToken(String crossToken) {
        this.crossToken = crossToken;
    }

    public void setLocalToken(String localToken) {
        this.localToken = localToken;
    }

    // 3 vehicle extras fields
    private String vehicleAvatar;
    private String vehicleMakeName;
    private String vehicleModelName;

    /**
     * Always written to request.tip, so an unset tip is sent as 0.
     */
    private int tip;
    private boolean credit = true;

    /**
     * After deserialize these hold "-1" whenever the key is absent, so they are only null on a
     * Book that was never deserialized.
     */
    private String minimumBookAhead, maximumBookAhead;
    private boolean isDestRequired;
    /**
     * Defaults to true. deserialize reads the amount and code below only after reading false here.
     */
    private boolean preAuthorized = true;
    private double preAuthorizedAmount;
    /**
     * Only the setter changes it. deserialize uses the "reservation" key just to turn an "action"
     * status into PRE, not to fill this field.
     */
    private boolean reservation;
    private String displayName;
    private int preAuthorizedCode;
    private String policies;
    /**
     * Both flags default to true and are overwritten only by the boolean "limit" and
     * "notBlackList" keys.
     */
    private boolean limit = true;
    private boolean notBlackList = true;

    public BookingLocation getDestination() {
        return destination;
    }

    public void setDestination(BookingLocation destination) {
        this.destination = destination;
    }

    public BookingLocation getPickUp() {
        return pickUp;
    }

    public void setPickUp(BookingLocation pickUp) {
        this.pickUp = pickUp;
    }

    /**
     * Getter
     */
    public String getMaximumBookAhead() {
        return maximumBookAhead;
    }

    public String getMinimumBookAhead() {
        return minimumBookAhead;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setDispatchType(int dispatchType) {
        this.dispatchType = dispatchType;
    }

    public void setDispatchMode(int dispatchMode) {
        this.dispatchMode = dispatchMode;
    }

    public String getDriverAvatar() {
        return driverAvatar;
    }

    public void setDriverAvatar(String driverAvatar) {
        this.driverAvatar = driverAvatar;
    }

    public String getDriverFirstName() {
        return driverFirstName;
    }

    public void setDriverFirstName(String driverFirstName) {
        this.driverFirstName = driverFirstName;
    }

    public String getDriverLastName() {
        return driverLastName;
    }

    public void setDriverLastName(String driverLastName) {
        this.driverLastName = driverLastName;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public String getDriverUserId() {
        return driverUserId;
    }

    public void setDriverUserId(String driverUserId) {
        this.driverUserId = driverUserId;
    }

    public void setDistanceValue(double distanceValue) {
        this.distanceValue = distanceValue;
    }

    public void setEstimateValue(long estimateValue) {
        this.estimateValue = estimateValue;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPromo() {
        return promo;
    }

    public void setPromo(String promo) {
        this.promo = promo;
    }

    public void setPromoValue(String promoValue) {
        this.promoValue = promoValue;
    }

    public void setQueueId(String queueId) {
        this.queueId = queueId;
    }

    public String getPolicies() {
        return policies;
    }

    public void setPolicies(String policies) {
        this.policies = policies;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getVehicleTypeRequest() {
        return vehicleTypeRequest;
    }

    public void setVehicleTypeRequest(String vehicleTypeRequest) {
        this.vehicleTypeRequest = vehicleTypeRequest;
    }

    /**
     * Book content parse json to java object
     */
    public static class BookingTypeAdapter implements JsonDeserializer<Book>, JsonSerializer<Book> {

        /**
         * Uses a fresh default Gson, not the context, for nested values. BookingLocation, BookETA
         * and the card map are therefore converted by field reflection, ignoring adapters
         * registered on the caller's Gson.
         */
        public JsonElement serialize(Book src, Type typeOfSrc, JsonSerializationContext context) {
            Gson gson = new Gson();
            JsonObject object = new JsonObject();
            object.addProperty("platform", "Android");
            object.addProperty("dispatchType", src.dispatchType);

            // queueId is included only for QUEUE_LIST. ASSIGN_DRIVER and AUTO_DISPATCH bookings
            // omit it.
            if (src.getMode() == Mode.QUEUE_LIST) {
                object.addProperty("queueId", src.queueId);
            }

            // Always attached, even when it stays an empty object because the payment is not
            // DISPATCHER_CARD.
            JsonObject mDispatcherInfo = new JsonObject();
            if (src.paymentType == DISPATCHER_CARD) {
                //credit payment
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("localToken", src.localToken);
                hashMap.put("crossToken", src.crossToken);
                hashMap.put("gateway", src.gateway);
                hashMap.put("cardMask", src.cardMask);
                mDispatcherInfo.add("creditInfo", gson.toJsonTree(hashMap));
            }
            object.add("mDispatcherInfo", mDispatcherInfo);

            JsonObject psgInfo = new JsonObject();
            // psgPhone is embedded as-is; a null value becomes JSON null under psgInfo.phone.
            psgInfo.add("phone", src.psgPhone);
            psgInfo.addProperty("firstName", src.psgFirstName);
            psgInfo.addProperty("lastName", src.psgLastName);
            object.add("psgInfo", psgInfo);

            JsonObject request = new JsonObject();
            // pickup is always written, while destination is written only when one has been set.
            request.add("pickup", gson.toJsonTree(src.pickUp));
            if (src.getDestination() != null) {
                request.add("destination", gson.toJsonTree(src.destination));
            }
            request.addProperty("paymentType", src.paymentType);
            request.addProperty("pickUpTime", src.pickUpTime);

            // promo and promoValue travel together and are skipped entirely when promo is null or
            // empty.
            if (!TextUtils.isEmpty(src.promo)) {
                request.addProperty("promo", src.promo);
                request.addProperty("promoValue", src.promoValue);
            }

            request.addProperty("tip", src.tip);
            request.addProperty("note", src.note);

            JsonElement jsonEle = new JsonParser().parse(src.vehicleType);
            request.add("vehicleType", jsonEle);


            request.addProperty("vehicleTypeRequest", src.vehicleTypeRequest);

            if (src.bookETA != null) {
                // BookETA serializes to an object, so it can be used as the "fare" member inside
                // the estimate built next.
                JsonObject fare = gson.toJsonTree(src.bookETA).getAsJsonObject();
                JsonObject estimate = new JsonObject();
                estimate.addProperty("distance", src.distance);
                estimate.addProperty("distanceValue", src.distanceValue);
                estimate.addProperty("time", src.time);
                estimate.addProperty("estimateValue", src.estimateValue);
                estimate.add("fare", fare);
                request.add("estimate", estimate);
            }

            object.add("request", request);

            //if book has driver information
            if (!TextUtils.isEmpty(src.driverUserId)) {
                JsonObject driverInfo = new JsonObject();
                driverInfo.addProperty("userId", src.driverUserId);
                object.add("drvInfo", driverInfo);
            }

            return object;
        }

        //json data to java object
        public Book deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Starts from a new Book, so every key absent from the JSON leaves the field default:
            // mode QUEUE_LIST, status 0, and the boolean flags mostly true.
            Book book = new Book();
            JsonObject content = json.getAsJsonObject();
            if (content.has("request")) {
                JsonObject request = content.getAsJsonObject("request");
                // When "request" is present, its "pickup" must be a JSON object, because it is
                // read without a has check. The object goes through toString and is parsed back by
                // a plain Gson.
                book.pickUp = new Gson().fromJson(request.get("pickup").getAsJsonObject().toString(), BookingLocation.class);

                if (request.has("vehicleTypeRequest")) {
                    book.vehicleTypeRequest = request.get("vehicleTypeRequest").getAsString();
                }
                if (request.has("note")) {
                    book.note = request.get("note").getAsString();
                }
                if (request.has("destination")) {
                    book.destination = new Gson().fromJson(request.get("destination").getAsJsonObject().toString(),
                            BookingLocation.class);
                }
                // A vehicleType that is not an array makes getAsJsonArray throw. The catch prints
                // the trace and leaves vehicleType null instead of failing the whole booking.
                try {
                    if (request.has("vehicleType")) {
                        if (!request.get("vehicleType").isJsonNull()) {
                            JsonArray jsonArr = request.get("vehicleType").getAsJsonArray();
                            book.vehicleType = jsonArr.toString();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // A top-level pickup is read only alongside a "code" key, and it then replaces any
            // pickup read from "request".
            if (content.has("pickup") && content.has("code")) {
                book.pickUp = new Gson().fromJson(content.get("pickup").getAsJsonObject().toString(), BookingLocation.class);
            }
            if (content.has("time")) {
                // "time" must be an object holding "pickUpTime". The top-level "pickUpTime"
                // checked next can still override this value.
                book.pickUpTime = content.get("time").getAsJsonObject().get("pickUpTime").getAsString();
            }
            if (content.has("pickUpTime")) {
                if (content.has("code")) {
                    book.pickUpTime = content.get("pickUpTime").getAsString();
                } else {
                    // Without "code", pickUpTime acts as a flag, leaving the pickUpTime string
                    // untouched. An object value gives true, and otherwise the value must be a
                    // boolean, e.g. {"pickUpTime": false} sets timePickUp false.
                    book.timePickUp = content.get("pickUpTime").isJsonObject() || content.get("pickUpTime").getAsBoolean();
                }
            }
            if (content.has("status")) {
                book.setStatus(content.get("status").getAsString());
                // A reservation booking that still reports "action" is promoted. For example,
                // status "action" with reservation true ends as PRE, 4, instead of STATUS_NOW, 0.
                if(book.status == STATUS_NOW && content.has("reservation") && content.get("reservation").getAsBoolean()) {
                    book.setStatus("pre");
                }
            }
            if (content.has("bookId")) {
                book.bookId = content.get("bookId").getAsString();
            }
            if (content.has("bookFrom")) {
                book.bookFrom = content.get("bookFrom").getAsString();
            }

            if (content.has("currencySymbol")) {
                book.currencySymbol = content.get("currencySymbol").getAsString();
            }
            if (content.has("currencyISO")) {
                book.currencyISO = content.get("currencyISO").getAsString();
            }
            if (content.has("fleetId")) {
                book.fleetId = content.get("fleetId").getAsString();
            }
            if (content.has("psgInfo")) {
                book.isActive = content.get("psgInfo").isJsonObject();
            }
            if (content.has("phoneNumber")) {
                book.phoneNumber = content.get("phoneNumber").getAsBoolean();
            }

            /**
             * Start driver information
             */
            if (content.has("drvInfo")) {
                // A JSON-null drvInfo is skipped, so no driver fields are set from it.
                if (!content.get("drvInfo").isJsonNull()) {
                    JsonObject drvInfo = content.getAsJsonObject("drvInfo");
                    book.plateNumber = drvInfo.has("plateNumber") ? drvInfo.get("plateNumber").getAsString() : null;
                    book.liked = drvInfo.has("liked") ? drvInfo.get("liked").getAsString() : null;
                    book.driverFirstName = drvInfo.has("firstName") ? drvInfo.get("firstName").getAsString() : null;
                    book.driverLastName = drvInfo.has("lastName") ? drvInfo.get("lastName").getAsString() : null;
                    book.driverAvatar = drvInfo.has("avatar") ? drvInfo.get("avatar").getAsString() : null;
                    book.driverPhone = drvInfo.has("phone") ? drvInfo.get("phone").getAsString() : null;
                    book.driverUserId = drvInfo.has("userId") ? drvInfo.get("userId").getAsString() : null;
                    book.vehicleAvatar = drvInfo.has("vehicleAvatar") ? drvInfo.get("vehicleAvatar").getAsString() : null;
                    book.vhcPhone = drvInfo.has("vhcPhone") ? drvInfo.get("vhcPhone").getAsString() : null;
                    book.vehicleMakeName = drvInfo.has("vehicleMakeName") ? drvInfo.get("vehicleMakeName").getAsString() : null;
                    book.vehicleModelName = drvInfo.has("vehicleModelName") ? drvInfo.get("vehicleModelName").getAsString() : null;
                }
            }

            // drvCancel takes precedence, and drvConfirm is read only when no drvCancel key exists
            // at all, even a null one. Its status applies only while the status is still
            // STATUS_NOW. For example, "action" plus drvCancel "booked" gives CONFIRM, but
            // "arrived" stays ARRIVED.
            if (content.has("drvCancel")) {
                if (!content.get("drvCancel").isJsonNull()) {
                    JsonObject drvCancel = content.getAsJsonObject("drvCancel");
                    if (drvCancel.has("status") && book.status == STATUS_NOW) {
                        book.setStatus(drvCancel.get("status").getAsString());
                    }
                    if (drvCancel.has("phone")) {
                        String newPhone = drvCancel.get("phone").getAsString();
                        // A phone different from the one read from drvInfo replaces it and drops
                        // the plate number that came with drvInfo.
                        if (!newPhone.equals(book.driverPhone)) {
                            book.driverPhone = newPhone;
                            book.plateNumber = null;
                        }
                    }
                    if (drvCancel.has("fleetId")) {
                        book.fleetId = drvCancel.get("fleetId").getAsString();

                    }

                    if (drvCancel.has("userId")) {
                        book.driverUserId = drvCancel.get("userId").getAsString();
                    }
                }
            } else if (content.has("drvConfirm")) {
                if (!content.get("drvConfirm").isJsonNull()) {
                    JsonObject drvConfirm = content.getAsJsonObject("drvConfirm");
                    // Same rule as for drvCancel: the nested status is taken only while the
                    // top-level status mapped to STATUS_NOW.
                    if (drvConfirm.has("status") && book.status == STATUS_NOW) {
                        book.setStatus(drvConfirm.get("status").getAsString());
                    }
                    if (drvConfirm.has("phone")) {
                        String newPhone = drvConfirm.get("phone").getAsString();
                        if (!newPhone.equals(book.driverPhone)) {
                            book.driverPhone = newPhone;
                            book.plateNumber = null;
                        }
                    }
                    if (drvConfirm.has("fleetId")) {
                        book.fleetId = drvConfirm.get("fleetId").getAsString();
                    }

                    if (drvConfirm.has("userId")) {
                        book.driverUserId = drvConfirm.get("userId").getAsString();
                    }
                }
            }

            if(content.has("limit")) {
                book.limit = content.get("limit").getAsBoolean();
            }
            if(content.has("notBlackList")) {
                book.notBlackList = content.get("notBlackList").getAsBoolean();
            }
            /**
             * End driver information
             */

            /**
             * Start book payment
             */
            if (content.has("credit")) {
                book.credit = content.get("credit").getAsBoolean();
            }
            // Absent keys become the string "-1", so callers can treat "-1" as no limit given.
            book.minimumBookAhead = content.has("minimumBookAhead") ? content.get("minimumBookAhead").getAsString() : "-1";
            book.maximumBookAhead = content.has("maximumBookAhead") ? content.get("maximumBookAhead").getAsString() : "-1";
            if(content.has("preAuthorized")) {
                    // An object-valued preAuthorized is ignored and the default true stays.
                    // Otherwise the value must be a boolean, and amount and code are read only
                    // when it is false.
                    if(!content.get("preAuthorized").isJsonObject()) {
                        book.preAuthorized = content.get("preAuthorized").getAsBoolean();
                        if(!book.preAuthorized) {
                            if (content.has("preAuthorizedAmount")) {
                                book.preAuthorizedAmount = content.get("preAuthorizedAmount").getAsDouble();
                            }
                            if (content.has("preAuthorizedCode")) {
                                book.preAuthorizedCode = content.get("preAuthorizedCode").getAsInt();
                            }
                        }
                    }
            }
            /**
             * End book payment
             */
            return book;
        }
    }

    /**
     * Setter
     */
    public void setPsgPhone(JsonObject psgPhone) {
        this.psgPhone = psgPhone;
    }

    /**
     * Getter
     */
    public String getPsgFirstName() {
        // Returns "No Name" for null or empty names, while serialize sends the raw field.
        return !TextUtils.isEmpty(psgFirstName)?psgFirstName:"No Name";
    }


    /**
     * Setter
     */
    public void setPsgFirstName(String psgFirstName) {
        this.psgFirstName = psgFirstName;
    }

    /**
     * Getter
     */
    public Mode getMode() {
        return mode;
    }

    /**
     * Setter
     */
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Getter
     */
    public String getBookFrom() {
        return bookFrom;
    }

    /**
     * Setter
     */
    public void setBookFrom(String bookFrom) {
        this.bookFrom = bookFrom;
    }

    /**
     * Getter
     */
    public String getBookId() {
        return bookId;
    }

    /**
     * Setter
     */
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /**
     * Getter
     */
    public String getTime() {
        return time;
    }

    /**
     * Setter
     */
    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Getter
     */
    public String getPickUpTime() {
        return pickUpTime;
    }

    /**
     * Setter
     */
    public void setPickUpTime(String pickUpTime) {
        // Null and empty input both become "Now", so after this setter the field is never empty.
        if (TextUtils.isEmpty(pickUpTime)) {
            this.pickUpTime = BOOK_NOW;
        } else {
            this.pickUpTime = pickUpTime;
        }
    }

    /**
     * Getter
     */
    public int getStatus() {
        return status;
    }

    /**
     * Setter
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * status must be non-null, since a switch on a null String throws. Any text outside the seven
     * known values, empty text included, becomes DISPATCH.
     */
    public void setStatus(String status) {
        switch (status) {
            case "action": setStatus(STATUS_NOW);break;
            case "confirmed": setStatus(CONFIRM_PRE);break;
            case "pre": setStatus(PRE);break;
            case "droppedOff": setStatus(DROP_OFF);break;
            case "engaged": setStatus(IN_CAR);break;
            case "booked": setStatus(CONFIRM);break;
            case "arrived": setStatus(ARRIVED);break;
            default: setStatus(DISPATCH);break;
        }
    }

    /**
     * Same mapping as setStatus(String) but without changing this Book. Keep the two switches
     * identical.
     */
    public int getStatus(String status) {
        switch (status) {
            case "action": return STATUS_NOW;
            case "confirmed": return CONFIRM_PRE;
            case "pre": return PRE;
            case "droppedOff": return DROP_OFF;
            case "engaged": return IN_CAR;
            case "booked": return CONFIRM;
            case "arrived": return ARRIVED;
            default: return DISPATCH;
        }
    }

    /**
     * Returns a string resource id, not text. PRE, STATUS_NOW and any unlisted value fall to
     * status_pending.
     */
    public int getStatusString() {
        switch (getStatus()) {
            case CONFIRM: return R.string.status_confirm;
            case CONFIRM_PRE: return R.string.status_confirm_reservation;
            case IN_CAR: return R.string.status_pickup;
            case DROP_OFF: return R.string.status_drop_off;
            case DISPATCH: return R.string.status_dispatching;
            case ARRIVED: return R.string.arrived_waiting;
            default: return R.string.status_pending;
        }
    }

    /**
     * Getter
     */
    public int getUpdateStatus() {
        return updateStatus;
    }

    /**
     * Setter
     */
    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    /**
     * Setter
     */
    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * Getter
     */
    public boolean isTimePickUp() {
        return timePickUp;
    }

    /**
     * Getter
     */
    public String getFleetId() {
        return fleetId;
    }

    /**
     * Setter
     */
    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    /**
     * Setter
     */
    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    /**
     * Getter
     */
    public String getPlateNumber() {
        return plateNumber;
    }

    /**
     * Setter
     */
    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    /**
     * Getter
     */
    public String getVehicleTypeAndPlat() {
        // With a plate, the result joins the two values with "/ ", e.g. "Sedan" and "51A" give
        // "Sedan/ 51A". With no plate, only vehicleTypeRequest is returned.
        if (!TextUtils.isEmpty(plateNumber)) {
            return String.format("%s/ %s", vehicleTypeRequest, plateNumber);
        } else {
            return vehicleTypeRequest;
        }
    }

    /**
     * Getter
     */
    public String getLiked() {
        return liked;
    }

    /**
     * Setter
     */
    public void setLiked(String liked) {
        this.liked = liked;
    }

    /**
     * Getter
     */
    public boolean isActive() {
        return isActive;
    }

    /**
     * Getter
     */
    public boolean isPhoneNumberValid() {
        return phoneNumber;
    }

    /**
     * Validate equals between 2 book
     */
    @Override
    public boolean equals(Object obj) {
        // Compares bookId only, so two books whose ids are both null count as equal. hashCode
        // returns 0 for them, which keeps the two methods consistent.
        return obj instanceof Book && TextUtils.equals(this.bookId, ((Book) obj).getBookId());
    }

    @Override
    public int hashCode() {
        return bookId == null ? 0 : bookId.hashCode();
    }


    /**
     * Getter
     */
    public String getVhcPhone() {
        return vhcPhone;
    }

    /**
     * Setter
     */
    public void setVhcPhone(String vhcPhone) {
        this.vhcPhone = vhcPhone;
    }

    /**
     * Getter
     */
    public String getVehicleAvatar() {
        return vehicleAvatar;
    }

    /**
     * Setter
     */
    public void setVehicleAvatar(String vehicleAvatar) {
        this.vehicleAvatar = vehicleAvatar;
    }

    /**
     * Getter
     */
    public String getVehicleMakeName() {
        return vehicleMakeName;
    }

    /**
     * Setter
     */
    public void setVehicleMakeName(String vehicleMakeName) {
        this.vehicleMakeName = vehicleMakeName;
    }

    /**
     * Getter
     */
    public String getVehicleModelName() {
        return vehicleModelName;
    }

    /**
     * Setter
     */
    public void setVehicleModelName(String vehicleModelName) {
        this.vehicleModelName = vehicleModelName;
    }

    /**
     * Getter
     */
    public String getVehicleModeAndMake() {
        // With a model name, make and model are joined by a space, e.g. "Toyota" and "Vios" give
        // "Toyota Vios". With no model name, only the make is returned.
        if (!TextUtils.isEmpty(vehicleModelName)) {
            return String.format("%s %s", vehicleMakeName, vehicleModelName);
        } else {
            return vehicleMakeName;
        }
    }

    public boolean isCredit() {
        return credit;
    }

    public boolean isDestRequired() {
        return isDestRequired;
    }

    public void setIsDestRequired(boolean isDestRequired) {
        this.isDestRequired = isDestRequired;
    }

    public boolean isPreAuthorized() {
        return preAuthorized;
    }

    public double getPreAuthorizedAmount() {
        return preAuthorizedAmount;
    }

    public boolean isReservation() {
        return reservation;
    }

    public void setReservation(boolean reservation) {
        this.reservation = reservation;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Stays 0 unless deserialize read preAuthorized false together with a "preAuthorizedCode" key.
     */
    public int getPreAuthorizedCode() {
        return preAuthorizedCode;
    }

    public boolean isNotBlackList() {
        return notBlackList;
    }

    public boolean isLimit() {
        return limit;
    }
}
