/*
 * Stand-in, not part of the app: a small working replacement for the two lookup servers the app
 * asks for details, the book API at api.douban.com (HTTPS) and the product lookup at
 * www.liantu.com (HTTP), which can't be reached here. It answers from the catalog
 * stubs/lookup/catalog.txt (404 or "false" for a code it does not hold) and serves the other
 * files under stubs/lookup/: the products' title images and a sample page for the URL screen.
 *
 * The app's URLs stay as they are: the JVM maps those hosts to this machine through
 * -Djdk.net.hosts.file=stubs/lookup/hosts and trusts the self-signed certificate that keytool
 * makes here at each start through -Djavax.net.ssl.trustStore=target/lookup/lookup.p12 (the
 * surefire argLine in pom.xml). It listens on 127.0.0.1, ports 80 and 443, so it needs root.
 * Run it from the project directory: java stubs/com/galnera/code/stub/LookupServer.java
 */
package com.galnera.code.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LookupServer {

	/** the catalog and the files served, relative to the project directory. */
	public static final File DIR = new File("stubs/lookup");
	/** the keystore keytool makes, which the test JVM also reads as its trust store. */
	public static final File KEYSTORE = new File("target/lookup/lookup.p12");
	public static final String PASSWORD = "changeit";

	private static final String BOOK = "/v2/book/isbn/";
	private static final String PRODUCT = "/tiaoma/query.php";

	private final Map<String, String> books = new HashMap<String, String>();
	private final Map<String, String> products = new HashMap<String, String>();
	private HttpServer http;
	private HttpsServer https;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Lookup stand-in listening on 127.0.0.1, ports 80 and 443");
	}

	/**
	 * Reads the catalog, makes a self-signed certificate for the two hosts with keytool and
	 * listens on ports 80 (HTTP) and 443 (HTTPS).
	 */
	public static LookupServer start() throws Exception {
		LookupServer server = new LookupServer();
		for (String line : Files.readAllLines(new File(DIR, "catalog.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] entry = line.split(" ", 3);
			if (entry[0].equals("book"))
				server.books.put(entry[1], entry[2]);
			else if (entry[0].equals("product"))
				server.products.put(entry[1], entry[2]);
		}
		KEYSTORE.getParentFile().mkdirs();
		KEYSTORE.delete();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keystore", KEYSTORE.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-alias", "lookup",
				"-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=api.douban.com",
				"-ext", "SAN=dns:api.douban.com,dns:www.liantu.com,dns:localhost").inheritIO().start();
		if (keytool.waitFor() != 0)
			throw new IOException("keytool failed");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(KEYSTORE);
		try {
			keys.load(in, PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		InetAddress loopback = InetAddress.getLoopbackAddress();
		server.http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
		server.https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
		server.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.http.createContext("/", server::handle);
		server.https.createContext("/", server::handle);
		server.http.start();
		server.https.start();
		return server;
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	/**
	 * A book's JSON for /v2/book/isbn/:<isbn> (the colon of the API's documented path is taken
	 * too), a product's JSON for /tiaoma/query.php?ean=<code>, else a file under DIR.
	 */
	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int code = 200;
		String type = "application/json; charset=utf-8";
		String text = null;
		byte[] body;
		if (path.startsWith(BOOK)) {
			String isbn = path.substring(BOOK.length());
			text = books.get(isbn.startsWith(":") ? isbn.substring(1) : isbn);
			if (text == null) {
				code = 404;
				text = "{\"msg\":\"book_not_found\",\"code\":6000,\"request\":\"GET " + path + "\"}";
			}
		} else if (path.equals(PRODUCT)) {
			String query = exchange.getRequestURI().getQuery();
			for (String param : (query == null ? "" : query).split("&")) {
				if (param.startsWith("ean="))
					text = products.get(param.substring(4));
			}
			if (text == null)
				text = "false";
		}
		File file = new File(DIR, path);
		if (text != null) {
			body = text.getBytes(StandardCharsets.UTF_8);
		} else if (!path.contains("..") && file.isFile()) {
			body = Files.readAllBytes(file.toPath());
			type = path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
		} else {
			code = 404;
			type = "text/plain";
			body = "Not found".getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
