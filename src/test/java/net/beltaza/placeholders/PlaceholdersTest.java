/*
 * %skph_...% as another plug-in asks PlaceholderAPI for it, on the stand-in server with the shipped
 * setup: server, time, world, player, Vault and number values, the tick rate source, and the
 * sampling switches that the values rest on.
 */
package net.beltaza.placeholders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlaceholdersTest {

    /**
     * Each test gets its own folder, so settings written for one test never reach another.
     */
    @TempDir File folder;
    StandIn s;

    @AfterEach void close() {
        // s is null if booting failed; close detaches the log handler from the shared logger.
        if (s != null) s.close();
    }

    @Test void serverValues() throws Exception {
        s = new StandIn(folder);
        // The values come from stubs/setup.yml; free is max minus online, 20 - 2 = 18.
        assertEquals("2|20|18|3|2|15|466|StandIn|A stand-in server|25565|CraftBukkit|1.21.4-standin (MC: 1.21.4)",
                s.papi("-", "%skph_server_online%|%skph_server_max%|%skph_server_free%|%skph_server_unique%"
                        + "|%skph_server_worlds%|%skph_server_entities%|%skph_server_chunks%|%skph_server_name%"
                        + "|%skph_server_motd%|%skph_server_port%|%skph_server_platform%|%skph_server_version%"));
        // Uptime and RAM differ from run to run, so only their shape as two whole numbers is
        // checked.
        assertTrue(s.papi("-", "%skph_server_uptime_seconds% %skph_server_ram_used%").matches("\\d+ \\d+"));
    }

    @Test void timeValuesInTheConfiguredZoneAndLocale() throws Exception {
        // The key Day is lower-cased, so %skph_time_day% finds it; the de-DE locale gives German
        // day names.
        s = new StandIn(folder, "time:\n  zone: Asia/Tokyo\n  locale: de-DE\n  formats:\n    date: yyyy-MM-dd\n    Day: EEEE\n", setup -> {});
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Tokyo"));
        // Built from today in Tokyo because the values depend on when the test runs;
        // LocalDate.toString matches the configured yyyy-MM-dd.
        assertEquals("Asia/Tokyo|" + today + "|" + DateTimeFormatter.ofPattern("EEEE", Locale.GERMANY).format(today),
                s.papi("-", "%skph_time_zone%|%skph_time_date%|%skph_time_day%"));
    }

    @Test void worldValues() throws Exception {
        s = new StandIn(folder);
        s.ticks(20); // players per world come from the previous sample
        // World names match ignoring case, as World_Nether shows; 6000 ticks is written as 12:00.
        assertEquals("2|0|12:00|00:00|6000|Rain|Clear|HARD|No|NETHER|3|25",
                s.papi("-", "%skph_world_players_world%|%skph_world_players_World_Nether%|%skph_world_time_world%"
                        + "|%skph_world_time_world_nether%|%skph_world_ticks_world%|%skph_world_weather_world%"
                        + "|%skph_world_weather_world_nether%|%skph_world_difficulty_world_nether%"
                        + "|%skph_world_pvp_world_nether%|%skph_world_environment_world_nether%"
                        + "|%skph_world_entities_world_nether%|%skph_world_chunks_world_nether%"));
        // An unknown world gives the unknown word ---, while an unknown world field is left as
        // typed.
        assertEquals("---|%skph_world_nothing_world%", s.papi("-", "%skph_world_players_nowhere%|%skph_world_nothing_world%"));
    }

    @Test void playerValuesOnlineOfflineAndNone() throws Exception {
        // The UTC zone fixes the date of first_join.
        s = new StandIn(folder, "time:\n  zone: UTC\n", setup -> {});
        // block_z -21 is the floor of -20.2, not a truncation. The display name keeps its raw &c.
        // Health 18.5 rounds to 19. playtime_raw 2940 minutes is 176,400 s, written as 2d 1h.
        assertEquals("Steve|&cSteve|Yes|world|NORMAL|100.5|64.0|-20.2|-21|plains|West|18.5|19|20.0|17|30|25|1395"
                        + "|CREATIVE|Yes|No|42|en_us|2023-11-14|2d 1h|2940",
                s.papi("Steve", "%skph_player_name%|%skph_player_displayname%|%skph_player_online%|%skph_player_world%"
                        + "|%skph_player_world_environment%|%skph_player_x%|%skph_player_y%|%skph_player_z%"
                        + "|%skph_player_block_z%|%skph_player_biome%|%skph_player_direction%|%skph_player_health%"
                        + "|%skph_player_health_rounded%|%skph_player_max_health%|%skph_player_food%|%skph_player_level%"
                        + "|%skph_player_exp%|%skph_player_exp_total%|%skph_player_gamemode%|%skph_player_flying%"
                        + "|%skph_player_sneaking%|%skph_player_ping%|%skph_player_locale%|%skph_player_first_join%"
                        + "|%skph_player_playtime%|%skph_player_playtime_raw%"));
        // For an offline player, uuid and online still answer, while name and world give ---.
        assertEquals("069a79f4-44e9-4726-a5be-fca90e38aaf5|No|---|---",
                s.papi("Notch", "%skph_player_uuid%|%skph_player_online%|%skph_player_name%|%skph_player_world%"));
        // With no player, name and world are empty, and an unknown player field is left as typed.
        assertEquals("||%skph_player_nothing%", s.papi("-", "%skph_player_name%|%skph_player_world%|%skph_player_nothing%"));
    }

    @Test void vaultValuesAndTheUnknownWordWithoutVault() throws Exception {
        s = new StandIn(folder);
        // Steve's balance is compact and also raw; his suffix is empty.
        assertEquals("1.36M|1360019.0|admin|[Admin] |", s.papi("Steve",
                "%skph_player_balance%|%skph_player_balance_raw%|%skph_player_group%|%skph_player_prefix%|%skph_player_suffix%"));
        // Alex has a balance, written as 250.5 without a trailing zero, but no group, so group
        // gives --- and prefix is empty.
        assertEquals("250.5|---|", s.papi("Alex", "%skph_player_balance%|%skph_player_group%|%skph_player_prefix%"));
        s.close();

        // Only PlaceholderAPI is listed here, so balance and group give the unknown word and
        // prefix stays empty.
        s = new StandIn(new File(folder, "bare"), null, setup -> setup.set("plugins", List.of("PlaceholderAPI")));
        assertEquals("---|---|---|", s.papi("Steve",
                "%skph_player_balance%|%skph_player_balance_raw%|%skph_player_group%|%skph_player_prefix%"));
    }

    @Test void numberFormats() throws Exception {
        s = new StandIn(folder);
        // format accepts commas in its number, duration drops the .9 of 90.9, and a non-numeric or
        // empty argument is left as typed.
        assertEquals("1.36M|1,360,019|2d 1h|1.36M|1m 30s|%skph_format_abc%|%skph_duration_%",
                s.papi("-", "%skph_format_1360019%|%skph_format_exact_1360019%|%skph_duration_176400%"
                        + "|%skph_format_1,360,019%|%skph_duration_90.9%|%skph_format_abc%|%skph_duration_%"));
    }

    @Test void tickRateSource() throws Exception {
        // Before its first ticks the stand-in server has no rate to give.
        s = new StandIn(folder);
        // In auto mode with no server rate yet, TPS is measured and starts at 20.00, while MSPT
        // has no value.
        assertEquals("20.00|---", s.papi("-", "%skph_server_tps%|%skph_server_mspt%"), "auto: measured in its place");
        s.ticks(20);
        // After 20 ticks the 5-minute rate is 20.00 and MSPT has a value with two decimals.
        assertTrue(s.papi("-", "%skph_server_tps_5m%|%skph_server_mspt%").matches("20\\.00\\|\\d+\\.\\d\\d"));
        s.close();

        // With the server as the source and no rate from it, even the colored variant gives ---.
        s = new StandIn(new File(folder, "server"), "tps:\n  source: server\n", setup -> {});
        assertEquals("---|---", s.papi("-", "%skph_server_tps%|%skph_server_tps_15m_colored%"));
        s.close();

        s = new StandIn(new File(folder, "measured"), "tps:\n  source: measured\n", setup -> {});
        s.ticks(20);
        // Measured alone gives TPS but no MSPT.
        assertEquals("20.00|---", s.papi("-", "%skph_server_tps%|%skph_server_mspt%"));
        assertTrue(s.log.stream().anyMatch(line -> line.endsWith("TPS from measured.")));
    }

    @Test void samplingSwitches() throws Exception {
        // Switches off the three samplings that the values below rest on.
        s = new StandIn(folder, "sampling:\n  players: false\n  world-counts: false\n  unique-players: false\n",
                setup -> {});
        s.ticks(20);
        // With sampling off, players per world, entity and chunk counts and unique players all
        // give ---.
        assertEquals("---|---|---|---", s.papi("-", "%skph_world_players_world%|%skph_server_entities%"
                + "|%skph_world_chunks_world%|%skph_server_unique%"));
        // Not sampled: only name, uuid and online come from the player itself.
        assertEquals("Steve|Yes|---|---", s.papi("Steve", "%skph_player_name%|%skph_player_online%|%skph_player_world%|%skph_player_group%"));
    }
}
