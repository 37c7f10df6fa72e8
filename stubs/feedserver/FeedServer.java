/*
 * Stand-in for the feed sites in Config, which can't be reached from here: a small HTTP proxy on
 * 127.0.0.1 that answers a request for http://<host><path> with the file stubs/feeds/<host><path>,
 * and 404 where there is none. The app reaches it through the JVM's proxy setting.
 */
package feedserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class FeedServer
{
    /**
     * Starts the server on a free port and points http.proxyHost and http.proxyPort at it.
     */
    public static void startAsProxy() throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            File feed = new File("stubs/feeds/" + uri.getHost() + uri.getPath());
            if (!feed.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, feed.length());
                try (OutputStream body = exchange.getResponseBody()) {
                    Files.copy(feed.toPath(), body);
                }
            }
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }
}
