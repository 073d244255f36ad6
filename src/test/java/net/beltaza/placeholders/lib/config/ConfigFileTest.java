/* ConfigFile's rules: the missing file written, keys added, the user's sections kept, bad YAML. */
package net.beltaza.placeholders.lib.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigFileTest {

    @TempDir File folder;
    /**
     * A bare plugin; init in setUp gives it a name and the test folder as its data folder.
     */
    JavaPlugin plugin = new JavaPlugin() {};
    File file;

    @BeforeEach void setUp() throws Exception {
        plugin.init(null, new PluginDescriptionFile(new StringReader("name: ConfigFileTest")), folder);
        // The config has no language key, so the file lands under lang/en.
        file = new File(folder, "lang/en/settings.yml");
    }

    @Test void missingFileIsWrittenFromTheJar() throws Exception {
        ConfigFile config = new ConfigFile(plugin, "settings.yml").load(true, "time.formats");
        // The written file equals the jar's copy byte for byte.
        assertArrayEquals(plugin.getResource("lang/en/settings.yml").readAllBytes(), Files.readAllBytes(file.toPath()));
        assertEquals("yyyy-MM-dd", config.yaml().getString("time.formats.date"));
    }

    @Test void missingKeysAreAddedButNotBelowTheUserSections() throws Exception {
        file.getParentFile().mkdirs();
        // A file with the user's own usage text and one clock pattern, lacking most shipped keys.
        Files.writeString(file.toPath(), "messages:\n  usage: Mine\ntime:\n  formats:\n    clock: HH\n");
        ConfigFile config = new ConfigFile(plugin, "settings.yml").load(true, "time.formats");

        // The user's value wins over the jar's.
        assertEquals("Mine", config.yaml().getString("messages.usage"));
        YamlConfiguration saved = new YamlConfiguration();
        saved.load(file);
        // Keys the file lacked are added and saved to disk.
        assertTrue(saved.contains("messages.reloaded") && saved.contains("time.zone"));
        // Below time.formats only the user's clock remains; the jar's date pattern is not added.
        assertEquals(Set.of("clock"), saved.getConfigurationSection("time.formats").getKeys(false));

        // A second load without sections still treats time.formats as the user's, kept from the
        // first load.
        config.load(true);
        assertEquals(Set.of("clock"), config.yaml().getConfigurationSection("time.formats").getKeys(false));
    }

    @Test void badYamlIsLoggedLeftAsItIsAndReadAsEmpty() throws Exception {
        file.getParentFile().mkdirs();
        // The unclosed flow sequence is not valid YAML.
        Files.writeString(file.toPath(), "prefix: [unclosed\n");
        List<String> log = new ArrayList<>();
        plugin.getLogger().addHandler(new Handler() {
            @Override public void publish(LogRecord record) { log.add(record.getMessage()); }

            @Override public void flush() {}

            @Override public void close() {}
        });

        ConfigFile config = new ConfigFile(plugin, "settings.yml").load(true, "time.formats");
        // The broken file is read as empty, not partly.
        assertTrue(config.yaml().getKeys(true).isEmpty());
        // The file is neither rewritten from the jar nor saved.
        assertEquals("prefix: [unclosed\n", Files.readString(file.toPath()));
        // The first logged record names the file's path.
        assertTrue(log.get(0).startsWith(file.getPath() + " could not be read"), log.toString());
    }
}
