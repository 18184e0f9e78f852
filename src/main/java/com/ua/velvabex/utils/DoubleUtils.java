package com.ua.velvabex.utils;

import java.text.DecimalFormat;

public class DoubleUtils {

    /**
     * Plain decimal notation with at most two fraction digits (no exponent, no trailing zeros).
     */
    public static String convertDoubleToString(double value) {
        return new DecimalFormat("0.##").format(value);
    }
}
