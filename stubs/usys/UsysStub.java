/*
 * Stand-in for the parent sign-in system (usys) that BaseSSOFilter checks its users at. It is not
 * that system: it only answers the two calls the filter makes, from a users file, on localhost.
 *   <any path>/checkLogin.ajax?loginId=ID   -> "OK", or "Err1000" for an id the file lacks
 *   <any path>/checkPrivs.ajax?loginId=ID   -> the id's page rights as a JSON object, or "Err1000"
 * Users file, one line per login id: the id, then its rights as page=true|false, e.g.
 *   u1 index.do=true admin.do=false page.do?type=1=false
 * Start: java stubs/usys/UsysStub.java PORT USERS_FILE
 */
package usys;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class UsysStub {
	private final HttpServer server;
	private final Map<String, Map<String, String>> users = new HashMap<String, Map<String, String>>();

	public UsysStub(int port, File usersFile) throws IOException {
		for (String line : Files.readAllLines(usersFile.toPath(), StandardCharsets.UTF_8)) {
			String[] words = line.trim().split("\\s+");
			if (words[0].length() == 0 || words[0].startsWith("#"))
				continue;
			Map<String, String> privs = new LinkedHashMap<String, String>();
			for (int i = 1; i < words.length; i++) {
				int eq = words[i].lastIndexOf('=');
				privs.put(words[i].substring(0, eq), words[i].substring(eq + 1));
			}
			users.put(words[0], privs);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String loginId = null;
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("loginId="))
				loginId = URLDecoder.decode(pair.substring("loginId=".length()), "UTF-8");
		}
		Map<String, String> privs = users.get(loginId);
		String body;
		int status = 200;
		if (!path.endsWith("/checkLogin.ajax") && !path.endsWith("/checkPrivs.ajax")) {
			status = 404;
			body = "not found";
		} else if (privs == null) {
			body = "Err1000";
		} else if (path.endsWith("/checkLogin.ajax")) {
			body = "OK";
		} else {
			StringBuilder json = new StringBuilder("{");
			for (Iterator<Map.Entry<String, String>> it = privs.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, String> e = it.next();
				json.append('"').append(e.getKey()).append("\":\"").append(e.getValue()).append('"');
				if (it.hasNext())
					json.append(',');
			}
			body = json.append('}').toString();
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		UsysStub stub = new UsysStub(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("usys stand-in on http://127.0.0.1:" + stub.getPort() + "/ users: " + stub.users.keySet());
	}
}
