package com.elvatix.stubs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Replacement of the two station feeds the map reads over https, on 127.0.0.1:443 with TLS:
 * montreal.bixi.com/data/bikeStations.xml (Bixi stations, stubs/feeds/bixi.txt) and
 * www.reservauto.net/.../ListStations.asp (Communauto stations of the CityID asked,
 * stubs/feeds/communauto.txt, in ISO-8859-1). The certificate is the self-signed one the build
 * makes with keytool; its keystore is also the run's trust store (-Djavax.net.ssl.trustStore), so
 * the app's https connections trust it.
 */
public final class StationFeedsServer {

	static final Path FEEDS = Paths.get("stubs", "feeds");

	private static HttpsServer https;

	private StationFeedsServer() {
	}

	/** Starts the server once; without a trust store (not run by the build) there is none. */
	public static synchronized void start(int port) {
		String store = System.getProperty("javax.net.ssl.trustStore");
		if (https != null || store == null) {
			return;
		}
		try {
			char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
			KeyStore keys = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType()));
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, password);
			}
			KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			managers.init(keys, password);
			// The run's first TLS provider: under Robolectric that is Conscrypt, beside which the
			// JDK's own TLS engine fails to start.
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(managers.getKeyManagers(), null, null);
			https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
		} catch (BindException e) {
			// Already served in this JVM from another class loader.
			return;
		} catch (Exception e) {
			throw new IllegalStateException("cannot serve the station feeds on 127.0.0.1:" + port, e);
		}
		https.setExecutor(Executors.newCachedThreadPool());
		https.createContext("/data/bikeStations.xml", exchange -> answer(exchange, bixi(), StandardCharsets.UTF_8));
		https.createContext("/Scripts/Client/Ajax/Stations/ListStations.asp",
				exchange -> answer(exchange, communauto(SampleData.query(exchange.getRequestURI().getRawQuery()).get("CityID")), StandardCharsets.ISO_8859_1));
		https.start();
	}

	/** &lt;stations&gt;&lt;station&gt;&lt;id&gt;..&lt;name&gt;..&lt;lat&gt;..&lt;long&gt;..&lt;nbBikes&gt;..&lt;nbEmptyDocks&gt;.. for each station. */
	static String bixi() throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<stations>\n");
		for (String[] s : rows("bixi.txt")) {
			xml.append("<station><id>").append(s[0]).append("</id><name>").append(SampleData.escape(s[1])).append("</name><lat>").append(s[2])
					.append("</lat><long>").append(s[3]).append("</long><nbBikes>").append(s[4]).append("</nbBikes><nbEmptyDocks>")
					.append(s[5]).append("</nbEmptyDocks></station>\n");
		}
		return xml.append("</stations>\n").toString();
	}

	/** The stations of one city, in the form CommunautoXMLHandler reads. */
	static String communauto(String city) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<Stations>\n");
		for (String[] s : rows("communauto.txt")) {
			if (s[0].equals(city)) {
				xml.append("<Station StationID=\"").append(s[1]).append("\" Latitude=\"").append(s[3]).append("\" Longitude=\"")
						.append(s[4]).append("\">").append(SampleData.escape(s[2])).append("</Station>\n");
			}
		}
		return xml.append("</Stations>\n").toString();
	}

	private static void answer(HttpExchange exchange, String body, Charset charset) throws IOException {
		byte[] bytes = body.getBytes(charset);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=" + charset.name());
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The ;-separated lines of a data file, comments (#) and blank lines left out. */
	static List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(FEEDS.resolve(file), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				rows.add(line.trim().split(";"));
			}
		}
		return rows;
	}
}
