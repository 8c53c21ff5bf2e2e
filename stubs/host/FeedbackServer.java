/*
 * Stand-in for the feedback server that SubmitComments posts to, http://feedback.example/userAdvice:
 * the JDK's HTTP server on port 80 of this machine, which stubs/hosts names feedback.example. It
 * takes each form POST at /userAdvice, prints the fields it got (softVer, sdkVer, dbVer, content),
 * keeps them in received and answers 200.
 */
package host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedbackServer {
	public final List<Map<String, String>> received = new CopyOnWriteArrayList<Map<String, String>>();
	private final HttpServer mServer;

	public FeedbackServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(80), 0);
		mServer.createContext("/userAdvice", exchange -> {
			Map<String, String> fields = new TreeMap<String, String>();
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : form.split("&")) {
				String[] field = pair.split("=", 2);
				fields.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
						field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
			}
			fields.forEach((name, value) -> System.out.println("feedback " + name + ": " + value));
			received.add(fields);
			byte[] answer = "OK".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}
}
