// Stand-in for the app's unreachable service: the in-memory state of the stub server for runs and tests.
package stubserver;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the server knows, read from seed.json and changed by the requests: users, the app
 * version, the three category levels with chapters and questions, news, videos, courses and
 * lessons, shop items, point packages, orders, SMS codes and uploaded files. Field names of the
 * records are the seed's keys.
 */
final class State {

    static final class Version {
        int versioncode;
        String versionName;
        int mincode;
        String url;
        String remark;
    }

    static final class User {
        String username;
        String password;
        String truename = "";
        String sex = "";
        String bday = "";
        String icon = "";
        String invite;
        String groupid = "1";
        int score;
        int signCount;
        String lastSignDate = "";
        List<Long> owned = new ArrayList<Long>();
        List<String> courses = new ArrayList<String>();
        // runtime only
        String uid;
        String token = "";
        String udid = "";
        boolean expired;
        boolean usedInvite;
        Map<Long, String> wrong = new LinkedHashMap<Long, String>();
    }

    static final class First {
        long first_id;
        String name;
        List<Map<String, Object>> banners = new ArrayList<Map<String, Object>>();
    }

    static final class Second {
        long second_id;
        long first_id;
        String name;
        String icon = "";
    }

    static final class Chapter {
        long third_id;
        long second_id;
        long first_id;
        String name;
        String icon = "";
        String describes = "";
        String price = "0";
        int num;
    }

    static final class Question {
        int id;
        long third_id;
        String subject = "";
        String answer = "";
        String analysis = "";
        int type = 1;
        String A = "";
        String B = "";
        String C = "";
        String D = "";
        String E = "";
        String F = "";
        String update_date = "";
    }

    static final class Article {
        String aid;
        String fid;
        String title;
        String username = "";
        String hits = "0";
        String imgtype = "0";
        String videoid = "";
        String posttime = "";
        String description = "";
        String content = "";
        List<String> photourl = new ArrayList<String>();
    }

    static final class Transcode {
        int definition;
        int sizeKb = 64;
    }

    static final class VideoRec {
        String videoid;
        List<Transcode> transcodes = new ArrayList<Transcode>();
    }

    static final class Course {
        String fid;
        String sort;
        String name;
        String logo = "";
        String iconk = "";
        String price = "0";
        String domain = "0";
        int signups;
        String descrip = "";
        String description = "";
        String list_html = "";
        String bencandy_html = "";
        String wxnum = "";
        String wxurl = "";
    }

    static final class Lesson {
        String aid;
        String fid;
        String title;
        String author = "";
        String live_date;
        String live_begin = "";
        String live_end = "";
        String mvurl = "0";
        String videoid = "0";

        /** The lesson's day, with "today" taken at the time of asking, so that a run across midnight still agrees with the app. */
        String date() {
            return resolveDate(live_date);
        }
    }

    static final class ShopItem {
        String sid;
        String shopname;
        String sprice;
        String price;
        String spec = "";
        String mob;
        String detail = "";
        List<String> photourl = new ArrayList<String>();
    }

    /** An order: kind "chapter" (bought with points), "course", "points" (a point package) or "exchange" (shop). */
    static final class Order {
        String kind;
        String id = "";
        String username = "";
        String builddate = "";
        String totalmoney = "";
        String payid = "";
        String btype = "";
        String status = "";
        String shopid = "";
        String shopname = "";
        String sendtype = "";
        String truename = "";
        String address = "";
        String ifsend = "0";
        String classid = "";
        String classname = "";
        String orderid = "";
        String paystatus = "1";
        String paytype = "";
        String bdate = "";
        String adress = "";
        String score = "";
        String vyears = "";

        /** The OrderInfo JSON: every field a string, none null. */
        Map<String, Object> json() {
            return J.obj("id", id, "username", username, "builddate", builddate, "totalmoney", totalmoney,
                    "payid", payid, "btype", btype, "status", status, "shopid", shopid, "shopname", shopname,
                    "sendtype", sendtype, "truename", truename, "address", address, "ifsend", ifsend,
                    "classid", classid, "classname", classname, "orderid", orderid, "paystatus", paystatus,
                    "paytype", paytype, "bdate", bdate, "adress", adress, "score", score, "vyears", vyears);
        }
    }

    /** The shape of seed.json. */
    static final class Seed {
        Version latestVersion;
        int signPoints = 5;
        int invitePoints = 10;
        int newUserScore;
        int apkSizeKb = 48;
        List<User> users = new ArrayList<User>();
        List<First> firstLevels = new ArrayList<First>();
        List<Second> secondLevels = new ArrayList<Second>();
        List<Chapter> chapters = new ArrayList<Chapter>();
        List<Question> questions = new ArrayList<Question>();
        List<Map<String, Object>> newsSorts = new ArrayList<Map<String, Object>>();
        List<Article> news = new ArrayList<Article>();
        List<VideoRec> videos = new ArrayList<VideoRec>();
        List<Map<String, Object>> courseSorts = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> studyBanners = new ArrayList<Map<String, Object>>();
        List<Course> courses = new ArrayList<Course>();
        List<Lesson> lessons = new ArrayList<Lesson>();
        List<ShopItem> shop = new ArrayList<ShopItem>();
        List<Map<String, Object>> scorePackages = new ArrayList<Map<String, Object>>();
    }

    String base = "http://127.0.0.1/";
    Version latestVersion;
    int signPoints;
    int invitePoints;
    int newUserScore;
    final Map<String, User> users = new LinkedHashMap<String, User>();
    List<First> firsts;
    List<Second> seconds;
    List<Chapter> chapters;
    List<Question> questions;
    List<Map<String, Object>> newsSorts;
    List<Article> news;
    List<VideoRec> videos;
    List<Map<String, Object>> courseSorts;
    List<Map<String, Object>> studyBanners;
    List<Course> courses;
    List<Lesson> lessons;
    List<ShopItem> shop;
    List<Map<String, Object>> scorePackages;
    final List<Order> orders = new ArrayList<Order>();
    /** Phone to the last code sent (kept for tests); pendingCodes holds those not used yet. */
    final Map<String, String> smsCodes = new HashMap<String, String>();
    final Map<String, String> pendingCodes = new HashMap<String, String>();
    final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    /** Served file path (files/...) to its size in bytes; the bytes are generated from the path. */
    final Map<String, Integer> fileSizes = new HashMap<String, Integer>();
    private int nextUid = 1000;
    private int nextOrder = 1;

    static State load() throws IOException {
        Reader reader = Files.newBufferedReader(new File("stubs/server/seed.json").toPath(), StandardCharsets.UTF_8);
        Seed seed;
        try {
            seed = J.GSON.fromJson(reader, new TypeToken<Seed>() { }.getType());
        } finally {
            reader.close();
        }
        State s = new State();
        s.latestVersion = seed.latestVersion;
        s.signPoints = seed.signPoints;
        s.invitePoints = seed.invitePoints;
        s.newUserScore = seed.newUserScore;
        s.firsts = seed.firstLevels;
        s.seconds = seed.secondLevels;
        s.chapters = seed.chapters;
        s.questions = seed.questions;
        s.newsSorts = seed.newsSorts;
        s.news = seed.news;
        s.videos = seed.videos;
        s.courseSorts = seed.courseSorts;
        s.studyBanners = seed.studyBanners;
        s.courses = seed.courses;
        s.lessons = seed.lessons;
        s.shop = seed.shop;
        s.scorePackages = seed.scorePackages;
        if (s.latestVersion.url.startsWith("files/")) {
            s.fileSizes.put(s.latestVersion.url, seed.apkSizeKb * 1024);
        }
        for (Chapter c : s.chapters) {
            Second second = s.second(c.second_id);
            if (second != null) {
                c.first_id = second.first_id;
            }
        }
        for (VideoRec v : s.videos) {
            for (Transcode t : v.transcodes) {
                s.fileSizes.put(transcodePath(v, t), t.sizeKb * 1024);
            }
        }
        for (Lesson l : s.lessons) {
            if (l.mvurl.startsWith("files/")) {
                s.fileSizes.put(l.mvurl, 64 * 1024);
            }
        }
        for (User u : seed.users) {
            s.addUser(u);
            for (String fid : u.courses) {
                Course c = s.course(fid);
                if (c != null) {
                    Order o = s.newOrder("course", u);
                    o.btype = "k";
                    o.classid = c.fid;
                    o.classname = c.name;
                    o.totalmoney = c.price;
                    o.paystatus = "2";
                    o.paytype = "0".equals(c.price) ? "" : "wx";
                }
            }
        }
        return s;
    }

    // ---- users ----

    void addUser(User u) {
        u.uid = String.valueOf(nextUid++);
        if (u.invite == null || u.invite.isEmpty()) {
            u.invite = inviteCode(u.uid);
        }
        for (Long id : u.owned) {
            if (chapter(id) == null) {
                throw new IllegalStateException("seed: user " + u.username + " owns unknown chapter " + id);
            }
        }
        users.put(u.username, u);
    }

    private static String inviteCode(String uid) {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ";
        int n = Integer.parseInt(uid) * 7919;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(letters.charAt(n % letters.length()));
            n /= letters.length();
        }
        return sb.append(uid.substring(uid.length() - 2)).toString();
    }

    /** The user a request acts for: code 1 when unknown, code 3 when the session has expired. */
    User auth(Req r) {
        User u = users.get(r.p("username"));
        if (u == null) {
            throw new J.Fail(1, "请先登录");
        }
        if (u.expired) {
            throw new J.Fail(3, "登录已过期，请重新登录");
        }
        return u;
    }

    /** The UserInfo JSON (no password). */
    Map<String, Object> userJson(User u) {
        return J.obj("groupid", u.groupid, "uid", u.uid, "token", u.token, "username", u.username,
                "udid", u.udid, "score", String.valueOf(u.score), "invite", u.invite, "icon", u.icon,
                "sex", u.sex, "vdate", "", "truename", u.truename, "bday", u.bday);
    }

    // ---- question bank ----

    Second second(long id) {
        for (Second s : seconds) {
            if (s.second_id == id) {
                return s;
            }
        }
        return null;
    }

    Chapter chapter(long id) {
        for (Chapter c : chapters) {
            if (c.third_id == id) {
                return c;
            }
        }
        return null;
    }

    Question question(long id) {
        for (Question q : questions) {
            if (q.id == id) {
                return q;
            }
        }
        return null;
    }

    /** The DirectoryThird JSON: most = its question count, num = sign-ups (seed + owners). */
    Map<String, Object> chapterJson(Chapter c) {
        int most = 0;
        for (Question q : questions) {
            if (q.third_id == c.third_id) {
                most++;
            }
        }
        int owners = 0;
        for (User u : users.values()) {
            if (u.owned.contains(c.third_id)) {
                owners++;
            }
        }
        return J.obj("third_id", c.third_id, "second_id", c.second_id, "first_id", c.first_id, "name", c.name,
                "icon", c.icon, "describes", c.describes, "most", String.valueOf(most),
                "num", String.valueOf(c.num + owners), "price", c.price);
    }

    List<Map<String, Object>> chapterJson(List<Chapter> list) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Chapter c : list) {
            out.add(chapterJson(c));
        }
        return out;
    }

    /** The Subject JSON. */
    Map<String, Object> questionJson(Question q) {
        Chapter c = chapter(q.third_id);
        return J.obj("id", q.id, "subject", q.subject, "answer", q.answer, "analysis", q.analysis, "type", q.type,
                "A", q.A, "B", q.B, "C", q.C, "D", q.D, "E", q.E, "F", q.F, "update_date", q.update_date,
                "first_id", c == null ? 0 : c.first_id, "second_id", c == null ? 0 : c.second_id,
                "third_id", q.third_id);
    }

    // ---- courses ----

    Course course(String fid) {
        for (Course c : courses) {
            if (c.fid.equals(fid)) {
                return c;
            }
        }
        return null;
    }

    /** The courses the user has a paid order for. */
    Set<String> enrolled(User u) {
        Set<String> fids = new LinkedHashSet<String>();
        for (Order o : orders) {
            if (o.kind.equals("course") && o.username.equals(u.username) && o.paystatus.equals("2")) {
                fids.add(o.classid);
            }
        }
        return fids;
    }

    // ---- orders ----

    Order newOrder(String kind, User u) {
        Order o = new Order();
        int n = nextOrder++;
        o.kind = kind;
        o.id = String.valueOf(n);
        o.username = u.username;
        o.builddate = now();
        o.bdate = o.builddate;
        String prefix = kind.equals("chapter") ? "T" : kind.equals("course") ? "K" : kind.equals("points") ? "S" : "E";
        o.orderid = prefix + today().replace("-", "") + String.format("%04d", n);
        orders.add(o);
        return o;
    }

    Order order(String orderid) {
        for (Order o : orders) {
            if (o.orderid.equals(orderid)) {
                return o;
            }
        }
        return null;
    }

    // ---- files ----

    String abs(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return base + path;
    }

    static String transcodePath(VideoRec v, Transcode t) {
        return "files/video/" + v.videoid + "/f" + t.definition + ".mp4";
    }

    /** The generated bytes of a served file: the same path always gives the same bytes. */
    byte[] fileBytes(String path) {
        Integer size = fileSizes.get(path);
        if (size == null) {
            return null;
        }
        byte[] data = new byte[size];
        int seed = path.hashCode();
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 31 + (i >> 9) + seed);
        }
        if (path.endsWith(".apk") && size >= 4) {
            data[0] = 'P';
            data[1] = 'K';
            data[2] = 3;
            data[3] = 4;
        }
        return data;
    }

    /**
     * The placeholder picture of a picture path the seed names, tkw/upload_files/KIND/...: the file
     * KIND.png of stubs/server/pictures, news.png for the news pictures under their dated folders.
     */
    static byte[] picture(String path) throws IOException {
        String[] parts = path.split("/");
        String kind = parts.length > 3 ? parts[2] : "";
        File file = new File("stubs/server/pictures", (kind.matches("\\d{4}") ? "news" : kind) + ".png");
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    // ---- time ----

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** "today", "today+3" or "today-2" become a yyyy-MM-dd date; other text stays. */
    static String resolveDate(String text) {
        if (text == null || !text.startsWith("today")) {
            return text;
        }
        Calendar c = Calendar.getInstance();
        if (text.length() > 5) {
            c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(text.substring(5).replace("+", "")));
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }
}
