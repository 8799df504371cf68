/*
 * Stand-in for the app's backend, which can't be had here. A small in-memory server on
 * 127.0.0.1 that does the backend's work from the requests it gets: Facebook sign-in (stood in for
 * by the accounts in stubs/server/facebook.json: an access token "fb-<facebook user id>" is that
 * account), events, comments, follows, conversations, notifications, uploads, pictures, device
 * registration. Seed data (categories, places, Facebook accounts) is read from stubs/server/.
 * Start in-process with LocalServer.start(8089) / LocalServer.stop(), or run main [port] [seedDir].
 */
package com.welrovik.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class LocalServer {

    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Path DEFAULT_SEED_DIR = Paths.get("stubs", "server");
    private static LocalServer running;

    /** Starts the server on 127.0.0.1:port, or returns the one already running in this JVM. */
    public static synchronized LocalServer start(int port) throws IOException {
        return start(port, DEFAULT_SEED_DIR);
    }

    public static synchronized LocalServer start(int port, Path seedDir) throws IOException {
        if (running == null) {
            running = new LocalServer(port, seedDir);
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.pool.shutdownNow();
            running = null;
        }
    }

    public static void main(String[] args) throws Exception {
        LocalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                args.length > 1 ? Paths.get(args[1]) : DEFAULT_SEED_DIR);
        System.out.println("LocalServer listening on " + server.base());
        Thread.currentThread().join();
    }

    // ---- state -------------------------------------------------------------------------------

    static final class FbAccount { String id, name; Set<String> friends = new LinkedHashSet<>(); }
    static final class Category { long id; String name, description, parentName = ""; List<Category> children = new ArrayList<>(); }
    static final class Place { String reference, description, address; double lat, lng; }
    static final class User {
        long id; String name, fbId, about = ""; Map<Integer, String> photos = new TreeMap<>();
        Set<Long> followers = new LinkedHashSet<>(), followees = new LinkedHashSet<>();
        Double lat, lng, radius;
    }
    static final class Event {
        long id, authorId, categoryId; String title, description, locDescription, locAddress;
        double lat, lng; OffsetDateTime start;
        Set<Long> going = new LinkedHashSet<>(), interested = new LinkedHashSet<>();
        List<Comment> comments = new ArrayList<>();
    }
    static final class Comment { long id, authorId; String text, imageUrl; OffsetDateTime created; Set<Long> likes = new HashSet<>(); }
    static final class Conversation {
        long id; List<Long> participants = new ArrayList<>(); List<Message> messages = new ArrayList<>();
        Map<Long, Long> seenUpTo = new HashMap<>(); OffsetDateTime created;
    }
    static final class Message { long id, authorId; String text; OffsetDateTime created; }
    static final class Notification { long id, userId; String type; Map<String, Object> body; boolean seen; }
    static final class Upload { byte[] bytes; String type; }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, FbAccount> fbAccounts = new LinkedHashMap<>();
    private final List<Category> categories = new ArrayList<>();
    private final Map<Long, Category> categoryById = new HashMap<>();
    private final List<Place> places = new ArrayList<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<Long, Event> events = new LinkedHashMap<>();
    private final Map<Long, Conversation> conversations = new LinkedHashMap<>();
    private final List<Notification> notifications = new ArrayList<>();
    private final Set<String> uploadKeys = new HashSet<>();
    private final Map<Long, Upload> uploads = new HashMap<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private long lastId;

    private LocalServer(int port, Path seedDir) throws IOException {
        loadSeeds(seedDir);
        defineRoutes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    String base() {
        return "http://localhost:" + port();
    }

    private long nextId() {
        return ++lastId;
    }

    private void loadSeeds(Path dir) throws IOException {
        for (JsonElement e : readArray(dir.resolve("facebook.json"))) {
            JsonObject o = e.getAsJsonObject();
            FbAccount a = fbAccounts.computeIfAbsent(str(o, "id"), k -> new FbAccount());
            a.id = str(o, "id");
            a.name = str(o, "name");
            for (JsonElement f : o.getAsJsonArray("friends")) {
                a.friends.add(f.getAsString());
                fbAccounts.computeIfAbsent(f.getAsString(), k -> new FbAccount()).friends.add(a.id);
            }
        }
        fbAccounts.values().removeIf(a -> a.id == null); // friends named but not listed
        for (JsonElement e : readArray(dir.resolve("categories.json"))) {
            categories.add(readCategory(e.getAsJsonObject(), ""));
        }
        for (JsonElement e : readArray(dir.resolve("places.json"))) {
            JsonObject o = e.getAsJsonObject();
            Place p = new Place();
            p.reference = str(o, "reference");
            p.description = str(o, "description");
            p.address = str(o, "address");
            p.lat = dbl(o, "lat");
            p.lng = dbl(o, "lng");
            places.add(p);
        }
    }

    private Category readCategory(JsonObject o, String parentName) {
        Category c = new Category();
        c.id = lng(o, "id");
        c.name = str(o, "name");
        c.description = o.has("description") ? str(o, "description") : "";
        c.parentName = parentName;
        if (o.has("children")) {
            for (JsonElement child : o.getAsJsonArray("children")) {
                c.children.add(readCategory(child.getAsJsonObject(), c.name));
            }
        }
        categoryById.put(c.id, c);
        return c;
    }

    private static JsonArray readArray(Path file) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    // ---- HTTP plumbing -----------------------------------------------------------------------

    interface Handler { Object handle(Req r) throws Exception; }

    record Route(String methods, Pattern path, boolean auth, Handler handler) {}

    /** A reply that is not JSON (image bytes). */
    record Raw(String contentType, byte[] bytes) {}

    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        ApiError(int status, String message) { super(message); this.status = status; }
    }

    final class Req {
        final HttpExchange ex; final Matcher m; final Map<String, String> query; final byte[] raw; User me;
        private JsonObject body;

        Req(HttpExchange ex, Matcher m, Map<String, String> query, byte[] raw) {
            this.ex = ex; this.m = m; this.query = query; this.raw = raw;
        }

        long id(int group) { return Long.parseLong(m.group(group)); }
        String q(String key) { return query.get(key); }

        JsonObject body() {
            if (body == null) {
                String text = new String(raw, StandardCharsets.UTF_8).trim();
                try {
                    JsonElement e = text.isEmpty() ? new JsonObject() : new JsonParser().parse(text);
                    if (!e.isJsonObject()) throw new ApiError(400, "Request body must be a JSON object");
                    body = e.getAsJsonObject();
                } catch (RuntimeException e) {
                    if (e instanceof ApiError) throw e;
                    throw new ApiError(400, "Request body is not valid JSON");
                }
            }
            return body;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object reply;
        try (InputStream in = ex.getRequestBody()) {
            byte[] raw = in.readAllBytes();
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            reply = dispatch(ex, path, raw);
        } catch (ApiError e) {
            status = e.status;
            reply = error(e.status, e.getMessage());
        } catch (NumberFormatException e) {
            status = 400;
            reply = error(400, "Not a number: " + e.getMessage());
        } catch (Exception e) {
            status = 500;
            reply = error(500, String.valueOf(e));
        }
        byte[] bytes;
        String type;
        if (reply instanceof Raw raw) {
            bytes = raw.bytes();
            type = raw.contentType();
        } else {
            bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object dispatch(HttpExchange ex, String path, byte[] raw) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.path().matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!ex.getRequestMethod().matches(route.methods())) continue;
            Req r = new Req(ex, m, parseQuery(ex.getRequestURI().getRawQuery()), raw);
            synchronized (this) {
                if (route.auth()) r.me = authenticate(r);
                return route.handler().handle(r);
            }
        }
        throw pathKnown ? new ApiError(405, "Method not allowed") : new ApiError(404, "No such resource: " + path);
    }

    private User authenticate(Req r) {
        String token = r.q("token");
        String header = r.ex.getRequestHeaders().getFirst("Authorization");
        if ((token == null || token.isEmpty()) && header != null && header.startsWith("Bearer ")) {
            token = header.substring(7).trim();
        }
        Long userId = token == null ? null : sessions.get(token);
        if (userId == null) throw new ApiError(401, token == null ? "Missing access token" : "Invalid access token");
        return users.get(userId);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private void open(String methods, String path, Handler h) {
        routes.add(new Route(methods, Pattern.compile(path), false, h));
    }

    private void auth(String methods, String path, Handler h) {
        routes.add(new Route(methods, Pattern.compile(path), true, h));
    }

    // ---- routes ------------------------------------------------------------------------------

    private void defineRoutes() {
        open("POST", "/v3/login/facebook", this::login);
        open("GET", "/v3/categories", r -> data(categories.stream().map(this::categoryJson).collect(Collectors.toList())));
        open("GET", "/v3/places/autocomplete", this::autocomplete);
        open("GET", "/v3/places/details", this::placeDetails);
        open("GET", "/v3/users/(\\d+)/picture", this::picture);

        auth("GET", "/v3/events", this::feed);
        auth("GET", "/v3/events/search", this::search);
        auth("POST", "/v3/events", this::createEvent);
        auth("GET", "/v3/events/(\\d+)", r -> data(eventJson(event(r.id(1)), r.me)));
        auth("PUT", "/v3/events/(\\d+)", this::updateEvent);
        auth("DELETE", "/v3/events/(\\d+)", this::deleteEvent);
        auth("POST|DELETE", "/v3/events/(\\d+)/(going|interested)", this::mark);
        auth("GET", "/v3/events/(\\d+)/(going|interested)", r -> {
            Event e = event(r.id(1));
            return data(summaries(r.m.group(2).equals("going") ? e.going : e.interested, r.me));
        });
        auth("GET", "/v3/events/(\\d+)/comments", r -> data(m("comments",
                event(r.id(1)).comments.stream().map(c -> commentJson(c, r.me)).collect(Collectors.toList()))));
        auth("POST", "/v3/events/(\\d+)/comments", this::postComment);
        auth("POST|DELETE", "/v3/events/(\\d+)/comments/(\\d+)/likes", this::like);

        auth("GET", "/v3/users/(\\d+)", r -> data(userJson(user(r.id(1)), r.me)));
        auth("PUT", "/v3/users/(\\d+)", this::updateProfile);
        auth("POST|DELETE", "/v3/users/(\\d+)/followers/(\\d+)", this::follow);
        auth("GET", "/v3/users/(\\d+)/(followers|followees)", r -> {
            User u = user(r.id(1));
            return data(summaries(r.m.group(2).equals("followers") ? u.followers : u.followees, r.me));
        });
        auth("POST", "/v3/users/(\\d+)/location", this::postLocation);
        auth("GET", "/v3/facebook/friends", r -> data(appUsersAmong(fbAccount(r.q("fb_token")).friends, r.me)));
        auth("GET", "/v3/facebook/([^/]+)/common_friends", this::commonFriends);

        auth("GET", "/v3/conversations", this::listConversations);
        auth("POST", "/v3/conversations", this::createConversation);
        auth("GET", "/v3/conversations/unseen_count", r -> data(conversations.values().stream()
                .filter(c -> c.participants.contains(r.me.id) && hasUnseen(c, r.me.id)).count()));
        auth("GET", "/v3/conversations/(\\d+)/messages", r -> {
            Conversation c = conversation(r.id(1), r.me);
            return data(c.messages.stream().map(msg -> messageJson(c, msg)).collect(Collectors.toList()));
        });
        auth("POST", "/v3/conversations/(\\d+)/messages", this::postMessage);
        auth("POST", "/v3/conversations/(\\d+)/seen", r -> {
            Conversation c = conversation(r.id(1), r.me);
            if (!c.messages.isEmpty()) c.seenUpTo.put(r.me.id, c.messages.get(c.messages.size() - 1).id);
            return data("OK");
        });

        auth("GET", "/v3/notifications", r -> {
            List<Object> list = new ArrayList<>();
            for (int i = notifications.size() - 1; i >= 0; i--) {
                Notification n = notifications.get(i);
                if (n.userId == r.me.id) list.add(m("id", n.id, "type", n.type, "body", n.body));
            }
            return data(list);
        });
        auth("GET", "/v3/notifications/unseen_count", r -> data(notifications.stream()
                .filter(n -> n.userId == r.me.id && !n.seen).count()));
        auth("POST", "/v3/notifications/seen", r -> {
            notifications.stream().filter(n -> n.userId == r.me.id).forEach(n -> n.seen = true);
            return data("OK");
        });

        open("GET", "/v1/offers", r -> data(m("items", new ArrayList<>())));
        open("GET", "/v1/upload_url", r -> {
            String key = UUID.randomUUID().toString().replace("-", "");
            uploadKeys.add(key);
            return data(m("url", base() + "/v1/upload/" + key));
        });
        open("POST", "/v1/upload/([^/]+)", this::upload);
        open("GET", "/images/category/(\\d+)", r -> {
            if (!categoryById.containsKey(r.id(1))) throw new ApiError(404, "No such category");
            return new Raw("image/png", Media.solidPng(r.id(1) * 7, size(r, "w", "width"), size(r, "h", "height")));
        });
        open("GET", "/images/(\\d+)", r -> {
            Upload u = uploads.get(r.id(1));
            if (u == null) throw new ApiError(404, "No such image");
            return new Raw(u.type, u.bytes);
        });
        open("POST", "/cm/devices", r -> {
            JsonObject b = r.body();
            if (str(b, "device_id") == null || str(b, "token") == null) throw new ApiError(400, "device_id and token are required");
            devices.put(str(b, "device_id"), b);
            return data("OK");
        });
    }

    // ---- sign-in and Facebook ----------------------------------------------------------------

    private FbAccount fbAccount(String fbToken) {
        FbAccount a = fbToken != null && fbToken.startsWith("fb-") ? fbAccounts.get(fbToken.substring(3)) : null;
        if (a == null) throw new ApiError(401, "Invalid Facebook access token");
        return a;
    }

    private Object login(Req r) {
        FbAccount account = fbAccount(str(r.body(), "access_token"));
        User user = users.values().stream().filter(u -> account.id.equals(u.fbId)).findFirst().orElse(null);
        if (user == null) {
            user = new User();
            user.id = nextId();
            user.name = account.name;
            user.fbId = account.id;
            users.put(user.id, user);
            for (User friend : usersOfFb(account.friends)) {
                notify(friend.id, "new_facebook_friend", m("user", who(user)));
            }
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, user.id);
        return data(m("token", token, "user", m("id", user.id, "name", user.name)));
    }

    private List<User> usersOfFb(Set<String> fbIds) {
        return users.values().stream().filter(u -> u.fbId != null && fbIds.contains(u.fbId)).collect(Collectors.toList());
    }

    private List<Object> appUsersAmong(Set<String> fbIds, User me) {
        return usersOfFb(fbIds).stream().filter(u -> u != me).map(u -> summary(u, me)).collect(Collectors.toList());
    }

    private Object commonFriends(Req r) {
        FbAccount mine = fbAccount(r.q("fb_token"));
        FbAccount other = fbAccounts.get(r.m.group(1));
        if (other == null) throw new ApiError(404, "No such Facebook user");
        Set<String> common = new LinkedHashSet<>(mine.friends);
        common.retainAll(other.friends);
        return data(appUsersAmong(common, r.me));
    }

    // ---- places ------------------------------------------------------------------------------

    private Object autocomplete(Req r) {
        // Google's Places autocomplete ranks its matches and answers with a status field; this
        // lists, in seed order and without a status, each place whose description or address
        // contains the trimmed, lowercased input, so a missing or empty input lists them all.
        String input = r.q("input") == null ? "" : r.q("input").trim().toLowerCase(Locale.ROOT);
        List<Object> predictions = new ArrayList<>();
        for (Place p : places) {
            if ((p.description + " " + p.address).toLowerCase(Locale.ROOT).contains(input)) {
                predictions.add(m("description", p.description, "reference", p.reference));
            }
        }
        return m("predictions", predictions);
    }

    private Object placeDetails(Req r) {
        String reference = r.q("reference");
        // Google's Places details service answers a missing or unknown reference with HTTP 200 and
        // a status such as INVALID_REQUEST or NOT_FOUND; here these are HTTP 400 and 404 errors
        // with an error object, and a found place carries only its address, reference and
        // location, with no status.
        if (reference == null) throw new ApiError(400, "reference is required");
        Place p = places.stream().filter(x -> x.reference.equals(reference)).findFirst()
                .orElseThrow(() -> new ApiError(404, "No such place"));
        return m("result", m("formatted_address", p.address, "reference", p.reference,
                "geometry", m("location", m("lat", p.lat, "lng", p.lng))));
    }

    // ---- events ------------------------------------------------------------------------------

    private Event event(long id) {
        Event e = events.get(id);
        if (e == null) throw new ApiError(404, "No such event");
        return e;
    }

    private Object createEvent(Req r) {
        Event e = new Event();
        e.id = nextId();
        e.authorId = r.me.id;
        e.title = "";
        e.description = "";
        e.locDescription = "";
        e.locAddress = "";
        applyEventFields(e, r.body(), true);
        events.put(e.id, e);
        return data(m("event_id", e.id));
    }

    private void applyEventFields(Event e, JsonObject b, boolean creating) {
        if (creating || b.has("category_id")) {
            Long categoryId = lng(b, "category_id");
            if (categoryId == null || !categoryById.containsKey(categoryId)) throw new ApiError(400, "Unknown category_id");
            e.categoryId = categoryId;
        }
        if (creating || b.has("start_time")) {
            String start = str(b, "start_time");
            if (start == null) throw new ApiError(400, "start_time is required");
            e.start = parseTs(start);
        }
        if (str(b, "title") != null) e.title = str(b, "title");
        if (str(b, "description") != null) e.description = str(b, "description");
        if (b.has("location") && b.get("location").isJsonObject()) {
            JsonObject loc = b.getAsJsonObject("location");
            if (str(loc, "description") != null) e.locDescription = str(loc, "description");
            if (str(loc, "address") != null) e.locAddress = str(loc, "address");
            if (dbl(loc, "latitude") != null) e.lat = dbl(loc, "latitude");
            if (dbl(loc, "longitude") != null) e.lng = dbl(loc, "longitude");
        }
    }

    private Event ownEvent(Req r) {
        Event e = event(r.id(1));
        if (e.authorId != r.me.id) throw new ApiError(403, "Only the author can change this event");
        return e;
    }

    private Object updateEvent(Req r) {
        Event e = ownEvent(r);
        applyEventFields(e, r.body(), false);
        notifyAttendees(e, "event_edited");
        return data("OK");
    }

    private Object deleteEvent(Req r) {
        Event e = ownEvent(r);
        events.remove(e.id);
        notifyAttendees(e, "event_cancelled");
        return data("OK");
    }

    private void notifyAttendees(Event e, String type) {
        Set<Long> people = new LinkedHashSet<>(e.going);
        people.addAll(e.interested);
        people.remove(e.authorId);
        for (long id : people) notify(id, type, m("event_title", e.title, "event_id", e.id));
    }

    private Object mark(Req r) {
        Event e = event(r.id(1));
        boolean going = r.m.group(2).equals("going");
        Set<Long> set = going ? e.going : e.interested;
        if (r.ex.getRequestMethod().equals("DELETE")) {
            set.remove(r.me.id);
        } else if (set.add(r.me.id) && e.authorId != r.me.id) {
            notify(e.authorId, going ? "event_going" : "event_interested",
                    m("user", who(r.me), "event_title", e.title, "event_id", e.id));
        }
        return data("OK");
    }

    private Object postComment(Req r) {
        Event e = event(r.id(1));
        String text = str(r.body(), "text"), image = str(r.body(), "image_url");
        if ((text == null || text.isEmpty()) && (image == null || image.isEmpty())) {
            throw new ApiError(400, "A comment needs text or image_url");
        }
        Comment c = new Comment();
        c.id = nextId();
        c.authorId = r.me.id;
        c.text = text == null ? "" : text;
        c.imageUrl = image == null || image.isEmpty() ? null : image;
        c.created = now();
        e.comments.add(c);
        if (e.authorId != r.me.id) {
            notify(e.authorId, "event_comment", m("user", who(r.me), "event_title", e.title, "event_id", e.id));
        }
        return data(m("comment_id", c.id));
    }

    private Object like(Req r) {
        Event e = event(r.id(1));
        long commentId = r.id(2);
        Comment c = e.comments.stream().filter(x -> x.id == commentId).findFirst()
                .orElseThrow(() -> new ApiError(404, "No such comment"));
        if (r.ex.getRequestMethod().equals("DELETE")) c.likes.remove(r.me.id); else c.likes.add(r.me.id);
        return data((long) c.likes.size());
    }

    /** Main feed: upcoming events near the caller's last posted location, with a date row before each day. */
    private Object feed(Req r) {
        ZoneId zone;
        try {
            zone = r.q("timezone") == null ? ZoneId.systemDefault() : ZoneId.of(r.q("timezone"));
        } catch (RuntimeException ex) {
            zone = ZoneId.systemDefault();
        }
        OffsetDateTime now = now();
        User me = r.me;
        List<Event> chosen = events.values().stream()
                .filter(e -> e.start.isAfter(now))
                .filter(e -> me.lat == null || within(e, me.lat, me.lng, me.radius))
                .sorted(Comparator.comparing((Event e) -> e.start.toInstant()).thenComparingLong(e -> e.id))
                .collect(Collectors.toList());
        List<Object> items = new ArrayList<>();
        LocalDate day = null;
        for (Event e : chosen) {
            LocalDate d = e.start.atZoneSameInstant(zone).toLocalDate();
            if (!d.equals(day)) {
                day = d;
                items.add(m("timestamp", m("timestamp", d.atStartOfDay(zone).format(TS))));
            }
            items.add(m("event", eventJson(e, me)));
        }
        return data(m("items", items));
    }

    private Object search(Req r) {
        Long userId = r.q("user_id") == null || r.q("user_id").isEmpty() ? null : Long.parseLong(r.q("user_id"));
        long subject = userId == null || userId < 0 ? r.me.id : userId;
        OffsetDateTime start = r.q("start") == null ? null : parseTs(r.q("start"));
        OffsetDateTime end = r.q("end") == null ? null : parseTs(r.q("end"));
        boolean going = flag(r.q("going")), interested = flag(r.q("interested")), created = flag(r.q("created"));
        Double lat = r.q("latitude") == null ? null : Double.valueOf(r.q("latitude"));
        Double lng = r.q("longitude") == null ? null : Double.valueOf(r.q("longitude"));
        Double radius = r.q("radius") == null ? null : Double.valueOf(r.q("radius"));
        Comparator<Event> order = Comparator.comparing((Event e) -> e.start.toInstant()).thenComparingLong(e -> e.id);
        List<Object> found = events.values().stream()
                .filter(e -> start == null || !e.start.isBefore(start))
                .filter(e -> end == null || !e.start.isAfter(end))
                .filter(e -> !(going || interested || created)
                        || going && e.going.contains(subject)
                        || interested && e.interested.contains(subject)
                        || created && e.authorId == subject)
                .filter(e -> lat == null || lng == null || within(e, lat, lng, radius))
                .sorted("1".equals(r.q("order")) ? order.reversed() : order)
                .map(e -> eventJson(e, r.me))
                .collect(Collectors.toList());
        return data(m("events", found));
    }

    private static boolean flag(String v) {
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    private static boolean within(Event e, double lat, double lng, Double radiusMetres) {
        if (radiusMetres == null || radiusMetres <= 0) return true;
        double dLat = Math.toRadians(e.lat - lat), dLng = Math.toRadians(e.lng - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(e.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a))) <= radiusMetres;
    }

    // ---- users and follows -------------------------------------------------------------------

    private User user(long id) {
        User u = users.get(id);
        if (u == null) throw new ApiError(404, "No such user");
        return u;
    }

    private Object updateProfile(Req r) {
        User u = user(r.id(1));
        if (u != r.me) throw new ApiError(403, "Only the owner can edit this profile");
        JsonObject b = r.body();
        if (str(b, "name") != null) u.name = str(b, "name");
        if (str(b, "info_about") != null) u.about = str(b, "info_about");
        if (b.has("photos") && b.get("photos").isJsonArray()) {
            Map<Integer, String> photos = new TreeMap<>();
            JsonArray array = b.getAsJsonArray("photos");
            for (int i = 0; i < array.size(); i++) {
                JsonElement p = array.get(i);
                String url = p.isJsonObject() ? str(p.getAsJsonObject(), "url") : p.isJsonNull() ? null : p.getAsString();
                Long position = p.isJsonObject() ? lng(p.getAsJsonObject(), "position") : Long.valueOf(i);
                if (url != null && !url.isEmpty() && position != null) photos.put(position.intValue(), url);
            }
            // Kept numbered 0..n-1 in position order, as the app's profile editor reads them.
            u.photos = new TreeMap<>();
            photos.values().forEach(url -> u.photos.put(u.photos.size(), url));
        }
        return data("OK");
    }

    /** The app passes (myId, otherId) either way round: the caller follows the other id. */
    private Object follow(Req r) {
        long a = r.id(1), b = r.id(2);
        long otherId = a == r.me.id ? b : a;
        if (otherId == r.me.id) throw new ApiError(400, "You cannot follow yourself");
        User other = user(otherId);
        if (r.ex.getRequestMethod().equals("DELETE")) {
            r.me.followees.remove(other.id);
            other.followers.remove(r.me.id);
        } else if (r.me.followees.add(other.id)) {
            other.followers.add(r.me.id);
            notify(other.id, "user_follow", m("follower", who(r.me)));
        }
        return data("OK");
    }

    private Object postLocation(Req r) {
        if (r.id(1) != r.me.id) throw new ApiError(403, "Only the user can post their location");
        JsonObject b = r.body();
        if (dbl(b, "latitude") == null || dbl(b, "longitude") == null) throw new ApiError(400, "latitude and longitude are required");
        r.me.lat = dbl(b, "latitude");
        r.me.lng = dbl(b, "longitude");
        r.me.radius = dbl(b, "radius");
        return data("OK");
    }

    private Object picture(Req r) throws IOException {
        User u = user(r.id(1));
        String photo = u.photos.get(0);
        Matcher m = photo == null ? null : Pattern.compile("/images/(\\d+)").matcher(photo);
        if (m != null && m.find() && photo.startsWith(base()) && uploads.containsKey(Long.parseLong(m.group(1)))) {
            Upload up = uploads.get(Long.parseLong(m.group(1)));
            return new Raw(up.type, up.bytes);
        }
        return new Raw("image/png", Media.solidPng(u.id, size(r, "w", "width"), size(r, "h", "height")));
    }

    private static int size(Req r, String key, String fallbackKey) {
        String v = r.q(key) != null ? r.q(key) : r.q(fallbackKey);
        try {
            return v == null ? 100 : Math.max(1, Math.min(1024, Integer.parseInt(v)));
        } catch (NumberFormatException e) {
            return 100;
        }
    }

    // ---- conversations -----------------------------------------------------------------------

    private Conversation conversation(long id, User me) {
        Conversation c = conversations.get(id);
        if (c == null) throw new ApiError(404, "No such conversation");
        if (!c.participants.contains(me.id)) throw new ApiError(403, "Not a participant of this conversation");
        return c;
    }

    private static boolean hasUnseen(Conversation c, long userId) {
        long seen = c.seenUpTo.getOrDefault(userId, 0L);
        return c.messages.stream().anyMatch(msg -> msg.authorId != userId && msg.id > seen);
    }

    private Object listConversations(Req r) {
        List<Object> list = conversations.values().stream()
                .filter(c -> c.participants.contains(r.me.id))
                .sorted(Comparator.comparing((Conversation c) -> lastActivity(c).toInstant()).reversed())
                .map(c -> {
                    Message last = c.messages.isEmpty() ? null : c.messages.get(c.messages.size() - 1);
                    return m("id", c.id, "title", "", "last_message", last == null ? "" : last.text,
                            "participants", summaries(c.participants, r.me), "has_seen", !hasUnseen(c, r.me.id),
                            "last_message_timestamp", lastActivity(c).format(TS));
                })
                .collect(Collectors.toList());
        return data(list);
    }

    private static OffsetDateTime lastActivity(Conversation c) {
        return c.messages.isEmpty() ? c.created : c.messages.get(c.messages.size() - 1).created;
    }

    private Object createConversation(Req r) {
        Long otherId = lng(r.body(), "user_id");
        if (otherId == null) throw new ApiError(400, "user_id is required");
        if (otherId == r.me.id) throw new ApiError(400, "Cannot start a conversation with yourself");
        User other = user(otherId);
        Conversation c = conversations.values().stream()
                .filter(x -> x.participants.size() == 2 && x.participants.contains(r.me.id) && x.participants.contains(other.id))
                .findFirst().orElse(null);
        if (c == null) {
            c = new Conversation();
            c.id = nextId();
            c.participants.add(r.me.id);
            c.participants.add(other.id);
            c.created = now();
            conversations.put(c.id, c);
        }
        return data(m("conversation_id", c.id));
    }

    private Object postMessage(Req r) {
        Conversation c = conversation(r.id(1), r.me);
        String text = str(r.body(), "text");
        if (text == null || text.isEmpty()) throw new ApiError(400, "text is required");
        Message msg = new Message();
        msg.id = nextId();
        msg.authorId = r.me.id;
        msg.text = text;
        msg.created = now();
        c.messages.add(msg);
        c.seenUpTo.put(r.me.id, msg.id);
        return data(m("message_id", msg.id));
    }

    // ---- uploads -----------------------------------------------------------------------------

    private Object upload(Req r) {
        if (!uploadKeys.remove(r.m.group(1))) throw new ApiError(404, "No such upload URL");
        String contentType = r.ex.getRequestHeaders().getFirst("Content-Type");
        Upload up = contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")
                ? Media.filePart(r.raw, contentType)
                : Media.rawUpload(r.raw, contentType);
        if (up == null || up.bytes.length == 0) throw new ApiError(400, "No file in the upload");
        long id = nextId();
        uploads.put(id, up);
        return data(m("url", base() + "/images/" + id));
    }

    // ---- notifications -----------------------------------------------------------------------

    private void notify(long userId, String type, Map<String, Object> body) {
        Notification n = new Notification();
        n.id = nextId();
        n.userId = userId;
        n.type = type;
        n.body = body;
        notifications.add(n);
    }

    // ---- JSON shapes -------------------------------------------------------------------------

    private Map<String, Object> categoryJson(Category c) {
        return m("id", c.id, "name", c.name, "parent_name", c.parentName, "description", c.description,
                "image_url", base() + "/images/category/" + c.id,
                "children", c.children.stream().map(this::categoryJson).collect(Collectors.toList()));
    }

    private Map<String, Object> eventJson(Event e, User me) {
        Map<String, Object> category = categoryJson(categoryById.get(e.categoryId));
        List<Long> friendsGoing = e.going.stream().filter(me.followees::contains).collect(Collectors.toList());
        return m("id", e.id, "title", e.title, "description", e.description, "category", category,
                "image_url", category.get("image_url"),
                "location", m("description", e.locDescription, "address", e.locAddress, "latitude", e.lat, "longitude", e.lng),
                "start_time", e.start.format(TS), "author", summary(users.get(e.authorId), me), "inviters", new ArrayList<>(),
                "comments_count", e.comments.size(), "me_going", e.going.contains(me.id),
                "me_interested", e.interested.contains(me.id), "can_edit", e.authorId == me.id,
                "can_delete", e.authorId == me.id, "going_users_count", e.going.size(),
                "interested_users_count", e.interested.size(), "going_user_ids", friendsGoing);
    }

    private Map<String, Object> commentJson(Comment c, User me) {
        return m("id", c.id, "author", summary(users.get(c.authorId), me), "text", c.text, "image_url", c.imageUrl,
                "creation_timestamp", c.created.format(TS), "has_liked", c.likes.contains(me.id), "likes_count", (long) c.likes.size());
    }

    private Map<String, Object> messageJson(Conversation c, Message msg) {
        boolean seen = c.participants.stream()
                .allMatch(p -> p == msg.authorId || c.seenUpTo.getOrDefault(p, 0L) >= msg.id);
        return m("id", msg.id, "author", who(users.get(msg.authorId)), "text", msg.text,
                "creation_timestamp", msg.created.format(TS), "seen", seen ? 1 : 0);
    }

    private Map<String, Object> userJson(User u, User me) {
        List<Object> photos = new ArrayList<>();
        u.photos.forEach((position, url) -> photos.add(m("url", url, "position", position)));
        return m("id", u.id, "name", u.name, "email", "", "info_about", u.about, "photos", photos,
                "can_edit", u == me, "am_following", me.followees.contains(u.id),
                "count_followers", (long) u.followers.size(), "count_followees", (long) u.followees.size(),
                "followers", summaries(u.followers, me), "followees", summaries(u.followees, me),
                "facebook_user_id", u.fbId);
    }

    private static Map<String, Object> who(User u) {
        return m("id", u.id, "name", u.name);
    }

    private static Map<String, Object> summary(User u, User me) {
        return m("id", u.id, "name", u.name, "following", me.followees.contains(u.id));
    }

    private List<Object> summaries(Iterable<Long> ids, User me) {
        List<Object> list = new ArrayList<>();
        for (long id : ids) list.add(summary(users.get(id), me));
        return list;
    }

    // ---- small helpers -----------------------------------------------------------------------

    static Map<String, Object> m(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    static Map<String, Object> data(Object value) {
        return m("data", value);
    }

    static Map<String, Object> error(int code, String message) {
        return m("error", m("code", code, "message", message));
    }

    static OffsetDateTime now() {
        return OffsetDateTime.now().withNano(0);
    }

    /** Parses yyyy-MM-dd'T'HH:mm:ssZ; a '+' that a query string turned into a space is put back. */
    static OffsetDateTime parseTs(String s) {
        try {
            return OffsetDateTime.parse(s.trim().replace(' ', '+'), TS);
        } catch (DateTimeParseException e) {
            throw new ApiError(400, "Timestamp must look like 2016-05-01T18:30:00+0200: " + s);
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static Double dbl(JsonObject o, String key) {
        try {
            String v = str(o, key);
            return v == null ? null : Double.valueOf(v);
        } catch (NumberFormatException e) {
            throw new ApiError(400, key + " must be a number");
        }
    }

    static Long lng(JsonObject o, String key) {
        Double v = dbl(o, key);
        return v == null ? null : v.longValue();
    }
}
