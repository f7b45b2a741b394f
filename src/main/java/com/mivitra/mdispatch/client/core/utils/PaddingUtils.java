/*
 * Maps a count to one of three dimension resources, giving smaller padding as the count grows.
 */
package com.mivitra.mdispatch.client.core.utils;

import android.content.Context;
import android.content.res.Resources;

import com.mivitra.mdispatch.R;

public class PaddingUtils {
	public static int paddingRadio(Context context,int sum){
		Resources rs = context.getResources();
		// Zero and negative counts also take the largest padding.
		if(sum < 2)
			return rs.getDimensionPixelSize(R.dimen.pad_120);
		else if(sum == 2)
			return rs.getDimensionPixelSize(R.dimen.pad_80);
		else
			return rs.getDimensionPixelSize(R.dimen.pad_35);
	}
}
