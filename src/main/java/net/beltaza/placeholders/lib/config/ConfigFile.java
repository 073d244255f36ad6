/*
 * One YAML file of a plugin's, kept per language as plugins/<name>/lang/<language>/<file>. A
 * missing file is written from the jar's copy at the same path. load(true, ...) adds the keys that
 * the jar's copy has and the file lacks, and saves the file; below the sections named as the
 * user's own (such as time.formats) the keys are left as the user has them, at that load and at
 * every later one. A file that is not valid YAML is logged with its path, left as it is and read as
 * empty, so every key takes the default that the caller gives it.
 */
package net.beltaza.placeholders.lib.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/** A language file of the plugin, with the jar's copy as its template. */
public final class ConfigFile {

    private final Plugin plugin;
    /** The path in the jar and below the data folder, such as lang/en/settings.yml. */
    private final String resource;
    private final File file;
    /** Sections whose keys are the user's; kept from the first load that names them. */
    private String[] eigene = new String[0];
    private YamlConfiguration yaml = new YamlConfiguration();

    public ConfigFile(Plugin plugin, String name) {
        this.plugin = plugin;
        resource = "lang/" + language(plugin) + "/" + name;
        file = new File(plugin.getDataFolder(), resource);
    }

    /** The key {@code language} of the plugin's config.yml, {@code en} when it is not set. */
    public static String language(Plugin plugin) {
        return plugin.getConfig().getString("language", "en");
    }

    /**
     * Reads the file, writing it from the jar first if it is missing.
     *
     * @param addMissing   add the jar's keys that the file lacks, and save it
     * @param userSections sections below which nothing is added; a load without them keeps those
     *                     of an earlier load
     */
    public ConfigFile load(boolean addMissing, String... userSections) {
        if (userSections.length > 0) eigene = userSections;
        if (!file.exists()) plugin.saveResource(resource, false);

        YamlConfiguration gelesen = new YamlConfiguration();
        try {
            gelesen.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            plugin.getLogger().severe(file.getPath() + " could not be read and is left as it is - "
                    + "every setting takes its default until it is fixed. " + e.getMessage());
            yaml = new YamlConfiguration();
            return this;
        }
        if (addMissing && ergaenze(gelesen)) {
            try {
                gelesen.save(file);
            } catch (IOException e) {
                plugin.getLogger().warning("Could not save the new keys to " + file.getPath() + ": " + e.getMessage());
            }
        }
        yaml = gelesen;
        return this;
    }

    public YamlConfiguration yaml() {
        return yaml;
    }

    /** Adds the jar's keys that {@code ziel} lacks; true when it added any. */
    private boolean ergaenze(YamlConfiguration ziel) {
        InputStream vorlage = plugin.getResource(resource);
        if (vorlage == null) return false;
        YamlConfiguration jar = YamlConfiguration.loadConfiguration(
                new InputStreamReader(vorlage, StandardCharsets.UTF_8));
        boolean ergaenzt = false;
        // Only values are copied: a section the file lacks comes with its keys.
        for (String key : jar.getKeys(true)) {
            if (jar.isConfigurationSection(key) || ziel.contains(key) || eigenes(key)) continue;
            ziel.set(key, jar.get(key));
            ergaenzt = true;
        }
        return ergaenzt;
    }

    private boolean eigenes(String key) {
        for (String section : eigene) {
            if (key.startsWith(section + ".")) return true;
        }
        return false;
    }
}
