// Stand-in for the tide calendar endpoints of the app's API server: a month of daily tide rows of
// one station, predicted per request as TideApi predicts a day (the station's harmonic constants in
// tide_locations), and the span of days it has rows for.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.YearMonth;

public class CalendarApi {
    private final ApiServer server;

    public CalendarApi(ApiServer server) {
        this.server = server;
        server.route("/api/tide_calendar/", this::month);
        server.route("/api/tide_calendar_range/", this::range);
    }

    /**
     * /api/tide_calendar/<station>?ym=yyyy-MM: {"data":[a row per day]}, each with its tides, their
     * symbols, the lunar date, the sea section and the month's and day's high-water figures; no rows
     * for an unknown station.
     */
    private ApiServer.Response month(ApiServer.Request request) throws Exception {
        JSONObject station = server.object("tide_locations").optJSONObject(request.rest("/api/tide_calendar/"));
        JSONArray data = new JSONArray();
        if (station != null) {
            double[] harmonics = TideApi.constants(station.getJSONObject("harmonics"));
            YearMonth month = YearMonth.parse(request.param("ym"));
            int[] highs = TideApi.monthlyHighs(harmonics, month.atDay(1));
            for (int d = 1; d <= month.lengthOfMonth(); d++) {
                LocalDate day = month.atDay(d);
                JSONObject row = new JSONObject().put("info_date", day.toString())
                        .put("luna", TideApi.luna(day).getString("luna"))
                        .put("section", station.getJSONObject("location").getString("section"));
                row.put("symbol", TideApi.tides(harmonics, day, highs, row));
                for (String slot : TideApi.SLOTS) {
                    if (!row.getString(slot + "_tide").isEmpty()) continue;
                    row.put(slot + "_tide", JSONObject.NULL).put(slot + "_time", JSONObject.NULL).put(slot + "_height", JSONObject.NULL);
                }
                data.put(row);
            }
        }
        return ApiServer.Response.json(new JSONObject().put("data", data));
    }

    /**
     * /api/tide_calendar_range/<station>: {"success":true,"available":{"start","end"}}, a year each
     * side of this month, as far as predictions are published; success false for an unknown station.
     */
    private ApiServer.Response range(ApiServer.Request request) throws Exception {
        boolean known = server.object("tide_locations").has(request.rest("/api/tide_calendar_range/"));
        JSONObject answer = new JSONObject().put("success", known);
        YearMonth month = YearMonth.now(server.clock);
        if (known) answer.put("available", new JSONObject().put("start", month.minusYears(1).atDay(1).toString())
                .put("end", month.plusYears(1).atEndOfMonth().toString()));
        return ApiServer.Response.json(answer);
    }
}
