/*
 * Gathers static helpers for text checks, cached fonts, date and number formatting, relative day
 * labels and pulling strings out of JSON arrays. The only shared state is the typeface map,
 * guarded by its own lock. Every formatter is built per call with Locale.US, so digits and month
 * names don't follow the device language and no SimpleDateFormat is shared between threads.
 */
package com.belrifen.dev.utilities;

import android.content.Context;
import android.graphics.Typeface;

import com.belrifen.dev.wrappers.JSONArrayWrapper;

import org.json.JSONObject;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class FormatUtility {
    public final static TimeZone TIMEZONE_UTC = TimeZone.getTimeZone("UTC");

    /**
     * A day is a fixed 86,400,000 ms, and day counts divide by it directly, so every day counts as
     * 24 hours whatever the time zone.
     */
    private final static long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private final static HashMap<String,Typeface> typefaces = new HashMap<String,Typeface>();

    /**
     * @return true when the text is not null and not empty
     */
    public static boolean isValid(final String text) {
        return text != null && text.length() > 0;
    }

    /**
     * @return true when the text is not null and not blank after trim()
     */
    public static boolean isValidTrim(final String text) {
        return text != null && text.trim().length() > 0;
    }

    /**
     * Returns the font at the given asset path, loaded once and kept. A font that cannot be loaded gives
     * Typeface.DEFAULT.
     */
    public static Typeface getTypeface(final Context context, final String assetPath) {
        synchronized(typefaces) {
            // A failed load is not stored, so a later call tries the asset again; the lock also
            // keeps two threads from loading the same font at once.
            Typeface typeface = typefaces.get(assetPath);
            if(typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                    typefaces.put(assetPath, typeface);
                }
                catch(final RuntimeException re) {
                    return Typeface.DEFAULT;
                }
            }
            return typeface;
        }
    }

    /**
     * Formats the time in milliseconds with the pattern in the device's time zone.
     */
    public static String getFormattedDate(final long millis, final String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * Formats the time in milliseconds, taken in the zone from, as the wall-clock time of the zone to.
     */
    public static String getFormattedDate(final long millis, final TimeZone from, final TimeZone to, final String pattern) {
        final Calendar calendar = Calendar.getInstance(from);
        // setTimeInMillis fixes the instant whatever the calendar's zone, and the text comes from
        // formatting that instant in to.
        calendar.setTimeInMillis(millis);
        return getFormattedDate(calendar, to, pattern);
    }

    /**
     * Formats the calendar's time in the given zone.
     */
    public static String getFormattedDate(final Calendar calendar, final TimeZone timeZone, final String pattern) {
        return getFormattedDate(calendar.getTime(), timeZone, pattern);
    }

    /**
     * Formats the date in the given zone.
     */
    public static String getFormattedDate(final Date date, final TimeZone timeZone, final String pattern) {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);
        simpleDateFormat.setTimeZone(timeZone);
        return simpleDateFormat.format(date);
    }

    /**
     * Parses the text with the pattern in the given zone.
     *
     * @return the date, or null when the text is null or does not match the pattern
     */
    public static Date getFormattedDate(final Context context, final TimeZone timeZone, final String text, final String pattern) {
        if(text == null) {
            return null;
        }
        // Parsing is lenient by default, so an out-of-range field such as month 13 rolls over
        // rather than failing, and any text after a matching prefix is ignored.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);
        simpleDateFormat.setTimeZone(timeZone);
        try {
            return simpleDateFormat.parse(text);
        }
        catch(final ParseException pe) {
            return null;
        }
    }

    /**
     * Describes how long before to the time from lies, in whole days: "Today", "Yesterday", "N days ago" under a
     * week, "N weeks ago" under 30 days, then "N months ago" and "N years ago"; a time after to gives "In N days".
     */
    public static String getFormattedDateDifferenceDays(final long from, final long to) {
        // Division truncates toward zero: 36 hours gives 1 ("Yesterday"), 12 hours either way
        // gives 0 ("Today"), and -36 hours gives "In 1 days".
        final long days = (to - from) / DAY_MILLIS;
        if(days < 0) {
            return "In " + (-days) + " days";
        }
        if(days == 0) {
            return "Today";
        }
        if(days == 1) {
            return "Yesterday";
        }
        if(days < 7) {
            return days + " days ago";
        }
        if(days < 30) {
            // Examples: 10 days gives 1 week, 45 days gives 1 month and 400 days gives 1 year.
            return (days / 7) + " weeks ago";
        }
        if(days < 365) {
            return (days / 30) + " months ago";
        }
        return (days / 365) + " years ago";
    }

    /**
     * Pads the number with leading zeros to the given count of digits, e.g. (7, 2) gives "07".
     */
    public static String getFormattedNumber(final int number, final int digits) {
        // A number wider than digits is not cut, so (123, 2) gives "123"; a minus sign counts
        // toward the width, so (-7, 3) gives "-07".
        return String.format(Locale.US, "%0" + digits + "d", number);
    }

    /**
     * Formats the number with at most the given count of fraction digits, rounded half up and without grouping,
     * e.g. (25f, 2) gives "25", (2.5f, 0) gives "3" and (1.256f, 2) gives "1.26".
     */
    public static String getFormattedNumber(final float number, final int fractionDigits) {
        // The "0" pattern forces at least one integer digit, so (0.25f, 1) gives "0.3", and
        // trailing zeros are dropped, so (2.5f, 2) gives "2.5".
        final DecimalFormat decimalFormat = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
        decimalFormat.setMaximumFractionDigits(fractionDigits);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat.format(number);
    }

    /**
     * Collects the string under key of each object in the array; an element without it gives "".
     */
    public static ArrayList<String> jsonArrayWrapperToArrayListString(final JSONArrayWrapper array, final String key) {
        final ArrayList<String> list = new ArrayList<String>();
        if(array != null) {
            for(int i = 0; i < array.length(); i++) {
                final JSONObject object = array.optJSONObject(i);
                // A missing or non-object element still adds "", so the list always has the
                // array's length and keeps its positions; a null array gives an empty list.
                list.add(object != null ? object.optString(key, "") : "");
            }
        }
        return list;
    }
}
