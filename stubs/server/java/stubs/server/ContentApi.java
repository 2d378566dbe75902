// Stand-in for the content the red tide, jellyfish, help and fishing video screens read: the app
// service's paged lists (/api/redtides, /api/jellyfish, /api/helps ?page=N, from the data
// content_redtides, content_jellyfish, content_helps), the help pages (/helps/NAME.html, from
// content_help_pages), the NIFS report pictures (/portal/ofiris/ME/jemo/FILE) and the YouTube
// channel feeds with their thumbnails (/feeds/videos.xml?channel_id=, /vi/ID/hqdefault.jpg, from
// content_youtube).
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Answers each route from the server's held data. The list routes return the five-item slice that
 * ?page= picks, and help topics get content_url prefixed with this host. Help pages and channel
 * feeds are built as text around the held fields. A report picture or video thumbnail is returned
 * only when its file name or video id appears in the held reports or channels, and is 404
 * otherwise.
 */
public class ContentApi {

    /** Items per page of the paged lists. */
    static final int PAGE_SIZE = 5;

    private final ApiServer server;

    public ContentApi(ApiServer server) {
        this.server = server;
        server.route("/api/redtides", request -> ApiServer.Response.json(page(server.array("content_redtides"), request)));
        server.route("/api/jellyfish", request -> ApiServer.Response.json(page(server.array("content_jellyfish"), request)));
        server.route("/api/helps", this::helps);
        server.route("/helps/", this::helpPage);
        server.route("/portal/ofiris/ME/jemo/", this::reportPicture);
        server.route("/feeds/videos.xml", this::feed);
        server.route("/vi/", this::thumbnail);
    }

    /** Page N (from 1) of the list; a page past the end, or not a number, is an empty list. */
    static JSONArray page(JSONArray all, ApiServer.Request request) throws Exception {
        JSONArray result = new JSONArray();
        int page;
        try {
            page = Integer.parseInt(request.param("page"));
        } catch (NumberFormatException e) {
            return result;
        }
        for (int i = Math.max(0, (page - 1) * PAGE_SIZE); page > 0 && i < Math.min(all.length(), page * PAGE_SIZE); i++) {
            result.put(all.get(i));
        }
        return result;
    }

    /** The help topics of the page, each content_url made absolute on this host. */
    private ApiServer.Response helps(ApiServer.Request request) throws Exception {
        JSONArray topics = page(server.array("content_helps"), request);
        JSONArray result = new JSONArray();
        for (int i = 0; i < topics.length(); i++) {
            JSONObject topic = new JSONObject(topics.getJSONObject(i).toString());
            topic.put("content_url", server.url() + topic.optString("content_url"));
            result.put(topic);
        }
        return ApiServer.Response.json(result);
    }

    private ApiServer.Response helpPage(ApiServer.Request request) throws Exception {
        String name = request.rest("/helps/");
        name = name.endsWith(".html") ? name.substring(0, name.length() - 5) : name;
        JSONObject page = server.object("content_help_pages").optJSONObject(name);
        if (page == null) return ApiServer.Response.notFound();
        return ApiServer.Response.text("text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + escape(page.optString("title"))
                + "</title></head>\n<body><h2>" + escape(page.optString("title")) + "</h2>\n" + page.optString("body")
                + "\n</body></html>\n");
    }

    /** A picture named in one of the jellyfish reports. */
    private ApiServer.Response reportPicture(ApiServer.Request request) throws Exception {
        String file = request.path.substring("/portal/ofiris/ME/jemo/".length());
        JSONArray reports = server.array("content_jellyfish");
        for (int i = 0; i < reports.length(); i++) {
            JSONObject report = reports.getJSONObject(i);
            for (String key : new String[]{"news_pic_nam", "news_nom_nam", "news_qui_nam", "news_etc_nam", "news_img"}) {
                for (String name : report.optString(key).split("!")) {
                    if (name.equals(file)) return ApiServer.Response.picture(file, 480, 320);
                }
            }
        }
        return ApiServer.Response.notFound();
    }

    /**
     * The channel's Atom feed as YouTube writes it (the app reads yt:videoId, title, the alternate
     * link, published and media:thumbnail); an unknown channel is 404, as on YouTube.
     */
    private ApiServer.Response feed(ApiServer.Request request) throws Exception {
        String channelId = request.param("channel_id");
        JSONObject channel = channelId == null ? null : server.object("content_youtube").optJSONObject(channelId);
        if (channel == null) return ApiServer.Response.notFound();
        String title = escape(channel.optString("title"));
        JSONArray videos = channel.optJSONArray("videos");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<feed xmlns:yt=\"http://www.youtube.com/xml/schemas/2015\" xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns=\"http://www.w3.org/2005/Atom\">\n");
        xml.append(" <link rel=\"self\" href=\"").append(server.url()).append("/feeds/videos.xml?channel_id=").append(channelId).append("\"/>\n");
        xml.append(" <id>yt:channel:").append(channelId).append("</id>\n");
        xml.append(" <yt:channelId>").append(channelId).append("</yt:channelId>\n");
        xml.append(" <title>").append(title).append("</title>\n");
        xml.append(" <link rel=\"alternate\" href=\"https://www.youtube.com/channel/").append(channelId).append("\"/>\n");
        xml.append(" <author>\n  <name>").append(title).append("</name>\n  <uri>https://www.youtube.com/channel/").append(channelId).append("</uri>\n </author>\n");
        for (int i = 0; videos != null && i < videos.length(); i++) {
            JSONObject video = videos.getJSONObject(i);
            String id = video.optString("id");
            String videoTitle = escape(video.optString("title"));
            xml.append(" <entry>\n  <id>yt:video:").append(id).append("</id>\n");
            xml.append("  <yt:videoId>").append(id).append("</yt:videoId>\n");
            xml.append("  <yt:channelId>").append(channelId).append("</yt:channelId>\n");
            xml.append("  <title>").append(videoTitle).append("</title>\n");
            xml.append("  <link rel=\"alternate\" href=\"https://www.youtube.com/watch?v=").append(id).append("\"/>\n");
            xml.append("  <author>\n   <name>").append(title).append("</name>\n   <uri>https://www.youtube.com/channel/").append(channelId).append("</uri>\n  </author>\n");
            xml.append("  <published>").append(video.optString("published")).append("</published>\n");
            xml.append("  <updated>").append(video.optString("published")).append("</updated>\n");
            xml.append("  <media:group>\n   <media:title>").append(videoTitle).append("</media:title>\n");
            xml.append("   <media:content url=\"https://www.youtube.com/v/").append(id).append("?version=3\" type=\"application/x-shockwave-flash\" width=\"640\" height=\"390\"/>\n");
            // The thumbnail URL points at this host's /vi/ route, which the thumbnail handler
            // serves, rather than at YouTube's image host as a real feed does.
            xml.append("   <media:thumbnail url=\"").append(server.url()).append("/vi/").append(id).append("/hqdefault.jpg\" width=\"480\" height=\"360\"/>\n");
            xml.append("   <media:description>").append(videoTitle).append("</media:description>\n");
            // The view count is always 0 here, unlike YouTube's feeds, which carry each video's
            // actual count.
            xml.append("   <media:community>\n    <media:statistics views=\"0\"/>\n   </media:community>\n  </media:group>\n </entry>\n");
        }
        xml.append("</feed>\n");
        return ApiServer.Response.text("application/atom+xml; charset=UTF-8", xml.toString());
    }

    /** The thumbnail of a video in one of the feeds. */
    private ApiServer.Response thumbnail(ApiServer.Request request) throws Exception {
        String[] parts = request.path.split("/");
        JSONObject channels = server.object("content_youtube");
        for (Iterator<String> keys = channels.keys(); parts.length > 2 && keys.hasNext(); ) {
            JSONArray videos = channels.getJSONObject(keys.next()).optJSONArray("videos");
            for (int i = 0; videos != null && i < videos.length(); i++) {
                if (videos.getJSONObject(i).optString("id").equals(parts[2])) return ApiServer.Response.picture(parts[2], 480, 360);
            }
        }
        return ApiServer.Response.notFound();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
