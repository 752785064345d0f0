package com.telvaren.smileycentral;

import java.io.IOException;
import java.net.ContentHandler;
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
}
