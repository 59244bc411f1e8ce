/*
 * Converts a price into points, checks phone-number strings, formats byte counts with a unit, and
 * parses numbers with fallback defaults. getTraffic uses the shared byte-unit constants and the
 * two-decimal formatter. The parse helpers catch every exception and return a default instead of
 * throwing.
 */
package com.r2f.ww.util;

import com.r2f.ww.enu.AppEnu;

import java.text.DecimalFormat;

public class NumUtil {

    /**
     * 1024 cubed is 1073741824, which still fits in an int before it is widened to long.
     */
    public static final long traffic_G = 1024 * 1024 * 1024;
    public static final long traffic_M = 1024 * 1024;
    public static final long traffic_K = 1024;
    
    /**
     * Groups thousands and keeps two decimals, so 1234.5 becomes "1,234.50".
     */
    public static final DecimalFormat numfmt = new DecimalFormat("###,##0.00");
    public static final DecimalFormat numfmt2 = new DecimalFormat("0.00");

    public static int getPricePoint(double price) {
        int point = 0;
        // A zero or negative point value gives 0 points instead of being used as a divisor.
        if (AppEnu.r2fPointRMBValue <= 0) {
            // 检查参数
            point = 0;
        } else {
            // Both values are rounded to whole cents and divided as integers, so points round down:
            // price 12.5 at a point value of 0.1 gives 1250 / 10 = 125.
            int pt = (int) Math.round(price * 100);
            int pv = (int) Math.round(AppEnu.r2fPointRMBValue * 100);
            point =  pt / pv;
        }
        return point;
    }

    /**
     * 检查是否是电话。
     */
    public static boolean isPhone(String str) {
        // Null gives false. Otherwise the trimmed text must be 11 characters long, start with 1
        // and parse as a long, so "12345678901" passes and "1234567890a" fails.
        boolean is = false;
        if (str != null) {
            str = str.trim();
            if (str.length() == 11 && str.startsWith("1")) {
                is = false;
                try {
                    Long.parseLong(str);
                    is = true;
                } catch (Exception e) {
                }
            }
        }
        return is;
    }

    public static String getTraffic(double traffic) {
        String res = null;
        // Picks the largest unit the value reaches, so 1536 prints "1.50K". Below 1024 no unit is
        // added, so 512 prints "512.00".
        if (traffic >= NumUtil.traffic_G) {
            res = NumUtil.numfmt2.format(traffic / NumUtil.traffic_G) + "G";
        } else if (traffic >= NumUtil.traffic_M) {
            res = NumUtil.numfmt2.format(traffic / NumUtil.traffic_M) + "M";
        } else if (traffic >= NumUtil.traffic_K) {
            res = NumUtil.numfmt2.format(traffic / NumUtil.traffic_K) + "K";
        } else {
            res = NumUtil.numfmt2.format(traffic);
        }
        return res;
    }

    public static float str2float(String str, float dftval) {
        // Null, empty or malformed text returns dftval, because every exception is caught.
        float res = dftval;
        try {
            res = Float.parseFloat(str);
        } catch (Exception e) {
        }
        return res;
    }

    public static float str2float(String str) {
        // The fallback here is -1, while str2long and str2int fall back to -2.
        return str2float(str, -1);
    }

    public static long str2long(String str, long dftval) {
        long res = dftval;
        try {
            res = Long.parseLong(str);
        } catch (Exception e) {
        }
        return res;
    }

    public static long str2long(String str) {
        return str2long(str, -2);
    }

    public static int str2int(String str) {
        return str2int(str, -2);
    }

    public static int str2int(String str, int dftval) {
        int res = dftval;
        try {
            res = Integer.parseInt(str);
        } catch (Exception e) {
        }
        return res;
    }

}
