// The backend stand-in: a small working replacement of the app's backend on this machine (see below).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend, on this machine. It serves the main set under /main/ and the
 * reserve set under /reserve/, the paths the string resources name: the versions document (a data
 * file, served as it stands), the abuse filter (a word list), the logs, the CDN folder, and the
 * animation renderer. The renderer is not rebuilt: it writes a placeholder video that holds the
 * request's scenario as text, and a placeholder preview image. setDown takes a set down (503).
 */
public final class ToonBackend {
    public static final int PORT = 18090;

    private final Path mVersionsFile;
    private final Set<String> mAbuseWords = new HashSet<>();
    private final Path mCdnDir;
    private final Path mLogFile;
    private final Set<String> mDownSets = new HashSet<>();
    private HttpServer mServer;

    public ToonBackend(Path versionsFile, Path abuseWordsFile, Path workDir) throws IOException {
        mVersionsFile = versionsFile;
        for (String word : Files.readAllLines(abuseWordsFile, StandardCharsets.UTF_8)) {
            if (!word.trim().isEmpty()) {
                mAbuseWords.add(word.trim().toLowerCase(Locale.ROOT));
            }
        }
        mCdnDir = Files.createDirectories(workDir.resolve("cdn"));
        mLogFile = workDir.resolve("logs.txt");
    }

    /** The backend with the data files beside this source, working in the given folder. */
    public static ToonBackend withDefaultData(Path workDir) throws IOException {
        return new ToonBackend(Paths.get("stubs/backend/versions.json"), Paths.get("stubs/backend/abuse-words.txt"), workDir);
    }

    public synchronized void setDown(String set, boolean down) {
        if (down) {
            mDownSets.add(set);
        } else {
            mDownSets.remove(set);
        }
    }

    public Path getLogFile() {
        return mLogFile;
    }

    public void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().split("/", 4);
            String set = path.length > 1 ? path[1] : "";
            String endpoint = path.length > 2 ? path[2] : "";
            synchronized (this) {
                if (mDownSets.contains(set)) {
                    send(exchange, 503, "text/plain", "Service Unavailable");
                    return;
                }
            }
            if (!set.equals("main") && !set.equals("reserve")) {
                send(exchange, 404, "text/plain", "Not Found");
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            switch (endpoint) {
                case "versions":
                    send(exchange, 200, "application/json", new String(Files.readAllBytes(mVersionsFile), StandardCharsets.UTF_8));
                    break;
                case "abuse":
                    checkAbuse(exchange, body);
                    break;
                case "animation":
                    render(exchange, body);
                    break;
                case "logs":
                    log(exchange, body);
                    break;
                case "cdn":
                    serveCdn(exchange, path.length > 3 ? path[3] : "");
                    break;
                default:
                    send(exchange, 404, "text/plain", "Not Found");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void checkAbuse(HttpExchange exchange, String body) throws IOException {
        JsonObject answer = new JsonObject();
        try {
            String text = JsonParser.parseString(body).getAsJsonObject().get("text").getAsString();
            String found = null;
            for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
                if (mAbuseWords.contains(word)) {
                    found = word;
                    break;
                }
            }
            answer.addProperty("approved", found == null);
            answer.addProperty("result", found == null ? "ok" : "abuse: " + found);
            send(exchange, 200, "application/json", answer.toString());
        } catch (RuntimeException e) {
            answer.addProperty("approved", false);
            answer.addProperty("result", "unreadable request");
            send(exchange, 400, "application/json", answer.toString());
        }
    }

    /** Writes the placeholder video and its preview into the CDN folder, named after the request id. */
    private void render(HttpExchange exchange, String body) throws IOException {
        JsonObject answer = new JsonObject();
        String script;
        String id;
        try {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            id = request.get("id").getAsString();
            if (!id.matches("[A-Za-z0-9-]+")) {
                throw new IllegalArgumentException("bad id");
            }
            script = scenarioText(request);
        } catch (RuntimeException e) {
            answer.addProperty("result", "error");
            answer.addProperty("errorCode", 400);
            answer.addProperty("errorDescription", "unreadable request: " + e.getMessage());
            send(exchange, 400, "application/json", answer.toString());
            return;
        }
        String name = id + ".mp4";
        Files.write(mCdnDir.resolve(name), script.getBytes(StandardCharsets.UTF_8));
        BufferedImage preview = new BufferedImage(688, 388, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(preview, "png", mCdnDir.resolve(id + ".preview.png").toFile());

        JsonObject scene = new JsonObject();
        scene.addProperty("name", name);
        scene.addProperty("width", 688);
        scene.addProperty("height", 388);
        JsonArray rendered = new JsonArray();
        rendered.add(scene);
        answer.addProperty("id", id);
        answer.addProperty("result", "ok");
        answer.add("renderedScenario", rendered);
        send(exchange, 200, "application/json", answer.toString());
    }

    /**
     * The scenario as text: a line naming the actors ("actors: 1=name 2=name"), then a line for each
     * action of each scene ("1: talk Hello | gag wink").
     */
    static String scenarioText(JsonObject request) {
        StringBuilder text = new StringBuilder("actors:");
        for (JsonElement actor : request.getAsJsonArray("actors")) {
            JsonObject a = actor.getAsJsonObject();
            text.append(' ').append(a.get("alias").getAsString()).append('=').append(a.get("character").getAsString());
        }
        text.append('\n');
        for (JsonElement scene : request.getAsJsonObject("scenario").getAsJsonArray("scenes")) {
            for (JsonElement action : scene.getAsJsonObject().getAsJsonArray("actions")) {
                JsonObject a = action.getAsJsonObject();
                text.append(a.get("actorAlias").getAsString()).append(':');
                String separator = " ";
                for (JsonElement command : a.getAsJsonArray("commands")) {
                    JsonObject c = command.getAsJsonObject();
                    text.append(separator).append(c.get("type").getAsString()).append(' ').append(c.get("value").getAsString());
                    separator = " | ";
                }
                text.append('\n');
            }
        }
        return text.toString();
    }

    private void log(HttpExchange exchange, String body) throws IOException {
        String line = JsonParser.parseString(body).toString() + "\n";
        synchronized (this) {
            Files.write(mLogFile, line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        System.out.print("backend log: " + line);
        send(exchange, 200, "text/plain", "ok");
    }

    private void serveCdn(HttpExchange exchange, String name) throws IOException {
        Path file = mCdnDir.resolve(name).normalize();
        if (name.isEmpty() || !file.startsWith(mCdnDir) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not Found");
            return;
        }
        byte[] data = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "video/mp4");
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /** Runs the backend alone until the process is stopped: java backend.ToonBackend [work folder]. */
    public static void main(String[] args) throws IOException {
        ToonBackend backend = withDefaultData(Paths.get(args.length > 0 ? args[0] : "target/backend"));
        backend.start();
        System.out.println("backend stand-in on http://localhost:" + PORT + "/main/ and /reserve/");
    }
}
