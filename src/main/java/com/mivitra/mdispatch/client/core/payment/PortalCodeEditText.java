/*
 * Plain AppCompatEditText subclass with no added behavior; its three constructors forward to the
 * matching superclass ones, so both XML inflation and code creation work.
 */
package com.mivitra.mdispatch.client.core.payment;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class PortalCodeEditText extends AppCompatEditText {

	public PortalCodeEditText(Context context) {
		super(context);
	}

	public PortalCodeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PortalCodeEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


}
