package com.mivitra.mdispatch.client.feature.signin;

import android.widget.EditText;
import android.widget.RadioGroup;

/**
 * Forwards each check change on a RadioGroup to SignInActivity.applyServerPreset, passing the
 * activity and the six EditTexts captured when the listener was built.
 */
public final class _$$Lambda$SignInActivity$o10pesF_0cjY4DFaXNOJk5IvNQM
implements RadioGroup.OnCheckedChangeListener {
    private final SignInActivity activity;

    private final EditText editText1;

    private final EditText editText2;

    private final EditText editText3;

    private final EditText editText4;

    private final EditText editText5;

    private final EditText editText6;

    public _$$Lambda$SignInActivity$o10pesF_0cjY4DFaXNOJk5IvNQM(SignInActivity activity, EditText editText1, EditText editText2, EditText editText3, EditText editText4, EditText editText5, EditText editText6) {
        this.activity = activity;
        this.editText1 = editText1;
        this.editText2 = editText2;
        this.editText3 = editText3;
        this.editText4 = editText4;
        this.editText5 = editText5;
        this.editText6 = editText6;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // The six EditTexts go in constructor order, followed by the group and the checked id.
        SignInActivity.applyServerPreset(this.activity, this.editText1, this.editText2, this.editText3, this.editText4, this.editText5, this.editText6, group, checkedId);
    }
}
