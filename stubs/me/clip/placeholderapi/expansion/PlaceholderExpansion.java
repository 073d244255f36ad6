/*
 * Stand-in for PlaceholderAPI's PlaceholderExpansion: the members an expansion overrides, and
 * register(), which files it under its identifier with the stand-in PlaceholderAPI plugin.
 */
package me.clip.placeholderapi.expansion;

import java.util.List;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() { return false; }

    public List<String> getPlaceholders() { return List.of(); }

    /** The value of %identifier_params%, or null to leave it as typed. */
    public String onRequest(OfflinePlayer player, String params) { return null; }

    /** False where PlaceholderAPI is not present or the identifier is taken. */
    public boolean register() {
        return Bukkit.getPluginManager().getPlugin("PlaceholderAPI") instanceof PlaceholderAPIPlugin papi
                && papi.register(this);
    }
}
