// Replacement server (stand-in for the vendor back end): its in-memory data store.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * In-memory store of the replacement server (stand-in for the vendor's back end). It is loaded from
 * stubs/server/data/seed.json: tables of JSON records (hospitals, doctors, phrases, patients, groups,
 * srvpacks, schedule, messages, inquiries, upgrades; chatrecords, photos and immessages start empty) plus the
 * files it serves (pictures, inquiry voice/image files, upgrade packages). Callers lock the store.
 */
public class Store {
	final JSONObject db;
	/** Served files by key: "/Pictures/x.png", "\NetDiagnose\Voice\x.amr", ... */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** Upgrade package bytes by Guid. */
	final Map<String, byte[]> packages = new HashMap<String, byte[]>();
	private final File dir;

	Store(File dir) throws IOException {
		this.dir = dir;
		db = JSON.parseObject(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8));
		db.put("chatrecords", new JSONArray());
		db.put("photos", new JSONArray());
		db.put("immessages", new JSONArray());
		for (JSONObject d : all("doctors")) {
			String pic = d.getString("ExpertPicture");
			File f = new File(dir, pic.substring(pic.lastIndexOf('/') + 1));
			if (pic.startsWith("/Pictures/") && f.isFile()) files.put(pic, Files.readAllBytes(f.toPath()));
		}
		for (JSONObject r : all("inquiries"))
			for (int i = 0; i < r.getJSONArray("Items").size(); i++) {
				JSONObject it = r.getJSONArray("Items").getJSONObject(i);
				File f = new File(dir, it.getString("Content"));
				if (it.getIntValue("ContentType") != 1 && f.isFile())
					files.put("\\NetDiagnose\\" + (it.getIntValue("ContentType") == 3 ? "Voice" : "Image") + "\\" + f.getName(), Files.readAllBytes(f.toPath()));
			}
		for (JSONObject u : all("upgrades")) register(u, Files.readAllBytes(new File(dir, u.getString("File")).toPath()));
	}

	/** The records of a table (live list; lock the store while changing it). */
	public synchronized JSONArray table(String name) {
		return db.getJSONArray(name);
	}

	synchronized List<JSONObject> all(String table) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < table(table).size(); i++) l.add(table(table).getJSONObject(i));
		return l;
	}

	/** Records whose field equals value (compared as text). */
	synchronized List<JSONObject> where(String table, String key, Object value) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : all(table)) if (String.valueOf(o.get(key)).equals(String.valueOf(value))) l.add(o);
		return l;
	}

	synchronized JSONObject find(String table, String key, Object value) {
		List<JSONObject> l = where(table, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	synchronized int nextId(String table, String key) {
		int max = 0;
		for (JSONObject o : all(table)) max = Math.max(max, o.getIntValue(key));
		return max + 1;
	}

	/** Gives the package a Guid, size and MD5 (from its bytes) and keeps its bytes for download. */
	synchronized String register(JSONObject u, byte[] data) {
		String guid = UUID.randomUUID().toString();
		u.put("Guid", guid);
		u.put("FileSize", data.length);
		u.put("MD5", md5(data));
		packages.put(guid, data);
		if (!table("upgrades").contains(u)) table("upgrades").add(u);
		return guid;
	}

	/** A new package for businessCode: the seed package file of that business. */
	synchronized String addUpgrade(String businessCode, String version, boolean enforce) throws IOException {
		JSONObject seed = find("upgrades", "BusinessCode", businessCode);
		JSONObject u = new JSONObject();
		u.put("BusinessCode", businessCode);
		u.put("BusinessType", seed.getString("BusinessType"));
		u.put("Version", version);
		u.put("File", seed.getString("File"));
		u.put("Enforceupgrade", enforce ? "1" : "0");
		u.put("Desc", "版本 " + version);
		return register(u, Files.readAllBytes(new File(dir, seed.getString("File")).toPath()));
	}

	/** Compares dotted versions number by number (missing or non-numeric parts count as 0). */
	static int compareVersion(String a, String b) {
		String[] x = a == null ? new String[0] : a.split("\\."), y = b == null ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
			if (p != q) return p < q ? -1 : 1;
		}
		return 0;
	}

	private static long num(String s) {
		s = s.replaceAll("\\D", "");
		return s.isEmpty() ? 0 : Long.parseLong(s);
	}

	static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
