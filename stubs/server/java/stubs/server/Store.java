// Stand-in for the TreeCheck app's own API server: the data store and the rules behind each endpoint.
// Loaded from treecheck-seed.json; every answer is computed from the store and the request.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public final class Store {
    /** Hosts the app itself puts in front of file names; answers use them the same way. */
    // Absolute addresses in the answers point at this server once it is bound (see serveAt).
    String PHOTOS = "https://photos.example/test/", IMAGES = "https://images.example/test/",
            WEB = "https://treecheck.example/web/";

    void serveAt(String base) { PHOTOS = IMAGES = base + "/test/"; WEB = base + "/web/"; }
    static final long DAY = 86_400_000L;
    static final List<String> IMPRESSIONS = List.of("leaves", "safe", "watered", "undamaged");

    /** An error answer: HTTP status and plain-text body. */
    public static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    // Records; field names are the keys of the seed file.
    static final class Genus { String tax, author, names; double lai; }
    static final class Species { String latin, author, names; }
    static final class Label { String icon, names; }
    static final class Tree {
        int id, vitality, photos; String acode, species, road, suburb, city, createdBy; double lat, lon;
        float trunk, crown, height; long createdAt; List<String> labels = new ArrayList<>();
    }
    static final class User { String id, name, lang; int points; Map<String, String> tokens = new HashMap<>();
        Set<Integer> herbarium = new LinkedHashSet<>(), favourites = new LinkedHashSet<>(); }
    static final class Visit { int id, tree, liters, points, days; String user, device, impressions = ""; long time;
        List<String> imgs = new ArrayList<>(); }
    static final class Chapter { int chapter; String label, title, text; }
    static final class News { int id, days; boolean feed, loading, push; String image, link; Map<String, List<String>> texts; }
    static final class Seed { List<String> langs; boolean enableAddingTrees; Map<String, Genus> genera; List<Species> species;
        Map<String, Label> labels; List<Tree> trees; List<User> users; List<Visit> visits;
        Map<String, List<Chapter>> chapters; List<News> news; }

    final Seed seed;
    final long start = System.currentTimeMillis();
    boolean addingTrees;
    final Map<String, Species> species = new LinkedHashMap<>();
    final Map<Integer, Tree> trees = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final List<Visit> visits = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();   // uploaded and generated images by file name
    final Set<String> drawn = new HashSet<>();             // seed image names drawn on request
    int lastTree, lastVisit;

    public static Store load() {
        try (InputStream in = Store.class.getResourceAsStream("/treecheck-seed.json")) {
            if (in == null) throw new IllegalStateException("treecheck-seed.json is not on the classpath");
            return new Store(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class));
        } catch (IOException e) { throw new IllegalStateException(e); }
    }

    Store(Seed s) {
        seed = s;
        addingTrees = s.enableAddingTrees;
        for (Species sp : s.species) species.put(sp.latin, sp);
        for (Tree t : s.trees) {
            trees.put(t.id, t);
            lastTree = Math.max(lastTree, t.id);
            t.createdAt = start - 3 * 365 * DAY;
            for (int i = 1; i <= t.photos; i++) drawn.add(photo(t, i));
            for (String l : t.labels) drawn.add(s.labels.get(l).icon);
        }
        for (News n : s.news) if (n.image != null) drawn.add(n.image);
        for (User u : s.users) users.put(u.id, u);
        s.visits.sort(Comparator.comparingInt(v -> -v.days));
        for (Visit v : s.visits) {
            v.time = start - v.days * DAY;
            v.id = ++lastVisit;
            addVisit(v);
        }
    }

    // ---- helpers -------------------------------------------------------------------------------

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String date(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(ms));
    }

    static double round(double v, int places) { double p = Math.pow(10, places); return Math.round(v * p) / p; }
    static String cap(String s) { return s.substring(0, 1).toUpperCase() + s.substring(1); }
    static String photo(Tree t, int n) { return "photo-" + t.acode + "-" + n + ".jpg"; }
    static String genusOf(Species s) { return s.latin.split(" ")[0].toLowerCase(); }

    /** The name for lang from a '|'-list in seed.langs order, else the first (English) one. */
    String name(String names, String lang) {
        String[] a = names.split("\\|");
        int i = seed.langs.indexOf(lang);
        return i >= 0 && i < a.length && !a[i].isEmpty() ? a[i] : a[0];
    }

    List<Map<String, String>> nameList(String names) {
        String[] a = names.split("\\|");
        List<Map<String, String>> out = new ArrayList<>();
        for (int i = 0; i < a.length && i < seed.langs.size(); i++) out.add(Map.of(seed.langs.get(i), a[i]));
        return out;
    }

    Species sp(Tree t) { return species.get(t.species); }
    Genus genus(Tree t) { return seed.genera.get(genusOf(sp(t))); }
    Tree tree(String acode) {
        for (Tree t : trees.values()) if (t.acode.equals(acode)) return t;
        throw new Fail(404, "no tree with acode " + acode);
    }
    Tree tree(int id) {
        Tree t = trees.get(id);
        if (t == null) throw new Fail(404, "no tree with id " + id);
        return t;
    }
    User user(String id) { return users.computeIfAbsent(id, k -> { User u = new User(); u.id = k; return u; }); }
    String address(Tree t) { return (t.road != null ? t.road + ", " : "") + t.suburb + ", " + t.city; }
    List<Visit> visitsOf(Tree t) {
        return visits.stream().filter(v -> v.tree == t.id).sorted((a, b) -> Long.compare(b.time, a.time)).collect(Collectors.toList());
    }
    List<String> images(Tree t) {
        List<String> out = new ArrayList<>();
        for (int i = 1; i <= t.photos; i++) out.add(photo(t, i));
        for (Visit v : visitsOf(t)) for (String n : v.imgs) out.add(t.acode + "-" + v.id + "-" + n + ".jpg");
        return out;
    }
    String labelIcon(Tree t) { return t.labels.isEmpty() ? null : PHOTOS + seed.labels.get(t.labels.get(0)).icon; }
    static double metres(double lat, double lon, Tree t) {
        double dx = (t.lon - lon) * Math.cos(Math.toRadians(lat)) * 111_320, dy = (t.lat - lat) * 110_540;
        return Math.sqrt(dx * dx + dy * dy);
    }

    Map<String, Object> taxonomy(Genus g, String key) {
        String[] t = g.tax.split("\\|");
        return m("kingdom", t[0], "phylum", t[1], "class", t[2], "order", t[3], "family", t[4], "genus", cap(key));
    }

    Map<String, Object> wiki(String text, String page) {
        return m("value", text, "citation", WEB + page, "license_name", "CC0 1.0",
                "license_url", "https://creativecommons.org/publicdomain/zero/1.0/");
    }

    /** Species detail in one language: LocalizedTreeDetailInfo and PlantDetail read these keys. */
    Map<String, Object> speciesInfo(Species s, String lang) {
        String g = genusOf(s);
        Genus gen = seed.genera.get(g);
        long count = trees.values().stream().filter(t -> t.species.equals(s.latin)).count();
        List<String> names = new ArrayList<>(List.of(name(s.names, lang)));
        for (String n : s.names.split("\\|")) if (!names.contains(n)) names.add(n);
        String text = String.format(Locale.US, "%s (%s) is a tree of the genus %s in the family %s. The map holds %d tree%s of this species.",
                s.latin, name(s.names, lang), cap(g), gen.tax.split("\\|")[4], count, count == 1 ? "" : "s");
        return m("common_names", names, "name_authority", s.author, "scientific_name", s.latin,
                "structured_name", m("genus", cap(g), "species", s.latin.substring(s.latin.indexOf(' ') + 1)),
                "taxonomy", taxonomy(gen, g), "url", WEB + "genus-" + g, "wiki_description", wiki(text, "genus-" + g));
    }

    /** Points a visit of user to t at time at earns (shown beforehand as potencial_points_gain). */
    int gain(String user, Tree t, long at) {
        boolean seenTree = false, seenGenus = false;
        long lastAny = 0, lastMine = 0;
        String g = genusOf(sp(t));
        for (Visit v : visits) {
            if (v.time > at || !trees.containsKey(v.tree)) continue;
            if (v.tree == t.id) lastAny = Math.max(lastAny, v.time);
            if (!v.user.equals(user)) continue;
            if (v.tree == t.id) { seenTree = true; lastMine = Math.max(lastMine, v.time); }
            if (genusOf(sp(trees.get(v.tree))).equals(g)) seenGenus = true;
        }
        if (seenTree && at - lastMine < DAY) return 0;
        return 10 + (seenTree ? 0 : 20) + (seenGenus ? 0 : 30) + (at - lastAny > 7 * DAY ? 10 : 0) + (t.labels.isEmpty() ? 0 : 10);
    }

    void addVisit(Visit v) {
        v.points = gain(v.user, tree(v.tree), v.time);
        visits.add(v);
        user(v.user).points += v.points;
    }

    /** Percent of the weekly water need (2 l per cm of trunk, 20..200 l) brought in the last 7 days. */
    float watered(Tree t, long now) {
        int litres = visits.stream().filter(v -> v.tree == t.id && now - v.time < 7 * DAY).mapToInt(v -> v.liters).sum();
        double need = Math.max(20, Math.min(200, t.trunk * 2));
        return (float) Math.min(100, Math.round(100 * litres / need));
    }

    // ---- endpoints -----------------------------------------------------------------------------

    public synchronized Map<String, Object> settings() {
        return m("enable_adding_trees", addingTrees, "date", date(System.currentTimeMillis()));
    }

    public synchronized void setAddingTrees(boolean on) { addingTrees = on; }

    public synchronized Map<String, Object> userStats(String user) {
        User u = users.get(user);
        int points = u == null ? 0 : u.points, level = points / 100;
        Set<Integer> seen = new LinkedHashSet<>();
        Set<String> genera = new LinkedHashSet<>();
        visits.stream().filter(v -> v.user.equals(user)).sorted(Comparator.comparingLong(v -> v.time)).forEach(v -> {
            seen.add(v.tree);
            genera.add(genusOf(sp(trees.get(v.tree))));
        });
        return m("distinct_genera_visited", genera.size(), "distinct_tree_visited", seen.size(), "level_reached", level,
                "list_genera_visited", String.join(",", genera), "points_required_for_next_level", (level + 1) * 100 - points,
                "points", points, "updated", date(System.currentTimeMillis()));
    }

    public synchronized String setUserName(String user, String name, String lang) {
        if (name == null || name.trim().isEmpty() || name.trim().length() > 64) throw new Fail(400, "user_name must have 1 to 64 characters");
        User u = user(user);
        u.name = name.trim();
        if (lang != null) u.lang = lang;
        return "user name of " + user + " set to " + u.name;
    }

    /** The name last sent for the user, or null. */
    public synchronized String userName(String user) { return users.containsKey(user) ? users.get(user).name : null; }

    /** The registration token last sent for the user's device, or null. */
    public synchronized String token(String user, String device) { return users.containsKey(user) ? users.get(user).tokens.get(device) : null; }

    public synchronized String updateToken(String user, String device, String token) {
        if (token == null || token.isEmpty()) throw new Fail(400, "missing reg_token");
        user(user).tokens.put(device, token);
        return "registration token stored for device " + device;
    }

    public synchronized String deleteUser(String user) {
        User u = users.remove(user);
        List<Visit> mine = visits.stream().filter(v -> v.user.equals(user)).collect(Collectors.toList());
        visits.removeAll(mine);
        for (Visit v : mine) files.keySet().removeIf(f -> f.startsWith(tree(v.tree).acode + "-" + v.id + "-"));
        for (Tree t : trees.values()) if (user.equals(t.createdBy)) t.createdBy = null;
        return u == null && mine.isEmpty() ? "nothing stored for user " + user
                : "deleted user " + user + " with " + mine.size() + " visits";
    }

    public synchronized List<Map<String, Object>> treesIn(double latMin, double latMax, double lonMin, double lonMax, String lang) {
        if (latMin > latMax || lonMin > lonMax) throw new Fail(400, "empty box");
        List<Map<String, Object>> out = new ArrayList<>();
        List<String> order = new ArrayList<>(species.keySet());
        for (Tree t : trees.values()) {
            if (t.lat < latMin || t.lat > latMax || t.lon < lonMin || t.lon > lonMax) continue;
            Species s = sp(t);
            out.add(m("id", t.id, "acode", t.acode, "lat", t.lat, "lon", t.lon, "latin_name", s.latin,
                    "common_name", name(s.names, lang), "spk_id", order.indexOf(s.latin) + 1, "icon", genusOf(s),
                    "significant", !t.labels.isEmpty(), "significant_icon_url", labelIcon(t)));
        }
        return out;
    }

    public synchronized Map<String, Object> treeDetail(String acode, String user) {
        Tree t = tree(acode);
        Species s = sp(t);
        long now = System.currentTimeMillis();
        Map<String, Object> info = new LinkedHashMap<>();
        for (String l : seed.langs) info.put(l, speciesInfo(s, l));
        List<Map<String, Object>> labels = new ArrayList<>();
        for (String l : t.labels) labels.add(m("icon", PHOTOS + seed.labels.get(l).icon, "name", nameList(seed.labels.get(l).names)));
        Map<String, Object> params = m("id", t.id, "acode", t.acode, "lat", t.lat, "lon", t.lon, "latin_name", s.latin,
                "spread", t.crown, "vitality", t.vitality, "height", t.height, "common_names", nameList(s.names),
                "tree_details", info, "icon", genusOf(s), "trunk_width", t.trunk, "significant", !t.labels.isEmpty(),
                "significant_url", t.labels.isEmpty() ? null : WEB + "tree-" + t.acode, "significant_icon", labelIcon(t),
                "significant_labels", labels, "created_at", t.createdAt, "created_by", t.createdBy);
        List<Map<String, Object>> last = visitsOf(t).stream().limit(5).map(v -> m("id", v.id, "acode", t.acode, "lat", t.lat,
                "lon", t.lon, "latin_name", s.latin, "created", date(v.time), "imgs", v.imgs.isEmpty() ? null : String.join(",", v.imgs),
                "tree_id", t.id, "user_id", v.user)).collect(Collectors.toList());
        float pct = watered(t, now);
        return m("tree_attributes", params, "approximate_address", address(t), "web_url", WEB + "tree-" + t.acode,
                "internal_imgs", images(t), "external_imgs", List.of(), "last_visits", last,
                "potencial_points_gain", gain(user, t, now), "needs_water", pct < 50, "watered_percentage", pct);
    }

    /**
     * Annual evapotranspiration from the tree's own size: leaf area = crown projection x the genus'
     * leaf area index; on a full summer day 0.3 l per m2 of leaves (scaled by vitality), following the
     * season over the year; 0.68 kWh of heat taken per litre evaporated.
     */
    public synchronized Map<String, Object> evapotranspiration(String acode) {
        Tree t = tree(acode);
        double crownArea = Math.PI * t.crown * t.crown / 4, leaves = crownArea * genus(t).lai;
        double peak = leaves * 0.3 * (0.6 + 0.1 * t.vitality), annual = 0;
        for (int d = 1; d <= 365; d++) annual += peak * season(d);
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.add(Calendar.DAY_OF_YEAR, -1);
        double yesterday = peak * season(c.get(Calendar.DAY_OF_YEAR)), daily = annual / 365, kwhDay = daily * 0.68;
        Map<String, Object> y = m("water_evaporation", round(yesterday, 1), "water_evaporation_unit", "l");
        return m("transevaporation", m("unit", "l", "value", round(annual, 0), "raw_unit", "mm", "raw_value", round(annual / crownArea, 1),
                        "yesterday", y, "surface_area_of_leaves", (float) round(leaves, 1)),
                "calculated_values", m("consumption_costs", round(kwhDay * 365 / 3 * 0.25, 0), "consumption_costs_unit", "EUR",
                        "consumption_number_of_fridges", round(kwhDay * 365 / 3 / 250, 1), "water_evaporation", round(daily, 1),
                        "water_evaporation_unit", "l", "consumption_costs_in_ac", (int) Math.round(kwhDay / 12 / 2.5),
                        "transevaporation_in_ac", (int) Math.round(kwhDay / 2.5), "surface_area_of_leaves_in_flats",
                        (float) round(leaves / 70, 1), "yesterday", y));
    }

    /** Share of a full summer day's transpiration on day-of-year d (leafless outside days 80..295). */
    static double season(int d) { return d < 80 || d > 295 ? 0.05 : Math.max(0.05, Math.sin(Math.PI * (d - 80) / 215)); }

    public synchronized Map<String, Object> impressionStats(int treeId) {
        Tree t = tree(treeId);
        long yearAgo = System.currentTimeMillis() - 365 * DAY;
        List<Visit> all = visitsOf(t);
        return m("last_year_impressions", impressions(all.stream().filter(v -> v.time >= yearAgo).collect(Collectors.toList())),
                "since_always_impressions", impressions(all));
    }

    static Map<String, Object> impressions(List<Visit> vs) {
        Map<String, Integer> c = new LinkedHashMap<>();
        for (String k : IMPRESSIONS) c.put(k, 0);
        for (Visit v : vs) for (String k : v.impressions.split(",")) if (!k.isEmpty()) c.merge(k, 1, Integer::sum);
        return m("number_of_visits", vs.size(), "impressions", c);
    }

    public synchronized String correctLocation(String user, String acode, double lat, double lon) {
        Tree t = tree(acode);
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180) throw new Fail(400, "position out of range");
        if (!user.equals(t.createdBy)) throw new Fail(403, "only the user who added the tree can correct its location");
        if (System.currentTimeMillis() - t.createdAt > 5 * 60_000) throw new Fail(403, "the location can be corrected for 5 minutes only");
        t.lat = lat;
        t.lon = lon;
        return "location of tree " + acode + " set to " + lat + "," + lon;
    }

    public synchronized Map<String, Object> genusDetail(String key, String user, String lang) {
        String k = key == null ? "" : key.toLowerCase();
        Genus g = seed.genera.get(k);
        if (g == null) throw new Fail(404, "unknown genus " + key);
        List<Map<String, Object>> kinds = new ArrayList<>();
        for (Species s : species.values()) {
            if (!genusOf(s).equals(k)) continue;
            long n = visits.stream().filter(v -> v.user.equals(user) && sp(trees.get(v.tree)) == s).count();
            kinds.add(m("name", s.latin, "common_name", name(s.names, lang), "number_of_visits", n));
        }
        long count = trees.values().stream().filter(t -> genusOf(sp(t)).equals(k)).count();
        String text = String.format(Locale.US, "%s (%s) is a genus of the family %s, order %s. The map holds %d of its trees in %d species.",
                cap(k), name(g.names, lang), g.tax.split("\\|")[4], g.tax.split("\\|")[3], count, kinds.size());
        return m("genus_detail", m("common_names", List.of(name(g.names, lang)), "name_authority", g.author, "scientific_name", cap(k),
                        "structured_name", m("genus", cap(k)), "taxonomy", taxonomy(g, k), "wiki_description", wiki(text, "genus-" + k)),
                "visited_species", kinds);
    }

    public synchronized String manageHerbarium(String user, String operation, int treeId, boolean favourite) {
        Tree t = tree(treeId);
        User u = user(user);
        switch (operation == null ? "" : operation) {
            case "add":
                if (!u.herbarium.add(t.id)) throw new Fail(409, "this tree is already added to users herbarium");
                if (favourite) u.favourites.add(t.id);
                return "tree " + t.id + " added to users herbarium";
            case "remove":
                boolean had = u.herbarium.remove(t.id) | u.favourites.remove(t.id);
                if (!had) throw new Fail(404, "this tree is not in users herbarium");
                return "tree " + t.id + " removed from users herbarium";
            case "update_favourite":
                if (favourite) u.favourites.add(t.id); else u.favourites.remove(t.id);
                return "favourite of tree " + t.id + " set to " + favourite;
            default:
                throw new Fail(400, "unknown operation " + operation);
        }
    }

    /** The user's trees (visited, in herbarium or favourite), newest visit first, narrowed by the filters sent. */
    public synchronized List<Map<String, Object>> herbarium(String user, Map<String, String> f) {
        User u = users.get(user);
        if (u == null) return new ArrayList<>();
        Map<Integer, Long> lastVisit = new HashMap<>();
        for (Visit v : visits) if (v.user.equals(user)) lastVisit.merge(v.tree, v.time, Math::max);
        Set<Integer> ids = new LinkedHashSet<>(lastVisit.keySet());
        ids.addAll(u.herbarium);
        ids.addAll(u.favourites);
        String lang = f.get("lang"), city = lower(f.get("city")), taxon = lower(f.get("taxon"));
        List<Map<String, Object>> out = new ArrayList<>();
        ids.stream().filter(trees::containsKey).map(trees::get)
                .sorted(Comparator.comparingLong((Tree t) -> -lastVisit.getOrDefault(t.id, 0L)).thenComparingInt(t -> t.id))
                .forEach(t -> {
                    Species s = sp(t);
                    String names = (s.latin + "|" + s.names + "|" + genusOf(s) + "|" + genus(t).names).toLowerCase();
                    if ("true".equals(f.get("favourite")) && !u.favourites.contains(t.id)
                            || "true".equals(f.get("in_herbarium")) && !u.herbarium.contains(t.id)
                            || "true".equals(f.get("significant")) && t.labels.isEmpty()
                            || city != null && !address(t).toLowerCase().contains(city)
                            || taxon != null && !names.contains(taxon)) return;
                    List<String> imgs = images(t);
                    Visit mine = visitsOf(t).stream().filter(v -> v.user.equals(user) && !v.imgs.isEmpty()).findFirst().orElse(null);
                    String photo = mine != null ? IMAGES + t.acode + "-" + mine.id + "-" + (mine.imgs.contains("whole") ? "whole" : mine.imgs.get(0)) + ".jpg"
                            : imgs.isEmpty() ? null : PHOTOS + imgs.get(0);
                    out.add(m("id", t.id, "acode", t.acode, "favourite", u.favourites.contains(t.id), "in_herbarium", u.herbarium.contains(t.id),
                            "approximate_address", address(t), "common_name", name(s.names, lang), "latin_name", s.latin, "photo_url", photo));
                });
        return out;
    }

    static String lower(String s) { return s == null || s.trim().isEmpty() ? null : s.trim().toLowerCase(); }

    /**
     * Stand-in for plant identification: ranks the species of the stored trees by closeness to the
     * position (weight 1 / (1 + (d / 100 m)^2) per tree); without a position every tree weighs 1.
     */
    public synchronized List<Map<String, Object>> identify(Double lat, Double lon, String lang) {
        Map<Species, Double> score = new LinkedHashMap<>();
        Map<Species, List<Tree>> near = new LinkedHashMap<>();
        Map<Tree, Double> weight = new HashMap<>();
        for (Tree t : trees.values()) {
            double w = lat == null || lon == null ? 1 : 1 / (1 + Math.pow(metres(lat, lon, t) / 100, 2));
            weight.put(t, w);
            score.merge(sp(t), w, Double::sum);
            near.computeIfAbsent(sp(t), k -> new ArrayList<>()).add(t);
        }
        double total = score.values().stream().mapToDouble(Double::doubleValue).sum();
        List<String> order = new ArrayList<>(species.keySet());
        return score.entrySet().stream().sorted((a, b) -> Double.compare(b.getValue(), a.getValue())).limit(5).map(e -> {
            Species s = e.getKey();
            List<Map<String, Object>> similar = new ArrayList<>();
            near.get(s).stream().sorted((a, b) -> Double.compare(weight.get(b), weight.get(a))).forEach(t -> {
                for (String img : images(t)) if (similar.size() < 3)
                    similar.add(m("id", img, "similarity", round(weight.get(t), 3), "url", PHOTOS + img, "url_small", PHOTOS + img));
            });
            return m("id", "species-" + (order.indexOf(s.latin) + 1), "plant_name", s.latin, "probability", round(e.getValue() / total, 3),
                    "confirmed", false, "plant_details", speciesInfo(s, lang), "similar_images", similar);
        }).collect(Collectors.toList());
    }

    /** Stores a visit (and a new tree when no tree_id is sent), its images, and the points it earns. */
    public synchronized Map<String, Object> createVisit(String user, String device, JsonObject j) {
        long now = System.currentTimeMillis();
        Map<String, byte[]> decoded = new LinkedHashMap<>();   // checked before anything is stored
        for (JsonElement e : j.has("images") ? j.getAsJsonArray("images") : new JsonArray()) {
            String n = str(e.getAsJsonObject(), "name"), content = str(e.getAsJsonObject(), "content");
            if (n == null || !n.matches("[a-z0-9]+") || content == null) throw new Fail(400, "each image needs a name and a content");
            byte[] b;
            try { b = Base64.getMimeDecoder().decode(content); } catch (IllegalArgumentException x) { b = new byte[0]; }
            if (b.length == 0) throw new Fail(400, "image " + n + " is not base64 image data");
            decoded.put(n, b);
        }
        int liters = j.has("liters") ? j.get("liters").getAsInt() : 0;
        if (liters < 0) throw new Fail(400, "liters must not be negative");
        Tree t;
        Object identification = null;
        if (j.has("tree_id")) t = tree(j.get("tree_id").getAsInt());
        else {
            if (!addingTrees) throw new Fail(403, "adding trees is disabled");
            if (!j.has("lat") || !j.has("lon")) throw new Fail(400, "a new tree needs lat and lon");
            double lat = j.get("lat").getAsDouble(), lon = j.get("lon").getAsDouble();
            List<Map<String, Object>> found = identify(lat, lon, str(j, "language_code"));
            identification = found.get(0);
            Species s = species.get((String) found.get(0).get("plant_name"));
            Tree near = trees.values().stream().min(Comparator.comparingDouble(x -> metres(lat, lon, x))).get();
            List<Tree> same = trees.values().stream().filter(x -> x.species.equals(s.latin)).collect(Collectors.toList());
            float trunk = j.has("trunk_width_correction_cm") ? j.get("trunk_width_correction_cm").getAsFloat() : 0;
            t = new Tree();
            t.id = ++lastTree;
            t.acode = String.format("TC%04d", t.id);
            t.lat = lat;
            t.lon = lon;
            t.species = s.latin;
            t.trunk = trunk > 0 ? trunk : (float) same.stream().mapToDouble(x -> x.trunk).average().orElse(30);
            t.crown = (float) round(t.trunk * same.stream().mapToDouble(x -> x.crown / x.trunk).average().orElse(0.2), 1);
            t.height = (float) round(same.stream().mapToDouble(x -> x.height).average().orElse(10), 1);
            t.vitality = 3;
            t.road = near.road;
            t.suburb = near.suburb;
            t.city = near.city;
            t.createdBy = user;
            t.createdAt = now;
            trees.put(t.id, t);
        }
        Visit v = new Visit();
        v.id = ++lastVisit;
        v.tree = t.id;
        v.user = user;
        v.device = device;
        v.time = now;
        v.liters = liters;
        String imp = str(j, "impressions");
        v.impressions = imp == null ? "" : Arrays.stream(imp.split(",")).filter(IMPRESSIONS::contains).distinct().collect(Collectors.joining(","));
        List<String> uploaded = new ArrayList<>();
        for (Map.Entry<String, byte[]> e : decoded.entrySet()) {
            uploaded.add(t.acode + "-" + v.id + "-" + e.getKey() + ".jpg");
            files.put(uploaded.get(uploaded.size() - 1), e.getValue());
            v.imgs.add(e.getKey());
        }
        addVisit(v);
        return m("tree_access_code", t.acode, "tree_id", t.id, "uploaded_images", uploaded, "visit_id", v.id, "identification", identification);
    }

    static String str(JsonObject j, String k) { return j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsString() : null; }

    public synchronized Map<String, List<Map<String, Object>>> chapters() {
        Map<String, List<Map<String, Object>>> out = new LinkedHashMap<>();
        seed.chapters.forEach((lang, list) -> out.put(lang,
                list.stream().map(c -> m("chapter", c.chapter, "label", c.label, "title", c.title)).collect(Collectors.toList())));
        return out;
    }

    public synchronized String chapterPage(int n, String lang) {
        List<Chapter> list = seed.chapters.get(lang);
        Chapter c = list == null ? null : list.stream().filter(x -> x.chapter == n).findFirst().orElse(null);
        if (c == null) throw new Fail(404, "no chapter " + n + " in " + lang);
        StringBuilder b = new StringBuilder("<h2>" + esc(cap(c.label)) + ": " + esc(c.title) + "</h2>");
        // addresses in the text become links
        for (String p : c.text.split("\n")) b.append("<p>").append(esc(p).replaceAll("https?://[^\\s<]+", "<a href=\"$0\">$0</a>")).append("</p>");
        return b.toString();
    }

    public synchronized String page(String name) {
        if (name.startsWith("tree-")) {
            Tree t = tree(name.substring(5));
            StringBuilder b = new StringBuilder("<h2>" + esc(sp(t).latin) + " " + t.acode + "</h2><p>" + esc(address(t)) + "</p><p>trunk "
                    + t.trunk + " cm, crown " + t.crown + " m, height " + t.height + " m, " + visitsOf(t).size() + " visits</p>");
            for (String l : t.labels) b.append("<p>").append(esc(name(seed.labels.get(l).names, "en"))).append("</p>");
            return b.toString();
        }
        if (name.startsWith("genus-") && seed.genera.containsKey(name.substring(6))) {
            String k = name.substring(6);
            return "<h2>" + cap(k) + "</h2><ul>" + species.values().stream().filter(s -> genusOf(s).equals(k))
                    .map(s -> "<li>" + esc(s.latin) + " " + esc(s.author) + "</li>").collect(Collectors.joining()) + "</ul>";
        }
        throw new Fail(404, "no page " + name);
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    /** News in the asked language and, with show_visits, the visits at the user's place and at their favourite trees. */
    public synchronized Map<String, Object> activities(String user, boolean showVisits, String lang) {
        List<Map<String, Object>> news = new ArrayList<>();
        for (News n : seed.news) {
            List<String> tx = n.texts.containsKey(lang) ? n.texts.get(lang) : n.texts.get("en");
            news.add(m("id", n.id, "title", tx.get(0), "content", tx.get(1), "link_button_label", tx.size() > 2 ? tx.get(2) : null,
                    "image_url", n.image == null ? null : PHOTOS + n.image, "link", n.link, "send_push_notification", n.push,
                    "show_in_news_feed", n.feed, "show_on_loading_screen", n.loading, "time_created", date(start - n.days * DAY)));
        }
        if (!showVisits) return m("news", news);
        List<Visit> recent = visits.stream().sorted((a, b) -> Long.compare(b.time, a.time)).collect(Collectors.toList());
        Visit anchor = recent.stream().filter(v -> v.user.equals(user)).findFirst().orElse(recent.isEmpty() ? null : recent.get(0));
        String place = anchor == null ? null : trees.get(anchor.tree).city;
        User u = users.get(user);
        Set<Integer> favs = u == null ? Set.of() : u.favourites;
        return m("news", news, "user_place", place,
                "visits_at_place", recent.stream().filter(v -> trees.get(v.tree).city.equals(place)).limit(20).map(v -> feedVisit(v, lang)).collect(Collectors.toList()),
                "visits_favourite", recent.stream().filter(v -> favs.contains(v.tree)).limit(20).map(v -> feedVisit(v, lang)).collect(Collectors.toList()));
    }

    Map<String, Object> feedVisit(Visit v, String lang) {
        Tree t = trees.get(v.tree);
        User u = users.get(v.user);
        int level = List.of(2, 5, 10, 20, 0).indexOf(v.liters);
        return m("acode", t.acode, "common_name", name(sp(t).names, lang), "latin_name", t.species, "road", t.road, "suburb", t.suburb,
                "user_name", u == null ? null : u.name, "created", date(v.time), "water", level < 0 ? null : "level" + (level + 1),
                "added_points", v.points, "visit_id", v.id, "imgs", v.imgs.isEmpty() ? null : String.join(",", v.imgs));
    }

    /** Bytes of an image under /test/: an uploaded visit image, or a seed image drawn as a solid colour. */
    public synchronized byte[] image(String file) {
        byte[] b = files.get(file);
        if (b != null || !drawn.contains(file)) return b;
        if (file.endsWith(".svg")) { // label icons: one solid circle
            String svg = String.format("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"24\" height=\"24\"><circle cx=\"12\" cy=\"12\" r=\"11\" fill=\"#%06x\"/></svg>",
                    Color.HSBtoRGB((file.hashCode() & 0xffff) / 65536f, 0.7f, 0.8f) & 0xffffff);
            files.put(file, svg.getBytes(StandardCharsets.UTF_8));
            return files.get(file);
        }
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((file.hashCode() & 0xffff) / 65536f, 0.5f, 0.6f);
        for (int y = 0; y < 48; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, file.endsWith(".png") ? "png" : "jpg", out); } catch (IOException e) { throw new IllegalStateException(e); }
        files.put(file, out.toByteArray());
        return files.get(file);
    }
}
