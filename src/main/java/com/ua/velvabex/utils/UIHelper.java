/*
 * Formats text, amounts, dates and month names for display, following the device locale.
 */
package com.ua.velvabex.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UIHelper {

    /**
     * Colours the whole text with a single span; SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from
     * spreading to text inserted at either end.
     */
    public static CharSequence formatText(String text, int color) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static String formatCurrency(double value) {
        return formatCurrency(value, 2, 2);
    }

    /**
     * Uses the default locale's number format, which groups digits, so in a US locale 1234.5 with
     * 2 and 2 digits gives "1,234.50".
     */
    public static String formatCurrency(double value, int minFractionDigits, int maxFractionDigits) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMinimumFractionDigits(minFractionDigits);
        format.setMaximumFractionDigits(maxFractionDigits);
        return format.format(value);
    }

    public static CharSequence formatCurrency(double value, int color) {
        return formatText(formatCurrency(value), color);
    }

    public static String getFormatedDate2(Context context, Date date) {
        return DateUtils.formatDateTime(context, date.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR);
    }

    public static String getMonthForInt(Calendar calendar) {
        // The standalone long form gives the month name as it is used on its own, as in a heading,
        // rather than inside a date.
        return calendar.getDisplayName(Calendar.MONTH, Calendar.LONG_STANDALONE, Locale.getDefault());
    }
}
