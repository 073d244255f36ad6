/*
 * Maps a placeholder name, lower-cased first, to a value by its prefix. server_ and time_ read
 * straight from the current sampler snapshot, and world_ and player_ pick a field from per-world
 * or per-player maps. format_, format_exact_ and duration_ parse the rest as a number and pass it
 * to Formats. Null means the name is not a known placeholder, and the snapshot and Formats are
 * each read once per call.
 */
package net.beltaza.placeholders;

import java.util.Locale;
import java.util.Map;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Answers a request (without the {@code skph_} prefix) from the sampler's
 * snapshot or by formatting the number it carries.
 */
final class Resolver {

    private Resolver() {
    }

    /** {@code null} when the request is not a known placeholder. */
    static String resolve(PlaceholdersPlugin plugin, OfflinePlayer player, String request) {
        String name = request.toLowerCase(Locale.ROOT);
        Snapshot snapshot = plugin.sampler().snapshot();
        Formats formats = plugin.formats();

        if (name.startsWith("server_")) {
            // An unknown key gives null straight from the map.
            return snapshot.server().get(name.substring("server_".length()));
        }
        if (name.startsWith("time_")) {
            return snapshot.time().get(name.substring("time_".length()));
        }
        if (name.startsWith("world_")) {
            return welt(snapshot, formats, name.substring("world_".length()));
        }
        if (name.startsWith("player_")) {
            return spieler(plugin, formats, player, name.substring("player_".length()));
        }
        // Must be tested before format_, or "format_exact_5" would try to parse "exact_5" and
        // return null.
        if (name.startsWith("format_exact_")) {
            Double value = zahl(name.substring("format_exact_".length()));
            return value == null ? null : formats.exact(value);
        }
        if (name.startsWith("format_")) {
            Double value = zahl(name.substring("format_".length()));
            return value == null ? null : formats.compact(value);
        }
        if (name.startsWith("duration_")) {
            Double seconds = zahl(name.substring("duration_".length()));
            // longValue truncates toward zero: "90.9" becomes 90, which gives "1m 30s".
            return seconds == null ? null : formats.duration(seconds.longValue());
        }
        return null;
    }

    // ---- worlds ---------------------------------------------------------------

    private static String welt(Snapshot snapshot, Formats formats, String request) {
        // the world name may itself contain underscores, so match by known field
        for (String field : Sampler.WORLD_FIELDS) {
            // The request must be a known field followed by '_': "players_world_nether" with a
            // field named players gives the world key "world_nether", while "playersx" does not
            // match.
            if (request.startsWith(field) && request.length() > field.length()
                    && request.charAt(field.length()) == '_') {
                String key = request.substring(field.length() + 1);
                Map<String, String> world = snapshot.worlds().get(key);
                // A known field for an unknown world gives the unknown word instead of null; world
                // keys are looked up in lower case because the whole request was lower-cased.
                if (world == null) return formats.unknown();
                return world.getOrDefault(field, formats.unknown());
            }
        }
        return null;    // no known world field
    }

    // ---- players --------------------------------------------------------------

    private static String spieler(PlaceholdersPlugin plugin, Formats formats,
                                  OfflinePlayer player, String request) {
        if (!Sampler.PLAYER_FIELDS.contains(request)) return null;  // not a player field
        // The empty string, not null, keeps the placeholder recognised when there is no player.
        if (player == null) return "";                              // no player to answer for

        Map<String, String> fields = plugin.sampler().player(player.getUniqueId());
        if (fields != null) return fields.getOrDefault(request, formats.unknown());

        // not sampled: only the basics come from the player object itself,
        // every other field shows the offline word
        return switch (request) {
            case "uuid" -> player.getUniqueId().toString();
            case "online" -> formats.bool(player.isOnline());
            // The name comes only from an online Player object; an offline player shows the
            // offline word.
            case "name" -> player instanceof Player bukkit ? bukkit.getName() : formats.offline();
            default -> formats.offline();
        };
    }

    /**
     * Empty text gives null. Commas and underscores are removed first, so "1,360,019" gives
     * 1360019.0 and "1_000" gives 1000.0; Double.valueOf also accepts forms such as "1e6".
     */
    private static Double zahl(String raw) {
        if (raw.isEmpty()) return null;
        try {
            return Double.valueOf(raw.replace(",", "").replace("_", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
