/* The backend stand-in's members and their sessions (see Backend). */
package stub;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Members {
    /** A member as the stand-in keeps it; the fields are the app's own names. */
    public static class Member {
        public String user_id;
        public String cust_email;
        public String cust_passwd;
        public String terms_agreement = "0";
        public String cust_name, cust_name_mei, cust_dm, cust_gender, birth_year, birth_month, birth_day;
        public String cust_zip, cust_pref, cust_town, cust_tel;
    }

    /** A mail the stand-in "sent": it is kept here and printed to its log. */
    public static class Mail {
        public final String to, link;

        Mail(String to, String link) {
            this.to = to;
            this.link = link;
        }
    }

    static class Seed {
        List<Member> members;
    }

    /** The labels of the app's R.array.sex: the app sends the label and reads back its index. */
    static final List<String> SEX = List.of("性別", "男性", "女性");

    public final Map<String, Member> byEmail = new HashMap<>();
    /** session token → user_id; a new login replaces the member's earlier session. */
    public final Map<String, String> sessions = new HashMap<>();
    public final List<Mail> outbox = new ArrayList<>();
    /** registration token → the address it was mailed to. */
    public final Map<String, String> registrations = new HashMap<>();
    /** user_id → the key of the password reset link mailed to that member. */
    final Map<String, String> resets = new HashMap<>();
    /** zip code → "pref|city|town", from postal.txt. */
    final Map<String, String> postal = new HashMap<>();

    Members(Backend b) {
        for (Member m : Backend.seed("members.json", Seed.class).members) byEmail.put(m.cust_email, m);
        try {
            for (String line : Files.readAllLines(Backend.DATA.resolve("postal.txt"))) {
                String[] kv = line.split("\\|", 2);
                if (kv.length == 2) postal.put(kv[0], kv[1]);
            }
        } catch (IOException e) {
            throw new IllegalStateException("seed file postal.txt", e);
        }
        b.post("/api/login", this::login);
        b.post("/api/token", req -> Map.of("login", member(req) != null ? "1" : "0"));
        b.post("/api/mail", this::mail);
        b.post("/api/member_token", this::memberToken);
        b.post("/api/member_do", this::memberDo);
        b.get("/api/getaddress", req -> postal.getOrDefault(req.get("zip1") + req.get("zip2"), ""));
        b.post("/api/profile", this::profile);
        b.post("/api/profile_do", this::profileDo);
        b.post("/api/pass_do", this::passDo);
        b.post("/api/reminder", this::reminder);
        b.post("/api/reminder_pass", req -> resetOf(req) != null ? Backend.ok(null, "1") : Backend.ng("link not valid"));
        b.post("/api/reminder_do", this::reminderDo);
        b.post("/api/exit", this::exit);
        b.post("/api/term", this::term);
    }

    synchronized Object login(Map<String, String> req) {
        Member m = byEmail.get(req.get("email"));
        if (m == null || !m.cust_passwd.equals(req.get("passwd"))) return Map.of("login", "0");
        sessions.values().remove(m.user_id);
        String token = UUID.randomUUID().toString();
        sessions.put(token, m.user_id);
        return Map.of("login", "1", "token", token, "user_id", m.user_id, "terms_agreement", m.terms_agreement);
    }

    /** The member whose session the request carries, or null. */
    synchronized Member member(Map<String, String> req) {
        String userId = sessions.get(req.get("token"));
        if (userId == null || !userId.equals(req.get("user_id"))) return null;
        return byId(userId);
    }

    Member byId(String userId) {
        for (Member m : byEmail.values()) if (m.user_id.equals(userId)) return m;
        return null;
    }

    /** "0" only for a session that is no longer valid: a guest sends no token. */
    String loginState(Map<String, String> req, Member m) {
        String token = req.get("token");
        return m == null && token != null && !token.isEmpty() ? "0" : "1";
    }

    /** err_flg "1" with the caller's login state, for calls that need a member. */
    Object notMember(Map<String, String> req) {
        Map<String, Object> reply = Backend.ng("not logged in");
        reply.put("login", loginState(req, null));
        return reply;
    }

    void send(String to, String link) {
        outbox.add(new Mail(to, link));
        System.out.println("mail to " + to + ": " + link);
    }

    /** 8 to 16 printable ASCII characters with a lower-case letter, an upper-case letter and a digit. */
    static boolean passwordOk(String p) {
        return p != null && p.matches("[\\x20-\\x7e]{8,16}") && p.matches(".*[a-z].*") && p.matches(".*[A-Z].*")
                && p.matches(".*[0-9].*");
    }

    /** Registration mail: a link with a new token, for an address that is not a member's. */
    synchronized Object mail(Map<String, String> req) {
        String to = req.getOrDefault("mail", "");
        if (!to.matches("[^@\\s]+@[^@\\s]+") || byEmail.containsKey(to)) return Backend.ng("address refused");
        String token = UUID.randomUUID().toString().replace("-", "");
        registrations.put(token, to);
        send(to, "hamanavi://member/" + token);
        return Backend.ok(null, "1");
    }

    synchronized Object memberToken(Map<String, String> req) {
        String to = registrations.get(req.get("token"));
        if (to == null) return Backend.ng("token not valid");
        return Backend.ok(Map.of("cust_id", nextId(), "cust_email", to), "1");
    }

    String nextId() {
        int max = 1000;
        for (Member m : byEmail.values()) max = Math.max(max, Integer.parseInt(m.user_id));
        return String.valueOf(max + 1);
    }

    synchronized Object memberDo(Map<String, String> req) {
        String to = registrations.get(req.get("token"));
        if (to == null || byEmail.containsKey(to)) return Backend.ng("token not valid");
        if (!passwordOk(req.get("cust_passwd"))) return Backend.ng("password refused");
        Member m = new Member();
        m.user_id = nextId();
        m.cust_email = to;
        m.cust_passwd = req.get("cust_passwd");
        fill(m, req);
        byEmail.put(to, m);
        registrations.remove(req.get("token"));
        return Backend.ok(null, "1");
    }

    /** The form's fields, as MEMBER_DO and PROFILE_DO send them. */
    void fill(Member m, Map<String, String> req) {
        m.cust_name = req.get("cust_name");
        m.cust_name_mei = req.get("cust_name_mei");
        m.cust_dm = req.get("cust_dm");
        m.cust_gender = req.get("cust_gender");
        m.birth_year = req.get("birth_year");
        m.birth_month = req.get("birth_month");
        m.birth_day = req.get("birth_day");
        m.cust_zip = req.get("cust_zip");
        m.cust_pref = req.get("cust_pref");
        m.cust_town = req.get("cust_town");
        m.cust_tel = req.get("cust_tel");
    }

    /** The member's profile; with cust_email, whether another member already has that address. */
    synchronized Object profile(Map<String, String> req) {
        Member m = member(req);
        if (m == null) return notMember(req);
        if (req.containsKey("cust_email")) {
            Member other = byEmail.get(req.get("cust_email"));
            return other == null || other == m ? Backend.ok(null, "1") : Backend.ng("address in use");
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("cust_email", m.cust_email);
        data.put("cust_town", m.cust_town);
        data.put("cust_name", m.cust_name);
        data.put("cust_name_mei", m.cust_name_mei);
        data.put("cust_telno", m.cust_tel);
        data.put("cust_zip", m.cust_zip);
        data.put("cust_dm", m.cust_dm);
        data.put("year", m.birth_year);
        data.put("month", m.birth_month);
        data.put("day", m.birth_day);
        data.put("cust_pref", m.cust_pref);
        data.put("cust_gender", String.valueOf(Math.max(0, SEX.indexOf(m.cust_gender))));
        return Backend.ok(data, "1");
    }

    /** Saves the profile; an empty cust_passwd keeps the password. */
    synchronized Object profileDo(Map<String, String> req) {
        Member m = member(req);
        if (m == null) return notMember(req);
        String email = req.getOrDefault("cust_email", "");
        String passwd = req.getOrDefault("cust_passwd", "");
        Member other = byEmail.get(email);
        if (email.isEmpty() || other != null && other != m) return Backend.ng("address in use");
        if (!passwd.isEmpty() && !passwordOk(passwd)) return Backend.ng("password refused");
        fill(m, req);
        if (!passwd.isEmpty()) m.cust_passwd = passwd;
        byEmail.remove(m.cust_email);
        m.cust_email = email;
        byEmail.put(email, m);
        return Backend.ok(null, "1");
    }

    synchronized Object passDo(Map<String, String> req) {
        Member m = member(req);
        if (m == null) return notMember(req);
        String passwd = req.get("passwd");
        if (!m.cust_passwd.equals(req.get("now_passwd")) || !passwordOk(passwd) || !passwd.equals(req.get("passwd_conf"))) {
            return Backend.ng("password refused");
        }
        m.cust_passwd = passwd;
        return Backend.ok(null, "1");
    }

    /** Password reminder: mails a member a link that carries its user_id (a) and a new key (b). */
    synchronized Object reminder(Map<String, String> req) {
        Member m = byEmail.get(req.get("email"));
        if (m == null) return Backend.ng("no such member");
        String key = UUID.randomUUID().toString().replace("-", "");
        resets.put(m.user_id, key);
        send(m.cust_email, "hamanavi://reminder?a=" + m.user_id + "&b=" + key);
        return Backend.ok(null, "1");
    }

    /** The member whose reset link the request's a and b are, or null. */
    synchronized Member resetOf(Map<String, String> req) {
        String key = resets.get(req.get("a"));
        return key != null && key.equals(req.get("b")) ? byId(req.get("a")) : null;
    }

    synchronized Object reminderDo(Map<String, String> req) {
        Member m = resetOf(req);
        String passwd = req.get("passwd");
        if (m == null || !passwordOk(passwd) || !passwd.equals(req.get("passwd_conf"))) return Backend.ng("reset refused");
        m.cust_passwd = passwd;
        resets.remove(m.user_id);
        return Backend.ok(Map.of("cust_email", m.cust_email), "1");
    }

    /** Withdrawal: the member and its sessions go. */
    synchronized Object exit(Map<String, String> req) {
        Member m = member(req);
        if (m == null) return notMember(req);
        byEmail.remove(m.cust_email);
        sessions.values().remove(m.user_id);
        return Backend.ok(null, "1");
    }

    /** The version of the terms the member agreed to, which LOGIN answers. */
    synchronized Object term(Map<String, String> req) {
        Member m = member(req);
        if (m == null) return notMember(req);
        if (!req.getOrDefault("terms_agreement", "").matches("[0-9]+")) return Backend.ng("version not valid");
        m.terms_agreement = req.get("terms_agreement");
        return Backend.ok(null, "1");
    }
}
