/*
 * Keeps one TCP link to the push server through a singleton. init stops any previous link and
 * starts a thread that connects, reads frames until the link breaks, then waits RECONNECT_DELAY
 * and connects again. Each connection has its own SendThread that writes packets taken from the
 * shared command queue. mConnectThread marks the current owner: a thread that is no longer current
 * reports nothing, stops looping and leaves the shared state alone. stop() clears the owner,
 * interrupts it and closes the socket.
 */
package com.calvidor.mhub.netdoctor.lib.tcp;

import com.calvidor.mhub.netdoctor.lib.log.Logcat;
import com.calvidor.mhub.netdoctor.lib.msg.MsgHead;
import com.calvidor.mhub.netdoctor.lib.msg.MsgPacket;
import com.calvidor.mhub.netdoctor.lib.util.NumberConvert;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 推送长连接: connects on a background thread, reports connectCode through onMessage once the link
 * is up, hands every received frame (header + body) to onReceived and writes the queued packets.
 * A broken link is reported through onError and reconnected after RECONNECT_DELAY until stop().
 */
public class TcpMananger {
	private static final String TAG = "TcpMananger";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int RECONNECT_DELAY = 5000;
	private static TcpMananger instance = null;

	/**
	 * Unbounded and shared by every connection; it is emptied on each successful connect.
	 */
	private LinkedBlockingQueue<MsgPacket> mCommandQueue = new LinkedBlockingQueue<MsgPacket>();
	private volatile Thread mConnectThread = null;
	private Socket mSocket = null;
	private volatile boolean mbConnect = false;

	private TcpMananger() {
	}

	public static synchronized TcpMananger getInstance() {
		if (instance == null) {
			instance = new TcpMananger();
		}
		return instance;
	}

	public synchronized void init(final String ip, final int port,
			final int connectCode, final ITcpCallback callback) {
		// Tears down any previous link first, so at most one connect loop is current.
		stop();
		mConnectThread = new Thread(TAG) {
			@Override
			public void run() {
				// Loops only while this thread is current; stop() or a newer init replaces the
				// field, and the next check ends the loop.
				while (mConnectThread == this) {
					connect(this, ip, port, connectCode, callback);
					try {
						// An interrupt from stop() during the wait ends the loop right away.
						Thread.sleep(RECONNECT_DELAY);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		};
		mConnectThread.start();
	}

	private void connect(Thread owner, String ip, int port, int connectCode,
			ITcpCallback callback) {
		Socket socket = new Socket();
		Thread sender = null;
		// The check and the assignment happen under the lock, so a loop that stop() has already
		// replaced cannot publish a socket that stop() will never close.
		synchronized (this) {
			if (mConnectThread != owner) {
				return;
			}
			mSocket = socket;
		}
		try {
			socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
			// Packets queued while there was no link are dropped rather than sent on the new one.
			mCommandQueue.clear();
			sender = new SendThread(socket);
			sender.start();
			// Set before onMessage, so the callback already sees isMbConnect() return true.
			mbConnect = true;
			Logcat.i(TAG, "tcp连接成功 " + ip + ":" + port);
			callback.onMessage(connectCode);

			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] head = new byte[MsgHead.HEADLEN];
			byte[] len = new byte[4];
			while (true) {
				in.readFully(head);
				// Bytes 2 to 5 of the header hold the body length; e.g. a length of 0 gives a
				// header-only frame, which the check below skips.
				System.arraycopy(head, 2, len, 0, 4);
				int nLen = NumberConvert.reverseInt(len, NumberConvert.LITTLE);
				byte[] frame = new byte[MsgHead.HEADLEN + nLen];
				System.arraycopy(head, 0, frame, 0, MsgHead.HEADLEN);
				// Blocks until the whole body has arrived, or throws once the socket is closed,
				// which ends the read loop.
				in.readFully(frame, MsgHead.HEADLEN, nLen);
				// 心跳包只有包头，不交给上层
				if (nLen > 0) {
					callback.onReceived(frame, true);
				}
			}
		} catch (Exception e) {
			// A stale loop, for example one whose socket stop() closed, ends quietly without
			// calling onError.
			if (mConnectThread == owner) {
				Logcat.i(TAG, "tcp连接断开:" + e);
				callback.onError(e);
			}
		} finally {
			// Only the current owner clears the flag, so an old loop cannot mark a newer
			// connection as down.
			if (mConnectThread == owner) {
				mbConnect = false;
			}
			if (sender != null) {
				// Wakes the sender, which is blocked in take(), so it closes and exits with this
				// connection.
				sender.interrupt();
			}
			close(socket);
		}
	}

	/**
	 * 加入发送队列
	 */
	public void addCommand(MsgPacket packet) {
		// offer on an unbounded queue never refuses; the packet waits until a sender takes it.
		mCommandQueue.offer(packet);
	}

	public boolean isMbConnect() {
		return mbConnect;
	}

	/**
	 * Clears the owner first so loops see they are stale, interrupts the sleep, and closes the
	 * socket to unblock a pending connect or read.
	 */
	public synchronized void stop() {
		Thread thread = mConnectThread;
		mConnectThread = null;
		if (thread != null) {
			thread.interrupt();
		}
		close(mSocket);
		mSocket = null;
		mbConnect = false;
	}

	private void close(Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Takes packets from the shared queue and writes each one as a whole followed by a flush. It
	 * ends on interrupt or on a write failure, and in both cases closes its socket.
	 */
	private class SendThread extends Thread {
		private Socket mSendSocket;

		SendThread(Socket socket) {
			super(TAG + "-send");
			mSendSocket = socket;
		}

		@Override
		public void run() {
			try {
				OutputStream out = mSendSocket.getOutputStream();
				while (true) {
					// take() blocks while the queue is empty; a packet taken just before a write
					// fails is lost and not queued again.
					out.write(mCommandQueue.take().toByteArray());
					out.flush();
				}
			} catch (Exception e) {
				// 连接关闭或被中断; 写失败时关闭连接, 由读线程报告并重连
				close(mSendSocket);
			}
		}
	}
}
