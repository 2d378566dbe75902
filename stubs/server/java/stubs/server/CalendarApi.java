// Stand-in for the tide calendar endpoints of the app's API server: a month of daily tide rows of
// one station, and the first and last day it has rows for, from the data file calendar_<station>
// (an array of rows keyed by info_date, yyyy-MM-dd).
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarApi {
    private final ApiServer server;

    public CalendarApi(ApiServer server) {
        this.server = server;
        server.route("/api/tide_calendar/", this::month);
        server.route("/api/tide_calendar_range/", this::range);
    }

    /** /api/tide_calendar/<station>?ym=yyyy-MM: {"data":[that month's rows]}, empty when it has none. */
    private ApiServer.Response month(ApiServer.Request request) throws Exception {
        JSONArray rows = server.array("calendar_" + request.rest("/api/tide_calendar/"));
        String month = request.param("ym") + "-";
        JSONArray data = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getString("info_date").startsWith(month)) data.put(row);
        }
        return ApiServer.Response.json(new JSONObject().put("data", data));
    }

    /** /api/tide_calendar_range/<station>: {"success":true,"available":{"start","end"}}, or success false without rows. */
    private ApiServer.Response range(ApiServer.Request request) throws Exception {
        JSONArray rows = server.array("calendar_" + request.rest("/api/tide_calendar_range/"));
        String start = null;
        String end = null;
        for (int i = 0; i < rows.length(); i++) {
            String date = rows.getJSONObject(i).getString("info_date");
            if (start == null || date.compareTo(start) < 0) start = date;
            if (end == null || date.compareTo(end) > 0) end = date;
        }
        JSONObject answer = new JSONObject().put("success", start != null);
        if (start != null) answer.put("available", new JSONObject().put("start", start).put("end", end));
        return ApiServer.Response.json(answer);
    }
}
