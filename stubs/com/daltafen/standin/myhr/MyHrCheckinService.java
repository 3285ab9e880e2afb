/*
 * Stands in for the MyHR mobile check-in service that process.ImportFromZeeMe reads through
 * interfacemyhr.dao.ExportFromMyhr. It serves over HTTP on this machine the check-ins it is given
 * (a JSON array, from a file at the start or through add()): GET /attendance with the header
 * "Authorization: Bearer <token>" (401 otherwise) answers {"attendance":[check-in, ...]}.
 * A check-in is an object
 * {"employeeId":"E0001","swipeDate":"2024-05-01","swipeTime":"8.05","swipeType":"1",
 *  "machineNo":"M1","location":"HQ","lat":"13.75","lng":"100.50"}.
 * Start: java -cp <classes>:<gson.jar> com.daltafen.standin.myhr.MyHrCheckinService <port> <token> [checkins.json]
 * The process parameters of ImportFromZeeMe are then url=http://localhost:<port>/attendance and
 * token=<token>.
 */
package com.daltafen.standin.myhr;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class MyHrCheckinService {

	private final String token;
	private final JsonArray checkins = new JsonArray();
	private final HttpServer server;

	/** A service on the given port of this machine (0 = any free port); call start(). */
	public MyHrCheckinService(int port, String token) throws IOException {
		this.token = token;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/attendance", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The address ImportFromZeeMe's url parameter takes. */
	public String getUrl() {
		return "http://localhost:" + server.getAddress().getPort() + "/attendance";
	}

	/** Adds check-ins given as a JSON array; returns how many. */
	public synchronized int add(String json) {
		JsonArray list = JsonParser.parseString(json).getAsJsonArray();
		checkins.addAll(list);
		return list.size();
	}

	private synchronized String listJson() {
		JsonObject answer = new JsonObject();
		answer.add("attendance", checkins.deepCopy());
		return answer.toString();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			if (!("Bearer " + token).equals(auth)) {
				reply(ex, 401, "{\"error\":\"bad token\"}");
			} else {
				reply(ex, 200, listJson());
			}
		} finally {
			ex.close();
		}
	}

	private static void reply(HttpExchange ex, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: MyHrCheckinService <port> <token> [checkins.json]");
			System.exit(2);
		}
		MyHrCheckinService service = new MyHrCheckinService(Integer.parseInt(args[0]), args[1]);
		if (args.length > 2) {
			String json = new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8);
			System.out.println("loaded " + service.add(json) + " check-ins from " + args[2]);
		}
		service.start();
		System.out.println("MyHR check-in stand-in at " + service.getUrl());
	}
}
