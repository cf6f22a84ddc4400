/* The backend stand-in's members and their sessions (see Backend). */
package stub;

import java.util.HashMap;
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
    }

    static class Seed {
        List<Member> members;
    }

    public final Map<String, Member> byEmail = new HashMap<>();
    /** session token → user_id; a new login replaces the member's earlier session. */
    public final Map<String, String> sessions = new HashMap<>();

    Members(Backend b) {
        for (Member m : Backend.seed("members.json", Seed.class).members) byEmail.put(m.cust_email, m);
        b.post("/api/login", this::login);
        b.post("/api/token", req -> Map.of("login", member(req) != null ? "1" : "0"));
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
        for (Member m : byEmail.values()) if (m.user_id.equals(userId)) return m;
        return null;
    }

    /** "0" only for a session that is no longer valid: a guest sends no token. */
    String loginState(Map<String, String> req, Member m) {
        String token = req.get("token");
        return m == null && token != null && !token.isEmpty() ? "0" : "1";
    }
}
