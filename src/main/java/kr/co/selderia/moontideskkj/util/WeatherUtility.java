/*
 * Turns raw forecast values into display strings and turns weather codes or forecast phrases into
 * icon names and Android drawable resources. Every method is static and shares only the lookup
 * tables below, which are filled when the class loads. The phrase-based methods search the text
 * for each entry of a keyword table, and the order of their if/else chains decides which weather
 * wins. getHourNight chooses the night variants for several icon methods. For the numeric-code
 * route, makeWWOnlineWeatherIcon calls getCurrentTypeWWOWeatherIconResourceId, which looks the
 * code up in wwonlineMap and resolves the resulting name with Resources.getIdentifier.
 */
package kr.co.selderia.moontideskkj.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kr.co.selderia.moontideskkj.R;

public class WeatherUtility {
    /**
     * Indexed directly by sky code 1 to 4; index 0 is an empty placeholder, so callers check the
     * range first, as getDFSWfStringKor does.
     */
    public static final String[] SKY_KOR =
            { "", "맑음", "구름 조금", "구름 많음", "흐림" };
    public static final String[] SKY_EN =
            { "", "Clear", "Partly Cloudy", "Mostly Cloudy", "Cloudy" };
    /**
     * Indexed by precipitation code 1 to 3. Code 0 is handled before these arrays are read, so
     * index 0 is only a placeholder.
     */
    public static final String[] PTY_KOR =
            { "", "비", "눈/비", "눈" };
    public static final String[] PTY_EN =
            { "", "Rain", "Snow/Rain", "Snow" };
    /**
     * Indexed by precipitation codes 1 to 4 in getWfStringKor; that method never reads index 0
     * because code 0 returns the wf text instead.
     */
    private static String[] ptyKorDetailed =
        { "없음", "비", "비/눈", "눈/비", "눈" };

    /**
     * Keyword list for makeIconCodeOld. Its indexes are hard-coded there, so inserting or
     * reordering entries changes which icon every phrase gets.
     */
    static String[] weatherKeywordsKor = {
            "천둥번개", "뇌우", "소나기", "비", "눈", "구름", "맑음", "흐림", "흐려짐", "갬", "많음",
            "조금", "차차", "후", "안개", "황사", "박무", "연무", "구름많고", "흐리고", "한때", "가끔"
    };

    /**
     * Sixteen compass points clockwise from north at indexes 0 to 15, plus a seventeenth entry.
     * getWindDir16 only produces indexes 0 to 15 because it applies modulo 16.
     */
    public static String[] wd16Ko = new String[] {
            "북", "북북동", "북동", "동북동", "동", "동남동", "남동", "남남동",
            "남", "남남서", "남서", "서남서", "서", "서북서", "북서", "북북서", "정온"
        };
    public static String[] wd16En = new String[] {
            "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW",
            "SW", "WSW", "W", "WNW", "NW", "NNW", "-"
        };

    /**
     * Day icon names for getDFSWfCode. Indexes 1 to 4 follow sky codes, and indexes 5, 6 and 8
     * serve the precipitation cases. Index 7 is read only when a phrase mentions both rain and
     * snow.
     */
    private static String[] skyIconCodes = new String[] {
            "", "wicon01", "wicon02", "wicon03", "wicon04", "wicon06", "wicon10", "wicon12", "wicon08"
    };
    /**
     * Night counterparts for sky codes 1 to 4. Index 0 is the same empty name as the day table.
     */
    private static String[] skyIconCodesNight = new String[] {
            "", "wicon01_n", "wicon02_n", "wicon03_n", "wicon04"
    };
    /**
     * Keywords for the string form of getDFSWfCode: index 1 is cloud, 2 and 3 are the few and many
     * qualifiers, 4 is overcast, 5 is rain and 6 is snow. Their positions are hard-coded in that
     * method.
     */
    private static String[] skyPtyKeywords = {
            "맑음", "구름", "조금", "많음", "흐림", "비", "눈"
    };
    /**
     * Icon names chosen by getWeatherIcon through fixed indexes, so the order of this table must
     * stay in step with that method.
     */
    private static String[] iconCodes = new String[]{
            "", "wicon01", "wicon02", "wicon03", "wicon04", "wicon06", "wicon05", "wicon08",
            "wicon10", "wicon12", "wicon14", "wicon16", "wicon18", "wicon17", "wicon15"
    };
    private static String[] iconCodesNight = new String[]{
            "", "wicon01_n", "wicon02_n", "wicon03_n"
    };
    /**
     * Keyword list for getWeatherIcon. It is weatherKeywordsKor without the extra entries, so its
     * indexes differ from that list, for example rain is at 2 here and at 3 there.
     */
    private static String[] weatherKeywordsShort = {
            "천둥번개", "소나기", "비", "눈", "구름", "맑음", "흐림", "흐려짐", "갬", "많음",
            "조금", "차차", "후", "안개", "황사", "박무", "연무"
    };

    /**
     * Maps numeric condition codes, held as strings, to icon base names. It is filled once in the
     * static block below. A key that is absent returns null, which both WWO icon methods log as
     * unmatched.
     */
    public static final Map<String, String> wwonlineMap;

    static {
        wwonlineMap = new HashMap<String, String>();
        wwonlineMap.put("395", "wicon08");
        wwonlineMap.put("392", "wicon08");
        wwonlineMap.put("389", "wicon06");
        wwonlineMap.put("386", "wicon06");
        wwonlineMap.put("377", "wicon05");
        wwonlineMap.put("374", "wicon05");
        wwonlineMap.put("371", "wicon08");
        wwonlineMap.put("368", "wicon08");
        wwonlineMap.put("365", "wicon10");
        wwonlineMap.put("362", "wicon10");
        wwonlineMap.put("359", "wicon05");
        wwonlineMap.put("356", "wicon05");
        wwonlineMap.put("353", "wicon05");
        wwonlineMap.put("350", "wicon08");
        wwonlineMap.put("338", "wicon08");
        wwonlineMap.put("335", "wicon08");
        wwonlineMap.put("332", "wicon08");
        wwonlineMap.put("329", "wicon08");
        wwonlineMap.put("326", "wicon08");
        wwonlineMap.put("323", "wicon09");
        wwonlineMap.put("320", "wicon10");
        wwonlineMap.put("317", "wicon10");
        wwonlineMap.put("314", "wicon06");
        wwonlineMap.put("311", "wicon06");
        wwonlineMap.put("308", "wicon06");
        wwonlineMap.put("305", "wicon06");
        wwonlineMap.put("302", "wicon06");
        wwonlineMap.put("299", "wicon06");
        wwonlineMap.put("296", "wicon06");
        wwonlineMap.put("293", "wicon07");
        wwonlineMap.put("284", "wicon07");
        wwonlineMap.put("281", "wicon07");
        wwonlineMap.put("266", "wicon07");
        wwonlineMap.put("263", "wicon07");
        wwonlineMap.put("260", "wicon16");
        wwonlineMap.put("248", "wicon16");
        wwonlineMap.put("230", "wicon08");
        wwonlineMap.put("227", "wicon08");
        wwonlineMap.put("200", "wicon14");
        wwonlineMap.put("185", "wicon07");
        wwonlineMap.put("182", "wicon10");
        wwonlineMap.put("179", "wicon08");
        wwonlineMap.put("176", "wicon06");
        wwonlineMap.put("143", "wicon17");
        wwonlineMap.put("122", "wicon04");
        wwonlineMap.put("119", "wicon03");
        wwonlineMap.put("116", "wicon02");
        wwonlineMap.put("113", "wicon01");
    }
    /**
     * 강수확률 변환
     * @param pop
     */
    public static String convertToPop(int pop) {
        // Negative values mark a missing probability. Otherwise the value is formatted in the
        // default locale with no fraction, so 40 becomes "40%".
        if (pop < 0) {
            return "-";
        }
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(0);
        return nf.format(pop) + "%";
    }
    public static String convertToRain(Context context, float rain) {
        // Zero and negative amounts both show as "-". Up to one fraction digit is kept and
        // trailing zeros are dropped, so 3.0 becomes "3" followed by the mm_unit resource string.
        if (rain <= 0) {
            return "-";
        }
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);
        return nf.format(rain) + context.getString(R.string.mm_unit);
    }
    public static String convertToReh(int reh) {
        // Formats humidity the same way as convertToPop: negative means missing, otherwise a whole
        // number with "%" appended.
        if (reh < 0) {
            return "-";
        }
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(0);
        return nf.format(reh) + "%";
    }
    public static String convertToSnow(Context context, float rn1) {
        // Same rules as convertToRain: zero or less shows "-", up to one decimal is kept, and the
        // cm_unit resource string is appended.
        if (rn1 <= 0) {
            return "-";
        }
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);
        return nf.format(rn1) + context.getString(R.string.cm_unit);
    }
    /**
     * 기온 변환
     * @param t1h
     */
    public static String convertToTemperature(float t1h) {
        // Only values strictly below -900 count as missing here. The value is rounded with
        // Math.round before formatting, so 12.5 gives "13˚" and -2.5 gives "-2˚".
        if (t1h < -900) {
            return "-";
        }
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(0);
        return nf.format(Math.round(t1h)) + "˚";
    }
    /**
     * 풍속 변환
     * @param wsd
     */
    public static String convertToWindSpeed(Context context, float wsd) {
        // Calm or missing wind (zero or less) shows "-". Otherwise up to one decimal is kept and
        // the velocity_unit resource string is appended.
        if (wsd <= 0) {
            return "-";
        }
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);
        return nf.format(wsd) + context.getString(R.string.velocity_unit);
    }
    public static Drawable getCurrentTypeWWOWeatherIcon(Context context, String iconPacType,
                String wwoCode, int hours) {
        // An unknown code yields null here. The method then logs it and returns a null Drawable
        // instead of resolving a resource.
        String code = wwonlineMap.get(wwoCode);
        StringBuilder sb = new StringBuilder();
        Drawable iconDrawable = null;
        if (code == null || code.equals("")) {
            AppUtility.error("WeatherUtility", "wwoCode " + wwoCode + " was not matched");
        } else {
            // Only the first three icon names have night variants. With pack "P", code "116"
            // (wicon02) and hour 20, the name built is "P_wicon02_n".
            if (getHourNight(hours) && (code.equals("wicon01") || code.equals("wicon02") ||
                    code.equals("wicon03"))) {
                sb.append(iconPacType).append("_").append(code).append("_n");
            } else {
                sb.append(iconPacType).append("_").append(code);
            }
            // getIdentifier looks the built name up among this package's drawables and returns 0
            // when no drawable has that name.
            iconDrawable = ContextCompat.getDrawable(context, context.getResources().getIdentifier(
                    sb.toString(), "drawable", context.getPackageName()));
        }
        return iconDrawable;
    }

    /**
     * Same name building as getCurrentTypeWWOWeatherIcon, but it returns the resource id. The
     * result is -1 for an unknown code and 0 when the built name has no drawable.
     */
    public static int getCurrentTypeWWOWeatherIconResourceId(Context context, String iconPacType,
                                                     String wwoCode, int hours) {
        String code = wwonlineMap.get(wwoCode);
        StringBuilder sb = new StringBuilder();
        int iconDrawable = -1;
        if (code == null || code.equals("")) {
            AppUtility.error("WeatherUtility", "wwoCode " + wwoCode + " was not matched");
        } else {
            if (getHourNight(hours) && (code.equals("wicon01") || code.equals("wicon02") ||
                    code.equals("wicon03"))) {
                sb.append(iconPacType).append("_").append(code).append("_n");
            } else {
                sb.append(iconPacType).append("_").append(code);
            }
            iconDrawable = context.getResources().getIdentifier(
                    sb.toString(), "drawable", context.getPackageName());
        }
        return iconDrawable;
    }
    /**
     * Joins the pack prefix and an icon name that is already resolved, with no night handling. An
     * empty or null name returns null without a lookup.
     */
    public static Drawable getCurrentTypeWeatherIcon(Context context, String iconPacType,
            String code) {
        if (code == null || code.equals("")) {
            return null;
        } else {
            return ContextCompat.getDrawable(context, context.getResources().getIdentifier(
                    iconPacType + "_" + code, "drawable", context.getPackageName()));
        }
    }
    /**
     * Resource-id form of getCurrentTypeWeatherIcon. An empty or null name returns -1, and a name
     * with no drawable gives 0 from getIdentifier.
     */
    public static int getCurrentTypeWeatherIconResourceId(Context context, String iconPacType,
                                                  String code) {
        if (code == null || code.equals("")) {
            return -1;
        } else {
            return context.getResources().getIdentifier(
                    iconPacType + "_" + code, "drawable", context.getPackageName());
        }
    }

        /**
         * Get weather icon code based on sky, pty
         * @param sky
         * @param pty
         * @param hours
         */
    public static String getDFSWfCode(int sky, int pty, int hours) {
        // Precipitation takes priority over sky. Sky matters only when pty is 0. For example, sky
        // 2, pty 0 and hour 20 give "wicon02_n", while pty 1 gives "wicon06" whatever the sky or
        // hour.
        switch (pty) {
            case 0 :
                if (sky < 1 || sky > 4) {
                    return skyIconCodes[0];
                } else {
                    if (getHourNight(hours)) {
                        return skyIconCodesNight[sky];
                    } else {
                        return skyIconCodes[sky];
                    }
                }
            case 1 :
                return skyIconCodes[5];
            case 2 :
                return skyIconCodes[6];
            case 3 :
                return skyIconCodes[8];
        }
        // Any precipitation code outside 0 to 3 falls through to the empty icon name.
        return skyIconCodes[0];
    }
    /**
     * Get weather icon based on sky information
     * @param sky
     */
    public static String getDFSWfCode(String sky) {
        // Delegates with hours "1", so the result is always a day icon.
        return getDFSWfCode(sky, "1");
    }
    /**
     * hours is a flag compared with "2" for night, not an hour of the day. It is dereferenced even
     * when sky is empty.
     */
    public static String getDFSWfCode(String sky, String hours) {
        if (sky == null || sky.equals("")) {
            if (hours.equals("2")) {
                return skyIconCodesNight[0];
            }
            return skyIconCodes[0];
        } else {
            //sky
            int[] index = new int[skyPtyKeywords.length];
            for (int key = 0; key < skyPtyKeywords.length; key++) {
                // indexOf gives the first position of each keyword, or -1 when the keyword is
                // absent. Later checks use both presence and the relative order of the keywords.
                index[key] = sky.indexOf(skyPtyKeywords[key]);
            }
            // When rain and snow both appear, their order picks the icon. If rain appears after
            // snow the result is skyIconCodes[6], otherwise skyIconCodes[7]. Rain alone gives
            // skyIconCodes[5].
            if (index[5] > -1) {
                if (index[6] > -1) {
                    if (index[5] > index[6]) {
                        return skyIconCodes[6];
                    } else {
                        return skyIconCodes[7];
                    }
                } else {
                    return skyIconCodes[5];
                }
            } else if (index[6] > -1) {
                return skyIconCodes[8];
            } else {
                // With no precipitation, the overcast keyword wins over any cloud wording and has
                // no night variant.
                if (index[4] > -1) {
                    return skyIconCodes[4];
                } else {
                    if (hours.equals("2")) {
                        // Cloud plus the few qualifier picks index 2, and cloud plus the many
                        // qualifier picks index 3. The phrase from SKY_KOR[3] gives "wicon03_n" at
                        // night, and any other text defaults to the clear icon.
                        if (index[1] > -1 && index[2] > -1) {
                            return skyIconCodesNight[2];
                        } else if (index[1] > -1 && index[3] > -1) {
                            return skyIconCodesNight[3];
                        } else {
                            return skyIconCodesNight[1];
                        }
                    } else {
                        if (index[1] > -1 && index[2] > -1) {
                            return skyIconCodes[2];
                        } else if (index[1] > -1 && index[3] > -1) {
                            return skyIconCodes[3];
                        } else {
                            return skyIconCodes[1];
                        }
                    }
                }
            }
        }
    }
    /**
     * Check the hour is night or not
     * @param hours 0-23
     */
    public static boolean getHourNight(int hours) {
        // Night covers hours 0 to 6 inclusive and anything above 18. So 6 is night, 7 to 18 are
        // day, and shifted values up to 26 also count as night.
        if (6 >= hours || hours > 18) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Builds names by concatenation. Sky 3 with pty 0 gives "icon_db03", and precipitation 1, 2
     * and 3 map to db05, db06 and db08.
     */
    public static String getDFSWfCodeOld(int sky, int pty) {
        switch (pty) {
            case 0 :
                if (sky < 1 || sky > 4) {
                    return "icon_db00";
                } else {
                    return "icon_db0" + Integer.toString(sky);
                }
            case 1 :
                return "icon_db05";
            case 2 :
                return "icon_db06";
            case 3 :
                return "icon_db08";
        }
        return "icon_db00";
    }

    public static String getDFSWfStringEn(int sky, int pty) {
        // Precipitation text replaces sky text whenever pty is not 0. Codes outside the tables
        // give "-" instead of reading beyond the arrays.
        if (pty == 0) {
            if (sky < 1 || sky > 4) {
                return "-";
            }
            return SKY_EN[sky];
        } else {
            if (pty >= 1 && pty <= 3) {
                return PTY_EN[pty];
            }
        }
        return "-";
    }
    public static String getDFSWfStringKor(int sky, int pty) {
        // Korean counterpart of getDFSWfStringEn, with the same range checks and fallbacks.
        if (pty == 0) {
            if (sky < 1 || sky > 4) {
                return "-";
            }
            return SKY_KOR[sky];
        } else {
            if (pty >= 1 && pty <= 3) {
                return PTY_KOR[pty];
            }
        }
        return "-";
    }
    public static String getFloatToSTring(String floatValueString) {
        // A null or non-numeric string makes parseFloat throw, and the catch turns that into "-".
        // "12.34" formats as "12.3" in the default locale.
        try {
            float floatValue = Float.parseFloat(floatValueString);
            NumberFormat nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(1);
            return nf.format(floatValue);
        } catch (Exception e) {
            return "-";
        }
    }
    public static String getR12Kor(float r12) {
        // Bins are closed at the bottom and open at the top, so 4.99 gives "1~4mm" and 5.0 gives
        // "5~9mm". Anything that fails every range test lands in the last bin.
        if (r12 < 0.1) {
            return "-";
        } else if (0.1 <= r12 && r12 < 1.0) {
            return "1mm미만";
        } else if (1.0 <= r12 && r12 < 5.0) {
            return "1~4mm";
        } else if (5.0 <= r12 && r12 < 10.0) {
            return "5~9mm";
        } else if (10.0 <= r12 && r12 < 25.0) {
            return "10~24mm";
        } else if (25.0 <= r12 && r12 < 50.0) {
            return "25~49mm";
        } else {
            return "50mm이상";
        }
    }
    public static String getS12Kor(float s12) {
        // Same binning as getR12Kor, but in centimetres with a top bin starting at 20.
        if (s12 < 0.1) {
            return "-";
        } else if (0.1 <= s12 && s12 < 1.0) {
            return "1cm미만";
        } else if (1.0 <= s12 && s12 < 5.0) {
            return "1~4cm";
        } else if (5.0 <= s12 && s12 < 10.0) {
            return "5~9cm";
        } else if (10.0 <= s12 && s12 < 20.0) {
            return "10~19cm";
        } else {
            return "20cm이상";
        }
    }
    public static String getTaEx(String taString) {
        try {
            // Parsed as an integer, so "12.5" fails and returns "-". Values of -60 or lower are
            // treated as missing.
            int ta = Integer.parseInt(taString);
            if (ta > -60) {
                return Integer.toString(ta);
            } else {
                return "-";
            }
        } catch (Exception e) {
            return "-";
        }
    }
    public static String getTmnEx(float tmn) {
        // Values below -998 are missing. Otherwise the value is rounded half up, so 3.5 gives "4"
        // and -3.5 gives "-3".
        if (tmn < -998) {
            return "-";
        } else {
            return Integer.toString(Math.round(tmn));
        }
    }
    public static String getTmxEx(float tmx) {
        // Same rule as getTmnEx, applied to the maximum temperature.
        if (tmx < -998) {
            return "-";
        } else {
            return Integer.toString(Math.round(tmx));
        }
    }
    public static String getWdEnToKor(String wd) {
        if (wd == null) {
            return "";
        }
        int length = wd.length();
        // Only strings of one to three characters are converted. Each letter is replaced on its
        // own, so "NNE" becomes the three matching Korean syllables in order, and other
        // characters, including lowercase letters, stay as they are.
        if (length < 1 || length > 3) {
            return "";
        } else if (length == 1) {
            return wd.replaceAll("N", "북")
                    .replaceAll("E", "동").replaceAll("S", "남").replaceAll("W", "서");
        } else if (length == 2) {
            return wd.replaceAll("N", "북")
                    .replaceAll("E", "동").replaceAll("S", "남").replaceAll("W", "서");
        } else if (length == 3) {
            return wd.replaceAll("N", "북")
                    .replaceAll("E", "동").replaceAll("S", "남").replaceAll("W", "서");
        }
        return "";
    }
    public static String getWdTndKo(String tnd) {
        // Only the code "2" has a word; every other value, null included, shows "-".
        if ("2".equals(tnd)) {
            return "후";
        } else {
            return "-";
        }
    }
    public static String getWeatherIcon(String wfKeyword, int hours) {
        if (wfKeyword == null) {
            wfKeyword = "";
        }
        String iconCode = iconCodes[0];
        if (wfKeyword == null || wfKeyword.equals("")) {
            return iconCode;
        }
        // Each keyword's first position in the phrase is stored. Because indexOf matches
        // substrings, a keyword inside a longer word also counts. The if/else order below sets
        // priority: thunder, then showers, then rain, then snow, then cloud trends, then haze-type
        // keywords, and only then the clear or cloud icons, which depend on day or night.
        int[] index = new int[weatherKeywordsShort.length];
        int key = 0;
        for (; key < weatherKeywordsShort.length; key++) {
            index[key] = wfKeyword.indexOf(weatherKeywordsShort[key]);
        }
        /**
         "천둥번개", "소나기", "비", "눈", "구름", "맑음", "흐림", "흐려짐", "갬", "많음",
         "조금", "차차", "후", "안개", "황사", "박무", "연무"
         */
        //천둥번개
        if (index[0] > -1) {
            iconCode = iconCodes[14];
        }
        else if (index[1] > -1) {//소나기
            iconCode = iconCodes[6];
        }
        else if (index[2] > -1) {//비
            // When both rain and snow appear, the keyword that comes later decides: rain after
            // snow gives iconCodes[8], otherwise iconCodes[9]. Rain alone gives iconCodes[5]
            // whether or not the clearing or gradual keyword is present, so "구름많고 한때 비" gives
            // "wicon06".
            if (index[3] > -1) { //눈
                if (index[2] > index[3]) {//비 우선
                    iconCode = iconCodes[8];
                } else {//눈 우선
                    iconCode = iconCodes[9];
                }
            } else {
                if (index[8] > -1) {//갬
                    iconCode = iconCodes[5];
                }
                else if (index[11] > -1) {//차차
                    iconCode = iconCodes[5];
                } else {
                    iconCode = iconCodes[5];
                }
            }
        } else if (index[3] > -1) { //눈
            if (index[8] > -1) {//갬
                iconCode = iconCodes[7];
            } else if (index[11] > -1) {// 차차
                iconCode = iconCodes[7];
            } else {
                iconCode = iconCodes[7];
            }
        } //cloudy
        else if ((index[11] > -1 || index[12] > -1) && (index[4] > -1 || index[6] > -1 || index[7] > -1)) {
            iconCode = iconCodes[4];
        }
        else if ((index[11] > -1 || index[12] > -1) && (index[5] > -1 || index[8] > -1)) {
            iconCode = iconCodes[4];
        } //흐림
        else if (index[6] > -1) {
            iconCode = iconCodes[4];
        } //안개
        else if (index[13] > -1) {
            iconCode = iconCodes[11];
        } //황사
        else if (index[14] > -1) {
            iconCode = iconCodes[12];
        } //박무
        else if (index[15] > -1) {
            iconCode = iconCodes[13];
        }
        else if (index[16] > -1) {
            iconCode = iconCodes[14];
        }
        else if (getHourNight(hours)) {
            // At night, cloud plus the many qualifier gives iconCodesNight[3] and cloud plus the
            // few qualifier gives [2]. Any remaining text, even without a known keyword, falls
            // back to the clear icon. The day branch mirrors this with iconCodes.
            if (index[4] > -1 && index[9] > -1) {
                iconCode = iconCodesNight[3];
            } else if (index[4] > -1 && index[10] > -1) {
                iconCode = iconCodesNight[2];
            } else {
                iconCode = iconCodesNight[1];
            }
        } else {
            if (index[4] > -1 && index[9] > -1) {
                iconCode = iconCodes[3];
            } else if (index[4] > -1 && index[10] > -1) {
                iconCode = iconCodes[2];
            } else {
                iconCode = iconCodes[1];
            }
        }
        return iconCode;
    }
    public static String getWfCode(String wf, String pty) {
        // Sky names "DB01" to "DB04" become "wicon01" to "wicon04" by dropping the prefix.
        // Precipitation codes 1 to 4 map to fixed names, and anything else gives "wicon00".
        if ("0".equals(pty)) {
            if ("DB01".equals(wf) || "DB02".equals(wf) ||
                    "DB03".equals(wf) || "DB04".equals(wf)) {
                return "wicon" + wf.replace("DB", "");
            } else {
                return "wicon00";
            }
        } else {
            // A null or non-numeric pty makes parseInt throw. The exception is logged and the
            // default name is returned.
            try {
                int dbPty = Integer.parseInt(pty);
                if (dbPty == 1) {
                    return "wicon06";
                } else if (dbPty == 2) {
                    return "wicon10";
                } else if (dbPty == 3) {
                    return "wicon12";
                } else if (dbPty == 4) {
                    return "wicon08";
                } else {
                    return "wicon00";
                }
            } catch (Exception e) {
                AppUtility.error("WeatherUtilily", e.getLocalizedMessage(), e);
                return "wicon00";
            }
        }
    }
    public static String getWfCodeOld(String wf, String pty) {
        if ("0".equals(pty)) {
            if ("DB01".equals(wf) || "DB02".equals(wf) ||
                    "DB03".equals(wf) || "DB04".equals(wf)) {
                // "DB03" becomes "icon_db03" through toLowerCase.
                return "icon_" + wf.toLowerCase();
            } else {
                return "icon_db00";
            }
        } else {
            try {
                int dbPty = Integer.parseInt(pty);
                if (dbPty >= 1 && dbPty <= 4) {
                    // Precipitation codes 1 to 4 are shifted by 4, so code 2 gives "icon_db06".
                    // Parse failures are ignored and fall through to "icon_db00".
                    return "icon_db0" + Integer.toString((dbPty + 4));
                }
            } catch (Exception e) {
            }
        }
        return "icon_db00";
    }
    public static String getWfStringKor(String wf, String pty) {
        // With no precipitation, the sky text passed in is returned unchanged, null included.
        if ("0".equals(pty)) {
            return wf;
        } else {
            try {
                int dbPty = Integer.parseInt(pty);
                if (dbPty >= 1 && dbPty <= 4) {
                    return ptyKorDetailed[dbPty];
                }
            } catch (Exception e) {
            }
        }
        return "-";
    }

    /**
     *
     * @param wdMeteo 0~3600
     * @param language 1-Korean, 2-English
     */
    public static String getWindDir16(int wdMeteo, int language) {
        // wdMeteo is in tenths of a degree, and out-of-range input returns ".". Adding 112.5, half
        // of a 225-unit sector, centres each sector on its point: 900 gives (1012.5 / 225) = 4
        // (E), 3487 gives 15 (NNW), and 3488 or 3600 give 16, which the modulo folds back to 0
        // (N).
        if (wdMeteo < 0 || wdMeteo > 3600) {
            return ".";
        }
        int index = (int) ((((float) wdMeteo + 112.5) / 225));
        index = index % 16;
        // Language 1 selects Korean, and any other value selects English.
        if (language == 1) {
            return wd16Ko[index];
        } else {
            return wd16En[index];
        }
    }
    public static String getWindDir16En(int wdMeteo)  {
        return getWindDir16(wdMeteo, 2);
    }
    public static String getWindDir16Ko(int wdMeteo) {
        return getWindDir16(wdMeteo, 1);
    }
    public static String getWsItKor(String wsItString) {
        // Maps intensity codes "1" to "3" to increasing strength words; any other value gives "-".
        if ("1".equals(wsItString)) {
            return "약간 강";
        } else if ("2".equals(wsItString)) {
            return "강";
        } else if ("3".equals(wsItString)) {
            return "매우 강";
        } else {
            return "-";
        }
    }
    public static boolean isNullValue(float fcstValue) {
        // Exact comparison with the two sentinel values, so a value such as -999.5 is not treated
        // as null here.
        if (fcstValue == -999.0f || fcstValue == -900.0f) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 예보 문구에 해당되는 아이콘 코드 만들기
     * @param forecast
     */
    public static String makeIconCodeOld(String forecast) {
        if (forecast == null) {
            forecast = "";
        }
        // This starting value is always overwritten, because every branch of the chain below,
        // including the final else, assigns codeName.
        String codeName = "NB20";
        int[] index = new int[weatherKeywordsKor.length];
        int key = 0;
        for (; key < weatherKeywordsKor.length; key++) {
            index[key] = forecast.indexOf(weatherKeywordsKor[key]);
        }
        /**
         "천둥번개", "뇌우", "소나기", "비", "눈", "구름", "맑음", "흐림", "흐려짐", "갬", "많음",
         "조금", "차차", "후", "안개", "황사", "박무", "연무", "구름많고", "흐리고", "한때", "가끔"
         */
        //천둥번개
        if (index[0] > -1) {
            codeName = "NB14";
        }
        else if (index[1] > -1) {//뇌우
            codeName = "NB14";
        }
        else if (index[2] > -1) {//소나기
            codeName = "NB07";
        }
        else if (index[3] > -1) {//비
            if (index[4] > -1) { //눈
                if (index[3] > index[4]) {//비 우선
                    // This condition recurs in the rain and snow branches: a combined phrase
                    // (index 18), or index 19 together with an intermittent keyword (20 or 21),
                    // chooses the alternate NB20 to NB23 codes. For example, "흐리고 한때 비" gives
                    // "icon_nb20".
                    if (index[18] > -1 || (index[19] > -1 && (index[20] > -1 || index[21] > -1))) {
                        codeName = "NB22";
                    } else {
                        codeName = "NB13";
                    }
                } else {//눈 우선
                    if (index[18] > -1 || (index[19] > -1 && (index[20] > -1 || index[21] > -1))) {
                        codeName = "NB23";
                    } else {
                        codeName = "NB12";
                    }
                }
            } else {
                // For rain alone, clearing (index 9) is checked before gradual (index 12), and
                // either one overrides the combined-phrase test.
                if (index[9] > -1) {//갬
                    codeName = "NB10";
                }
                else if (index[12] > -1) {//차차
                    codeName = "NB09";
                } else if (index[18] > -1 || (index[19] > -1 && (index[20] > -1 || index[21] > -1))) {
                    codeName = "NB20";
                } else {
                    codeName = "NB08";
                }
            }
        } else if (index[4] > -1) { //눈
            if (index[9] > -1) {//갬
                codeName = "NB19";
            } else if (index[12] > -1) {// 차차
                codeName = "NB18";
            } else {
                if (index[18] > -1 || (index[19] > -1 && (index[20] > -1 || index[21] > -1))) {
                    codeName = "NB21";
                } else {
                    codeName = "NB11";
                }
            }
        } //cloudy
        else if ((index[12] > -1 || index[13] > -1) && (index[5] > -1 || index[7] > -1
                || index[8] > -1)) {
            codeName = "NB06";
        }
        else if ((index[12] > -1 || index[13] > -1) && (index[6] > -1 || index[9] > -1)) {
            codeName = "NB05";
        } //흐림
        else if (index[7] > -1) {
            codeName = "NB04";
        } //구름 많음
        else if (index[5] > -1 && index[10] > -1) {
            codeName = "NB03";
        } //구름 조금
        else if (index[5] > -1 && index[11] > -1) {
            codeName = "NB02";
        } //안개
        else if (index[14] > -1) {
            codeName = "NB15";
        } //황사
        else if (index[15] > -1) {
            codeName = "NB16";
        } //박무
        else if (index[16] > -1) {
            codeName = "NB17";
        } //연무
        else if (index[17] > -1) {
            codeName = "NB18";
        } else {
            codeName = "NB01";
        }
        // Lowercasing makes "NB04" into "icon_nb04" to match drawable names.
        return "icon_" + codeName.toLowerCase();
    }

    public static int makeWWOnlineWeatherIcon(Context context, String iconCode, String timeskky) {
        int hours;
        // timeskky is read as an "HHmm" time. If parsing yields null, noon is used, which is a day
        // hour.
        Date date = AppUtility.parseDate(timeskky, "HHmm");
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            hours = calendar.get(Calendar.HOUR_OF_DAY);
        } else {
            hours =  12;
        }
        String iconPackName = PrefUtility.getIconPacType();
        // The hour is shifted by 3 before the night test. For example, "0300" gives 3 + 3 = 6,
        // which counts as night, while "0400" gives 7, which counts as day. The return is -1 for
        // an unmapped code and 0 when no drawable matches.
        return getCurrentTypeWWOWeatherIconResourceId(context, iconPackName, iconCode, hours + 3);
    }

    public static int makeWWOnlineWindIcon(Context context, String winddStd) {
        // Unparseable input falls back to -1, which fails the test below, so the method returns 0
        // with no lookup.
        float windd = AppUtility.toFloat(winddStd, -1.0f);
        if (windd > -1.0f) {
            StringBuilder sb = new StringBuilder();
            // The thresholds are upper-exclusive, so 7.2 selects "wind_arrow_3" and 10 or more
            // selects "wind_arrow_5".
            if (windd < 3) {
                sb.append("wind_arrow_1");
            } else if (windd < 6) {
                sb.append("wind_arrow_2");
            } else if (windd < 8) {
                sb.append("wind_arrow_3");
            } else if (windd < 10) {
                sb.append("wind_arrow_4");
            } else {
                sb.append("wind_arrow_5");
            }
            return context.getResources().getIdentifier(
                    sb.toString(), "drawable", context.getPackageName());
        }
        return 0;
    }

    public static String qcTw(String twd) {
        try {
            // Negative numbers are blanked. Non-numeric text, and null, hit the catch and are
            // returned as they came in.
            double dbTwD = Double.parseDouble(twd);
            if (dbTwD < 0.0) {
                twd = "";
            }
        } catch (Exception e) {
        }
        return twd;
    }
}
