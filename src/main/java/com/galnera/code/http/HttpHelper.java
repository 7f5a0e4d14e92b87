package com.galnera.code.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP downloads for the detail lookups: text bodies and images.
 */
public final class HttpHelper {

	/** the most redirects followed for one download. */
	private static final int MAX_REDIRECTS = 5;

	/** the kind of body asked for, sent in the Accept header. */
	public enum ContentType {
		/** HTML-like content type, including HTML, XHTML, etc. */
		HTML,
		/** JSON content */
		JSON
	}

	private HttpHelper() {
	}

	/**
	 * Downloads the whole body of uri as text.
	 */
	public static CharSequence downloadViaHttp(String uri, ContentType type) throws IOException {
		return downloadViaHttp(uri, type, Integer.MAX_VALUE);
	}

	/**
	 * Downloads the body of uri as text, at most maxChars characters. The charset comes from the
	 * response Content-Type, UTF-8 when it names none.
	 * 
	 * @throws IOException
	 *             on a connection error or a response code other than 200.
	 */
	public static CharSequence downloadViaHttp(String uri, ContentType type, int maxChars) throws IOException {
		String accept;
		switch (type) {
		case HTML:
			accept = "application/xhtml+xml,text/html,text/*,*/*";
			break;
		case JSON:
			accept = "application/json,text/*,*/*";
			break;
		default:
			accept = "text/*,*/*";
		}
		HttpURLConnection connection = connect(uri, accept);
		try {
			String charset = getCharset(connection.getContentType());
			Reader in = new InputStreamReader(connection.getInputStream(), charset);
			try {
				StringBuilder result = new StringBuilder();
				char[] buffer = new char[1024];
				int count;
				while (result.length() < maxChars && (count = in.read(buffer)) > 0) {
					result.append(buffer, 0, count);
				}
				if (result.length() > maxChars) {
					result.setLength(maxChars);
				}
				return result.toString();
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Downloads an image.
	 * 
	 * @return the decoded bitmap, or null when the body is not an image.
	 */
	public static Bitmap getImage(String url) throws IOException {
		HttpURLConnection connection = connect(url, "image/*,*/*");
		try {
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Opens a GET connection and follows redirects, also between http and https, which
	 * HttpURLConnection does not follow by itself.
	 */
	private static HttpURLConnection connect(String uri, String accept) throws IOException {
		URL url = new URL(uri);
		for (int redirects = 0; redirects <= MAX_REDIRECTS; redirects++) {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setInstanceFollowRedirects(true);
			connection.setRequestProperty("Accept", accept);
			connection.setRequestProperty("Accept-Charset", "utf-8,*");
			int code = connection.getResponseCode();
			switch (code) {
			case HttpURLConnection.HTTP_OK:
				return connection;
			case HttpURLConnection.HTTP_MOVED_PERM:
			case HttpURLConnection.HTTP_MOVED_TEMP:
			case HttpURLConnection.HTTP_SEE_OTHER:
			case 307:
			case 308:
				String location = connection.getHeaderField("Location");
				connection.disconnect();
				if (location == null)
					throw new IOException("Redirect without location: " + uri);
				url = new URL(url, location);
				break;
			default:
				connection.disconnect();
				throw new IOException("Bad HTTP response: " + code);
			}
		}
		throw new IOException("Too many redirects: " + uri);
	}

	/** the charset parameter of a Content-Type header, UTF-8 when there is none. */
	private static String getCharset(String contentType) {
		if (contentType != null) {
			int i = contentType.toLowerCase().indexOf("charset=");
			if (i >= 0) {
				String charset = contentType.substring(i + "charset=".length()).trim();
				int end = charset.indexOf(';');
				if (end >= 0)
					charset = charset.substring(0, end).trim();
				charset = charset.replace("\"", "");
				if (charset.length() > 0)
					return charset;
			}
		}
		return "UTF-8";
	}
}
