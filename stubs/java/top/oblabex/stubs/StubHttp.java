/*
 * Part of the stand-ins for the relying party and the certifier, which are servers outside this
 * project: JSON routes on the JDK's HTTP server, bound to loopback.
 */
package top.oblabex.stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * JSON routes for the stand-in servers.
 */
final class StubHttp {
  private static final ObjectMapper MAPPER = new ObjectMapper();

  private StubHttp() {
  }

  /**
   * A refused request, answered with its HTTP status and reason.
   */
  static final class Refused extends RuntimeException {
    private final int status;

    Refused(int status, String reason) {
      super(reason);
      this.status = status;
    }
  }

  /**
   * Answers a JSON request.
   *
   * @param <T> The type of the request
   */
  interface Route<T> {
    Object answer(T request, HttpExchange exchange);
  }

  static HttpServer server(int port) throws IOException {
    return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
  }

  static <T> void route(HttpServer server, String path, Class<T> type, Route<T> route) {
    server.createContext(path, exchange -> {
      int status = 200;
      byte[] body;
      try {
        T request = MAPPER.readValue(exchange.getRequestBody(), type);
        body = MAPPER.writeValueAsBytes(route.answer(request, exchange));
      } catch (Refused ex) {
        status = ex.status;
        body = ex.getMessage().getBytes(UTF_8);
      } catch (IOException ex) {
        status = 400;
        body = ("Malformed request: " + ex.getMessage()).getBytes(UTF_8);
      }
      exchange.sendResponseHeaders(status, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
  }
}
