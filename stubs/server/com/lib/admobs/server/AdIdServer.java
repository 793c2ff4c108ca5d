// Stand-in for the ad-id server, the app maker's server that can't be had here. It answers
// GET <path>?package=P with {"adUnitId_banner": ..., "adUnitId_intersitial": ...} from the ids
// given for P (either may be left out), and 404 for a package that has none.
package com.lib.admobs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class AdIdServer {
	private static final String[] KEYS = { "adUnitId_banner", "adUnitId_intersitial" };

	/** The ids in stubs/server/ad-ids.properties, keyed "package.adUnitId_banner" and so on. */
	public static Properties dataFile() throws IOException {
		Properties ids = new Properties();
		try (Reader reader = new FileReader("stubs/server/ad-ids.properties")) {
			ids.load(reader);
		}
		return ids;
	}

	/** Serves ids on localhost at the port and path of url until stopped. */
	public static HttpServer start(String url, Properties ids) throws IOException {
		URI uri = URI.create(url);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", uri.getPort()), 0);
		server.createContext(uri.getPath(), exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			String name = query == null ? "" : URLDecoder.decode(
					query.replaceFirst("^package=", ""), StandardCharsets.UTF_8);
			List<String> fields = new ArrayList<>();
			for (String key : KEYS) {
				String id = ids.getProperty(name + "." + key);
				if (id != null) {
					fields.add("\"" + key + "\":\"" + id + "\"");
				}
			}
			byte[] body = ("{" + String.join(",", fields) + "}").getBytes(StandardCharsets.UTF_8);
			if (fields.isEmpty()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		return server;
	}
}
