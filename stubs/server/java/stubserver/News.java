// Stand-in for the app's unreachable service: the stub server's news and video-detail endpoints, for runs and tests.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** News categories, news lists by category (14 a page), news search, article pages and video details. */
final class News {

    /** The app's own first tab asks for this fid: every article. */
    private static final String RECOMMEND_FID = "1";

    private News() {
    }

    static void register(StubServer server) {
        final State st = server.state;
        server.on("tk/news_tg.php?a=1", r -> J.ok(st.newsSorts));
        server.on("tk/news_tg.php?a=2", r -> list(st, r));
        server.on("zy/news_tg.php?a=3", r -> search(st, r));
        server.on("qcloudapi/getvideo.php", r -> video(st, r));
    }

    /** ZixunClassResult: a category's articles, newest first. */
    static Object list(State st, Req r) {
        String fid = r.p("fid");
        List<State.Article> found = new ArrayList<State.Article>();
        for (State.Article a : st.news) {
            if (fid.equals(RECOMMEND_FID) || a.fid.equals(fid)) {
                found.add(a);
            }
        }
        return J.ok(json(st, J.page(newestFirst(found), r, 14)));
    }

    /** ZixunClassResult: articles whose title or description holds the key. */
    static Object search(State st, Req r) {
        String key = r.p("key").trim();
        List<State.Article> found = new ArrayList<State.Article>();
        for (State.Article a : st.news) {
            if (!key.isEmpty() && (a.title.contains(key) || a.description.contains(key))) {
                found.add(a);
            }
        }
        return J.ok(json(st, J.page(newestFirst(found), r, 14)));
    }

    /**
     * VideoResult (resultcode is a string): the video's transcode list, whose urls end in
     * f10/f20/f30/f40.mp4 and are served by this server.
     */
    static Object video(State st, Req r) {
        State.VideoRec v = null;
        for (State.VideoRec each : st.videos) {
            if (each.videoid.equals(r.p("videoid"))) {
                v = each;
            }
        }
        if (v == null) {
            return J.obj("resultcode", "404", "result", "视频不存在");
        }
        List<Map<String, Object>> transcodes = new ArrayList<Map<String, Object>>();
        for (State.Transcode t : v.transcodes) {
            transcodes.add(J.obj("url", st.abs(State.transcodePath(v, t)), "definition", t.definition));
        }
        Map<String, Object> video = J.obj("transcodeInfo", J.obj("transcodeList", transcodes));
        return J.obj("resultcode", "200", "result", video);
    }

    /** The article page the rows link to (news/view.php?aid=N). */
    static String page(State st, Req r) {
        for (State.Article a : st.news) {
            if (a.aid.equals(r.p("aid"))) {
                return "<html><head><meta charset=\"utf-8\"><title>" + a.title + "</title></head><body><h1>"
                        + a.title + "</h1><p>" + a.username + " " + a.posttime + "</p>" + a.content + "</body></html>";
            }
        }
        return null;
    }

    private static List<State.Article> newestFirst(List<State.Article> list) {
        Collections.sort(list, new Comparator<State.Article>() {
            @Override
            public int compare(State.Article a, State.Article b) {
                return b.posttime.compareTo(a.posttime);
            }
        });
        return list;
    }

    private static List<Map<String, Object>> json(State st, List<State.Article> list) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (State.Article a : list) {
            String fname = "";
            for (Map<String, Object> sort : st.newsSorts) {
                if (a.fid.equals(J.s(sort.get("fid")))) {
                    fname = J.s(sort.get("name"));
                }
            }
            out.add(J.obj("aid", a.aid, "username", a.username, "title", a.title, "posttime", a.posttime,
                    "videoid", a.videoid, "url", st.abs("news/view.php?aid=" + a.aid), "imgtype", a.imgtype,
                    "hits", a.hits, "description", a.description, "fname", fname, "photourl", a.photourl));
        }
        return out;
    }
}
