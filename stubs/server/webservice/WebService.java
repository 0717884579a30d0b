// Stand-in for the app's web service, which can't be had: a small HTTP server on this machine
// that answers the methods the app calls, from the data file beside it and from what was sent.
// Start it with: java stubs/server/webservice/WebService.java [port] [data file]
// A request is POST /<method> with the pairs as a form (or a query string). A missing
// parameter or an unknown method answers [{'Error':'Error'}].

package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebService {
    static final String ERROR = "[{'Error':'Error'}]";

    /** The data file's rows: "ads" AppID AdvAppId AdvBannerId AdvInterId, or "app" ForAppID AppID AppName ImagePath AppURL. */
    final List<String[]> rows = new ArrayList<>();
    /** Registered devices: DeviceID to "DeviceType AppID". */
    public final Map<String, String> registrations = new ConcurrentHashMap<>();
    /** Reported taps: "Type:ID" to their count. */
    public final Map<String, Integer> clicks = new ConcurrentHashMap<>();

    public WebService(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t", -1));
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        String data = args.length > 1 ? args[1] : "stubs/server/webservice-data.tsv";
        new WebService(data).serve(port);
        System.out.println("Web service stand-in at http://localhost:" + port + "/");
    }

    /** Serves on localhost at the port (0 picks a free one) and returns the server. */
    public HttpServer serve(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server;
    }

    void handle(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = parse(query == null ? form : query + "&" + form);
        String method = exchange.getRequestURI().getPath().substring(1);
        String answer = answer(method, params);
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    String answer(String method, Map<String, String> p) {
        switch (method) {
            case "InsertDeviceID":
                if (!has(p, "DeviceID", "DeviceType", "AppID")) return ERROR;
                registrations.put(p.get("DeviceID"), p.get("DeviceType") + " " + p.get("AppID"));
                return ok("{\"DeviceID\":" + quote(p.get("DeviceID")) + ",\"Devices\":" + registrations.size() + "}");
            case "getAPPList":
                if (!has(p, "AppID")) return ERROR;
                StringBuilder apps = new StringBuilder();
                for (String[] row : rows) {
                    if (row[0].equals("app") && row[1].equals(p.get("AppID"))) {
                        apps.append(apps.length() > 0 ? "," : "").append("{\"AppID\":").append(quote(row[2]))
                                .append(",\"AppName\":").append(quote(row[3])).append(",\"ImagePath\":")
                                .append(quote(row[4])).append(",\"AppURL\":").append(quote(row[5])).append('}');
                    }
                }
                return ok(apps.toString());
            case "getAdvertisementIDs":
                if (!has(p, "AppID")) return ERROR;
                for (String[] row : rows) {
                    if (row[0].equals("ads") && row[1].equals(p.get("AppID"))) {
                        return ok("{\"AdvAppId\":" + quote(row[2]) + ",\"AdvBannerId\":" + quote(row[3])
                                + ",\"AdvInterId\":" + quote(row[4]) + "}");
                    }
                }
                return ERROR;
            case "InsertClickCount":
                if (!has(p, "ID", "Type")) return ERROR;
                int count = clicks.merge(p.get("Type") + ":" + p.get("ID"), 1, Integer::sum);
                return ok("{\"ID\":" + quote(p.get("ID")) + ",\"Type\":" + quote(p.get("Type")) + ",\"Count\":" + count + "}");
            default:
                return ERROR;
        }
    }

    static boolean has(Map<String, String> params, String... keys) {
        for (String key : keys) {
            if (!params.containsKey(key)) return false;
        }
        return true;
    }

    static String ok(String data) {
        return "{\"Message\":\"\",\"Data\":[" + data + "]}";
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
