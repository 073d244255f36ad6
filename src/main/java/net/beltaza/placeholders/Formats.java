/*
 * Builds one fixed set of number, duration, word, health-color and date formats from settings.yml,
 * which every placeholder request then reads without locks. The constructor reads each key once
 * with a built-in default. It runs display words and color codes through Text.chat up front and
 * compiles the date patterns, so the reply methods only pick a ready string or format a value. A
 * reload builds a whole new instance instead of changing this one.
 */
package net.beltaza.placeholders;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import net.beltaza.placeholders.lib.text.Text;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * How numbers, times and words are written - built once from settings.yml,
 * read concurrently by all placeholder requests.
 */
final class Formats {

    /**
     * Locale.ROOT symbols fix the decimal point as '.' and the grouping separator as ',' whatever
     * the machine's locale, so 1234.5 always reads 1,234.5.
     */
    private static final DecimalFormatSymbols SYMBOLS = DecimalFormatSymbols.getInstance(Locale.ROOT);

    // numbers
    private final String thousand, million, billion, trillion;
    private final String day, hour, minute, second;

    // words
    private final String wordTrue, wordFalse, unknown, offline;
    private final String weatherClear, weatherRain, weatherThunder;
    /**
     * Compass names in yaw order, starting at yaw 0; the list size sets how wide each sector is in
     * direction().
     */
    private final List<String> directions;

    // tps & ping
    private final double tpsGood, tpsFair;
    private final String tpsColorGood, tpsColorFair, tpsColorPoor;
    private final double msptGood, msptFair;
    private final int pingGood, pingFair;
    /**
     * Color codes default to the empty string, so an unset color puts nothing in front of the
     * value.
     */
    private final String pingColorGood, pingColorFair, pingColorPoor;

    // time
    private final ZoneId zone;
    /**
     * Date formatters keyed by the lower-cased setting name; the map cannot be changed after
     * construction.
     */
    private final Map<String, DateTimeFormatter> clocks;
    private final DateTimeFormatter dateOnly;

    Formats(YamlConfiguration cfg, Logger log) {
        // Number and duration suffixes are used as written and are not passed through Text.chat,
        // unlike the display words below.
        thousand = cfg.getString("numbers.thousand", "K");
        million = cfg.getString("numbers.million", "M");
        billion = cfg.getString("numbers.billion", "B");
        trillion = cfg.getString("numbers.trillion", "T");

        day = cfg.getString("duration.day", "d");
        hour = cfg.getString("duration.hour", "h");
        minute = cfg.getString("duration.minute", "m");
        second = cfg.getString("duration.second", "s");

        // Words are colored once here, so every request returns the same ready string.
        wordTrue = Text.chat(cfg.getString("display.word-true", "Yes"));
        wordFalse = Text.chat(cfg.getString("display.word-false", "No"));
        unknown = Text.chat(cfg.getString("display.unknown", "---"));
        offline = Text.chat(cfg.getString("display.offline", "---"));
        weatherClear = Text.chat(cfg.getString("display.weather-clear", "Clear"));
        weatherRain = Text.chat(cfg.getString("display.weather-rain", "Rain"));
        weatherThunder = Text.chat(cfg.getString("display.weather-thunder", "Thunder"));

        List<String> dirs = new ArrayList<>();
        for (String d : cfg.getStringList("display.directions")) dirs.add(Text.chat(d));
        // A missing or empty list falls back to the eight default names; this also keeps
        // direction() from dividing 360 by zero. A shorter custom list works too, for example four
        // names give 90 degree sectors.
        if (dirs.isEmpty()) dirs = List.of("South", "South-West", "West", "North-West",
                "North", "North-East", "East", "South-East");
        directions = List.copyOf(dirs);

        tpsGood = cfg.getDouble("tps.good-above", 19.0);
        tpsFair = cfg.getDouble("tps.fair-above", 16.0);
        tpsColorGood = Text.chat(cfg.getString("tps.color-good", ""));
        tpsColorFair = Text.chat(cfg.getString("tps.color-fair", ""));
        tpsColorPoor = Text.chat(cfg.getString("tps.color-poor", ""));
        msptGood = cfg.getDouble("tps.mspt-good-below", 30.0);
        msptFair = cfg.getDouble("tps.mspt-fair-below", 45.0);

        pingGood = cfg.getInt("ping.good-below", 80);
        pingFair = cfg.getInt("ping.fair-below", 180);
        pingColorGood = Text.chat(cfg.getString("ping.color-good", ""));
        pingColorFair = Text.chat(cfg.getString("ping.color-fair", ""));
        pingColorPoor = Text.chat(cfg.getString("ping.color-poor", ""));

        // A blank or unusable zone never stops startup; it falls back to the machine's zone.
        zone = leseZone(cfg.getString("time.zone", ""), log);
        Locale locale = leseLocale(cfg.getString("time.locale", ""));

        Map<String, DateTimeFormatter> built = new LinkedHashMap<>();
        ConfigurationSection sec = cfg.getConfigurationSection("time.formats");
        if (sec != null) {
            // getKeys(false) returns only the direct children, so each entry under time.formats
            // becomes one clock.
            for (String key : sec.getKeys(false)) {
                String pattern = sec.getString(key, "");
                // Blank patterns are skipped without a warning, so that clock name simply does not
                // exist.
                if (pattern == null || pattern.isBlank()) continue;
                try {
                    // Keys are lower-cased, so two keys that differ only in case leave only the
                    // one read later.
                    built.put(key.toLowerCase(Locale.ROOT),
                            DateTimeFormatter.ofPattern(pattern, locale));
                } catch (IllegalArgumentException e) {
                    // A bad pattern is logged and skipped, so one typo does not disable the other
                    // clocks.
                    log.warning("time.formats." + key + ": '" + pattern
                            + "' is not a valid date pattern - that placeholder is off. " + e.getMessage());
                }
            }
        }
        // Map.copyOf gives an unmodifiable map that is fit for concurrent reads, but its iteration
        // order is unspecified, so clockNames() need not follow the order in the file.
        clocks = Map.copyOf(built);
        // a configured "date" clock overrides the plain yyyy-MM-dd date
        dateOnly = clocks.containsKey("date") ? clocks.get("date")
                : DateTimeFormatter.ofPattern("yyyy-MM-dd", locale).withZone(zone);
    }

    /**
     * The raw value is trimmed before ZoneId.of. The DateTimeException it throws for a malformed
     * or unknown name is caught as a RuntimeException.
     */
    private static ZoneId leseZone(String raw, Logger log) {
        if (raw == null || raw.isBlank()) return ZoneId.systemDefault();
        try {
            return ZoneId.of(raw.trim());
        } catch (RuntimeException e) {
            log.warning("time.zone: '" + raw + "' is not a time zone - using the machine's ("
                    + ZoneId.systemDefault() + "). Names look like 'Europe/Berlin'.");
            return ZoneId.systemDefault();
        }
    }

    /**
     * A blank value means the JVM default locale. forLanguageTag does not throw, so a tag like
     * "de-DE" gives German (Germany) and anything it cannot parse gives a reduced locale.
     */
    private static Locale leseLocale(String raw) {
        if (raw == null || raw.isBlank()) return Locale.getDefault();
        return Locale.forLanguageTag(raw.trim());
    }

    // ---- simple replies -------------------------------------------------------

    String unknown() { return unknown; }

    String offline() { return offline; }

    String bool(boolean value) { return value ? wordTrue : wordFalse; }

    /**
     * Thunder wins over rain: thundering set to true gives the thunder word even when storm is
     * false.
     */
    String weather(boolean storm, boolean thundering) {
        if (thundering) return weatherThunder;
        return storm ? weatherRain : weatherClear;
    }

    /** Compass direction name for a yaw, picked from the configured list. */
    String direction(float yaw) {
        // The yaw is normalised into 0..360 and rounded to the nearest sector. The final modulo
        // wraps the top back to 0. With eight names, yaw -45 becomes 315, and 315/45 = 7 gives
        // "South-East"; yaw 350 gives 7.78, which rounds to 8, and 8 % 8 = 0 gives "South".
        int count = directions.size();
        double segment = 360.0 / count;
        int index = (int) Math.round(((yaw % 360) + 360) % 360 / segment) % count;
        return directions.get(index);
    }

    // ---- numbers --------------------------------------------------------------

    /** {@code 1360019} into compact text such as {@code 1.36M}. */
    String compact(double value) {
        // The absolute value picks the scale, so negatives get the same suffix: -2500 gives
        // "-2.5K". For 1360019 the value is divided to 1.360019, which is written as "1.36M".
        // Each bound sits where the scale below would round its two decimals up to 1000, so
        // 999999 gives "1M" and not "1,000K".
        double magnitude = Math.abs(value);
        if (magnitude >= 999_995_000_000.0) return trim(value / 1_000_000_000_000.0) + trillion;
        if (magnitude >= 999_995_000.0) return trim(value / 1_000_000_000.0) + billion;
        if (magnitude >= 999_995.0) return trim(value / 1_000_000.0) + million;
        if (magnitude >= 999.995) return trim(value / 1_000.0) + thousand;

        // A new DecimalFormat is made on each call because DecimalFormat is not thread-safe and
        // this object is shared by request threads. Below 1000 the value keeps up to two decimals:
        // 999.456 gives "999.46".
        return new DecimalFormat("#,##0.##", SYMBOLS).format(value);
    }

    private static String trim(double value) {
        return new DecimalFormat("#,##0.##", SYMBOLS).format(value);
    }

    /** Whole number with thousands separators. */
    String exact(double value) {
        // Rounds half-even to a whole number: 1360019.5 gives "1,360,020".
        return new DecimalFormat("#,##0", SYMBOLS).format(value);
    }

    /**
     * Fixed number of decimals, without grouping: (19.987, 2) gives "19.99". A digit count of 0 or
     * less uses the pattern "0", which gives a whole number.
     */
    static String decimals(double value, int digits) {
        StringBuilder pattern = new StringBuilder("0");
        if (digits > 0) pattern.append('.').append("0".repeat(digits));
        return new DecimalFormat(pattern.toString(), SYMBOLS).format(value);
    }

    /** {@code 176400} seconds into {@code 2d 1h}. */
    String duration(long seconds) {
        // Negative input is clamped to 0, which gives "0s". Only the two largest units are shown:
        // 176400 is 2 days (172800) plus 3600 seconds, which gives "2d 1h"; 3725 gives "1h 2m".
        long remaining = Math.max(0, seconds);
        if (remaining >= 86_400) {
            return (remaining / 86_400) + day + " " + ((remaining % 86_400) / 3_600) + hour;
        }
        if (remaining >= 3_600) {
            return (remaining / 3_600) + hour + " " + ((remaining % 3_600) / 60) + minute;
        }
        if (remaining >= 60) {
            return (remaining / 60) + minute + " " + (remaining % 60) + second;
        }
        return remaining + second;
    }

    // ---- colored health values ------------------------------------------------

    /** TPS with two decimals and its color code prepended. */
    String tpsColored(double tps) {
        // The bounds are inclusive: with the defaults, 19.0 is good, 18.5 is fair and 15.9 is
        // poor.
        String color = tps >= tpsGood ? tpsColorGood : tps >= tpsFair ? tpsColorFair : tpsColorPoor;
        return color + decimals(tps, 2);
    }

    /** MSPT (ms per tick) with the TPS color steps: lower is better. */
    String msptColored(double mspt) {
        // Strict less-than, the reverse of TPS: with the defaults, 29.9 is good, 30.0 is fair and
        // 45.0 is poor.
        String color = mspt < msptGood ? tpsColorGood : mspt < msptFair ? tpsColorFair : tpsColorPoor;
        return color + decimals(mspt, 2);
    }

    String pingColored(int ping) {
        // Strict less-than: with the defaults, 79 is good, 80 is fair and 180 is poor.
        String color = ping < pingGood ? pingColorGood : ping < pingFair ? pingColorFair : pingColorPoor;
        return color + ping;
    }

    // ---- time -----------------------------------------------------------------

    ZoneId zone() { return zone; }

    Iterable<String> clockNames() { return clocks.keySet(); }

    /** The moment written with a named clock pattern, or null for an unknown name. */
    String clock(String name, ZonedDateTime moment) {
        // The lookup is exact, so callers must pass the lower-case name that the constructor
        // stored.
        DateTimeFormatter format = clocks.get(name);
        return format == null ? null : format.format(moment);
    }

    /** Epoch millis into the plain date; zero or less gives the unknown word. */
    String date(long epochMillis) {
        // Other values are read in the configured zone. A configured "date" clock is used as it
        // is, with the zone carried by the ZonedDateTime.
        if (epochMillis <= 0) return unknown;
        return dateOnly.format(ZonedDateTime.ofInstant(
                Instant.ofEpochMilli(epochMillis), zone));
    }
}
