/*
 * The one startup line each plugin of this family logs once it is running: which plugin in which
 * version, on which server software in which version.
 */
package net.beltaza.placeholders.lib.platform;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public final class Startup {
    private Startup() {}

    /** Logs "<name> <version> enabled on <server> <server version>." */
    public static void melde(Plugin plugin) {
        plugin.getLogger().info(plugin.getName() + " " + plugin.getDescription().getVersion()
                + " enabled on " + Bukkit.getName() + " " + Bukkit.getVersion() + ".");
    }
}
