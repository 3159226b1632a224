/*
 * Stand-in for the smart-home cloud web service (http://smarthome.provider.example:8080/jl_webtest/...,
 * its /web pages, avatars, camera pictures and recordings, app download) and the infrared code
 * service (http://phone.provider.example:8080/jl_phonecall/...): an HTTP server on 127.0.0.1:8080
 * answering each path with the act codes and keys the app reads, over the state in HomeStandIns.
 */
package standin.home;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

import standin.home.HomeStandIns.Home;
import standin.home.HomeStandIns.LogRow;
import standin.home.HomeStandIns.Resource;
import standin.home.HomeStandIns.User;

/**
 * Runs an HTTP server on the loopback address. If the port is busy, it retries the bind every 500
 * ms and gives up after 60 retries. Each request is routed by path prefix, and the last path
 * segment chooses the reply. JSON calls under /jl_webtest/ read and change the users, homes,
 * codes, logs and resources held in HomeStandIns while holding that class's lock, so they see the
 * same state as the discovery thread and the test helpers. Avatars are generated one-colour PNGs,
 * resource files are found by numeric id, and the infrared catalogue comes from fixed arrays. A
 * null body gives 404, a RuntimeException gives 500, and the exchange is closed in every case.
 */
final class HomeWebService implements HttpHandler {
	/** Infrared code service catalogue: appliance types (ApplianceNumber = index + 1) and brands (BrandNumber = type * 100 + n). */
	static final String[] IR_TYPES = {"电视机", "空调", "电风扇", "热水器", "投影仪", "功放", "机顶盒", "网络盒子", "单反", "家庭影院"};
	static final String[] IR_BRANDS = {"通用", "品牌一", "品牌二"};

	private final HttpServer server;
	private final ExecutorService pool;

	HomeWebService(int port) throws IOException {
		HttpServer s = null;
		for (int i = 0; s == null; i++) {
			try {
				s = HttpServer.create(new InetSocketAddress(HomeStandIns.LOOPBACK, port), 50);
			} catch (BindException busy) { // another run's stand-in still holds the port: wait a little
				if (i == 60)
					throw busy;
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					throw busy;
				}
			}
		}
		server = s;
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "home-web");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(pool);
		server.createContext("/", this);
		server.start();
	}

	void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String name = path.substring(path.lastIndexOf('/') + 1);
			byte[] body = null;
			String type = "application/json;charset=utf-8";
			if (path.startsWith("/jl_webtest/avatar/")) {
				body = png(decode(name).hashCode());
				type = "image/png";
			} else if (path.startsWith("/jl_webtest/res/")) {
				Resource r = resource(name);
				body = r == null ? null : r.data;
				type = r == null ? null : "png".equals(r.ext) ? "image/png" : "video/mp4";
			} else if (path.equals("/jl_webtest/download2")) {
				synchronized (HomeStandIns.class) {
					body = HomeStandIns.apk;
				}
				type = "application/vnd.android.package-archive";
			} else if (path.startsWith("/web/")) {
				body = page(name);
				type = "text/html;charset=utf-8";
			} else if (path.startsWith("/jl_phonecall/")) {
				JsonObject r = infrared(name, q);
				body = r == null ? null : r.toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/jl_webtest/")) {
				JsonObject r = api(name, q);
				body = r == null ? null : r.toString().getBytes(StandardCharsets.UTF_8);
			}
			System.out.println("[home-web] " + path + (q.isEmpty() ? "" : " " + q) + " -> "
					+ (body == null ? "404" : type.startsWith("application/json") ? new String(body, StandardCharsets.UTF_8)
							: body.length + " bytes"));
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.getResponseHeaders().set("Content-Type", type);
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** The app joins query values without encoding them: take the raw bytes, undo any %XX, read as UTF-8. */
	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String p : raw.split("&")) {
				int i = p.indexOf('=');
				if (i > 0)
					q.put(decode(p.substring(0, i)), decode(p.substring(i + 1)));
			}
		return q;
	}

	static String decode(String s) {
		byte[] b = s.getBytes(s.chars().allMatch(c -> c < 256) ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < b.length; i++) {
			if (b[i] == '%' && i + 2 < b.length && Character.digit(b[i + 1], 16) >= 0 && Character.digit(b[i + 2], 16) >= 0) {
				out.write(Character.digit(b[i + 1], 16) * 16 + Character.digit(b[i + 2], 16));
				i += 2;
			} else {
				out.write(b[i]);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** A reply of the WebJson family: act, ret ("true"/"false") and type. */
	private static JsonObject web(int act, boolean ok, String type) {
		JsonObject r = new JsonObject();
		r.addProperty("act", act);
		r.addProperty("ret", ok ? "true" : "false");
		r.addProperty("type", type);
		return r;
	}

	private static JsonObject sos(String type) {
		JsonObject r = new JsonObject();
		r.addProperty("type", type);
		return r;
	}

	private static String[] split(String data) {
		return data == null ? new String[0] : data.split(",", -1);
	}

	private static boolean member(User u, String sn) {
		return u != null && u.sns.contains(sn);
	}

	private static User userByPhone(String phone, String sn) {
		for (User u : HomeStandIns.users.values())
			if (u.phone.equals(phone) && (sn == null || u.sns.contains(sn)))
				return u;
		return null;
	}

	private static String avatar(String user) {
		try {
			return "http://resource.vendor.example:8080/jl_webtest/avatar/" + URLEncoder.encode(user, "UTF-8") + ".png";
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** First 8 digits of a date in any format (yyyyMMdd), or null. */
	private static String day(String s) {
		String d = s == null ? "" : s.replaceAll("\\D", "");
		return d.length() < 8 ? null : d.substring(0, 8);
	}

	private static boolean inDays(long time, String from, String to) {
		String d = day(HomeStandIns.now(time));
		return (from == null || d.compareTo(from) >= 0) && (to == null || d.compareTo(to) <= 0);
	}

	static String firmwareFile() {
		synchronized (HomeStandIns.class) {
			return HomeStandIns.firmwareVersion == null ? null : "gateway-" + HomeStandIns.firmwareVersion + ".bin";
		}
	}

	private JsonObject api(String name, Map<String, String> q) {
		synchronized (HomeStandIns.class) {
			Map<String, User> users = HomeStandIns.users;
			String sn = q.get("sn");
			Home h = HomeStandIns.homes.get(sn);
			User u = users.get(q.get("user"));
			switch (name) {
				case "Login": {
					User l = users.get(q.get("name"));
					if (l == null)
						return web(0x20, false, "0");
					if (!l.md5.equalsIgnoreCase(String.valueOf(q.get("pwd"))))
						return web(0x20, false, "1");
					byte[] t = new byte[16];
					HomeStandIns.RANDOM.nextBytes(t);
					l.token = HomeStandIns.md5(new String(t, StandardCharsets.ISO_8859_1) + l.name);
					l.tokenTime = System.currentTimeMillis();
					StringBuilder names = new StringBuilder();
					for (String s : l.sns)
						names.append(names.length() == 0 ? "" : ",").append(HomeStandIns.homes.get(s).name);
					JsonObject r = web(0x20, true, "2");
					r.addProperty("token", l.token);
					r.addProperty("data", String.join(",", l.sns));
					r.addProperty("remark", names.toString());
					return r;
				}
				case "Getserver": {
					String[] d = split(q.get("data"));
					Home g = d.length > 0 ? HomeStandIns.homes.get(d[0]) : null;
					if (g == null || !member(u, g.sn) || !g.gateway.up())
						return web(0x1021, false, "0");
					JsonObject r = web(0x1021, true, "1");
					r.addProperty("ip", HomeStandIns.LOOPBACK);
					r.addProperty("port", String.valueOf(HomeStandIns.relayPort()));
					return r;
				}
				case "GetTelCode": { // data=SN,phone: a registration code, sent to the home master's phone
					String[] d = split(q.get("data"));
					Home g = d.length == 2 ? HomeStandIns.homes.get(d[0]) : null;
					if (g == null)
						return web(0x1026, false, "0");
					if (userByPhone(d[1], null) != null)
						return web(0x1026, false, "4");
					User master = users.get(g.master);
					String to = master == null ? d[1] : master.phone;
					HomeStandIns.sendCode(d[1], to);
					JsonObject r = web(0x1026, true, "3");
					r.addProperty("authtel", to);
					return r;
				}
				case "GetResetTelCode": { // data=SN,phone
					String[] d = split(q.get("data"));
					Home g = d.length == 2 ? HomeStandIns.homes.get(d[0]) : null;
					if (g == null)
						return web(0x1026, false, "0");
					if (userByPhone(d[1], g.sn) == null)
						return web(0x1026, false, "1");
					HomeStandIns.sendCode(d[1], d[1]);
					return web(0x1026, true, "3");
				}
				case "RegUser": { // data=SN,mail,phone,user,MD5(pwd),code
					String[] d = split(q.get("data"));
					if (d.length != 6 || d[3].isEmpty() || d[4].isEmpty())
						return web(0x1027, false, "0");
					String[] c = HomeStandIns.codes.get(d[2]);
					if (c == null || !c[0].equals(d[5]))
						return web(0x1027, false, "1");
					if (System.currentTimeMillis() - Long.parseLong(c[1]) > HomeStandIns.CODE_LIFE)
						return web(0x1027, false, "2");
					Home g = HomeStandIns.homes.get(d[0]);
					if (g == null)
						return web(0x1027, false, "3");
					if (users.containsKey(d[3]))
						return web(0x1027, false, "4");
					for (User o : users.values()) {
						if (!d[1].isEmpty() && d[1].equals(o.mail))
							return web(0x1027, false, "5");
						if (d[2].equals(o.phone))
							return web(0x1027, false, "6");
					}
					HomeStandIns.useCode(d[2], d[5]);
					User n = new User();
					n.name = d[3];
					n.mail = d[1];
					n.phone = d[2];
					n.md5 = d[4].toLowerCase();
					n.sns.add(g.sn);
					users.put(n.name, n);
					if (g.master == null)
						g.master = n.name;
					return web(0x1027, true, "");
				}
				case "ResetPWD": { // data=SN,phone,MD5(pwd),code
					String[] d = split(q.get("data"));
					Home g = d.length == 4 ? HomeStandIns.homes.get(d[0]) : null;
					if (g == null)
						return web(0x1028, false, "0");
					User r = userByPhone(d[1], g.sn);
					if (r == null)
						return web(0x1028, false, "1");
					int c = HomeStandIns.useCode(d[1], d[3]);
					if (c != 2)
						return web(0x1028, false, c == 0 ? "2" : "3");
					r.md5 = d[2].toLowerCase();
					r.token = null;
					return web(0x1028, true, "5");
				}
				case "ModifyUserPWD": {
					if (h == null)
						return web(0x102D, false, "0");
					if (!member(u, sn))
						return web(0x102D, false, "1");
					if (!u.md5.equalsIgnoreCase(String.valueOf(q.get("oldPWD"))))
						return web(0x102D, false, "2");
					String pwd = q.get("newPWD");
					if (pwd == null || pwd.isEmpty())
						return web(0x102D, false, "3");
					u.md5 = pwd.toLowerCase();
					return web(0x102D, true, "4");
				}
				case "GetUserAuth": {
					if (h == null || !member(u, sn))
						return web(0x102A, false, "0");
					JsonObject r = web(0x102A, true, "1");
					r.addProperty("authflg", u.name.equals(h.master) ? "1" : "0");
					return r;
				}
				case "GetUserList": {
					if (h == null)
						return web(0x102B, false, "0");
					JsonArray data = new JsonArray();
					for (User m : users.values())
						if (member(m, sn)) {
							JsonObject o = new JsonObject();
							o.addProperty("sName", m.name);
							o.addProperty("sPhone", m.phone);
							o.addProperty("sAvatar", avatar(m.name));
							o.addProperty("iType", m.name.equals(h.master) ? "1" : "0");
							data.add(o);
						}
					JsonObject r = web(0x102B, true, "1");
					r.add("data", data);
					return r;
				}
				case "DeleteUser": {
					if (h == null || !member(u, sn) || u.name.equals(h.master))
						return web(0x1029, false, "0");
					u.sns.remove(sn);
					u.token = null;
					if (u.sns.isEmpty())
						users.remove(u.name);
					return web(0x1029, true, "1");
				}
				case "GetHomeName": {
					if (h == null)
						return web(0x103A, false, "0");
					JsonObject r = web(0x103A, true, "1");
					r.addProperty("homename", h.name);
					return r;
				}
				case "SetHomeName": {
					String n = q.get("homename");
					if (h == null || n == null || n.isEmpty() || n.contains(","))
						return web(0x103B, false, "0");
					h.name = n;
					return web(0x103B, true, "1");
				}
				case "GetSafeSet": {
					if (h == null)
						return web(0x102F, false, "0");
					JsonObject o = new JsonObject();
					o.addProperty("sTel", h.safeTel);
					o.addProperty("sEmail", h.safeEmail);
					JsonArray data = new JsonArray();
					data.add(o);
					JsonObject r = web(0x102F, true, "1");
					r.add("data", data);
					return r;
				}
				case "SetSafeSet": {
					String tel = q.get("tel") == null ? "" : q.get("tel");
					if (h == null || tel.split("\\$").length > 4)
						return web(0x102E, false, "0");
					h.safeTel = tel;
					h.safeEmail = q.get("email") == null ? "" : q.get("email");
					return web(0x102E, true, "1");
				}
				case "GetSafeCode": {
					String tel = q.get("tel");
					if (h == null || tel == null || tel.isEmpty())
						return web(0x1030, false, "0");
					HomeStandIns.sendCode(tel, tel);
					return web(0x1030, true, "1");
				}
				case "CheckSafeCode": {
					String tel = String.valueOf(q.get("tel"));
					int c = HomeStandIns.useCode(tel, q.get("code"));
					if (c != 2)
						return web(0x1031, false, c == 0 ? "0" : "1");
					List<String> tels = new ArrayList<>();
					for (String t : h == null ? new String[0] : h.safeTel.split("\\$"))
						if (!t.isEmpty())
							tels.add(t);
					if (h == null || tels.contains(tel) || tels.size() >= 4)
						return web(0x1031, false, "2");
					tels.add(tel);
					h.safeTel = String.join("$", tels);
					return web(0x1031, true, "3");
				}
				case "GetCameraType": {
					JsonArray data = new JsonArray();
					String[][] brands = {
							{"hikvision", "1", "rtsp://{0}:{1}@{2}:{3}/Streaming/Channels/101",
									"rtsp://{0}:{1}@{2}:{3}/Streaming/Channels/102",
									"rtsp://{0}:{1}@{2}:{3}/Streaming/Channels/103"},
							{"wangshiwuyou", "1", "", "", ""}};
					for (String[] b : brands) {
						JsonObject o = new JsonObject();
						o.addProperty("sCName", b[0]);
						o.addProperty("iPTZ", b[1]);
						o.addProperty("sMStream", b[2]);
						o.addProperty("sSStream", b[3]);
						o.addProperty("sTStream", b[4]);
						data.add(o);
					}
					JsonObject r = web(0x1033, true, "1");
					r.add("data", data);
					return r;
				}
				case "GetMoblieLogs": {
					String ltype = q.get("ltype"), mac = q.get("mac"), from = day(q.get("sdate")), to = day(q.get("edate"));
					int after = parse(q.get("minijlid"), 0), count = parse(q.get("count"), 10);
					JsonArray data = new JsonArray();
					for (int i = HomeStandIns.logs.size() - 1; i >= 0 && data.size() < count; i--) {
						LogRow l = HomeStandIns.logs.get(i);
						if (!l.sn.equals(sn) || (ltype != null && !ltype.equals(l.ltype)) || (after > 0 && l.id >= after)
								|| !inDays(l.time, from, to))
							continue;
						if ("1".equals(ltype) && mac != null && !mac.isEmpty() && !"无".equals(mac) && !"null".equals(mac)
								&& !mac.equals(l.mac))
							continue;
						JsonObject o = new JsonObject();
						o.addProperty("iJLID", String.valueOf(l.id));
						o.addProperty("dDate", HomeStandIns.now(l.time));
						o.addProperty("sEvent", l.event);
						o.addProperty("sHCode", l.mac);
						o.addProperty("sHName", l.host);
						o.addProperty("sLType", l.ltype);
						o.addProperty("sName", l.name);
						o.addProperty("sOType", l.otype);
						o.addProperty("sSn", l.sn);
						data.add(o);
					}
					JsonObject r = web(0x1034, data.size() > 0, data.size() > 0 ? "1" : "0");
					r.add("data", data);
					return r;
				}
				case "GetResourceList": {
					String type = q.get("type"), cid = q.get("camerid"), from = day(q.get("stime")), to = day(q.get("etime"));
					JsonArray data = new JsonArray();
					for (Resource res : HomeStandIns.resources) {
						if (!res.sn.equals(sn) || !String.valueOf(res.type).equals(type) || !inDays(res.time, from, to)
								|| (cid != null && !"0".equals(cid) && !cid.equals(res.cid)))
							continue;
						JsonObject o = new JsonObject();
						o.addProperty("sFilePath", "http://" + (res.type == 2 ? "resource.example" : "resource.garvatia.com")
								+ ":8080/jl_webtest/res/" + res.id + "." + res.ext);
						data.add(o);
					}
					JsonObject r = web(0x1039, data.size() > 0, data.size() > 0 ? "1" : "0");
					r.add("data", data);
					return r;
				}
				case "GetGWUpdateFile": {
					String type;
					if (h == null)
						type = "0";
					else if (u == null || !u.name.equals(h.master))
						type = "4";
					else if (HomeStandIns.firmwareVersion == null)
						type = "3";
					else if (HomeStandIns.compareVersions(q.get("gv"), HomeStandIns.firmwareVersion) >= 0)
						type = "1";
					else
						type = HomeStandIns.compareVersions(q.get("gv"), HomeStandIns.firmwareMinVersion) < 0 ? "2" : "5";
					JsonObject r = web(0x103C, "2".equals(type) || "5".equals(type), type);
					if (r.get("ret").getAsString().equals("true")) {
						r.addProperty("fname", firmwareFile());
						r.addProperty("ip", "smarthome.provider.example");
						r.addProperty("port", String.valueOf(HomeStandIns.WEB_PORT));
					}
					return r;
				}
				case "checkPhoneVersion": {
					String v = q.get("phoneVersion");
					JsonObject r = new JsonObject();
					r.addProperty("type", HomeStandIns.compareVersions(v, HomeStandIns.appVersion) >= 0 ? "1"
							: HomeStandIns.compareVersions(v, HomeStandIns.appMinVersion) < 0 ? "3" : "2");
					r.addProperty("version", HomeStandIns.appVersion);
					r.addProperty("comments", HomeStandIns.appComments);
					return r;
				}
				case "getSOSPhone": {
					if (h == null || h.sosPhone.isEmpty())
						return sos("0");
					JsonObject r = sos("1");
					r.addProperty("phoneNum", h.sosPhone);
					return r;
				}
				case "GetSOSCheckCode": {
					String phone = q.get("phone");
					if (h == null || phone == null || phone.isEmpty())
						return sos("0");
					HomeStandIns.sendCode(phone, phone);
					return sos("1");
				}
				case "setSOSPhone": {
					if (h == null)
						return sos("0");
					int c = HomeStandIns.useCode(String.valueOf(q.get("phone")), q.get("code"));
					if (c != 2)
						return sos(c == 0 ? "3" : "2");
					h.sosPhone = q.get("phone");
					return sos("1");
				}
				case "deleteSOSPhone": {
					if (h == null || h.sosPhone.isEmpty())
						return sos("0");
					h.sosPhone = "";
					return sos("1");
				}
				default:
					return null;
			}
		}
	}

	private static int parse(String s, int dflt) {
		try {
			return Integer.parseInt(s);
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	private static Resource resource(String file) {
		int id = parse(file.contains(".") ? file.substring(0, file.indexOf('.')) : file, -1);
		synchronized (HomeStandIns.class) {
			for (Resource r : HomeStandIns.resources)
				if (r.id == id)
					return r;
		}
		return null;
	}

	/** Infrared code service: appliance types, and the brands of one type. */
	private static JsonObject infrared(String name, Map<String, String> q) {
		JsonArray data = new JsonArray();
		if ("GetInfraredType".equals(name)) {
			for (int i = 0; i < IR_TYPES.length; i++) {
				JsonObject o = new JsonObject();
				o.addProperty("ApplianceNumber", i + 1);
				o.addProperty("HomeApplianceTypeName", IR_TYPES[i]);
				data.add(o);
			}
		} else if ("GetInfraredBrand4Type".equals(name)) {
			int t = parse(q.get("type"), 0);
			for (int i = 0; t >= 1 && t <= IR_TYPES.length && i < IR_BRANDS.length; i++) {
				JsonObject o = new JsonObject();
				o.addProperty("BrandName", IR_BRANDS[i]);
				o.addProperty("BrandNumber", t * 100 + i + 1);
				o.addProperty("ApplianceNumber", t);
				o.addProperty("HomeApplianceTypeName", IR_TYPES[t - 1]);
				data.add(o);
			}
		} else {
			return null;
		}
		JsonObject r = new JsonObject();
		r.addProperty("ret", true);
		r.addProperty("type", data.size() > 0 ? "0" : "1");
		r.add("data", data);
		return r;
	}

	/** Whether the code service holds codes for this appliance type and brand (the gateway's download). */
	static boolean irKnown(String appliance, String brand) {
		int t = parse(appliance, 0), b = parse(brand, 0);
		return t >= 1 && t <= IR_TYPES.length && b / 100 == t && b % 100 >= 1 && b % 100 <= IR_BRANDS.length;
	}

	private static byte[] page(String name) {
		String title, text;
		if ("services.html".equals(name)) {
			title = "服务条款";
			text = "使用本智能家居服务即表示您同意：账号仅限本人使用；家庭网关及其设备由家庭主人授权管理；"
					+ "我们仅为提供服务而处理您的账号、手机号码和设备信息。";
		} else if ("security.html".equals(name)) {
			title = "安全声明";
			text = "您的密码以摘要形式保存；验证码仅发送至登记的手机号码；安防报警信息仅发送给家庭设置的报警手机。";
		} else {
			return null;
		}
		return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title
				+ "</h2><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
	}

	/** A small one-colour PNG (avatars, camera pictures). */
	static byte[] png(int seed) {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((seed & 0xFF) / 255f, 0.5f, 0.85f);
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
