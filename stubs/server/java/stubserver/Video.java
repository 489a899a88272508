// Stand-in for the app's unreachable service: the stub server's course and lesson endpoints, for runs and tests.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Course categories, courses and their lessons, the course home page, the user's courses, their
 * live and replay lessons and the class calendar. Courses and lessons are both VideoInfo rows.
 */
final class Video {

    private Video() {
    }

    static void register(StubServer server) {
        final State st = server.state;
        server.on("ky/Homepage_sort.php", r -> J.obj("resultCode", 200, "sort", st.courseSorts));
        server.on("ky/Homepage_study.php", r -> study(st, r));
        server.on("ky/video_list.php", r -> videoList(st, r));
        server.on("ky/video_list.php?a=videoinfo", r -> courseInfo(st, r));
        server.on("ky/class_free.php", r -> J.ok(courseJson(st, J.page(coursesOf(st, r.p("fid"), true), r, 7))));
        server.on("ky/class_sort.php", r -> J.ok(courseJson(st, J.page(coursesOf(st, r.p("fid"), false), r, 7))));
        server.on("ky/my_class_all.php", r -> myCourses(st, r));
        server.on("ky/my_class_time.php?a=live", r -> courseLessons(st, r, false));
        server.on("ky/my_class_time.php?a=video", r -> courseLessons(st, r, true));
        server.on("ky/my_class_date.php", r -> classDates(st, r));
        server.on("ky/my_class_list.php", r -> classesOn(st, r));
    }

    /** HomepageStudy: banners, the category's free courses and courses (paged) and all categories. */
    static Object study(State st, Req r) {
        String fid = r.p("fid");
        List<Map<String, Object>> free = courseJson(st, coursesOf(st, fid, true));
        List<Map<String, Object>> all = courseJson(st, J.page(coursesOf(st, fid, false), r, 7));
        return J.obj("resultCode", 200, "banners", st.studyBanners, "free_class", J.obj("freelist", free),
                "video", J.obj("videolist", all), "sort", st.courseSorts);
    }

    /** VideoListResponse: the lessons of a course (fid of a course), else the courses of a category. */
    static Object videoList(State st, Req r) {
        State.Course course = st.course(r.p("fid"));
        if (course != null) {
            return J.ok(lessonJson(st, J.page(lessonsOf(st, course.fid, false), r, 7)));
        }
        return J.ok(courseJson(st, J.page(coursesOf(st, r.p("fid"), false), r, 7)));
    }

    /** VideoClassInfo: one course. */
    static Object courseInfo(State st, Req r) {
        State.Course c = st.course(r.p("fid"));
        if (c == null) {
            return J.fail(201, "课程不存在");
        }
        return J.ok(courseJson(st, c));
    }

    /** VideoListResponse: the courses the user has enrolled on. */
    static Object myCourses(State st, Req r) {
        State.User u = st.auth(r);
        List<State.Course> mine = new ArrayList<State.Course>();
        for (String fid : st.enrolled(u)) {
            mine.add(st.course(fid));
        }
        return J.ok(courseJson(st, J.page(mine, r, 7)));
    }

    /** VideoListResponse: an enrolled course's lessons (live: all of them; video: those with a replay). */
    static Object courseLessons(State st, Req r, boolean replays) {
        State.User u = st.auth(r);
        State.Course c = st.course(r.p("fid"));
        if (c == null) {
            return J.fail(201, "课程不存在");
        }
        if (!st.enrolled(u).contains(c.fid)) {
            return J.fail(205, "未报名该课程");
        }
        return J.ok(lessonJson(st, J.page(lessonsOf(st, c.fid, replays), r, 7)));
    }

    /** ClassDate: the days of the month (ndate yyyy-MM) with a lesson of the user's courses. */
    static Object classDates(State st, Req r) {
        State.User u = st.auth(r);
        Set<String> days = new TreeSet<String>();
        for (String fid : st.enrolled(u)) {
            for (State.Lesson l : lessonsOf(st, fid, false)) {
                if (l.date().startsWith(r.p("ndate") + "-")) {
                    days.add(l.date());
                }
            }
        }
        return J.obj("resultCode", 200, "datelist", new ArrayList<String>(days));
    }

    /** ClassDateList: the lessons of the user's courses on the day (ddate yyyy-MM-dd), paged. */
    static Object classesOn(State st, Req r) {
        State.User u = st.auth(r);
        List<State.Lesson> day = new ArrayList<State.Lesson>();
        for (String fid : st.enrolled(u)) {
            for (State.Lesson l : lessonsOf(st, fid, false)) {
                if (l.date().equals(r.p("ddate"))) {
                    day.add(l);
                }
            }
        }
        return J.ok(lessonJson(st, J.page(byTime(day), r, 7)));
    }

    /** A course's details (a=list) or notice (a=notice) page, which the course rows link to. */
    static String page(State st, Req r) {
        State.Course c = st.course(r.p("fid"));
        if (c == null) {
            return null;
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + c.name + "</title></head><body>"
                + (r.a.equals("notice") ? c.bencandy_html : c.list_html) + "</body></html>";
    }

    /** The courses of a category (all courses when fid is no category), only free ones if asked. */
    static List<State.Course> coursesOf(State st, String fid, boolean freeOnly) {
        boolean isSort = false;
        for (Map<String, Object> sort : st.courseSorts) {
            isSort |= J.s(sort.get("fid")).equals(fid);
        }
        List<State.Course> list = new ArrayList<State.Course>();
        for (State.Course c : st.courses) {
            if ((!isSort || c.sort.equals(fid)) && (!freeOnly || "0".equals(c.price.trim()))) {
                list.add(c);
            }
        }
        return list;
    }

    static List<State.Lesson> lessonsOf(State st, String fid, boolean replaysOnly) {
        List<State.Lesson> list = new ArrayList<State.Lesson>();
        for (State.Lesson l : st.lessons) {
            if (l.fid.equals(fid) && (!replaysOnly || !(l.videoid.isEmpty() || l.videoid.equals("0")))) {
                list.add(l);
            }
        }
        return byTime(list);
    }

    private static List<State.Lesson> byTime(List<State.Lesson> list) {
        Collections.sort(list, new Comparator<State.Lesson>() {
            @Override
            public int compare(State.Lesson a, State.Lesson b) {
                return (a.date() + a.live_begin).compareTo(b.date() + b.live_begin);
            }
        });
        return list;
    }

    /**
     * A course as VideoInfo: price in price and domain_dir ("0" = free), lessons in domain, sign-ups in
     * metakeywords, the links of its details and notice pages in list_html and bencandy_html.
     */
    static Map<String, Object> courseJson(State st, State.Course c) {
        int signups = c.signups;
        for (State.Order o : st.orders) {
            if (o.kind.equals("course") && o.classid.equals(c.fid) && o.paystatus.equals("2")) {
                signups++;
            }
        }
        return J.obj("id", c.fid, "fid", c.fid, "name", c.name, "title", c.name, "logo", c.logo,
                "imageurl", c.logo, "iconk", c.iconk, "price", c.price, "domain_dir", c.price, "domain", c.domain,
                "metakeywords", String.valueOf(signups), "descrip", c.descrip, "description", c.description,
                "list_html", st.abs("ky/class_page.php?a=list&fid=" + c.fid),
                "bencandy_html", st.abs("ky/class_page.php?a=notice&fid=" + c.fid), "wxnum", c.wxnum, "wxurl", c.wxurl);
    }

    static List<Map<String, Object>> courseJson(State st, List<State.Course> list) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (State.Course c : list) {
            out.add(courseJson(st, c));
        }
        return out;
    }

    /** A lesson as VideoInfo, with its course's name (fname), logo and price. */
    static List<Map<String, Object>> lessonJson(State st, List<State.Lesson> list) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (State.Lesson l : list) {
            State.Course c = st.course(l.fid);
            out.add(J.obj("id", l.aid, "aid", l.aid, "fid", l.fid, "title", l.title, "author", l.author,
                    "live_date", l.date(), "live_begin", l.live_begin, "live_end", l.live_end,
                    "mvurl", l.mvurl.startsWith("files/") ? st.abs(l.mvurl) : l.mvurl, "videoid", l.videoid,
                    "fname", c.name, "name", c.name, "logo", c.logo, "imageurl", c.logo, "price", c.price,
                    "domain_dir", c.price, "domain", c.domain));
        }
        return out;
    }
}
