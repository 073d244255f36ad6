/* Stand-in for Bukkit's PluginDescriptionFile: a plugin.yml as read. */
package org.bukkit.plugin;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A plugin.yml without name, version or main still loads here and those getters return null,
 * whereas Bukkit's constructor rejects it with InvalidDescriptionException.
 */
public final class PluginDescriptionFile {
    private final YamlConfiguration yaml = new YamlConfiguration();

    public PluginDescriptionFile(Reader reader) throws IOException, InvalidConfigurationException {
        yaml.load(reader);
    }

    public String getName() { return yaml.getString("name"); }

    public String getVersion() { return yaml.getString("version"); }

    public String getMain() { return yaml.getString("main"); }

    /** Each command's name with its keys (aliases, usage, ...). */
    public Map<String, Map<String, Object>> getCommands() {
        Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
        ConfigurationSection section = yaml.getConfigurationSection("commands");
        if (section == null) return commands;
        for (String name : section.getKeys(false)) {
            Map<String, Object> values = new LinkedHashMap<>();
            ConfigurationSection command = section.getConfigurationSection(name);
            if (command != null) command.getKeys(false).forEach(key -> values.put(key, command.get(key)));
            commands.put(name, values);
        }
        return commands;
    }
}
