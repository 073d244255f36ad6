/*
 * Helpers for acting on online players: one hands per-player work to each player's entity
 * scheduler, and the others decide which players a command sender may see and collect their names
 * by prefix. visibleNames filters through canSee, so the console and other non-player senders get
 * every online name.
 */
package net.beltaza.placeholders.lib.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class Players {
    private Players() {}

    /**
     * Runs {@code action} for every online player, each dispatched onto that player's entity
     * scheduler via {@link Scheduler#atEntity}. The player list is copied before iterating.
     *
     * @param plugin caller's plugin instance, passed on to the scheduler
     * @param action work to run per player
     */
    public static void each(Plugin plugin, Consumer<Player> action) {
        for (Player player : List.copyOf(Bukkit.getOnlinePlayers())) {
            Scheduler.atEntity(plugin, player, () -> action.accept(player));
        }
    }

    public static boolean canSee(CommandSender sender, Player target) {
        // Only a Player sender is checked; any other sender always passes.
        return !(sender instanceof Player player) || player.canSee(target);
    }

    public static List<String> visibleNames(CommandSender sender) {
        return visibleNames(sender, "");
    }

    public static List<String> visibleNames(CommandSender sender, String prefix) {
        // A null prefix becomes empty, which every name starts with. Both sides are lowercased in
        // the root locale, so "St" matches "steve" and "STAN".
        final String candidate = prefix == null ? "" : prefix.toLowerCase(Locale.ROOT);
        final List<String> names = new ArrayList<>();
        for (final Player player : Bukkit.getOnlinePlayers()) {
            if (!canSee(sender, player)) {
                continue;
            }
            final String name = player.getName();
            if (name.toLowerCase(Locale.ROOT).startsWith(candidate)) {
                // The name keeps its original case.
                names.add(name);
            }
        }
        // A new list in the order Bukkit returns online players.
        return names;
    }
}
