/*
 * Starts the Python script stubs/servers/serve.py as a child process on port 8931 and blocks until
 * a TCP connect to localhost succeeds. start is synchronized and returns at once when something
 * already accepts connections there, so later calls reuse a running server. The process's output
 * and errors are appended to a log file in java.io.tmpdir, and a shutdown hook destroys it when
 * the JVM exits.
 */
package com.alravik.testsupport;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the stand-in servers (stubs/servers/serve.py) once per JVM on port 8931, unless something
 * already answers there, and waits until they answer. The settings that tests hand the app point
 * at base().
 */
public final class StandInServers {
    public static final int PORT = 8931;
    private static Process process;

    private StandInServers() {
    }

    /**
     * Throws IllegalStateException when the process can't start, exits before answering, or
     * doesn't answer within 20 seconds; when interrupted it restores the flag and returns, and the
     * server may not answer yet.
     */
    public static synchronized void start() {
        if (answers()) {
            return;
        }
        try {
            process = new ProcessBuilder("python3", "stubs/servers/serve.py", "--port", String.valueOf(PORT))
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(System.getProperty("java.io.tmpdir"), "stand-in-servers.log")))
                    .start();
        } catch (IOException e) {
            throw new IllegalStateException("Can't start the stand-in servers", e);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long deadline = System.currentTimeMillis() + 20000;
        while (!answers()) {
            if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("The stand-in servers don't answer on port " + PORT);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * http://localhost:8931
     */
    public static String base() {
        return "http://localhost:" + PORT;
    }

    private static boolean answers() {
        try (Socket socket = new Socket()) {
            // A successful connect within 300 ms counts as answering; try-with-resources closes
            // the socket straight away.
            socket.connect(new InetSocketAddress("localhost", PORT), 300);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
