/*
 * Starts a ContentServer on port 8089 once per test class and stops it afterwards, so every test
 * in a subclass shares one server and its stored posts. It also installs a content handler that
 * returns raw streams. brokenOffUrl serves a deliberately truncated chunked reply from a separate
 * local socket.
 */
package com.telvaren.smileycentral;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ContentHandler;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import contentserver.ContentServer;

/**
 * Runs the content-server stand-in on localhost:8089, where the app's host settings point, for a test class.
 * Like Android's, URLConnection.getContent() then answers a stream for every content type (the JVM's own
 * handlers turn images into AWT image sources).
 */
public abstract class ServerTest {
	private static ContentServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		try {
			// The factory can be set only once per JVM. Later test classes get an Error, which is
			// swallowed so the first factory stays in place.
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		} catch (Error alreadySet) {
		}
		server = ContentServer.start(8089);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** A URL whose reply breaks off after its first ten bytes, as a dropped connection does. */
	static String brokenOffUrl() throws IOException {
		// Port 0 lets the system pick a free port.
		ServerSocket socket = new ServerSocket(0);
		Thread t = new Thread(() -> {
			try {
				// Every connection is answered the same way until accept or a write throws, which
				// ends the daemon thread.
				for (;;)
					try (Socket s = socket.accept()) {
						s.getInputStream().read(new byte[4096]);
						OutputStream out = s.getOutputStream();
						// The chunk header promises 0x1000 (4096) bytes, but only ten follow. The
						// socket then closes after 300 ms, so the reader sees the stream end
						// early.
						out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1000\r\nGIF89a....".getBytes("US-ASCII"));
						out.flush();
						Thread.sleep(300);
					}
			} catch (Exception e) {
			}
		});
		t.setDaemon(true);
		t.start();
		return "http://localhost:" + socket.getLocalPort() + "/broken";
	}
}
