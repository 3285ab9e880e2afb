package com.daltafen.library.dwr;

import com.daltafen.library.TestWeb;
import com.google.gson.Gson;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** DWR calls through TestWeb, answered as text. */
final class DwrReply {

	private DwrReply() {
	}

	/** What the method returned: a string's text, else its JavaScript literal (array, number, boolean). */
	static String call(TestWeb web, String dwrClass, String method, Object... params) {
		String reply = web.invoke(dwrClass, method, params);
		Matcher m = Pattern.compile("handleCallback\\(\"\\d+\",\"0\",(.*?)\\);\n", Pattern.DOTALL).matcher(reply);
		if (!m.find()) {
			throw new AssertionError(reply);
		}
		return m.group(1).startsWith("\"") ? new Gson().fromJson(m.group(1), String.class) : m.group(1);
	}

	/** call(...) of a method with one String[] parameter: the items. */
	static String array(TestWeb web, String dwrClass, String method, String... items) {
		return call(web, dwrClass, method, (Object) items);
	}

	/** The texts of the cells of an HTML answer, "|"-separated, without &nbsp; */
	static String cells(String html) {
		return html.replace("&nbsp;", "").replaceAll("<[^>]*>", "|").replaceAll("\\|[\\s|]*", "|");
	}
}
