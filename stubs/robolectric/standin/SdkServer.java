/*
 * Stand-in for the game SDK's server: the {apiBaseUrl}/game/2/... API that BaseAPI and its managers
 * (and MDKMomo, MDKTrade, TradeApi) post to, the referee host list and the CA file that
 * HostDownloader fetches. This is a stand-in, not that server: a small HTTP server on 127.0.0.1
 * that answers in the JSON shape JsonParser and the managers read, from sdkserver.json (apps, users
 * with their tokens, friends, places, products, trade records, questions, notice, dropzone, guest
 * avatars) and from the request (token, appid, ids, paging). A bad token or an unknown user gets the
 * error envelope {"ec":..,"em":..} with the codes BaseAPI and MDKError know: 30001 unknown token,
 * 30002 expired token, 30007 token given up by auth/unauth, 30008/30020 bind refused, 30101 bad
 * parameter, 30214 bad product or trade, 30600 share refused. What the calls change (guest profile,
 * friend applications, binds, tokens given up, places, ext info, new trades) stays in memory until
 * reset(). Trades it opens stay unpaid ("0").
 *
 * A test: String base = SdkServer.start(); HostConfig.apiBaseUrl = base; (before the SDK registers)
 * ... SdkServer.requests() ... SdkServer.stop(). The data file is read from the working directory
 * (Maven runs from the project root).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkServer {

    static final String DATA_FILE = "stubs/robolectric/standin/sdkserver.json";

    /** One request as the server saw it: the path, the form (and query) fields, the uploaded files. */
    public static class Request {
        public final String path;
        public final Map<String, String> form;
        /** "field=filename" for each file part of a multipart body. */
        public final List<String> files;

        Request(String path, Map<String, String> form, List<String> files) {
            this.path = path;
            this.form = Collections.unmodifiableMap(form);
            this.files = Collections.unmodifiableList(files);
        }

        @Override
        public String toString() {
            return path + " " + form + (files.isEmpty() ? "" : " " + files);
        }
    }

    /** Answers one call: the "data" of the success envelope, or byte[] for a file. */
    private interface Api {
        Object answer(Map<String, String> f) throws Exception;
    }

    /** A refusal, sent as the error envelope. */
    private static class Refusal extends Exception {
        final int ec;

        Refusal(int ec, String em) {
            super(em);
            this.ec = ec;
        }
    }

    private static final Map<String, Api> API = new HashMap<String, Api>();
    private static final List<Request> requests = new ArrayList<Request>();
    private static final Set<String> givenUpTokens = new HashSet<String>();
    private static HttpServer server;
    private static JSONObject data;
    private static int tradeSeq;
    private static int loginSeq;
    private static int port;

    // The dispatch table. Keys are the paths after "/game/2/" ({G} and {L} of BaseAPI both end in
    // "/game"); the last two are HostDownloader's, under the base itself.
    static {
        // login, session, bind
        API.put("auth/verify", f -> {
            JSONObject me = user(f);
            return profile(me).put("vtoken", "vt-" + id(me) + "-" + (++loginSeq));
        });
        API.put("auth/access_token", f -> {
            app(f);
            return new JSONObject().put("token", known(find("code", f.get("code")), "授权码无效").getString("token"));
        });
        API.put("auth/unauth", f -> {
            user(f);
            givenUpTokens.add(f.get("token"));
            return new JSONObject();
        });
        API.put("bind", SdkServer::bind);
        API.put("account/thirdBindGuest", f -> {
            app(f);
            return new JSONObject().put("token", known(find("session", f.get("session")), "session无效").getString("token"));
        });
        API.put("notice/index", f -> copy(app(f).getJSONObject("notice")));
        API.put("debug/domain", f -> new JSONObject().put("domain", app(f).optString("debug_domain")));
        API.put("init/checkSdkUpdate", f -> {
            user(f);
            JSONObject lua = data.getJSONObject("lua");
            boolean update = !lua.optString("version").equals(f.get("version")) && !lua.optString("download_url").isEmpty();
            return update ? copy(lua) : new JSONObject().put("download_url", "");
        });
        API.put("init/wechat", f -> {
            JSONObject plugin = data.getJSONObject("wechat_plugin");
            boolean update = number(f.get("version"), -1) < plugin.getInt("version") && !plugin.optString("download_url").isEmpty();
            return new JSONObject().put("download_url", update ? plugin.getString("download_url") : "").put("version", plugin.getInt("version"));
        });
        API.put("user/dropzone", f -> {
            user(f);
            return copy(data.getJSONObject("dropzone"));
        });
        API.put("gamead/ad", f -> {
            user(f);
            JSONObject ad = data.getJSONObject("ad");
            return ad.optString("last_modified").equals(f.get("ifModifiedSince")) ? new JSONObject() : copy(ad);
        });
        // statistics
        API.put("dc/heartbeat", f -> {
            user(f);
            return copy(data.getJSONObject("heartbeat"));
        });
        API.put("dc/fake_verify", SdkServer::userOnly);
        API.put("log", SdkServer::userOnly);
        API.put("functionlog/log", f -> {
            if (f.containsKey("token")) {
                user(f);
            } else {
                app(f);
            }
            text(f, "typeid");
            text(f, "eventid");
            return new JSONObject();
        });
        API.put("functionlog/friendPayLog", SdkServer::userOnly);
        API.put("uploadCrashLog", SdkServer::userOnly);
        // profile, friends, nearby
        API.put("user/me", f -> {
            JSONObject me = user(f);
            int pversion = me.getJSONObject("profile").optInt("pversion");
            return f.containsKey("pversion") && number(f.get("pversion"), 0) == pversion
                    ? new JSONObject().put("pversion", pversion) : profile(me);
        });
        API.put("user/other", f -> {
            JSONObject me = user(f);
            JSONObject other = known(byId(f.get("userid")), "用户不存在");
            int pversion = other.getJSONObject("profile").optInt("pversion");
            return f.containsKey("pversion") && number(f.get("pversion"), 0) == pversion
                    ? new JSONObject().put("pversion", pversion) : seenBy(me, other);
        });
        API.put("user/center/switch", f -> {
            JSONObject me = user(f);
            return copy(me.has("center_switch") ? me.getJSONObject("center_switch") : data.getJSONObject("center_switch"));
        });
        API.put("user/editGuestProfile", f -> guestProfile(user(f)));
        API.put("user/saveGuestProfile", SdkServer::saveGuestProfile);
        API.put("relation/friend", f -> {
            JSONObject me = user(f);
            JSONArray friends = new JSONArray();
            for (JSONObject u : users()) {
                if (has(me.optJSONArray("friends"), id(u))) {
                    friends.put(seenBy(me, u));
                }
            }
            return new JSONObject().put("friends", friends).put("remain", false).put("total", friends.length());
        });
        API.put("relation/friend/apply", SdkServer::applyFriend);
        API.put("nearby/update", f -> {
            place(user(f), f);
            return new JSONObject();
        });
        API.put("nearby/player", SdkServer::nearbyPlayers);
        // share
        API.put("share/feed", f -> {
            user(f);
            if (f.getOrDefault("content", "").isEmpty() && f.getOrDefault("image", "").isEmpty()) {
                throw new Refusal(30101, "分享内容为空");
            }
            return new JSONObject();
        });
        API.put("share/friend", f -> {
            friend(user(f), f.get("userid"));
            return new JSONObject();
        });
        API.put("share/player", f -> {
            user(f);
            known(byId(f.get("userid")), "用户不存在");
            return new JSONObject();
        });
        API.put("share/iep", f -> {
            friend(user(f), f.get("userid"));
            product(f);
            return new JSONObject();
        });
        // feedback, game ext info, push
        API.put("feedback/send", f -> {
            user(f);
            text(f, "desc");
            if (number(f.get("type"), -1) < 0 || number(f.get("type"), -1) > 4) {
                throw new Refusal(30101, "反馈类型错误");
            }
            return new JSONObject();
        });
        API.put("feedback/issue", f -> {
            user(f);
            return new JSONArray(data.getJSONArray("questions").toString());
        });
        API.put("ext/update", f -> {
            user(f).put("ext", text(f, "extinfo"));
            return new JSONObject();
        });
        API.put("ext/lists", f -> {
            user(f);
            JSONArray list = new JSONArray();
            for (String userid : text(f, "userids").split(",")) {
                JSONObject u = byId(userid);
                if (u != null && u.has("ext")) {
                    list.put(new JSONObject().put("userid", userid).put("ext", u.getString("ext")));
                }
            }
            return new JSONObject().put("list", list);
        });
        API.put("messagepush/register", f -> {
            user(f);
            text(f, "client_id");
            return new JSONObject();
        });
        API.put("messagepush/unregister", f -> {
            app(f);
            text(f, "client_id");
            return new JSONObject();
        });
        // ranks
        API.put("rank/friend", f -> rank(f, "friend"));
        API.put("rank/total", f -> rank(f, "total"));
        API.put("rank/area", f -> rank(f, "area"));
        API.put("rank/nearby", f -> rank(f, "nearby"));
        API.put("rank/uarea", f -> unionRank(f, true));
        API.put("rank/unearby", f -> unionRank(f, true));
        API.put("rank/utotal", f -> unionRank(f, false));
        API.put("rank/score", f -> {
            user(f);
            return scores(known(byId(f.get("userid")), "用户不存在"), text(f, "score_type"));
        });
        API.put("rank/scores", f -> {
            user(f);
            JSONArray list = new JSONArray();
            for (String userid : text(f, "userids").split(",")) {
                JSONObject u = byId(userid);
                if (u != null) {
                    list.put(scores(u, text(f, "score_type")).put("userid", userid));
                }
            }
            return list;
        });
        // trade
        API.put("trade/product/paylist", SdkServer::payList);
        API.put("trade/product/quickpayv2", f -> {
            JSONObject me = user(f);
            JSONObject p = product(f);
            return new JSONObject().put("product", productOf(p))
                    .put("payment", new JSONObject().put("switch", p.optInt("quickpay"))
                            .put("redirect_to_common_pay_switch", p.optInt("redirect_to_common_pay_switch")))
                    .put("account", new JSONObject().put("pay_bind_account", payBind(me)));
        });
        API.put("trade/product/h5pay", f -> {
            JSONObject me = user(f);
            JSONObject p = product(f);
            return new JSONObject().put("product", productOf(p)).put("payment", new JSONObject().put("price", p.getDouble("price")))
                    .put("account", new JSONObject().put("pay_bind_account", payBind(me)));
        });
        API.put("trade/alipay/signv2", f -> sign(f, "alipay"));
        API.put("trade/sign/unionpay", f -> sign(f, "unionpay"));
        API.put("trade/sign/wechat", f -> sign(f, "wechat"));
        API.put("trade/sign/wechatFpay", f -> sign(f, "wechat_friendpay"));
        API.put("trade/product/successPaymentByClient", f -> {
            // the client's word is no payment: the trade stays as it is
            trade(user(f), f.get("trade_no"));
            return new JSONObject();
        });
        API.put("trade/product/uploadErrorTradeNo", f -> {
            JSONObject me = user(f);
            JSONObject report = new JSONObject(text(f, "data"));
            text(report.optString("channel"), "channel");
            trade(me, report.optString("trade_no"));
            return new JSONObject();
        });
        API.put("trade/user/consumerRecord", SdkServer::tradeRecords);
        API.put("trade/product/getUserPhoneByMisi", f -> {
            user(f);
            return new JSONObject().put("phone", data.getJSONObject("sim_phones").optString(text(f, "sim")));
        });
        API.put("trade/product/getWhiteListUrl", f -> {
            user(f);
            return new JSONObject().put("white_url", data.getJSONObject("white_urls").optString(text(f, "operator")));
        });
        // host list and CA file (HostDownloader)
        API.put("/referee/hosts", f -> copy(data.getJSONObject("referee")));
        API.put("/cache/900/cacerts/RootCA.der", f -> Base64.getDecoder().decode(data.getString("ca_der")));
    }

    /**
     * Starts a server on a free port of 127.0.0.1 with the data file's state; returns its base URL.
     * Later starts take the same port: the SDK's singletons (MDKMomo) keep the first address.
     */
    public static synchronized String start() throws IOException, JSONException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", SdkServer::handle);
        server.start();
        port = server.getAddress().getPort();
        return "http://127.0.0.1:" + port;
    }

    public static void stop() {
        HttpServer running;
        // Not under the lock: stop waits for a call in progress, and that call answers under it.
        synchronized (SdkServer.class) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    /** Back to the data file's state, with no requests recorded. */
    public static synchronized void reset() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        requests.clear();
        givenUpTokens.clear();
        tradeSeq = 100100;
        loginSeq = 0;
    }

    /** For tests only: the data in use, to change what the server answers until reset(). */
    public static synchronized JSONObject data() {
        return data;
    }

    /** The requests so far, oldest first. */
    public static synchronized List<Request> requests() {
        return new ArrayList<Request>(requests);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = new LinkedHashMap<String, String>();
        List<String> files = new ArrayList<String>();
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), form);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), form, files);
        } else {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
        }
        byte[] answer;
        synchronized (SdkServer.class) {
            requests.add(new Request(path, form, files));
            answer = answer(API.get(path.startsWith("/game/2/") ? path.substring(8) : path), form);
        }
        int status = answer == null ? 404 : answer.length == 0 ? 500 : 200;
        answer = answer == null ? new byte[0] : answer;
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    /** The envelope BaseAPI.parseError reads, or the file; null for an unknown path, empty when the call broke. */
    private static byte[] answer(Api api, Map<String, String> form) {
        if (api == null) {
            return null;
        }
        try {
            JSONObject envelope = new JSONObject();
            try {
                Object result = api.answer(form);
                if (result instanceof byte[]) {
                    return (byte[]) result;
                }
                envelope.put("ec", 0).put("em", "").put("data", result);
            } catch (Refusal r) {
                envelope.put("ec", r.ec).put("em", r.getMessage());
            }
            return ascii(envelope.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    // ---- who asks ----

    private static JSONObject app(Map<String, String> f) throws Refusal, JSONException {
        JSONObject app = data.getJSONObject("apps").optJSONObject(f.getOrDefault("appid", ""));
        if (app == null) {
            throw new Refusal(30101, "appid错误");
        }
        return app;
    }

    /** The user whose token the form carries, for the app it names. */
    private static JSONObject user(Map<String, String> f) throws Refusal, JSONException {
        app(f);
        return tokenUser(f.get("token"));
    }

    private static JSONObject tokenUser(String token) throws Refusal, JSONException {
        if (givenUpTokens.contains(token)) {
            throw new Refusal(30007, "授权已取消，请重新登录");
        }
        if (token != null && data.getJSONObject("expired_tokens").has(token)) {
            throw new Refusal(30002, "token已过期，请重新登录");
        }
        JSONObject u = find("token", token);
        if (u == null) {
            throw new Refusal(30001, "token无效，请重新登录");
        }
        return u;
    }

    private static List<JSONObject> users() {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray array = data.optJSONArray("users");
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    private static JSONObject find(String key, String value) {
        for (JSONObject u : users()) {
            if (value != null && value.equals(u.optString(key, null))) {
                return u;
            }
        }
        return null;
    }

    private static JSONObject byId(String userid) {
        for (JSONObject u : users()) {
            if (id(u).equals(userid)) {
                return u;
            }
        }
        return null;
    }

    private static String id(JSONObject u) {
        return u.optJSONObject("profile").optString("userid");
    }

    private static JSONObject known(JSONObject found, String em) throws Refusal {
        if (found == null) {
            throw new Refusal(30101, em);
        }
        return found;
    }

    private static JSONObject friend(JSONObject me, String userid) throws Refusal, JSONException {
        JSONObject other = known(byId(userid), "用户不存在");
        if (!has(me.optJSONArray("friends"), userid)) {
            throw new Refusal(30600, "对方不是你的好友");
        }
        return other;
    }

    // ---- what is answered ----

    private static JSONObject profile(JSONObject u) throws JSONException {
        return copy(u.getJSONObject("profile"));
    }

    /** Another user's profile as json2User reads it, with relation and distance from me. */
    private static JSONObject seenBy(JSONObject me, JSONObject other) throws JSONException {
        JSONObject seen = profile(other);
        String oid = id(other);
        boolean friends = has(me.optJSONArray("friends"), oid);
        seen.put("relation", me == other ? "self" : friends ? "both" : has(me.optJSONArray("applied"), oid) ? "follow"
                : has(other.optJSONArray("applied"), id(me)) ? "fans" : "none");
        JSONObject myLoc = me.optJSONObject("loc");
        JSONObject otherLoc = other.optJSONObject("loc");
        seen.put("distance", myLoc == null || otherLoc == null ? "-1" : String.valueOf(Math.round(meters(myLoc, otherLoc))));
        if (otherLoc != null) {
            seen.put("loc_timesec", otherLoc.getLong("time"));
        }
        return seen;
    }

    private static double meters(JSONObject a, JSONObject b) {
        double lat1 = Math.toRadians(a.optDouble("lat"));
        double lat2 = Math.toRadians(b.optDouble("lat"));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.optDouble("lng") - a.optDouble("lng"));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static void place(JSONObject u, Map<String, String> f) throws Refusal, JSONException {
        try {
            u.put("loc", new JSONObject().put("lat", Double.parseDouble(f.get("lat"))).put("lng", Double.parseDouble(f.get("lng")))
                    .put("time", System.currentTimeMillis() / 1000));
        } catch (RuntimeException e) {
            throw new Refusal(30101, "位置参数错误");
        }
    }

    private static Object nearbyPlayers(Map<String, String> f) throws Refusal, JSONException {
        JSONObject me = user(f);
        if (f.containsKey("lat")) {
            place(me, f);
        }
        String sex = f.getOrDefault("sex", "");
        List<JSONObject> players = new ArrayList<JSONObject>();
        for (JSONObject u : users()) {
            boolean sexOk = !("M".equals(sex) || "F".equals(sex)) || sex.equals(u.getJSONObject("profile").optString("sex"));
            if (u != me && u.has("loc") && sexOk) {
                players.add(u);
            }
        }
        if (me.has("loc")) {
            JSONObject here = me.getJSONObject("loc");
            players.sort((a, b) -> Double.compare(meters(here, a.optJSONObject("loc")), meters(here, b.optJSONObject("loc"))));
        }
        int count = number(f.get("count"), 20);
        int from = number(f.get("index"), 0) * count;
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(from + count, players.size()); i++) {
            list.put(seenBy(me, players.get(i)));
        }
        return new JSONObject().put("players", list).put("remain", from + count < players.size());
    }

    private static Object applyFriend(Map<String, String> f) throws Refusal, JSONException {
        JSONObject me = user(f);
        JSONObject other = known(byId(f.get("userid")), "用户不存在");
        if (other == me) {
            throw new Refusal(30101, "不能添加自己为好友");
        }
        if (has(other.optJSONArray("applied"), id(me))) {
            // both asked: now friends
            me.getJSONArray("friends").put(id(other));
            other.getJSONArray("friends").put(id(me));
        } else if (!has(me.optJSONArray("friends"), id(other)) && !has(me.optJSONArray("applied"), id(other))) {
            if (!me.has("applied")) {
                me.put("applied", new JSONArray());
            }
            me.getJSONArray("applied").put(id(other));
        }
        return new JSONObject();
    }

    private static Object bind(Map<String, String> f) throws Refusal, JSONException {
        app(f);
        JSONObject account = tokenUser(f.get("token"));
        JSONObject guest = tokenUser(f.get("fast_token"));
        if (guest.getJSONObject("profile").optInt("regstate") != 1) {
            throw new Refusal(30020, "绑定失败，该游客账号已被绑定");
        }
        if (account.getJSONObject("profile").optInt("regstate") != 3 || account.has("bound_guest")) {
            throw new Refusal(30008, "绑定失败，陌陌账号已绑定，请更换陌陌账号");
        }
        guest.getJSONObject("profile").put("regstate", 2);
        guest.put("bound_to", id(account));
        account.put("bound_guest", id(guest));
        return new JSONObject().put("profile", profile(guest));
    }

    private static JSONObject guestProfile(JSONObject u) throws JSONException {
        JSONObject p = u.optJSONObject("profile");
        if (p == null) { // a guest with no profile on record: the answer carries none
            return new JSONObject().put("sex_switch", u.optInt("sex_switch"));
        }
        JSONArray photo = p.optJSONArray("photo");
        return new JSONObject()
                .put("profile", new JSONObject().put("nickname", p.optString("name")).put("sex", p.optString("sex"))
                        .put("birthday", p.optString("birthday")).put("avatar", photo == null ? "" : photo.optString(0)))
                .put("sex_switch", u.optInt("sex_switch"))
                .put("avatars", new JSONArray(data.getJSONArray("avatars").toString()));
    }

    private static Object saveGuestProfile(Map<String, String> f) throws Refusal, JSONException {
        JSONObject me = user(f);
        JSONObject p = me.getJSONObject("profile");
        String avatar = text(f, "avatar");
        JSONArray photo = p.optJSONArray("photo");
        if (!has(data.getJSONArray("avatars"), avatar) && !(photo != null && avatar.equals(photo.optString(0)))) {
            throw new Refusal(30101, "头像不合法");
        }
        String sex = text(f, "sex");
        if (!sex.equals("M") && !sex.equals("F")) {
            throw new Refusal(30101, "性别参数错误");
        }
        int age;
        try {
            String[] ymd = text(f, "birthday").split("-");
            age = Period.between(LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2])),
                    LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            throw new Refusal(30101, "生日参数错误");
        }
        p.put("name", text(f, "nickname")).put("sex", sex).put("birthday", f.get("birthday")).put("age", age)
                .put("photo", new JSONArray().put(avatar)).put("pversion", p.optInt("pversion") + 1);
        return new JSONObject();
    }

    private static Object rank(Map<String, String> f, String kind) throws Refusal, JSONException {
        JSONObject me = user(f);
        if (f.containsKey("lat")) {
            place(me, f);
        }
        String type = text(f, "score_type");
        String city = me.getJSONObject("profile").optString("city");
        List<JSONObject> ranked = new ArrayList<JSONObject>();
        for (JSONObject u : users()) {
            boolean in = kind.equals("total") || (kind.equals("friend") && (u == me || has(me.optJSONArray("friends"), id(u))))
                    || (kind.equals("area") && city.equals(u.getJSONObject("profile").optString("city")))
                    || (kind.equals("nearby") && u.has("loc"));
            if (in && score(u, type) != null) {
                ranked.add(u);
            }
        }
        ranked.sort((a, b) -> Double.compare(Double.parseDouble(score(b, type)), Double.parseDouble(score(a, type))));
        JSONArray list = new JSONArray();
        for (int i = 0; i < Math.min(number(f.get("count"), 20), ranked.size()); i++) {
            list.put(seenBy(me, ranked.get(i)).put("score", score(ranked.get(i), type)));
        }
        JSONObject d = new JSONObject().put("list", list).put("total", ranked.size());
        if (ranked.contains(me)) {
            d.put("rank", ranked.indexOf(me) + 1).put("score", Double.parseDouble(score(me, type)));
        }
        if (kind.equals("area")) {
            d.put("area_name", city).put("areaid", data.getJSONObject("areas").optInt(city));
        }
        return d;
    }

    /** Unions by score; the area and nearby lists hold the unions of my city. */
    private static Object unionRank(Map<String, String> f, boolean myCity) throws Refusal, JSONException {
        String city = user(f).getJSONObject("profile").optString("city");
        text(f, "score_type");
        List<JSONObject> unions = new ArrayList<JSONObject>();
        JSONArray all = data.getJSONArray("unions");
        for (int i = 0; i < all.length(); i++) {
            if (!myCity || city.equals(all.getJSONObject(i).optString("city"))) {
                unions.add(all.getJSONObject(i));
            }
        }
        unions.sort((a, b) -> Double.compare(b.optDouble("score"), a.optDouble("score")));
        JSONArray list = new JSONArray();
        for (int i = 0; i < Math.min(number(f.get("count"), 20), unions.size()); i++) {
            list.put(copy(unions.get(i)));
        }
        JSONObject d = new JSONObject().put("list", list).put("total", unions.size());
        return myCity ? d.put("area_name", city).put("areaid", data.getJSONObject("areas").optInt(city)) : d;
    }

    private static String score(JSONObject u, String type) {
        JSONObject scores = u.optJSONObject("scores");
        return scores == null ? null : scores.optString(type, null);
    }

    private static JSONObject scores(JSONObject u, String types) throws JSONException {
        JSONObject d = new JSONObject();
        for (String type : types.split(",")) {
            String score = score(u, type);
            d.put(type, score == null ? "0" : score);
        }
        return d;
    }

    // ---- trade ----

    private static JSONObject product(Map<String, String> f) throws Refusal, JSONException {
        JSONArray products = data.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("productid").equals(f.get("productid"))) {
                return products.getJSONObject(i);
            }
        }
        throw new Refusal(30214, "商品不存在");
    }

    private static JSONObject productOf(JSONObject p) throws JSONException {
        return new JSONObject().put("name", p.getString("name")).put("productid", p.getString("productid"))
                .put("default_channel", p.optInt("default_channel")).put("appid", p.optString("appid"));
    }

    /** 2 asks a guest to bind after paying. */
    private static int payBind(JSONObject u) {
        return u.optJSONObject("profile").optInt("regstate") == 1 ? 2 : 1;
    }

    private static Object payList(Map<String, String> f) throws Refusal, JSONException {
        JSONObject me = user(f);
        JSONObject app = app(f);
        JSONObject p = product(f);
        JSONObject profile = me.getJSONObject("profile");
        JSONObject payment = copy(p.getJSONObject("payment")).put("more", app.optString("more"));
        String recommend = p.getJSONObject("payment").has(app.optString("recommend")) ? app.optString("recommend") : "";
        JSONArray photo = profile.optJSONArray("photo");
        JSONObject account = new JSONObject().put("name", profile.optString("name")).put("userid", id(me))
                .put("balance", me.optInt("balance")).put("avatar", photo == null ? "" : photo.optString(0))
                .put("recommend", recommend).put("more", app.optString("more")).put("iep_switch", app.optInt("iep_switch"))
                .put("pay_bind_account", payBind(me));
        return new JSONObject().put("product", productOf(p)).put("payment", payment).put("account", account);
    }

    /** Opens an unpaid trade for the product on the channel and answers what the channel's pay step reads. */
    private static Object sign(Map<String, String> f, String channel) throws Exception {
        JSONObject me = user(f);
        JSONObject p = product(f);
        if (!p.getJSONObject("payment").has(channel)) {
            throw new Refusal(30214, "该商品不支持此支付方式");
        }
        double fee = p.getJSONObject("payment").getDouble(channel);
        String tradeNo = "T" + (++tradeSeq);
        JSONObject trade = new JSONObject().put("product_name", p.getString("name")).put("productid", p.getString("productid"))
                .put("total_fee", fee).put("status", "0").put("user_trade_no", tradeNo)
                .put("trade_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).put("channel", channel);
        JSONObject d = new JSONObject().put("trade_no", tradeNo);
        if (f.containsKey("app_trade_no")) {
            trade.put("app_trade_no", f.get("app_trade_no"));
            d.put("app_trade_no", f.get("app_trade_no"));
        }
        JSONObject all = data.getJSONObject("trade_records");
        if (!all.has(id(me))) {
            all.put(id(me), new JSONArray());
        }
        all.getJSONArray(id(me)).put(trade);
        String order = "out_trade_no=\"" + tradeNo + "\"&subject=\"" + p.getString("name") + "\"&total_fee=\"" + fee + "\"";
        // Every channel's sign is worked out here as the MD5 hex of the order string with the
        // asker's token appended; no payment provider takes part in making or checking it.
        String sign = md5(order + me.getString("token"));
        if (channel.equals("alipay")) {
            d.put("sign_url", order + "&sign=\"" + sign + "\"&sign_type=\"MD5\"").put("sign", sign);
        } else if (channel.equals("unionpay")) {
            // The tn is made here from the trade number, so "T100101" gives "TN100101". UnionPay's
            // real tn comes from UnionPay's own service, which this server never reaches.
            d.put("sign", sign).put("tn", "TN" + tradeNo.substring(1));
        } else if (channel.equals("wechat")) {
            // The prepayid and nonce_str are the first 16 hex digits of MD5 hashes worked out
            // here. WeChat Pay gives a real prepay id from its own order service, which is never
            // called here.
            d.put("prepayid", "wx" + md5(tradeNo).substring(0, 16)).put("sign", sign)
                    .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("nonce_str", md5(sign).substring(0, 16));
        } else {
            JSONObject app = app(f);
            d.put("total_fee", fee).put("wechat_web_sign", sign).put("icon", app.optString("icon")).put("appname", app.optString("appname"));
        }
        return d;
    }

    private static JSONObject findTrade(JSONObject u, String tradeNo) throws JSONException {
        JSONArray trades = data.getJSONObject("trade_records").optJSONArray(id(u));
        for (int i = 0; trades != null && i < trades.length(); i++) {
            if (trades.getJSONObject(i).getString("user_trade_no").equals(tradeNo)) {
                return trades.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject trade(JSONObject u, String tradeNo) throws Refusal, JSONException {
        JSONObject t = findTrade(u, tradeNo);
        if (t == null) {
            throw new Refusal(30214, "订单不存在");
        }
        return t;
    }

    /** The asker's trades, newest first, one page ("page" from 1) of record_page_size. */
    private static Object tradeRecords(Map<String, String> f) throws Refusal, JSONException {
        JSONObject me = user(f);
        JSONArray trades = data.getJSONObject("trade_records").optJSONArray(id(me));
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = trades == null ? -1 : trades.length() - 1; i >= 0; i--) {
            list.add(trades.getJSONObject(i)); // last opened first, for trades opened in the same second
        }
        list.sort((a, b) -> b.optString("trade_time").compareTo(a.optString("trade_time")));
        int size = data.getInt("record_page_size");
        int from = (number(f.get("page"), 1) - 1) * size;
        JSONArray record = new JSONArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, list.size()); i++) {
            record.put(copy(list.get(i)));
        }
        return new JSONObject().put("count", list.size()).put("record", record);
    }

    // ---- small helpers ----

    private static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    /** Calls that only need a good token and answer an empty data object. */
    private static Object userOnly(Map<String, String> f) throws Exception {
        user(f);
        return new JSONObject();
    }

    private static boolean has(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** A required, non-empty form field. */
    private static String text(Map<String, String> f, String name) throws Refusal {
        return text(f.get(name), name);
    }

    private static String text(String value, String name) throws Refusal {
        if (value == null || value.isEmpty()) {
            throw new Refusal(30101, "缺少参数" + name);
        }
        return value;
    }

    private static int number(String value, int missing) throws Refusal {
        if (value == null || value.isEmpty()) {
            return missing;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new Refusal(30101, "参数错误" + value);
        }
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** JSON text with every non-ASCII character escaped, so the SDK's platform-charset decoding reads it right. */
    private static byte[] ascii(String json) {
        StringBuilder sb = new StringBuilder();
        for (char c : json.toCharArray()) {
            sb.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    /** Reads a url-encoded form (keys and values decoded as UTF-8) into the map. */
    public static void parseUrlEncoded(String s, Map<String, String> form) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            form.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Text parts go to the form (UTF-8); file parts are listed as "field=filename". */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> form, List<String> files) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : s.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(part);
            if (head < 0 || !name.find() || name.start() > head) {
                continue;
            }
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Matcher filename = FILENAME.matcher(part.substring(0, head));
            if (filename.find()) {
                files.add(name.group(1) + "=" + filename.group(1));
            } else {
                form.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
