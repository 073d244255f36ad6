/*
 * Runs the common enable and disable steps. settings.yml is loaded and Vault is detected before
 * the subclass's start(). Any exception from start() is logged with the settings path and the
 * plugin disables itself, and onDisable always hands over to stop(). It also sends prefixed,
 * colored messages taken from settings.yml.
 */
package net.beltaza.placeholders;

import java.util.Map;

import net.beltaza.placeholders.lib.SKModule;
import net.beltaza.placeholders.lib.config.ConfigFile;
import net.beltaza.placeholders.lib.platform.Startup;
import net.beltaza.placeholders.lib.text.Text;

import org.bukkit.command.CommandSender;

/**
 * Shared plugin lifecycle: loads settings.yml, runs {@link #start()} and
 * disables the plugin when startup fails.
 */
public abstract class PlaceholdersBase extends SKModule {

    /**
     * Assigned in onEnable before start() runs, so subclasses may call config() from start()
     * onward.
     */
    private ConfigFile config;
    private boolean vault;

    /** Plugin-specific startup. Throwing runs the standard failure path. */
    protected abstract void start() throws Exception;

    /** Plugin-specific shutdown. */
    protected void stop() {
    }

    @Override
    public final void onEnable() {
        config = new ConfigFile(this, "settings.yml").load(true, "time.formats");
        // Checked only once at enable, so a Vault loaded later is not seen.
        vault = getServer().getPluginManager().getPlugin("Vault") != null;

        try {
            start();
            Startup.melde(this);
        } catch (Exception e) {
            getLogger().severe("Startup failed - check plugins/" + getName() + "/lang/"
                    + ConfigFile.language(this) + "/settings.yml");
            e.printStackTrace();
            disableSelf();
        }
    }

    @Override
    public final void onDisable() {
        stop();
    }

    /** The loaded config file. */
    public ConfigFile config() {
        return config;
    }

    /** True when the Vault plugin is loaded - a soft dependency. */
    public boolean vaultPresent() {
        return vault;
    }

    /**
     * The uniform prefixed message: the prefix and every message live in
     * settings.yml and are {@code &}-colored at the edge. A missing or empty
     * key stays silent, and a {@code null} sender is skipped.
     */
    public void message(CommandSender sender, String key, Map<String, String> values) {
        String line = config.yaml().getString("messages." + key, "");
        // The message line is looked up before the sender check. A missing key, an empty line or a
        // null sender sends nothing.
        if (sender == null || line == null || line.isEmpty()) return;
        String prefix = config.yaml().getString("prefix", "");

        // The prefix is joined before Text.apply, so placeholders in the prefix are filled too,
        // and the whole line is then colored in one pass.
        sender.sendMessage(Text.chat(Text.apply((prefix == null ? "" : prefix) + line, values)));
    }

    public void message(CommandSender sender, String key) {
        message(sender, key, Map.of());
    }
}
