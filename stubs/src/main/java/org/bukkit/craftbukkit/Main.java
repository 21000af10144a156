// Stand-in server's program: runs the server in the working folder with the plug-ins of plugins/*.jar, ticking
// 20 times a second and reading console lines (see Console) from standard input until "stop" or its end.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.logging.Logger;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;

public final class Main {
    private static final String END = "\u0000end";

    private Main() {
    }

    public static void main(String[] args) throws InterruptedException {
        CraftServer server = CraftServer.start(new File("."));
        server.setRealTime(true);
        run(server::isRunning, server.console()::run, server::tick, server::stop, server.getLogger());
    }

    /** Reads console lines from standard input on a thread of their own and runs each; ticks while none waits. */
    public static void run(BooleanSupplier running, Consumer<String> console, Runnable tick, Runnable stop, Logger logger)
            throws InterruptedException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // the end of input stops the server as well
            }
            lines.add(END);
        }, "Server console handler");
        reader.setDaemon(true);
        reader.start();
        while (running.getAsBoolean()) {
            String line = lines.poll(0, TimeUnit.MILLISECONDS);
            if (END.equals(line)) {
                stop.run();
                break;
            }
            if (line != null) {
                try {
                    console.accept(line);
                } catch (RuntimeException e) {
                    logger.log(java.util.logging.Level.WARNING, "Console line failed: " + line, e);
                }
            } else {
                tick.run();
            }
        }
        System.exit(0);
    }
}
