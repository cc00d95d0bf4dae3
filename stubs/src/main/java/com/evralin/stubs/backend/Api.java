// Stand-in for the app's backend: the in-memory state (accounts, profiles, schools, tags, roles,
// feeds, comments, attitudes, follows, greets, bind requests, counters) and one plain method per
// API endpoint, answering in the envelope {"errcode":200,"errmsg":"","data":...}.
package com.evralin.stubs.backend;

import com.evralin.stubs.backend.BackendServer.Req;
import com.evralin.stubs.backend.BackendServer.Upload;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Api {
    private static final int PAGE = 20;
    private static final String[] ROLE_STATES = {"UnBound", "Binding", "Bound", "CancelBound", "DeleteReq"};
    private static final String[] COUNTER_KEYS = {"comment_count", "recommend_count", "system_count", "like_count",
            "unlike_count", "follow_count", "bind_count", "invite_count", "following_feed_count", "unbind_count"};
    private static final String DEFAULT_AVATAR = "default_avatar.png";
    // a 1x1 grey PNG
    private static final String DEFAULT_AVATAR_PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGOYCQAAmwCarS5ItAAAAABJRU5ErkJggg==";

    // ---- state ----
    static final class Account {
        int id, schoolId, status;
        String phone, password, im, uid, nickname, avatar, sex = "M", tags = "", constellation = "", slogan = "",
                faceAge = "", pushToken;
    }

    static final class School {
        final int id;
        final String name, slug, province;
        final boolean popular;

        School(int id, String name, String slug, String province, boolean popular) {
            this.id = id; this.name = name; this.slug = slug; this.province = province; this.popular = popular;
        }
    }

    static final class Scene {
        int id, presenter, schoolId, status, seduce, lastInvited;
        Integer bound;
        String nickname, sex, tags = "";
        boolean deleted;
    }

    static final class Photo {
        String name;
        int w, h;
    }

    static final class Feed {
        long id;
        int presenter, scene;
        String content = "", time;
        List<Photo> photos = new ArrayList<Photo>();
        boolean hidden, deleted;
    }

    static final class Comment {
        long id, feed;
        int user;
        Integer at;
        String content, time;
        boolean deleted;
    }

    static final class Attitude {
        long id, feed;
        int user;
        boolean like;
        String time;
    }

    static final class Follow {
        long id;
        int from, to;
        String time;
    }

    static final class Greet {
        long id, feed;
        int greeter, scene, status;
        String group, time;
        final List<Content> contents = new ArrayList<Content>();
        final Map<Integer, Long> read = new HashMap<Integer, Long>();
    }

    static final class Content {
        long id;
        String text, time;
    }

    static final class Invite {
        long id;
        int scene, inviter, type, status;
        Integer receiver;
        String time, finish = "";
    }

    static final class Count {
        int n;
        String time = "";
    }

    final File mediaDir;
    final Map<String, String> codes = new HashMap<String, String>();
    private final Random random = new Random();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
    private final Map<String, Integer> tokens = new HashMap<String, Integer>();
    private final Map<String, Integer> oauth = new HashMap<String, Integer>();
    private final Map<Integer, School> schools = new LinkedHashMap<Integer, School>();
    private final List<Map<String, Object>> tags = new ArrayList<Map<String, Object>>();
    private final Map<Integer, Scene> scenes = new LinkedHashMap<Integer, Scene>();
    private final Map<Long, Feed> feeds = new LinkedHashMap<Long, Feed>();
    private final Map<Long, Comment> comments = new LinkedHashMap<Long, Comment>();
    private final List<Attitude> attitudes = new ArrayList<Attitude>();
    private final List<Follow> follows = new ArrayList<Follow>();
    private final Map<Long, Greet> greets = new LinkedHashMap<Long, Greet>();
    private final Map<Long, Invite> invites = new LinkedHashMap<Long, Invite>();
    private final Map<Integer, Map<String, Count>> counters = new HashMap<Integer, Map<String, Count>>();
    final List<Map<String, String>> accusations = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> logs = new ArrayList<Map<String, String>>();
    private int nextAccount, nextScene;
    private long seq;

    // the request being answered (requests are answered one at a time)
    private Account me;
    private String base;

    Api(File mediaDir) throws IOException {
        this.mediaDir = mediaDir;
        FileOutputStream out = new FileOutputStream(new File(mediaDir, DEFAULT_AVATAR));
        out.write(Base64.getDecoder().decode(DEFAULT_AVATAR_PNG));
        out.close();
        reset();
    }

    void reset() {
        codes.clear(); accounts.clear(); tokens.clear(); oauth.clear(); schools.clear(); tags.clear();
        scenes.clear(); feeds.clear(); comments.clear(); attitudes.clear(); follows.clear(); greets.clear();
        invites.clear(); counters.clear(); accusations.clear(); logs.clear();
        nextAccount = 1; nextScene = 1; seq = 1;
        school(1, "中山大学", "zhongshandaxue", "广东", true);
        school(2, "华南理工大学", "huananligongdaxue", "广东", true);
        school(3, "暨南大学", "jinandaxue", "广东", false);
        school(4, "深圳大学", "shenzhendaxue", "广东", true);
        school(5, "北京大学", "beijingdaxue", "北京", true);
        school(6, "清华大学", "qinghuadaxue", "北京", true);
        school(7, "中国人民大学", "zhongguorenmindaxue", "北京", false);
        school(8, "复旦大学", "fudandaxue", "上海", true);
        school(9, "上海交通大学", "shanghaijiaotongdaxue", "上海", true);
        school(10, "同济大学", "tongjidaxue", "上海", false);
        school(11, "浙江大学", "zhejiangdaxue", "浙江", true);
        school(12, "武汉大学", "wuhandaxue", "湖北", true);
        tag("吃货", "兴趣", true); tag("摄影", "兴趣", true); tag("旅行", "兴趣", false); tag("音乐", "兴趣", false);
        tag("学霸", "性格", true); tag("逗比", "性格", true); tag("文艺", "性格", false); tag("高冷", "性格", false);
        tag("篮球", "运动", true); tag("跑步", "运动", false); tag("游泳", "运动", false);
    }

    private void school(int id, String name, String slug, String province, boolean popular) {
        schools.put(id, new School(id, name, slug, province, popular));
    }

    private void tag(String name, String type, boolean popular) {
        tags.add(m("name", name, "type", type, "is_popular", popular));
    }

    void expire(String phone) {
        Account a = byPhone(phone);
        if (a != null) tokens.values().removeIf(id -> id == a.id);
    }

    /** The reviewer passes the student card that the account with this phone uploaded. */
    void passStudentCard(String phone) {
        Account a = byPhone(phone);
        if (a != null && a.status == 1) a.status = 2;
    }

    String pushTokenOf(String phone) {
        Account a = byPhone(phone);
        return a == null ? null : a.pushToken;
    }

    // ---- dispatch ----
    interface Handler {
        Object handle(Req r, Matcher path);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean auth;
        final Handler handler;

        Route(String method, String pattern, boolean auth, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(pattern.replace("{id}", "(\\d+)").replace("{key}", "([^/]+)"));
            this.auth = auth;
            this.handler = handler;
        }
    }

    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final List<Route> routes = new ArrayList<Route>();

    private void on(String method, String path, boolean auth, Handler h) {
        routes.add(new Route(method, path, auth, h));
    }

    {
        // account / verification (anonymous)
        on("POST", "verification/phone/", false, this::sendCode);
        on("POST", "verification/phone/code/", false, (r, p) -> checkCode(r));
        on("POST", "account/register/", false, this::register);
        on("POST", "account/login/", false, this::login);
        on("POST", "account/logout/", false, this::logout);
        on("POST", "account/password/reset/", false, this::resetPassword);
        on("POST", "push_token", false, this::pushToken);
        on("POST", "users/log/", false, (r, p) -> { logs.add(r.params); return null; });
        on("POST", "schools/search/", false, this::searchSchools);
        on("POST", "schools/populars/", false, this::popularSchools);
        on("GET", "tags/", false, (r, p) -> tags);
        // account (logged in)
        on("GET", "account/profile/", true, (r, p) -> person(me));
        on("POST", "account/profile/", true, this::updateProfile);
        on("POST", "verification/school/", true, this::verifySchool);
        on("GET", "verification/school/remind/", true, (r, p) -> null);
        on("POST", "account/phone/registered/", true, this::registeredPhones);
        // users
        on("GET", "users/{key}/profile/", true, this::profile);
        on("POST", "users/follows/", true, (r, p) -> { follow(me.id, r.params.get("followed_id")); return null; });
        on("POST", "users/follows/cancel/", true, this::unfollow);
        on("POST", "users/bulk_following/", true, this::bulkFollow);
        on("GET", "popular/users/", true, this::popularUsers);
        on("GET", "schools/{id}/users/", true, this::schoolUsers);
        on("GET", "schools/{id}/feeds/", true, this::schoolFeeds);
        // feeds
        on("POST", "feeds/latest/", true, (r, p) -> exploreFeeds(r, false));
        on("POST", "feeds/hotest/", true, (r, p) -> exploreFeeds(r, true));
        on("GET", "feeds/{id}/details/", true, this::feedDetails);
        on("POST", "feeds/{id}/comments/", true, this::feedComments);
        on("POST", "feeds/comments/", true, this::addComment);
        on("POST", "feeds/comments/delete/", true, this::deleteComment);
        on("POST", "feeds/like/", true, (r, p) -> attitude(r, true));
        on("POST", "feeds/like/cancel/", true, (r, p) -> attitude(r, false));
        on("POST", "feeds/", true, this::createFeed);
        on("POST", "feeds/delete/", true, (r, p) -> feedFlag(r, "delete"));
        on("POST", "feeds/hide/", true, (r, p) -> feedFlag(r, "hide"));
        on("POST", "feeds/show/", true, (r, p) -> feedFlag(r, "show"));
        on("POST", "censor/", true, (r, p) -> { accusations.add(r.params); return null; });
        on("POST", "share/", true, (r, p) -> null);
        // roles (scenes)
        on("GET", "scenes/members/", true, this::myRoles);
        on("POST", "scenes/members/", true, this::createRole);
        on("POST", "scenes/delete/", true, this::deleteRole);
        on("POST", "scenes/{id}/feeds/", true, this::roleFeeds);
        on("GET", "users/{id}/scenes/", true, this::userScenes);
        on("POST", "scenes/seduce/", true, this::seduce);
        // bind requests
        on("GET", "bindrequest/", true, this::bindList);
        on("POST", "bindrequest/", true, this::invite);
        on("POST", "bindrequest/bind/", true, this::bind);
        on("POST", "bindrequest/delete/", true, this::cancelInvite);
        on("POST", "bindrequest/unbind/", true, this::unbind);
        // greets
        on("POST", "greet/", true, this::greet);
        on("POST", "greet/agree/", true, this::agreeGreet);
        on("POST", "greet/details/", true, this::greetDetails);
        on("POST", "greet/{id}/contents/", true, this::greetContents);
        on("POST", "greet/{id}/read/", true, this::greetRead);
        on("POST", "users/greets/", true, this::greetList);
        on("GET", "greet/unread/", true, this::unreadGreets);
        // notices
        on("GET", "counter/", true, (r, p) -> counter(me.id));
        on("POST", "counter/reset/", true, this::resetCounter);
        on("GET", "users/comments/", true, this::relatedComments);
        on("GET", "users/follows/followed_list/", true, (r, p) -> relations(r, true));
        on("GET", "users/follows/follow_list/", true, (r, p) -> relations(r, false));
        on("GET", "users/likes/", true, (r, p) -> attitudes(r, true));
        on("GET", "users/unlikes/", true, (r, p) -> attitudes(r, false));
        on("GET", "users/recommended/", true, this::recommended);
    }

    String call(Req r) {
        base = r.base;
        me = r.token == null ? null : accounts.get(tokens.get(r.token));
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(r.path);
            if (!route.method.equals(r.method) || !m.matches()) continue;
            try {
                if (route.auth && me == null) throw new ApiError(401, "登录已失效，请重新登录");
                return gson.toJson(m("errcode", 200, "errmsg", "", "data", route.handler.handle(r, m)));
            } catch (ApiError e) {
                return error(e.code, e.getMessage());
            }
        }
        return error(404, "接口不存在");
    }

    String error(int code, String message) {
        return gson.toJson(m("errcode", code, "errmsg", message, "data", null));
    }

    // ---- account / verification ----
    private Object sendCode(Req r, Matcher p) {
        String phone = required(r, "phone");
        String type = r.params.get("type");
        boolean exists = byPhone(phone) != null;
        if ("register".equals(type) && exists) throw new ApiError(4003, "该手机号已注册");
        if (isEmpty(type) && !exists) throw new ApiError(4004, "该手机号尚未注册");
        codes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return m("is_exist", exists ? 1 : 0);
    }

    private Object checkCode(Req r) {
        String code = codes.get(required(r, "phone"));
        if (code == null || !code.equals(r.params.get("code"))) throw new ApiError(4002, "验证码错误");
        return null;
    }

    private Object register(Req r, Matcher p) {
        String phone = required(r, "phone");
        checkCode(r);
        if (byPhone(phone) != null) throw new ApiError(4003, "该手机号已注册");
        String password = r.params.get("password");
        String oauthKey = r.params.get("platform") + ":" + r.params.get("bind_id");
        if (isEmpty(password) && isEmpty(r.params.get("bind_id"))) throw new ApiError(4000, "请设置密码");
        Account a = new Account();
        a.id = nextAccount++;
        a.phone = phone;
        a.password = password;
        a.uid = String.valueOf(100000 + a.id);
        a.im = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        a.nickname = required(r, "nickname");
        if (!isEmpty(r.params.get("sex"))) a.sex = r.params.get("sex");
        if (!isEmpty(r.params.get("tags"))) a.tags = r.params.get("tags");
        a.schoolId = schools.containsKey(num(r, "school_id")) ? num(r, "school_id") : 0;
        a.avatar = saveUpload(r, "avatar");
        accounts.put(a.id, a);
        if (isEmpty(password)) oauth.put(oauthKey, a.id);
        // everyone presents themselves: a role bound to its own account
        Scene self = newScene(a.id, a.nickname, a.sex, a.schoolId, a.tags);
        self.bound = a.id;
        self.status = 2;
        return session(a);
    }

    private Object login(Req r, Matcher p) {
        String phone = r.params.get("username");
        String bindId = r.params.get("bind_id");
        Account a;
        if (!isEmpty(bindId)) {
            String key = r.params.get("platform") + ":" + bindId;
            a = accounts.get(oauth.get(key));
            if (a == null && !isEmpty(phone)) {
                a = byPhone(phone);
                if (a != null) oauth.put(key, a.id);
            }
            if (a == null) throw new ApiError(4007, "该账号尚未绑定手机号");
        } else {
            a = byPhone(phone);
            if (a == null || a.password == null || !a.password.equals(r.params.get("password")))
                throw new ApiError(4001, "手机号或密码错误");
        }
        return session(a);
    }

    private Map<String, Object> session(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.id);
        return m("key", token, "easemob_password", a.im);
    }

    private Object logout(Req r, Matcher p) {
        if (r.token != null) tokens.remove(r.token);
        return null;
    }

    private Object resetPassword(Req r, Matcher p) {
        Account a = byPhone(required(r, "phone"));
        if (a == null) throw new ApiError(4004, "该手机号尚未注册");
        checkCode(r);
        a.password = required(r, "new_password");
        return null;
    }

    private Object pushToken(Req r, Matcher p) {
        if (me != null) me.pushToken = r.params.get("device_token");
        return null;
    }

    private Object updateProfile(Req r, Matcher p) {
        Map<String, String> q = r.params;
        if (!isEmpty(q.get("nickname"))) me.nickname = q.get("nickname");
        if (q.containsKey("face_age")) me.faceAge = q.get("face_age");
        if (q.containsKey("slogan")) me.slogan = q.get("slogan");
        if (q.containsKey("tags")) me.tags = q.get("tags");
        if (q.containsKey("constellation")) me.constellation = q.get("constellation");
        if (schools.containsKey(num(r, "school_id"))) me.schoolId = num(r, "school_id");
        String avatar = saveUpload(r, "avatar");
        if (avatar != null) me.avatar = avatar;
        for (Scene s : scenes.values()) {
            if (s.presenter == me.id && s.bound != null && s.bound == me.id) {
                s.nickname = me.nickname; s.schoolId = me.schoolId; s.tags = me.tags;
            }
        }
        return person(me);
    }

    private Object verifySchool(Req r, Matcher p) {
        if (r.files.get("image_list") == null) throw new ApiError(4000, "请上传认证照片");
        saveUpload(r, "image_list");
        me.status = 1;
        return null;
    }

    private Object registeredPhones(Req r, Matcher p) {
        Map<String, Object> found = new LinkedHashMap<String, Object>();
        Set<String> wanted = new HashSet<String>();
        Collections.addAll(wanted, nz(r.params.get("phone")).toLowerCase().split("#"));
        for (Account a : accounts.values()) {
            String md5 = md5(a.phone);
            if (wanted.contains(md5)) found.put(md5, person(a));
        }
        return found;
    }

    // ---- users / schools ----
    private Object profile(Req r, Matcher p) {
        String key = p.group(1);
        Account found = null;
        for (Account a : accounts.values()) {
            if (key.equals(a.phone) || key.equals(a.uid) || key.equals("pk-" + a.id)) found = a;
            if (key.equals(a.phone)) break;
        }
        if (found == null) throw new ApiError(4040, "用户不存在");
        return person(found);
    }

    private void follow(int from, String toId) {
        Account to = accounts.get(toInt(toId));
        if (to == null) throw new ApiError(4040, "用户不存在");
        if (to.id == from) throw new ApiError(4000, "不能关注自己");
        if (following(from, to.id)) return;
        Follow f = new Follow();
        f.id = seq++; f.from = from; f.to = to.id; f.time = now();
        follows.add(f);
        bump(to.id, "follow_count");
    }

    private Object unfollow(Req r, Matcher p) {
        int to = num(r, "followed_id");
        follows.removeIf(f -> f.from == me.id && f.to == to);
        return null;
    }

    private Object bulkFollow(Req r, Matcher p) {
        for (String id : nz(r.params.get("ids")).split("#")) {
            if (!id.trim().isEmpty() && toInt(id) != me.id && accounts.containsKey(toInt(id))) follow(me.id, id);
        }
        return null;
    }

    private Object popularUsers(Req r, Matcher p) {
        List<Account> list = new ArrayList<Account>();
        for (Account a : accounts.values()) if (a.id != me.id) list.add(a);
        list.sort((x, y) -> x.id == y.id ? 0 : followers(y.id) != followers(x.id)
                ? followers(y.id) - followers(x.id) : x.id - y.id);
        return urlPage(r, list, "popular/users/");
    }

    private Object schoolUsers(Req r, Matcher p) {
        int school = Integer.parseInt(p.group(1));
        List<Account> list = new ArrayList<Account>();
        for (Account a : accounts.values()) if (a.schoolId == school) list.add(a);
        return urlPage(r, list, "schools/" + school + "/users/");
    }

    private Map<String, Object> urlPage(Req r, List<Account> list, String path) {
        int page = Math.max(1, num(r, "page"));
        List<Object> results = new ArrayList<Object>();
        for (Account a : slice(list, page, PAGE)) results.add(person(a));
        boolean more = list.size() > page * PAGE;
        return m("total", list.size(), "next", more ? next(path, page) : "", "has_next", more, "results", results);
    }

    private String next(String path, int page) {
        return base + "/api/" + path + "?page=" + (page + 1);
    }

    private Object searchSchools(Req r, Matcher p) {
        String name = nz(r.params.get("name")), province = nz(r.params.get("province"));
        List<Object> out = new ArrayList<Object>();
        for (School s : schools.values()) {
            if ((name.isEmpty() || s.name.contains(name) || s.slug.contains(name.toLowerCase()))
                    && (province.isEmpty() || province.startsWith(s.province) || s.province.startsWith(province)))
                out.add(school(s.id));
        }
        return out;
    }

    private Object popularSchools(Req r, Matcher p) {
        String province = nz(r.params.get("province"));
        if ("null".equals(province)) province = "";
        List<Object> out = new ArrayList<Object>();
        for (School s : schools.values()) {
            if (s.popular && (province.isEmpty() || province.startsWith(s.province) || s.province.startsWith(province)))
                out.add(school(s.id));
        }
        return out;
    }

    private Object schoolFeeds(Req r, Matcher p) {
        int school = Integer.parseInt(p.group(1));
        List<Feed> list = new ArrayList<Feed>();
        for (Feed f : newestFirst()) {
            if (publicFeed(f) && scenes.get(f.scene).schoolId == school) list.add(f);
        }
        int page = Math.max(1, num(r, "page"));
        List<Object> results = new ArrayList<Object>();
        for (Feed f : slice(list, page, PAGE)) results.add(feedItem(f));
        boolean more = list.size() > page * PAGE;
        return m("has_next", more, "next", more ? next("schools/" + school + "/feeds/", page) : "", "results", results);
    }

    // ---- feeds ----
    private Object exploreFeeds(Req r, boolean hot) {
        String theme = nz(r.params.get("theme"));
        int scope = num(r, "scope");
        long cursor = r.params.containsKey("feed_id") ? toLong(r.params.get("feed_id")) : Long.MAX_VALUE;
        School mine = schools.get(me.schoolId);
        List<Feed> list = new ArrayList<Feed>();
        for (Feed f : newestFirst()) {
            if (!publicFeed(f) || f.id >= cursor) continue;
            Scene s = scenes.get(f.scene);
            School sc = schools.get(s.schoolId);
            if ("SHAI".equals(theme) && !"F".equals(s.sex)) continue;
            if ("HEI".equals(theme) && !"M".equals(s.sex)) continue;
            if ("FOLLOW".equals(theme) && f.presenter != me.id && !following(me.id, f.presenter)) continue;
            if (!"FOLLOW".equals(theme) && scope == 2 && s.schoolId != me.schoolId) continue;
            if (!"FOLLOW".equals(theme) && scope == 1 && (mine == null || sc == null || !mine.province.equals(sc.province)))
                continue;
            list.add(f);
        }
        if (hot) list.sort((a, b) -> score(b) != score(a) ? score(b) - score(a) : Long.compare(b.id, a.id));
        List<Object> items = new ArrayList<Object>();
        for (Feed f : slice(list, 1, PAGE)) items.add(feedItem(f));
        return m("hasNext", list.size() > PAGE, "feeds", items);
    }

    private int score(Feed f) {
        return countAttitudes(f.id, true) + commentsOf(f.id).size();
    }

    private Object feedDetails(Req r, Matcher p) {
        Feed f = visibleFeed(Long.parseLong(p.group(1)));
        Map<String, Object> item = feedItem(f);
        @SuppressWarnings("unchecked") Map<String, Object> feed = (Map<String, Object>) item.get("feed");
        List<Comment> all = commentsOf(f.id);
        List<Object> first = new ArrayList<Object>();
        for (Comment c : slice(all, 1, PAGE)) first.add(comment(c, false));
        feed.put("comments", first);
        feed.put("comment_has_next", all.size() > PAGE);
        return item;
    }

    private Object feedComments(Req r, Matcher p) {
        Feed f = visibleFeed(Long.parseLong(p.group(1)));
        int page = Math.max(1, num(r, "page"));
        int size = num(r, "pageSize") > 0 ? num(r, "pageSize") : PAGE;
        List<Comment> all = commentsOf(f.id);
        List<Object> out = new ArrayList<Object>();
        for (Comment c : slice(all, page, size)) out.add(comment(c, false));
        return m("hasNext", all.size() > page * size, "total", all.size(), "users", out);
    }

    private Object addComment(Req r, Matcher p) {
        Feed f = visibleFeed(toLong(r.params.get("feed_id")));
        String content = nz(r.params.get("content")).trim();
        if (content.isEmpty()) throw new ApiError(4000, "评论内容不能为空");
        Comment c = new Comment();
        c.id = seq++; c.feed = f.id; c.user = me.id; c.content = content; c.time = now();
        if (r.params.containsKey("commented_id")) {
            Account at = accounts.get(num(r, "commented_id"));
            if (at == null) throw new ApiError(4040, "用户不存在");
            c.at = at.id;
        }
        comments.put(c.id, c);
        Set<Integer> notify = parties(f);
        if (c.at != null) notify.add(c.at);
        for (int id : notify) if (id != me.id) bump(id, "comment_count");
        return comment(c, false);
    }

    private Object deleteComment(Req r, Matcher p) {
        Comment c = comments.get(toLong(r.params.get("id")));
        if (c == null || c.deleted) throw new ApiError(4040, "评论不存在");
        if (c.user != me.id && feeds.get(c.feed).presenter != me.id) throw new ApiError(4030, "无权删除该评论");
        c.deleted = true;
        return null;
    }

    private Object attitude(Req r, boolean add) {
        Feed f = visibleFeed(toLong(r.params.get("feed_id")));
        boolean like = Boolean.parseBoolean(r.params.get("is_like"));
        boolean had = false;
        for (Attitude a : attitudes) if (a.feed == f.id && a.user == me.id && a.like == like) had = true;
        if (add && !had) {
            Attitude a = new Attitude();
            a.id = seq++; a.feed = f.id; a.user = me.id; a.like = like; a.time = now();
            attitudes.add(a);
            for (int id : parties(f)) if (id != me.id) bump(id, like ? "like_count" : "unlike_count");
        } else if (!add) {
            attitudes.removeIf(a -> a.feed == f.id && a.user == me.id && a.like == like);
        }
        return m("like_count", countAttitudes(f.id, true), "unlike_count", countAttitudes(f.id, false));
    }

    private Object createFeed(Req r, Matcher p) {
        Scene s = scenes.get(num(r, "scene_id"));
        if (s == null || s.deleted || (s.presenter != me.id && !Integer.valueOf(me.id).equals(s.bound)))
            throw new ApiError(4040, "推荐对象不存在");
        List<Upload> images = r.files.get("image_list");
        if (images == null || images.isEmpty()) throw new ApiError(4000, "请上传图片");
        Feed f = new Feed();
        f.id = seq++; f.presenter = me.id; f.scene = s.id; f.content = nz(r.params.get("content")); f.time = now();
        for (Upload u : images) {
            Photo ph = new Photo();
            ph.name = store(u);
            ph.w = 640; ph.h = 640;
            try {
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(u.bytes));
                if (img != null) { ph.w = img.getWidth(); ph.h = img.getHeight(); }
            } catch (Throwable ignored) {
                // not an image the JDK reads: keep the default size
            }
            f.photos.add(ph);
        }
        feeds.put(f.id, f);
        if (s.bound != null && s.bound != me.id) bump(s.bound, "recommend_count");
        for (Follow fo : follows) if (fo.to == me.id) bump(fo.from, "following_feed_count");
        return feed(f, false);
    }

    private Object feedFlag(Req r, String what) {
        Feed f = feeds.get(toLong(r.params.get("id")));
        if (f == null || f.deleted) throw new ApiError(4040, "该内容已被删除");
        Scene s = scenes.get(f.scene);
        boolean presentee = s.bound != null && s.bound == me.id;
        if ("delete".equals(what)) {
            if (f.presenter != me.id) throw new ApiError(4030, "只有推荐人可以删除");
            f.deleted = true;
        } else {
            if (!presentee && f.presenter != me.id) throw new ApiError(4030, "无权操作");
            f.hidden = "hide".equals(what);
        }
        return null;
    }

    // ---- roles ----
    private Object myRoles(Req r, Matcher p) {
        List<Object> out = new ArrayList<Object>();
        List<Scene> list = new ArrayList<Scene>(scenes.values());
        Collections.reverse(list);
        for (Scene s : list) if (!s.deleted && s.presenter == me.id) out.add(role(s));
        return out;
    }

    private Object createRole(Req r, Matcher p) {
        String nickname = required(r, "nickname");
        if (!schools.containsKey(num(r, "school_id"))) throw new ApiError(4000, "请选择学校");
        return role(newScene(me.id, nickname, isEmpty(r.params.get("sex")) ? "F" : r.params.get("sex"),
                num(r, "school_id"), nz(r.params.get("tags"))));
    }

    private Scene newScene(int presenter, String nickname, String sex, int schoolId, String tags) {
        Scene s = new Scene();
        s.id = nextScene++; s.presenter = presenter; s.nickname = nickname; s.sex = sex; s.schoolId = schoolId;
        s.tags = nz(tags);
        scenes.put(s.id, s);
        return s;
    }

    private Object deleteRole(Req r, Matcher p) {
        Scene s = myScene(num(r, "id"));
        s.deleted = true;
        s.status = 4;
        for (Invite i : invites.values()) if (i.scene == s.id && i.status == 1) { i.status = 4; i.finish = now(); }
        return null;
    }

    private Object roleFeeds(Req r, Matcher p) {
        Scene s = scenes.get(Integer.parseInt(p.group(1)));
        if (s == null || s.deleted) throw new ApiError(4040, "该身份已被删除");
        int page = Math.max(1, num(r, "page"));
        int size = num(r, "pageSize") > 0 ? num(r, "pageSize") : 10;
        List<Feed> list = new ArrayList<Feed>();
        boolean blocked = false;
        for (Feed f : newestFirst()) {
            if (f.scene != s.id || f.deleted) continue;
            if (visible(f)) list.add(f); else blocked = true;
        }
        List<Object> out = new ArrayList<Object>();
        for (Feed f : slice(list, page, size)) out.add(feed(f, false));
        return m("hasNext", list.size() > page * size, "has_no_public", blocked, "feeds", out);
    }

    private Object userScenes(Req r, Matcher p) {
        int user = Integer.parseInt(p.group(1));
        if (!accounts.containsKey(user)) throw new ApiError(4040, "用户不存在");
        List<Object> out = new ArrayList<Object>();
        for (Scene s : scenes.values()) {
            if (s.deleted || s.presenter != user) continue;
            List<Object> fs = new ArrayList<Object>();
            int count = 0;
            for (Feed f : newestFirst()) {
                if (f.scene != s.id || !visible(f)) continue;
                if (count++ < 3) fs.add(m("feed", feed(f, false)));
            }
            Map<String, Object> presenter = person(accounts.get(s.presenter));
            presenter.put("role", "recommender");
            Map<String, Object> role = role(s);
            role.put("role", "recommended");
            out.add(m("id", s.id, "feed_count", count, "status", s.status, "seduce_num", s.seduce,
                    "recevier_pk", s.lastInvited, "members", list(presenter, role), "feeds", fs));
        }
        return out;
    }

    private Object seduce(Req r, Matcher p) {
        Scene s = scenes.get(num(r, "scene_id"));
        if (s == null) throw new ApiError(4040, "该身份不存在");
        s.seduce++;
        return null;
    }

    private Scene myScene(int id) {
        Scene s = scenes.get(id);
        if (s == null || s.deleted) throw new ApiError(4040, "该身份不存在");
        if (s.presenter != me.id) throw new ApiError(4030, "无权操作");
        return s;
    }

    // ---- bind requests ----
    private Object bindList(Req r, Matcher p) {
        List<Object> sent = new ArrayList<Object>(), received = new ArrayList<Object>();
        List<Invite> list = new ArrayList<Invite>(invites.values());
        Collections.reverse(list);
        for (Invite i : list) {
            if (i.inviter == me.id) sent.add(invitation(i));
            else if (i.receiver != null && i.receiver == me.id) {
                // the receiver is the one asking: the app shows the inviter for an invitation without one
                Map<String, Object> shown = invitation(i);
                shown.put("recevier", null);
                received.add(shown);
            }
        }
        return m("invite", sent, "invited", received);
    }

    private Object invite(Req r, Matcher p) {
        Scene s = myScene(num(r, "scene_id"));
        if (s.bound != null) throw new ApiError(4006, "该身份已绑定");
        Invite i = new Invite();
        i.id = seq++; i.scene = s.id; i.inviter = me.id; i.type = num(r, "type"); i.status = 1; i.time = now();
        if (r.params.containsKey("recevier_id")) {
            Account to = accounts.get(num(r, "recevier_id"));
            if (to == null) throw new ApiError(4040, "用户不存在");
            i.receiver = to.id;
            bump(to.id, "invite_count");
        }
        invites.put(i.id, i);
        s.status = 1;
        s.lastInvited = i.receiver == null ? 0 : i.receiver;
        return invitation(i);
    }

    private Object bind(Req r, Matcher p) {
        Invite i = invites.get(toLong(r.params.get("id")));
        Scene s = i == null ? null : scenes.get(i.scene);
        if (i == null || i.status != 1 || s.deleted || s.bound != null
                || (i.receiver != null && i.receiver != me.id)) throw new ApiError(4005, "该邀请已失效");
        i.receiver = me.id;
        i.status = 2;
        i.finish = now();
        s.bound = me.id;
        s.status = 2;
        for (Invite o : invites.values()) if (o.scene == s.id && o.status == 1) { o.status = 4; o.finish = now(); }
        bump(i.inviter, "bind_count");
        return null;
    }

    private Object cancelInvite(Req r, Matcher p) {
        Invite i = invites.get(toLong(r.params.get("id")));
        if (i == null || (i.inviter != me.id && (i.receiver == null || i.receiver != me.id)))
            throw new ApiError(4040, "邀请不存在");
        if (i.status == 1) { i.status = 4; i.finish = now(); }
        Scene s = scenes.get(i.scene);
        boolean pending = false;
        for (Invite o : invites.values()) pending |= o.scene == s.id && o.status == 1;
        if (s.status == 1 && !pending) s.status = 0;
        return null;
    }

    private Object unbind(Req r, Matcher p) {
        // the app sends a scene id (Invitation) or the bound account's id (Role): take either
        int id = num(r, "id");
        Scene s = scenes.get(id);
        if (s == null || s.bound == null || (s.presenter != me.id && s.bound != me.id)) {
            s = null;
            for (Scene o : scenes.values())
                if (o.presenter == me.id && o.bound != null && o.bound == id && o.bound != me.id) s = o;
        }
        if (s == null) throw new ApiError(4040, "该身份未绑定");
        int other = s.bound == me.id ? s.presenter : s.bound;
        s.bound = null;
        s.status = 3;
        for (Invite i : invites.values()) if (i.scene == s.id && i.status == 2) { i.status = 3; i.finish = now(); }
        if (other != me.id) bump(other, "unbind_count");
        return null;
    }

    // ---- greets ----
    private Object greet(Req r, Matcher p) {
        Scene s = scenes.get(num(r, "scene_id"));
        if (s == null || s.deleted) throw new ApiError(4040, "该身份不存在");
        String text = nz(r.params.get("content")).trim();
        if (text.isEmpty()) throw new ApiError(4000, "招呼内容不能为空");
        Greet g = null;
        for (Greet o : greets.values()) if (o.scene == s.id && o.greeter == me.id) g = o;
        if (g == null) {
            g = new Greet();
            g.id = seq++; g.greeter = me.id; g.scene = s.id;
            greets.put(g.id, g);
        }
        if (r.params.containsKey("feed_id")) g.feed = toLong(r.params.get("feed_id"));
        Content c = new Content();
        c.id = seq++; c.text = text; c.time = now();
        g.contents.add(c);
        g.time = c.time;
        return m("id", c.id, "greet_id", g.id, "create_time", c.time, "feed_image", feedImage(g));
    }

    private Object agreeGreet(Req r, Matcher p) {
        Greet g = myGreet(toLong(r.params.get("id")));
        if (g.greeter == me.id) throw new ApiError(4030, "不能回应自己的招呼");
        g.status = num(r, "status") == 2 ? 2 : 1;
        if (g.status == 1 && g.group == null) g.group = "group" + g.id;
        g.time = now();
        return greet(g);
    }

    private Object greetDetails(Req r, Matcher p) {
        List<Object> out = new ArrayList<Object>();
        for (String id : nz(r.params.get("ids")).split("[^0-9]+")) {
            Greet g = id.isEmpty() ? null : greets.get(Long.parseLong(id));
            if (g != null && involved(g)) out.add(greet(g));
        }
        return out;
    }

    private Object greetContents(Req r, Matcher p) {
        Greet g = myGreet(Long.parseLong(p.group(1)));
        long after = r.params.containsKey("max_id") ? toLong(r.params.get("max_id")) : -1;
        List<Object> out = new ArrayList<Object>();
        for (Content c : g.contents) if (c.id > after) out.add(content(c));
        return out;
    }

    private Object greetRead(Req r, Matcher p) {
        Greet g = myGreet(Long.parseLong(p.group(1)));
        long upTo = toLong(r.params.get("max_id"));
        if (upTo <= 0 && !g.contents.isEmpty()) upTo = g.contents.get(g.contents.size() - 1).id;
        Long old = g.read.get(me.id);
        g.read.put(me.id, Math.max(upTo, old == null ? 0 : old));
        return null;
    }

    private Object greetList(Req r, Matcher p) {
        long after = toLong(r.params.get("max_id"));
        List<Object> out = new ArrayList<Object>();
        for (Greet g : greets.values()) if (g.id > after && involved(g)) out.add(greet(g));
        return out;
    }

    private Object unreadGreets(Req r, Matcher p) {
        List<Object> out = new ArrayList<Object>();
        for (Greet g : greets.values()) if (involved(g) && unread(g) > 0) out.add(g.id);
        return out;
    }

    private Greet myGreet(long id) {
        Greet g = greets.get(id);
        if (g == null || !involved(g)) throw new ApiError(4040, "招呼不存在");
        return g;
    }

    private boolean involved(Greet g) {
        Scene s = scenes.get(g.scene);
        return g.greeter == me.id || s.presenter == me.id || (s.bound != null && s.bound == me.id);
    }

    private int unread(Greet g) {
        if (g.greeter == me.id) return 0;
        Long read = g.read.get(me.id);
        int n = 0;
        for (Content c : g.contents) if (c.id > (read == null ? 0 : read)) n++;
        return n;
    }

    private String feedImage(Greet g) {
        Feed f = feeds.get(g.feed);
        if (f == null) for (Feed o : newestFirst()) if (o.scene == g.scene && !o.deleted && f == null) f = o;
        return f == null || f.photos.isEmpty() ? "" : media(f.photos.get(0).name);
    }

    // ---- notices ----
    private Map<String, Object> counter(int user) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (String k : COUNTER_KEYS) {
            Count c = count(user, k);
            out.put(k, m("count", c.n, "timeStamp", c.time));
        }
        return out;
    }

    private Count count(int user, String key) {
        Map<String, Count> map = counters.get(user);
        if (map == null) counters.put(user, map = new HashMap<String, Count>());
        Count c = map.get(key);
        if (c == null) map.put(key, c = new Count());
        return c;
    }

    private void bump(int user, String key) {
        Count c = count(user, key);
        c.n++;
        c.time = now();
    }

    private Object resetCounter(Req r, Matcher p) {
        String[] kv = nz(r.params.get("keys")).split(",");
        Count c = count(me.id, kv[0].trim());
        c.n = kv.length > 1 ? Math.max(0, c.n - toInt(kv[1])) : 0;
        return true;
    }

    private Map<String, Object> noticePage(Req r, List<?> all, String key) {
        int page = Math.max(1, num(r, "page"));
        return m("results", slice(all, page, PAGE), "has_next", all.size() > page * PAGE, "next", "",
                "max_id", 0L, "unread_count", key == null ? 0 : count(me.id, key).n, "is_unread_page", false, "total", all.size());
    }

    private Object relatedComments(Req r, Matcher p) {
        List<Object> out = new ArrayList<Object>();
        List<Comment> list = new ArrayList<Comment>(comments.values());
        Collections.reverse(list);
        for (Comment c : list) {
            Feed f = feeds.get(c.feed);
            if (c.deleted || c.user == me.id || !visible(f)) continue;
            if (parties(f).contains(me.id) || (c.at != null && c.at == me.id)) out.add(comment(c, true));
        }
        Map<String, Object> page = noticePage(r, out, "comment_count");
        page.put("max_id", list.isEmpty() ? 0 : list.get(0).id);
        return page;
    }

    private Object relations(Req r, boolean fans) {
        List<Object> out = new ArrayList<Object>();
        for (int i = follows.size() - 1; i >= 0; i--) {
            Follow f = follows.get(i);
            if ((fans ? f.to : f.from) != me.id) continue;
            int other = fans ? f.from : f.to;
            boolean mutual = fans ? following(me.id, other) : following(other, me.id);
            out.add(m("user", person(accounts.get(other)), "create_time", f.time, "is_follow", mutual));
        }
        return noticePage(r, out, fans ? "follow_count" : null);
    }

    private Object attitudes(Req r, boolean like) {
        List<Object> out = new ArrayList<Object>();
        for (int i = attitudes.size() - 1; i >= 0; i--) {
            Attitude a = attitudes.get(i);
            Feed f = feeds.get(a.feed);
            if (a.like != like || a.user == me.id || !visible(f) || !parties(f).contains(me.id)) continue;
            out.add(m("user", person(accounts.get(a.user)), "create_time", a.time, "feed", feed(f, true),
                    "is_like", a.like, "scene_id", f.scene));
        }
        return noticePage(r, out, like ? "like_count" : "unlike_count");
    }

    private Object recommended(Req r, Matcher p) {
        List<Object> out = new ArrayList<Object>();
        for (Feed f : newestFirst()) {
            Scene s = scenes.get(f.scene);
            if (f.deleted || f.presenter == me.id || s.bound == null || s.bound != me.id) continue;
            out.add(m("recommender", person(accounts.get(f.presenter)), "feed", feed(f, true)));
        }
        return noticePage(r, out, "recommend_count");
    }

    // ---- JSON views ----
    private Map<String, Object> person(Account a) {
        if (a == null) return null;
        List<String> nicknames = new ArrayList<String>();
        for (Scene s : scenes.values())
            if (!s.deleted && s.bound != null && s.bound == a.id && s.presenter != a.id) nicknames.add(s.nickname);
        Map<String, Object> p = m("id", a.id, "uniqueId", a.uid, "nickname", a.nickname,
                "avatar", media(a.avatar), "avatar_large", media(a.avatar), "sex", a.sex, "school", school(a.schoolId),
                "tags", a.tags, "constellation", a.constellation, "slogan", a.slogan, "face_age", a.faceAge,
                "status", a.status, "is_following", me != null && following(me.id, a.id),
                "following_count", followings(a.id), "follower_count", followers(a.id), "nicknames", nicknames);
        if (me != null && me.id == a.id) p.put("phone", a.phone);
        return p;
    }

    private Map<String, Object> school(int id) {
        School s = schools.get(id);
        return s == null ? null : m("id", s.id, "name", s.name, "slug", s.slug, "is_popular", s.popular,
                "province", s.province);
    }

    private Map<String, Object> role(Scene s) {
        int feedCount = 0;
        for (Feed f : feeds.values()) if (f.scene == s.id && visible(f)) feedCount++;
        Account bound = s.bound == null ? null : accounts.get(s.bound);
        Map<String, Object> role = m("scene_id", s.id, "nickname", s.nickname, "sex", s.sex,
                "school", school(s.schoolId), "tags", s.tags, "user", person(bound), "feed_count", feedCount,
                "state", ROLE_STATES[s.status], "seduceNum", s.seduce, "lastInvitedPersonId", s.lastInvited,
                "sender", person(accounts.get(s.presenter)));
        if (bound != null) role.put("avatar", media(bound.avatar));
        return role;
    }

    /** withParties: also the presenter and role, for notice lists whose feed Gson reads whole. */
    private Map<String, Object> feed(Feed f, boolean withParties) {
        List<Object> photos = new ArrayList<Object>();
        for (Photo ph : f.photos) photos.add(m("image_url", media(ph.name), "width", ph.w, "height", ph.h));
        boolean liked = false, shat = false;
        for (Attitude a : attitudes) {
            if (a.feed == f.id && me != null && a.user == me.id) {
                if (a.like) liked = true; else shat = true;
            }
        }
        Map<String, Object> out = m("id", f.id, "content", f.content, "create_time", f.time,
                "status", f.hidden ? 1 : 0, "scene_id", f.scene, "image_list", photos,
                "like_count", countAttitudes(f.id, true), "unlike_count", countAttitudes(f.id, false),
                "comment_count", commentsOf(f.id).size(), "user_has_like", liked, "user_has_unlike", shat);
        if (withParties) {
            out.put("presenter", person(accounts.get(f.presenter)));
            out.put("presentee", role(scenes.get(f.scene)));
        }
        return out;
    }

    private Map<String, Object> feedItem(Feed f) {
        return m("feed", feed(f, false), "recommender", person(accounts.get(f.presenter)),
                "recommended", role(scenes.get(f.scene)));
    }

    private Map<String, Object> comment(Comment c, boolean withFeed) {
        Map<String, Object> out = m("id", c.id, "content", c.content, "user", person(accounts.get(c.user)),
                "commented", c.at == null ? null : person(accounts.get(c.at)), "create_time", c.time,
                "feed_id", c.feed);
        if (withFeed) out.put("feed", feed(feeds.get(c.feed), true));
        return out;
    }

    private Map<String, Object> invitation(Invite i) {
        Scene s = scenes.get(i.scene);
        String feedContent = "";
        for (Feed f : newestFirst()) if (f.scene == s.id && !f.deleted && feedContent.isEmpty()) feedContent = f.content;
        return m("id", i.id, "scene_id", i.scene, "status", i.status, "type", i.type, "recommended", role(s),
                "recevier", i.receiver == null ? null : person(accounts.get(i.receiver)),
                "inviter", person(accounts.get(i.inviter)), "recommender", person(accounts.get(s.presenter)),
                "create_time", i.time, "finish_time", i.finish, "feed_content", feedContent);
    }

    private Map<String, Object> greet(Greet g) {
        Scene s = scenes.get(g.scene);
        List<Object> contents = new ArrayList<Object>();
        for (Content c : g.contents) contents.add(content(c));
        return m("id", g.id, "easemob_group_id", g.group, "recommender", person(accounts.get(s.presenter)),
                "greeter", person(accounts.get(g.greeter)), "recommended", role(s),
                "scene", m("id", s.id, "status", s.status, "recevier_pk", s.lastInvited), "contents", contents,
                "content", g.contents.isEmpty() ? null : content(g.contents.get(g.contents.size() - 1)),
                "status", g.status, "hidden", false, "latest_time", g.time, "unread_count", unread(g),
                "feed_image", feedImage(g));
    }

    private Map<String, Object> content(Content c) {
        return m("id", c.id, "content", c.text, "create_time", c.time);
    }

    // ---- helpers ----
    private Account byPhone(String phone) {
        for (Account a : accounts.values()) if (a.phone.equals(phone)) return a;
        return null;
    }

    private boolean following(int from, int to) {
        for (Follow f : follows) if (f.from == from && f.to == to) return true;
        return false;
    }

    private int followers(int id) {
        int n = 0;
        for (Follow f : follows) if (f.to == id) n++;
        return n;
    }

    private int followings(int id) {
        int n = 0;
        for (Follow f : follows) if (f.from == id) n++;
        return n;
    }

    /** presenter and bound user of the feed's role */
    private Set<Integer> parties(Feed f) {
        Set<Integer> out = new LinkedHashSet<Integer>();
        out.add(f.presenter);
        Scene s = scenes.get(f.scene);
        if (s.bound != null) out.add(s.bound);
        return out;
    }

    private boolean visible(Feed f) {
        if (f == null || f.deleted || scenes.get(f.scene).deleted) return false;
        return !f.hidden || (me != null && parties(f).contains(me.id));
    }

    private boolean publicFeed(Feed f) {
        return !f.deleted && !f.hidden && !scenes.get(f.scene).deleted;
    }

    private Feed visibleFeed(long id) {
        Feed f = feeds.get(id);
        if (!visible(f)) throw new ApiError(4040, "该内容已被删除");
        return f;
    }

    private List<Feed> newestFirst() {
        List<Feed> list = new ArrayList<Feed>(feeds.values());
        Collections.reverse(list);
        return list;
    }

    private List<Comment> commentsOf(long feed) {
        List<Comment> out = new ArrayList<Comment>();
        for (Comment c : comments.values()) if (c.feed == feed && !c.deleted) out.add(c);
        return out;
    }

    private int countAttitudes(long feed, boolean like) {
        int n = 0;
        for (Attitude a : attitudes) if (a.feed == feed && a.like == like) n++;
        return n;
    }

    private static <T> List<T> slice(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** Keeps the first uploaded file of the field; returns its media name or null. */
    private String saveUpload(Req r, String field) {
        List<Upload> list = r.files.get(field);
        String first = null;
        if (list != null) for (Upload u : list) if (u.bytes.length > 0) { String n = store(u); if (first == null) first = n; }
        return first;
    }

    private String store(Upload u) {
        String ext = u.filename.lastIndexOf('.') > 0 ? u.filename.substring(u.filename.lastIndexOf('.')).toLowerCase() : ".jpg";
        if (!ext.matches("\\.[a-z0-9]{1,5}")) ext = ".jpg";
        String name = "m" + (seq++) + ext;
        try {
            FileOutputStream out = new FileOutputStream(new File(mediaDir, name));
            out.write(u.bytes);
            out.close();
        } catch (IOException e) {
            throw new ApiError(500, "文件保存失败");
        }
        return name;
    }

    private String media(String name) {
        return base + "/media/" + (name == null ? DEFAULT_AVATAR : name);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String required(Req r, String key) {
        String v = r.params.get(key);
        if (isEmpty(v)) throw new ApiError(4000, "缺少参数：" + key);
        return v;
    }

    private static int num(Req r, String key) {
        return toInt(r.params.get(key));
    }

    private static int toInt(String v) {
        return (int) toLong(v);
    }

    private static long toLong(String v) {
        if (v == null) return 0;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(v.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static List<Object> list(Object... items) {
        List<Object> out = new ArrayList<Object>();
        Collections.addAll(out, items);
        return out;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
        return out;
    }
}
