/*
 * Runs the membership check end to end. A temporary JAD points surl at a local server process
 * started from stubs/, and the emulator starts the MIDlet with it and reaches the main menu; each
 * test then calls Authorize members directly. Tests run in name order because they share state: a
 * needs the server process, b destroys it, and c overwrites Authorize.props[0]. The last test
 * checks httpRequest and fetchText against an in-process HttpServer.
 */
package au;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import unnamed.Emulator;
import unnamed.GameBase;
import unnamed.ImageLoader;

// The membership check against the stand-in in stubs/, and the HTTP calls under it.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AuthorizeTest {
  static int port;
  static Process standIn;

  /**
   * Port 0 asks the system for any free port, which is released on return so the server process
   * can bind it.
   */
  static int freePort() throws Exception {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  @BeforeClass
  public static void start() throws Exception {
    port = freePort();
    File jad = File.createTempFile("member", ".jad");
    try (FileWriter out = new FileWriter(jad)) {
      // These properties are what Authorize reads; surl sends the check to the /member path on the
      // chosen local port.
      out.write("MIDlet-Name: Joymaster\nsid: 1234\nauth-mode: HOST\nauth-value: 0000\nopid: 1\nsurl: http://localhost:" + port + "/member\n");
    }
    // inheritIO lets the server process print to the test's console, and the java launcher runs
    // the single source file directly.
    standIn = new ProcessBuilder("java", "stubs/MembershipServer.java", String.valueOf(port)).inheritIO().start();
    Emulator.start("--propertiesjad", jad.getPath());
    Emulator.toMainMenu();
    // The server counts as ready once a plain socket connects; waitFor retries every 50 ms for up
    // to 30 s.
    Emulator.waitFor("the stand-in", () -> {
      try (Socket socket = new Socket("localhost", port)) {
        return true;
      } catch (Exception e) {
        return false;
      }
    });
  }

  // Runs the check, confirming its prompt and then the message it ends with.
  static int check(String message) throws Exception {
    // checkAuthorization runs on its own thread because it waits for key presses, which only this
    // thread sends.
    FutureTask<Integer> check = new FutureTask<>((Callable<Integer>) Authorize::checkAuthorization);
    new Thread(check).start();
    // The prompt is recognised by its opening characters; FIRE dismisses it, since showMessage
    // waits for FIRE or the left soft key.
    Emulator.waitFor("the prompt", () -> GameBase.message != null && GameBase.message.startsWith("\u8acb\u6309\u4e0b"));
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the answer", () -> message.equals(GameBase.message));
    // SOFT_LEFT, key code -6, dismisses the result message so checkAuthorization can return its
    // code.
    Emulator.press(Emulator.SOFT_LEFT);
    return check.get();
  }

  @Test
  public void a_standInRefuses() throws Exception {
    // Code 23 comes from a refusal or from an answer that is no number; either way no grant time
    // is written, so isCheckDue still reports a check due for a 31-day window.
    assertEquals(3, Authorize.getStatus());
    assertEquals(23, check("\u5e8f\u865f\u8a8d\u8b49\u5931\u6557!!"));
    assertTrue(ImageLoader.isCheckDue(31));
  }

  @Test
  public void b_noServerGives21() throws Exception {
    // With the server process gone the request gets no answer, which Authorize_HOST turns into 21.
    standIn.destroy();
    standIn.waitFor();
    assertEquals(21, check("\u9023\u7dda\u7570\u5e38, \u8acb\u78ba\u8a8d\u5df2\u555f\u52d5\u7db2\u8def\u9023\u7d50\u529f\u80fd, \u6216\u8acb\u7a0d\u5f8c\u518d\u8a66, \u8b1d\u8b1d!"));
  }

  @Test
  public void c_idsMinusOneAndZeroSkipTheCheck() throws Exception {
    // With the ID -1 or 0, the status is 1 or 2 and checkAuthorization returns 5 or 0 with no key
    // pressed here.
    Authorize.props[0] = "-1";
    assertEquals(1, Authorize.getStatus());
    assertEquals(5, Authorize.checkAuthorization());
    Authorize.props[0] = "0";
    assertEquals(2, Authorize.getStatus());
    assertEquals(0, Authorize.checkAuthorization());
  }

  @Test
  public void d_httpRequestSendsGetAndPostAndFetchTextDecodes() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    server.createContext("/echo", exchange -> {
      // The echo reply joins method, raw query and body with spaces, so each assertion shows how
      // httpRequest sent the URL.
      byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.createContext("/text", exchange -> {
      // The query names the charset used to encode one character, so the fetchText tests can
      // compare decodings.
      byte[] body = "\u4e2d".getBytes(exchange.getRequestURI().getQuery());
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    String url = "http://localhost:" + server.getAddress().getPort();
    try {
      // Mode 0 sends a GET with the query left on the URL. Mode 1 sends a POST whose body is the
      // query and whose URL keeps none, so getRawQuery prints null.
      assertArrayEquals("GET a=1 ".getBytes(), Authorize.httpRequest(url + "/echo?a=1", 0));
      assertArrayEquals("POST null a=1&b=2".getBytes(), Authorize.httpRequest(url + "/echo?a=1&b=2", 1));
      // A 404 from an unregistered path and a POST with no query both give null.
      assertNull(Authorize.httpRequest(url + "/missing", 0));
      assertNull(Authorize.httpRequest(url + "/echo", 1));
      // The third argument picks the decoding: 1 and 2 match the encodings the server used, while
      // 3 turns each of the three UTF-8 bytes into one character.
      assertEquals("\u4e2d", Authorize.fetchText(url + "/text?UTF-8", 0, 1));
      assertEquals("\u4e2d", Authorize.fetchText(url + "/text?BIG5", 0, 2));
      assertEquals("\u00e4\u00b8\u00ad", Authorize.fetchText(url + "/text?UTF-8", 0, 3));
      assertNull(Authorize.fetchText(url + "/missing", 0, 1));
    } finally {
      server.stop(0);
    }
  }
}
