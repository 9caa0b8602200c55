package example.analytics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the analytics server behind https://analytics.example/eventv5: a small HTTP server on
 * 127.0.0.1, on a free port. At /eventv5 it takes the form field "datas"; when that is a JSON array
 * it keeps the events and answers "ok" (quotes included), otherwise it answers "err".
 */
public class AnalyticsServer
{
	private final HttpServer server;
	private final List<List<String>> uploads = Collections.synchronizedList(new ArrayList<>());

	public AnalyticsServer() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/eventv5", this::handle);
		server.start();
	}

	public String getUrl()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/eventv5";
	}

	/** The events of each accepted upload, in the order they arrived. */
	public List<List<String>> getUploads()
	{
		return uploads;
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String reply = "\"err\"";
		for (String field : body.split("&")) {
			String[] pair = field.split("=", 2);
			if (pair.length < 2 || !URLDecoder.decode(pair[0], StandardCharsets.UTF_8).equals("datas")) continue;
			try {
				JSONArray array = new JSONArray(URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
				List<String> events = new ArrayList<>();
				for (int i = 0; i < array.length(); i++) events.add(array.get(i).toString());
				uploads.add(events);
				reply = "\"ok\"";
			} catch (JSONException e) {
				// not a JSON array: "err"
			}
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
