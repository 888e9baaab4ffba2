/*
 * Tests Scanner's cloud query against local HTTP endpoints, whose address reaches the Scanner
 * through the system property "cloudscan.query.url". The first test checks both the JSON reply and
 * how parseQueryResult copies it onto the matching AppInfo rows. The other two check that an error
 * status and a refused connection each give an empty reply rather than an exception. tearDown
 * clears the property after each test.
 */
package com.lorlebex.cloudscan;

import com.lorlebex.antivirus.utils.AppInfo;

import mobi.rennovik.eraser.HttpRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.sun.net.httpserver.HttpServer;

import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(HttpRunner.class)
public class ScannerTest {

	@After
	public void tearDown() {
		// Without this, a later test could inherit the port of a server that has already stopped.
		System.clearProperty("cloudscan.query.url");
	}

	/**
	 * The md5 is the key by which a reply result is matched to its row.
	 */
	private static AppInfo app(String name, String pkg, String md5) {
		AppInfo app = new AppInfo(name, pkg);
		app.setMd5(md5);
		return app;
	}

	@Test
	public void queryAndParseScoreTheKnownApps() throws Exception {
		// Port 0 lets the system choose a free port, which is read back through getPort. The
		// expected reply shows that each line gives md5, score and a summary split at ';', and
		// that "good02", which has no line, is absent from the results.
		QueryServer server = new QueryServer(0, new StringReader("bad01|9|Trojan.Fake;Sends premium SMS\nrisky03|7.9|\n"));
		try {
			System.setProperty("cloudscan.query.url", "http://127.0.0.1:" + server.getPort() + "/drapp/api/v1/query/");
			AppInfo bad = app("Free Game", "com.example.game", "bad01");
			AppInfo good = app("Notes", "com.example.notes", "good02");
			AppInfo risky = app("Flashlight", "com.example.light", "risky03");
			List<AppInfo> apps = Arrays.asList(bad, good, risky);
			Scanner scanner = new Scanner("t0ken");
			String reply = scanner.queryLorleBex("device-1", apps);
			assertEquals("{\"results\":[{\"md5\":\"bad01\",\"score\":9,\"summary\":[\"Trojan.Fake\",\"Sends premium SMS\"]},"
					+ "{\"md5\":\"risky03\",\"score\":7.9,\"summary\":[]}]}", reply);

			scanner.parseQueryResult(apps, reply);
			assertEquals(9, bad.getScore());
			assertEquals("", bad.getReportUrl());
			assertArrayEquals(new String[] { "Trojan.Fake", "Sends premium SMS" }, bad.getSummary());
			// An app with no result keeps score 0.
			assertEquals(0, good.getScore());
			// The score 7.9 in the reply marks the app as high risk.
			assertTrue(risky.isHighRisk());
		} finally {
			server.stop();
		}
	}

	@Test
	public void anErrorPageGivesAnEmptyReply() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A 500 status with a five-byte body, the length of "error".
			exchange.sendResponseHeaders(500, 5);
			exchange.getResponseBody().write("error".getBytes());
			exchange.close();
		});
		server.start();
		try {
			System.setProperty("cloudscan.query.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
			assertEquals("", new Scanner(null).queryLorleBex("device-1", Arrays.asList(app("Notes", "com.example.notes", "x"))));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void anUnreachableServerGivesAnEmptyReply() throws Exception {
		// The port is bound and released at once, so nothing listens on it and the connection is
		// refused.
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		System.setProperty("cloudscan.query.url", "http://127.0.0.1:" + closed + "/");
		assertEquals("", new Scanner(null).queryLorleBex("device-1", Arrays.asList(app("Notes", "com.example.notes", "x"))));
	}
}
