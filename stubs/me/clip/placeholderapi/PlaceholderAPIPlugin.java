/*
 * Stand-in for the PlaceholderAPI plugin: it keeps the registered expansions and has the command
 * "/papi parse <player|-> <text>", which replaces each %identifier_params% in the text with the
 * answer of that expansion's onRequest. Where the expansion answers null, or no expansion has the
 * identifier, the text stays as typed. The player is an online player, a known offline one, or
 * "-" for none.
 */
package me.clip.placeholderapi;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public final class PlaceholderAPIPlugin extends JavaPlugin implements CommandExecutor {

    /** The identifier runs to the first underscore, the parameters to the closing percent sign. */
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_\\s]+)_([^%\\s]+)%");

    private final Map<String, PlaceholderExpansion> expansions = new HashMap<>();

    @Override public void onEnable() {
        getCommand("papi").setExecutor(this);
    }

    /** False when the identifier is taken. */
    public boolean register(PlaceholderExpansion expansion) {
        return expansions.putIfAbsent(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion) == null;
    }

    public String setPlaceholders(OfflinePlayer player, String text) {
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            PlaceholderExpansion expansion = expansions.get(matcher.group(1).toLowerCase(Locale.ROOT));
            String value = expansion == null ? null : expansion.onRequest(player, matcher.group(2));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        return matcher.appendTail(result).toString();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 3 || !args[0].equalsIgnoreCase("parse")) {
            sender.sendMessage("Usage: /papi parse <player|-> <text>");
            return true;
        }
        // The stand-in server's accounts are its online Players and its known OfflinePlayers.
        OfflinePlayer player = null;
        for (OfflinePlayer known : Bukkit.getOfflinePlayers()) {
            if (known.getName().equalsIgnoreCase(args[1])) player = known;
        }
        if (player == null && !args[1].equals("-")) {
            sender.sendMessage("Failed to find player " + args[1]);
            return true;
        }
        sender.sendMessage(setPlaceholders(player, String.join(" ", Arrays.copyOfRange(args, 2, args.length))));
        return true;
    }
}
