package wsvstub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the WSV web server's TCP peer that panels attach to (the domotics gateway on the
 * LAN): a plain text server on 127.0.0.1 at a port of its choosing, which the saved WSV address
 * setting points at. It reads the requests as SearchWSV writes them ("Request: NAME", "Parameter
 * Count: n", then "ParamNNN Length: l", "ParamNNN:", the value, and a blank line) and answers one
 * "Response Status: NAME-code" line, 0 for done. ATTACH2NEIGHBOUR (function id 8, version, ip,
 * port, MAC, label, 1 master / 0 secondary) records the panel under its MAC; DETACH2NEIGHBOUR
 * (MAC) forgets it, and fails for a MAC that is not attached. The multicast search is not served.
 */
public class WsvStub {

	public static final int DONE = 0;
	public static final int BAD_REQUEST = 1;
	public static final int REFUSED = 2;

	private static ServerSocket server;
	/** attached panels: MAC -> the attach parameters */
	private static final Map<String, String[]> neighbours = new HashMap<String, String[]>();

	/** Starts the server if it is not running, forgets every panel and returns its port. */
	public static synchronized int start() throws IOException {
		neighbours.clear();
		if (server == null) {
			server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
			Thread t = new Thread(WsvStub::serve, "WsvStub");
			t.setDaemon(true);
			t.start();
		}
		return server.getLocalPort();
	}

	public static synchronized void stop() throws IOException {
		if (server != null)
			server.close();
		server = null;
	}

	/** The role ("1" master, "0" secondary) of the attached panel with this MAC, or null. */
	public static synchronized String role(String mac) {
		String[] p = neighbours.get(mac);
		return p == null ? null : p[6];
	}

	private static void serve() {
		ServerSocket s = server;
		while (!s.isClosed()) {
			try (Socket c = s.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(c.getOutputStream(), true);
				String request = "";
				int code;
				try {
					request = value(in.readLine(), "Request: ");
					code = answer(request, read(in));
				} catch (RuntimeException e) {
					code = BAD_REQUEST;
				}
				out.println("Response Status: " + request + "-" + code);
			} catch (IOException e) {
				// closed by stop(), or the peer went away
			}
		}
	}

	/** reads the parameter block up to the blank line */
	private static String[] read(BufferedReader in) throws IOException {
		int count = Integer.parseInt(value(in.readLine(), "Parameter Count: "));
		String[] params = new String[count];
		for (int i = 0; i < count; i++) {
			String name = String.format("Param%03d", i + 1);
			int length = Integer.parseInt(value(in.readLine(), name + " Length: "));
			value(in.readLine(), name + ":");
			params[i] = in.readLine();
			if (params[i].length() != length)
				throw new IllegalArgumentException(name + " length");
		}
		if (!"".equals(in.readLine()))
			throw new IllegalArgumentException("no blank line");
		return params;
	}

	private static String value(String line, String key) {
		if (line == null || !line.startsWith(key))
			throw new IllegalArgumentException("expected " + key);
		return line.substring(key.length());
	}

	private static synchronized int answer(String request, String[] p) {
		if ("ATTACH2NEIGHBOUR".equals(request) && p.length == 7) {
			if (!"8".equals(p[0]) || !("1".equals(p[6]) || "0".equals(p[6])))
				return REFUSED;
			neighbours.put(p[4], p);
			return DONE;
		}
		if ("DETACH2NEIGHBOUR".equals(request) && p.length == 1)
			return neighbours.remove(p[0]) != null ? DONE : REFUSED;
		return BAD_REQUEST;
	}
}
