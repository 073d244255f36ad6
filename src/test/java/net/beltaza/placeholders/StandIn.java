/*
 * Test helper: the stand-in server with the plug-in, booted from stubs/setup.yml as the start
 * command boots it, in a folder of the test's. Console lines run as typed there; what they print
 * and what the plug-in logs are handed back.
 */
package net.beltaza.placeholders;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;

import standin.StandInServer;

final class StandIn implements AutoCloseable {
    final Server server;
    final File folder;
    /** What the plug-in logged, one message a record. */
    final List<String> log = new ArrayList<>();
    /** Held, so that its settings stay: it logs to this list and not to the console. */
    private final Logger logger = Logger.getLogger("SKPlaceholders");
    private final Handler handler = new Handler() {
        @Override public void publish(LogRecord record) { log.add(record.getMessage()); }

        @Override public void flush() {}

        @Override public void close() {}
    };

    /** Writes settings.yml first where {@code settings} is given; the setup is changed by {@code change}. */
    StandIn(File folder, String settings, Consumer<YamlConfiguration> change) throws Exception {
        this.folder = folder;
        if (settings != null) {
            settingsFile().getParentFile().mkdirs();
            Files.writeString(settingsFile().toPath(), settings);
        }
        YamlConfiguration setup = new YamlConfiguration();
        setup.load(new File("stubs/setup.yml"));
        change.accept(setup);
        logger.addHandler(handler);
        logger.setUseParentHandlers(false);
        server = StandInServer.boot(setup, folder);
    }

    StandIn(File folder) throws Exception {
        this(folder, null, setup -> {});
    }

    File settingsFile() {
        return new File(folder, "plugins/SKPlaceholders/lang/en/settings.yml");
    }

    PlaceholdersPlugin plugin() {
        return (PlaceholdersPlugin) server.getPluginManager().getPlugin("SKPlaceholders");
    }

    /** Runs a console line; what it printed, a line an entry. */
    List<String> run(String line) {
        PrintStream before = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            StandInServer.console(server, line);
        } finally {
            System.setOut(before);
        }
        return out.toString(StandardCharsets.UTF_8).lines().toList();
    }

    /** The one line that a console line printed. */
    String one(String line) {
        List<String> out = run(line);
        assertEquals(1, out.size(), out.toString());
        return out.get(0);
    }

    /** PlaceholderAPI's answer for the text, for a player name or "-". */
    String papi(String player, String text) {
        return one("papi parse " + player + " " + text);
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) server.tick();
    }

    @Override public void close() {
        logger.removeHandler(handler);
    }
}
