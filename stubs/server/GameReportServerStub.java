// Stand-in for the Cocos game's own report server (the server XyxDataReport posts to; the game's
// backend, not part of this tree). A small HTTP server on 127.0.0.1 at a free port: it keeps every
// report a client sends and prints it, and answers the config request with the config array it was
// given (empty until set). Point the game at it with the app meta-data XYX_REPORT_URL = getUrl().
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameReportServerStub {
    private final HttpServer server;
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private volatile String configArray = "[]";

    private GameReportServerStub(HttpServer server) {
        this.server = server;
    }

    public static GameReportServerStub start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        GameReportServerStub stub = new GameReportServerStub(http);
        http.createContext("/report", stub::handleReport);
        http.createContext("/config", stub::handleConfig);
        http.start();
        System.out.println("[game report server] listening on " + stub.getUrl());
        return stub;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Every report received so far, in order, as the form fields the client sent. */
    public List<Map<String, String>> getReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    /** The JSON array the config request answers with. */
    public void setConfig(String jsonArray) {
        this.configArray = jsonArray;
    }

    public void stop() {
        server.stop(0);
    }

    private void handleReport(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        reports.add(form);
        System.out.println("[game report server] report " + form);
        answer(exchange, "{\"ret\":1,\"msg\":\"ok\"}");
    }

    private void handleConfig(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        System.out.println("[game report server] config for " + form.get("package"));
        answer(exchange, "{\"ret\":1,\"msg\":\"ok\",\"data\":" + configArray + "}");
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        Map<String, String> form = new LinkedHashMap<>();
        String body = buf.toString(StandardCharsets.UTF_8.name());
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8.name()), URLDecoder.decode(value, StandardCharsets.UTF_8.name()));
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
