// Replacement server (stand-in for the vendor push service): the TCP push endpoint.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

/**
 * TCP push endpoint of the replacement server (stand-in for the vendor's push service), framed like
 * the app's lib.msg classes: header [0x02][0x00][int32 LE bodyLen], body [int16 LE typeLen][type]
 * [int16 LE nameLen][serverName][int32 LE dataLen][data], UTF-8. A header-only frame is a heartbeat.
 * "//sys/authen/request" {token, ..} is answered with "//sys/authen/reply" {ResultCode (0, or 1 for a
 * token no login gave out), Description, HeartbeatInterval (s)}; heartbeats are taken without reply
 * (the client cannot parse header-only frames); notify() sends "//app/doctor/NewNetDianoseNotify"
 * {NewNetDiagnoseNum, Msg, Url} to the connections authenticated with a token of that doctor.
 */
class Push {
	private final ServerSocket server;
	private final ExecutorService pool;
	private final int heartbeat;
	private final List<Object[]> conns = new CopyOnWriteArrayList<Object[]>(); // {Socket, serverName, DrID}
	private final Map<String, Integer> tokens;
	final java.util.concurrent.atomic.AtomicInteger heartbeats = new java.util.concurrent.atomic.AtomicInteger();
	/** The last authen request's serverName and data. */
	volatile String[] authen;

	/** tokens: the tokens logins gave out, with the doctor's DrID. */
	Push(ExecutorService pool, int heartbeat, Map<String, Integer> tokens) throws IOException {
		this.pool = pool;
		this.heartbeat = heartbeat;
		this.tokens = tokens;
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		pool.execute(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						Push.this.pool.execute(new Runnable() {
							public void run() {
								serve(s);
							}
						});
					} catch (IOException e) {
						return;
					}
				}
			}
		});
	}

	int port() {
		return server.getLocalPort();
	}

	private void serve(Socket s) {
		Object[] conn = {s, "", null};
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] head = new byte[6];
			while (true) {
				in.readFully(head);
				byte[] body = new byte[ByteBuffer.wrap(head, 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt()];
				in.readFully(body);
				if (body.length == 0) { // heartbeat
					heartbeats.incrementAndGet();
					continue;
				}
				ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
				String type = text(b, b.getShort());
				String name = text(b, b.getShort());
				if ("//sys/authen/request".equals(type)) {
					conn[1] = name;
					authen = new String[] {name, text(b, b.getInt())};
					conn[2] = tokens.get(String.valueOf(JSON.parseObject(authen[1]).getString("token")));
					JSONObject r = new JSONObject();
					r.put("ResultCode", conn[2] == null ? 1 : 0);
					r.put("Description", conn[2] == null ? "token invalid" : "ok");
					r.put("HeartbeatInterval", heartbeat);
					send(conn, "//sys/authen/reply", r.toJSONString());
					if (conn[2] == null) conns.remove(conn);
					else if (!conns.contains(conn)) conns.add(conn);
				}
			}
		} catch (IOException e) {
			// connection closed
		} finally {
			conns.remove(conn);
			close(s);
		}
	}

	private static String text(ByteBuffer b, int len) {
		byte[] t = new byte[len];
		b.get(t);
		return new String(t, StandardCharsets.UTF_8);
	}

	private void send(Object[] conn, String type, String data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.UTF_8), n = ((String) conn[1]).getBytes(StandardCharsets.UTF_8),
				d = data.getBytes(StandardCharsets.UTF_8);
		int len = 2 + t.length + 2 + n.length + 4 + d.length;
		ByteBuffer b = ByteBuffer.allocate(6 + len).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 2).put((byte) 0).putInt(len).putShort((short) t.length).put(t).putShort((short) n.length).put(n)
				.putInt(d.length).put(d);
		OutputStream out = ((Socket) conn[0]).getOutputStream();
		synchronized (conn) {
			out.write(b.array());
			out.flush();
		}
	}

	/** Sends the new-inquiry notice to the connections of doctor drId. */
	void notify(int drId, int count, String msg, String url) {
		JSONObject d = new JSONObject();
		d.put("NewNetDiagnoseNum", count);
		d.put("Msg", msg);
		d.put("Url", url);
		for (Object[] c : conns) {
			if (!c[2].equals(drId)) continue;
			try {
				send(c, "//app/doctor/NewNetDianoseNotify", d.toJSONString());
			} catch (IOException e) {
				close((Socket) c[0]);
			}
		}
	}

	/** Number of connections that have authenticated. */
	int connections() {
		return conns.size();
	}

	void stop() {
		close(server);
		for (Object[] c : conns) close((Socket) c[0]);
	}

	static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// ignore
		}
	}
}
