/*
 * A stand-in for the app's backend, for tests and the start command. It answers the app's wire
 * protocol on 127.0.0.1 from the albums in stubs/albums.json and keeps what the app uploads.
 */
package org.velreren.stub;

import com.caucho.hessian.io.Hessian2Output;
import com.caucho.hessian.io.SerializerFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import hessian.ViewObject;
import hessian._A;
import hessian._R;
import hessian._T;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves, on http://127.0.0.1:PORT/:
 * <ul>
 * <li>iface/initApp, iface/iface12 (search), iface/suggest, iface/feedback, iface/exceptionLog: JSON in the
 * {"response":{"header":{...},"result":{...}}} envelope;</li>
 * <li>hessian?op=index|category|album: one object written with Hessian2Output (ViewObject, _A or null);</li>
 * <li>addr/&lt;tvid&gt; ({"l": media address}), media/&lt;name&gt; (placeholder bytes), img/&lt;albumId&gt;.png (the
 * poster of the album's channel);</li>
 * <li>POST kdb (form field kdb), POST vv, POST stat (text bodies), and GET log, which lists every kept
 * record as "&lt;kind&gt;\t&lt;payload&gt;" (kind = kdb|vv|stat|feedback|exceptionLog).</li>
 * </ul>
 * Records are single lines: backslash, CR, LF and tab in a payload are written as \\, \r, \n and \t. They
 * are kept in memory and appended to target/stand-in.log.
 */
public class StandInServer {

	private static final int PAGE_SIZE = 10;
	private static final int RECOMMEND_SIZE = 6;
	private static final int SEARCH_RESULT_COMMENDATORY = 1;

	private final HttpServer server;
	private final ExecutorService executor;
	private final String base;
	private final Map<String, Object> app;
	private final List<Map<String, Object>> channels;
	private final List<Map<String, Object>> albums;
	private final List<String> records = Collections.synchronizedList(new ArrayList<String>());
	private final File logFile = new File("target", "stand-in.log");
	private final String newestYear;

	/** Starts a server on the given port of 127.0.0.1; 0 picks a free port. */
	public static StandInServer start(int port) {
		try {
			return new StandInServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Runs the stand-in on port args[0] (default 8765) until the process is killed. */
	public static void main(String[] args) throws InterruptedException {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("stand-in server at " + s.getBase());
		Thread.currentThread().join();
	}

	@SuppressWarnings("unchecked")
	private StandInServer(int port) throws IOException {
		Map<String, Object> data = (Map<String, Object>) new Json(new String(resource("albums.json"), StandardCharsets.UTF_8)).value();
		app = (Map<String, Object>) data.get("app");
		channels = (List<Map<String, Object>>) data.get("channels");
		albums = (List<Map<String, Object>>) data.get("albums");
		newestYear = albums.isEmpty() ? "" : str(sorted(albums, newest()).get(0), "year");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** "http://127.0.0.1:&lt;port&gt;/". */
	public String getBase() {
		return base;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** A copy of the records kept so far, oldest first, each "&lt;kind&gt;\t&lt;payload&gt;". */
	public List<String> received() {
		synchronized (records) {
			return new ArrayList<String>(records);
		}
	}

	// ---- dispatch ----

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().substring(1);
			String rawQuery = ex.getRequestURI().getRawQuery();
			Map<String, String> q = params(rawQuery);
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			if (path.equals("iface/initApp")) {
				json(ex, envelope(header(0), initApp(q)));
			} else if (path.equals("iface/iface12")) {
				json(ex, search(q));
			} else if (path.equals("iface/suggest")) {
				json(ex, envelope(header(0), suggest(q)));
			} else if (path.equals("iface/feedback") || path.equals("iface/exceptionLog")) {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> e : q.entrySet())
					sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
				record(path.substring("iface/".length()), sb.toString());
				json(ex, envelope(header(0), null));
			} else if (path.equals("hessian")) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				Hessian2Output out = new Hessian2Output(bos);
				out.setSerializerFactory(new SerializerFactory(StandInServer.class.getClassLoader()));
				out.writeObject(hessian(q));
				out.flush();
				send(ex, 200, "application/x-hessian", bos.toByteArray());
			} else if (path.startsWith("addr/")) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("l", base + "media/" + path.substring("addr/".length()) + ".mp4");
				json(ex, m);
			} else if (path.startsWith("media/")) {
				send(ex, 200, path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "video/mp4",
						(path.endsWith(".m3u8") ? "#EXTM3U\n#EXT-X-ENDLIST\n" : "stand-in media").getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("img/") && path.endsWith(".png")) {
				Map<String, Object> a = album(toInt(path.substring(4, path.length() - 4), -1));
				if (a == null)
					send(ex, 404, "text/plain", "no such album".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "image/png", resource("posters/" + toInt(a.get("cid"), 0) + ".png"));
			} else if (path.equals("kdb")) {
				Map<String, String> form = params(body);
				String kdb = form.containsKey("kdb") ? form.get("kdb") : q.containsKey("kdb") ? q.get("kdb") : body;
				record("kdb", kdb);
				text(ex, "ok");
			} else if (path.equals("vv") || path.equals("stat")) {
				record(path, body);
				text(ex, "ok");
			} else if (path.equals("log")) {
				StringBuilder sb = new StringBuilder();
				for (String r : received())
					sb.append(r).append('\n');
				text(ex, sb.toString());
			} else {
				send(ex, 404, "text/plain", ("not served: " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception | LinkageError e) {
			// LinkageError: the hessian DTOs need android-all on the classpath (they mention Cursor).
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	// ---- iface (JSON) ----

	/** The data file's "app" entry (device type, TS types, P2P flag, newest version) and a device id made from the caller's id. */
	private Map<String, Object> initApp(Map<String, String> q) {
		Map<String, Object> r = new LinkedHashMap<String, Object>(app);
		r.put("did", "did-" + get(q, "id"));
		r.put("url", base + r.remove("apk"));
		return r;
	}

	/**
	 * Albums whose title, main actors or tag contain the keyword (ignoring case), optionally limited
	 * to category_id, paged by page_number/page_size. Without a match: respcode 1 and the top-scored
	 * albums.
	 */
	private Map<String, Object> search(Map<String, String> q) {
		String kw = get(q, "keyword").trim().toLowerCase(Locale.ROOT);
		List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
		if (kw.length() > 0)
			for (Map<String, Object> a : albums)
				if (str(a, "title").toLowerCase(Locale.ROOT).contains(kw) || str(a, "mainactors").toLowerCase(Locale.ROOT).contains(kw)
						|| str(a, "tag").toLowerCase(Locale.ROOT).contains(kw))
					hits.add(a);
		int respcode = 0;
		if (hits.isEmpty()) {
			respcode = SEARCH_RESULT_COMMENDATORY;
			hits = sorted(albums, byScore());
			hits = hits.subList(0, Math.min(RECOMMEND_SIZE, hits.size()));
		}
		Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
		for (Map<String, Object> a : hits)
			counts.merge(toInt(a.get("cid"), 0), 1, Integer::sum);
		List<Map.Entry<Integer, Integer>> byCount = new ArrayList<Map.Entry<Integer, Integer>>(counts.entrySet());
		byCount.sort((x, y) -> y.getValue() - x.getValue());
		List<Object> weight = new ArrayList<Object>();
		for (Map.Entry<Integer, Integer> e : byCount) {
			Map<String, Object> w = new LinkedHashMap<String, Object>();
			w.put("count", e.getValue());
			w.put("category_id", e.getKey());
			w.put("category_name", channelName(e.getKey()));
			weight.add(w);
		}
		int cid = toInt(q.get("category_id"), 0);
		if (cid > 0 && respcode == 0) {
			List<Map<String, Object>> inCid = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : hits)
				if (toInt(a.get("cid"), 0) == cid)
					inCid.add(a);
			hits = inCid;
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> a : page(hits, toInt(q.get("page_number"), 1), toInt(q.get("page_size"), PAGE_SIZE)))
			list.add(searchAlbum(a));
		Map<String, Object> weights = new LinkedHashMap<String, Object>();
		weights.put("weight", weight);
		Map<String, Object> albumsObj = new LinkedHashMap<String, Object>();
		albumsObj.put("album", list);
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("weights", weights);
		result.put("albums", albumsObj);
		Map<String, Object> header = header(respcode);
		header.put("total", hits.size());
		return envelope(header, result);
	}

	private Map<String, Object> searchAlbum(Map<String, Object> a) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("album_id", toInt(a.get("id"), -1));
		m.put("category_id", toInt(a.get("cid"), 0));
		m.put("episode_count", toInt(a.get("episode_count"), 0));
		m.put("tv_sets", toInt(a.get("tv_sets"), 0));
		m.put("voters", toInt(a.get("voters"), 0));
		m.put("download", toInt(a.get("download"), 0));
		m.put("duration", str(a, "duration"));
		m.put("score", str(a, "score"));
		m.put("title", str(a, "title"));
		m.put("img", img(a));
		m.put("year", str(a, "year"));
		m.put("tag", str(a, "tag"));
		m.put("mainactors", str(a, "mainactors"));
		m.put("directors", str(a, "directors"));
		m.put("tv_focus", str(a, "tv_focus"));
		m.put("cn_year", str(a, "cn_year"));
		m.put("qiyi_year", str(a, "qiyi_year"));
		m.put("first_issue_time", str(a, "first_issue_time"));
		m.put("column_name", str(a, "column_name"));
		m.put("desc", str(a, "desc"));
		return m;
	}

	/** Up to size (default 10) titles containing the keyword. */
	private Map<String, Object> suggest(Map<String, String> q) {
		String kw = get(q, "keyword").trim().toLowerCase(Locale.ROOT);
		int size = toInt(q.get("size"), 10);
		List<Object> s = new ArrayList<Object>();
		for (Map<String, Object> a : albums)
			if (kw.length() > 0 && s.size() < size && str(a, "title").toLowerCase(Locale.ROOT).contains(kw))
				s.add(str(a, "title"));
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("suggest", s);
		return r;
	}

	// ---- hessian ----

	private Object hessian(Map<String, String> q) {
		String op = get(q, "op");
		if (op.equals("index"))
			return index();
		if (op.equals("category"))
			return category(q);
		if (op.equals("album"))
			return albumReply(q);
		return null;
	}

	/** nav {0..n-1 -> [cId, cOrder, cName]}, one id list "首页~0" with every album (newest first). */
	private ViewObject index() {
		ViewObject v = new ViewObject();
		v.nav = new HashMap<Object, List<Object>>();
		for (int i = 0; i < channels.size(); i++) {
			List<Object> nav = new ArrayList<Object>();
			nav.add(toInt(channels.get(i).get("id"), 0));
			nav.add(i + 1);
			nav.add(str(channels.get(i), "name"));
			v.nav.put(Integer.valueOf(i), nav);
		}
		List<Map<String, Object>> all = sorted(albums, newest());
		fill(v, all, "首页~0", all.size());
		return v;
	}

	/**
	 * Albums of channel cid (0 = all, newest first) having one of the hot-word ids (`ids`, the channel
	 * id then the hot-word ids, comma list; none or "0" = no filter), sorted by sort=5 (newest), else hot=1 (play count), else score; one
	 * page of `size` (10), without albumIdList and albumArray when the page is empty. hotdate is accepted but
	 * the data has no per-period counts.
	 */
	private ViewObject category(Map<String, String> q) {
		int cid = toInt(q.get("cid"), 0);
		Set<String> ids = new HashSet<String>();
		String[] idArr = get(q, "ids").split(",");
		for (int i = 1; i < idArr.length; i++)
			if (idArr[i].trim().length() > 0)
				ids.add(idArr[i].trim());
		if (ids.contains("0"))
			ids.clear();
		List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : albums) {
			if (cid != 0 && toInt(a.get("cid"), 0) != cid)
				continue;
			if (!ids.isEmpty() && Collections.disjoint(ids, strings(a.get("hot"))))
				continue;
			hits.add(a);
		}
		Comparator<Map<String, Object>> order = cid == 0 || "5".equals(get(q, "sort")) ? newest()
				: "1".equals(get(q, "hot")) ? byPlays() : byScore();
		hits = sorted(hits, order);
		ViewObject v = new ViewObject();
		List<Map<String, Object>> page = page(hits, toInt(q.get("page"), 1), toInt(q.get("size"), PAGE_SIZE));
		// An empty page has no id list: the app takes a null albumIdList as "nothing found".
		if (!page.isEmpty())
			fill(v, page, channelName(cid) + "~" + cid, hits.size());
		return v;
	}

	private void fill(ViewObject v, List<Map<String, Object>> page, String name, int total) {
		List<String> idlist = new ArrayList<String>();
		v.albumArray = new HashMap<Integer, Object>();
		for (Map<String, Object> a : page) {
			idlist.add(String.valueOf(toInt(a.get("id"), -1)));
			v.albumArray.put(toInt(a.get("id"), -1), toA(a));
		}
		Map<String, Object> entry = new HashMap<String, Object>();
		entry.put("idlist", idlist);
		entry.put("name", name);
		entry.put("totalidnum", total);
		v.albumIdList = new ArrayList<Map<String, Object>>();
		v.albumIdList.add(entry);
	}

	/**
	 * The album with tv {0: current episode, 1: next episode if any}; current is the episode with _id
	 * tvid (unless absent or -1), else the one with _od od, else the first. Unknown aid: null.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private _A albumReply(Map<String, String> q) {
		Map<String, Object> a = album(toInt(q.get("aid"), -1));
		if (a == null)
			return null;
		_A o = toA(a);
		List<Map<String, Object>> eps = (List<Map<String, Object>>) a.get("episodes");
		int tvid = toInt(q.get("tvid"), -1), od = toInt(q.get("od"), -1), cur = -1;
		for (int i = 0; tvid != -1 && cur < 0 && i < eps.size(); i++)
			if (toInt(eps.get(i).get("id"), 0) == tvid)
				cur = i;
		for (int i = 0; cur < 0 && i < eps.size(); i++)
			if (toInt(eps.get(i).get("od"), 0) == od)
				cur = i;
		boolean ts = Boolean.TRUE.equals(a.get("ts")) && get(q, "ts").length() > 0;
		Map tv = new HashMap();
		if (!eps.isEmpty()) {
			cur = Math.max(cur, 0);
			tv.put(0, toT(eps.get(cur), ts));
			if (cur + 1 < eps.size())
				tv.put(1, toT(eps.get(cur + 1), ts));
			// every episode as "_id~_n~_od", the form the app keeps for an album's episode list
			List<String> other = new ArrayList<String>();
			for (Map<String, Object> e : eps)
				other.add(toInt(e.get("id"), -1) + "~" + str(e, "n") + "~" + toInt(e.get("od"), 0));
			tv.put("other", other);
		}
		o.tv = tv;
		return o;
	}

	private _A toA(Map<String, Object> a) {
		_A o = new _A();
		int vv = toInt(a.get("vv"), 0), voters = toInt(a.get("voters"), 0);
		o._id = toInt(a.get("id"), -1);
		o._cid = toInt(a.get("cid"), 0);
		o.p_s = toInt(a.get("episode_count"), 0);
		o._tvs = toInt(a.get("tv_sets"), 0);
		o._vt = voters;
		o._dl = toInt(a.get("download"), 0);
		o.up = voters * 9 / 10;
		o.down = voters / 10;
		o._ip = 0;
		o._pc = vv;
		o.t_pc = vv;
		o.is_h = vv >= 100000 ? 1 : 0;
		o.is_n = str(a, "year").compareTo(newestYear) >= 0 ? 1 : 0;
		o._t = str(a, "title");
		o._img = img(a);
		o.v2_img = img(a);
		o._sc = str(a, "score");
		o.tag = str(a, "tag");
		o._dn = str(a, "duration");
		o._da = str(a, "directors");
		o._ma = str(a, "mainactors");
		o._as = str(a, "guests");
		o._ct = str(a, "first_issue_time");
		o.year = str(a, "year");
		o.desc = str(a, "desc");
		o.clm = str(a, "column_name");
		o.cn_year = str(a, "cn_year");
		o.qiyi_year = str(a, "qiyi_year");
		o.fst_time = str(a, "first_issue_time");
		o.tvfcs = str(a, "tv_focus");
		return o;
	}

	private _T toT(Map<String, Object> e, boolean ts) {
		_T t = new _T();
		int id = toInt(e.get("id"), -1);
		t._id = id;
		t._n = str(e, "n");
		t._dn = str(e, "dn");
		t._od = toInt(e.get("od"), 0);
		t._res = 1;
		t.s_t = str(e, "s_t");
		t.e_t = str(e, "e_t");
		t.desc = str(e, "desc");
		t.url = base + "addr/" + id;
		t.res = new ArrayList<_R>();
		t.res.add(r(1, base + "media/" + id + ".mp4"));
		if (ts) {
			t.ts_res = new ArrayList<_R>();
			t.ts_res.add(r(4, base + "media/" + id + "_4.m3u8"));
			t.ts_res.add(r(8, base + "media/" + id + "_8.m3u8"));
		}
		return t;
	}

	private static _R r(int type, String vid) {
		_R r = new _R();
		r.r_t = type;
		r.vid = vid;
		return r;
	}

	// ---- data helpers ----

	private Map<String, Object> album(int id) {
		for (Map<String, Object> a : albums)
			if (toInt(a.get("id"), -2) == id)
				return a;
		return null;
	}

	private String channelName(int cid) {
		for (Map<String, Object> c : channels)
			if (toInt(c.get("id"), -1) == cid)
				return str(c, "name");
		return "";
	}

	private String img(Map<String, Object> a) {
		return base + "img/" + toInt(a.get("id"), -1) + ".png";
	}

	private static Comparator<Map<String, Object>> newest() {
		return (x, y) -> {
			int c = str(y, "cn_year").compareTo(str(x, "cn_year"));
			return c != 0 ? c : Integer.compare(toInt(y.get("id"), 0), toInt(x.get("id"), 0));
		};
	}

	private static Comparator<Map<String, Object>> byPlays() {
		return (x, y) -> Integer.compare(toInt(y.get("vv"), 0), toInt(x.get("vv"), 0));
	}

	private static Comparator<Map<String, Object>> byScore() {
		return (x, y) -> Double.compare(toDouble(str(y, "score")), toDouble(str(x, "score")));
	}

	private static List<Map<String, Object>> sorted(List<Map<String, Object>> list, Comparator<Map<String, Object>> order) {
		List<Map<String, Object>> copy = new ArrayList<Map<String, Object>>(list);
		Collections.sort(copy, order);
		return copy;
	}

	/** Page pageNo (1-based) of the given size; empty past the end. */
	private static <T> List<T> page(List<T> list, int pageNo, int size) {
		int from = Math.max(pageNo - 1, 0) * Math.max(size, 1);
		return from >= list.size() ? new ArrayList<T>() : new ArrayList<T>(list.subList(from, Math.min(from + size, list.size())));
	}

	private static Set<String> strings(Object list) {
		Set<String> s = new HashSet<String>();
		if (list instanceof List)
			for (Object o : (List<?>) list)
				s.add(String.valueOf(o));
		return s;
	}

	private static String str(Map<String, ?> m, String key) {
		Object v = m.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	private static String get(Map<String, String> q, String key) {
		String v = q.get(key);
		return v == null ? "" : v;
	}

	private static int toInt(Object v, int def) {
		if (v instanceof Number)
			return ((Number) v).intValue();
		try {
			return Integer.parseInt(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static double toDouble(String v) {
		try {
			return Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---- records ----

	private synchronized void record(String kind, String payload) {
		String line = kind + "\t" + payload.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace("\t", "\\t");
		records.add(line);
		try {
			logFile.getAbsoluteFile().getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(logFile, true)) {
				out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			System.err.println("stand-in: cannot append to " + logFile + ": " + e);
		}
	}

	// ---- http helpers ----

	/** The query's parameters; a repeated one keeps its first value, as a server that reads the first would. */
	private static Map<String, String> params(String raw) throws IOException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (raw == null || raw.length() == 0)
			return m;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				m.putIfAbsent(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (IllegalArgumentException e) {
				m.putIfAbsent(k, v);
			}
		}
		return m;
	}

	private static Map<String, Object> header(int respcode) {
		Map<String, Object> h = new LinkedHashMap<String, Object>();
		h.put("respcode", respcode);
		return h;
	}

	private static Map<String, Object> envelope(Map<String, Object> header, Map<String, Object> result) {
		Map<String, Object> response = new LinkedHashMap<String, Object>();
		response.put("header", header);
		if (result != null)
			response.put("result", result);
		Map<String, Object> root = new LinkedHashMap<String, Object>();
		root.put("response", response);
		return root;
	}

	private static void json(HttpExchange ex, Object value) throws IOException {
		StringBuilder sb = new StringBuilder();
		Json.write(sb, value);
		send(ex, 200, "application/json; charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void text(HttpExchange ex, String s) throws IOException {
		send(ex, 200, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	/** A data file from the classpath ("stubs/&lt;name&gt;"), else from stubs/data/ under the working directory. */
	private static byte[] resource(String name) throws IOException {
		InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("stubs/" + name);
		if (in == null)
			in = new FileInputStream(new File("stubs/data", name));
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	/** A small JSON reader (objects -> LinkedHashMap, arrays -> ArrayList, numbers -> Long/Double) and writer. */
	static final class Json {
		private final String s;
		private int i;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			skip();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				i++;
				for (skip(); s.charAt(i) != '}'; skip()) {
					String k = string();
					skip();
					expect(':');
					m.put(k, value());
					skip();
					if (s.charAt(i) == ',')
						i++;
					skip();
				}
				i++;
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<Object>();
				i++;
				for (skip(); s.charAt(i) != ']'; skip()) {
					l.add(value());
					skip();
					if (s.charAt(i) == ',')
						i++;
				}
				i++;
				return l;
			}
			if (c == '"')
				return string();
			for (String word : new String[] { "true", "false", "null" })
				if (s.startsWith(word, i)) {
					i += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word.equals("true"));
				}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
				i++;
			String num = s.substring(start, i);
			if (num.isEmpty())
				throw new IllegalArgumentException("bad JSON at " + start);
			return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
		}

		private String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			for (char c; (c = s.charAt(i++)) != '"';) {
				if (c == '\\') {
					char e = s.charAt(i++);
					if (e == 'u') {
						sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
						i += 4;
					} else
						sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
				} else
					sb.append(c);
			}
			return sb.toString();
		}

		private void expect(char c) {
			if (s.charAt(i) != c)
				throw new IllegalArgumentException("expected '" + c + "' at " + i);
			i++;
		}

		private void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
		}

		static void write(StringBuilder sb, Object v) {
			if (v == null || v instanceof Number || v instanceof Boolean) {
				sb.append(v);
			} else if (v instanceof Map) {
				sb.append('{');
				String sep = "";
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					sb.append(sep);
					write(sb, String.valueOf(e.getKey()));
					sb.append(':');
					write(sb, e.getValue());
					sep = ",";
				}
				sb.append('}');
			} else if (v instanceof List) {
				sb.append('[');
				String sep = "";
				for (Object o : (List<?>) v) {
					sb.append(sep);
					write(sb, o);
					sep = ",";
				}
				sb.append(']');
			} else {
				sb.append('"');
				for (char c : String.valueOf(v).toCharArray()) {
					if (c == '"' || c == '\\')
						sb.append('\\').append(c);
					else if (c < 0x20)
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
				}
				sb.append('"');
			}
		}
	}
}
