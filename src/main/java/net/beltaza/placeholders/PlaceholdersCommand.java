/*
 * Handles /skplaceholders for holders of skplaceholders.admin. "reload" reapplies settings and
 * reports the refresh interval, and "list" prints placeholder names from the plugin, optionally
 * filtered by a name prefix. "test" resolves one placeholder through Resolver for the sender.
 * Every reply is a settings.yml message sent through the plugin. Tab completion offers the
 * subcommands, list groups and placeholder names under the same permission.
 */
package net.beltaza.placeholders;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.beltaza.placeholders.lib.text.Text;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/** {@code /skplaceholders} - reload, list the placeholders, and show one of them live. */
final class PlaceholdersCommand implements CommandExecutor, TabCompleter {

    /** Most names listed at once. */
    private static final int MAX_LINES = 60;

    private final PlaceholdersPlugin plugin;

    PlaceholdersCommand(PlaceholdersPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning true here and below keeps Bukkit from printing the plugin.yml usage; the
        // settings.yml messages stand in for it.
        if (!sender.hasPermission("skplaceholders.admin")) {
            plugin.message(sender, "no-permission");
            return true;
        }
        if (args.length == 0) {
            plugin.message(sender, "usage");
            return true;
        }

        // Subcommands match case-insensitively; an unknown one gets the usage message.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "reload" -> {
                plugin.reload();
                plugin.message(sender, "reloaded",
                        Map.of("ticks", String.valueOf(plugin.refreshTicks())));
            }
            // The group is lower-cased; no argument means an empty filter, which shows every name.
            case "list" -> liste(sender, args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "");
            case "test" -> {
                if (args.length < 2) {
                    plugin.message(sender, "usage");
                    return true;
                }
                teste(sender, args[1]);
            }
            default -> plugin.message(sender, "usage");
        }
        return true;
    }

    // ---- list -----------------------------------------------------------------

    private void liste(CommandSender sender, String group) {
        List<String> names = plugin.placeholderNames();
        List<String> shown = new ArrayList<>();
        for (String name : names) {
            // Plain prefix match: "time" keeps every name starting with "time", and an unknown
            // group shows zero names.
            if (group.isEmpty() || name.startsWith(group)) shown.add(name);
        }

        // Missing PlaceholderAPI only adds a warning line; the names are still listed.
        if (!plugin.papiHooked()) plugin.message(sender, "papi-missing");
        plugin.message(sender, "list-header", Map.of(
                "count", String.valueOf(shown.size()),
                "groups", "server, time, world, player, format, duration"));

        int printed = 0;
        for (String name : shown) {
            // At most MAX_LINES names are printed, then one summary line: 75 names print 60 lines
            // plus "... 15 more"; exactly 60 names print no summary.
            if (printed++ >= MAX_LINES) {
                plugin.message(sender, "list-line", Map.of("name",
                        "... " + (shown.size() - MAX_LINES) + " more - narrow it down with /skph list <group>"));
                break;
            }
            plugin.message(sender, "list-line", Map.of("name", "%skph_" + name + "%"));
        }
    }

    // ---- test -----------------------------------------------------------------

    private void teste(CommandSender sender, String raw) {
        String name = raw;
        // Strips the percent signs: "%skph_server_tps%" becomes "skph_server_tps". The length
        // check stops "%" from reaching substring(1, 0), which would throw, and stops "%%" from
        // becoming an empty name.
        if (name.startsWith("%") && name.endsWith("%") && name.length() > 2) {
            name = name.substring(1, name.length() - 1);
        }
        // The prefix is matched in any case and the rest is kept as typed; Resolver lower-cases it
        // anyway.
        if (name.toLowerCase(Locale.ROOT).startsWith("skph_")) {
            name = name.substring("skph_".length());
        }

        // The console has no player, so player fields answer with an empty string here.
        Player subject = sender instanceof Player player ? player : null;
        String value = Resolver.resolve(plugin, subject, name);

        // Null means Resolver did not recognise the name; an empty string is still a valid answer.
        if (value == null) {
            plugin.message(sender, "test-empty", Map.of("name", "%skph_" + name + "%"));
            return;
        }
        plugin.message(sender, "test-result", Map.of(
                "name", "%skph_" + name + "%",
                // reset the value's colors before the rest of the message
                "value", value.isEmpty() ? "(empty)" : value + Text.chat("&r")));
    }

    // ---- tab completion -------------------------------------------------------

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> hits = new ArrayList<>();
        // Without the permission the list stays empty, so no completions are shown.
        if (!sender.hasPermission("skplaceholders.admin")) return hits;

        if (args.length == 1) {
            for (String sub : new String[]{"reload", "list", "test"}) {
                if (sub.startsWith(args[0].toLowerCase(Locale.ROOT))) hits.add(sub);
            }
            return hits;
        }

        if (args.length == 2 && args[1] != null) {
            String typed = args[1].toLowerCase(Locale.ROOT);
            if (args[0].equalsIgnoreCase("list")) {
                for (String group : new String[]{"server", "time", "world", "player", "format"}) {
                    if (group.startsWith(typed)) hits.add(group);
                }
            } else if (args[0].equalsIgnoreCase("test")) {
                for (String name : plugin.placeholderNames()) {
                    // Suggestions are capped at 50 so a short prefix does not flood the client.
                    if (name.startsWith(typed) && hits.size() < 50) hits.add(name);
                }
            }
        }
        return hits;
    }
}
