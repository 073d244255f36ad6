/*
 * The base of this plugin family's plugins: a JavaPlugin that can take itself out of service when
 * its own startup fails.
 */
package net.beltaza.placeholders.lib;

import org.bukkit.plugin.java.JavaPlugin;

/** A plugin that can disable itself. */
public abstract class SKModule extends JavaPlugin {

    /** Has the server's plugin manager disable this plugin, which runs onDisable. */
    protected void disableSelf() {
        getServer().getPluginManager().disablePlugin(this);
    }
}
