package com.elvatix.stubs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpServer;

/**
 * Replacement servers for the hosts the app names (www.transit-mobile.example, api.transit.example
 * and alerts.example, all on port 80; stubs/hosts maps them to 127.0.0.1 through
 * -Djdk.net.hosts.file). Started by the tests and by the start command: one HttpServer on
 * 127.0.0.1:80 holding each replacement under its path.
 */
public final class ReplacementServers {

	private static HttpServer http;

	private ReplacementServers() {
	}

	/** Starts the server once; later calls do nothing. */
	public static synchronized void start() {
		if (http != null)
			return;
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
		} catch (BindException e) {
			// Already served in this JVM, started from another class loader (a second Robolectric
			// sandbox): the handlers are all registered here, so that server answers the same.
			return;
		} catch (IOException e) {
			throw new UncheckedIOException("cannot listen on 127.0.0.1:80", e);
		}
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/stm-otrm/extras/stm.zip", new BundleServer());
		HastInfoServer hastInfo = new HastInfoServer();
		http.createContext("/passage-api-hastinfo2012/stm_info.aspx", hastInfo);
		http.createContext("/message-api-hastinfo2012/stm_info.aspx", hastInfo);
		http.createContext("/stm-otrm/extras/esm.xml", new AlertsServer());
		http.start();
		TripPlannerServer.start(8181);
		StationFeedsServer.start(443);
	}
}
