// Stand-in for the app's backend server: the in-memory store (seeded from data.json) and the answer
// to each path, computed from the store and the request, in the app's envelope {ret, msg, data}.
package norrador.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the app's backend over an in-memory store. answer first handles the paths anyone
 * may call, using the session's user when there is one. Paths listed in USER_PATHS then need a
 * session user, or they get error 101, and anything not matched there falls through to orders.
 * Every reply is wrapped by env. The JSON store and the uploaded-file map are changed in place,
 * and new ids come from nextId as the current maximum plus one. Each new instance empties
 * "events", and the synchronized entry points let only one request touch the store at a time.
 */
final class Backend {
    /** Paths answered only for the user whose sessionid the request carries. */
    private static final String USER_PATHS = " /base/updata/uploadmp3.do"
            + " /friends/skill/saveSkill.do /friends/need/saveNeed.do /base/notice/getUserNoticeList.do"
            + " /user/updateChannel.do /user/getBaseUserInfo.do /user/getUserBalance.do /user/getUserOrderNum.do"
            + " /user/getFUserIDAlbumListPage.do /user/getUserSkillNum.do /friends/need/receiveInvite.do"
            + " /friends/order/checkNeedPayment.do /friends/order/getOrderStatus.do /friends/chat/getChatParam.do ";
    private final JsonObject db;
    private final Map<String, byte[]> files = new HashMap<>();

    Backend(JsonObject db) {
        this.db = db;
        db.add("events", new JsonArray());
    }

    synchronized byte[] file(String name) {
        return files.get(name);
    }

    /** The answer for a path, or null for a path the backend does not have. */
    synchronized JsonObject answer(String path, Map<String, String> p, Map<String, byte[]> uploads, String host) {
        JsonObject u = find("users", "sessionid", p.get("sessionid"));
        switch (path) {
            case "/base/firstScreenAD/getFirstScreenAD.do":
                return ok(db.get("ads"));
            case "/friends/category/getCategoryList.do": {
                JsonArray list = new JsonArray();
                for (JsonElement c : db.getAsJsonArray("categories"))
                    list.add(pick(c.getAsJsonObject(), "id", "title", "picture"));
                return ok(list);
            }
            case "/base/prompt/getPrompt.do": {
                JsonObject d = new JsonObject();
                d.add("txt", db.get("prompt"));
                return ok(d);
            }
            case "/friends/skill/getUserEditSkill.do": {
                // The category's skill attributes; with a session, the user's saved skill checked in.
                JsonObject c = find("categories", "id", p.get("categoryid"));
                if (c == null) return env("102", "类目不存在", null);
                JsonObject skill = u == null ? null : skillOf(s(u, "userid"), s(c, "id"));
                JsonObject d = new JsonObject();
                d.add("remind", db.get("remind"));
                d.add("attrs", attrs(c, "skillattrs", skill == null ? null : skill.getAsJsonObject("attrs")));
                return ok(d);
            }
            case "/friends/need/getCategoryNeedAttr.do":
                return needAttrs(p);
            case "/friends/skill/getSkillOrderIM.do":
                return skillOrderIm(u, p);
            case "/friends/skill/getUserServiceList.do":
                return services(p.get("fuserid"));
            case "/base/notice/getSystemNoticeList.do":
                return ok(page(db.getAsJsonArray("notices"), p));
            case "/comm/fsd/alifsd/checkDevice.do": {
                // The SecurityGuard stand-in signs rawData with HMAC-SHA256 keyed by the package name.
                boolean signed = hmac(str(p.get("rawData"))).equals(p.get("sign"));
                JsonObject d = new JsonObject();
                d.addProperty("signStatus", signed ? 1 : 0);
                d.addProperty("msg", signed ? "设备校验通过" : "设备校验失败");
                return ok(d);
            }
            case "/base/buryingPoint/commit.do": {
                JsonObject e = pick(toJson(p), "type", "eventid", "json");
                e.addProperty("userid", u == null ? "" : s(u, "userid"));
                db.getAsJsonArray("events").add(e);
                return ok(null);
            }
            default:
                break;
        }
        if (!USER_PATHS.contains(" " + path + " ")) return null;
        if (u == null) return env("101", "请先登录", null);
        String uid = s(u, "userid");
        switch (path) {
            case "/base/updata/uploadmp3.do": {
                byte[] file = uploads.isEmpty() ? null : uploads.values().iterator().next();
                if (file == null) return env("102", "没有收到文件", null);
                String name = (files.size() + 1) + ".mp3";
                files.put(name, file);
                return env("000", "上传成功", new JsonPrimitive("http://" + host + "/files/" + name));
            }
            case "/friends/skill/saveSkill.do":
                return saveSkill(uid, p);
            case "/friends/need/saveNeed.do":
                return saveNeed(u, p);
            case "/base/notice/getUserNoticeList.do": {
                JsonArray mine = new JsonArray();
                for (JsonElement n : db.getAsJsonArray("usernotices"))
                    if (uid.equals(s(n.getAsJsonObject(), "userid")))
                        mine.add(pick(n.getAsJsonObject(), "createtime", "tag", "extras"));
                return ok(page(mine, p));
            }
            case "/user/updateChannel.do":
                u.addProperty("channel", str(p.get("channel")));
                return env("000", "渠道已更新", pick(u, "channel"));
            case "/user/getBaseUserInfo.do":
                return ok(pick(u, "userid", "accid", "nickname", "avatar", "fensinum", "integral", "dianzannum",
                        "userauthpic", "map"));
            case "/user/getUserBalance.do":
                return ok(pick(u, "balance", "cashbalance"));
            case "/user/getUserOrderNum.do": {
                int ing = 0, comment = 0;
                for (JsonElement e : db.getAsJsonArray("orders")) {
                    JsonObject o = e.getAsJsonObject();
                    JsonObject need = find("needs", "needid", s(o, "needid"));
                    JsonObject skill = find("skills", "id", s(o, "skillid"));
                    if (!uid.equals(s(need, "userid")) && !uid.equals(s(skill, "userid"))) continue;
                    if ("ing".equals(s(o, "status"))) ing++;
                    if ("comment".equals(s(o, "status"))) comment++;
                }
                JsonObject d = new JsonObject();
                d.addProperty("ingnum", String.valueOf(ing));
                d.addProperty("ingcommentnum", String.valueOf(comment));
                return ok(d);
            }
            case "/user/getFUserIDAlbumListPage.do": {
                JsonObject who = p.containsKey("fuserid") ? find("users", "userid", p.get("fuserid")) : u;
                if (who == null) return env("102", "用户不存在", null);
                return ok(page(who.getAsJsonArray("album"), p));
            }
            case "/user/getUserSkillNum.do": {
                Map<String, Integer> n = new HashMap<>();
                for (JsonElement e : db.getAsJsonArray("skills"))
                    if (uid.equals(s(e.getAsJsonObject(), "userid"))) n.merge(s(e.getAsJsonObject(), "status"), 1, Integer::sum);
                JsonObject d = new JsonObject();
                for (String status : new String[]{"close", "success", "ing", "fail"})
                    d.addProperty(status + "num", String.valueOf(n.getOrDefault(status, 0)));
                return ok(d);
            }
            default:
                return orders(path, uid, p);
        }
    }

    /** The chat endpoints: accepting an invitation, payment check, order status, chat params. */
    private JsonObject orders(String path, String uid, Map<String, String> p) {
        if (path.equals("/friends/chat/getChatParam.do")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : db.getAsJsonArray("orders")) {
                JsonObject need = find("needs", "needid", s(e.getAsJsonObject(), "needid"));
                JsonObject skill = find("skills", "id", s(e.getAsJsonObject(), "skillid"));
                boolean needSide = uid.equals(s(need, "userid"));
                if (!needSide && !uid.equals(s(skill, "userid"))) continue;
                JsonObject item = new JsonObject();
                item.add("account", find("users", "userid", s(needSide ? skill : need, "userid")).get("accid"));
                item.add("param", chatParam(need, skill));
                list.add(item);
            }
            return ok(list);
        }
        if (path.equals("/friends/order/checkNeedPayment.do")) {
            JsonObject o = find("orders", "orderno", p.get("orderNo"));
            if (o == null) return env("102", "订单不存在", null);
            // paytype 3 (finished) and 4 (paid) are paid orders: paystatus 2, else 1 (unpaid).
            JsonObject d = new JsonObject();
            d.addProperty("paystatus", o.get("paytype").getAsInt() >= 3 ? 2 : 1);
            d.add("type", o.get("paytype"));
            return ok(d);
        }
        JsonObject need = find("needs", "needid", p.get("needid"));
        JsonObject skill = find("skills", "id", p.get("skillid"));
        if (need == null || skill == null) return env("102", "需求或技能不存在", null);
        JsonObject order = orderOf(need, skill);
        if (path.equals("/friends/order/getOrderStatus.do")) {
            JsonObject d = pick(need, "needid");
            d.add("skillid", skill.get("id"));
            d.addProperty("orderno", order == null ? "" : s(order, "orderno"));
            d.addProperty("paytype", order == null ? 0 : order.get("paytype").getAsInt());
            d.add("categorytitle", find("categories", "id", s(need, "categoryid")).get("title"));
            return ok(d);
        }
        // receiveInvite: the skill side accepts the need's invitation, which opens an order.
        if (!uid.equals(s(skill, "userid"))) return env("103", "只有技能方可以接受邀请", null);
        if (order == null) {
            order = pick(need, "needid");
            order.add("skillid", skill.get("id"));
            order.addProperty("orderno", "NO" + (1001 + db.getAsJsonArray("orders").size()));
            order.addProperty("paytype", 1);
            order.addProperty("status", "ing");
            db.getAsJsonArray("orders").add(order);
        }
        return env("000", "已接受邀请", chatParam(need, skill));
    }

    /** The need's category; "0" with userids (date-her form) is the first user's first published skill's. */
    private JsonObject category(Map<String, String> p) {
        JsonObject c = find("categories", "id", p.get("categoryid"));
        if (c != null || !p.containsKey("userids")) return c;
        String first = p.get("userids").split(",")[0].trim();
        for (JsonElement e : db.getAsJsonArray("skills")) {
            JsonObject skill = e.getAsJsonObject();
            if (first.equals(s(skill, "userid")) && "success".equals(s(skill, "status")))
                return find("categories", "id", s(skill, "categoryid"));
        }
        return null;
    }

    private JsonObject needAttrs(Map<String, String> p) {
        JsonObject c = category(p);
        if (c == null) return env("102", "类目不存在", null);
        JsonObject d = new JsonObject();
        d.add("attrs", attrs(c, "needattrs", null));
        if (p.containsKey("userids")) {
            JsonArray users = new JsonArray();
            for (String id : p.get("userids").split(",")) {
                JsonObject user = find("users", "userid", id.trim());
                if (user != null) users.add(pick(user, "userid", "nickname", "avatar"));
            }
            d.add("userlist", users);
        }
        return ok(d);
    }

    /** Creates the user's skill in the category, or updates it (back to review) when there is one. */
    private JsonObject saveSkill(String uid, Map<String, String> p) {
        JsonObject c = find("categories", "id", p.get("categoryid"));
        if (c == null) return env("102", "类目不存在", null);
        JsonObject skill = skillOf(uid, s(c, "id"));
        if (skill == null) {
            skill = new JsonObject();
            skill.addProperty("id", nextId("skills", "id"));
            skill.addProperty("userid", uid);
            skill.addProperty("categoryid", s(c, "id"));
            skill.addProperty("audioEnable", "0");
            skill.addProperty("videoEnable", "0");
            skill.add("attrs", new JsonObject());
            db.getAsJsonArray("skills").add(skill);
        }
        skill.addProperty("status", "ing");
        skill.addProperty("location", str(p.get("location")));
        for (Map.Entry<String, JsonElement> e : fields(p).entrySet()) skill.getAsJsonObject("attrs").add(e.getKey(), e.getValue());
        return env("000", "提交成功，等待审核", pick(skill, "id"));
    }

    /** Saves a need; its earnest money ("earnest") is paid from balance, then cash balance, else 104. */
    private JsonObject saveNeed(JsonObject u, Map<String, String> p) {
        JsonObject c = category(p);
        if (c == null) return env("102", "类目不存在", null);
        BigDecimal earnest = money(p.get("earnest"));
        BigDecimal balance = money(s(u, "balance")), cash = money(s(u, "cashbalance"));
        if (earnest.compareTo(balance.add(cash)) > 0) {
            JsonObject d = new JsonObject();
            d.addProperty("amount", earnest.subtract(balance.add(cash)).setScale(0, RoundingMode.CEILING).intValue());
            return env("104", "余额不足，请先充值", d);
        }
        balance = balance.subtract(earnest);
        if (balance.signum() < 0) {
            cash = cash.add(balance);
            balance = BigDecimal.ZERO;
        }
        u.addProperty("balance", balance.stripTrailingZeros().toPlainString());
        u.addProperty("cashbalance", cash.stripTrailingZeros().toPlainString());
        JsonObject need = new JsonObject();
        need.addProperty("needid", nextId("needs", "needid"));
        need.add("userid", u.get("userid"));
        need.addProperty("categoryid", s(c, "id"));
        need.addProperty("type", p.containsKey("type") ? p.get("type") : "1");
        need.addProperty("location", str(p.get("location")));
        need.add("attrs", fields(p));
        db.getAsJsonArray("needs").add(need);
        return env("000", "发布成功", pick(need, "needid"));
    }

    /** The chat's data for a need and a skill, with accid = the other side of the requester (default: skill side). */
    private JsonObject skillOrderIm(JsonObject u, Map<String, String> p) {
        JsonObject need = find("needs", "needid", p.get("needid"));
        JsonObject skill = find("skills", "id", p.get("skillid"));
        if (need == null || skill == null) return env("102", "需求或技能不存在", null);
        JsonObject d = chatParam(need, skill);
        boolean skillSide = u != null && s(u, "userid").equals(s(skill, "userid"));
        d.add("accid", find("users", "userid", s(skillSide ? need : skill, "userid")).get("accid"));
        return ok(d);
    }

    private JsonObject services(String fuserid) {
        if (find("users", "userid", fuserid) == null) return env("102", "用户不存在", null);
        JsonArray list = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("skills")) {
            JsonObject skill = e.getAsJsonObject();
            String status = s(skill, "status");
            if (!fuserid.equals(s(skill, "userid")) || !(status.equals("success") || status.equals("ing"))) continue;
            JsonObject attrs = skill.getAsJsonObject("attrs"), item = pick(attrs, "price", "video", "videoimg");
            JsonArray pictures = new JsonArray();
            for (String url : s(attrs, "picture").split(",")) if (!url.isEmpty()) pictures.add(url);
            item.add("pictures", pictures);
            item.add("audio", attrs.get("voice"));
            item.add("skillid", skill.get("id"));
            item.add("categoryid", skill.get("categoryid"));
            item.add("title", find("categories", "id", s(skill, "categoryid")).get("title"));
            list.add(item);
        }
        return ok(list);
    }

    private JsonObject chatParam(JsonObject need, JsonObject skill) {
        JsonObject d = pick(need, "needid");
        d.add("skillid", skill.get("id"));
        d.add("needuserid", need.get("userid"));
        d.add("skilluserid", skill.get("userid"));
        d.add("category", pick(find("categories", "id", s(need, "categoryid")), "id", "title"));
        d.add("audioEnable", skill.get("audioEnable"));
        d.add("videoEnable", skill.get("videoEnable"));
        return d;
    }

    /** The category's attributes (key list kind): choices checked, text inputs filled as the saved map has them. */
    private JsonArray attrs(JsonObject category, String kind, JsonObject saved) {
        JsonArray out = new JsonArray();
        for (JsonElement key : category.getAsJsonArray(kind)) out.add(attr(key.getAsString(), saved));
        return out;
    }

    private JsonObject attr(String key, JsonObject saved) {
        JsonObject a = db.getAsJsonObject("attrs").getAsJsonObject(key).deepCopy();
        String name = s(a, "name");
        if (!a.has("values")) {
            if (saved != null && saved.has(name)) a.add("value", saved.get(name));
            return a;
        }
        for (JsonElement v : a.getAsJsonArray("values")) {
            JsonObject value = v.getAsJsonObject();
            value.addProperty("name", name);
            if (saved != null && saved.has(name))
                value.addProperty("checked", ("," + s(saved, name) + ",").contains("," + s(value, "value") + ","));
        }
        return a;
    }

    private JsonObject skillOf(String uid, String categoryid) {
        for (JsonElement e : db.getAsJsonArray("skills")) {
            JsonObject skill = e.getAsJsonObject();
            if (uid.equals(s(skill, "userid")) && categoryid.equals(s(skill, "categoryid"))) return skill;
        }
        return null;
    }

    private JsonObject orderOf(JsonObject need, JsonObject skill) {
        for (JsonElement e : db.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (s(o, "needid").equals(s(need, "needid")) && s(o, "skillid").equals(s(skill, "id"))) return o;
        }
        return null;
    }

    /** pageNum (from 1) and pageSize (default 10) of a list, as the notice/album DTOs read it. */
    private static JsonObject page(JsonArray all, Map<String, String> p) {
        int size = Math.max(1, number(p.get("pageSize"), 10)), pages = Math.max(1, (all.size() + size - 1) / size);
        int num = Math.max(1, number(p.get("pageNum"), 1));
        JsonArray records = new JsonArray();
        for (int i = (num - 1) * size; i < Math.min(all.size(), num * size); i++) records.add(all.get(i));
        JsonObject d = new JsonObject();
        d.add("recordList", records);
        d.addProperty("recordCount", String.valueOf(all.size()));
        d.addProperty("pageCount", String.valueOf(pages));
        d.addProperty("currentPage", String.valueOf(num));
        return d;
    }

    /** The form fields a publish request carries besides session, category, location and type. */
    private static JsonObject fields(Map<String, String> p) {
        JsonObject o = toJson(p);
        for (String k : new String[]{"sessionid", "categoryid", "location", "type", "id"}) o.remove(k);
        return o;
    }

    private JsonObject find(String list, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : db.getAsJsonArray(list))
            if (value.equals(s(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    private int nextId(String list, String key) {
        int max = 0;
        for (JsonElement e : db.getAsJsonArray(list)) max = Math.max(max, e.getAsJsonObject().get(key).getAsInt());
        return max + 1;
    }

    static JsonObject env(String ret, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        // PublishModel's parsers (uploadmp3, getPrompt) read the status under the hidden key "".
        o.addProperty("", ret);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        return env("000", "成功", data);
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (from.has(k)) o.add(k, from.get(k));
        return o;
    }

    private static JsonObject toJson(Map<String, String> p) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) o.addProperty(e.getKey(), e.getValue());
        return o;
    }

    private static String s(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec("cn.norrador.app".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static BigDecimal money(String s) {
        try {
            return new BigDecimal(str(s).replaceAll("[^0-9.]", ""));
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }
}
