/*
 * Registers the skph identifier with PlaceholderAPI and passes each request's text after "skph_"
 * to Resolver, together with the player it is for. The names it advertises come from the plugin's
 * current snapshot.
 */
package net.beltaza.placeholders;

import java.util.List;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

/**
 * %skph_...%. Every request is answered by {@link Resolver}.
 */
final class PlaceholdersExpansion extends PlaceholderExpansion {

    private final PlaceholdersPlugin plugin;

    /**
     * Private, so instances only come from register().
     */
    private PlaceholdersExpansion(PlaceholdersPlugin plugin) {
        this.plugin = plugin;
    }

    /** Hooks into PlaceholderAPI - {@code true} if it accepted the expansion. */
    static boolean register(PlaceholdersPlugin plugin) {
        return new PlaceholdersExpansion(plugin).register();
    }

    @Override public String getIdentifier() {
        return "skph";
    }

    @Override public String getAuthor() {
        return "Example Devs";
    }

    @Override public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    /** Stays loaded across /papi reload. */
    @Override public boolean persist() {
        // Returning true keeps PlaceholderAPI from unloading this expansion on its own reload.
        return true;
    }

    @Override public List<String> getPlaceholders() {
        return plugin.placeholderNames();
    }

    // ---- request --------------------------------------------------------------

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        // A null answer tells PlaceholderAPI the placeholder is unknown, so it leaves that text as
        // it is.
        return Resolver.resolve(plugin, player, params);
    }
}
