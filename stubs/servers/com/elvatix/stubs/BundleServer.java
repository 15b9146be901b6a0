package com.elvatix.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Replacement of the bundle server (/stm-otrm/extras/stm.zip): zips stubs/bundle (relative to the
 * working directory, the project root) in memory into the stm.zip the app unpacks into external
 * storage. Entries are named stm/..., each directory entry comes before its files, all entries are
 * DEFLATE. A .sql file goes into the zip as the SQLite database it builds, named .db
 * (stm/stm/schedules.db, stm/stm/messages.db). The app asks twice (once for the length only), so
 * every answer carries the exact Content-Length.
 */
public class BundleServer implements HttpHandler {

	static final Path BUNDLE = Paths.get("stubs", "bundle");

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] zip = zip(BUNDLE);
			exchange.getResponseHeaders().set("Content-Type", "application/zip");
			if (exchange.getRequestMethod().equals("HEAD")) {
				exchange.getResponseHeaders().set("Content-Length", Integer.toString(zip.length));
				exchange.sendResponseHeaders(200, -1);
			} else {
				exchange.sendResponseHeaders(200, zip.length);
				try (OutputStream body = exchange.getResponseBody()) {
					body.write(zip);
				}
			}
		} catch (IOException | SQLException | RuntimeException e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/** The zip of the folder root, entries named relative to it. */
	public static byte[] zip(Path root) throws IOException, SQLException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.setMethod(ZipOutputStream.DEFLATED);
			addFolder(zip, root, root);
		}
		return bytes.toByteArray();
	}

	/** The files of folder, then each subfolder (its directory entry, then its content). */
	private static void addFolder(ZipOutputStream zip, Path root, Path folder) throws IOException, SQLException {
		List<Path> children;
		try (Stream<Path> list = Files.list(folder)) {
			children = list.sorted().collect(Collectors.toList());
		}
		for (Path file : children) {
			if (Files.isDirectory(file))
				continue;
			String name = entryName(root, file);
			if (name.endsWith(".sql"))
				add(zip, name.substring(0, name.length() - 4) + ".db", database(file));
			else
				add(zip, name, Files.readAllBytes(file));
		}
		for (Path sub : children) {
			if (!Files.isDirectory(sub))
				continue;
			add(zip, entryName(root, sub) + "/", new byte[0]);
			addFolder(zip, root, sub);
		}
	}

	private static String entryName(Path root, Path file) {
		return root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
	}

	private static void add(ZipOutputStream zip, String name, byte[] data) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	/** Runs the SQL text of sqlFile on a new SQLite file and returns that file's bytes. */
	static byte[] database(Path sqlFile) throws IOException, SQLException {
		Path db = Files.createTempFile("bundle", ".db");
		try {
			try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + db, new Properties());
					Statement s = c.createStatement()) {
				s.executeUpdate(new String(Files.readAllBytes(sqlFile), StandardCharsets.UTF_8));
			}
			return Files.readAllBytes(db);
		} finally {
			Files.deleteIfExists(db);
		}
	}
}
