/*
 * Stand-in for the Aliyun OSS server, for the console and tests: on 127.0.0.1, PUT, GET and HEAD of
 * objects kept as files in a folder (folder/bucket/key, the SDK's path style for an IP endpoint),
 * 404 with OSS's error body for a missing one. Each request is printed with its AccessKeyId.
 */
package console;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class OssServer {
    private final HttpServer server;

    private OssServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on a free port of 127.0.0.1, keeping the objects in folder. */
    public static OssServer start(final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                serve(folder, exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return new OssServer(server);
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void serve(File folder, HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getPath();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // The Authorization header is only printed, never checked, so any signature or none is
        // accepted, whereas OSS rejects a bad signature with 403.
        System.out.println("oss " + method + " " + path + " by " + (auth == null ? "-" : auth.replaceAll("^OSS (.*):.*$", "$1")));
        File file = new File(folder, path);
        Headers headers = exchange.getResponseHeaders();
        headers.set("x-oss-request-id", Long.toHexString(System.nanoTime()).toUpperCase());
        if (method.equals("PUT")) {
            file.getParentFile().mkdirs();
            Files.copy(exchange.getRequestBody(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            headers.set("ETag", etag(file));
            exchange.sendResponseHeaders(200, -1);
        } else if (!file.isFile()) {
            byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code>"
                    + "<Message>The specified key does not exist.</Message><RequestId>" + headers.getFirst("x-oss-request-id")
                    + "</RequestId><HostId>127.0.0.1</HostId></Error>").getBytes("UTF-8");
            headers.set("Content-Type", "application/xml");
            exchange.sendResponseHeaders(404, method.equals("HEAD") ? -1 : body.length);
            if (!method.equals("HEAD")) exchange.getResponseBody().write(body);
        } else {
            headers.set("ETag", etag(file));
            headers.set("Content-Type", "application/octet-stream");
            if (method.equals("HEAD")) {
                headers.set("Content-Length", String.valueOf(file.length()));
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(200, file.length());
                Files.copy(file.toPath(), exchange.getResponseBody());
            }
        }
    }

    private static String etag(File file) {
        // This ETag is the file's length and modification time in hex, unlike OSS, which gives the
        // MD5 of the content for a simple upload.
        return "\"" + Long.toHexString(file.length()).toUpperCase() + "-" + Long.toHexString(file.lastModified()).toUpperCase() + "\"";
    }
}
