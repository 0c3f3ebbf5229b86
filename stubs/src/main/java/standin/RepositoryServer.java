/*
 * Stand-in for the content repository server: a plain in-memory server on localhost that
 * answers the login and ticket API and the CMA service calls from what it was sent and what it
 * holds. It is not the repository; it lets the library run and be tested here.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.alfresco.service.cmr.workflow.WorkflowDefinition;
import org.alfresco.service.cmr.workflow.WorkflowPath;

public class RepositoryServer {

	public static final String VERSION = "3.3.1-E-0";

	private static final String LOGIN = "/alfresco/service/api/login";
	private static final String TICKET = LOGIN + "/ticket/";
	private static final String CMA = "/alfresco/service/cma";

	private final String user;
	private final String password;
	/**
	 * Tickets last here until a DELETE removes them, where the repository's time out.
	 */
	private final Set<String> tickets = ConcurrentHashMap.newKeySet();
	private final Map<String, Service> services = new HashMap<String, Service>();
	private HttpServer server;

	/** One CMA service of the stand-in: answers a method from the request's fields. */
	interface Service {
		Object call(String method, Fields fields) throws Exception;
	}

	/**
	 * Only this one user and password can log in here, where the repository checks any user it
	 * holds.
	 */
	public RepositoryServer(String user, String password) {
		this.user = user;
		this.password = password;
		services.put("actionService", new Actions());
		services.put("classificationService", new Categories());
		services.put("workflowService", new Workflows());
	}

	/**
	 * Starts the server on localhost.
	 * @param port the port, 0 for a free one
	 * @return the port it listens on
	 */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Arguments: port, user, password (defaults 8080, admin, admin). */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		RepositoryServer server = new RepositoryServer(args.length > 1 ? args[1] : "admin", args.length > 2 ? args[2] : "admin");
		System.out.println("Repository stand-in on http://localhost:" + server.start(port) + "/alfresco");
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String reply;
		try {
			byte[] body = readAll(exchange.getRequestBody());
			Fields fields = new Fields(exchange.getRequestURI().getRawQuery());
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
				fields.parse(new String(body, StandardCharsets.UTF_8));
			}
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			Matcher cookieTicket = Pattern.compile("alf_ticket=([^;\\s]+)").matcher(cookie == null ? "" : cookie);
			String ticket = fields.text("alf_ticket") != null ? fields.text("alf_ticket") : cookieTicket.find() ? cookieTicket.group(1) : null;
			String path = exchange.getRequestURI().getPath();
			String method = exchange.getRequestMethod();
			if (path.equals(LOGIN) && method.equals("GET")) {
				reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ticket>" + login(fields.text("u"), fields.text("pw")) + "</ticket>";
			} else if (path.equals(LOGIN) && method.equals("POST")) {
				String json = new String(body, StandardCharsets.UTF_8);
				reply = "{\"data\":{\"ticket\":\"" + login(jsonString(json, "username"), jsonString(json, "password")) + "\"}}";
			} else if (ticket == null || !tickets.contains(ticket)) {
				throw new Failure(401, "The ticket is not valid");
			} else if (path.startsWith(TICKET)) {
				String asked = path.substring(TICKET.length());
				if (!tickets.contains(asked)) {
					throw new Failure(404, "No ticket " + asked);
				}
				if (method.equals("DELETE")) {
					tickets.remove(asked);
				}
				reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ticket>" + asked + "</ticket>";
			} else if (path.equals(CMA) && method.equals("POST")) {
				reply = cma(fields);
			} else {
				throw new Failure(404, "Nothing at " + method + " " + path);
			}
		} catch (Failure e) {
			status = e.status;
			reply = e.getMessage();
		} catch (Exception e) {
			status = 500;
			reply = e.toString();
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", reply.startsWith("{") ? "application/json" : "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String login(String name, String secret) throws Failure {
		if (!user.equals(name) || !password.equals(secret)) {
			throw new Failure(403, "Login failed");
		}
		String ticket = "TICKET_" + UUID.randomUUID().toString().replace("-", "");
		tickets.add(ticket);
		return ticket;
	}

	private String cma(Fields fields) throws Exception {
		Service service = services.get(fields.text("service"));
		String method = fields.text("method");
		if (service == null) {
			throw new Failure(400, "No service " + fields.text("service"));
		}
		Object result;
		synchronized (this) {
			result = service.call(method, fields);
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<cmaResult version=\"" + VERSION + "\">");
		if (result instanceof WorkflowPath) {
			appendPath(xml, (WorkflowPath) result);
		} else if ("getWorkflowPaths".equals(method)) {
			for (Object path : (List<?>) result) {
				appendPath(xml, (WorkflowPath) path);
			}
		} else {
			xml.append("<result>").append(result == null ? "" : encode((Serializable) result)).append("</result>");
		}
		return xml.append("</cmaResult>").toString();
	}

	/** The form that the workflow-path mapping reads. */
	private static void appendPath(StringBuilder xml, WorkflowPath path) {
		WorkflowDefinition definition = path.instance.definition;
		xml.append("<workflowPath id=\"").append(escape(path.id)).append("\" active=\"").append(path.active)
				.append("\"><instance id=\"").append(escape(path.instance.id)).append("\" active=\"").append(path.instance.active)
				.append("\"><definition id=\"").append(escape(definition.id)).append("\" name=\"").append(escape(definition.name))
				.append("\" version=\"").append(escape(definition.version)).append("\" title=\"").append(escape(definition.title))
				.append("\"/></instance><node name=\"").append(escape(path.node.name)).append("\"/></workflowPath>");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static String jsonString(String json, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int read; (read = in.read(buffer)) != -1;) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}

	static String encode(Serializable value) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(value);
		}
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	/** The request's form fields: text as sent, or objects sent as Base64 of their serialization. */
	static class Fields {
		private final Map<String, String> values = new HashMap<String, String>();

		Fields(String query) {
			parse(query);
		}

		void parse(String form) {
			if (form == null || form.isEmpty()) {
				return;
			}
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				try {
					values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
		}

		/** A text field; an empty one is null. */
		String text(String name) {
			String value = values.get(name);
			return value == null || value.isEmpty() ? null : value;
		}

		/** An object field; an empty one is null. */
		@SuppressWarnings("unchecked")
		<T> T object(String name) throws IOException, ClassNotFoundException {
			String value = text(name);
			if (value == null) {
				return null;
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(value)))) {
				return (T) in.readObject();
			}
		}

		boolean flag(String name, boolean otherwise) throws IOException, ClassNotFoundException {
			Boolean value = object(name);
			return value == null ? otherwise : value.booleanValue();
		}
	}

	/** A failure answered with its HTTP status. */
	static class Failure extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}
}
