/*
 * Opens a TLS connection to the address from getServerIP(), optionally through a SOCKS proxy, then
 * runs two threads: TLSMain's run() reads framed packages in a loop and passes each to
 * listener.onContent, while WritePackage drains writeQueue onto the socket. connect() must come
 * first; it sets running and starts a new TLSMain, and write() queues frames only after run() has
 * set isConnected. Read and write failures both call disconnect().
 */
package com.drateto.network;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.drateto.util.IOUtility;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;

public class DratetoTlsSyncSocketV2 extends DratetoSocket {
	private TLSSocketFactory tlsSocketFactory;

	protected class TLSMain extends Main {
		private Socket socket;
		private InputStream inputStream;
		private OutputStream outputStream;

		protected TLSMain() {
		}

		/**
		 * Blocks until exactly size bytes have arrived, looping because one stream read may return
		 * fewer; end of stream throws, which unwinds run() into disconnect().
		 */
		private byte[] read(int size) throws Exception {
			byte[] b = new byte[size];
			int head = 0;
			while (head != size) {
				int byteCount = inputStream.read(b, head, size - head);
				if (byteCount == -1)
					throw new Exception("InputStream is close!");
				head += byteCount;
			}
			return b;
		}

		private class WritePackage implements Runnable {
			@Override
			public void run() {
				Process.setThreadPriority(10);

				while (running) {
					try {
						byte[] bs = writeQueue.poll();

						if (bs == null) {
							TimeUnit.MILLISECONDS.sleep(10);
						} else {
							if (outputStream != null) {
								outputStream.write(bs);
								outputStream.flush();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						// A failed write tears the connection down; the loop itself exits only
						// once running turns false.
						disconnect();
					}
				}
			}
		}

		/**
		 * Matches the '!@#$' marker one byte at a time; on a mismatch the bytes already read are
		 * dropped and run() calls again from the next byte, which lets a stream that lost its
		 * framing resync.
		 */
		private void readPackage() throws Exception {
			if (read(1)[0] != '!')
				return;
			if (read(1)[0] != '@')
				return;
			if (read(1)[0] != '#')
				return;
			if (read(1)[0] != '$')
				return;
			// skip the 4-byte package size
			read(4);
			readPackage2();
		}

		private void readPackage2() throws Exception {
			if (read(1)[0] != '%')
				return;
			if (read(1)[0] != '9')
				return;
			if (read(1)[0] != '(')
				return;
			if (read(1)[0] != '@')
				return;

			int[] header = new int[3];

			// Three little-endian ints follow the second marker; header[1] is the content length,
			// and content is read only after it passes the range check.
			ByteBuffer readByteBuffer1 = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).put(read(12));
			readByteBuffer1.flip();
			header[0] = readByteBuffer1.getInt();
			header[1] = readByteBuffer1.getInt();
			header[2] = readByteBuffer1.getInt();
			readByteBuffer1.clear();
			// A length outside 0 to 9999998 drops the package without reading its content, so
			// those bytes are then scanned as if they held the next frame's marker.
			if (header[1] <0 || header[1] >= 9999999) {
				Log.e("Drateto","***********************************");
				Log.e("Drateto","Socket receive error , might cause out of memory.{"+header[0]+", "+header[1]+", "+header[2]+"}");
				Log.e("Drateto","***********************************");
				return;
			}
			DratetoPackage mp = new DratetoPackage();
			mp.serverName = serverName;
			mp.serverType = serverType;
			mp.packageHeader = header;
			mp.content = read(header[1]);
			listener.onContent(mp);
		}

		@Override
		public void run() {
			Process.setThreadPriority(10);

			String ip = getServerIP();
			String[] ips = ip.split(":");
			InetSocketAddress socksServerAddress = new InetSocketAddress(ips[0],Integer.parseInt(ips[1]));
			try {
				socket = tlsSocketFactory.createSocket();

				if (hasProxy) {
					String PROXY_IP = getProxyIP();
					if (debugLog)
						Logger.L("-----(" + serverName + ")伺服器開始連結ProxyIP==" + PROXY_IP);
					String[] proxyIPs = PROXY_IP.split(":");
					// currentIP names the proxy while connecting and switches to the target
					// address only after the SOCKS reply succeeds.
					currentIP = PROXY_IP;
					socket.connect(new InetSocketAddress(proxyIPs[0],
										Integer.parseInt(proxyIPs[1])),
									connectTimeout);
				} else {
					if (debugLog)
						Logger.L("-----(" + serverName + ")伺服器連結IP==" + ip);

					currentIP = ip;
					socket.connect(socksServerAddress, connectTimeout);
				}
				inputStream = socket.getInputStream();
				outputStream = socket.getOutputStream();
				if (hasProxy) {
					byte[] b = buildSocksRequest(socksServerAddress);
					outputStream.write(b);
					outputStream.flush();
					// The 8-byte reply and the 0x5A status in its second byte follow SOCKS4, where
					// 0x5A means the request was granted.
					b = read(8);
					if (b[1] != 0x5A)
						throw new Exception("Bad SOCKS Package");
					currentIP = ip;

					if (debugLog)
						Logger.L("-----(" + serverName + ")伺服器連結Proxy Server完成");
				}
				(new Thread(new WritePackage())).start();
				// The writer thread starts only after the proxy handshake, so queued frames cannot
				// interleave with the SOCKS request; setting isConnected here is what lets write()
				// start queuing.
				isConnected = true;
				listener.onNetworkStatusChanged(DratetoTlsSyncSocketV2.this);
				while (socket != null && inputStream != null
						&& outputStream != null) {
					readPackage();
				}
			} catch (Exception e) {
				if (Logger.level != 0)
					e.printStackTrace();
				disconnect();
			}
		}
	}

	public DratetoTlsSyncSocketV2(Context context,
			ISocketListener socketListener) {
		super(context, socketListener);
		try {
			tlsSocketFactory = new TLSSocketFactory();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void connect() {
		if (debugLog)
			Logger.L("DratetoTlsSyncSocketV2(" + serverName + ") isConnected == " + isConnected + "; running == " + running);

		// The key file is read on every connect() and set statically on the factory before the new
		// TLSMain creates its socket; an empty result leaves any earlier key in place.
		String publicKey = IOUtility.readString(IOUtility.loadFile(context, "pcoms_pk.txt"));
		if (!TextUtils.isEmpty(publicKey)){
			TLSSocketFactory.setPublicKey(publicKey);
		}

		running = true;
		connectTask = null;
		connectTask = new TLSMain();
		new Thread(connectTask).start();
	}

	@Override
	public void disconnect() {
		Logger.L("DratetoTlsSyncSocketV2: disconnect()");
		// Copying connectTask to a local keeps a concurrent clear of the field from causing a null
		// dereference between the check and the call.
		Main task = connectTask;
		if (task != null) {
			task.disconnect();
			connectTask = null;
		}
	}

	@Override
	public boolean write(byte[] content) {
		if(isConnected && running){
			int len = content.length;
			// Frames the payload as '!@#$' plus a 4-byte big-endian length, then the content; for
			// example len 300 (0x12C) gives length bytes 0, 0, 1, 0x2C.
			byte[] header = new byte[8 + len];
			header[0] = '!';
			header[1] = '@';
			header[2] = '#';
			header[3] = '$';
			header[4] = (byte) (len >> 24 & 0xFF);
			header[5] = (byte) (len >> 16 & 0xFF);
			header[6] = (byte) (len >> 8 & 0xFF);
			header[7] = (byte) (len >> 0 & 0xFF);
			System.arraycopy(content, 0, header, 8, len);
	
			return writeQueue.offer(header);
		}
		
		return false;
	}
}
