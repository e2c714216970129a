/*
 * Stand-in for the servers the app talks to, which can't be had here: the app store's API and CDN
 * (Constant.BaseUrl and BaseUrlCDN, both answered here under /api/ and /cdn/), the recommender
 * service (/api/rs/v2/), the click-ping address (/Featured/Ping/), the changelog page and the
 * image and APK downloads. Replies are computed from catalogue.json (read from the project root);
 * what users do is kept in memory only. GET /_state dumps the recorded pings, recommender events,
 * notification subscriptions and download counts.
 */
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves every request through handle, which routes by path: generated PNGs under /img/, zip files
 * under /download/, an HTML changelog, and JSON envelopes ({"code": "ok" or "error", ...}) from
 * the state dump, ping, recommender and store branches. Unmatched JSON paths get a 404 and thrown
 * exceptions a 500 with the exception text. The store branch drops key= segments and the
 * {lang}/{store} prefix, then matches the rest against regexes; account routes need a token issued
 * by login or signup. All state lives in one instance, and the single-thread executor runs one
 * exchange at a time, so handle can set the host field that abs puts in front of every returned
 * URL.
 */
public class StoreServer implements HttpHandler {

	static final String DATA = "stubs/server/store/catalogue.json";
	static final String SELF = "com.garlaren.apksdrop";
	static final int GAMES = 2826;
	static final String[] CRITERIA = {"Expectation", "Use", "Recommend", "Operation", "Reliability", "Speed", "Superiority", "Functionality"};
	static final String[] SUB_RATINGS = {"expectations", "use", "recommend", "operation", "reliability", "speed", "superiority", "functionality"};

	private static HttpServer server;

	static class User {
		int id;
		String email, pass, alias, web = "", country = "US", facebook = "";
		byte[] img;
		int imgVersion;
		List<UserList> lists = new ArrayList<>();
		Set<Integer> alerts = new HashSet<>();
		Map<Integer, Integer> ratings = new HashMap<>();
		Map<Integer, String[]> reviews = new HashMap<>(); // app id -> {text, date}
	}

	static class UserList {
		int id;
		String title, type;
		Set<Integer> apps = new LinkedHashSet<>();
	}

	final JSONObject data;
	final Map<Integer, JSONObject> apps = new LinkedHashMap<>(), cats = new LinkedHashMap<>(), articles = new LinkedHashMap<>();
	final Map<String, JSONObject> byPackage = new HashMap<>();
	final Map<String, User> users = new LinkedHashMap<>(); // by lower-case e-mail
	final Map<String, User> tokens = new HashMap<>();
	final Map<String, Set<String>> likes = new HashMap<>(), unlikes = new HashMap<>();
	final Map<String, List<String>> blocks = new HashMap<>();
	final Map<String, JSONObject> recRatings = new HashMap<>();
	final Map<String, JSONArray> events = new HashMap<>();
	final JSONArray pings = new JSONArray();
	final JSONObject notifications = new JSONObject(), downloadCounts = new JSONObject();
	final SecureRandom random = new SecureRandom();
	int nextId = 1;
	String host;

	/** Starts the stand-in once per JVM on the address of the "apksdrop.store" setting. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		URI uri = URI.create(System.getProperty("apksdrop.store", "http://localhost:8765"));
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName(uri.getHost()), uri.getPort()), 0);
			s.createContext("/", new StoreServer());
			s.setExecutor(Executors.newSingleThreadExecutor(r -> {
				Thread t = new Thread(r, "store-stand-in");
				t.setDaemon(true);
				return t;
			}));
			Thread starter = new Thread(s::start); // a daemon starter makes the server's own threads daemons too
			starter.setDaemon(true);
			starter.start();
			starter.join();
			server = s;
		} catch (BindException e) {
			// Already served: by this class in another class loader of the same JVM, or by main().
		} catch (Exception e) {
			throw new IllegalStateException("store stand-in did not start", e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("Store stand-in at " + System.getProperty("apksdrop.store", "http://localhost:8765"));
		Thread.currentThread().join();
	}

	StoreServer() throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), UTF_8));
		for (JSONObject o : objects(data.getJSONArray("categories"))) cats.put(o.getInt("id"), o);
		for (JSONObject o : objects(data.getJSONArray("articles"))) articles.put(o.getInt("id"), o);
		for (JSONObject o : objects(data.getJSONArray("apps"))) {
			apps.put(o.getInt("id"), o);
			byPackage.put(o.getString("package"), o);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			host = "http://" + ex.getRequestHeaders().getFirst("Host");
			byte[] apk = path.startsWith("/download/") ? apk(path) : null;
			if (path.startsWith("/img/")) {
				send(ex, 200, "image/png", image(path));
			} else if (apk != null) {
				send(ex, 200, "application/vnd.android.package-archive", apk);
			} else if (path.equals("/changelog")) {
				send(ex, 200, "text/html; charset=utf-8", changelog().getBytes(UTF_8));
			} else {
				JSONObject reply = path.equals("/_state") ? state()
						: path.startsWith("/Featured/Ping/") ? ping(path, p)
						: path.startsWith("/api/rs/v2/") ? recommender(path.substring(11), p)
						: path.matches("/(api|cdn)/.*") ? store(ex.getRequestMethod(), path.substring(5), p) : null;
				if (reply == null) {
					send(ex, 404, "application/json", fail("Unknown address " + path).toString().getBytes(UTF_8));
				} else {
					send(ex, 200, "application/json", reply.toString().getBytes(UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		}
	}

	// ---- store API: {lang}/{store}/...; "/key=..." path parts carry nothing the replies need

	JSONObject store(String method, String path, Map<String, String> p) throws JSONException {
		List<String> seg = new ArrayList<>(Arrays.asList(path.split("/", -1)));
		seg.removeIf(s -> s.startsWith("key="));
		if (seg.size() < 3) {
			return null;
		}
		String r = String.join("/", seg.subList(2, seg.size())); // after {lang}/{store}
		Matcher m;
		if (match(r, "software/appday\\.json") != null) {
			List<JSONObject> featured = filter(0, "all", true);
			JSONObject a = featured.get(LocalDate.now().getDayOfYear() % featured.size());
			JSONObject day = new JSONObject().put("id", a.getInt("id")).put("title", a.getString("title")).put("imgIcon", abs(a.getString("icon")));
			return ok(a.has("urlStore") ? day.put("urlStore", a.getString("urlStore")) : day);
		} else if ((m = match(r, "software/(\\d+)/info\\.json")) != null) {
			return info(app(m.group(1)));
		} else if ((m = match(r, "software/(\\d+)/reviews\\.json(?:/(\\d+))?")) != null) {
			JSONObject a = app(m.group(1));
			return a == null ? fail("Unknown app") : ok(new JSONArray(page(reviews(a), m.group(2) == null ? 1 : Integer.parseInt(m.group(2)), 10)));
		} else if ((m = match(r, "search/(.*)\\.json")) != null) {
			return search(m.group(1), p, method.equals("POST"));
		} else if ((m = match(r, "category/(\\d+)\\.json")) != null) {
			return subcats(Integer.parseInt(m.group(1)), p);
		} else if ((m = match(r, "category/(\\d+)/(popular|appsNew)\\.json")) != null) {
			return list(Integer.parseInt(m.group(1)), m.group(2).equals("appsNew"), p);
		} else if (match(r, "updates\\.json") != null) {
			return updates(p);
		} else if (match(r, "blog/category/\\d+/list\\.json") != null) {
			List<JSONObject> l = new ArrayList<>(articles.values());
			l.sort(Comparator.comparing((JSONObject a) -> a.optString("date")).reversed());
			JSONArray out = new JSONArray();
			for (JSONObject a : l) out.put(article(a));
			return ok(out);
		} else if ((m = match(r, "blog/article/(\\d+)\\.json")) != null) {
			JSONObject a = articles.get(Integer.parseInt(m.group(1)));
			if (a == null) {
				return fail("Unknown article");
			}
			JSONArray related = new JSONArray();
			for (int i = 0; i < a.getJSONArray("related").length(); i++) related.put(article(articles.get(a.getJSONArray("related").getInt(i))));
			return ok(article(a).put("related", related));
		} else if ((m = match(r, "store/(\\w+)\\.json")) != null) {
			JSONObject stores = data.getJSONObject("stores");
			return ok(stores.has(m.group(1)) ? stores.getJSONObject(m.group(1)) : stores.getJSONObject("en"));
		} else if ((m = match(r, "users/(login|signup|signupFacebook|rememberPassword)\\.json")) != null) {
			return users(m.group(1), p);
		} else if ((m = match(r, "notification/([^/]+)/(subscribe|unsubscribe)\\.json")) != null) {
			notifications.put(m.group(1), m.group(2));
			return ok(null);
		} else if ((m = match(r, "account/([^/]*)/(.+)")) != null) {
			User u = tokens.get(m.group(1));
			return u == null ? fail("Invalid token: please log in again") : account(u, m.group(2), p);
		}
		return null;
	}

	JSONObject users(String what, Map<String, String> p) throws JSONException {
		String email = p.getOrDefault("email", "").trim();
		User u = users.get(email.toLowerCase(Locale.ROOT));
		switch (what) {
		case "login":
			return u != null && u.pass.equals(p.get("pass")) ? ok(token(u)) : fail("Wrong e-mail or password");
		case "signup":
			return u != null ? fail("This e-mail is already registered") : ok(token(user(email, p.getOrDefault("pass", ""), email.replaceAll("@.*", ""))));
		case "signupFacebook":
			if (u == null) {
				u = user(email, "", p.getOrDefault("alias", email));
			}
			u.facebook = p.getOrDefault("facebook", "");
			return ok(token(u));
		default:
			return u == null ? fail("No account with this e-mail") : ok(null);
		}
	}

	JSONObject account(User u, String r, Map<String, String> p) throws JSONException {
		Matcher m;
		if (r.equals("info/basic.json")) {
			return ok(new JSONObject().put("alias", u.alias).put("img", abs("/img/user/" + u.id + "-" + u.imgVersion + ".png"))
					.put("country", u.country).put("email", u.email).put("web", u.web.isEmpty() ? JSONObject.NULL : u.web));
		} else if (r.equals("edit.json")) {
			u.alias = p.getOrDefault("alias", u.alias);
			u.web = p.getOrDefault("web", u.web);
			u.country = p.getOrDefault("pais", u.country);
			if (p.containsKey("img")) {
				u.img = p.get("img").getBytes(ISO_8859_1);
				u.imgVersion++;
			}
			return ok(null);
		} else if (r.equals("account.json")) {
			String email = p.getOrDefault("email", u.email).trim();
			User other = users.get(email.toLowerCase(Locale.ROOT));
			if (other != null && other != u) {
				return fail("This e-mail is already registered");
			}
			users.remove(u.email.toLowerCase(Locale.ROOT));
			u.email = email;
			u.pass = p.getOrDefault("pass", u.pass);
			users.put(email.toLowerCase(Locale.ROOT), u);
			tokens.values().removeIf(x -> x == u);
			return ok(token(u));
		} else if (r.equals("deleteAccount.json")) {
			users.remove(u.email.toLowerCase(Locale.ROOT));
			tokens.values().removeIf(x -> x == u);
			return ok(null);
		} else if (r.equals("lists/all.json")) {
			JSONArray out = new JSONArray();
			for (UserList l : u.lists) {
				JSONArray rows = new JSONArray();
				for (int id : l.apps) rows.put(row(apps.get(id)));
				out.put(new JSONObject().put("id", "" + l.id).put("title", l.title).put("type", l.type)
						.put("nSoftware", "" + l.apps.size()).put("apps", rows));
			}
			return ok(out);
		} else if ((m = match(r, "lists/create/(.+)/(public|private)\\.json")) != null) {
			UserList l = new UserList();
			l.id = nextId++;
			l.title = m.group(1);
			l.type = m.group(2);
			u.lists.add(l);
			return ok(null);
		} else if ((m = match(r, "software/(\\d+)/(.+)")) != null) {
			JSONObject a = app(m.group(1));
			if (a == null) {
				return fail("Unknown app");
			}
			int id = a.getInt("id");
			String rest = m.group(2);
			if ((m = match(rest, "save/(\\d+)\\.json")) != null) {
				for (UserList l : u.lists) {
					if (l.id == Integer.parseInt(m.group(1))) {
						l.apps.add(id);
						return ok(null);
					}
				}
				return fail("Unknown list");
			} else if (rest.equals("alerts/get.json")) {
				return ok(u.alerts.contains(id) ? "true" : "false");
			} else if (rest.equals("alerts/set.json")) {
				u.alerts.add(id);
				return ok(null);
			} else if (rest.equals("alerts/delete.json")) {
				u.alerts.remove(id);
				return ok(null);
			} else if ((m = match(rest, "(rating|review)/set\\.json")) != null) {
				u.ratings.put(id, Integer.parseInt(p.getOrDefault("rate", "5")));
				if (m.group(1).equals("review")) {
					u.reviews.put(id, new String[] {p.getOrDefault("review", ""), LocalDate.now().toString()});
				}
				return ok(null);
			}
		}
		return null;
	}

	// ---- catalogue replies

	JSONObject info(JSONObject a) throws JSONException {
		if (a == null) {
			return fail("Unknown app");
		}
		int id = a.getInt("id"), cat = a.getInt("cat");
		int[] bd = breakdown(a);
		int n = bd[0] + bd[1] + bd[2] + bd[3] + bd[4];
		List<JSONObject> reviews = reviews(a);
		List<JSONObject> inCat = filter(cat, "all", false);
		int saved = a.optInt("savedBy"), alerted = a.optInt("alertsBy");
		for (User u : users.values()) {
			saved += u.lists.stream().anyMatch(l -> l.apps.contains(id)) ? 1 : 0;
			alerted += u.alerts.contains(id) ? 1 : 0;
		}
		JSONObject r = new JSONObject().put("imgIcon", abs(a.getString("icon"))).put("title", a.getString("title"))
				.put("cat", cats.get(cat).getString("title")).put("idCat", "" + cat).put("totalReviews", "" + reviews.size())
				.put("minVer", a.getString("minVer")).put("idStore", a.getString("package")).put("url", abs(a.getString("apk")))
				.put("afterClick", a.optString("afterClick")).put("nRatings", "" + n).put("rating", rating(a))
				.put("moreReviews", reviews.size() > 3 ? "true" : "false");
		if (a.has("urlStore")) {
			r.put("urlStore", a.getString("urlStore"));
		}
		for (int i = 0; i < CRITERIA.length; i++) {
			r.put("n" + CRITERIA[i], n).put("val" + CRITERIA[i], "" + a.getJSONArray("criteria").getDouble(i));
		}
		JSONArray images = new JSONArray();
		for (int i = 0; i < a.getJSONArray("shots").length(); i++) {
			String shot = a.getJSONArray("shots").getString(i);
			int[] size = size(shot);
			images.put(new JSONObject().put("url", abs(shot)).put("width", "" + size[0]).put("height", "" + size[1]));
		}
		r.put("size", a.getString("size")).put("images", images);
		for (String k : new String[] {"news", "pros", "con", "reviewer", "shortReview", "review", "limitations", "requirements",
				"version", "updateDate", "publishDate", "developer"}) {
			r.put(k, a.getString(k));
		}
		r.put("downloads", downloadsText(a.getLong("downloads"))).put("posByPop", "" + (inCat.indexOf(a) + 1)).put("nAppsInCat", "" + inCat.size())
				.put("nUsersSavedApp", "" + saved).put("nUsersGetAlerts", "" + alerted);
		for (int s = 1; s <= 5; s++) {
			r.put("ratingBreakDown" + s, bd[5 - s]);
		}
		JSONArray first = new JSONArray();
		for (JSONObject v : reviews.subList(0, Math.min(3, reviews.size()))) {
			first.put(new JSONObject().put("user", v.get("user")).put("title", v.get("title")).put("rating", v.get("rating"))
					.put("date", v.get("date")).put("review", v.get("review")));
		}
		JSONArray related = new JSONArray();
		int top = cat;
		while (cats.get(top).getInt("parent") != 0) top = cats.get(top).getInt("parent");
		for (JSONObject o : filter(top, "all", false)) {
			if (o != a && related.length() < 6) related.put(linkedRow(o));
		}
		return ok(r.put("reviews", first).put("txtShare", a.getString("title") + ": " + host + "/app/" + id)
				.put("isGame", "" + isGame(a)).put("relatedApps", related));
	}

	/** Reviews newest first: those written here, then the catalogue's. */
	List<JSONObject> reviews(JSONObject a) throws JSONException {
		int id = a.getInt("id");
		List<JSONObject> out = new ArrayList<>();
		for (User u : users.values()) {
			String[] v = u.reviews.get(id);
			if (v != null) {
				out.add(0, new JSONObject().put("user", u.alias).put("img", abs("/img/user/" + u.id + "-" + u.imgVersion + ".png"))
						.put("rating", "" + u.ratings.get(id)).put("title", "").put("review", v[0]).put("date", v[1])
						.put("pros", "").put("con", ""));
			}
		}
		for (JSONObject v : objects(a.getJSONArray("reviews"))) {
			JSONObject o = new JSONObject().put("user", v.getString("user")).put("img", abs("/img/avatar/" + v.getString("user") + ".png"))
					.put("rating", "" + v.getInt("rating")).put("title", v.getString("title")).put("review", v.getString("review"))
					.put("date", v.getString("date")).put("pros", v.optString("pros")).put("con", v.optString("con"));
			if (v.has("ratings")) {
				JSONObject sub = new JSONObject();
				for (int i = 0; i < SUB_RATINGS.length; i++) sub.put(SUB_RATINGS[i], "" + v.getJSONArray("ratings").getInt(i));
				o.put("ratings", sub);
			}
			out.add(o);
		}
		return out;
	}

	JSONObject list(int cat, boolean byDate, Map<String, String> p) throws JSONException {
		if (!cats.containsKey(cat)) {
			return fail("Unknown category");
		}
		Map<String, String> f = query(p.getOrDefault("filters", ""), new HashMap<>());
		List<JSONObject> l = filter(cat, f.getOrDefault("type", "all"), "recommended".equals(f.get("appsType")));
		if (byDate) {
			l.sort(Comparator.comparing((JSONObject a) -> a.optString("updateDate")).reversed());
		}
		return ok(rows(page(l, num(p.get("page"), 1), num(p.get("nResults"), 10))));
	}

	JSONObject subcats(int id, Map<String, String> p) throws JSONException {
		if (!cats.containsKey(id)) {
			return fail("Unknown category");
		}
		String type = query(p.getOrDefault("filters", ""), new HashMap<>()).getOrDefault("type", "all");
		JSONArray subs = new JSONArray();
		for (JSONObject c : cats.values()) {
			if (c.getInt("parent") == id && typeOk(under(c.getInt("id"), GAMES), type)) {
				subs.put(new JSONObject().put("id", c.getInt("id")).put("title", c.getString("title"))
						.put("desc", c.getString("desc")).put("img", abs(c.getString("img"))));
			}
		}
		return ok(new JSONObject().put("title", cats.get(id).getString("title")).put("subcats", subs));
	}

	/** POST: the search page (with "noresults"); GET: the suggestions under the search box. */
	JSONObject search(String keyword, Map<String, String> p, boolean full) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject a : filter(0, "all", false)) {
			String title = a.getString("title").toLowerCase(Locale.ROOT);
			if (Arrays.stream(keyword.toLowerCase(Locale.ROOT).split("[\\s+.,]+")).allMatch(title::contains)) l.add(a);
		}
		if (!full) {
			JSONArray out = new JSONArray();
			for (JSONObject a : page(l, 1, 6)) out.put(new JSONObject().put("id", a.getInt("id")).put("title", a.getString("title")).put("imgIcon", abs(a.getString("icon"))));
			return ok(out);
		}
		if (l.isEmpty()) {
			return new JSONObject().put("code", "noresults").put("error", "No results for " + keyword);
		}
		JSONArray rows = new JSONArray();
		for (JSONObject a : page(l, num(p.get("page"), 1), num(p.get("nResults"), 10))) {
			JSONObject o = linkedRow(a);
			if (a.has("sponsor")) o.put("campaign", a.getString("sponsor"));
			rows.put(o);
		}
		return ok(rows).put("type", "busqueda");
	}

	JSONObject updates(Map<String, String> p) throws JSONException {
		JSONArray out = new JSONArray();
		for (Map.Entry<String, String> e : p.entrySet()) {
			JSONObject a = byPackage.get(e.getKey());
			if (a != null && newer(a.getString("version"), e.getValue())) {
				out.put(new JSONObject().put("title", a.getString("title")).put("package", a.getString("package"))
						.put("version", a.getString("version")).put("imgIcon", abs(a.getString("icon"))).put("size", a.getString("size"))
						.put("url", abs(a.getString("apk"))).put("id", "" + a.getInt("id")));
			}
		}
		return ok(out);
	}

	JSONObject article(JSONObject a) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : new String[] {"id", "date", "title", "description", "author"}) o.put(k, a.get(k));
		return o.put("img", abs(a.getString("img"))).put("authorImg", abs(a.getString("authorImg")));
	}

	// ---- recommender service, events and click pings

	JSONObject recommender(String r, Map<String, String> p) throws JSONException {
		Matcher m;
		if ((m = match(r, "(recommendations_ads|recommendations/likes|recommendations/unlikes)/([^/]*)/([^/]*)")) != null) {
			Set<String> liked = likes.getOrDefault(m.group(2), new LinkedHashSet<>()), unliked = unlikes.getOrDefault(m.group(2), new LinkedHashSet<>());
			List<String> packages = new ArrayList<>(m.group(1).endsWith("unlikes") ? unliked : liked);
			if (m.group(1).equals("recommendations_ads")) {
				// Each user keeps a block of six until every card in it is rated, and gets its unrated rest.
				packages = blocks.computeIfAbsent(m.group(2), k -> new ArrayList<>());
				packages.removeIf(pk -> liked.contains(pk) || unliked.contains(pk));
				// A new block: featured apps first, then the rest; the first sponsored one goes third.
				String ad = null;
				List<JSONObject> l = packages.isEmpty() ? filter(0, "all", false) : new ArrayList<>();
				l.sort(Comparator.comparing((JSONObject a) -> !a.optBoolean("featured")));
				for (JSONObject a : l) {
					String pk = a.getString("package");
					if (pk.equals(SELF) || liked.contains(pk) || unliked.contains(pk)) continue;
					if (a.has("sponsor") && ad == null) ad = pk;
					else if (packages.size() < 6) packages.add(pk);
				}
				if (ad != null) {
					packages.add(Math.min(2, packages.size()), ad);
					if (packages.size() > 6) packages.remove(6);
				}
			}
			JSONArray out = new JSONArray();
			for (String pk : packages) {
				if (byPackage.containsKey(pk)) out.put(recommendation(byPackage.get(pk)));
			}
			return ok(out);
		} else if ((m = match(r, "events/([^/]*)")) != null) {
			String id = m.group(1), event = p.getOrDefault("event", ""), pk = p.getOrDefault("package", "");
			events.computeIfAbsent(id, k -> new JSONArray()).put(new JSONObject(p));
			if (event.equals("like") || event.equals("unlike")) {
				(event.equals("like") ? likes : unlikes).computeIfAbsent(id, k -> new LinkedHashSet<>()).add(pk);
				(event.equals("like") ? unlikes : likes).getOrDefault(id, new HashSet<>()).remove(pk);
			} else if (event.equals("rating")) {
				recRatings.computeIfAbsent(id, k -> new JSONObject()).put(pk, p.getOrDefault("value", ""));
			}
			return ok(null);
		}
		return null;
	}

	JSONObject recommendation(JSONObject a) throws JSONException {
		int[] bd = breakdown(a);
		JSONArray images = new JSONArray();
		for (int i = 0; i < a.getJSONArray("shots").length(); i++) images.put(abs(a.getJSONArray("shots").getString(i)));
		JSONObject o = new JSONObject().put("package_name", a.getString("package")).put("title", a.getString("title"))
				.put("developer", a.getString("developer")).put("free", Double.parseDouble(a.getString("price")) == 0)
				.put("icon", abs(a.getString("icon"))).put("images", images)
				.put("rating", new JSONObject().put("num_ratings", "" + (bd[0] + bd[1] + bd[2] + bd[3] + bd[4]))
						.put("value", "" + Math.round(Double.parseDouble(rating(a)) * 20)));
		if (a.has("sponsor")) {
			return o.put("urlStore", "https://play.google.com/store/apps/details?id=" + a.getString("package")).put("idAnunciante", a.getString("sponsor"));
		}
		String editor = a.getString("reviewer");
		return o.put("editor", new JSONObject().put("name", editor).put("icon", abs("/img/editor/" + editor.replaceAll(" .*", "").toLowerCase(Locale.ROOT) + ".png")));
	}

	JSONObject ping(String path, Map<String, String> p) throws JSONException {
		pings.put(new JSONObject().put("id", path.replaceAll("^/Featured/Ping/[^/]+/|/$", ""))
				.put("androidId", p.getOrDefault("androidId", "")).put("advertisingId", p.getOrDefault("advertisingId", "")));
		return ok(null);
	}

	JSONObject state() throws JSONException {
		return new JSONObject().put("pings", pings).put("events", new JSONObject(events)).put("likes", new JSONObject(likes))
				.put("unlikes", new JSONObject(unlikes)).put("ratings", new JSONObject(recRatings))
				.put("notifications", notifications).put("downloads", downloadCounts);
	}

	// ---- files: changelog page, APKs and placeholder images

	String changelog() throws JSONException {
		StringBuilder s = new StringBuilder("<html><body><h1>Changelog</h1>");
		for (int i = 0; i < data.getJSONArray("changelog").length(); i++) {
			JSONArray v = data.getJSONArray("changelog").getJSONArray(i);
			s.append("<h2>").append(v.getString(0)).append("</h2><p>").append(v.getString(1)).append("</p>");
		}
		return s.append("</body></html>").toString();
	}

	/** A small zip standing in for the APK of /download/<package>.apk (/download/app: this app's own). */
	byte[] apk(String path) throws IOException, JSONException {
		String pk = path.equals("/download/app") ? SELF : path.replaceAll("^/download/|\\.apk$", "");
		JSONObject a = byPackage.get(pk);
		if (a == null) {
			return null;
		}
		downloadCounts.put(pk, downloadCounts.optInt(pk) + 1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("stand-in.txt"));
			zip.write((pk + " " + a.getString("version") + "\n").getBytes(UTF_8));
		}
		return out.toByteArray();
	}

	/** A solid-colour PNG, its colour taken from the path and its size from a "WxH" name ending (96x96 else); avatars uploaded here as they were sent. */
	byte[] image(String path) throws IOException {
		Matcher m = match(path, "/img/user/(\\d+)-\\d+\\.png");
		for (User u : users.values()) {
			if (m != null && u.id == Integer.parseInt(m.group(1)) && u.img != null) {
				return u.img;
			}
		}
		int[] size = size(path);
		int rgb = path.hashCode() | 0x404040;
		byte[] row = new byte[1 + 3 * size[0]];
		for (int x = 0; x < size[0]; x++) {
			row[1 + 3 * x] = (byte) (rgb >> 16);
			row[2 + 3 * x] = (byte) (rgb >> 8);
			row[3 + 3 * x] = (byte) rgb;
		}
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < size[1]; y++) z.write(row);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		header.write(int4(size[0]));
		header.write(int4(size[1]));
		header.write(new byte[] {8, 2, 0, 0, 0}); // 8-bit RGB
		chunk(png, "IHDR", header.toByteArray());
		chunk(png, "IDAT", pixels.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	static void chunk(ByteArrayOutputStream png, String type, byte[] body) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(ISO_8859_1));
		crc.update(body);
		png.write(int4(body.length));
		png.write(type.getBytes(ISO_8859_1));
		png.write(body);
		png.write(int4(crc.getValue()));
	}

	static byte[] int4(long v) {
		return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
	}

	// ---- helpers

	/** Apps under a category, of a type (games, nogames, all), optionally only the featured ones; most downloaded first. */
	List<JSONObject> filter(int cat, String type, boolean featured) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject a : apps.values()) {
			if (under(a.optInt("cat"), cat) && typeOk(isGame(a), type) && (!featured || a.optBoolean("featured"))) l.add(a);
		}
		l.sort(Comparator.comparingLong((JSONObject a) -> a.optLong("downloads")).reversed());
		return l;
	}

	JSONObject row(JSONObject a) throws JSONException {
		return new JSONObject().put("id", a.getInt("id")).put("title", a.getString("title")).put("cat", cats.get(a.getInt("cat")).getString("title"))
				.put("price", a.getString("price")).put("rating", rating(a)).put("imgIcon", abs(a.getString("icon")))
				.put("downloads", downloadsText(a.getLong("downloads"))).put("idStore", a.getString("package"));
	}

	/** A row with the app's store link, when it has one. */
	JSONObject linkedRow(JSONObject a) throws JSONException {
		return a.optString("urlStore").isEmpty() ? row(a) : row(a).put("urlStore", a.getString("urlStore"));
	}

	JSONArray rows(List<JSONObject> l) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject a : l) out.put(row(a));
		return out;
	}

	/** Star counts 5..1: the catalogue's plus the ratings given here. */
	int[] breakdown(JSONObject a) {
		int[] bd = new int[5];
		for (int i = 0; i < 5; i++) bd[i] = a.optJSONArray("breakdown").optInt(i);
		for (User u : users.values()) {
			Integer r = u.ratings.get(a.optInt("id"));
			if (r != null && r >= 1 && r <= 5) bd[5 - r]++;
		}
		return bd;
	}

	String rating(JSONObject a) {
		int[] bd = breakdown(a);
		double sum = 0, n = 0;
		for (int i = 0; i < 5; i++) {
			sum += (5 - i) * bd[i];
			n += bd[i];
		}
		return String.format(Locale.US, "%.1f", n == 0 ? 0 : sum / n);
	}

	/** 12,500,000 -> "10,000,000+" */
	static String downloadsText(long n) {
		long step = 1;
		while (step * 10 <= n) step *= 10;
		return String.format(Locale.US, "%,d+", n >= 5 * step ? 5 * step : step);
	}

	static boolean newer(String a, String b) {
		String[] x = a.split("\\D+"), y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long u = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, v = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
			if (u != v) return u > v;
		}
		return false;
	}

	boolean isGame(JSONObject a) {
		return under(a.optInt("cat"), GAMES);
	}

	boolean under(int cat, int ancestor) {
		for (int c = cat; c != -1; c = cats.get(c).optInt("parent")) {
			if (c == ancestor) return true;
		}
		return false;
	}

	static boolean typeOk(boolean game, String type) {
		return type.equals("games") ? game : !type.equals("nogames") || !game;
	}

	JSONObject app(String id) {
		return apps.get(Integer.parseInt(id));
	}

	String token(User u) {
		String t = String.format("%016x", random.nextLong());
		tokens.put(t, u);
		return t;
	}

	User user(String email, String pass, String alias) {
		User u = new User();
		u.id = nextId++;
		u.email = email;
		u.pass = pass;
		u.alias = alias;
		users.put(email.toLowerCase(Locale.ROOT), u);
		return u;
	}

	String abs(String path) {
		return host + path;
	}

	static <T> List<T> page(List<T> l, int page, int n) {
		return l.subList(Math.min(l.size(), (page - 1) * n), Math.min(l.size(), page * n));
	}

	static int[] size(String path) {
		Matcher m = Pattern.compile("(\\d+)x(\\d+)\\.png$").matcher(path);
		return m.find() ? new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))} : new int[] {96, 96};
	}

	static int num(String s, int otherwise) {
		return s == null || s.isEmpty() ? otherwise : Integer.parseInt(s);
	}

	static Matcher match(String s, String regex) {
		Matcher m = Pattern.compile(regex).matcher(s);
		return m.matches() ? m : null;
	}

	static List<JSONObject> objects(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) l.add(a.optJSONObject(i));
		return l;
	}

	static JSONObject ok(Object response) throws JSONException {
		JSONObject o = new JSONObject().put("code", "ok");
		return response == null ? o : o.put("response", response);
	}

	static JSONObject fail(String error) throws JSONException {
		return new JSONObject().put("code", "error").put("error", error);
	}

	/** The query string and the form or multipart body (a file part's bytes kept as ISO-8859-1 text). */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = query(ex.getRequestURI().getRawQuery(), new LinkedHashMap<>());
		p.remove("key");
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
		if (type.startsWith("multipart/")) {
			for (String part : body.split(Pattern.quote("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")))) {
				int i = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
				if (i >= 0 && name.find() && name.start() < i && part.endsWith("\r\n")) {
					String value = part.substring(i + 4, part.length() - 2);
					p.put(name.group(1), part.substring(0, i).contains("filename=") ? value : new String(value.getBytes(ISO_8859_1), UTF_8));
				}
			}
		} else {
			query(new String(body.getBytes(ISO_8859_1), UTF_8), p);
		}
		return p;
	}

	static Map<String, String> query(String q, Map<String, String> p) {
		for (String kv : q == null ? new String[0] : q.split("&")) {
			int i = kv.indexOf('=');
			if (!kv.isEmpty()) {
				p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		}
		return p;
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
