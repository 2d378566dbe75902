// Stand-in for the app's web services (tide, weather, account and photo hosts), which can't be
// reached here: one small HTTP server on a free loopback port. Each area's endpoints live in their
// own class (register below); they answer every request from the data this server holds: the JSON
// files under stubs/server/data, loaded at start, and whatever a test puts in.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import javax.imageio.ImageIO;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class ApiServer {

    /** One endpoint: answers a request from the server's data. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, String> query, Map<String, String> form,
                Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.form = form;
            this.headers = headers;
            this.body = body;
        }

        /** A query or form parameter. */
        public String param(String name) {
            String value = query.get(name);
            return value != null ? value : form.get(name);
        }

        /** The path after the given prefix, without a trailing ".json". */
        public String rest(String prefix) {
            String rest = path.substring(prefix.length());
            return rest.endsWith(".json") ? rest.substring(0, rest.length() - 5) : rest;
        }
    }

    public static class Response {
        final int status;
        final String contentType;
        final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(Object json) {
            return new Response(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Response text(String contentType, String text) {
            return new Response(200, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        /** A plain picture of one solid colour, taken from its name. */
        public static Response picture(String name, int width, int height) throws IOException {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.4f, 0.8f)));
            g.fillRect(0, 0, width, height);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return new Response(200, "image/png", out.toByteArray());
        }

        public static Response notFound() {
            return new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The time of the requests, by which held data is dated: this machine's clock and zone (the app's); a test may fix it. */
    public Clock clock = Clock.systemDefaultZone();

    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, Object> data = new ConcurrentHashMap<>();
    private HttpServer server;

    public ApiServer() {
        loadData(new File(System.getProperty("stubs.data", "stubs/server/data")));
        register();
    }

    /** Each area adds its endpoints here. */
    private void register() {
        new KmaApi(this);
        new CalendarApi(this);
        new SeaApi(this);
        new AccountApi(this);
        new TyphoonApi(this);
        new NationApi(this);
        new MenuApi(this);
        new ContentApi(this);
        new TideApi(this);
        new AlarmApi(this);
    }

    /** Routes every request whose path starts with prefix to handler; the longest prefix wins. */
    public void route(String prefix, Handler handler) {
        routes.put(prefix, handler);
    }

    public Object get(String key) {
        return data.get(key);
    }

    /** Puts (or replaces) the data under key; a JSONObject, JSONArray or String. */
    public void put(String key, Object value) {
        data.put(key, value);
    }

    public JSONObject object(String key) {
        Object value = data.get(key);
        return value instanceof JSONObject ? (JSONObject) value : new JSONObject();
    }

    public JSONArray array(String key) {
        Object value = data.get(key);
        return value instanceof JSONArray ? (JSONArray) value : new JSONArray();
    }

    /** The latest whole hour of the request time. */
    LocalDateTime hour() {
        return LocalDateTime.now(clock).truncatedTo(ChronoUnit.HOURS);
    }

    /** The latest issue, at or before now, of a product issued every step hours from first o'clock. */
    LocalDateTime issued(int first, int step) {
        LocalDateTime hour = hour();
        return hour.minusHours((hour.getHour() + 24 - first) % step);
    }

    /**
     * A copy of held data with the times in the named fields (yyyyMMdd, yyyyMMddHH or yyyyMMddHHmm)
     * moved together so that the latest of them is the given time: the sample keeps its spacing and
     * is dated from the request.
     */
    @SuppressWarnings("unchecked")
    static <T> T dated(T data, LocalDateTime latest, String... fields) throws Exception {
        T copy = (T) (data instanceof JSONArray ? new JSONArray(data.toString()) : new JSONObject(data.toString()));
        List<String> names = Arrays.asList(fields);
        LocalDateTime[] max = {null};
        times(copy, names, value -> {
            LocalDateTime time = parseTime(value);
            if (max[0] == null || time.isAfter(max[0])) max[0] = time;
            return value;
        });
        if (max[0] == null) return copy;
        long minutes = Duration.between(max[0], latest).toMinutes();
        times(copy, names, value -> DateTimeFormatter.ofPattern("yyyyMMddHHmm".substring(0, value.length()))
                .format(parseTime(value).plusMinutes(minutes)));
        return copy;
    }

    private static LocalDateTime parseTime(String value) {
        return value.length() == 8 ? LocalDate.parse(value, DateTimeFormatter.BASIC_ISO_DATE).atStartOfDay()
                : LocalDateTime.parse(value, DateTimeFormatter.ofPattern("yyyyMMddHHmm".substring(0, value.length())));
    }

    /** Replaces each time held in a named field, at any depth. */
    private static void times(Object json, List<String> names, UnaryOperator<String> change) throws Exception {
        if (json instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) json).length(); i++) times(((JSONArray) json).get(i), names, change);
        } else if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = object.get(key);
                if (names.contains(key) && value instanceof String && ((String) value).matches("\\d{8}|\\d{10}|\\d{12}")) {
                    object.put(key, change.apply((String) value));
                } else {
                    times(value, names, change);
                }
            }
        }
    }

    private void loadData(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (!file.getName().endsWith(".json")) continue;
            try {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
                String key = file.getName().substring(0, file.getName().length() - 5);
                data.put(key, text.startsWith("[") ? new JSONArray(text) : new JSONObject(text));
            } catch (Exception e) {
                throw new IllegalStateException("bad data file " + file, e);
            }
        }
    }

    public ApiServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    /** Points the app's hosts at this server: the same settings a tester would change. */
    public ApiServer pointAppHere() {
        kr.co.selderia.moontideskkj.data.TideForecastDataProvider.tideForecastServiceDomain = url();
        kr.co.selderia.moontideskkj.data.TideForecastDataProvider.tideForecastServiceDomainRealtime = url();
        kr.co.selderia.moontideskkj.service.TideIntentService.API_SOURCE_BASE_URL = url();
        kr.co.selderia.moontideskkj.service.TideIntentService.SMARTWEATHER_API_SOURCE_BASE_URL = url();
        kr.co.selderia.moontideskkj.service.TideIntentService.KMA_SOURCE_BASE_URL = url();
        kr.co.selderia.moontideskkj.data.TideForecastDataProvider.kmaDomain = url();
        kr.co.selderia.moontideskkj.account.TideSession.accountServiceDomain = url();
        kr.co.selderia.moontideskkj.account.TideSession.profilePhotoDomain = url();
        kr.co.selderia.moontideskkj.FishingMovieActivity.youtubeFeedBaseUrl = url() + "/feeds/videos.xml?channel_id=";
        kr.co.selderia.moontideskkj.fragments.JellyfishContentFragment.imageBaseUrl = url() + "/portal/ofiris/ME/jemo/";
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** http://127.0.0.1:port, without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The JSON this server answers to a GET of path, fetched over HTTP as the app does. */
    public JSONObject fetch(String path) throws Exception {
        try (InputStream in = new java.net.URL(url() + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            String path = exchange.getRequestURI().getRawPath();
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, java.util.List<String>> e : exchange.getRequestHeaders().entrySet()) {
                headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
            Map<String, String> form = parseForm(headers.get("content-type"), body);
            Request request = new Request(exchange.getRequestMethod(), URLDecoder.decode(path, "UTF-8"),
                    parseQuery(exchange.getRequestURI().getRawQuery()), form, headers, body);

            Handler handler = null;
            String best = "";
            for (Map.Entry<String, Handler> route : routes.entrySet()) {
                if (request.path.startsWith(route.getKey()) && route.getKey().length() > best.length()) {
                    best = route.getKey();
                    handler = route.getValue();
                }
            }
            response = handler == null ? Response.notFound() : handler.handle(request);
            if (response == null) response = Response.notFound();
        } catch (Exception e) {
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    /** url-encoded and multipart/form-data bodies; file parts are kept as ISO-8859-1 text. */
    static Map<String, String> parseForm(String contentType, byte[] body) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (contentType == null || body.length == 0) return map;
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            return parseQuery(new String(body, StandardCharsets.UTF_8));
        }
        int b = contentType.indexOf("boundary=");
        if (!contentType.startsWith("multipart/") || b < 0) return map;
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String partHeaders = part.substring(0, headerEnd);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(partHeaders);
            if (!m.find()) continue;
            String value = part.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            boolean file = partHeaders.contains("filename=");
            map.put(m.group(1), file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return map;
    }
}
