// Stand-in for the app's web service (api.php?action=...) and its content host (/content/question/<file>),
// for local runs and tests only; it is not the maker's service. Contract: shared/design/SERVER.md.
// Data: stubs/webservice/data/standin-data.json, files: stubs/webservice/files/ (paths relative to the
// working directory, the project root). Registrations, active devices, feedback and error logs live in memory.
// Server clock: UTC. Run: java standin.WebServiceStandIn [port]   (default 8080)
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves a local HTTP imitation of the app's web service on the loopback address, answering from
 * nine tables loaded once from the JSON data file into memory and from image files in the files
 * folder. API requests are parsed from a query action and a form or raw JSON body, then run
 * through dispatch under the instance lock; errors during handling become a result "0" reply, and
 * the reply is sent with status 200. touchWorkbook, feedback, customers and errorLogs use that
 * same lock, so tests can edit content or read copies of recorded state while requests run.
 * get_workbook records each handed-out download_date in lastDownload, touchWorkbook moves
 * content_updated_at past it, and get_workbook_* actions join chapters, subchapters, questions and
 * items into ordered rows.
 */
public class WebServiceStandIn {
    static final Path DATA_FILE = Path.of("stubs/webservice/data/standin-data.json");
    static final Path FILES_DIR = Path.of("stubs/webservice/files");
    static final String API_PATH = "/app-api/api.php", CONTENT_PATH = "/content/question/";
    static final ZoneId ZONE = ZoneOffset.UTC;
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter EXPIRY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
    static final Pattern FILE_NAME = Pattern.compile("[A-Za-z0-9._~-]{14}");
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    static final List<String> TABLES = List.of("customers", "workbooks", "entitlements", "chapters", "subchapters",
            "question_objective", "question_subjective", "structured", "structured_items");

    // Keys of each row kind, in the order sent (SERVER.md §3.5-3.7). Every "*_img" key also gets "*_img_size".
    static final String[] LIST_ROW = {"workbook_id", "fk_level_id", "level_name", "fk_subject_id", "subject_name",
            "workbook_code", "workbook_name", "workbook_desc", "image", "triggering_date", "is_trial", "order_date", "work_book_size"};
    static final String[] CHAPTER = {"id", "fk_work_book_id", "chapter_name", "sorting", "deleted"};
    static final String[] SUBCHAPTER = {"id", "fk_chapter_id", "type", "subchapter_name", "sorting", "deleted"};
    static final String[] OBJECTIVE = {"id", "fk_subchapter_id", "question", "question_img", "answer_1", "answer1_img",
            "answer_2", "answer2_img", "answer_3", "answer3_img", "answer_4", "answer4_img", "answer_5", "answer5_img",
            "correct_answer", "explaination", "explaination_img", "sorting", "deleted"};
    static final String[] SUBJECTIVE = {"id", "fk_subchapter_id", "question", "question_img", "answer", "answer_img",
            "explaination", "explaination_img", "lock_status", "lock_date", "created_date", "created_by", "edited_date",
            "edited_by", "sorting", "deleted"};
    static final String[] STRUCTURED = {"id", "fk_subchapter_id", "clarification", "clarification_img", "lock_status",
            "lock_date", "created_date", "created_by", "edited_date", "edited_by", "sorting", "deleted"};
    static final String[] ITEM = {"id", "question_structured_subjective_id", "question", "question_img", "answer",
            "answer_img", "explaination", "explaination_img", "deleted"};

    private final HttpServer server;
    private final ExecutorService pool;
    private final Map<String, List<JSONObject>> db = new HashMap<>();
    private final Map<String, String> lastDownload = new HashMap<>(); // workbook id -> latest download_date handed out
    private final List<JSONObject> feedback = new ArrayList<>(), errorLogs = new ArrayList<>();

    private WebServiceStandIn(int port) throws Exception {
        JSONObject data = new JSONObject(Files.readString(DATA_FILE, UTF_8));
        for (String t : TABLES) {
            List<JSONObject> rows = new ArrayList<>();
            JSONArray a = data.getJSONArray(t);
            for (int i = 0; i < a.length(); i++) rows.add(a.getJSONObject(i));
            db.put(t, rows);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin-http"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext(API_PATH, this::handleApi);
        server.createContext(CONTENT_PATH, this::handleFile);
        server.start();
    }

    // ---- public API ----

    public static WebServiceStandIn start(int port) {
        try {
            return new WebServiceStandIn(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in failed to start: " + e.getMessage(), e);
        }
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public String apiBase() { return "http://127.0.0.1:" + server.getAddress().getPort() + API_PATH + "?action="; }

    public String dataBase() { return "http://127.0.0.1:" + server.getAddress().getPort() + CONTENT_PATH; }

    /** A content edit: content_updated_at becomes later than every download_date handed out for this workbook. */
    public synchronized void touchWorkbook(String workbookId) {
        JSONObject wb = find("workbooks", "id", workbookId);
        if (wb == null) throw new IllegalArgumentException("unknown workbook " + workbookId);
        LocalDateTime t = LocalDateTime.now(ZONE).truncatedTo(ChronoUnit.SECONDS);
        for (String prev : new String[]{lastDownload.get(workbookId), s(wb, "content_updated_at")})
            if (prev != null && !prev.isEmpty() && !t.isAfter(LocalDateTime.parse(prev, TS)))
                t = LocalDateTime.parse(prev, TS).plusSeconds(1);
        put(wb, "content_updated_at", TS.format(t));
    }

    public synchronized List<JSONObject> feedback() { return copy(feedback); }

    public synchronized List<JSONObject> customers() { return copy(db.get("customers")); }

    public synchronized List<JSONObject> errorLogs() { return copy(errorLogs); }

    public static void main(String[] args) throws Exception {
        WebServiceStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Web service stand-in (local runs and tests only) is running.");
        System.out.println("API base:  " + s.apiBase());
        System.out.println("Data base: " + s.dataBase());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handleApi(HttpExchange ex) throws IOException {
        String action = form(ex.getRequestURI().getRawQuery()).getOrDefault("action", "");
        JSONObject out;
        try {
            JSONObject in = request(action, new String(ex.getRequestBody().readAllBytes(), UTF_8));
            synchronized (this) { out = dispatch(action, in); }
        } catch (Exception e) {
            out = fail(action, "server error: " + e);
        }
        send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(UTF_8));
    }

    private void handleFile(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(CONTENT_PATH.length());
        Path f = FILES_DIR.resolve(FILE_NAME.matcher(name).matches() ? name : "-");
        if (f.getParent().equals(FILES_DIR) && Files.isRegularFile(f)) send(ex, 200, "image/png", Files.readAllBytes(f));
        else send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** The "<action>_data" object of the request: form field json, or a raw JSON body. */
    private static JSONObject request(String action, String body) {
        String json = body.trim().startsWith("{") ? body : form(body).get("json");
        try {
            return new JSONObject(json).getJSONObject(action + "_data");
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq > 0) m.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            } catch (IllegalArgumentException ignored) { }
        }
        return m;
    }

    // ---- actions ----

    private JSONObject dispatch(String action, JSONObject in) throws Exception {
        switch (action) {
            case "get_customerid_by_email_password": return login(action, in);
            case "registration": return register(action, in);
            case "checkSecondDevice": return checkSecondDevice(action, in);
            case "get_today_date": {
                LocalDate d = LocalDate.now(ZONE);
                return ok(action).put("day", String.format("%02d", d.getDayOfMonth()))
                        .put("month", String.format("%02d", d.getMonthValue())).put("year", String.format("%04d", d.getYear()));
            }
            case "get_workbooklist_by_cust_id": return workbookList(action, s(in, "cust_id"));
            case "get_workbook": return workbook(action, s(in, "cust_id"), s(in, "work_book_id"));
            case "sendFeedback":
                feedback.add(new JSONObject().put("id", String.valueOf(feedback.size() + 1)).put("email", s(in, "email"))
                        .put("subject", s(in, "subject")).put("body", s(in, "body")).put("created_at", now()));
                return ok(action);
            case "submitErrorLog":
                errorLogs.add(new JSONObject().put("id", String.valueOf(errorLogs.size() + 1))
                        .put("err_log", s(in, "err_log")).put("created_at", now()));
                return ok(action);
            default:
                return action.startsWith("get_workbook_") ? chain(action, s(in, "work_book_id")) : fail(action, "unknown action");
        }
    }

    private JSONObject login(String action, JSONObject in) throws Exception {
        JSONObject c = find("customers", "email", s(in, "email").trim());
        if (c == null || s(in, "email").isBlank() || !s(c, "password").equals(s(in, "passwd")))
            return fail(action, "wrong email or password");
        if (!s(in, "udid").isEmpty()) c.put("active_udid", s(in, "udid"));
        JSONObject user = new JSONObject().put("id_customer", s(c, "id_customer")).put("firstname", s(c, "firstname"))
                .put("lastname", s(c, "lastname")).put("email", s(c, "email"));
        return ok(action).put("data", new JSONObject().put("list", new JSONArray().put(user)));
    }

    private JSONObject register(String action, JSONObject in) throws Exception {
        for (String k : new String[]{"email", "firstname", "lastname", "password"})
            if (s(in, k).isBlank()) return fail(action, "missing " + k);
        String email = s(in, "email").trim();
        if (!EMAIL.matcher(email).matches()) return fail(action, "invalid email");
        if (find("customers", "email", email) != null) return fail(action, "email exists");
        long id = 1 + db.get("customers").stream().mapToLong(c -> Long.parseLong(s(c, "id_customer"))).max().orElse(1000);
        JSONObject c = new JSONObject().put("id_customer", String.valueOf(id)).put("email", email);
        for (String k : new String[]{"password", "firstname", "lastname", "birthday", "newsletter", "optin", "id_lang", "company"})
            c.put(k, s(in, k));
        db.get("customers").add(c.put("created_at", now()));
        return ok(action).put("id_customer", String.valueOf(id));
    }

    private JSONObject checkSecondDevice(String action, JSONObject in) throws Exception {
        String id = s(in, "id_customer");
        JSONObject c = id.isEmpty() ? null : find("customers", "id_customer", id);
        boolean logout = !id.isEmpty() && (c == null                       // account gone
                || (!s(c, "active_udid").isEmpty() && !s(c, "active_udid").equals(s(in, "udid"))));
        return ok(action).put("should_logout", logout ? "1" : "0");
    }

    private JSONObject workbookList(String action, String custId) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject e : db.get("entitlements")) {
            JSONObject wb = find("workbooks", "id", s(e, "workbook_id"));
            if (!s(e, "id_customer").equals(custId) || wb == null) continue;
            JSONObject r = new JSONObject();
            for (String k : LIST_ROW) r.put(k, s(wb, k));
            list.put(r.put("workbook_id", s(wb, "id")).put("image", dataBase() + s(wb, "image_file"))
                    .put("triggering_date", s(wb, "content_updated_at")).put("is_trial", s(e, "is_trial"))
                    .put("order_date", s(e, "order_date")));
        }
        if (list.length() == 0) return fail(action, "no workbooks");
        return ok(action).put("data", new JSONObject().put("list", list));
    }

    private JSONObject workbook(String action, String custId, String wbId) throws Exception {
        JSONObject wb = find("workbooks", "id", wbId), e = null;
        for (JSONObject x : db.get("entitlements"))
            if (s(x, "id_customer").equals(custId) && s(x, "workbook_id").equals(wbId)) e = x;
        if (wb == null || e == null || custId.isEmpty()) return fail(action, "not entitled"); // no "data": the chain stops
        String updated = s(wb, "content_updated_at"), now = now();
        String downloaded = now.compareTo(updated) >= 0 ? now : updated; // never earlier than the content it delivers
        lastDownload.merge(wbId, downloaded, (a, b) -> a.compareTo(b) >= 0 ? a : b);
        JSONObject r = new JSONObject().put("id", wbId);
        for (String k : new String[]{"level_name", "sorting_level", "author_name", "subject_name", "workbook_code", "workbook_name", "workbook_desc"})
            r.put(k, s(wb, k));
        r.put("image", dataBase() + s(wb, "image_file")).put("download_date", downloaded).put("last_update_date", updated)
                .put("is_trial", s(e, "is_trial")).put("expiry_date", EXPIRY.format(LocalDate.parse(s(e, "expiry_date"))));
        return ok(action).put("data", new JSONArray().put(r));
    }

    /** Chain steps 2-9: the workbook's rows joined through chapter and subchapter, in display order. */
    private JSONObject chain(String action, String wbId) throws Exception {
        JSONObject wb = find("workbooks", "id", wbId);
        List<JSONObject> chapters = children("chapters", "fk_work_book_id", wb == null ? List.of() : List.of(wb), "sorting");
        List<JSONObject> subs = children("subchapters", "fk_chapter_id", chapters, "sorting");
        List<JSONObject> rows;
        String[] keys;
        switch (action) {
            case "get_workbook_chapters": rows = chapters; keys = CHAPTER; break;
            case "get_workbook_subchapters": rows = subs; keys = SUBCHAPTER; break;
            case "get_workbook_question_objective": rows = questions("question_objective", subs, "objective"); keys = OBJECTIVE; break;
            case "get_workbook_question_subjective": rows = questions("question_subjective", subs, "subjective"); keys = SUBJECTIVE; break;
            case "get_workbook_question_structured_subjective": rows = questions("structured", subs, "subjective-structured"); keys = STRUCTURED; break;
            case "get_workbook_question_structured_subjective_note": rows = questions("structured", subs, "note"); keys = STRUCTURED; break;
            case "get_workbook_question_structured_subjective_questionlist":
                rows = children("structured_items", "question_structured_subjective_id", questions("structured", subs, "subjective-structured"), "seq");
                keys = ITEM; break;
            case "get_workbook_question_structured_subjective_questionlist_note":
                rows = children("structured_items", "question_structured_subjective_id", questions("structured", subs, "note"), "seq");
                keys = ITEM; break;
            default: return fail(action, "unknown action");
        }
        JSONArray data = new JSONArray();
        for (JSONObject r : rows) data.put(row(r, keys));
        return (wb == null ? fail(action, "unknown workbook") : ok(action)).put("data", data);
    }

    private List<JSONObject> questions(String table, List<JSONObject> subs, String type) {
        return children(table, "fk_subchapter_id", subs.stream().filter(x -> s(x, "type").equals(type)).toList(), "sorting");
    }

    /** Rows of table whose fk is one of the parents, ordered by parent position, then by orderKey (stable). */
    private List<JSONObject> children(String table, String fk, List<JSONObject> parents, String orderKey) {
        List<String> ids = parents.stream().map(p -> s(p, "id")).toList();
        return db.get(table).stream().filter(r -> ids.contains(s(r, fk)))
                .sorted(Comparator.comparingInt((JSONObject r) -> ids.indexOf(s(r, fk))).thenComparingInt(r -> num(r, orderKey)))
                .toList();
    }

    /** One row with every key: "" for empty values, image names as full URLs plus "<field>_size" (KB). */
    private JSONObject row(JSONObject src, String[] keys) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            String v = s(src, k);
            if (k.endsWith("_img")) {
                o.put(k, v.isEmpty() ? "" : dataBase() + v);
                o.put(k + "_size", v.isEmpty() ? "0" : String.valueOf((Files.size(FILES_DIR.resolve(v)) + 1023) / 1024));
            } else if (k.equals("sorting") || k.equals("deleted")) o.put(k, String.valueOf(num(src, k)));
            else if (k.equals("lock_status")) o.put(k, v.isEmpty() ? "0" : v);
            else o.put(k, v);
        }
        return o;
    }

    // ---- helpers ----

    /** First row of table whose key equals value (emails compared ignoring case), or null. */
    private JSONObject find(String table, String key, String value) {
        for (JSONObject r : db.get(table))
            if (key.equals("email") ? s(r, key).equalsIgnoreCase(value) : s(r, key).equals(value)) return r;
        return null;
    }

    /** Value as text: "" for missing or null, integral numbers without ".0". */
    static String s(JSONObject o, String k) {
        Object v = o == null ? null : o.opt(k);
        if (v == null || v == JSONObject.NULL) return "";
        if (v instanceof Number n && n.doubleValue() == Math.rint(n.doubleValue())) return String.valueOf(n.longValue());
        return v.toString();
    }

    static int num(JSONObject o, String k) { return s(o, k).isEmpty() ? 0 : Integer.parseInt(s(o, k)); }

    static String now() { return TS.format(LocalDateTime.now(ZONE)); }

    static JSONObject ok(String action) { return put(put(new JSONObject(), "result", "1"), "action", action); }

    static JSONObject fail(String action, String message) {
        return put(put(put(new JSONObject(), "result", "0"), "action", action), "message", message);
    }

    static JSONObject put(JSONObject o, String k, Object v) {
        try {
            return o.put(k, v);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static List<JSONObject> copy(List<JSONObject> l) {
        List<JSONObject> out = new ArrayList<>();
        try {
            for (JSONObject o : l) out.add(new JSONObject(o.toString()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
