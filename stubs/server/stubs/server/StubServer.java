/*
 * Test stand-in (not app code): one small HTTP server on 127.0.0.1 that replaces the three outside
 * services the app talks to, the talk site (browse page, talk page, subtitle info, subtitles,
 * images, video), the translation service and the apps-info address. Every answer is computed
 * from the request and the catalogue beside this file (catalogue.txt); no page is canned.
 *
 * Start: new StubServer().start() (port 0 = any free port; getPort()), or
 * java stubs.server.StubServer [port] from /work/main (or with stubs/server on the class path).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StubServer {

    /** Talks per browse page. The app asks for the next page when the list end is 10 rows away. */
    static final int PAGE_SIZE = 24;
    private static final String CATALOGUE = "catalogue.txt";
    private static final String CATALOGUE_SOURCE = "stubs/server/stubs/server/" + CATALOGUE;

    private final HttpServer server;
    private final ExecutorService executor;
    private final Catalogue catalogue;

    public StubServer() throws IOException {
        this(0);
    }

    public StubServer(int port) throws IOException {
        catalogue = Catalogue.load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println(stub.getPort());
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------ routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            // Every path, the translate path included, is served only for GET and HEAD, while the
            // public translation API this path imitates also takes POST requests with the
            // parameters in the body.
            if (!method.equals("GET") && !method.equals("HEAD")) {
                send(ex, 405, "text/plain", bytes("method not allowed"));
                return;
            }
            String path = ex.getRequestURI().getPath();
            Map<String, List<String>> query = parseQuery(ex.getRequestURI().getRawQuery());
            String base = "http://" + host(ex);
            String[] p = path.split("/");
            if (path.equals("/talks") || path.equals("/talks/")) {
                send(ex, 200, "text/html; charset=utf-8", bytes(browsePage(query, base)));
            } else if (p.length == 5 && path.startsWith("/talks/subtitleInfo/id/")) {
                Talk talk = catalogue.byId(p[4]);
                if (talk == null) notFound(ex);
                else send(ex, 200, "application/json; charset=utf-8", bytes(subtitleInfo(talk)));
            } else if (p.length == 7 && path.startsWith("/talks/subtitles/id/") && p[5].equals("lang")) {
                Talk talk = catalogue.byId(p[4]);
                if (talk == null || !talk.transcripts.containsKey(p[6])) notFound(ex);
                else send(ex, 200, "application/json; charset=utf-8", bytes(captions(talk, p[6])));
            } else if (p.length == 3 && p[1].equals("talks")) {
                Talk talk = catalogue.bySlug(p[2]);
                if (talk == null) notFound(ex);
                else send(ex, 200, "text/html; charset=utf-8", bytes(talkPage(talk, base)));
            } else if (p.length == 4 && p[1].equals("images") && p[3].endsWith(".png")) {
                String name = p[3].substring(0, p[3].length() - 4);
                int w = intParam(query, "w", 320, 16, 1600);
                if (p[2].equals("talks") && catalogue.byId(name) != null) {
                    send(ex, 200, "image/png", png(w, w * 9 / 16, Long.parseLong(name)));
                } else if (p[2].equals("apps") && catalogue.apps.containsKey(name)) {
                    send(ex, 200, "image/png", png(w, w, name.hashCode()));
                } else {
                    notFound(ex);
                }
            } else if (p.length == 4 && p[1].equals("videos")) {
                Talk talk = catalogue.byId(p[2]);
                if (talk == null || !p[3].equals(talk.slug + ".mp4")) notFound(ex);
                else sendVideo(ex, talk);
            } else if (path.equals("/language/translate/v2")) {
                translate(ex, query);
            } else if (path.equals("/apps_info.json")) {
                send(ex, 200, "application/json; charset=utf-8", bytes(appsInfo(base)));
            } else {
                notFound(ex);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", bytes(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host != null && !host.isEmpty() ? host : "127.0.0.1:" + getPort();
    }

    // ------------------------------------------------------------------ talk site

    /** /talks?language=&topics[]=&duration=&sort=&page=&q= : the catalogue filtered, sorted, paged. */
    private String browsePage(Map<String, List<String>> query, String base) {
        String language = first(query, "language");
        List<String> topics = query.getOrDefault("topics[]", List.of());
        int[] minutes = durationRange(first(query, "duration"));
        String sort = first(query, "sort");
        String q = first(query, "q");
        int page = intParam(query, "page", 1, 1, Integer.MAX_VALUE);

        List<Talk> found = new ArrayList<>();
        for (Talk t : catalogue.talks) {
            if (!language.isEmpty() && !t.transcripts.containsKey(language)) continue;
            if (!t.hasTopics(topics)) continue;
            if (minutes != null && (t.duration < minutes[0] * 60 || t.duration >= minutes[1] * 60L)) continue;
            if (!t.matches(q)) continue;
            found.add(t);
        }
        found.sort(order(sort));
        int from = (int) Math.min((page - 1) * (long) PAGE_SIZE, found.size());
        int to = Math.min(from + PAGE_SIZE, found.size());
        String linkLanguage = language.isEmpty() ? "en" : language;

        StringBuilder h = new StringBuilder();
        h.append("<!DOCTYPE html>\n<html lang=\"en\">\n<head><meta charset=\"utf-8\"><title>Talks</title></head>\n<body>\n");
        h.append("<div class=\"browse\">\n<p class=\"results-count\">").append(found.size()).append(" talks</p>\n");
        h.append("<div class=\"row row-sm-4up row-lg-6up\" id=\"browse-results\">\n");
        for (Talk t : found.subList(from, to)) {
            String href = esc(base + "/talks/" + t.slug + "?language=" + linkLanguage);
            h.append("<div class=\"col\">\n<div class=\"m3\">\n<div class=\"talk-link\">\n<div class=\"media media--sm-v\">\n");
            h.append("<div class=\"media__image media__image--thumb talk-link__image\">\n");
            h.append("<a class=\"ga-link\" data-ga-context=\"talks\" href=\"").append(href).append("\">\n");
            h.append("<span class=\"thumb thumb--video\"><span class=\"thumb__sizer\"><span class=\"thumb__tugger\">");
            h.append("<img alt=\"\" class=\" thumb__image\" src=\"").append(esc(base + "/images/talks/" + t.id + ".png?w=320"))
                    .append("\" /></span></span>\n");
            h.append("<span class=\"thumb__duration\">").append(t.duration / 60).append(':')
                    .append(String.format("%02d", t.duration % 60)).append("</span></span>\n</a>\n</div>\n");
            h.append("<div class=\"media__message\">\n<h4 class=\"h12 talk-link__speaker\">").append(esc(t.speakerName()))
                    .append("</h4>\n");
            h.append("<h4 class=\"f-w:700 h9 m5\">\n<a class=\"ga-link\" data-ga-context=\"talks\" href=\"").append(href)
                    .append("\">").append(esc(t.title)).append("</a>\n</h4>\n");
            h.append("<div class=\"meta\">\n<span class=\"meta__item\">Posted\n<span class=\"meta__val\">")
                    .append(t.posted.format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH)))
                    .append("</span>\n</span>\n</div>\n</div>\n</div>\n</div>\n</div>\n</div>\n");
        }
        h.append("</div>\n");
        if (to < found.size()) {
            h.append("<div class=\"pagination\"><a class=\"pagination__next\" rel=\"next\" href=\"")
                    .append(esc(base + "/talks?page=" + (page + 1))).append("\">Next</a></div>\n");
        }
        h.append("</div>\n</body>\n</html>\n");
        return h.toString();
    }

    private static int[] durationRange(String code) {
        if (code.matches("\\d+-\\d+")) {
            String[] ab = code.split("-");
            return new int[]{Integer.parseInt(ab[0]), Integer.parseInt(ab[1])};
        }
        if (code.matches("\\d+\\+")) {
            return new int[]{Integer.parseInt(code.substring(0, code.length() - 1)), Integer.MAX_VALUE / 60};
        }
        return null;
    }

    private static Comparator<Talk> order(String sort) {
        Comparator<Talk> newest = Comparator.comparing((Talk t) -> t.posted).reversed();
        switch (sort) {
            case "oldest":
                return Comparator.comparing((Talk t) -> t.posted);
            case "popular":
                return Comparator.comparingLong((Talk t) -> t.views).reversed();
            case "":
            case "newest":
                return newest;
            default:
                return Comparator.comparingInt((Talk t) -> t.ratings.getOrDefault(sort, 0)).reversed()
                        .thenComparing(Comparator.comparingLong((Talk t) -> t.views).reversed());
        }
    }

    /** /talks/<slug>: a page whose __NEXT_DATA__ script carries the talk as props.pageProps.videoData. */
    private String talkPage(Talk t, String base) {
        String video = base + "/videos/" + t.id + "/" + t.slug + ".mp4";
        Json player = new Json().obj()
                .key("id").str(t.slug)
                .key("duration").num(t.duration)
                .key("resources").obj()
                .key("hls").obj().key("stream").str(video).end()
                .key("h264").arr().obj().key("bitrate").num(320).key("file").str(video).end().end()
                .end()
                .end();
        Json data = new Json().obj()
                .key("props").obj().key("pageProps").obj().key("videoData").obj()
                .key("id").num(t.id)
                .key("slug").str(t.slug)
                .key("title").str(t.title)
                .key("description").str(t.description)
                .key("duration").num(t.duration)
                .key("presenterDisplayName").str(t.speakerName())
                .key("recordedOn").str(t.posted.toString())
                .key("viewedCount").num(t.views)
                .key("primaryImageSet").arr().obj()
                .key("url").str(base + "/images/talks/" + t.id + ".png?w=1200")
                .key("aspectRatioName").str("16x9").end().end()
                .key("speakers").arr().obj()
                .key("firstName").str(t.firstName)
                .key("lastName").str(t.lastName)
                .key("whoTheyAre").str(t.who).end().end()
                .key("topics").arr();
        for (String topic : t.topics) data.obj().key("name").str(topic).end();
        data.end().key("playerData").str(player.toString())
                .end().end().end()
                .key("page").str("/talks/[...slug]")
                .key("query").obj().key("slug").arr().str(t.slug).end().end()
                .end();
        return "<!DOCTYPE html>\n<html lang=\"en\">\n<head><meta charset=\"utf-8\"><title>"
                + esc(t.speakerName() + ": " + t.title) + "</title></head>\n<body>\n<div id=\"__next\">\n<h1>"
                + esc(t.title) + "</h1>\n<p>" + esc(t.description) + "</p>\n</div>\n"
                + "<script id=\"__NEXT_DATA__\" type=\"application/json\">" + data + "</script>\n</body>\n</html>\n";
    }

    /** /talks/subtitleInfo/id/<id>: the intro offset (ms) and the caption languages of the talk. */
    private String subtitleInfo(Talk t) {
        Json j = new Json().obj().key("id").num(t.id).key("introDuration").num(t.intro).key("languages").arr();
        for (String code : t.transcripts.keySet()) {
            j.obj().key("languageCode").str(code).key("languageName").str(catalogue.languages.get(code)).end();
        }
        return j.end().end().toString();
    }

    /**
     * /talks/subtitles/id/<id>/lang/<code>: the transcript cut into captions of at most 9 words,
     * timed in ms from the talk start at a speaking pace (0.4 s a word, a pause between captions
     * and a longer one between sentences). A translation is cut into as many captions per sentence
     * as the English one and takes their times.
     */
    private String captions(Talk t, String lang) {
        List<String> english = t.transcripts.get("en");
        List<String> text = t.transcripts.get(lang);
        Json j = new Json().obj().key("captions").arr();
        long start = 0;
        for (int i = 0; i < english.size(); i++) {
            String[] en = words(english.get(i));
            int parts = (en.length + 8) / 9;
            long[] starts = new long[parts];
            long[] ends = new long[parts];
            for (int k = 0; k < parts; k++) {
                starts[k] = start;
                ends[k] = start + 400L * (chunk(en, parts, k).length + 1);
                start = ends[k] + 150;
            }
            start += 500;
            String[] own = words(text.get(i));
            int ownParts = Math.min(parts, own.length);
            for (int k = 0; k < ownParts; k++) {
                long to = k == ownParts - 1 ? ends[parts - 1] : ends[k];
                j.obj().key("duration").num(to - starts[k])
                        .key("content").str(lines(chunk(own, ownParts, k)))
                        .key("startOfParagraph").bool(k == 0 && i % 3 == 0)
                        .key("startTime").num(starts[k]).end();
            }
        }
        return j.end().end().toString();
    }

    private static String[] words(String s) {
        return s.trim().split("\\s+");
    }

    /** Part k of n near-equal parts of the words. */
    private static String[] chunk(String[] w, int n, int k) {
        int from = w.length * k / n;
        int to = w.length * (k + 1) / n;
        String[] c = new String[to - from];
        System.arraycopy(w, from, c, 0, c.length);
        return c;
    }

    /** A caption of more than 5 words is shown on two lines, as the site's captions are. */
    private static String lines(String[] w) {
        if (w.length <= 5) return String.join(" ", w);
        int half = (w.length + 1) / 2;
        return String.join(" ", Arrays.copyOfRange(w, 0, half)) + "\n"
                + String.join(" ", Arrays.copyOfRange(w, half, w.length));
    }

    /** /videos/<id>/<slug>.mp4: not a playable video, but mp4-framed bytes of a length set by the duration. */
    private static void sendVideo(HttpExchange ex, Talk t) throws IOException {
        long length = 96 * 1024 + t.duration * 256L;
        ex.getResponseHeaders().set("Content-Type", "video/mp4");
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", Long.toString(length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        ex.sendResponseHeaders(200, length);
        byte[] buf = new byte[8192];
        long seed = t.id * 0x9E3779B97F4A7C15L + 1;
        long sent = 0;
        try (OutputStream out = ex.getResponseBody()) {
            while (sent < length) {
                int n = (int) Math.min(buf.length, length - sent);
                for (int i = 0; i < n; i++) {
                    seed ^= seed << 13;
                    seed ^= seed >>> 7;
                    seed ^= seed << 17;
                    buf[i] = (byte) seed;
                }
                if (sent == 0) {
                    // ftyp box (24 bytes) then a free box over the rest of the file
                    byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
                    System.arraycopy(head, 0, buf, 0, head.length);
                    long free = length - head.length;
                    buf[24] = (byte) (free >>> 24);
                    buf[25] = (byte) (free >>> 16);
                    buf[26] = (byte) (free >>> 8);
                    buf[27] = (byte) free;
                    buf[28] = 'f';
                    buf[29] = 'r';
                    buf[30] = 'e';
                    buf[31] = 'e';
                }
                out.write(buf, 0, n);
                sent += n;
            }
        }
    }

    /** A w x h PNG: a vertical gradient of a colour taken from the seed, with a lighter band. */
    static byte[] png(int w, int h, long seed) {
        float hue = Math.floorMod(seed * 47, 360) / 360f;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + w * 3];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    boolean band = Math.abs(x - y - w / 4) < Math.max(2, w / 16);
                    int rgb = hsv(hue, band ? 0.35f : 0.65f, 0.95f - 0.45f * y / Math.max(1, h));
                    row[1 + x * 3] = (byte) (rgb >> 16);
                    row[2 + x * 3] = (byte) (rgb >> 8);
                    row[3 + x * 3] = (byte) rgb;
                }
                z.write(row);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
        putInt(ihdr, 0, w);
        putInt(ihdr, 4, h);
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        out.writeBytes(len);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        putInt(len, 0, (int) crc.getValue());
        out.writeBytes(len);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    private static int hsv(float h, float s, float v) {
        int i = (int) (h * 6) % 6;
        float f = h * 6 - (int) (h * 6), p = v * (1 - s), q = v * (1 - f * s), t = v * (1 - (1 - f) * s);
        float[][] rgb = {{v, t, p}, {q, v, p}, {p, v, t}, {p, q, v}, {t, p, v}, {v, p, q}};
        return ((int) (rgb[i][0] * 255) << 16) | ((int) (rgb[i][1] * 255) << 8) | (int) (rgb[i][2] * 255);
    }

    // ------------------------------------------------------------------ translation service

    /**
     * /language/translate/v2?key=&source=&target=&q= (q may repeat): each q translated word by
     * word from the glossary; a word the glossary lacks passes through unchanged.
     */
    private void translate(HttpExchange ex, Map<String, List<String>> query) throws IOException {
        // The key parameter is never read, so any key or none is accepted, whereas the public
        // translation API rejects a request that lacks a valid key.
        String target = first(query, "target");
        List<String> texts = query.getOrDefault("q", List.of());
        if (target.isEmpty() || texts.isEmpty()) {
            String message = target.isEmpty() ? "Missing required field target." : "Required Text";
            Json err = new Json().obj().key("error").obj().key("code").num(400).key("message").str(message)
                    .key("errors").arr().obj().key("message").str(message).key("domain").str("global")
                    .key("reason").str("badRequest").end().end().end().end();
            send(ex, 400, "application/json; charset=utf-8", bytes(err.toString()));
            return;
        }
        String source = first(query, "source");
        Json j = new Json().obj().key("data").obj().key("translations").arr();
        for (String text : texts) {
            // The text comes back as plain words from the glossary; the public API translates
            // whole sentences and, by default, treats the text as HTML and returns characters such
            // as apostrophes as HTML entities; the format parameter is not read here.
            j.obj().key("translatedText").str(source.equals(target) ? text : catalogue.translate(text, target));
            // The source is reported as English for every text, while the public API detects the
            // language of each text it is given.
            if (source.isEmpty()) j.key("detectedSourceLanguage").str("en");
            j.end();
        }
        send(ex, 200, "application/json; charset=utf-8", bytes(j.end().end().end().toString()));
    }

    // ------------------------------------------------------------------ apps info

    /** /apps_info.json: a JSON array with one object per app of the catalogue. */
    private String appsInfo(String base) {
        Json j = new Json().arr();
        for (App a : catalogue.apps.values()) {
            j.obj().key("app_name").str(a.name)
                    .key("package").str(a.packageName)
                    .key("app_des").str(a.description)
                    .key("app_icon").str(base + "/images/apps/" + a.packageName + ".png?w=96")
                    .key("market_url").str("market://details?id=" + a.packageName)
                    .key("action").str(a.action).end();
        }
        return j.end().toString();
    }

    // ------------------------------------------------------------------ HTTP helpers

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", bytes("not found: " + ex.getRequestURI()));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Form-decoded parameters. The JDK client sends non-ASCII characters as raw UTF-8 bytes, which
     * arrive here as ISO-8859-1 characters, so those are turned back into UTF-8 text first.
     */
    private static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (raw == null) return params;
        if (raw.chars().allMatch(c -> c < 0x100) && raw.chars().anyMatch(c -> c >= 0x80)) {
            raw = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return params;
    }

    private static String first(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? "" : values.get(0).trim();
    }

    private static int intParam(Map<String, List<String>> query, String name, int dflt, int min, int max) {
        try {
            return Math.max(min, Math.min(max, Integer.parseInt(first(query, name))));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ catalogue

    static final class Talk {
        long id;
        String slug, title = "", firstName = "", lastName = "", who = "", description = "";
        LocalDate posted;
        int duration;
        long views;
        long intro = 11820;
        final List<String> topics = new ArrayList<>();
        final Map<String, Integer> ratings = new LinkedHashMap<>();
        final Map<String, List<String>> transcripts = new LinkedHashMap<>();

        String speakerName() {
            return (firstName + " " + lastName).trim();
        }

        boolean hasTopics(List<String> wanted) {
            for (String w : wanted) {
                if (w.isEmpty()) continue;
                if (topics.stream().noneMatch(t -> t.equalsIgnoreCase(w))) return false;
            }
            return true;
        }

        boolean matches(String q) {
            String text = (title + " " + speakerName() + " " + description + " " + String.join(" ", topics))
                    .toLowerCase(Locale.ROOT);
            for (String word : q.toLowerCase(Locale.ROOT).split("\\s+")) {
                if (!word.isEmpty() && !text.contains(word)) return false;
            }
            return true;
        }
    }

    static final class App {
        String packageName, name = "", description = "", action = "";
    }

    static final class Catalogue {
        final List<Talk> talks = new ArrayList<>();
        final Map<String, App> apps = new LinkedHashMap<>();
        final Map<String, String> languages = new LinkedHashMap<>();
        final Map<String, Map<String, String>> glossary = new LinkedHashMap<>(); // target -> word -> translation
        private static final Pattern WORD = Pattern.compile("\\p{L}+(?:'\\p{L}+)*");

        /** From the class path beside this class, else from its source folder under the working directory. */
        static Catalogue load() throws IOException {
            InputStream in = StubServer.class.getResourceAsStream(CATALOGUE);
            if (in == null) {
                Path file = Paths.get(CATALOGUE_SOURCE);
                if (!Files.exists(file)) {
                    throw new IOException(CATALOGUE + " is neither on the class path nor at "
                            + file.toAbsolutePath());
                }
                in = Files.newInputStream(file);
            }
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                Catalogue c = new Catalogue();
                c.read(r);
                return c;
            }
        }

        private void read(BufferedReader r) throws IOException {
            Talk talk = null;
            App app = null;
            String[] glossaryCodes = null;
            String line;
            int n = 0;
            while ((line = r.readLine()) != null) {
                n++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] head = line.split("\\s+");
                if (glossaryCodes != null && head.length > 2 && head[1].equals("=")) {
                    String[] tr = line.substring(line.indexOf('=') + 1).split("\\|");
                    if (tr.length != glossaryCodes.length) throw bad(n, "needs " + glossaryCodes.length + " translations");
                    String word = head[0].toLowerCase(Locale.ROOT);
                    for (int i = 0; i < tr.length; i++) glossary.get(glossaryCodes[i]).put(word, tr[i].trim());
                } else if (head[0].equals("language") && head.length >= 3) {
                    languages.put(head[1], line.split("\\s+", 3)[2]);
                    talk = null; app = null; glossaryCodes = null;
                } else if (head[0].equals("talk") && head.length == 3) {
                    talk = new Talk();
                    talk.id = Long.parseLong(head[1]);
                    talk.slug = head[2];
                    talks.add(talk);
                    app = null; glossaryCodes = null;
                } else if (head[0].equals("app") && head.length == 2) {
                    app = new App();
                    app.packageName = head[1];
                    apps.put(app.packageName, app);
                    talk = null; glossaryCodes = null;
                } else if (head[0].equals("glossary")) {
                    glossaryCodes = Arrays.copyOfRange(head, 1, head.length);
                    for (String code : glossaryCodes) glossary.put(code, new LinkedHashMap<>());
                    talk = null; app = null;
                } else if (line.contains(":") && (talk != null || app != null)) {
                    String key = line.substring(0, line.indexOf(':')).trim();
                    String value = line.substring(line.indexOf(':') + 1).trim();
                    if (talk != null) setTalk(talk, key, value, n);
                    else setApp(app, key, value, n);
                } else {
                    throw bad(n, "not understood");
                }
            }
            for (Talk t : talks) {
                List<String> en = t.transcripts.get("en");
                if (en == null || t.posted == null || t.duration <= 0) throw new IOException("talk " + t.id + " is incomplete");
                for (Map.Entry<String, List<String>> e : t.transcripts.entrySet()) {
                    if (e.getValue().size() != en.size()) {
                        throw new IOException("talk " + t.id + ": " + e.getKey() + " has " + e.getValue().size()
                                + " sentences, en has " + en.size());
                    }
                }
            }
        }

        private void setTalk(Talk t, String key, String value, int n) throws IOException {
            switch (key) {
                case "title": t.title = value; break;
                case "speaker": {
                    String[] parts = value.split("\\|");
                    t.firstName = parts[0].trim();
                    t.lastName = parts.length > 1 ? parts[1].trim() : "";
                    break;
                }
                case "who": t.who = value; break;
                case "posted": t.posted = LocalDate.parse(value); break;
                case "duration": t.duration = Integer.parseInt(value); break;
                case "views": t.views = Long.parseLong(value); break;
                case "intro": t.intro = Long.parseLong(value); break;
                case "description": t.description = value; break;
                case "topics":
                    for (String topic : value.split(",")) t.topics.add(topic.trim());
                    break;
                case "rated":
                    for (String rating : value.split(",")) {
                        String[] wc = rating.trim().split("\\s+");
                        t.ratings.put(wc[0], Integer.parseInt(wc[1]));
                    }
                    break;
                default:
                    if (!languages.containsKey(key)) throw bad(n, "unknown key " + key);
                    t.transcripts.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }

        private static void setApp(App a, String key, String value, int n) throws IOException {
            switch (key) {
                case "name": a.name = value; break;
                case "des": a.description = value; break;
                case "action": a.action = value; break;
                default: throw bad(n, "unknown key " + key);
            }
        }

        private static IOException bad(int line, String what) {
            return new IOException(CATALOGUE + " line " + line + ": " + what);
        }

        Talk byId(String id) {
            for (Talk t : talks) if (Long.toString(t.id).equals(id)) return t;
            return null;
        }

        Talk bySlug(String slug) {
            for (Talk t : talks) if (t.slug.equals(slug)) return t;
            return null;
        }

        /** Word by word: letters (with inner apostrophes) are looked up, everything else is kept. */
        String translate(String text, String target) {
            Map<String, String> words = glossary.getOrDefault(target, Map.of());
            StringBuilder out = new StringBuilder();
            Matcher m = WORD.matcher(text);
            int at = 0;
            while (m.find()) {
                out.append(text, at, m.start());
                String word = m.group();
                String tr = words.get(word.toLowerCase(Locale.ROOT));
                if (tr == null) {
                    out.append(word);
                } else if (!tr.equals("-")) {
                    boolean capital = Character.isUpperCase(word.charAt(0)) && (!word.equals("I") || m.start() == 0);
                    out.append(capital ? tr.substring(0, 1).toUpperCase(Locale.ROOT) + tr.substring(1) : tr);
                }
                at = m.end();
            }
            out.append(text.substring(at));
            return out.toString().replaceAll(" {2,}", " ").trim();
        }
    }

    // ------------------------------------------------------------------ JSON writer

    /** A minimal JSON writer: obj()/arr() open, end() closes, key() names the next value. */
    static final class Json {
        private final StringBuilder b = new StringBuilder();
        private final Deque<Character> closers = new ArrayDeque<>();
        private final Deque<Boolean> empty = new ArrayDeque<>();
        private boolean afterKey;

        private Json value() {
            if (afterKey) {
                afterKey = false;
            } else if (!empty.isEmpty()) {
                if (!empty.pop()) b.append(',');
                empty.push(false);
            }
            return this;
        }

        Json obj() {
            return open('{', '}');
        }

        Json arr() {
            return open('[', ']');
        }

        private Json open(char open, char close) {
            value();
            b.append(open);
            closers.push(close);
            empty.push(true);
            return this;
        }

        Json end() {
            empty.pop();
            b.append(closers.pop());
            return this;
        }

        Json key(String k) {
            value();
            quote(k);
            b.append(':');
            afterKey = true;
            return this;
        }

        Json str(String s) {
            value();
            quote(s);
            return this;
        }

        Json num(long n) {
            value();
            b.append(n);
            return this;
        }

        Json bool(boolean v) {
            value();
            b.append(v);
            return this;
        }

        private void quote(String s) {
            b.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': b.append("\\\""); break;
                    case '\\': b.append("\\\\"); break;
                    case '\n': b.append("\\n"); break;
                    case '\r': b.append("\\r"); break;
                    case '\t': b.append("\\t"); break;
                    case '<': b.append("\\u003c"); break;
                    default:
                        if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                        else b.append(c);
                }
            }
            b.append('"');
        }

        @Override
        public String toString() {
            return b.toString();
        }
    }
}
