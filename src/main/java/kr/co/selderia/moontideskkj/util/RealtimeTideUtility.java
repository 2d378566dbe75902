/*
 * Turns a raw realtime tide reading into display text. getTDELevel grades the reading from 1 to 4
 * against a fixed reference chosen by position, returning 0 when no grade applies. getTDEValue
 * uses that grade and a status code to pick either a fixed label or getObsValue's formatted
 * reading. Trunc formats a numeric string to a limited number of fraction digits.
 */
package kr.co.selderia.moontideskkj.util;

import java.text.NumberFormat;

public class RealtimeTideUtility {

    /**
     * Shows the fixed label when the level is 0 (no reference for the position, or an unparsable
     * value) or when status is "3". Otherwise it defers to getObsValue with the "㎝" unit. For
     * example, position 2 with value "25" and status "0" gives level 3 and therefore "25 ㎝".
     * status must be non-null.
     */
    public static String getTDEValue(int position, String pressure, String value, String status) {
        double alert = getTDELevel(value, pressure, position);
        String ret = alert == 0 || status.equals("3") ? "기준면미설정" : getObsValue(status, value, "㎝");

        return ret;
    }

    /**
     * Positions without a case keep -999, which means "no reference". For example, position 11
     * always yields 0.
     */
    public static double getTDELevel(String val, String pressure, int pIndex) {
        double ret = 0;
        double input = -999;

        // reference level per observation point; -999 when the point has none
        switch (pIndex) {
            case 1:
                input = 135;
                break;
            case 2:
                input = 19;
                break;
            case 3:
                input = 16;
                break;
            case 4:
                input = 12;
                break;
            case 5:
                input = 30;
                break;
            case 6:
                input = 65;
                break;
            case 7:
                input = 95;
                break;
            case 8:
                input = 141;
                break;
            case 9:
                input = 181;
                break;
            case 10:
                input = 170;
                break;
            case 12:
                input = 168;
                break;
            case 13:
                input = 142;
                break;
            case 14:
                input = 152;
                break;
            case 15:
                input = 243;
                break;
            case 16:
                input = 185;
                break;
            case 17:
                input = 331;
                break;
            case 18:
                input = 362;
                break;
            case 20:
                input = 382;
                break;
            case 21:
                input = 355;
                break;
            case 35:
                input = 20;
                break;
            case 44:
                input = 200;
                break;
            case 50:
                input = 466;
                break;
            case 60:
                input = 191.1;
                break;
            case 78:
                input = 464;
                break;
            case 92:
                input = 188;
                break;
            case 208:
                input = 342;
                break;
            case 211:
                input = 433;
                break;
            case 218:
                input = 14;
                break;
            case 219:
                input = 98;
                break;
            case 220:
                input = 414;
                break;
            case 237:
                input = 133;
                break;
            case 238:
                input = 147;
                break;
            case 241:
                input = 374;
                break;
            case 275:
                input = 101;
                break;
            case 276:
                input = 201;
                break;
            case 282:
                input = 334.1;
                break;
            case 343:
                input = 305;
                break;
            case 344:
                input = 206;
                break;
            case 356:
                input = 387;
                break;
            case 357:
                input = 13.2;
                break;
            case 359:
                input = 15.5;
                break;
            case 360:
                input = 143.1;
                break;
            case 361:
                input = 180;
                break;
            case 364:
                input = 433.4;
                break;
            case 365:
                input = 473;
                break;
            case 454:
                input = 16.9;
                break;
            case 455:
                input = 148.3;
                break;
            case 456:
                input = 19.4;
                break;
            case 457:
                input = 388.3;
                break;
            case 458:
                input = 360.2;
                break;
            case 459:
                input = 458.5;
                break;
            case 460:
                input = 92;
                break;
            case 461:
                input = 17;
                break;
            case 509:
                input = 98.4;
                break;
        }

        try {
            double realmeter = Double.parseDouble(val);

            // With position 2 (reference 19): "-3" gives 1, "10" gives 2, "19" gives 3, and "38"
            // gives 4. An unparsable or null value throws into the empty catch and leaves 0. "NaN"
            // fails every comparison and also leaves 0.
            if (input != -999) {
                if (realmeter < 0) {
                    ret = 1;
                }
                else if (realmeter >= 0 && input > realmeter) {
                    ret = 2;
                } else if (realmeter >= input && (input * 2) > realmeter) {
                    ret = 3;
                } else if (realmeter >= (input * 2.0)) {
                    ret = 4;
                }
            }
        } catch (java.lang.Exception ex) {
        }
        return ret;
    }

    /**
     * Status "1" and "2" map to fixed labels before the value is looked at at all. A null or empty
     * value then gives "-"; otherwise the result is value, a space and sign. status must be
     * non-null.
     */
    public static String getObsValue(String status, String value, String sign)
    {
        if(status.equals("1"))
            return "점검중";

        if(status.equals("2"))
            return "미설치";

        if(value==null || value.equals(""))
            return "-";

        return value + " " + sign;
    }

    /**
     * Rounds rather than cuts, using the default locale's NumberFormat with half-even rounding and
     * grouping separators. For example, "1234.567" with decimal 1 gives "1,234.6" in an English
     * locale. A null or unparsable value returns "".
     */
    public static String Trunc(String value, int decimal) {
        try {
            double truncd = Double.parseDouble(value);
            NumberFormat formatter = NumberFormat.getInstance();
            formatter.setMaximumFractionDigits(decimal);
            return formatter.format(truncd);
        }
        catch(Exception e) {
            return "";
        }
    }
}
