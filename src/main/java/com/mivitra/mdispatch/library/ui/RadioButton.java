package com.mivitra.mdispatch.library.ui;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

/**
 * Radio button that also reports a tap on itself while it is already checked. A tap that checks
 * it is left to the RadioGroup's own listener, so each tap is reported once.
 */
public class RadioButton extends AppCompatRadioButton {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(@IdRes int radioButtonId);
    }

    private OnCheckedChangeListener listener;

    public RadioButton(Context context) {
        super(context);
    }

    public RadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        boolean wasChecked = isChecked();
        boolean handled = super.performClick();
        if (wasChecked && listener != null) {
            listener.onCheckedChanged(getId());
        }
        return handled;
    }
}
