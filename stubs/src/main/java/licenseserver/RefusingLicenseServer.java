package licenseserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the local licence manager that the REST licence client
 * (LocalLicenseGeneratorConnector) calls. The real licence server is not rebuilt: this one
 * answers every request with 401 and a LicenseException message, so no licence is ever granted.
 * Start it with a port (0 picks a free one) and point the client at it with the system property
 * designer.local.license.url=http://localhost:port.
 */
public class RefusingLicenseServer {

	private final HttpServer server;

	public RefusingLicenseServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", RefusingLicenseServer::refuse);
	}

	private static void refuse(HttpExchange exchange) throws IOException {
		byte[] body = "<?xml version=\"1.0\"?><LicenseException><message>No licence is available</message></LicenseException>"
				.getBytes(StandardCharsets.UTF_8);
		String requestId = exchange.getRequestHeaders().getFirst("requestId");
		if (requestId != null)
			exchange.getResponseHeaders().add("requestId", requestId);
		exchange.getResponseHeaders().add("Content-Type", "application/xml");
		exchange.sendResponseHeaders(401, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		RefusingLicenseServer server = new RefusingLicenseServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		server.start();
		System.out.println("Refusing licence server on http://localhost:" + server.getPort());
	}
}
