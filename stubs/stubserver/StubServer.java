/*
 * StubServer: the replacement for the app's backend, which cannot be had. A small HTTP server
 * (JDK only) that holds its own data (users, version record, ranking lists, messages, articles,
 * collections) and computes every reply from the request and that data.
 *
 * Requests are POSTs to .../<Group>/<Call>/<URL-encoded request XML>; whatever precedes the last
 * three path segments ("/AppCom/", "/AppOpr/") is ignored. Replies are UTF-8 XML:
 * <root><Field>v</Field></root> or <root><item>...</item>...</root>.
 *
 * Run: java stubs/stubserver/StubServer.java [port]   (default 18765)
 * Tests: new StubServer(port), change the public data, start(), ..., stop().
 * The handler holds the lock of the StubServer object; hold it too when changing data while running.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class StubServer {

    public static final int DEFAULT_PORT = 18765;
    static final int PAGE_SIZE = 10;
    static final int EXPEND_POINTS = 50;
    static final List<String> CALLS = Arrays.asList("Main/GetAppVer", "Main/UserStat", "Main/Login",
            "Main/ExpendIntegral", "Putong/getLibraryList", "Putong/getForumMessage",
            "Yanjiang/getCollect", "Yanjiang/setCollect", "Yanjiang/getGaojianDetail");

    /** A user account. */
    public static class User {
        public String SysID;
        public String UserName;
        public String Password;
        public boolean member;
        public int points;

        public User(String sysId, String userName, String password, boolean member, int points) {
            this.SysID = sysId;
            this.UserName = userName;
            this.Password = password;
            this.member = member;
            this.points = points;
        }
    }

    /** A row of a ranking list (Putong/getLibraryList). */
    public static class LibraryRow {
        public String LibraryID;
        public String UserName;
        public String Title;
        public String Score;

        public LibraryRow(String libraryId, String userName, String title, String score) {
            this.LibraryID = libraryId;
            this.UserName = userName;
            this.Title = title;
            this.Score = score;
        }
    }

    /** A forum message (Putong/getForumMessage). */
    public static class ForumMessage {
        public String SysID;
        public String Title;
        public String Content;
        public String CreateTime;

        public ForumMessage(String sysId, String title, String content, String createTime) {
            this.SysID = sysId;
            this.Title = title;
            this.Content = content;
            this.CreateTime = createTime;
        }
    }

    // ---- data (public: tests may change it) ----

    /** Version record for Main/GetAppVer. */
    public String verName = "1.0.0";
    public String downUrl;
    public String updateType = "0";

    /** Users by SysID. */
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    /** Ranking list for LibraryType "1". */
    public final List<LibraryRow> libraryList1 = new ArrayList<LibraryRow>();
    /** Ranking list for LibraryType "2". */
    public final List<LibraryRow> libraryList2 = new ArrayList<LibraryRow>();
    /** Each user's messages in order, by user SysID. */
    public final Map<String, List<ForumMessage>> messages = new LinkedHashMap<String, List<ForumMessage>>();
    /** Article texts by article id (Yanjiang/getGaojianDetail SysID). */
    public final Map<String, String> articles = new LinkedHashMap<String, String>();
    /** Collected triples: Arrays.asList(RelateID, RelateType, UserID). */
    public final Set<List<String>> collected = new LinkedHashSet<List<String>>();
    /** Usage reports received by Main/UserStat, each its parameters in order. */
    public final List<Map<String, String>> userStats = new ArrayList<Map<String, String>>();

    private final int port;
    private HttpServer server;

    public StubServer(int port) {
        this.port = port;
        this.downUrl = defaultDownUrl(port);
        seed();
    }

    private void seed() {
        users.put("1001", new User("1001", "member", "123456", true, 0));
        users.put("1002", new User("1002", "guest", "123456", false, 120));

        libraryList1.add(new LibraryRow("101", "朗诵者小林", "再别康桥", "98"));
        libraryList1.add(new LibraryRow("102", "春风", "将进酒", "95"));
        libraryList1.add(new LibraryRow("103", "member", "沁园春·雪", "92"));
        libraryList1.add(new LibraryRow("104", "晨读", "少年中国说", "90"));
        libraryList1.add(new LibraryRow("105", "guest", "乡愁", "87"));
        libraryList2.add(new LibraryRow("201", "清泉", "致橡树", "96"));
        libraryList2.add(new LibraryRow("202", "朗诵者小林", "春", "91"));
        libraryList2.add(new LibraryRow("203", "晨读", "假如生活欺骗了你", "88"));

        List<ForumMessage> m1 = new ArrayList<ForumMessage>();
        for (int i = 1; i <= 12; i++) {
            m1.add(new ForumMessage(String.valueOf(i), "系统消息" + i, "您的朗诵作品收到第" + i + "条点评。",
                    String.format("2024-03-%02d 09:00:00", i)));
        }
        messages.put("1001", m1);
        List<ForumMessage> m2 = new ArrayList<ForumMessage>();
        m2.add(new ForumMessage("13", "欢迎加入", "欢迎来到朗诵口才论坛。", "2024-04-01 10:00:00"));
        m2.add(new ForumMessage("14", "积分提醒", "收藏或拷贝稿件每次消耗50积分。", "2024-04-02 10:00:00"));
        m2.add(new ForumMessage("15", "作品点评", "您的作品《乡愁》获得了87分。", "2024-04-03 10:00:00"));
        messages.put("1002", m2);

        articles.put("1", "静夜思\n李白\n床前明月光，疑是地上霜。\n举头望明月，低头思故乡。");
        articles.put("2", "春晓\n孟浩然\n春眠不觉晓，处处闻啼鸟。\n夜来风雨声，花落知多少。");
        articles.put("3", "登鹳雀楼\n王之涣\n白日依山尽，黄河入海流。\n欲穷千里目，更上一层楼。");
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    synchronized (StubServer.this) {
                        serve(exchange);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        send(exchange, 500, "text/plain; charset=utf-8", "server error");
                    } catch (IOException ignored) {
                        // headers already sent
                    }
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        if (port == 0 && defaultDownUrl(0).equals(downUrl)) {
            downUrl = defaultDownUrl(getPort());
        }
    }

    private static String defaultDownUrl(int port) {
        return "http://localhost:" + port + "/Public/download/yanjiang.apk";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The port the server listens on (useful when constructed with 0). */
    public int getPort() {
        return server != null ? server.getAddress().getPort() : port;
    }

    // ---- request handling ----

    private void serve(HttpExchange ex) throws IOException {
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
            send(ex, 405, "text/plain; charset=utf-8", "POST only");
            return;
        }
        String rawPath = ex.getRequestURI().getRawPath();
        String[] seg = rawPath.split("/");
        if (seg.length < 3) {
            send(ex, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        String call = seg[seg.length - 3] + "/" + seg[seg.length - 2];
        if (!CALLS.contains(call)) {
            send(ex, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        Map<String, String> p;
        try {
            p = parseRequest(URLDecoder.decode(seg[seg.length - 1], "UTF-8"));
        } catch (Exception e) {
            send(ex, 400, "text/plain; charset=utf-8", "bad request XML");
            return;
        }

        if ("Main/GetAppVer".equals(call)) {
            sendXml(ex, model("VerName", verName, "DownUrl", downUrl, "UpdateType", updateType));
        } else if ("Main/UserStat".equals(call)) {
            userStats.add(p);
            sendXml(ex, model("Return", "true"));
        } else if ("Main/Login".equals(call)) {
            sendXml(ex, login(p.get("UserName"), p.get("Password")));
        } else if ("Main/ExpendIntegral".equals(call)) {
            sendXml(ex, model("Return", expendIntegral(p.get("UserID"))));
        } else if ("Putong/getLibraryList".equals(call)) {
            sendXml(ex, libraryList(p.get("LibraryType")));
        } else if ("Putong/getForumMessage".equals(call)) {
            sendXml(ex, forumMessage(p.get("UserID"), p.get("MessageID")));
        } else if ("Yanjiang/getCollect".equals(call)) {
            List<String> key = collectKey(p);
            sendXml(ex, model("Return", collected.contains(key) ? "true" : "false"));
        } else if ("Yanjiang/setCollect".equals(call)) {
            List<String> key = collectKey(p);
            String r;
            if (collected.remove(key)) {
                r = "del";
            } else {
                collected.add(key);
                r = "add";
            }
            sendXml(ex, model("Return", r));
        } else if ("Yanjiang/getGaojianDetail".equals(call)) {
            String text = articles.get(p.get("SysID"));
            if (text == null) {
                send(ex, 404, "text/plain; charset=utf-8", "no such article");
            } else {
                send(ex, 200, "text/plain; charset=utf-8", text);
            }
        }
    }

    private String login(String userName, String password) {
        for (User u : users.values()) {
            if (u.UserName != null && u.UserName.equals(userName)
                    && u.Password != null && u.Password.equals(password)) {
                return model("Return", "true", "SysID", u.SysID, "IfMember", u.member ? "1" : "0");
            }
        }
        return model("Return", "false");
    }

    private String expendIntegral(String userId) {
        User u = userId == null ? null : users.get(userId);
        if (u == null) {
            return "false";
        }
        if (u.points < EXPEND_POINTS) {
            return "noIntegral";
        }
        u.points -= EXPEND_POINTS;
        return "true";
    }

    private String libraryList(String type) {
        List<LibraryRow> rows = "1".equals(type) ? libraryList1 : "2".equals(type) ? libraryList2 : null;
        StringBuilder sb = new StringBuilder("<root>");
        if (rows == null || rows.isEmpty()) {
            sb.append("<item>").append(el("LibraryID", "noData")).append("</item>");
        } else {
            for (LibraryRow r : rows) {
                sb.append("<item>").append(el("LibraryID", r.LibraryID)).append(el("UserName", r.UserName))
                        .append(el("Title", r.Title)).append(el("Score", r.Score)).append("</item>");
            }
        }
        return sb.append("</root>").toString();
    }

    private String forumMessage(String userId, String messageId) {
        List<ForumMessage> all = userId == null ? null : messages.get(userId);
        int from = -1;
        if (all != null) {
            if ("0".equals(messageId)) {
                from = 0;
            } else {
                for (int i = 0; i < all.size(); i++) {
                    if (all.get(i).SysID != null && all.get(i).SysID.equals(messageId)) {
                        from = i + 1;
                        break;
                    }
                }
            }
        }
        StringBuilder sb = new StringBuilder("<root>");
        if (from < 0 || from >= all.size()) {
            sb.append("<item>").append(el("SysID", "noData")).append("</item>");
        } else {
            int to = Math.min(all.size(), from + PAGE_SIZE);
            for (int i = from; i < to; i++) {
                ForumMessage m = all.get(i);
                sb.append("<item>").append(el("SysID", m.SysID)).append(el("Title", m.Title))
                        .append(el("Content", m.Content)).append(el("CreateTime", m.CreateTime)).append("</item>");
            }
        }
        return sb.append("</root>").toString();
    }

    private static List<String> collectKey(Map<String, String> p) {
        return Arrays.asList(nz(p.get("RelateID")), nz(p.get("RelateType")), nz(p.get("UserID")));
    }

    // ---- XML helpers ----

    /** Child elements of the request's root element, name -> text, in order. */
    static Map<String, String> parseRequest(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.setExpandEntityReferences(false);
        DocumentBuilder b = f.newDocumentBuilder();
        Document doc = b.parse(new InputSource(new StringReader(xml)));
        Map<String, String> map = new LinkedHashMap<String, String>();
        NodeList children = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                map.put(((Element) n).getTagName(), n.getTextContent());
            }
        }
        return map;
    }

    private static String model(String... kv) {
        StringBuilder sb = new StringBuilder("<root>");
        for (int i = 0; i + 1 < kv.length; i += 2) {
            sb.append(el(kv[i], kv[i + 1]));
        }
        return sb.append("</root>").toString();
    }

    private static String el(String name, String value) {
        return "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static void sendXml(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/xml; charset=utf-8", body);
    }

    private static void send(HttpExchange ex, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer s = new StubServer(port);
        s.start();
        System.out.println("StubServer listening on http://localhost:" + s.getPort() + "/");
    }
}
