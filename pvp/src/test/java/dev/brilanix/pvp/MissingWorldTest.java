package dev.brilanix.pvp;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MissingWorldTest {
    @TempDir
    File folder;

    /**
     * The plug-in's own config.yml backs the saved one with its values, so the saved config lacks "world" only where
     * the plug-in ships none: the plug-in is loaded here with its config.yml hidden and a saved one without "world".
     */
    @Test
    void configWithoutWorldStopsTheStartWithItsMessage() throws Exception {
        ClassLoader classPath = Thread.currentThread().getContextClassLoader();
        String withoutWorld;
        try (InputStream in = classPath.getResourceAsStream("config.yml")) {
            withoutWorld = new String(in.readAllBytes(), StandardCharsets.UTF_8).lines()
                    .filter(line -> !line.startsWith("world:")).collect(Collectors.joining("\n"));
        }
        File saved = new File(folder, "plugins/BrilanixPvP/config.yml");
        saved.getParentFile().mkdirs();
        Files.writeString(saved.toPath(), withoutWorld);

        Thread.currentThread().setContextClassLoader(new ClassLoader(classPath) {
            @Override
            public URL getResource(String name) {
                return name.equals("config.yml") ? null : super.getResource(name);
            }
        });
        CraftServer server;
        try {
            server = CraftServer.start(folder);
        } finally {
            Thread.currentThread().setContextClassLoader(classPath);
        }
        List<String> out = server.output();
        server.stop();
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[SEVERE] Error occurred while enabling BrilanixPvP v1.0")
                && l.contains("java.lang.IllegalArgumentException: Мир не указан в конфиге")), out::toString);
        assertNull(BrilanixPvP.getInstance().getPluginConfig());
    }
}
