/*
 * Stand-in for the plug-in app's servers (com.gardenix.lib; see StubServer): the signed `req` API of
 * request/RequestContoller and request/ServiceUtils on backend.example, share-api(.service).example and
 * api.example (reply {code, message, data}: 200 ok, 205 token expired, 216/217 login cleared), the IM HTTP
 * calls of common/mqttchat/MQTTChat (setUserInfo, logout, imcore/sender, which delivers through Broker), the
 * uploads (the OSS PutObject that the OSS SDK sends to upload.example, and the signed icon upload of
 * yun/PocoYunUpload), the theme that theme/ThemeLoader downloads and the share.example web pages. State and
 * answers: PluginData. Tests reach it through the static methods below.
 */
package stub.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Routes each call by host and path: the signed req API, the IM client and sender calls, icon and
 * OSS uploads, the theme files and share pages each go to their own handler, and any other call
 * gets null. The PluginData instance holds the app state, and every handler that reads or changes
 * it synchronizes on it. Uploaded bytes live in a static map that both upload paths fill, and the
 * upload.example GET path serves them back. The random SECRET makes upload tokens differ on every
 * run. The static test helpers start StubServer and send a control call, which comes back to the
 * localhost /stub/plugin/ path and is handled by answer.
 */
public final class PluginApi implements StubServer.Module {
    /** Where uploads go (OSS endpoint and icon upload) and are served from. */
    static final String FILES = "http://upload.example/";
    private static final String SECRET = UUID.randomUUID().toString();
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Theme colours (theme/DynamicTheme item names) and image items, the same for every app id. */
    private static final String[][] THEME_COLORS = {
            {"generalColor", "0xFF3FA9F5"}, {"generalPressColor", "0xFF2D8ACB"}, {"generalDisabledColor", "0xFFCCCCCC"},
            {"generalLineColor", "0xFF3FA9F5"}, {"generalTextColor", "0xFFF5603F"}, {"viewPagerIndicator_ActiveLineColor", "0xFF3FA9F5"},
            {"meeting_status_color_going", "0xFFFF5959"}, {"meeting_status_color_nostart", "0xFF3FA9F5"},
            {"meeting_status_color_canreview", "0xFF999999"}, {"mineCenterBgColor", "0xFF3FA9F5"},
            {"mineWalletTextColor", "0xFFF5603F"}, {"mineLearningTopBarBg", "0xFF7CC4F8"}, {"mineLearningPriceTextColor", "0xFFF5603F"}};
    private static final String[] THEME_IMAGES = {"dw_metting_detail_time_icon", "dw_metting_detail_position_icon",
            "dw_framework_checkbox_sel", "dw_mine_wallet", "dw_mine_beteacher", "dw_mine_own", "dw_mine_consult", "dw_mine_learning"};
    private final PluginData data = new PluginData();

    @Override
    public Reply handle(Call c) throws Exception {
        String host = c.host, path = c.path;
        if (host.equals("localhost") && path.startsWith("/stub/plugin/")) return answer(path.substring(13), c.bodyText());
        if (host.equals("backend.example") && path.startsWith("/theme/")) return theme(path.substring(7));
        if ((host.equals("backend.example") || host.startsWith("share-api.") || host.equals("api.example")) && path.endsWith(".php")) {
            return api(path.substring(1, path.length() - 4), c);
        }
        if (host.startsWith("im-api") && host.endsWith(".chat-host.example") && path.startsWith("/client/")) return im(path.substring(8), c);
        if (host.startsWith("im-send") && path.equals("/imcore/sender")) return sender(c);
        if (host.startsWith("os-upload") && path.equals("/upload")) return iconUpload(c);
        if (host.equals("upload.example") && path.startsWith("/dw/")) {
            String key = path.substring(1);
            if ("PUT".equals(c.method)) {
                synchronized (data) {
                    if (!data.uploadNames.contains(key.replaceFirst("_\\d+(\\.\\w+)?$", ""))) return Reply.text(403, "text/plain", "AccessDenied");
                }
                files.put(key, c.body);
                return Reply.text(200, "text/plain", "");
            }
            byte[] seed = seedFile(key);
            if (seed != null) return Reply.bytes(key.endsWith(".wav") ? "audio/wav" : key.endsWith(".mp4") ? "video/mp4" : "text/plain; charset=utf-8", seed);
            byte[] b = files.get(key);
            return b == null ? Reply.notFound() : Reply.bytes(key.matches(".*\\.png$") ? "image/png" : "application/octet-stream", b);
        }
        if (host.equals("share.example") && path.startsWith("/pages/")) return page(path.substring(7), c);
        return null;
    }

    // ---------------------------------------------------------------- the req API

    private Reply api(String name, Call c) throws Exception {
        String req = c.field("req"); // utils/HttpExecutor posts every form as multipart
        if (req == null) return Reply.json(PluginData.reply(400, "no req", null));
        JSONObject outer = new JSONObject(req);
        String raw = PhotoApi.rawValue(req, "param");
        // RequestContoller signs with one salt pair, ServiceUtils (app_name yue_share_android) with another.
        boolean fromServiceUtils = "yue_share_android".equals(outer.optString("app_name"));
        String md5 = PhotoApi.md5((fromServiceUtils ? "<SIGN_PREFIX>" : "YOUR_SIGN_SALT_PREFIX") + raw + (fromServiceUtils ? "<SIGN_SUFFIX>" : "YOUR_SIGN_SALT_SUFFIX"));
        if (raw == null || !md5.substring(5, md5.length() - 8).equals(outer.optString("sign_code"))) {
            return Reply.json(PluginData.reply(403, "sign_code", null));
        }
        JSONObject p = new JSONObject(raw);
        synchronized (data) {
            if (name.equals("common/token")) return Reply.json(data.refresh(p));
            PluginData.Auth a = name.equals("common/send_code") || name.equals("common/login_quiz") ? new PluginData.Auth() : data.auth(p);
            if (a.code != 200) {
                return Reply.json(PluginData.reply(a.code, a.code == 205 ? "token expired" : a.code == 217 ? "账号已在其他设备登录" : "请重新登录", null));
            }
            Object d;
            if (name.equals("common/logout")) {
                data.logout(p.optString("access_token"));
                d = PluginData.ok("已退出登录");
            } else if (name.equals("common/code_processing")) {
                d = qrCode(p.optString("code_data"));
            } else {
                d = data.call(name, p, a.user);
            }
            if (d == null) return Reply.notFound();
            return Reply.json(PluginData.reply(200, ((JSONObject) d).optString("message"), d));
        }
    }

    /** A scanned code: a meeting or resource link of the stand-in's own pages. */
    private Object qrCode(String code) {
        String id = code.replaceFirst("^.*[?&]share_id=(\\w+).*$", "$1");
        if (!id.equals(code) && data.meetings.containsKey(id)) {
            return PluginData.ok("").put("url", PluginData.LINK + PluginData.PAGE_MEETING + "&share_id=" + id);
        }
        id = code.replaceFirst("^.*[?&]resource_id=(\\w+).*$", "$1");
        if (!id.equals(code) && data.resources.containsKey(id)) {
            return PluginData.ok("").put("url", PluginData.LINK + PluginData.PAGE_RESOURCE + "&resource_id=" + id);
        }
        return PluginData.result("0", "无法识别的二维码");
    }

    // ---------------------------------------------------------------- IM

    /** client/setUserInfo and client/logout: {time, sign: SHA1("imcore/client/<call>" + params + time + "bodyauth"), params}. */
    private Reply im(String call, Call c) throws Exception {
        String body = c.bodyText();
        JSONObject o = new JSONObject(body);
        String params = PhotoApi.rawValue(body, "params");
        if (params == null || !PhotoApi.hash("SHA-1", "imcore/client/" + call + params + o.optLong("time") + "bodyauth").equals(o.optString("sign"))) {
            return Reply.json(new Obj().put("code", "3").put("message", "sign"));
        }
        synchronized (data) {
            boolean known = data.users.containsKey(o.getJSONObject("params").optString("user_id"));
            return Reply.json(new Obj().put("code", known ? "0" : "4").put("message", known ? "" : "no such user"));
        }
    }

    /** imcore/sender?identify&expire&access_key&access_token, form data={time, sign, params}. */
    private Reply sender(Call c) throws Exception {
        String json = c.field("data");
        if (json == null || !StubServer.isImToken(c.field("access_token"))) return Reply.json(new Obj().put("code", "2").put("message", "token"));
        JSONObject o = new JSONObject(json);
        String params = PhotoApi.rawValue(json, "params");
        String sign = PhotoApi.hash("SHA-1", "imcore/imcore/sender" + params.replace("\\/", "/") + o.optLong("time") + "bodyauth");
        if (!sign.equals(o.optString("sign"))) return Reply.json(new Obj().put("code", "3").put("message", "sign"));
        JSONObject p = o.getJSONObject("params");
        if (!p.optString("sender").equals(c.field("identify"))) return Reply.json(new Obj().put("code", "2").put("message", "sender"));
        synchronized (data) {
            return Reply.json(data.send(p.optString("sender"), p));
        }
    }

    // ---------------------------------------------------------------- uploads

    static String uploadToken(String uid) {
        try {
            return PhotoApi.md5("upload" + uid + SECRET);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** yun/PocoYunUpload: data={time, sign: SHA1("object_store/poco/upload" + params + time + "bodyauth"), params{key}} and the file. */
    private Reply iconUpload(Call c) throws Exception {
        String dataField = c.field("data");
        String uid = c.field("identify");
        if (dataField == null || uid == null || !uploadToken(uid).equals(c.field("access_token"))) {
            return Reply.json(new Obj().put("code", "2").put("message", "token"));
        }
        JSONObject o = new JSONObject(dataField);
        String params = PhotoApi.rawValue(dataField, "params");
        if (!PhotoApi.hash("SHA-1", "object_store/poco/upload" + params + o.optLong("time") + "bodyauth").equals(o.optString("sign"))) {
            return Reply.json(new Obj().put("code", "3").put("message", "sign"));
        }
        String key = o.getJSONObject("params").optString("key");
        byte[] file = c.files.get(key);
        if (!key.startsWith("dw/" + uid + "/") || file == null) return Reply.json(new Obj().put("code", "4").put("message", "file"));
        files.put(key, file);
        return Reply.json(new Obj().put("code", "0").put("url", FILES + key));
    }

    /** The seed resources' files (dw/seed/ID.EXT): a voice, a video and a text handout; null for another name. */
    static byte[] seedFile(String key) {
        if (key.matches("dw/seed/\\d+\\.wav")) return silence(20);
        if (key.matches("dw/seed/\\d+\\.mp4")) return movie(20);
        if (key.matches("dw/seed/\\d+\\.txt")) return "构图课讲义\n一、三分法\n二、引导线\n三、留白\n".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return null;
    }

    /**
     * The seed's video: an MP4 of SECONDS with no picture, its header only (ftyp, then moov holding the movie
     * header mvhd: time scale 1000, duration, rate 1.0, volume 1.0, the unit matrix, next track 1).
     */
    private static byte[] movie(int seconds) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(140);
        b.putInt(24).put("ftypisom".getBytes()).putInt(0x200).put("isommp41".getBytes());
        b.putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000)
                .putInt(seconds * 1000).putInt(0x10000).putShort((short) 0x100).put(new byte[10]);
        for (int m : new int[] {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) b.putInt(m);
        return b.put(new byte[24]).putInt(1).array();
    }

    /** The seed's audio: SECONDS of silence, 8 kHz 16-bit mono WAV. */
    private static byte[] silence(int seconds) {
        int n = seconds * 8000 * 2;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(n);
        return b.array();
    }

    // ---------------------------------------------------------------- theme and pages

    /** theme/<appId>/theme.xml and its images. */
    private Reply theme(String rest) throws Exception {
        int slash = rest.indexOf('/');
        if (slash < 0) return Reply.notFound();
        String file = rest.substring(slash + 1);
        if (file.equals("theme.xml")) {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<theme>\n");
            for (String[] c : THEME_COLORS) sb.append("  <item type=\"color\" name=\"").append(c[0]).append("\">").append(c[1]).append("</item>\n");
            for (String i : THEME_IMAGES) sb.append("  <item type=\"image\" name=\"").append(i).append("\">").append(i).append(".png</item>\n");
            return Reply.text(200, "text/xml; charset=utf-8", sb.append("</theme>\n").toString());
        }
        int i = Arrays.asList(THEME_IMAGES).indexOf(file.replaceFirst("\\.png$", ""));
        if (i < 0) return Reply.notFound();
        return Reply.bytes("image/png", Images.placeholder(0x3fa9f5 - i * 0x0a0a00, 48, 48));
    }

    private Reply page(String name, Call c) {
        String title, text;
        synchronized (data) {
            if (name.startsWith("pay/")) {
                PluginData.Order o = data.orders.get(c.field("order_id"));
                title = "支付订单";
                text = o == null ? "订单不存在" : "订单 " + o.id + "：￥" + PluginData.price(o.amount) + "，" + (o.paid ? "已支付" : "未支付");
            } else if (name.startsWith("meeting/")) {
                PluginData.Meeting m = data.meetings.get(c.field("share_id"));
                title = m == null ? "分享会不存在" : m.title;
                text = m == null ? "" : m.host.nickname + " · " + PluginData.time(m.start, "yyyy-MM-dd HH:mm");
            } else if (name.startsWith("resource/")) {
                PluginData.Resource r = data.resources.get(c.field("resource_id"));
                title = r == null ? "私货不存在" : r.title;
                text = r == null ? "" : r.description + "（￥" + PluginData.price(r.price) + "）";
            } else if (name.startsWith("task/")) {
                PluginData.Group g = data.groups.get(c.field("group_id"));
                title = "任务";
                text = g == null ? "群不存在" : g.title + " · " + PluginData.time(g.meeting.start, "yyyy-MM-dd HH:mm");
            } else if (name.startsWith("agree/")) {
                title = "用户协议";
                text = "使用本服务即表示同意用户协议。";
            } else if (name.startsWith("dw_mine_wallet/recharge/")) {
                title = "充值";
                text = "充值需要支付，支付完成前余额不变。";
            } else if (name.startsWith("mine/invite/")) {
                title = "邀请好友";
                text = "把分享会分享给好友";
            } else if (name.startsWith("dw_mine_wallet/")) {
                title = "我的钱包";
                text = "余额与收支明细";
            } else if (name.startsWith("mine/lxkf")) {
                title = "联系客服";
                text = "客服时间 9:00-18:00";
            } else if (name.startsWith("mine/apply_share_meeting")) {
                title = "申请成为讲师";
                text = "提交资料后由平台审核";
            } else {
                return Reply.notFound();
            }
        }
        return Reply.text(200, "text/html; charset=utf-8",
                "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>");
    }

    // ---------------------------------------------------------------- for tests

    private Reply answer(String op, String arg) {
        synchronized (data) {
            switch (op) {
                case "pay":
                    return Reply.text(200, "text/plain", data.pay(arg) ? "1" : "");
                case "orders": {
                    List<String> ids = new ArrayList<>();
                    for (PluginData.Order o : data.orders.values()) if (o.uid.equals(arg) && !o.paid) ids.add(o.id);
                    return Reply.text(200, "text/plain", String.join(",", ids));
                }
                case "expire":
                case "kick": {
                    PluginData.User u = data.users.get(arg);
                    if (u != null && op.equals("expire")) data.expire(u);
                    else if (u != null) data.kick(u);
                    return Reply.text(200, "text/plain", u == null ? "" : "1");
                }
                default:
                    return Reply.notFound();
            }
        }
    }

    /** Marks an unpaid order paid (as the payment service would) and delivers it; false if there is none. */
    public static boolean pay(String orderId) {
        return "1".equals(control("pay", orderId));
    }

    /** The ids of a user's unpaid orders (meeting signups, resource purchases, rewards), oldest first. */
    public static List<String> unpaidOrders(String userId) {
        String s = control("orders", userId);
        return s.isEmpty() ? new ArrayList<>() : Arrays.asList(s.split(","));
    }

    /** Lets a user's access token expire: the next call answers 205 and the app refreshes it. */
    public static void expireToken(String userId) {
        control("expire", userId);
    }

    /** Logs a user out as a login elsewhere would: the next call with the old token answers 217. */
    public static void kick(String userId) {
        control("kick", userId);
    }

    private static String control(String op, String arg) {
        StubServer.start();
        return StubServer.control("plugin/" + op, arg);
    }
}
