/*
 * Stand-in for the upload server that norronix.Uploadable talks to, which can't be had here.
 * Start it with
 *     java stubs/UploadServer.java [port] [folder]
 * (by default port 8093 and a new temporary folder). It listens on this machine only.
 * POST /upload?tag=NAME stores the request body in the folder as NAME-N and answers two lines:
 * the URL it can be fetched from, and its name. GET /files/NAME-N serves it back, with the
 * Content-Type it was uploaded with.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadServer {
	public static void main(String[] args) throws IOException {
		final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8093;
		final Path folder = args.length > 1 ? Files.createDirectories(Paths.get(args[1]))
				: Files.createTempDirectory("uploads");
		final AtomicInteger count = new AtomicInteger(folder.toFile().list().length);
		final Map<String, String> types = new ConcurrentHashMap<>();
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/upload", ex -> {
			String tag = "upload";
			final String query = ex.getRequestURI().getRawQuery();
			if(query != null && query.startsWith("tag=")) {
				tag = URLDecoder.decode(query.substring(4), StandardCharsets.UTF_8).replaceAll("[^A-Za-z0-9_.-]", "_");
			}
			final String name = tag + "-" + count.incrementAndGet();
			Files.write(folder.resolve(name), ex.getRequestBody().readAllBytes());
			final String type = ex.getRequestHeaders().getFirst("Content-Type");
			types.put(name, type != null ? type : "application/octet-stream");
			final String url = "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/" + name;
			System.out.println("Stored " + name);
			answer(ex, 200, "text/plain; charset=UTF-8", (url + "\n" + name + "\n").getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/files/", ex -> {
			final String name = ex.getRequestURI().getPath().substring("/files/".length());
			final Path file = folder.resolve(name);
			if(name.contains("/") || !Files.isRegularFile(file)) {
				answer(ex, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
			} else {
				answer(ex, 200, types.getOrDefault(name, "application/octet-stream"), Files.readAllBytes(file));
			}
		});
		server.start();
		System.out.println("Upload server on port " + port + ", storing in " + folder);
	}

	private static void answer(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try(OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
