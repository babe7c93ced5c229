package app.quatatra.com.easytrack;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the fleet server stand-in (stubs/server) once per test run on a free port of 127.0.0.1
 * and points the app at it; also waits for the app's background tasks.
 */
public final class FleetServerRunner {
    static final File LOG = new File("target/fleet-server.log");

    private FleetServerRunner() {
    }

    public static synchronized void start() throws Exception {
        if (System.getProperty("easytrack.api_url") != null) {
            return;
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
                "server.FleetServer", String.valueOf(port), "stubs/server/fleet-data.txt")
                .redirectErrorStream(true).redirectOutput(LOG).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long end = System.currentTimeMillis() + 20000;
        while (!log().contains("listening")) {
            if (System.currentTimeMillis() > end || !process.isAlive()) {
                throw new IllegalStateException("fleet server did not start: " + log());
            }
            Thread.sleep(50);
        }
        System.setProperty("easytrack.api_url", "http://127.0.0.1:" + port);
        System.setProperty("easytrack.venue_url", "http://127.0.0.1:" + port + "/venues/search");
    }

    /** What the server printed so far, such as the reset codes it would mail. */
    public static String log() throws Exception {
        return LOG.exists() ? new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8) : "";
    }

    /**
     * Runs the main looper, its clock going on 100 ms a step, until the condition holds, as the
     * app's background tasks finish.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
