// Stand-in for the tide service's alarm and push endpoints: the coming high and low waters of the
// asked stations (/api/tide_time_sequence?locs=["GADEOKDO",...]), predicted like TideApi's day
// tides from the stations' harmonic constants (data tide_locations) for the three days after the
// request, and the device registration of the push service (POST /regdev), which keeps each
// device's token under its uid (data alarm_devices) and answers the stations updated since the
// device's last_updated and the asking app's ad counts and toggles (data alarm_regdev).
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

public class AlarmApi {
    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final ApiServer server;

    public AlarmApi(ApiServer server) {
        this.server = server;
        server.route("/api/tide_time_sequence", this::sequence);
        server.route("/regdev", this::register);
    }

    /** Every high and low water of the known asked stations after now and within three days; unknown names are left out. */
    private ApiServer.Response sequence(ApiServer.Request request) throws Exception {
        JSONArray locs = new JSONArray(request.param("locs") == null ? "[]" : request.param("locs"));
        JSONObject stations = server.object("tide_locations");
        LocalDateTime now = LocalDateTime.now(server.clock);
        JSONArray result = new JSONArray();
        for (int i = 0; i < locs.length(); i++) {
            JSONObject station = stations.optJSONObject(locs.optString(i));
            if (station == null) continue;
            JSONObject location = station.getJSONObject("location");
            double[] harmonics = TideApi.constants(station.getJSONObject("harmonics"));
            for (LocalDate day = now.toLocalDate(); !day.isAfter(now.toLocalDate().plusDays(3)); day = day.plusDays(1)) {
                List<int[]> extremes = TideApi.extremes(harmonics, day);
                for (int[] e : extremes) {
                    if (e[0] < 0) continue;
                    LocalDateTime time = day.atStartOfDay().plusMinutes(e[0]);
                    if (!time.isAfter(now) || time.isAfter(now.plusDays(3))) continue;
                    result.put(new JSONObject().put("location_id", location.getInt("id"))
                            .put("name", location.getString("name")).put("name_en", location.getString("name_en"))
                            .put("time", time.format(MINUTE)).put("tide", e[2] == 1 ? "고조" : "저조")
                            .put("height", String.valueOf(e[1])));
                }
            }
        }
        return ApiServer.Response.json(result);
    }

    /**
     * Keeps the device's registration (the latest token per uid) and answers the stations whose
     * data changed after the device's last_updated, the newest change time as the new
     * last_updated, and the asking app's ad counts (fac) and toggles, null for an unknown app.
     */
    private ApiServer.Response register(ApiServer.Request request) throws Exception {
        String uid = request.param("uid");
        String token = request.param("token");
        if (!"POST".equals(request.method) || uid == null || token == null) {
            return new ApiServer.Response(400, "application/json", "{\"error\":\"uid and token required\"}".getBytes("UTF-8"));
        }
        String lastUpdated = request.param("last_updated") == null ? "" : request.param("last_updated");
        JSONObject devices = server.object("alarm_devices");
        devices.put(uid, new JSONObject().put("token", token).put("platform", request.param("platform"))
                .put("app_id", request.param("app_id")).put("lat", request.param("lat")).put("lng", request.param("lng"))
                .put("last_updated", lastUpdated).put("registered", LocalDateTime.now(server.clock).format(SECOND)));
        server.put("alarm_devices", devices);

        JSONObject data = server.object("alarm_regdev");
        JSONArray changes = data.optJSONArray("location_updates");
        JSONArray updates = new JSONArray();
        String newest = lastUpdated;
        for (int i = 0; changes != null && i < changes.length(); i++) {
            JSONObject change = changes.getJSONObject(i);
            String updated = change.getString("updated");
            if (updated.compareTo(lastUpdated) <= 0) continue;
            updates.put(new JSONObject().put("location_id", change.getInt("location_id")).put("updated", updated));
            if (updated.compareTo(newest) > 0) newest = updated;
        }
        JSONObject app = data.optJSONObject("apps") == null ? null : data.getJSONObject("apps").optJSONObject(String.valueOf(request.param("app_id")));
        return ApiServer.Response.json(new JSONObject().put("updates", updates).put("last_updated", newest)
                .put("fac", app == null ? JSONObject.NULL : app.optJSONArray("fac"))
                .put("toggle", app == null ? JSONObject.NULL : app.optJSONArray("toggle")));
    }
}
