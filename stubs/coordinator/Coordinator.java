// Stand-in for the push provider's coordinator, which can't be had here: a small HTTP server on
// 127.0.0.1 that issues device tokens and tells their devices the broker's host.
package coordinator;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Coordinator
{
	private final HttpServer server;
	private final String brokerHost;
	/** Each issued token, under its key, package and client id. */
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

	/**
	 * Serves on the port (0 for any free one) and names brokerHost as the broker's host.
	 */
	public Coordinator(int port, String brokerHost) throws IOException
	{
		this.brokerHost = brokerHost;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/v1/push_notification/device_token.json", this::deviceToken);
		server.createContext("/v1/push_notification/host.json", this::host);
		server.start();
	}

	/** The URL that PushConstants.COORDINATOR_URL takes to reach this server. */
	public String getUrl()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
	}

	public void stop()
	{
		server.stop(0);
	}

	private void deviceToken(HttpExchange exchange) throws IOException
	{
		Map<String, String> query = parseQuery(exchange);
		String key = query.get("key");
		if (key == null || key.isEmpty()) {
			answer(exchange, 400, "error", "A key is required.");
			return;
		}
		String token = tokens.computeIfAbsent(key + "\n" + query.get("package") + "\n" + query.get("client_id"),
			k -> UUID.randomUUID().toString().replace("-", "").substring(0, 20));
		answer(exchange, 200, "device_token", token);
	}

	private void host(HttpExchange exchange) throws IOException
	{
		if (tokens.containsValue(String.valueOf(parseQuery(exchange).get("device_token")))) {
			answer(exchange, 200, "host", brokerHost);
		} else {
			answer(exchange, 404, "error", "Unknown device token.");
		}
	}

	private static Map<String, String> parseQuery(HttpExchange exchange)
	{
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private static void answer(HttpExchange exchange, int status, String name, String value) throws IOException
	{
		byte[] body;
		try {
			body = new JSONObject().put(name, value).toString().getBytes(StandardCharsets.UTF_8);
		} catch (org.json.JSONException ex) {
			throw new IOException(ex);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
