// Stand-in for the weather service's typhoon bulletins (/api/typhoons): answers the latest
// bulletin of each typhoon held in the data typhoon_bulletins, ordered by typhoon number.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TyphoonApi {

    public TyphoonApi(final ApiServer server) {
        server.route("/api/typhoons", request -> {
            JSONArray bulletins = server.array("typhoon_bulletins");
            Map<String, JSONObject> latest = new LinkedHashMap<>();
            for (int i = 0; i < bulletins.length(); i++) {
                JSONObject bulletin = bulletins.getJSONObject(i);
                String typhoon = bulletin.optInt("year") + "-" + bulletin.optInt("seq");
                JSONObject known = latest.get(typhoon);
                if (known == null || known.optString("tm_fc").compareTo(bulletin.optString("tm_fc")) < 0) {
                    latest.put(typhoon, bulletin);
                }
            }
            List<JSONObject> list = new ArrayList<>(latest.values());
            list.sort((a, b) -> a.optInt("year") != b.optInt("year") ? a.optInt("year") - b.optInt("year") : a.optInt("seq") - b.optInt("seq"));
            return ApiServer.Response.json(new JSONArray(list));
        });
    }
}
