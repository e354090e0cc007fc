// Stand-in for Twitter's REST API (not reachable here): a local server answering statuses/update.json, keeping the statuses.
package com.telsarex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TwitterStubServer {
	private final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;

	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public List<String> statuses() {
		synchronized (statuses) {
			return new ArrayList<String>(statuses);
		}
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String status = null;
		// Twitter requires OAuth-signed requests, but this server ignores headers and takes any
		// POST to this path with a status= field, the last one winning.
		if ("POST".equals(ex.getRequestMethod()) && "/statuses/update.json".equals(ex.getRequestURI().getPath()))
			for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
				if (pair.startsWith("status="))
					status = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
		String body;
		if (status == null)
			body = "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}";
		else {
			statuses.add(status);
			SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			String now = f.format(new Date());
			// Ids simply count the stored statuses, 1, 2, 3, unlike Twitter's own ids.
			long id = statuses.size();
			body = "{\"created_at\":\"" + now + "\",\"id\":" + id + ",\"id_str\":\"" + id + "\",\"text\":\"" + json(status)
					+ "\",\"user\":{\"id\":1,\"id_str\":\"1\",\"name\":\"Daily Wisdom\",\"screen_name\":\"dailywisdom\",\"created_at\":\"" + now + "\"}}";
		}
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		ex.sendResponseHeaders(status == null ? 404 : 200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static String json(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray())
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < 0x20)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		return b.toString();
	}
}
