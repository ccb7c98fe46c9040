/*
 * StubServer: the replacement for the app's backend, which cannot be had. A small HTTP server
 * (JDK only) that holds its own data (users, version record, ranking lists, messages, articles,
 * collections) and computes every reply from the request and that data.
 *
 * Requests are POSTs to .../<Group>/<Call>/<URL-encoded request XML>; what precedes the last three
 * path segments ("/AppCom/", "/AppOpr/") is ignored. Replies are UTF-8 XML:
 * <root><Field>v</Field></root> or <root><item>...</item>...</root>.
 *
 * Run: java stubs/stubserver/StubServer.java [port]   (default 18765)
 * Tests: new StubServer(port), change the public data, start(), ..., stop().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class StubServer {

    public static class User {
        public String SysID, UserName, Password;
        public boolean member;
        public int points;

        public User(String sysId, String userName, String password, boolean member, int points) {
            SysID = sysId;
            UserName = userName;
            Password = password;
            this.member = member;
            this.points = points;
        }
    }

    /** A row of a ranking list (Putong/getLibraryList). */
    public static class LibraryRow {
        public String LibraryID, UserName, Title, Score;

        public LibraryRow(String libraryId, String userName, String title, String score) {
            LibraryID = libraryId;
            UserName = userName;
            Title = title;
            Score = score;
        }
    }

    /** A system message (Putong/getForumMessage). */
    public static class ForumMessage {
        public String SysID, Title, Content, CreateTime;

        public ForumMessage(String sysId, String title, String content, String createTime) {
            SysID = sysId;
            Title = title;
            Content = content;
            CreateTime = createTime;
        }
    }

    /** The newest version (Main/GetAppVer). */
    public String verName = "1.0.0", downUrl, updateType = "0";
    /** Users by SysID. */
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    /** Ranking lists for LibraryType "1" and "2". */
    public final List<LibraryRow> libraryList1 = new ArrayList<LibraryRow>(), libraryList2 = new ArrayList<LibraryRow>();
    /** Each user's messages in order, by user SysID. */
    public final Map<String, List<ForumMessage>> messages = new LinkedHashMap<String, List<ForumMessage>>();
    /** Article texts by id. */
    public final Map<String, String> articles = new LinkedHashMap<String, String>();
    /** Collected: Arrays.asList(RelateID, RelateType, UserID). */
    public final Set<List<String>> collected = new HashSet<List<String>>();
    /** Usage reports received (Main/UserStat). */
    public final List<Map<String, String>> userStats = new ArrayList<Map<String, String>>();

    private final int port;
    private HttpServer server;

    public StubServer(int port) {
        this.port = port;
        downUrl = "http://localhost:" + port + "/Public/download/yanjiang.apk";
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
            m1.add(new ForumMessage("" + i, "系统消息" + i, "您的朗诵作品收到第" + i + "条点评。", String.format("2024-03-%02d 09:00", i)));
        }
        messages.put("1001", m1);
        messages.put("1002", new ArrayList<ForumMessage>(Arrays.asList(
                new ForumMessage("13", "欢迎加入", "欢迎来到朗诵口才论坛。", "2024-04-01 10:00"),
                new ForumMessage("14", "积分提醒", "收藏或拷贝稿件每次消耗50积分。", "2024-04-02 10:00"),
                new ForumMessage("15", "作品点评", "您的作品《乡愁》获得了87分。", "2024-04-03 10:00"))));
        articles.put("1", "静夜思\n李白\n床前明月光，疑是地上霜。\n举头望明月，低头思故乡。");
        articles.put("2", "春晓\n孟浩然\n春眠不觉晓，处处闻啼鸟。\n夜来风雨声，花落知多少。");
        articles.put("3", "登鹳雀楼\n王之涣\n白日依山尽，黄河入海流。\n欲穷千里目，更上一层楼。");
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    String[] seg = ex.getRequestURI().getRawPath().split("/");
                    String reply;
                    synchronized (StubServer.this) {
                        reply = seg.length < 3 ? null : answer(seg[seg.length - 3] + "/" + seg[seg.length - 2],
                                parse(URLDecoder.decode(seg[seg.length - 1], "UTF-8")));
                    }
                    byte[] body = (reply == null ? "not found" : reply).getBytes(StandardCharsets.UTF_8);
                    ex.getResponseHeaders().set("Content-Type", (reply != null && reply.startsWith("<root>")
                            ? "text/xml" : "text/plain") + "; charset=utf-8");
                    ex.sendResponseHeaders(reply == null ? 404 : 200, body.length);
                    ex.getResponseBody().write(body);
                } catch (Exception e) {
                    e.printStackTrace();
                    ex.sendResponseHeaders(500, -1);
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The reply to one call, or null for an unknown call or article. */
    private String answer(String call, Map<String, String> p) {
        if (call.equals("Main/GetAppVer")) {
            return model("VerName", verName, "DownUrl", downUrl, "UpdateType", updateType);
        } else if (call.equals("Main/UserStat")) {
            userStats.add(p);
            return model("Return", "true");
        } else if (call.equals("Main/Login")) {
            for (User u : users.values()) {
                if (u.UserName.equals(p.get("UserName")) && u.Password.equals(p.get("Password"))) {
                    return model("Return", "true", "SysID", u.SysID, "IfMember", u.member ? "1" : "0");
                }
            }
            return model("Return", "false");
        } else if (call.equals("Main/ExpendIntegral")) {
            User u = users.get(p.get("UserID"));
            if (u == null) {
                return model("Return", "false");
            }
            if (u.points < 50) {
                return model("Return", "noIntegral");
            }
            u.points -= 50;
            return model("Return", "true");
        } else if (call.equals("Putong/getLibraryList")) {
            List<String[]> rows = new ArrayList<String[]>();
            for (LibraryRow r : "1".equals(p.get("LibraryType")) ? libraryList1
                    : "2".equals(p.get("LibraryType")) ? libraryList2 : new ArrayList<LibraryRow>()) {
                rows.add(new String[]{"LibraryID", r.LibraryID, "UserName", r.UserName, "Title", r.Title, "Score", r.Score});
            }
            return list(rows, "LibraryID");
        } else if (call.equals("Putong/getForumMessage")) {
            // The page of 10 after the message whose SysID is MessageID ("0": from the start).
            List<ForumMessage> all = messages.containsKey(p.get("UserID")) ? messages.get(p.get("UserID"))
                    : new ArrayList<ForumMessage>();
            int from = "0".equals(p.get("MessageID")) ? 0 : all.size();
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).SysID.equals(p.get("MessageID"))) {
                    from = i + 1;
                }
            }
            List<String[]> rows = new ArrayList<String[]>();
            for (ForumMessage m : all.subList(from, Math.min(all.size(), from + 10))) {
                rows.add(new String[]{"SysID", m.SysID, "Title", m.Title, "Content", m.Content, "CreateTime", m.CreateTime});
            }
            return list(rows, "SysID");
        }
        List<String> key = Arrays.asList(p.get("RelateID"), p.get("RelateType"), p.get("UserID"));
        if (call.equals("Yanjiang/getCollect")) {
            return model("Return", collected.contains(key) ? "true" : "false");
        } else if (call.equals("Yanjiang/setCollect")) {
            if (collected.remove(key)) {
                return model("Return", "del");
            }
            collected.add(key);
            return model("Return", "add");
        } else if (call.equals("Yanjiang/getGaojianDetail")) {
            return articles.get(p.get("SysID"));
        }
        return null;
    }

    /** The request XML's root children, name to text. */
    private static Map<String, String> parse(String xml) throws Exception {
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement().getChildNodes();
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                map.put(n.getNodeName(), n.getTextContent());
            }
        }
        return map;
    }

    private static String model(String... kv) {
        return "<root>" + fields(kv) + "</root>";
    }

    /** One item per row; an empty list is one item whose key field is "noData". */
    private static String list(List<String[]> rows, String key) {
        StringBuilder sb = new StringBuilder("<root>");
        if (rows.isEmpty()) {
            rows.add(new String[]{key, "noData"});
        }
        for (String[] row : rows) {
            sb.append("<item>").append(fields(row)).append("</item>");
        }
        return sb.append("</root>").toString();
    }

    private static String fields(String... kv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            String v = kv[i + 1] == null ? "" : kv[i + 1].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            sb.append('<').append(kv[i]).append('>').append(v).append("</").append(kv[i]).append('>');
        }
        return sb.toString();
    }

    public static void main(String[] args) throws IOException {
        new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 18765).start();
        System.out.println("StubServer listening on http://localhost:" + (args.length > 0 ? args[0] : "18765") + "/");
    }
}
