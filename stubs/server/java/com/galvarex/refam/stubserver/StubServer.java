// Stand-in for the app's server, for tests and local runs only: HTTPS on 443 and 3002, data from stubs/server/data.
package com.galvarex.refam.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the app's API under /app/api/ and the files under data/files on every host name. Writable
 * state (users, tokens, requests, support images) lives in a temp copy named by the system property
 * "stubserver.state", so every class loader of the JVM shares it.
 */
public final class StubServer {

    private static final String LOCK = "com.galvarex.refam.stubserver.lock";
    private static final String STATE_PROP = "stubserver.state";
    private static final String GATEWAY_PROP = "stubserver.gateway";
    private static final String API = "/app/api";
    private static final int[] PORTS = {443, 3002};
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    private StubServer() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("StubServer on ports 443 and 3002, data " + dataDir().toAbsolutePath());
        Thread.currentThread().join();
    }

    /** Starts the server once per JVM; later calls return at once. */
    public static void start() {
        synchronized (LOCK) {
            if (System.getProperty(STATE_PROP) != null) {
                return;
            }
            try {
                Path state = Files.createTempDirectory("stubserver");
                Runtime.getRuntime().addShutdownHook(new Thread(() -> deleteTree(state.toFile())));
                System.setProperty(STATE_PROP, state.toString());
                resetState();
                SSLContext ssl = sslContext();
                for (HttpsServer server : bind()) {
                    int port = server.getAddress().getPort();
                    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
                    server.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "stubserver-" + port);
                        t.setDaemon(true);
                        return t;
                    }));
                    server.createContext("/", StubServer::handle);
                    server.start();
                }
            } catch (Exception e) {
                System.clearProperty(STATE_PROP);
                throw new IllegalStateException("StubServer failed to start", e);
            }
        }
    }

    /** Binds both ports; while another JVM holds them (a parallel test run) waits up to 10 minutes. */
    private static HttpsServer[] bind() throws Exception {
        long start = System.currentTimeMillis();
        while (true) {
            HttpsServer[] servers = new HttpsServer[PORTS.length];
            try {
                for (int i = 0; i < PORTS.length; i++) {
                    servers[i] = HttpsServer.create(new InetSocketAddress(PORTS[i]), 0);
                }
                return servers;
            } catch (java.net.BindException e) {
                for (HttpsServer s : servers) {
                    if (s != null) {
                        s.stop(0);
                    }
                }
                if (System.currentTimeMillis() - start > 600_000) {
                    throw e;
                }
                if (System.currentTimeMillis() - start < 2000) {
                    System.err.println("StubServer: ports 443/3002 busy (another test JVM?), waiting");
                }
                Thread.sleep(2000);
            }
        }
    }

    /**
     * Plays a faulty network in front of the server for the requests whose path holds pathPart:
     * "page" answers 502 with a gateway's HTML page, "slow" answers a second late, "drop" closes the
     * connection unanswered and "chunked" sends files with no length. A null mode, or reset(), ends
     * it.
     */
    public static void gateway(String mode, String pathPart) {
        if (mode == null) {
            System.clearProperty(GATEWAY_PROP);
        } else {
            System.setProperty(GATEWAY_PROP, mode + " " + pathPart);
        }
    }

    private static String gatewayMode(HttpExchange ex) {
        String gateway = System.getProperty(GATEWAY_PROP);
        int space = gateway == null ? -1 : gateway.indexOf(' ');
        return space >= 0 && ex.getRequestURI().toString().contains(gateway.substring(space + 1))
                ? gateway.substring(0, space) : "";
    }

    /** Restores users and clears recorded requests, tokens and support images. */
    public static void reset() {
        gateway(null, null);
        synchronized (LOCK) {
            try {
                resetState();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The writable state: users, pwdRequests, pushTokens, supportRequests. */
    public static JsonObject state() {
        synchronized (LOCK) {
            try {
                return readState();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void deleteTree(java.io.File f) {
        java.io.File[] children = f.listFiles();
        if (children != null) {
            for (java.io.File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    static Path dataDir() {
        return Paths.get(System.getProperty("stubserver.dir", "stubs/server"), "data");
    }

    private static Path stateFile() {
        return Paths.get(System.getProperty(STATE_PROP), "state.json");
    }

    private static void resetState() throws IOException {
        JsonObject state = new JsonObject();
        state.add("users", readJson("users.json"));
        state.add("pwdRequests", new JsonArray());
        state.add("pushTokens", new JsonArray());
        state.add("supportRequests", new JsonArray());
        writeState(state);
    }

    private static JsonObject readState() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(stateFile()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void writeState(JsonObject state) throws IOException {
        Files.write(stateFile(), GSON.toJson(state).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonElement readJson(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(dataDir().resolve(name)), StandardCharsets.UTF_8));
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = "changeit".toCharArray();
        try (InputStream in = Files.newInputStream(dataDir().getParent().resolve("keystore.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        ctx.createSSLEngine();
        return ctx;
    }

    // ---- dispatch ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            String gateway = gatewayMode(ex);
            if (gateway.equals("slow")) {
                Thread.sleep(1000);
            }
            if (gateway.equals("drop")) {
                return;
            } else if (gateway.equals("page")) {
                byte[] page = "<html><body><h1>502 Bad Gateway</h1></body></html>".getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/html");
                ex.sendResponseHeaders(502, page.length);
                ex.getResponseBody().write(page);
            } else if (path.endsWith("/getCoverOfMagazine")) {
                sendFile(ex, "portadas", q.get("imageName"));
            } else if (path.endsWith("/thumb/") || path.endsWith("/thumb")) {
                sendFile(ex, "gallery", q.get("src"));
            } else if (path.endsWith("/gallery/get")) {
                sendFile(ex, "gallery", q.get("imageName"));
            } else if (path.endsWith("/cupons/get")) {
                sendFile(ex, "cupons", q.get("cuponName"));
            } else if (path.startsWith(API + "/")) {
                api(ex, method, path.substring(API.length()), q);
            } else {
                sendFile(ex, "", path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            error(ex, 500, "Error interno", 500);
        } finally {
            ex.close();
        }
    }

    private static void api(HttpExchange ex, String method, String path, Map<String, String> q) throws Exception {
        String[] seg = path.substring(1).split("/");
        boolean get = method.equals("GET");
        if (method.equals("POST") && path.equals("/auth/signin")) {
            signin(ex, body(ex));
        } else if (method.equals("POST") && path.equals("/auth/signup")) {
            signup(ex, body(ex));
        } else if (method.equals("PUT") && path.equals("/user/modify")) {
            modifyUser(ex, body(ex));
        } else if (method.equals("POST") && path.equals("/auth/changePwdRequest")) {
            changePwdRequest(ex, body(ex));
        } else if (method.equals("POST") && path.equals("/user/updateTokenOS")) {
            updateTokenOS(ex, body(ex));
        } else if (method.equals("POST") && path.equals("/support/request")) {
            supportRequest(ex);
        } else if (get && path.equals("/magazine/last")) {
            last(ex);
        } else if (get && path.equals("/magazine/getByDate")) {
            byDate(ex, q.get("year"), q.get("month"));
        } else if (get && path.equals("/magazine/lastMag")) {
            JsonObject mags = readJson("magazines.json").getAsJsonObject();
            send(ex, 200, publicMagazine(magazine(mags, mags.get("principal").getAsInt())));
        } else if (get && path.equals("/magazine/sargentoCartoon")) {
            send(ex, 200, readJson("magazines.json").getAsJsonObject().get("cartoons"));
        } else if (get && path.equals("/magazine/allPdf")) {
            allPdf(ex);
        } else if (get && seg.length == 3 && seg[0].equals("magazine") && seg[1].matches("\\d+")) {
            magazineDetail(ex, Integer.parseInt(seg[1]), seg[2]);
        } else if (get && path.equals("/gallery/albums")) {
            JsonArray out = new JsonArray();
            for (JsonElement a : albums()) {
                JsonObject o = a.getAsJsonObject().deepCopy();
                o.remove("medias");
                out.add(o);
            }
            send(ex, 200, out);
        } else if (get && seg.length == 3 && seg[0].equals("gallery") && seg[1].equals("albums")) {
            albumDetail(ex, seg[2]);
        } else if (get && path.equals("/gallery/images")) {
            JsonArray images = new JsonArray();
            for (JsonElement a : albums()) {
                images.addAll(a.getAsJsonObject().getAsJsonArray("medias"));
            }
            JsonObject out = new JsonObject();
            out.add("galleryImages", images);
            send(ex, 200, out);
        } else if (get && path.equals("/cupons")) {
            send(ex, 200, readJson("cupons.json"));
        } else {
            error(ex, 404, "Recurso no encontrado", 404);
        }
    }

    // ---- users ----

    private static void signin(HttpExchange ex, JsonObject body) throws IOException {
        synchronized (LOCK) {
            JsonObject state = readState();
            JsonObject user = findUser(state, "enrollment", str(body, "email"));
            if (user == null || !hash(str(user, "enrollment"), str(body, "password")).equals(str(user, "passwordHash"))) {
                error(ex, 401, "Matrícula o contraseña incorrecta", 777);
                return;
            }
            if (user.get("status").getAsInt() != 1) {
                error(ex, 403, "La cuenta no ha sido activada", 778);
                return;
            }
            byte[] b = new byte[24];
            RANDOM.nextBytes(b);
            StringBuilder token = new StringBuilder();
            for (byte x : b) {
                token.append(String.format("%02x", x));
            }
            user.addProperty("accessToken", token.toString());
            if (!str(body, "tokenFirebase").isEmpty()) {
                user.addProperty("tokenFirebase", str(body, "tokenFirebase"));
            }
            writeState(state);
            send(ex, 200, userResponse(user, "", user.get("status").getAsInt(), true));
        }
    }

    private static void signup(HttpExchange ex, JsonObject body) throws IOException {
        synchronized (LOCK) {
            JsonObject state = readState();
            String enrollment = str(body, "enrollment");
            if (enrollment.isEmpty() || str(body, "password").isEmpty()) {
                error(ex, 400, "Matrícula y contraseña son obligatorias", 400);
                return;
            }
            if (findUser(state, "enrollment", enrollment) != null) {
                error(ex, 409, "La matrícula ya está registrada", 409);
                return;
            }
            JsonArray users = state.getAsJsonArray("users");
            int id = 0;
            for (JsonElement u : users) {
                id = Math.max(id, u.getAsJsonObject().get("id").getAsInt());
            }
            JsonObject user = new JsonObject();
            user.addProperty("id", id + 1);
            for (String f : new String[]{"grade", "speciality", "completeName", "militarRegion", "militarZone",
                    "militarUnity", "birthDate", "gender", "enrollment", "email", "tokenFirebase"}) {
                user.addProperty(f, str(body, f));
            }
            user.addProperty("passwordHash", hash(enrollment, str(body, "password")));
            user.add("roles", new JsonArray());
            user.addProperty("status", 0);
            user.addProperty("accessToken", "");
            users.add(user);
            writeState(state);
            send(ex, 200, userResponse(user, "Registro exitoso, su cuenta será activada por el administrador", 0, false));
        }
    }

    private static void modifyUser(HttpExchange ex, JsonObject body) throws IOException {
        synchronized (LOCK) {
            JsonObject state = readState();
            JsonObject user = findUser(state, "id", str(body, "id"));
            if (user == null) {
                error(ex, 404, "Usuario no encontrado", 404);
                return;
            }
            if (str(body, "token").isEmpty() || !str(body, "token").equals(str(user, "accessToken"))) {
                error(ex, 401, "Sesión no válida, inicie sesión de nuevo", 401);
                return;
            }
            if (!hash(str(user, "enrollment"), str(body, "password")).equals(str(user, "passwordHash"))) {
                error(ex, 401, "Contraseña incorrecta", 777);
                return;
            }
            for (String f : new String[]{"grade", "email", "militarRegion", "militarZone", "militarUnity"}) {
                if (!str(body, f).isEmpty()) {
                    user.addProperty(f, str(body, f));
                }
            }
            writeState(state);
            send(ex, 200, userResponse(user, "Modificación exitosa", 0, false));
        }
    }

    private static void changePwdRequest(HttpExchange ex, JsonObject body) throws IOException {
        synchronized (LOCK) {
            JsonObject state = readState();
            JsonObject user = findUser(state, "enrollment", str(body, "enrollment"));
            if (user == null) {
                JsonObject out = new JsonObject();
                out.addProperty("status", 1);
                out.addProperty("message", "La matrícula no está registrada");
                send(ex, 200, out);
                return;
            }
            JsonObject req = new JsonObject();
            req.addProperty("enrollment", str(user, "enrollment"));
            req.addProperty("email", str(user, "email"));
            req.addProperty("time", System.currentTimeMillis());
            state.getAsJsonArray("pwdRequests").add(req);
            writeState(state);
            send(ex, 200, userResponse(user, "Se ha enviado un correo para restablecer su contraseña", 0, false));
        }
    }

    private static void updateTokenOS(HttpExchange ex, JsonObject body) throws IOException {
        synchronized (LOCK) {
            JsonObject state = readState();
            JsonObject user = findUser(state, "id", str(body, "id"));
            if (user == null || str(body, "tokenFirebase").isEmpty()) {
                error(ex, 404, "Usuario no encontrado", 404);
                return;
            }
            user.addProperty("tokenFirebase", str(body, "tokenFirebase"));
            JsonObject rec = new JsonObject();
            rec.addProperty("id", user.get("id").getAsInt());
            rec.addProperty("tokenFirebase", str(body, "tokenFirebase"));
            rec.addProperty("os", str(body, "os"));
            state.getAsJsonArray("pushTokens").add(rec);
            writeState(state);
            send(ex, 200, userResponse(user, "Token actualizado", 0, false));
        }
    }

    private static void supportRequest(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int bi = type == null ? -1 : type.indexOf("boundary=");
        if (bi < 0) {
            error(ex, 400, "Se esperaba multipart/form-data", 400);
            return;
        }
        byte[] data = readAll(ex.getRequestBody());
        byte[] delim = ("--" + type.substring(bi + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        JsonObject request = null;
        String imageName = null;
        byte[] image = null;
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(data, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(data, headEnd + 4, next - 2);
            String fileName = headerParam(head, "filename");
            if (fileName != null) {
                imageName = fileName;
                image = content;
            } else if ("supportRequest".equals(headerParam(head, "name"))) {
                request = JsonParser.parseString(new String(content, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            pos = next;
        }
        if (request == null || str(request, "problemDescription").trim().isEmpty()) {
            error(ex, 400, "La descripción del problema es obligatoria", 400);
            return;
        }
        synchronized (LOCK) {
            JsonObject state = readState();
            JsonArray list = state.getAsJsonArray("supportRequests");
            if (image != null) {
                String safe = (list.size() + 1) + "_" + Paths.get(imageName).getFileName().toString().replaceAll("[^A-Za-z0-9._-]", "_");
                Path dir = Paths.get(System.getProperty(STATE_PROP), "support");
                Files.createDirectories(dir);
                Files.write(dir.resolve(safe), image);
                request.addProperty("storedImage", dir.resolve(safe).toString());
            }
            list.add(request);
            writeState(state);
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", 0);
        out.addProperty("message", "Solicitud de soporte recibida");
        send(ex, 200, out);
    }

    private static JsonObject findUser(JsonObject state, String field, String value) {
        for (JsonElement u : state.getAsJsonArray("users")) {
            if (!value.isEmpty() && value.equals(str(u.getAsJsonObject(), field))) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject userResponse(JsonObject user, String message, int status, boolean withToken) {
        JsonObject out = new JsonObject();
        out.addProperty("id", user.get("id").getAsInt());
        out.addProperty("enrollment", str(user, "enrollment"));
        out.addProperty("email", str(user, "email"));
        out.add("roles", user.has("roles") ? user.get("roles") : new JsonArray());
        out.addProperty("accessToken", withToken ? str(user, "accessToken") : "");
        out.addProperty("message", message);
        out.addProperty("status", status);
        return out;
    }

    private static String hash(String enrollment, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((enrollment + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- magazines, gallery ----

    private static final String[] MONTHS = {"enero", "febrero", "marzo", "abril", "mayo", "junio", "julio",
            "agosto", "septiembre", "octubre", "noviembre", "diciembre"};

    private static void last(HttpExchange ex) throws IOException {
        JsonObject mags = readJson("magazines.json").getAsJsonObject();
        JsonArray found = new JsonArray();
        for (JsonElement id : mags.getAsJsonArray("latest")) {
            found.add(publicMagazine(magazine(mags, id.getAsInt())));
        }
        JsonObject out = new JsonObject();
        out.add("magazinesFound", found);
        send(ex, 200, out);
    }

    private static void byDate(HttpExchange ex, String year, String month) throws IOException {
        if (year == null || month == null || year.trim().isEmpty() || month.trim().isEmpty()) {
            error(ex, 400, "Indique año y mes", 400);
            return;
        }
        int m = -1;
        String mm = month.trim().toLowerCase();
        if (mm.matches("\\d{1,2}")) {
            m = Integer.parseInt(mm);
        } else {
            for (int i = 0; i < MONTHS.length; i++) {
                if (MONTHS[i].equals(mm)) {
                    m = i + 1;
                }
            }
        }
        JsonArray found = new JsonArray();
        for (JsonElement e : readJson("magazines.json").getAsJsonObject().getAsJsonArray("magazines")) {
            String date = str(e.getAsJsonObject(), "date");
            if (date.length() >= 7 && date.startsWith(year.trim() + "-") && Integer.parseInt(date.substring(5, 7)) == m) {
                found.add(publicMagazine(e.getAsJsonObject()));
            }
        }
        JsonObject out = new JsonObject();
        out.add("magazinesFound", found);
        send(ex, 200, out);
    }

    private static void allPdf(HttpExchange ex) throws IOException {
        for (JsonElement e : readJson("magazines.json").getAsJsonObject().getAsJsonArray("magazines")) {
            JsonObject m = e.getAsJsonObject();
            if ("pdf".equals(str(m, "typeSrc"))) {
                JsonObject out = new JsonObject();
                for (String f : new String[]{"title", "date", "status", "pdf", "coverPage"}) {
                    out.addProperty(f, str(m, f));
                }
                send(ex, 200, out);
                return;
            }
        }
        error(ex, 404, "Sin revistas PDF", 404);
    }

    private static void magazineDetail(HttpExchange ex, int id, String what) throws IOException {
        JsonObject m = magazine(readJson("magazines.json").getAsJsonObject(), id);
        if (m == null || !m.has("articles") || !(what.equals("articles") || what.equals("pages"))) {
            error(ex, 404, "Revista no encontrada", 404);
            return;
        }
        JsonObject out = new JsonObject();
        if (what.equals("articles")) {
            out.add("articles", m.get("articles"));
        } else {
            JsonObject inner = new JsonObject();
            inner.add("medias", m.get("medias"));
            inner.add("pages", m.get("articles"));
            out.add("magazines", inner);
        }
        send(ex, 200, out);
    }

    private static JsonObject magazine(JsonObject mags, int id) {
        for (JsonElement e : mags.getAsJsonArray("magazines")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject publicMagazine(JsonObject m) {
        JsonObject o = m.deepCopy();
        o.remove("articles");
        o.remove("medias");
        return o;
    }

    private static JsonArray albums() throws IOException {
        return readJson("albums.json").getAsJsonObject().getAsJsonArray("albums");
    }

    private static void albumDetail(HttpExchange ex, String id) throws IOException {
        for (JsonElement a : albums()) {
            if (id.equals(str(a.getAsJsonObject(), "id"))) {
                JsonObject out = new JsonObject();
                out.add("medias", a.getAsJsonObject().get("medias"));
                send(ex, 200, out);
                return;
            }
        }
        error(ex, 404, "Álbum no encontrado", 404);
    }

    // ---- helpers ----

    private static void sendFile(HttpExchange ex, String dir, String name) throws IOException {
        Path base = dataDir().resolve("files").resolve(dir).toAbsolutePath().normalize();
        Path file = name == null ? base : base.resolve(name.replaceFirst("^/+", "")).normalize();
        if (name == null || !file.startsWith(base) || !Files.isRegularFile(file)) {
            error(ex, 404, "Archivo no encontrado", 404);
            return;
        }
        String n = file.getFileName().toString();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".html") ? "text/html; charset=utf-8"
                : n.endsWith(".pdf") ? "application/pdf" : n.endsWith(".mp4") ? "video/mp4"
                : n.endsWith(".css") ? "text/css" : n.endsWith(".js") ? "application/javascript"
                : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        byte[] bytes = Files.readAllBytes(file);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, gatewayMode(ex).equals("chunked") ? 0 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void error(HttpExchange ex, int code, String message, int errorCode) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        o.addProperty("errorCode", errorCode);
        send(ex, code, o);
    }

    private static void send(HttpExchange ex, int code, JsonElement body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String s = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        JsonElement e = s.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(s);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String p : raw.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static String headerParam(String head, String param) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + param + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
