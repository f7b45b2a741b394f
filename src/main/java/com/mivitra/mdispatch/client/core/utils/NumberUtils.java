package com.mivitra.mdispatch.client.core.utils;

import android.text.TextUtils;

import com.mivitra.lib.library.Constants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Static helpers for rounding, currency formatting and dotted version comparison.
 */
public class NumberUtils {
	public static String roundNumber(double input, int precision) {
		// Keeps one extra digit and truncates the rest, so the digit after the last kept one
		// decides rounding, e.g. 2.345 with precision 2 gives temp 2344 (float error), 4 < 5,
		// result 2.34.
		long temp = (long) (input * Math.pow(10, precision + 1));
		if (Math.abs(temp % 10) < 5)
			input = temp / 10 / Math.pow(10, precision);
		else
			input = (temp / 10 + Long.signum(temp)) / Math.pow(10, precision);
		// Locale.ENGLISH keeps the decimal separator a dot whatever the device locale.
		String format = "%." + precision + "f";
		try {
			return String.format(Locale.ENGLISH,format, input);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Fixed two-decimal fallback, whatever precision was asked for.
		return "0.00";
	}
	/**
	 * Formats a fare in the app's supported locale but with the currency given by iso, falling
	 * back as getCurrency does.
	 */
	public static String roundNumber(String iso,double fare){
		Currency currency = getCurrency(iso);
		NumberFormat formatLocation = NumberFormat.getCurrencyInstance(Constants.getSupportLocale());
		formatLocation.setCurrency(currency);
		return formatLocation.format(fare);
	}
	/**
	 * Empty or null iso means USD; an unknown code falls back to the currency of the supported
	 * locale.
	 */
	public static Currency getCurrency(String iso){
		if(TextUtils.isEmpty(iso))
			iso = "USD";
		Currency currency;
		try{
			currency = Currency.getInstance(iso);
		}catch (Exception e)	{
			NumberFormat formatLocation = NumberFormat.getCurrencyInstance(Constants.getSupportLocale());
			currency = formatLocation.getCurrency();
		}
		return currency;
	}
	/**
	 * A negative places returns 0 rather than throwing from setScale.
	 */
	public static double round(double value, int places) {
		if (places < 0) return 0;
		// new BigDecimal(double) keeps the exact binary value, so 2.675 rounds HALF_UP to 2.67,
		// not 2.68.
		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(places, RoundingMode.HALF_UP);
		return bd.doubleValue();
	}
    /**
     * True when newV is newer: the first part that differs from the part at the same place in
     * oldV is greater; missing or non-numeric oldV parts count as 0, e.g. "4.7" vs "4.6.9" gives
     * true and "4.5.9" vs "4.6.1" false.
     */
    public static boolean isOlderVersion(String newV,String oldV){
        String[] s1 = newV.split("\\.");
        String[] s2 = oldV.split("\\.");
        int i=0;
        for(String num1: s1){
            int numOld = 0;
            try{
                numOld = Integer.parseInt(s2[i]);
            }catch (Exception e)	{}
            // Throws NumberFormatException if a part of newV is not a number.
            if(Integer.parseInt(num1) > numOld)
                return true;
            if(Integer.parseInt(num1) < numOld)
                return false;
            i++;
        }
        return false;
    }
}
