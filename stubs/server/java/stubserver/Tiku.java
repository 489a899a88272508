// Stand-in for the app's unreachable service: the stub server's question-bank endpoints, for runs and tests.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Categories of three levels (first, second, chapter), the home page of a first-level category,
 * search, owned chapters, question sync by update date, wrong questions, points and buying a
 * chapter with points.
 */
final class Tiku {

    private Tiku() {
    }

    static void register(StubServer server) {
        final State st = server.state;
        server.on("tk/directoryDO.php?a=select1a", r -> firstLevels(st));
        server.on("tk/directoryDO.php?a=selectHomePage", r -> homePage(st, r));
        server.on("tk/directoryDO.php?a=select3", r -> chaptersOf(st, r));
        server.on("tk/directoryDO.php?a=search", r -> search(st, r));
        server.on("tk/directoryDO.php?a=myclass", r -> owned(st, r));
        server.on("tk/subjectDO.php?a=selectForApp", r -> questions(st, r));
        server.on("tk/subjectDO.php?a=putWrongSub", r -> putWrong(st, r));
        server.on("tk/subjectDO.php?a=selectWrongList", r -> wrongList(st, r));
        server.on("tk/subjectDO.php?a=selectWrongSub", r -> wrongQuestion(st, r));
        server.on("tk/score.php", r -> score(st, r));
        server.on("tk/score_buy.php", r -> buyChapter(st, r));
    }

    /** DirectoryFirstResponse. */
    static Object firstLevels(State st) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (State.First f : st.firsts) {
            result.add(J.obj("first_id", f.first_id, "name", f.name));
        }
        return J.ok(result);
    }

    /** HomePageResponse: banners and second-level categories on page 1, the chapters paged. */
    static Object homePage(State st, Req r) {
        long firstId = r.l("first_id", -1);
        State.First first = null;
        for (State.First f : st.firsts) {
            if (f.first_id == firstId) {
                first = f;
            }
        }
        List<State.Chapter> chapters = new ArrayList<State.Chapter>();
        for (State.Chapter c : st.chapters) {
            if (c.first_id == firstId) {
                chapters.add(c);
            }
        }
        Map<String, Object> answer = J.obj("resultCode", 200);
        if (r.i("page", 1) <= 1) {
            List<Map<String, Object>> seconds = new ArrayList<Map<String, Object>>();
            for (State.Second s : st.seconds) {
                if (s.first_id == firstId) {
                    seconds.add(J.obj("second_id", s.second_id, "first_id", s.first_id, "name", s.name, "icon", s.icon));
                }
            }
            List<Map<String, Object>> banners = new ArrayList<Map<String, Object>>();
            if (first != null) {
                for (Map<String, Object> b : first.banners) {
                    banners.add(J.obj("imageURL", b.get("imageURL"), "URL", st.abs(J.s(b.get("URL")))));
                }
            }
            answer.put("banners", banners);
            answer.put("directory_2nd", seconds);
        }
        answer.put("list", st.chapterJson(J.page(chapters, r, 7)));
        return answer;
    }

    /** ThirdBySecondResponse: the chapters of a second-level category. */
    static Object chaptersOf(State st, Req r) {
        long secondId = r.l("second_id", -1);
        List<State.Chapter> chapters = new ArrayList<State.Chapter>();
        for (State.Chapter c : st.chapters) {
            if (c.second_id == secondId) {
                chapters.add(c);
            }
        }
        return J.ok(st.chapterJson(J.page(chapters, r, 15)));
    }

    /** ThirdBySecondResponse: chapters whose name or description holds the keyword. */
    static Object search(State st, Req r) {
        String keyword = r.p("keyword").trim();
        List<State.Chapter> chapters = new ArrayList<State.Chapter>();
        for (State.Chapter c : st.chapters) {
            if (!keyword.isEmpty() && (c.name.contains(keyword) || c.describes.contains(keyword))) {
                chapters.add(c);
            }
        }
        return J.ok(st.chapterJson(J.page(chapters, r, 7)));
    }

    /** MyClassReponse: the user's chapters, newest first. */
    static Object owned(State st, Req r) {
        State.User u = st.auth(r);
        List<State.Chapter> chapters = new ArrayList<State.Chapter>();
        for (int i = u.owned.size() - 1; i >= 0; i--) {
            chapters.add(st.chapter(u.owned.get(i)));
        }
        return J.ok(st.chapterJson(J.page(chapters, r, 15)));
    }

    /**
     * SubjectResponse: the chapter's questions newer than the posted update_date ("0" = all);
     * isEmpty "1" when the chapter has no questions, so the app clears its copy.
     */
    static Object questions(State st, Req r) {
        State.User u = st.auth(r);
        State.Chapter c = st.chapter(r.l("third_id", -1));
        if (c == null) {
            return J.fail(201, "章节不存在");
        }
        if (!u.owned.contains(c.third_id) && !isFree(c)) {
            return J.fail(205, "请先购买该章节");
        }
        String since = r.p("update_date");
        boolean all = since.isEmpty() || since.equals("0");
        List<State.Question> newer = new ArrayList<State.Question>();
        int count = 0;
        for (State.Question q : st.questions) {
            if (q.third_id == c.third_id) {
                count++;
                if (all || q.update_date.compareTo(since) > 0) {
                    newer.add(q);
                }
            }
        }
        Collections.sort(newer, new Comparator<State.Question>() {
            @Override
            public int compare(State.Question a, State.Question b) {
                int byDate = a.update_date.compareTo(b.update_date);
                return byDate != 0 ? byDate : Integer.compare(a.id, b.id);
            }
        });
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (State.Question q : newer) {
            list.add(st.questionJson(q));
        }
        return J.obj("resultCode", 200, "isEmpty", count == 0 ? "1" : "0", "list", list);
    }

    /** WrongSubResponse: keeps the uploaded ids ([{"id":123,"type":0}]) as the user's wrong questions. */
    static Object putWrong(State st, Req r) {
        State.User u = st.auth(r);
        JsonArray ids;
        try {
            ids = JsonParser.parseString(r.p("ids")).getAsJsonArray();
        } catch (RuntimeException e) {
            return J.fail(201, "参数错误");
        }
        int kept = 0;
        for (JsonElement e : ids) {
            long id = e.isJsonObject() && e.getAsJsonObject().has("id") ? e.getAsJsonObject().get("id").getAsLong() : -1;
            if (st.question(id) != null) {
                u.wrong.remove(id);
                u.wrong.put(id, String.valueOf(System.currentTimeMillis() / 1000));
                kept++;
            }
        }
        return J.ok("已上传" + kept + "道错题");
    }

    /** WrongSubList: the user's wrong questions, newest first; update_date in Unix seconds, as the app formats it. */
    static Object wrongList(State st, Req r) {
        State.User u = st.auth(r);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map.Entry<Long, String> e : u.wrong.entrySet()) {
            rows.add(0, J.obj("subject", st.question(e.getKey()).subject, "subject_id", e.getKey(),
                    "update_date", e.getValue(), "username", u.username));
        }
        return J.ok(J.page(rows, r, 15));
    }

    /** SubResponse: one question. */
    static Object wrongQuestion(State st, Req r) {
        st.auth(r);
        State.Question q = st.question(r.l("id", -1));
        if (q == null) {
            return J.fail(201, "题目不存在");
        }
        return J.ok(st.questionJson(q));
    }

    /** ScoreResponse: the balance and the point packages. */
    static Object score(State st, Req r) {
        State.User u = st.auth(r);
        return J.obj("resultCode", 200, "score", String.valueOf(u.score), "result", st.scorePackages);
    }

    /** ScoreBuyResponse: deducts the chapter's points and records it as owned; 7 = not enough points. */
    static Object buyChapter(State st, Req r) {
        State.User u = st.auth(r);
        State.Chapter c = st.chapter(r.l("third_id", -1));
        if (c == null) {
            return J.fail(201, "章节不存在");
        }
        if (u.owned.contains(c.third_id)) {
            return J.fail(201, "您已拥有该章节");
        }
        int price = isFree(c) ? 0 : Integer.parseInt(c.price.trim());
        if (u.score < price) {
            return J.fail(7, "积分不足，请先充值");
        }
        u.score -= price;
        u.owned.add(c.third_id);
        State.Order o = st.newOrder("chapter", u);
        o.btype = "t";
        o.classid = String.valueOf(c.third_id);
        o.classname = c.name;
        o.totalmoney = String.valueOf(price);
        o.score = String.valueOf(price);
        o.paystatus = "2";
        return J.obj("resultCode", 200, "result", price == 0 ? "领取成功" : "购买成功，扣除" + price + "积分",
                "mes", o.json());
    }

    static boolean isFree(State.Chapter c) {
        return c.price == null || c.price.trim().isEmpty() || c.price.trim().equals("0");
    }
}
