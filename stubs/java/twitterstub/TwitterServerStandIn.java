// Stand-in for the Twitter API server (not the real one): a loopback HTTP server answering twitter4j's PIN sign-in and status updates from what it was sent.
package twitterstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Issues a request token with a PIN of its own, trades the token and that PIN for an access
 * token, and takes status updates only from access tokens it issued.
 */
public final class TwitterServerStandIn {
	private static String base;
	private static final Random random = new Random();
	private static final AtomicLong ids = new AtomicLong();
	// request token -> the PIN its authorization page shows
	private static final Map<String, String> pins = new ConcurrentHashMap<>();
	// access token -> user id
	private static final Map<String, Long> users = new ConcurrentHashMap<>();
	private static final List<String> posts = new CopyOnWriteArrayList<>();

	/**
	 * Starts the server once and points twitter4j's own settings (system properties, read by each
	 * new ConfigurationBuilder) at it; returns its base URL.
	 */
	public static synchronized String start() throws IOException, InterruptedException {
		if (base == null) {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", TwitterServerStandIn::handle);
			// Its dispatcher thread inherits the daemon flag of the thread that starts it, so the
			// server never keeps the JVM alive.
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			System.setProperty("twitter4j.restBaseURL", base + "1.1/");
			System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
			System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
			System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
			System.setProperty("twitter4j.oauth.authenticationURL", base + "oauth/authenticate");
		}
		return base;
	}

	/** The PIN issued with the request token, or null once it was exchanged. */
	public static String pin(String requestToken) {
		return pins.get(requestToken);
	}

	/** Texts of the statuses posted so far, oldest first. */
	public static List<String> posts() {
		return posts;
	}

	private static void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		parse(p, ex.getRequestURI().getRawQuery(), "&");
		parse(p, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "&");
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("OAuth ")) {
			parse(p, auth.substring(6).replace("\"", ""), ",");
		}
		String token = p.get("oauth_token");
		String path = ex.getRequestURI().getPath();
		if (path.equals("/oauth/request_token")) {
			String request = UUID.randomUUID().toString().replace("-", "");
			pins.put(request, String.format("%07d", random.nextInt(10000000)));
			reply(ex, 200, "oauth_token=" + request + "&oauth_token_secret=" + secret() + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authorize") && token != null && pins.containsKey(token)) {
			reply(ex, 200, "<html><body><code>" + pins.get(token) + "</code></body></html>");
		} else if (path.equals("/oauth/access_token") && token != null && p.get("oauth_verifier") != null
				&& pins.remove(token, p.get("oauth_verifier"))) {
			long user = ids.incrementAndGet();
			String access = user + "-" + secret();
			users.put(access, user);
			reply(ex, 200, "oauth_token=" + access + "&oauth_token_secret=" + secret() + "&user_id=" + user + "&screen_name=user" + user);
		} else if (path.equals("/1.1/statuses/update.json") && token != null && users.containsKey(token) && p.get("status") != null) {
			String text = p.get("status");
			posts.add(text);
			long id = ids.incrementAndGet();
			long user = users.get(token);
			SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			reply(ex, 200, "{\"created_at\":\"" + format.format(new Date()) + "\",\"id\":" + id + ",\"id_str\":\"" + id
					+ "\",\"text\":\"" + json(text) + "\",\"user\":{\"id\":" + user + ",\"id_str\":\"" + user
					+ "\",\"name\":\"user" + user + "\",\"screen_name\":\"user" + user + "\"}}");
		} else if (path.startsWith("/oauth/") || path.startsWith("/1.1/")) {
			reply(ex, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
		} else {
			reply(ex, 404, "");
		}
	}

	private static void parse(Map<String, String> into, String s, String separator) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split(separator)) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq).trim(), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String secret() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static String json(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	private static void reply(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
