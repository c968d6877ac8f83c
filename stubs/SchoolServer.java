// A stand-in of the school ERP server (Wschool.base_URL + index.php/...), for the app's tests and the
// README's start command: the endpoints of shared/endpoints.md and no other. State is seeded from
// stubs/school.json; every answer is computed from that state and the request.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SchoolServer {
  // index.php/core/api/<name>; every other name is under index.php/user/login/
  private static final Set<String> CORE = Set.of("monthly_attdet", "feetermlist", "pg_details",
      "Canteen_Onlinepaymentdetails", "wallet_details", "wallet_transactions", "Wallet_onlinerequest",
      "canteen_category_list", "canteen_order", "user_alerts", "update_read_status", "alerts_unread_count",
      "pg_return");
  private static final Set<String> LOGIN = Set.of("leaveapplication", "feedetails", "feepaiddetails",
      "onlinepaymentdetails", "saveonlinepaymentdetails", "emailcreate", "academicperformance", "requestlunch",
      "loginapp", "leavecategorylist", "bookcategorylist", "booklistcategorywise", "bookrequest",
      "circulardetails", "circulardetails1", "newsfeeds", "newsfeedsdetails", "emailinbox", "emailinboxdetails",
      "emailpopulate", "viewtimetabledaywise", "login", "studentlist", "profile", "weektimetable", "subjectlist",
      "librarybooks", "transportdetails", "eventslist", "assignmentlist");
  private static final List<String> WEEK = List.of("Monday", "Tuesday", "Wednesday", "Thursday", "Friday");
  private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("d-M-yyyy");
  private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);

  private final HttpServer http;
  private final JSONObject db;
  private PaymentGateway gateway;

  private SchoolServer(HttpServer http, JSONObject db) {
    this.http = http;
    this.db = db;
  }

  public static SchoolServer start(int port) throws IOException {
    JSONObject db;
    try {
      db = new JSONObject(Files.readString(Path.of("stubs/school.json")));
      toDates(db, LocalDate.now());
    } catch (JSONException e) {
      throw new IOException(e);
    }
    // Binds to the loopback address only, unlike the school's own server, which the app reaches
    // over the network at its base URL; a device or emulator reaches this one only through
    // forwarding to this machine.
    HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    SchoolServer s = new SchoolServer(http, db);
    http.createContext("/", s::handle);
    http.start();
    return s;
  }

  public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }
  public synchronized void setGateway(PaymentGateway gateway) { this.gateway = gateway; }
  public JSONObject state() { return db; }
  public void stop() { http.stop(0); }

  public PaymentGateway gateway() { return gateway; }

  /** The school server on port and, joined to it, the payment gateway on port + 1 (0: free ports). */
  public static SchoolServer startWithGateway(int port) throws IOException {
    SchoolServer school = start(port);
    JSONObject pay = school.db.optJSONObject("payment");
    school.setGateway(PaymentGateway.start(port == 0 ? 0 : port + 1, pay.optString("bearer_token"), pay.optString("secret")));
    return school;
  }

  public static void main(String[] args) throws Exception {
    SchoolServer school = startWithGateway(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    System.out.println("School server:   " + school.url() + "\nPayment gateway: " + school.gateway.url());
    Thread.currentThread().join();
  }

  // "days_ago": n becomes "date", "<x>_days_ago": n becomes "<x>" (yyyy-MM-dd, n days before today)
  private static void toDates(Object o, LocalDate today) throws JSONException {
    if (o instanceof JSONArray) {
      for (int i = 0; i < ((JSONArray) o).length(); i++) toDates(((JSONArray) o).get(i), today);
    } else if (o instanceof JSONObject) {
      JSONObject j = (JSONObject) o;
      for (String k : keys(j)) {
        if (k.endsWith("days_ago")) {
          String base = k.equals("days_ago") ? "date" : k.substring(0, k.length() - "_days_ago".length());
          j.put(base, today.minusDays(j.getInt(k)).toString());
          j.remove(k);
        } else toDates(j.get(k), today);
      }
    }
  }

  private void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
    Map<String, String> p = new LinkedHashMap<>();
    form(ex.getRequestURI().getRawQuery(), p);
    form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
    String self = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
    boolean known = (CORE.contains(name) || LOGIN.contains(name))
        && path.equals("/index.php/" + (CORE.contains(name) ? "core/api/" : "user/login/") + name);
    Object out;
    synchronized (this) {
      try {
        out = known ? answer(name, p, self) : obj("sts", "0", "msg", "No such endpoint: " + path);
      } catch (Exception e) {
        out = obj("sts", "0", "msg", e.toString());
      }
    }
    byte[] b = out.toString().getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", (out instanceof String ? "text/html" : "application/json") + "; charset=utf-8");
    ex.sendResponseHeaders(known ? 200 : 404, b.length);
    ex.getResponseBody().write(b);
    ex.close();
  }

  /** Parses a form body or query string ("a=1&b=2&", Volley ends its bodies with '&'). */
  static void form(String s, Map<String, String> into) {
    if (s == null) return;
    for (String pair : s.split("&")) {
      if (pair.isEmpty()) continue;
      int eq = pair.indexOf('=');
      String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
      into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
    }
  }

  private Object answer(String name, Map<String, String> p, String self) throws Exception {
    LocalDate today = LocalDate.now();
    JSONObject user = find("users", "userid", p.get("username"));
    // the user named by username; for a guardian, the student named by studentid (one of theirs)
    JSONObject who = user == null || !is(user, "guardian") ? user
        : has(user.getJSONArray("students"), p.get("studentid")) ? find("users", "userid", p.get("studentid")) : null;
    String id = who == null ? "" : who.getString("userid");
    switch (name) {
      case "login": {
        if (user == null || !user.optString("password", "\0").equals(p.get("password")))
          return obj("sts", "0", "msg", "Invalid username or password");
        int start = today.getMonthValue() >= 6 ? today.getYear() : today.getYear() - 1;
        boolean st = is(user, "student");
        JSONObject r = merge(copy(db.getJSONObject("school")), obj("userid", user.get("userid"), "login", user.get("login"),
            "user_name", user.get("name"), "user_email", user.get("email"), "user_mobile", user.get("mobile"),
            "start_yr", "" + start, "end_yr", "" + (start + 1), "studentid", st ? user.get("userid") : "",
            "student_name", st ? user.get("name") : "", "student_admissionno", st ? user.get("admission_no") : ""));
        return result(new JSONArray().put(r));
      }
      case "loginapp": {
        String body = user != null && user.optString("password", "\0").equals(p.get("password"))
            ? "<h2>Welcome, " + user.getString("name") + "</h2><p>Signed in to " + db.getJSONObject("school").getString("school_name") + ".</p>"
            : (p.containsKey("password") ? "<p>Invalid username or password</p>" : "")
            + "<form method='post'><input name='username'><input name='password' type='password'><button>Sign in</button></form>";
        return "<html><body>" + body + "</body></html>";
      }
      case "pg_return": {
        JSONObject order = find("orders", "order_id", p.get("order_id"));
        if (order == null) return obj("sts", "0", "msg", "Unknown order " + p.get("order_id"));
        if (gateway == null || !gateway.isPaid(order.getString("order_id")))
          return obj("sts", "0", "msg", "Payment not received for order " + order.getString("order_id"));
        if (order.getString("status").equals("pending")) settle(order, today);
        return obj("sts", "1", "msg", "Payment received for order " + order.getString("order_id"));
      }
      // the pages that the urls below name: a receipt, a report card, a circular's attachment, an assignment
      case "feepaiddetails": {
        JSONObject rc = find("receipts", "invoice", p.get("invoice"));
        if (rc == null) break;
        Map<String, Object> rows = new LinkedHashMap<>();
        double sum = 0;
        for (Object i : items(rc.getJSONArray("items"))) {
          JSONObject it = feeItem((String) i);
          rows.put(it.getString("frequency"), money(total(it)));
          sum += total(it);
        }
        rows.put("Total", db.getString("currency_symbol") + " " + money(sum));
        return page("Receipt " + rc.getString("invoice"), find("users", "userid", rc.getString("studentid")).getString("name")
            + ", " + rc.getString("date") + ", " + rc.getString("modeofpay"), rows);
      }
      case "academicperformance": {
        JSONObject rp = find("reports", "id", p.get("report"));
        if (rp == null) break;
        Map<String, Object> rows = new LinkedHashMap<>();
        for (String k : keys(rp.getJSONObject("marks"))) rows.put(db.getJSONObject("subjects").getString(k), rp.getJSONObject("marks").get(k));
        return page(rp.getString("name"), find("users", "userid", rp.getString("userid")).getString("name"), rows);
      }
      case "assignmentlist": {
        JSONObject as = find("assignments", "id", p.get("assignment"));
        if (as == null) break;
        return page(as.getString("title"), db.getJSONObject("subjects").getString(as.getString("subj_code")) + ", " + as.getString("date")
            + "</p><p>" + as.getString("descrp"), Map.of());
      }
      case "circulardetails1": {
        JSONObject c = find("circulars", "circularid", p.get("circularid"));
        if (c != null && p.containsKey("download"))
          return page(c.getString("circular_subject"), c.getString("circular_date") + "</p>" + c.getString("circular_contents") + "<p>", Map.of());
        break;
      }
      case "studentlist": {
        JSONArray r = new JSONArray();
        if (user != null && is(user, "guardian"))
          for (Object s : items(user.getJSONArray("students"))) r.put(studentRow(find("users", "userid", (String) s)));
        return result(r);
      }
    }
    if (who == null) return obj("sts", "0", "msg", "Unknown user or student");
    boolean student = is(who, "student");
    JSONObject pay = db.getJSONObject("payment");
    switch (name) {
      case "monthly_attdet": {
        int y = Integer.parseInt(p.get("year"));
        YearMonth ym = YearMonth.of(y, Integer.parseInt(p.get("month")));
        JSONArray rlt = new JSONArray();
        for (LocalDate d = ym.atDay(1); !d.isAfter(ym.atEndOfMonth()); d = d.plusDays(1)) {
          String[] s = dayStatus(id, d, today);
          if (s != null) rlt.put(obj("date", d.toString(), "type", s[0], "description", s[1]));
        }
        int total = 0, present = 0;
        for (LocalDate d = LocalDate.of(y, 1, 1); d.getYear() == y && !d.isAfter(today); d = d.plusDays(1)) {
          String[] s = dayStatus(id, d, today);
          if (s == null || s[0].equals("holiday")) continue;
          total++;
          if (s[0].equals("present")) present++;
        }
        String pct = total == 0 ? "0" : String.format(Locale.ROOT, "%.1f", 100.0 * present / total);
        return obj("sts", "1", "rlt", rlt, "summary", obj("total_days", "" + total, "total_days_present", "" + present, "att_percent", pct));
      }
      case "leaveapplication": {
        LocalDate from = LocalDate.parse(p.get("fromdate"), DMY), to = LocalDate.parse(p.get("todate"), DMY);
        for (JSONObject l : rows("leaves", "userid", id))
          if (!to.isBefore(LocalDate.parse(l.getString("fromdate"))) && !from.isAfter(LocalDate.parse(l.getString("todate"))))
            return obj("sts", "2", "msg", "Leave already applied for one of these days");
        db.getJSONArray("leaves").put(obj("userid", id, "fromdate", from.toString(), "todate", to.toString(),
            "reason", p.get("reason"), "leavecategoryid", p.getOrDefault("leavecategoryid", "")));
        return obj("sts", "1", "msg", "Leave applied");
      }
      case "leavecategorylist": return result(db.getJSONArray("leavecategories"));
      case "feetermlist": {
        JSONArray terms = db.getJSONArray("terms");
        return obj("sts", terms.length() > 0 ? "1" : "0", "cat_show", db.getString("cat_show"), "result", terms);
      }
      case "feedetails": {
        if (!student) return obj("sts", "0", "msg", "No fees for this user");
        boolean anyTerm = find("terms", "id", p.get("termid")) == null;
        JSONArray rlt = new JSONArray();
        double due = 0;
        for (JSONObject cat : rows("fees", null, null)) {
          if (!anyTerm && !String.valueOf(cat.get("term")).equals(p.get("termid"))) continue;
          JSONArray table = new JSONArray();
          for (Object o : items(cat.getJSONArray("items"))) {
            JSONObject it = (JSONObject) o, paid = receiptFor(id, it.getString("id"));
            LocalDate d = LocalDate.parse(it.getString("due"));
            if (paid == null) due += total(it);
            table.put(obj("frequency", it.get("frequency"), "amount", it.get("amount"), "fine", it.get("fine"),
                "discount", it.get("discount"), "due_date", String.format("%02d", d.getDayOfMonth()),
                "due_month", d.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH), "due_year", "" + d.getYear(),
                "paymentmandatory", it.get("mandatory"), "status", paid == null ? "0" : "1",
                "paid_date", paid == null ? "" : paid.getString("date")));
          }
          rlt.put(obj("feessubcategory_name", cat.get("name"), "feessubcategoryid", cat.get("id"), "table", table));
        }
        return obj("sts", "1", "rlt", rlt, "currency_symbol", db.get("currency_symbol"), "currency", db.get("currency"), "totaldueamount", money(due));
      }
      case "feepaiddetails": {
        JSONArray r = new JSONArray();
        for (JSONObject rc : rows("receipts", "studentid", id)) {
          double sum = 0;
          for (Object item : items(rc.getJSONArray("items"))) sum += total(feeItem((String) item));
          r.put(obj("date", rc.get("date"), "amount", money(sum), "invoice", rc.get("invoice"),
              "url", self + "index.php/user/login/feepaiddetails?invoice=" + rc.get("invoice"), "modeofpay", rc.get("modeofpay")));
        }
        return result(reversed(r));
      }
      case "pg_details":
      case "Canteen_Onlinepaymentdetails": {
        String ret = self + "index.php/core/api/pg_return?pg=edviron";
        return obj("sts", "1", "rlt", obj("pg_active", gateway == null ? "" : pay.get("pg_active"), "return_url", ret,
            "payment_request_link", gateway == null ? "" : gateway.url(), "school_id", pay.get("school_id"),
            "bearer_token", pay.get("bearer_token"), "webhook_url", ret, "secret", pay.get("secret")));
      }
      case "onlinepaymentdetails": return obj("sts", "1", "rlt", obj("api_key", pay.get("api_key")));
      case "saveonlinepaymentdetails":
      case "Wallet_onlinerequest": {
        boolean fees = name.equals("saveonlinepaymentdetails");
        if (!student || find("orders", "order_id", p.get("order_id")) != null)
          return obj("sts", "0", "msg", "Order not accepted");
        double amount = 0;
        JSONArray lines = fees ? new JSONArray(p.get("sendarray")) : new JSONArray();
        for (Object o : items(lines)) amount += total((JSONObject) o);
        db.getJSONArray("orders").put(obj("order_id", p.get("order_id"), "kind", fees ? "fees" : "wallet", "userid", id,
            "amount", fees ? amount : Double.parseDouble(p.get("amount")), "items", lines, "status", "pending"));
        return obj("sts", "1", "msg", "Order " + p.get("order_id") + " saved");
      }
      case "wallet_details":
        if (!student) return obj("sts", 0, "msg", "No wallet for this user");
        return obj("sts", 1, "rlt", new JSONArray().put(obj("wallet_bal", money(balance(id)),
            "wallet_topups", db.getJSONArray("wallet_topups"), "currency", db.get("currency"))));
      case "wallet_transactions": {
        JSONArray r = new JSONArray();
        for (JSONObject t : rows("transactions", "userid", id))
          r.put(obj("date", t.get("date"), "type", t.get("type"), "currency", db.get("currency"), "amount", "" + money(t.getDouble("amount")),
              "details", t.get("details"), "created_at", t.optString("created_at", t.getString("date") + " 09:00:00")));
        return obj("sts", "1", "rlt", reversed(r));
      }
      case "canteen_category_list": {
        JSONArray r = new JSONArray();
        for (JSONObject f : rows("canteen", null, null))
          if (!LocalDate.parse(f.getString("date")).isBefore(today)) r.put(f);
        return r.length() > 0 ? obj("sts", 1, "rlt", r) : obj("sts", 0, "msg", "No food items available");
      }
      case "canteen_order": {
        JSONObject f = find("canteen", "id", p.get("categories_id"));
        if (f == null || LocalDate.parse(f.getString("date")).isBefore(today)) return obj("sts", 0, "msg", "Unknown food item");
        if (balance(id) < f.getDouble("amount")) return obj("sts", 0, "msg", "Insufficient wallet balance");
        db.getJSONArray("transactions").put(obj("userid", id, "date", f.get("date"), "created_at", now(), "type", "OUT",
            "amount", f.get("amount"), "details", "Canteen: " + f.getString("name") + " for " + f.getString("date")));
        return obj("sts", 1, "msg", "Order placed", "wallet_bal", money(balance(id)));
      }
      case "user_alerts": {
        JSONArray r = new JSONArray();
        for (JSONObject a : newestFirst("alerts", "datetrack", id))
          r.put(copy(a).put("icon_url", self + "images/alert-" + a.getString("type") + ".png").put("userid", (Object) null));
        return obj("sts", "1", "rlt", r);
      }
      case "update_read_status": {
        for (JSONObject a : rows("alerts", "userid", id))
          if (a.getString("alertid").equals(p.get("alertid"))) { a.put("read_status", "1"); return obj("sts", "1", "msg", "Marked read"); }
        return obj("sts", "0", "msg", "Unknown alert");
      }
      case "alerts_unread_count": {
        int n = 0;
        for (JSONObject a : rows("alerts", "userid", id)) if (!a.getString("read_status").equals("1")) n++;
        return obj("sts", "1", "unread_count", n);
      }
      case "emailpopulate": {
        JSONArray r = new JSONArray();
        for (JSONObject u : rows("users", null, null))
          if (!is(u, "guardian") && !u.getString("userid").equals(id)) r.put(u.getString("userid") + "-" + u.getString("name"));
        return result(r);
      }
      case "emailcreate": {
        String to = p.getOrDefault("touser", "").split("-")[0];
        JSONObject rcpt = find("users", "userid", to);
        if (rcpt == null || is(rcpt, "guardian")) return obj("sts", "0", "msg", "Unknown recipient");
        db.getJSONArray("emails").put(obj("emailid", nextId("emails", "emailid"), "from_userid", id, "to_userid", to, "email_subject", p.get("subject"),
            "email_content", p.get("description"), "email_time", now()));
        return obj("sts", "1", "msg", "Mail sent");
      }
      case "emailinbox": return result(new JSONArray(newestFirst("emails", "email_time", id)));
      case "emailinboxdetails": {
        JSONObject m = find("emails", "emailid", p.get("emailid"));
        return m != null && m.getString("to_userid").equals(id) ? result(new JSONArray().put(m)) : obj("sts", "0", "msg", "No such mail");
      }
      case "academicperformance": {
        JSONArray r = new JSONArray();
        for (JSONObject rp : rows("reports", "userid", id))
          r.put(obj("name", rp.get("name"), "url", self + "index.php/user/login/academicperformance?report=" + rp.get("id")));
        return result(r);
      }
      case "requestlunch": {
        if (!student) return obj("sts", "0", "msg", "Lunch is ordered for students only");
        for (JSONObject l : rows("lunch_orders", "studentid", id))
          if (l.getString("date").equals(p.get("date"))) return obj("sts", "0", "msg", "Lunch already ordered for " + p.get("date"));
        db.getJSONArray("lunch_orders").put(obj("studentid", id, "date", p.get("date")));
        return obj("sts", "1", "msg", "Lunch ordered for " + p.get("date"));
      }
      case "bookcategorylist": return result(db.getJSONArray("bookcategories"));
      case "booklistcategorywise": {
        JSONArray r = new JSONArray();
        for (JSONObject b : rows("books", "bookcategoryid", p.get("bookcategoryid"))) {
          JSONObject issue = find("issues", "libraryid", b.getString("libraryid"));
          r.put(copy(b).put("due_date", issue == null ? "" : issue.getString("due_date")));
        }
        return result(r);
      }
      case "bookrequest": {
        if (find("books", "libraryid", p.get("libraryid")) == null) return obj("sts", "0", "msg", "Unknown book");
        for (JSONObject q : rows("bookrequests", "userid", id))
          if (q.getString("libraryid").equals(p.get("libraryid"))) return obj("sts", "0", "msg", "Book already requested");
        db.getJSONArray("bookrequests").put(obj("userid", id, "libraryid", p.get("libraryid"), "date", today.toString()));
        return obj("sts", "1", "msg", "Book requested");
      }
      case "librarybooks": {
        JSONArray r = new JSONArray();
        for (JSONObject i : rows("issues", "userid", id)) {
          JSONObject b = find("books", "libraryid", i.getString("libraryid"));
          r.put(obj("librarybooks_title", b.get("librarybooks_title"), "librarybooks_author", b.get("librarybooks_author"),
              "issue_date", i.get("issue_date"), "due_date", i.get("due_date")));
        }
        return result(r);
      }
      case "circulardetails":
      case "circulardetails1": {
        JSONArray r = new JSONArray();
        for (JSONObject c : newestFirst("circulars", "circular_date", null))
          if (name.equals("circulardetails") || c.getString("circularid").equals(p.get("circularid")))
            r.put(copy(c).put("circular_attachment", c.getString("filename").isEmpty() ? ""
                : self + "index.php/user/login/circulardetails1?download=1&circularid=" + c.get("circularid")));
        return r.length() > 0 ? result(r) : obj("sts", "0", "msg", "No circulars");
      }
      case "newsfeeds":
      case "newsfeedsdetails": {
        JSONArray r = new JSONArray();
        int limit = p.containsKey("limit") ? Integer.parseInt(p.get("limit")) : Integer.MAX_VALUE;
        for (JSONObject n : newestFirst("news", "newsfeeds_date", null))
          if (r.length() < limit && (name.equals("newsfeeds") || n.getString("newsfeedsid").equals(p.get("newsfeedsid"))))
            r.put(copy(n).put("newsfeeds_image", self + n.getString("newsfeeds_image")));
        return r.length() > 0 ? result(r) : obj("sts", "0", "msg", "No news");
      }
      case "viewtimetabledaywise": {
        JSONArray r = new JSONArray();
        for (JSONObject pd : periods(who, p.get("day"))) {
          JSONObject row = obj("sub_code", pd.get("sub_code"), "subject", db.getJSONObject("subjects").get(pd.getString("sub_code")),
              "start_tym", pd.get("start"), "end_tym", pd.get("end"), "class_url", pd.opt("class_url"));
          if (student) row.put("employee", find("users", "userid", pd.getString("teacher")).get("name"));
          else row.put("course", pd.get("course")).put("batch", pd.get("batch"));
          r.put(row);
        }
        return result(r);
      }
      case "weektimetable": {
        JSONArray r = new JSONArray();
        for (String day : WEEK) {
          List<String> codes = new ArrayList<>();
          for (JSONObject pd : periods(who, day)) codes.add(pd.getString("sub_code"));
          r.put(obj("day", day, "subjects", String.join(", ", codes)));
        }
        return result(r);
      }
      case "subjectlist": {
        Map<String, JSONObject> seen = new LinkedHashMap<>();
        for (String day : WEEK)
          for (JSONObject pd : periods(who, day)) {
            JSONObject t = find("users", "userid", pd.getString("teacher"));
            seen.putIfAbsent(pd.getString("sub_code") + "/" + t.get("userid"), obj("employee_name", t.get("name"),
                "sub_code", pd.get("sub_code"), "subject", db.getJSONObject("subjects").get(pd.getString("sub_code")),
                "employee_mobile", t.get("mobile"), "employee_photo", self + "images/" + t.get("userid") + ".png"));
          }
        return result(new JSONArray(seen.values()));
      }
      case "transportdetails": {
        JSONArray r = new JSONArray();
        for (JSONObject rt : rows("routes", null, null))
          if (has(rt.getJSONArray("riders"), id)) r.put(copy(rt).put("riders", (Object) null));
        return result(r);
      }
      case "eventslist": return result(db.getJSONArray("events"));
      case "assignmentlist": {
        JSONArray r = new JSONArray();
        for (JSONObject as : newestFirst("assignments", "date", null))
          if (student && as.getString("course").equals(who.getString("course")) && as.getString("batch").equals(who.getString("batch")))
            r.put(copy(as).put("course", (Object) null).put("batch", (Object) null)
                .put("link", as.getString("filename").isEmpty() ? "" : self + "index.php/user/login/assignmentlist?assignment=" + as.get("id")));
        return result(r);
      }
      case "profile": {
        // a guardian's profile (parents' names and the like) is shared by their students
        JSONObject r = obj("phone", who.get("mobile"), "email", who.get("email"), "roll_no", "",
            "admission_no", who.optString("admission_no", who.optString("employee_no")));
        for (JSONObject g : rows("users", "login", "guardian"))
          if (has(g.getJSONArray("students"), id)) merge(r, g.getJSONObject("profile"));
        return result(new JSONArray().put(merge(r, who.getJSONObject("profile"))));
      }
    }
    throw new IllegalStateException("unhandled " + name);
  }

  // type and description of one day for one user, or null where the day has no record
  private String[] dayStatus(String id, LocalDate d, LocalDate today) throws JSONException {
    if (d.isBefore(LocalDate.parse(db.getString("attendance_from")))) return null;
    JSONObject h = find("holidays", "date", d.toString());
    if (h != null) return new String[] {"holiday", h.getString("description")};
    if (d.getDayOfWeek() == DayOfWeek.SUNDAY) return new String[] {"holiday", "Sunday"};
    for (JSONObject l : rows("leaves", "userid", id))
      if (!d.isBefore(LocalDate.parse(l.getString("fromdate"))) && !d.isAfter(LocalDate.parse(l.getString("todate"))))
        return new String[] {"leave", l.getString("reason")};
    if (d.isAfter(today)) return null;
    for (JSONObject a : rows("absences", "userid", id))
      if (a.getString("date").equals(d.toString())) return new String[] {"absent", a.getString("description")};
    return new String[] {"present", ""};
  }

  // a paid order: a wallet top-up becomes an IN transaction; a fee order a receipt for the unpaid
  // items of each category sent, in due order, as far as that category's amount goes
  private void settle(JSONObject order, LocalDate today) throws JSONException {
    String id = order.getString("userid");
    order.put("status", "paid");
    if (order.getString("kind").equals("wallet")) {
      db.getJSONArray("transactions").put(obj("userid", id, "date", today.toString(), "created_at", now(), "type", "IN",
          "amount", order.get("amount"), "details", "Wallet top up, order " + order.getString("order_id")));
      return;
    }
    JSONArray items = new JSONArray();
    for (Object o : items(order.getJSONArray("items"))) {
      JSONObject sent = (JSONObject) o, cat = find("fees", "id", sent.getString("feessubcategoryid"));
      double left = sent.getDouble("amount") + 0.001;
      for (Object i : items(cat == null ? new JSONArray() : cat.getJSONArray("items"))) {
        JSONObject it = (JSONObject) i;
        if (receiptFor(id, it.getString("id")) == null && it.getDouble("amount") <= left) {
          items.put(it.getString("id"));
          left -= it.getDouble("amount");
        }
      }
    }
    db.getJSONArray("receipts").put(obj("invoice", "INV-" + (1001 + db.getJSONArray("receipts").length()), "studentid", id,
        "date", today.toString(), "modeofpay", "Online (order " + order.getString("order_id") + ")", "items", items));
  }

  // an HTML page: a title, a line, then a table of the rows
  private static String page(String title, String line, Map<String, Object> rows) {
    StringBuilder b = new StringBuilder("<html><body><h2>" + title + "</h2><p>" + line + "</p><table>");
    rows.forEach((k, v) -> b.append("<tr><td>").append(k).append("</td><td>").append(v).append("</td></tr>"));
    return b + "</table></body></html>";
  }

  // the periods of a user on a day (a student's class, or the ones an employee teaches), by start time
  private List<JSONObject> periods(JSONObject who, String day) throws JSONException {
    List<JSONObject> r = new ArrayList<>();
    for (JSONObject pd : rows("periods", "day", day))
      if (is(who, "student") ? pd.getString("course").equals(who.getString("course")) && pd.getString("batch").equals(who.getString("batch"))
          : pd.getString("teacher").equals(who.getString("userid"))) r.add(pd);
    r.sort(Comparator.comparing(pd -> LocalTime.parse(pd.optString("start"), HM)));
    return r;
  }

  // a table's rows (a user's, where id is given: userid or to_userid) by their date, newest first
  private List<JSONObject> newestFirst(String table, String dateKey, String id) {
    List<JSONObject> r = rows(table, id == null ? null : table.equals("emails") ? "to_userid" : "userid", id);
    r.sort(Comparator.comparing((JSONObject o) -> o.optString(dateKey)).reversed());
    return r;
  }

  private JSONObject studentRow(JSONObject s) throws JSONException {
    return obj("studentid", s.get("userid"), "student_name", s.get("name"), "student_admissionno", s.get("admission_no"));
  }

  private JSONObject receiptFor(String studentId, String itemId) throws JSONException {
    for (JSONObject rc : rows("receipts", "studentid", studentId)) if (has(rc.getJSONArray("items"), itemId)) return rc;
    return null;
  }

  private JSONObject feeItem(String itemId) throws JSONException {
    for (JSONObject cat : rows("fees", null, null))
      for (Object o : items(cat.getJSONArray("items"))) if (((JSONObject) o).getString("id").equals(itemId)) return (JSONObject) o;
    throw new IllegalStateException("no fee item " + itemId);
  }

  // wallet balance: top-ups and cancelled orders in, canteen orders out
  private double balance(String id) throws JSONException {
    double b = 0;
    for (JSONObject t : rows("transactions", "userid", id)) b += t.getString("type").equals("OUT") ? -t.getDouble("amount") : t.getDouble("amount");
    return b;
  }

  private static double total(JSONObject feeLine) throws JSONException {
    return feeLine.getDouble("amount") + feeLine.optDouble("fine", 0) - feeLine.optDouble("discount", 0);
  }

  private static Number money(double d) {
    return d == Math.rint(d) ? (Number) (long) d : (Number) (Math.round(d * 100) / 100.0);
  }

  private static String now() {
    return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
  }

  private String nextId(String table, String key) throws JSONException {
    int max = 0;
    for (JSONObject o : rows(table, null, null)) max = Math.max(max, Integer.parseInt(o.getString(key)));
    return "" + (max + 1);
  }

  /** The rows of a table whose key equals value (all rows where key is null), in file order. */
  private List<JSONObject> rows(String table, String key, String value) {
    List<JSONObject> r = new ArrayList<>();
    for (Object o : items(db.optJSONArray(table)))
      if (key == null || String.valueOf(((JSONObject) o).opt(key)).equals(value)) r.add((JSONObject) o);
    return r;
  }

  private JSONObject find(String table, String key, String value) {
    List<JSONObject> r = rows(table, key, value);
    return value == null || r.isEmpty() ? null : r.get(0);
  }

  private static boolean is(JSONObject user, String login) { return login.equals(user.optString("login")); }

  private static boolean has(JSONArray a, String value) {
    for (int i = 0; i < a.length(); i++) if (a.opt(i).toString().equals(value)) return true;
    return false;
  }

  private static JSONArray reversed(JSONArray a) throws JSONException {
    JSONArray r = new JSONArray();
    for (int i = a.length() - 1; i >= 0; i--) r.put(a.get(i));
    return r;
  }

  private static List<String> keys(JSONObject o) {
    List<String> r = new ArrayList<>();
    o.keys().forEachRemaining(r::add);
    return r;
  }

  private static JSONObject merge(JSONObject into, JSONObject from) throws JSONException {
    for (String k : keys(from)) into.put(k, from.get(k));
    return into;
  }

  private static JSONObject copy(JSONObject o) throws JSONException { return new JSONObject(o.toString()); }

  private static JSONObject result(JSONArray r) throws JSONException { return obj("sts", "1", "result", r); }

  static List<Object> items(JSONArray a) {
    List<Object> r = new ArrayList<>();
    for (int i = 0; i < a.length(); i++) r.add(a.opt(i));
    return r;
  }

  static JSONObject obj(Object... kv) {
    try {
      JSONObject o = new JSONObject();
      for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
      return o;
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }
}
