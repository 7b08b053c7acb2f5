// Stand-in for the OpenWeatherMap HTTP API, which no machine here reaches: answers the calls that
// WeatherHttpClient makes (weather by id or name, find by name) from the city table cities.csv.
package openweathermap;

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

public class OpenWeatherMapServer {
    private final List<String[]> cities = new ArrayList<>();
    private final HttpServer server;

    // Listens on 127.0.0.1:port; the hosts file points the API's names there
    public OpenWeatherMapServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/openweathermap/cities.csv"))) {
            if (!line.startsWith("#"))
                cities.add(line.split(","));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/data/2.5/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String q = params.get("q");
        String path = exchange.getRequestURI().getPath();

        int status = 200;
        String body = null;
        // Only the key's presence is checked and any units parameter is ignored, so temperatures
        // always come from the table as written. The real API validates the key and converts
        // temperatures when units is metric or imperial.
        if (params.get("APPID") == null || params.get("APPID").isEmpty()) {
            status = 401;
            body = "{\"cod\":401,\"message\":\"Invalid API key\"}";
        } else if (path.equals("/data/2.5/find") && q != null) {
            // type=like: every city whose name holds the text
            StringBuilder list = new StringBuilder();
            for (String[] c : cities) {
                if (c[1].toLowerCase().contains(q.toLowerCase()))
                    list.append(list.length() > 0 ? "," : "").append(city(c));
            }
            body = "{\"cod\":\"200\",\"list\":[" + list + "]}";
        } else if (path.equals("/data/2.5/weather")) {
            for (String[] c : cities) {
                // Here q must equal the whole city name, ignoring case, so a "Paris,FR" style
                // query finds nothing. The real API accepts a country code after a comma.
                if (c[0].equals(params.get("id")) || c[1].equalsIgnoreCase(q)) {
                    body = weather(c);
                    break;
                }
            }
        }
        if (body == null) {
            status = 404;
            body = "{\"cod\":\"404\",\"message\":\"city not found\"}";
        }

        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String city(String[] c) {
        return "{\"id\":" + c[0] + ",\"name\":\"" + c[1] + "\",\"coord\":{\"lat\":" + c[3] + ",\"lon\":" + c[4]
                + "},\"sys\":{\"country\":\"" + c[2] + "\"}}";
    }

    private static String weather(String[] c) {
        return "{\"coord\":{\"lon\":" + c[4] + ",\"lat\":" + c[3] + "},"
                + "\"weather\":[{\"id\":" + c[7] + ",\"main\":\"" + c[8] + "\",\"description\":\"" + c[9] + "\",\"icon\":\"" + c[10] + "\"}],"
                + "\"main\":{\"temp\":" + c[11] + ",\"temp_min\":" + c[12] + ",\"temp_max\":" + c[13]
                + ",\"pressure\":" + c[14] + ",\"humidity\":" + c[15] + "},"
                + "\"wind\":{\"speed\":" + c[16] + ",\"deg\":" + c[17] + "},\"clouds\":{\"all\":" + c[18] + "},"
                + "\"sys\":{\"country\":\"" + c[2] + "\",\"sunrise\":" + c[5] + ",\"sunset\":" + c[6] + "},"
                + "\"id\":" + c[0] + ",\"name\":\"" + c[1] + "\",\"cod\":200}";
    }
}
