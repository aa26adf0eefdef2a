// Stand-in for the ERP server that the app registers with and asks for the published version.
// Paths as res/values/strings.xml gives home_log_url and home_ver_url; port and published version
// from the command line:  java stubs/erp-server/erpserver/ErpServer.java 8088 5
package erpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves two endpoints on localhost: registration stores the posted phone fields under the sent
 * app code, or under a new code from a counter (the first is "A00001") when none is sent, and
 * replies with that code plus CRLF; the version path replies "app_ver_code=" with the number fixed
 * at construction, and each reply is logged to standard output.
 */
public class ErpServer {
    public static final String REGISTER_PATH = "/mobile/app_register";
    public static final String VERSION_PATH = "/mobile/app_version";

    /** app code -> the phone's fields as last registered */
    public final Map<String, Map<String, String>> phones = new ConcurrentHashMap<>();
    private final AtomicInteger lastCode = new AtomicInteger();
    private final int version;
    private final HttpServer http;

    public ErpServer(int port, int version) throws IOException {
        this.version = version;
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext(REGISTER_PATH, this::register);
        http.createContext(VERSION_PATH, exchange -> answer(exchange, "app_ver_code=" + this.version));
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void register(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        String code = form.getOrDefault("app_code", "");
        if (code.isEmpty())
            code = String.format("A%05d", lastCode.incrementAndGet());
        Map<String, String> phone = new HashMap<>();
        for (String field : new String[] {"app_reg_id", "app_did", "app_modelname", "app_package", "app_userID"})
            phone.put(field, form.getOrDefault(field, ""));
        phones.put(code, phone);
        answer(exchange, code + "\r\n");
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + text.trim());
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        int version = args.length > 1 ? Integer.parseInt(args[1]) : 5;
        new ErpServer(port, version);
        System.out.println("ERP server stand-in on http://localhost:" + port + "/ (app_ver_code=" + version + ")");
    }
}
