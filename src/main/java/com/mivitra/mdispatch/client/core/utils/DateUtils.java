/*
 * Converts date strings between the server's formats and display text. Parsing goes through
 * parseDate or parseDateGTM, which try several patterns in turn and fall back to the current time
 * instead of throwing, so callers always get a Date. The formatting methods render that Date in
 * the device zone or in a given zone. They choose 12- or 24-hour patterns from the dispatch info
 * stored in UserInfoDB. getMin and getOnlyMin turn second counts into localized duration strings,
 * and a new SimpleDateFormat is built on every call.
 */
package com.mivitra.mdispatch.client.core.utils;

import android.content.Context;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.database.UserInfoDB;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

	/**
	 * Reads any of parseDate's patterns and rewrites the value as yyyy-MM-dd HH:mm:ss in the
	 * device zone. Unreadable input yields the current time.
	 */
	public static String pareDateReport(String date){
		SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		sdfTime.setTimeZone(TimeZone.getDefault());
		Date dateTime = parseDate(date);
		return sdfTime.format(dateTime);
	}
	
	/**
	 * Writes the instant in GMT with a literal Z, the same shape the ISO branch of the parsers
	 * reads back.
	 */
	public static String formatDatePickUpTime(Date date){
		SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
		sdfTime.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdfTime.format(date);
	}

	/**
	 * No zone is set, so the output uses the device zone. The fixed US locale keeps the output
	 * independent of the device language.
	 */
	public static String formatDatePickUpTimeN(Date date){
		SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		return sdfTime.format(date);
	}

	/**
	 * Patterns are tried in order: ISO with Z in GMT, then yyyy-MM-dd HH:mm:ss in GMT, then
	 * MM/dd/yyyy in the device zone. A yyyy-MM-dd HH:mm string without seconds matches none of
	 * them here and becomes the current time, while parseDate would accept it.
	 */
	public static Date parseDateGTM(String date){
		try {
			SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
			sdfTime.setTimeZone(TimeZone.getTimeZone("GMT"));
			return sdfTime.parse(date);
		} catch (ParseException e) {
			try {
				SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				sdfTime.setTimeZone(TimeZone.getTimeZone("GMT"));
				return sdfTime.parse(date);
			} catch (ParseException e1) {
				try{
					SimpleDateFormat sdfTime2 = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
					return sdfTime2.parse(date);
				}catch (ParseException e2){
					return new Date();
				}
			}
		}
	}
	
	/**
	 * Same fallback chain as parseDateGTM but with five patterns; the ISO 'Z' form is read in GMT
	 * and the others in the device zone.
	 */
	public static Date parseDate(String date){
		try {
			SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
			sdfTime.setTimeZone(TimeZone.getTimeZone("GMT"));
			return sdfTime.parse(date);
		} catch (ParseException e) {
			try {
				SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				return sdfTime.parse(date);
			} catch (ParseException e1) {
				try{
				SimpleDateFormat sdfTime2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
				return sdfTime2.parse(date);
				}catch (ParseException e2){
					try{
						SimpleDateFormat sdfTime2 = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
						return sdfTime2.parse(date);
					}catch (ParseException e3){
						try{
							SimpleDateFormat sdfTime2 = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
							return sdfTime2.parse(date);
						}catch (ParseException e4){
							return new Date();
						}
					}
				}
			}
		}
	}
	
	/**
	 * The 24-hour flag is read from UserInfoDB on every call. The input goes through parseDateGTM,
	 * so a yyyy-MM-dd HH:mm:ss value is taken as GMT before it is shown in the device zone.
	 */
	public static String formatDate(String date, Context context){
		SimpleDateFormat sdfDate;
		if(UserInfoDB.getInstance(context).getDispatchInfo().isFormat24Hour()){
			sdfDate = new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault());
		}else{
			sdfDate = new SimpleDateFormat("MMM dd, yyyy h:mm aa", Locale.getDefault());
		}
		sdfDate.setTimeZone(TimeZone.getDefault());
		return sdfDate.format( parseDateGTM(date) );
	}

	/**
	 * Gives the same output as formatDate(String, Context), but parses with parseDate, which reads
	 * zone-less values in the device zone rather than in GMT.
	 */
	public static String formatDateN(String date, Context context){
		SimpleDateFormat sdfDate;
		if(UserInfoDB.getInstance(context).getDispatchInfo().isFormat24Hour()){
			sdfDate = new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault());
		}else{
			sdfDate = new SimpleDateFormat("MMM dd, yyyy h:mm aa", Locale.getDefault());
		}
		sdfDate.setTimeZone(TimeZone.getDefault());
		return sdfDate.format( parseDate(date) );
	}
	
	/**
	 * Adds the weekday and renders the value in the named zone. TimeZone.getTimeZone falls back to
	 * GMT for an unknown id.
	 */
	public static String formatDate(String date, String timezone, Context context){
		SimpleDateFormat sdfDate;
		if(UserInfoDB.getInstance(context).getDispatchInfo().isFormat24Hour()){
			sdfDate = new SimpleDateFormat("EEE - MMM dd, yyyy HH:mm",Locale.getDefault());
		}else{
			sdfDate = new SimpleDateFormat("EEE - MMM dd, yyyy h:mm aa",Locale.getDefault());
		}
		sdfDate.setTimeZone(TimeZone.getTimeZone(timezone));
		return sdfDate.format( parseDateGTM(date) );
	}
	
	public static String formatDateGetTime(String date, Context context){
		SimpleDateFormat sdfDate;
		if(UserInfoDB.getInstance(context).getDispatchInfo().isFormat24Hour()){
			sdfDate = new SimpleDateFormat("HH:mm",Locale.getDefault());
		}else{
			sdfDate = new SimpleDateFormat("hh:mm aa",Locale.getDefault());
		}
		sdfDate.setTimeZone(TimeZone.getDefault());
		return sdfDate.format( parseDateGTM(date) );
	}

	public static String formatDateYY(String date){
		SimpleDateFormat sdfDate = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
		sdfDate.setTimeZone( TimeZone.getDefault() );
		return sdfDate.format(parseDate(date));
	}
	
	/**
	 * isToday compares against the current day in the device zone. A date that falls today shows
	 * only the time; any other date shows only the date.
	 */
	public static String formatDateInBox(String date, Context context){
		Date mDate = parseDateGTM(date);
		SimpleDateFormat sdfDate;
		if( android.text.format.DateUtils.isToday(mDate.getTime()) ){
			if(UserInfoDB.getInstance(context).getDispatchInfo().isFormat24Hour()){
				sdfDate = new SimpleDateFormat("HH:mm",Locale.getDefault());
			}else{
				sdfDate = new SimpleDateFormat("hh:mm aa",Locale.getDefault());
			}
		}else{
			sdfDate = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
		}
		sdfDate.setTimeZone( TimeZone.getDefault() );
		return sdfDate.format(mDate);
	}
	
	/**
	 * Both arguments are added as seconds. Example: 3900 s gives 1 hour and 5 minutes. The
	 * singular form is picked when a value is 1 or less.
	 */
	public static String getMin(long seconds, long extraSeconds, Context context){
		seconds += extraSeconds;
		long hour 	= seconds/3600;
		// Seconds left over after whole minutes are dropped. For example, 7260 s gives hour 2 and
		// min 1, which selects the hours_min form. Anything under 60 s gives min 0 and the
		// singular format_min.
		long min 	= (seconds % 3600)/60;
		
		if(hour > 0){
			if(hour > 1 && min > 1){
				return context.getString(R.string.format_hours_mins, hour, min);
			}else if(hour > 1 && min <= 1){
				return context.getString(R.string.format_hours_min, hour, min);
			}else if(hour <= 1 && min > 1){
				return context.getString(R.string.format_hour_mins, hour, min);
			}else{
				return context.getString(R.string.format_hour_min, hour, min);
			}
		}else{
			if(min > 1){
				return context.getString(R.string.format_mins, min);
			}else{
				return context.getString(R.string.format_min, min);
			}
		}
	}

	/**
	 * Truncates to whole minutes with no hour split. For example, 119 s gives 1 and the singular
	 * form, while 150 s gives 2 and the plural form.
	 */
	public static String getOnlyMin(long seconds, long extraSeconds, Context context){
		seconds += extraSeconds;
		long min = seconds/60;

		if(min > 1){
			return context.getString(R.string.format_mins_closet, min);
		}else{
			return context.getString(R.string.format_min_closet, min);
		}
	}
	
	/**
	 * A parse failure is ignored and the current time is shown. The 'Z' input is read in UTC and
	 * shown in the device zone.
	 */
	public static String formatDateReport(String date){
		Date mDate = new Date();
		try{
			SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
			sdfTime.setTimeZone(TimeZone.getTimeZone("GMT"));
			mDate = sdfTime.parse(date);
		}catch(ParseException e){
		}

		SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.getDefault());
		sdfDate.setTimeZone( TimeZone.getDefault() );
		return sdfDate.format(mDate);
	}
	
	/**
	 * Parses the same way as formatDateReport but keeps only the 12-hour time of day.
	 */
	public static String formatDateReceipt(String date){
		Date mDate = new Date();
		try{
			SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
			sdfTime.setTimeZone(TimeZone.getTimeZone("GMT"));
			mDate = sdfTime.parse(date);
		}catch(ParseException e){
		}

		SimpleDateFormat sdfDate = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
		sdfDate.setTimeZone( TimeZone.getDefault() );
		return sdfDate.format(mDate);
	}
	
}
