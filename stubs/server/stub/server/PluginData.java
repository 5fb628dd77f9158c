/*
 * Stand-in for the plug-in app's server state and endpoints (com.gardenix.lib; see PluginApi): users with
 * SMS-code login, access and refresh tokens; meetings and series with joins; the meetings' chat groups with
 * members, roles, silence, blocks and message history; resources with purchases, comments and ratings;
 * rewards, reports and orders. Every answer is computed from this state; a small seed starts it. An order
 * that needs paying stays unpaid: only a test's own call (PluginApi.pay) marks it paid.
 */
package stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

final class PluginData {
    static final class User {
        String id, phone, nickname, icon, introduce = "", charge = "0";
        boolean lecturer;
        double balance;
        int coins;
    }

    static final class Meeting {
        String id, title, content, image, address = "", showType = "online", classify = "photo", groupId;
        long start; // s
        double price;
        int capacity;
        boolean separable = true, closed;
        User host;
        Meeting series;
        final List<Meeting> items = new ArrayList<>();
        final Set<String> joined = new LinkedHashSet<>();
        final List<String> tags = new ArrayList<>();
    }

    static final class Group {
        String id, barrageId, title, owner, talk = "silence_off";
        Meeting meeting;
        final Set<String> managers = new LinkedHashSet<>(), members = new LinkedHashSet<>(), blocked = new LinkedHashSet<>();
        final List<JSONObject> msgs = new ArrayList<>(), barrage = new ArrayList<>();
    }

    static final class Resource {
        String id, snapshot, title, description, type, image, url, thumb;
        double price;
        long time;
        int views;
        boolean deleted;
        User owner;
        final Set<String> buyers = new LinkedHashSet<>(), favors = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static final class Comment {
        String uid, content;
        int rating;
        long time;
    }

    static final class Order {
        String id, uid, kind, target, combo;
        double amount;
        boolean paid;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Meeting> meetings = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Resource> resources = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<JSONObject> reports = new ArrayList<>();
    /** Upload names handed out by get_upload_access; an OSS put must use one. */
    final Set<String> uploadNames = new LinkedHashSet<>();
    /** Tokens replaced by a newer login (the user was logged in elsewhere: 217). */
    final Set<String> kicked = new LinkedHashSet<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    private int nextId = 20000;

    static final String PAGES = "http://share.example/pages/";
    static final String LINK = "xkpro://open?type=inner_app&pid=";
    /** Page ids of framework/module/PageLoader. */
    static final int PAGE_CHAT_GROUP = 1330002, PAGE_MEETING = 1330004, PAGE_RESOURCE = 1330012;
    static final long TOKEN_LIFE = 7 * 24 * 3600;

    PluginData() {
        seed();
    }

    private String id() {
        return String.valueOf(++nextId);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String time(long s, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(s * 1000));
    }

    // ---------------------------------------------------------------- seed

    private void seed() {
        User lin = user("10001", "13800000001", "林老师", 0xd9534f);
        lin.lecturer = true;
        lin.introduce = "摄影讲师，十年人像与风光拍摄经验";
        lin.balance = 128.5;
        User chen = user("10002", "13800000002", "陈同学", 0x5cb85c);
        chen.introduce = "喜欢街头摄影";
        User wang = user("10003", "13800000003", "王助教", 0x428bca);

        Meeting m1 = meeting("1", "摄影构图入门", lin, now() - 1800, 0, "online");
        m1.content = "[b]课程内容[/b]\n三分法、引导线与留白，用手机也能拍出好构图。";
        m1.tags.add("入门");
        Meeting m2 = meeting("2", "人像用光实战", lin, now() + 2 * 86400, 19.9, "online");
        m2.content = "[b]课程内容[/b]\n自然光、反光板与一盏灯的人像布光。";
        m2.tags.add("人像");
        Meeting m3 = meeting("3", "城市夜景外拍", lin, now() + 5 * 86400, 0, "offline");
        m3.address = "上海市徐汇区漕溪北路 88 号";
        m3.capacity = 20;
        m3.classify = "outdoor";
        m3.content = "线下集合外拍，自带三脚架。";
        Meeting s = meeting("10", "后期修图系列课", lin, now() + 7 * 86400, 15, "online");
        s.content = "两节课学会调色与修图，整套购买更优惠。";
        for (int i = 0; i < 2; i++) {
            Meeting it = meeting(String.valueOf(11 + i), i == 0 ? "修图（一）：调色基础" : "修图（二）：人像精修", lin,
                    now() + (7 + i * 7) * 86400, 9.9, "online");
            it.series = s;
            it.content = "系列课第 " + (i + 1) + " 节";
            s.items.add(it);
        }

        Group g1 = group("501", m1, lin);
        g1.managers.add(wang.id);
        g1.members.add(wang.id);
        g1.members.add(chen.id);
        m1.joined.add(chen.id);
        m1.joined.add(wang.id);
        addText(g1, lin.id, "大家好，课程马上开始，请先看一下讲义。", now() - 1700);
        addText(g1, chen.id, "老师好！", now() - 1650);
        addText(g1, wang.id, "讲义已上传到资源区。", now() - 1600);
        addMsg(g1, true, chen.id, "text", new Obj().put("txt_content", "老师讲得真好"), now() - 1500);
        group("502", m2, lin);
        for (Meeting it : s.items) group(String.valueOf(500 + Integer.parseInt(it.id)), it, lin);

        Resource r1 = resource("801", "构图笔记", "image", 0, lin);
        r1.description = "入门课的构图要点整理，九张示例图。";
        comment(r1, chen.id, "很实用，收藏了", 5);
        comment(r1, wang.id, "示例图很清楚", 4);
        Resource r2 = resource("802", "人像布光讲解", "voice", 6, lin);
        r2.description = "二十分钟的布光讲解录音。";
        Resource r3 = resource("803", "构图实拍示范", "video", 9.9, lin);
        r3.description = "街头实拍的构图示范视频。";
        comment(r3, chen.id, "跟着拍了一遍，收获很大", 5);
        Resource r4 = resource("804", "构图课讲义", "file", 0, lin);
        r4.description = "入门课的文字讲义，可下载保存。";
        comment(r4, wang.id, "讲义条理清楚", 4);
        for (Resource r : new Resource[] {r1, r2, r3, r4}) {
            addMsg(g1, wang.id, "custom", new Obj().put("type", "resource").put("resource_lib_id", r.id).put("resource_id", r.id)
                    .put("snapshot_id", r.snapshot).put("price", price(r.price)).put("restype", r.type).put("title", r.title)
                    .put("description", r.description), now() - 1590);
        }
    }

    private User user(String id, String phone, String nickname, int color) {
        User u = new User();
        u.id = id;
        u.phone = phone;
        u.nickname = nickname;
        u.icon = Images.seed(color, 160, 160);
        users.put(id, u);
        return u;
    }

    private Meeting meeting(String id, String title, User host, long start, double price, String showType) {
        Meeting m = new Meeting();
        m.id = id;
        m.title = title;
        m.host = host;
        m.start = start;
        m.price = price;
        m.showType = showType;
        m.image = Images.seed(0x5bc0de + Integer.parseInt(id) * 0x1010, 640, 360);
        meetings.put(id, m);
        return m;
    }

    private Group group(String id, Meeting m, User owner) {
        Group g = new Group();
        g.id = id;
        g.barrageId = "b" + id;
        g.title = m.title;
        g.meeting = m;
        g.owner = owner.id;
        g.members.add(owner.id);
        m.groupId = id;
        groups.put(id, g);
        return g;
    }

    private Resource resource(String id, String title, String type, double price, User owner) {
        Resource r = new Resource();
        r.id = id;
        r.snapshot = "s" + id;
        r.title = title;
        r.type = type;
        r.price = price;
        r.owner = owner;
        r.time = now() - 86400;
        r.image = Images.seed(0xf0ad4e, 640, 480);
        r.thumb = Images.seed(0xf0ad4e, 160, 120);
        String ext = "voice".equals(type) ? ".wav" : "video".equals(type) ? ".mp4" : "file".equals(type) ? ".txt" : null;
        r.url = ext != null ? PluginApi.FILES + "dw/seed/" + id + ext : r.image;
        resources.put(id, r);
        return r;
    }

    private void comment(Resource r, String uid, String text, int rating) {
        Comment c = new Comment();
        c.uid = uid;
        c.content = text;
        c.rating = rating;
        c.time = now() - 3600 * (r.comments.size() + 1);
        r.comments.add(c);
    }

    private JSONObject addText(Group g, String sender, String text, long time) {
        return addMsg(g, sender, "text", new Obj().put("txt_content", text), time);
    }

    /** Stores a group message as the IM server delivers it, with the group's next sequence number. */
    JSONObject addMsg(Group g, String sender, String type, JSONObject items, long time) {
        return addMsg(g, false, sender, type, items, time);
    }

    /** The same for the group's barrage (its second IM group, id barrage_group_id). */
    JSONObject addMsg(Group g, boolean barrage, String sender, String type, JSONObject items, long time) {
        List<JSONObject> list = barrage ? g.barrage : g.msgs;
        Obj m = new Obj().put("from", "client").put("msg_id", "m" + id()).put("peer_seq", String.valueOf(list.size() + 1))
                .put("time", time).put("to", "group").put("peer", barrage ? g.barrageId : g.id).put("sender", sender).put("type", type)
                .put("items", items);
        list.add(m);
        return m;
    }

    /** The group of a group id or of a barrage group id. */
    Group groupOf(String id) {
        Group g = groups.get(id);
        if (g != null) return g;
        for (Group x : groups.values()) if (x.barrageId.equals(id)) return x;
        return null;
    }

    // ---------------------------------------------------------------- sessions

    /** A login: one user may hold several (devices); a refreshed token stays known, expired. */
    static final class Session {
        User user;
        String refresh;
        long expires; // s
    }

    /** The user whose valid token the call carries; null for a guest. */
    static final class Auth {
        User user;
        int code = 200;
    }

    Auth auth(JSONObject p) {
        Auth a = new Auth();
        String token = p.optString("access_token");
        if (token.isEmpty()) return a;
        Session s = sessions.get(token);
        if (s == null) a.code = kicked.contains(token) ? 217 : 216;
        else if (s.expires < now()) a.code = 205;
        else a.user = s.user;
        return a;
    }

    private Obj session(User u, Obj o) {
        String token = UUID.randomUUID().toString().replace("-", "");
        Session s = new Session();
        s.user = u;
        s.refresh = UUID.randomUUID().toString().replace("-", "");
        s.expires = now() + TOKEN_LIFE;
        sessions.put(token, s);
        return o.put("access_token", token).put("expire_time", String.valueOf(s.expires)).put("refresh_token", s.refresh);
    }

    private Obj login(User u) {
        return session(u, new Obj().put("result", "1").put("message", "登录成功").put("user_id", u.id).put("nickname", u.nickname)
                .put("user_icon", u.icon).put("is_lecturer", u.lecturer ? "1" : "0"));
    }

    /** token.php: a new access token for the refresh token; the old one answers 205 from now on. */
    Obj refresh(JSONObject p) {
        for (Session s : sessions.values()) {
            if (s.user.id.equals(p.optString("user_id")) && s.refresh != null && s.refresh.equals(p.optString("refresh_token"))) {
                s.refresh = null;
                s.expires = 0;
                return reply(200, "", session(s.user, new Obj()));
            }
        }
        return reply(216, "请重新登录", null);
    }

    void logout(String token) {
        sessions.remove(token);
    }

    /** Test calls: every login of the user expires (205), or ends as by a login elsewhere (217). */
    void expire(User u) {
        for (Session s : sessions.values()) if (s.user == u) s.expires = 0;
    }

    void kick(User u) {
        sessions.entrySet().removeIf(e -> e.getValue().user == u && kicked.add(e.getKey()));
    }

    static Obj reply(int code, String message, Object data) {
        Obj o = new Obj().put("code", code).put("message", message);
        if (data != null) o.put("data", data);
        return o;
    }

    static Obj result(String result, String message) {
        return new Obj().put("result", result).put("message", message);
    }

    static Obj ok(String message) {
        return result("1", message);
    }

    // ---------------------------------------------------------------- envelope A calls

    /** The data of a call to NAME (e.g. "common/send_code"), or null for an unknown call. */
    Object call(String name, JSONObject p, User me) {
        switch (name) {
            case "common/send_code": {
                String phone = p.optString("phone");
                if (!phone.matches("1\\d{10}")) return result("0", "请输入正确的手机号码");
                StubServer.sendSms(phone);
                return ok("验证码已发送");
            }
            case "common/login_quiz": {
                String phone = p.optString("identity");
                if (!StubServer.checkSms(phone, p.optString("verify_code"))) return result("0", "验证码错误或已过期");
                User u = null;
                for (User x : users.values()) if (phone.equals(x.phone)) u = x;
                if (u == null) u = user(id(), phone, "用户" + phone.substring(phone.length() - 4), 0x9b59b6);
                return login(u);
            }
            case "common/get_chat_access": {
                if (me == null) return result("0", "请先登录");
                return new Obj().put("access", new Obj().put("access_token", StubServer.newImToken(me.id))
                        .put("expire_in", now() + 7200).put("identify", me.id).put("access_key", "ak" + me.id));
            }
            case "common/get_upload_access":
                return me == null ? result("0", "请先登录") : uploadAccess(me, p);
            case "user/user_list": {
                JSONArray list = new JSONArray();
                for (String id : p.optString("user_list").split(",")) {
                    User u = users.get(id.trim());
                    if (u != null) list.put(new Obj().put("user_id", u.id).put("nickname", u.nickname)
                            .put("user_icon", u.icon).put("is_lecturer", u.lecturer ? "1" : "0"));
                }
                return new Obj().put("result", "1").put("list", list);
            }
            case "common/homepage_index":
                return home(p, me);
            case "service/meeting_info": {
                Meeting m = meetings.get(first(p.optString("share_id")));
                if (m == null) m = meetings.get(p.optString("combo_id"));
                if (m == null) return result("0", "分享会不存在");
                return meetingJson(m, me, true).put("result", "1");
            }
            case "service/meeting_operate":
                return meetingOperate(p, me);
            case "service/meeting_search": {
                String kw = p.optString("keyword");
                return meetingList(m -> m.title.contains(kw) || m.content.contains(kw), p, me);
            }
            case "user/meeting_list": {
                String target = target(p, me);
                return meetingList(m -> m.series == null && m.host.id.equals(target), p, me);
            }
            case "user/meeting_join_list": {
                String target = target(p, me);
                return meetingList(m -> m.joined.contains(target), p, me);
            }
            case "user/meeting_manager_list": {
                String uid = me == null ? "" : me.id;
                return meetingList(m -> {
                    Group g = groups.get(m.groupId);
                    return g != null && (g.owner.equals(uid) || g.managers.contains(uid));
                }, p, me);
            }
            case "user/user_index":
                return me == null ? result("0", "请先登录") : userCenter(me);
            case "user/user_profile_edit": {
                if (me == null) return result("0", "请先登录");
                String nick = p.optString("nickname").trim();
                if (p.has("nickname") && nick.isEmpty()) return result("0", "昵称不能为空");
                if (!nick.isEmpty()) me.nickname = nick;
                if (p.has("introduce")) me.introduce = p.optString("introduce");
                if (p.has("charge")) me.charge = p.optString("charge");
                if (!p.optString("user_icon").isEmpty()) me.icon = p.optString("user_icon");
                return ok("保存成功");
            }
            case "user/learning_state": {
                User u = users.get(target(p, me));
                if (u == null) return result("0", "用户不存在");
                return learning(u);
            }
            case "service/meeting_group_list": {
                JSONArray list = new JSONArray();
                if (me != null) for (Group g : groups.values()) if (g.members.contains(me.id)) list.put(groupJson(g, me));
                return new Obj().put("result", "1").put("list", list);
            }
            case "service/meeting_group_info": {
                Group g = groups.get(p.optString("group_id"));
                if (g == null) return result("-2", "该群已解散");
                if (me == null || !g.members.contains(me.id)) return result("-2", "你还不是该群成员，请先报名");
                return groupJson(g, me).put("result", "1");
            }
            case "service/meeting_group_members": {
                Group g = groups.get(p.optString("group_id"));
                if (g == null) return result("0", "该群已解散");
                List<User> all = new ArrayList<>();
                for (String id : g.members) all.add(users.get(id));
                JSONArray list = new JSONArray();
                for (User u : page(all, p)) list.put(userJson(u, g));
                return new Obj().put("result", "1").put("list", list);
            }
            case "service/meeting_group_active": {
                Group g = groups.get(p.optString("group_id"));
                return g == null ? result("0", "该群已解散") : ok("").put("join_num", String.valueOf(g.members.size()));
            }
            case "user/meeting_group_history":
                return history(p, me);
            case "service/meeting_group_operate":
                return groupOperate(p, me);
            case "trade/user_reward": {
                if (me == null) return result("0", "请先登录");
                double price = parse(p.optString("price"));
                if (price <= 0) return result("0", "请输入打赏金额");
                if (!users.containsKey(p.optString("target_id"))) return result("0", "用户不存在");
                Order o = order(me, "reward", p.optString("target_id"), null, price);
                return ok("").put("order_id", o.id).put("pay_url", payUrl(o));
            }
            case "albums/creations_info": {
                Resource r = resources.get(p.optString("resource_id"));
                if (r == null || r.deleted) return result("0", "私货已删除");
                r.views++;
                return resourceJson(r, me, true).put("result", "1");
            }
            case "albums/creations_appraise": {
                Resource r = resources.get(p.optString("resource_id"));
                if (r == null) return result("0", "私货已删除");
                List<Comment> all = new ArrayList<>(r.comments);
                java.util.Collections.reverse(all);
                JSONArray list = new JSONArray();
                for (Comment c : page(all, p)) {
                    User u = users.get(c.uid);
                    list.put(new Obj().put("nickname", u.nickname).put("user_icon", u.icon)
                            .put("add_time", time(c.time, "yyyy-MM-dd HH:mm")).put("content", c.content).put("rating", String.valueOf(c.rating)));
                }
                return new Obj().put("result", "1").put("total", String.valueOf(all.size())).put("list", list);
            }
            case "albums/creations_operate":
                return resourceOperate(p, me);
            case "trade/resource_purchasing": {
                if (me == null) return result("0", "请先登录");
                Resource r = resources.get(p.optString("resource_id"));
                if (r == null || r.deleted) return result("0", "私货已删除");
                if (r.price <= 0 || r.buyers.contains(me.id) || r.owner == me) {
                    r.buyers.add(me.id);
                    return result("1", "已获得该私货").put("order_id", "");
                }
                Order o = order(me, "resource", r.id, null, r.price);
                return result("2", "请完成支付").put("order_id", o.id);
            }
            case "service/feedback_report_reason": {
                String[] reasons = "group".equals(p.optString("type")) || "user".equals(p.optString("type"))
                        ? new String[]{"骚扰信息", "色情低俗", "广告营销", "诈骗", "其他"}
                        : new String[]{"内容侵权", "色情低俗", "虚假宣传", "内容与描述不符", "其他"};
                return new Obj().put("result", "1").put("list", new JSONArray(java.util.Arrays.asList(reasons)));
            }
            case "service/feedback_report": {
                if (p.optString("reason").isEmpty()) return result("0", "请选择举报原因");
                reports.add(new Obj().put("user_id", me == null ? "" : me.id).put("detail_id", p.optString("detail_id"))
                        .put("type", p.optString("type")).put("reason", p.optString("reason")).put("content", p.optString("content")));
                return ok("举报成功，我们会尽快处理");
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- meetings

    private String target(JSONObject p, User me) {
        String t = p.optString("target_id");
        return !t.isEmpty() ? t : me == null ? "" : me.id;
    }

    private static String first(String ids) {
        int i = ids.indexOf(',');
        return i < 0 ? ids : ids.substring(0, i);
    }

    /** 0 not started, 1 running (two hours from the start), 2 ended. */
    static String liveStatus(Meeting m) {
        if (m.closed) return "2";
        long t = now();
        return t < m.start ? "0" : t < m.start + 7200 ? "1" : "2";
    }

    private static final String[] LIVE_STR = {"未开始", "进行中", "已结束"};

    static String price(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** The link that opens a group's chat page. */
    private static String chatLink(Group g) {
        return LINK + PAGE_CHAT_GROUP + "&group_id=" + g.id + "&barrage_group_id=" + g.barrageId;
    }

    private boolean joined(Meeting m, User me) {
        if (me == null) return false;
        if (m.host == me) return true; // the host is in the meeting's group from the start
        if (!m.items.isEmpty()) {
            for (Meeting it : m.items) if (!it.joined.contains(me.id)) return false;
            return true;
        }
        return m.joined.contains(me.id);
    }

    private int joinCount(Meeting m) {
        if (m.items.isEmpty()) return m.joined.size();
        Set<String> all = new LinkedHashSet<>();
        for (Meeting it : m.items) all.addAll(it.joined);
        return all.size();
    }

    Obj meetingJson(Meeting m, User me, boolean detail) {
        String status = liveStatus(m);
        boolean join = joined(m, me);
        boolean series = !m.items.isEmpty();
        boolean full = m.capacity > 0 && joinCount(m) >= m.capacity;
        Obj o = new Obj().put("share_id", m.id).put("title", m.title).put("image", m.image)
                .put("description", m.content.replaceAll("\\[/?\\w+]", "")).put("start_time", time(m.start, "yyyy-MM-dd HH:mm"))
                .put("show_time", time(m.start, "MM月dd日 HH:mm")).put("address", m.address).put("show_type", m.showType)
                .put("price", price(m.price)).put("price_str", m.price > 0 ? "￥" + price(m.price) : "免费")
                .put("live_status", status).put("live_status_str", LIVE_STR[Integer.parseInt(status)])
                .put("live_show_str", "offline".equals(m.showType) ? "线下" : "直播")
                .put("join_num", String.valueOf(joinCount(m))).put("is_join", join ? "1" : "0").put("is_full", full ? "1" : "0")
                .put("is_series", series ? "1" : "0").put("is_combo_buy", series ? "1" : "0")
                .put("is_separable_buy", m.separable ? "1" : "0").put("tags", new JSONArray(m.tags))
                .put("user", userJson(m.host, null)).put("url", LINK + PAGE_MEETING + (series ? "&combo_id=" : "&share_id=") + m.id);
        if (m.groupId != null) o.put("group_id", m.groupId);
        if (join && m.groupId != null) o.put("redirect", chatLink(groups.get(m.groupId)));
        if (series) o.put("combo_id", m.id);
        else if (m.series != null) o.put("combo_id", m.series.id);
        if (!detail) return o;
        o.put("content", m.content);
        JSONArray cases = new JSONArray();
        for (String id : m.joined) if (cases.length() < 8) cases.put(userJson(users.get(id), null));
        o.put("join_case", cases);
        if (series) {
            JSONArray items = new JSONArray();
            double sum = 0;
            for (Meeting it : m.items) {
                items.put(meetingJson(it, me, false));
                sum += it.price;
            }
            o.put("series", items);
            if (sum > m.price) o.put("cheap_rate", (float) (m.price / sum)).put("cheap_str", "整套购买立省￥" + price(Math.round((sum - m.price) * 100) / 100.0));
        }
        JSONArray related = new JSONArray();
        for (Meeting x : meetings.values()) {
            if (x != m && x.series == null && x.host == m.host && related.length() < 3) related.put(meetingJson(x, me, false));
        }
        o.put("correlation", related);
        Obj button = new Obj().put("default_color", "#FEBF27").put("press_color", "#FED268");
        Group chat = groups.get(series ? m.items.get(0).groupId : m.groupId);
        if (join && chat == null) {
            button.put("title", "已报名"); // a meeting without a group: nothing to enter
        } else if (join) {
            button.put("title", "进入群聊").put("redirect", chatLink(chat));
        } else if ("2".equals(status) || ("offline".equals(m.showType) && "1".equals(status))) {
            button.put("title", "已停止报名").put("default_color", "#CCCCCC").put("press_color", "#CCCCCC");
        } else if (full) {
            button.put("title", "名额已满").put("default_color", "#CCCCCC").put("press_color", "#CCCCCC");
        } else {
            button.put("title", m.price > 0 ? "￥" + price(m.price) + " 立即报名" : "免费报名").put("redirect", "join");
        }
        o.put("button", button);
        o.put("share", new Obj().put("title", m.title).put("content", m.host.nickname + "的分享会").put("image", m.image)
                .put("url", PAGES + "meeting/?share_id=" + m.id));
        return o;
    }

    private Obj home(JSONObject p, User me) {
        boolean topical = "topical".equals(p.optString("show_type"));
        String classify = p.optString("classify_type"), status = p.optString("status_type");
        List<Meeting> all = new ArrayList<>();
        for (Meeting m : meetings.values()) {
            if (m.series != null || topical != !m.items.isEmpty()) continue;
            if (!classify.isEmpty() && !classify.equals("all") && !classify.equals(m.classify)) continue;
            if (!status.isEmpty() && !status.equals("all") && !status.equals(liveStatus(m))) continue;
            all.add(m);
        }
        JSONArray list = new JSONArray();
        for (Meeting m : page(all, p)) list.put(meetingJson(m, me, false));
        Obj o = new Obj().put("result", "1").put("list", list);
        if (offset(p) == 0) {
            JSONArray banner = new JSONArray();
            for (Meeting m : meetings.values()) {
                if (m.series == null && !"2".equals(liveStatus(m)) && banner.length() < 3) {
                    banner.put(new Obj().put("image", m.image).put("url", meetingJson(m, me, false).optString("url")));
                }
            }
            o.put("banner", banner);
            o.put("filter", new Obj()
                    .put("classify_type", options("全部", "all", "摄影", "photo", "外拍", "outdoor"))
                    .put("status_type", options("全部", "all", "未开始", "0", "进行中", "1", "已结束", "2")));
        }
        return o;
    }

    private static JSONArray options(String... nameValue) {
        JSONArray a = new JSONArray();
        for (int i = 0; i < nameValue.length; i += 2) a.put(new Obj().put("name", nameValue[i]).put("value", nameValue[i + 1]));
        return a;
    }

    private Obj meetingList(Predicate<Meeting> which, JSONObject p, User me) {
        List<Meeting> all = new ArrayList<>();
        for (Meeting m : meetings.values()) if (which.test(m)) all.add(m);
        JSONArray list = new JSONArray();
        for (Meeting m : page(all, p)) list.put(meetingJson(m, me, false));
        return new Obj().put("result", "1").put("list", list);
    }

    private Obj meetingOperate(JSONObject p, User me) {
        if (me == null) return result("0", "请先登录");
        String op = p.optString("operate");
        if ("close".equals(op)) {
            Group g = groups.get(p.optString("group_id"));
            Meeting m = g != null ? g.meeting : meetings.get(p.optString("share_id"));
            if (m == null) return result("0", "分享会不存在");
            if (m.host != me) return result("0", "只有主讲人可以结束分享会");
            m.closed = true;
            // Ending the live silences everyone (talk_status silence_all_on).
            if (g != null) publishState(g, me, g.talk = "silence_all_on", "分享会已结束");
            return ok("分享会已结束");
        }
        if (!"join".equals(op)) return result("0", "不支持的操作");
        List<Meeting> want = new ArrayList<>();
        Meeting combo = meetings.get(p.optString("combo_id"));
        String ids = p.optString("share_id");
        if (ids.isEmpty() && combo != null) want.addAll(combo.items);
        for (String id : ids.split(",")) {
            Meeting m = meetings.get(id.trim());
            if (m == null) continue;
            if (!m.items.isEmpty()) want.addAll(m.items);
            else want.add(m);
        }
        if (want.isEmpty()) return result("0", "分享会不存在");
        double amount = 0;
        List<String> targets = new ArrayList<>();
        for (Meeting m : want) {
            if (m.joined.contains(me.id)) continue;
            if ("2".equals(liveStatus(m))) return result("0", "分享会已结束，已停止报名");
            if (m.capacity > 0 && m.joined.size() >= m.capacity) return result("0", "名额已满");
            amount += m.price;
            targets.add(m.id);
        }
        if (targets.isEmpty()) return ok("你已报名");
        // The whole series at the combo price.
        if (combo != null && targets.size() == combo.items.size() && !combo.items.isEmpty()) amount = Math.min(amount, combo.price);
        if (amount <= 0) {
            for (String id : targets) join(meetings.get(id), me);
            return ok("报名成功");
        }
        Order o = order(me, "meeting", String.join(",", targets), combo == null ? null : combo.id, amount);
        return result("-100", "请完成支付").put("pay_url", payUrl(o)).put("order_id", o.id);
    }

    private void join(Meeting m, User u) {
        m.joined.add(u.id);
        Group g = groups.get(m.groupId);
        if (g != null) g.members.add(u.id);
    }

    // ---------------------------------------------------------------- orders

    private Order order(User u, String kind, String target, String combo, double amount) {
        Order o = new Order();
        o.id = "o" + id();
        o.uid = u.id;
        o.kind = kind;
        o.target = target;
        o.combo = combo;
        o.amount = Math.round(amount * 100) / 100.0;
        orders.put(o.id, o);
        return o;
    }

    static String payUrl(Order o) {
        return PAGES + "pay/?order_id=" + o.id;
    }

    /** Marks an order paid and delivers what it bought; only tests call this (PluginApi.pay). */
    boolean pay(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.paid) return false;
        o.paid = true;
        User u = users.get(o.uid);
        switch (o.kind) {
            case "meeting":
                for (String id : o.target.split(",")) join(meetings.get(id), u);
                break;
            case "resource":
                resources.get(o.target).buyers.add(u.id);
                break;
            case "reward":
                users.get(o.target).balance += o.amount;
                break;
        }
        return true;
    }

    // ---------------------------------------------------------------- users

    Obj userJson(User u, Group g) {
        Obj o = new Obj().put("user_id", u.id).put("nickname", u.nickname).put("user_icon", u.icon).put("introduce", u.introduce);
        if (g != null) o.put("user_role", role(g, u.id));
        return o;
    }

    static String role(Group g, String uid) {
        if (g.owner.equals(uid)) return "admin";
        if (g.managers.contains(uid)) return "manager";
        return g.members.contains(uid) ? "member" : "guest";
    }

    private Obj userCenter(User u) {
        int bought = 0;
        for (Resource r : resources.values()) if (r.buyers.contains(u.id)) bought++;
        int joined = 0;
        for (Meeting m : meetings.values()) if (m.joined.contains(u.id)) joined++;
        JSONArray state = new JSONArray()
                .put(new Obj().put("title", "已购私货").put("value", String.valueOf(bought)))
                .put(new Obj().put("title", "参与分享会").put("value", String.valueOf(joined)));
        return new Obj().put("result", "1").put("user_id", u.id).put("nickname", u.nickname).put("user_icon", u.icon)
                .put("introduce", u.introduce).put("balance", String.format(Locale.ROOT, "%.2f", u.balance))
                .put("coins", String.valueOf(u.coins)).put("is_lecturer", u.lecturer ? "1" : "0")
                .put("wallet_url", PAGES + "dw_mine_wallet/")
                .put("customer_service", PAGES + "mine/lxkf.php")
                .put("lecturer_apply", PAGES + "mine/apply_share_meeting.php")
                .put("recharge", PAGES + "dw_mine_wallet/recharge/").put("invite_newbie", PAGES + "mine/invite/")
                .put("state_info", state);
    }

    private Obj learning(User u) {
        int count = 0, heard = 0, bought = 0;
        long seconds = 0;
        Set<User> lecturers = new LinkedHashSet<>();
        for (Meeting m : meetings.values()) {
            if (m.joined.contains(u.id)) {
                count++;
                if (!"0".equals(liveStatus(m))) {
                    seconds += Math.min(now() - m.start, 7200);
                    heard++;
                    lecturers.add(m.host);
                }
            }
        }
        for (Resource r : resources.values()) if (r.buyers.contains(u.id)) bought++;
        // in the order of the learning page's grid: time, lecturers met, meetings heard, resources bought
        JSONArray state = new JSONArray()
                .put(new Obj().put("title", "累计学习").put("value", (seconds / 60) + "分钟"))
                .put(new Obj().put("title", "结识了讲师").put("value", lecturers.size() + "位"))
                .put(new Obj().put("title", "听过分享会").put("value", heard + "场"))
                .put(new Obj().put("title", "购买私货").put("value", bought + "次"));
        return new Obj().put("result", "1").put("user_icon", u.icon).put("state_info", state)
                .put("description", new Obj().put("first", u.nickname).put("second", "已参与 " + count + " 场分享会")
                        .put("third", "累计学习 " + (seconds / 60) + " 分钟"));
    }

    // ---------------------------------------------------------------- groups

    Obj groupJson(Group g, User me) {
        Meeting m = g.meeting;
        String status = liveStatus(m);
        long remain = Math.max(0, m.start - now());
        Obj o = new Obj().put("group_id", g.id).put("barrage_group_id", g.barrageId).put("title", g.title)
                .put("identity", role(g, me.id)).put("user_role", role(g, me.id)).put("user", userJson(users.get(g.owner), g))
                .put("talk_status", g.talk).put("task_moment", PAGES + "task/?group_id=" + g.id);
        JSONArray block = new JSONArray(), manager = new JSONArray(), member = new JSONArray();
        for (String id : g.blocked) block.put(userJson(users.get(id), g));
        manager.put(userJson(users.get(g.owner), g));
        for (String id : g.managers) manager.put(userJson(users.get(id), g));
        for (String id : g.members) if (member.length() < 20) member.put(userJson(users.get(id), g));
        o.put("block", block).put("manager", manager).put("member", member);
        o.put("notice", new Obj().put("image", m.image).put("title", m.title).put("remark", m.host.nickname)
                .put("description", m.content.replaceAll("\\[/?\\w+]", "")).put("result", "1")
                .put("detail", new JSONArray().put(new Obj().put("title", "时间").put("value", time(m.start, "yyyy-MM-dd HH:mm")))
                        .put(new Obj().put("title", "人数").put("value", String.valueOf(g.members.size())))));
        o.put("meeting", new Obj().put("live_status", status).put("live_status_str", LIVE_STR[Integer.parseInt(status)])
                .put("join_num", String.valueOf(m.joined.size())).put("share_id", m.id)
                .put("start_time", time(m.start, "yyyy-MM-dd HH:mm")).put("live_num", String.valueOf(g.members.size()))
                .put("time_remain", String.valueOf(remain)));
        return o;
    }

    /** Bounds in seconds; the app sends some in milliseconds. */
    private static long bound(String s, long def) {
        try {
            long v = Long.parseLong(s.trim());
            return v > 100_000_000_000L ? v / 1000 : v;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private Obj history(JSONObject p, User me) {
        Group g = groupOf(p.optString("group_id"));
        if (g == null) return result("0", "该群已解散");
        if (me == null || !g.members.contains(me.id)) return result("-2", "你还不是该群成员");
        long start = bound(p.optString("start_time"), 0), end = bound(p.optString("end_time"), Long.MAX_VALUE);
        boolean backward = "1".equals(p.optString("is_forward"));
        List<JSONObject> in = new ArrayList<>();
        for (JSONObject m : g.barrageId.equals(p.optString("group_id")) ? g.barrage : g.msgs) {
            long t = m.optLong("time");
            if (backward ? t >= start && t <= end : t > start && t <= end) in.add(m);
        }
        int off = offset(p), count = count(p);
        List<JSONObject> pageList;
        if (backward) {
            int to = Math.max(0, in.size() - off), from = Math.max(0, to - count);
            pageList = in.subList(from, to);
        } else {
            pageList = in.subList(Math.min(off, in.size()), Math.min(in.size(), off + count));
        }
        JSONArray list = new JSONArray();
        for (JSONObject m : pageList) list.put(m.toString());
        return new Obj().put("result", "1").put("list", list);
    }

    private Obj groupOperate(JSONObject p, User me) {
        if (me == null) return result("0", "请先登录");
        Group g = groups.get(p.optString("group_id"));
        if (g == null) return result("0", "该群已解散");
        String op = p.optString("operate");
        boolean admin = g.owner.equals(me.id) || g.managers.contains(me.id);
        switch (op) {
            case "revoke": {
                String msgId = p.optString("msg_id");
                for (JSONObject m : g.msgs) {
                    if (!msgId.equals(m.optString("msg_id"))) continue;
                    if (!admin && !me.id.equals(m.optString("sender"))) return result("0", "只能撤回自己的消息");
                    if (!admin && now() - m.optLong("time") > 120) return result("0", "超过两分钟的消息不能撤回");
                    ((Obj) m).put("property", new Obj().put("withdraw", "1"));
                    JSONObject w = addMsg(g, me.id, "withdraw", new Obj().put("withdraw_msg_id", msgId), now());
                    Broker.publish("group/" + g.id, w.toString());
                    return ok("已撤回");
                }
                return result("0", "消息不存在");
            }
            case "block":
            case "unblock": {
                if (!admin) return result("0", "没有权限");
                String target = p.optString("target_id");
                if (!g.members.contains(target)) return result("0", "该用户不在群内");
                if (target.equals(g.owner)) return result("0", "不能禁言群主");
                if ("block".equals(op)) g.blocked.add(target);
                else g.blocked.remove(target);
                Broker.publish("group/" + g.id, addMsg(g, me.id, "group_state", new Obj().put("group_state", "silence_announce")
                        .put("action", "block".equals(op) ? "add" : "remove").put("operator_id", me.id)
                        .put("id_list", new JSONArray().put(new Obj().put("user_id", target))), now()).toString());
                return ok("block".equals(op) ? "已禁言" : "已解除禁言");
            }
            case "silence_on":
            case "silence_off":
            case "silence_all_on": {
                if (!admin) return result("0", "没有权限");
                g.talk = op;
                publishState(g, me, op, "silence_off".equals(op) ? "管理员关闭了全员禁言" : "管理员开启了全员禁言");
                return ok("silence_off".equals(op) ? "已关闭全员禁言" : "已开启全员禁言");
            }
            case "close": {
                if (!g.owner.equals(me.id)) return result("0", "只有群主可以结束分享会");
                g.meeting.closed = true;
                publishState(g, me, g.talk = "silence_all_on", "分享会已结束");
                return ok("分享会已结束");
            }
            default:
                return result("0", "不支持的操作");
        }
    }

    private void publishState(Group g, User operator, String state, String text) {
        JSONObject m = addMsg(g, operator.id, "group_state", new Obj().put("group_state", state).put("action", state)
                .put("operator_id", operator.id).put("sys_content", text), now());
        Broker.publish("group/" + g.id, m.toString());
    }

    /**
     * The IM sender (imcore/sender): stores and delivers a message; codes "33" silenced group, "35" silenced
     * user, "0" sent (with time, peer_seq, msg_id).
     */
    Obj send(String sender, JSONObject params) {
        String to = params.optString("to"), peer = params.optString("peer");
        JSONObject items = params.optJSONObject("items");
        if (items == null) items = new Obj();
        long t = now();
        if ("group".equals(to)) {
            Group g = groupOf(peer);
            if (g == null || !g.members.contains(sender)) return new Obj().put("code", "1").put("message", "不是群成员");
            boolean admin = g.owner.equals(sender) || g.managers.contains(sender);
            if (!admin && g.blocked.contains(sender)) return new Obj().put("code", "35").put("message", "你已被禁言");
            // While silenced the audience may still send barrage, until the live ends.
            if (!admin && !"silence_off".equals(g.talk) && (g.id.equals(peer) || "silence_all_on".equals(g.talk))) {
                return new Obj().put("code", "33").put("message", "全员禁言中");
            }
            JSONObject m = addMsg(g, !g.id.equals(peer), sender, params.optString("type"), items, t);
            Broker.publish("group/" + peer, m.toString());
            return new Obj().put("code", "0").put("time", String.valueOf(t)).put("peer_seq", m.optString("peer_seq"))
                    .put("msg_id", m.optString("msg_id"));
        }
        if (!users.containsKey(peer)) return new Obj().put("code", "1").put("message", "用户不存在");
        String id = "m" + id();
        Obj m = new Obj().put("from", "client").put("msg_id", id).put("peer_seq", id.substring(1)).put("time", t).put("to", "client")
                .put("peer", sender).put("sender", sender).put("type", params.optString("type")).put("items", items);
        Broker.publish("dw_client/" + peer, m.toString());
        return new Obj().put("code", "0").put("time", String.valueOf(t)).put("peer_seq", id.substring(1)).put("msg_id", id);
    }

    // ---------------------------------------------------------------- resources

    Obj resourceJson(Resource r, User me, boolean detail) {
        boolean bought = me != null && (r.price <= 0 || r.buyers.contains(me.id) || r.owner == me);
        double sum = 0;
        for (Comment c : r.comments) sum += c.rating;
        boolean appraised = false;
        if (me != null) for (Comment c : r.comments) appraised |= c.uid.equals(me.id);
        Obj o = new Obj().put("resource_id", r.id).put("resource_lib_id", r.id).put("snapshot_id", r.snapshot)
                .put("resource_type", r.type).put("resource_level", "1").put("title", r.title).put("description", r.description)
                .put("image", r.image).put("resource_thumb", r.thumb).put("add_time", time(r.time, "yyyy-MM-dd HH:mm"))
                .put("price", price(r.price)).put("price_str", r.price > 0 ? "￥" + price(r.price) : "免费")
                .put("is_free", r.price <= 0 ? "1" : "0").put("is_buy", bought ? "1" : "0")
                .put("user", userJson(r.owner, null).put("is_follow", "0")).put("sell_num", String.valueOf(r.buyers.size()))
                .put("is_appraise", appraised ? "1" : "0")
                .put("appraise", r.comments.isEmpty() ? "0" : String.format(Locale.ROOT, "%.1f", sum / r.comments.size()));
        // a voice or video is played before it is bought: the player stops it at preview_end (ms)
        boolean preview = !bought && ("voice".equals(r.type) || "video".equals(r.type));
        if (bought || preview) o.put("resource_url", r.url).put("resource_urls", new JSONArray().put(r.url));
        if ("file".equals(r.type)) o.put("file_size", String.valueOf(PluginApi.seedFile(r.url.substring(PluginApi.FILES.length())).length));
        if (!bought) o.put("preview_start", "0").put("preview_end", preview ? "10000" : "0");
        if (detail) {
            o.put("view_num", String.valueOf(r.views)).put("like", String.valueOf(r.favors.size()))
                    .put("is_favor", me != null && r.favors.contains(me.id) ? "1" : "0")
                    .put("share", new Obj().put("title", r.title).put("content", r.description).put("image", r.thumb)
                            .put("url", PAGES + "resource/?resource_id=" + r.id));
            if (!bought) o.put("pay_url", PAGES + "resource/?resource_id=" + r.id);
        }
        return o;
    }

    private Obj resourceOperate(JSONObject p, User me) {
        if (me == null) return result("0", "请先登录");
        Resource r = resources.get(p.optString("resource_id"));
        if (r == null || r.deleted) return result("0", "私货已删除");
        switch (p.optString("operate")) {
            case "appraise": {
                if (!r.buyers.contains(me.id) && r.price > 0) return result("0", "购买后才能评价");
                String text = p.optString("content").trim();
                if (text.isEmpty()) return result("0", "请输入评价内容");
                int rating = (int) Math.round(parse(p.optString("rating")));
                if (rating < 1 || rating > 5) return result("0", "请选择评分");
                comment(r, me.id, text, rating);
                r.comments.get(r.comments.size() - 1).time = now();
                return ok("评价成功");
            }
            case "favor":
                r.favors.add(me.id);
                return ok("已收藏");
            case "unfavor":
                r.favors.remove(me.id);
                return ok("已取消收藏");
            default:
                return result("0", "不支持的操作");
        }
    }

    // ---------------------------------------------------------------- uploads

    private Obj uploadAccess(User me, JSONObject p) {
        int n = Math.max(1, Math.min(9, p.optInt("file_base_name_count", 1)));
        String suffix = p.optString("suffix");
        JSONArray names = new JSONArray(), urls = new JSONArray();
        String base = "dw/" + me.id + "/" + id();
        uploadNames.add(base);
        for (int i = 0; i < n; i++) {
            names.put(base + "_" + i);
            urls.put(PluginApi.FILES + base + "_" + i);
        }
        String fileName = base + (suffix.isEmpty() ? "" : "." + suffix);
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        gmt.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        String expire = gmt.format(new Date((now() + 3600) * 1000));
        return new Obj().put("access", new Obj().put("bucket_name", "dw-plugin").put("access_key_id", "STS." + me.id)
                .put("access_key_secret", UUID.randomUUID().toString()).put("security_token", PluginApi.uploadToken(me.id))
                .put("expire_in", expire).put("endpoint", PluginApi.FILES).put("img_endpoint", PluginApi.FILES)
                .put("file_base_name_arr", names).put("file_base_name_url_arr", urls).put("identify", me.id)
                .put("access_token", PluginApi.uploadToken(me.id)).put("access_key", "ak" + me.id)
                .put("file_name", fileName).put("file_url", PluginApi.FILES + fileName));
    }

    // ---------------------------------------------------------------- paging

    static int offset(JSONObject p) {
        try {
            return Math.max(0, Integer.parseInt(p.optString("limit", "0,20").split(",")[0].trim()));
        } catch (Exception e) {
            return 0;
        }
    }

    static int count(JSONObject p) {
        try {
            return Math.max(0, Integer.parseInt(p.optString("limit", "0,20").split(",")[1].trim()));
        } catch (Exception e) {
            return 20;
        }
    }

    static <T> List<T> page(List<T> all, JSONObject p) {
        int off = Math.min(offset(p), all.size());
        return all.subList(off, Math.min(all.size(), off + count(p)));
    }

    static double parse(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
