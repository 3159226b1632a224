/*
 * Stand-in for the gas-alarm app's cloud server ("newGasWeb"/"gasWeb", port 8880 on the host names in stubs/hosts),
 * which is not served anywhere. An HTTP server (the JDK's com.sun.net.httpserver) that answers each path and
 * "type" the app's code builds with the JSON its beans read (T, errStr and a list under the bean's key), and keeps
 * users, homes, machines, machine users, logs, alarm phones, feedback and an app download in memory.
 * SMS codes are random, valid for 180 s, logged and readable through lastSmsCode(phone).
 * Start: GasCloudServer.start() (idempotent), or run its main.
 */
package standin.gas;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

public class GasCloudServer implements HttpHandler {

	public static final int PORT = 8880;
	/** How long an SMS code stays valid. */
	public static final long SMS_CODE_MILLIS = 180 * 1000;

	private static GasCloudServer running;

	// ---- records, named as the app's beans name their JSON keys ----

	public static class Users {
		public String iUID, sPhone, sPass, sName = "", sPhoto = "", sCode = "", sCTime, sUTime, sTemp1 = "", sTemp2 = "", sTemp3 = "";
	}

	public static class Homes {
		public String iHID, sHName, sHAddress = "", sCTime, sUTime, sTemp1 = "", sTemp2 = "", sTemp3 = "";
	}

	public static class HomeUser {
		public String iRID, iUID, iHID, iDefault = "1", sCTime, sUTime, sTemp1 = "", sTemp2 = "", sTemp3 = "";
	}

	/** iUID is the user who bound the machine. */
	public static class Machines {
		public String iRID, sSN, sMName = "", iAssociated = "0", sGTime = "", sPicture = "", iUID, sCTime, sUTime, sTemp1 = "", sTemp2 = "", sTemp3 = "";
	}

	public static class MachineUser {
		public String iRID, sSN, iUID, iUType, sCTime, sUTime, sTemp1 = "", sTemp2 = "", sTemp3 = "";
	}

	public static class OperationLog {
		public String iRID, sSN, sOperatingContent, sCTime, sTemp1 = "", sTemp2 = "", sTemp3 = "";
	}

	public static class CallPolice {
		public String iRID, sSN, sAlarmValue, sCTime, sTemp1 = "", sTemp2 = "", sTemp3 = "";
	}

	public static class PolicePhone {
		public String iRID, iHID, sPhone, sCTime, sUTime, sTemp1 = "", sTemp2 = "", sTemp3 = "";
		transient String owner;
	}

	public static class Informations {
		public String iRID, sPhone, sContent, sCTime, sTemp1 = "", sTemp2 = "", sTemp3 = "";
	}

	public static class PhoneVersion {
		public String id, phoneVersion, type = "android", phoneVersionCreateDate, comments, stillUse;
		transient byte[] file;
	}

	public static class ServiceSet {
		public String iRID = "1", iTime, sTemp1 = "", sTemp2 = "", sTemp3 = "";
	}

	// ---- state ----

	private final HttpServer http;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Random random = new Random();
	private final List<Users> users = new ArrayList<Users>();
	private final List<Homes> homes = new ArrayList<Homes>();
	private final List<HomeUser> homeUsers = new ArrayList<HomeUser>();
	private final List<Machines> machines = new ArrayList<Machines>();
	private final List<MachineUser> machineUsers = new ArrayList<MachineUser>();
	private final List<OperationLog> operationLogs = new ArrayList<OperationLog>();
	private final List<CallPolice> alarmLogs = new ArrayList<CallPolice>();
	private final List<PolicePhone> policePhones = new ArrayList<PolicePhone>();
	private final List<Informations> feedback = new ArrayList<Informations>();
	private final List<PhoneVersion> versions = new ArrayList<PhoneVersion>();
	/** phone → {code, time issued} */
	private final Map<String, Object[]> smsCodes = new HashMap<String, Object[]>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final ServiceSet serviceSet = new ServiceSet();
	private int nextId;

	private GasCloudServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		http.createContext("/", this);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "GasCloudServer");
			t.setDaemon(true);
			return t;
		}));
		reset();
	}

	/** Starts the server on port 8880, or returns the one already running. */
	public static synchronized GasCloudServer start() {
		if (running == null) {
			try {
				running = new GasCloudServer();
			} catch (IOException e) {
				throw new UncheckedIOException("port " + PORT, e);
			}
			running.http.start();
			log("listening on 127.0.0.1:" + PORT);
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running = null;
		}
	}

	public static void main(String[] args) {
		start();
	}

	// ---- seeding and inspection, for runs and tests ----

	/** Forgets all data; the polling interval goes back to 5000 ms. */
	public synchronized void reset() {
		users.clear();
		homes.clear();
		homeUsers.clear();
		machines.clear();
		machineUsers.clear();
		operationLogs.clear();
		alarmLogs.clear();
		policePhones.clear();
		feedback.clear();
		versions.clear();
		smsCodes.clear();
		files.clear();
		serviceSet.iTime = "5000";
		nextId = 1;
	}

	/** The code last sent to phone, or null. */
	public static String lastSmsCode(String phone) {
		GasCloudServer server = running;
		if (server == null) {
			return null;
		}
		synchronized (server) {
			Object[] code = server.smsCodes.get(phone);
			return code == null ? null : (String) code[0];
		}
	}

	/** Makes the code sent to phone expire now. */
	public synchronized void expireSmsCode(String phone) {
		Object[] code = smsCodes.get(phone);
		if (code != null) {
			code[1] = 0L;
		}
	}

	/** A registered user with a home of their own; the device-cloud password (sTemp1) is password too. */
	public synchronized Users addUser(String phone, String password, String name) {
		Users user = createUser(phone, password, name);
		user.sTemp1 = password;
		joinHome(user, createHome().iHID);
		return user;
	}

	/** A member of the home of the user with ownerPhone, as the app's add-member call leaves it. */
	public synchronized Users addHomeMember(String phone, String password, String name, String ownerPhone) {
		addMember(phone, password, name, homesOf(userByPhone(ownerPhone).iUID).get(0).iHID);
		return userByPhone(phone);
	}

	public synchronized Users user(String phone) {
		return userByPhone(phone);
	}

	public synchronized List<Homes> homes(String phone) {
		return homesOf(userByPhone(phone).iUID);
	}

	/** A machine bound to the user with that phone. */
	public synchronized Machines addMachine(String sn, String name, String ownerPhone) {
		Machines machine = createMachine(sn, userByPhone(ownerPhone).iUID);
		machine.sMName = name;
		return machine;
	}

	public synchronized Machines machine(String sn) {
		return machineBySn(sn);
	}

	public synchronized List<MachineUser> machineUsers(String sn) {
		List<MachineUser> list = new ArrayList<MachineUser>();
		for (MachineUser row : machineUsers) {
			if (row.sSN.equals(sn)) {
				list.add(row);
			}
		}
		return list;
	}

	/** An alarm of machine sn at time ("yyyy-MM-dd HH:mm:ss"). */
	public synchronized void addAlarmLog(String sn, String alarmValue, String time) {
		CallPolice log = new CallPolice();
		log.iRID = id();
		log.sSN = sn;
		log.sAlarmValue = alarmValue;
		log.sCTime = time;
		alarmLogs.add(log);
	}

	/** An operation on machine sn at time ("yyyy-MM-dd HH:mm:ss"). */
	public synchronized void addOperationLog(String sn, String content, String time) {
		OperationLog log = new OperationLog();
		log.iRID = id();
		log.sSN = sn;
		log.sOperatingContent = content;
		log.sCTime = time;
		operationLogs.add(log);
	}

	public synchronized List<OperationLog> operationLogs() {
		return new ArrayList<OperationLog>(operationLogs);
	}

	public synchronized List<Informations> feedback() {
		return new ArrayList<Informations>(feedback);
	}

	public synchronized List<PolicePhone> policePhones(String phone) {
		return policePhonesOf(userByPhone(phone).iUID);
	}

	/**
	 * A version of the app to download; the highest version is the latest. Phones on an older version that is not
	 * "still in use" are told to update (errStr "3"); on one still in use, that an update exists ("2").
	 */
	public synchronized void addVersion(String version, String comments, boolean stillUse, byte[] file) {
		PhoneVersion v = new PhoneVersion();
		v.id = id();
		v.phoneVersion = version;
		v.phoneVersionCreateDate = now();
		v.comments = comments;
		v.stillUse = stillUse ? "1" : "0";
		v.file = file;
		versions.add(v);
	}

	/** A file served at path (for example a picture that sPhoto or sPicture names). */
	public synchronized void putFile(String path, byte[] data) {
		files.put(path, data);
	}

	/** The long-connection polling interval in ms that serviceset reports. */
	public synchronized void setServiceTime(String millis) {
		serviceSet.iTime = millis;
	}

	// ---- HTTP ----

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath();
			Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
			synchronized (this) {
				byte[] file = files.get(path);
				if (file != null) {
					send(exchange, 200, "application/octet-stream", file);
					return;
				}
				if ("/newGasWeb/download".equals(path) && "2".equals(q.get("type"))) {
					PhoneVersion latest = latestVersion();
					if (latest == null) {
						send(exchange, 404, "text/plain", "no version".getBytes(StandardCharsets.UTF_8));
					} else {
						log("GET " + path + " " + q + " -> " + latest.file.length + " bytes");
						send(exchange, 200, "application/vnd.android.package-archive", latest.file);
					}
					return;
				}
				Map<String, Object> reply = route(path, q);
				int status = reply == null ? 404 : 200;
				String json = gson.toJson(reply == null ? fail("接口不存在") : reply);
				log("GET " + path + " " + q + " -> " + json);
				send(exchange, status, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.getResponseHeaders().set("Connection", "close"); // no idle connection is left for a later request
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * Query parameters; empty ones ("&&") are skipped. %XX escapes are read as UTF-8 bytes, '+' as a space.
	 */
	static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (rawQuery == null) {
			return q;
		}
		for (String part : rawQuery.split("&")) {
			int eq = part.indexOf('=');
			if (part.isEmpty() || eq == 0) {
				continue;
			}
			q.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
		}
		return q;
	}

	private static String decode(String s) {
		byte[] in = s.getBytes(StandardCharsets.ISO_8859_1);
		byte[] out = new byte[in.length];
		int n = 0;
		for (int i = 0; i < in.length; i++) {
			if (in[i] == '+') {
				out[n++] = ' ';
			} else if (in[i] == '%' && i + 2 < in.length && Character.digit(in[i + 1], 16) >= 0 && Character.digit(in[i + 2], 16) >= 0) {
				out[n++] = (byte) (Character.digit(in[i + 1], 16) * 16 + Character.digit(in[i + 2], 16));
				i += 2;
			} else {
				out[n++] = in[i];
			}
		}
		return new String(out, 0, n, StandardCharsets.UTF_8);
	}

	/** The reply to path with query q, or null for a path that is not served. */
	private Map<String, Object> route(String path, Map<String, String> q) {
		String type = q.containsKey("type") ? q.get("type") : "";
		switch (path) {
		case "/newGasWeb/login":
			return "1".equals(type) ? login(q.get("sPhone"), q.get("sPass")) : badType();
		case "/newGasWeb/finduser":
			switch (type) {
			case "1":
				return sendSmsCode(q.get("sPhone"));
			case "2":
				return setPasswordByCode(q.get("sPhone"), q.get("sPass"), q.get("sCode"));
			case "3":
				Users user = userByPhone(q.get("sPhone"));
				return user == null ? fail("用户不存在") : ok("Users", list(user));
			case "4":
				return deleteUserByPassword(q.get("sPhone"), q.get("sPass"));
			case "5":
				return saveDeviceCloudPassword(q.get("sPhone"), q.get("sTemp1"));
			}
			return badType();
		case "/newGasWeb/app/machines":
		case "/newGasWeb/garvatia/machines":
		case "/service/app/machines":
			return machines(type, q);
		case "/gasWeb/service/users":
			return "4".equals(type) ? changePassword(q.get("iUID"), q.get("sPass"), q.get("newPass")) : badType();
		case "/newGasWeb/app/users":
			return "5".equals(type) ? rename(q.get("iUID"), q.get("sName")) : badType();
		case "/newGasWeb/users":
			if ("1".equals(type)) {
				return addMember(q.get("sPhone"), q.get("sPass"), q.get("sName"), q.get("iHID"));
			}
			return "4".equals(type) ? deleteUser(q.get("iUID")) : badType();
		case "/newGasWeb/homeuser":
			if ("5".equals(type)) {
				return userById(q.get("iUID")) == null ? fail("用户不存在") : ok("Homes", homesOf(q.get("iUID")));
			}
			return "6".equals(type) ? homeMembers(q.get("iHID")) : badType();
		case "/newGasWeb/machineuser":
			if ("1".equals(type)) {
				return setMachineUsers(q.get("sSN"), q.get("iUID"), q.get("iUType"));
			}
			return "4".equals(type) ? machineUsersOfHome(q.get("iHID")) : badType();
		case "/newGasWeb/garvatia/operationlog":
			return "1".equals(type) ? addOperationLog(q.get("sSN"), q.get("sOperatingContent")) : badType();
		case "/gasWeb/api/operationlog":
			return logs(type, q.get("iUID"), q.get("sCTime"), operationLogs, "OperationLog");
		case "/gasWeb/api/callpolice":
			return logs(type, q.get("iUID"), q.get("sCTime"), alarmLogs, "CallPolice");
		case "/newGasWeb/garvatia/policephone":
			if ("1".equals(type)) {
				return savePolicePhones(q.get("iUID"), q.get("sPhone"));
			}
			if ("4".equals(type)) {
				return userById(q.get("iUID")) == null ? fail("用户不存在") : ok("PolicePhone", policePhonesOf(q.get("iUID")));
			}
			return badType();
		case "/newGasWeb/garvatia/informations":
			return "1".equals(type) ? addFeedback(q.get("sPhone"), q.get("sContent")) : badType();
		case "/newGasWeb/serviceset":
			return "1".equals(type) ? ok("ServiceSet", list(serviceSet)) : badType();
		case "/newGasWeb/download":
			return "1".equals(type) ? checkVersion(q.get("phoneVersion")) : badType();
		default:
			return null;
		}
	}

	// ---- accounts ----

	private Map<String, Object> login(String phone, String password) {
		Users user = userByPhone(phone);
		if (user == null) {
			return fail("用户不存在");
		}
		if (!user.sPass.equals(password)) {
			return fail("密码错误");
		}
		return ok("Users", list(user));
	}

	private Map<String, Object> sendSmsCode(String phone) {
		if (phone == null || phone.isEmpty()) {
			return fail("手机号码为空");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, new Object[] { code, System.currentTimeMillis() });
		log("SMS code for " + phone + ": " + code);
		return ok(null, null);
	}

	/** Registers the phone with the password, or resets the password of a registered phone. */
	private Map<String, Object> setPasswordByCode(String phone, String password, String code) {
		Object[] sent = smsCodes.get(phone);
		if (sent == null || !sent[0].equals(code)) {
			return fail("验证码错误");
		}
		if (System.currentTimeMillis() - (Long) sent[1] > SMS_CODE_MILLIS) {
			return fail("验证码已经过期");
		}
		if (password == null || password.isEmpty()) {
			return fail("密码为空");
		}
		Users user = userByPhone(phone);
		if (user == null) {
			joinHome(createUser(phone, password, ""), createHome().iHID);
		} else {
			user.sPass = password;
			user.sUTime = now();
		}
		return ok(null, null);
	}

	private Map<String, Object> deleteUserByPassword(String phone, String password) {
		Users user = userByPhone(phone);
		if (user == null || !user.sPass.equals(password)) {
			return fail("用户名或密码错误");
		}
		return deleteUser(user.iUID);
	}

	private Map<String, Object> saveDeviceCloudPassword(String phone, String password) {
		Users user = userByPhone(phone);
		if (user == null) {
			return fail("用户不存在");
		}
		user.sTemp1 = password;
		user.sUTime = now();
		return ok(null, null);
	}

	private Map<String, Object> changePassword(String iUID, String oldPassword, String newPassword) {
		Users user = userById(iUID);
		if (user == null) {
			return fail("用户不存在");
		}
		if (!user.sPass.equals(oldPassword)) {
			return fail("原密码错误");
		}
		if (newPassword == null || newPassword.isEmpty()) {
			return fail("密码为空");
		}
		user.sPass = newPassword;
		user.sUTime = now();
		return ok(null, null);
	}

	private Map<String, Object> rename(String iUID, String name) {
		Users user = userById(iUID);
		if (user == null) {
			return fail("用户不存在");
		}
		user.sName = name == null ? "" : name;
		user.sUTime = now();
		return ok(null, null);
	}

	private Map<String, Object> addMember(String phone, String password, String name, String iHID) {
		if (phone == null || phone.isEmpty() || password == null || password.isEmpty()) {
			return fail("手机号码或密码为空");
		}
		if (homeById(iHID) == null) {
			return fail("家庭不存在");
		}
		if (userByPhone(phone) != null) {
			return fail("该手机号码已经被注册");
		}
		Users member = createUser(phone, password, name);
		member.sTemp1 = password; // the device-cloud password, as for a registered user
		joinHome(member, iHID);
		return ok(null, null);
	}

	/** Removes the user, their home memberships, machine rights and alarm phones. */
	private Map<String, Object> deleteUser(String iUID) {
		Users user = userById(iUID);
		if (user == null) {
			return fail("用户不存在");
		}
		users.remove(user);
		homeUsers.removeIf(row -> row.iUID.equals(iUID));
		machineUsers.removeIf(row -> row.iUID.equals(iUID));
		policePhones.removeIf(row -> row.owner.equals(iUID));
		return ok(null, null);
	}

	private Map<String, Object> homeMembers(String iHID) {
		if (homeById(iHID) == null) {
			return fail("家庭不存在");
		}
		List<Users> list = new ArrayList<Users>();
		for (HomeUser row : homeUsers) {
			if (row.iHID.equals(iHID)) {
				list.add(userById(row.iUID));
			}
		}
		return ok("Users", list);
	}

	// ---- machines ----

	private Map<String, Object> machines(String type, Map<String, String> q) {
		String sn = q.get("sSN");
		Machines machine = machineBySn(sn);
		switch (type) {
		case "1": // bind the machine to the user, unless it is bound already
			Users user = userById(q.get("iUID"));
			if (user == null) {
				return fail("用户不存在");
			}
			if (sn == null || sn.isEmpty()) {
				return fail("设备号为空");
			}
			if (machine != null) {
				return fail(machine.iUID.equals(user.iUID) ? "设备已经初始化,为该用户设备" : "设备已经被其他用户绑定");
			}
			createMachine(sn, user.iUID);
			return ok(null, null);
		case "3":
			if (machine == null) {
				return fail("设备不存在");
			}
			machine.sMName = q.containsKey("sMName") ? q.get("sMName") : "";
			machine.sUTime = now();
			return ok(null, null);
		case "5":
			if (machine == null) {
				return fail("设备不存在");
			}
			machine.iAssociated = q.get("iAssociated");
			machine.sUTime = now();
			return ok(null, null);
		case "6":
			return userById(q.get("iUID")) == null ? fail("用户不存在") : ok("Machines", machinesOf(q.get("iUID")));
		case "7": // back to the default background
			if (machine == null) {
				return fail("设备不存在");
			}
			machine.sPicture = "";
			machine.sUTime = now();
			return ok(null, null);
		default:
			return badType();
		}
	}

	/** The user's own machines and those of the other members of their homes. */
	private List<Machines> machinesOf(String iUID) {
		List<String> members = new ArrayList<String>();
		members.add(iUID);
		for (Homes home : homesOf(iUID)) {
			for (HomeUser row : homeUsers) {
				if (row.iHID.equals(home.iHID)) {
					members.add(row.iUID);
				}
			}
		}
		List<Machines> list = new ArrayList<Machines>();
		for (Machines machine : machines) {
			if (members.contains(machine.iUID)) {
				list.add(machine);
			}
		}
		return list;
	}

	/** iUIDs and iUTypes are comma lists of the same length. */
	private Map<String, Object> setMachineUsers(String sn, String iUIDs, String iUTypes) {
		if (machineBySn(sn) == null) {
			return fail("设备不存在");
		}
		String[] ids = iUIDs == null || iUIDs.isEmpty() ? new String[0] : iUIDs.split(",");
		String[] types = iUTypes == null || iUTypes.isEmpty() ? new String[0] : iUTypes.split(",");
		if (ids.length != types.length) {
			return fail("参数错误");
		}
		for (int i = 0; i < ids.length; i++) {
			MachineUser row = null;
			for (MachineUser r : machineUsers) {
				if (r.sSN.equals(sn) && r.iUID.equals(ids[i])) {
					row = r;
				}
			}
			if (row == null) {
				row = new MachineUser();
				row.iRID = id();
				row.sSN = sn;
				row.iUID = ids[i];
				row.sCTime = now();
				machineUsers.add(row);
			}
			row.iUType = types[i];
			row.sUTime = now();
		}
		return ok(null, null);
	}

	private Map<String, Object> machineUsersOfHome(String iHID) {
		if (homeById(iHID) == null) {
			return fail("家庭不存在");
		}
		List<MachineUser> list = new ArrayList<MachineUser>();
		for (MachineUser row : machineUsers) {
			for (HomeUser member : homeUsers) {
				if (member.iHID.equals(iHID) && member.iUID.equals(row.iUID)) {
					list.add(row);
				}
			}
		}
		return ok("MachineUser", list);
	}

	// ---- logs, alarm phones, feedback, versions ----

	private Map<String, Object> addOperationLog(String sn, String content) {
		if (machineBySn(sn) == null) {
			return fail("设备不存在");
		}
		addOperationLog(sn, content, now());
		return ok(null, null);
	}

	/** type 2: all logs of the user's machines; type 3: those of the day sCTime (yyyy-MM-dd). Newest first. */
	private <L> Map<String, Object> logs(String type, String iUID, String day, List<L> all, String key) {
		if (!"2".equals(type) && !"3".equals(type)) {
			return badType();
		}
		if (userById(iUID) == null) {
			return fail("用户不存在");
		}
		List<String> sns = new ArrayList<String>();
		for (Machines machine : machinesOf(iUID)) {
			sns.add(machine.sSN);
		}
		List<L> list = new ArrayList<L>();
		for (L log : all) {
			String sn = log instanceof CallPolice ? ((CallPolice) log).sSN : ((OperationLog) log).sSN;
			String time = log instanceof CallPolice ? ((CallPolice) log).sCTime : ((OperationLog) log).sCTime;
			if (sns.contains(sn) && ("2".equals(type) || (day != null && time.startsWith(day)))) {
				list.add(0, log);
			}
		}
		return ok(key, list);
	}

	private Map<String, Object> savePolicePhones(String iUID, String phones) {
		if (userById(iUID) == null) {
			return fail("用户不存在");
		}
		policePhones.removeIf(row -> row.owner.equals(iUID));
		List<Homes> userHomes = homesOf(iUID);
		for (String phone : phones == null ? new String[0] : phones.split(",")) {
			if (phone.isEmpty()) {
				continue;
			}
			PolicePhone row = new PolicePhone();
			row.iRID = id();
			row.owner = iUID;
			row.iHID = userHomes.isEmpty() ? "" : userHomes.get(0).iHID;
			row.sPhone = phone;
			row.sCTime = now();
			row.sUTime = row.sCTime;
			policePhones.add(row);
		}
		return ok(null, null);
	}

	private List<PolicePhone> policePhonesOf(String iUID) {
		List<PolicePhone> list = new ArrayList<PolicePhone>();
		for (PolicePhone row : policePhones) {
			if (row.owner.equals(iUID)) {
				list.add(row);
			}
		}
		return list;
	}

	private Map<String, Object> addFeedback(String phone, String content) {
		Informations row = new Informations();
		row.iRID = id();
		row.sPhone = phone == null ? "" : phone;
		row.sContent = content == null ? "" : content;
		row.sCTime = now();
		feedback.add(row);
		return ok(null, null);
	}

	/** errStr "1": up to date, "2": a newer version exists, "3": this version may no longer be used. */
	private Map<String, Object> checkVersion(String phoneVersion) {
		PhoneVersion latest = latestVersion();
		if (latest == null) {
			return fail("没有版本信息");
		}
		String state = "3";
		if (phoneVersion != null && compareVersions(phoneVersion, latest.phoneVersion) >= 0) {
			state = "1";
		} else {
			for (PhoneVersion v : versions) {
				if ("1".equals(v.stillUse) && v.phoneVersion.equals(phoneVersion)) {
					state = "2";
				}
			}
		}
		Map<String, Object> reply = ok("latestPhoneVersion", list(latest));
		reply.put("errStr", state);
		return reply;
	}

	private PhoneVersion latestVersion() {
		PhoneVersion latest = null;
		for (PhoneVersion v : versions) {
			if (latest == null || compareVersions(v.phoneVersion, latest.phoneVersion) > 0) {
				latest = v;
			}
		}
		return latest;
	}

	/** Compares the numbers in two versions ("1.2" < "1.10"), one by one. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\D+");
		String[] y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
			long r = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
			if (p != r) {
				return p < r ? -1 : 1;
			}
		}
		return 0;
	}

	// ---- helpers ----

	private Users createUser(String phone, String password, String name) {
		Users user = new Users();
		user.iUID = id();
		user.sPhone = phone;
		user.sPass = password;
		user.sName = name == null ? "" : name;
		user.sCTime = now();
		user.sUTime = user.sCTime;
		users.add(user);
		return user;
	}

	private Homes createHome() {
		Homes home = new Homes();
		home.iHID = id();
		home.sHName = "我的家";
		home.sCTime = now();
		home.sUTime = home.sCTime;
		homes.add(home);
		return home;
	}

	private void joinHome(Users user, String iHID) {
		HomeUser row = new HomeUser();
		row.iRID = id();
		row.iUID = user.iUID;
		row.iHID = iHID;
		row.sCTime = now();
		row.sUTime = row.sCTime;
		homeUsers.add(row);
	}

	private Machines createMachine(String sn, String iUID) {
		Machines machine = new Machines();
		machine.iRID = id();
		machine.sSN = sn;
		machine.iUID = iUID;
		machine.sCTime = now();
		machine.sUTime = machine.sCTime;
		machines.add(machine);
		return machine;
	}

	private List<Homes> homesOf(String iUID) {
		List<Homes> list = new ArrayList<Homes>();
		for (HomeUser row : homeUsers) {
			if (row.iUID.equals(iUID)) {
				list.add(homeById(row.iHID));
			}
		}
		return list;
	}

	private Users userByPhone(String phone) {
		for (Users user : users) {
			if (user.sPhone.equals(phone)) {
				return user;
			}
		}
		return null;
	}

	private Users userById(String iUID) {
		for (Users user : users) {
			if (user.iUID.equals(iUID)) {
				return user;
			}
		}
		return null;
	}

	private Homes homeById(String iHID) {
		for (Homes home : homes) {
			if (home.iHID.equals(iHID)) {
				return home;
			}
		}
		return null;
	}

	private Machines machineBySn(String sn) {
		for (Machines machine : machines) {
			if (machine.sSN.equals(sn)) {
				return machine;
			}
		}
		return null;
	}

	private String id() {
		return String.valueOf(nextId++);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static <T> List<T> list(T item) {
		List<T> list = new ArrayList<T>();
		list.add(item);
		return list;
	}

	/** {"T":true,"errStr":"",key:items} (without key when it is null). */
	private static Map<String, Object> ok(String key, Object items) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("T", true);
		reply.put("errStr", "");
		if (key != null) {
			reply.put(key, items);
		}
		return reply;
	}

	private static Map<String, Object> fail(String errStr) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("T", false);
		reply.put("errStr", errStr);
		return reply;
	}

	private static Map<String, Object> badType() {
		return fail("type错误");
	}

	private static void log(String message) {
		System.out.println("[GasCloudServer] " + message);
	}
}
