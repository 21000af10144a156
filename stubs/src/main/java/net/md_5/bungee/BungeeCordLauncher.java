// Stand-in proxy's program (BungeeCord's launcher): runs the proxy in the working folder with the plug-ins of
// plugins/*.jar, ticking 20 times a second and reading console lines (see Console) from standard input until "stop" or
// its end.
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class BungeeCordLauncher {
    private static final String END = "\u0000end";

    private BungeeCordLauncher() {
    }

    public static void main(String[] args) throws InterruptedException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // the end of input stops the proxy as well
            }
            lines.add(END);
        }, "Console reader");
        reader.setDaemon(true);

        BungeeCord proxy = BungeeCord.start(new File("."));
        proxy.setRealTime(true);
        reader.start();
        while (proxy.isRunning()) {
            String line = lines.poll(0, TimeUnit.MILLISECONDS);
            if (END.equals(line)) {
                proxy.stop();
                break;
            }
            if (line != null) {
                try {
                    proxy.console().run(line);
                } catch (RuntimeException e) {
                    proxy.getLogger().log(java.util.logging.Level.WARNING, "Console line failed: " + line, e);
                }
            } else {
                proxy.tick();
            }
        }
        System.exit(0);
    }
}
