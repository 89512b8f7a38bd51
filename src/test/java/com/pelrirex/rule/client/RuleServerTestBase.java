/*
 * Shared setup for the client tests. It starts a server process from stubs/RuleServer.java once
 * per JVM on a free loopback port, feeds it a temporary copy of the demo rule and function files
 * that tests may edit, and logs its output to a file. The client then learns the address and
 * one-second refresh timings through System properties, which must be set before any test first
 * calls RuleHelper. awaitTrue polls a condition, and env builds a map from name-value pairs.
 */
package com.pelrirex.rule.client;

import org.junit.jupiter.api.BeforeAll;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts stubs/RuleServer.java once for the whole run, on a free loopback port and a copy of
 * stubs/data, and points the client at it before the first RuleHelper call.
 */
public abstract class RuleServerTestBase {

    protected static Path dataDir;
    protected static Path serverLog;
    private static Process server;

    @BeforeAll
    static synchronized void startRuleServer() throws Exception {
        // The static process guard turns the @BeforeAll of every later subclass into a no-op, so
        // one server serves the whole run, and synchronized keeps two classes from starting two
        // servers.
        if (server != null) {
            return;
        }
        dataDir = Files.createTempDirectory("rule-data");
        Path demo = Files.createDirectory(dataDir.resolve("demo"));
        for (String name : new String[] {"rules.json", "functions.json"}) {
            Files.copy(Paths.get("stubs/data/demo", name), demo.resolve(name));
        }
        int port;
        // Binding port 0 lets the OS pick a free port, which is closed again so the server can
        // take it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        serverLog = dataDir.resolve("server.log");
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        server = new ProcessBuilder(java, "stubs/RuleServer.java", String.valueOf(port), dataDir.toString())
                .redirectErrorStream(true).redirectOutput(serverLog.toFile()).start();
        // Ends the server process when the test JVM exits, since nothing else stops it.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Waits up to 60 s until a TCP connect succeeds, that is until the launcher has compiled
        // and started the server.
        awaitTrue(() -> {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        }, 60);
        System.setProperty("rule.client.server.address", "127.0.0.1:" + port);
        // A one-second initial delay and refresh interval let the edit and outage tests see server
        // changes within their 20 s waits.
        System.setProperty("rule.client.initRefreshDelay", "1");
        System.setProperty("rule.client.refreshInterval", "1");
    }

    protected static void awaitTrue(BooleanSupplier condition, int seconds) throws InterruptedException {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            // Fails the test once the deadline has passed; otherwise the condition is rechecked
            // every 200 ms.
            assertTrue(System.currentTimeMillis() < deadline, "condition not met in " + seconds + " s");
            Thread.sleep(200);
        }
    }

    /**
     * Arguments alternate name and value, so env("age", 20, "salary", 500) gives two entries; an
     * odd count throws ArrayIndexOutOfBoundsException and a non-String name throws
     * ClassCastException.
     */
    protected static Map<String, Object> env(Object... namesAndValues) {
        Map<String, Object> env = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            env.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return env;
    }
}
