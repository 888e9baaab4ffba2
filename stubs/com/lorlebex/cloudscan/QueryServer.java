package com.lorlebex.cloudscan;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the cloud-scan query server, on this machine: it answers Scanner's POST with a
 * result for each posted app whose md5 its table holds. Table lines are "md5|score|summary;summary".
 * Point Scanner at it with the system property cloudscan.query.url=http://127.0.0.1:PORT/.
 * Run alone: java com.lorlebex.cloudscan.QueryServer PORT TABLE_FILE
 */
public class QueryServer {
	private static final Pattern MD5 = Pattern.compile("\"MD5\"\\s*:\\s*\"([^\"]*)\"");

	private final Map<String, String[]> table = new HashMap<String, String[]>();
	private final HttpServer server;

	public QueryServer(int port, Reader rows) throws IOException {
		BufferedReader in = new BufferedReader(rows);
		for (String line; (line = in.readLine()) != null;) {
			if (!line.trim().isEmpty()) {
				String[] row = line.trim().split("\\|", -1);
				table.put(row[0], row);
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String data = "";
		for (String field : read(exchange.getRequestBody()).split("&")) {
			if (field.startsWith("data=")) {
				data = URLDecoder.decode(field.substring(5), "UTF-8");
			}
		}
		StringBuilder results = new StringBuilder();
		Matcher md5 = MD5.matcher(data);
		while (md5.find()) {
			String[] row = table.get(md5.group(1));
			if (row == null) {
				continue;
			}
			results.append(results.length() == 0 ? "" : ",").append("{\"md5\":\"").append(row[0])
					.append("\",\"score\":").append(row[1]).append(",\"summary\":[");
			String[] summary = row[2].isEmpty() ? new String[0] : row[2].split(";");
			for (int i = 0; i < summary.length; i++) {
				results.append(i == 0 ? "\"" : ",\"").append(summary[i]).append("\"");
			}
			results.append("]}");
		}
		byte[] reply = ("{\"results\":[" + results + "]}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	private static String read(InputStream in) throws IOException {
		StringBuilder text = new StringBuilder();
		byte[] buffer = new byte[4096];
		for (int len; (len = in.read(buffer)) > 0;) {
			text.append(new String(buffer, 0, len, StandardCharsets.UTF_8));
		}
		return text.toString();
	}

	public static void main(String[] args) throws IOException {
		QueryServer server = new QueryServer(Integer.parseInt(args[0]), new FileReader(args[1]));
		System.out.println("cloudscan.query.url=http://127.0.0.1:" + server.getPort() + "/");
	}
}
