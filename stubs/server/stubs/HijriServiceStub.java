package stubs;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Hijri date service that MainActivityy asks (setting "hijri_url"): a small HTTP
 * server on 127.0.0.1, on a free port, answering today's Umm al-Qura date as
 * {"status":true,"shift":0,"year":1446,"month":8,"day":12}, month counted from 0 (Muharram) as
 * R.array.HigriMonths is indexed. A "shift=N" query parameter moves the date by N days.
 */
public class HijriServiceStub {

    private final HttpServer server;
    private final CountDownLatch answered = new CountDownLatch(1);

    public HijriServiceStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** The address the app is pointed at, in the form of the service's own. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/hijri?os=android";
    }

    /** Waits until the first answer has been sent, at most the given milliseconds. */
    public boolean awaitAnswer(long millis) throws InterruptedException {
        return answered.await(millis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        int shift = 0;
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("shift=")) shift = Integer.parseInt(pair.substring(6));
            }
        }
        UmmalquraCalendar cal = new UmmalquraCalendar();
        cal.add(Calendar.DATE, shift);
        byte[] body = ("{\"status\":true,\"shift\":" + shift + ",\"year\":" + cal.get(Calendar.YEAR)
                + ",\"month\":" + cal.get(Calendar.MONTH) + ",\"day\":" + cal.get(Calendar.DAY_OF_MONTH) + "}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        answered.countDown();
    }
}
