// Stand-in for the app's API server, which can't be had here. Listens on 127.0.0.1 only.
// Start: java stubs/apiserver/ApiServer.java PORT DATA_FOLDER
//   GET /version       the release described in DATA_FOLDER/version.json
//   GET /<file>        a file of DATA_FOLDER (the APK that version.json names), with its length
//   POST /upload       multipart images, stored in DATA_FOLDER/uploads with a scaled-down copy;
//                      answers {"file_names": [...], "thumb_file_names": [...]}
//   any other path     a small JSON store: POST and PUT keep the body, GET returns it, DELETE
//                      removes it; an unknown path answers 404 {"message": "..."}
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class ApiServer {
    private static final int THUMB_SIZE = 120;

    private final File dataDir;
    private final HttpServer server;
    private final Map<String, byte[]> store = new ConcurrentHashMap<>();
    private final AtomicInteger uploads = new AtomicInteger();

    public ApiServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = new ApiServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("API server stand-in on http://127.0.0.1:" + api.getPort() + "/ serving " + args[1]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        System.out.println("API server: " + method + " " + exchange.getRequestURI());
        File file = new File(dataDir, path);
        if (path.equals("/version")) {
            reply(exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(new File(dataDir, "version.json").toPath()));
        } else if (path.equals("/upload") && method.equals("POST")) {
            upload(exchange, body);
        } else if (method.equals("GET") && file.isFile()) {
            reply(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
        } else if (method.equals("POST") || method.equals("PUT")) {
            store.put(path, body);
            reply(exchange, 200, "application/json; charset=utf-8", body);
        } else if (method.equals("GET") && store.containsKey(path)) {
            reply(exchange, 200, "application/json; charset=utf-8", store.get(path));
        } else if (method.equals("DELETE") && store.remove(path) != null) {
            replyJson(exchange, 200, "{\"message\": \"deleted\"}");
        } else {
            replyJson(exchange, 404, "{\"message\": \"not found: " + path + "\"}");
        }
    }

    /** Stores each file part, with a copy scaled down to THUMB_SIZE; 400 when a part is no image. */
    private void upload(HttpExchange exchange, byte[] body) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        // ISO-8859-1 maps every byte to one char, so the parts split back into their exact bytes
        String text = new String(body, StandardCharsets.ISO_8859_1);
        List<String> names = new ArrayList<>();
        List<String> thumbs = new ArrayList<>();
        File dir = new File(dataDir, "uploads");
        dir.mkdirs();
        for (String part : text.split(boundary)) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0 || !part.substring(0, headEnd).contains("filename=")) {
                continue;
            }
            byte[] data = part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image == null) {
                replyJson(exchange, 400, "{\"message\": \"not an image\"}");
                return;
            }
            int number = uploads.incrementAndGet();
            String name = "uploads/" + number + ".jpg";
            String thumb = "uploads/" + number + "_thumb.jpg";
            Files.write(new File(dataDir, name).toPath(), data);
            float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(image.getWidth(), image.getHeight()));
            int width = Math.max(1, Math.round(image.getWidth() * scale));
            int height = Math.max(1, Math.round(image.getHeight() * scale));
            BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            small.getGraphics().drawImage(image.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
            ImageIO.write(small, "jpg", new File(dataDir, thumb));
            names.add("\"" + name + "\"");
            thumbs.add("\"" + thumb + "\"");
        }
        replyJson(exchange, 200, "{\"file_names\": " + names + ", \"thumb_file_names\": " + thumbs + "}");
    }

    private void replyJson(HttpExchange exchange, int status, String json) throws IOException {
        reply(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
