/* The backend stand-in's coupons: each member's coupons, until used or past their end (see Backend). */
package stub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Coupons {
    /** A coupon: the app's fields, and its end (valid_days from the start, at end_time). */
    public static class Coupon {
        public String coupon_id;
        public String coupon_no;
        public String coupon_title;
        public String coupon_description;
        public int diff_price;
        public String coupon_image;
        public String view_end_date;
        public String time_view_flg;
        int valid_days;
        String end_time;

        Map<String, Object> fields() {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("coupon_id", coupon_id);
            f.put("coupon_no", coupon_no);
            f.put("coupon_title", coupon_title);
            f.put("coupon_description", coupon_description);
            f.put("diff_price", diff_price);
            f.put("coupon_image", coupon_image);
            f.put("view_end_date", view_end_date);
            f.put("time_view_flg", time_view_flg);
            return f;
        }
    }

    static class Seed {
        List<Coupon> coupons;
        Map<String, List<String>> members;
    }

    public final Map<String, Coupon> byId = new LinkedHashMap<>();
    /** user_id → the ids of the coupons the member has not used. */
    public final Map<String, List<String>> unused = new LinkedHashMap<>();
    private final Backend b;

    Coupons(Backend b) {
        this.b = b;
        Seed seed = Backend.seed("coupons.json", Seed.class);
        for (Coupon c : seed.coupons) {
            c.view_end_date = LocalDate.now().plusDays(c.valid_days) + " " + c.end_time;
            byId.put(c.coupon_id, c);
        }
        seed.members.forEach((user, ids) -> unused.put(user, new ArrayList<>(ids)));
        b.post("/api/coupon", this::list);
        b.post("/api/coupon_use", this::use);
    }

    synchronized Object list(Map<String, String> req) {
        Members.Member m = b.members.member(req);
        List<Map<String, Object>> list = new ArrayList<>();
        String now = Backend.now();
        if (m != null) {
            for (String id : unused.getOrDefault(m.user_id, List.of())) {
                if (byId.get(id).view_end_date.compareTo(now) > 0) list.add(byId.get(id).fields());
            }
        }
        return Backend.ok(list, b.members.loginState(req, m));
    }

    synchronized Object use(Map<String, String> req) {
        Members.Member m = b.members.member(req);
        if (m == null || !unused.getOrDefault(m.user_id, new ArrayList<>()).remove(req.get("coupon_id"))) {
            return Backend.ng("no such coupon");
        }
        return Backend.ok(null, "1");
    }
}
