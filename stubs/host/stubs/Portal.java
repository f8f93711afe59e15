/*
 * Stand-in for the app's portal (Zoom.Hst(): activation, packages, channels), a server that can't
 * be had. It serves mode=packages and mode=channels from the catalogue files it is given, and as a
 * licence server it refuses every mode=active request. Zoom's address stays as it is: the app's
 * HTTP reaches this server through the JVM's http.proxyHost / http.proxyPort, set by useAsProxy.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Portal {
    static final String REFUSAL = "{\"status\":2,\"message\":\"This activation code is not valid\","
            + "\"username\":\"\",\"password\":\"\",\"expire\":\"\",\"force_update\":\"no\"}";
    /** Every request received, as the absolute URI the app asked for. */
    public final List<URI> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public Portal(File packages, File channels) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> answer(exchange, packages, channels));
        server.start();
    }

    private void answer(HttpExchange exchange, File packages, File channels) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(uri);
        String query = "&" + uri.getQuery();
        byte[] body = null;
        if (query.contains("&mode=packages")) body = Files.readAllBytes(packages.toPath());
        else if (query.contains("&mode=channels")) body = Files.readAllBytes(channels.toPath());
        else if (query.contains("&mode=active")) body = REFUSAL.getBytes(StandardCharsets.UTF_8);
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    public Portal useAsProxy() {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }
}
