package com.lorbefen.mall.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.List;

/**
 * Money is held in fen (1/100 yuan); the formatted prices are yuan with two decimals.
 */
public class NumberUtil {

    /**
     * "1250" gives "12.50". Null or unparseable text gives "0.00".
     */
    public static String getFormatPrice(String fen) {
        try {
            return new BigDecimal(fen.trim()).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (Exception e) {
            return "0.00";
        }
    }

    public static String getFormatPrice(long fen) {
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }

    /**
     * Smallest value; 0 for a null or empty list.
     */
    public static Long getLongMin(List<Long> list) {
        return list == null || list.isEmpty() ? Long.valueOf(0) : Collections.min(list);
    }

    /**
     * Largest value; 0 for a null or empty list.
     */
    public static Long getLongMax(List<Long> list) {
        return list == null || list.isEmpty() ? Long.valueOf(0) : Collections.max(list);
    }

    /**
     * Smallest value; 0 for a null or empty list.
     */
    public static double getDoubleMin(List<Double> list) {
        return list == null || list.isEmpty() ? 0 : Collections.min(list);
    }

    /**
     * One decimal at most: 8.0 gives "8", 7.5 gives "7.5", 7.46 gives "7.5".
     */
    public static String getFormatDiscount(double discount) {
        if (Double.isNaN(discount) || Double.isInfinite(discount)) {
            return "";
        }
        return BigDecimal.valueOf(discount).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * 0 for null or text that is not a whole number.
     */
    public static long strToLong(String str) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 0 for null or text that is not a whole number.
     */
    public static int strToInt(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
