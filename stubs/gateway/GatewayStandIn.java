package gateway;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

/**
 * Plain stand-in of the payment gateway's web side, which can't be had here. It takes any request
 * on the port given as its argument, prints its method, path, query and body, and answers 200.
 * It never decides a payment and never calls back.
 */
public class GatewayStandIn {

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				body.write(buffer, 0, n);
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
					+ " query[" + exchange.getRequestURI().getRawQuery() + "] body[" + body.toString("UTF-8") + "]");
			byte[] answer = "OK".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		System.out.println("Gateway stand-in listening on port " + port);
	}
}
