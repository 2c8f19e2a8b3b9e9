/*
 * Exposes REST operations as gRPC unary methods by replaying each call as an HTTP/1.0 request
 * through an in-process servlet container. start brings up the servlet, whose ServiceDefsListener
 * stores the parsed service definitions in the servlet context. registerServices must follow: it
 * reads those definitions back and adds one handler per operation to the mutable registry that the
 * running gRPC server falls back to. Each OperationHandler collects the request body, builds the
 * HTTP request from the call's metadata and maps the raw HTTP answer back onto response headers,
 * message and status. Calls made before registerServices find no method.
 */
package com.volante.transform.runtime.grpc.server;

import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.rest.AbstractRestOperation;
import com.ixnodor.transform.runtime.rest.AbstractRestParameter;
import com.ixnodor.transform.runtime.rest.AbstractRestService;
import com.ixnodor.transform.runtime.rest.PathComponent;
import com.ixnodor.transform.runtime.rest.RestServiceDefManager;
import com.ixnodor.transform.runtime.rest.server.RestInvocationInfo;
import com.ixnodor.transform.runtime.rest.server.RestResponseInfo;
import com.ixnodor.transform.runtime.rest.server.RestServerServiceDefs;
import com.ixnodor.transform.runtime.rest.server.RestServerServiceRegistryInfo;
import com.ixnodor.transform.runtime.rest.server.VolanteRestServlet;
import com.ixnodor.transform.runtime.rest.server.handler.ServletListener;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;

import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.Server;
import io.grpc.ServerBuilder;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerServiceDefinition;
import io.grpc.Status;
import io.grpc.util.MutableHandlerRegistry;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletConfig;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.BufferUtil;
import org.eclipse.jetty.util.thread.QueuedThreadPool;

/**
 * The runtime's gRPC server. Each service of the REST service definitions (those of
 * META-INF/volante-rest-services.xml and the remote flows of META-INF/volante-remote-services.xml)
 * is a gRPC service of the same name, with one unary method per operation, named after the
 * operation. Request and response are the bytes of the REST body; no .proto is involved.
 * <p>
 * A call is handed, as an HTTP request on an in-process connector, to the REST servlet that the
 * -rest deployment runs, so binding, authentication, the flow run and the error handling are the
 * REST server's own. Parameters bound to the query or the path are read from the call's metadata
 * under their names, and every other text metadata entry travels as an HTTP header. A 2xx answer
 * is the call's response; any other status closes the call with the answer's body as the
 * description. The answer's headers come back as response metadata or trailers.
 */
public class GrpcServerImpl {

	/**
	 * Passes message bytes through unchanged in both directions; a read failure reaches the caller
	 * as INTERNAL.
	 */
	public static final MethodDescriptor.Marshaller<byte[]> MARSHALLER = new MethodDescriptor.Marshaller<byte[]>() {
		public InputStream stream(byte[] value) {
			return new ByteArrayInputStream(value);
		}

		public byte[] parse(InputStream stream) {
			try {
				return stream.readAllBytes();
			} catch (IOException e) {
				throw Status.INTERNAL.withCause(e).asRuntimeException();
			}
		}
	};

	/**
	 * Servlet-context attribute key, written by ServiceDefsListener.onStart and read by
	 * registerServices; it is qualified by this class's name.
	 */
	private static final String SERVICE_DEFS = GrpcServerImpl.class.getName() + ".serviceDefs";

	/**
	 * Servlet mount point; every request URI built below starts with it.
	 */
	private static final String REST_PATH = "/rest";

	/** HTTP framing headers, which are not handed on as metadata. */
	private static final List<String> FRAMING_HEADERS = Arrays.asList("content-length", "content-type", "connection",
			"transfer-encoding", "te", "host");

	static Log log = LogFactory.getRuntimeLog("gRPCServer");

	private final int port;

	/**
	 * Empty when the server starts; registerServices fills it while the server runs, which works
	 * because a fallback registry is consulted on every call.
	 */
	private final MutableHandlerRegistry registry = new MutableHandlerRegistry();

	/**
	 * In-process connector: requests reach the servlet without any socket.
	 */
	private LocalConnector restConnector;

	private ServletContextHandler restContext;

	private List<RestServerServiceDefs> serviceDefs;

	private GrpcServiceRegistryListener serviceRegistryListener;

	public GrpcServerImpl(int port) {
		this.port = port;
	}

	/**
	 * Starts the REST servlet, which reads the service definitions (and fails here when the
	 * runtime refuses to start), then the gRPC server on the port. It serves no method until
	 * registerServices.
	 */
	public void start() throws Exception {
		// Daemon threads, so the servlet container alone does not keep the JVM running.
		QueuedThreadPool threads = new QueuedThreadPool();
		threads.setDaemon(true);
		org.eclipse.jetty.server.Server restServer = new org.eclipse.jetty.server.Server(threads);
		restConnector = new LocalConnector(restServer);
		restServer.addConnector(restConnector);
		restContext = new ServletContextHandler();
		restContext.setContextPath("/");
		ServletHolder servletHolder = restContext.addServlet(VolanteRestServlet.class, REST_PATH + "/*");
		// Init order 1 makes the servlet initialise during restServer.start() rather than on its
		// first request, so the definitions are in the context before start returns.
		servletHolder.setInitOrder(1);
		// Names the listener class the servlet reports its definitions to; this is the only way
		// they reach registerServices.
		servletHolder.setInitParameter(VolanteRestServlet.SERVLET_LISTENER, ServiceDefsListener.class.getName());
		restServer.setHandler(restContext);
		restServer.start();

		// Methods are looked up in the fallback registry per call, so services added later become
		// callable without rebuilding the server.
		Server server = ServerBuilder.forPort(port).fallbackHandlerRegistry(registry).build();
		server.start();
		System.out.println("Use gRPC on port " + port + ": <service>/<operation>");
	}

	/**
	 * Registers one gRPC service per REST service. The first definition that names a service
	 * registry gives the registry listener; one that can't be made is logged and left out.
	 */
	@SuppressWarnings("unchecked")
	public void registerServices() {
		// Requires start to have run, because the attribute is set during servlet initialisation.
		serviceDefs = (List<RestServerServiceDefs>) restContext.getServletContext().getAttribute(SERVICE_DEFS);
		// A set counts as remote when it is in the manager's remote list; any other list type is
		// treated as having no remote sets.
		List<RestServerServiceDefs> remoteDefs = serviceDefs instanceof RestServiceDefManager
				? ((RestServiceDefManager) serviceDefs).getRemoteService()
				: Collections.<RestServerServiceDefs>emptyList();
		for (RestServerServiceDefs defs : serviceDefs) {
			boolean remote = remoteDefs.contains(defs);
			for (AbstractRestService service : defs.getRestServices()) {
				// One gRPC service per REST service name; MutableHandlerRegistry.addService
				// replaces an earlier service of the same name.
				ServerServiceDefinition.Builder builder = ServerServiceDefinition.builder(service.getName());
				for (AbstractRestOperation operation : service.getRestOperations()) {
					// The full name is "service/operation", e.g. service "Orders" with operation
					// "create" gives "Orders/create".
					MethodDescriptor<byte[], byte[]> method = MethodDescriptor.newBuilder(MARSHALLER, MARSHALLER)
							.setType(MethodDescriptor.MethodType.UNARY)
							.setFullMethodName(MethodDescriptor.generateFullMethodName(service.getName(), operation.getName()))
							.build();
					builder.addMethod(method, new OperationHandler(operation, remote));
					log.info("gRPC method " + method.getFullMethodName());
				}
				registry.addService(builder.build());
			}
			RestServerServiceRegistryInfo registryInfo = (RestServerServiceRegistryInfo) defs.getServiceRegistryInfo();
			// Only the first set that names a registry is checked while the listener is still
			// null; once it exists, later sets are not looked at.
			if (serviceRegistryListener == null && StringUtils.isNotEmpty(registryInfo.getServiceRegistryName())) {
				try {
					serviceRegistryListener = new GrpcServiceRegistryListener();
				} catch (Exception e) {
					// The listener stays null after a failure, so the next set that names a
					// registry tries again.
					log.error("Error initializing Service Registry listener: " + e.getClass().getSimpleName() + " - "
							+ registryInfo.getServiceRegistryName());
				}
			}
		}
	}

	public GrpcServiceRegistryListener getServiceRegistryListener() {
		return serviceRegistryListener;
	}

	public List<RestServerServiceDefs> getAllServiceDefs() {
		return serviceDefs;
	}

	/**
	 * Runs one operation per call through the REST servlet.
	 */
	private class OperationHandler implements ServerCallHandler<byte[], byte[]> {
		private final AbstractRestOperation operation;

		/**
		 * True for remote-flow sets: the call then goes to the fixed remote path, not the
		 * operation's own path and query.
		 */
		private final boolean remote;

		OperationHandler(AbstractRestOperation operation, boolean remote) {
			this.operation = operation;
			this.remote = remote;
		}

		public ServerCall.Listener<byte[]> startCall(final ServerCall<byte[], byte[]> call, final Metadata headers) {
			// One message is enough for a unary call; if the client sends none, the body stays
			// empty.
			call.request(1);
			return new ServerCall.Listener<byte[]>() {
				byte[] body = new byte[0];

				// The body is replaced, not appended, so it holds the last message received.
				public void onMessage(byte[] message) {
					body = message;
				}

				// Half-close means the client has sent everything, so the request is complete and
				// can run on this thread.
				public void onHalfClose() {
					invoke(call, headers, body);
				}
			};
		}

		private void invoke(ServerCall<byte[], byte[]> call, Metadata headers, byte[] body) {
			try {
				// HEAD answers carry no body, and the connector must know this to find the end of
				// the answer.
				boolean head = "HEAD".equalsIgnoreCase(operation.getMethod());
				// Blocks this gRPC thread until the servlet answers or an hour passes.
				byte[] answer = BufferUtil.toArray(restConnector.getResponse(toHttpRequest(headers, body), head, 1, TimeUnit.HOURS));
				// The blank line ends the status line and headers; the body starts 4 bytes after
				// it.
				int end = indexOf(answer, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				String[] lines = new String(answer, 0, end, StandardCharsets.ISO_8859_1).split("\r\n");
				// The code is the second token of the status line, e.g. "HTTP/1.0 404 Not Found"
				// gives 404.
				int httpStatus = Integer.parseInt(lines[0].split(" ")[1]);
				Metadata answerHeaders = new Metadata();
				for (int i = 1; i < lines.length; i++) {
					int colon = lines[i].indexOf(':');
					// Names are lower-cased to the form of metadata keys. Framing headers are
					// dropped because gRPC frames the message itself.
					String name = lines[i].substring(0, colon).trim().toLowerCase();
					if (!FRAMING_HEADERS.contains(name)) {
						answerHeaders.put(Metadata.Key.of(name, Metadata.ASCII_STRING_MARSHALLER), lines[i].substring(colon + 1).trim());
					}
				}
				byte[] content = Arrays.copyOfRange(answer, end + 4, answer.length);
				// A 2xx answer sends headers, the one message and OK, in the order a unary
				// response needs. Example: 201 succeeds; 400 closes as INVALID_ARGUMENT with the
				// body text as description, and the answer's headers go as trailers.
				if (httpStatus >= 200 && httpStatus < 300) {
					call.sendHeaders(answerHeaders);
					call.sendMessage(content);
					call.close(Status.OK, new Metadata());
				} else {
					call.close(toStatus(httpStatus).withDescription(new String(content, StandardCharsets.UTF_8)), answerHeaders);
				}
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				call.close(Status.INTERNAL.withDescription(e.getMessage()).withCause(e), new Metadata());
			}
		}

		/**
		 * An HTTP/1.0 request, so that the answer is neither chunked nor kept alive. A remote flow
		 * goes to the path that the REST server keeps for remote invocation.
		 */
		private ByteBuffer toHttpRequest(Metadata headers, byte[] body) {
			StringBuilder uri = new StringBuilder(REST_PATH);
			// Remote flows use the fixed path, so no path or query is built from parameters.
			if (remote) {
				uri.append("/vrpc");
			} else {
				// Service path first, then operation path, e.g. service "orders" and operation
				// "{id}" with metadata id=7 give "/rest/orders/7".
				appendPath(uri, operation.getRestService().getPathComponents(), headers);
				appendPath(uri, operation.getPathComponents(), headers);
				char separator = '?';
				// Query parameters take the metadata value of the same name, and absent ones are
				// left out. The first gets '?' and later ones '&', e.g. "?a=1&b=2".
				for (AbstractRestParameter parameter : operation.getRestParameters()) {
					String value = metadataValue(headers, parameter.getName());
					if (AbstractRestParameter.QUERY.equals(parameter.getBindingType()) && value != null) {
						uri.append(separator).append(encode(parameter.getName())).append('=').append(encode(value));
						separator = '&';
					}
				}
			}
			StringBuilder request = new StringBuilder(operation.getMethod()).append(' ').append(uri).append(" HTTP/1.0\r\n");
			// Text metadata becomes HTTP headers, one line per value. Binary "-bin" keys, gRPC's
			// own "grpc-" keys, pseudo headers and framing headers are skipped. Entries used as
			// path or query values are sent as headers too.
			for (String key : headers.keys()) {
				if (!key.endsWith(Metadata.BINARY_HEADER_SUFFIX) && !key.startsWith("grpc-") && !key.startsWith(":")
						&& !FRAMING_HEADERS.contains(key)) {
					for (String value : headers.getAll(Metadata.Key.of(key, Metadata.ASCII_STRING_MARSHALLER))) {
						request.append(key).append(": ").append(value).append("\r\n");
					}
				}
			}
			// Content-Length is always given, even when it is 0, so the servlet reads exactly the
			// body bytes that follow.
			request.append("Content-Length: ").append(body.length).append("\r\n\r\n");
			// ISO-8859-1 turns each character into one byte, matching the byte count the buffer is
			// sized by.
			byte[] head = request.toString().getBytes(StandardCharsets.ISO_8859_1);
			ByteBuffer buffer = ByteBuffer.allocate(head.length + body.length);
			// flip sets the limit to the bytes written and the position to 0, ready for the
			// connector to read.
			buffer.put(head).put(body).flip();
			return buffer;
		}
	}

	/**
	 * A path variable, printed by its component as "{name}", takes the metadata value of that name.
	 */
	private static void appendPath(StringBuilder uri, PathComponent[] components, Metadata headers) {
		for (PathComponent component : components) {
			String text = component.toString();
			if (text.startsWith("{")) {
				// Drops the braces to get the metadata name. URLEncoder writes a space as '+', the
				// form encoding, which a path segment must spell '%20'; e.g. "a b" gives "a%20b",
				// while a literal '+' was already encoded as "%2B".
				text = encode(StringUtils.fixNull(metadataValue(headers, text.substring(1, text.length() - 1)))).replace("+", "%20");
			}
			uri.append('/').append(text);
		}
	}

	/**
	 * Metadata keys are lower case, so a parameter's name is matched without regard to case.
	 */
	private static String metadataValue(Metadata headers, String name) {
		// The first text key that matches wins; binary keys never match.
		for (String key : headers.keys()) {
			if (key.equalsIgnoreCase(name) && !key.endsWith(Metadata.BINARY_HEADER_SUFFIX)) {
				return headers.get(Metadata.Key.of(key, Metadata.ASCII_STRING_MARSHALLER));
			}
		}
		return null;
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	/**
	 * Compares a copied window at each offset; returns -1 when the part is absent.
	 */
	private static int indexOf(byte[] data, byte[] part) {
		for (int i = 0; i + part.length <= data.length; i++) {
			if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Four codes map directly. Any other code below 500 gives INVALID_ARGUMENT and any other code
	 * of 500 or more gives INTERNAL, e.g. 409 gives INVALID_ARGUMENT and 502 gives INTERNAL.
	 */
	private static Status toStatus(int httpStatus) {
		switch (httpStatus) {
			case 401:
				return Status.UNAUTHENTICATED;
			case 403:
				return Status.PERMISSION_DENIED;
			case 404:
				return Status.NOT_FOUND;
			case 503:
				return Status.UNAVAILABLE;
			default:
				return httpStatus < 500 ? Status.INVALID_ARGUMENT : Status.INTERNAL;
		}
	}

	/**
	 * Keeps the REST servlet's service definitions in its servlet context, where registerServices
	 * reads them.
	 */
	public static class ServiceDefsListener implements ServletListener {
		/**
		 * Stores the list as given; registerServices casts it back to List<RestServerServiceDefs>.
		 */
		public void onStart(List<RestServerServiceDefs> serviceDefList, ServletConfig servletConfig) {
			servletConfig.getServletContext().setAttribute(SERVICE_DEFS, serviceDefList);
		}

		public void onRequest(RestInvocationInfo restInvocationInfo) {
		}

		public void onResponse(RestResponseInfo restResponseInfo) {
		}

		public void onStop(List<RestServerServiceDefs> serviceDefList) {
		}
	}
}
