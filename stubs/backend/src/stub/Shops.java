/* The backend stand-in's shops (see Backend). */
package stub;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Shops {
    /** A shop: its fields as SHOP_URL answers them, and its payment and service icons. */
    public static class Shop {
        public Map<String, String> data;
        public List<Map<String, String>> map;
    }

    static class Seed {
        List<Shop> shops;
    }

    /** shop_id → shop, in the seed file's order. */
    public final Map<String, Shop> byId = new LinkedHashMap<>();
    private final Backend b;

    Shops(Backend b) {
        this.b = b;
        for (Shop s : Backend.seed("shops.json", Seed.class).shops) byId.put(s.data.get("shop_id"), s);
        b.post("/api/shop", this::shop);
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
}
