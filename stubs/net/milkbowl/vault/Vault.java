/*
 * Stand-in for the Vault plugin together with the economy, permission and chat plugins that a
 * server would have behind it: on enable it registers one provider of each with the services
 * manager, answering from the setup file's players (balance, group, prefix, suffix). A player the
 * setup gives none of these has no value: null, or a NaN balance.
 */
package net.milkbowl.vault;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class Vault extends JavaPlugin {
    private final ConfigurationSection players;

    public Vault(ConfigurationSection players) {
        this.players = players == null ? new YamlConfiguration() : players;
    }

    @Override public void onEnable() {
        ServicesManager services = getServer().getServicesManager();
        services.register(Economy.class, player -> of(player).getDouble("balance", Double.NaN));
        services.register(Permission.class, new Permission() {
            @Override public String getPrimaryGroup(Player player) { return of(player).getString("group"); }
        });
        services.register(Chat.class, new Chat() {
            @Override public String getPlayerPrefix(Player player) { return of(player).getString("prefix"); }

            @Override public String getPlayerSuffix(Player player) { return of(player).getString("suffix"); }
        });
    }

    private ConfigurationSection of(OfflinePlayer player) {
        ConfigurationSection data = players.getConfigurationSection(player.getName());
        return data == null ? new YamlConfiguration() : data;
    }
}
