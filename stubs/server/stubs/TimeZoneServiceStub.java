package stubs;

import com.VelriRen.i.muslim.prayer.times.TimeZone.TimeZoneHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Stand-in for the time-zone web service: on 127.0.0.1 and a free port it answers
 * GET ?lat=..&lng=.. with {"offset": "+HH:MM", "dst": false}, the zone being the longitude's
 * nearest whole hour (round(lng / 15)). start() points TimeZoneHelper's setting at it; once
 * stopped, the setting still names its port, where nothing answers.
 */
public class TimeZoneServiceStub {
    private final HttpServer server;

    public TimeZoneServiceStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/timezone", exchange -> {
            double lng = 0;
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                if (pair.startsWith("lng=")) lng = Double.parseDouble(pair.substring(4));
            }
            long hours = Math.round(lng / 15);
            byte[] body = String.format(Locale.ENGLISH, "{\"offset\": \"%s%02d:00\", \"dst\": false}",
                    hours < 0 ? "-" : "+", Math.abs(hours)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    public TimeZoneServiceStub start() {
        server.start();
        System.setProperty(TimeZoneHelper.SERVICE_URL_SETTING,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/timezone");
        return this;
    }

    public void stop() {
        server.stop(0);
    }
}
