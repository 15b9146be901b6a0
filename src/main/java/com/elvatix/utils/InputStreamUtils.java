package com.elvatix.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Stream helpers.
 */
public class InputStreamUtils {

	/**
	 * Reads the whole stream, decodes it with the named charset and closes the stream.
	 *
	 * @throws IOException on a read error; an unknown charset name gives its subclass
	 *         UnsupportedEncodingException
	 */
	public static String convertStreamToString(InputStream in, String charsetName) throws IOException {
		try {
			Reader reader = new InputStreamReader(in, charsetName);
			StringBuilder sb = new StringBuilder();
			char[] buffer = new char[8192];
			int n;
			while ((n = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, n);
			}
			return sb.toString();
		} finally {
			in.close();
		}
	}
}
