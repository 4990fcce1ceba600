/*
 * Stand-in for the eZToilet web backend (https://api.example/eztoilet/), which can't be had here: an
 * in-memory toilet store behind the JDK's HTTP server on 127.0.0.1, answering the paths that the app
 * calls with JSON computed from what is stored. The system property eztoilet.server points the app
 * at the address that start() answers.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ToiletBackend {

	private static final double EARTH_RADIUS_KM = 6371;

	/** Toilets by id, each {lat, lng}. */
	public final Map<String, double[]> toilets = new LinkedHashMap<String, double[]>();
	/** How many times each toilet was flagged fake, by id. */
	public final Map<String, Integer> flags = new HashMap<String, Integer>();
	private HttpServer server;

	/** Starts on a free port of 127.0.0.1 and answers the server address to give the app. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/eztoilet/", this::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/eztoilet/";
	}

	public void stop() {
		server.stop(0);
	}

	/** Stores a toilet under a new id and answers the id. */
	public synchronized String add(double lat, double lng) {
		String id = String.valueOf(toilets.size() + 1);
		toilets.put(id, new double[] { lat, lng });
		return id;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = parse("GET".equals(exchange.getRequestMethod()) ? exchange.getRequestURI().getRawQuery()
				: new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String reply;
		if (path.endsWith("/fetch_toilets.php") || path.endsWith("/check_toilet_in_area.php")) {
			reply = near(Double.parseDouble(form.get("lat")), Double.parseDouble(form.get("lng")), Double.parseDouble(form.get("distance")));
		} else if (path.endsWith("/add_new_toilet.php")) {
			add(Double.parseDouble(form.get("lat")), Double.parseDouble(form.get("lng")));
			reply = "{\"success\":1}";
		} else if (path.endsWith("/flag_fake_toilet.php") && toilets.containsKey(form.get("id"))) {
			flags.merge(form.get("id"), 1, Integer::sum);
			reply = "{\"success\":1}";
		} else {
			reply = "{\"success\":0}";
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** The toilets within distanceKm of the point, nearest first, with their distances in km. */
	private String near(double lat, double lng, double distanceKm) {
		List<Object[]> found = new ArrayList<Object[]>();
		for (Map.Entry<String, double[]> toilet : toilets.entrySet()) {
			double km = greatCircleKm(lat, lng, toilet.getValue()[0], toilet.getValue()[1]);
			if (km <= distanceKm) {
				found.add(new Object[] { toilet.getKey(), toilet.getValue(), km });
			}
		}
		if (found.isEmpty()) {
			return "{\"success\":0,\"length\":0}";
		}
		found.sort(Comparator.comparingDouble(row -> (Double) row[2]));
		StringBuilder products = new StringBuilder();
		for (Object[] row : found) {
			double[] at = (double[]) row[1];
			products.append(products.length() == 0 ? "" : ",").append("{\"id\":\"").append(row[0]).append("\",\"lat\":").append(at[0])
					.append(",\"lng\":").append(at[1]).append(",\"distance\":").append(row[2]).append('}');
		}
		return "{\"success\":1,\"length\":" + found.size() + ",\"products\":[" + products + "]}";
	}

	/** Haversine distance in km. */
	static double greatCircleKm(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : form == null ? new String[0] : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}
}
