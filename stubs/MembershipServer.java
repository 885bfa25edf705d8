// Stand-in for the membership service that au.Authorize_HOST asks (the real one cannot be had).
// It answers every request with code 23, a refusal: it never grants a membership.
// Run: java stubs/MembershipServer.java PORT   (listens on this machine only)

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class MembershipServer {
  public static void main(String[] args) throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
    server.createContext("/", exchange -> {
      exchange.getRequestBody().readAllBytes();
      byte[] answer = "23".getBytes("US-ASCII");
      exchange.sendResponseHeaders(200, answer.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(answer);
      }
    });
    server.start();
    System.out.println("membership stand-in refusing on port " + args[0]);
  }
}
