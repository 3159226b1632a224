/*
 * Stand-in for the smart-home product's outside servers and devices, which can't be had here: its
 * cloud web service (smarthome.provider.example:8080 /jl_webtest, /web; infrared codes at
 * phone.provider.example:8080 /jl_phonecall), its home gateways (UDP discovery, 32-byte framed
 * TCP link) and its relay server (NOJK handshake, forwarding to a gateway by SN). All run in this
 * JVM on 127.0.0.1 and share the state kept here: users, homes, tokens, SMS codes, logs, resources.
 * This class is the entry point for tests and the start command.
 */
package standin.home;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HomeStandIns {
	/** Web service port and the discovery port, as the app's code names them. */
	public static final int WEB_PORT = 8080, DISCOVERY_PORT = 7831, DISCOVERY_REPLY_PORT = 30001;
	static final String LOOPBACK = "127.0.0.1";
	static final long CODE_LIFE = 5 * 60 * 1000L, TOKEN_LIFE = 60 * 60 * 1000L;
	static final SecureRandom RANDOM = new SecureRandom();

	static final class User {
		String name, md5, phone, mail, token;
		long tokenTime;
		final List<String> sns = new ArrayList<>();
	}

	static final class Home {
		final String sn;
		String name, master, safeTel = "", safeEmail = "", sosPhone = "";
		boolean atHome;
		final HomeGateway gateway;
		Home(String sn, String name, boolean atHome) throws IOException {
			this.sn = sn;
			this.name = name;
			this.atHome = atHome;
			gateway = new HomeGateway(sn);
		}
	}

	/** One log row: ltype 1 operation, 3 login, 4 security alarm, 5 device status alarm. */
	static final class LogRow {
		int id;
		long time;
		String sn, ltype, mac, name, host, event, otype;
	}

	/** A stored picture (type 2) or recording (type 3) of a camera. */
	static final class Resource {
		int id, type;
		long time;
		String sn, cid, ext;
		byte[] data;
	}

	static final Map<String, User> users = new LinkedHashMap<>();
	static final Map<String, Home> homes = new LinkedHashMap<>();
	static final Map<String, String[]> codes = new HashMap<>(); // phone -> {code, millis}
	static final List<LogRow> logs = new ArrayList<>();
	static final List<Resource> resources = new ArrayList<>();
	static int nextLogId = 1, nextResourceId = 1;
	static String appVersion = "1.0", appMinVersion = "1.0", appComments = "";
	static byte[] apk;
	static String firmwareVersion, firmwareMinVersion;
	static String cameraProxyHost;
	static int cameraProxyPort;

	private static HomeWebService web;
	private static HomeRelay relay;
	private static DatagramSocket discovery;

	private HomeStandIns() {
	}

	/** Starts the web service, the relay and gateway discovery on this machine; a second call does nothing. */
	public static synchronized void start() {
		if (web != null)
			return;
		try {
			web = new HomeWebService(WEB_PORT);
			relay = new HomeRelay();
			discovery = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(LOOPBACK), DISCOVERY_PORT));
		} catch (IOException e) {
			stop();
			throw new IllegalStateException("home stand-ins: " + e, e);
		}
		final DatagramSocket socket = discovery;
		daemon("home-discovery", new Runnable() {
			public void run() {
				answerDiscovery(socket);
			}
		});
		System.out.println("[home] web service on " + LOOPBACK + ":" + WEB_PORT + ", relay on port "
				+ relay.port() + ", discovery on UDP " + DISCOVERY_PORT);
	}

	/** Stops everything and forgets all users, homes and data. */
	public static void stop() {
		List<Home> old;
		HomeWebService w;
		HomeRelay r;
		synchronized (HomeStandIns.class) {
			w = web;
			r = relay;
			if (discovery != null)
				discovery.close();
			web = null;
			relay = null;
			discovery = null;
			old = new ArrayList<>(homes.values());
			homes.clear();
			users.clear();
			codes.clear();
			logs.clear();
			resources.clear();
			appVersion = appMinVersion = "1.0";
			apk = null;
			firmwareVersion = firmwareMinVersion = cameraProxyHost = null;
		}
		if (w != null)
			w.stop();
		if (r != null)
			r.stop();
		for (Home h : old)
			h.gateway.shutdown();
	}

	// ---- seeding and inspection for tests and the start command ----

	/** Adds a home with its gateway; atHome = its gateway answers discovery on this network. */
	public static synchronized void addHome(String sn, String name, boolean atHome) {
		try {
			homes.put(sn, new Home(sn, name, atHome));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether the home's gateway answers discovery here (else only the relay reaches it). */
	public static synchronized void setAtHome(String sn, boolean atHome) {
		homes.get(sn).atHome = atHome;
	}

	/** Adds a user of the given homes; the first user of a home is its master. */
	public static synchronized void addUser(String name, String password, String phone, String... sns) {
		User u = new User();
		u.name = name;
		u.md5 = md5(password);
		u.phone = phone;
		u.mail = "";
		users.put(name, u);
		for (String sn : sns) {
			u.sns.add(sn);
			Home h = homes.get(sn);
			if (h.master == null)
				h.master = name;
		}
	}

	/** The last SMS code sent to this phone, or null. */
	public static synchronized String smsCode(String phone) {
		String[] c = codes.get(phone);
		return c == null ? null : c[0];
	}

	/** Makes every SMS code sent so far expired. */
	public static synchronized void expireCodes() {
		for (String[] c : codes.values())
			c[1] = String.valueOf(System.currentTimeMillis() - CODE_LIFE - 1);
	}

	/** The MD5 (hex) of a user's password, or null for an unknown user. */
	public static synchronized String passwordMd5(String user) {
		User u = users.get(user);
		return u == null ? null : u.md5;
	}

	public static synchronized boolean userExists(String user) {
		return users.containsKey(user);
	}

	/** The token the web service issued to the user at their last login. */
	public static synchronized String token(String user) {
		return users.get(user).token;
	}

	/** Alarm phones of a home, "$"-joined. */
	public static synchronized String alarmPhones(String sn) {
		return homes.get(sn).safeTel;
	}

	public static synchronized String sosPhone(String sn) {
		return homes.get(sn).sosPhone;
	}

	public static synchronized String homeName(String sn) {
		return homes.get(sn).name;
	}

	/** Whether a home gateway is up (not rebooting). */
	public static boolean gatewayUp(String sn) {
		return home(sn).gateway.up();
	}

	/** The TCP port of a home gateway on this machine. */
	public static int gatewayPort(String sn) {
		return home(sn).gateway.port();
	}

	public static synchronized int relayPort() {
		return relay.port();
	}

	/** Adds or replaces a row (CSV, key = first field) of a gateway table (tableName id) and pushes it. */
	public static void addRow(String sn, int table, String row) {
		home(sn).gateway.upsert(table, row, true);
	}

	/** The rows of a gateway table, in insertion order. */
	public static List<String> rows(String sn, int table) {
		return home(sn).gateway.rows(table);
	}

	/** A device's state string as the gateway reports it (e.g. "开,7,1", "插座1开,插座2关,1"). */
	public static String deviceState(String sn, String mac) {
		return home(sn).gateway.state(mac);
	}

	/** Sets a device's state as the device reports it, and pushes it to the linked apps. */
	public static void setDeviceState(String sn, String mac, String state) {
		home(sn).gateway.report(mac, state);
	}

	/** Sets the signal strength (0-255) that the gateway reports for a node. */
	public static void setSignal(String sn, String mac, String sig) {
		home(sn).gateway.signal(mac, sig);
	}

	/** Sets the state an infrared air conditioner is remembered in (power#mode#temperature#wind#sweep). */
	public static void setAirState(String sn, String mac, String state) {
		home(sn).gateway.setAirState(mac, state);
	}

	/** "1" armed, "2" disarmed, for a security sensor. */
	public static String safeState(String sn, String mac) {
		return home(sn).gateway.safeState(mac);
	}

	/** A scene's iOpen ("1" on, "2" off). */
	public static String sceneState(String sn, String iHSID) {
		return home(sn).gateway.sceneState(iHSID);
	}

	/** A sensor raises an alarm with the given text: pushed (if armed, or always for gas/smoke), logged, links run. */
	public static boolean alarm(String sn, String mac, String stat) {
		return home(sn).gateway.alarm(mac, stat);
	}

	/** Marks an infrared appliance's codes as loaded into the gateway, as act 0x333 does. */
	public static void loadInfrared(String sn, String mac) {
		home(sn).gateway.loadInfrared(mac);
	}

	/** The last "开关#模式#温度#风速#扫风" an infrared air conditioner was set to, or null. */
	public static String airState(String sn, String mac) {
		return home(sn).gateway.airState(mac);
	}

	/** The events logged for a home, oldest first (e.g. "电视电源" for an infrared key sent). */
	public static synchronized List<String> logEvents(String sn) {
		List<String> out = new ArrayList<>();
		for (LogRow r : logs)
			if (sn.equals(r.sn))
				out.add(r.event);
		return out;
	}

	/** The gateway reboots: each linked app gets the link-lost frame and is dropped. */
	public static void reboot(String sn) {
		home(sn).gateway.reboot();
	}

	/** Whether some app session holds the gateway's table lock. */
	/** The key-fob pairings the gateway was asked for, by the code sent. */
	public static List<String> keyBucklePairings(String sn) {
		return new ArrayList<>(home(sn).gateway.keyBuckles);
	}

	public static boolean tableLocked(String sn) {
		return home(sn).gateway.locked();
	}

	public static String gatewayVersion(String sn) {
		return home(sn).gateway.version;
	}

	/** Publishes a newer app version (and its APK) that checkPhoneVersion offers; below minVersion it is forced. */
	public static synchronized void publishApp(String version, String minVersion, String comments, byte[] file) {
		appVersion = version;
		appMinVersion = minVersion;
		appComments = comments;
		apk = file;
	}

	/** Publishes gateway firmware that GetGWUpdateFile offers; below minVersion the update is a must. */
	public static synchronized void publishFirmware(String version, String minVersion) {
		firmwareVersion = version;
		firmwareMinVersion = minVersion;
	}

	/** Where the gateway tells apps to fetch camera video from outside (act 0xC1). */
	public static synchronized void setCameraProxy(String host, int port) {
		cameraProxyHost = host;
		cameraProxyPort = port;
	}

	/** Stores a camera picture (type 2) or recording (type 3) that GetResourceList lists. */
	public static synchronized void addResource(String sn, int type, String cid, String ext, byte[] data) {
		Resource r = new Resource();
		r.id = nextResourceId++;
		r.sn = sn;
		r.type = type;
		r.cid = cid;
		r.ext = ext;
		r.data = data;
		r.time = System.currentTimeMillis();
		resources.add(r);
	}

	/** A home ("ABCDEF0123456789", at home) with areas, devices, a security link and scenes, and user demo/123456. */
	public static void seedDemo() {
		String sn = "ABCDEF0123456789";
		addHome(sn, "我的家", true);
		addUser("demo", "123456", "13800000000", sn);
		String[] areas = {"1,客厅", "2,卧室"};
		String[] devices = {"0000000000000a01,客厅灯,1,0004,1,1,5,0,1,0,0,0,1,0,0,0",
				"0000000000000a02,卧室灯,1,0015,2,1,17,0,1,0,0,0,2,0,0,0",
				"0000000000000a03,插座,2,0014,1,1,18,0,1,0,0,0,3,0,0,0",
				"0000000000000a04,窗帘,2,0017,1,1,33,0,1,0,0,0,4,0,0,0",
				"0000000000000a05,红外网关,2,0006,1,1,22,0,1,0,0,0,5,0,0,0",
				"10001,电视,2,1,1,1,1,1,1,101,1,0000000000000a05,0,0,0,0",
				"10002,空调,2,1,2,1,4,1,1,201,2,0000000000000a05,0,0,0,0",
				"0000000000000a06,门磁,3,0003,1,1,6,0,1,0,0,0,6,0,0,0",
				"0000000000000a07,人体感应,3,000c,2,1,12,0,1,0,0,0,7,0,0,0",
				"0000000000000a08,燃气,3,000e,1,0,11,0,1,0,0,0,8,0,0,0",
				"0000000000000a09,烟雾,3,000d,1,0,7,0,1,0,0,0,9,0,0,0"};
		for (String r : areas)
			addRow(sn, 0xA000, r);
		for (String r : devices)
			addRow(sn, 0xA001, r);
		addRow(sn, 0xA007, "1,0000000000000a06,1$1$0,2,开");
		addRow(sn, 0xA008, "1,1,0000000000000a01,开,关,60");
		addRow(sn, 0xA002, "1,回家,2,2,1$2$3$4$5$6$7,0,0");
		addRow(sn, 0xA002, "2,起床,1,1,1$2$3$4$5,0,0");
		addRow(sn, 0xA003, "1,1,0000000000000a01,5,0,1,开,关,00:00,23:59,1,0,0,0");
		addRow(sn, 0xA003, "2,2,0000000000000a03,18,0,1,插座1开,插座1关,07:00,07:30,1,0,0,0");
	}

	// ---- shared helpers ----

	static synchronized Home home(String sn) {
		Home h = homes.get(sn);
		if (h == null)
			throw new IllegalArgumentException("no home " + sn);
		return h;
	}

	static synchronized Home findHome(String sn) {
		return sn == null ? null : homes.get(sn);
	}

	static synchronized User userByToken(String token) {
		for (User u : users.values())
			if (u.token != null && u.token.equals(token))
				return u;
		return null;
	}

	/** The gateway's token check: {type, user}; type "2" valid, "1" unknown token or not a user of this home, "0" expired. */
	static synchronized String[] checkToken(String token, String sn) {
		User u = token == null ? null : userByToken(token);
		if (u == null || !u.sns.contains(sn))
			return new String[] {"1", u == null ? "" : u.name};
		if (System.currentTimeMillis() - u.tokenTime > TOKEN_LIFE)
			return new String[] {"0", u.name};
		return new String[] {"2", u.name};
	}

	/** Sends a new random 6-digit code by "SMS" (the log) to a phone and keeps it for that phone. */
	static synchronized String sendCode(String phone, String to) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		codes.put(phone, new String[] {code, String.valueOf(System.currentTimeMillis())});
		System.out.println("[home-sms] to " + to + ": 验证码 " + code + " (for " + phone + ")");
		return code;
	}

	/** 0 = no such code for the phone, 1 = expired, 2 = right (and used up). */
	static synchronized int useCode(String phone, String code) {
		String[] c = codes.get(phone);
		if (c == null || !c[0].equals(code))
			return 0;
		if (System.currentTimeMillis() - Long.parseLong(c[1]) > CODE_LIFE)
			return 1;
		codes.remove(phone);
		return 2;
	}

	static synchronized void log(String sn, String ltype, String mac, String name, String host, String event,
			String otype) {
		LogRow r = new LogRow();
		r.id = nextLogId++;
		r.time = System.currentTimeMillis();
		r.sn = sn;
		r.ltype = ltype;
		r.mac = mac;
		r.name = name;
		r.host = host;
		r.event = event;
		r.otype = otype;
		logs.add(r);
	}

	static String md5(String s) {
		try {
			byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder b = new StringBuilder();
			for (byte x : d)
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String now(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	/** Numeric comparison of dotted versions ("1.10" > "1.9"). */
	static int compareVersions(String a, String b) {
		String[] x = a == null ? new String[0] : a.split("\\D+"), y = b == null ? new String[0] : b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
			long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
			if (p != q)
				return p < q ? -1 : 1;
		}
		return 0;
	}

	static Thread daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** Answers each {"act":16} with one {"act":17,...} per gateway at home, to the asker's port 30001. */
	private static void answerDiscovery(DatagramSocket socket) {
		byte[] buf = new byte[2048];
		while (!socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				JsonObject m;
				try {
					m = JsonParser.parseString(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8))
							.getAsJsonObject();
				} catch (RuntimeException notJson) {
					continue;
				}
				if (!m.has("act") || m.get("act").getAsInt() != 0x10)
					continue;
				List<Home> found = new ArrayList<>();
				synchronized (HomeStandIns.class) {
					for (Home h : homes.values())
						if (h.atHome && h.gateway.up())
							found.add(h);
				}
				for (Home h : found) {
					JsonObject r = new JsonObject();
					r.addProperty("act", 0x11);
					r.addProperty("ret", true);
					r.addProperty("ip", LOOPBACK);
					r.addProperty("port", h.gateway.port());
					r.addProperty("sn", h.sn);
					byte[] b = r.toString().getBytes(StandardCharsets.UTF_8);
					socket.send(new DatagramPacket(b, b.length, p.getAddress(), DISCOVERY_REPLY_PORT));
				}
			} catch (IOException e) {
				if (!socket.isClosed())
					System.out.println("[home-discovery] " + e);
			}
		}
	}
}
