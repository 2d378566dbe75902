// Stand-in for what the drawer menu asks: the app service's promoted apps (/api/apps?app_id=, from
// the data menu_apps: the apps promoted in the asking app) with their icons, and the KMA weather
// warning page (/repositary/xml/wrn/wrn_web_str.xml, from the data menu_kma_warnings, issued at the
// latest whole hour: <now> is 1 while any warning is in effect).
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuApi {

    public MenuApi(final ApiServer server) {
        server.route("/api/apps", request -> {
            String appId = request.param("app_id");
            JSONArray apps = server.array("menu_apps");
            JSONArray result = new JSONArray();
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                JSONArray promotedIn = app.optJSONArray("promoted_in");
                boolean promoted = false;
                for (int j = 0; promotedIn != null && j < promotedIn.length(); j++) {
                    promoted |= promotedIn.optString(j).equals(appId);
                }
                if (!promoted) continue;
                JSONObject row = new JSONObject(app.toString());
                row.remove("promoted_in");
                result.put(row);
            }
            return ApiServer.Response.json(result);
        });

        // The icon of a known app: a square in a colour of its own.
        server.route("/images/apps/", request -> {
            JSONArray apps = server.array("menu_apps");
            for (int i = 0; i < apps.length(); i++) {
                if (!request.path.equals(apps.getJSONObject(i).optString("icon"))) continue;
                return ApiServer.Response.picture(request.path, 48, 48);
            }
            return ApiServer.Response.notFound();
        });

        server.route("/repositary/xml/wrn/wrn_web_str.xml", request -> {
            JSONObject data = ApiServer.dated(server.object("menu_kma_warnings"), server.hour(), "tm", "start");
            JSONArray warnings = data.optJSONArray("warnings");
            if (warnings == null) warnings = new JSONArray();
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<warning>\n");
            xml.append("<tm>").append(data.optString("tm")).append("</tm>\n");
            xml.append("<now>").append(warnings.length() > 0 ? 1 : 0).append("</now>\n");
            for (int i = 0; i < warnings.length(); i++) {
                JSONObject w = warnings.getJSONObject(i);
                xml.append("<item><kind>").append(w.optString("kind")).append("</kind><level>").append(w.optString("level"))
                        .append("</level><area>").append(w.optString("area")).append("</area><start>").append(w.optString("start"))
                        .append("</start></item>\n");
            }
            xml.append("</warning>\n");
            return ApiServer.Response.text("text/xml; charset=utf-8", xml.toString());
        });
    }
}
