/*
 * Tests the functions available inside rule expressions: those defined on the server, names from
 * the environment, classes listed in the client configuration, and invokeRemote in its GET, POST
 * and signed-in forms. A local HttpServer records each request in received, with /echo answering
 * ok and /fail answering 500, while the shared server's sign-in service issues and logs tokens.
 * Tests clear received first and then read its entries by position, so they rely on the calls
 * landing one after another.
 */
package com.pelrirex.rule.client.function;

import com.pelrirex.rule.client.RuleServerTestBase;
import com.pelrirex.rule.client.api.RuleService;
import com.pelrirex.rule.client.core.RuleHelper;
import com.pelrirex.rule.client.exception.FunctionExecuteException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RuleFunctionsTest extends RuleServerTestBase {

    /** Each request to the target, as "METHOD token body". */
    private static final List<String> received = new CopyOnWriteArrayList<>();
    private static HttpServer target;

    private final RuleService rules = RuleHelper.getRuleService();

    @BeforeAll
    static void startTarget() throws Exception {
        // Port 0 lets the OS choose a free port, and backlog 0 means the system default.
        target = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        target.createContext("/echo", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                for (int b = in.read(); b != -1; b = in.read()) {
                    body.write(b);
                }
            }
            // A missing token header is recorded as null, which the unsigned calls are checked
            // against.
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("x-app-token")
                    + " " + body.toString("UTF-8"));
            reply(exchange, 200, "ok");
        });
        target.createContext("/fail", exchange -> {
            // Records the client-side port, so two equal entries show that the second call reused
            // the first call's connection.
            received.add("port " + exchange.getRemoteAddress().getPort());
            reply(exchange, 500, "no");
        });
        target.start();
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // The length is the byte count, not the char count, so multi-byte text is framed
        // correctly.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @AfterAll
    static void stopTarget() {
        target.stop(0);
    }

    /**
     * url points at /echo, and authUrl at the sign-in path of the shared server.
     */
    private Map<String, Object> urls() {
        return env("url", "http://127.0.0.1:" + target.getAddress().getPort() + "/echo",
                "authUrl", "http://" + System.getProperty("rule.client.server.address") + "/auth");
    }

    /**
     * The shared server writes "token T issued to C" to this log for each sign-in.
     */
    private String issuedTokens() throws Exception {
        return new String(Files.readAllBytes(serverLog), StandardCharsets.UTF_8);
    }

    @Test
    void callsFunctionsOfTheServerTheEnvironmentAndListedClasses() {
        assertTrue(rules.execute("addAge", env("age", 18)));
        assertFalse(rules.execute("addAge", env("age", 17)));
        assertTrue(rules.execute("named", env("name", "Ann")));
        assertFalse(rules.execute("named", env("age", 1)));
        // addAge comes from the server's function list, named holds only when a name is given, and
        // Math.abs comes from the listed java.lang.Math class, turning -5 into 5.
        assertTrue(rules.executeByExpression("Math.abs(x) == 5", env("x", -5)));
    }

    @Test
    void aMissingFunctionEvaluatesToItsName() {
        // A call to an unknown function yields its own name as a string, so the comparison is
        // true.
        assertTrue(rules.executeByExpression("noSuchFunction(1) == 'noSuchFunction'", env()));
    }

    @Test
    void invokesRemoteUrlsWithGetAndPost() {
        received.clear();
        // Two arguments give a GET whatever the second one is; three give a POST with the third as
        // its body.
        assertTrue(rules.executeByExpression("invokeRemote(url, 'ignored') == 'ok'", urls()));
        assertTrue(rules.executeByExpression("invokeRemote(url, 'post', '{\"a\":1}') == 'ok'", urls()));
        // Neither call carries a token, so the header reads null, and the GET has an empty body.
        assertEquals("GET null ", received.get(0));
        assertEquals("POST null {\"a\":1}", received.get(1));
    }

    @Test
    void aFailedCallThrowsAndFreesItsConnectionForTheNextCall() {
        received.clear();
        Map<String, Object> env = env("url", "http://127.0.0.1:" + target.getAddress().getPort() + "/fail");
        // A 500 reply throws FunctionExecuteException, and the second call must still get a
        // connection.
        assertThrows(FunctionExecuteException.class, () -> rules.executeByExpression("invokeRemote(url, 'x') == 'no'", env));
        assertThrows(FunctionExecuteException.class, () -> rules.executeByExpression("invokeRemote(url, 'x') == 'no'", env));
        // Equal client ports on both entries mean the failed call's connection was reused.
        assertEquals(received.get(0), received.get(1));
    }

    @Test
    void signsInAndSendsTheTokenOfTheSignInService() throws Exception {
        received.clear();
        // The five-argument form is url, method, clientId, secret and sign-in URL; the
        // six-argument POST form adds the body after the method.
        assertTrue(rules.executeByExpression("invokeRemote(url, 'GET', 'alice', 'pw', authUrl) == 'ok'", urls()));
        assertTrue(rules.executeByExpression(
                "invokeRemote(url, 'POST', '{\"b\":2}', 'carol', 'pw', authUrl) == 'ok'", urls()));
        String aliceToken = received.get(0).split(" ")[1];
        String carolToken = received.get(1).split(" ")[1];
        assertTrue(received.get(0).startsWith("GET "));
        assertEquals("POST " + carolToken + " {\"b\":2}", received.get(1));
        // Each sign-in gets a fresh token, so the two differ, and the log ties each token to its
        // client id.
        assertNotEquals(aliceToken, carolToken);
        assertTrue(issuedTokens().contains("token " + aliceToken + " issued to alice"), issuedTokens());
        assertTrue(issuedTokens().contains("token " + carolToken + " issued to carol"), issuedTokens());
    }

    @Test
    void aSignedInPostFormRejectsOtherMethodsBeforeAnyCall() throws Exception {
        received.clear();
        // The six-argument form with GET throws IllegalArgumentException, and neither the target
        // nor the sign-in service sees a request.
        assertThrows(IllegalArgumentException.class, () -> rules.executeByExpression(
                "invokeRemote(url, 'GET', '{}', 'dave', 'pw', authUrl) == 'ok'", urls()));
        assertTrue(received.isEmpty());
        assertFalse(issuedTokens().contains("issued to dave"));
    }
}
