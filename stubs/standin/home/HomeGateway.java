/*
 * Stand-in for a smart-home gateway (a device that can't be had here): listens on 127.0.0.1 for the
 * app's TCP link, speaks the 32-byte framing with JSON bodies, checks the token that the web
 * service issued, keeps its device tables (areas, devices, scenes, security links, cameras, two-way
 * switches, scene panels) and device states in memory, answers each act code and pushes status.
 */
package standin.home;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class HomeGateway {
	static final byte[] DATA = {(byte) 0xFF, (byte) 0xED, (byte) 0xCB, (byte) 0xAD}, NOJK = {'N', 'O', 'J', 'K'},
			LOST = {(byte) 0xDA, (byte) 0xDB, (byte) 0xDD, (byte) 0xDE};
	static final int AREAS = 0xA000, HMACHINES = 0xA001, SCENEH = 0xA002, SCENED = 0xA003, SAFEH = 0xA007,
			SAFED = 0xA008, CAMERA = 0xA011, SPDT = 0xA012, SCENEMACHINE = 0xA013;
	/** Fewest CSV fields of a row of each table, as the app parses them. */
	static final Map<Integer, Integer> FIELDS = new HashMap<>();
	static {
		int[][] f = {{AREAS, 2}, {HMACHINES, 16}, {SCENEH, 7}, {SCENED, 14}, {SAFEH, 5}, {SAFED, 6}, {CAMERA, 17},
				{SPDT, 5}, {SCENEMACHINE, 4}};
		for (int[] x : f)
			FIELDS.put(x[0], x[1]);
	}
	static final long REBOOT_MILLIS = 3000;

	/** One app connection (direct, or through the relay), writing whole frames with its header template. */
	static final class Link {
		final Socket socket;
		final byte[] head = new byte[32];
		volatile HomeGateway gw;
		volatile boolean checked;
		String user, model, network;

		Link(Socket socket) {
			this.socket = socket;
		}

		synchronized void frame(byte[] magic, byte[] body) {
			byte[] f = new byte[32 + body.length];
			System.arraycopy(head, 0, f, 0, 32);
			System.arraycopy(magic, 0, f, 4, 4);
			int n = body.length;
			f[24] = (byte) (n >>> 24);
			f[25] = (byte) (n >>> 16);
			f[26] = (byte) (n >>> 8);
			f[27] = (byte) n;
			System.arraycopy(body, 0, f, 32, n);
			try {
				OutputStream out = socket.getOutputStream();
				out.write(f);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void send(JsonObject m) {
			frame(DATA, m.toString().getBytes(StandardCharsets.UTF_8));
		}

		void close() {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			HomeGateway g = gw;
			if (g != null)
				g.detach(this);
		}
	}

	/** Reads frames until the link closes: NOJK goes to the relay, JSON data frames to the gateway; heartbeats and binary polls are dropped. */
	static void serve(Link l, HomeRelay relay) {
		try {
			DataInputStream in = new DataInputStream(l.socket.getInputStream());
			byte[] h = new byte[32];
			while (true) {
				in.readFully(h);
				int len = (h[24] & 0xFF) << 24 | (h[25] & 0xFF) << 16 | (h[26] & 0xFF) << 8 | (h[27] & 0xFF);
				byte[] body = new byte[len];
				in.readFully(body);
				if (is(h, NOJK) && relay != null)
					relay.handshake(l, body);
				else if (is(h, DATA) && l.gw != null && len > 0 && body[0] == '{')
					l.gw.handle(l, new String(body, StandardCharsets.UTF_8));
			}
		} catch (IOException end) {
			// link closed
		} finally {
			l.close();
		}
	}

	static boolean is(byte[] h, byte[] magic) {
		return h[4] == magic[0] && h[5] == magic[1] && h[6] == magic[2] && h[7] == magic[3];
	}

	final String sn;
	volatile String version = "1.0.0";
	private volatile long downUntil;
	private long timeOffset;
	private int nextDid = 1;
	private final Map<Integer, LinkedHashMap<String, String>> tables = new HashMap<>();
	private final Map<String, String> states = new HashMap<>(), safe = new HashMap<>(), air = new HashMap<>(),
			dids = new HashMap<>(), signals = new HashMap<>();
	private final Set<String> irLoaded = new HashSet<>();
	/** Key-fob pairings asked for (act 0x1FC), by the code sent. */
	final List<String> keyBuckles = new CopyOnWriteArrayList<>();
	private final List<Link> links = new CopyOnWriteArrayList<>();
	private Link lockHolder;
	private final ServerSocket server;

	HomeGateway(String sn) throws IOException {
		this.sn = sn;
		server = new ServerSocket(0, 50, InetAddress.getByName(HomeStandIns.LOOPBACK));
		HomeStandIns.daemon("home-gateway-" + sn, new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Link l = new Link(server.accept());
						if (!attach(l)) {
							l.close();
							continue;
						}
						HomeStandIns.daemon("home-gateway-link", new Runnable() {
							public void run() {
								serve(l, null);
							}
						});
					} catch (IOException e) {
						// closed
					}
				}
			}
		});
	}

	int port() {
		return server.getLocalPort();
	}

	boolean up() {
		return System.currentTimeMillis() >= downUntil;
	}

	synchronized boolean attach(Link l) {
		if (!up())
			return false;
		l.gw = this;
		links.add(l);
		return true;
	}

	synchronized void detach(Link l) {
		if (!links.remove(l))
			return;
		if (lockHolder == l)
			lockHolder = null;
		if (l.checked) {
			l.checked = false;
			JsonObject m = ret(0xD6, true);
			m.addProperty("type", "2");
			m.addProperty("info", l.user + "," + l.model + "," + l.network);
			push(m);
		}
	}

	void shutdown() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
		for (Link l : links)
			l.close();
	}

	// ---- tables and states (also used by HomeStandIns for seeding and inspection) ----

	private LinkedHashMap<String, String> table(int id) {
		LinkedHashMap<String, String> t = tables.get(id);
		if (t == null)
			tables.put(id, t = new LinkedHashMap<>());
		return t;
	}

	synchronized List<String> rows(int table) {
		return new ArrayList<>(table(table).values());
	}

	/** Stores a row by its key (first field); false if the table is unknown or the row too short. */
	synchronized boolean upsert(int table, String row, boolean push) {
		Integer min = FIELDS.get(table);
		String[] f = row == null ? new String[0] : row.split(",", -1);
		if (min == null || f.length < min)
			return false;
		boolean fresh = table(table).put(f[0], row) == null;
		if (table == HMACHINES && fresh && f[0].length() == 16) {
			if (!states.containsKey(f[0]))
				states.put(f[0], initialState(f[3]));
			signals.put(f[0], String.valueOf(60 + Math.abs(f[0].hashCode() % 40)));
		}
		if (push)
			push(tableMessage(0x43, table, row));
		return true;
	}

	private String[] row(int table, String key) {
		String r = key == null ? null : table(table).get(key);
		return r == null ? null : r.split(",", -1);
	}

	private boolean remove(int table, String key) {
		if (table(table).remove(key) == null)
			return false;
		if (table == SCENEH) {
			for (String[] d : find(SCENED, 1, key))
				table(SCENED).remove(d[0]);
			for (String[] d : find(SCENEMACHINE, 3, key))
				table(SCENEMACHINE).remove(d[0]);
		} else if (table == AREAS) {
			for (String[] c : find(CAMERA, 9, key))
				table(CAMERA).remove(c[0]);
			for (String[] d : find(HMACHINES, 4, key)) {
				d[4] = "0";
				table(HMACHINES).put(d[0], join(d));
			}
		} else if (table == CAMERA) {
			for (String[] d : find(SAFED, 2, key))
				table(SAFED).remove(d[0]);
		} else if (table == HMACHINES) {
			release(key);
			states.remove(key);
			dids.remove(key);
			irLoaded.remove(key);
		}
		return true;
	}

	/** Rows of a table whose field i equals value. */
	private List<String[]> find(int table, int i, String value) {
		List<String[]> out = new ArrayList<>();
		for (String r : table(table).values()) {
			String[] f = r.split(",", -1);
			if (f.length > i && f[i].equals(value))
				out.add(f);
		}
		return out;
	}

	synchronized String state(String mac) {
		return states.get(mac);
	}

	synchronized void report(String mac, String state) {
		states.put(mac, state);
		push(notice(0x65, mac, state));
	}

	synchronized String safeState(String mac) {
		String s = safe.get(mac);
		return s != null ? s : find(SAFEH, 1, mac).isEmpty() ? null : "2";
	}

	synchronized String sceneState(String iHSID) {
		String[] s = row(SCENEH, iHSID);
		return s == null ? null : s[3];
	}

	synchronized void loadInfrared(String mac) {
		irLoaded.add(mac);
	}

	synchronized void setAirState(String mac, String state) {
		air.put(mac, state);
	}

	synchronized String airState(String mac) {
		return air.get(mac);
	}

	synchronized boolean locked() {
		return lockHolder != null;
	}

	/** A sensor alarms: pushed if armed (gas and smoke always), logged, and its security links run. */
	synchronized boolean alarm(String mac, String stat) {
		String[] d = row(HMACHINES, mac);
		if (d == null)
			return false;
		boolean gas = "000e".equals(d[3]), always = gas || "000d".equals(d[3]);
		if (!always && !"1".equals(safeState(mac)))
			return false;
		JsonObject m = notice(gas ? 0x6A : 0x6B, mac, stat);
		m.addProperty("time", HomeStandIns.now(System.currentTimeMillis() + timeOffset));
		push(m);
		HomeStandIns.log(sn, gas ? "5" : "4", mac, d[1], d[1], stat, d[3]);
		for (String[] h : find(SAFEH, 1, mac)) {
			for (String[] link : find(SAFED, 1, h[0])) {
				if (row(CAMERA, link[2]) != null) {
					record(link[2], number(link[4]), number(link[3]));
				} else {
					control(link[2], link[3]);
				}
			}
		}
		return true;
	}

	/** A camera linked to an alarm takes pictures (type 2) and one recording (type 3) on the web service. */
	private void record(String cid, int pictures, int seconds) {
		for (int i = 0; i < pictures; i++)
			HomeStandIns.addResource(sn, 2, cid, "png", HomeWebService.png(cid.hashCode() + i));
		if (seconds > 0)
			HomeStandIns.addResource(sn, 3, cid, "mp4",
					("camera " + cid + " " + seconds + "s").getBytes(StandardCharsets.UTF_8));
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** Applies a control value to a device, keeps and pushes its new state; null if the device takes no control. */
	private String control(String mac, String val) {
		String[] d = row(HMACHINES, mac);
		if (d == null || val == null)
			return null;
		String s = apply(d[3], states.get(mac), val);
		if (s != null) {
			states.put(mac, s);
			push(notice(0x65, mac, s));
		}
		return s;
	}

	static String initialState(String type) {
		switch (type) {
			case "0004":
				return "关,0,1";
			case "0014":
				return "插座1关,1";
			case "0015":
				return "插座1关,插座2关,1";
			case "0016":
				return "插座1关,插座2关,插座3关,1";
			case "0011":
			case "0017":
			case "0018":
			case "0019":
				return "关,1";
			case "0003":
			case "000c":
			case "0008":
				return "正常,0,280,1";
			case "000d":
				return "0,0,280,1";
			case "000e":
				return "0,正常,0,0,正常,0,0,正常,0,1";
			default:
				return ",1";
		}
	}

	private static final Pattern GANG = Pattern.compile("插座(\\d)([开关])"), DIGITS = Pattern.compile("(\\d+)\\D*$");

	/** The state a device of this type reaches from old by the control value ("开", "关", "插座2开", "开,7", "暂停"...). */
	static String apply(String type, String old, String val) {
		boolean off = val.contains("关");
		switch (type) {
			case "0004": {
				if (off)
					return "关,0,1";
				Matcher m = DIGITS.matcher(val);
				String level = m.find() ? m.group(1) : null;
				if (level == null || Integer.parseInt(level) > 15)
					level = old != null && old.startsWith("开,") ? old.split(",")[1] : "15";
				return "开," + level + ",1";
			}
			case "0014":
			case "0015":
			case "0016": {
				int n = type.charAt(3) - '3';
				String[] g = new String[n];
				String[] o = old == null ? new String[0] : old.split(",");
				for (int i = 0; i < n; i++)
					g[i] = i < o.length && o[i].startsWith("插座") ? o[i] : "插座" + (i + 1) + "关";
				Matcher m = GANG.matcher(val);
				boolean any = false;
				while (m.find()) {
					int i = m.group(1).charAt(0) - '1';
					if (i >= 0 && i < n)
						g[i] = "插座" + (i + 1) + m.group(2);
					any = true;
				}
				if (!any)
					for (int i = 0; i < n; i++)
						g[i] = "插座" + (i + 1) + (off ? "关" : "开");
				return join(g) + ",1";
			}
			case "0011":
				return (off ? "关" : "开") + ",1";
			case "0017":
			case "0018":
			case "0019":
				return (val.contains("暂停") ? "暂停" : off ? "关" : "开") + ",1";
			default:
				return null;
		}
	}

	// ---- messages ----

	private static JsonObject ret(int act, boolean ok) {
		JsonObject m = new JsonObject();
		m.addProperty("act", act);
		m.addProperty("ret", ok);
		return m;
	}

	private static JsonObject notice(int act, String mac, String stat) {
		JsonObject m = ret(act, true);
		m.addProperty("mac", mac);
		m.addProperty("stat", stat);
		return m;
	}

	private static JsonObject tableMessage(int act, int table, String... vals) {
		JsonObject e = new JsonObject();
		e.addProperty("table", table);
		JsonArray v = new JsonArray();
		for (String s : vals)
			v.add(s);
		e.add("val", v);
		JsonArray data = new JsonArray();
		data.add(e);
		JsonObject m = ret(act, true);
		m.add("data", data);
		return m;
	}

	private static JsonObject list(int act, Map<String, String> macVal) {
		JsonArray data = new JsonArray();
		for (Map.Entry<String, String> e : macVal.entrySet()) {
			JsonObject o = new JsonObject();
			o.addProperty("mac", e.getKey());
			o.addProperty("val", e.getValue());
			data.add(o);
		}
		JsonObject m = ret(act, true);
		m.add("data", data);
		return m;
	}

	private void push(JsonObject m) {
		for (Link l : links)
			if (l.checked)
				l.send(m);
	}

	private static String str(JsonObject m, String key) {
		JsonElement e = m.get(key);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** The "mac" field as a list, whether it is one string or an array; empty if absent. */
	private static List<String> macs(JsonObject m) {
		List<String> out = new ArrayList<>();
		JsonElement e = m.get("mac");
		if (e != null && e.isJsonArray())
			for (JsonElement x : e.getAsJsonArray())
				out.add(x.getAsString());
		else if (e != null && e.isJsonPrimitive())
			out.add(e.getAsString());
		return out;
	}

	private static String join(String[] f) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < f.length; i++)
			b.append(i == 0 ? "" : ",").append(f[i]);
		return b.toString();
	}

	// ---- requests ----

	void handle(Link l, String text) {
		JsonObject m;
		try {
			m = JsonParser.parseString(text).getAsJsonObject();
		} catch (RuntimeException notJson) {
			return;
		}
		if (!m.has("act"))
			return;
		int act = m.get("act").getAsInt();
		boolean reboot;
		synchronized (this) {
			if (!l.checked && act != 0x21)
				return;
			reboot = answer(l, act, m);
		}
		if (reboot)
			reboot();
	}

	/** Answers one request; true when the gateway must now reboot. */
	private boolean answer(Link l, int act, JsonObject m) {
		String mac = str(m, "mac"), val = str(m, "val");
		String[] dev = row(HMACHINES, mac);
		switch (act) {
			case 0x21:
				checkToken(l, m);
				break;
			case 0x30: {
				boolean ok = lockHolder == null || lockHolder == l;
				if (ok)
					lockHolder = l;
				l.send(ret(act, ok));
				break;
			}
			case 0x31: {
				boolean ok = lockHolder == l;
				if (ok)
					lockHolder = null;
				l.send(ret(act, ok));
				break;
			}
			case 0x40: {
				JsonArray data = new JsonArray();
				if (m.has("tables"))
					for (JsonElement t : m.getAsJsonArray("tables")) {
						JsonObject e = new JsonObject();
						e.addProperty("name", t.getAsInt());
						JsonArray v = new JsonArray();
						for (String r : table(t.getAsInt()).values())
							v.add(r);
						e.add("val", v);
						data.add(e);
					}
				JsonObject r = ret(act, true);
				r.add("data", data);
				l.send(r);
				break;
			}
			case 0x41:
			case 0x42:
				tableChange(l, act, m);
				break;
			case 0x50:
				if (control(mac, val) != null)
					HomeStandIns.log(sn, "1", mac, l.user, dev[1], dev[1] + val, dev[3]);
				break;
			case 0x51:
			case 0x52: {
				String type = dev == null ? "2" : irLoaded.contains(mac) ? "1" : "3";
				JsonObject r = ret(act, true);
				r.addProperty("type", type);
				l.send(r);
				if ("1".equals(type)) {
					HomeStandIns.log(sn, "1", mac, l.user, dev[1], dev[1] + val, dev[3]);
					if (act == 0x52) {
						air.put(mac, val);
						push(notice(0x66, mac, val));
					}
				}
				break;
			}
			case 0x53: {
				String[] s = row(SCENEH, mac);
				if (s != null && val != null) {
					s[3] = val;
					table(SCENEH).put(mac, join(s));
					push(notice(0x67, mac, val));
					HomeStandIns.log(sn, "1", mac, l.user, s[1], "情景" + s[1] + ("1".equals(val) ? "开启" : "关闭"), "scene");
				}
				break;
			}
			case 0x54:
				if (dev != null) {
					if (!find(SAFEH, 1, mac).isEmpty() && ("1".equals(val) || "2".equals(val))) {
						safe.put(mac, val);
						push(notice(0x68, mac, val));
						HomeStandIns.log(sn, "1", mac, l.user, dev[1], dev[1] + ("1".equals(val) ? "设防" : "撤防"), dev[3]);
					} else {
						String now = safeState(mac);
						l.send(notice(0x68, mac, now == null ? "2" : now));
					}
				}
				break;
			case 0x55: {
				String[] s = row(SCENEH, mac);
				if (s != null) {
					for (String[] d : find(SCENED, 1, mac))
						control(d[2], d[6]);
					HomeStandIns.log(sn, "1", mac, l.user, s[1], "情景" + s[1] + "激活", "scene");
				}
				break;
			}
			case 0x61:
			case 0x62:
			case 0x63:
			case 0x64:
			case 0x65:
			case 0x67:
			case 0x68:
				status(l, act, macs(m));
				break;
			case 0x69: {
				JsonArray data = new JsonArray();
				for (String code : table(HMACHINES).keySet())
					if (signals.containsKey(code)) {
						JsonObject o = new JsonObject();
						o.addProperty("mac", code);
						o.addProperty("sig", signals.get(code));
						data.add(o);
					}
				JsonObject r = ret(act, true);
				r.add("data", data);
				l.send(r);
				break;
			}
			case 0x333: {
				boolean ok = dev != null && HomeWebService.irKnown(dev[10], dev[9]);
				if (ok)
					irLoaded.add(mac);
				l.send(ret(act, ok));
				break;
			}
			case 0x4F: {
				boolean ok = mac != null && mac.matches("[0-9a-z]{18}");
				JsonObject r = ret(act, ok);
				r.addProperty("mac", mac);
				if (ok) {
					String code = mac.substring(0, 16);
					if (!dids.containsKey(code))
						dids.put(code, String.valueOf(nextDid++));
					r.addProperty("id", dids.get(code));
				}
				l.send(r);
				break;
			}
			case 0x4E: {
				String code = mac == null || mac.length() < 16 ? mac : mac.substring(0, 16);
				boolean had = dids.remove(code) != null;
				boolean row = remove(HMACHINES, code);
				JsonObject r = ret(act, had || row);
				r.addProperty("mac", mac);
				l.send(r);
				if (row)
					push(tableMessage(0x44, HMACHINES, code));
				break;
			}
			case 0xC1: {
				String cid = str(m, "cid");
				boolean ok = row(CAMERA, cid) != null && HomeStandIns.cameraProxyHost != null;
				JsonObject r = ret(act, ok);
				if (ok) {
					r.addProperty("ip", HomeStandIns.cameraProxyHost);
					r.addProperty("port", HomeStandIns.cameraProxyPort);
					r.addProperty("cid", cid);
				}
				l.send(r);
				break;
			}
			case 0xB1: {
				String[] c = row(CAMERA, str(m, "cid"));
				JsonObject r = ret(act, c != null);
				if (c != null) {
					r.addProperty("cid", c[0]);
					r.addProperty("rtmp", c[13]);
				}
				l.send(r);
				break;
			}
			case 0xD2: {
				String digits = String.valueOf(str(m, "data")).replaceAll("\\D", "");
				boolean ok = digits.length() >= 12;
				if (ok) {
					try {
						java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
						f.setLenient(false);
						timeOffset = f.parse((digits + "00").substring(0, 14)).getTime() - System.currentTimeMillis();
					} catch (java.text.ParseException e) {
						ok = false;
					}
				}
				l.send(ret(act, ok));
				break;
			}
			case 0xD3: {
				JsonObject r = ret(act, true);
				r.addProperty("data", HomeStandIns.now(System.currentTimeMillis() + timeOffset));
				l.send(r);
				break;
			}
			case 0xD5: {
				JsonArray users = new JsonArray();
				for (Link o : links)
					if (o.checked)
						users.add(o.user + "," + o.model + "," + o.network);
				JsonObject r = ret(act, true);
				r.add("users", users);
				l.send(r);
				break;
			}
			case 0xE0: {
				JsonObject r = ret(act, true);
				r.addProperty("version", version);
				l.send(r);
				break;
			}
			case 0xE2:
				l.send(ret(act, true));
				return true;
			case 0xE3: {
				String file = HomeWebService.firmwareFile();
				boolean ok = file != null && file.equals(str(m, "fname"));
				if (ok)
					version = HomeStandIns.firmwareVersion;
				JsonObject r = ret(act, ok);
				r.addProperty("type", ok ? "1" : "0");
				l.send(r);
				break;
			}
			case 0xE4:
				tables.clear();
				states.clear();
				safe.clear();
				air.clear();
				dids.clear();
				signals.clear();
				irLoaded.clear();
				timeOffset = 0;
				l.send(ret(act, true));
				break;
			case 0x70:
			case 0x71:
			case 0x75:
			case 0xB2:
			case 0xB3:
			case 0xD1:
			case 0xDF:
			case 0xE1:
			case 0xE5:
			case 0x1FC:
				if (mac != null)
					keyBuckles.add(mac);
				l.send(ret(act, true));
				break;
			default:
				break;
		}
		return false;
	}

	private void checkToken(Link l, JsonObject m) {
		String[] t = HomeStandIns.checkToken(str(m, "token"), sn);
		JsonObject r = ret(0x21, true);
		r.addProperty("type", t[0]);
		r.addProperty("user", t[1]);
		r.addProperty("token", str(m, "token"));
		l.send(r);
		if (!"2".equals(t[0]))
			return;
		for (Link o : links)
			if (o != l && o.checked && t[1].equals(o.user)) {
				o.send(ret(0xD7, true));
				o.checked = false;
			}
		l.user = t[1];
		l.model = str(m, "model");
		l.network = str(m, "network");
		JsonObject on = ret(0xD6, true);
		on.addProperty("type", "1");
		on.addProperty("info", l.user + "," + l.model + "," + l.network);
		push(on);
		l.checked = true;
		status(l, 0x61, new ArrayList<String>());
		status(l, 0x63, new ArrayList<String>());
		status(l, 0x64, new ArrayList<String>());
		HomeStandIns.log(sn, "3", null, l.user, l.model, l.user + "登录", null);
	}

	/** Status of the asked devices (all when none asked): one list for 0x61-0x64, one notice each for 0x65/0x67/0x68. */
	private void status(Link l, int act, List<String> asked) {
		Map<String, String> all = new LinkedHashMap<>();
		if (act == 0x61 || act == 0x65) {
			for (String code : table(HMACHINES).keySet())
				if (states.containsKey(code))
					all.put(code, states.get(code));
		} else if (act == 0x62) {
			for (String[] d : find(HMACHINES, 6, "4")) // infrared air conditioners; never set: off, cooling, 26°
				all.put(d[0], air.containsKey(d[0]) ? air.get(d[0]) : "关#制冷#26#小#无");
		} else if (act == 0x63 || act == 0x67) {
			for (String r : table(SCENEH).values()) {
				String[] s = r.split(",", -1);
				all.put(s[0], s[3]);
			}
		} else {
			for (String r : table(SAFEH).values()) {
				String code = r.split(",", -1)[1];
				all.put(code, safeState(code));
			}
		}
		if (!asked.isEmpty())
			all.keySet().retainAll(asked);
		if (act <= 0x64) {
			l.send(list(act, all));
		} else {
			for (Map.Entry<String, String> e : all.entrySet())
				l.send(notice(act, e.getKey(), e.getValue()));
		}
	}

	/** 0x41 adds or changes rows, 0x42 deletes rows by id; the sender gets ret, every app gets 0x43/0x44. */
	private void tableChange(Link l, int act, JsonObject m) {
		boolean ok = m.has("data");
		List<JsonObject> pushes = new ArrayList<>();
		if (ok)
			for (JsonElement e : m.getAsJsonArray("data")) {
				JsonObject o = e.getAsJsonObject();
				int table = o.get("table").getAsInt();
				for (JsonElement v : o.getAsJsonArray("val")) {
					String s = v.getAsString();
					if (act == 0x41 && table == HMACHINES && s.split(",", -1).length > 4 && "0".equals(s.split(",", -1)[4]))
						release(s.split(",", -1)[0]);
					if (act == 0x41 ? upsert(table, s, false) : remove(table, s.split(",", -1)[0]))
						pushes.add(tableMessage(act + 2, table, act == 0x41 ? s : s.split(",", -1)[0]));
					else
						ok = false;
				}
			}
		l.send(ret(act, ok));
		for (JsonObject p : pushes)
			push(p);
	}

	/** Sets the signal strength that the gateway reports for a node (act 0x69). */
	synchronized void signal(String mac, String sig) {
		signals.put(mac, sig);
	}

	/** A node taken out of its area leaves every security link, scene, two-way switch and panel key that names it. */
	private void release(String code) {
		for (String[] h : find(SAFEH, 1, code)) {
			table(SAFEH).remove(h[0]);
			for (String[] d : find(SAFED, 1, h[0]))
				table(SAFED).remove(d[0]);
		}
		for (String[] d : find(SAFED, 2, code))
			table(SAFED).remove(d[0]);
		for (String[] d : find(SCENED, 2, code))
			table(SCENED).remove(d[0]);
		for (String[] d : find(SPDT, 1, code))
			table(SPDT).remove(d[0]);
		for (String[] d : find(SPDT, 3, code))
			table(SPDT).remove(d[0]);
		for (String[] d : find(SCENEMACHINE, 1, code))
			table(SCENEMACHINE).remove(d[0]);
	}

	/** Tells every app that the link is lost, drops them, and stays away for a while. */
	void reboot() {
		downUntil = System.currentTimeMillis() + REBOOT_MILLIS;
		for (Link l : links) {
			l.frame(LOST, new byte[0]);
			l.close();
		}
	}
}
