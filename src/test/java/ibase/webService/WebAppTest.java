/*
 * Starts the web application once per JVM in an embedded Jetty server on a free port, with an H2
 * database built from schema.sql. It gives subclasses helpers to seed or query that database and
 * to send requests. All requests share one default CookieManager, so the session cookie set at
 * sign-in carries over to later calls until signOut clears it.
 */
package ibase.webService;

import ibase.system.config.ConnDriver;
import ibase.utility.E12GenericUtility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONArray;
import org.junit.BeforeClass;

/** Serves src/main/webapp as web.xml deploys it, on an in-memory database, and sends it HTTP requests. */
public abstract class WebAppTest {

	private static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		if (base != null) {
			return;
		}
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open, so
		// rows seeded by sql survive between requests.
		System.setProperty("ibase.db.url", "jdbc:h2:mem:test;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
		System.setProperty("ibase.home", "target");
		Server server = new Server(0);
		server.setHandler(new WebAppContext("src/main/webapp", "/ibase"));
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/ibase";
		// Installed after startup so every HttpURLConnection keeps and resends the session cookie.
		CookieHandler.setDefault(new CookieManager());
	}

	/** Signs in through the stand-in in a new session and returns its token. */
	protected static String signIn(String loginCode, String itemSer) throws IOException {
		// Cookies are cleared first, so the login always lands in a fresh session.
		signOut();
		return body(send("POST", "/login", "application/x-www-form-urlencoded",
				form("loginCode", loginCode, "transDB", "TEST", "itemSer", itemSer, "enterprise", "ENT-" + loginCode)));
	}

	protected static void signOut() {
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
	}

	protected static void sql(String... statements) throws Exception {
		try (Connection conn = new ConnDriver().getConnectDB("Driver"); Statement stmt = conn.createStatement()) {
			for (String statement : statements) {
				stmt.execute(statement);
			}
		}
	}

	protected static JSONArray rows(String query) throws Exception {
		try (Connection conn = new ConnDriver().getConnectDB("Driver")) {
			return ConnDriver.query(conn, query);
		}
	}

	protected static String get(String path) throws IOException {
		return body(send("GET", path, null, null));
	}

	protected static String post(String path, String json) throws IOException {
		return body(send("POST", path, "application/json", json));
	}

	/** POSTs the form of name, value pairs. */
	protected static String postForm(String path, String... pairs) throws IOException {
		return body(send("POST", path, "application/x-www-form-urlencoded", form(pairs)));
	}

	protected static HttpURLConnection send(String method, String path, String contentType, String body, String... headers) throws IOException {
		// Only /login sits at the application root; every other path is prefixed with /webservice.
		// Extra headers come as name, value pairs.
		HttpURLConnection conn = (HttpURLConnection) new URL(base + (path.equals("/login") ? "" : "/webservice") + path).openConnection();
		conn.setRequestMethod(method);
		for (int i = 0; i < headers.length; i += 2) {
			conn.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		return conn;
	}

	protected static String body(HttpURLConnection conn) throws IOException {
		// Statuses of 400 and up are read from the error stream so tests can check error bodies; a
		// null stream gives an empty string.
		try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			return in == null ? "" : E12GenericUtility.readStreamAsString(in);
		}
	}

	private static String form(String... pairs) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			// Only values are URL-encoded, and names go in as given; the pairs ("a", "x y", "b",
			// "1") give a=x+y&b=1.
			form.append(i > 0 ? "&" : "").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		return form.toString();
	}
}
