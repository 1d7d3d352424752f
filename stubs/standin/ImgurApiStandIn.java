/*
 * Stand-in for the Imgur API v3 and its OAuth server, which no machine here reaches. A small
 * in-memory server on 127.0.0.1 (the JDK's com.sun.net.httpserver). Its state is loaded from a
 * seed file (stubs/imgur-seed.json) and every answer is computed from it, in the API's form
 * {"data": ..., "success": ..., "status": ...}. main() runs it alone; tests start and stop it
 * in-process. The app is pointed at it with -Dimgur.api=<apiRoot()> -Dimgur.oauth=<oauthRoot()>.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public class ImgurApiStandIn {
    private static final Map<String, Integer> WINDOW_DAYS = new HashMap<String, Integer>();

    static {
        WINDOW_DAYS.put("day", 1);
        WINDOW_DAYS.put("week", 7);
        WINDOW_DAYS.put("month", 30);
        WINDOW_DAYS.put("year", 365);
    }

    private final HttpServer server;
    private final File seed;
    private final int pageSize;

    private final Map<String, JsonObject> images = new LinkedHashMap<String, JsonObject>();
    private final List<JsonObject> comments = new ArrayList<JsonObject>();
    private JsonObject user;
    private final Set<String> tokens = new HashSet<String>();
    /** The user's votes, keyed "image:id" or "comment:id" */
    private final Map<String, String> votes = new HashMap<String, String>();
    private final Set<String> favorites = new HashSet<String>();
    private long nextId;
    private long lastSubmission;

    /** Every request received, as "METHOD /path?query" */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public ImgurApiStandIn(int port, File seed, int pageSize) throws IOException {
        this.seed = seed;
        this.pageSize = pageSize;
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File seed = new File(args.length > 1 ? args[1] : "stubs/imgur-seed.json");
        ImgurApiStandIn api = new ImgurApiStandIn(port, seed, 20);
        System.out.println("imgur.api=" + api.apiRoot());
        System.out.println("imgur.oauth=" + api.oauthRoot());
    }

    public String apiRoot() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/3/";
    }

    public String oauthRoot() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/oauth2";
    }

    public void stop() {
        server.stop(0);
    }

    /** Goes back to the seed's state */
    public synchronized void reset() throws IOException {
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        long now = System.currentTimeMillis() / 1000;
        images.clear();
        comments.clear();
        votes.clear();
        favorites.clear();
        tokens.clear();
        for (JsonElement e : root.getAsJsonArray("images")) {
            JsonObject image = e.getAsJsonObject();
            String ext = image.get("animated").getAsBoolean() ? ".gif" : ".jpg";
            image.addProperty("link", "https://i.imgur.com/" + image.get("id").getAsString() + ext);
            image.addProperty("datetime", now - image.remove("age_hours").getAsLong() * 3600);
            images.put(image.get("id").getAsString(), image);
        }
        for (JsonElement e : root.getAsJsonArray("comments")) {
            JsonObject comment = e.getAsJsonObject();
            comment.addProperty("datetime", now - comment.remove("age_hours").getAsLong() * 3600);
            comments.add(comment);
        }
        user = root.getAsJsonObject("user");
        for (JsonElement e : user.getAsJsonArray("favorites"))
            favorites.add(e.getAsString());
        tokens.add(user.get("access_token").getAsString());
        nextId = 1000;
        lastSubmission = 0;
        requests.clear();
    }

    /** Makes an access token invalid, as an expired one is */
    public synchronized void expireToken(String token) {
        tokens.remove(token);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + (query == null ? "" : "?" + query));
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = params(ex, query);
            if (path.startsWith("/oauth2/")) {
                oauth(ex, path.substring("/oauth2/".length()), params);
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String requester = null;
            if (auth != null && auth.startsWith("Bearer ")) {
                if (!tokens.contains(auth.substring(7))) {
                    send(ex, 403, new JsonPrimitive("The access token is not valid"));
                    return;
                }
                requester = user.get("username").getAsString();
            }
            String[] s = path.replaceFirst("^/3/", "").replaceFirst("\\.json$", "").split("/");
            api(ex, ex.getRequestMethod(), s, params, requester);
        } catch (RuntimeException e) {
            send(ex, 400, new JsonPrimitive(String.valueOf(e)));
        }
    }

    private void api(HttpExchange ex, String method, String[] s, Map<String, String> params, String requester) throws IOException {
        if (method.equals("GET")) {
            if (s[0].equals("gallery") && s.length == 3 && s[2].equals("comments")) {
                send(ex, 200, commentTree(s[1], 0, requester));
            } else if (s[0].equals("gallery") && s[1].equals("r")) {
                // gallery/r/{subreddit}/{sort}[/{window}]/{page}
                listing(ex, select(image -> s[2].equalsIgnoreCase(string(image, "section"))), s, 3, requester);
            } else if (s[0].equals("gallery") && s[1].equals("random")) {
                List<JsonObject> list = select(ImgurApiStandIn::isPublic);
                // The shuffle uses a fixed seed, so every request to the random gallery gets the
                // same order and the same pages, unlike Imgur, whose random gallery changes
                // between calls.
                Collections.shuffle(list, new Random(7));
                send(ex, 200, page(list, last(s), requester));
            } else if (s[0].equals("gallery") && s[1].equals("search")) {
                // gallery/search/{sort}[/{window}]/{page}?q=
                listing(ex, select(image -> isPublic(image) && matches(image, params.get("q"))), s, 2, requester);
            } else if (s[0].equals("gallery")) {
                // gallery/{hot|top|user}/{sort}[/{window}]/{page}
                listing(ex, select(image -> image.has("gallery")
                        && (s[1].equals("top") || s[1].equals(string(image, "gallery")))), s, 2, requester);
            } else if (s[0].equals("g") && s[1].equals("memes")) {
                listing(ex, select(image -> image.has("meme")), s, 2, requester);
            } else if (s[0].equals("album") && s.length == 3 && s[2].equals("images")) {
                JsonArray out = new JsonArray();
                for (JsonElement id : image(s[1]).getAsJsonArray("images"))
                    out.add(view(images.get(id.getAsString()), requester));
                send(ex, 200, out);
            } else if (s[0].equals("account")) {
                account(ex, s, requester);
            } else {
                send(ex, 404, new JsonPrimitive("Not found"));
            }
            return;
        }
        if (method.equals("POST") && s.length == 1 && s[0].equals("image")) {
            // Uploads may be anonymous
            send(ex, 200, view(upload(params, requester), requester));
            return;
        }
        if (requester == null) {
            send(ex, 403, new JsonPrimitive("Authentication required"));
            return;
        }
        if (method.equals("POST") && s[0].equals("gallery") && s.length >= 3 && s[2].equals("comment")) {
            JsonObject comment = new JsonObject();
            comment.addProperty("id", ++nextId);
            comment.addProperty("image_id", image(s[1]).get("id").getAsString());
            comment.addProperty("parent_id", s.length == 4 ? Long.parseLong(s[3]) : 0);
            comment.addProperty("author", requester);
            comment.addProperty("comment", params.get("comment"));
            comment.addProperty("ups", 0);
            comment.addProperty("downs", 0);
            comment.addProperty("points", 0);
            comment.addProperty("datetime", System.currentTimeMillis() / 1000);
            comments.add(comment);
            JsonObject data = new JsonObject();
            data.addProperty("id", nextId);
            send(ex, 200, data);
        } else if (method.equals("POST") && s.length == 4 && s[2].equals("vote")) {
            boolean isComment = s[0].equals("comment");
            JsonObject target = isComment ? comment(s[1]) : image(s[1]);
            String key = (isComment ? "comment:" : "image:") + s[1];
            String old = votes.get(key);
            String vote = s[3].equals(old) ? null : s[3];
            if (vote == null) votes.remove(key);
            else votes.put(key, vote);
            int up = count("up", vote) - count("up", old), down = count("down", vote) - count("down", old);
            add(target, "ups", up);
            add(target, "downs", down);
            add(target, isComment ? "points" : "score", up - down);
            send(ex, 200, new JsonPrimitive(true));
        } else if (method.equals("POST") && s.length == 3 && s[2].equals("favorite")) {
            String id = image(s[1]).get("id").getAsString();
            boolean added = favorites.add(id);
            if (!added) favorites.remove(id);
            send(ex, 200, new JsonPrimitive(added ? "favorited" : "unfavorited"));
        } else if (method.equals("POST") && s.length == 2 && s[0].equals("gallery")) {
            JsonObject image = image(s[1]);
            // The API refuses a submission that follows the last one within 30 seconds
            if (System.currentTimeMillis() - lastSubmission < 30000) {
                send(ex, 400, new JsonPrimitive("You are submitting too fast"));
                return;
            }
            lastSubmission = System.currentTimeMillis();
            image.addProperty("gallery", "user");
            if (params.get("title") != null) image.addProperty("title", params.get("title"));
            send(ex, 200, new JsonPrimitive(true));
        } else if (method.equals("DELETE") && s.length == 2 && s[0].equals("comment")) {
            JsonObject comment = comment(s[1]);
            if (!requester.equals(string(comment, "author"))) {
                send(ex, 403, new JsonPrimitive("Only the author can delete a comment"));
                return;
            }
            deleteComment(comment);
            send(ex, 200, new JsonPrimitive(true));
        } else {
            send(ex, 404, new JsonPrimitive("Not found"));
        }
    }

    private List<JsonObject> select(Predicate<JsonObject> keep) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject image : images.values())
            if (keep.test(image))
                list.add(image);
        return list;
    }

    /**
     * Answers a gallery address: s[sort] is the sort, an optional window follows, the page ends it.
     * As the API does, the window counts only for the top sort.
     */
    private void listing(HttpExchange ex, List<JsonObject> list, String[] s, int sort, String requester) throws IOException {
        String window = s.length == sort + 3 && s[sort].equals("top") ? s[sort + 1] : null;
        send(ex, 200, page(sorted(list, s[sort], window), last(s), requester));
    }

    private void account(HttpExchange ex, String[] s, String requester) throws IOException {
        if (requester == null) {
            send(ex, 403, new JsonPrimitive("Authentication required"));
            return;
        }
        String name = s[1];
        if (s.length == 2) {
            // Only the seeded user exists here, so any other account name gets 404, unlike Imgur,
            // which serves the public profile of any existing account.
            if (!name.equals(user.get("username").getAsString())) {
                send(ex, 404, new JsonPrimitive("No such user"));
                return;
            }
            JsonObject profile = new JsonObject();
            profile.add("id", user.get("id"));
            profile.addProperty("url", name);
            profile.add("reputation", user.get("reputation"));
            send(ex, 200, profile);
            return;
        }
        List<JsonObject> list = select(image -> {
            boolean own = name.equals(string(image, "account_url"));
            boolean album = image.has("is_album");
            boolean favorite = favorites.contains(image.get("id").getAsString());
            return (s[2].equals("images") && own && !album)
                    || (s[2].equals("albums") && own && album)
                    || (s[2].equals("submissions") && own && image.has("gallery"))
                    || (s[2].equals("favorites") && favorite)
                    || (s[2].equals("gallery_favorites") && favorite && isPublic(image));
        });
        JsonArray out = page(sorted(list, "time", null), s.length == 4 ? s[3] : "all", requester);
        // The API's album objects of an account carry no is_album
        if (s[2].equals("albums"))
            for (JsonElement album : out)
                album.getAsJsonObject().remove("is_album");
        send(ex, 200, out);
    }

    private JsonObject upload(Map<String, String> params, String requester) {
        JsonObject image = new JsonObject();
        // An upload's id is "new" followed by a counter, which is shared with comments and tokens,
        // unlike Imgur's random alphanumeric ids; the deletehash below is derived from the same
        // id.
        String id = "new" + (++nextId);
        image.addProperty("id", id);
        image.addProperty("title", params.get("title"));
        image.addProperty("description", params.get("description"));
        image.addProperty("datetime", System.currentTimeMillis() / 1000);
        // Every upload is reported as a non-animated JPEG whatever was sent, unlike Imgur, which
        // detects the type and animation of the file.
        image.addProperty("type", "image/jpeg");
        image.addProperty("animated", false);
        // The size is the length of the "image" parameter as text, so a base64 upload reports its
        // encoded length, unlike Imgur, which reports the stored file's size in bytes.
        image.addProperty("size", params.get("image").length());
        image.addProperty("views", 0);
        image.addProperty("ups", 0);
        image.addProperty("downs", 0);
        image.addProperty("score", 0);
        image.addProperty("deletehash", "del" + id);
        image.addProperty("link", "https://i.imgur.com/" + id + ".jpg");
        if (requester != null) image.addProperty("account_url", requester);
        if (params.get("album") != null) image(params.get("album")).getAsJsonArray("images").add(id);
        images.put(id, image);
        return image;
    }

    private void oauth(HttpExchange ex, String what, Map<String, String> params) throws IOException {
        String username = user.get("username").getAsString();
        if (what.equals("authorize")) {
            // The sign-in page: signs the seeded user in at once
            String token = newToken();
            ex.getResponseHeaders().add("Location", params.get("redirect_uri") + "#access_token=" + token
                    + "&expires_in=3600&token_type=bearer&refresh_token=" + user.get("refresh_token").getAsString()
                    + "&account_username=" + username);
            ex.sendResponseHeaders(302, -1);
            ex.close();
        } else if (what.equals("token") && "refresh_token".equals(params.get("grant_type"))
                && user.get("refresh_token").getAsString().equals(params.get("refresh_token"))) {
            JsonObject out = new JsonObject();
            out.addProperty("access_token", newToken());
            out.addProperty("expires_in", 3600);
            out.addProperty("token_type", "bearer");
            out.add("refresh_token", user.get("refresh_token"));
            out.addProperty("account_username", username);
            out.add("account_id", user.get("id"));
            write(ex, 200, out);
        } else {
            send(ex, 400, new JsonPrimitive("Invalid refresh token"));
        }
    }

    private String newToken() {
        // Tokens are "access-" followed by the shared counter, unlike Imgur's random tokens, and
        // none of them ever expires on its own; only expireToken or reset removes one, whatever
        // expires_in says.
        String token = "access-" + (++nextId);
        tokens.add(token);
        return token;
    }

    /** Comments of an image under the given parent, each with its replies under "children" */
    private JsonArray commentTree(String imageId, long parent, String requester) {
        JsonArray out = new JsonArray();
        for (JsonObject c : comments) {
            if (c.get("image_id").getAsString().equals(imageId) && c.get("parent_id").getAsLong() == parent) {
                JsonObject copy = c.deepCopy();
                copy.add("vote", vote("comment:" + c.get("id").getAsString(), requester));
                copy.add("children", commentTree(imageId, c.get("id").getAsLong(), requester));
                out.add(copy);
            }
        }
        return out;
    }

    private void deleteComment(JsonObject comment) {
        comments.remove(comment);
        for (JsonObject child : new ArrayList<JsonObject>(comments))
            if (child.get("parent_id").getAsLong() == comment.get("id").getAsLong())
                deleteComment(child);
    }

    /** Orders by newest first for "time", else by score; keeps only the window's date range */
    private List<JsonObject> sorted(List<JsonObject> list, String sort, String window) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        Integer days = window == null ? null : WINDOW_DAYS.get(window);
        long since = days == null ? Long.MIN_VALUE : System.currentTimeMillis() / 1000 - days * 86400L;
        for (JsonObject image : list)
            if (image.get("datetime").getAsLong() >= since)
                out.add(image);
        final String key = sort.equals("time") ? "datetime" : "score";
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get(key).getAsLong(), a.get(key).getAsLong());
            }
        });
        return out;
    }

    private JsonArray page(List<JsonObject> list, String page, String requester) {
        int from = page.equals("all") ? 0 : Integer.parseInt(page) * pageSize;
        int to = page.equals("all") ? list.size() : Math.min(list.size(), from + pageSize);
        JsonArray out = new JsonArray();
        for (int i = from; i < to; i++)
            out.add(view(list.get(i), requester));
        return out;
    }

    /** The image as the requester sees it: with its vote and favourite state */
    private JsonObject view(JsonObject image, String requester) {
        JsonObject copy = image.deepCopy();
        copy.add("vote", vote("image:" + image.get("id").getAsString(), requester));
        copy.addProperty("favorite", requester != null && favorites.contains(image.get("id").getAsString()));
        return copy;
    }

    private JsonElement vote(String key, String requester) {
        String vote = requester == null ? null : votes.get(key);
        return vote == null ? JsonNull.INSTANCE : new JsonPrimitive(vote);
    }

    /** In a gallery, a subreddit or the memes, rather than only inside an album or an account */
    private static boolean isPublic(JsonObject image) {
        return image.has("gallery") || image.has("section") || image.has("meme");
    }

    private static boolean matches(JsonObject image, String q) {
        String text = (string(image, "title") + " " + string(image, "description")).toLowerCase(Locale.ROOT);
        for (String word : (q == null ? "" : q).toLowerCase(Locale.ROOT).split("\\s+"))
            if (!text.contains(word))
                return false;
        return true;
    }

    private JsonObject image(String id) {
        JsonObject image = images.get(id);
        if (image == null) throw new IllegalArgumentException("No image " + id);
        return image;
    }

    private JsonObject comment(String id) {
        for (JsonObject c : comments)
            if (c.get("id").getAsString().equals(id))
                return c;
        throw new IllegalArgumentException("No comment " + id);
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String last(String[] s) {
        return s[s.length - 1];
    }

    private static int count(String dir, String vote) {
        return dir.equals(vote) ? 1 : 0;
    }

    private static void add(JsonObject o, String key, int delta) {
        o.addProperty(key, o.get(key).getAsInt() + delta);
    }

    /** Query and body parameters: url-encoded or multipart (whose files are kept as text) */
    private static Map<String, String> params(HttpExchange ex, String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        decode(query, params);
        byte[] body = read(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (split < 0 || name < 0 || name > split) continue;
                String key = part.substring(name + 6, part.indexOf('"', name + 6));
                String value = part.substring(split + 4, part.length() - 2);
                params.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else {
            decode(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void decode(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, JsonElement data) throws IOException {
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.addProperty("success", status == 200);
        out.addProperty("status", status);
        write(ex, status, out);
    }

    private static void write(HttpExchange ex, int status, JsonObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
