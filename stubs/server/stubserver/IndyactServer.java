// Replacement of the app's web services (http://203.0.113.10/indyact/...) for tests and local runs.
// Seed data is read from stubs/seed (relative to the working directory), seed media files from stubs/seed/media.
// The app reaches it through the JVM proxy setting (http.proxyHost/http.proxyPort), so requests arrive with
// absolute URIs such as http://203.0.113.10/indyact/IndyAct.WebServices/NewsServices.asmx/GetNewsCategories.
// State is kept in memory; every start() reloads the seed.
package stubserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IndyactServer {
    static final Path SEED = Path.of("stubs", "seed");
    static final String MEDIA_URL = "http://203.0.113.10/indyact/Temp/Media/";
    static final String XML_TYPE = "text/xml; charset=utf-8";
    static final String TRUE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<boolean xmlns=\"http://tempuri.org/\">true</boolean>";

    record News(int id, int category, String date, String author, String email, List<String> images, String title, String body) {}
    record Event(int id, String date, String location, String author, String email, List<String> images, String name, String description) {}
    record Album(int id, int type, String name) {}
    record Media(int id, int album, int type, String date, String author, String email, String file, String thumb, String caption) {}
    record Author(String name, String email) {}
    record Part(String filename, byte[] bytes) {
        String text() { return new String(bytes, UTF_8); }
    }

    static class HttpError extends RuntimeException {
        final int code;
        HttpError(int code, String message) { super(message); this.code = code; }
    }

    private final Map<Integer, String> categories = new LinkedHashMap<>();
    private final List<News> news = new ArrayList<>();
    private final List<Event> events = new ArrayList<>();
    private final List<Album> albums = new ArrayList<>();
    private final List<Media> media = new ArrayList<>();
    private final List<Author> authors = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<Integer, List<String>> attendees = new HashMap<>();
    private HttpServer server;

    // ---- public API ----

    public static IndyactServer start(int port) throws IOException {
        IndyactServer s = new IndyactServer();
        s.loadSeed();
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public synchronized List<String> attendees(int eventId) {
        return new ArrayList<>(attendees.getOrDefault(eventId, List.of()));
    }

    public static void main(String[] args) throws IOException {
        IndyactServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("IndyactServer listening on port " + s.port());
    }

    // ---- seed ----

    private void loadSeed() throws IOException {
        for (String[] r : rows("categories.tsv")) categories.put(num(r[0]), r[1]);
        for (String[] r : rows("news.tsv")) news.add(new News(num(r[0]), num(r[1]), r[2], r[3], r[4], images(r[5]), r[6], r[7]));
        for (String[] r : rows("events.tsv")) events.add(new Event(num(r[0]), r[1], r[2], r[3], r[4], images(r[5]), r[6], r[7]));
        for (String[] r : rows("albums.tsv")) albums.add(new Album(num(r[0]), num(r[1]), r[2]));
        for (String[] r : rows("media.tsv"))
            media.add(new Media(num(r[0]), num(r[1]), num(r[2]), r[3], r[4], r[5], r[6], r[7], r[8]));
        for (String[] r : rows("authors.tsv")) authors.add(new Author(r[0], r[1]));
    }

    /** Tab-separated lines of a seed file; blank lines and lines starting with # are skipped. */
    private static List<String[]> rows(String file) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(SEED.resolve(file), UTF_8))
            if (!line.isBlank() && !line.startsWith("#")) out.add(line.split("\t", -1));
        return out;
    }

    private static List<String> images(String s) { return s.isBlank() ? List.of() : List.of(s.trim().split("\\s+")); }

    private static int num(String s) { return Integer.parseInt(s.trim()); }

    // ---- dispatch ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String lower = path.toLowerCase(Locale.ROOT);
            if (lower.contains("/temp/media/")) {
                serveFile(ex, path.substring(path.lastIndexOf('/') + 1));
                return;
            }
            int asmx = lower.indexOf(".asmx/");
            String key = asmx >= 0 ? lower.substring(lower.lastIndexOf('/', asmx) + 1).replaceAll("/+$", "")
                                   : lower.substring(lower.lastIndexOf('/') + 1);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String xml = key.endsWith(".aspx") ? post(key, q, form(ex)) : service(key, q);
            send(ex, 200, XML_TYPE, xml.getBytes(UTF_8));
        } catch (HttpError e) {
            send(ex, e.code, "text/plain; charset=utf-8", e.getMessage().getBytes(UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", ("Server error: " + e).getBytes(UTF_8));
        }
    }

    private String service(String key, Map<String, String> q) {
        switch (key) {
            // news
            case "newsservices.asmx/getnewscategories": {
                StringBuilder sb = new StringBuilder();
                categories.forEach((id, name) -> sb.append("  <NewsCategory>").append(el("Id", id)).append(el("Name", name))
                        .append("</NewsCategory>\n"));
                return array("ArrayOfNewsCategory", sb);
            }
            case "newsservices.asmx/getnewslisting": {
                int cat = intParam(q, "categoryid", -1);
                return newsXml(filter(news, n -> n.category() == cat), intParam(q, "top", Integer.MAX_VALUE));
            }
            case "newsservices.asmx/getsearchnewslisting":
                return newsXml(filter(news, n -> matches(q.get("searchquery"), n.title() + " " + n.body())), Integer.MAX_VALUE);
            case "newsservices.asmx/getauthornewslisting":
                return newsXml(filter(news, n -> n.email().equalsIgnoreCase(q.getOrDefault("authoremail", ""))), Integer.MAX_VALUE);
            case "newsservices.asmx/getnewsdetails": {
                int id = intParam(q, "newsid", -1);
                List<News> found = filter(news, n -> n.id() == id);
                if (found.isEmpty()) throw new HttpError(404, "No news with id " + q.get("newsid"));
                return newsXml(found, 1);
            }
            // events
            case "eventservices.asmx/geteventslisting":
                return eventsXml(events, intParam(q, "top", Integer.MAX_VALUE));
            case "eventservices.asmx/getsearcheventslisting":
                return eventsXml(filter(events, e -> matches(q.get("searchquery"), e.name() + " " + e.description())), Integer.MAX_VALUE);
            case "eventservices.asmx/getauthoreventslisting":
                return eventsXml(filter(events, e -> e.email().equalsIgnoreCase(q.getOrDefault("authoremail", ""))), Integer.MAX_VALUE);
            case "eventservices.asmx/geteventdetails":
                return eventsXml(List.of(event(intParam(q, "eventid", -1))), 1);
            case "eventservices.asmx/attendevent": {
                Event e = event(intParam(q, "eventid", -1));
                attendees.computeIfAbsent(e.id(), k -> new ArrayList<>()).add(q.getOrDefault("attendeeemail", ""));
                return TRUE;
            }
            // media
            case "mediaservices.asmx/getalbums": {
                int type = intParam(q, "albumid", -1);
                StringBuilder sb = new StringBuilder();
                for (Album a : filter(albums, a -> a.type() == type))
                    sb.append("  <Album>").append(el("Id", a.id())).append(el("Name", a.name())).append(el("TypeId", a.type()))
                            .append("</Album>\n");
                return array("ArrayOfAlbum", sb);
            }
            case "mediaservices.asmx/getmedialisting": {
                int album = intParam(q, "albumid", -1);
                return mediaXml(filter(media, m -> m.album() == album));
            }
            case "mediaservices.asmx/getsearchmedialisting":
                return mediaXml(filter(media, m -> matches(q.get("searchquery"), m.caption())));
            case "mediaservices.asmx/getauthormedialisting":
                return mediaXml(filter(media, m -> m.email().equalsIgnoreCase(q.getOrDefault("authoremail", ""))));
            // authors
            case "coreservices.asmx/isauthoremailunique": {
                String email = q.getOrDefault("email", "");
                boolean unique = authors.stream().noneMatch(a -> a.email().equalsIgnoreCase(email));
                return TRUE.replace("true", String.valueOf(unique));
            }
            case "coreservices.asmx/addauthor":
                authors.add(new Author(q.getOrDefault("name", ""), q.getOrDefault("email", "")));
                return TRUE;
            default:
                throw new HttpError(404, "Not found: " + key);
        }
    }

    private String post(String page, Map<String, String> q, Map<String, Part> f) {
        String author = text(f, "authorName"), email = text(f, "authorEmail");
        String today = LocalDate.now().toString();
        switch (page) {
            case "posteventdata.aspx": {
                String title = text(f, "title");
                if (title.isEmpty()) throw new HttpError(400, "Missing title");
                String date = text(f, "eventDate");
                date = date.isEmpty() ? today : date.split("T")[0];
                int id = events.stream().mapToInt(Event::id).max().orElse(0) + 1;
                events.add(0, new Event(id, date, text(f, "location"), author, email, List.of(), title, text(f, "description")));
                return TRUE;
            }
            case "poststorydata.aspx": {
                String title = text(f, "title"), body = text(f, "body");
                if (title.isEmpty() || body.isEmpty()) throw new HttpError(400, "Missing title or body");
                int id = news.stream().mapToInt(News::id).max().orElse(0) + 1;
                news.add(0, new News(id, 0, today, author, email, List.of(), title, body));
                return TRUE;
            }
            case "postdata.aspx": {
                if (!"testUpload".equals(q.get("method"))) throw new HttpError(400, "Unknown method");
                Part data = f.get("data");
                if (data == null) throw new HttpError(400, "Missing data");
                String name = text(f, "filename");
                if (name.isEmpty()) name = data.filename() == null ? "upload.bin" : data.filename();
                name = name.substring(name.replace('\\', '/').lastIndexOf('/') + 1);
                uploads.put(name, data.bytes());
                int id = media.stream().mapToInt(Media::id).max().orElse(0) + 1;
                int type = text(f, "typeId").isEmpty() ? 1 : num(text(f, "typeId"));
                media.add(0, new Media(id, 0, type, today, author, email, name, name, text(f, "caption")));
                return TRUE;
            }
            default:
                throw new HttpError(404, "Not found: " + page);
        }
    }

    private Event event(int id) {
        return events.stream().filter(e -> e.id() == id).findFirst()
                .orElseThrow(() -> new HttpError(404, "No event with id " + id));
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes = uploads.get(name);
        Path file = SEED.resolve("media").resolve(name);
        if (bytes == null && !name.isEmpty() && Files.isRegularFile(file)) bytes = Files.readAllBytes(file);
        if (bytes == null) throw new HttpError(404, "No media file " + name);
        String n = name.toLowerCase(Locale.ROOT);
        String type = n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".png") ? "image/png"
                : n.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        send(ex, 200, type, bytes);
    }

    // ---- XML ----

    private static String newsXml(List<News> items, int top) {
        StringBuilder sb = new StringBuilder();
        for (News n : items.subList(0, Math.max(0, Math.min(top, items.size())))) {
            sb.append("  <NewsDocument>").append(el("Id", n.id())).append(el("Title", n.title())).append(el("Body", n.body()))
                    .append(el("Date", n.date()));
            images(sb, n.images());
            sb.append(el("TypeId", 1)).append("</NewsDocument>\n");
        }
        return array("ArrayOfNewsDocument", sb);
    }

    private static String eventsXml(List<Event> items, int top) {
        StringBuilder sb = new StringBuilder();
        for (Event e : items.subList(0, Math.max(0, Math.min(top, items.size())))) {
            sb.append("  <EventDocument>").append(el("Id", e.id())).append(el("Name", e.name()))
                    .append(el("Description", e.description())).append(el("Date", e.date())).append(el("Location", e.location()));
            images(sb, e.images());
            sb.append("</EventDocument>\n");
        }
        return array("ArrayOfEventDocument", sb);
    }

    private static String mediaXml(List<Media> items) {
        StringBuilder sb = new StringBuilder();
        for (Media m : items)
            sb.append("  <MediaFile>").append(el("Id", m.id())).append(el("Caption", m.caption())).append(el("FileName", m.file()))
                    .append(el("PublishingDate", m.date())).append(el("ThumbnailUrl", MEDIA_URL + m.thumb()))
                    .append(el("OriginalUrl", MEDIA_URL + m.file())).append(el("TypeId", m.type()))
                    .append(el("AuthorName", m.author())).append(el("AuthorEmail", m.email())).append(el("Published", true))
                    .append("</MediaFile>\n");
        return array("ArrayOfMediaFile", sb);
    }

    /** ThumbnailUrl (the first image, omitted without images) and one OriginalUrl per image. */
    private static void images(StringBuilder sb, List<String> images) {
        if (!images.isEmpty()) sb.append(el("ThumbnailUrl", MEDIA_URL + images.get(0)));
        for (String image : images) sb.append(el("OriginalUrl", MEDIA_URL + image));
    }

    private static String array(String name, StringBuilder items) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<" + name + " xmlns=\"http://tempuri.org/\">\n" + items + "</" + name + ">";
    }

    private static String el(String name, Object value) { return "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">"; }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- requests ----

    /** Query parameters with lower-case names and URL-decoded values. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(name, UTF_8).toLowerCase(Locale.ROOT), URLDecoder.decode(value, UTF_8));
        }
        return q;
    }

    /** Words of the query (split on spaces) that must all occur in the text, ignoring case. */
    private static boolean matches(String query, String text) {
        String t = text.toLowerCase(Locale.ROOT);
        return Arrays.stream((query == null ? "" : query).toLowerCase(Locale.ROOT).trim().split("\\s+"))
                .allMatch(w -> w.isEmpty() || t.contains(w));
    }

    private static int intParam(Map<String, String> q, String name, int def) {
        try { return Integer.parseInt(q.get(name).trim()); } catch (RuntimeException e) { return def; }
    }

    private static <T> List<T> filter(List<T> list, Predicate<T> p) { return list.stream().filter(p).toList(); }

    private static String text(Map<String, Part> f, String name) {
        Part p = f.get(name);
        return p == null ? "" : p.text().trim();
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);
    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    /** The parts of a multipart/form-data body by name (an url-encoded body is read as text parts). */
    private static Map<String, Part> form(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, Part> parts = new HashMap<>();
        Matcher b = BOUNDARY.matcher(type);
        if (!type.toLowerCase(Locale.ROOT).startsWith("multipart/") || !b.find()) {
            query(new String(body, UTF_8)).forEach((k, v) -> parts.put(k, new Part(null, v.getBytes(UTF_8))));
            return parts;
        }
        // ISO-8859-1 maps bytes 1:1 to chars, so binary parts survive the split.
        String all = "\r\n" + new String(body, ISO_8859_1);
        for (String chunk : all.split(Pattern.quote("\r\n--" + b.group(1)))) {
            int headerEnd = chunk.indexOf("\r\n\r\n");
            if (chunk.startsWith("--") || headerEnd < 0) continue;
            String headers = chunk.substring(0, headerEnd);
            Matcher disposition = Pattern.compile("(?im)^content-disposition:(.*)$").matcher(headers);
            if (!disposition.find()) continue;
            Matcher name = NAME.matcher(disposition.group(1).trim()), file = FILENAME.matcher(disposition.group(1));
            if (!name.find()) continue;
            parts.put(name.group(1), new Part(file.find() ? file.group(1) : null, chunk.substring(headerEnd + 4).getBytes(ISO_8859_1)));
        }
        return parts;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
}
