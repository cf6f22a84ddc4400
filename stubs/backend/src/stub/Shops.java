/* The backend stand-in's shops, their search by place, word and distance, and members' favourites (see Backend). */
package stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class Shops {
    /** A shop: its fields as SHOP_URL answers them, and its payment and service icons. */
    public static class Shop {
        public Map<String, String> data;
        public List<Map<String, String>> map;
    }

    static class Seed {
        List<Shop> shops;
        Map<String, List<String>> favorites;
    }

    /** shop_id → shop, in the seed file's order. */
    public final Map<String, Shop> byId = new LinkedHashMap<>();
    /** user_id → the member's favourite shops, in the order they were added. */
    public final Map<String, Set<String>> favorites = new LinkedHashMap<>();
    private final Backend b;

    Shops(Backend b) {
        this.b = b;
        Seed seed = Backend.seed("shops.json", Seed.class);
        for (Shop s : seed.shops) byId.put(s.data.get("shop_id"), s);
        seed.favorites.forEach((userId, shopIds) -> favorites.put(userId, new LinkedHashSet<>(shopIds)));
        b.post("/api/shop", this::shop);
        b.post("/api/pref", this::pref);
        b.post("/api/city", req -> list(req, s -> s.data.get("pref").equals(req.get("pref_cd"))
                && s.data.get("city").equals(req.get("city_cd"))));
        b.post("/api/shop_search", req -> list(req, s -> holds(s, req.get("word"))));
        b.post("/api/favorite", this::favorite);
        b.post("/api/setfavorite", this::setFavorite);
        b.get("/api/map_keyword", this::near);
    }

    /** A shop's fields with its current wait; the map screen asks by map_id, the others by shop_id. */
    synchronized Map<String, String> row(Shop s) {
        Map<String, String> row = new LinkedHashMap<>(s.data);
        row.put("waitNum", row.get("shop_wait_num"));
        row.put("api_call_time", Backend.now());
        return row;
    }

    synchronized Object shop(Map<String, String> req) {
        Shop s = byId.get(req.containsKey("map_id") ? req.get("map_id") : req.get("shop_id"));
        if (s == null) return Backend.ng("no such shop");
        Map<String, Object> reply = Backend.ok(row(s), b.members.loginState(req, b.members.member(req)));
        reply.put("map", s.map);
        return reply;
    }

    /** The cities of the prefecture pref_cd (a name) that have shops, with their shop counts. */
    synchronized Object pref(Map<String, String> req) {
        Map<String, Map<String, String>> cities = new LinkedHashMap<>();
        for (Shop s : byId.values()) {
            if (!s.data.get("pref").equals(req.get("pref_cd"))) continue;
            Map<String, String> city = cities.computeIfAbsent(s.data.get("city"), name -> new LinkedHashMap<>(
                    Map.of("shop_city", name, "zipId", s.data.get("shop_zip"), "shop_count", "0")));
            city.put("shop_count", String.valueOf(Integer.parseInt(city.get("shop_count")) + 1));
        }
        return Backend.ok(new ArrayList<>(cities.values()), b.members.loginState(req, b.members.member(req)));
    }

    /** Whether the shop's name or address holds the word. */
    static boolean holds(Shop s, String word) {
        return s.data.get("shop_name").contains(word) || s.data.get("fullAddress").contains(word);
    }

    /** The shops that [which] picks, as list rows; the caller's favourites carry favorite_flg. */
    synchronized Object list(Map<String, String> req, Predicate<Shop> which) {
        Members.Member m = b.members.member(req);
        Set<String> mine = m == null ? Set.of() : favorites.getOrDefault(m.user_id, Set.of());
        List<Map<String, String>> rows = new ArrayList<>();
        for (Shop s : byId.values()) {
            if (!which.test(s)) continue;
            Map<String, String> row = row(s);
            if (mine.contains(s.data.get("shop_id"))) row.put("favorite_flg", "1");
            rows.add(row);
        }
        return Backend.ok(rows, b.members.loginState(req, m));
    }

    /** The member's favourite shops, in the order they were added. */
    synchronized Object favorite(Map<String, String> req) {
        Members.Member m = b.members.member(req);
        List<Map<String, String>> rows = new ArrayList<>();
        for (String shopId : m == null ? Set.<String>of() : favorites.getOrDefault(m.user_id, Set.of())) {
            Map<String, String> row = row(byId.get(shopId));
            row.put("favorite_flg", "1");
            rows.add(row);
        }
        return Backend.ok(rows, b.members.loginState(req, m));
    }

    /** flg "1" adds shop_id to the member's favourites (status "1" when it exists), any other removes it. */
    synchronized Object setFavorite(Map<String, String> req) {
        Members.Member m = b.members.member(req);
        if (m == null) return Backend.ng("not logged in");
        Set<String> mine = favorites.computeIfAbsent(m.user_id, userId -> new LinkedHashSet<>());
        String shopId = req.get("shop_id");
        if (!"1".equals(req.get("flg"))) {
            mine.remove(shopId);
            return Backend.ok(null, "1");
        }
        if (!byId.containsKey(shopId)) return Backend.ok(Map.of("status", "0"), "1");
        mine.add(shopId);
        return Backend.ok(Map.of("status", "1"), "1");
    }

    /**
     * The map's search: the shops within distance metres of lat/lng, or with keyword those whose name
     * or address holds it; nearest first, at most limit.
     */
    synchronized Object near(Map<String, String> q) {
        double lat = Double.parseDouble(q.get("lat"));
        double lng = Double.parseDouble(q.get("lng"));
        String keyword = q.get("keyword");
        List<Shop> found = new ArrayList<>();
        for (Shop s : byId.values()) {
            if (keyword != null ? holds(s, keyword) : metres(s, lat, lng) <= Double.parseDouble(q.get("distance"))) {
                found.add(s);
            }
        }
        found.sort(Comparator.comparingDouble(s -> metres(s, lat, lng)));
        List<Map<String, String>> data = new ArrayList<>();
        for (Shop s : found.subList(0, Math.min(found.size(), Integer.parseInt(q.getOrDefault("limit", "20"))))) {
            Map<String, String> shop = new LinkedHashMap<>();
            shop.put("id", s.data.get("shop_id"));
            shop.put("name", s.data.get("shop_name"));
            shop.put("lat", s.data.get("lat"));
            shop.put("lng", s.data.get("lng"));
            shop.put("wait_num", s.data.get("shop_wait_num"));
            shop.put("wait_time", s.data.get("wait_time"));
            shop.put("resv_stop_flg", s.data.get("resv_stop_flg"));
            shop.put("shop_sys_run_flg", s.data.get("shop_sys_run_flg"));
            data.add(shop);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", 200);
        reply.put("count", data.size());
        reply.put("data", data);
        return reply;
    }

    /** Metres from lat/lng to the shop along the earth's surface (haversine). */
    static double metres(Shop s, double lat, double lng) {
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(Double.parseDouble(s.data.get("lat")));
        double dp = p2 - p1, dl = Math.toRadians(Double.parseDouble(s.data.get("lng")) - lng);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371009 * Math.asin(Math.sqrt(h));
    }
}
