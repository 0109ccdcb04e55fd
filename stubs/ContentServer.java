/*
 * Stand-in for the portal's content server (game-server.example), which can't be had here.
 * Not the real server: it answers the phone client's binary protocol with the pages listed in
 * stubs/pages.txt. The emulator reaches it as its HTTP proxy, so both the direct form
 * http://game-server.example/PATH and the CMWAP gateway form http://10.0.0.172:80/PATH land here.
 *
 * Start: java stubs/ContentServer.java PORT   (from the project folder; PORT 0 takes a free one)
 * Prints "listening on PORT", then one line per request: method, page path, the host the request
 * was addressed to, X-Online-Host, and the header fields the client sent.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContentServer {

    static class Page {
        String title;
        boolean remember;
        /** name, token (null for plain text), ends-the-line flag, per item */
        List<Object[]> items = new ArrayList<>();
    }

    static final Map<String, Page> pages = new HashMap<>();
    static final Set<String> actions = new HashSet<>();

    public static void main(String[] args) throws IOException {
        load(args.length > 1 ? args[1] : "stubs/pages.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", ContentServer::handle);
        server.start();
        System.out.println("listening on " + server.getAddress().getPort());
    }

    /** Reads the page file: see its header for the format. */
    static void load(String file) throws IOException {
        Page page = null;
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("page ")) {
                String[] parts = line.substring(5).split(" \\| ");
                page = new Page();
                page.title = parts[1];
                page.remember = parts[2].equals("remember");
                pages.put(parts[0], page);
            } else if (line.startsWith("action ")) {
                actions.add(line.substring(7));
            } else {
                String[] items = line.split(" ;; ");
                for (int i = 0; i < items.length; i++) {
                    String[] link = items[i].split(" -> ", 2);
                    page.items.add(new Object[] {link[0], link.length > 1 ? link[1] : null, i == items.length - 1});
                }
            }
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getRawPath().substring(1).replaceAll(";jsessionid=[^/]*$", "");
        if (uri.getRawQuery() != null) {
            path += "?" + uri.getRawQuery();
        }
        String onlineHost = exchange.getRequestHeaders().getFirst("X-Online-Host");
        DataInputStream in = new DataInputStream(exchange.getRequestBody());
        String fields;
        try {
            fields = "state=" + in.readInt() + " app=" + in.readInt() + " " + in.readInt() + " " + in.readInt()
                    + " version=" + in.readInt() + " extra=" + readString(in);
        } catch (IOException e) {
            fields = "no header";
        }
        System.out.println(exchange.getRequestMethod() + " " + path + " host=" + uri.getHost() + " online-host="
                + (onlineHost == null ? "-" : onlineHost) + " " + fields);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        Page page = pages.get(path);
        if (actions.contains(path)) {
            out.writeInt(0);
            out.writeInt(419);
            writeString(out, "ok");
        } else if (page == null) {
            out.writeInt(1);
            out.writeInt(0);
            writeString(out, "not found");
            writeString(out, "页面不存在");
        } else {
            out.writeInt(0);
            out.writeInt(0);
            writeString(out, "ok");
            out.writeBoolean(false);
            out.writeBoolean(page.remember);
            writeString(out, page.title);
            out.writeInt(page.items.size());
            for (Object[] item : page.items) {
                writeString(out, (String) item[0]);
                writeString(out, (String) item[1]);
                out.writeInt(0);
                out.writeBoolean((Boolean) item[2]);
            }
        }
        byte[] reply = bytes.toByteArray();
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(reply);
        }
    }

    /** An int length, then that many UTF-8 bytes; null is written as length 0. */
    static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    static String readString(DataInputStream in) throws IOException {
        byte[] b = new byte[Math.max(in.readInt(), 0)];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }
}
