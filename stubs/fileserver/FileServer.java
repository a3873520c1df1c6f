/*
 * Stand-in for the servers the app names (the park's web server of the url strings and the map
 * server of General): a small HTTP file server on this machine. The app's requests reach it as
 * proxy requests (http.proxyHost / http.proxyPort point at it) carrying the full URL; it answers
 * GET and HEAD with the file stubs/www/<host>/<path>, and 404 for anything it lacks.
 */
package fileserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class FileServer {

	private final HttpServer server;

	/** Serves the folder root (host folders inside) on 127.0.0.1:port; port 0 picks a free one. */
	public FileServer(final File root, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> answer(exchange, root));
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Points the JVM's HTTP connections at this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
		System.setProperty("http.nonProxyHosts", "");
	}

	public void stop() {
		server.stop(0);
	}

	private static void answer(HttpExchange exchange, File root) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		File file = new File(new File(root, String.valueOf(host).replaceAll(":.*", "")), uri.getPath());
		String method = exchange.getRequestMethod();
		boolean inside = file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
		if (!inside || !file.isFile() || !(method.equals("GET") || method.equals("HEAD"))) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.sendResponseHeaders(200, method.equals("HEAD") ? -1 : body.length);
		if (method.equals("GET")) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	/** Runs the server on its own: java fileserver.FileServer [root] [port]. */
	public static void main(String[] args) throws IOException {
		FileServer s = new FileServer(new File(args.length > 0 ? args[0] : "stubs/www"),
				args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("file server on 127.0.0.1:" + s.getPort());
	}
}
