/*
 * Stand-in for the UnionPay test TN server, for the console and tests: on loopback, each GET of
 * /sim/gettn answers a new transaction number.
 */
package console;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class TnServer {
    /** Starts the server on a free port and gives its TN URL. */
    public static String start() throws Exception {
        final AtomicInteger count = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sim/gettn", exchange -> {
            byte[] tn = String.format("%s%07d", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()),
                    count.incrementAndGet()).getBytes("UTF-8");
            System.out.println("tn server: " + new String(tn, "UTF-8"));
            exchange.sendResponseHeaders(200, tn.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(tn);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sim/gettn";
    }
}
