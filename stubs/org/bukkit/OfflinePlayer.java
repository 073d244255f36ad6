/*
 * Stand-in for a Bukkit OfflinePlayer: an account known from the setup file. Without a uuid there
 * it gets the one that an offline-mode server derives from the name.
 */
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;

public class OfflinePlayer {
    private final String name;
    protected final ConfigurationSection data;

    public OfflinePlayer(String name, ConfigurationSection data) {
        this.name = name;
        this.data = data;
    }

    public UUID getUniqueId() {
        String uuid = data.getString("uuid");
        return uuid != null ? UUID.fromString(uuid)
                : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() { return name; }

    public boolean isOnline() { return false; }

    public long getFirstPlayed() { return data.getLong("first-played", 0); }

    public long getLastPlayed() { return data.getLong("last-played", 0); }
}
