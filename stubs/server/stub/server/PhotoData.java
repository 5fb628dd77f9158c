/*
 * Stand-in for the photo app's server state and endpoints (see PhotoApi): users with passwords, tokens and
 * profiles; works with photos, tags, likes and comments; follows; albums and collects; letters and notices;
 * activities, topics and templates; ads. Every answer is computed from this state; a small seed starts it.
 */
package stub.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the whole state in memory, in insertion-ordered maps and lists that the constructor fills
 * with a small seed, and works, photos, comments, albums, letters and notices draw ids from one
 * counter whose first value is 201. `call` switches on the endpoint name and returns null for a
 * name it does not know. For reads it takes the caller from user_id without checking the token,
 * while many writes go through `authed`, which needs the access_token that `login` or
 * `user/refresh_access` last issued. Likes, follows, comments and letters call `notice` or `push`,
 * which publish an unread count to every device identity that `im` has tied to the receiving user.
 */
final class PhotoData {
    static final class User {
        int id;
        String nickname, phone, pwd, gender = "male", signature = "", location = "", avatar, space = "";
        long locationId;
        String token, refresh;
        boolean best;
        final Set<Integer> follows = new LinkedHashSet<>();
        final Map<String, Integer> settings = new LinkedHashMap<>();
        final Map<String, String> partners = new LinkedHashMap<>();
        final Set<Integer> readSystem = new LinkedHashSet<>();
    }

    static final class Photo {
        int itemId, w, h;
        String url, desc = "";
    }

    static final class Work {
        int id, userId, time, hits;
        String title = "", content = "", genus = "", location = "", camera = "";
        final List<String> tags = new ArrayList<>();
        final List<Photo> photos = new ArrayList<>();
        final Set<Integer> likes = new LinkedHashSet<>();
    }

    static final class Comment {
        int id, actId, userId, replyUserId, time;
        String text;
        boolean deleted;
    }

    static final class Album {
        int id, userId;
        String title;
        final List<int[]> items = new ArrayList<>(); // {itemId, actId, time}
    }

    static final class Letter {
        int id, from, to, time;
        String text;
        boolean read;
    }

    static final class Notice {
        int id, userId, fromId, actId, cmtId, time;
        String type, content, title = "";
        boolean read;
    }

    static final class Active {
        int id, endTime;
        String title, tagName, summary;
        Photo cover;
    }

    /** Topics: interviews, skills, extreme and dynamic pages. */
    static final class Topic {
        int id, time, hits;
        String kind, title, genus;
        Photo cover;
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Work> works = new LinkedHashMap<>();
    final Map<Integer, Photo> photos = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final Map<Integer, Album> albums = new LinkedHashMap<>();
    final List<Letter> letters = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final List<Notice> systemNotices = new ArrayList<>();
    final List<Active> actives = new ArrayList<>();
    final List<Topic> topics = new ArrayList<>();
    final Map<String, Integer> imUsers = new LinkedHashMap<>(); // IM identify -> user id
    private final Random random = new Random();
    private int nextId = 200;

    static final String[] GENUS = {"人像", "风光", "纪实", "静物", "动物"};
    static final int[] COLORS = {0xd9534f, 0x5cb85c, 0x428bca, 0xf0ad4e, 0x5bc0de, 0x9b59b6, 0x34495e};

    PhotoData() {
        seed();
    }

    private int id() {
        return ++nextId;
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    // ---------------------------------------------------------------- seed

    private void seed() {
        User service = user(175162620, "lumo客服", null, null);
        service.signature = "意见与反馈";
        User ann = user(100001, "ann", "13800000001", "123456");
        User bo = user(100002, "bo", "13800000002", "123456");
        User chen = user(100003, "chen", "13800000003", "123456");
        ann.best = true;
        ann.signature = "拍人像";
        bo.signature = "走路拍风景";
        bo.follows.add(ann.id);
        chen.follows.add(ann.id);
        ann.follows.add(bo.id);
        Work w1 = work(ann, "午后", "窗边的光", GENUS[0], 2, "人像", "光影");
        work(ann, "街角", "下雨的街角", GENUS[2], 1, "街拍");
        Work w3 = work(bo, "山口", "早上的山", GENUS[1], 3, "风光", "山");
        work(bo, "湖边", "傍晚的湖", GENUS[1], 1, "风光");
        work(chen, "猫", "邻居家的猫", GENUS[4], 2, "动物");
        for (int i = 1; i <= 6; i++) { // enough works for the feed's second page of 10
            work(i % 2 == 0 ? chen : bo, "练习" + i, "日常练习", GENUS[i % GENUS.length], 1, "练习");
        }
        w1.likes.add(bo.id);
        w3.likes.add(ann.id);
        Comment c = comment(w3.id, ann.id, 0, "好看");
        c.time -= 600;
        Active a = new Active();
        a.id = 31;
        a.title = "风光摄影月赛";
        a.tagName = "风光";
        a.summary = "本月主题：风光";
        a.endTime = now() + 10 * 86400;
        a.cover = photo(COLORS[2], 750, 400);
        actives.add(a);
        Active b = new Active();
        b.id = 32;
        b.title = "人像摄影赛";
        b.tagName = "人像";
        b.summary = "已结束";
        b.endTime = now() - 86400;
        b.cover = photo(COLORS[0], 750, 400);
        actives.add(b);
        String[][] t = {{"interview", "摄影师访谈：ann"}, {"skill", "逆光人像的技巧"}, {"extreme", "极限摄影：雪山"},
                {"dynamic", "动态视觉：城市"}};
        for (int i = 0; i < t.length; i++) {
            Topic tp = new Topic();
            tp.id = 25940 + i;
            tp.kind = t[i][0];
            tp.title = t[i][1];
            tp.genus = GENUS[i % GENUS.length];
            tp.time = now() - i * 3600;
            tp.hits = 10 * (i + 1);
            tp.cover = photo(COLORS[(i + 3) % COLORS.length], 750, 420);
            topics.add(tp);
        }
        Notice s = new Notice();
        s.id = id();
        s.type = "system";
        s.title = "欢迎";
        s.content = "欢迎使用";
        s.time = now() - 86400;
        systemNotices.add(s);
        StringBuilder diary = new StringBuilder("一年里每周拍一张窗外。");
        for (int i = 1; i <= 70; i++) diary.append("\n第").append(i).append("周：窗外的树，").append(i % 2 == 0 ? "晴。" : "阴。");
        work(chen, "窗外一年", diary.toString(), GENUS[2], 1, "纪实", "日记").time = now() - 1800; // long enough for 全文
    }

    private User user(int id, String nickname, String phone, String pwd) {
        User u = new User();
        u.id = id;
        u.nickname = nickname;
        u.phone = phone;
        u.pwd = pwd;
        u.avatar = Images.seed(COLORS[id % COLORS.length], 165, 165);
        for (String k : new String[]{"pushComment", "pushFollow", "pushFeeds", "pushMessage", "pushVote", "pushSystem"}) {
            u.settings.put(k, 1);
        }
        users.put(id, u);
        return u;
    }

    private Work work(User u, String title, String content, String genus, int n, String... tags) {
        Work w = new Work();
        w.id = id();
        w.userId = u.id;
        w.title = title;
        w.content = content;
        w.genus = genus;
        w.time = now() - 3600 * (10 - works.size());
        w.tags.addAll(Arrays.asList(tags));
        for (int i = 0; i < n; i++) {
            w.photos.add(photo(COLORS[(w.id + i) % COLORS.length], 750, i % 2 == 0 ? 500 : 1000));
        }
        works.put(w.id, w);
        return w;
    }

    private Photo photo(int rgb, int w, int h) {
        Photo p = new Photo();
        p.itemId = id();
        p.url = Images.seed(rgb, w, h);
        p.w = w;
        p.h = h;
        photos.put(p.itemId, p);
        return p;
    }

    private Comment comment(int actId, int userId, int replyUserId, String text) {
        Comment c = new Comment();
        c.id = id();
        c.actId = actId;
        c.userId = userId;
        c.replyUserId = replyUserId;
        c.text = text;
        c.time = now();
        comments.add(c);
        return c;
    }

    // ---------------------------------------------------------------- JSON of the state

    static Obj code(int code) {
        return new Obj().put("code", code);
    }

    static Obj ok() {
        return code(0);
    }

    static Obj fail(int status, String message) {
        return PhotoApi.error(status, message);
    }

    Obj size(Photo p, int width, User viewer) {
        return new Obj().put("url", p.url).put("width", width).put("height", p.h * width / Math.max(1, p.w))
                .put("itemId", p.itemId).put("item_id", p.itemId).put("isCollected", collected(viewer, p.itemId) ? 1 : 0)
                .put("desc", p.desc);
    }

    Obj sizes(Photo p, User viewer) {
        Obj o = new Obj();
        for (int w : new int[]{145, 165, 230, 400, 440, 750, 1024}) o.put("size" + w, size(p, w, viewer));
        o.put("sizeOrigin", size(p, p.w, viewer));
        return o;
    }

    boolean collected(User viewer, int itemId) {
        if (viewer == null) return false;
        for (Album a : albums.values()) {
            if (a.userId == viewer.id) for (int[] i : a.items) if (i[0] == itemId) return true;
        }
        return false;
    }

    int relation(User viewer, User other) {
        if (viewer == null || other == null || !viewer.follows.contains(other.id)) return 0;
        return other.follows.contains(viewer.id) ? 2 : 1;
    }

    int commentCount(Work w) {
        return (int) comments.stream().filter(c -> c.actId == w.id && !c.deleted).count();
    }

    Obj act(Work w, User viewer) {
        User u = users.get(w.userId);
        JSONArray photoList = new JSONArray();
        for (Photo p : w.photos) photoList.put(sizes(p, viewer));
        return new Obj().put("actId", w.id).put("userId", w.userId).put("title", w.title).put("summary", w.content)
                .put("link", "http://m.photo.example/x/detail.php?act_id=" + w.id).put("avatar", u.avatar)
                .put("nickname", u.nickname).put("time", w.time).put("photoCount", w.photos.size())
                .put("isLiked", viewer != null && w.likes.contains(viewer.id)).put("isBestPocoer", u.best)
                .put("actStatus", 0).put("tags", new JSONArray(w.tags)).put("genus", w.genus)
                .put("counts", new Obj().put("like", w.likes.size()).put("comment", commentCount(w)).put("hit", w.hits))
                .put("cover", sizes(w.photos.get(0), viewer)).put("photos", photoList);
    }

    Obj brief(User u, User viewer) {
        return new Obj().put("userId", u.id).put("user_id", u.id).put("nickname", u.nickname).put("avatar", u.avatar)
                .put("userIcon", u.avatar).put("user_icon", u.avatar).put("relation", relation(viewer, u))
                .put("desc", u.signature).put("remark", u.signature).put("isBestPocoer", u.best);
    }

    Obj profile(User u, User viewer) {
        Obj avatars = new Obj();
        for (String s : new String[]{"size64", "size100", "size165", "size468"}) avatars.put(s, u.avatar);
        long acts = works.values().stream().filter(w -> w.userId == u.id).count();
        long fans = users.values().stream().filter(o -> o.follows.contains(u.id)).count();
        long albumCount = albums.values().stream().filter(a -> a.userId == u.id).count();
        return new Obj().put("userId", u.id).put("nickname", u.nickname).put("avatars", avatars).put("avatar", u.avatar)
                .put("counts", new Obj().put("follow", u.follows.size()).put("fans", fans)
                        .put("collectTopicCount", albumCount).put("medal", 0).put("act", acts))
                .put("location", u.location).put("locationId", u.locationId).put("gender", u.gender)
                .put("signature", u.signature).put("space_img_url", u.space)
                .put("cover_space_img_url", new Obj().put("size750", new Obj().put("url", u.space))
                        .put("size1024", new Obj().put("url", u.space)))
                .put("relation", relation(viewer, u)).put("isBestPocoer", u.best ? 1 : 0);
    }

    Obj login(User u, boolean firstPartner) {
        u.token = token();
        u.refresh = token();
        Obj access = new Obj().put("access_token", u.token).put("refresh_token", u.refresh)
                .put("expire_time", now() + 30 * 86400).put("userId", u.id).put("user_id", u.id)
                .put("b_first_partner_login", firstPartner);
        return ok().put("info", new Obj().put("access_info", access).put("user", profile(u, u)));
    }

    /** A city's name by its id, from the city data that the app ships (assets/city.json); "" for an unknown id. */
    static String cityName(long id) {
        try {
            JSONObject provinces = new JSONObject(new String(java.nio.file.Files.readAllBytes(
                    StubServer.projectFile("src/main/assets/city.json").toPath()), java.nio.charset.StandardCharsets.UTF_8));
            for (java.util.Iterator<String> k = provinces.keys(); k.hasNext(); ) {
                JSONArray cities = provinces.getJSONArray(k.next());
                for (int i = 0; i < cities.length(); i++) {
                    if (cities.getJSONObject(i).getLong("id") == id) return cities.getJSONObject(i).getString("name");
                }
            }
        } catch (Exception e) {
            System.err.println("[stub] city.json: " + e);
        }
        return "";
    }

    private String token() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
    }

    static <T> Obj page(List<T> items, JSONObject p, int defLength, Function<T, Object> f) {
        int start = Math.max(0, p.optInt("start", 0));
        int length = p.optInt("length", p.optInt("lenght", defLength));
        if (length <= 0) length = defLength;
        JSONArray list = new JSONArray();
        for (int i = start; i < Math.min(items.size(), start + length); i++) list.put(f.apply(items.get(i)));
        return new Obj().put("hasMore", start + length < items.size()).put("list", list);
    }

    List<Work> worksWhere(Predicate<Work> p) {
        return works.values().stream().filter(p).sorted(Comparator.comparingInt((Work w) -> w.id).reversed())
                .collect(Collectors.toList());
    }

    /** The user a call is about: member_id, or the caller (user_id) when it is absent or 0. */
    static int member(JSONObject p) {
        int m = p.optInt("member_id");
        return m > 0 ? m : p.optInt("user_id");
    }

    User viewer(JSONObject p) {
        return users.get(p.optInt("user_id"));
    }

    /** The user whose access_token the call carries, or null. */
    User authed(JSONObject p) {
        User u = users.get(p.optInt("user_id"));
        return u != null && u.token != null && u.token.equals(p.optString("access_token")) ? u : null;
    }

    User byLogin(String name) {
        for (User u : users.values()) {
            if (name.equals(u.phone) || name.equals(String.valueOf(u.id)) || name.equals(u.nickname)) return u;
        }
        return null;
    }

    User byPhone(String phone) {
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    private Obj sendSms(String phone) {
        if (phone.isEmpty()) return fail(550, "phone");
        StubServer.sendSms(phone);
        return ok();
    }

    private void notice(int to, int from, String type, int actId, int cmtId, String content) {
        if (to == from) return;
        Notice n = new Notice();
        n.id = id();
        n.userId = to;
        n.fromId = from;
        n.type = type;
        n.actId = actId;
        n.cmtId = cmtId;
        n.content = content;
        n.time = now();
        notices.add(n);
        push(to, type);
    }

    /** Tells the user's devices over MQTT (client/<identify>) how many unread things wait. */
    private void push(int userId, String what) {
        User u = users.get(userId);
        String setting = "message".equals(what) ? "pushMessage" : "like".equals(what) ? "pushVote"
                : "follow".equals(what) ? "pushFollow" : "pushComment";
        if (u == null || u.settings.getOrDefault(setting, 1) == 0) return;
        int unreadNotices = (int) notices.stream().filter(n -> n.userId == userId && !n.read).count();
        int unreadLetters = (int) letters.stream().filter(l -> l.to == userId && !l.read).count();
        // Only the count of its kind: the app's notification takes the first count present (feed, message, notice).
        Obj addon = ("message".equals(what) ? new Obj().put("messageCount", unreadLetters)
                : new Obj().put("noticeCount", unreadNotices)).put("title", "lumo");
        String content = "message".equals(what) ? "你有新的私信" : "你有新的通知";
        String json = new Obj().put("items", new Obj().put("andr_content", content).put("andr_addon", addon)).toString();
        for (Map.Entry<String, Integer> e : imUsers.entrySet()) {
            if (e.getValue() == userId) Broker.publish("client/" + e.getKey(), json);
        }
    }

    // ---------------------------------------------------------------- the endpoints

    Object call(String name, JSONObject p) {
        User me = viewer(p);
        switch (name) {
            // --- account
            case "account/send_reg_message":
                return byPhone(p.optString("phone")) != null ? fail(551, "registered") : sendSms(p.optString("phone"));
            case "account/send_find_message":
                return byPhone(p.optString("phone")) == null ? fail(562, "not registered") : sendSms(p.optString("phone"));
            case "account/send_bind_message":
                return byPhone(p.optString("phone")) != null ? fail(551, "registered") : sendSms(p.optString("phone"));
            case "account/sms_reg": {
                String phone = p.optString("phone");
                if (byPhone(phone) != null) return fail(551, "registered");
                if (!StubServer.checkSms(phone, p.optString("code"))) return fail(557, "code");
                int id = 100001;
                while (users.containsKey(id)) id++;
                User u = user(id, "user" + phone.substring(Math.max(0, phone.length() - 4)), phone, p.optString("pwd"));
                return login(u, false);
            }
            case "account/login": {
                String platform = p.optString("platform", "poco");
                String openid = p.optString("openid");
                if ("poco".equals(platform)) {
                    User u = byLogin(openid);
                    if (u == null) return fail(522, "no such user");
                    if (u.pwd == null || !u.pwd.equals(p.optString("pwd"))) return fail(521, "password");
                    return login(u, false);
                }
                // A sign-in platform's user: the stand-in takes its openid as given.
                for (User u : users.values()) if (openid.equals(u.partners.get(platform))) return login(u, false);
                int id = 100001;
                while (users.containsKey(id)) id++;
                User u = user(id, platform + id, null, null);
                u.partners.put(platform, openid);
                return login(u, true);
            }
            case "account/check_pwd":
                return code(me != null && me.pwd != null && me.pwd.equals(p.optString("pwd")) ? 0 : 1);
            case "account/account_settings": {
                if (me == null) return fail(522, "no such user");
                JSONArray partners = new JSONArray();
                for (String pf : new String[]{"qq_open", "sinaweibo", "weixin_open"}) {
                    String o = me.partners.get(pf);
                    partners.put(new Obj().put("platform", pf).put("isBind", o != null).put("openid", o == null ? "" : o)
                            .put("unionid", o == null ? "" : o));
                }
                return new Obj().put("isSetPassword", me.pwd != null).put("partner", partners)
                        .put("mobile", new Obj().put("phone", me.phone == null ? "" : me.phone)
                                .put("isBind", me.phone != null).put("userId", me.id).put("platform", "mobile"));
            }
            case "account/sms_bind_mobile": {
                User u = authed(p);
                if (u == null) return fail(523, "access_token");
                String phone = p.optString("phone");
                User other = byPhone(phone);
                if (other != null && other != u) return fail(551, "registered");
                if (!StubServer.checkSms(phone, p.optString("code"))) return fail(557, "code");
                u.phone = phone;
                if ("bind".equals(p.optString("bind_type")) && !p.optString("pwd").isEmpty()) u.pwd = p.optString("pwd");
                return login(u, false);
            }
            case "account/sms_reset_pwd": {
                User u = byPhone(p.optString("phone"));
                if (u == null) return fail(562, "not registered");
                if (!StubServer.checkSms(u.phone, p.optString("code"))) return fail(557, "code");
                u.pwd = p.optString("pwd");
                return ok();
            }
            case "account/logout": {
                User u = authed(p);
                if (u != null) u.token = null;
                return ok();
            }
            case "account/wap_login_check": {
                User u = authed(p);
                if (u == null) return code(1);
                return ok().put("info", new Obj().put("member_id", u.id).put("pass_hash", md5(u.id + u.token)));
            }
            // --- user
            case "user/save_token":
            case "user/open_app_log":
                return ok();
            case "user/access_status": {
                User u = users.get(p.optInt("user_id"));
                if (u == null) return code(1);
                return code(u.token != null && u.token.equals(p.optString("access_token")) ? 0 : 3);
            }
            case "user/refresh_access": {
                User u = users.get(p.optInt("user_id"));
                if (u == null || u.refresh == null || !u.refresh.equals(p.optString("refresh_token"))) return fail(524, "refresh_token");
                u.token = token();
                u.refresh = token();
                return ok().put("info", new Obj().put("access_token", u.token).put("user_id", u.id)
                        .put("expire_time", now() + 30 * 86400).put("refresh_token", u.refresh));
            }
            case "user/bind_partner": {
                User u = authed(p);
                if (u == null) return fail(523, "access_token");
                u.partners.put(p.optString("platform"), p.optString("openid", p.optString("unionid")));
                return ok().put("info", profile(u, u));
            }
            case "user/cancel_bind_partner": {
                User u = authed(p);
                if (u == null) return fail(523, "access_token");
                u.partners.remove(p.optString("platform"));
                return ok();
            }
            case "user/get_push_sys_im_token": {
                String identify = p.optString("identify");
                return ok().put("info", new Obj().put("identify", identify).put("access_key", "YOUR_ACCESS_KEY")
                        .put("access_token", StubServer.newImToken(identify)).put("expire", now() + 86400L));
            }
            case "user/get_settings_new": {
                if (me == null) return fail(522, "no such user");
                return ok().put("settings", new JSONObject(me.settings));
            }
            case "user/save_settings_new": {
                User u = authed(p);
                if (u == null) return code(1);
                for (String k : new ArrayList<>(u.settings.keySet())) if (p.has(k)) u.settings.put(k, p.optInt(k));
                return ok();
            }
            case "user/profile": {
                User u = users.get(member(p));
                return u == null ? fail(522, "no such user") : ok().put("user", profile(u, me));
            }
            case "user/relation": {
                User u = users.get(p.optInt("member_id"));
                if (me == null || u == null || u == me) return fail(522, "no such user");
                if ("follow".equals(p.optString("act"))) {
                    if (me.follows.add(u.id)) notice(u.id, me.id, "follow", 0, 0, me.nickname + " 关注了你");
                } else {
                    me.follows.remove(u.id);
                }
                return ok().put("info", new Obj().put("relation", relation(me, u)));
            }
            case "user/myfollow":
            case "user/myfans": {
                User u = users.get(member(p));
                if (u == null) return fail(522, "no such user");
                List<User> l = name.endsWith("myfollow")
                        ? u.follows.stream().map(users::get).collect(Collectors.toList())
                        : users.values().stream().filter(o -> o.follows.contains(u.id)).collect(Collectors.toList());
                return page(l, p, 20, o -> brief(o, me));
            }
            case "user/honors": {
                User u = users.get(member(p));
                if (u == null) return fail(522, "no such user");
                int total = 10 * (int) works.values().stream().filter(w -> w.userId == u.id).count();
                return ok().put("nickname", u.nickname).put("medals", new JSONArray())
                        .put("credits", new Obj().put("total", total).put("title", total >= 20 ? "摄影师" : "新人")
                                .put("gap", Math.max(0, 20 - total)).put("gap_vouch", 0));
            }
            case "user/modify_pwd": {
                User u = authed(p);
                if (u == null) return fail(523, "access_token");
                if (u.pwd != null && !u.pwd.equals(p.optString("old_pwd"))) return fail(522, "password");
                if (!p.optString("new_pwd").equals(p.optString("new_pwd_confirm"))) return fail(534, "confirm");
                u.pwd = p.optString("new_pwd");
                return ok();
            }
            case "user/save_space_img_url": {
                User u = authed(p);
                if (u == null) return code(1);
                u.space = p.optString("space_img_url");
                return ok();
            }
            case "user/update": {
                User u = authed(p);
                if (u == null) return fail(523, "access_token");
                if (p.has("nickname")) u.nickname = p.optString("nickname");
                if (p.has("gender")) u.gender = p.optString("gender");
                if (p.has("signature")) u.signature = p.optString("signature");
                if (p.has("locationId")) {
                    u.locationId = p.optLong("locationId");
                    u.location = cityName(u.locationId);
                }
                if (p.has("user_icon")) u.avatar = p.optString("user_icon");
                return ok().put("user", profile(u, u));
            }
            // --- works
            case "act/get_info": {
                Work w = works.get(p.optInt("act_id"));
                if (w == null) return fail(530, "deleted");
                w.hits++;
                JSONArray cmts = new JSONArray();
                List<Comment> l = comments(w.id);
                for (int i = 0; i < Math.min(l.size(), p.optInt("cmt_count", 8)); i++) cmts.put(comment(l.get(i), me));
                return ok().put("act_info", act(w, me)).put("cmt_info", cmts);
            }
            case "act/get": {
                int member = member(p);
                return page(worksWhere(w -> w.userId == member), p, 15, w -> act(w, me)).put("item_type", "act");
            }
            case "pub/get_list":
                return page(publicList(p), p, 15, w -> act(w, me)).put("item_type", p.optString("type"));
            case "act/get_item_list": {
                Work w = works.get(p.optInt("act_id"));
                if (w == null) return fail(530, "deleted");
                JSONArray l = new JSONArray();
                for (Photo ph : w.photos) {
                    l.put(new Obj().put("size165", size(ph, 165, me)).put("size440", size(ph, 440, me))
                            .put("size750", size(ph, 750, me)));
                }
                return new Obj().put("code", 200).put("data", new Obj().put("photos", l));
            }
            case "act/praise": {
                User u = authed(p);
                Work w = works.get(p.optInt("act_id"));
                if (u == null) return code(1);
                if (w == null) return code(530);
                if (w.likes.add(u.id)) notice(w.userId, u.id, "like", w.id, 0, u.nickname + " 喜欢了你的作品");
                return ok();
            }
            case "act/report":
                return works.containsKey(p.optInt("act_id")) ? ok() : code(530);
            case "act/delete": {
                User u = authed(p);
                Work w = works.get(p.optInt("act_id"));
                if (u == null || w == null || w.userId != u.id) return code(1);
                works.remove(w.id);
                return ok();
            }
            case "act/publish":
                return publish(p);
            case "photoapp/domain_to_ip": {
                JSONArray l = new JSONArray();
                for (String d : p.optString("domains").split(",")) {
                    if (!d.isEmpty()) l.put(new Obj().put("domain", d).put("ip", PhotoApi.ipOf(d)));
                }
                return new Obj().put("list", l);
            }
            // --- comments
            case "comment/get": {
                int actId = p.optInt("act_id", p.optInt("topic_id"));
                return page(comments(actId), p, 10, c -> comment(c, me));
            }
            case "comment/add": {
                User u = authed(p);
                Work w = works.get(p.optInt("act_id"));
                if (u == null) return fail(523, "access_token");
                if (w == null) return fail(530, "deleted");
                String text = p.optString("text").trim();
                if (text.isEmpty()) return fail(531, "empty");
                int target = p.optInt("cmt_id") > 0 ? p.optInt("member_id") : 0;
                Comment c = comment(w.id, u.id, target, text);
                notice(w.userId, u.id, "comment", w.id, c.id, text);
                if (target != 0 && target != w.userId) notice(target, u.id, "reply", w.id, c.id, text);
                return ok().put("info", new Obj().put("topicId", w.id).put("cmtId", c.id));
            }
            case "comment/del": {
                User u = authed(p);
                for (Comment c : comments) {
                    Work w = works.get(c.actId);
                    if (c.id == p.optInt("cmt_id") && u != null && (c.userId == u.id || (w != null && w.userId == u.id))) {
                        c.deleted = true;
                        return ok();
                    }
                }
                return code(1);
            }
            // --- search
            case "pub/search_tips": {
                String k = p.optString("keyword");
                Set<String> s = new LinkedHashSet<>();
                for (Work w : works.values()) {
                    for (String t : w.tags) if (!k.isEmpty() && t.contains(k)) s.add(t);
                    if (!k.isEmpty() && w.title.contains(k)) s.add(w.title);
                }
                return new Obj().put("list", new JSONArray(s));
            }
            case "pub/search_user_list": {
                String k = p.optString("username");
                List<User> l = users.values().stream().filter(u -> !k.isEmpty() && u.nickname.contains(k)).collect(Collectors.toList());
                return page(l, p, 20, u -> brief(u, me));
            }
            case "pub/search_special_topic_list": {
                String k = p.optString("keywords");
                return page(topics.stream().filter(t -> t.title.contains(k)).collect(Collectors.toList()), p, 10, this::topic);
            }
            // --- albums and collects
            case "collect/topic_list": {
                int owner = member(p);
                List<Album> l = albums.values().stream().filter(a -> a.userId == owner).collect(Collectors.toList());
                return page(l, p, 10, this::album);
            }
            case "collect/create_topic": {
                User u = authed(p);
                if (u == null) return code(1);
                Album a = new Album();
                a.id = id();
                a.userId = u.id;
                a.title = p.optString("title");
                albums.put(a.id, a);
                return ok().put("info", new Obj().put("topicId", a.id));
            }
            case "collect/edit_topic":
            case "collect/del_topic": {
                User u = authed(p);
                Album a = albums.get(p.optInt("topic_id"));
                if (u == null || a == null || a.userId != u.id) return code(1);
                if (name.endsWith("del_topic")) albums.remove(a.id);
                else a.title = p.optString("title");
                return ok();
            }
            case "collect/add_collect": {
                User u = authed(p);
                Album a = albums.get(p.optInt("topic_id"));
                if (u == null || a == null || a.userId != u.id || !photos.containsKey(p.optInt("item_id"))) return code(1);
                a.items.removeIf(i -> i[0] == p.optInt("item_id"));
                a.items.add(0, new int[]{p.optInt("item_id"), p.optInt("act_id"), now()});
                return ok();
            }
            case "collect/cancel_collect": {
                User u = authed(p);
                if (u == null) return code(1);
                for (Album a : albums.values()) if (a.userId == u.id) a.items.removeIf(i -> i[0] == p.optInt("item_id"));
                return ok();
            }
            case "collect/collect_list": {
                Album a = albums.get(p.optInt("topic_id"));
                if (a == null) return fail(530, "deleted");
                return page(a.items, p, 15, i -> collectItem(a, i, me)).put("itemTotal", a.items.size());
            }
            // --- letters and notices
            case "message/add": {
                User u = authed(p);
                User to = users.get(p.optInt("member_id"));
                if (u == null) return code(1);
                if (to == null || to == u) return code(2);
                Letter l = new Letter();
                l.id = id();
                l.from = u.id;
                l.to = to.id;
                l.text = p.optString("text");
                l.time = now();
                letters.add(l);
                push(to.id, "message");
                return ok();
            }
            case "message/get_dialogues": {
                if (authed(p) == null) return fail(523, "access_token");
                int other = p.optInt("member_id");
                List<Letter> l = letters.stream().filter(x -> (x.from == me.id && x.to == other) || (x.from == other && x.to == me.id))
                        .sorted(Comparator.comparingInt((Letter x) -> x.id).reversed()).collect(Collectors.toList());
                l.forEach(x -> {
                    if (x.to == me.id) x.read = true;
                });
                return page(l, p, 10, x -> letter(x, me));
            }
            case "message/get_conversation": {
                if (authed(p) == null) return fail(523, "access_token");
                Map<Integer, Letter> last = new LinkedHashMap<>();
                letters.stream().filter(x -> x.from == me.id || x.to == me.id).sorted(Comparator.comparingInt((Letter x) -> x.id).reversed())
                        .forEach(x -> last.putIfAbsent(x.from == me.id ? x.to : x.from, x));
                return page(new ArrayList<>(last.entrySet()), p, 10, e -> {
                    User o = users.get(e.getKey());
                    int unread = (int) letters.stream().filter(x -> x.from == o.id && x.to == me.id && !x.read).count();
                    return letter(e.getValue(), me).put("userId", o.id).put("friendId", o.id).put("nickname", o.nickname)
                            .put("avatar", o.avatar).put("unread", unread);
                });
            }
            case "message/del_conversation": {
                if (authed(p) == null) return code(1);
                int f = p.optInt("friend_id");
                letters.removeIf(x -> (x.from == me.id && x.to == f) || (x.from == f && x.to == me.id));
                return ok();
            }
            case "message/set_all_read":
                if (me != null) letters.stream().filter(x -> x.to == me.id).forEach(x -> x.read = true);
                return ok();
            case "notice/get": {
                if (me == null) return fail(522, "no such user");
                List<Notice> l = notices.stream().filter(n -> n.userId == me.id)
                        .sorted(Comparator.comparingInt((Notice n) -> n.id).reversed()).collect(Collectors.toList());
                Obj r = page(l, p, 15, n -> new Obj().put("type", n.type).put("data", notice(n)));
                if (!systemNotices.isEmpty()) {
                    Notice s = systemNotices.get(systemNotices.size() - 1);
                    long unread = systemNotices.stream().filter(n -> !me.readSystem.contains(n.id)).count();
                    r.put("system", new Obj().put("noticeId", s.id).put("content", s.content).put("time", s.time)
                            .put("unread", unread));
                }
                return r;
            }
            case "notice/get_system_notices": {
                List<Notice> l = new ArrayList<>(systemNotices);
                java.util.Collections.reverse(l);
                return page(l, p, 15, n -> new Obj().put("type", "system").put("data", notice(n)
                        .put("isRead", me != null && me.readSystem.contains(n.id))));
            }
            case "notice/set_read":
                if (me != null) {
                    notices.stream().filter(n -> n.id == p.optInt("notice_id") && n.userId == me.id).forEach(n -> n.read = true);
                    systemNotices.stream().filter(n -> n.id == p.optInt("notice_id")).forEach(n -> me.readSystem.add(n.id));
                }
                return ok();
            case "notice/set_all_read":
                if (me != null) {
                    notices.stream().filter(n -> n.userId == me.id).forEach(n -> n.read = true);
                    systemNotices.forEach(n -> me.readSystem.add(n.id));
                }
                return ok();
            // --- feed and discover
            case "feed/get_feeds":
                return feed(p, me);
            case "template/get_template":
                return ok().put("list", template(p.optInt("page_id", 1), me));
            case "explore/item_wall": {
                List<Object[]> l = new ArrayList<>();
                List<Work> ws = "hot".equals(p.optString("item_type")) ? hot() : worksWhere(w -> true);
                for (Work w : ws) {
                    if (!p.optString("channel_name").isEmpty() && !w.genus.equals(p.optString("channel_name"))) continue;
                    for (Photo ph : w.photos) l.add(new Object[]{w, ph});
                }
                return page(l, p, 20, o -> wallItem((Work) o[0], (Photo) o[1], me));
            }
            case "explore/item_wall_album":
                return page(albums.values().stream().filter(a -> !a.items.isEmpty()).collect(Collectors.toList()), p, 10, a -> {
                    User u = users.get(a.userId);
                    return album(a).put("nickname", u.nickname).put("avatar", u.avatar);
                });
            case "explore/best_user_new": { // type_id n (get_all_genus) is GENUS[n - 1]: the best users with a work in it
                int t = p.optInt("type_id");
                return page(users.values().stream().filter(u -> u.best && (t < 1 || t > GENUS.length
                        || !worksWhere(w -> w.userId == u.id && w.genus.equals(GENUS[t - 1])).isEmpty()))
                        .collect(Collectors.toList()), p, 10, u -> bestUser(u, me));
            }
            case "skill/get_skill_list":
                return page(topics("skill", p.optString("genus")), p, 10, this::topic);
            case "topic/get_extreme_list":
                return page(topics(p.optString("topic_channel_name").contains("动态") ? "dynamic" : "extreme", p.optString("genus")),
                        p, 10, this::topic);
            case "interview/get_interview_list":
                return page(topics("interview", p.optString("genus")), p, 10, this::topic);
            case "topic/get_slideshow": {
                JSONArray l = new JSONArray();
                for (Topic t : topics(p.optString("type", "interview"), "")) {
                    l.put(new Obj().put("imgUrl", t.cover.url).put("linkUrl", topicUrl(t)).put("title", t.title)
                            .put("outer_web", false));
                }
                return new Obj().put("version", 1).put("list", l);
            }
            case "active/get_active_list":
                return page(actives, p, 10, a -> active(a));
            case "active/get_active_info": {
                Active a = active(p.optInt("active_id"));
                if (a == null) return fail(530, "deleted");
                List<Work> hot = activeWorks(a, "hot");
                JSONArray prizes = new JSONArray();
                if (a.endTime < now() && !hot.isEmpty()) { // an ended activity's first prize: its hottest work
                    Work w = hot.get(0);
                    User u = users.get(w.userId);
                    prizes.put(new Obj().put("userId", u.id).put("actId", w.id).put("nickname", u.nickname)
                            .put("avatar", u.avatar).put("title", "一等奖").put("link_url", "").put("cover", sizes(w.photos.get(0), me)));
                }
                Obj lists = new Obj();
                for (String t : new String[]{"hot", "new"}) {
                    JSONArray l = new JSONArray();
                    activeWorks(a, t).stream().limit(15).forEach(w -> l.put(compAct(w, me)));
                    lists.put(t + "_list", l);
                }
                return new Obj().put("active_info", active(a)).put("prize_list", prizes).put("act_list", lists);
            }
            case "active/get_active_act_list": {
                Active a = active(p.optInt("active_id"));
                if (a == null) return fail(530, "deleted");
                return page(activeWorks(a, p.optString("type", "new")), p, 15, w -> compAct(w, me));
            }
            case "active/get_active_tag_list":
                return page(actives.stream().filter(a -> a.endTime > now()).collect(Collectors.toList()), p, 500,
                        a -> new Obj().put("tagName", a.tagName).put("activeId", a.id));
            case "pub/get_genus": {
                JSONArray l = new JSONArray();
                for (int i = 0; i < GENUS.length; i++) {
                    l.put(new Obj().put("title", GENUS[i]).put("subTitle", "")
                            .put("imgUrl", Images.seed(COLORS[i % COLORS.length], 200, 200)));
                }
                return new Obj().put("list", l);
            }
            // --- configuration
            case "explore/get_all_genus": {
                JSONArray best = new JSONArray();
                for (int i = 0; i < GENUS.length; i++) best.put(new Obj().put("type_id", i + 1).put("type_name", GENUS[i]));
                JSONArray g = new JSONArray(Arrays.asList(GENUS));
                return new Obj().put("publish", g).put("dynamic", g).put("skill", g).put("extreme", g).put("interview", g)
                        .put("best_pocoer", best);
            }
            case "camera/get_camera_brand_and_type": {
                JSONArray l = new JSONArray();
                l.put(new Obj().put("brand_name_cn", "佳能").put("brand_name_en", "Canon")
                        .put("type_name", new JSONArray(Arrays.asList("EOS 5D", "EOS 80D"))));
                l.put(new Obj().put("brand_name_cn", "尼康").put("brand_name_en", "Nikon")
                        .put("type_name", new JSONArray(Arrays.asList("D750", "Z6"))));
                return new Obj().put("data", l);
            }
            case "app/check_update": {
                String[] r = StubServer.latestRelease();
                return ok().put("info", new Obj().put("version", r[0]).put("url", r[1]).put("desc", r[2])
                        .put("name", "photo_" + r[0]));
            }
            case "app/get_login_background_image": {
                JSONArray l = new JSONArray();
                worksWhere(w -> true).stream().limit(3).forEach(w -> l.put(new Obj().put("imgUrl", w.photos.get(0).url)
                        .put("nickname", users.get(w.userId).nickname).put("title", w.title).put("userId", w.userId)
                        .put("linkUrl", "http://m.photo.example/x/detail.php?act_id=" + w.id)));
                return new Obj().put("list", l);
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- helpers of the endpoints

    List<Comment> comments(int actId) {
        return comments.stream().filter(c -> c.actId == actId && !c.deleted)
                .sorted(Comparator.comparingInt((Comment c) -> c.id).reversed()).collect(Collectors.toList());
    }

    Obj comment(Comment c, User viewer) {
        User u = users.get(c.userId);
        Obj o = new Obj().put("topicId", c.actId).put("hasDelete", false).put("cmtId", c.id)
                .put("item_id", 0).put("nickname", u.nickname).put("isLiked", false).put("avatar", u.avatar)
                .put("time", c.time).put("userId", u.id).put("content", c.text);
        User r = users.get(c.replyUserId);
        if (r != null) o.put("reply", new Obj().put("userId", r.id).put("nickname", r.nickname));
        return o;
    }

    List<Work> hot() {
        List<Work> l = worksWhere(w -> true);
        l.sort(Comparator.comparingInt((Work w) -> w.likes.size() * 10 + commentCount(w) * 5 + w.hits).reversed());
        return l;
    }

    /** pub/get_list: type hot|new|award|editor|record|tag|act_tags, genus (the tag for the tag types). */
    List<Work> publicList(JSONObject p) {
        String type = p.optString("type", "new");
        String genus = p.optString("genus");
        if ("tag".equals(type) || "act_tags".equals(type)) {
            return worksWhere(w -> w.tags.contains(genus) || (!genus.isEmpty() && w.title.contains(genus)));
        }
        List<Work> l = "hot".equals(type) || "award".equals(type) || "editor".equals(type) ? hot() : worksWhere(w -> true);
        if (!genus.isEmpty()) l.removeIf(w -> !w.genus.equals(genus));
        return l;
    }

    private Obj feed(JSONObject p, User me) {
        int maxId = p.optInt("max_id", 0);
        int length = p.optInt("length", 10);
        // genus: the chosen interests, comma-joined; a work in any of them.
        List<String> genus = Arrays.asList(p.optString("genus").split(","));
        // max_id is the time of the last work the app holds: the next page is older than it.
        List<Work> l = worksWhere(w -> (maxId <= 0 || w.time < maxId) && (genus.contains("") || genus.contains(w.genus)));
        JSONArray list = new JSONArray();
        int feedCount = 0, recommendCount = 0;
        for (Work w : l.subList(0, Math.min(length, l.size()))) {
            boolean followed = me != null && (me.follows.contains(w.userId) || w.userId == me.id);
            if (followed) feedCount++;
            else recommendCount++;
            list.put(new Obj().put("type", followed ? "feed_act" : "recommend_act").put("data", act(w, me)));
        }
        if (maxId <= 0 && list.length() > 1) {
            JSONArray best = new JSONArray();
            users.values().stream().filter(u -> u.best && u != me).forEach(u -> best.put(bestUser(u, me)));
            if (best.length() > 0) {
                JSONArray with = new JSONArray();
                for (int i = 0; i < list.length(); i++) {
                    if (i == 2) with.put(new Obj().put("type", "best_pocoer").put("data", best));
                    with.put(list.opt(i));
                }
                list = with;
            }
        }
        return new Obj().put("hasMore", l.size() > length).put("feedCount", feedCount).put("recommendCount", recommendCount)
                .put("list", list);
    }

    Obj bestUser(User u, User viewer) {
        JSONArray acts = new JSONArray();
        worksWhere(w -> w.userId == u.id).stream().limit(4).forEach(w -> acts.put(new Obj().put("actId", w.id)
                .put("act_id", w.id).put("userId", u.id).put("user_id", u.id).put("img_url", w.photos.get(0).url)
                .put("item_title", w.title).put("cover", sizes(w.photos.get(0), viewer))));
        return brief(u, viewer).put("act_list", acts);
    }

    Obj wallItem(Work w, Photo ph, User viewer) {
        User u = users.get(w.userId);
        return new Obj().put("photo_item_id", ph.itemId).put("act_id", w.id).put("owner_id", u.id)
                .put("owner_nickname", u.nickname).put("link", "http://m.photo.example/x/detail.php?act_id=" + w.id)
                .put("item_title", w.title).put("isCollected", collected(viewer, ph.itemId) ? 1 : 0)
                .put("item_url_arr", new Obj().put("size440", size(ph, 440, viewer)).put("size750", size(ph, 750, viewer)));
    }

    Obj album(Album a) {
        Obj o = new Obj().put("topicId", a.id).put("title", a.title).put("total", a.items.size()).put("userId", a.userId);
        // An empty album's cover has the same sizes, with empty addresses.
        String url = a.items.isEmpty() ? "" : photos.get(a.items.get(0)[0]).url;
        Obj cover = new Obj().put("size440", new Obj().put("url", url)).put("size750", new Obj().put("url", url));
        if (!a.items.isEmpty()) o.put("url", url); // the photo wall's album cover
        return o.put("cover", cover);
    }

    Obj collectItem(Album a, int[] i, User viewer) {
        Photo ph = photos.get(i[0]);
        Work w = works.get(i[1]);
        return new Obj().put("actId", i[1]).put("itemId", i[0]).put("topicId", a.id).put("userId", a.userId)
                .put("ownerId", w == null ? 0 : w.userId).put("title", w == null ? "" : w.title).put("actTypeId", 1)
                .put("link", "http://m.photo.example/x/detail.php?act_id=" + i[1]).put("cover", sizes(ph, viewer))
                .put("isDeleted", w == null ? 1 : 0).put("actItemId", i[0]).put("time", i[2]).put("itemUrl", ph.url)
                .put("isCollected", collected(viewer, ph.itemId) ? 1 : 0);
    }

    Obj letter(Letter l, User viewer) {
        User from = users.get(l.from);
        return new Obj().put("messageId", l.id).put("userId", from.id).put("avatar", from.avatar)
                .put("nickname", from.nickname).put("content", l.text).put("time", l.time)
                .put("isSelf", viewer != null && l.from == viewer.id).put("link", "");
    }

    Obj notice(Notice n) {
        User from = users.get(n.fromId);
        Work w = works.get(n.actId);
        Obj o = new Obj().put("noticeId", n.id).put("type", n.type).put("content", n.content).put("time", n.time)
                .put("isRead", n.read).put("unread", n.read ? 0 : 1).put("actId", n.actId).put("topicId", n.actId)
                .put("cmtId", n.cmtId).put("title", w == null ? n.title : w.title).put("outer_web", false).put("link_url", "");
        if (from != null) o.put("userId", from.id).put("nickname", from.nickname).put("avatar", from.avatar);
        if (w != null) o.put("actUserId", w.userId).put("quotePhoto", new Obj().put("size145", size(w.photos.get(0), 145, null)));
        return o;
    }

    List<Topic> topics(String kind, String genus) {
        return topics.stream().filter(t -> t.kind.equals(kind) && (genus.isEmpty() || t.genus.equals(genus)))
                .collect(Collectors.toList());
    }

    static String topicUrl(Topic t) {
        return ("skill".equals(t.kind) ? "http://m.photo.example/jiqiao/detail.php" : "http://m.photo.example/interview/detail.php")
                + "?topic_id=" + t.id;
    }

    Obj topic(Topic t) {
        Obj cover = new Obj();
        for (String s : new String[]{"size145", "size165", "size230", "size400"}) cover.put(s, new Obj().put("url", t.cover.url));
        return new Obj().put("topicId", t.id).put("topicTitle", t.title).put("wapUrl", topicUrl(t))
                .put("hit_count", String.valueOf(t.hits)).put("add_time", t.time).put("cover", cover);
    }

    Active active(int id) {
        for (Active a : actives) if (a.id == id) return a;
        return null;
    }

    List<Work> activeWorks(Active a, String type) {
        List<Work> l = "hot".equals(type) ? hot() : worksWhere(w -> true);
        l.removeIf(w -> !w.tags.contains(a.tagName));
        return l;
    }

    Obj active(Active a) {
        int days = a.endTime < now() ? 0 : (a.endTime - now()) / 86400 + 1;
        return new Obj().put("activeId", a.id).put("title", a.title).put("tagName", a.tagName).put("summary", a.summary)
                .put("content", a.summary).put("detailLink", "http://m.photo.example/x/detail.php?active_id=" + a.id)
                .put("actCount", activeWorks(a, "new").size()).put("remainingDays", days)
                .put("cover", new Obj().put("size440", size(a.cover, 440, null)).put("size750", size(a.cover, 750, null)));
    }

    Obj compAct(Work w, User viewer) {
        User u = users.get(w.userId);
        return new Obj().put("actId", w.id).put("userId", u.id).put("title", w.title).put("nickname", u.nickname)
                .put("avatar", u.avatar).put("time", w.time).put("photoCount", w.photos.size()).put("hit_count", w.hits)
                .put("cover", new Obj().put("size440", size(w.photos.get(0), 440, viewer))
                        .put("size750", size(w.photos.get(0), 750, viewer)));
    }

    /**
     * The template rows of a page, made from the activities, categories, topics and best users: the discover
     * home (page 1) leads with the banner, the categories and the links to the screens and pages; a page that a
     * poco://template.php link opens holds the rest, with every topic.
     */
    JSONArray template(int pageId, User viewer) {
        JSONArray rows = new JSONArray();
        JSONArray banner = new JSONArray();
        for (Active a : actives) {
            banner.put(new Obj().put("img_url", a.cover.url).put("title", a.title).put("outer_web", false)
                    .put("link_url", "http://m.photo.example/x/detail.php?active_id=" + a.id));
        }
        if (pageId == 1) rows.put(row("ad_banner", new Obj().put("item_ratio", "1.875").put("items", banner)).put("ratio", 1.875)); // width / height
        JSONArray entries = new JSONArray();
        for (int i = 0; i < GENUS.length; i++) {
            entries.put(new Obj().put("title", GENUS[i]).put("img_url", Images.seed(COLORS[i], 96, 96))
                    .put("icon", Images.seed(COLORS[i], 96, 96)).put("background", "#ffffff").put("outer_web", false)
                    .put("link_url", "http://m.photo.example/x/list.php?genus=" + GENUS[i]));
        }
        if (pageId == 1) rows.put(row("entry_bar", new Obj().put("max_number", 5).put("icon_width", "48").put("icon_height", "48")
                .put("items", entries)));
        String[][] screens = {{"视觉", "poco://vision/index.php"}, {"照片广场", "poco://like/index.php"},
                {"摄影技巧", "poco://skill/index.php"}, {"极限摄影", "poco://x/index.php"},
                {"人物访谈", "poco://interview/index.php"}, {"最佳摄影师", "poco://best_pocoer/index.php"},
                {"活动", "poco://active/index.php"}, {"动态视觉", "poco://dynamic/index.php?title=动态视觉"},
                {"精选专题", "poco://template.php?title=精选专题&page_id=2"}, {"#风光", "poco://act_list.php?type=act_tags&genus=风光"},
                {"搜：练习", "poco://act_list.php?type=tag&genus=练习"},
                {"专题：摄影", "poco://search_special_topic_list.php?keyword=摄影&title=摄影专题"}};
        for (int r = 0; pageId == 1 && r < screens.length; r += 4) { // the discover screens, four to a row
            JSONArray l = new JSONArray();
            for (int i = r; i < r + 4; i++) {
                l.put(new Obj().put("title", screens[i][0]).put("img_url", Images.seed(COLORS[i % COLORS.length], 180, 120))
                        .put("link_url", screens[i][1]).put("outer_web", false));
            }
            rows.put(row("rect_image_bar", new Obj().put("max_number", 4).put("item_ratio", 1.5).put("items", l)).put("ratio", 6));
        }
        rows.put(row("line_bar", null));
        rows.put(row("category_bar", new Obj().put("title", "推荐摄影师").put("outer_web", false)
                .put("href", "http://m.photo.example/x/best.php")));
        JSONArray flow = new JSONArray();
        for (User u : users.values()) {
            if (u == viewer || works.values().stream().noneMatch(w -> w.userId == u.id)) continue; // none recommends the viewer
            JSONArray acts = new JSONArray();
            worksWhere(w -> w.userId == u.id).stream().limit(4).forEach(w -> {
                Obj cover = new Obj();
                for (int s : new int[]{145, 440, 750}) cover.put("size" + s, size(w.photos.get(0), s, viewer));
                acts.put(new Obj().put("act_id", w.id).put("user_id", u.id).put("img_url", w.photos.get(0).url)
                        .put("item_title", w.title).put("cover", cover));
            });
            flow.put(new Obj().put("user_id", u.id).put("nickname", u.nickname).put("user_icon", u.avatar)
                    .put("desc", u.signature).put("remark", u.signature).put("isBestPocoer", u.best)
                    .put("relation", relation(viewer, u)).put("act_list", acts));
        }
        rows.put(row("user_page_flow", new Obj().put("items", flow)));
        for (Topic t : pageId == 1 ? topics("skill", "") : topics) {
            rows.put(row("skill_bar", new Obj().put("img_url", t.cover.url).put("link_url", topicUrl(t)).put("title", t.title)
                    .put("add_time", t.time).put("hit_count", t.hits).put("outer_web", false)));
        }
        rows.put(row("text_bar", new Obj().put("title", "页面 " + pageId).put("alignment", "center")
                .put("numberOfLines", 1).put("text_color", "#666666").put("outer_web", false)));
        return rows;
    }

    private static Obj row(String type, JSONObject extra) {
        Obj o = new Obj().put("type", type).put("background", "#ffffff").put("height", "").put("padding", "0")
                .put("space", "0");
        return extra == null ? o : o.put("extra", extra);
    }

    // ---------------------------------------------------------------- publishing, upload, ads, IM

    private Obj publish(JSONObject p) {
        User u = authed(p);
        if (u == null) return fail(523, "access_token");
        String sep = "\\|\\*\\|#\\|";
        String[] ids = p.optString("item_id").split(sep);
        String[] urls = p.optString("img_url").split(sep);
        String[] titles = p.optString("item_title").split(sep, -1);
        Work w = new Work();
        w.id = id();
        w.userId = u.id;
        w.title = p.optString("title");
        w.content = p.optString("content");
        w.genus = p.optString("category_name");
        w.location = p.optString("location_name");
        w.camera = (p.optString("camera_brand_cn") + " " + p.optString("camera_type")).trim();
        w.time = now();
        for (String t : p.optString("tags").split("[,，\\s]+|" + sep)) if (!t.isEmpty()) w.tags.add(t);
        for (int i = 0; i < Math.max(ids.length, urls.length); i++) {
            Photo ph = i < ids.length && ids[i].trim().matches("\\d+") ? photos.get(Integer.parseInt(ids[i].trim())) : null;
            if (ph == null && i < urls.length && !urls[i].isEmpty()) {
                // An image the stand-in did not upload: kept by its address.
                ph = new Photo();
                ph.itemId = id();
                ph.url = urls[i];
                ph.w = ph.h = 750;
                photos.put(ph.itemId, ph);
            }
            if (ph == null) continue;
            if (i < titles.length) ph.desc = titles[i];
            w.photos.add(ph);
        }
        if (w.photos.isEmpty()) return fail(532, "no photo");
        works.put(w.id, w);
        return ok().put("info", new Obj().put("photoId", w.id).put("actId", w.id));
    }

    /** An uploaded image; item_type user_icon (UserIconUploader) makes it the uploader's avatar. */
    Obj upload(JSONObject p, byte[] image, String itemType) {
        User u = authed(p);
        if (u == null) return fail(523, "access_token");
        Photo ph = new Photo();
        ph.itemId = id();
        ph.url = Images.store(image);
        try {
            java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(image));
            ph.w = img == null ? 750 : img.getWidth();
            ph.h = img == null ? 750 : img.getHeight();
        } catch (Exception e) {
            ph.w = ph.h = 750;
        }
        photos.put(ph.itemId, ph);
        if ("user_icon".equals(itemType)) u.avatar = ph.url;
        return ok().put("info", new Obj().put("item_url", ph.url).put("item_id", ph.itemId));
    }

    /** The ad server: boot (start screen) and banner (blog detail) ads, made from the activities. */
    Obj ads(String pos) {
        JSONArray ads = new JSONArray();
        for (Active a : actives) {
            if (a.endTime < now()) continue;
            Obj d = new Obj().put("type", "boot".equals(pos) ? "img-boot" : "img-banner")
                    .put("adm", new JSONArray().put(a.cover.url)).put("click", "http://m.photo.example/x/detail.php?active_id=" + a.id)
                    .put("show_time", "3000").put("play_type", "0").put("play_times", "3").put("replay_btn_icon", "")
                    .put("title", a.title).put("summary", a.summary).put("link", "http://m.photo.example/x/detail.php?active_id=" + a.id)
                    .put("outer_web", false);
            ads.put(new Obj().put("id", String.valueOf(a.id)).put("pos", pos).put("begin_time", String.valueOf(now() - 86400))
                    .put("end_time", String.valueOf(a.endTime)).put("probability", "1").put("show_monitor", new JSONArray())
                    .put("click_monitor", new JSONArray()).put("data", d));
        }
        Obj data = new Obj().put("ret_code", 0).put("ret_msg", "").put("ret_notice", "")
                .put("ret_data", new Obj().put("ads", ads).put("ad_monitor", new JSONArray()));
        return new Obj().put("ver", "1").put("code", 0).put("message", "").put("client_code", 0).put("data", data);
    }

    /** im-api.example/client/setUserInfo and /client/logout: which user a device identity is. */
    Obj im(String op, String token, String identify, JSONObject body) {
        if (!StubServer.isImToken(token)) return new Obj().put("code", "1");
        JSONObject params = body.optJSONObject("params");
        if (params == null) return new Obj().put("code", "2");
        if ("setUserInfo".equals(op) && params.optInt("is_logout") == 0 && users.containsKey(params.optInt("user_id"))) {
            imUsers.put(identify, params.optInt("user_id"));
            System.out.println("[stub] push topic for " + users.get(params.optInt("user_id")).nickname + ": client/" + identify);
        } else {
            imUsers.remove(identify);
        }
        return new Obj().put("code", "0");
    }

    static String md5(String s) {
        try {
            return PhotoApi.md5(s);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
