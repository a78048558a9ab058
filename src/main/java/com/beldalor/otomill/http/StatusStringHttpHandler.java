/*
 * Serves the controller's status string, one line per registered model, as UTF-8 plain text to
 * every request, whatever its method or path.
 */
package com.beldalor.otomill.http;

import com.beldalor.otomill.controller.MainController;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Answers every request with the status string of the registered models.
 */
public class StatusStringHttpHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange)
			throws IOException {
		// The length is taken from the encoded bytes, not the characters, so the declared length
		// matches what is written.
		byte[] body = MainController.getInstance().getStatusString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		// Closing the response body stream ends the exchange.
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
