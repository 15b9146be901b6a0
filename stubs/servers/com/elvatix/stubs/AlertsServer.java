package com.elvatix.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Replacement of the metro alerts feed (/stm-otrm/extras/esm.xml). Each request reads the alerts
 * data file stubs/alerts.txt (relative to the working directory, the project root), one alert a
 * line as {@code line;French text;English text} ({@code #} starts a comment), and answers the
 * feed: Root > Ligne > NoLigne, msgFrancais, msgAnglais for the lines 1, 2, 4 and 5, then any
 * other line the file names. A line with no entry gets the normal-service text.
 */
public class AlertsServer implements HttpHandler {

	static final Path ALERTS = Paths.get("stubs", "alerts.txt");

	static final String NORMAL_FR = "Service normal du métro.";
	static final String NORMAL_EN = "Normal métro service.";

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] xml = feed(ALERTS).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, xml.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(xml);
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/** The feed for the alerts of file. */
	static String feed(Path file) throws IOException {
		Map<String, String[]> lines = new LinkedHashMap<String, String[]>();
		for (String id : new String[] { "1", "2", "4", "5" })
			lines.put(id, new String[] { NORMAL_FR, NORMAL_EN });
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			String[] fields = line.split(";", 3);
			if (line.startsWith("#") || fields.length < 3)
				continue;
			lines.put(fields[0].trim(), new String[] { fields[1].trim(), fields[2].trim() });
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Root>\n");
		for (Map.Entry<String, String[]> line : lines.entrySet()) {
			xml.append("\t<Ligne><NoLigne>").append(SampleData.escape(line.getKey()))
					.append("</NoLigne><msgFrancais>").append(SampleData.escape(line.getValue()[0]))
					.append("</msgFrancais><msgAnglais>").append(SampleData.escape(line.getValue()[1]))
					.append("</msgAnglais></Ligne>\n");
		}
		return xml.append("</Root>\n").toString();
	}
}
