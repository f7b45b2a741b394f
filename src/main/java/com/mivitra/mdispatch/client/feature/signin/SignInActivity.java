/*
 * Signs a user in by phone number and country, either with a password or with an SMS code, and
 * handles password reset from the same screen. Taps parse the typed number with libphonenumber
 * into the shared fields phone and phoneCountry; that parse must succeed first, because every
 * later request body (phoneRequest, login, the reset dialog) reads those fields. Requests go out
 * through callSocket, and every reply comes back to onSocketResponse keyed by its event name. The
 * four named events are handled there, and any other event is treated as the login reply and
 * routed in onLoginReply. Country data comes from a bundled asset, and the last phone and country
 * used are stored in DeviceDB so the next start pre-fills them.
 */
package com.mivitra.mdispatch.client.feature.signin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mivitra.lib.library.Constants;
import com.mivitra.lib.library.util.DeviceUtils;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.app.DispatchActivity;
import com.mivitra.mdispatch.client.core.app.QUpMainActivity;
import com.mivitra.mdispatch.client.core.database.DeviceDB;
import com.mivitra.mdispatch.client.core.database.UserInfoDB;
import com.mivitra.mdispatch.client.core.event.RequestEvent;
import com.mivitra.mdispatch.client.core.model.Country;
import com.mivitra.mdispatch.client.core.model.PhoneFormat;
import com.mivitra.mdispatch.client.core.model.UserInfo;
import com.mivitra.mdispatch.client.core.network.response.SignInResponse;
import com.mivitra.mdispatch.client.core.utils.Messages;
import com.mivitra.mdispatch.client.core.utils.NumberUtils;
import com.mivitra.mdispatch.client.core.utils.PhoneUtils;
import com.mivitra.mdispatch.client.core.utils.ServiceUtils;
import com.mivitra.mdispatch.client.feature.about.TermOfUseActivity;
import com.mivitra.mdispatch.client.feature.update.UpdateActivity;
import com.mivitra.mdispatch.library.util.KeyboardUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in by phone and country: with a password when the fleet asks for one, otherwise with a code
 * the server sends by SMS ("register", then "verify"); both end with the login (mode 1), whose
 * reply routes as the splash does. Forgot password sends a code ("forgotPassword") and sets a new
 * password with it ("resetPassword"). A long press on the toolbar opens the server dialog.
 */
public class SignInActivity extends DispatchActivity {
    /**
     * The verify request goes out as soon as the code field holds exactly this many characters, so
     * a shorter or longer entry never sends.
     */
    private static final int CODE_LENGTH = 4;

    TextView tvCountryFlag;
    TextView tvCountryCode;
    EditText mPhoneEdit;
    EditText mCodeVerify;
    ListView listCountryView;
    TextView tvCountryFlagForgot;
    TextView tvCountryCodeForgot;
    EditText edtPhoneForgot;
    EditText edtPassword;
    TextView tvForgotPass;
    CheckBox cbTerm;

    private View layoutSignIn;
    private View layoutForgot;
    private TextView btnSend;

    private final List<Country> countries = new ArrayList<>();
    private Country country;
    private Country countryForgot;
    /** The country list picks for the forgot-password panel. */
    private boolean pickForgot;
    /**
     * True when the screen signs in with a password, false when it uses the SMS code flow; only
     * setPasswordMode changes it, which keeps it in step with the visible fields.
     */
    private boolean password;
    /** The phone of the last request and its country. */
    private PhoneFormat phone;
    private Country phoneCountry;
    /**
     * Kept after login builds it so that sendLogin can resend the same body, as the testing-info
     * reply (14) does.
     */
    private JSONObject loginData;

    @Override
    protected int getLayoutResource() {
        return R.layout.sign_in_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sign-in has no parent screen to go up to.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setTitle(R.string.sign_in_title);
        // Returning true consumes the long press, so nothing else handles it after the server
        // dialog opens.
        toolbar.setOnLongClickListener(v -> {
            showServerDialog();
            return true;
        });
        layoutSignIn = findViewById(R.id.layoutSignIn);
        layoutForgot = findViewById(R.id.layoutForgot);
        btnSend = findViewById(R.id.btn_send);

        // Must run before defaultCountry below, which searches the countries list that this call
        // fills.
        List<String> labels = loadCountries();
        listCountryView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        // The position indexes countries directly; this works because loadCountries appends each
        // country and its label together, so the two lists stay aligned.
        listCountryView.setOnItemClickListener((parent, view, position, id) -> onCountryPicked(countries.get(position)));

        String[] phoneAndCountry = DeviceDB.getInstance(this).getPhoneNumberAndCountry();
        // Index 1 holds the stored country as JSON and index 0 its phone; with no stored country
        // the default is used, which is null only when the asset gave no countries.
        country = phoneAndCountry[1] != null ? new Gson().fromJson(phoneAndCountry[1], Country.class) : defaultCountry();
        mPhoneEdit.setText(phoneAndCountry[0]);
        showCountry(country, tvCountryFlag, tvCountryCode);
        // An explicit "password" extra in the intent overrides the setting stored in DeviceDB.
        setPasswordMode(getIntent().getBooleanExtra("password", DeviceDB.getInstance(this).isPasswordRequire()));

        String msg = getIntent().getStringExtra("msg");
        if (!TextUtils.isEmpty(msg)) {
            Messages.showMessage(this, msg);
        }
    }

    /**
     * The lines of assets/countries.dat, read as PhoneUtils reads them; returns the list's labels.
     */
    private List<String> loadCountries() {
        List<String> labels = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("countries.dat"), "UTF-8"))) {
            String line;
            int index = 0;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped before index is incremented, so each country's index
                // equals its position in countries and in the adapter.
                if (line.trim().isEmpty()) continue;
                Country c = new Country(line, index++);
                countries.add(c);
                labels.add(flag(c) + "  " + c.getName() + " (+" + c.getCountryCode() + ")");
            }
        } catch (IOException e) {
            // On a read failure the countries read so far are kept and the list shows only those.
            e.printStackTrace();
        }
        return labels;
    }

    /**
     * The fleet's country, else the device's, else the first of the list.
     */
    private Country defaultCountry() {
        String iso = DeviceDB.getInstance(this).getFleetCountry();
        if (TextUtils.isEmpty(iso)) iso = DeviceUtils.getCountry(this);
        for (Country c : countries) {
            // The match ignores case, so "us" matches "US"; a null iso matches nothing and falls
            // through to the first country.
            if (c.getCountryISO().equalsIgnoreCase(iso)) return c;
        }
        return countries.isEmpty() ? null : countries.get(0);
    }

    /**
     * The flag emoji of the country's ISO code (two regional indicator letters).
     */
    private static String flag(Country c) {
        StringBuilder flag = new StringBuilder();
        for (char letter : c.getCountryISO().toUpperCase().toCharArray()) {
            // Each ISO letter is shifted into the regional indicator block; for "US", 'U' is 20
            // letters past 'A', giving 0x1F1E6 + 20 = 0x1F1FA, and 'S' gives 0x1F1F8.
            flag.appendCodePoint(0x1F1E6 + letter - 'A');
        }
        return flag.toString();
    }

    private static void showCountry(Country c, TextView flagView, TextView codeView) {
        // A null country, as defaultCountry can return, leaves both views unchanged.
        if (c != null) {
            flagView.setText(flag(c));
            codeView.setText("+" + c.getCountryCode());
        }
    }

    private void setPasswordMode(boolean password) {
        this.password = password;
        edtPassword.setVisibility(password ? View.VISIBLE : View.GONE);
        tvForgotPass.setVisibility(password ? View.VISIBLE : View.GONE);
        // The code field is hidden on every mode change and is shown again only after a successful
        // "register" reply.
        mCodeVerify.setVisibility(View.GONE);
        btnSend.setText(password ? R.string.sign_in_button : R.string.sign_in_send_code);
    }

    void onClickCountry() {
        pickForgot = false;
        showCountryList();
    }

    void onCountryCodeClickForgot() {
        pickForgot = true;
        showCountryList();
    }

    private void showCountryList() {
        KeyboardUtils.hideKeyboard(this);
        listCountryView.setVisibility(View.VISIBLE);
    }

    private void onCountryPicked(Country c) {
        listCountryView.setVisibility(View.GONE);
        if (pickForgot) {
            countryForgot = c;
            showCountry(c, tvCountryFlagForgot, tvCountryCodeForgot);
        } else {
            country = c;
            showCountry(c, tvCountryFlag, tvCountryCode);
        }
    }

    boolean onEditorActionPhone(int actionId) {
        // Only the Done action sends; returning true consumes it, and other actions fall through
        // to the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onClickSend();
            return true;
        }
        return false;
    }

    void onClickSend() {
        // The phone is checked before the terms box, so an invalid number shows its own toast even
        // when the terms are unticked.
        if (!readPhone(mPhoneEdit, country)) return;
        if (!cbTerm.isChecked()) {
            Messages.showToast(this, R.string.sign_in_error_terms, false);
            return;
        }
        KeyboardUtils.hideKeyboard(this);
        if (password) {
            String pass = edtPassword.getText().toString();
            if (TextUtils.isEmpty(pass)) {
                Messages.showToast(this, R.string.sign_in_error_password, false);
            } else {
                login(pass);
            }
        } else {
            // In code mode this only asks for the SMS; the login follows after a successful
            // "verify" reply.
            send("register", phoneRequest());
        }
    }

    void onTextChangeVerifyCode(CharSequence code) {
        // phone is null until a readPhone call has succeeded, so a code typed before any send is
        // ignored.
        if (code.length() == CODE_LENGTH && phone != null) {
            JSONObject data = phoneRequest();
            try {
                data.put("code", code.toString());
                data.put(ServiceUtils.PARAM_IME, DeviceUtils.getDeviceId(this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            send("verify", data);
        }
    }

    void onForgotClick() {
        // The forgot panel starts from the sign-in panel's country and phone; later picks change
        // only countryForgot.
        countryForgot = country;
        showCountry(countryForgot, tvCountryFlagForgot, tvCountryCodeForgot);
        edtPhoneForgot.setText(mPhoneEdit.getText());
        layoutSignIn.setVisibility(View.GONE);
        layoutForgot.setVisibility(View.VISIBLE);
        setTitle(R.string.sign_in_reset_title);
    }

    void onResetPassword() {
        if (readPhone(edtPhoneForgot, countryForgot)) {
            KeyboardUtils.hideKeyboard(this);
            // readPhone has just overwritten phone from the forgot panel, so phoneRequest sends
            // that number.
            send("forgotPassword", phoneRequest());
        }
    }

    void onClickTermOfUse() {
        openTerms(1);
    }

    void onClickPrivacy() {
        openTerms(2);
    }

    /**
     * TermOfUseActivity shows the terms for 1 and the privacy policy otherwise.
     */
    private void openTerms(int fromAction) {
        Intent intent = new Intent(this, TermOfUseActivity.class);
        intent.putExtra("fromAction", fromAction);
        startActivity(intent);
    }

    private void showSignInPanel() {
        layoutForgot.setVisibility(View.GONE);
        layoutSignIn.setVisibility(View.VISIBLE);
        setTitle(R.string.sign_in_title);
    }

    /**
     * Reads the phone typed in edit into phone and phoneCountry: a number of the picked country, or
     * of the country its "+code" names. Shows a toast and returns false when it is no number.
     */
    private boolean readPhone(EditText edit, Country picked) {
        if (picked != null) {
            try {
                PhoneNumberUtil util = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber number = util.parse(edit.getText().toString(), picked.getCountryISO());
                // A number typed with its own "+code" can belong to another country; for example,
                // with the US picked (code 1), "+44 …" parses with code 44 and the country is
                // looked up by that code instead.
                Country found = number.getCountryCode() == picked.getCountryCode() ? picked : PhoneUtils.getCountryByCode(number, this);
                // When no country matches the code, the toast below is shown; phone and
                // phoneCountry keep the values of the last successful read.
                if (found != null) {
                    phoneCountry = found;
                    phone = new PhoneFormat(found.getCountryISO(), String.valueOf(number.getNationalNumber()),
                            util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164));
                    return true;
                }
            } catch (NumberParseException ignored) {
            }
        }
        Messages.showToast(this, R.string.sign_in_error_phone, false);
        return false;
    }

    /**
     * The phone and the fleet, as the sign-in requests before the login carry them.
     */
    private JSONObject phoneRequest() {
        JSONObject data = new JSONObject();
        try {
            JSONObject objPhone = new JSONObject();
            // phone must have been set by a successful readPhone; each caller runs only after one.
            objPhone.put(ServiceUtils.PARAM_COUNTRY, phone.getCountry());
            objPhone.put(ServiceUtils.PARAM_NUMBER, phone.getNumber());
            data.put(ServiceUtils.PARAM_PHONE, objPhone);
            data.put(ServiceUtils.PARAM_FLEET_ID, DeviceDB.getInstance(this).getFleetId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * A request before sign-in (mode 6, QUpService.registration).
     */
    private void send(String action, JSONObject data) {
        Messages.showProgress(this);
        RequestEvent requestEvent = new RequestEvent(data, action, this);
        // The mode is set after construction and before callSocket, so the request is sent as mode
        // 6.
        requestEvent.setMode(6);
        callSocket(requestEvent);
    }

    /**
     * Logs in (mode 1) with the phone read last; QUpService stores the user on success.
     */
    private void login(String pass) {
        String deviceToken = UserInfoDB.getInstance(this).getDeviceToken();
        if (TextUtils.isEmpty(deviceToken)) {
            // Falls back to the current Firebase token when none is stored for the user.
            deviceToken = FirebaseInstanceId.getInstance().getToken();
        }
        UserInfo user = new UserInfo();
        user.setPhoneFormat(phone);
        // pass is null when this follows a successful code verification.
        user.setPassword(pass);
        user.setFleetId(DeviceDB.getInstance(this).getFleetId());
        user.setDeviceToken(deviceToken);
        // Saved before the reply arrives, so the next start pre-fills this phone even if the login
        // then fails.
        DeviceDB.getInstance(this).addPhoneNumberAndCountry(phone.getNumber(), phoneCountry);
        loginData = ServiceUtils.getJSONAuthorise(user, this);
        sendLogin();
    }

    private void sendLogin() {
        Messages.showProgress(this);
        RequestEvent requestEvent = new RequestEvent(loginData, this);
        requestEvent.setMode(1);
        callSocket(requestEvent);
    }

    @Override
    public void onSocketResponse(String event, Object responseData) {
        // The progress shown by send or sendLogin is closed first, whatever the reply.
        Messages.closeMessage();
        try {
            JSONObject reply = (JSONObject) responseData;
            // A reply without returnCode throws here and ends in the catch below, with no message
            // shown.
            int code = reply.getInt("returnCode");
            switch (event) {
                case "register":
                    if (code == 200) {
                        mCodeVerify.setText("");
                        mCodeVerify.setVisibility(View.VISIBLE);
                        mCodeVerify.requestFocus();
                        btnSend.setText(R.string.sign_in_resend_code);
                        Messages.showToast(this, getString(R.string.sign_in_code_sent, phone.getFull()), true);
                    } else {
                        showRequestError(code);
                    }
                    break;
                case "verify":
                    // The verify reply uses 1 for success, not 200 as the other sign-in requests
                    // do.
                    if (code == 1) {
                        login(null);
                    } else {
                        mCodeVerify.setText("");
                        showRequestError(code);
                    }
                    break;
                case "forgotPassword":
                    if (code == 200) {
                        showResetDialog();
                    } else {
                        showRequestError(code);
                    }
                    break;
                case "resetPassword":
                    if (code == 200) {
                        // phoneCountry may differ from the forgot panel's pick when the number
                        // carried its own "+code", so the sign-in panel takes the resolved
                        // country.
                        country = phoneCountry;
                        showCountry(country, tvCountryFlag, tvCountryCode);
                        mPhoneEdit.setText(edtPhoneForgot.getText());
                        edtPassword.setText("");
                        showSignInPanel();
                        Messages.showToast(this, R.string.sign_in_password_reset, true);
                    } else {
                        showRequestError(code);
                    }
                    break;
                default:
                    // Every event other than the four above is read as the login reply.
                    onLoginReply(reply, code);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showRequestError(int code) {
        switch (code) {
            // Shared by all four named requests: 404 unknown phone, 406 wrong code, 407 password
            // error, and anything else a connection error.
            case 404:
                Messages.showToast(this, R.string.sign_in_error_unknown_phone, false);
                break;
            case 406:
                Messages.showToast(this, R.string.sign_in_error_code, false);
                break;
            case 407:
                Messages.showToast(this, R.string.sign_in_error_password, false);
                break;
            default:
                Messages.showToast(this, R.string.error_connection, false);
                break;
        }
    }

    /**
     * The login reply, routed as SplashActivity routes it.
     */
    private void onLoginReply(JSONObject reply, int code) throws JSONException {
        switch (code) {
            case 1: {
                boolean shouldUpdate = NumberUtils.isOlderVersion(reply.getString("currentRev"), "4.6.3101");
                // When NumberUtils.isOlderVersion reports true for the server's currentRev and no
                // update reminder has been given yet, UpdateActivity opens instead of the main
                // screen; either way this screen finishes.
                if (!shouldUpdate || DeviceDB.getInstance(this).isUpdateAppReminded()) {
                    startActivityClearTop(QUpMainActivity.class);
                } else {
                    Intent intent = new Intent(this, UpdateActivity.class);
                    intent.putExtra("from", 2);
                    startActivity(intent);
                }
                finish();
                break;
            }
            case 2:
                // The fleet signs in without a password and this device is not verified yet.
                DeviceDB.getInstance(this).addPasswordSetting(false);
                // The mode switch is stored before the register request, so later starts also open
                // in code mode, and that request reuses the phone read for this login.
                setPasswordMode(false);
                send("register", phoneRequest());
                break;
            case 3:
                Messages.showToast(this, R.string.sign_in_error_unknown_phone, false);
                break;
            case 4:
                Messages.showToast(this, R.string.fleet_inactive, true);
                startActivityClearTop(FleetCodeActivity.class);
                finish();
                break;
            case 5:
                Messages.showToast(this, R.string.sign_in_error_wrong_password, false);
                break;
            case 6:
                // The activity finishes only when the maintenance message is dismissed.
                Messages.showMessage(this, R.string.server_maintenance, this::finish);
                break;
            case 7:
                startActivityClearTop(UpdateActivity.class);
                finish();
                break;
            case 10:
                Messages.showMessage(this, reply.getString("msg"));
                break;
            case 11:
                // Stores password mode so that later starts also ask for a password; the user must
                // type it and send again.
                DeviceDB.getInstance(this).addPasswordSetting(true);
                setPasswordMode(true);
                Messages.showToast(this, R.string.sign_in_error_password, false);
                break;
            case 14: {
                UserInfo info = SignInResponse.get(reply).getInfo();
                DeviceDB.getInstance(this).addTestingInfo(info.getDispatch(), info.getMap());
                // Resends the same login body built by login, after the testing info is saved.
                sendLogin();
                break;
            }
            case 0:
                Messages.showMessage(this, R.string.server_unavailable);
                break;
            default:
                Messages.showToast(this, R.string.error_connection, false);
                break;
        }
    }

    private void showResetDialog() {
        View view = getLayoutInflater().inflate(R.layout.reset_password_dialog, null, false);
        EditText edtCode = view.findViewById(R.id.edtResetCode);
        EditText edtNewPassword = view.findViewById(R.id.edtNewPassword);
        // The code and new password are read when OK is tapped and sent as typed; a wrong code
        // comes back through showRequestError as 406.
        Messages.showMessageConfirm(this, R.string.sign_in_code_sent_reset, view, R.string.cancel, R.string.ok, () -> {
            // Uses the phone from the forgot request that triggered this dialog.
            JSONObject data = phoneRequest();
            try {
                data.put("code", edtCode.getText().toString());
                data.put(ServiceUtils.PARAM_NEW_PASSWORD, edtNewPassword.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            send("resetPassword", data);
        });
    }

    /**
     * The hidden server dialog: a preset fills the six addresses, OK stores them as edited.
     */
    private void showServerDialog() {
        View view = getLayoutInflater().inflate(R.layout.server_dialog, null, false);
        EditText dispatch = view.findViewById(R.id.edtServerDispatch);
        EditText api = view.findViewById(R.id.edtServerApi);
        EditText maps = view.findViewById(R.id.edtServerMaps);
        EditText report = view.findViewById(R.id.edtServerReport);
        EditText images = view.findViewById(R.id.edtServerImages);
        EditText signup = view.findViewById(R.id.edtServerSignup);
        DeviceDB deviceDB = DeviceDB.getInstance(this);
        dispatch.setText(deviceDB.getDispatchServer());
        api.setText(deviceDB.getApiServer());
        maps.setText(deviceDB.getMapServer());
        report.setText(deviceDB.getReportServer());
        images.setText(deviceDB.getImageUrl());

        RadioGroup presets = view.findViewById(R.id.rgServerPreset);
        // The TreeSet lists the preset names in sorted order; each button carries its name as a
        // tag so applyServerPreset can look up the preset.
        for (String name : new TreeSet<>(Constants.getServices().keySet())) {
            RadioButton button = new RadioButton(this);
            // Generated ids let the RadioGroup track which of these runtime-added buttons is
            // checked.
            button.setId(ViewCompat.generateViewId());
            button.setText(name);
            button.setTag(name);
            presets.addView(button);
        }
        presets.setOnCheckedChangeListener(new ServerPresetListener(
                this, dispatch, api, maps, report, images, signup));
        Messages.showMessageConfirm(this, R.string.sign_in_server_title, view, R.string.cancel, R.string.ok,
                () -> storeServers(this, dispatch, api, maps, report, images));
    }

    /**
     * Fills the fields from the checked preset of lib Constants.getServices() (dispatch, maps,
     * report, driver sign-up; the REST api and the images are on the dispatch host) and stores them.
     */
    static void applyServerPreset(SignInActivity activity, EditText dispatch, EditText api, EditText maps,
                                  EditText report, EditText images, EditText signup, RadioGroup group, int checkedId) {
        // With nothing checked the id is View.NO_ID and findViewById returns null, so the method
        // returns at the next check.
        View button = group.findViewById(checkedId);
        String[] urls = button == null ? null : Constants.getServices().get((String) button.getTag());
        if (urls == null) return;
        dispatch.setText(urls[0]);
        api.setText(urls[0]);
        maps.setText(urls[1]);
        report.setText(urls[2]);
        // The images address is the dispatch address plus a slash; for a dispatch value "h" it
        // becomes "h/".
        images.setText(urls[0] + "/");
        signup.setText(urls[3]);
        // A checked preset is stored at once, even if the dialog is then cancelled.
        storeServers(activity, dispatch, api, maps, report, images);
    }

    private static void storeServers(SignInActivity activity, EditText dispatch, EditText api, EditText maps,
                                     EditText report, EditText images) {
        // Stores five trimmed values in the order dispatch, api, maps, report, images.
        DeviceDB.getInstance(activity).addServers(dispatch.getText().toString().trim(), api.getText().toString().trim(),
                maps.getText().toString().trim(), report.getText().toString().trim(), images.getText().toString().trim());
    }

    @Override
    public void onBackPressed() {
        // Back closes the country list first, then returns from the forgot panel, and leaves the
        // screen only when neither is open.
        if (listCountryView.getVisibility() == View.VISIBLE) {
            listCountryView.setVisibility(View.GONE);
        } else if (layoutForgot.getVisibility() == View.VISIBLE) {
            showSignInPanel();
        } else {
            super.onBackPressed();
        }
    }
}
