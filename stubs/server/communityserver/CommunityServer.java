/*
 * A stand-in for the community's server and the object store, for tests and local runs.
 *
 * It keeps the community's state in memory, loaded at start from the data file named by the
 * system property "adsmart.data" (default stubs/server/community.json, relative to the working
 * directory), and computes every answer from that state and the request. It serves the app's API
 * paths (/sc/app/...), parameters in the query string or a POST's form body, answering
 * {"res_code","res_msg","res_data"}; the object store, which answers the OSS SDK's PutObject and
 * GetObject on the app's bucket at /<bucket>/<object> (path style, as the SDK sends for an IP
 * endpoint; a signed PUT stores the bytes, GET returns them as from a public-read bucket, 404 when
 * unknown; the signature itself is not checked);
 * and the power-on ad's page at /ad.html.
 * Only the JDK's HTTP server and Gson. Not part of the app.
 */
package communityserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class CommunityServer {

    // The community's state, readable by tests in-process (lock on this server to read it while
    // requests run). Every record is a JsonObject with the field names the data file uses.
    public final List<JsonObject> communities = new ArrayList<>(), buildings = new ArrayList<>(),
            houses = new ArrayList<>(), residents = new ArrayList<>(),
            residentHouses = new ArrayList<>(), announcements = new ArrayList<>(),
            announcementReads = new ArrayList<>(), activities = new ArrayList<>(),
            applies = new ArrayList<>(), assessments = new ArrayList<>(),
            repairs = new ArrayList<>(), complains = new ArrayList<>(),
            circles = new ArrayList<>(), banners = new ArrayList<>();
    public JsonObject powerAdvertisement;
    /** app_login_token -> resident_id; one token per resident, the latest login's. */
    public final Map<String, String> tokens = new HashMap<>();
    /** phone -> the last code sent to it and not yet used. */
    public final Map<String, String> codes = new HashMap<>();
    /** The app's OSS bucket (AliyunOSSUpload's), the one bucket the object store holds. */
    public static final String BUCKET = "adsmart-community";
    /** The object store: object name -> bytes. */
    public final Map<String, byte[]> objects = new HashMap<>();
    /** While true every request is answered 503, as by a server down for a moment (tests set it). */
    public volatile boolean down;

    private static final String[] IDENTITY = {"", "户主", "户主家庭成员", "租客", "租客家庭成员"};
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Map<String, Route> routes = new HashMap<>();
    private final Random random = new Random();
    private long seq = 1000;
    private HttpServer http;
    private ExecutorService pool;

    public static CommunityServer start(int port) {
        CommunityServer s = new CommunityServer();
        try {
            s.load(new File(System.getProperty("adsmart.data", "stubs/server/community.json")));
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "community-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        CommunityServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("community server on http://127.0.0.1:" + s.port());
    }

    /** The resident with this phone, or null. */
    public synchronized JsonObject resident(String phone) {
        return find(residents, "resident_phone", phone);
    }

    private CommunityServer() {
        String l = "/sc/app/system/appLogin/", n = "/sc/app/system/appAnnouncement/",
                ad = "/sc/app/advertisement/", c = "/sc/app/appCircle/", rp = "/sc/app/appRepairs/",
                cp = "/sc/app/appComplain/", ac = "/sc/app/appActivity/", rs = "/sc/app/appResident/";
        on("POST", l + "login", false, this::login);
        on("GET", l + "chekResidentPhone", false, r -> { account(r.p("resident_phone")); return null; });
        on("GET", l + "appSendMessage", false, r -> { account(r.p("resident_phone")); return newCode(r.p("resident_phone")); });
        on("POST", l + "changeLoginPassword", false, this::changePassword);
        on("GET", l + "changeChannelId", true, this::changeChannel);
        on("GET", l + "logOut", true, r -> { tokens.remove(r.p("app_login_token")); return null; });
        on("POST", l + "passwordVerify", true, r -> {
            if (!s(r.me, "login_password").equals(r.p("login_password"))) throw no("密码错误");
            return null;
        });
        on("GET", l + "personalInformationChange", true, this::changePerson);
        on("GET", l + "residentPhoneChange", true, this::changePhone);
        on("GET", l + "residentPhoneVerify", true, r -> { newPhone(r.p("resident_phone")); return null; });
        on("GET", l + "identityCardVerify", true, r -> { checkCard(r.p("identity_card"), r.me); return null; });
        on("GET", l + "headPortraitChange", true, this::changeHead);
        on("GET", l + "sendVerifyMessage", true, r -> {
            if (!isPhone(r.p("resident_phone"))) throw no("手机号格式不正确，请重新输入");
            return newCode(r.p("resident_phone"));
        });

        on("GET", n + "unreadCharacteristic", true, r -> {
            for (JsonObject x : notices(r.me)) if ("1".equals(s(x, "is_read"))) return true;
            return false;
        });
        on("GET", n + "AppAnnouncementRead", true, this::readNotice);
        on("GET", n + "AppAnnouncementPage", true, r -> page(notices(r.me), r, x -> x));
        on("GET", n + "AppAnnouncementDetail", true, this::noticeDetail);
        on("GET", "/sc/app/system/appAssessment/appAssessmentList", true, this::assessmentList);
        on("POST", ad + "appBanner", true, r -> {
            JsonArray a = new JsonArray();
            for (JsonObject b : banners) a.add(advertisement(b, r));
            return a;
        });
        on("POST", ad + "appPowerAdvertisement", true, r -> advertisement(powerAdvertisement, r));

        on("GET", c + "appCirclePage", true, r -> circlePage(r, null));
        on("GET", c + "getUserCirclePage", true, r -> circlePage(r, r.p("resident_id")));
        on("GET", c + "refreshCircle", true, r -> circleJson(circle(r.p("circle_id")), r));
        on("POST", c + "circleThumbsAdd", true, this::thumbsAdd);
        on("POST", c + "circleThumbsDelete", true, this::thumbsDelete);
        on("POST", c + "circleCommentAdd", true, this::commentAdd);
        on("POST", c + "circleCommentDelete", true, this::commentDelete);
        on("POST", c + "circleDelete", true, r -> {
            JsonObject x = circle(r.p("circle_id"));
            if (!s(x, "resident_id").equals(s(r.me, "resident_id"))) throw no("只能删除自己发布的动态");
            circles.remove(x);
            return null;
        });
        on("GET", c + "getCommunityList", true, r -> {
            JsonArray a = new JsonArray();
            for (String id : communitiesOf(r.me)) a.add(copy(find(communities, "community_id", id), "community_id", "community_name"));
            return a;
        });
        on("POST", c + "circleAdd", true, this::circleAdd);

        on("GET", rp + "appRepairsPage", true, r -> issuePage(r, "repairs", repairs));
        on("GET", rp + "appRepairsDetail", true, r -> issueDetail(r, "repairs", repairs));
        on("POST", rp + "appRepairsAdd", true, r -> issueAdd(r, "repairs", repairs));
        on("GET", rp + "getHouseList", true, this::houseList);
        on("GET", cp + "appComplainPage", true, r -> issuePage(r, "complain", complains));
        on("GET", cp + "appComplainDetail", true, r -> issueDetail(r, "complain", complains));
        on("POST", cp + "appComplainAdd", true, r -> issueAdd(r, "complain", complains));

        on("GET", ac + "appActivityPage", true, r -> {
            List<JsonObject> l2 = new ArrayList<>();
            Set<String> mine = communitiesOf(r.me);
            for (JsonObject a : activities) if (mine.contains(s(a, "community_id"))) l2.add(a);
            l2.sort(newest("create_time", "activity_id"));
            return page(l2, r, x -> activityRow(x, r));
        });
        on("GET", ac + "appActivityDetail", true, this::activityDetail);
        on("POST", ac + "appApply", true, this::apply);
        on("POST", ac + "appApplyCancel", true, this::applyCancel);

        on("GET", rs + "residentHousePage", true, r -> {
            List<JsonObject> l2 = links(r.me);
            l2.sort(Comparator.comparingLong(x -> num(s(x, "resident_house_id"))));
            return page(l2, r, this::roomRow);
        });
        on("GET", rs + "verifyResident", true, this::verifyResident);
        on("POST", rs + "residentHouseAdd", true, this::houseAdd);
        on("GET", rs + "residentPage", true, this::memberPage);
        on("POST", rs + "residentHouseDelete", true, this::houseDelete);
        on("POST", rs + "changeTenementContractTime", true, this::changeContract);
    }

    // ------------------------------------------------------------------ HTTP

    private interface Handler {
        Object answer(Req r);
    }

    private static class Route {
        final String method;
        final boolean auth;
        final Handler handler;

        Route(String method, boolean auth, Handler handler) {
            this.method = method;
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** One API request: its query parameters, the resident its token names, the storage base. */
    private static class Req {
        Map<String, String> q = new HashMap<>();
        JsonObject me;
        String host, base, code = "200";

        String p(String k) {
            String v = q.get(k);
            return v == null ? "" : v;
        }
    }

    /** A refusal: answered with res_code "400" and the message the app shows. */
    private static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    private static Refused no(String message) {
        return new Refused(message);
    }

    private void on(String method, String path, boolean auth, Handler h) {
        routes.put(path, new Route(method, auth, h));
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            if (down) {
                send(ex, 503, "text/plain", new byte[0]);
                return;
            }
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + port();
            if (path.startsWith("/" + BUCKET + "/")) {
                store(ex, path.substring(BUCKET.length() + 2));
                return;
            }
            if (path.equals("/ad.html")) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>社区服务</title></head>"
                        + "<body><h2>社区便民服务</h2><p>家政保洁、家电维修、送水上门，一键预约。</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!route.method.equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req r = new Req();
            r.host = host;
            r.base = "http://" + host + "/" + BUCKET;
            String raw = ex.getRequestURI().getRawQuery();
            if (route.method.equals("POST")) {
                // the app's POST sends its parameters as a form body
                raw = (raw == null ? "" : raw + "&") + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            }
            if (raw != null) for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                r.q.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
            JsonObject out = new JsonObject();
            synchronized (this) {
                String id = tokens.get(r.p("app_login_token"));
                r.me = id == null ? null : find(residents, "resident_id", id);
                if (route.auth && r.me == null) {
                    out.addProperty("res_code", "403");
                    out.addProperty("res_msg", "登录已失效，请重新登录");
                } else {
                    try {
                        JsonElement data = tree(route.handler.answer(r));
                        out.addProperty("res_code", r.code);
                        out.addProperty("res_msg", "成功");
                        out.add("res_data", data);
                    } catch (Refused e) {
                        out.addProperty("res_code", "400");
                        out.addProperty("res_msg", e.getMessage());
                    }
                }
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void store(HttpExchange ex, String name) throws IOException {
        if (ex.getRequestMethod().equals("PUT")) {
            byte[] body = ex.getRequestBody().readAllBytes();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("OSS ")) {
                // OSS gives this 403 an XML error body; the stub sends plain text.
                send(ex, 403, "text/plain", "unsigned".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (name.isEmpty()) {
                send(ex, 400, "text/plain", "no name".getBytes(StandardCharsets.UTF_8));
                return;
            }
            synchronized (this) {
                objects.put(name, body);
            }
            // OSS answers a PutObject with the object's ETag header; this stub sends a bare 200
            // with no ETag.
            send(ex, 200, "text/plain", new byte[0]);
        } else if (ex.getRequestMethod().equals("GET")) {
            byte[] body;
            synchronized (this) {
                body = objects.get(name);
            }
            // OSS answers a missing object with 404 and an XML error body, and serves the
            // Content-Type stored at upload; this stub answers plain text and picks the type from
            // the name's ending alone, so anything but .png or .jpg comes back as
            // application/octet-stream.
            if (body == null) send(ex, 404, "text/plain", "no such object".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                    : "application/octet-stream", body);
        } else {
            // OSS also serves HEAD and DELETE on objects; this stub answers every method but PUT
            // and GET with 405.
            send(ex, 405, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    private static JsonElement tree(Object o) {
        if (o == null) return JsonNull.INSTANCE;
        if (o instanceof JsonElement) return (JsonElement) o;
        if (o instanceof Boolean) return new JsonPrimitive((Boolean) o);
        return new JsonPrimitive(String.valueOf(o));
    }

    // ------------------------------------------------------------------ loading the data file

    private void load(File file) throws IOException {
        JsonObject d = GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), JsonObject.class);
        String[] keys = {"communities", "buildings", "houses", "residents", "resident_houses", "announcements",
                "activities", "activity_applies", "repairs", "complains", "circles", "banner"};
        List<List<JsonObject>> into = List.of(communities, buildings, houses, residents, residentHouses,
                announcements, activities, applies, repairs, complains, circles, banners);
        for (int i = 0; i < keys.length; i++) {
            if (d.has(keys[i])) for (JsonElement e : d.getAsJsonArray(keys[i])) into.get(i).add(e.getAsJsonObject());
        }
        powerAdvertisement = d.getAsJsonObject("power_advertisement");
        // a house's detail, community and issue come from its building
        for (JsonObject h : houses) {
            JsonObject b = find(buildings, "building_id", s(h, "building_id"));
            JsonObject c = find(communities, "community_id", s(b, "community_id"));
            h.addProperty("community_id", s(b, "community_id"));
            h.addProperty("issue_id", s(b, "issue_id"));
            h.addProperty("house_detail", s(c, "community_name") + s(b, "building_name") + s(h, "house_name"));
        }
        // read records per resident of the notice's community, unread for those it names
        for (JsonObject a : announcements) {
            JsonArray unread = a.has("unread_by") ? a.remove("unread_by").getAsJsonArray() : new JsonArray();
            for (JsonObject res : residents) {
                if (communitiesOf(res).contains(s(a, "community_id"))) {
                    readRecord(a, res, unread.contains(new JsonPrimitive(s(res, "resident_id"))));
                }
            }
        }
        // property assessments: one a month from each house's monthly fee, the previous year
        // whole and the current year up to this month
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        for (JsonObject h : houses) {
            if (!h.has("property_fee")) continue;
            for (int y = year - 1; y <= year; y++) {
                for (int m = 1; m <= (y == year ? now.get(Calendar.MONTH) + 1 : 12); m++) {
                    JsonObject a = new JsonObject();
                    a.addProperty("assessment_id", s(h, "house_number_id") + String.format("%04d%02d", y, m));
                    a.addProperty("house_number_id", s(h, "house_number_id"));
                    a.addProperty("assessment_month", String.format("%04d-%02d", y, m));
                    a.addProperty("property_receivables", s(h, "property_fee"));
                    assessments.add(a);
                }
            }
        }
        // the object store's seed: files beside the data file, and plain solid-colour images
        if (d.has("store_files")) for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("store_files").entrySet()) {
            objects.put(e.getKey(), Files.readAllBytes(new File(file.getAbsoluteFile().getParentFile(), e.getValue().getAsString()).toPath()));
        }
        if (d.has("store_colours")) for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("store_colours").entrySet()) {
            objects.put(e.getKey(), png(160, 90, Integer.parseInt(e.getValue().getAsString(), 16)));
        }
    }

    /** A w x h PNG of one colour. */
    private static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    // ------------------------------------------------------------------ helpers

    private static String s(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
    }

    private static JsonObject find(List<JsonObject> l, String k, String v) {
        for (JsonObject o : l) if (s(o, k).equals(v)) return o;
        return null;
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String id() {
        return String.valueOf(++seq);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** Newest first by the time field, then by the numeric id. */
    private static Comparator<JsonObject> newest(String time, String id) {
        return (a, b) -> {
            int c = s(b, time).compareTo(s(a, time));
            return c != 0 ? c : Long.compare(num(s(b, id)), num(s(a, id)));
        };
    }

    /** Twenty to a page by pageNumber (from 1): {list, totalPage}. */
    private static JsonObject page(List<JsonObject> all, Req r, Function<JsonObject, JsonObject> row) {
        int n = Math.max(1, (int) num(r.p("pageNumber")));
        JsonArray list = new JsonArray();
        for (int i = (n - 1) * 20; i < Math.min(all.size(), n * 20); i++) list.add(row.apply(all.get(i)));
        JsonObject p = new JsonObject();
        p.add("list", list);
        p.addProperty("totalPage", Math.max(1, (all.size() + 19) / 20));
        return p;
    }

    private static String url(Req r, String name) {
        return name.isEmpty() ? "" : r.base + "/" + name;
    }

    private static boolean isPhone(String p) {
        return p.matches("1[3-9]\\d{9}");
    }

    /** A mainland resident identity card number: 18 characters, a real birth date, the check character. */
    static boolean validCard(String c) {
        if (!c.matches("\\d{17}[\\dXx]")) return false;
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        f.setLenient(false);
        try {
            Date birth = f.parse(c.substring(6, 14));
            if (birth.after(new Date()) || c.substring(6, 8).compareTo("18") < 0) return false;
        } catch (ParseException e) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (c.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(c.charAt(17));
    }

    private static String sexName(String sex) {
        return "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : "";
    }

    private JsonObject account(String phone) {
        JsonObject res = find(residents, "resident_phone", phone);
        if (res == null) throw no("账号不存在");
        return res;
    }

    private String newCode(String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, code);
        return code;
    }

    /** The next step after a code was sent: there must be one, and it is used up. */
    private void useCode(String phone) {
        if (codes.remove(phone) == null) throw no("验证码已失效，请重新获取");
    }

    private void checkCard(String card, JsonObject owner) {
        if (!validCard(card)) throw no("身份证号格式不正确，请重新输入");
        for (JsonObject o : residents) {
            if (o != owner && s(o, "identity_card").equalsIgnoreCase(card)) throw no("该身份证号已被其他住户使用");
        }
    }

    private void newPhone(String phone) {
        if (!isPhone(phone)) throw no("手机号格式不正确，请重新输入");
        if (find(residents, "resident_phone", phone) != null) throw no("该手机号已被注册");
    }

    private List<JsonObject> links(JsonObject res) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : residentHouses) if (s(x, "resident_id").equals(s(res, "resident_id"))) l.add(x);
        return l;
    }

    private JsonObject link(JsonObject res, String house) {
        for (JsonObject x : links(res)) if (s(x, "house_number_id").equals(house)) return x;
        return null;
    }

    private String identityIn(JsonObject res, String house) {
        return s(link(res, house), "identity_type");
    }

    private Set<String> communitiesOf(JsonObject res) {
        Set<String> s = new LinkedHashSet<>();
        for (JsonObject x : links(res)) s.add(s(find(houses, "house_number_id", s(x, "house_number_id")), "community_id"));
        return s;
    }

    private JsonObject house(String id) {
        JsonObject h = find(houses, "house_number_id", id);
        if (h == null) throw no("房屋不存在");
        return h;
    }

    /** The house's tenant link, or null. */
    private JsonObject tenant(String house) {
        for (JsonObject x : residentHouses) {
            if (s(x, "house_number_id").equals(house) && "3".equals(s(x, "identity_type"))) return x;
        }
        return null;
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.addProperty(k, s(from, k));
        return o;
    }

    private static JsonObject houseInfo(JsonObject h) {
        return copy(h, "house_number_id", "community_id", "issue_id", "building_id", "unit_id", "house_detail");
    }

    // ------------------------------------------------------------------ account

    private Object login(Req r) {
        JsonObject res = account(r.p("resident_phone"));
        String pass = s(res, "login_password");
        if (pass.isEmpty() || !pass.equals(r.p("login_password"))) throw no("密码错误");
        String id = s(res, "resident_id");
        tokens.values().removeIf(id::equals);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, id);
        JsonObject d = new JsonObject();
        d.addProperty("app_login_token", token);
        d.add("resident", user(res, r));
        return d;
    }

    private JsonObject user(JsonObject res, Req r) {
        JsonObject u = copy(res, "resident_id", "resident_name", "resident_phone", "channel_id", "sex",
                "identity_card", "head_portrait");
        u.addProperty("sex_name", sexName(s(res, "sex")));
        u.addProperty("head_portrait_h5", url(r, s(res, "head_portrait")));
        return u;
    }

    private Object changePassword(Req r) {
        JsonObject res = account(r.p("resident_phone"));
        if (r.p("login_password").isEmpty()) throw no("新密码不能为空");
        useCode(r.p("resident_phone"));
        res.addProperty("login_password", r.p("login_password"));
        return null;
    }

    private Object changeChannel(Req r) {
        if (r.p("channel_id").isEmpty()) throw no("渠道ID不能为空");
        r.me.addProperty("channel_id", r.p("channel_id"));
        return null;
    }

    private Object changePerson(Req r) {
        if (r.p("resident_name").isEmpty()) throw no("姓名不能为空");
        checkCard(r.p("identity_card"), r.me);
        if (sexName(r.p("sex")).isEmpty()) throw no("性别不能为空");
        r.me.addProperty("resident_name", r.p("resident_name"));
        r.me.addProperty("identity_card", r.p("identity_card").toUpperCase());
        r.me.addProperty("sex", r.p("sex"));
        return user(r.me, r);
    }

    private Object changePhone(Req r) {
        String phone = r.p("resident_phone");
        newPhone(phone);
        useCode(phone);
        r.me.addProperty("resident_phone", phone);
        return user(r.me, r);
    }

    private Object changeHead(Req r) {
        String name = r.p("head_portrait");
        if (!objects.containsKey(name)) throw no("头像图片不存在，请重新上传");
        r.me.addProperty("head_portrait", name);
        return user(r.me, r);
    }

    // ------------------------------------------------------------------ notices, fees, ads

    private JsonObject readRecord(JsonObject a, JsonObject res, boolean unread) {
        JsonObject rd = new JsonObject();
        rd.addProperty("announcement_read_id", id());
        rd.addProperty("announcement_id", s(a, "announcement_id"));
        rd.addProperty("resident_id", s(res, "resident_id"));
        rd.addProperty("is_read", unread ? "1" : "2");
        announcementReads.add(rd);
        return rd;
    }

    /** The resident's notices, newest first; a notice the resident has no record of yet is unread. */
    private List<JsonObject> notices(JsonObject me) {
        Set<String> mine = communitiesOf(me);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : announcements) {
            if (!mine.contains(s(a, "community_id"))) continue;
            JsonObject rd = null;
            for (JsonObject x : announcementReads) {
                if (s(x, "announcement_id").equals(s(a, "announcement_id"))
                        && s(x, "resident_id").equals(s(me, "resident_id"))) rd = x;
            }
            if (rd == null) rd = readRecord(a, me, true);
            JsonObject n = copy(a, "announcement_id", "announcement_theme", "create_time");
            n.addProperty("community_name", s(find(communities, "community_id", s(a, "community_id")), "community_name"));
            n.addProperty("announcement_read_id", s(rd, "announcement_read_id"));
            n.addProperty("is_read", s(rd, "is_read"));
            n.addProperty("is_read_name", "1".equals(s(rd, "is_read")) ? "未读" : "已读");
            l.add(n);
        }
        l.sort(newest("create_time", "announcement_id"));
        return l;
    }

    private JsonObject myRead(Req r) {
        notices(r.me);
        JsonObject rd = find(announcementReads, "announcement_read_id", r.p("announcement_read_id"));
        if (rd == null || !s(rd, "resident_id").equals(s(r.me, "resident_id"))) throw no("公告不存在");
        return rd;
    }

    private Object readNotice(Req r) {
        myRead(r).addProperty("is_read", "2");
        return null;
    }

    private Object noticeDetail(Req r) {
        JsonObject rd = myRead(r);
        for (JsonObject n : notices(r.me)) {
            if (s(n, "announcement_read_id").equals(s(rd, "announcement_read_id"))) {
                n.addProperty("announcement_describe",
                        s(find(announcements, "announcement_id", s(rd, "announcement_id")), "announcement_describe"));
                return n;
            }
        }
        throw no("公告不存在");
    }

    private Object assessmentList(Req r) {
        String house = r.p("house_number_id");
        if (identityIn(r.me, house).isEmpty()) throw no("您无权查看该房屋的缴费信息");
        String year = r.p("year").isEmpty() ? String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) : r.p("year");
        JsonArray a = new JsonArray();
        for (JsonObject x : assessments) {
            if (s(x, "house_number_id").equals(house) && s(x, "assessment_month").startsWith(year + "-")) a.add(x);
        }
        return a;
    }

    private JsonObject advertisement(JsonObject ad, Req r) {
        JsonObject o = copy(ad, "advertisement_id", "ad_name", "img_2x", "ad_resource_text");
        if (s(ad, "ad_resource_text").startsWith("/")) o.addProperty("ad_resource_text", "http://" + r.host + s(ad, "ad_resource_text"));
        return o;
    }

    // ------------------------------------------------------------------ circle

    private JsonObject circle(String id) {
        JsonObject c = find(circles, "circle_id", id);
        if (c == null) throw no("该动态已删除");
        return c;
    }

    private JsonObject someone(String residentId, Req r) {
        JsonObject res = find(residents, "resident_id", residentId);
        JsonObject u = new JsonObject();
        u.addProperty("resident_id", residentId);
        u.addProperty("resident_name", s(res, "resident_name"));
        u.addProperty("head_portrait", url(r, s(res, "head_portrait")));
        return u;
    }

    private JsonObject circleJson(JsonObject c, Req r) {
        JsonObject o = copy(c, "circle_id", "circle_content", "circle_time");
        o.addProperty("circle_number", num(s(c, "circle_number")));
        o.addProperty("community_name", s(find(communities, "community_id", s(c, "community_id")), "community_name"));
        o.add("circleUser", someone(s(c, "resident_id"), r));
        JsonArray thumbs = new JsonArray(), comments = new JsonArray(), imgs = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("thumbs")) {
            JsonObject t = copy(e.getAsJsonObject(), "thumbs_id");
            t.add("thumbsUser", someone(s(e.getAsJsonObject(), "resident_id"), r));
            thumbs.add(t);
        }
        for (JsonElement e : c.getAsJsonArray("comments")) {
            JsonObject x = e.getAsJsonObject(), m = copy(x, "comment_id", "comment_content");
            m.add("commentUser", someone(s(x, "resident_id"), r));
            m.add("coverUser", s(x, "cover_id").isEmpty() ? copy(new JsonObject(), "resident_id", "resident_name", "head_portrait")
                    : someone(s(x, "cover_id"), r));
            comments.add(m);
        }
        for (JsonElement e : c.getAsJsonArray("imgs")) {
            JsonObject i = new JsonObject();
            i.addProperty("original_url", url(r, e.getAsString()));
            i.addProperty("thumbnail_url", url(r, e.getAsString()));
            imgs.add(i);
        }
        o.add("thumbList", thumbs);
        o.add("commentList", comments);
        o.addProperty("circleDetatilType", imgs.size() > 0 ? 2 : 1);
        o.add("circleImgList", imgs);
        return o;
    }

    /** Ten posts, newest first, older than circle_number when it is given (absent: from the newest). */
    private Object circlePage(Req r, String residentId) {
        long before = num(r.p("circle_number"));
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : circles) {
            if ((residentId == null || s(c, "resident_id").equals(residentId))
                    && (before <= 0 || num(s(c, "circle_number")) < before)) l.add(c);
        }
        l.sort((a, b) -> Long.compare(num(s(b, "circle_number")), num(s(a, "circle_number"))));
        JsonArray a = new JsonArray();
        for (int i = 0; i < Math.min(10, l.size()); i++) a.add(circleJson(l.get(i), r));
        return a;
    }

    private JsonObject myThumb(JsonObject c, Req r) {
        for (JsonElement e : c.getAsJsonArray("thumbs")) {
            if (s(e.getAsJsonObject(), "resident_id").equals(s(r.me, "resident_id"))) return e.getAsJsonObject();
        }
        return null;
    }

    private Object thumbsAdd(Req r) {
        JsonObject c = circle(r.p("circle_id"));
        if (myThumb(c, r) != null) throw no("您已经赞过了");
        JsonObject t = new JsonObject();
        t.addProperty("thumbs_id", id());
        t.addProperty("resident_id", s(r.me, "resident_id"));
        c.getAsJsonArray("thumbs").add(t);
        return null;
    }

    private Object thumbsDelete(Req r) {
        JsonObject c = circle(r.p("circle_id")), t = myThumb(c, r);
        if (t == null) throw no("您还没有赞过");
        c.getAsJsonArray("thumbs").remove(t);
        return null;
    }

    private Object commentAdd(Req r) {
        JsonObject c = circle(r.p("circle_id"));
        if (r.p("comment_content").trim().isEmpty()) throw no("评论内容不能为空");
        String cover = r.p("cover_user_id");
        if (!cover.isEmpty() && find(residents, "resident_id", cover) == null) throw no("回复的用户不存在");
        JsonObject m = new JsonObject();
        m.addProperty("comment_id", id());
        m.addProperty("resident_id", r.p("comment_user_id"));
        m.addProperty("cover_id", cover);
        m.addProperty("comment_content", r.p("comment_content"));
        m.addProperty("create_time", now());
        c.getAsJsonArray("comments").add(m);
        return null;
    }

    private Object commentDelete(Req r) {
        for (JsonObject c : circles) {
            for (JsonElement e : c.getAsJsonArray("comments")) {
                if (s(e.getAsJsonObject(), "comment_id").equals(r.p("comment_id"))) {
                    if (!s(e.getAsJsonObject(), "resident_id").equals(s(r.me, "resident_id"))) throw no("只能删除自己的评论");
                    c.getAsJsonArray("comments").remove(e);
                    return null;
                }
            }
        }
        throw no("该评论已删除");
    }

    private Object circleAdd(Req r) {
        if (!communitiesOf(r.me).contains(r.p("community_id"))) throw no("请选择小区");
        List<String> imgs = pictures(r.p("circle_imgs"));
        if (r.p("circle_content").trim().isEmpty() && imgs.isEmpty()) throw no("请输入内容");
        long max = 0;
        for (JsonObject c : circles) max = Math.max(max, num(s(c, "circle_number")));
        JsonObject c = new JsonObject();
        c.addProperty("circle_id", id());
        c.addProperty("circle_number", max + 1);
        c.addProperty("resident_id", s(r.me, "resident_id"));
        c.addProperty("community_id", r.p("community_id"));
        c.addProperty("circle_content", r.p("circle_content"));
        c.addProperty("circle_time", now());
        c.add("imgs", GSON.toJsonTree(imgs));
        c.add("thumbs", new JsonArray());
        c.add("comments", new JsonArray());
        circles.add(c);
        return circleJson(c, r);
    }

    /** Comma-joined object names, each already in the store, at most six. */
    private List<String> pictures(String joined) {
        List<String> l = new ArrayList<>();
        for (String n : joined.split(",")) if (!n.trim().isEmpty()) l.add(n.trim());
        if (l.size() > 6) throw no("最多上传6张图片");
        for (String n : l) if (!objects.containsKey(n)) throw no("图片上传失败，请重试");
        return l;
    }

    // ------------------------------------------------------------------ repairs and complaints
    // k is "repairs" or "complain": the records' fields are k_id, k_theme, k_describe, k_type.
    // Repairs: type 1 已处理, 2 处理中, 3 未处理; complaints: 1 已处理, 2 未处理.

    private JsonObject issueRow(JsonObject x, String k) {
        JsonObject o = copy(x, k + "_id", k + "_theme", k + "_type", "create_time");
        String t = s(x, k + "_type");
        o.addProperty(k + "_type_name", "1".equals(t) ? "已处理" : "2".equals(t) && k.equals("repairs") ? "处理中" : "未处理");
        o.addProperty("house_detail", s(find(houses, "house_number_id", s(x, "house_number_id")), "house_detail"));
        return o;
    }

    private Object issuePage(Req r, String k, List<JsonObject> all) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : all) if (s(x, "resident_id").equals(s(r.me, "resident_id"))) l.add(x);
        l.sort(newest("create_time", k + "_id"));
        return page(l, r, x -> issueRow(x, k));
    }

    private Object issueDetail(Req r, String k, List<JsonObject> all) {
        JsonObject x = find(all, k + "_id", r.p(k + "_id"));
        if (x == null || !s(x, "resident_id").equals(s(r.me, "resident_id"))) throw no("记录不存在");
        JsonObject b = issueRow(x, k), d = new JsonObject();
        b.addProperty(k + "_describe", s(x, k + "_describe"));
        JsonArray imgs = new JsonArray();
        for (JsonElement e : x.getAsJsonArray("imgs")) {
            JsonObject i = new JsonObject();
            i.addProperty("original_url", url(r, e.getAsString()));
            i.addProperty("thumbnail_url", url(r, e.getAsString()));
            imgs.add(i);
        }
        b.add("imgList", imgs);
        d.add(k, b);
        for (String f : new String[]{"feedback", "result"}) if (x.has(f)) d.add(f, x.get(f));
        return d;
    }

    private Object issueAdd(Req r, String k, List<JsonObject> all) {
        String house = r.p("house_number_id");
        if (identityIn(r.me, house).isEmpty()) throw no("请选择房屋");
        if (r.p(k + "_theme").trim().isEmpty()) throw no("请输入标题");
        if (r.p(k + "_describe").trim().isEmpty()) throw no(k.equals("repairs") ? "请输入维修描述" : "请输入投诉描述");
        List<String> imgs = pictures(r.p(k + "_picture"));
        JsonObject x = new JsonObject();
        x.addProperty(k + "_id", id());
        x.addProperty("resident_id", s(r.me, "resident_id"));
        x.addProperty("house_number_id", house);
        x.addProperty(k + "_theme", r.p(k + "_theme"));
        x.addProperty(k + "_describe", r.p(k + "_describe"));
        x.addProperty(k + "_type", k.equals("repairs") ? "3" : "2");
        x.addProperty("create_time", now());
        x.add("imgs", GSON.toJsonTree(imgs));
        all.add(x);
        return issueRow(x, k);
    }

    private Object houseList(Req r) {
        JsonArray a = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonObject x : links(r.me)) {
            if (seen.add(s(x, "house_number_id"))) a.add(houseInfo(house(s(x, "house_number_id"))));
        }
        return a;
    }

    // ------------------------------------------------------------------ activities
    // Times are "yyyy.MM.dd HH:mm"; an activity is open (state 1 报名中) until its end time.

    private static boolean open(JsonObject a) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s(a, "activity_end_time").replace(".", "-")).after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    private JsonObject activityRow(JsonObject a, Req r) {
        JsonObject o = copy(a, "activity_id", "activity_theme", "create_time");
        o.addProperty("community_name", s(find(communities, "community_id", s(a, "community_id")), "community_name"));
        o.addProperty("activity_state", open(a) ? "1" : "2");
        o.addProperty("activity_state_name", open(a) ? "报名中" : "已结束");
        o.addProperty("havePicture", !s(a, "picture").isEmpty());
        o.addProperty("originalUrl", url(r, s(a, "picture")));
        o.addProperty("thumbnailUrl", url(r, s(a, "picture")));
        return o;
    }

    private JsonObject activity(Req r) {
        JsonObject a = find(activities, "activity_id", r.p("activity_id"));
        if (a == null || !communitiesOf(r.me).contains(s(a, "community_id"))) throw no("活动不存在");
        return a;
    }

    private JsonObject myApply(String activityId, Req r) {
        for (JsonObject x : applies) {
            if (s(x, "activity_id").equals(activityId) && s(x, "resident_id").equals(s(r.me, "resident_id"))
                    && "1".equals(s(x, "state"))) return x;
        }
        return null;
    }

    private Object activityDetail(Req r) {
        JsonObject a = activity(r), o = activityRow(a, r);
        for (String k : new String[]{"activity_describe", "activity_adress", "activity_organizer",
                "activity_start_time", "activity_end_time"}) o.addProperty(k, s(a, k));
        int count = 0;
        for (JsonObject x : applies) if (s(x, "activity_id").equals(s(a, "activity_id")) && "1".equals(s(x, "state"))) count++;
        JsonObject mine = myApply(s(a, "activity_id"), r), rec = new JsonObject();
        rec.addProperty("applyCount", count);
        rec.addProperty("haveApply", mine != null);
        rec.addProperty("activity_apply_id", s(mine, "activity_apply_id"));
        JsonObject d = new JsonObject();
        d.add("activity", o);
        d.add("applyRecord", rec);
        return d;
    }

    private Object apply(Req r) {
        JsonObject a = activity(r);
        if (!open(a)) throw no("活动报名时间已过");
        if (myApply(s(a, "activity_id"), r) != null) throw no("您已报名该活动");
        JsonObject x = new JsonObject();
        x.addProperty("activity_apply_id", id());
        x.addProperty("activity_id", s(a, "activity_id"));
        x.addProperty("resident_id", s(r.me, "resident_id"));
        x.addProperty("state", "1");
        x.addProperty("create_time", now());
        applies.add(x);
        return x;
    }

    private Object applyCancel(Req r) {
        JsonObject x = find(applies, "activity_apply_id", r.p("activity_apply_id"));
        if (x == null || !s(x, "resident_id").equals(s(r.me, "resident_id")) || !"1".equals(s(x, "state"))) {
            throw no("报名记录不存在");
        }
        x.addProperty("state", "2");
        return null;
    }

    // ------------------------------------------------------------------ rooms
    // identity_type: 1 户主, 2 户主家庭成员, 3 租客 (with a tenement contract), 4 租客家庭成员.
    // house_tpye: 1 自住, 2 出租 (the house has a tenant).

    private JsonObject contractOf(JsonObject link) {
        String t = s(link, "identity_type");
        return "3".equals(t) ? link : "4".equals(t) ? tenant(s(link, "house_number_id")) : null;
    }

    private JsonObject roomRow(JsonObject link) {
        JsonObject o = houseInfo(house(s(link, "house_number_id")));
        String t = s(link, "identity_type");
        o.addProperty("resident_house_id", s(link, "resident_house_id"));
        o.addProperty("resident_id", s(link, "resident_id"));
        o.addProperty("identity_type", t);
        o.addProperty("identity_type_name", IDENTITY[(int) Math.min(4, num(t))]);
        o.addProperty("house_tpye", "3".equals(t) || "4".equals(t) || tenant(s(link, "house_number_id")) != null ? "2" : "1");
        JsonObject c = contractOf(link);
        for (String k : new String[]{"tenement_contract_id", "contract_start_time", "contract_end_time"}) o.addProperty(k, s(c, k));
        return o;
    }

    private JsonObject memberRow(JsonObject link) {
        JsonObject res = find(residents, "resident_id", s(link, "resident_id"));
        JsonObject o = copy(res, "resident_id", "resident_name", "sex", "resident_phone", "identity_card");
        o.addProperty("sex_name", sexName(s(res, "sex")));
        for (String k : new String[]{"resident_house_id", "house_number_id", "identity_type"}) o.addProperty(k, s(link, k));
        o.addProperty("identity_type_name", IDENTITY[(int) Math.min(4, num(s(link, "identity_type")))]);
        JsonObject c = contractOf(link);
        for (String k : new String[]{"tenement_contract_id", "contract_start_time", "contract_end_time"}) o.addProperty(k, s(c, k));
        return o;
    }

    /** An owner sees the family (house_tpye 1) or the tenants (house_tpye 2); a tenant sees the tenant's family. */
    private Object memberPage(Req r) {
        String house = r.p("house_number_id"), mine = identityIn(r.me, house), shown;
        if ("1".equals(mine)) shown = "2".equals(r.p("house_tpye")) ? "3" : "2";
        else if ("3".equals(mine)) shown = "4";
        else throw no("您无权查看该房屋成员");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : residentHouses) {
            if (s(x, "house_number_id").equals(house) && s(x, "identity_type").equals(shown)) l.add(x);
        }
        return page(l, r, this::memberRow);
    }

    private void mayAdd(Req r, String house, String type) {
        String mine = identityIn(r.me, house);
        boolean ok = ("2".equals(type) || "3".equals(type)) ? "1".equals(mine) : "4".equals(type) && "3".equals(mine);
        if (!ok) throw no("您无权添加该房屋成员");
    }

    /** 200: no account has the phone (a new one is made on adding); 201 with the account: it exists, verify by code. */
    private Object verifyResident(Req r) {
        String house = r.p("house_number_id"), mine = identityIn(r.me, house);
        if (!"1".equals(mine) && !"3".equals(mine)) throw no("您无权添加该房屋成员");
        if (!isPhone(r.p("resident_phone"))) throw no("手机号格式不正确，请重新输入");
        JsonObject res = find(residents, "resident_phone", r.p("resident_phone"));
        if (res == null) {
            checkCard(r.p("identity_card"), null);
            return null;
        }
        if (!s(res, "identity_card").equalsIgnoreCase(r.p("identity_card"))) throw no("身份证号与该手机号的账号不匹配");
        if (link(res, house) != null) throw no("该住户已是此房屋成员");
        r.code = "201";
        return copy(res, "resident_id", "resident_phone");
    }

    private static String day(String d) {
        String[] p = d.split("[-./]");
        try {
            if (p.length != 3) throw new NumberFormatException();
            return String.format("%04d-%02d-%02d", Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (NumberFormatException e) {
            throw no("合同时间不能为空");
        }
    }

    private Object houseAdd(Req r) {
        String house = r.p("house_number_id"), type = r.p("identity_type");
        house(house);
        mayAdd(r, house, type);
        String start = "", end = "";
        if ("3".equals(type)) {
            if (tenant(house) != null) throw no("该房屋已出租");
            start = day(r.p("contract_start_time"));
            end = day(r.p("contract_end_time"));
            if (end.compareTo(start) <= 0) throw no("合同结束时间不能小于合同开始时间");
        }
        JsonObject res;
        if (!r.p("resident_id").isEmpty()) {
            res = find(residents, "resident_id", r.p("resident_id"));
            if (res == null) throw no("账号不存在");
            if (link(res, house) != null) throw no("该住户已是此房屋成员");
            useCode(s(res, "resident_phone"));
        } else {
            if (r.p("resident_name").trim().isEmpty()) throw no("姓名不能为空");
            if (sexName(r.p("sex")).isEmpty()) throw no("性别不能为空");
            if (!isPhone(r.p("resident_phone"))) throw no("手机号格式不正确，请重新输入");
            if (find(residents, "resident_phone", r.p("resident_phone")) != null) throw no("该手机号已注册，请验证身份");
            checkCard(r.p("identity_card"), null);
            res = new JsonObject();
            res.addProperty("resident_id", id());
            res.addProperty("resident_name", r.p("resident_name"));
            res.addProperty("resident_phone", r.p("resident_phone"));
            res.addProperty("login_password", "");
            res.addProperty("identity_card", r.p("identity_card").toUpperCase());
            res.addProperty("sex", r.p("sex"));
            res.addProperty("head_portrait", "");
            res.addProperty("channel_id", "");
            residents.add(res);
        }
        JsonObject link = new JsonObject();
        link.addProperty("resident_house_id", id());
        link.addProperty("resident_id", s(res, "resident_id"));
        link.addProperty("house_number_id", house);
        link.addProperty("identity_type", type);
        if ("3".equals(type)) {
            link.addProperty("tenement_contract_id", id());
            link.addProperty("contract_start_time", start);
            link.addProperty("contract_end_time", end);
        }
        residentHouses.add(link);
        return memberRow(link);
    }

    private Object houseDelete(Req r) {
        JsonObject link = find(residentHouses, "resident_house_id", r.p("resident_house_id"));
        if (link == null) throw no("该成员已删除");
        String t = s(link, "identity_type"), house = s(link, "house_number_id"), mine = identityIn(r.me, house);
        if ("1".equals(t)) throw no("不能删除户主");
        boolean ok = ("2".equals(t) || "3".equals(t)) ? "1".equals(mine) : "1".equals(mine) || "3".equals(mine);
        if (!ok) throw no("您无权删除该成员");
        residentHouses.remove(link);
        // the tenant's family leaves with the tenant
        if ("3".equals(t)) residentHouses.removeIf(x -> s(x, "house_number_id").equals(house) && "4".equals(s(x, "identity_type")));
        return null;
    }

    private Object changeContract(Req r) {
        JsonObject link = find(residentHouses, "tenement_contract_id", r.p("tenement_contract_id"));
        if (link == null || r.p("tenement_contract_id").isEmpty()) throw no("合同不存在");
        if (!"1".equals(identityIn(r.me, s(link, "house_number_id")))) throw no("您无权修改该合同");
        String end = day(r.p("contract_end_time"));
        if (end.compareTo(s(link, "contract_start_time")) <= 0) throw no("合同结束时间不能小于合同开始时间");
        if (end.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0) throw no("合同结束时间不能小于当前时间");
        link.addProperty("contract_end_time", end);
        return memberRow(link);
    }
}
