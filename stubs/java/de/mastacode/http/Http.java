// Stand-in for the de.mastacode.http request helper, written for this build.
// It performs a real GET through the Apache HttpClient it is given.
package de.mastacode.http;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.util.EntityUtils;

/**
 * Fluent HTTP GET: {@code Http.get(url).use(client).header(name, value).charset("UTF-8")
 * .followRedirects(true).asString()}.
 */
public final class Http {

	private Http() {
	}

	public static HttpRequestBuilder get(String url) {
		return new HttpRequestBuilder(url);
	}

	public static final class HttpRequestBuilder {

		private final String url;
		private final List<String[]> headers = new ArrayList<String[]>();
		private HttpClient client;
		private String charset;
		private boolean followRedirects = true;

		private HttpRequestBuilder(String url) {
			this.url = url;
		}

		public HttpRequestBuilder use(HttpClient client) {
			this.client = client;
			return this;
		}

		public HttpRequestBuilder header(String name, String value) {
			headers.add(new String[] { name, value });
			return this;
		}

		/** The charset that decodes the body; without one, the response's own (ISO-8859-1 if none). */
		public HttpRequestBuilder charset(String charset) {
			this.charset = charset;
			return this;
		}

		public HttpRequestBuilder followRedirects(boolean followRedirects) {
			this.followRedirects = followRedirects;
			return this;
		}

		/**
		 * Sends the request and returns the body, whatever the status code (an empty string if
		 * there is none).
		 *
		 * @throws IOException if the request cannot be sent or the body cannot be read, or for
		 *         a malformed URL or unknown charset
		 */
		@SuppressWarnings("deprecation")
		public String asString() throws IOException {
			if (client == null) {
				throw new IllegalStateException("no HttpClient: call use(client) first");
			}
			HttpGet request;
			try {
				request = new HttpGet(url);
			} catch (IllegalArgumentException e) {
				throw new IOException("Bad URL: " + url, e);
			}
			for (String[] h : headers) {
				request.addHeader(h[0], h[1]);
			}
			// The app's DefaultHttpClient reads the request's parameters.
			request.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, followRedirects);

			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return "";
			}
			try {
				if (charset == null) {
					return EntityUtils.toString(entity);
				}
				return new String(EntityUtils.toByteArray(entity), charset);
			} finally {
				EntityUtils.consumeQuietly(entity);
			}
		}
	}
}
