/*
 * Keeps the signed-in passenger's profile and saved payment cards in a local SQLite database
 * behind one shared helper, plus a private preferences file that remembers the default card's
 * local token and the user id it belongs to. The passenger table is used as a single row: reads
 * take the first row, and writes update every row, inserting only when nothing was updated.
 * Dispatch settings sit in that row as a JSON string, and the payment checks parse it to find the
 * credit and cash methods. getInstance must run first, because it creates both the helper and the
 * preferences that saveToken and getSavedToken read.
 */
package com.mivitra.mdispatch.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mivitra.mdispatch.client.core.model.CreditCard;
import com.mivitra.mdispatch.client.core.model.DispatchInfo;
import com.mivitra.mdispatch.client.core.model.PaymentMethod;
import com.mivitra.mdispatch.client.core.model.PhoneFormat;
import com.mivitra.mdispatch.client.core.model.UserInfo;
import com.mivitra.mdispatch.client.core.utils.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserInfoDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "passenger_info.db";
    /**
     * Any change to this value makes SQLiteOpenHelper call onUpgrade on existing installs, which
     * rebuilds both tables.
     */
    private static final int DATABASE_VERSION = 462600;
    /**
     * Set both by getInstance and by the constructor, so every caller shares the helper built from
     * the first Context passed in.
     */
    private static UserInfoDB instance;
    private static String passengerTableName = "passenger_info";
    private static String creditCardTableName = "credit_card";
    /**
     * Created once, from whichever Context reaches getInstance first; saveToken and getSavedToken
     * rely on it being set.
     */
    private static SharedPreferences userPreferences;
    /**
     * These strings are the stored column names: renaming one means onUpgrade no longer finds it
     * in the schema text, so its old values are not copied into the rebuilt table.
     */
    private String userIdColumn = "userId";
    private String firstNameColumn = "firstName";
    private String lastNameColumn = "lastName";
    private String phoneColumn = "phone";
    private String countryPCodeColumn = "countryPCode";
    private String fullPhoneColumn = "fullPhone";
    private String passwordColumn = "mk";
    private String emailColumn = "email";
    private String avatarColumn = "dataObjEncode";
    private String deviceTokenColumn = "deviceToken";
    private String fleetIdColumn = "fleetId";
    private String unitDistanceColumn = "unitDistance";
    private String currencyIsoColumn = "currencyISO";
    private String dispatchInfoColumn = "dispatchInfo";
    private String editedProfileColumn = "editedProfile";
    private String googleKeyColumn = "googleKey";
    /**
     * Used by onCreate for new installs and by recreateTable on upgrade; getTableColumns also
     * searches this text to decide which old columns to copy.
     */
    private String passengerTableSchema = userIdColumn + " TEXT,"
            + firstNameColumn + " TEXT,"
            + googleKeyColumn + " TEXT,"
            + lastNameColumn + " TEXT,"
            + passwordColumn + " TEXT,"
            + phoneColumn + " TEXT,"
            + countryPCodeColumn + " TEXT,"
            + fullPhoneColumn + " TEXT,"
            + dispatchInfoColumn + " TEXT,"
            + emailColumn + " TEXT,"
            + avatarColumn + " TEXT,"
            + deviceTokenColumn + " TEXT,"
            + fleetIdColumn + " TEXT,"
            + unitDistanceColumn + " TEXT,"
            + currencyIsoColumn + " TEXT,"
            + editedProfileColumn + " INTEGER";

    // cc info
    private String cardHolderColumn = "c_cardHolder";
    private String cardMaskColumn = "c_cardMask";
    private String expiredDateColumn = "c_expireddate";
    private String cvvColumn = "c_cvv";
    private String postalCodeColumn = "c_postalcode";
    private String qrcodeImageUrlColumn = "c_qrcodeImageUrl";
    private String braintreeIdColumn = "c_braintreeId";
    private String braintreeCrossTokenColumn = "c_braintreeCrossToken";
    private String localFleetIdColumn = "c_localFleetId";
    private String braintreeLocalTokenColumn = "c_braintreeLocalToken";
    private String cardTypeColumn = "c_cardType";
    private String privateKeysColumn = "c_privateKeys";
    private String defaultColumn = "c_default";
    private String typeColumn = "type";
    private String gatewayColumn = "gateway";
    /**
     * Unlike the passenger table, onUpgrade drops this table and creates it empty, so stored cards
     * do not survive a version change.
     */
    private String creditCardTableSchema = cardMaskColumn + " TEXT,"
            + cardHolderColumn + " TEXT,"
            + expiredDateColumn + " TEXT,"
            + cvvColumn + " TEXT,"
            + postalCodeColumn + " TEXT,"
            + qrcodeImageUrlColumn + " TEXT,"
            + braintreeIdColumn + " TEXT,"
            + braintreeCrossTokenColumn + " TEXT,"
            + localFleetIdColumn + " TEXT,"
            + braintreeLocalTokenColumn + " TEXT,"
            + cardTypeColumn + " TEXT,"
            + privateKeysColumn + " TEXT,"
            + typeColumn + " INTEGER,"
            + gatewayColumn + " TEXT,"
            + defaultColumn + " INTEGER";

    /**
     * Private so that instances come only from getInstance; the database file is opened lazily by
     * the first getReadableDatabase or getWritableDatabase call.
     */
    private UserInfoDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        instance = this;
    }

    /**
     * Synchronized so two threads cannot both see a null instance and build two helpers; later
     * Context arguments are used only when the preferences are still unset.
     */
    public static synchronized UserInfoDB getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoDB(context);
        }

        if (userPreferences == null) {
            userPreferences = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        }

        return instance;
    }

    /**
     * Runs only when the database file does not exist yet, creating both tables with the current
     * schemas.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //create passenger info table
        db.execSQL("CREATE TABLE " + passengerTableName + "(" + passengerTableSchema + ")");
        //create credit card table
        db.execSQL("CREATE TABLE " + creditCardTableName + "(" + creditCardTableSchema + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The passenger row is carried over column by column, while the card table is replaced
        // without copying, so users keep their profile but lose their saved cards.
        recreateTable(db, passengerTableName, passengerTableSchema);
        db.execSQL("DROP TABLE IF EXISTS " + creditCardTableName);
        db.execSQL("CREATE TABLE " + creditCardTableName + "(" + creditCardTableSchema + ")");
    }

    /**
     * Rebuilds a table in place in four steps: rename it to a backup name, create it fresh from
     * the schema, copy over the values of every old column that still appears in the schema, and
     * drop the backup. Columns that are new in the schema start as null. Example: old columns
     * userId, firstName and oldCol with a schema lacking oldCol copy only userId and firstName.
     * The column list has to be read before the rename, while the table still has its own name.
     */
    private void recreateTable(SQLiteDatabase db, String tablename, String schema) {
        //get old table columns
        List<String> columns = getTableColumns(db, tablename, schema);
        //backup table
        db.execSQL("ALTER TABLE " + tablename
                + " RENAME TO " + tablename
                + "_backup");
        //create table with new column
        db.execSQL("CREATE TABLE " + tablename + "(" + schema + ")");
        //insert old values
        db.execSQL("INSERT INTO " + tablename + "("
                + TextUtils.join(", ", columns) + ") SELECT "
                + TextUtils.join(", ", columns) + " FROM " + tablename
                + "_backup");
        //remove backup table
        db.execSQL("DROP TABLE " + tablename + "_backup");
    }

    private List<String> getTableColumns(SQLiteDatabase db, String tableName, String schema) {
        ArrayList<String> columns = new ArrayList<>();
        String cmd = "pragma table_info(" + tableName + ");";
        Cursor cur = db.rawQuery(cmd, null);

        while (cur.moveToNext()) {
            String column = cur.getString(cur.getColumnIndex("name"));
            if (schema.contains(column)) {
                columns.add(column);
            }
        }
        cur.close();

        return columns;
    }

    /**
     * Builds a UserInfo from the first passenger row, or returns null when the table is empty. The
     * stored password goes through Base64.decrypt, the editedProfile integer becomes true for any
     * non-zero value, and the dispatch JSON is parsed with Gson, which gives null for a null
     * column.
     */
    public UserInfo getPassengerInfo() {
        UserInfo passengerInfo = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + passengerTableName;
        if(!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            passengerInfo = new UserInfo();
            PhoneFormat phoneFormat = new PhoneFormat(cursor.getString(cursor
                    .getColumnIndex(countryPCodeColumn)), cursor.getString(cursor
                    .getColumnIndex(phoneColumn)), cursor.getString(cursor
                    .getColumnIndex(fullPhoneColumn)));
            passengerInfo.setPhoneFormat(phoneFormat);
            passengerInfo.setPassword(Base64.decrypt(cursor.getString(cursor
                    .getColumnIndex(passwordColumn))));
            passengerInfo.setUserId(cursor.getString(cursor
                    .getColumnIndex(userIdColumn)));
            passengerInfo.setLastName(cursor.getString(cursor
                    .getColumnIndex(lastNameColumn)));
            passengerInfo.setFirstName(cursor.getString(cursor
                    .getColumnIndex(firstNameColumn)));
            passengerInfo.setAvatar(cursor.getString(cursor
                    .getColumnIndex(avatarColumn)));
            passengerInfo.setEmail(cursor.getString(cursor
                    .getColumnIndex(emailColumn)));
            passengerInfo.setUnitDistance(cursor.getString(cursor
                    .getColumnIndex(unitDistanceColumn)));
            passengerInfo.setCurrencyISO(cursor.getString(cursor
                    .getColumnIndex(currencyIsoColumn)));
            passengerInfo.setDeviceToken(cursor.getString(cursor
                    .getColumnIndex(deviceTokenColumn)));
            passengerInfo.setFleetId(cursor.getString(cursor
                    .getColumnIndex(fleetIdColumn)));
            passengerInfo.setEditedProfile(cursor.getInt(cursor
                    .getColumnIndex(editedProfileColumn)) != 0);
            DispatchInfo dispatchInfo = new Gson().fromJson(cursor.getString(cursor
                    .getColumnIndex(dispatchInfoColumn)), DispatchInfo.class);
            passengerInfo.setDispatcherInfo(dispatchInfo);
        }
        cursor.close();
        return passengerInfo;
    }

    /**
     * Returns the first row's full phone, or null when there is no row or the column is null.
     */
    public String getFullPhone() {
        String fullPhone = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT " + fullPhoneColumn + " FROM " + passengerTableName;
        if(!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            fullPhone = cursor.getString(0);
        }
        cursor.close();
        return fullPhone;
    }

    /**
     * Parses the dispatch JSON of the first row with Gson; the result is null when no row exists
     * or the column holds null.
     */
    public DispatchInfo getDispatchInfo() {
        DispatchInfo result = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT " + dispatchInfoColumn + " FROM " + passengerTableName;
        if(!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            String temp = cursor.getString(cursor
                    .getColumnIndex(dispatchInfoColumn));
            result = new Gson().fromJson(temp, DispatchInfo.class);
        }
        cursor.close();
        return result;
    }

    /**
     * Precondition: a passenger row with dispatch info must be stored, because its payment list is
     * read without a null check. Only the first method whose type is "credit" decides the result,
     * and later credit entries are ignored; with no credit method, or an empty or null list, the
     * answer is false.
     */
    public boolean isRequireCard() {
        DispatchInfo dispatchInfo = getDispatchInfo();
        List<PaymentMethod> paymentMethods = dispatchInfo.getPaymentClearanceHouses();
        if(paymentMethods != null && !paymentMethods.isEmpty()) {
            for(PaymentMethod method : paymentMethods) {
                // The type is compared with equals on the method's own value, so every entry
                // before the first credit entry must have a non-null type.
                if(method.getType().equals("credit")) {
                    return method.isActive();
                }
            }
        }
        return false;
    }

    /**
     * Same lookup as isRequireCard, but it returns the bank-verification flag of the first credit
     * method whether or not that method is active.
     */
    public boolean isBankVerified() {
        DispatchInfo dispatchInfo = getDispatchInfo();
        List<PaymentMethod> paymentMethods = dispatchInfo.getPaymentClearanceHouses();
        if(paymentMethods != null && !paymentMethods.isEmpty()) {
            for(PaymentMethod method : paymentMethods) {
                if(method.getType().equals("credit")) {
                    return method.isBankVerification();
                }
            }
        }
        return false;
    }

    /**
     * Combines the email flag with isActive, so an inactive credit gateway never demands an email
     * even if its flag is set.
     */
    public boolean isRequireEmail() {
        DispatchInfo dispatchInfo = getDispatchInfo();
        List<PaymentMethod> paymentMethods = dispatchInfo.getPaymentClearanceHouses();
        if(paymentMethods != null && !paymentMethods.isEmpty()) {
            for(PaymentMethod method : paymentMethods) {
                if(method.getType().equals("credit")) {
                    return method.isRequireEmail() && method.isActive();
                }
            }
        }
        return false;
    }

    /**
     * Same rule as isRequireEmail, applied to the cardholder name flag.
     */
    public boolean isRequireName() {
        DispatchInfo dispatchInfo = getDispatchInfo();
        List<PaymentMethod> paymentMethods = dispatchInfo.getPaymentClearanceHouses();
        if(paymentMethods != null && !paymentMethods.isEmpty()) {
            for(PaymentMethod method : paymentMethods) {
                if(method.getType().equals("credit")) {
                    return method.isRequireName() && method.isActive();
                }
            }
        }
        return false;
    }

    /**
     * Unlike the credit checks, this compares with the literal first, so entries with a null type
     * are skipped; the first cash entry decides, and a missing or empty list gives false.
     */
    private boolean hasActiveCashMethod(List<PaymentMethod> paymentMethods) {
        if (paymentMethods != null && !paymentMethods.isEmpty()) {
            for (PaymentMethod method : paymentMethods) {
                if ("cash".equals(method.getType())) {
                    return method.isActive();
                }
            }
        }
        return false;
    }

    /**
     * Writes the JSON into every passenger row and returns true when at least one row changed;
     * with an empty table nothing is inserted and the result is false.
     */
    public boolean updateDispatchInfo(String temp) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues args = new ContentValues();
        args.put(dispatchInfoColumn, temp);
        return db.update(passengerTableName, args, null, null) != 0;
    }

    /**
     * A null argument is ignored; otherwise the object is serialized with Gson, and the boolean
     * from the string overload is not passed back.
     */
    public void updateDispatchInfo(DispatchInfo data) {
        if (data != null) {
            String temp = new Gson().toJson(data);
            updateDispatchInfo(temp);
        }
    }

    /**
     * Returns the first row's distance unit, or null when no passenger is stored.
     */
    synchronized public String getUnitDistance() {
        String unitDistance = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT " + unitDistanceColumn
                + " from " + passengerTableName;
        if(!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            unitDistance = cursor.getString(0);
        }
        cursor.close();
        return unitDistance;
    }

    /**
     * Returns the first row's currency code, or null when no passenger is stored.
     */
    synchronized public String getCurrencyISO() {
        String currencyISO = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT " + currencyIsoColumn
                + " from " + passengerTableName;
        if(!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            currencyISO = cursor.getString(0);
        }
        cursor.close();
        return currencyISO;
    }

    /**
     * True as soon as any passenger row exists, even if its userId is null.
     */
    public boolean isHaveUserData() {
        boolean flag = false;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT " + userIdColumn
                + " FROM " + passengerTableName;
        if(!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        Cursor cursor = db.rawQuery(selectQuery, null);
        if(!cursor.isClosed()) {
            if (cursor.moveToFirst()) {
                flag = true;
            }
        }
        cursor.close();
        return flag;
    }

    /**
     * get current user id
     */
    synchronized public String getUserId() {
        // Many methods here depend on this value: saveToken stores it, and getSavedToken and
        // getGoogleKey compare or combine with it.
        String userId = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT " + userIdColumn + " from " + passengerTableName;
        if(!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            userId = cursor.getString(0);
        }
        cursor.close();

        return userId;
    }

    synchronized public String getFleetId() {
        // Returns the first row's fleet id, or null when no passenger is stored.
        String fleetId = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT " + fleetIdColumn
                + " from " + passengerTableName;
        if(!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            fleetId = cursor.getString(0);
        }
        cursor.close();
        return fleetId;
    }

    synchronized public String getAvatar() {
        // Returns the stored avatar with its time stamp still attached, or null when no passenger
        // is stored.
        String avatar = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT " + avatarColumn
                + " from " + passengerTableName;
        if(!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            avatar = cursor.getString(0);
        }
        cursor.close();
        return avatar;
    }

    /**
     * get user id and fleet id, or null when no user is stored
     */
    synchronized public HashMap<String, String> getUserIdAndFleetId() {
        // The map keys are the literal strings "userId" and "fleetId"; each value can still be
        // null when the row holds null in that column.
        HashMap<String, String> hashMap = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT " + userIdColumn + ","
                + fleetIdColumn + " from " + passengerTableName;
        if(!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            hashMap = new HashMap<>();
            String userId = cursor.getString(cursor
                    .getColumnIndex(userIdColumn));
            String fleetId = cursor.getString(cursor
                    .getColumnIndex(fleetIdColumn));
            hashMap.put("userId", userId);
            hashMap.put("fleetId", fleetId);
        }
        cursor.close();
        return hashMap;
    }

    /**
     * Preconditions: the phone format and the dispatcher info must be non-null, since both are
     * read without checks. The password is stored after Base64.encrypt and read back through
     * Base64.decrypt in getPassengerInfo.
     */
    public void addPassengerInfo(UserInfo data) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues args = new ContentValues();
        args.put(phoneColumn, data.getPhoneFormat().getNumber());
        args.put(countryPCodeColumn, data.getPhoneFormat().getCountry());
        args.put(fullPhoneColumn, data.getPhoneFormat().getFull());
        args.put(passwordColumn, Base64.encrypt(data.getPassword()));
        args.put(userIdColumn, data.getUserId());
        args.put(lastNameColumn, data.getLastName());
        args.put(firstNameColumn, data.getFirstName());
        // A timestamp is appended after "?&amp;" so each save gives a different avatar string.
        // Example: "a.png" saved at 1000 ms is stored as "a.png?&amp;1000", also when it was read
        // back as "a.png?&amp;900". A null avatar is stored as "null?&amp;...".
        args.put(avatarColumn, withoutStamp(data.getAvatar()) + "?&amp;"
                + System.currentTimeMillis());
        args.put(emailColumn, data.getEmail());
        args.put(deviceTokenColumn, data.getDeviceToken());
        args.put(unitDistanceColumn, data.getUnitDistance());
        args.put(currencyIsoColumn, data.getCurrencyISO());
        args.put(fleetIdColumn, data.getFleetId());
        // The google key is copied from the dispatch info as it comes; getGoogleKey later passes
        // this column through Base64.decrypt.
        args.put(googleKeyColumn, data.getDispatcherInfo().getGoogleKey());
        args.put(editedProfileColumn, data.isEditedProfile() ? 1 : 0);
        String temp = new Gson().toJson(data.getDispatcherInfo(), DispatchInfo.class);
        args.put(dispatchInfoColumn, temp);
        // if not update, create new
        if (db.update(passengerTableName, args, null, null) == 0) {
            db.insert(passengerTableName, null, args);
        }
    }

    /**
     * Get device token
     */
    public String getDeviceToken() {
        // Starts as the empty string, so an empty table gives "" rather than null; a stored null
        // column still returns null.
        String deviceToken = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT " + deviceTokenColumn
                + " FROM " + passengerTableName;
        if(!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            deviceToken = cursor.getString(0);
        }
        cursor.close();
        return deviceToken;
    }

    /**
     * Update user token
     */
    public void updateToken(String deviceToken) {
        // Updates every passenger row; when no passenger is stored nothing is written and no row
        // is created.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues args = new ContentValues();
        args.put(deviceTokenColumn, deviceToken);
        db.update(passengerTableName, args, null, null);
    }

    /**
     * Update user information
     */
    public void updatePassengerInfo(UserInfo data) {
        // Only email, names, avatar and the edited flag change; phone, password, tokens and
        // dispatch info keep their stored values, and an empty table stays empty.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues args = new ContentValues();

        args.put(emailColumn, data.getEmail());
        args.put(firstNameColumn, data.getFirstName());

        args.put(avatarColumn, withoutStamp(data.getAvatar()) + "?&amp;"
                + System.currentTimeMillis());

        args.put(lastNameColumn, data.getLastName());
        args.put(editedProfileColumn, data.isEditedProfile() ? 1 : 0);

        db.update(passengerTableName, args, null, null);
    }

    /**
     * Replaces the whole card list with the server's list and returns the card chosen as default.
     * The new payment methods are first written into the stored dispatch info, then every card row
     * is deleted and each card is inserted again. The default is the card whose local token
     * matches the token saved for the current user; example: with tokens "a" and "b" and a saved
     * token of "b", card b is flagged and returned. If the saved token is "x", no card matches, so
     * card a becomes default through updateCreditCardDefault, which also saves "a".
     */
    public CreditCard addCreditCards(List<CreditCard> creditCards, List<PaymentMethod> methods) {
        CreditCard defaultCard = null;
        SQLiteDatabase db = this.getWritableDatabase();

        // Precondition: a passenger row with dispatch info must exist, because the parsed object
        // is changed without a null check.
        DispatchInfo dispatchInfo = getDispatchInfo(); // update payment methods
        dispatchInfo.setPaymentClearanceHouses(methods);
        ContentValues args = new ContentValues();
        String temp = new Gson().toJson(dispatchInfo, DispatchInfo.class);
        args.put(dispatchInfoColumn, temp);
        db.update(passengerTableName, args, null, null);

        // A where clause of "1" matches every row, so the previous card list is fully removed
        // before the new one is inserted.
        db.delete(creditCardTableName, "1", null);

        // add cash as credit card
        if (hasActiveCashMethod(methods)) {
            // The cash entry is appended to the caller's own list, so the caller sees it
            // afterwards, and its local token "cash" lets cash be chosen as the saved default.
            creditCards.add(createCashCard());
        }

        // Null when nothing is saved or the saved token belongs to another user id, in which case
        // no card matches and the first card becomes default.
        String localToken = getSavedToken();
        //save card list
        if (!creditCards.isEmpty()) {
            boolean hasDefaultCard = false;
            for (CreditCard creditCard : creditCards) {
                //we need to update default card
                String tempToken = creditCard.getLocalToken();
                if (!TextUtils.isEmpty(tempToken) && tempToken.equals(localToken)) {
                    hasDefaultCard = true;
                    creditCard.setDefault(true);
                    defaultCard = creditCard;
                }
                ContentValues cv = toContentValues(creditCard);
                db.insert(creditCardTableName, null, cv);
            }

            if (!hasDefaultCard) {
                //no saved default card: the first card becomes default
                defaultCard = creditCards.get(0);
                updateCreditCardDefault(defaultCard.getLocalToken());
            }
        }
        return defaultCard;
    }

    /**
     * Stores the token together with the current user id so a token saved by a previous user is
     * ignored by getSavedToken; apply writes the file asynchronously.
     */
    private void saveToken(String token) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putString("token", token);
        editor.putString("userId", getUserId());
        editor.apply();
    }

    /**
     * Precondition: a passenger with a non-null user id must be stored, since equals is called on
     * that id. The token is returned only when the saved user id matches the current one.
     */
    private String getSavedToken() {
        String localToken = null;
        String userId = userPreferences.getString("userId", null);
        if (getUserId().equals(userId)) {
            //if savedId = currentId
            localToken = userPreferences.getString("token", null);
        }

        return localToken;
    }

    /**
     * Builds the pseudo-card that stands for cash payment; only its local token, type and card
     * type are set, so every other column is stored as null.
     */
    private CreditCard createCashCard() {
        CreditCard creditCard = new CreditCard();
        creditCard.setLocalToken("cash");
        creditCard.setType(CreditCard.CASH);
        creditCard.setCardType("cash");
        return creditCard;
    }

    private boolean hasDefaultCard(List<CreditCard> cards) {
        for (CreditCard creditCard : cards) {
            if (creditCard.isDefault()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when at least one card row has its default column set to 1.
     */
    private boolean hasDefaultCreditCardRow() {
        //check if have default card in db
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "select * from " + creditCardTableName
                + " where " + defaultColumn + "=1";
        if(!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        Cursor cursor = db.rawQuery(selectQuery, null);
        boolean hasDefault = cursor.moveToFirst();
        cursor.close();
        return hasDefault;
    }

    /**
     * Maps every card field to its column, but the security code is never kept: its column is
     * written empty. The default flag is stored as 1 or 0, so it round-trips through
     * cursorToCreditCard.
     */
    private ContentValues toContentValues(CreditCard item) {
        // Column order does not matter here, since ContentValues are matched by name; each getter
        // maps to the column of the same meaning.
        ContentValues args = new ContentValues();
        args.put(cardMaskColumn, item.getCardMask());
        args.put(cardHolderColumn, item.getCardHolder());
        args.put(expiredDateColumn, item.getExpiredDate());
        args.putNull(cvvColumn);
        args.put(postalCodeColumn, item.getPostalCode());
        args.put(qrcodeImageUrlColumn, item.getQrcodeImageUrl());
        args.put(braintreeIdColumn, item.getId());
        args.put(braintreeCrossTokenColumn, item.getCrossToken());
        args.put(localFleetIdColumn, item.getLocalFleetId());
        args.put(braintreeLocalTokenColumn, item.getLocalToken());
        args.put(cardTypeColumn, item.getCardType());
        args.put(privateKeysColumn, item.getPrivateKeys());
        args.put(gatewayColumn, item.getGateway());
        args.put(typeColumn, item.getType());
        args.put(defaultColumn, item.isDefault() ? 1 : 0);
        return args;
    }

    /**
     * Reads the row under the cursor, which must include every card column, as SELECT * does; the
     * security code comes back null because toContentValues never writes one.
     */
    private CreditCard cursorToCreditCard(Cursor cursor) {
        CreditCard item = new CreditCard();

        item.setCardMask(cursor.getString(cursor
                .getColumnIndex(cardMaskColumn)));
        item.setCardHolder(cursor.getString(cursor
                .getColumnIndex(cardHolderColumn)));
        item.setExpiredDate(cursor.getString(cursor
                .getColumnIndex(expiredDateColumn)));
        item.setCvv(cursor.getString(cursor.getColumnIndex(cvvColumn)));
        item.setPostalCode(cursor.getString(cursor
                .getColumnIndex(postalCodeColumn)));
        item.setQrcodeImageUrl(cursor.getString(cursor
                .getColumnIndex(qrcodeImageUrlColumn)));
        item.setId(cursor.getString(cursor.getColumnIndex(braintreeIdColumn)));
        item.setCrossToken(cursor.getString(cursor
                .getColumnIndex(braintreeCrossTokenColumn)));
        item.setLocalFleetId(cursor.getString(cursor
                .getColumnIndex(localFleetIdColumn)));
        item.setLocalToken(cursor.getString(cursor
                .getColumnIndex(braintreeLocalTokenColumn)));
        item.setCardType(cursor.getString(cursor
                .getColumnIndex(cardTypeColumn)));
        item.setPrivateKeys(cursor.getString(cursor
                .getColumnIndex(privateKeysColumn)));
        item.setDefault(cursor.getInt(cursor
                .getColumnIndex(defaultColumn)) != 0);
        item.setType(cursor.getInt(cursor
                .getColumnIndex(typeColumn)));
        item.setGateway(cursor.getString(cursor
                .getColumnIndex(gatewayColumn)));
        return item;
    }

    /**
     * Returns null, not an empty list, when the table has no rows; callers must check for that.
     */
    public List<CreditCard> getCreditCards() {
        List<CreditCard> creditCards = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + creditCardTableName;
        if(!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            creditCards = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                creditCards.add(cursorToCreditCard(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return creditCards;
    }

    /**
     * Counts cards that have a non-empty local token and, separately, a non-empty cross token.
     * Returns true when either count is above zero and false when neither is.
     */
    public boolean hasCard() {
        // Both counts ignore rows whose token is null or the empty string.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(
                "SELECT count(*) FROM " + creditCardTableName
                        + " WHERE " + braintreeLocalTokenColumn + " IS NOT NULL and " + braintreeLocalTokenColumn + "!=''", null);

        boolean hasCard = false;

        if (cursor.moveToFirst()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                hasCard = true;
            } else {
                hasCard = false;
            }
        }

        cursor.close();
        cursor = db.rawQuery(
                "SELECT count(*) FROM " + creditCardTableName
                        + " WHERE " + braintreeCrossTokenColumn + " IS NOT NULL and " + braintreeCrossTokenColumn + "!=''", null);

        if (cursor.moveToFirst()) {
            int count = cursor.getInt(0);
            // The second count can only turn the result on; example: no local tokens but two cross
            // tokens gives true.
            if (count > 0 || hasCard) {
                hasCard = true;
            } else {
                hasCard = false;
            }
        }

        cursor.close();
        return hasCard;
    }

    /**
     * Get default card in db
     */
    public CreditCard getCreditCardDefault() {
        // Returns the first row flagged 1, or null when no card is default.
        CreditCard creditCard;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "select * from " + creditCardTableName
                + " where " + defaultColumn + "=1";
        if(!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            creditCard = cursorToCreditCard(cursor);
        } else {
            creditCard = null;
        }
        cursor.close();
        return creditCard;
    }

    /**
     * @param newDefaultToken : when delete default card
     */
    public void deleteCreditCard(CreditCard creditCard, String newDefaultToken) {
        // Deletes by local token; String.valueOf turns a null token into the text "null", which
        // matches only rows storing that text.
        SQLiteDatabase db = this.getWritableDatabase();
        String where = braintreeLocalTokenColumn + "=?";
        db.delete(creditCardTableName, where, new String[]{String.valueOf(creditCard.getLocalToken())});
        //check if the deleted card was the default one
        if (creditCard.isDefault()) {
            ContentValues args = new ContentValues();
            //the card with the new token becomes default
            args.put(defaultColumn, 1);
            where = braintreeLocalTokenColumn + "=?";
            db.update(creditCardTableName, args, where, new String[]{String.valueOf(newDefaultToken)});

            saveToken(newDefaultToken);
        }
    }

    /**
     * Edit a credit card
     */
    public void editCreditCard(CreditCard creditCard) {
        // Overwrites every column of the row with the same local token, including the default flag
        // taken from the object and a null security code.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues args = toContentValues(creditCard);
        String where = braintreeLocalTokenColumn + "=?";
        db.update(creditCardTableName, args, where, new String[]{String.valueOf(creditCard.getLocalToken())});
    }

    /**
     * update credit card default db
     */
    public void updateCreditCardDefault(String newDefaultToken) {
        // Sets the flag on the matching row, then clears it on every other row, so the default is
        // unique afterwards. Example: rows a=1 and b=0 with new token "b" end as a=0 and b=1. Rows
        // whose token is null are not matched by "!=?", since comparing NULL in SQL is never true,
        // and keep their flag.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put(defaultColumn, 1);
        String where = braintreeLocalTokenColumn + "=?";
        db.update(creditCardTableName, args, where, new String[]{String.valueOf(newDefaultToken)});

        //clear old default card
        args.put(defaultColumn, 0);
        where = braintreeLocalTokenColumn + "!=?";
        db.update(creditCardTableName, args, where, new String[]{String.valueOf(newDefaultToken)});

        saveToken(newDefaultToken);
    }

    /**
     * Add a credit card
     *
     * @return : true: Add default card or false: Add new card
     */
    public boolean addCreditCard(CreditCard creditCard) {
        // The new card is made default only when no row is flagged yet, which is what the return
        // value reports; the saved preference token is not changed here.
        SQLiteDatabase db = this.getWritableDatabase();
        boolean newDefault = !hasDefaultCreditCardRow();
        if (newDefault) {
            creditCard.setDefault(true);
        }

        ContentValues args = toContentValues(creditCard);
        db.insert(creditCardTableName, null, args);
        return newDefault;
    }

    /**
     * Empties both tables but leaves the preferences file; the saved token is still tied to the
     * old user id, which getSavedToken checks before using it.
     */
    public void clear() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(passengerTableName, "1", null);
        db.delete(creditCardTableName, "1", null);
    }

    /** The avatar without the "?&amp;time" stamp of an earlier save. */
    private static String withoutStamp(String avatar) {
        // Cuts at the first marker; an avatar without one is returned unchanged, so "a.png" stays
        // "a.png" and "a.png?&amp;900" becomes "a.png".
        return avatar == null || !avatar.contains("?&amp;") ? avatar : avatar.substring(0, avatar.indexOf("?&amp;"));
    }

    /**
     * Returns null when there is no row or the stored key is empty; otherwise the text is
     * decrypted with a key built from the current user id plus a fixed suffix, so it depends on
     * getUserId.
     */
    public String getGoogleKey() {
        String googleKey = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT " + googleKeyColumn + " from " + passengerTableName;
        if(!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            String temp = cursor.getString(0);
            if (!TextUtils.isEmpty(temp)) {
                googleKey = Base64.decrypt(temp, getUserId() + "68686868");
            }
        }
        cursor.close();
        return googleKey;
    }
}
