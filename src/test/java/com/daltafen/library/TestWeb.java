package com.daltafen.library;

import com.daltafen.library.process.ProcessRunner;
import com.daltafen.library.web.StartListener;
import com.google.gson.Gson;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test fixture: the web application (src/main/webapp) in an embedded Jetty, one per test JVM
 * (started on first use on a free port), used over a TestDb. Each TestWeb is a browser of its own
 * (cookies, DWR session); while it is open the application's queue runner runs (on the database
 * of the current TestDb), close() stops it.
 * <pre>
 * try (TestDb db = new TestDb(); TestWeb web = new TestWeb(db)) {
 *     web.signIn("E0001");
 *     String reply = web.callArray("Totapprove_nstda_dwr", "getDWRData", "E0001", "2024-01-01", "2024-01-31");
 *     String id = web.submitProcess("ClearTimeSwipeCard", params);
 *     assertEquals("F", web.waitForProcess(id).get("status"));
 * }
 * </pre>
 */
public class TestWeb implements AutoCloseable {
	private static final AtomicInteger SEQ = new AtomicInteger();
	private static Server server;
	private static WebAppContext app;

	/** http://localhost:&lt;port&gt; of the application */
	public final String base;
	private final HttpClient http;
	private final String dwrSession;
	private int batch;

	/** db: the test's database, made first (its settings are the application's while it is open) */
	public TestWeb(TestDb db) {
		base = "http://localhost:" + ((ServerConnector) start().getConnectors()[0]).getLocalPort();
		runner().start();
		CookieManager cookies = new CookieManager();
		dwrSession = String.format("testweb%05d", SEQ.incrementAndGet());
		HttpCookie c = new HttpCookie("DWRSESSIONID", dwrSession);
		c.setPath("/");
		c.setVersion(0);
		cookies.getCookieStore().add(URI.create(base), c);
		http = HttpClient.newBuilder().cookieHandler(cookies).build();
	}

	private static synchronized Server start() {
		if (server == null) {
			try {
				QueuedThreadPool threads = new QueuedThreadPool();
				threads.setDaemon(true);
				Server s = new Server(threads);
				ServerConnector connector = new ServerConnector(s);
				connector.setPort(0);
				s.addConnector(connector);
				app = new WebAppContext("src/main/webapp", "/");
				app.setParentLoaderPriority(true);
				s.setHandler(app);
				s.start();
				Runtime.getRuntime().addShutdownHook(new Thread(() -> {
					try {
						s.stop();
					} catch (Exception e) {
						// the JVM ends anyway
					}
				}));
				server = s;
			} catch (Exception e) {
				throw new IllegalStateException("the web application did not start", e);
			}
		}
		return server;
	}

	private static ProcessRunner runner() {
		return (ProcessRunner) app.getServletContext().getAttribute(StartListener.RUNNER);
	}

	/** Signs in the employee of company 100 (the sign-in stand-in); returns its answer text. */
	public String signIn(String employeeid) {
		HttpResponse<String> r = request("/signin",
				"employeeid=" + enc(employeeid) + "&companyid=" + TestDb.COMPANY + "&dbname=" + TestDb.DBNAME);
		if (r.statusCode() != 200) {
			throw new IllegalStateException("sign-in of " + employeeid + ": HTTP " + r.statusCode());
		}
		return r.body().trim();
	}

	/** DWR call of a method with String parameters; returns DWR's reply text. */
	public String call(String dwrClass, String method, String... params) {
		return invoke(dwrClass, method, (Object[]) params);
	}

	/** DWR call of a method with one String[] parameter (the items); returns DWR's reply text. */
	public String callArray(String dwrClass, String method, String... items) {
		return invoke(dwrClass, method, new Object[] { items });
	}

	/**
	 * DWR plain call; each parameter is a String or an array of them (String[], String[][]);
	 * returns DWR's reply text, e.g. dwr.engine.remote.handleCallback("1","0","result").
	 */
	public String invoke(String dwrClass, String method, Object... params) {
		List<String> lines = new ArrayList<>();
		lines.add("callCount=1");
		lines.add("scriptSessionId=" + dwrSession + "/page0001");
		lines.add("page=%2F");
		lines.add("instanceId=0");
		lines.add("batchId=" + (batch++));
		lines.add("c0-scriptName=" + dwrClass);
		lines.add("c0-methodName=" + method);
		lines.add("c0-id=0");
		int[] count = { 0 };
		for (int i = 0; i < params.length; i++) {
			lines.add("c0-param" + i + "=" + encode(params[i], lines, count));
		}
		return request("/dwr/call/plaincall/" + dwrClass + "." + method + ".dwr", String.join("\n", lines) + "\n").body();
	}

	/* a parameter as DWR's engine writes it; array items go to lines of their own */
	private static String encode(Object value, List<String> lines, int[] count) {
		if (value == null) {
			return "null:null";
		}
		if (value instanceof Object[]) {
			StringBuilder sb = new StringBuilder("array:[");
			Object[] items = (Object[]) value;
			for (int i = 0; i < items.length; i++) {
				String name = "c0-e" + (++count[0]);
				lines.add(name + "=" + encode(items[i], lines, count));
				sb.append(i > 0 ? "," : "").append("reference:").append(name);
			}
			return sb.append("]").toString();
		}
		return "string:" + enc(value.toString());
	}

	/** Queues a process (the process screen's request); returns its ququeid. */
	public String submitProcess(String name, Map<String, String> params) {
		StringBuilder form = new StringBuilder("process=").append(enc(name));
		for (Map.Entry<String, String> e : params.entrySet()) {
			form.append('&').append(enc(e.getKey())).append('=').append(enc(e.getValue()));
		}
		HttpResponse<String> r = request("/process", form.toString());
		if (r.statusCode() != 200) {
			throw new IllegalStateException("process " + name + ": HTTP " + r.statusCode() + " " + r.body());
		}
		return (String) new Gson().fromJson(r.body(), Map.class).get("ququeid");
	}

	/** The state of a queued process: status, message, start_time, end_time, alive, result. */
	public Map<String, String> processStatus(String ququeid) {
		HttpResponse<String> r = request("/process?id=" + enc(ququeid), null);
		if (r.statusCode() != 200) {
			throw new IllegalStateException("process " + ququeid + ": HTTP " + r.statusCode());
		}
		return new Gson().fromJson(r.body(), Map.class);
	}

	/** The state once the runner has run the process (status F, E or C), waiting up to 30 s. */
	public Map<String, String> waitForProcess(String ququeid) throws InterruptedException {
		Map<String, String> status = processStatus(ququeid);
		for (int i = 0; i < 300 && ("W".equals(status.get("status")) || "R".equals(status.get("status"))); i++) {
			Thread.sleep(100);
			status = processStatus(ququeid);
		}
		return status;
	}

	/** GET path when form is null, else POST of form (a form body, or text when it has lines). */
	public HttpResponse<String> request(String path, String form) {
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + path));
		if (form != null) {
			b.header("Content-Type", form.contains("\n") ? "text/plain" : "application/x-www-form-urlencoded");
			b.POST(HttpRequest.BodyPublishers.ofString(form, StandardCharsets.UTF_8));
		}
		try {
			return http.send(b.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(path, e);
		}
	}

	/* as encodeURIComponent */
	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}

	/** Stops the queue runner (it would look at the next test's database); Jetty stays. */
	@Override
	public void close() {
		runner().stop();
	}
}
