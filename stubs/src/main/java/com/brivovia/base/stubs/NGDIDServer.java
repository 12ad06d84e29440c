// Stand-in for the device-ID (NGDID) server, which can't be had here.
// Each POST with a body gets {"data":{"ngdid":"<fresh id>"}}; an empty body gets JSON without data.
package com.brivovia.base.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class NGDIDServer {

	private final HttpServer server;

	public NGDIDServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int bodyLength = 0;
		try (InputStream in = exchange.getRequestBody()) {
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1;) {
				bodyLength += n;
			}
		}
		int status = "POST".equals(exchange.getRequestMethod()) ? 200 : 405;
		String answer = bodyLength > 0
				? "{\"data\":{\"ngdid\":\"" + UUID.randomUUID() + "\"}}"
				: "{\"error\":\"empty request body\"}";
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		NGDIDServer server = new NGDIDServer(Integer.parseInt(args[0]));
		System.out.println("NGDID stand-in server on http://127.0.0.1:" + server.getPort() + "/");
	}
}
