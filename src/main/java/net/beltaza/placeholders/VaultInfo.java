/*
 * Wraps Vault's economy, permission and chat services for reading one player's balance, primary
 * group, prefix and suffix. Each service is looked up through Bukkit's services manager when first
 * needed, and looked up again on every call while it is still missing. Failures from a provider
 * become NaN or an empty string instead of exceptions.
 */
package net.beltaza.placeholders;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Vault's economy, permission and chat services, looked up on first use and
 * again for as long as one is missing.
 */
final class VaultInfo {

    private final Plugin plugin;

    private Economy economy;
    private Chat chat;
    private Permission permission;

    VaultInfo(Plugin plugin) {
        this.plugin = plugin;
    }

    private <T> T service(Class<T> type) {
        // Gives null when nothing is registered for the type.
        RegisteredServiceProvider<T> registered = plugin.getServer().getServicesManager().getRegistration(type);
        return registered == null ? null : registered.getProvider();
    }

    /** The balance - or {@link Double#NaN} when there is none, which is not 0. */
    double balance(Player player) {
        if (economy == null) {
            // Retried on each call while missing, so an economy registered later is still found.
            economy = service(Economy.class);
        }
        if (economy == null) {
            return Double.NaN;
        }
        try {
            return economy.getBalance(player);
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    String group(Player player) {
        if (permission == null) {
            permission = service(Permission.class);
        }
        if (permission == null) {
            return "";
        }
        try {
            String group = permission.getPrimaryGroup(player);
            // A null group from the provider becomes the empty string, which callers treat as
            // unknown.
            return group == null ? "" : group;
        } catch (RuntimeException e) {
            return "";
        }
    }

    String prefix(Player player) {
        return chatValue(player, true);
    }

    String suffix(Player player) {
        return chatValue(player, false);
    }

    /**
     * Prefix and suffix share the same chat service lookup; the flag picks which value is read.
     */
    private String chatValue(Player player, boolean prefix) {
        if (chat == null) {
            chat = service(Chat.class);
        }
        if (chat == null) {
            return "";
        }
        try {
            String value = prefix ? chat.getPlayerPrefix(player) : chat.getPlayerSuffix(player);
            return value == null ? "" : value;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
