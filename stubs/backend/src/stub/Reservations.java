/*
 * The backend stand-in's reservations (see Backend): per shop a queue with ticket numbers (the
 * groups already waiting when it starts are walk-ins holding paper tickets), bookable days and
 * 15-minute time slots, and the members' bookings with their status and check-in state.
 */
package stub;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Reservations {
    /** A reservation as the stand-in keeps it; the fields are the app's own names. */
    public static class Reservation {
        public String resv_id;
        /** null for a walk-in whose paper ticket no member has claimed. */
        public String user_id;
        public String shop_id;
        /** "1" queue, "2" time slot. */
        public String resv_kind;
        public String resv_num;
        /** "1" table, "2" counter, "0" either. */
        public String resv_seat_type;
        /** The number the shop calls. */
        public String resv_ticket_no;
        /** The number printed on a walk-in's paper ticket. */
        public String ticket_no;
        /** yyyy-MM-dd and HH:mm of a time slot; the booking's time for the queue. */
        public String resv_date;
        public String resv_time;
        public String pepper_code;
        public String notice_type;
        /** "1" booked, "2" absent when called, "3" cancelled for absence. */
        public String resv_status = "1";
        public String resv_checkin = "0";
    }

    /** A shop's booking rules. */
    public static class Rules {
        /** 0 Sunday … 6 Saturday. */
        public List<Integer> closed_weekdays = new ArrayList<>();
        /** Bookings one 15-minute slot takes. */
        public int slot_capacity = 1;
        /** "1": the shop checks guests in with a QR code. */
        public String checkin_qr = "0";
    }

    static class Seed {
        int days;
        int first_hour;
        int last_hour;
        Map<String, Rules> shops;
    }

    static final String[] SEATS = {"どちらでも", "テーブル席", "カウンター席"};
    static final String[] MINUTES = {"00", "15", "30", "45"};
    static final DateTimeFormatter HHMM = DateTimeFormatter.ofPattern("HH:mm");

    private final Seed seed = Backend.seed("reservations.json", Seed.class);
    public final Map<String, Rules> rules = seed.shops;
    /** resv_id → current reservation, in the order they were made (a shop's queue order). */
    public final Map<String, Reservation> current = new LinkedHashMap<>();
    private final Map<String, Integer> lastTicket = new HashMap<>();
    private int lastId = 0;
    private final Backend b;

    Reservations(Backend b) {
        this.b = b;
        for (Shops.Shop s : b.shops.byId.values()) {
            String shopId = s.data.get("shop_id");
            int waiting = Integer.parseInt(s.data.get("shop_wait_num"));
            for (int i = 0; i < waiting; i++) {
                Reservation r = create(shopId, "1", "2", "0");
                r.ticket_no = shopId + String.format("%04d", Integer.parseInt(r.resv_ticket_no));
            }
        }
        b.post("/api/resvdate", this::dates);
        b.post("/api/resvtime", this::times);
        b.post("/api/resvdo", this::book);
        b.post("/api/resvdetail", this::detail);
        b.post("/api/resvcancel", this::cancel);
        b.post("/api/reserve_ticket", this::ticket);
        b.post("/api/reserve_ticketdo", this::claimTicket);
    }

    private Reservation create(String shopId, String kind, String num, String seat) {
        Reservation r = new Reservation();
        r.resv_id = String.valueOf(++lastId);
        r.shop_id = shopId;
        r.resv_kind = kind;
        r.resv_num = num;
        r.resv_seat_type = seat;
        r.resv_ticket_no = String.valueOf(lastTicket.merge(shopId, 1, Integer::sum));
        r.pepper_code = String.format("%04d", lastId * 7919 % 10000);
        LocalDateTime now = LocalDateTime.now();
        r.resv_date = now.toLocalDate().toString();
        r.resv_time = now.format(HHMM);
        current.put(r.resv_id, r);
        if ("1".equals(kind)) syncWait(shopId);
        return r;
    }

    /** Keeps the shop's shop_wait_num equal to the groups in its queue. */
    private void syncWait(String shopId) {
        long waiting = current.values().stream()
                .filter(r -> "1".equals(r.resv_kind) && shopId.equals(r.shop_id)).count();
        synchronized (b.shops) {
            b.shops.byId.get(shopId).data.put("shop_wait_num", String.valueOf(waiting));
        }
    }

    /** Groups ahead of a queue reservation. */
    private int ahead(Reservation r) {
        int n = 0;
        for (Reservation o : current.values()) {
            if (o == r) break;
            if ("1".equals(o.resv_kind) && r.shop_id.equals(o.shop_id)) n++;
        }
        return n;
    }

    private Reservation own(Members.Member m, String kind) {
        for (Reservation r : current.values()) {
            if (m.user_id.equals(r.user_id) && kind.equals(r.resv_kind)) return r;
        }
        return null;
    }

    /** The slots of a day that a booking can still take: hour → minutes. */
    Map<String, List<String>> freeSlots(String shopId, LocalDate day) {
        Map<String, List<String>> free = new LinkedHashMap<>();
        Rules rule = rules.get(shopId);
        LocalDate today = LocalDate.now();
        if (rule == null || day.isBefore(today) || !day.isBefore(today.plusDays(seed.days))
                || rule.closed_weekdays.contains(day.getDayOfWeek().getValue() % 7)) {
            return free;
        }
        for (int hour = seed.first_hour; hour <= seed.last_hour; hour++) {
            for (String minute : MINUTES) {
                LocalTime time = LocalTime.of(hour, Integer.parseInt(minute));
                if (day.equals(today) && !time.isAfter(LocalTime.now())) continue;
                String at = time.format(HHMM);
                long taken = current.values().stream().filter(r -> "2".equals(r.resv_kind)
                        && shopId.equals(r.shop_id) && day.toString().equals(r.resv_date)
                        && at.equals(r.resv_time)).count();
                if (taken < rule.slot_capacity) {
                    free.computeIfAbsent(String.valueOf(hour), h -> new ArrayList<>()).add(minute);
                }
            }
        }
        return free;
    }

    synchronized Object dates(Map<String, String> req) {
        Shops.Shop s = b.shops.byId.get(req.get("shop_id"));
        if (s == null) return Backend.ng("no such shop");
        LocalDate today = LocalDate.now();
        Map<String, Integer> days = new LinkedHashMap<>();
        for (int i = 0; i < seed.days; i++) {
            LocalDate day = today.plusDays(i);
            days.put(day.toString(), freeSlots(s.data.get("shop_id"), day).isEmpty() ? 0 : 1);
        }
        Map<String, Object> reply = Backend.ok(days, b.members.loginState(req, b.members.member(req)));
        reply.put("week", today.getDayOfWeek().getValue() % 7);
        reply.put("shopData", Map.of("shop_name", s.data.get("shop_name")));
        return reply;
    }

    synchronized Object times(Map<String, String> req) {
        if (!b.shops.byId.containsKey(req.get("shop_id"))) return Backend.ng("no such shop");
        Map<String, List<String>> free = freeSlots(req.get("shop_id"), LocalDate.parse(req.get("resv_date")));
        return Backend.ok(free, b.members.loginState(req, b.members.member(req)));
    }

    /** RESVDO: a queue booking, or a time-slot one when recv_date is sent. */
    synchronized Object book(Map<String, String> req) {
        Members.Member m = b.members.member(req);
        if (m == null) return Backend.ng("not logged in");
        Shops.Shop s = b.shops.byId.get(req.get("shop_id"));
        if (s == null || "1".equals(s.data.get("resv_stop_flg"))) return Backend.ng("the shop takes no reservations");
        String kind = req.get("recv_date") == null ? "1" : "2";
        if (own(m, kind) != null) return Backend.ng("already reserved");
        int num = Integer.parseInt(req.getOrDefault("recv_num", "0"));
        String seat = req.get("seat_type");
        if (num < 1 || num > 12 || !List.of("0", "1", "2").contains(seat)) return Backend.ng("party size and seat");
        if (!"1".equals(seat) && num > Integer.parseInt(s.data.get("seat_counter"))) {
            return Backend.ng("too many for the counter");
        }
        if ("2".equals(kind)) {
            String[] hm = req.getOrDefault("recv_time", "").split(":");
            List<String> minutes = hm.length != 2 ? null : freeSlots(req.get("shop_id"),
                    LocalDate.parse(req.get("recv_date"))).get(String.valueOf(Integer.parseInt(hm[0])));
            if (minutes == null || !minutes.contains(hm[1])) return Backend.ng("the slot is taken");
        }
        Reservation r = create(req.get("shop_id"), kind, String.valueOf(num), seat);
        r.user_id = m.user_id;
        r.notice_type = req.get("notice_type");
        if ("2".equals(kind)) {
            r.resv_date = req.get("recv_date");
            r.resv_time = req.get("recv_time");
        }
        return Backend.ok(booked(r), "1");
    }

    /** What RESVDO and RESERVE_TICKETDO answer. */
    private Map<String, String> booked(Reservation r) {
        Map<String, String> d = new LinkedHashMap<>();
        d.put("resv_id", r.resv_id);
        d.put("resv_ticket_no", r.resv_ticket_no);
        d.put("resv_time", r.resv_time);
        d.put("resv_num", r.resv_num);
        d.put("resv_seat_type", r.resv_seat_type);
        d.put("pepper_code", r.pepper_code);
        d.put("shop_name", b.shops.byId.get(r.shop_id).data.get("shop_name"));
        return d;
    }

    private String viewDate(Reservation r) {
        LocalDate day = LocalDate.parse(r.resv_date);
        return day.getYear() + "年" + day.getMonthValue() + "月" + day.getDayOfMonth() + "日 " + r.resv_time;
    }

    synchronized Object detail(Map<String, String> req) {
        Members.Member m = b.members.member(req);
        Reservation r = current.get(req.get("recv_id"));
        if (m == null || r == null || !m.user_id.equals(r.user_id)) return Backend.ng("no such reservation");
        Map<String, String> d = new LinkedHashMap<>(booked(r));
        d.put("night", b.shops.byId.get(r.shop_id).data.get("night"));
        d.put("resv_kind", r.resv_kind);
        if ("2".equals(r.resv_kind)) d.put("view_date", viewDate(r));
        else d.put("waitNum", String.valueOf(ahead(r)));
        if ("1".equals(rules.get(r.shop_id).checkin_qr)) {
            d.put("qrcode", "http://localhost:" + Backend.PORT + "/files/qr/checkin.png");
        }
        d.put("resv_status", r.resv_status);
        d.put("resv_checkin", r.resv_checkin);
        return Backend.ok(d, "1");
    }

    synchronized Object cancel(Map<String, String> req) {
        Members.Member m = b.members.member(req);
        Reservation r = current.get(req.get("recv_id"));
        if (m == null || r == null || !m.user_id.equals(r.user_id)) return Backend.ng("no such reservation");
        current.remove(r.resv_id);
        if ("1".equals(r.resv_kind)) syncWait(r.shop_id);
        return Backend.ok(null, "1");
    }

    /** A walk-in's paper ticket that no member has claimed yet. */
    private Reservation walkIn(String ticketNo) {
        for (Reservation r : current.values()) {
            if (r.user_id == null && r.ticket_no != null && r.ticket_no.equals(ticketNo)) return r;
        }
        return null;
    }

    synchronized Object ticket(Map<String, String> req) {
        Members.Member m = b.members.member(req);
        Reservation r = walkIn(req.get("ticket_no"));
        if (m == null || r == null || own(m, "1") != null) return Backend.ng("no such ticket");
        return Backend.ok(Map.of("resv_id", r.resv_id, "call_mail_num", r.resv_ticket_no), "1");
    }

    synchronized Object claimTicket(Map<String, String> req) {
        Members.Member m = b.members.member(req);
        Reservation r = walkIn(req.get("ticket_no"));
        if (m == null || r == null || own(m, "1") != null || !r.resv_id.equals(req.get("resv_id"))
                || !r.resv_ticket_no.equals(req.get("call_mail_num"))) {
            return Backend.ng("no such ticket");
        }
        r.user_id = m.user_id;
        return Backend.ok(booked(r), "1");
    }

    /** Home's rows: the member's current reservations under "1" (queue) and "2" (time slot). */
    synchronized Map<String, Object> top(Members.Member m) {
        Map<String, Object> rows = new LinkedHashMap<>();
        for (String kind : new String[] {"1", "2"}) {
            Reservation r = own(m, kind);
            if (r == null) continue;
            Map<String, String> row = new LinkedHashMap<>();
            row.put("shop_name", b.shops.byId.get(r.shop_id).data.get("shop_name"));
            row.put("free_text", "1".equals(kind) ? "本日 " + ahead(r) + "組待ち" : viewDate(r));
            row.put("seat", r.resv_num + "名 " + SEATS[Integer.parseInt(r.resv_seat_type)]);
            row.put("resv_id", r.resv_id);
            row.put("resv_ticket_no", r.resv_ticket_no);
            rows.put(kind, row);
        }
        return rows;
    }
}
