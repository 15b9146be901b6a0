package com.elvatix.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Replacement of the HastInfo real-time service, on /passage-api-hastinfo2012/stm_info.aspx and
 * /message-api-hastinfo2012/stm_info.aspx. Query fields are joined by ';'. Every answer is computed
 * from the sample bundle (stubs/bundle: schedules.sql, messages.sql, listearret.isr,
 * listecircuits.isr, holidays.isr) and from stubs/hastinfo/stop_messages.json:
 * <ul>
 * <li>requestType=103, query date;bus;dir;stop;locale: the passages of that service day, one a line,
 * {@code HHmm;reserved;adapted;wheelchair;message;cancelled}. The flags come from the schedule's
 * prefixes: '*' adapted and wheelchair, '+' the same with the passage message, '>' the message,
 * 'v' nothing, '>v' Fridays only with the message. The message is the messages.sql row of that
 * bus, direction, stop and day, in the locale.</li>
 * <li>requestType=101, query date;time;stop;any|rm|wc;bus;dir: the next three passages after that
 * time (the service day before, that day and the day after), one HHmm a line.</li>
 * <li>requestType=100, query locale;date;bus;dir;stop: the stop's messages in effect on that date,
 * a JSON array of objects with "Text", from the data file (locale, then stop code).</li>
 * </ul>
 * A request it cannot answer gets an HTTP error: 400 for a malformed query, 404 for an unknown
 * stop, a route that does not serve the stop, or a date out of the real-time horizon (103 and
 * 101 answer from the day before today up to six days ahead; later dates only the bundle knows).
 */
public class HastInfoServer implements HttpHandler {

	static final Path STOP_MESSAGES = Paths.get("stubs", "hastinfo", "stop_messages.json");
	static final int DAYS_BEFORE = 1;
	static final int DAYS_AFTER = 6;

	/** schedule of bus;DIR;stop;day. */
	private Map<String, String> schedules;
	/** French and English passage message of bus;DIR;stop;day. */
	private final Map<String, String[]> messages = new HashMap<String, String[]>();
	/** bus;DIR;stop of every route direction that serves the stop. */
	private final Set<String> served = new HashSet<String>();
	private final Set<String> stops = new HashSet<String>();
	private final Set<String> routes = new HashSet<String>();
	private boolean loaded;

	/** An answer the request cannot get: status and reason. */
	static class NoAnswer extends Exception {
		final int status;

		NoAnswer(int status, String reason) {
			super(reason);
			this.status = status;
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] body = answer(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} catch (NoAnswer e) {
			exchange.sendResponseHeaders(e.status, -1);
		} catch (IOException | SQLException | JSONException | RuntimeException e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/** The body for path and raw query. */
	synchronized String answer(String path, String rawQuery) throws NoAnswer, IOException, SQLException, JSONException {
		load();
		Map<String, String> params = SampleData.query(rawQuery);
		String type = params.get("requestType");
		String query = params.get("query");
		if (type == null || query == null)
			throw new NoAnswer(400, "requestType and query needed");
		String[] q = query.split(";", -1);
		boolean passage = path.startsWith("/passage-api");
		if (passage && type.equals("103") && q.length == 5)
			return schedule(date(q[0], true), q[1], q[2].toUpperCase(), q[3], q[4]);
		if (passage && type.equals("101") && q.length == 6)
			return next(date(q[0], true), minutes(q[1]), q[2], q[3], q[4], q[5].toUpperCase());
		if (!passage && type.equals("100") && q.length == 5)
			return stopMessages(q[0], date(q[1], false), q[4]);
		throw new NoAnswer(400, "unknown request " + type + " " + query);
	}

	/** 103: every passage of the service day of date, with its flags and message. */
	private String schedule(LocalDate date, String bus, String dir, String stop, String locale) throws NoAnswer, IOException {
		route(bus, dir, stop);
		StringBuilder out = new StringBuilder();
		for (String[] p : passages(date, bus, dir, stop, locale))
			out.append(p[0]).append(";1;").append(p[1]).append(';').append(p[2]).append(';').append(p[3]).append(";0\n");
		return out.toString();
	}

	/** 101: the next three passages after time on date that the accessibility level keeps. */
	private String next(LocalDate date, int time, String stop, String level, String bus, String dir) throws NoAnswer, IOException {
		route(bus, dir, stop);
		List<Integer> times = new ArrayList<Integer>();
		for (int day = -1; day <= 1; day++) {
			for (String[] p : passages(date.plusDays(day), bus, dir, stop, "fr")) {
				boolean kept = level.equals("wc") ? p[2].equals("1") : level.equals("rm") ? p[1].equals("1") : true;
				int at = minutes(p[0]) + day * 24 * 60;
				if (kept && at > time)
					times.add(at);
			}
		}
		times.sort(null);
		StringBuilder out = new StringBuilder();
		for (int at : times.subList(0, Math.min(3, times.size())))
			out.append(String.format("%02d%02d\n", at / 60 % 24, at % 60));
		return out.toString();
	}

	/** 100: the stop's messages of the locale in effect on date, as served: [{"Text": ...}]. */
	private String stopMessages(String locale, LocalDate date, String stop) throws NoAnswer, IOException, JSONException {
		if (!stops.contains(stop))
			throw new NoAnswer(404, "unknown stop " + stop);
		JSONObject all = new JSONObject(new String(Files.readAllBytes(STOP_MESSAGES), StandardCharsets.UTF_8));
		JSONObject byStop = all.optJSONObject(locale.equals("fr") ? "fr" : "en");
		JSONArray texts = byStop == null ? null : byStop.optJSONArray(stop);
		JSONArray out = new JSONArray();
		for (int i = 0; texts != null && i < texts.length(); i++) {
			String text = texts.getJSONObject(i).getString("Text");
			if (inEffect(text, date))
				out.put(new JSONObject().put("Text", text));
		}
		return out.toString();
	}

	/**
	 * A message with '~' carries "~,start,end" (yyyyMMdd_HHmm, end "**" when open): it is in effect
	 * from the start day to the end day. One without '~' always is.
	 */
	private static boolean inEffect(String text, LocalDate date) {
		int at = text.indexOf("~,");
		if (at < 0)
			return true;
		String[] range = text.substring(at + 2).replace(" ", "").split(",");
		String day = date.format(DateTimeFormatter.BASIC_ISO_DATE);
		return range[0].substring(0, 8).compareTo(day) <= 0 && (range.length < 2 || range[1].startsWith("**") || range[1].substring(0, 8).compareTo(day) >= 0);
	}

	/** 404 unless the route direction exists and serves the stop. */
	private void route(String bus, String dir, String stop) throws NoAnswer {
		if (!routes.contains(bus + ";" + dir) || !stops.contains(stop) || !served.contains(bus + ";" + dir + ";" + stop))
			throw new NoAnswer(404, "no route " + bus + dir + " at " + stop);
	}

	/**
	 * The passages of the service day of date: time as in the schedule (HHmm, 2400 and later are
	 * after midnight), adapted, wheelchair, message or "null".
	 */
	private List<String[]> passages(LocalDate date, String bus, String dir, String stop, String locale) throws IOException {
		String day = SampleData.serviceDay(date);
		String key = bus + ";" + dir + ";" + stop + ";" + day;
		String schedule = schedules.get(key);
		List<String[]> passages = new ArrayList<String[]>();
		if (schedule == null)
			return passages;
		boolean friday = date.getDayOfWeek() == DayOfWeek.FRIDAY;
		String[] message = messages.get(key);
		String text = message == null ? null : message[locale.equals("fr") ? 0 : 1];
		if (text == null || text.isEmpty() || text.equals("null"))
			text = "null";
		schedule = schedule.replace("\"", "").trim();
		if (schedule.endsWith(","))
			schedule = schedule.substring(0, schedule.length() - 1);
		for (String item : schedule.split(",")) {
			item = item.replace(" ", "");
			String adapted = "0", wheelchair = "0", note = "null";
			if (item.startsWith("*")) {
				adapted = wheelchair = "1";
			} else if (item.startsWith("+")) {
				adapted = wheelchair = "1";
				note = text;
			} else if (item.startsWith(">v")) {
				if (!friday)
					continue;
				note = text;
			} else if (item.startsWith(">")) {
				note = text;
			}
			String time = item.replaceAll("[^0-9]", "");
			if (time.length() == 3)
				time = "0" + time;
			if (time.length() == 4)
				passages.add(new String[] { time, adapted, wheelchair, note.replace(";", ",").replace("\n", " ") });
		}
		return passages;
	}

	/** A yyyyMMdd date; with horizon, 404 outside the real-time days. */
	private static LocalDate date(String text, boolean horizon) throws NoAnswer {
		LocalDate date;
		try {
			date = LocalDate.parse(text, DateTimeFormatter.BASIC_ISO_DATE);
		} catch (DateTimeParseException e) {
			throw new NoAnswer(400, "bad date " + text);
		}
		LocalDate today = LocalDate.now();
		if (horizon && (date.isBefore(today.minusDays(DAYS_BEFORE)) || date.isAfter(today.plusDays(DAYS_AFTER))))
			throw new NoAnswer(404, "no real-time data for " + text);
		return date;
	}

	/** Minutes of an HHmm time (2400 and later run on past midnight). */
	private static int minutes(String time) throws NoAnswer {
		if (!time.matches("\\d{3,4}"))
			throw new NoAnswer(400, "bad time " + time);
		int hhmm = Integer.parseInt(time);
		return hhmm / 100 * 60 + hhmm % 100;
	}

	/** Reads the bundle's schedules, messages, stops and routes once. */
	private void load() throws IOException, SQLException {
		if (loaded)
			return;
		schedules = SampleData.schedules();
		for (String key : schedules.keySet())
			served.add(key.substring(0, key.lastIndexOf(';')));
		for (String[] r : SampleData.rows("SELECT busNumber, upper(busDirection), stopCode, dayIdentifier, messageFr, messageEn FROM messages",
				SampleData.STM.resolve("messages.sql")))
			messages.put(r[0] + ";" + r[1] + ";" + r[2] + ";" + r[3], new String[] { r[4], r[5] });
		for (String line : Files.readAllLines(SampleData.STM.resolve("listearret.isr"), StandardCharsets.UTF_8))
			stops.add(line.split(";")[0].trim());
		for (String line : Files.readAllLines(SampleData.STM.resolve("listecircuits.isr"), StandardCharsets.UTF_8)) {
			String[] f = line.split(";");
			if (f.length > 2)
				routes.add(f[0].trim() + ";" + f[1].trim().toUpperCase());
		}
		loaded = true;
	}
}
