package imagehost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the app's flag image host: a small HTTP server on 127.0.0.1 that serves the files
 * of one folder under /flags/, whatever host the request names, and answers 404 for a missing
 * file. The JVM's proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=its port) send the
 * app's fixed flag URLs here.
 */
public class FlagImageHost {

	private final File folder;
	private HttpServer server;

	public FlagImageHost(File folder) {
		this.folder = folder;
	}

	/** Starts serving on a free port of 127.0.0.1. */
	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/flags/", this::serve);
		server.start();
	}

	/** Points this JVM's http proxy at the host, so that every http URL is fetched from it. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	private void serve(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/flags/".length());
		File file = new File(folder, name);
		if (name.isEmpty() || name.contains("/") || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}
}
