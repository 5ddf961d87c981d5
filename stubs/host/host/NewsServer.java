// Replacement for the news servers and stand-in for the ad server, which can't be had here.
// It answers the app's own URLs (HTTP on port 80, HTTPS on 443, on the names that Hosts points at
// this machine) from the data store data/news.xml and the ad data file data/ads.xml. Every answer
// is derived from them; paths in them become URLs on the host that was asked.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class NewsServer {

    private final List<Element> articles, columns, greetings, messages;
    private final Element housead, splash;
    private final Map<String, Integer> reads = new ConcurrentHashMap<String, Integer>();
    private static volatile String badRequest;
    private static volatile long badDelay;
    private static volatile int badBytes;

    private NewsServer(File data) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Element news = factory.newDocumentBuilder().parse(new File(data, "news.xml")).getDocumentElement();
        Element ads = factory.newDocumentBuilder().parse(new File(data, "ads.xml")).getDocumentElement();
        articles = children(news, "article");
        columns = children(news, "column");
        greetings = children(news, "greeting");
        messages = children(ads, "message");
        housead = children(ads, "housead").get(0);
        splash = children(ads, "splash").get(0);
        for (Element a : articles) reads.put(a.getAttribute("id"), Integer.parseInt(a.getAttribute("reads")));
        articles.sort(Comparator.comparing((Element a) -> a.getAttribute("date")).reversed());
    }

    /**
     * Starts the servers once per JVM, from the files that the system properties hosts.dir
     * (server.jks, made by Hosts) and stubs.data (the data store) name.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty("host.servers.started") != null) return;
        NewsServer server = new NewsServer(new File(System.getProperty("stubs.data")));

        KeyStore keys = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(new File(System.getProperty("hosts.dir"), "server.jks"))) {
            keys.load(in, Hosts.PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, Hosts.PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", server::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.setProperty("host.servers.started", "true");
    }

    /**
     * For tests: answers to requests whose path and query contain {@code request} come {@code delay}
     * ms late and break off after {@code bytes} bytes of the body (-1: the whole body; -2: the
     * connection is closed with no answer at all). A null request answers all well again.
     */
    public static void answerBadly(String request, long delay, int bytes) {
        badDelay = delay;
        badBytes = bytes;
        badRequest = request;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String bad = badRequest;
        int cut = -1;
        if (bad != null && exchange.getRequestURI().toString().contains(bad)) {
            cut = badBytes;
            try {
                Thread.sleep(badDelay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (cut == -2) {
            exchange.close();
            return;
        }
        String base = (exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://")
                + exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String type = "text/xml; charset=utf-8";
        StringBuilder out = new StringBuilder();
        byte[] body = null;
        try {
            if (path.endsWith(".png")) {
                type = "image/png";
                body = png(path);
            } else if (path.endsWith("/mobfeed.aspx")) {
                feed(out, base, q.get("r"), null, true);
            } else if (path.endsWith("/mobarhiva.aspx")) {
                feed(out, base, q.get("r"), archiveDay(q.get("dat")), false);
            } else if (path.endsWith("/mobnaj.aspx")) {
                mostRead(out);
            } else if (path.endsWith("/mobvijest.aspx")) {
                article(out, base, q.get("id"));
            } else if (path.endsWith("/mobkolfeed.aspx")) {
                columnFeed(out, base);
            } else if (path.endsWith("/mobkolumna.aspx")) {
                column(out, base, q.get("id"));
            } else if (path.endsWith("/mobbebefeed.aspx")) {
                greetingFeed(out, base);
            } else if (path.endsWith("/requestad.aspx")) {
                message(out, base, Integer.parseInt(q.get("no")));
            } else if (path.endsWith("/requestsplash.aspx")) {
                splashAd(out, base, q.get("dim"));
            } else if (path.endsWith("/requesthad.aspx")) {
                type = "text/plain; charset=utf-8";
                out.append(url(base, housead.getAttribute("photo"))).append(',')
                        .append(url(base, housead.getAttribute("link")));
            } else {
                type = "text/html; charset=utf-8";
                page(out, path, q.get("u"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        if (body == null) body = out.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        if (cut >= 0) {
            // Sent in chunks and then dropped, so the client reads the connection's end as a failure.
            exchange.sendResponseHeaders(200, 0);
            OutputStream os = exchange.getResponseBody();
            os.write(body, 0, Math.min(cut, body.length));
            os.flush();
            throw new IOException("answer cut short for a test");
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    /** Articles of section r (0: all), newest first; of one day ("yyyy-MM-dd") when day is given. */
    private void feed(StringBuilder out, String base, String r, String day, boolean withSection) {
        out.append("<feed>");
        for (Element a : articles) {
            if (!"0".equals(r) && !a.getAttribute("section").equals(r)) continue;
            if (day != null && !a.getAttribute("date").startsWith(day)) continue;
            String photo = firstPhoto(a);
            out.append("<entry>");
            el(out, "id", a.getAttribute("id"));
            el(out, "nadnas", text(a, "nadnas"));
            el(out, "naslov", text(a, "naslov"));
            el(out, "foto", url(base, photo));
            el(out, "tmbfoto", thumbnail(base, photo));
            if (withSection) {
                el(out, "blok", text(a, "blok"));
                el(out, "rubrika", a.getAttribute("section"));
            }
            out.append("</entry>");
        }
        out.append("</feed>");
    }

    private void mostRead(StringBuilder out) {
        List<Element> sorted = new ArrayList<Element>(articles);
        sorted.sort(Comparator.comparing((Element a) -> reads.get(a.getAttribute("id"))).reversed());
        out.append("<feed>");
        for (Element a : sorted.subList(0, Math.min(5, sorted.size()))) {
            out.append("<entry>");
            el(out, "id", a.getAttribute("id"));
            el(out, "naslov", text(a, "naslov"));
            out.append("</entry>");
        }
        out.append("</feed>");
    }

    /** One article; each fetch counts as a read. An unknown id gives a document with no entry. */
    private void article(StringBuilder out, String base, String id) {
        out.append("<vijest>");
        for (Element a : articles) {
            if (!a.getAttribute("id").equals(id)) continue;
            reads.merge(id, 1, Integer::sum);
            out.append("<entry>");
            el(out, "naslov", text(a, "naslov"));
            el(out, "nadnas", text(a, "nadnas"));
            el(out, "podnas", text(a, "podnas"));
            el(out, "tekst", text(a, "tekst"));
            el(out, "datum", displayDate(a.getAttribute("date")));
            el(out, "link", base + "/vijest.aspx?id=" + id);
            for (Element p : children(a, "photo")) {
                el(out, "foto", url(base, p.getAttribute("src")));
                el(out, "id", p.getAttribute("id"));
                el(out, "fotoopis", p.getTextContent());
            }
            boxes(out, a);
            out.append("</entry>");
        }
        out.append("</vijest>");
    }

    private void columnFeed(StringBuilder out, String base) {
        out.append("<feed>");
        for (Element c : columns) {
            out.append("<entry>");
            el(out, "naslovkolumne", text(c, "naslovkolumne"));
            el(out, "naslov", text(c, "naslov"));
            el(out, "kolumnist", c.getAttribute("columnist"));
            el(out, "foto", url(base, c.getAttribute("photo")));
            el(out, "kolumnaid", c.getAttribute("id"));
            el(out, "datum", displayDate(c.getAttribute("date")));
            out.append("</entry>");
        }
        out.append("</feed>");
    }

    private void column(StringBuilder out, String base, String id) {
        out.append("<kolumna>");
        for (Element c : columns) {
            if (!c.getAttribute("id").equals(id)) continue;
            out.append("<entry>");
            el(out, "datum", displayDate(c.getAttribute("date")));
            el(out, "naslovkolumne", text(c, "naslovkolumne"));
            el(out, "naslov", text(c, "naslov"));
            el(out, "tekst", text(c, "tekst"));
            el(out, "kolumnist", c.getAttribute("columnist"));
            el(out, "link", base + "/kolumna.aspx?id=" + id);
            el(out, "foto", url(base, c.getAttribute("photo")));
            boxes(out, c);
            out.append("</entry>");
        }
        out.append("</kolumna>");
    }

    private void greetingFeed(StringBuilder out, String base) {
        out.append("<feed>");
        for (Element g : greetings) {
            out.append("<entry>");
            el(out, "id", g.getAttribute("id"));
            el(out, "nadnas", text(g, "nadnas"));
            el(out, "naslov", text(g, "naslov"));
            el(out, "tmbfoto", thumbnail(base, g.getAttribute("photo")));
            el(out, "foto", url(base, g.getAttribute("photo")));
            out.append("</entry>");
        }
        out.append("</feed>");
    }

    /** The first message whose broj is above no, or none. */
    private void message(StringBuilder out, String base, int no) {
        out.append("<oglasi>");
        for (Element m : messages) {
            if (Integer.parseInt(m.getAttribute("broj")) <= no) continue;
            out.append("<entry>");
            el(out, "broj", m.getAttribute("broj"));
            el(out, "tekst", m.getAttribute("tekst"));
            el(out, "photo", url(base, m.getAttribute("photo")));
            el(out, "link", url(base, m.getAttribute("link")));
            out.append("</entry>");
            break;
        }
        out.append("</oglasi>");
    }

    private void splashAd(StringBuilder out, String base, String dim) {
        out.append("<oglasi>");
        if ((" " + splash.getAttribute("dims") + " ").contains(" " + dim + " ")) {
            out.append("<entry>");
            el(out, "photo", url(base, splash.getAttribute("photo")));
            out.append("</entry>");
        }
        out.append("</oglasi>");
    }

    /** Any other path: a plain page; the comments page names the link it is for. */
    private static void page(StringBuilder out, String path, String link) {
        out.append("<html><body><h3>");
        if (path.endsWith("/mobcomm.aspx")) {
            out.append("Komentari</h3><p>").append(escape(link)).append("</p><p>Još nema komentara.</p>");
        } else {
            out.append(escape(path)).append("</h3>");
        }
        out.append("</body></html>");
    }

    private static void boxes(StringBuilder out, Element e) {
        List<Element> boxes = children(e, "box");
        for (Element b : boxes) el(out, "okvir", b.getTextContent());
    }

    /** A small solid-colour PNG, its colour taken from the path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
        g.fillRect(0, 0, 160, 120);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    private static String firstPhoto(Element a) {
        List<Element> photos = children(a, "photo");
        return photos.isEmpty() ? "" : photos.get(0).getAttribute("src");
    }

    private static String url(String base, String path) {
        return path.isEmpty() ? "" : base + path;
    }

    private static String thumbnail(String base, String path) {
        return path.isEmpty() ? "" : base + "/mala" + path;
    }

    /** MMDDYYYY to yyyy-MM-dd. */
    private static String archiveDay(String dat) {
        return dat.substring(4) + "-" + dat.substring(0, 2) + "-" + dat.substring(2, 4);
    }

    /** yyyy-MM-dd[ HH:mm] to dd.MM.yyyy.[ HH:mm] */
    private static String displayDate(String date) {
        String day = date.substring(8, 10) + "." + date.substring(5, 7) + "." + date.substring(0, 4) + ".";
        return date.length() > 10 ? day + date.substring(10) : day;
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<Element>();
        NodeList nodes = parent.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) list.add((Element) nodes.item(i));
        return list;
    }

    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    private static void el(StringBuilder out, String name, String value) {
        out.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }
}
