/*
 * 替身门户（stand-in portal）：真正的视频门户这里拿不到，本程序代替它回答客户端和本地核心的请求。
 * 所有回答都由旁边的节目单 catalogue.txt 和请求算出；图片和广告 GIF 现画，节目文件现造。
 * 启动：java stubs/portal/PortalServer.java [端口]（默认 8080，在项目根目录下运行）
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

public class PortalServer {
    static final int PAGE_SIZE = 10;
    static final int AD_COUNT = 3;

    final Map<String, String> channels = new LinkedHashMap<>();
    final List<String[]> programmes = new ArrayList<>();
    final AtomicInteger adCounter = new AtomicInteger();
    HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("stand-in portal on http://127.0.0.1:" + port + "/");
    }

    public static PortalServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        PortalServer portal = new PortalServer();
        for (String line : Files.readAllLines(Path.of("stubs/portal/catalogue.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("channel")) portal.channels.put(f[1], f[2]);
            else if (f[0].equals("programme")) portal.programmes.add(f);
        }
        portal.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 16);
        portal.server.createContext("/", portal::handle);
        portal.server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal");
            t.setDaemon(true);
            return t;
        }));
        portal.server.start();
        return portal;
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String host = "http://" + ex.getRequestHeaders().getFirst("Host");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (ex.getRequestMethod().equals("POST"))
                q.putAll(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String path = ex.getRequestURI().getPath();
            if (path.equals("/index")) xml(ex, index(host));
            else if (path.equals("/main")) xml(ex, main(host));
            else if (path.equals("/contents")) xml(ex, contents(host, q.get("ch"), Integer.parseInt(q.getOrDefault("page", "1"))));
            else if (path.equals("/detail")) xml(ex, detail(host, find(q.get("id"))));
            else if (path.equals("/search")) xml(ex, search(host, q.getOrDefault("kw", "")));
            else if (path.equals("/img")) send(ex, "image/png", image(q.get("id")));
            else if (path.equals("/ad")) ad(ex, host, q.get("n"));
            else if (path.startsWith("/media/")) send(ex, "video/3gpp", media(find(path.substring(7).replace(".3gp", ""))));
            else if (path.equals("/wap")) html(ex, "手机网页：" + find(q.get("id"))[4]);
            else if (path.equals("/adlink")) html(ex, "广告 " + q.get("n"));
            else send(ex, 404, "text/plain", new byte[0]);
        } catch (RuntimeException e) {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    String index(String host) {
        StringBuilder b = new StringBuilder("<IndexResp>\n<TAB>\n");
        for (Map.Entry<String, String> c : channels.entrySet())
            b.append("<Column>\n<Name>").append(c.getValue()).append("</Name>\n<ContentUrl>").append(host)
             .append("/contents?ch=").append(c.getKey()).append("&amp;page=1</ContentUrl>\n</Column>\n");
        return b.append("</TAB>\n</IndexResp>").toString();
    }

    String main(String host) {
        StringBuilder b = new StringBuilder("<IndexContents>\n");
        for (String[] p : programmes)
            if (p[3].equals("1"))
                b.append("<Content_Imgtextintr id=\"").append(p[1]).append("\" text=\"").append(p[4])
                 .append("\" c_time=\"").append(p[10]).append("\" intr=\"").append(p[11])
                 .append("\" icon1=\"").append(host).append("/img?id=").append(p[1]).append("\">\n")
                 .append(children(host, p, false)).append("</Content_Imgtextintr>\n");
        return b.append("</IndexContents>").toString();
    }

    String contents(String host, String ch, int page) {
        List<String[]> list = new ArrayList<>();
        for (String[] p : programmes)
            if (p[2].equals(ch)) list.add(p);
        StringBuilder b = new StringBuilder("<Contents>\n");
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, list.size()); i++)
            b.append(item(host, list.get(i)));
        String url = host + "/contents?ch=" + ch + "&amp;page=";
        b.append("<RPage url1=\"").append(page > 1 ? url + (page - 1) : "").append("\" url2=\"")
         .append(page * PAGE_SIZE < list.size() ? url + (page + 1) : "").append("\"/>\n");
        return b.append("</Contents>").toString();
    }

    String detail(String host, String[] p) {
        return "<DetailRsp>\n<Info id=\"" + p[1] + "\" icon1=\"" + host + "/img?id=" + p[1] + "\" text=\"" + p[4]
             + "\" dor=\"" + p[6] + "\" tl=\"" + p[7] + "\" ct=\"" + p[8] + "\" rec=\"推荐指数：" + p[9] + "星\" intr=\""
             + p[11] + "\">\n" + children(host, p, true) + "</Info>\n</DetailRsp>";
    }

    String search(String host, String kw) {
        StringBuilder b = new StringBuilder("<SearchContents>\n");
        int found = 0;
        for (String[] p : programmes)
            if (!kw.isEmpty() && (p[4].contains(kw) || p[5].contains(kw))) {
                b.append(item(host, p));
                found++;
            }
        if (found == 0) b.append("<Content_Text text=\"没有找到与“").append(kw).append("”相关的节目\"/>\n");
        return b.append("</SearchContents>").toString();
    }

    String item(String host, String[] p) {
        return "<Content_Imgtext id=\"" + p[1] + "\" text=\"" + p[4] + "\" icon=\"" + host + "/img?id=" + p[1]
             + "\" kw=\"" + p[5] + "\" dor=\"" + p[6] + "\" tl=\"" + p[7] + "\">\n" + children(host, p, false) + "</Content_Imgtext>\n";
    }

    /* LookType 各项、InfoUrl，详情里再加 GetAD */
    String children(String host, String[] p, boolean withAd) {
        StringBuilder b = new StringBuilder();
        for (String look : p[12].split(" ")) {
            String[] t = look.split(":");
            String url = t[0].equals("4") ? host + "/media/" + p[1] + ".3gp"
                       : t[0].equals("5") ? host + "/wap?id=" + p[1]
                       : "rtsp" + host.substring(4) + "/stream/" + p[1] + "_" + t[0] + ".3gp";
            b.append("<LookType type=\"").append(t[0]).append("\" Networkstatus=\"").append(t[1])
             .append("\" name=\"").append(t[2]).append("\">").append(url).append("</LookType>\n");
        }
        b.append("<InfoUrl>").append(host).append("/detail?id=").append(p[1]).append("</InfoUrl>\n");
        if (withAd && !p[13].equals("0"))
            b.append("<GetAD>\n<GetADUrl>").append(host).append("/ad?n=").append(Integer.parseInt(p[1]) % AD_COUNT + 1)
             .append("</GetADUrl>\n<GetADPos>").append(p[13]).append("</GetADPos>\n<GetMonPos>1</GetMonPos>\n</GetAD>\n");
        return b.toString();
    }

    String[] find(String id) {
        for (String[] p : programmes)
            if (p[1].equals(id)) return p;
        throw new IllegalArgumentException("no programme " + id);
    }

    /* 广告 GIF：不带 n 时轮换，序号写在 Content-Location 里 */
    void ad(HttpExchange ex, String host, String n) throws IOException {
        int k = n != null ? Integer.parseInt(n) : adCounter.getAndIncrement() % AD_COUNT + 1;
        ex.getResponseHeaders().set("Content-Location", host + "/ad?n=" + k);
        BufferedImage img = new BufferedImage(240, 40, BufferedImage.TYPE_BYTE_INDEXED);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(k / (float) AD_COUNT, 0.8f, 0.9f));
        g.fillRect(0, 0, 240, 40);
        g.setColor(Color.WHITE);
        g.fillRect(10 * k, 10, 40, 20);
        send(ex, "image/gif", encode(img, "gif"));
    }

    byte[] image(String id) throws IOException {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Integer.parseInt(find(id)[1]) * 2654435 & 0xffffff));
        g.fillRect(0, 0, 64, 48);
        return encode(img, "png");
    }

    /* 造一个 3gp 文件：ftyp 头加上由编号算出的内容 */
    byte[] media(String[] p) {
        byte[] data = new byte[200000];
        byte[] head = "\0\0\0\u0018ftyp3gp4".getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(head, 0, data, 0, head.length);
        for (int i = head.length; i < data.length; i++) data[i] = (byte) (i * Integer.parseInt(p[1]));
        return data;
    }

    static byte[] encode(BufferedImage img, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    static void xml(HttpExchange ex, String body) throws IOException {
        send(ex, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8));
    }

    static void html(HttpExchange ex, String text) throws IOException {
        send(ex, "text/html; charset=utf-8", ("<html><body>" + text + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        send(ex, 200, type, body);
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        ex.close();
    }
}
