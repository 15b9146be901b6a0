package com.elvatix.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import com.elvatix.maputils.MapUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Replacement of the trip planner (www.transit-planner.example:8181/opentripplanner-api-webapp/ws/plan),
 * a plain stand-in that plans on the sample data: the stops of stubs/stop_index.sql, the bus routes
 * (listecircuit/*.isr) and schedules (schedules.sql) and the metro lines (metro/N.dat) of
 * stubs/bundle. From fromPlace, toPlace ("lat,lon"), date (MM/dd/yyyy), time (hh:mm AM) and arriveBy
 * it answers up to numItineraries (3) itineraries, in the planner's XML (see the model in
 * stubs/java/org/opentripplanner): a walk alone when the two ends are within maxWalkDistance (900 m),
 * and for each route direction whose stops come near both ends (within that walk), a walk to the stop
 * nearest the origin, the ride to the stop nearest the destination further along, and a walk from it.
 * Walks are straight lines at 80 m a minute; a bus leaves and arrives at its scheduled passages of the
 * day (1 weekday, 2 Saturday, 3 Sunday, or the holiday's service of holidays.isr), a metro every 5
 * minutes and takes 2 minutes a station. Each leg carries its encoded polyline. Without any, or with a
 * request it cannot read, the answer is an &lt;error&gt; and no &lt;plan&gt;.
 */
public class TripPlannerServer implements HttpHandler {

	static final Path STM = SampleData.STM;
	static final double WALK_METRES_PER_MINUTE = 80;
	static final int METRO_HEADWAY = 5;
	static final int METRO_MINUTES_PER_STATION = 2;
	static final ZoneId ZONE = ZoneId.of("America/Montreal");

	private static HttpServer server;

	/** A stop of the index: code, name, pid (the planner's stop id) and position. */
	static final class Stop {
		String code, name, pid;
		double lat, lon;
	}

	/** A route direction: its stops in order. */
	static final class Route {
		String mode, route, direction, headsign;
		List<Stop> stops = new ArrayList<Stop>();
	}

	/** A leg of an itinerary; times in minutes from the midnight of the requested day. */
	static final class Leg {
		String mode, route, headsign;
		Stop from, to;
		int start, end;
		List<Stop> path = new ArrayList<Stop>();
	}

	private final Map<String, Stop> stops = new HashMap<String, Stop>();
	private final List<Route> routes = new ArrayList<Route>();
	private final Map<String, int[]> schedules = new HashMap<String, int[]>();

	/** Starts the planner on 127.0.0.1:port once. */
	public static synchronized void start(int port) {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		} catch (BindException e) {
			return; // already served in this JVM from another class loader
		} catch (IOException e) {
			throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
		}
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/opentripplanner-api-webapp/ws/plan", new TripPlannerServer());
		server.start();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String xml;
		try {
			TripPlannerServer planner = new TripPlannerServer();
			planner.load();
			xml = planner.plan(SampleData.query(exchange.getRequestURI().getRawQuery()));
		} catch (IllegalArgumentException e) {
			xml = error(400, "Requête invalide : " + e.getMessage());
		} catch (IOException | SQLException e) {
			e.printStackTrace();
			xml = error(500, "Données indisponibles");
		}
		byte[] body = xml.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The answer to one request, from its parameters. */
	String plan(Map<String, String> q) throws IOException {
		double[] from = place(q.get("fromPlace"));
		double[] to = place(q.get("toPlace"));
		LocalDate date;
		int time;
		try {
			date = LocalDate.parse(q.get("date"), DateTimeFormatter.ofPattern("MM/dd/yyyy"));
			String t = q.get("time").trim();
			LocalTime lt = t.contains(" ") ? LocalTime.parse(t.replace(".", "").toUpperCase(Locale.ROOT), new DateTimeFormatterBuilder()
					.appendPattern("hh:mm a").toFormatter(Locale.US)) : LocalTime.parse(t);
			time = lt.getHour() * 60 + lt.getMinute();
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("date=" + q.get("date") + " time=" + q.get("time"));
		}
		boolean arriveBy = "true".equals(q.get("arriveBy"));
		double maxWalk = number(q.get("maxWalkDistance"), 900);
		int wanted = (int) number(q.get("numItineraries"), 3);
		String day = SampleData.serviceDay(date);

		Stop origin = point("Origine", from), destination = point("Destination", to);
		List<List<Leg>> found = new ArrayList<List<Leg>>();
		if (distance(origin, destination) <= maxWalk) {
			int walk = walkMinutes(origin, destination);
			found.add(Arrays.asList(walk(origin, destination, arriveBy ? time - walk : time)));
		}
		for (Route r : routes) {
			List<Leg> ride = ride(r, origin, destination, time, arriveBy, day, maxWalk);
			if (ride != null) {
				found.add(ride);
			}
		}
		if (found.isEmpty()) {
			return error(404, "Aucun trajet trouvé entre ces deux points à moins de " + (int) maxWalk + " m de marche d'un arrêt.");
		}
		// Depart at: the earliest arrivals first; arrive by: the latest departures first.
		Comparator<List<Leg>> order = arriveBy ? Comparator.comparingInt((List<Leg> i) -> -i.get(0).start)
				: Comparator.comparingInt((List<Leg> i) -> i.get(i.size() - 1).end);
		found.sort(order.thenComparingInt(i -> i.get(i.size() - 1).end - i.get(0).start));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><plan>");
		xml.append("<date>").append(timestamp(date, time)).append("</date>");
		place(xml, "from", origin);
		place(xml, "to", destination);
		xml.append("<itineraries>");
		for (List<Leg> legs : found.subList(0, Math.min(wanted, found.size()))) {
			itinerary(xml, date, legs);
		}
		return xml.append("</itineraries></plan></response>\n").toString();
	}

	/**
	 * Walk to the route's stop nearest the origin, ride to its stop nearest the destination further
	 * along, walk on; null when no such pair of stops is within the walk or no bus runs then.
	 */
	List<Leg> ride(Route r, Stop origin, Stop destination, int time, boolean arriveBy, String day, double maxWalk) {
		int i = nearest(r.stops, origin, 0, r.stops.size() - 1, maxWalk);
		int j = i < 0 ? -1 : nearest(r.stops, destination, i + 1, r.stops.size(), maxWalk);
		if (j < 0) {
			return null;
		}
		Stop board = r.stops.get(i), alight = r.stops.get(j);
		int walkIn = walkMinutes(origin, board), walkOut = walkMinutes(alight, destination);
		int leave, arrive;
		if (r.mode.equals("BUS")) {
			int[] at = schedules.get(r.route + ";" + r.direction + ";" + board.code + ";" + day);
			int[] after = schedules.get(r.route + ";" + r.direction + ";" + alight.code + ";" + day);
			if (at == null || after == null) {
				return null;
			}
			if (arriveBy) {
				arrive = last(after, time - walkOut);
				leave = arrive < 0 ? -1 : last(at, arrive - 1);
			} else {
				leave = first(at, time + walkIn);
				arrive = leave < 0 ? -1 : first(after, leave + 1);
			}
			if (leave < 0 || arrive < 0) {
				return null;
			}
		} else {
			int ride = (j - i) * METRO_MINUTES_PER_STATION;
			if (arriveBy) {
				arrive = Math.floorDiv(time - walkOut, METRO_HEADWAY) * METRO_HEADWAY;
				leave = arrive - ride;
			} else {
				leave = Math.floorDiv(time + walkIn + METRO_HEADWAY - 1, METRO_HEADWAY) * METRO_HEADWAY;
				arrive = leave + ride;
			}
		}
		List<Leg> legs = new ArrayList<Leg>();
		if (distance(origin, board) >= 1) {
			legs.add(walk(origin, board, leave - walkIn));
		}
		Leg transit = new Leg();
		transit.mode = r.mode;
		transit.route = r.route;
		transit.headsign = r.headsign;
		transit.from = board;
		transit.to = alight;
		transit.start = leave;
		transit.end = arrive;
		transit.path.addAll(r.stops.subList(i, j + 1));
		legs.add(transit);
		if (distance(alight, destination) >= 1) {
			legs.add(walk(alight, destination, arrive));
		}
		return legs;
	}

	static Leg walk(Stop from, Stop to, int start) {
		Leg walk = new Leg();
		walk.mode = "WALK";
		walk.from = from;
		walk.to = to;
		walk.start = start;
		walk.end = start + walkMinutes(from, to);
		walk.path.add(from);
		walk.path.add(to);
		return walk;
	}

	/** Index in [first, end) of the stop nearest the point, within maxWalk; -1 if none. */
	static int nearest(List<Stop> list, Stop point, int first, int end, double maxWalk) {
		int best = -1;
		for (int k = first; k < end; k++) {
			double d = distance(list.get(k), point);
			if (d <= maxWalk && (best < 0 || d < distance(list.get(best), point))) {
				best = k;
			}
		}
		return best;
	}

	static int first(int[] times, int from) {
		for (int t : times) {
			if (t >= from) {
				return t;
			}
		}
		return -1;
	}

	static int last(int[] times, int until) {
		int found = -1;
		for (int t : times) {
			if (t <= until) {
				found = t;
			}
		}
		return found;
	}

	static int walkMinutes(Stop a, Stop b) {
		return (int) Math.ceil(distance(a, b) / WALK_METRES_PER_MINUTE);
	}

	/** Straight-line (great-circle) distance in metres. */
	static double distance(Stop a, Stop b) {
		return MapUtils.calculateDistanceMeters(a.lon, a.lat, b.lon, b.lat);
	}

	/** A requested end, named after the street corner of the nearest stop. */
	Stop point(String fallback, double[] latLon) {
		Stop p = new Stop();
		p.lat = latLon[0];
		p.lon = latLon[1];
		p.name = fallback;
		double best = Double.MAX_VALUE;
		for (Stop s : stops.values()) {
			if (!s.code.startsWith("10") && distance(s, p) < best) {
				best = distance(s, p);
				p.name = s.name;
			}
		}
		return p;
	}

	// ----- XML -----

	static void itinerary(StringBuilder xml, LocalDate date, List<Leg> legs) {
		int start = legs.get(0).start, end = legs.get(legs.size() - 1).end;
		xml.append("<itinerary><duration>").append((end - start) * 60000L).append("</duration><startTime>").append(timestamp(date, start))
				.append("</startTime><endTime>").append(timestamp(date, end)).append("</endTime><transfers>0</transfers><legs>");
		for (Leg leg : legs) {
			xml.append("<leg mode=\"").append(leg.mode).append('"');
			if (leg.route != null) {
				xml.append(" route=\"").append(leg.route).append("\" headsign=\"").append(SampleData.escape(leg.headsign))
						.append("\" agencyId=\"STM\"");
			}
			double metres = 0;
			for (int k = 1; k < leg.path.size(); k++) {
				metres += distance(leg.path.get(k - 1), leg.path.get(k));
			}
			xml.append("><startTime>").append(timestamp(date, leg.start)).append("</startTime><endTime>").append(timestamp(date, leg.end))
					.append("</endTime><duration>").append((leg.end - leg.start) * 60000L).append("</duration><distance>")
					.append(Math.round(metres * 10) / 10.0).append("</distance>");
			place(xml, "from", leg.from);
			place(xml, "to", leg.to);
			xml.append("<legGeometry><points>").append(SampleData.escape(polyline(leg.path))).append("</points><length>")
					.append(leg.path.size()).append("</length></legGeometry></leg>");
		}
		xml.append("</legs></itinerary>");
	}

	static void place(StringBuilder xml, String tag, Stop p) {
		xml.append('<').append(tag).append("><name>").append(SampleData.escape(p.name)).append("</name>");
		if (p.pid != null) {
			xml.append("<stopId><agencyId>STM</agencyId><id>").append(p.pid).append("</id></stopId>");
		}
		xml.append("<lon>").append(p.lon).append("</lon><lat>").append(p.lat).append("</lat></").append(tag).append('>');
	}

	static String timestamp(LocalDate date, int minutes) {
		return date.atStartOfDay().plusMinutes(minutes).atZone(ZONE).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
	}

	static String error(int id, String message) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><error><id>" + id + "</id><msg>" + SampleData.escape(message)
				+ "</msg><noPath>true</noPath></error></response>\n";
	}

	/** Google's encoded polyline of the points, at 1e-5 degree. */
	static String polyline(List<Stop> points) {
		StringBuilder out = new StringBuilder();
		long lastLat = 0, lastLon = 0;
		for (Stop p : points) {
			long lat = Math.round(p.lat * 1e5), lon = Math.round(p.lon * 1e5);
			encode(out, lat - lastLat);
			encode(out, lon - lastLon);
			lastLat = lat;
			lastLon = lon;
		}
		return out.toString();
	}

	private static void encode(StringBuilder out, long value) {
		long v = value < 0 ? ~(value << 1) : value << 1;
		while (v >= 0x20) {
			out.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		out.append((char) (v + 63));
	}

	// ----- request and data -----

	static double[] place(String latLon) {
		try {
			String[] p = latLon.split(",");
			return new double[] { Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()) };
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("place " + latLon);
		}
	}

	static double number(String text, double fallback) {
		try {
			return Double.parseDouble(text);
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/** Reads the sample data (again for each request, so the answer follows the files). */
	void load() throws IOException, SQLException {
		for (String[] row : SampleData.rows("SELECT stopCode, stop_lat, stop_long, stop_name, stop_pid FROM stops", Paths.get("stubs", "stop_index.sql"))) {
			Stop stop = new Stop();
			stop.code = row[0];
			stop.lat = Double.parseDouble(row[1]);
			stop.lon = Double.parseDouble(row[2]);
			stop.name = row[3];
			stop.pid = row[4];
			stops.put(stop.code, stop);
		}
		for (Map.Entry<String, String> schedule : SampleData.schedules().entrySet()) {
			String[] items = schedule.getValue().replace("\"", "").split(",");
			int[] times = new int[items.length];
			for (int k = 0; k < items.length; k++) {
				int hhmm = Integer.parseInt(items[k].replaceAll("[^0-9]", ""));
				times[k] = hhmm / 100 * 60 + hhmm % 100;
			}
			Arrays.sort(times);
			schedules.put(schedule.getKey(), times);
		}
		Map<String, String> names = new HashMap<String, String>();
		for (String line : lines(STM.resolve("listecircuits.isr"))) {
			String[] f = line.split(";");
			names.put(f[0] + f[1], f[2]);
		}
		for (Path file : files(STM.resolve("listecircuit"), "*null.isr")) {
			String key = file.getFileName().toString().replace("null.isr", "");
			Route r = new Route();
			r.mode = "BUS";
			r.route = key.substring(0, key.length() - 1);
			r.direction = key.substring(key.length() - 1).toUpperCase(Locale.ROOT);
			r.headsign = names.getOrDefault(key, r.route) + " " + r.direction;
			for (String line : lines(file)) {
				add(r, line.split(";")[0]);
			}
			routes.add(r);
		}
		for (Path file : files(STM.resolve("metro"), "[0-9].dat")) {
			List<String> line = lines(file);
			for (int way = 0; way < 2; way++) {
				Route r = new Route();
				r.mode = "SUBWAY";
				r.route = file.getFileName().toString().replace(".dat", "");
				for (int k = 0; k < line.size(); k++) {
					add(r, line.get(way == 0 ? k : line.size() - 1 - k).split(";")[0]);
				}
				r.headsign = line.get(way == 0 ? line.size() - 1 : 0).split(";")[1];
				routes.add(r);
			}
		}
	}

	private void add(Route r, String code) {
		if (stops.containsKey(code)) {
			r.stops.add(stops.get(code));
		}
	}

	private static List<Path> files(Path folder, String glob) throws IOException {
		List<Path> files = new ArrayList<Path>();
		try (DirectoryStream<Path> list = Files.newDirectoryStream(folder, glob)) {
			list.forEach(files::add);
		}
		files.sort(null);
		return files;
	}

	private static List<String> lines(Path file) throws IOException {
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (!line.isBlank()) {
				lines.add(line.trim());
			}
		}
		return lines;
	}
}
