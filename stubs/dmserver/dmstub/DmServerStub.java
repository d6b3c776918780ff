package dmstub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the device-management (DM) server, which manages and commands the panels: an HTTP
 * server on 127.0.0.1:8089 answering the POST endpoints under /dm/ that DmService calls, with the
 * result in the dm-* response headers. Menu, theme, images, status, markets, instances, zones,
 * push tail, renewal packages and the app and module APKs come from the files in stubs/dmserver/data (read relative to the
 * project root). It keeps the state a server keeps: refused registration codes, active on-demand
 * services, the selected zone, acknowledged push messages, sessions, user tokens and the last
 * feedback received. Purchases are refused: this stand-in has no billing and answers unpaid.
 * Module packages named in the menu are served by GET from stubs/dmserver/data/modules.
 */
public class DmServerStub {

	public static final int PORT = 8089;
	private static final File DATA = new File("stubs/dmserver/data");

	private static HttpServer server;
	private static final Set<String> badCodes = new HashSet<String>();
	private static final Set<String> activeOnDemand = new HashSet<String>();
	private static final Set<String> ackedMessages = new HashSet<String>();
	private static final Set<String> sessions = new HashSet<String>();
	private static final Set<String> userTokens = new HashSet<String>();
	private static String zone = "north";
	private static String lastFeedback;
	private static String appVersion;
	private static String panelCode;

	/** Starts the server if it is not running and clears its state. */
	public static synchronized void start() throws IOException {
		badCodes.clear();
		activeOnDemand.clear();
		ackedMessages.clear();
		sessions.clear();
		userTokens.clear();
		zone = "north";
		lastFeedback = null;
		appVersion = null;
		panelCode = null;
		if (server != null)
			return;
		// another run on this machine may hold the port for a while: wait for it, up to a minute
		for (int i = 0; server == null; i++) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			} catch (java.net.BindException e) {
				if (i == 600)
					throw e;
				try { Thread.sleep(100); } catch (InterruptedException ie) { throw e; }
			}
		}
		server.createContext("/dm/", DmServerStub::handle);
		server.createContext("/modules/", DmServerStub::module);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	/** Makes checkUpdate offer this version of the panel app (data/app.apk); null: none. */
	public static synchronized void setAppVersion(String version) {
		appVersion = version;
	}

	/** Makes registration accept only this code (badCode for any other); null: any code. */
	public static synchronized void setPanelCode(String code) {
		panelCode = code;
	}

	/** Makes registration and registration-check refuse this code with badCode. */
	public static synchronized void setBadCode(String code) {
		badCodes.add(code);
	}

	/** The body of the last sendFeedbackData request, or null. */
	public static synchronized String getLastFeedback() {
		return lastFeedback;
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/dm/".length());
		Headers in = ex.getRequestHeaders();
		Headers out = ex.getResponseHeaders();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		byte[] reply = new byte[0];
		String result = "ok";
		try {
			synchronized (DmServerStub.class) {
				switch (path) {
				case "registration-check":
				case "registration":
					String code = in.getFirst("dm-registrationCode");
					if (badCodes.contains(code) || path.equals("registration") && panelCode != null && !panelCode.equals(code)) {
						result = "badCode";
						out.add("dm-returnMessage", "registration code refused");
					} else
						out.add("dm-registrationCode", code);
					break;
				case "checkUpdate":
					String number = read("menu.xml").getDocumentElement().getAttribute("number");
					result = number.equals(in.getFirst("dm-menuNumber")) ? "noUpdate" : "update";
					if (appVersion != null) {
						out.add("dm-dmVersion", appVersion);
						out.add("dm-dmUrl", "http://127.0.0.1:" + PORT + "/dm/app.apk");
					}
					break;
				case "getMenu":
					reply = bytes("menu.xml");
					break;
				case "downloadTheme":
					File theme = new File(DATA, "theme-" + in.getFirst("dm-themeId") + ".xml");
					if (!theme.isFile()) {
						result = "error";
						break;
					}
					Document t = read(theme.getName());
					if (t.getDocumentElement().getAttribute("number").equals(in.getFirst("dm-themeNumber"))) {
						result = "noUpdate";
						break;
					}
					result = "update";
					t.getDocumentElement().setAttribute("screen_resolution", in.getFirst("dm-screenResolution"));
					reply = text(t);
					break;
				case "downloadImage":
					File img = new File(DATA, "images/" + in.getFirst("dm-imageId") + ".png");
					if (img.isFile())
						reply = Files.readAllBytes(img.toPath());
					else
						result = "error";
					break;
				case "servicesStatus":
					// on-demand services are reported only while active
					Document s = read("status.xml");
					NodeList services = s.getElementsByTagName("service");
					for (int i = services.getLength() - 1; i >= 0; i--) {
						Element e = (Element) services.item(i);
						if (e.getAttribute("on_demand").equals("1") && !activeOnDemand.contains(e.getAttribute("id")))
							e.getParentNode().removeChild(e);
					}
					reply = text(s);
					break;
				case "serviceOnDemand":
					String id = in.getFirst("dm-idService");
					if (!marketServices().contains(id)) {
						result = "error";
						out.add("dm-returnMessage", "unknown service " + id);
					} else if ("active".equals(in.getFirst("dm-action")))
						activeOnDemand.add(id);
					else
						activeOnDemand.remove(id);
					break;
				case "app.apk":
				case "weather.apk":
					reply = bytes(path);
					break;
				case "market":
					reply = bytes("market.xml");
					break;
				case "instanceGroupList":
					reply = bytes("instances.xml");
					break;
				case "zoneList":
					Document z = read("zones.xml");
					NodeList zones = z.getElementsByTagName("zone");
					for (int i = 0; i < zones.getLength(); i++) {
						Element e = (Element) zones.item(i);
						e.setAttribute("selected", e.getAttribute("code").equals(zone) ? "1" : "0");
					}
					reply = text(z);
					break;
				case "zoneChange":
					String newZone = in.getFirst("dm-zoneCode");
					if (bytesString("zones.xml").contains("code=\"" + newZone + "\""))
						zone = newZone;
					else
						result = "noZone";
					break;
				case "push-tail":
					Document p = read("push-tail.xml");
					NodeList messages = p.getElementsByTagName("message");
					for (int i = messages.getLength() - 1; i >= 0; i--) {
						Element e = (Element) messages.item(i);
						if (ackedMessages.contains(e.getAttribute("id")))
							e.getParentNode().removeChild(e);
					}
					reply = text(p);
					break;
				case "push-ack":
					ackedMessages.addAll(Arrays.asList(in.getFirst("dm-messageId").split(",")));
					break;
				case "renewalPackages":
					// only the packages that hold the requested service
					Document r = read("renewal-packages.xml");
					NodeList packages = r.getElementsByTagName("package");
					for (int i = packages.getLength() - 1; i >= 0; i--) {
						Element e = (Element) packages.item(i);
						if (!text(e).contains("<service id=\"" + in.getFirst("dm-serviceId") + "\""))
							e.getParentNode().removeChild(e);
					}
					if (r.getElementsByTagName("package").getLength() == 0)
						result = "error";
					else
						reply = text(r);
					break;
				case "sendFeedbackData":
					lastFeedback = body;
					result = "saved";
					break;
				case "purchaseNotification":
					// no billing here: every purchase is unpaid
					result = "error";
					out.add("dm-returnMessage", "unpaid");
					break;
				case "registerUsername":
					String userToken = UUID.randomUUID().toString();
					userTokens.add(userToken);
					out.add("dm-userToken", userToken);
					break;
				case "session-start":
					String sessionToken = UUID.randomUUID().toString();
					sessions.add(sessionToken);
					out.add("dm-sessionToken", sessionToken);
					break;
				case "session-update":
				case "session-event":
				case "session-stop":
					String token = in.getFirst("dm-sessionToken");
					if (!sessions.contains(token))
						result = "error";
					else if (path.equals("session-stop"))
						sessions.remove(token);
					else
						out.add("dm-sessionToken", token);
					break;
				case "my-desktopmate":
				case "push-registration":
				case "deregisterUsername":
					break;
				default:
					result = "error";
					out.add("dm-returnMessage", "unknown request " + path);
				}
			}
		} catch (Exception e) {
			result = "error";
			out.add("dm-returnMessage", "" + e);
		}
		out.add("dm-result", result);
		out.add("Connection", "close");
		ex.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
		OutputStream os = ex.getResponseBody();
		os.write(reply);
		os.close();
	}

	/** GET of a module package: the file, or 404 */
	private static void module(HttpExchange ex) throws IOException {
		File file = new File(DATA, "modules/" + new File(ex.getRequestURI().getPath()).getName());
		byte[] reply = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		ex.getResponseHeaders().add("Connection", "close");
		ex.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
		if (reply != null)
			ex.getResponseBody().write(reply);
		ex.close();
	}

	private static Set<String> marketServices() throws Exception {
		Set<String> ids = new HashSet<String>();
		NodeList services = read("market.xml").getElementsByTagName("service");
		for (int i = 0; i < services.getLength(); i++)
			ids.add(((Element) services.item(i)).getAttribute("id"));
		return ids;
	}

	private static byte[] bytes(String name) throws IOException {
		return Files.readAllBytes(new File(DATA, name).toPath());
	}

	private static String bytesString(String name) throws IOException {
		return new String(bytes(name), StandardCharsets.UTF_8);
	}

	private static Document read(String name) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(bytes(name)));
	}

	private static byte[] text(Document d) throws Exception {
		return text(d.getDocumentElement()).getBytes(StandardCharsets.UTF_8);
	}

	private static String text(Element e) throws Exception {
		StringWriter w = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(e), new StreamResult(w));
		return w.toString();
	}
}
