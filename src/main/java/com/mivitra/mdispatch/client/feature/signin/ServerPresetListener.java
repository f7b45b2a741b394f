/*
 * Radio-group listener that holds a sign-in activity and six text fields captured at construction.
 * On each checked change, it hands all of them, plus the group and the checked id, to the static
 * SignInActivity.applyServerPreset.
 */
package com.mivitra.mdispatch.client.feature.signin;

import android.widget.EditText;
import android.widget.RadioGroup;

public final class ServerPresetListener implements RadioGroup.OnCheckedChangeListener {
    private final SignInActivity activity;

    private final EditText dispatch;

    private final EditText api;

    private final EditText maps;

    private final EditText report;

    private final EditText images;

    private final EditText signup;

    public ServerPresetListener(SignInActivity activity, EditText dispatch, EditText api, EditText maps, EditText report, EditText images, EditText signup) {
        this.activity = activity;
        this.dispatch = dispatch;
        this.api = api;
        this.maps = maps;
        this.report = report;
        this.images = images;
        this.signup = signup;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        SignInActivity.applyServerPreset(this.activity, this.dispatch, this.api, this.maps, this.report, this.images, this.signup, group, checkedId);
    }
}
