// Stand-in for the TalkTalk talk server, which can't be had: a small working replacement on the
// JDK's HTTP server, for tests and local runs.
//
// Every call is a POST of a flat JSON object of strings; every reply is JSON text, URL-encoded as
// UTF-8 and sent as text/plain. State lives in memory only. One id counter numbers every row of
// every table (and the users), so ids grow across tables the way the app's SQLite queries expect.
package talkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class TalkServer {

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A request body; a missing key reads as "". */
    private record Req(Map<String, String> m) {
        String get(String key) {
            return m.getOrDefault(key, "");
        }
    }

    /** A registered user; the profile is the body of their latest register call. */
    private static final class User {
        final String id;
        Req p;
        int violations;

        User(String id) {
            this.id = id;
        }
    }

    /** A row of talkuser, question_main or question_detail, tied to one conversation. */
    private static final class Row {
        final Map<String, String> f = new LinkedHashMap<>();
        final Set<String> sentTo = new HashSet<>();
        final String conv, host, other;
        int group;   // question_main: bank group, 0 when the text is not from the bank

        Row(String conv, String host, String other) {
            this.conv = conv;
            this.host = host;
            this.other = other;
        }
    }

    private final Object lock = new Object();
    private final Random random = new Random();
    private final List<String[]> bank;
    private final Map<String, Function<Req, String>> routes = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Row> convs = new LinkedHashMap<>();   // by takeuserid
    private final Map<String, Row> topics = new LinkedHashMap<>();  // by mainid
    private final List<Row> details = new ArrayList<>();
    private int seq;
    private HttpServer http;
    private ExecutorService pool;

    private TalkServer(int version) throws IOException {
        this.bank = loadQuestions();
        routes.put("/talktalk/talk_version.php", q -> array(List.of(obj("version", String.valueOf(version)))));
        routes.put("/talktalk3/date.php", q -> LocalDate.now().toString());
        routes.put("/talktalk3/register.php", this::register);
        routes.put("/talktalk3/question.php", this::question);
        routes.put("/talktalk3/question_main.php", this::questionMain);
        routes.put("/talktalk3/question_talkuserreceive.php", q -> receive(convs.values(), q.get("userid"), -1));
        routes.put("/talktalk3/question_mainreceive.php",
                q -> receive(topics.values(), q.get("userid"), lang(q.get("lanuagecode"))));
        routes.put("/talktalk3/question_detailreceive.php", q -> receive(details, q.get("userid"), -1));
        routes.put("/talktalk3/question_return.php", this::questionReturn);
        routes.put("/talktalk3/question_continue.php", this::questionContinue);
        routes.put("/talktalk3/question_delete.php", this::questionDelete);
        routes.put("/talktalk3/violation.php", this::violation);
        routes.put("/talktalk3/mytalk_receive.php", this::mytalkReceive);
        routes.put("/talktalk3/mytalk_main.php", this::mytalkMain);
    }

    public static TalkServer start(int port, int version) throws IOException {
        TalkServer s = new TalkServer(version);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.pool = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdown();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int version = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        System.out.println("http://127.0.0.1:" + start(port, version).port());
    }

    private static List<String[]> loadQuestions() throws IOException {
        try (InputStream in = TalkServer.class.getResourceAsStream("questions.tsv")) {
            if (in == null) {
                throw new IOException("questions.tsv is missing beside TalkServer.class");
            }
            List<String[]> groups = new ArrayList<>();
            for (String line : new String(in.readAllBytes(), UTF_8).split("\r?\n")) {
                String[] texts = line.split("\t", -1);
                if (texts.length != 5) {
                    throw new IOException("questions.tsv line " + (groups.size() + 1) + ": need 5 tab-separated texts");
                }
                groups.add(texts);
            }
            return groups;
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!ex.getRequestMethod().equals("POST")) {
                send(ex, 200, "TalkTalk stand-in server");   // the app's connection check is a GET
                return;
            }
            Function<Req, String> route = routes.get(ex.getRequestURI().getPath());
            if (route == null) {
                send(ex, 404, "not found");
                return;
            }
            Req q = new Req(parse(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
            String reply;
            synchronized (lock) {
                reply = route.apply(q);
            }
            send(ex, 200, URLEncoder.encode(reply, UTF_8));
        } catch (RuntimeException e) {   // e.g. a broken unicode escape in the body
            send(ex, 400, "bad request: " + e);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    // ---- endpoints (called under lock) ----

    private String register(Req q) {
        User u = users.get(q.get("userid"));
        if (u == null) {
            u = new User(nextId());
            users.put(u.id, u);
        }
        u.p = q;   // name, gender, country (code 0..4), mytalk, AID, DeviceID, AndroidIID
        return json(obj("ck", "ok", "userid", u.id));
    }

    private String question(Req q) {
        int group = random.nextInt(bank.size());
        return json(obj("question", bank.get(group)[Math.max(lang(q.get("lanuagecode")), 0)],
                "question_group", String.valueOf(group + 1)));
    }

    private String questionMain(Req q) {
        User sender = users.get(q.get("userid"));
        int group = group(q.get("questiongroupid"));
        if (sender == null || group == 0) {
            return json(obj("ck", "error"));
        }
        boolean sameCountry = q.get("sendcontury").equals("1");
        List<User> pool = new ArrayList<>();
        for (User u : users.values()) {
            if (u != sender && u.p.get("gender").equals(q.get("sendgender"))
                    && u.p.get("country").equals(sender.p.get("country")) == sameCountry) {
                pool.add(u);
            }
        }
        if (pool.isEmpty()) {
            return json(obj("ck", "none"));
        }
        Row conv = conversation(sender, pool.get(random.nextInt(pool.size())));
        int lang = Math.max(lang(q.get("lanuagecode")), 0);
        Row topic = topic(conv, group, bank.get(group - 1)[lang]);
        answer(topic, sender.id, conv.other, "h", q.get("content"));
        return json(obj("ck", "ok"));
    }

    private String questionReturn(Req q) {
        Row topic = topics.get(q.get("mainid"));
        if (topic == null) {
            return json(obj("ck", "error"));
        }
        answer(topic, q.get("userid"), q.get("otherid"), q.get("type"), q.get("content"));
        return json(obj("ck", "ok"));
    }

    private String questionContinue(Req q) {
        Row conv = convs.get(q.get("takeuserid"));
        int group = group(q.get("questiongroupid"));
        if (conv == null || group == 0) {
            return json(obj("ck", "error"));
        }
        int lang = Math.max(lang(q.get("lanuagecode")), 0);
        Row topic = topic(conv, group, bank.get(group - 1)[lang]);
        boolean byHost = q.get("userid").equals(conv.host);
        answer(topic, q.get("userid"), byHost ? conv.other : conv.host, byHost ? "h" : "c", q.get("content"));
        return json(obj("ck", "ok"));
    }

    private String questionDelete(Req q) {
        String key = q.get("takeuserid");
        convs.remove(key);
        topics.values().removeIf(r -> r.conv.equals(key));
        details.removeIf(r -> r.conv.equals(key));
        User reported = users.get(q.get("deluser"));
        if (reported != null) {
            reported.violations++;
        }
        return json(obj("ck", "ok"));
    }

    private String violation(Req q) {
        User u = users.get(q.get("userid"));
        return json(obj("Violation", String.valueOf(u == null ? 0 : u.violations)));
    }

    private String mytalkReceive(Req q) {
        List<Map<String, String>> out = new ArrayList<>();
        for (User u : users.values()) {
            if (!u.id.equals(q.get("userid")) && !u.p.get("mytalk").isEmpty()) {
                out.add(obj("name", u.p.get("name"), "mytalk", u.p.get("mytalk"), "userid", u.id,
                        "gender", u.p.get("gender")));
            }
        }
        return array(out);
    }

    private String mytalkMain(Req q) {
        User owner = users.get(q.get("Muserid"));
        User replier = users.get(q.get("userid"));
        if (owner == null || replier == null) {
            return json(obj("ck", "error"));
        }
        Row conv = conversation(replier, owner);
        answer(topic(conv, 0, owner.p.get("mytalk")), replier.id, owner.id, "h", q.get("content"));
        return json(obj("ck", "ok"));
    }

    /** Rows of the user's conversations not yet sent to that user; lang >= 0 localizes hostquestion. */
    private String receive(Iterable<Row> rows, String user, int lang) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Row r : rows) {
            if ((user.equals(r.host) || user.equals(r.other)) && r.sentTo.add(user)) {
                Map<String, String> m = new LinkedHashMap<>(r.f);
                if (r.group > 0 && lang >= 0) {
                    m.put("hostquestion", bank.get(r.group - 1)[lang]);
                }
                out.add(m);
            }
        }
        return array(out);
    }

    // ---- rows ----

    private Row conversation(User host, User other) {
        String id = nextId();
        Row r = new Row(id, host.id, other.id);
        r.f.putAll(obj("id", id, "takeuserid", id, "userid", host.id, "otherid", other.id,
                "host_sync", "1", "client_sync", "0", "credatetime", now(),
                "hostname", host.p.get("name"), "clientname", other.p.get("name")));
        convs.put(id, r);
        return r;
    }

    private Row topic(Row conv, int group, String text) {
        String id = nextId();
        Row r = new Row(conv.conv, conv.host, conv.other);
        r.group = group;
        r.f.putAll(obj("id", id, "takeuserid", conv.conv, "mainid", id, "questionid", String.valueOf(group),
                "userid", conv.host, "otherid", conv.other, "host_sync", "1", "client_sync", "0",
                "credatetime", now(), "hostquestion", text, "clientquestion", text));
        topics.put(id, r);
        return r;
    }

    private void answer(Row topic, String from, String to, String type, String text) {
        Row r = new Row(topic.conv, topic.host, topic.other);
        r.f.putAll(obj("id", nextId(), "mainid", topic.f.get("mainid"), "userid", from, "otherid", to,
                "type", type, "answer", text, "host_sync", "1", "client_sync", "0", "credatetime", now()));
        details.add(r);
    }

    private String nextId() {
        return String.valueOf(++seq);
    }

    private static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    /** A language code 0..4, or -1 when the text is not one. */
    private static int lang(String code) {
        return code.length() == 1 && code.charAt(0) >= '0' && code.charAt(0) <= '4' ? code.charAt(0) - '0' : -1;
    }

    /** A bank group id 1..n, or 0 when the text is not one. */
    private int group(String id) {
        try {
            int g = Integer.parseInt(id.trim());
            return g >= 1 && g <= bank.size() ? g : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- JSON ----

    /** "key": "string" or "key": bare-value pairs of a flat JSON object (org.json's toString output). */
    private static final Pattern PAIR = Pattern.compile(
            "\"((?:[^\"\\\\]++|\\\\.)*+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]++|\\\\.)*+)\"|([^,}\\s]*))");

    /** Parses a flat JSON object; string values are unescaped, bare values (numbers, true) kept as text. */
    static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        for (Matcher p = PAIR.matcher(s); p.find(); ) {
            String bare = p.group(3);
            m.put(unescape(p.group(1)), p.group(2) != null ? unescape(p.group(2)) : bare.equals("null") ? "" : bare);
        }
        return m;
    }

    private static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                b.append(c);
            } else if (s.charAt(++i) == 'u') {
                b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                int k = "nrtbf".indexOf(s.charAt(i));
                b.append(k >= 0 ? "\n\r\t\b\f".charAt(k) : s.charAt(i));   // else \" \\ \/
            }
        }
        return b.toString();
    }

    private static Map<String, String> obj(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    static String json(Map<String, String> m) {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, String> e : m.entrySet()) {
            quote(b.append(b.length() > 1 ? "," : ""), e.getKey()).append(':');
            quote(b, e.getValue());
        }
        return b.append('}').toString();
    }

    static String array(List<Map<String, String>> rows) {
        List<String> parts = new ArrayList<>();
        rows.forEach(r -> parts.add(json(r)));
        return "[" + String.join(",", parts) + "]";
    }

    private static StringBuilder quote(StringBuilder b, String s) {
        b.append('"');
        for (char c : (s == null ? "" : s).toCharArray()) {
            int k = "\"\\\n\r\t\b\f".indexOf(c);
            if (k >= 0) {
                b.append('\\').append("\"\\nrtbf".charAt(k));
            } else {
                b.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return b.append('"');
    }
}
