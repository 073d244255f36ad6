/* The rules by which Formats writes numbers, durations, directions, health colors and dates. */
package net.beltaza.placeholders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class FormatsTest {

    /**
     * Parses the YAML text the way the settings file is parsed; an empty string gives an empty
     * config, so every key takes Formats' own default, which the tests passing "" rely on.
     */
    private static Formats formats(String yaml) throws Exception {
        YamlConfiguration config = new YamlConfiguration();
        config.loadFromString(yaml);
        return new Formats(config, Logger.getLogger("FormatsTest"));
    }

    @Test void compactAndExactNumbers() throws Exception {
        // Only trillion is overridden, with its leading space. The defaults still give M and K, so
        // 1,360,019 becomes 1.36M at two decimals. 999.456 is below the first step and is only
        // rounded.
        Formats f = formats("numbers:\n  trillion: ' Tn'\n");
        assertEquals("1.36M", f.compact(1_360_019));
        assertEquals("-2.5K", f.compact(-2500));
        assertEquals("1.5 Tn", f.compact(1.5e12));
        assertEquals("999.46", f.compact(999.456));
        // exact writes a whole number with grouping commas, and the .5 here rounds up to
        // 1,360,020.
        assertEquals("1,360,020", f.exact(1_360_019.5));
        assertEquals("19.99", Formats.decimals(19.987, 2));
        // Zero places drop the decimal point entirely, and 19.6 rounds up to 20.
        assertEquals("20", Formats.decimals(19.6, 0));
    }

    @Test void durationShowsTheTwoLargestUnits() throws Exception {
        Formats f = formats("");
        // 176,400 s is two days (172,800 s) plus 3,600 s, so the result is 2d 1h. 3725 s is 1h 2m
        // 5s, and the seconds are dropped as a third unit.
        assertEquals("2d 1h", f.duration(176_400));
        assertEquals("1h 2m", f.duration(3725));
        assertEquals("1m 30s", f.duration(90));
        // A negative duration is written as zero seconds, not with a minus sign.
        assertEquals("0s", f.duration(-5));
    }

    @Test void directionWrapsAroundTheCompass() throws Exception {
        Formats f = formats("");
        // -45 and 350 are outside 0..360 and still give names, so the yaw wraps. 350 lies within
        // half a sector of South, and 90 is West.
        assertEquals("South-East", f.direction(-45));
        assertEquals("South", f.direction(350));
        assertEquals("West", f.direction(90));
        // A configured list replaces the eight default names. With four names each covers 90
        // degrees, and -100 (that is 260) gives E.
        assertEquals("E", formats("display:\n  directions: [S, W, N, E]\n").direction(-100));
    }

    @Test void healthColorsAtTheirBounds() throws Exception {
        // Each scale gets three distinct colors, so each assertion shows which band a value falls
        // in.
        Formats f = formats("tps:\n  color-good: '&a'\n  color-fair: '&e'\n  color-poor: '&c'\n"
                + "ping:\n  color-good: '&2'\n  color-fair: '&6'\n  color-poor: '&4'\n");
        // TPS 19.0 is still good, 18.5 is fair and 15.9 is poor; each is written with two decimals
        // after its color code.
        assertEquals(List.of("\u00A7a19.00", "\u00A7e18.50", "\u00A7c15.90"),
                List.of(f.tpsColored(19.0), f.tpsColored(18.5), f.tpsColored(15.9)));
        // MSPT runs the other way, where lower is better. 29.9 is good but 30 is already fair.
        assertEquals(List.of("\u00A7a29.90", "\u00A7e30.00", "\u00A7c45.00"),
                List.of(f.msptColored(29.9), f.msptColored(30), f.msptColored(45)));
        // Ping 79 is good and 80 is already fair; ping is written without decimals.
        assertEquals(List.of("\u00A7279", "\u00A7680", "\u00A74180"),
                List.of(f.pingColored(79), f.pingColored(80), f.pingColored(180)));
    }

    @Test void wordsAndWeather() throws Exception {
        // The unknown word's &7 becomes a section-sign code, while word-false keeps its default
        // No.
        Formats f = formats("display:\n  unknown: '&7?'\n  word-true: Ja\n");
        assertEquals("\u00A77?", f.unknown());
        assertEquals("Ja", f.bool(true));
        assertEquals("No", f.bool(false));
        // The second flag alone gives Thunder, the first alone gives Rain, and neither gives
        // Clear.
        assertEquals("Thunder", f.weather(false, true));
        assertEquals("Rain", f.weather(true, false));
        assertEquals("Clear", f.weather(false, false));
    }

    @Test void clocksAndDates() throws Exception {
        Formats f = formats("time:\n  zone: UTC\n  formats:\n    Date: dd.MM.yyyy\n    blank: ' '\n");
        List<String> names = new ArrayList<>();
        f.clockNames().forEach(names::add);
        // Pattern keys are lower-cased, so Date is listed as date, and a pattern of only a space
        // is skipped.
        assertEquals(List.of("date"), names, "keys lower-cased, blank patterns skipped");
        // The date uses the configured UTC zone and the user's pattern; a timestamp of 0 gives ---
        // rather than a date.
        assertEquals("14.11.2023", f.date(1_700_000_000_000L));
        assertEquals("---", f.date(0));
        // clock looks the name up as given, so "Date" finds nothing once the keys are lower-cased.
        assertNull(f.clock("Date", ZonedDateTime.now()));
        // Without time.formats, date falls back to the yyyy-MM-dd pattern.
        assertEquals("2023-11-14", formats("time:\n  zone: UTC\n").date(1_700_000_000_000L));
    }
}
