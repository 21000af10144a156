// Stand-in proxy's program (BungeeCord's launcher): runs the proxy in the working folder with the plug-ins of
// plugins/*.jar, ticking 20 times a second and reading console lines (see Console) from standard input until "stop" or
// its end.
package net.md_5.bungee;

import java.io.File;

import org.bukkit.craftbukkit.Main;

public final class BungeeCordLauncher {
    private BungeeCordLauncher() {
    }

    public static void main(String[] args) throws InterruptedException {
        BungeeCord proxy = BungeeCord.start(new File("."));
        proxy.setRealTime(true);
        Main.run(proxy::isRunning, proxy.console()::run, proxy::tick, proxy::stop, proxy.getLogger());
    }
}
