// Stand-in for the weather services' nationwide pages: the latest domestic earthquake report
// (/api/eqk_report) and the city weather, forecast and yesterday tables (/api/city_weather,
// /api/city_forecast, /api/city_yesterday), dated from the request: the observations at the latest
// whole hour, the forecasts as last issued (05, 11, 17 and 23 o'clock), yesterday's as yesterday.
// With nothing held, each answers null, as the real services do when they have no data. The
// earthquake and typhoon report images are served from this host's address, each a plain picture
// the size of a report map.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;

public class NationApi {

    private static final String KMA_HOST = "http://www.weather.go.kr";

    public NationApi(final ApiServer server) {
        server.route("/api/eqk_report", request -> {
            JSONArray reports = server.array("eqk_reports");
            JSONObject latest = null;
            for (int i = 0; i < reports.length(); i++) {
                JSONObject report = reports.getJSONObject(i);
                if (latest == null || latest.optString("tm_fc").compareTo(report.optString("tm_fc")) < 0) latest = report;
            }
            if (latest == null) return ApiServer.Response.json("null");
            JSONObject answer = new JSONObject(latest.toString());
            answer.put("img", answer.optString("img").replace(KMA_HOST, server.url()));
            return ApiServer.Response.json(answer);
        });
        server.route("/api/city_weather", request -> held(server, "city_weather", server.hour(), "tm"));
        server.route("/api/city_forecast", request -> held(server, "city_forecast", server.issued(5, 6), "tmFc"));
        server.route("/api/city_yesterday", request -> held(server, "city_yesterday", LocalDate.now(server.clock).minusDays(1).atStartOfDay(), "tm"));
        server.route("/repositary/image/eqk/img/", request -> ApiServer.Response.picture(request.path, 560, 580));
        server.route("/repositary/image/typ/img/", request -> ApiServer.Response.picture(request.path, 640, 600));
    }

    private static ApiServer.Response held(ApiServer server, String key, LocalDateTime latest, String field) throws Exception {
        Object value = server.get(key);
        return ApiServer.Response.json(value instanceof JSONObject ? ApiServer.dated(value, latest, field) : "null");
    }
}
