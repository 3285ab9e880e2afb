package com.daltafen.library.interfacemyhr.dao;

import com.daltafen.library.interfacemyhr.model.MyHrAttendanceModel;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Client of the MyHR check-in service: fetches the mobile check-ins over HTTP as JSON. */
public class ExportFromMyhr {

	public ExportFromMyhr() {
	}

	/**
	 * GET url with the header "Authorization: Bearer token"; the answer is
	 * {"attendance":[{"employeeId":..,"swipeDate":..,"swipeTime":..,"swipeType":..,..}]}.
	 * Throws IllegalStateException when the service cannot be reached or refuses.
	 */
	public MyHrAttendanceModel getAttendance(String url, String token) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Authorization", "Bearer " + (token == null ? "" : token));
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IllegalStateException("MyHR service answered " + status + " for " + url);
			}
			String json;
			try (InputStream in = conn.getInputStream()) {
				json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			MyHrAttendanceModel model = new Gson().fromJson(json, MyHrAttendanceModel.class);
			return model == null ? new MyHrAttendanceModel() : model;
		} catch (IOException e) {
			throw new IllegalStateException("MyHR service not reachable at " + url, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
