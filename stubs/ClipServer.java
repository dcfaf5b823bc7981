/* Stand-in for the app's clip server, serving the *.mp4 clips of a folder and their same-named
   .png thumbnails on 127.0.0.1 (the app gets here by http.proxyHost/http.proxyPort).
   Run alone: java stubs/ClipServer.java PORT FOLDER */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * start binds one root context that passes every exchange to handle and closes it afterwards;
 * handle splits the form body on "&" and hands the page number to feed, which sorts the folder's
 * .mp4 files by modification time, ties by name, and builds the JSON by hand, escaping only
 * backslashes and quotes through quote.
 */
public class ClipServer {
    static final int PAGE_SIZE = 20;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                handle(exchange, folder);
            }
        });
        server.start();
        return server;
    }

    /* POST .../mother_board.php with type=latest&page=N: the feed, 20 clips a page, newest first,
       nextPageToken "0" on the last page; any other path: that file, 404 when absent */
    static void handle(HttpExchange exchange, File folder) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(folder, path);
        int code = 200;
        byte[] body;
        if (path.endsWith("/mother_board.php")) {
            List<String> form = Arrays.asList(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"));
            String page = form.stream().filter(p -> p.matches("page=[1-9][0-9]*")).findFirst().orElse(null);
            if (form.contains("type=latest") && page != null) {
                body = feed(folder, Integer.parseInt(page.substring(5))).getBytes(StandardCharsets.UTF_8);
            } else {
                code = 400;
                body = "type=latest and page=N wanted".getBytes(StandardCharsets.UTF_8);
            }
        } else if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        } else {
            code = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }

    static String feed(File folder, int page) {
        File[] clips = folder.listFiles((dir, name) -> name.endsWith(".mp4"));
        Arrays.sort(clips, Comparator.comparingLong(File::lastModified).reversed().thenComparing(File::getName));
        StringBuilder json = new StringBuilder("{\"items\":[");
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, clips.length); i++) {
            String name = clips[i].getName();
            String title = name.substring(0, name.length() - 4);
            json.append(i % PAGE_SIZE == 0 ? "" : ",")
                    .append("{\"title\":").append(quote(title))
                    .append(",\"video_url\":").append(quote("http://clipserver.example/" + name))
                    .append(",\"video_thumb\":").append(quote("http://clipserver.example/" + title + ".png")).append("}");
        }
        String next = page * PAGE_SIZE < clips.length ? String.valueOf(page + 1) : "0";
        return json.append("],\"nextPageToken\":\"").append(next).append("\"}").toString();
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
