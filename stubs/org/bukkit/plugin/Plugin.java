/* Stand-in for Bukkit's Plugin: what the server and other plugins see of a plugin. */
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;

public interface Plugin {
    Server getServer();

    PluginDescriptionFile getDescription();

    String getName();

    File getDataFolder();

    Logger getLogger();

    InputStream getResource(String name);

    void saveResource(String path, boolean replace);

    YamlConfiguration getConfig();

    boolean isEnabled();
}
