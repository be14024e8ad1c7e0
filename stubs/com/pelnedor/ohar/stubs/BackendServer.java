// Stand-in for the app's HTTP backend (api/ApiService.kt) and for the sign-in service behind its
// registry endpoints: a loopback server that answers every endpoint the app calls from the data in
// stubs/backend-data.json, filtering, paging, counting and searching from the request.
package com.pelnedor.ohar.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.StreamSupport;

public final class BackendServer {
    private static final String API = "/api/v0/";
    private static final Duration CODE_LIFETIME = Duration.ofMinutes(5);
    /** Channel names by the DeliveryTarget value that the app sends (1 Telegram, 2 Max). */
    private static final String[] CHANNELS = {"", "Telegram", "Max"};
    private static final String[] OSCILLOGRAM_FILTERS = {"Brand", "Model", "Engine", "EcuNumber"};
    private static final String[] PINOUT_FILTERS = {"Brand", "EcuVendor", "SchemeType", "EcuNumber", "PinoutType"};

    private record Code(String value, Instant expires) {}
    private record Session(String phone, Instant expires) {}
    private record Reply(int status, JsonElement body) {}

    private static BackendServer shared;

    private final JsonObject data;
    private final Duration accessTokenLifetime;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Code> pendingCodes = new ConcurrentHashMap<>();
    private final Map<String, Session> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

    private BackendServer(JsonObject data, Duration accessTokenLifetime, int port) throws IOException {
        this.data = data;
        this.accessTokenLifetime = accessTokenLifetime;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend-stub");
            thread.setDaemon(true);
            return thread;
        }));
    }

    /** Starts on the given loopback port (0 takes a free one). */
    public static BackendServer start(int port, Path dataFile, Duration accessTokenLifetime) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        BackendServer backend = new BackendServer(data, accessTokenLifetime, port);
        backend.server.start();
        return backend;
    }

    /** The one server of this class loader, started on a free port by the first call. */
    public static synchronized BackendServer shared(Path dataFile, Duration accessTokenLifetime) throws IOException {
        if (shared == null) shared = start(0, dataFile, accessTokenLifetime);
        return shared;
    }

    /** Arguments: port (8080), data file (stubs/backend-data.json), access-token lifetime in seconds (900). */
    public static void main(String[] args) throws IOException {
        BackendServer backend = start(
                args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/backend-data.json"),
                Duration.ofSeconds(args.length > 2 ? Long.parseLong(args[2]) : 900));
        System.out.println("Backend stand-in at " + backend.baseUrl() + " (run the app with -Dohar.api.url=" + backend.baseUrl() + ")");
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The code last sent to the phone, while it is still pending. */
    public String pendingCode(String phone) {
        Code code = pendingCodes.get(phone);
        return code == null || code.expires().isBefore(Instant.now()) ? null : code.value();
    }

    public void setSoftwareVersion(String softwareName, String minVersion, String actualVersion) {
        JsonObject version = find(data.getAsJsonArray("softwareVersions"), "softwareName", softwareName);
        version.addProperty("minVersion", minVersion);
        version.addProperty("actualVersion", actualVersion);
    }

    /** Every access token issued so far stops being accepted; refresh tokens stay valid. */
    public void expireAccessTokens() {
        accessTokens.clear();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getRawPath();
            List<String> segments = new ArrayList<>();
            for (String segment : path.substring(Math.min(path.length(), API.length())).split("/")) {
                segments.add(decode(segment));
            }
            reply = path.startsWith(API)
                    ? route(exchange.getRequestMethod() + " " + String.join("/", segments), segments,
                            query(exchange.getRequestURI().getRawQuery()), exchange)
                    : null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(400, null);
        }
        if (reply == null) reply = new Reply(404, null);
        byte[] body = reply.body() == null ? null : new Gson().toJson(reply.body()).getBytes(StandardCharsets.UTF_8);
        if (body != null) exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status(), body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private Reply route(String route, List<String> s, Map<String, String> q, HttpExchange exchange) throws IOException {
        String producer = s.size() > 2 ? s.get(2) : "";
        switch (route) {
            case "POST registry/auth/code/request": return requestCode(body(exchange));
            case "POST registry/auth/code/validation": return validateCode(body(exchange));
            case "POST registry/oauth/token/tokens/refresh": return refresh(body(exchange));
            case "GET registry/users": {
                String phone = signedInPhone(exchange);
                return phone == null ? new Reply(401, null) : ok(find(data.getAsJsonArray("users"), "phoneNumber", phone).get("info"));
            }
            case "GET ohar/injectors/titles/list": return ok(producer(q.get("injectorProducer")).get("titles"));
            case "GET ohar/injectors/fieldchanges/offers": return offers(q.get("injectorDataFieldId"), signedInPhone(exchange));
            case "POST ohar/injectors/fieldchanges": return proposeChange(body(exchange), signedInPhone(exchange));
            case "GET ohar/spareparts/list/page": return sparePartsPage(q);
            case "GET ohar/spareparts/vendor":
                return ok(filter(data.getAsJsonArray("spareParts"), part -> text(part, "vendorCode").equalsIgnoreCase(q.get("vendorCode"))));
            case "GET ohar/spareparts/accessibility": return stockFlags(q.get("injectorProducer"), q.get("injectorNumber"));
            case "GET ohar/software/version": return ok(find(data.getAsJsonArray("softwareVersions"), "softwareName", q.get("softwareName")));
            case "GET ohar/salesmans/info/public": return ok(find(data.getAsJsonArray("salesmen"), "id", q.get("salesmanId")));
            case "GET firmwares/oscillograms": return ok(search(data.getAsJsonArray("oscillograms"), OSCILLOGRAM_FILTERS, q));
            case "GET firmwares/pinouts": return ok(search(data.getAsJsonArray("pinouts"), PINOUT_FILTERS, q));
            case "GET firmwares/lookups/oscillograms": return ok(lookups(data.getAsJsonArray("oscillograms"), OSCILLOGRAM_FILTERS));
            case "GET firmwares/lookups/pinouts": return ok(lookups(data.getAsJsonArray("pinouts"), PINOUT_FILTERS));
            default: break;
        }
        if (route.startsWith("GET firmwares/oscillograms/") && s.size() == 3) return ok(find(data.getAsJsonArray("oscillograms"), "id", s.get(2)));
        if (route.startsWith("GET firmwares/pinouts/") && s.size() == 3) return ok(find(data.getAsJsonArray("pinouts"), "id", s.get(2)));
        if (!route.startsWith("GET ohar/injectors/")) return null;
        String rest = String.join("/", s.subList(3, s.size()));
        switch (rest) {
            case "numbers": {
                JsonArray numbers = new JsonArray();
                injectors(producer).forEach(injector -> numbers.add(injector.getAsJsonObject().get("number")));
                return ok(numbers);
            }
            case "counts": {
                JsonObject counts = new JsonObject();
                for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("producers").entrySet()) {
                    if (producer.equals("None") || producer.equals(entry.getKey())) {
                        counts.addProperty(entry.getKey(), entry.getValue().getAsJsonObject().getAsJsonArray("injectors").size());
                    }
                }
                return ok(counts);
            }
            case "replaceable/field": {
                int index = Integer.parseInt(q.get("index"));
                JsonArray numbers = new JsonArray();
                for (JsonElement injector : injectors(producer)) {
                    JsonObject field = field(injector.getAsJsonObject(), index);
                    if (field != null && values(text(field, "dataText")).contains(q.getOrDefault("data", "").trim().toLowerCase())) {
                        numbers.add(injector.getAsJsonObject().get("number"));
                    }
                }
                return ok(numbers);
            }
            case "": return injectorData(producer, q.get("injectorNumber"));
            default: return null;
        }
    }

    // --- sign-in ---

    private Reply requestCode(JsonObject request) {
        String phone = text(request, "PhoneNumber");
        int target = request.has("DeliveryTarget") ? request.get("DeliveryTarget").getAsInt() : 0;
        JsonObject user = find(data.getAsJsonArray("users"), "phoneNumber", phone);
        if (user == null || target < 1 || target >= CHANNELS.length
                || !user.getAsJsonArray("channels").contains(new JsonPrimitive(CHANNELS[target]))) {
            return new Reply(404, null);
        }
        if (pendingCode(phone) != null) return new Reply(409, null);
        String code = String.format("%05d", random.nextInt(100_000));
        pendingCodes.put(phone, new Code(code, Instant.now().plus(CODE_LIFETIME)));
        System.out.println("[backend stand-in] code for " + phone + " via " + CHANNELS[target] + ": " + code);
        return new Reply(202, null);
    }

    private Reply validateCode(JsonObject request) {
        String phone = text(request, "PhoneNumber");
        String code = pendingCode(phone);
        if (code == null || !code.equals(text(request, "Code"))) return new Reply(400, null);
        pendingCodes.remove(phone);
        return ok(issueTokens(phone));
    }

    private Reply refresh(JsonObject request) {
        String phone = refreshTokens.remove(text(request, "RefreshToken"));
        if (phone == null) return new Reply(401, null);
        accessTokens.remove(text(request, "AccessToken"));
        return ok(issueTokens(phone));
    }

    private JsonObject issueTokens(String phone) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, new Session(phone, Instant.now().plus(accessTokenLifetime)));
        refreshTokens.put(refresh, phone);
        JsonObject tokens = new JsonObject();
        tokens.addProperty("AccessToken", access);
        tokens.addProperty("RefreshToken", refresh);
        return tokens;
    }

    /** The phone of the bearer token's user, or null when the request carries no valid access token. */
    private String signedInPhone(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) return null;
        Session session = accessTokens.get(header.substring("Bearer ".length()).trim());
        return session == null || session.expires().isBefore(Instant.now()) ? null : session.phone();
    }

    // --- injectors ---

    private JsonObject producer(String key) {
        JsonObject producers = data.getAsJsonObject("producers");
        if (key != null && producers.has(key)) return producers.getAsJsonObject(key);
        JsonObject empty = new JsonObject();
        empty.add("titles", new JsonArray());
        empty.add("injectors", new JsonArray());
        return empty;
    }

    private JsonArray injectors(String producer) {
        return producer(producer).getAsJsonArray("injectors");
    }

    private static JsonObject field(JsonObject injector, int index) {
        return find(injector.getAsJsonArray("fields"), "index", String.valueOf(index));
    }

    /** The field's value split at "|", trimmed and lower-cased. */
    private static List<String> values(String dataText) {
        return java.util.Arrays.stream(dataText.split("\\|")).map(v -> v.trim().toLowerCase()).filter(v -> !v.isEmpty()).toList();
    }

    /** A field is in stock while some seller has a spare part with its value as vendor code. */
    private boolean inStock(String dataText) {
        return !filter(data.getAsJsonArray("spareParts"), part -> text(part, "vendorCode").equalsIgnoreCase(dataText)
                && part.get("count").getAsInt() > 0).isEmpty();
    }

    private Reply stockFlags(String producer, String number) {
        JsonObject injector = find(injectors(producer), "number", number);
        if (injector == null) return new Reply(404, null);
        int size = producer(producer).getAsJsonArray("titles").size();
        for (JsonElement field : injector.getAsJsonArray("fields")) {
            size = Math.max(size, field.getAsJsonObject().get("index").getAsInt() + 1);
        }
        JsonArray flags = new JsonArray();
        for (int i = 0; i < size; i++) {
            JsonObject field = field(injector, i);
            flags.add(field != null && inStock(text(field, "dataText")));
        }
        return ok(flags);
    }

    private Reply injectorData(String producer, String number) {
        JsonObject injector = find(injectors(producer), "number", number);
        if (injector == null) return new Reply(404, null);
        JsonArray titles = producer(producer).getAsJsonArray("titles");
        JsonArray fields = new JsonArray();
        for (JsonElement element : injector.getAsJsonArray("fields")) {
            JsonObject field = element.getAsJsonObject().deepCopy();
            int index = field.get("index").getAsInt();
            field.addProperty("title", index < titles.size() ? titles.get(index).getAsString() : "");
            field.addProperty("isInStock", inStock(text(field, "dataText")));
            String fieldId = text(field, "dataFieldId");
            field.addProperty("proposedChangesCount",
                    filter(data.getAsJsonArray("fieldChangeOffers"), o -> text(o, "injectorDataFieldId").equals(fieldId)).size());
            fields.add(field);
        }
        JsonObject reply = injector.deepCopy();
        reply.addProperty("producer", producer);
        reply.add("fields", fields);
        return ok(reply);
    }

    // --- field changes ---

    private Reply offers(String dataFieldId, String phone) {
        JsonArray offers = new JsonArray();
        for (JsonElement element : filter(data.getAsJsonArray("fieldChangeOffers"), o -> text(o, "injectorDataFieldId").equals(dataFieldId))) {
            JsonObject offer = element.getAsJsonObject().deepCopy();
            offer.addProperty("isOwner", phone != null && phone.equals(text(offer, "ownerPhone")));
            offer.remove("ownerPhone");
            offers.add(offer);
        }
        return ok(offers);
    }

    private Reply proposeChange(JsonObject request, String phone) {
        if (phone == null) return new Reply(401, null);
        String fieldId = text(request, "injectorDataFieldId");
        boolean fieldExists = data.getAsJsonObject("producers").entrySet().stream()
                .flatMap(p -> StreamSupport.stream(p.getValue().getAsJsonObject().getAsJsonArray("injectors").spliterator(), false))
                .flatMap(i -> StreamSupport.stream(i.getAsJsonObject().getAsJsonArray("fields").spliterator(), false))
                .anyMatch(f -> text(f.getAsJsonObject(), "dataFieldId").equals(fieldId));
        if (!fieldExists) return new Reply(404, null);
        JsonArray offers = data.getAsJsonArray("fieldChangeOffers");
        synchronized (offers) {
            if (!filter(offers, o -> text(o, "injectorDataFieldId").equals(fieldId) && text(o, "ownerPhone").equals(phone)
                    && text(o, "changeState").equals("Active")).isEmpty()) {
                return new Reply(409, null);
            }
            JsonObject offer = new JsonObject();
            offer.addProperty("id", UUID.randomUUID().toString());
            offer.addProperty("injectorDataFieldId", fieldId);
            offer.addProperty("changeData", text(request, "changes"));
            offer.addProperty("changeState", "Active");
            offer.addProperty("likes", 0);
            offer.addProperty("dislikes", 0);
            offer.addProperty("ownerPhone", phone);
            offers.add(offer);
            JsonObject reply = offer.deepCopy();
            reply.remove("ownerPhone");
            reply.addProperty("isOwner", true);
            return ok(reply);
        }
    }

    // --- spare parts, oscillograms, pinouts ---

    private Reply sparePartsPage(Map<String, String> q) {
        String salesmanId = q.get("SalesmanId");
        JsonArray parts = filter(data.getAsJsonArray("spareParts"), p -> salesmanId == null || salesmanId.equals(text(p, "salesmanId")));
        int skip = intParam(q, "SkipTakeFilter.Skip", 0);
        int take = intParam(q, "SkipTakeFilter.Take", 50);
        JsonObject page = new JsonObject();
        page.add("items", page(parts, skip, take));
        page.addProperty("totalCount", parts.size());
        page.addProperty("skip", skip);
        page.addProperty("take", take);
        return ok(page);
    }

    /** Items equal (ignoring case) to every filter given, containing search in any of those fields or the description, paged by skip/take. */
    private static JsonArray search(JsonArray items, String[] filters, Map<String, String> q) {
        String search = q.getOrDefault("search", "").trim().toLowerCase();
        JsonArray found = filter(items, item -> {
            for (String filter : filters) {
                String wanted = q.get(filter);
                if (wanted != null && !text(item, key(filter)).equalsIgnoreCase(wanted.trim())) return false;
            }
            if (search.isEmpty()) return true;
            for (String filter : filters) {
                if (text(item, key(filter)).toLowerCase().contains(search)) return true;
            }
            return text(item, "description").toLowerCase().contains(search);
        });
        return page(found, intParam(q, "skip", 0), intParam(q, "take", 50));
    }

    /** For each filter field the distinct values, sorted, under the plural key (brands, ecuVendors…). */
    private static JsonObject lookups(JsonArray items, String[] filters) {
        JsonObject lookups = new JsonObject();
        for (String filter : filters) {
            TreeSet<String> values = new TreeSet<>();
            items.forEach(item -> values.add(text(item.getAsJsonObject(), key(filter))));
            values.remove("");
            JsonArray list = new JsonArray();
            values.forEach(list::add);
            lookups.add(key(filter) + "s", list);
        }
        return lookups;
    }

    // --- helpers ---

    private static String key(String queryName) {
        return Character.toLowerCase(queryName.charAt(0)) + queryName.substring(1);
    }

    private static JsonArray page(JsonArray items, int skip, int take) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, skip); i < items.size() && i < skip + take; i++) page.add(items.get(i));
        return page;
    }

    private static JsonArray filter(JsonArray items, Predicate<JsonObject> predicate) {
        JsonArray found = new JsonArray();
        for (JsonElement item : items) {
            if (predicate.test(item.getAsJsonObject())) found.add(item);
        }
        return found;
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        JsonArray found = filter(items, item -> text(item, key).equals(value == null ? null : value.trim()));
        return found.isEmpty() ? null : found.get(0).getAsJsonObject();
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int intParam(Map<String, String> q, String name, int fallback) {
        return q.containsKey(name) ? Integer.parseInt(q.get(name)) : fallback;
    }

    private static Reply ok(JsonElement body) {
        return body == null ? new Reply(404, null) : new Reply(200, body);
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return params;
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }
}
