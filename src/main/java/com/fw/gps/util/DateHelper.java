/*
 * Static helpers for dates kept as "yyyy/MM/dd" strings. They build such strings from numbers or
 * from today plus an offset, compare two of them, and turn them into display text chosen by the
 * device locale's country.
 */
package com.fw.gps.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateHelper {
    public static String localizeDate(String dateIso){
        SimpleDateFormat dfInput = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat dfZh = new SimpleDateFormat("yyyy年MM月dd日");
        SimpleDateFormat dfUs = new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH);
        // Reads the locale from the Application singleton, so this must not run before
        // Application.onCreate.
        String country = Application.getInstance().getAppContext().getResources().getConfiguration().locale.getCountry();
        Date date;
        // Country CN gets the "yyyy年MM月dd日" pattern and every other country gets English "MMM d,
        // yyyy", such as month 3 day 9 shown as "Mar 9".
        if( country.equals("CN") ){
            try {
                date = dfInput.parse(dateIso);
                return dfZh.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        else
        {
            try {
                date = dfInput.parse(dateIso);
                return dfUs.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        // Reached only when parsing fails, so malformed input yields null.
        return null;
    }
    public static String localizeDate(int year, int month, int day) {
        return localizeDate(buildDateString(year, month, day));
    }
    /**
     * Zero-pads month and day below 10 and checks no ranges: year, 3, 9 gives year followed by
     * "/03/09".
     */
    public static String buildDateString(int year, int month, int day){
        String date = String.valueOf(year) + "/";
        if(month<10)
            date += "0" + String.valueOf(month) + "/";
        else
            date += String.valueOf(month) + "/";
        if(day<10)
            date += "0" + String.valueOf(day);
        else
            date += String.valueOf(day);
        return date;
    }

    public static String today(){
        return  new SimpleDateFormat("yyyy/MM/dd").format(new Date());
    }

    /**
     * A negative offset goes back in time, and Calendar carries the change across month and year
     * boundaries.
     */
    public static String dateOffsetFromToday(int offset){

        if(offset == 0)
            return today();
        else
        {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, offset);
            Date date = calendar.getTime();
            return  new SimpleDateFormat("yyyy/MM/dd").format(date);
        }
    }

    /**
     * Returns true when the first date is before or equal to the second. It returns false if
     * either string is empty and true if either fails to parse.
     */
    public static boolean isBeforeDate(String dateString1, String dateString2) {
        if(TextUtils.isEmpty(dateString1) || TextUtils.isEmpty(dateString2))
            return false;
        if(dateString1.equals(dateString2))
            return true;
        SimpleDateFormat sFormatter = new SimpleDateFormat("yyyy/MM/dd");
        Date date1;
        Date date2;
        long diff = 0;
        try {
            date1 = sFormatter.parse(dateString1);
            date2 = sFormatter.parse(dateString2);
            // The difference is in milliseconds, and only its sign is used.
            diff = date1.getTime() - date2.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }

        return diff < 0;
    }

}
