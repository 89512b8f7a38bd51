/*
 * Stand-in for the rule server and its sign-in service, which cannot be had here. JDK only, run
 * with the single-file launcher: java stubs/RuleServer.java [port] [dataDir] (defaults 6060 and
 * stubs/data). It listens on loopback only.
 *
 *   GET  /xplat/rule/list?appId=A      {"result":{"records":R}}, R read from <dataDir>/A/rules.json
 *   GET  /xplat/function/list?appId=A  the same with <dataDir>/A/functions.json
 *   POST /auth {"clientId":..,"secret":..}  {"data":"<token>"}, a new token for each sign-in
 *
 * The files are read at each request, so an edit reaches a client at its next refresh.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RuleServer {

    private static final Pattern CLIENT_ID = Pattern.compile("\"clientId\"\\s*:\\s*\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 6060;
        Path dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/xplat/rule/list", exchange -> list(exchange, dataDir, "rules.json"));
        server.createContext("/xplat/function/list", exchange -> list(exchange, dataDir, "functions.json"));
        server.createContext("/auth", RuleServer::auth);
        server.start();
        System.out.println("rule server stand-in listening on 127.0.0.1:" + port + ", data in " + dataDir);
    }

    private static void list(HttpExchange exchange, Path dataDir, String fileName) throws IOException {
        String appId = queryParam(exchange.getRequestURI().getRawQuery(), "appId");
        Path file = dataDir.resolve(appId == null ? "" : appId).resolve(fileName);
        String records = Files.isRegularFile(file)
                ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim() : "[]";
        send(exchange, 200, "{\"result\":{\"records\":" + records + "}}");
    }

    private static void auth(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "{}");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher clientId = CLIENT_ID.matcher(body);
        String token = UUID.randomUUID().toString();
        System.out.println("token " + token + " issued to " + (clientId.find() ? clientId.group(1) : "?"));
        send(exchange, 200, "{\"data\":\"" + token + "\"}");
    }

    private static String queryParam(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue[0].equals(name) && keyValue.length == 2) {
                return URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
