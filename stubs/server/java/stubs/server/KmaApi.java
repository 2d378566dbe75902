// Stand-in for the KMA mobile web pages that the web weather screens fetch and show
// (www.kma.go.kr/m/risk/, /m/nation/, /m/marine/ under TideForecastDataProvider.kmaDomain). Each
// page comes from the data kma_<section>: its title and its pages, one of which the page's
// selector parameter picks (the first without it), between the site's header (#hd) and footer (#ft).
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

public class KmaApi {

    private final ApiServer server;

    public KmaApi(ApiServer server) {
        this.server = server;
        server.route("/m/risk/", request -> page("kma_risk", request));
        server.route("/m/nation/", request -> page("kma_nation", request));
        server.route("/m/marine/", request -> page("kma_marine", request));
    }

    private ApiServer.Response page(String key, ApiServer.Request request) throws Exception {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        JSONObject page = server.object(key).optJSONObject(name);
        if (page == null) return ApiServer.Response.notFound();
        String param = page.optString("param");
        String selected = request.param(param);
        JSONArray pages = page.getJSONArray("pages");
        JSONObject shown = null;
        StringBuilder tabs = new StringBuilder("<ul class=\"tab\">");
        for (int i = 0; i < pages.length(); i++) {
            JSONObject p = pages.getJSONObject(i);
            if (shown == null && (selected == null || selected.equals(p.getString("id")))) shown = p;
            tabs.append("<li><a href=\"?").append(param).append('=').append(p.getString("id")).append("\">")
                    .append(p.getString("name")).append("</a></li>");
        }
        tabs.append("</ul>");
        if (shown == null) return ApiServer.Response.notFound();
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\">"
                + "<title>" + page.getString("title") + " - 기상청</title></head><body>"
                + "<div id=\"hd\"><h1><a href=\"/m/index.jsp\">기상청 날씨누리</a></h1></div>"
                + "<div id=\"ct\"><h2>" + page.getString("title") + "</h2>" + tabs
                + "<h3>" + shown.getString("name") + "</h3>" + shown.getString("html") + "</div>"
                + "<div id=\"ft\"><p>기상청 대표전화 131</p></div></body></html>";
        return ApiServer.Response.text("text/html; charset=utf-8", html);
    }
}
