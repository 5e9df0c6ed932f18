// Stands in for the shop's server (api.shop.example): the in-memory state, seeded from
// /shop-seed.json, and the rules behind each API path. ShopServer does the HTTP part.
package shopstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

final class Store {

    private static final String APP_KEY = "mall_android";
    private static final String SECRET = "mall_secret";
    private static final Gson GSON = new Gson();
    private static final String COUPON_TOOL = "SYS_MARKET_TOOL_000001";

    /** A refused call; code and message go into the envelope. */
    static final class Refusal extends RuntimeException {
        final String code;

        Refusal(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private interface Handler {
        Object handle(Map<String, String> p);
    }

    private static final class Route {
        final String method;
        final boolean user;
        final Handler handler;

        Route(String method, boolean user, Handler handler) {
            this.method = method;
            this.user = user;
            this.handler = handler;
        }
    }

    private static final class User {
        long id;
        String userName, mobile, email, password;
        JsonObject authInfo;
        final List<JsonObject> consignees = new ArrayList<JsonObject>();
        final List<JsonObject> coupons = new ArrayList<JsonObject>();
        final List<JsonObject> wealth = new ArrayList<JsonObject>();
        final List<JsonObject> cart = new ArrayList<JsonObject>();
        final List<String> favourites = new ArrayList<String>();
    }

    private static final class Session {
        User user;
        String openId, refresh;
    }

    private static final class Order {
        final User user;
        final JsonObject json = new JsonObject();
        JsonObject coupon, account;
        long voucher;

        Order(User user) {
            this.user = user;
        }

        int status() {
            return json.get("order_status").getAsInt();
        }
    }

    private static final class Region {
        final int id;
        final String code, name;
        final List<Region> children = new ArrayList<Region>();

        Region(int id, String code, String name) {
            this.id = id;
            this.code = code;
            this.name = name;
        }
    }

    /** One priced line of a settlement or order. */
    private static final class Line {
        final JsonObject sku, item;
        final long number;

        Line(JsonObject sku, JsonObject item, long number) {
            this.sku = sku;
            this.item = item;
            this.number = number;
        }

        long price() {
            return sku.get("wireless_price").getAsLong();
        }
    }

    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final JsonObject seller, newUser;
    private final long deliveryFee, freeFrom;
    private final Map<String, JsonObject> brands = new HashMap<String, JsonObject>();
    private final Map<String, JsonObject> items = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> skus = new HashMap<String, JsonObject>();
    private final Map<String, JsonObject> skuItem = new HashMap<String, JsonObject>();
    private final Map<String, JsonObject> templates = new HashMap<String, JsonObject>();
    private final Map<String, Region> regions = new HashMap<String, Region>();
    private final Region root = new Region(0, "CN", "中国");
    private final List<User> users = new ArrayList<User>();
    private final Map<String, User> openIds = new HashMap<String, User>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final List<JsonObject> comments = new ArrayList<JsonObject>();
    private long nextId = 900000;
    private long nextUserId = 10001;
    private int regionSeq;
    private String token;
    private Session session;

    Store(JsonObject seed) {
        seller = seed.getAsJsonObject("seller");
        newUser = seed.getAsJsonObject("new_user");
        deliveryFee = seed.getAsJsonObject("delivery").get("fee").getAsLong();
        freeFrom = seed.getAsJsonObject("delivery").get("free_from").getAsLong();
        for (JsonElement e : seed.getAsJsonArray("brands")) {
            brands.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject();
            items.put(str(it, "item_uid"), it);
            for (JsonElement s : it.getAsJsonArray("skus")) {
                skus.put(str(s.getAsJsonObject(), "sku_uid"), s.getAsJsonObject());
                skuItem.put(str(s.getAsJsonObject(), "sku_uid"), it);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("coupon_templates")) {
            templates.put(str(e.getAsJsonObject(), "template_id"), e.getAsJsonObject());
        }
        loadRegions(seed.getAsJsonArray("regions"), root);
        for (JsonElement e : seed.getAsJsonArray("users")) {
            loadUser(e.getAsJsonObject());
        }
        registerRoutes();
    }

    private void loadRegions(JsonArray list, Region parent) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            Region r = new Region(++regionSeq, str(o, "code"), str(o, "name"));
            parent.children.add(r);
            regions.put(r.code, r);
            if (o.has("children")) {
                loadRegions(o.getAsJsonArray("children"), r);
            }
        }
    }

    private void loadUser(JsonObject s) {
        User u = new User();
        u.id = s.get("id").getAsLong();
        nextUserId = Math.max(nextUserId, u.id + 1);
        u.userName = str(s, "user_name");
        u.mobile = str(s, "mobile");
        u.email = str(s, "email");
        u.password = str(s, "password");
        users.add(u);
        for (JsonElement e : array(s, "open_ids")) {
            openIds.put(e.getAsString(), u);
        }
        for (JsonElement e : array(s, "consignees")) {
            JsonObject c = e.getAsJsonObject();
            u.consignees.add(fillConsignee(c, str(c, "consignee_uid"), c.get("is_default").getAsBoolean()));
        }
        for (JsonElement e : array(s, "coupons")) {
            u.coupons.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : array(s, "orders")) {
            JsonObject so = e.getAsJsonObject();
            List<Line> lines = new ArrayList<Line>();
            for (JsonElement l : so.getAsJsonArray("items")) {
                String sku = str(l.getAsJsonObject(), "sku_uid");
                lines.add(new Line(skus.get(sku), skuItem.get(sku), l.getAsJsonObject().get("number").getAsLong()));
            }
            Order o = makeOrder(u, str(so, "order_uid"), lines, consignee(u, str(so, "consignee_uid")),
                    coupon(u, str(so, "coupon_uid")), so.has("voucher") ? so.get("voucher").getAsLong() : 0,
                    so.get("payment_id").getAsInt(), so.get("source_type").getAsInt(), null, str(so, "order_time"));
            o.json.addProperty("order_status", so.get("order_status").getAsInt());
            for (String k : new String[] {"pay_time", "consign_time"}) {
                if (so.has(k)) {
                    o.json.addProperty(k, str(so, k));
                }
            }
            if (so.has("delivery")) {
                JsonObject d = so.getAsJsonObject("delivery");
                JsonArray steps = new JsonArray();
                int n = d.getAsJsonArray("steps").size();
                for (JsonElement st : d.getAsJsonArray("steps")) {
                    steps.add(obj("delivery_info_uid", n--, "op_time", str(st.getAsJsonObject(), "op_time"),
                            "content", str(st.getAsJsonObject(), "content")));
                }
                o.json.add("delivery_info", obj("delivery_type", 1, "delivery_company", str(d, "delivery_company"),
                        "delivery_fee", o.json.get("delivery_fee").getAsLong(), "delivery_code", str(d, "delivery_code"),
                        "delivery_detail_list", steps));
                o.json.addProperty("delivery_status", 1);
            }
            orders.put(str(so, "order_uid"), o);
        }
    }

    // ---------------------------------------------------------------- dispatch

    private void registerRoutes() {
        route("POST", "/user/login", false, this::login);
        route("POST", "/user/openid/login", false, this::openidLogin);
        route("POST", "/user/register", false, this::register);
        route("POST", "/user/logout", false, this::logout);
        route("POST", "/message/verify_code/send", false, this::sendCode);
        route("POST", "/user/password/reset", false, this::resetPassword);
        route("POST", "/user/password/modify", false, this::modifyPassword);
        route("POST", "/user/open_info/bind", false, this::bind);
        route("GET", "/user/current_user/get", true, this::currentUser);
        route("GET", "/user/auth/get", true, this::authGet);
        route("POST", "/user/auth/add", true, this::authAdd);
        route("GET", "/item/collection/list", true, this::collectionList);
        route("POST", "/item/collection/add", true, this::collectionAdd);
        route("POST", "/item/collection/delete", true, this::collectionDelete);
        route("GET", "/marketing/user/gather_coupon/list", true, this::couponList);
        route("GET", "/marketing/wealth_account/list", true, this::wealthList);
        route("GET", "/user/consignee/list", true, this::consigneeList);
        route("POST", "/user/consignee/add", true, this::consigneeAdd);
        route("POST", "/user/consignee/update", true, this::consigneeUpdate);
        route("POST", "/user/consignee/delete", true, this::consigneeDelete);
        route("POST", "/user/consignee/default/set", true, this::consigneeDefault);
        route("GET", "/delivery/sub_region/list", false, this::regionList);
        route("GET", "/item/get", false, this::itemGet);
        route("GET", "/item/list", false, this::itemList);
        route("POST", "/item/comment/add", true, this::commentAdd);
        route("GET", "/item/comment/list", false, this::commentList);
        route("POST", "/trade/cart/item/add", true, this::cartAdd);
        route("GET", "/trade/cart/item/list", true, this::cartList);
        route("POST", "/trade/cart/item/number/update", true, this::cartUpdate);
        route("POST", "/trade/cart/item/remove", true, this::cartRemove);
        route("GET", "/trade/order/settlement/get", true, this::settlement);
        route("POST", "/trade/order/add", true, this::orderAdd);
        route("GET", "/trade/order/payment_url/get", true, this::payment);
        route("POST", "/trade/order/pay_type/update", true, this::payTypeUpdate);
        route("GET", "/trade/order/list", true, this::orderList);
        route("GET", "/trade/order/get", true, this::orderGet);
        route("POST", "/trade/order/cancel", true, this::orderCancel);
        route("POST", "/trade/order/delete", true, this::orderDelete);
        route("POST", "/trade/order/receipt", true, this::orderReceipt);
        route("POST", "/trade/order/refund/apply", true, this::orderRefund);
        route("GET", "/trade/order/statistic/get", true, this::orderStatistic);
        route("GET", "/trade/order/delivery_info/list", true, this::deliveryInfo);
    }

    private void route(String method, String path, boolean user, Handler h) {
        routes.put(path, new Route(method, user, h));
    }

    /** The method an API path answers to, or null for a path that is no API path. */
    String method(String path) {
        Route r = routes.get(path);
        return r == null ? null : r.method;
    }

    /** Runs one API call and returns its envelope. */
    synchronized JsonObject call(String path, Map<String, String> p) {
        JsonObject env = new JsonObject();
        try {
            if (!APP_KEY.equals(p.get("app_key")) || !sign(p).equals(p.get("api_sign"))) {
                throw new Refusal("1003", "api_sign 校验失败");
            }
            token = p.get("access_token");
            session = token == null ? null : sessions.get(token);
            Route r = routes.get(path);
            if (r.user && (session == null || session.user == null)) {
                throw new Refusal("1002", "请先登录");
            }
            Object data = r.handler.handle(p);
            env.addProperty("code", "0");
            env.addProperty("msg", "success");
            if (data != null) {
                env.add("data", (JsonElement) data);
            }
        } catch (Refusal e) {
            env.addProperty("code", e.code);
            env.addProperty("msg", e.getMessage());
        } catch (RuntimeException e) {
            // A JSON parameter of the wrong shape (an object where a number belongs, and so on).
            env.addProperty("code", "1001");
            env.addProperty("msg", "参数无效: " + e.getMessage());
        }
        return env;
    }

    /** api_sign: MD5 of the sorted k=v pairs (api_sign left out) joined by &, then &secret=... */
    private static String sign(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet()) {
            if (!"api_sign".equals(e.getKey())) {
                sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=')
                        .append(e.getValue() == null ? "" : e.getValue());
            }
        }
        return md5(sb.append("&secret=").append(SECRET).toString());
    }

    // ---------------------------------------------------------------- accounts

    private Object login(Map<String, String> p) {
        String type = req(p, "login_type"), name = req(p, "login_name"), password = req(p, "password");
        User u;
        if ("1".equals(type)) {
            u = byMobile(name);
        } else if ("2".equals(type)) {
            u = null;
            for (User x : users) {
                if (x.email != null && x.email.equalsIgnoreCase(name)) {
                    u = x;
                }
            }
        } else {
            throw bad("login_type");
        }
        if (u == null || !u.password.equals(password)) {
            throw refuse("用户名或密码错误");
        }
        return tokens(u, null);
    }

    private Object openidLogin(Map<String, String> p) {
        String openId = req(p, "open_id");
        return tokens(openIds.get(openId), openId);
    }

    private Object register(Map<String, String> p) {
        String mobile = mobile(req(p, "mobile")), code = req(p, "verify_code"), password = password(p, "password");
        if (byMobile(mobile) != null) {
            throw refuse("该手机号已注册");
        }
        useCode(mobile, "1", code);
        return tokens(newUser(mobile, password), null);
    }

    private Object logout(Map<String, String> p) {
        if (session == null) {
            throw new Refusal("1002", "请先登录");
        }
        sessions.remove(token);
        return null;
    }

    private Object sendCode(Map<String, String> p) {
        String mobile = mobile(req(p, "mobile")), type = req(p, "type");
        if ("1".equals(type) && byMobile(mobile) != null) {
            throw refuse("该手机号已注册");
        } else if ("2".equals(type) && byMobile(mobile) == null) {
            throw refuse("该手机号未注册");
        } else if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type)) {
            throw bad("type");
        }
        codes.put(mobile + "#" + type, SmsGateway.send(mobile, type));
        return null;
    }

    private Object resetPassword(Map<String, String> p) {
        String mobile = req(p, "mobile"), code = req(p, "verify_code"), password = password(p, "password");
        User u = byMobile(mobile);
        if (u == null) {
            throw refuse("该手机号未注册");
        }
        useCode(mobile, "2", code);
        u.password = password;
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
            if (it.next().user == u) {
                it.remove();
            }
        }
        return tokens(u, null);
    }

    private Object modifyPassword(Map<String, String> p) {
        String mobile = req(p, "mobile"), old = req(p, "old_password");
        User u = byMobile(mobile);
        if (u == null || !u.password.equals(old)) {
            throw refuse("原密码错误");
        }
        u.password = password(p, "new_password");
        return null;
    }

    /** Attaches a mobile to the open id of the session that /user/openid/login opened. */
    private Object bind(Map<String, String> p) {
        if (session == null) {
            throw new Refusal("1002", "请先登录");
        }
        if (session.openId == null || session.user != null) {
            throw refuse("没有待绑定的第三方账号");
        }
        String mobile = mobile(req(p, "mobile")), code = req(p, "verify_code"), password = password(p, "password");
        useCode(mobile, "3", code);
        User u = byMobile(mobile);
        if (u == null) {
            u = newUser(mobile, password);
        } else if (!u.password.equals(password)) {
            throw refuse("密码错误");
        }
        openIds.put(session.openId, u);
        session.user = u;
        return obj("access_token", token, "refresh_token", session.refresh, "bind_mark", 1);
    }

    private Object currentUser(Map<String, String> p) {
        return obj("user", obj("id", me().id, "user_name", me().userName));
    }

    private Object authGet(Map<String, String> p) {
        return obj("auth_info", me().authInfo);
    }

    private Object authAdd(Map<String, String> p) {
        JsonObject in = jsonObj(p, "auth_info");
        String name = field(in, "auth_info", "real_name"), no = field(in, "auth_info", "idcard_no");
        if (!no.matches("\\d{17}[\\dXx]")) {
            throw refuse("身份证号码格式不正确");
        }
        JsonObject old = me().authInfo == null ? new JsonObject() : me().authInfo;
        String front = str(in, "idcard_front_img"), back = str(in, "idcard_reverse_img");
        me().authInfo = obj("real_name", name, "idcard_no", no,
                "idcard_front_img", front != null ? front : str(old, "idcard_front_img"),
                "idcard_reverse_img", back != null ? back : str(old, "idcard_reverse_img"));
        return null;
    }

    private Object wealthList(Map<String, String> p) {
        long type = num(p, "wealth_type", 0);
        JsonArray list = new JsonArray();
        for (JsonObject w : me().wealth) {
            if (type == 0 || w.get("wealth_type").getAsLong() == type) {
                list.add(w.deepCopy());
            }
        }
        return obj("wealth_account_list", list);
    }

    private Object couponList(Map<String, String> p) {
        long status = num(p, "status", 0);
        int[] page = page(p);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : me().coupons) {
            if (status == 0 || couponStatus(c) == status) {
                list.add(couponOut(c));
            }
        }
        return obj("gather_coupon_list", arr(slice(list, page)), "total_count", String.valueOf(list.size()));
    }

    // ---------------------------------------------------------------- consignees and regions

    private Object consigneeList(Map<String, String> p) {
        return obj("consignee_list", arr(me().consignees));
    }

    private Object consigneeAdd(Map<String, String> p) {
        String uid = id();
        me().consignees.add(fillConsignee(jsonObj(p, "consignee"), uid, me().consignees.isEmpty()));
        return obj("consignee_uid", uid);
    }

    private Object consigneeUpdate(Map<String, String> p) {
        JsonObject in = jsonObj(p, "consignee");
        JsonObject old = consignee(me(), field(in, "consignee", "consignee_uid"));
        if (old == null) {
            throw refuse("收货地址不存在");
        }
        me().consignees.set(me().consignees.indexOf(old),
                fillConsignee(in, str(old, "consignee_uid"), old.get("is_default").getAsBoolean()));
        return null;
    }

    private Object consigneeDelete(Map<String, String> p) {
        boolean removed = false;
        for (JsonElement e : jsonArr(p, "consignee_uid_list")) {
            JsonObject c = consignee(me(), e.getAsString());
            if (c != null) {
                me().consignees.remove(c);
                removed = true;
            }
        }
        if (!removed) {
            throw refuse("收货地址不存在");
        }
        boolean hasDefault = false;
        for (JsonObject c : me().consignees) {
            hasDefault |= c.get("is_default").getAsBoolean();
        }
        if (!hasDefault && !me().consignees.isEmpty()) {
            me().consignees.get(0).addProperty("is_default", true);
        }
        return null;
    }

    private Object consigneeDefault(Map<String, String> p) {
        JsonObject c = consignee(me(), req(p, "consignee_uid"));
        if (c == null) {
            throw refuse("收货地址不存在");
        }
        for (JsonObject x : me().consignees) {
            x.addProperty("is_default", x == c);
        }
        return null;
    }

    /** A consignee as the app shows it: names filled in from the region codes it carries. */
    private JsonObject fillConsignee(JsonObject in, String uid, boolean isDefault) {
        String name = field(in, "consignee", "consignee"), mobile = mobile(field(in, "consignee", "mobile"));
        String address = field(in, "consignee", "address");
        Region province = child(root, field(in, "consignee", "province_code"));
        Region city = child(province, field(in, "consignee", "city_code"));
        String areaCode = str(in, "area_code"), townCode = str(in, "town_code");
        Region area = unset(areaCode) ? null : child(city, areaCode);
        Region town = unset(townCode) ? null : child(area, townCode);
        if (city == null || (area == null && !unset(areaCode)) || (town == null && !unset(townCode))) {
            throw refuse("所在地区无效");
        }
        return obj("consignee_uid", uid, "consignee", name, "mobile", mobile, "country_code", "0",
                "province_code", province.code, "city_code", city.code,
                "area_code", area == null ? "0" : area.code, "town_code", town == null ? "0" : town.code,
                "province", province.name, "city", city.name, "area", area == null ? "" : area.name,
                "town", town == null ? "" : town.name, "address", address, "is_default", isDefault);
    }

    private static boolean unset(String code) {
        return code == null || code.isEmpty() || "0".equals(code);
    }

    private static Region child(Region parent, String code) {
        if (parent != null) {
            for (Region r : parent.children) {
                if (r.code.equals(code)) {
                    return r;
                }
            }
        }
        return null;
    }

    private Object regionList(Map<String, String> p) {
        String code = req(p, "region_code");
        Region r = "CN".equals(code) ? root : regions.get(code);
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (r != null) {
            for (Region c : r.children) {
                list.add(obj("id", c.id, "code", c.code, "name", c.name));
            }
        }
        List<JsonObject> shown = p.containsKey("offset") || p.containsKey("count") ? slice(list, page(p)) : list;
        return obj("region_list", arr(shown), "total_count", list.size());
    }

    // ---------------------------------------------------------------- items and favourites

    private Object itemGet(Map<String, String> p) {
        return obj("item", itemOut(item(req(p, "item_uid"))));
    }

    private Object itemList(Map<String, String> p) {
        final String category = p.get("category_id"), brand = p.get("brand_id"), keyword = p.get("keyword");
        int[] page = page(p);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject it : items.values()) {
            if ((empty(category) || category.equals(str(it, "category_id")))
                    && (empty(brand) || brand.equals(str(it, "brand_id")))
                    && (empty(keyword) || str(it, "item_name").toLowerCase().contains(keyword.trim().toLowerCase()))) {
                list.add(it);
            }
        }
        final String orderBy = p.get("order_by");
        Comparator<JsonObject> by = new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(sortKey(a, orderBy), sortKey(b, orderBy));
            }
        };
        Collections.sort(list, "1".equals(p.get("asc")) ? by : Collections.reverseOrder(by));
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject it : slice(list, page)) {
            out.add(itemOut(it));
        }
        return obj("item_list", arr(out), "total_count", list.size());
    }

    private long sortKey(JsonObject it, String orderBy) {
        if ("1".equals(orderBy)) {
            return it.get("sales").getAsLong();
        } else if ("2".equals(orderBy)) {
            long min = Long.MAX_VALUE;
            for (JsonElement s : it.getAsJsonArray("skus")) {
                min = Math.min(min, s.getAsJsonObject().get("wireless_price").getAsLong());
            }
            return min;
        }
        return it.get("popularity").getAsLong();
    }

    /** An item in MKItem's shape; IC_SYS_P_BIZ_000001 says whether the caller keeps it in favourites. */
    private JsonObject itemOut(JsonObject it) {
        JsonObject brand = brands.get(str(it, "brand_id"));
        long minPrice = Long.MAX_VALUE, minMarket = Long.MAX_VALUE;
        JsonArray skuList = new JsonArray(), skuProps = new JsonArray(), images = new JsonArray();
        Set<String> seen = new HashSet<String>();
        for (JsonElement e : it.getAsJsonArray("skus")) {
            JsonObject s = e.getAsJsonObject();
            JsonArray props = new JsonArray();
            for (Map.Entry<String, JsonElement> pe : s.getAsJsonObject("properties").entrySet()) {
                props.add(obj("name", pe.getKey(), "value", pe.getValue().getAsString()));
                if (seen.add(pe.getKey() + "\n" + pe.getValue().getAsString())) {
                    skuProps.add(obj("name", pe.getKey(), "value", pe.getValue().getAsString()));
                }
            }
            minPrice = Math.min(minPrice, s.get("wireless_price").getAsLong());
            minMarket = Math.min(minMarket, s.get("market_price").getAsLong());
            skuList.add(obj("sku_uid", str(s, "sku_uid"), "wireless_price", s.get("wireless_price").getAsLong(),
                    "market_price", s.get("market_price").getAsLong(), "stock_num", s.get("stock_num").getAsInt(),
                    "image_url", str(it, "icon_url"), "sku_property_list", props));
        }
        for (JsonElement e : it.getAsJsonArray("images")) {
            images.add(obj("image_url", e.getAsString()));
        }
        JsonArray properties = new JsonArray();
        if (brand != null) {
            properties.add(obj("code", "IC_APP_P_ITEM_000001", "name", "品牌", "value", str(brand, "name")));
        }
        properties.add(obj("code", "IC_APP_P_ITEM_000002", "name", "产地", "value", str(it, "supply_base")));
        properties.add(obj("code", "IC_APP_P_ITEM_000003", "name", "发货", "value", str(it, "shipping")));
        User u = session == null ? null : session.user;
        boolean favourite = u != null && u.favourites.contains(str(it, "item_uid"));
        return obj("item_uid", str(it, "item_uid"), "item_name", str(it, "item_name"), "icon_url", str(it, "icon_url"),
                "corner_icon_url", str(it, "corner_icon_url"), "supply_base", str(it, "supply_base"),
                "delivery_type", "1", "category_id", it.get("category_id").getAsLong(),
                "seller_id", seller.get("seller_id").getAsLong(), "item_type", 1, "status", it.get("status").getAsInt(),
                "wireless_price", minPrice, "market_price", minMarket, "promotion_price", minPrice,
                "item_image_list", images, "item_sku_list", skuList, "sku_property_list", skuProps,
                "item_property_list", properties,
                "biz_property_list", arr(obj("code", "IC_SYS_P_BIZ_000001", "value", favourite ? "1" : "0")),
                "item_brand", brand == null ? null
                        : obj("id", str(brand, "id"), "name", str(brand, "name"), "logo_url", str(brand, "logo_url")));
    }

    private Object collectionList(Map<String, String> p) {
        int[] page = page(p);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (String uid : slice(me().favourites, page)) {
            out.add(itemOut(items.get(uid)));
        }
        return obj("item_list", arr(out), "total_count", me().favourites.size());
    }

    private Object collectionAdd(Map<String, String> p) {
        for (JsonElement e : jsonArr(p, "item_uid_list")) {
            String uid = item(e.getAsString()).get("item_uid").getAsString();
            if (!me().favourites.contains(uid)) {
                me().favourites.add(0, uid);
            }
        }
        return null;
    }

    private Object collectionDelete(Map<String, String> p) {
        for (JsonElement e : jsonArr(p, "item_uid_list")) {
            me().favourites.remove(e.getAsString());
        }
        return null;
    }

    private Object commentAdd(Map<String, String> p) {
        String itemUid = req(p, "item_uid"), title = req(p, "title"), content = req(p, "content");
        Order o = order(req(p, "order_uid"));
        if (o.status() != 50 && o.status() != 60) {
            throw refuse("确认收货后才能评价");
        }
        boolean inOrder = false, allCommented = true;
        for (JsonElement e : o.json.getAsJsonArray("order_item_list")) {
            String uid = str(e.getAsJsonObject(), "item_uid");
            inOrder |= uid.equals(itemUid);
            allCommented &= uid.equals(itemUid) || commented(o, uid);
        }
        if (!inOrder) {
            throw refuse("订单中没有该商品");
        }
        String uid = id();
        comments.add(0, obj("comment_uid", uid, "item_uid", itemUid, "order_uid", str(o.json, "order_uid"),
                "user_name", me().userName, "title", title, "content", content, "comment_time", now()));
        if (allCommented) {
            o.json.addProperty("order_status", 60);
        }
        return obj("comment_uid", uid);
    }

    private boolean commented(Order o, String itemUid) {
        for (JsonObject c : comments) {
            if (itemUid.equals(str(c, "item_uid")) && str(o.json, "order_uid").equals(str(c, "order_uid"))) {
                return true;
            }
        }
        return false;
    }

    private Object commentList(Map<String, String> p) {
        String itemUid = item(req(p, "item_uid")).get("item_uid").getAsString();
        int[] page = page(p);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : comments) {
            if (itemUid.equals(str(c, "item_uid"))) {
                list.add(c);
            }
        }
        return obj("comment_list", arr(slice(list, page)), "total_count", list.size());
    }

    // ---------------------------------------------------------------- cart and settlement

    private Object cartAdd(Map<String, String> p) {
        String skuUid = req(p, "sku_uid");
        long number = num(p, "number", null);
        if (number < 1) {
            throw bad("number");
        }
        JsonObject line = null;
        for (JsonObject c : me().cart) {
            if (skuUid.equals(str(c, "sku_uid"))) {
                line = c;
            }
        }
        long total = number + (line == null ? 0 : line.get("number").getAsLong());
        priceLine(skuUid, total);
        if (line == null) {
            me().cart.add(0, obj("cart_item_uid", id(), "sku_uid", skuUid, "number", total));
        } else {
            line.addProperty("number", total);
        }
        return null;
    }

    private Object cartList(Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonObject c : me().cart) {
            JsonObject sku = skus.get(str(c, "sku_uid")), it = skuItem.get(str(c, "sku_uid"));
            list.add(obj("cart_item_uid", str(c, "cart_item_uid"), "sku_uid", str(c, "sku_uid"),
                    "item_uid", str(it, "item_uid"), "item_name", str(it, "item_name"),
                    "seller_id", str(seller, "seller_id"), "item_brand_id", str(it, "brand_id"),
                    "category_id", str(it, "category_id"), "item_type", "1", "icon_url", str(it, "icon_url"),
                    "delivery_type", "1", "market_price", str(sku, "market_price"),
                    "promotion_price", str(sku, "wireless_price"), "wireless_price", str(sku, "wireless_price"),
                    "number", c.get("number").getAsInt()));
        }
        return obj("cart_item_list", list, "total_count", list.size());
    }

    private Object cartUpdate(Map<String, String> p) {
        String uid = req(p, "cart_item_uid");
        long number = num(p, "number", null);
        for (JsonObject c : me().cart) {
            if (uid.equals(str(c, "cart_item_uid"))) {
                if (number < 1) {
                    throw refuse("数量不能少于1件");
                }
                priceLine(str(c, "sku_uid"), number);
                c.addProperty("number", number);
                return null;
            }
        }
        throw refuse("购物车中没有该商品");
    }

    private Object cartRemove(Map<String, String> p) {
        Set<String> uids = new HashSet<String>();
        for (JsonElement e : jsonArr(p, "cart_item_uid_list")) {
            uids.add(e.getAsString());
        }
        for (Iterator<JsonObject> it = me().cart.iterator(); it.hasNext(); ) {
            if (uids.contains(str(it.next(), "cart_item_uid"))) {
                it.remove();
            }
        }
        return null;
    }

    /** A sku and quantity the shop can sell, priced from its own data. */
    private Line priceLine(String skuUid, long number) {
        JsonObject sku = skus.get(skuUid), it = skuItem.get(skuUid);
        if (sku == null) {
            throw refuse("商品不存在");
        } else if (it.get("status").getAsInt() != 4) {
            throw refuse(str(it, "item_name") + " 不在销售中");
        } else if (sku.get("stock_num").getAsLong() < number) {
            throw refuse(str(it, "item_name") + " 库存不足");
        }
        return new Line(sku, it, number);
    }

    /** Lines of order_item_list, each naming its sku as sku_uid. */
    private List<Line> priceLines(JsonArray in, String name) {
        if (in == null || in.size() == 0) {
            throw missing(name);
        }
        Map<String, Long> numbers = new LinkedHashMap<String, Long>();
        for (JsonElement e : in) {
            JsonObject o = e.getAsJsonObject();
            String sku = str(o, "sku_uid");
            long n = o.has("number") ? o.get("number").getAsLong() : 0;
            if (sku == null) {
                throw missing(name + ".sku_uid");
            } else if (n < 1) {
                throw bad(name + ".number");
            }
            numbers.put(sku, n + (numbers.containsKey(sku) ? numbers.get(sku) : 0));
        }
        List<Line> lines = new ArrayList<Line>();
        for (Map.Entry<String, Long> e : numbers.entrySet()) {
            lines.add(priceLine(e.getKey(), e.getValue()));
        }
        return lines;
    }

    private long fee(long goods) {
        return goods >= freeFrom ? 0 : deliveryFee;
    }

    private Object settlement(Map<String, String> p) {
        List<Line> lines = priceLines(jsonArr(p, "order_item_list"), "order_item_list");
        long goods = 0;
        JsonArray marketItems = new JsonArray();
        for (Line l : lines) {
            goods += l.price() * l.number;
            marketItems.add(obj("item_sku_uid", str(l.sku, "sku_uid"), "item_uid", str(l.item, "item_uid"),
                    "seller_id", seller.get("seller_id").getAsLong(), "unit_price", l.price(), "number", l.number));
        }
        List<JsonObject> usable = new ArrayList<JsonObject>();
        for (JsonObject c : me().coupons) {
            if (couponStatus(c) == 30 && template(c).get("min_amount").getAsLong() <= goods) {
                usable.add(c);
            }
        }
        Collections.sort(usable, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(template(b).get("quota").getAsLong(), template(a).get("quota").getAsLong());
            }
        });
        // One entry per kind of coupon the user can use here, with that kind's coupons on offer.
        Map<String, JsonArray> offered = new LinkedHashMap<String, JsonArray>();
        for (JsonObject c : usable) {
            if (!offered.containsKey(str(c, "template_id"))) {
                offered.put(str(c, "template_id"), new JsonArray());
            }
            offered.get(str(c, "template_id")).add(couponOut(c));
        }
        JsonArray discounts = new JsonArray();
        for (Map.Entry<String, JsonArray> e : offered.entrySet()) {
            discounts.add(obj("item_list", marketItems,
                    "market_activity", obj("activity_uid", e.getKey(), "scope", 1,
                            "activity_name", str(templates.get(e.getKey()), "name"), "coupon_mark", 1,
                            "discount_amount", 0, "tool_code", COUPON_TOOL, "property_list", new JsonArray()),
                    "available_coupon_list", e.getValue(), "discount_amount", 0));
        }
        JsonArray wealth = new JsonArray();
        for (JsonObject w : me().wealth) {
            wealth.add(w.deepCopy());
        }
        return obj("settlement_info", obj("total_price", goods + fee(goods), "delivery_fee", fee(goods),
                "discount_amount", 0, "exchange_amount", 0, "wealth_account_list", wealth,
                "discount_info_list", discounts));
    }

    // ---------------------------------------------------------------- orders

    private Object orderAdd(Map<String, String> p) {
        User u = me();
        JsonObject in = jsonObj(p, "order");
        List<Line> lines = priceLines(array(in, "order_item_list"), "order.order_item_list");
        JsonObject consignee = consignee(u, str(in, "consignee_uid"));
        if (consignee == null && in.has("consignee") && in.get("consignee").isJsonObject()) {
            consignee = fillConsignee(in.getAsJsonObject("consignee"), null, false);
        }
        if (consignee == null) {
            throw missing("order.consignee");
        }
        int payment = in.has("payment_id") ? in.get("payment_id").getAsInt() : 1;
        if (payment < 1 || payment > 3) {
            throw bad("order.payment_id");
        }
        long goods = 0;
        for (Line l : lines) {
            goods += l.price() * l.number;
        }
        JsonObject coupon = null;
        if (array(in, "coupon_list").size() > 0) {
            coupon = couponOf(u, array(in, "coupon_list").get(0).getAsJsonObject());
            if (coupon == null || couponStatus(coupon) != 30) {
                throw refuse("优惠券不可用");
            } else if (template(coupon).get("min_amount").getAsLong() > goods) {
                throw refuse("订单金额未达到优惠券的使用条件");
            }
        }
        long voucher = 0;
        JsonObject account = null;
        for (JsonElement e : array(in, "wealth_account_list")) {
            JsonObject w = e.getAsJsonObject();
            long amount = w.has("amount") ? w.get("amount").getAsLong() : 0;
            if (amount > 0) {
                account = account(u, str(w, "wealth_account_uid"));
                if (account == null || account.get("wealth_type").getAsInt() != 1) {
                    throw refuse("该账户不能用于抵扣");
                } else if (amount > account.get("amount").getAsLong()) {
                    throw refuse("代金券余额不足");
                }
                voucher = amount;
            }
        }
        String uid = id();
        int source = in.has("source_type") ? in.get("source_type").getAsInt() : 2;
        Order o = makeOrder(u, uid, lines, consignee, coupon, voucher, payment, source, str(in, "user_memo"), now());
        for (Line l : lines) {
            l.sku.addProperty("stock_num", l.sku.get("stock_num").getAsLong() - l.number);
            l.item.addProperty("sales", l.item.get("sales").getAsLong() + l.number);
            if (source == 1) {
                for (Iterator<JsonObject> it = u.cart.iterator(); it.hasNext(); ) {
                    if (str(l.sku, "sku_uid").equals(str(it.next(), "sku_uid"))) {
                        it.remove();
                    }
                }
            }
        }
        if (coupon != null) {
            coupon.addProperty("status", 50);
        }
        if (o.voucher > 0) {
            o.account = account;
            account.addProperty("amount", account.get("amount").getAsLong() - o.voucher);
        }
        orders.put(uid, o);
        return obj("order_uid", uid, "order_status", String.valueOf(o.status()));
    }

    /** Builds an order in MKOrder's shape: prices, delivery fee, coupon and voucher discounts. */
    private Order makeOrder(User u, String uid, List<Line> lines, JsonObject consignee, JsonObject coupon,
                            long voucher, int payment, int source, String memo, String time) {
        Order o = new Order(u);
        long goods = 0;
        JsonArray itemList = new JsonArray();
        for (Line l : lines) {
            goods += l.price() * l.number;
            StringBuilder snapshot = new StringBuilder();
            for (Map.Entry<String, JsonElement> e : l.sku.getAsJsonObject("properties").entrySet()) {
                snapshot.append(snapshot.length() > 0 ? ";" : "").append(e.getKey()).append(':')
                        .append(e.getValue().getAsString());
            }
            itemList.add(obj("order_item_uid", uid + "-" + (itemList.size() + 1), "sku_uid", str(l.sku, "sku_uid"),
                    "item_uid", str(l.item, "item_uid"), "sku_snapshot", snapshot.toString(),
                    "item_name", str(l.item, "item_name"), "icon_url", str(l.item, "icon_url"),
                    "delivery_type", "1", "price", l.price(), "number", l.number));
        }
        long fee = fee(goods), due = goods + fee;
        JsonArray discounts = new JsonArray();
        if (coupon != null) {
            long off = Math.min(template(coupon).get("quota").getAsLong(), due);
            due -= off;
            o.coupon = coupon;
            discounts.add(obj("discount_type", 1, "discount_code", COUPON_TOOL,
                    "discount_desc", str(template(coupon), "name"), "discount_amount", String.valueOf(off)));
        }
        o.voucher = Math.min(voucher, due);
        if (o.voucher > 0) {
            due -= o.voucher;
            discounts.add(obj("discount_type", 2, "discount_code", "1", "discount_desc", "代金券",
                    "discount_amount", String.valueOf(o.voucher)));
        }
        JsonObject j = o.json;
        j.addProperty("order_uid", uid);
        j.addProperty("order_sn", "SN" + time.replaceAll("\\D", "") + uid);
        j.addProperty("order_time", time);
        if (due == 0) {
            j.addProperty("pay_time", time);
        }
        j.addProperty("order_status", due == 0 ? 30 : 10);
        j.addProperty("total_price", goods);
        j.addProperty("delivery_fee", fee);
        j.addProperty("total_amount", due);
        j.add("consignee", consignee.deepCopy());
        j.addProperty("consignee_uid", str(consignee, "consignee_uid"));
        j.add("order_item_list", itemList);
        j.add("order_discount_list", discounts);
        j.add("seller", seller.deepCopy());
        j.addProperty("payment_id", payment);
        j.addProperty("is_invoice", false);
        if (memo != null) {
            j.addProperty("user_memo", memo);
        }
        j.addProperty("delivery_status", 0);
        j.addProperty("delivery_id", 0);
        j.addProperty("source_type", source);
        return o;
    }

    private Object payment(Map<String, String> p) {
        Order o = order(req(p, "order_uid"));
        String type = req(p, "pay_type");
        if (o.status() != 10) {
            throw refuse("订单当前不是待支付状态");
        }
        long amount = o.json.get("total_amount").getAsLong();
        String sn = str(o.json, "order_sn");
        JsonObject params = new JsonObject();
        if ("1".equals(type)) {
            String s = "partner=\"2088000000000001\"&seller_id=\"pay@shop.example\"&out_trade_no=\"" + sn
                    + "\"&subject=\"商城订单\"&body=\"订单" + sn + "\"&total_fee=\""
                    + String.format("%d.%02d", amount / 100, amount % 100)
                    + "\"&notify_url=\"https://api.shop.example/pay/alipay/notify\"&service=\"mobile.securitypay.pay\""
                    + "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
            params.addProperty("param", s + "&sign=\"" + md5(s + SECRET) + "\"&sign_type=\"MD5\"");
        } else if ("2".equals(type)) {
            Map<String, String> w = new TreeMap<String, String>();
            w.put("appid", "wx0000shopexample");
            w.put("partnerid", "1900000109");
            w.put("prepayid", "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + Integer.toHexString(sn.hashCode()));
            w.put("package", "Sign=WXPay");
            w.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            w.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : w.entrySet()) {
                params.addProperty(e.getKey(), e.getValue());
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
            params.addProperty("sign", md5(sb.append("key=").append(SECRET).toString()).toUpperCase());
        } else if ("3".equals(type)) {
            params.addProperty("tn", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                    + String.format("%07d", Math.abs((long) sn.hashCode()) % 10000000));
        } else {
            throw bad("pay_type");
        }
        return obj("pay_amount", amount, "params", params);
    }

    private Object payTypeUpdate(Map<String, String> p) {
        Order o = order(req(p, "order_uid"));
        long payment = num(p, "payment_id", null);
        if (payment < 1 || payment > 3) {
            throw bad("payment_id");
        } else if (o.status() != 10) {
            throw refuse("订单当前不是待支付状态");
        }
        o.json.addProperty("payment_id", payment);
        return null;
    }

    private Object orderList(Map<String, String> p) {
        long status = num(p, "order_status", 0);
        int[] page = page(p);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Order o : orders.values()) {
            if (o.user == me() && (status == 0 || o.status() == status)) {
                list.add(o.json);
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = str(b, "order_time").compareTo(str(a, "order_time"));
                return c != 0 ? c : str(b, "order_uid").compareTo(str(a, "order_uid"));
            }
        });
        return obj("order_list", arr(slice(list, page)), "total_count", list.size());
    }

    private Object orderGet(Map<String, String> p) {
        return obj("order", order(req(p, "order_uid")).json);
    }

    private Object orderCancel(Map<String, String> p) {
        Order o = order(req(p, "order_uid"));
        if (o.status() != 10) {
            throw refuse("只有待支付的订单可以取消");
        }
        o.json.addProperty("order_status", 20);
        for (JsonElement e : o.json.getAsJsonArray("order_item_list")) {
            JsonObject line = e.getAsJsonObject(), sku = skus.get(str(line, "sku_uid"));
            long n = line.get("number").getAsLong();
            sku.addProperty("stock_num", sku.get("stock_num").getAsLong() + n);
            skuItem.get(str(line, "sku_uid")).addProperty("sales", skuItem.get(str(line, "sku_uid")).get("sales").getAsLong() - n);
        }
        if (o.coupon != null) {
            o.coupon.addProperty("status", 30);
        }
        if (o.account != null) {
            o.account.addProperty("amount", o.account.get("amount").getAsLong() + o.voucher);
        }
        return null;
    }

    private Object orderDelete(Map<String, String> p) {
        Order o = order(req(p, "order_uid"));
        int s = o.status();
        if (s != 20 && s != 50 && s != 60 && s != 80) {
            throw refuse("该订单尚未完成，不能删除");
        }
        orders.remove(str(o.json, "order_uid"));
        return null;
    }

    private Object orderReceipt(Map<String, String> p) {
        List<Order> list = new ArrayList<Order>();
        for (JsonElement e : jsonArr(p, "order_uid_list")) {
            Order o = order(e.getAsString());
            if (o.status() != 40) {
                throw refuse("订单当前不是待收货状态");
            }
            list.add(o);
        }
        for (Order o : list) {
            o.json.addProperty("order_status", 50);
            o.json.addProperty("receipt_time", now());
        }
        return null;
    }

    private Object orderRefund(Map<String, String> p) {
        Order o = order(req(p, "order_uid"));
        if (o.status() != 30 && o.status() != 40 && o.status() != 50) {
            throw refuse("该订单不能申请退款");
        }
        o.json.addProperty("order_status", 70);
        return null;
    }

    private Object orderStatistic(Map<String, String> p) {
        int[] n = new int[4];
        for (Order o : orders.values()) {
            int i = o.user != me() ? -1 : o.status() == 10 ? 0 : o.status() == 30 ? 1 : o.status() == 40 ? 2
                    : o.status() == 50 ? 3 : -1;
            if (i >= 0) {
                n[i]++;
            }
        }
        return obj("initial_order_num", n[0], "payed_order_num", n[1], "delivered_order_num", n[2],
                "receipted_order_num", n[3]);
    }

    private Object deliveryInfo(Map<String, String> p) {
        Order o = order(req(p, "order_uid"));
        if (!o.json.has("delivery_info")) {
            throw refuse("该订单暂无物流信息");
        }
        return obj("delivery_info_list", arr(o.json.getAsJsonObject("delivery_info")));
    }

    // ---------------------------------------------------------------- lookups

    private User me() {
        return session.user;
    }

    private User byMobile(String mobile) {
        for (User u : users) {
            if (u.mobile != null && u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private User newUser(String mobile, String password) {
        User u = new User();
        u.id = nextUserId++;
        u.userName = mobile;
        u.mobile = mobile;
        u.password = password;
        users.add(u);
        Calendar end = Calendar.getInstance();
        for (JsonElement e : array(newUser, "coupons")) {
            JsonObject t = templates.get(e.getAsString());
            end.setTime(new Date());
            end.add(Calendar.DAY_OF_MONTH, t.get("valid_days").getAsInt());
            u.coupons.add(obj("coupon_uid", id(), "template_id", e.getAsString(), "status", 30, "start_time", now(),
                    "end_time", new SimpleDateFormat("yyyy-MM-dd 23:59:59").format(end.getTime())));
        }
        for (JsonElement e : array(newUser, "wealth")) {
            JsonObject w = e.getAsJsonObject().deepCopy();
            w.addProperty("wealth_account_uid", id());
            u.wealth.add(w);
        }
        return u;
    }

    private JsonObject tokens(User u, String openId) {
        Session s = new Session();
        s.user = u;
        s.openId = openId;
        s.refresh = "rt" + UUID.randomUUID().toString().replace("-", "");
        String access = "at" + UUID.randomUUID().toString().replace("-", "");
        sessions.put(access, s);
        return obj("access_token", access, "refresh_token", s.refresh, "bind_mark", u == null ? 0 : 1);
    }

    private void useCode(String mobile, String type, String code) {
        if (!code.equals(codes.get(mobile + "#" + type))) {
            throw refuse("验证码错误");
        }
        codes.remove(mobile + "#" + type);
    }

    private JsonObject item(String uid) {
        JsonObject it = items.get(uid);
        if (it == null) {
            throw refuse("商品不存在");
        }
        return it;
    }

    private Order order(String uid) {
        Order o = orders.get(uid);
        if (o == null || o.user != me()) {
            throw refuse("订单不存在");
        }
        return o;
    }

    private static JsonObject consignee(User u, String uid) {
        for (JsonObject c : u.consignees) {
            if (str(c, "consignee_uid").equals(uid)) {
                return c;
            }
        }
        return null;
    }

    private static JsonObject coupon(User u, String uid) {
        for (JsonObject c : u.coupons) {
            if (str(c, "coupon_uid").equals(uid)) {
                return c;
            }
        }
        return null;
    }

    /** The user's coupon a coupon sent back by the app stands for, by its coupon_uid property. */
    private JsonObject couponOf(User u, JsonObject sent) {
        for (JsonElement e : array(sent, "property_list")) {
            if ("coupon_uid".equals(str(e.getAsJsonObject(), "name"))) {
                return coupon(u, str(e.getAsJsonObject(), "value"));
            }
        }
        return null;
    }

    private static JsonObject account(User u, String uid) {
        for (JsonObject w : u.wealth) {
            if (str(w, "wealth_account_uid").equals(uid)) {
                return w;
            }
        }
        return null;
    }

    private JsonObject template(JsonObject coupon) {
        return templates.get(str(coupon, "template_id"));
    }

    /** 30 unused, 50 used, 60 expired (an unused coupon past its end time counts as expired). */
    private static int couponStatus(JsonObject c) {
        int s = c.get("status").getAsInt();
        return s == 30 && now().compareTo(str(c, "end_time")) > 0 ? 60 : s;
    }

    /** A coupon in MKCoupon's shape; the quota (cents) and the coupon's uid travel in property_list. */
    private JsonObject couponOut(JsonObject c) {
        JsonObject t = template(c);
        return obj("name", str(t, "name"), "start_time", str(c, "start_time"), "end_time", str(c, "end_time"),
                "number", 1, "content", str(t, "content"), "property_list", arr(
                        obj("name", "quota", "value", str(t, "quota")),
                        obj("name", "min_amount", "value", str(t, "min_amount")),
                        obj("name", "coupon_uid", "value", str(c, "coupon_uid"))));
    }

    // ---------------------------------------------------------------- parameters and JSON

    private static Refusal refuse(String msg) {
        return new Refusal("2001", msg);
    }

    private static Refusal missing(String name) {
        return new Refusal("1001", "缺少参数: " + name);
    }

    private static Refusal bad(String name) {
        return new Refusal("1001", "参数无效: " + name);
    }

    private static String req(Map<String, String> p, String name) {
        String v = p.get(name);
        if (empty(v)) {
            throw missing(name);
        }
        return v;
    }

    private static long num(Map<String, String> p, String name, Integer dflt) {
        String v = p.get(name);
        if (empty(v)) {
            if (dflt == null) {
                throw missing(name);
            }
            return dflt;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw bad(name);
        }
    }

    /** offset (default 0) and count (default 20) of a paged call. */
    private static int[] page(Map<String, String> p) {
        long offset = num(p, "offset", 0), count = num(p, "count", 20);
        if (offset < 0) {
            throw bad("offset");
        } else if (count <= 0) {
            throw bad("count");
        }
        return new int[] {(int) Math.min(offset, Integer.MAX_VALUE), (int) Math.min(count, Integer.MAX_VALUE)};
    }

    private static <T> List<T> slice(List<T> list, int[] page) {
        int from = Math.min(page[0], list.size());
        return list.subList(from, (int) Math.min((long) from + page[1], list.size()));
    }

    private static String mobile(String mobile) {
        if (!mobile.matches("1\\d{10}")) {
            throw refuse("手机号码格式不正确");
        }
        return mobile;
    }

    private static String password(Map<String, String> p, String name) {
        String password = req(p, name);
        if (password.length() < 6 || password.length() > 16) {
            throw refuse("密码须为6至16位");
        }
        return password;
    }

    private static JsonElement parse(Map<String, String> p, String name) {
        try {
            return JsonParser.parseString(req(p, name));
        } catch (RuntimeException e) {
            if (e instanceof Refusal) {
                throw e;
            }
            throw bad(name);
        }
    }

    private static JsonObject jsonObj(Map<String, String> p, String name) {
        JsonElement e = parse(p, name);
        if (!e.isJsonObject()) {
            throw bad(name);
        }
        return e.getAsJsonObject();
    }

    private static JsonArray jsonArr(Map<String, String> p, String name) {
        JsonElement e = parse(p, name);
        if (!e.isJsonArray() || e.getAsJsonArray().size() == 0) {
            throw e.isJsonArray() ? missing(name) : bad(name);
        }
        return e.getAsJsonArray();
    }

    /** A required text field inside a JSON parameter. */
    private static String field(JsonObject o, String param, String name) {
        String v = str(o, name);
        if (empty(v)) {
            throw missing(param + "." + name);
        }
        return v;
    }

    private static JsonArray array(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** A JSON object from key/value pairs; null values are left out. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) kv[i + 1]);
            } else if (kv[i + 1] != null) {
                o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
            }
        }
        return o;
    }

    private static JsonArray arr(JsonObject... list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }

    private static JsonArray arr(List<JsonObject> list) {
        return arr(list.toArray(new JsonObject[0]));
    }

    private String id() {
        return String.valueOf(++nextId);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
