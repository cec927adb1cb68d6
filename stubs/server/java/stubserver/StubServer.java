/*
 * Replacement server (stand-in for the vendor's back end the app talks to). One HTTP port
 * (baseUrl = http://127.0.0.1:<port>) plus one TCP push port. Data: the in-memory Store loaded from
 * stubs/server/data/seed.json.
 * Query/form parameter names are matched case-insensitively.
 *
 * RPC  POST /Services/rpcservice.ashx  headers BizCode, FuncCode, SubCmd, SendIndex, Token; body and
 *      reply [int32 LE len][UTF-8 JSON] {"ReturnMsg":{ErrorCode,ErrorMsg},"ReturnData":..}; the reply
 *      echoes the headers plus ErrorCode. 1424, 1425, 1601 and 101 need the Token of a login (else 1).
 *      20007 -> {ProjectCode, UpgradeServerUrl, DirServerUrl} (1: no upgrades)   21003 -> hospitals (1: none)
 *      21004 {HospitalId, CategoryId} -> [{Key,Value}] UserWebApi, IMAPI, SrvPlanWebApi, OAuthAPI
 *      1425 {DrId, OldPassword, NewPassword} 0 ok, 2 wrong old password, 3 new one < 6, 1 otherwise
 *      1601 {DrId, ExpertNicke} 0 ok (ReturnData {NickName}), 2 nick used by another doctor, 1 otherwise
 *      1424 {DiagnoseRecordId, ExpertId, FileName, ContentType 1 text|2 image|3 voice (Base64), Content}
 *           ExpertId 0 = from the patient (then a push notice goes out)
 *      101 (biz 20) {ExpertId, PhotoData}
 *      922 raw [0x05][len][query][0]... -> [{PatientID, PatientName}] of patients whose name or
 *           account contains the query; none -> header ErrorCode 1048576
 * Upgrade  POST /Upgrade/Check [{BusinessCode, CurrentVersion, ..}] -> [{BusinessCode, Version, Guid,
 *          FileSize, MD5, Enforceupgrade, Desc}];  GET /Upgrade/Download?Guid=
 * Token    GET|POST /Issuer -> {access_token, expires_in}; the API routes below that the app calls with
 *          it (BEARER_ROUTES) refuse (401) a request without "Authorization: bearer <issued token>"
 * Login    GET /Home/Login?account=&password=&clientinfo= -> page calling android.LoginJsNotify(json)
 *          (ErrorCode 1 unknown account, 2 wrong password); on success json.ServerInfo {Version, Token
 *          (new, for push and RPC), PushServerAdress 127.0.0.1:<push port>, ServerName}; keeps the
 *          clientinfo's BaiduChannelId with the doctor; sets cookie DrID for the H5 pages
 * H5       GET /Medical/.., /Patients/.., /Patient/.., /PatientManager/.., /Home/.., /Specialist/Me/..,
 *          /SrvPlan/.. (other than the API below), /IM/.. -> page calling android.PageCall(title, url, backUrl);
 *          the inquiry/consult lists also call android.DiagnoseCount/CousultCount(n), an inquiry's voice
 *          items link to android.PlayeRrecorder(name), the workstation links to /SrvPlan/Schedule.html,
 *          the personal-info page to android.pickPicture()
 * Files    GET /files.ashx?file=\NetDiagnose\Voice\<name> (also \Image\, \Photo\), GET /Pictures/<name>
 * UserWebApi ({ErrorCode, Message, ReturnData}):
 *          GET  /Specialist/GetExpertPartInfoByDrID?drId=
 *          GET  /Specialist/GetNetdiagnosephraseByDrId?drId=,  /User/Specialist/GetNetdiagnosephraseList?drId=
 *          GET  /Specialist/DeleteNetdiagnosephraseById?PhraseId=
 *          POST /Specialist/Insert DrId, Content;  POST /Specialist/Update Content, PhraseId
 *          POST /Specialist/UpdateExpertPicture multipart ExpertID + file part File
 * SrvPlan/push messages/chat (same envelope):
 *          GET  /DoctorPushMessage/GetDoctorMessage?DrID=&Date=yyyy-MM-dd HH:mm:ss (created after Date)
 *          GET  /SrvPlan/GetScheduleTaskItemByDrID?DrID=&DTime=<ms> (UpdateTime after DTime)
 *          POST /HX/ChatRecord/AddChatRecord GroupId, MsgId, SendUser, SendToGroupId, MsgType, MsgContent,
 *               ExtMsgContent, AudioLength, FileName, LatAndLog, SendTime, CreateTime, MsgStatus
 * IM API (same envelope):
 *          GET  /HX/GroupInfo/Get?docId=&prefix=doc_ -> [{ImGroupId, GroupName, GroupType, RefPKID}]
 *          GET  /HX/SrvPack/GetSrvPack?userId= -> [{SPInfoID, Name}]
 *          GET  /HX/SrvPack/GetPatientBySrvPack?userId=&srvPackId= (0 = all packs) -> [{PatientID,
 *               PatientName, ImgUrl, HxGroups[{GroupName, RefPKID, ImGroupId}]}]
 *          POST /HX/UserInGroup/Post userId, userName, userType, groupId -> adds userId to the group
 * IM service (the SDK stand-in's, same envelope):
 *          GET  /imserver/groups?user= -> [{GroupId, GroupName}] of the groups whose members hold the user
 *          POST /imserver/messages msgId, from, to (a group of the sender), text -> stored
 *          GET  /imserver/messages?user= -> [{Seq, MsgId, From, To, Text, Time}] that others sent to the
 *               user's groups since the user's last such request
 * TCP push (pushPort()): see Push.
 * For tests: start(0), port(), baseUrl(), pushPort(), pushConnections(), heartbeats(), pushAuthen(),
 * stop(), store().table(name),
 * addUpgrade(businessCode, version, enforce), newInquiry(drId). Seed logins: doctor1/123456 (DrID 2050),
 * doctor2/654321 (DrID 2051).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Serves the app's HTTP calls and push connections on loopback sockets that share one daemon
 * thread pool. The front socket on the requested port relays each connection to an HttpServer
 * bound to a free port, rewriting the request line and forcing Connection: close, while the Push
 * endpoint runs beside them. handle() merges query, form-encoded and multipart parameters into one
 * case-insensitive map, then routes with the Store locked, so handlers read and change tables
 * without further locking; a RuntimeException becomes a 500 carrying the exception text. Logins
 * fill the tokens map that Push and the RPC token check both read, and /Issuer fills the bearers
 * set that route() checks before dispatching. IM delivery state per user lives in imDelivered, and
 * newInquiry and patient-sent inquiry items count the doctor's unanswered inquiries and push that
 * count.
 */
public class StubServer implements HttpHandler {
	private static final String[] EXPERT_KEYS = {"AttentNumber", "ConsultNumber", "CreateTime", "DrID", "ExpertID",
			"ExpertName", "ExpertNicke", "ExpertOrder", "ExpertPicture", "Invalid", "IsAllowAttent", "IsAllowConsult",
			"IsAllowNetDiagnose", "IsAllowRecommend", "IsAllowReserve", "IsAllowReserveAppend", "IsPublic",
			"NetDiagnoseNumber", "OrgID", "Rvpackrecords", "UpdateTime", "WorkSaturation"};
	private static final String[] LOGIN_KEYS = {"IsCentral", "SiteId", "Status", "OldId", "UserType", "Tag",
			"Cultural", "Identity", "Password"};
	private static final String[] PAGE_PREFIXES = {"/medical/", "/patients/", "/patient/", "/patientmanager/",
			"/home/", "/specialist/me/", "/srvplan/", "/im/"};
	private static final String[][] TITLES = {{"networkmedicallist", "网络问诊"}, {"networkmedicaldetail", "问诊详情"},
			{"index", "移动签约用户"}, {"networkconsultlist", "网络会诊"}, {"workstation", "工作台"},
			{"personalinfo", "个人信息"}, {"myperformance", "我的绩效"}, {"myservice", "我的服务"}, {"about", "关于"},
			{"forgetpassword", "忘记密码"}, {"cyclelogin", "医生圈"}};

	private final Store store;
	private final ExecutorService pool;
	private final HttpServer http;
	private final ServerSocket front;
	private final Push push;
	/** IM user -> Seq of the last message handed to that user. */
	private final Map<String, Integer> imDelivered = new HashMap<String, Integer>();
	/** Bearer tokens /Issuer gave out; push/RPC tokens the logins gave out, with the doctor's DrID. */
	private final Set<String> bearers = new LinkedHashSet<String>();
	private final Map<String, Integer> tokens = new java.util.concurrent.ConcurrentHashMap<String, Integer>();

	/** Starts the server on 127.0.0.1:port (0 = a free port). */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	private StubServer(int port) throws IOException {
		store = new Store(new File("stubs/server/data")); // relative to the project, where Maven runs
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			}
		});
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 50);
		http.createContext("/", this);
		http.setExecutor(pool);
		http.start();
		front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		pool.execute(new Runnable() {
			public void run() {
				while (!front.isClosed()) {
					try {
						final Socket s = front.accept();
						pool.execute(new Runnable() {
							public void run() {
								relay(s);
							}
						});
					} catch (IOException e) {
						return;
					}
				}
			}
		});
		push = new Push(pool, store.db.getIntValue("HeartbeatInterval"), tokens);
	}

	public int port() {
		return front.getLocalPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public int pushPort() {
		return push.port();
	}

	/** Push connections that have authenticated. */
	public int pushConnections() {
		return push.connections();
	}

	/** Heartbeats received on the push port. */
	public int heartbeats() {
		return push.heartbeats.get();
	}

	/** The last push authen request: {serverName, data JSON}, or null. */
	public String[] pushAuthen() {
		return push.authen;
	}

	public void stop() {
		Push.close(front);
		push.stop();
		http.stop(0);
		pool.shutdownNow();
	}

	/** The data store (tables by name, e.g. "doctors", "messages", "chatrecords"); lock it to change it. */
	public Store store() {
		return store;
	}

	/** Registers a new upgrade package for businessCode (e.g. "1-0-4-zh_CN"); returns its Guid. */
	public String addUpgrade(String businessCode, String version, boolean enforce) throws IOException {
		return store.addUpgrade(businessCode, version, enforce);
	}

	/** A patient opens a new inquiry with doctor drId; the push port is told. Returns its DiagnoseRecordId. */
	public int newInquiry(int drId) {
		synchronized (store) {
			JSONObject r = new JSONObject();
			int id = store.nextId("inquiries", "DiagnoseRecordId");
			JSONObject p = store.all("patients").get(0);
			for (JSONObject pack : store.where("srvpacks", "DrID", drId)) {
				p = store.find("patients", "PatientID", pack.getJSONArray("Patients").get(0));
				break;
			}
			r.put("DiagnoseRecordId", id);
			r.put("DrID", drId);
			r.put("PatientID", p.get("PatientID"));
			r.put("PatientName", p.get("PatientName"));
			r.put("Title", "网络问诊");
			r.put("CreateTime", Store.now());
			r.put("Answered", false);
			r.put("Items", new JSONArray());
			store.table("inquiries").add(r);
			notifyInquiries(drId);
			return id;
		}
	}

	private void notifyInquiries(int drId) {
		int n = 0;
		for (JSONObject r : store.where("inquiries", "DrID", drId)) if (!r.getBooleanValue("Answered")) n++;
		push.notify(drId, n, "您有" + n + "条新的网络问诊", "/Medical/Home/NetWorkMedicalList");
	}

	/**
	 * The public port relays each connection to the HttpServer, one request per connection. It
	 * percent-encodes the characters URI parsing refuses in the request line (the app asks for
	 * "/files.ashx?file=\NetDiagnose\Voice\x" with raw backslashes) and asks for Connection: close.
	 */
	private void relay(Socket c) {
		try (Socket client = c; Socket back = new Socket("127.0.0.1", http.getAddress().getPort())) {
			final InputStream in = client.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			for (int n = 0, ch; n < 4 && (ch = in.read()) >= 0; n = ch == '\r' || ch == '\n' ? n + 1 : 0) head.write(ch);
			String[] lines = head.toString("ISO-8859-1").split("\r\n");
			StringBuilder sb = new StringBuilder();
			for (char ch : lines[0].toCharArray()) sb.append("\\|^`{}\"<>".indexOf(ch) >= 0 ? String.format("%%%02X", (int) ch) : ch);
			sb.append("\r\n");
			for (int i = 1; i < lines.length; i++)
				if (!lines[i].isEmpty() && !lines[i].toLowerCase().startsWith("connection:")) sb.append(lines[i]).append("\r\n");
			final OutputStream out = back.getOutputStream();
			out.write(sb.append("Connection: close\r\n\r\n").toString().getBytes("ISO-8859-1"));
			out.flush();
			pool.execute(new Runnable() {
				public void run() {
					copy(in, out);
				}
			});
			copy(back.getInputStream(), client.getOutputStream());
		} catch (IOException e) {
			// connection closed
		}
	}

	private static void copy(InputStream in, OutputStream out) {
		byte[] buf = new byte[8192];
		try {
			for (int n; (n = in.read(buf)) >= 0; ) {
				out.write(buf, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// closed
		}
	}

	// ------------------------------------------------------------------------------------- HTTP

	private static final class Resp {
		final int code;
		final String type;
		final byte[] body;

		Resp(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Resp r;
		try {
			byte[] body = readAll(ex.getRequestBody());
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Map<String, Object> q = params(ex.getRequestURI().getRawQuery());
			if (ct.startsWith("application/x-www-form-urlencoded")) q.putAll(params(new String(body, StandardCharsets.UTF_8)));
			if (ct.startsWith("multipart/form-data")) multipart(body, ct.substring(ct.indexOf("boundary=") + 9), q);
			synchronized (store) {
				r = route(ex, ex.getRequestURI().getPath(), q, body);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			r = new Resp(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
		ex.getResponseBody().write(r.body);
		ex.close();
	}

	/** Routes the app calls with the bearer token from /Issuer (TokenRequest, AddFriend). */
	private static final String[] BEARER_ROUTES = {"/specialist/getexpertpartinfobydrid", "/specialist/getnetdiagnosephrasebydrid",
			"/user/specialist/getnetdiagnosephraselist", "/specialist/deletenetdiagnosephrasebyid", "/specialist/insert",
			"/specialist/update", "/specialist/updateexpertpicture", "/doctorpushmessage/getdoctormessage",
			"/srvplan/getscheduletaskitembydrid", "/hx/chatrecord/addchatrecord", "/hx/groupinfo/get", "/hx/srvpack/getsrvpack",
			"/hx/srvpack/getpatientbysrvpack", "/hx/useringroup/post"};

	private Resp route(HttpExchange ex, String path, Map<String, Object> q, byte[] body) {
		String lp = path.toLowerCase();
		String bearer = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replaceFirst("(?i)^bearer ", "");
		if (java.util.Arrays.asList(BEARER_ROUTES).contains(lp) && !bearers.contains(bearer))
			return new Resp(401, "text/plain", "unauthorized".getBytes(StandardCharsets.UTF_8));
		switch (lp) {
			case "/services/rpcservice.ashx":
				return rpc(ex, body);
			case "/upgrade/check":
				return json(upgradeCheck(JSON.parseArray(new String(body, StandardCharsets.UTF_8))));
			case "/upgrade/download": {
				byte[] data = store.packages.get(str(q, "Guid"));
				return data == null ? notFound() : new Resp(200, "application/octet-stream", data);
			}
			case "/issuer": {
				JSONObject t = new JSONObject();
				t.put("access_token", UUID.randomUUID().toString().replace("-", ""));
				bearers.add(t.getString("access_token"));
				t.put("expires_in", 3600);
				return json(t);
			}
			case "/home/login":
				return login(ex, str(q, "account"), str(q, "password"), str(q, "clientinfo"));
			case "/files.ashx": {
				byte[] data = store.files.get(str(q, "file"));
				return data == null ? notFound() : new Resp(200, "application/octet-stream", data);
			}
			case "/specialist/getexpertpartinfobydrid": {
				JSONObject d = store.find("doctors", "DrID", str(q, "drId"));
				return d == null ? api(1, "医生不存在", null) : api(0, null, expert(d));
			}
			case "/specialist/getnetdiagnosephrasebydrid":
			case "/user/specialist/getnetdiagnosephraselist": {
				JSONArray a = new JSONArray();
				for (JSONObject p : store.where("phrases", "DrId", str(q, "drId"))) if (p.getIntValue("IsDelete") == 0) a.add(p);
				return api(0, null, a);
			}
			case "/specialist/deletenetdiagnosephrasebyid": {
				JSONObject p = store.find("phrases", "PhraseId", str(q, "PhraseId"));
				if (p == null || p.getIntValue("IsDelete") != 0) return api(1, "常用语不存在", null);
				p.put("IsDelete", 1);
				return api(0, "删除成功", null);
			}
			case "/specialist/insert": {
				if (store.find("doctors", "DrID", str(q, "DrId")) == null || str(q, "Content").isEmpty()) return api(1, "添加失败", null);
				JSONObject p = new JSONObject();
				p.put("PhraseId", store.nextId("phrases", "PhraseId"));
				p.put("DrId", Integer.parseInt(str(q, "DrId")));
				p.put("Content", str(q, "Content"));
				p.put("CreateTime", Store.now());
				p.put("IsDelete", 0);
				store.table("phrases").add(p);
				return api(0, "添加成功", p);
			}
			case "/specialist/update": {
				JSONObject p = store.find("phrases", "PhraseId", str(q, "PhraseId"));
				if (p == null || p.getIntValue("IsDelete") != 0 || str(q, "Content").isEmpty()) return api(1, "修改失败", null);
				p.put("Content", str(q, "Content"));
				return api(0, "修改成功", p);
			}
			case "/specialist/updateexpertpicture": {
				JSONObject d = store.find("doctors", "ExpertID", str(q, "ExpertID"));
				Object f = q.get("File");
				if (d == null || !(f instanceof byte[])) return api(1, "上传失败", null);
				String name = "/Pictures/" + d.get("ExpertID") + "_" + System.currentTimeMillis() + ".jpg";
				store.files.put(name, (byte[]) f);
				d.put("ExpertPicture", name);
				return api(0, "上传成功", null);
			}
			case "/doctorpushmessage/getdoctormessage": {
				long since = parseDate(str(q, "Date"));
				JSONArray a = new JSONArray();
				for (JSONObject m : store.where("messages", "ToUser", str(q, "DrID"))) if (m.getLongValue("CreateTime") > since) a.add(m);
				return api(0, null, a);
			}
			case "/srvplan/getscheduletaskitembydrid": {
				if (store.find("doctors", "DrID", str(q, "DrID")) == null) return api(1, "医生不存在", null);
				long since = str(q, "DTime").isEmpty() ? 0 : Long.parseLong(str(q, "DTime"));
				JSONArray a = new JSONArray();
				for (JSONObject t : store.where("schedule", "DrID", str(q, "DrID"))) {
					if (t.getLongValue("UpdateTime") <= since) continue;
					JSONObject o = t.clone();
					for (String k : new String[]{"StartTime", "EndTime", "UpdateTime", "ExecuteStartTime", "ExecuteEndTime"})
						o.put(k, "/Date(" + t.getLongValue(k) + ")/");
					a.add(o);
				}
				return api(0, null, a);
			}
			case "/hx/chatrecord/addchatrecord": {
				JSONObject c = new JSONObject();
				for (Map.Entry<String, Object> e : q.entrySet()) c.put(e.getKey(), e.getValue());
				store.table("chatrecords").add(c);
				return api(0, null, null);
			}
			case "/hx/groupinfo/get": {
				JSONArray a = new JSONArray();
				for (JSONObject g : groupsOf(str(q, "prefix") + str(q, "docId"))) a.add(group(g));
				return api(0, null, a);
			}
			case "/hx/srvpack/getsrvpack": {
				JSONArray a = new JSONArray();
				for (JSONObject p : store.where("srvpacks", "DrID", str(q, "userId"))) {
					JSONObject o = p.clone();
					o.remove("Patients");
					a.add(o);
				}
				return api(0, null, a);
			}
			case "/hx/srvpack/getpatientbysrvpack":
				return api(0, null, patientsOf(str(q, "userId"), str(q, "srvPackId")));
			case "/hx/useringroup/post": {
				JSONObject g = store.find("groups", "ImGroupId", str(q, "groupId"));
				if (g == null || str(q, "userId").isEmpty()) return api(1, "群组不存在", null);
				if (!g.getJSONArray("Members").contains(str(q, "userId"))) g.getJSONArray("Members").add(str(q, "userId"));
				return api(0, "添加成功", null);
			}
			case "/imserver/groups": {
				JSONArray a = new JSONArray();
				for (JSONObject g : groupsOf(str(q, "user"))) {
					JSONObject o = new JSONObject();
					o.put("GroupId", g.get("ImGroupId"));
					o.put("GroupName", g.get("GroupName"));
					a.add(o);
				}
				return api(0, null, a);
			}
			case "/imserver/messages":
				return "POST".equals(ex.getRequestMethod()) ? imSend(q) : imReceive(str(q, "user"));
			default:
				if (lp.startsWith("/pictures/")) {
					byte[] data = store.files.get(path);
					return data == null ? notFound() : new Resp(200, "image/" + (path.endsWith(".png") ? "png" : "jpeg"), data);
				}
				for (String p : PAGE_PREFIXES)
					if (lp.startsWith(p) && "GET".equals(ex.getRequestMethod())) return page(ex, lp, q);
				return notFound();
		}
	}

	private static Resp notFound() {
		return new Resp(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private static Resp json(Object o) {
		return new Resp(200, "application/json; charset=utf-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
	}

	private static Resp api(int code, String message, Object data) {
		JSONObject o = new JSONObject();
		o.put("ErrorCode", code);
		o.put("Message", message);
		o.put("ReturnData", data);
		return json(o);
	}

	private String abs(String url) {
		return url != null && url.startsWith("/") ? baseUrl() + url : url;
	}

	private JSONObject expert(JSONObject d) {
		JSONObject o = new JSONObject();
		for (String k : EXPERT_KEYS) o.put(k, d.get(k));
		o.put("ExpertPicture", abs(d.getString("ExpertPicture")));
		o.put("NetDiagnoseNumber", store.where("inquiries", "DrID", d.get("DrID")).size());
		return o;
	}

	private List<JSONObject> groupsOf(String member) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject g : store.all("groups")) if (g.getJSONArray("Members").contains(member)) l.add(g);
		return l;
	}

	private static JSONObject group(JSONObject g) {
		JSONObject o = g.clone();
		o.remove("Members");
		return o;
	}

	private Resp imSend(Map<String, Object> q) {
		JSONObject g = store.find("groups", "ImGroupId", str(q, "to"));
		if (g == null || !g.getJSONArray("Members").contains(str(q, "from"))) return api(1, "不是群成员", null);
		JSONObject m = new JSONObject();
		m.put("Seq", store.nextId("immessages", "Seq"));
		m.put("MsgId", str(q, "msgId"));
		m.put("From", str(q, "from"));
		m.put("To", str(q, "to"));
		m.put("Text", str(q, "text"));
		m.put("Time", System.currentTimeMillis());
		store.table("immessages").add(m);
		return api(0, null, m);
	}

	private Resp imReceive(String user) {
		Integer last = imDelivered.get(user);
		Set<Object> groups = new LinkedHashSet<Object>();
		for (JSONObject g : groupsOf(user)) groups.add(g.get("ImGroupId"));
		JSONArray a = new JSONArray();
		int seq = 0;
		for (JSONObject m : store.all("immessages")) {
			seq = m.getIntValue("Seq");
			if ((last == null || seq > last) && groups.contains(m.get("To")) && !user.equals(m.get("From"))) a.add(m);
		}
		imDelivered.put(user, seq);
		return api(0, null, a);
	}

	private JSONArray patientsOf(String drId, String packId) {
		Set<Object> ids = new LinkedHashSet<Object>();
		for (JSONObject p : store.where("srvpacks", "DrID", drId))
			if (packId.isEmpty() || "0".equals(packId) || packId.equals(p.getString("SPInfoID"))) ids.addAll(p.getJSONArray("Patients"));
		List<JSONObject> groups = groupsOf("doc_" + drId);
		if (packId.isEmpty() || "0".equals(packId)) // all: also the patients added to the doctor's groups
			for (JSONObject g : groups)
				for (Object m : g.getJSONArray("Members")) if (store.find("patients", "PatientID", m) != null) ids.add(Integer.valueOf((String) m));
		JSONArray a = new JSONArray();
		for (Object id : ids) {
			JSONObject p = store.find("patients", "PatientID", id), o = new JSONObject();
			o.put("PatientID", p.get("PatientID"));
			o.put("PatientName", p.get("PatientName"));
			o.put("ImgUrl", abs(p.getString("ImgUrl")));
			JSONArray hx = new JSONArray();
			for (JSONObject g : groups) {
				if (!g.getJSONArray("Members").contains(String.valueOf(id))) continue;
				JSONObject h = new JSONObject();
				h.put("GroupName", g.get("GroupName"));
				h.put("RefPKID", g.get("RefPKID"));
				h.put("ImGroupId", g.get("ImGroupId"));
				hx.add(h);
			}
			o.put("HxGroups", hx);
			a.add(o);
		}
		return a;
	}

	private JSONArray upgradeCheck(JSONArray req) {
		JSONArray a = new JSONArray();
		for (int i = 0; i < req.size(); i++) {
			JSONObject r = req.getJSONObject(i), best = null;
			for (JSONObject u : store.where("upgrades", "BusinessCode", r.getString("BusinessCode")))
				if (Store.compareVersion(u.getString("Version"), r.getString("CurrentVersion")) > 0
						&& (best == null || Store.compareVersion(u.getString("Version"), best.getString("Version")) > 0)) best = u;
			if (best == null) continue;
			JSONObject o = new JSONObject();
			for (String k : new String[]{"BusinessCode", "Version", "Guid", "FileSize", "MD5", "Enforceupgrade", "Desc"}) o.put(k, best.get(k));
			a.add(o);
		}
		return a;
	}

	// -------------------------------------------------------------------------------------- RPC

	private static JSONObject reply(int code, String msg, Object data) {
		JSONObject m = new JSONObject(), o = new JSONObject();
		m.put("ErrorCode", code);
		m.put("ErrorMsg", msg);
		o.put("ReturnMsg", m);
		o.put("ReturnData", data);
		return o;
	}

	private static byte[] frame(String json) {
		byte[] j = json.getBytes(StandardCharsets.UTF_8), b = new byte[4 + j.length];
		for (int i = 0; i < 4; i++) b[i] = (byte) (j.length >> (8 * i));
		System.arraycopy(j, 0, b, 4, j.length);
		return b;
	}

	private Resp rpc(HttpExchange ex, byte[] body) {
		for (String h : new String[]{"FuncCode", "BizCode", "SubCmd", "SendIndex"}) {
			String v = ex.getRequestHeaders().getFirst(h);
			if (v != null) ex.getResponseHeaders().set(h, v);
		}
		int func = Integer.parseInt(String.valueOf(ex.getRequestHeaders().getFirst("FuncCode")).trim());
		String error = "0";
		Object out;
		if (func == 922) {
			String query = new String(body, 2, body[1] & 0xff, StandardCharsets.UTF_8);
			JSONArray a = new JSONArray();
			for (JSONObject p : store.all("patients")) {
				if (query.isEmpty() || !(p.getString("PatientName").contains(query) || p.getString("Account").contains(query))) continue;
				JSONObject o = new JSONObject();
				o.put("PatientID", p.get("PatientID"));
				o.put("PatientName", p.get("PatientName"));
				a.add(o);
			}
			if (a.isEmpty()) error = "1048576";
			out = a;
		} else if ((func == 1424 || func == 1425 || func == 1601 || func == 101)
				&& !tokens.containsKey(String.valueOf(ex.getRequestHeaders().getFirst("Token")).trim())) {
			out = reply(1, "Token无效", null); // these carry the token of a login
		} else {
			JSONObject req = body.length > 4 ? JSON.parseObject(new String(body, 4, body.length - 4, StandardCharsets.UTF_8)) : new JSONObject();
			out = call(func, req);
		}
		ex.getResponseHeaders().set("ErrorCode", error);
		return new Resp(200, "application/octet-stream", frame(JSON.toJSONString(out)));
	}

	private JSONObject call(int func, JSONObject req) {
		switch (func) {
			case 20007: {
				if (store.all("upgrades").isEmpty()) return reply(1, "没有升级服务", null);
				JSONObject d = new JSONObject();
				d.put("ProjectCode", store.db.getString("ProjectCode"));
				d.put("UpgradeServerUrl", baseUrl());
				d.put("DirServerUrl", baseUrl());
				return reply(0, "", d);
			}
			case 21003: {
				JSONArray a = new JSONArray();
				for (JSONObject h : store.all("hospitals")) {
					JSONObject o = h.clone();
					for (String k : new String[]{"MobileSiteUrl", "HealthFunUrl", "JyFunUrl", "MessageTypeUrl", "DoctorUrl"}) o.put(k, abs(h.getString(k)));
					o.put("DoctorAppUrl", baseUrl());
					a.add(o);
				}
				return a.isEmpty() ? reply(1, "没有医院", null) : reply(0, "", a);
			}
			case 21004: {
				if (store.find("hospitals", "HospitalId", req.get("HospitalId")) == null) return reply(1, "医院不存在", null);
				JSONArray a = new JSONArray();
				for (String k : new String[]{"UserWebApi", "IMAPI", "SrvPlanWebApi", "OAuthAPI"}) {
					JSONObject o = new JSONObject();
					o.put("Key", k);
					o.put("Value", baseUrl());
					a.add(o);
				}
				return reply(0, "", a);
			}
			case 1425: {
				JSONObject d = store.find("doctors", "DrID", req.get("DrId"));
				String np = req.getString("NewPassword");
				if (d == null || np == null) return reply(1, "接口异常", null);
				if (!d.getString("Password").equals(req.getString("OldPassword"))) return reply(2, "旧密码不对", null);
				if (np.length() < 6) return reply(3, "新密码至少6位", null);
				d.put("Password", np);
				return reply(0, "", null);
			}
			case 1601: {
				JSONObject d = store.find("doctors", "DrID", req.get("DrId"));
				String nick = req.getString("ExpertNicke");
				if (d == null || nick == null || nick.trim().isEmpty()) return reply(1, "修改失败", null);
				for (JSONObject o : store.where("doctors", "ExpertNicke", nick)) if (o != d) return reply(2, "昵称已存在", null);
				d.put("ExpertNicke", nick);
				JSONObject n = new JSONObject();
				n.put("NickName", nick);
				return reply(0, "", n);
			}
			case 1424:
				return inquiryItem(req);
			case 101: {
				if (req.getString("PhotoData") == null) return reply(1, "没有图片", null);
				String name = "\\NetDiagnose\\Photo\\" + req.getIntValue("ExpertId") + "_" + System.currentTimeMillis() + ".jpg";
				store.files.put(name, Base64.getMimeDecoder().decode(req.getString("PhotoData")));
				JSONObject p = new JSONObject();
				p.put("ExpertId", req.getIntValue("ExpertId"));
				p.put("File", name);
				p.put("CreateTime", Store.now());
				store.table("photos").add(p);
				return reply(0, "", null);
			}
			default:
				return reply(1, "unknown function " + func, null);
		}
	}

	private JSONObject inquiryItem(JSONObject req) {
		JSONObject r = store.find("inquiries", "DiagnoseRecordId", req.get("DiagnoseRecordId"));
		int type = req.getIntValue("ContentType"), expert = req.getIntValue("ExpertId");
		String content = req.getString("Content"), name = req.getString("FileName");
		if (r == null || type < 1 || type > 3 || content == null) return reply(1, "发送失败", null);
		if (type != 1) {
			if (name == null || name.isEmpty()) name = System.currentTimeMillis() + (type == 3 ? ".amr" : ".jpg");
			name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
			store.files.put("\\NetDiagnose\\" + (type == 3 ? "Voice" : "Image") + "\\" + name, Base64.getMimeDecoder().decode(content));
			content = name;
		}
		JSONObject item = new JSONObject();
		item.put("ContentType", type);
		item.put("Content", content);
		item.put("FileName", name);
		item.put("ExpertId", expert);
		item.put("CreateTime", Store.now());
		r.getJSONArray("Items").add(item);
		r.put("Answered", expert != 0);
		if (expert == 0) notifyInquiries(r.getIntValue("DrID"));
		return reply(0, "", null);
	}

	// ------------------------------------------------------------------------------------- pages

	private Resp login(HttpExchange ex, String account, String password, String clientinfo) {
		JSONObject d = null;
		for (JSONObject o : store.all("doctors")) if (o.getString("Account").equalsIgnoreCase(account)) d = o;
		JSONObject res;
		if (d == null) res = reply(1, "账号不存在", null);
		else if (!d.getString("Password").equals(password)) res = reply(2, "密码错误", null);
		else {
			JSONObject u = new JSONObject();
			for (String k : LOGIN_KEYS) u.put(k, d.get(k));
			u.put("Id", d.get("DrID"));
			u.put("FullName", d.get("ExpertName"));
			res = reply(0, "", null);
			res.put("ReturaData", u);
			JSONObject s = new JSONObject();
			s.put("Version", "1");
			s.put("Token", String.valueOf(UUID.randomUUID().getMostSignificantBits() >>> 1));
			s.put("PushServerAdress", "127.0.0.1:" + push.port());
			s.put("ServerName", "PushService");
			res.put("ServerInfo", s);
			tokens.put(s.getString("Token"), d.getInteger("DrID"));
			for (String kv : clientinfo.split(";")) if (kv.startsWith("BaiduChannelId=")) d.put("BaiduChannelId", kv.substring(15));
			ex.getResponseHeaders().add("Set-Cookie", "DrID=" + d.get("DrID") + "; Path=/");
		}
		String js = res.toJSONString().replace("\\", "\\\\").replace("'", "\\'").replace("</", "<\\/");
		return html("登录", "", "<script>window.android && android.LoginJsNotify('" + js + "');</script>");
	}

	private Resp page(HttpExchange ex, String lp, Map<String, Object> q) {
		String seg = lp.substring(lp.lastIndexOf('/') + 1), title = seg, call = "", dr = str(q, "drId");
		for (String[] t : TITLES) if (t[0].equals(seg)) title = t[1];
		String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
		if (dr.isEmpty() && cookie.contains("DrID=")) dr = cookie.replaceAll(".*DrID=(\\d+).*", "$1");
		StringBuilder b = new StringBuilder();
		if (seg.equals("networkmedicallist")) {
			int n = 0;
			b.append("<ul>");
			for (JSONObject r : store.where("inquiries", "DrID", dr)) {
				b.append("<li><a href=\"/Medical/Home/NetWorkMedicalDetail?id=").append(r.get("DiagnoseRecordId")).append("\">")
						.append(esc(r.getString("PatientName") + ": " + r.getString("Title"))).append(r.getBooleanValue("Answered") ? "" : " (新)")
						.append("</a></li>");
				if (!r.getBooleanValue("Answered")) n++;
			}
			b.append("</ul>");
			call = "android.DiagnoseCount(" + n + ");";
		} else if (seg.equals("networkconsultlist")) { // consultations: the doctor's unread type-5 messages
			int n = 0;
			for (JSONObject m : store.where("messages", "ToUser", dr)) if ("5".equals(m.getString("MessageType")) && m.getIntValue("IsRead") == 0) n++;
			call = "android.CousultCount(" + n + ");";
		} else if (seg.equals("networkmedicaldetail")) {
			JSONObject r = store.find("inquiries", "DiagnoseRecordId", str(q, "id"));
			if (r != null) {
				call = "android.ShowNetDiagnose(" + r.get("DiagnoseRecordId") + ");";
				b.append("<h2>").append(esc(r.getString("PatientName") + ": " + r.getString("Title"))).append("</h2><ul>");
				for (int i = 0; i < r.getJSONArray("Items").size(); i++) {
					JSONObject it = r.getJSONArray("Items").getJSONObject(i);
					String c = esc(it.getString("Content")), who = it.getIntValue("ExpertId") == 0 ? "患者" : "医生";
					int type = it.getIntValue("ContentType");
					b.append("<li>").append(who).append(": ").append(type == 1 ? c : type == 2
							? "<img src=\"/files.ashx?file=%5CNetDiagnose%5CImage%5C" + c + "\">"
							: "<a href=\"javascript:android.PlayeRrecorder('" + c + "')\">语音 " + c + "</a>").append("</li>");
				}
				b.append("</ul>");
			}
		} else if (seg.equals("workstation")) {
			b.append("<p>预约<span id=\"tip0\" style=\"display:none\">●</span> 咨询<span id=\"tip2\" style=\"display:none\">●</span></p>")
					.append("<p><a href=\"/SrvPlan/Schedule.html\">工作计划</a></p>");
		} else if (seg.equals("personalinfo")) {
			b.append("<p><a href=\"javascript:android.pickPicture()\">更换头像</a></p>");
		}
		return html(title, "window.onload=function(){if(window.android){android.PageCall(document.title,location.href,"
				+ "document.referrer||'');" + call + "}};", b.toString());
	}

	private static Resp html(String title, String script, String body) {
		String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title><script>"
				+ "function appendRecord(){location.reload();}function EndNetWorkAlert(){}"
				+ "function GoQuestionList(){location.href='/Medical/Home/NetWorkMedicalList';}"
				+ "function AddRedTip(n){var e=document.getElementById('tip'+n);if(e)e.style.display='inline';}" + script
				+ "</script></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
		return new Resp(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	// ----------------------------------------------------------------------------------- parsing

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) >= 0; ) b.write(buf, 0, n);
		return b.toByteArray();
	}

	private static Map<String, Object> params(String s) {
		Map<String, Object> m = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
		if (s == null) return m;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (kv.isEmpty()) continue;
			try {
				m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			} catch (Exception e) {
				m.put(i < 0 ? kv : kv.substring(0, i), i < 0 ? "" : kv.substring(i + 1));
			}
		}
		return m;
	}

	/** Text fields become strings, file parts (with a filename) byte arrays. */
	private static void multipart(byte[] body, String boundary, Map<String, Object> m) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + boundary.replace("\"", ""))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0 || !part.contains("name=\"")) continue;
			String head = part.substring(0, h), name = head.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
			String data = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			byte[] raw = data.getBytes(StandardCharsets.ISO_8859_1);
			m.put(name, head.contains("filename=") ? raw : new String(raw, StandardCharsets.UTF_8));
		}
	}

	private static String str(Map<String, Object> q, String key) {
		Object v = q.get(key);
		return v instanceof String ? ((String) v).trim() : "";
	}

	private static long parseDate(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
		} catch (Exception e) {
			return 0;
		}
	}
}
