// A stand-in of the Edviron payment gateway (billing), for the app's tests and the README's start
// command. POST /erp/create-collect-request checks the bearer token and the HS256 JWT `sign` that
// EdvironPayActivity makes of its form fields, and answers a collect page of its own. It takes no
// payment: every order stays unpaid unless a test calls markPaid.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentGateway {
  private final HttpServer http;
  private final String bearerToken;
  private final byte[] secret;
  private final JSONObject orders = new JSONObject(); // order id -> {collect_request_id, amount, student_name, callback_url, status}

  private PaymentGateway(HttpServer http, String bearerToken, String secret) {
    this.http = http;
    this.bearerToken = bearerToken;
    this.secret = secret.getBytes(StandardCharsets.UTF_8);
  }

  public static PaymentGateway start(int port, String bearerToken, String secret) throws IOException {
    // Binds to the loopback address only, unlike the hosted payment gateway, which the app reaches
    // over the network; a device or emulator reaches this one only through forwarding to this
    // machine.
    HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    PaymentGateway g = new PaymentGateway(http, bearerToken, secret);
    http.createContext("/", g::handle);
    http.start();
    return g;
  }

  public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }
  public void stop() { http.stop(0); }

  /** A test's own call: the gateway reports this order paid from now on. */
  public synchronized void markPaid(String orderId) {
    try {
      if (!orders.has(orderId)) orders.put(orderId, new JSONObject());
      orders.getJSONObject(orderId).put("status", "paid");
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  public synchronized boolean isPaid(String orderId) {
    JSONObject o = orders.optJSONObject(orderId);
    return o != null && o.optString("status").equals("paid");
  }

  private void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    Map<String, String> p = new LinkedHashMap<>();
    SchoolServer.form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
    int code = 200;
    String out, type = "application/json";
    synchronized (this) {
      try {
        if (path.equals("/erp/create-collect-request") && ex.getRequestMethod().equals("POST")) {
          String refused = check(ex.getRequestHeaders().getFirst("Authorization"), p);
          if (refused != null) {
            code = 401;
            out = SchoolServer.obj("message", refused).toString();
          } else out = collect(p).toString();
        } else if (path.startsWith("/collect/") && orders.has(URLDecoder.decode(path.substring(9), StandardCharsets.UTF_8))) {
          String id = URLDecoder.decode(path.substring(9), StandardCharsets.UTF_8);
          JSONObject o = orders.getJSONObject(id);
          type = "text/html";
          out = "<html><body><h2>Edviron stand-in</h2><p>Order " + id + " for " + o.optString("student_name")
              + ": amount " + o.optString("amount") + ", " + (isPaid(id) ? "paid" : "unpaid")
              + ".</p><p>This stand-in takes no payment.</p><a href='" + o.optString("callback_url") + "'>Back to school</a></body></html>";
        } else {
          code = 404;
          out = SchoolServer.obj("message", "Not found: " + path).toString();
        }
      } catch (Exception e) {
        code = 400;
        out = SchoolServer.obj("message", e.toString()).toString();
      }
    }
    byte[] b = out.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
    ex.sendResponseHeaders(code, b.length);
    ex.getResponseBody().write(b);
    ex.close();
  }

  // why the request is refused, or null: bearer token, HS256 signature, and the signed claims
  // must be exactly the posted fields
  private String check(String authorization, Map<String, String> p) {
    if (!("Bearer " + bearerToken).equals(authorization)) return "Invalid bearer token";
    Jws<Claims> jws;
    try {
      jws = Jwts.parserBuilder().setSigningKey(Keys.hmacShaKeyFor(secret)).build().parseClaimsJws(p.getOrDefault("sign", ""));
    } catch (RuntimeException e) {
      return "Invalid sign: " + e.getMessage();
    }
    if (!"HS256".equals(jws.getHeader().getAlgorithm())) return "sign is not HS256";
    Claims claims = jws.getBody();
    if (claims.size() != p.size() - 1) return "sign does not cover the posted fields";
    for (Map.Entry<String, String> f : p.entrySet())
      if (!f.getKey().equals("sign") && !f.getValue().equals(String.valueOf(claims.get(f.getKey()))))
        return "sign does not match field " + f.getKey();
    return null;
  }

  // records the order (its id is the order_id of callback_url) as unpaid and names its page
  private JSONObject collect(Map<String, String> p) throws JSONException {
    Map<String, String> callback = new LinkedHashMap<>();
    SchoolServer.form(URI.create(p.get("callback_url")).getRawQuery(), callback);
    String id = callback.get("order_id");
    if (id == null) throw new IllegalArgumentException("callback_url names no order_id");
    if (!orders.has(id)) orders.put(id, SchoolServer.obj("status", "unpaid"));
    JSONObject o = orders.getJSONObject(id).put("collect_request_id", "CR" + orders.length())
        .put("amount", p.get("amount")).put("student_name", p.get("student_name")).put("callback_url", p.get("callback_url"));
    return SchoolServer.obj("collect_request_id", o.get("collect_request_id"),
        "collect_request_url", url() + "/collect/" + URLEncoder.encode(id, StandardCharsets.UTF_8));
  }
}
