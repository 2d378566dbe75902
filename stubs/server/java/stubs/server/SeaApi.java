// Stand-in for the marine services: the sea-area forecasts (/api/ocean_forecasts, data
// sea_ocean_forecasts), the buoy and lighthouse readings (/api/sea_weather, data sea_weather) and
// the sea observation stations (/api/sea_weather_obs_last and /api/sea_weather_obs_recent/<stn>,
// data sea_weather_obs: every reading of every station). All are dated from the request: the
// latest readings at the latest whole hour, the daily forecast as issued at 05, 11, 17 or 23 o'clock
// and the midterm one at 06 or 18.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SeaApi {

    public SeaApi(final ApiServer server) {
        // The daily and midterm forecasts of the area with both codes; an unknown area has none.
        server.route("/api/ocean_forecasts", request -> {
            JSONArray areas = server.array("sea_ocean_forecasts");
            for (int i = 0; i < areas.length(); i++) {
                JSONObject area = areas.getJSONObject(i);
                if (area.optString("top_code").equals(request.param("top_code"))
                        && area.optString("bottom_code").equals(request.param("bottom_code"))) {
                    return ApiServer.Response.json(new JSONObject()
                            .put("daily", ApiServer.dated(area.getJSONObject("daily"), server.issued(5, 6), "tm_fc"))
                            .put("midterm", ApiServer.dated(area.getJSONObject("midterm"), server.issued(6, 12), "tm_fc")));
                }
            }
            return ApiServer.Response.json(new JSONObject()
                    .put("daily", new JSONObject().put("forecasts", new JSONArray()))
                    .put("midterm", new JSONObject().put("forecasts", new JSONArray())));
        });

        // Each kind of station with the readings of its latest observation time.
        server.route("/api/sea_weather", request -> {
            JSONObject data = ApiServer.dated(server.object("sea_weather"), server.hour(), "tm");
            JSONObject answer = new JSONObject();
            for (String kind : new String[]{"buoy", "lhaws"}) {
                JSONArray rows = data.optJSONArray(kind);
                if (rows == null) rows = new JSONArray();
                String tm = "";
                for (int i = 0; i < rows.length(); i++) {
                    if (rows.getJSONObject(i).optString("tm").compareTo(tm) > 0) tm = rows.getJSONObject(i).optString("tm");
                }
                JSONArray latest = new JSONArray();
                for (int i = 0; i < rows.length(); i++) {
                    if (rows.getJSONObject(i).optString("tm").equals(tm)) latest.put(rows.getJSONObject(i));
                }
                answer.put(kind, new JSONObject().put("tm", tm).put("data", latest));
            }
            return ApiServer.Response.json(answer);
        });

        // The latest reading of each station.
        server.route("/api/sea_weather_obs_last", request -> {
            JSONArray rows = ApiServer.dated(server.array("sea_weather_obs"), server.hour(), "tm");
            Map<String, JSONObject> last = new LinkedHashMap<>();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                JSONObject known = last.get(row.optString("stn_id"));
                if (known == null || known.optString("tm").compareTo(row.optString("tm")) < 0) {
                    last.put(row.optString("stn_id"), row);
                }
            }
            return ApiServer.Response.json(new JSONObject().put("list", new JSONArray(last.values())));
        });

        // The readings of one station, oldest first; an unknown station has none.
        server.route("/api/sea_weather_obs_recent/", request -> {
            String stnId = request.rest("/api/sea_weather_obs_recent/");
            JSONArray rows = ApiServer.dated(server.array("sea_weather_obs"), server.hour(), "tm");
            List<JSONObject> recent = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                if (rows.getJSONObject(i).optString("stn_id").equals(stnId)) recent.add(rows.getJSONObject(i));
            }
            recent.sort((a, b) -> a.optString("tm").compareTo(b.optString("tm")));
            return ApiServer.Response.json(new JSONObject().put("list", new JSONArray(recent)));
        });
    }
}
