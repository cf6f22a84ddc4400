/* The backend stand-in's start and Home: splash, banners, version, system status, notices. */
package stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Top {
    /** The state the start and Home read; a test or the seed file sets it. */
    public static class State {
        public String splash_banner;
        public List<Map<String, String>> banners;
        public Map<String, Map<String, String>> version;
        public Map<String, String> system_status;
        public String terms_agreement;
        public List<Map<String, String>> notices;
    }

    public final State state = Backend.seed("top.json", State.class);
    private final Backend b;

    Top(Backend b) {
        this.b = b;
        b.post("/api/splash", req -> Backend.ok(Map.of("banner_img", state.splash_banner), "1"));
        b.post("/api/top", this::top);
        b.post("/api/info", this::info);
        b.post("/api/info_detail", this::infoDetail);
    }

    synchronized Object top(Map<String, String> req) {
        Members.Member m = b.members.member(req);
        List<String> read = Arrays.asList(req.getOrDefault("read_info", "").split("-"));
        long unread = state.notices.stream().filter(n -> !read.contains(n.get("info_id"))).count();
        Map<String, Object> reply = new LinkedHashMap<>(Backend.ok(null, b.members.loginState(req, m)));
        reply.put("terms_agreement", state.terms_agreement);
        reply.put("info_cnt", String.valueOf(unread));
        reply.put("system_status", state.system_status);
        reply.put("version", state.version);
        reply.put("image", state.banners);
        reply.put("reserve", m == null ? new HashMap<>() : reserve(m));
        return reply;
    }

    /** The notices' list: id, start day and title of each. */
    synchronized Object info(Map<String, String> req) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> n : state.notices) {
            list.add(Map.of("info_id", n.get("info_id"), "view_start_day", n.get("view_start_day"), "info_title", n.get("info_title")));
        }
        return Backend.ok(list, b.members.loginState(req, b.members.member(req)));
    }

    /** One notice by info_id, with its content and link ("" for none). */
    synchronized Object infoDetail(Map<String, String> req) {
        for (Map<String, String> n : state.notices) {
            if (n.get("info_id").equals(req.get("info_id"))) return Backend.ok(n, b.members.loginState(req, b.members.member(req)));
        }
        return Backend.ng("no such notice");
    }

    /** The member's current reservations, under "1" (queue) and "2" (time slot). */
    Map<String, Object> reserve(Members.Member m) {
        return b.reservations.top(m);
    }
}
