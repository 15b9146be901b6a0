package com.elvatix.stubs;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * What the replacement servers share: the parameters of a request, the rows of the sample SQL
 * files, the schedules and the service day of the sample bundle (stubs/bundle), XML escaping.
 */
final class SampleData {

	static final Path STM = Paths.get("stubs", "bundle", "stm", "stm");

	private SampleData() {
	}

	/** The parameters of a raw query, URL-decoded. */
	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	/** The rows that select gives on a new in-memory SQLite database filled by the SQL files. */
	static List<String[]> rows(String select, Path... sqlFiles) throws IOException, SQLException {
		List<String[]> rows = new ArrayList<String[]>();
		try (Connection db = new org.sqlite.JDBC().connect("jdbc:sqlite::memory:", new Properties()); Statement s = db.createStatement()) {
			for (Path file : sqlFiles) {
				s.executeUpdate(Files.readString(file));
			}
			try (ResultSet found = s.executeQuery(select)) {
				while (found.next()) {
					String[] row = new String[found.getMetaData().getColumnCount()];
					for (int i = 0; i < row.length; i++) {
						row[i] = found.getString(i + 1);
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}

	/** The schedule of each bus;DIR;stop;day of schedules.sql. */
	static Map<String, String> schedules() throws IOException, SQLException {
		Map<String, String> schedules = new HashMap<String, String>();
		for (String[] r : rows("SELECT busNumber, upper(busDirection), stopCode, dayIdentifier, schedule FROM schedules", STM.resolve("schedules.sql"))) {
			schedules.put(r[0] + ";" + r[1] + ";" + r[2] + ";" + r[3], r[4]);
		}
		return schedules;
	}

	/** The service of date: its holiday's in holidays.isr, else 1 on weekdays, 2 on Saturday, 3 on Sunday. */
	static String serviceDay(LocalDate date) throws IOException {
		for (String line : Files.readAllLines(STM.getParent().resolve("holidays.isr"), StandardCharsets.UTF_8)) {
			String[] f = line.split(";");
			if (f.length > 1 && f[1].trim().equals(date.format(DateTimeFormatter.BASIC_ISO_DATE))) {
				return f[0].trim();
			}
		}
		return date.getDayOfWeek() == DayOfWeek.SATURDAY ? "2" : date.getDayOfWeek() == DayOfWeek.SUNDAY ? "3" : "1";
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
