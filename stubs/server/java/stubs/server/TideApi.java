// Stand-in for the tide forecast service (TideForecastDataProvider's host and the hourly forecast
// of TideIntentService): a station's day of tides, sun, lunar date and weather parts
// (/api/tide_forecast2/<station>.json?date=, /api/location_weather/<station>.json), the hourly
// forecast (/api/wforecast/<station>), the live sea observations (/api/realtime_obs) and the notice
// (/alert). Tides are predicted from each station's harmonic constants (data tide_locations), so
// every date has its own answer; the weather rows (tide_weather, tide_wforecast) are held per
// forecast region (the station's land forecast city code) and dated from the time of the request,
// as the real service issues its latest forecast.
package stubs.server;

import com.ibm.icu.util.DangiCalendar;
import com.ibm.icu.util.ULocale;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TideApi {
    static final ZoneId KST = ZoneId.of("Asia/Seoul");
    static final DateTimeFormatter TM = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
    static final String[] SLOTS = {"first", "second", "third", "fourth"};

    private final ApiServer server;

    public TideApi(ApiServer server) {
        this.server = server;
        server.route("/api/tide_forecast2/", this::forecast);
        server.route("/api/location_weather/", this::locationWeather);
        server.route("/api/wforecast/", this::wforecast);
        server.route("/api/realtime_obs", this::realtime);
        server.route("/alert", this::alert);
    }

    /** The station's location, its tides, sun and lunar date for ?date= (none without it) and its weather parts. */
    private ApiServer.Response forecast(ApiServer.Request request) throws Exception {
        JSONObject station = server.object("tide_locations").optJSONObject(request.rest("/api/tide_forecast2/"));
        if (station == null) return ApiServer.Response.notFound();
        JSONObject location = station.getJSONObject("location");
        JSONObject answer = new JSONObject().put("location", location);
        String date = request.param("date");
        if (date != null && !date.isEmpty()) {
            LocalDate day = LocalDate.parse(date);
            int id = location.getInt("id") * 100000 + (int) day.toEpochDay();
            answer.put("luna", luna(day));
            answer.put("sun_riset", sun(day, location, id));
            JSONObject tide = new JSONObject().put("id", id).put("location_id", location.getInt("id"))
                    .put("info_date", date).put("luna_date", answer.getJSONObject("luna").getString("luna"))
                    .put("moon_age", answer.getJSONObject("luna").getString("luna").substring(8));
            double[] harmonics = constants(station.getJSONObject("harmonics"));
            answer.put("symbol", tides(harmonics, day, monthlyHighs(harmonics, day), tide)).put("tide", tide);
        }
        weather(answer, location);
        return ApiServer.Response.json(answer);
    }

    private ApiServer.Response locationWeather(ApiServer.Request request) throws Exception {
        JSONObject station = server.object("tide_locations").optJSONObject(request.rest("/api/location_weather/"));
        if (station == null) return ApiServer.Response.notFound();
        JSONObject answer = new JSONObject().put("location", station.getJSONObject("location"));
        weather(answer, station.getJSONObject("location"));
        return ApiServer.Response.json(answer);
    }

    /** The mean level and the amplitude (cm) and phase lag (degrees) of the M2, S2, K1 and O1 waves. */
    static double[] constants(JSONObject harmonics) throws Exception {
        String[] names = {"M2", "S2", "K1", "O1"};
        double[] c = new double[9];
        c[0] = harmonics.getDouble("z0");
        for (int i = 0; i < names.length; i++) {
            c[1 + 2 * i] = harmonics.getJSONArray(names[i]).getDouble(0);
            c[2 + 2 * i] = harmonics.getJSONArray(names[i]).getDouble(1);
        }
        return c;
    }

    /** Height in cm at a Julian Day (UT), from the waves' astronomical arguments. */
    static double height(double[] c, double jd) {
        double tc = (jd - 2451545.0) / 36525.0;
        double s = 218.3165 + 481267.8813 * tc;
        double h = 280.4665 + 36000.7698 * tc;
        double t = 180.0 + ((jd + 0.5) % 1.0) * 360.0;
        double[] args = {2 * t - 2 * s + 2 * h, 2 * t, t + h - 90, t - 2 * s + h + 90};
        double z = c[0];
        for (int i = 0; i < args.length; i++) {
            z += c[1 + 2 * i] * Math.cos(Math.toRadians(args[i] - c[2 + 2 * i]));
        }
        return z;
    }

    static double jd(LocalDateTime kst) {
        return kst.atZone(KST).toEpochSecond() / 86400.0 + 2440587.5;
    }

    /** The high and low waters of a KST day as {minute of day, height, 1 high / 0 low}, with the one before the day first. */
    static List<int[]> extremes(double[] harmonics, LocalDate day) {
        double start = jd(day.atStartOfDay()) - 12 / 24.0;
        double[] z = new double[36 * 60 + 2];
        for (int i = 0; i < z.length; i++) z[i] = height(harmonics, start + i / 1440.0);
        List<int[]> result = new ArrayList<>();
        for (int i = 1; i < z.length - 1; i++) {
            boolean high = z[i] > z[i - 1] && z[i] >= z[i + 1];
            boolean low = z[i] < z[i - 1] && z[i] <= z[i + 1];
            int minute = i - 12 * 60;
            if ((high || low) && minute < 24 * 60) {
                if (minute < 0) result.clear();
                result.add(new int[]{minute, (int) Math.round(z[i]), high ? 1 : 0});
            }
        }
        return result;
    }

    /**
     * Fills the four tide slots of a day and its height statistics, with the month's {highest,
     * lowest} daily high water; returns the slots' symbols.
     */
    static JSONObject tides(double[] harmonics, LocalDate day, int[] month, JSONObject tide) throws Exception {
        List<int[]> list = extremes(harmonics, day);
        JSONObject symbol = new JSONObject();
        for (int i = 0; i < SLOTS.length; i++) {
            int[] e = i + 1 < list.size() ? list.get(i + 1) : null;
            tide.put(SLOTS[i] + "_tide", e == null ? "" : e[2] == 1 ? "고조" : "저조");
            tide.put(SLOTS[i] + "_time", e == null ? "" : String.format("%02d:%02d", e[0] / 60, e[0] % 60));
            tide.put(SLOTS[i] + "_height", e == null ? "" : String.valueOf(e[1]));
            int diff = e == null ? 0 : e[1] - list.get(i)[1];
            symbol.put(SLOTS[i], e == null ? "" : (e[2] == 1 ? "▲ +" : "▼ ") + diff);
        }
        tide.put("monthly_highest_max_tide_height", month[0]).put("monthly_lowest_max_tide_height", month[1]);
        tide.put("daily_avg_max_tide_height", dailyHighs(harmonics, day)[0]);
        return symbol;
    }

    /** {highest, lowest} of the daily highest high waters of the day's month. */
    static int[] monthlyHighs(double[] harmonics, LocalDate day) {
        int highest = Integer.MIN_VALUE;
        int lowest = Integer.MAX_VALUE;
        for (int d = 1; d <= day.lengthOfMonth(); d++) {
            int max = dailyHighs(harmonics, day.withDayOfMonth(d))[1];
            highest = Math.max(highest, max);
            lowest = Math.min(lowest, max);
        }
        return new int[]{highest, lowest};
    }

    /** {average, highest} of a day's high waters. */
    static int[] dailyHighs(double[] harmonics, LocalDate day) {
        List<int[]> list = extremes(harmonics, day);
        int sum = 0;
        int count = 0;
        int max = Integer.MIN_VALUE;
        for (int i = 1; i < list.size(); i++) {
            if (list.get(i)[2] != 1) continue;
            sum += list.get(i)[1];
            count++;
            max = Math.max(max, list.get(i)[1]);
        }
        return new int[]{count == 0 ? -1 : Math.round((float) sum / count), max};
    }

    /** The Korean lunar date of a day, and the name of its lunar year in the sixty-year cycle. */
    static JSONObject luna(LocalDate day) throws Exception {
        DangiCalendar calendar = new DangiCalendar(com.ibm.icu.util.TimeZone.getTimeZone("Asia/Seoul"), ULocale.KOREA);
        calendar.setTimeInMillis(day.atTime(12, 0).atZone(KST).toInstant().toEpochMilli());
        int cycleYear = calendar.get(DangiCalendar.YEAR) - 1;
        int month = calendar.get(DangiCalendar.MONTH) + 1;
        int year = day.getYear() - (month > day.getMonthValue() ? 1 : 0);
        return new JSONObject().put("id", (int) day.toEpochDay()).put("solar", day.toString())
                .put("luna", String.format("%04d-%02d-%02d", year, month, calendar.get(DangiCalendar.DAY_OF_MONTH)))
                .put("ganji", "갑을병정무기경신임계".charAt(cycleYear % 10) + "" + "자축인묘진사오미신유술해".charAt(cycleYear % 12));
    }

    /** Sunrise, noon, sunset and twilights in KST, by the NOAA approximation. */
    static JSONObject sun(LocalDate day, JSONObject location, int id) throws Exception {
        double lat = Math.toRadians(location.getDouble("latitude"));
        double n = jd(day.atTime(12, 0)) - 2451545.0;
        double l = 280.460 + 0.9856474 * n;
        double g = Math.toRadians(357.528 + 0.9856003 * n);
        double lambda = Math.toRadians(l + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double epsilon = Math.toRadians(23.439 - 0.0000004 * n);
        double decl = Math.asin(Math.sin(epsilon) * Math.sin(lambda));
        double ra = Math.toDegrees(Math.atan2(Math.cos(epsilon) * Math.sin(lambda), Math.cos(lambda)));
        double eot = ((l - ra) % 360 + 540) % 360 - 180;
        double noon = 720 - 4 * location.getDouble("longitude") - 4 * eot + 540;
        double[] minutes = new double[4];
        double[] zenith = {90.833, 96, 102, 108};
        for (int i = 0; i < 4; i++) {
            double cos = (Math.cos(Math.toRadians(zenith[i])) - Math.sin(lat) * Math.sin(decl)) / (Math.cos(lat) * Math.cos(decl));
            minutes[i] = 4 * Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos))));
        }
        return new JSONObject().put("id", id).put("location_id", location.getInt("id")).put("info_date", day.toString())
                .put("rise_time", clock(noon - minutes[0])).put("noon_time", clock(noon)).put("set_time", clock(noon + minutes[0]))
                .put("day_length", (int) Math.round(2 * minutes[0]))
                .put("civil_twilight", clock(noon - minutes[1]) + "~" + clock(noon + minutes[1]))
                .put("nautical_twilight", clock(noon - minutes[2]) + "~" + clock(noon + minutes[2]))
                .put("astronomical_twilight", clock(noon - minutes[3]) + "~" + clock(noon + minutes[3]));
    }

    static String clock(double minutes) {
        int seconds = (int) Math.round(minutes * 60);
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * The station's weather parts, issued at the latest time of each kind before now: the current
     * observation (odam) and very short forecast (vsdfs) hourly, the short forecast (dfs) every three
     * hours from 02:00, the midterm forecasts at 06:00 and 18:00 and the daily sea forecast at 05, 11,
     * 17 and 23. The rows' "day" counts from the issue date.
     */
    private void weather(JSONObject answer, JSONObject location) throws Exception {
        JSONObject data = server.object("tide_weather").optJSONObject(region(location));
        if (data == null) return;
        int id = location.getInt("id") * 10;
        LocalDateTime now = LocalDateTime.now(server.clock).withSecond(0).withNano(0);
        LocalDateTime hourly = now.withMinute(0).minusHours(now.getMinute() < 30 ? 1 : 0);
        LocalDateTime dfs = server.issued(2, 3);
        LocalDateTime midterm = server.issued(6, 12);
        LocalDateTime ocean = server.issued(5, 6);

        JSONArray rows = data.getJSONArray("hourly");
        JSONArray odam = new JSONArray();
        JSONArray vsdfs = new JSONArray();
        JSONArray dfsRows = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            int day = row.getInt("day");
            int hour = row.getInt("hour");
            if (day == 0 && hour <= hourly.getHour()) odam = new JSONArray().put(new JSONObject(row.toString()).put("hour", hourly.getHour()));
            if (day == 0 && hour > hourly.getHour() && hour <= hourly.getHour() + 6) vsdfs.put(row);
            if (day > 0 || hour > dfs.getHour()) dfsRows.put(row);
        }
        if (odam.length() == 0) odam.put(new JSONObject(rows.getJSONObject(0).toString()).put("hour", hourly.getHour()));
        answer.put("odam", dfsPart(id + 1, "odam", hourly, location, odam));
        answer.put("vsdfs", dfsPart(id + 2, "vsdfs", hourly, location, vsdfs));
        answer.put("dfs", dfsPart(id + 3, "dfs", dfs, location, dfsRows));

        JSONObject land = location.getJSONObject("forecast_area").getJSONObject("land");
        answer.put("midterm", new JSONObject().put("id", id + 4).put("city_code", land.getString("city_code"))
                .put("city_name", land.getString("city_name")).put("province_code", land.getString("province_code"))
                .put("province_name", land.getString("province_name")).put("tm", TM.format(midterm))
                .put("forecasts", dated(data.getJSONArray("midterm"), midterm, 3, 99).toString()));
        JSONObject sea = location.getJSONObject("forecast_area").getJSONObject("ocean");
        answer.put("ocean_daily", oceanPart(id + 5, "daily", sea, "bottom", ocean, dated(data.getJSONArray("ocean"), ocean, 0, 1)));
        answer.put("ocean_midterm", oceanPart(id + 6, "midterm", sea, "top", midterm, dated(data.getJSONArray("ocean"), midterm, 2, 99)));
    }

    /** The station's forecast region: its land forecast city code. */
    private static String region(JSONObject location) throws Exception {
        return location.getJSONObject("forecast_area").getJSONObject("land").getString("city_code");
    }

    private static JSONObject dfsPart(int id, String type, LocalDateTime tm, JSONObject location, JSONArray rows) throws Exception {
        return new JSONObject().put("id", id).put("dfs_type", type).put("tm", TM.format(tm))
                .put("x", location.getString("x")).put("y", location.getString("y")).put("forecasts", rows.toString());
    }

    private static JSONObject oceanPart(int id, String type, JSONObject sea, String level, LocalDateTime tm, JSONArray rows) throws Exception {
        return new JSONObject().put("id", id).put("fct_type", type).put("reg_id", sea.getString(level + "_code"))
                .put("reg_name", sea.getString(level + "_name")).put("reg_name_en", sea.getString(level + "_name_en"))
                .put("stn_id", sea.getString("stn_id")).put("tm_fc", TM.format(tm)).put("forecasts", rows.toString());
    }

    /** The rows whose "day" is in [from, to], with fct_date counted from the issue date. */
    private static JSONArray dated(JSONArray rows, LocalDateTime tm, int from, int to) throws Exception {
        JSONArray result = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getInt("day") < from || row.getInt("day") > to) continue;
            result.put(new JSONObject(row.toString()).put("fct_date", tm.toLocalDate().plusDays(row.getInt("day")).toString()));
        }
        return result;
    }

    /**
     * The hourly forecast of a station from now on: its current conditions and a day per row of
     * tide_wforecast for its region, each hour with its local weather and the sea's swell; success
     * false for a station it has none for.
     */
    private ApiServer.Response wforecast(ApiServer.Request request) throws Exception {
        JSONObject station = server.object("tide_locations").optJSONObject(request.rest("/api/wforecast/"));
        JSONObject data = station == null ? null : server.object("tide_wforecast").optJSONObject(region(station.getJSONObject("location")));
        if (data == null) return ApiServer.Response.json(new JSONObject().put("success", false).put("weather", JSONObject.NULL));
        LocalDateTime now = LocalDateTime.now(server.clock).withSecond(0).withNano(0);
        JSONObject current = local(data.getJSONObject("current"))
                // the UTC reading of the service's Korean wall clock
                .put("time", now.minusHours(9).format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US)))
                .put("feelsLike", data.getJSONObject("current").getString("temp"));
        JSONArray weather = new JSONArray();
        JSONArray days = data.getJSONArray("days");
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.getJSONObject(i);
            JSONArray local = new JSONArray();
            JSONArray marine = new JSONArray();
            JSONArray hours = day.getJSONArray("hourly");
            for (int k = 0; k < hours.length(); k++) {
                JSONObject hour = hours.getJSONObject(k);
                local.put(local(hour));
                marine.put(new JSONObject().put("time", hour.getString("time")).put("swellDir", hour.getString("swellDir"))
                        .put("swellDir16P", direction(hour.getDouble("swellDir"))).put("sigHeight", hour.getString("sigHeight"))
                        .put("swellPeriod", hour.getString("swellPeriod")));
            }
            weather.put(new JSONObject().put("date", now.toLocalDate().plusDays(day.getInt("day")).toString())
                    .put("tmn", day.getString("tmn")).put("tmx", day.getString("tmx")).put("uvIndex", day.getString("uvIndex"))
                    .put("local_hourly", local).put("marine_hourly", marine));
        }
        return ApiServer.Response.json(new JSONObject().put("success", true).put("name", station.getJSONObject("location").getString("name"))
                .put("tm", TM.format(now)).put("current", new JSONArray().put(current)).put("weather", weather));
    }

    /** An hour's local weather in the service's shape, from a row of the data. */
    private JSONObject local(JSONObject row) throws Exception {
        double ws = row.getDouble("wsMps");
        int temp = (int) Math.round(row.getDouble("temp"));
        return new JSONObject().put("time", row.optString("time")).put("temp", row.getString("temp"))
                .put("wsMps", row.getString("wsMps")).put("wsGustMps", String.format(Locale.US, "%.1f", ws * 1.5))
                .put("wdD", row.getString("wdD")).put("wd16P", direction(row.getDouble("wdD")))
                .put("wfCode", row.getString("wfCode")).put("wfKo", new JSONArray().put(new JSONObject().put("value", row.getString("wfKo"))))
                .put("wfIcon", new JSONArray().put(new JSONObject().put("value", server.url() + "/images/wsymbols01_png_64/wsymbol_" + row.getString("wfCode") + ".png")))
                .put("precip", row.getString("precip")).put("hm", row.getString("hm")).put("vis", row.optString("vis", "10"))
                .put("press", row.optString("press", "1020")).put("cloudcover", row.getString("cloudcover"))
                .put("cofrain", row.optInt("cofrain")).put("cofsnow", 0).put("HIC", temp).put("WCC", temp).put("FLC", temp);
    }

    /** Degrees to the 16-point compass, N, NNE ... NNW. */
    static String direction(double degrees) {
        String[] points = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
        return points[(int) Math.round(degrees / 22.5) % 16];
    }

    /** The latest reading of each observation station, in the six groups the service lists (tide, ocean, buoy, base, radar, other). */
    private ApiServer.Response realtime(ApiServer.Request request) throws Exception {
        JSONArray groups = server.object("tide_realtime").getJSONArray("data");
        String time = LocalDateTime.now(server.clock).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        JSONArray data = new JSONArray();
        for (int i = 0; i < groups.length(); i++) {
            JSONArray rows = new JSONArray();
            for (int k = 0; k < groups.getJSONArray(i).length(); k++) {
                rows.put(new JSONArray(groups.getJSONArray(i).getJSONArray(k).toString()).put(12, time));
            }
            data.put(rows);
        }
        return ApiServer.Response.text("text/plain; charset=utf-8", new JSONObject().put("data", data).toString());
    }

    /** The latest published pop-up notice for ?os=, or {"empty":true}. */
    private ApiServer.Response alert(ApiServer.Request request) throws Exception {
        JSONArray notices = server.array("tide_alert");
        JSONObject latest = null;
        for (int i = 0; i < notices.length(); i++) {
            JSONObject notice = notices.getJSONObject(i);
            if (!notice.getBoolean("is_published") || !notice.getBoolean("is_alert")) continue;
            if (!notice.getString("os").equals("all") && !notice.getString("os").equals(request.param("os"))) continue;
            if (latest == null || notice.getInt("id") > latest.getInt("id")) latest = notice;
        }
        return ApiServer.Response.json(latest == null ? new JSONObject().put("empty", true)
                : new JSONObject().put("empty", false).put("alert", latest));
    }
}
