// Stand-in for the app maker's promotion-ads server, which can't be had: serves the JSON files
// of one folder (all_ads.json, app_numbers.json) and the app icons of its exitpage/webp/ on
// loopback, re-reading them on every request.
// Run: java stubs/promo-server/PromoServer.java [port, 0 = any free one] [folder]
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PromoServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "stubs/promo-server").getCanonicalFile();
        File icons = new File(dir, "exitpage/webp");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(dir, exchange.getRequestURI().getPath()).getCanonicalFile();
            boolean json = dir.equals(file.getParentFile()) && file.getName().endsWith(".json");
            boolean found = (json || icons.equals(file.getParentFile())) && file.isFile();
            byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes();
            exchange.getResponseHeaders().set("Content-Type", !found ? "text/plain" : json ? "application/json" : "image/webp");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("PromoServer on http://localhost:" + server.getAddress().getPort() + " serving " + dir);
    }
}
