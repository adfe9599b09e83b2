/*
 * Stand-in for the app's OA web service and its mobile-management service: a small SOAP 1.1
 * server on the JDK's HTTP server, answering the methods the app calls from the seed data in
 * stubs/oaserver/data. It is not the real back-end; each area registers its methods from its own
 * class (WebInfoMethods, ...).
 */
package oastub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

public class OaStubServer {

    /** A web method: gets the SOAP properties by name, answers the result string. */
    public interface Method {
        String call(Map<String, String> props) throws Exception;
    }

    public static final int PORT = Integer.getInteger("oastub.port", 18765);
    public static final String BASE = "http://127.0.0.1:" + PORT;
    /** Must equal the app's WS_ValidateData string. */
    public static final String VALIDATE_DATA = "mobileoa_validate";

    /** The service addresses of the app's res/values/strings.xml; SOAP is answered only there. */
    private static final List<String> SERVICES = java.util.Arrays.asList("/oa/services/OAWebService",
            "/oa/OAWebService.asmx", "/mobile/services/MobileManager");
    private static final Map<String, Method> methods = new ConcurrentHashMap<String, Method>();
    private static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private static final AtomicInteger fileSeq = new AtomicInteger();
    private static HttpServer server;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("OA stand-in listening on " + BASE);
    }

    /** Starts the server once and loads the seed data; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/oa/", OaStubServer::soap);
        server.createContext("/mobile/", OaStubServer::soap);
        server.createContext("/file/", OaStubServer::file);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    /** Loads the seed data anew, so every area starts from its seed state. */
    public static synchronized void reset() {
        methods.clear();
        files.clear();
        Users.register();
        LoginMethods.register();
        WebInfoMethods.register();
        MobileMethods.register();
        MailMethods.register();
        ScheduleMethods.register();
        TodoMethods.register();
    }

    public static void register(String name, Method m) {
        methods.put(name, m);
    }

    // ---- helpers for the method classes ----

    /** Parses a data file of stubs/oaserver/data. */
    public static Element data(String name) {
        File f = new File(System.getProperty("oastub.data", "stubs/oaserver/data"), name);
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalStateException("seed data " + f, e);
        }
    }

    /** The element children of e with the given tag name (all when tag is null). */
    public static List<Element> children(Element e, String tag) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (tag == null || tag.equals(n.getNodeName()))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    /** The child elements of the ParasXml document, by name. */
    public static Map<String, String> paras(Map<String, String> props) throws Exception {
        Map<String, String> map = new LinkedHashMap<String, String>();
        String xml = props.get("ParasXml");
        if (xml == null) {
            return map;
        }
        xml = xml.replaceFirst("^<\\?xml[^>]*\\?>", "");
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        for (Element c : children(root, null)) {
            map.put(c.getNodeName(), c.getTextContent());
        }
        return map;
    }

    public static String ok(String userArea) {
        return "<ReturnInfo><Status>True</Status><Description></Description></ReturnInfo><UserArea>"
                + userArea + "</UserArea>";
    }

    public static String fail(String description) {
        return "<ReturnInfo><Status>False</Status><Description>" + esc(description)
                + "</Description></ReturnInfo>";
    }

    public static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static String cdata(String s) {
        return "<![CDATA[" + (s == null ? "" : s) + "]]>";
    }

    /** An element with escaped text. */
    public static String el(String tag, String text) {
        return "<" + tag + ">" + esc(text) + "</" + tag + ">";
    }

    /** Keeps a file for download and gives its absolute address (the name percent-encoded, as HTTP wants ASCII). */
    public static String putFile(String name, byte[] content) {
        int seq = fileSeq.incrementAndGet();
        files.put(seq + "/" + name, content);
        return BASE + "/file/" + seq + "/" + java.net.URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    // ---- HTTP ----

    private static void file(HttpExchange ex) throws IOException {
        String path = java.net.URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/file/".length()),
                "UTF-8");
        byte[] body = files.get(path);
        if (body == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/octet-stream", body);
        }
    }

    private static void soap(HttpExchange ex) throws IOException {
        if (!SERVICES.contains(ex.getRequestURI().getPath())) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = "";
        String ns = "";
        String result;
        try (InputStream in = ex.getRequestBody()) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(in);
            Element body = null;
            for (Element e : children(doc.getDocumentElement(), null)) {
                if ("Body".equals(e.getLocalName())) {
                    body = e;
                }
            }
            Element call = children(body, null).get(0);
            name = call.getLocalName();
            ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
            Map<String, String> props = new LinkedHashMap<String, String>();
            for (Element p : children(call, null)) {
                props.put(p.getLocalName(), p.getTextContent());
            }
            Method m = methods.get(name);
            if (m == null) {
                result = fail("未知的方法：" + name);
            } else if (props.containsKey("ValidateData") && !VALIDATE_DATA.equals(props.get("ValidateData"))) {
                result = fail("验证数据错误");
            } else {
                result = m.call(props);
            }
        } catch (Exception e) {
            result = fail("请求有误：" + e);
        }
        String reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<n:" + name + "Response xmlns:n=\"" + esc(ns) + "\"><n:return>" + esc(result)
                + "</n:return></n:" + name + "Response></soap:Body></soap:Envelope>";
        send(ex, 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
